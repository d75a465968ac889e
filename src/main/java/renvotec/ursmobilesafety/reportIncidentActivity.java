/*
 * Incident-report screen on top of BaseActivity. initOptions wires the send button and text field
 * and reads the project leader's validated number into phoneNumber. buildReportJson packs the
 * description, location, project and session data into an INCIDENT_REPORT for handleMode. The
 * delayed-action overrides post runnables that, 2 seconds later, re-enable or clear the inputs.
 */
package renvotec.ursmobilesafety;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class reportIncidentActivity extends BaseActivity {

    EditText incidentText;
    private String projectLeader;

    @Override
    public void disableInputs() {

        // Dims and disables the send button and the text field until a delayed runnable brings
        // them back.
        confirmButton.setAlpha(0.2f);
        confirmButton.setEnabled(false);
        incidentText.setEnabled(false);
    }

    @Override
    public void startDelayedAction() {
        // Handler() binds to the calling thread's looper. Each call posts a new runnable and none
        // is cancelled, so repeated calls stack up.
        Handler handler = new Handler();
        final Runnable r = new EnableIncidentInputRunnable(this);

        handler.postDelayed(r, 2000);
    }

    @Override
    public void finishDelayedAction() {

        Handler handler = new Handler();
        final Runnable r = new ClearIncidentInputRunnable(this);

        handler.postDelayed(r, 2000);
    }


    void clearErrors() {
        incidentText.setError(null);
    }

    /**
     * The SMS goes to the recipient, then the report through the confirm dialog.
     */
    void sendReport(String recipient, String messageBody) {
        // The SMS goes out before the dialog opens, and the dialog's listeners then decide the
        // next step.
        sendSms(recipient, messageBody);
        showConfirmDialog();
    }

    public void initOptions() {

        // Must run after setContentView, because both views are looked up in that layout.
        confirmButton = (Button) findViewById(R.id.sendButton);
        incidentText = (EditText) findViewById(R.id.incidentText);

        // phoneNumber is reset first, so it stays null when no valid project leader is stored or
        // parsing fails.
        this.phoneNumber = null;

        try {
            this.projectLeader = preferenceStore.getProjectLeader();
            if (projectLeader != null && !projectLeader.equals(getString(R.string.default_project_key))) {
                JSONObject base = new JSONObject(this.projectLeader);
                this.phoneNumber = base.getJSONObject("phoneData").getString("validatedNr");
            }
        } catch (JSONException cause) {
            Log.e("FAIL--->", "FAILED HERE");
        }

        IncidentReportClickListener reportListener = new IncidentReportClickListener(this);

        confirmButton.setOnClickListener(reportListener);

        IncidentTextWatcher watcher = new IncidentTextWatcher(this);

        incidentText.addTextChangedListener(watcher);
        // Setting the text after the watcher is attached lets the watcher see the empty start
        // state.
        incidentText.setText("");
    }

    @Override
    public JSONObject buildReportJson(String CurTime) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            // Project fields are added only when project settings are on, with distance and shift
            // only when those are used as well.
            if (preferenceStore.usesProjectSettings()) {
                data.put("client_name", this.clientNameValue);
                data.put("project_id", this.projectId);
                this.projectLeader = preferenceStore.getProjectLeader();
                data.put("ProjectLeader", this.projectLeader);

                if (preferenceStore.usesProjectDistanceAndShift()) {
                    data.put("project_distance", this.projectDistance);
                    data.put("project_shift", this.projectShift);
                }
            }

            data.put("incident_description", this.incidentText.getText());
            data.put("location", this.getLocationJson(this.keepLocationPrivate));

            if (workSessionManager.needsTimeRegistration()) {
                String workSessionValue = workSessionManager.getSessionId();

                // work_session_id is sent only for a registered session with a non-null id.
                if (workSessionManager.isRegistered() && workSessionValue != null) {
                    data.put("work_session_id", workSessionValue);
                }
            }

            json.put("data", data);
            json.put("data_type", "INCIDENT_REPORT");
            json.put("created_on", dateTimeHelper.formatDateTime(CurTime));
            json.put("user", userId);
            json.put("AndroidID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            return json;
        } catch (JSONException cause) {
            Log.e("failed on JSON", "gatherFormData: ", cause);
        }
        // Reached only after a JSONException; handleMode reports the null as an encoding failure.
        return null;
    }

    /**
     * On creating the activity.
     *
     * @param savedInstanceState Saved Instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout is set before initOptions looks up its views.
        setContentView(R.layout.activity_report_incident);

        initOptions();
    }
}
