/*
 * Receives the update-download broadcast and hands its result to MainActivity's update prompt.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {
    final MainActivity activity;

    DownloadReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.updateAction.equals(action)) {
            // Without the DOWNLOAD_SUCESSFUL extra the result is false, so the prompt then appears
            // only once the postpone count has reached the limit.
            Boolean downloadSuccessful = Boolean.valueOf(intent.getBooleanExtra("DOWNLOAD_SUCESSFUL", false));
            MainActivity.handleDownloadResult(this.activity, downloadSuccessful);
        }
    }
}
