/*
 * Forwards decibel broadcasts from the activity's SoundMeter to MainActivity, which recolors the
 * score text.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DecibelReceiver extends BroadcastReceiver {
    final MainActivity activity;

    DecibelReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing Decibels extra reads as 0, which shows the grey color.
        if (this.activity.noiseMonitor.broadcastAction.equals(intent.getAction())) {
            this.activity.updateNoiseLevel(intent.getIntExtra("Decibels", 0));
        }
    }
}
