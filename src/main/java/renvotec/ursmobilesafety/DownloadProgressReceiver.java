/*
 * Forwards download progress broadcasts to the update screen. Only intents whose action equals the
 * activity's downloadAction are handled, and the PERCENTAGE extra goes to updateProgress, with 0
 * used when it is absent.
 */
package renvotec.ursmobilesafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends android.content.BroadcastReceiver {

    private final updateDownloadActivity activity;

    DownloadProgressReceiver(updateDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action gives null here, which equals rejects, so such intents are
        // ignored.
        if (activity.downloadAction.equals(action)) {
            int percentage = intent.getIntExtra("PERCENTAGE", 0);
            activity.updateProgress(percentage);
        }
    }
}
