/*
 * Runnable that puts the process issue form back into a usable state: it makes the submit button
 * fully opaque and enables it, then enables both spinners, the three text fields and the
 * confirmation checkbox.
 */
package renvotec.ursmobilesafety;

class EnableProcessIssueRunnable implements Runnable {
    final reportProcessIssueActivity activity;

    EnableProcessIssueRunnable(reportProcessIssueActivity reportProcessIssueActivityRef) {
        activity = reportProcessIssueActivityRef;
    }

    @Override
    public void run() {
        activity.submitButton.setAlpha(1.0f);
        activity.submitButton.setEnabled(true);
        activity.typeSpinner.setEnabled(true);
        activity.detailSpinner.setEnabled(true);
        activity.whoEdit.setEnabled(true);
        activity.descriptionEdit.setEnabled(true);
        activity.commentsEdit.setEnabled(true);
        activity.confirmCheckBox.setEnabled(true);
    }
}
