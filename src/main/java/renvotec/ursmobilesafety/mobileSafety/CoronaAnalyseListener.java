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
        // Same rule as the risk analysis listener: analysisSessionCheck, active work and no
        // session.
        if (activity.analysisSessionCheck && activity.projectStatus.isWorkActive() && !activity.projectStatus.hasSession()) {
            intent.putExtra(activity.getString(R.string.sessionCheckFlag), true);
        }
        activity.startActivity(intent);
    }
}
