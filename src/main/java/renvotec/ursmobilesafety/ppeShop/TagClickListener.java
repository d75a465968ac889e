/*
 * Click handler on the product detail screen that passes the clicked view's tag to the activity's
 * showVariation; any exception from that call is caught and logged.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.util.Log;
import android.view.View;

class TagClickListener implements View.OnClickListener {

    final ppeProductDetailActivity activity;

    TagClickListener(ppeProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showVariation(v.getTag());
        } catch (Exception e) {
            Log.e("Failed","O BOI");
        }
    }
}
