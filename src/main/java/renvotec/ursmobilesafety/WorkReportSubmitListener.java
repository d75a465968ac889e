/*
 * View click handler that starts the activity's loading state first and then calls loadReport.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class WorkReportSubmitListener implements View.OnClickListener {

    final workReportActivity activity;

    WorkReportSubmitListener(workReportActivity ac) { activity = ac; }

    @Override
    public void onClick(View v) { activity.startLoading(); activity.loadReport(); }

}
