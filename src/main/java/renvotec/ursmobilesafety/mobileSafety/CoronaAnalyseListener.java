/*
 * Click handler that opens the corona analysis screen from the main activity. It marks the intent
 * with the session check flag when the main activity's notification setting and project status
 * call for it.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.coronaAnalyseActivity;

class CoronaAnalyseListener implements View.OnClickListener {
    final MainActivity activity;

    CoronaAnalyseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "OPEN CORONA ANALYSIS");
        Intent intent = new Intent(activity, coronaAnalyseActivity.class);
        // Same rule as the risk analysis listener: kinneyNotificationInfoEnabled, active work and no
        // session.
        if (activity.kinneyNotificationInfoEnabled && activity.projectStatus.needsTimeRegistration() && !activity.projectStatus.isRegistered()) {
            // The text of the sessionCheckFlag string resource is the key and true is the value;
            // otherwise no extra is added.
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
