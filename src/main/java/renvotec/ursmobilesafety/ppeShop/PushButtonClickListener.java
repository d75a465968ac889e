package renvotec.ursmobilesafety.ppeShop;

import android.util.Log;
import android.view.View;

class PushButtonClickListener implements View.OnClickListener {

    final ppeCartOverviewActivity activity;

    PushButtonClickListener(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("PUSH ME","AND THEN JUST TOUCH ME, UNTIL I GET MY .... SATISFACTION");
        // Disables the cart first, then shows the loading dialog that submits the cart.
        activity.setCartEnabled(false);
        activity.showLoading();
    }
}
