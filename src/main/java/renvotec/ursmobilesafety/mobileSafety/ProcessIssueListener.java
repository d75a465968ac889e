/*
 * Click handler that opens the process issue report screen from the main activity.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.reportProcessIssueActivity;

class ProcessIssueListener implements View.OnClickListener {
    final MainActivity activity;

    ProcessIssueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "OPEN RPIS!");
        Intent intent = new Intent(activity, reportProcessIssueActivity.class);
        // The flag is added only when the project needs time registration and no session is
        // registered yet. A registered session, or a project without time registration, opens the
        // screen with no extra.
        if (activity.projectStatus.needsTimeRegistration() && !activity.projectStatus.isRegistered()) {
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
