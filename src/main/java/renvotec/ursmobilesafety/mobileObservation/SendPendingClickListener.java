/*
 * Click handler for lmra_opsActivity. It locks the inputs at once, then posts SendPendingRunnable,
 * which puts the activity into multi mode.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.os.Handler;
import android.view.View;

class SendPendingClickListener implements View.OnClickListener {
    final lmra_opsActivity activity;

    SendPendingClickListener(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Controls are disabled at once, and multi mode starts 300 ms later on the thread that
        // handled the click.
        activity.disableInputs();
        new Handler().postDelayed(new SendPendingRunnable(this), 300L);
    }
}
