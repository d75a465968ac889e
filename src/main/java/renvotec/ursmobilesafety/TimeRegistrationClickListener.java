/*
 * Click listener that starts a work session and launches the next screen via launchByType(false),
 * but only if setStartState returns true.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class TimeRegistrationClickListener implements View.OnClickListener {
    final timeRegistrationActivity activity;

    TimeRegistrationClickListener(timeRegistrationActivity timeRegistrationActivityRef) {
        activity = timeRegistrationActivityRef;
    }

    @Override
    public void onClick(View view) {
        // The session is marked started first; launchByType then gets false.
        if (activity.workSessionManager.setStartState()) {
            activity.launchByType(false);
        }
    }
}
