/*
 * Work report screen: a text field, a confirm button, a retry button and a wait dialog. onCreate
 * wires a length watcher to the field and listeners to both buttons, and starts with both buttons
 * dimmed and off. startLoading locks the screen, and loadReport sends through BaseActivity with
 * handleMode("single"). On the outcome, startDelayedAction closes the dialogs, toggles the work
 * session when time registration is on, and hands the controls back after 2 s. finishDelayedAction
 * then clears the text and switches retry off at 2.5 s.
 */
package renvotec.ursmobilesafety;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * End-of-work report of the time registration. The report text needs four characters before it
 * can be sent; it goes through BaseActivity's send path, with a wait dialog until the outcome.
 */
public class workReportActivity extends BaseActivity {

    /**
     * True when the screen comes back from a saved state, so ClearFieldTask keeps the restored text.
     */
    public boolean restoring = false;
    /**
     * The report text; buildReportJson reads it as the "report" value.
     */
    public EditText reportText;
    /**
     * Shown from startLoading until the send outcome. EnableButtonsTask leaves the buttons off
     * while it shows.
     */
    public AlertDialog waitDialog;
    /**
     * A dialog open over the screen; ResetProgressTask closes it and sets it back to null.
     */
    public AlertDialog alertDialog = null;
    /**
     * Text that SaveTextClickListener keeps.
     */
    public String savedText = "";

    /**
     * Dims the text field and the buttons and shows the wait dialog.
     */
    public void startLoading() {
        // The text field is only disabled, while the two buttons are also dimmed to 20% opacity.
        reportText.setEnabled(false);
        confirmButton.setAlpha(0.2f);
        confirmButton.setEnabled(false);
        sendButton.setAlpha(0.2f);
        sendButton.setEnabled(false);
        // waitDialog is built in onCreate, so this relies on onCreate having run.
        waitDialog.show();
    }

    public void hideWaitDialog() {
        waitDialog.dismiss();
    }

    /**
     * Sends the report, or keeps it on the device when offline.
     */
    public void loadReport() {
        // "single" sends this one report, while the pending-report screens use "multi".
        handleMode("single");
    }

    /**
     * After the send outcome: closes the dialogs, ends a stopped work session and gives the
     * controls back after two seconds.
     */
    @Override
    public void startDelayedAction() {
        // Posted, so the dialogs close on this thread's next turn rather than inside the callback.
        new Handler().post(new ResetProgressTask(this));
        // Uses the same condition under which buildReportJson adds the work state and session id.
        if (workSessionManager.needsTimeRegistration()) {
            toggleSession();
        }
        // Controls return at 2000 ms; the two 2500 ms tasks in finishDelayedAction then run half a
        // second later.
        new Handler().postDelayed(new EnableButtonsTask(this), 2000);
    }

    /**
     * After a sent or kept report: once the controls are back, the text clears, so confirm waits
     * for four characters again, and retry, with nothing left to resend, goes off.
     */
    @Override
    public void finishDelayedAction() {
        // Both tasks use the same 2500 ms delay on this thread, so they run in the order they are
        // posted.
        new Handler().postDelayed(new ClearFieldTask(this), 2500);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Retry ends dimmed and off, whatever the earlier tasks left it as.
                sendButton.setAlpha(0.2f);
                sendButton.setEnabled(false);
            }
        }, 2500);
    }

    @Override
    public JSONObject buildReportJson(String createdOn) {
        // rootObject wraps data together with the type, creation time, user and device id.
        JSONObject rootObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("report", reportText.getText().toString());
            // keepLocationPrivate is passed through, so getLocationJson decides how much location
            // the report carries.
            data.put("location", getLocationJson(keepLocationPrivate));
            if (workSessionManager.needsTimeRegistration()) {
                data.put("work_state", workSessionManager.getState());
                data.put("work_session_id", workSessionManager.getSessionId());
            }
            rootObject.put("data", data);
            rootObject.put("data_type", "WORK_REPORT");
            // createdOn is the time the caller supplies, formatted by dateTimeHelper.
            rootObject.put("created_on", dateTimeHelper.formatDateTime(createdOn));
            rootObject.put("user", userId);
            // ANDROID_ID is a per-device id read from the system settings.
            rootObject.put("AndroidID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Log.e("failed on JSON", "buildReportJson: ", e);
            // Any put failure logs the error and returns null, so the caller never gets a partly
            // filled object.
            return null;
        }
        return rootObject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
        // A non-null bundle means Android is recreating the screen from a saved state.
        restoring = savedInstanceState != null;
        reportText = (EditText) findViewById(R.id.report_text);
        // confirmButton and sendButton are not declared here; they are BaseActivity fields
        // assigned for this layout.
        confirmButton = (Button) findViewById(R.id.confirm_button);
        sendButton = (Button) findViewById(R.id.send_button);

        AlertDialog.Builder waitAlert = new AlertDialog.Builder(this);
        waitAlert.setMessage(R.string.work_report_wait);
        waitAlert.setCancelable(false);
        // Built once and reused for every send.
        waitDialog = waitAlert.create();

        // Confirm comes on at four characters; retry only after a first attempt.
        reportText.addTextChangedListener(new PinLengthWatcher(this));
        confirmButton.setOnClickListener(new WorkReportSubmitListener(this));
        sendButton.setOnClickListener(new WorkReportRetryListener(this));
        // Both buttons start dimmed and disabled until the watcher or a first attempt turns them
        // on.
        confirmButton.setAlpha(0.2f);
        confirmButton.setEnabled(false);
        sendButton.setAlpha(0.2f);
        sendButton.setEnabled(false);
    }
}
