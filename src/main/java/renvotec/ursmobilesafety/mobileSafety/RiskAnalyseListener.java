/*
 * Click handler that opens kinneyAnalyseActivity from the main activity. It attaches the session
 * check flag only when the notification setting, the need for time registration and the absence of
 * a registered session all hold.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.kinneyAnalyseActivity;

class RiskAnalyseListener implements View.OnClickListener {
    final MainActivity activity;

    RiskAnalyseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "OPEN RISK");
        Intent intent = new Intent(activity, kinneyAnalyseActivity.class);
        // Unlike the report listeners, this also requires kinneyNotificationInfoEnabled before adding the
        // session check flag.
        if (activity.kinneyNotificationInfoEnabled && activity.projectStatus.needsTimeRegistration() && !activity.projectStatus.isRegistered()) {
            // Example: with the setting off, an unregistered project that needs time registration
            // still opens with no flag.
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
