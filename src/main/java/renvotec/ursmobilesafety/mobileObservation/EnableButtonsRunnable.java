package renvotec.ursmobilesafety.mobileObservation;

/**
 * Re-enables what disableButtons turned off, except the select-all box, which UncheckAllRunnable
 * re-enables.
 */
class EnableButtonsRunnable implements Runnable {
    final lmra_opsActivity activity;

    EnableButtonsRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.completeButton.setAlpha(1.0F);
        activity.completeButton.setEnabled(true);
        activity.setAllCheckBoxesState("enabled");
        activity.recordsButton.setEnabled(true);
        // formStatus goes back to -1 one second after this.
        activity.resetStateAfterDelay();
    }
}
