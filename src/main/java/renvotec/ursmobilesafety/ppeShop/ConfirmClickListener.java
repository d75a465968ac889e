/*
 * Dialog button handler on the cart overview screen that calls the activity's clearCart, whichever
 * button it is attached to, since the which argument is ignored.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.DialogInterface;
import android.util.Log;

class ConfirmClickListener implements DialogInterface.OnClickListener{

    final ppeCartOverviewActivity activity;

    ConfirmClickListener(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.e("CONFIRMED", "BITCH PLS");
        activity.clearCart();
    }
}
