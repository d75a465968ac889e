package renvotec.ursmobilesafety.mobileSafety;

import android.view.View;

class MainActionListener implements View.OnClickListener {
    final MainActivity activity;

    MainActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All handling is left to the activity.
        activity.openClientAndProject();
    }
}
