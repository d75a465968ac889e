/*
 * Runnable that calls finishActivity on a StaticThreeStateLmraActivity when it runs.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

/**
 * Closes the screen; it is posted one second after toggleSession.
 */
class FinishRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    FinishRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishActivity();
    }
}
