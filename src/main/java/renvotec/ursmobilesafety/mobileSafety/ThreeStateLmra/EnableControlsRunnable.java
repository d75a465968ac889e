/*
 * Re-enables the confirm button and the question boxes after a submission. It then asks
 * scheduleStatusReset to clear the status one second later. The master box is not touched here.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.util.Log;

class EnableControlsRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    EnableControlsRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.confirmButton.setAlpha(1.0F);
        activity.confirmButton.setEnabled(true);
        activity.setBoxesState("enabled");
        Log.e("AFTER ENABLED states", activity.boxStates.toString());
        activity.scheduleStatusReset();
    }
}
