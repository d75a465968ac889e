package renvotec.ursmobilesafety.mobileObservation;

/**
 * Ends the work session. onBackPressedAction posts it one second after prepareSessionFinish.
 */
class FinishRunnable implements Runnable {
    final lmra_opsActivity activity;

    FinishRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishSession();
    }
}
