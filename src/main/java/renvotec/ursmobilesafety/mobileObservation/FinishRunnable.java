package renvotec.ursmobilesafety.mobileObservation;

/**
 * Closes the screen. startDelayedAction posts it one second after toggleSession.
 */
class FinishRunnable implements Runnable {
    final lmra_opsActivity activity;

    FinishRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishActivity();
    }
}
