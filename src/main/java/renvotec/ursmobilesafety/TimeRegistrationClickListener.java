package renvotec.ursmobilesafety;

import android.view.View;

class TimeRegistrationClickListener implements View.OnClickListener {
    final timeRegistrationActivity activity;

    TimeRegistrationClickListener(timeRegistrationActivity timeRegistrationActivityRef) {
        activity = timeRegistrationActivityRef;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing unless a work session is active. In that case launchByType gets false.
        if (activity.workSessionManager.isActive()) {
            activity.launchByType(false);
        }
    }
}
