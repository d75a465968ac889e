package renvotec.ursmobilesafety.mobileObservation;

/**
 * Re-enables what disableInputs turned off, except the select-all box, which UncheckAllRunnable
 * re-enables.
 */
class EnableButtonsRunnable implements Runnable {
    final lmra_opsActivity activity;

    EnableButtonsRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.confirmButton.setAlpha(1.0F);
        activity.confirmButton.setEnabled(true);
        activity.setAllCheckBoxesState("enabled");
        activity.sendButton.setEnabled(true);
        // checkState goes back to -1 one second after this.
        activity.resetStateAfterDelay();
    }
}
