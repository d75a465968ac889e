/*
 * Lets the user enter a climbing hall id, checks it with the server, and stores it once the user
 * confirms the returned hall name. A submit tap reads the field, and startHallCheck shows a
 * blocking loading dialog and runs HallCheckTask. The inner HallCheckCallback then parses the
 * reply into either a confirmation or an error dialog, and both of these first dismiss the loading
 * dialog. Back, home and a successful save all report through finishWithResult.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

public class climbingHallIdentifierActivity extends AppCompatActivity {
    private Button submitButton;
    private EditText hallIdInput;
    private PhoneNumberStore hallIdStore;
    /**
     * Holds the last submitted text. Confirming saves this value, not whatever the field contains
     * now.
     */
    private String enteredHallId;
    /**
     * Set by showLoading and cleared by dismissLoading. The result dialogs expect it to be set
     * when a reply arrives.
     */
    private AlertDialog loadingDialog = null;

    /**
     * Not cancelable, so the user must press dismiss. dismissLoading runs first and needs an open
     * loading dialog.
     */
    private void showError(String message) {
        dismissLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dismiss, new DismissClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    final void verifyEnteredHallId() {
        // saveNumber reports whether storing worked. On failure the screen stays open with a long
        // toast so the user can confirm again.
        boolean uidUpdated = hallIdStore.saveNumber(this.enteredHallId);

        if (!uidUpdated) {
            CharSequence saveFailedText = getString(R.string.default_hall_id);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(getApplicationContext(), saveFailedText, duration);
            toast.show();
        } else {
            finishWithResult();
        }
    }

    final void submitHallId() {
        this.enteredHallId = this.hallIdInput.getText().toString();

        // Whitespace-only input passes this check and is sent to the server unchanged.
        if (this.enteredHallId.isEmpty() || this.enteredHallId.length() <= 0) {
            CharSequence emptyText = getString(R.string.empty_hall_id);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(getApplicationContext(), emptyText, duration);
            toast.show();
            return;
        }

        this.startHallCheck();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling runs, so the caller still receives
        // NOUID.
        this.finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();

        // The result depends on what is stored, not on this visit. Any saved id gives RESULT_OK
        // with NOUID 0, and nothing stored gives RESULT_CANCELED with NOUID 1.
        if (hallIdStore.getSavedNumber() == null) {
            returnIntent.putExtra("NOUID", 1);
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            returnIntent.putExtra("NOUID", 0);
            setResult(Activity.RESULT_OK, returnIntent);
        }

        this.finish();
    }

    private void dismissLoading() {
        // Throws a NullPointerException when no loading dialog is open, so calls must follow a
        // showLoading.
        this.loadingDialog.dismiss();
        this.loadingDialog = null;
    }

    private void startHallCheck() {
        Log.i("CFUR", "REACHED ID CHECK");


        showLoading();

        // The callback captures the hall id now, so later edits to the field don't change this
        // request.
        HallCheckCallback callback = new HallCheckCallback(enteredHallId, this, getString(R.string.hall_id_check_url));
        callback.startRequest();
    }


    private void showLoading() {
        if (this.loadingDialog != null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.hall_check));
        builder.setCancelable(false);
        this.loadingDialog = builder.create();
        this.loadingDialog.show();
    }

    public void showConfirmation(String hallName) {
        dismissLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Literal backslash-n sequences in the server text become real line breaks, so "Hall
        // A\nCity" shows on two lines.
        builder.setMessage(hallName.replace("\\n", "\n"));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new VerifyClickListener(this));
        builder.setNegativeButton(R.string.ask_retry, new RetryClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setTheme(R.style.ursMobileTheme);
        this.setContentView(R.layout.activity_climbing_hall_identifier);

        this.hallIdStore = new PhoneNumberStore(getApplicationContext());

        this.submitButton = (Button) this.findViewById(R.id.hallIdentifierSubmitButton);
        this.hallIdInput = (EditText) this.findViewById(R.id.hallIdentifierField);

        this.submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled here, and it finishes the same way back does.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        this.finishWithResult();
        return true;
    }

    // Sends the entered hall id to the server and shows the reply
    public class HallCheckCallback implements ResultCallback<String> {
        private String hallId;
        private Context context;
        private String endpoint;

        public HallCheckCallback(String hallId, Context context, String endpoint) {
            this.hallId = hallId;
            this.context = context;
            this.endpoint = endpoint;
        }

        /**
         * Starts the asynchronous request with this object as its callback. The task ignores the
         * argument passed to execute.
         */
        private void startRequest() {
            HallCheckTask task = new HallCheckTask(context, endpoint, hallId, this);
            task.execute("");
        }

        @Override
        public void onResult(String data, String caller) {
            try {
                JSONObject dataObject = new JSONObject(data);
                // A missing status makes getString throw, and a non-JSON body makes the
                // constructor throw. Both go to the catch and show the generic error.
                String status = dataObject.getString("status");
                // A missing info or error field defaults to an empty string, so a success without
                // info shows an empty confirmation.
                String info = dataObject.has("info") ? dataObject.getString("info") : "";
                String error = dataObject.has("error") ? dataObject.getString("error") : "";

                if (status.equals("success")) {
                    showConfirmation(info);
                } else {
                    // Known codes map to localized messages. Any other value is shown unchanged,
                    // such as an exception message from HallCheckTask, or empty text when error is
                    // absent.
                    switch(error) {
                        case "HID-NS-001":
                            error = getString(R.string.error_hall_unsynced);
                            break;
                        case "HID-NF-002":
                            error = getString(R.string.hall_id_not_found);
                            break;
                        case "general":
                            error = getString(R.string.error_hall_check_general);
                            break;
                    }

                    showError(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getString(R.string.error_hall_check_general));
            }

        }
    }
}
