/*
 * Re-enables the Kinney analysis inputs of kinneyAnalyseActivity, returning each spinner and the
 * description field to full opacity.
 */
package renvotec.ursmobilesafety;

class EnableViewsRunnable implements Runnable {
    final kinneyAnalyseActivity activity;

    EnableViewsRunnable(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    /**
     * Undoes disableInputs for the spinners and the description. The send button is left to
     * InputLengthWatcher, which enables it again once a description of enough length is typed.
     */
    @Override
    public void run() {
        // Enabled state and alpha are restored in pairs, so no input stays dimmed while it can be
        // used.
        activity.severitySpinner.setEnabled(true);
        activity.severitySpinner.setAlpha(1.0f);
        activity.probabilitySpinner.setEnabled(true);
        activity.probabilitySpinner.setAlpha(1.0f);
        activity.exposureSpinner.setEnabled(true);
        activity.exposureSpinner.setAlpha(1.0f);
        activity.descriptionInput.setEnabled(true);
        activity.descriptionInput.setAlpha(1.0f);
    }
}
