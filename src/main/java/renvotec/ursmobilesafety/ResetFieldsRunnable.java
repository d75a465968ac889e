/*
 * Clears the Kinney analysis form of kinneyAnalyseActivity.
 */
package renvotec.ursmobilesafety;

class ResetFieldsRunnable implements Runnable {
    final kinneyAnalyseActivity activity;

    ResetFieldsRunnable(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    /**
     * Empties the description and sets every factor back to its first option, so the next
     * analysis starts blank.
     */
    @Override
    public void run() {
        // An empty description is under four characters, so InputLengthWatcher turns the submit
        // button off as a side effect.
        activity.descriptionInput.setText("");
        activity.severitySpinner.setSelection(0);
        activity.probabilitySpinner.setSelection(0);
        activity.exposureSpinner.setSelection(0);
    }
}
