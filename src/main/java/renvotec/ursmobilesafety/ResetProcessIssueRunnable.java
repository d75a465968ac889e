/*
 * Runnable that returns the process issue form to a blank state by emptying the three text fields,
 * unchecking confirmation and resetting both spinners.
 */
package renvotec.ursmobilesafety;

class ResetProcessIssueRunnable implements Runnable {
    final reportProcessIssueActivity activity;

    ResetProcessIssueRunnable(reportProcessIssueActivity reportProcessIssueActivityRef) {
        activity = reportProcessIssueActivityRef;
    }

    /**
     * Clears the fields and selections, but leaves the whoFilled and descriptionFilled flags untouched.
     */
    @Override
    public void run() {
        activity.whoEdit.setText("");
        activity.descriptionEdit.setText("");
        activity.commentsEdit.setText("");
        activity.confirmCheckBox.setChecked(false);
        activity.selectedType = "";
        // Both selections become empty strings, and each spinner moves back to position 0, its
        // first entry.
        activity.typeSpinner.setSelection(0);
        activity.selectedDetail = "";
        activity.detailSpinner.setSelection(0);
    }
}
