/*
 * Delayed step for lmra_opsActivity. It reaches the activity through the listener that posted it,
 * sets BaseActivity.multiMode and then calls handleMode with "multi".
 */
package renvotec.ursmobilesafety.mobileObservation;

import renvotec.ursmobilesafety.BaseActivity;

/**
 * Posted by SendPendingClickListener. It switches multi mode on before starting the "multi" mode.
 */
class SendPendingRunnable implements Runnable {
    final SendPendingClickListener outer;

    SendPendingRunnable(SendPendingClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        BaseActivity activity = outer.activity;
        // multiMode is set first, so handleMode already sees it when it runs.
        activity.multiMode = true;
        activity.handleMode("multi");
    }
}
