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
        // Clears the loading state first, then reloads the cart from the activity.
        activity.setCartEnabled(false);
        activity.showLoading();
    }
}
