/*
 * Click handler for the Kinney analysis send button. The rest of the send is handed to
 * kinneyAnalyseActivity.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class SendReportListener implements View.OnClickListener {
    final kinneyAnalyseActivity activity;

    SendReportListener(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    /**
     * Locks the inputs, then the confirm dialog asks about the location and sends the report.
     */
    @Override
    public void onClick(View view) {
        // Inputs are locked before the dialog appears, so the analysis cannot change while the
        // user answers it.
        activity.disableInputs();
        activity.showConfirmDialog();
    }
}
