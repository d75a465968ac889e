/*
 * View click handler that puts the activity into its loading state and then calls loadReport.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class WorkReportRetryListener implements View.OnClickListener {

    final workReportActivity activity;

    WorkReportRetryListener(workReportActivity ac) { activity = ac; }

    @Override
    public void onClick(View v) { activity.startLoading(); activity.loadReport(); }

}
