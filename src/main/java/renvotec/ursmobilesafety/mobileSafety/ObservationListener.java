/*
 * Click handler that opens the observation form from the main activity. Unlike the report
 * listeners, it never adds the session check flag, whatever the project status.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.mobileObservation.observationFormActivity;

class ObservationListener implements View.OnClickListener {
    final MainActivity activity;

    ObservationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "OPEN OEPS!");
        Intent intent = new Intent(activity, observationFormActivity.class);
        activity.startActivity(intent);
    }
}
