/*
 * Click handler for lmraActivity. It locks the inputs and, after a delay, posts
 * SendPendingRunnable so the activity re-runs its checks in multi mode.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.os.Handler;
import android.view.View;

class SendPendingClickListener implements View.OnClickListener {
    final lmraActivity activity;

    SendPendingClickListener(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Locks the form at once, so nothing can be changed during the 300 ms before the checks
        // restart.
        activity.disableInputs();
        // The Handler is created on the click's thread, so the runnable runs there after 300 ms.
        new Handler().postDelayed(new SendPendingRunnable(this), 300);
    }
}
