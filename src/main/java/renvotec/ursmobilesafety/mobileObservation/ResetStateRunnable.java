/*
 * Sets checkState back to -1, the value that makes updateStatusView hide and clear the status
 * label.
 */
package renvotec.ursmobilesafety.mobileObservation;

class ResetStateRunnable implements Runnable {
    final lmra_opsActivity activity;

    ResetStateRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkState = -1;
    }
}
