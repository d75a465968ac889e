/*
 * Handles taps on the LMRA button by logging and calling openRegistration, which chooses between
 * time registration and an LMRA screen.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.util.Log;
import android.view.View;

class OpenLmraClickListener implements View.OnClickListener {
    final MainActivity activity;

    OpenLmraClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        Log.i("clicked", "OPEN LMRA");
        this.activity.openRegistration();
    }
}
