package renvotec.ursmobilesafety;

import android.os.Bundle;
import android.os.Handler;

/**
 * Sends the reports kept on this device in one batch, with a wait dialog, and closes when the
 * batch has an outcome.
 */
public class unsentMessageSenderActivity extends BaseActivity {

    /**
     * The wait dialog; DismissDialogRunnable clears it.
     */
    public android.support.v7.app.l alertDialog = null;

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

        android.support.v7.app.l.a_2 builder = new android.support.v7.app.l.a_2(this);
        builder.a(getString(R.string.sending_pending_reports));
        builder.a(false);
        alertDialog = builder.a();
        alertDialog.show();

        new Handler().post(new UnsentSendMultiRunnable(this));
    }
}
