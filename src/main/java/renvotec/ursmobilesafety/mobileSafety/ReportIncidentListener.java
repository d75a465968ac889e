/*
 * Click handler that opens the incident report screen. It adds the session check flag as true when
 * the main activity's project status needs time registration and has no registered session.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.reportIncidentActivity;

/* Buttons in the main activity.*/
class ReportIncidentListener implements View.OnClickListener {
    /**
     * Held to read the project status and to start the report screen.
     */
    final MainActivity activity;

    ReportIncidentListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "Report INCIDENT");
        Intent intent = new Intent(activity, reportIncidentActivity.class);
        if (activity.projectStatus.needsTimeRegistration() && !activity.projectStatus.isRegistered()) {
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
