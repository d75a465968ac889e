/*
 * Delayed step posted by SendPendingClickListener. On the listener's lmraActivity it turns on
 * multiMode and then calls handleMode with "multi".
 */
package renvotec.ursmobilesafety.mobileSafety;

class SendPendingRunnable implements Runnable {
    final SendPendingClickListener listener;

    SendPendingRunnable(SendPendingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Set before the checks restart so that startDelayedAction skips the active-work retry once.
        listener.activity.multiMode = true;
        listener.activity.handleMode("multi");
    }
}
