/*
 * Click handler that opens reportOEPSActivity from the main activity. It uses the same flag rule
 * as the incident and process issue listeners, with no notification setting involved.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.reportOEPSActivity;

class ReportOepsListener implements View.OnClickListener {
    final MainActivity activity;

    ReportOepsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "OPEN OEPS!");
        Intent intent = new Intent(activity, reportOEPSActivity.class);
        // Example: time registration needed and not registered gives the flag true; if either
        // condition is false, the flag is left out.
        if (activity.projectStatus.needsTimeRegistration() && !activity.projectStatus.isRegistered()) {
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
