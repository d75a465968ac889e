/*
 * Opens the PPE product list when its button is tapped; MainActivity attaches this listener and
 * shows the button only when usesOrderPpe is set.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.ppeShop.ppeProductListActivity;

class OpenPpeShopListener implements View.OnClickListener {
    final MainActivity activity;

    OpenPpeShopListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        Log.i("clicked", "OPEN RISK");
        Intent intent = new Intent(this.activity, ppeProductListActivity.class);
        this.activity.startActivity(intent);
    }
}
