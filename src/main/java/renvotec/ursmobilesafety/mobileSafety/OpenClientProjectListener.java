/*
 * Click listener that forwards a tap to MainActivity.openClientAndProject, ignoring which view was
 * clicked.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.view.View;

class OpenClientProjectListener implements View.OnClickListener {
    final MainActivity activity;

    OpenClientProjectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All handling is left to the activity.
        activity.openClientAndProject();
    }
}
