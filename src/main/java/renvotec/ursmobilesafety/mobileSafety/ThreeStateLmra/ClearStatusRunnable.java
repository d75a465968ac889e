/*
 * Sets the activity's checkState to -1 when posted, so the next updateStatusView call hides the
 * status text.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

class ClearStatusRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    ClearStatusRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkState = -1;
    }
}
