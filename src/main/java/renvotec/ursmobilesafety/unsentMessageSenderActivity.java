/*
 * Activity that shows a wait dialog and posts UnsentSendMultiRunnable to send the stored reports.
 * Both outcomes, the server's answer in startDelayedAction and a failed send in onSendFailed, post
 * DismissDialogRunnable through runOnUiThread. As a result, the dialog is only touched on the UI
 * thread.
 */
package renvotec.ursmobilesafety;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

/**
 * Sends the reports kept on this device in one batch, with a wait dialog, and closes when the
 * batch has an outcome.
 */
public class unsentMessageSenderActivity extends BaseActivity {

    /**
     * The wait dialog; DismissDialogRunnable clears it.
     */
    public AlertDialog alertDialog = null;

    final void closeScreen() {
        finish();
    }

    /**
     * BaseActivity runs this once the server has answered the batch, whatever the answer.
     */
    @Override
    public void startDelayedAction() {
        runOnUiThread(new DismissDialogRunnable(this));
    }

    /**
     * Without a connection the reports stay on the device.
     */
    @Override
    public void onSendFailed() {
        runOnUiThread(new DismissDialogRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sending_pending_reports));
        // Not cancelable, so the user cannot leave the dialog before the batch has an outcome.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();

        // Posted rather than run in place, so the send starts after onCreate returns and the
        // dialog is already up.
        new Handler().post(new UnsentSendMultiRunnable(this));
    }
}
