/*
 * Runnable that closes an lmraActivity through its finishActivity method.
 */
package renvotec.ursmobilesafety.mobileSafety;

class FinishRunnable implements Runnable {
    final lmraActivity activity;

    FinishRunnable(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs one second after startDelayedAction toggled the session, and closes the screen.
        activity.finishActivity();
    }
}
