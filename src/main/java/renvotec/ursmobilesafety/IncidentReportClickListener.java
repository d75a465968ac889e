/*
 * Click listener for the incident report that disables the inputs and clears errors, then builds
 * the message and passes it to sendReport only when readValidatedNumber returns a recipient.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class IncidentReportClickListener implements View.OnClickListener {
    final reportIncidentActivity activity;

    IncidentReportClickListener(reportIncidentActivity reportIncidentActivityRef) {
        activity = reportIncidentActivityRef;
    }

    @Override
    public void onClick(View view) {
        activity.disableInputs();
        activity.clearErrors();
        String recipient = activity.readValidatedNumber();
        // On a null recipient the method returns without sending, and nothing here re-enables the
        // inputs.
        if (recipient != null) {
            String messageBody = "INCIDENT REPORT:\n";
            if (activity.preferenceStore.usesProjectSettings()) {
                // With project settings the header is rebuilt with client and project lines, e.g.
                // "INCIDENT REPORT:\nCLIENT: x\nPROJECT: y\n".
                messageBody = "INCIDENT REPORT:\nCLIENT: " + activity.clientName + "\n";
                messageBody += "PROJECT: " + activity.projectId + "\n";
            }
            messageBody += "INFO: \n" + activity.incidentText.getText();
            activity.sendReport(recipient, messageBody);
        }
    }
}
