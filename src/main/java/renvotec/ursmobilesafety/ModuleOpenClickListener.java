package renvotec.ursmobilesafety;

import android.util.Log;
import android.view.View;

class ModuleOpenClickListener implements View.OnClickListener {
    final timeRegistrationActivity activity;

    ModuleOpenClickListener(timeRegistrationActivity timeRegistrationActivityRef) {
        activity = timeRegistrationActivityRef;
    }

    @Override
    public void onClick(View view) {
        // The session is marked stopped first.
        if (activity.workSessionManager.setStopState()) {
            if (activity.lmraSettings.usesWorkReport()) {
                // After the switch, openWorkReport runs for every module, so "LMRA" launches first
                // and then opens the work report as well.
                switch(activity.lmraSettings.getWorkStopEndScreen()) {
                    case "LMRA":
                        Log.e("OPN MODULE", "LMRA opening");
                        activity.launchByType(true);
                        break;
                    case "WORKREPORT":
                        break;
                }
                activity.openWorkReport();
            } else {
                activity.launchByType(true);
            }
        }
    }
}
