/*
 * Click listener that ends a work session and picks the next screen. Nothing happens unless
 * setStopState returns true; then the work report settings choose between launchByType(true) and
 * openWorkReport.
 */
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
            if (activity.workReportConfig.usesWorkReport()) {
                // "LMRA" launches the LMRA alone; any other module opens the work report.
                switch(activity.workReportConfig.getWorkStopEndScreen()) {
                    case "LMRA":
                        Log.e("OPN MODULE", "LMRA opening");
                        activity.launchByType(true);
                        return;
                    case "WORKREPORT":
                        // WORKREPORT, and any value other than LMRA, falls through to
                        // openWorkReport after the switch.
                        break;
                }
                activity.openWorkReport();
            } else {
                // With work reports turned off, a successful stop goes straight to
                // launchByType(true).
                activity.launchByType(true);
            }
        }
    }
}
