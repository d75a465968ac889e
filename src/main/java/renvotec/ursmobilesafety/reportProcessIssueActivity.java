/*
 * Screen for filing a process-issue report. It has who, description and comments fields, a type
 * spinner with a dependent detail spinner filled from the process_issue_types raw JSON through
 * FailureOptions, and a confirm checkbox shown only when processIssueUsesCnf is set. Choosing a
 * type refills the detail options in place, or for a type without details hides the detail spinner
 * and records noDetailSentinel. sendForm disables inputs and shows the confirm dialog.
 * buildReportJson packs the fields and a SHA-256 id of user, type, detail and creation time into a
 * PROCESS_ISSUE object.
 */
package renvotec.ursmobilesafety;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;
import renvotec.ursmobilesafety.failures.FailureOptions;

public class reportProcessIssueActivity
        extends BaseActivity
        implements AdapterView.OnItemSelectedListener {


    EditText whoEdit;
    EditText descriptionEdit;
    EditText commentsEdit;
    Button submitButton;

    Spinner typeSpinner;
    Spinner detailSpinner;

    CheckBox confirmCheckBox;

    boolean whoFilled = false;
    boolean descriptionFilled = false;

    /**
     * Holds the type default string once data loads, otherwise stays null and is sent as null.
     */
    String selectedType;
    /**
     * Null until a detail row or a type without details is chosen.
     */
    String selectedDetail;
    boolean hasDetailOptions = false;
    /**
     * Stored as selectedDetail when the chosen type has no details.
     */
    String noDetailSentinel = "N/A";

    private LinkedHashMap<String, String> typeOptions;
    private LinkedHashMap<String, String> detailOptions;

    private FilterableMapAdapter typeAdapter = null;
    private FilterableMapAdapter detailAdapter = null;

    private FailureOptions processIssueLookup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_process_issue);
        initForm();
    }

    /**
     * The spinners are wired only when the JSON loads as a non-empty array; otherwise
     * processIssueLookup and both adapters stay null and onItemSelected is never attached.
     */
    private void initForm() {

        whoEdit = (EditText) findViewById(R.id.process_issue_who);
        descriptionEdit = (EditText) findViewById(R.id.process_issue_description);
        commentsEdit = (EditText) findViewById(R.id.process_issue_comments);
        typeSpinner = (Spinner) findViewById(R.id.process_issue_type);
        detailSpinner = (Spinner) findViewById(R.id.process_issue_detail);
        confirmCheckBox = (CheckBox) findViewById(R.id.process_issue_confirm);

        JSONArray failureTypes = null;
        try (InputStream stream = getResources().openRawResource(R.raw.process_issue_types)) {
            // The \A delimiter returns the whole resource as one string; an empty resource throws
            // and is caught below.
            String data = new Scanner(stream).useDelimiter("\\A").next();
            failureTypes = new JSONArray(data);
        } catch (Exception e) {
            Log.e("ERR-SL", e.toString());
        }

        if (failureTypes != null && failureTypes.length() > 0) {

            // Gives selectedType a value before any spinner callback fires.
            selectedType = getString(R.string.process_issue_type_default);

            processIssueLookup = new FailureOptions(getApplicationContext(), failureTypes);

            typeOptions = new LinkedHashMap<>();
            typeOptions.putAll(processIssueLookup.getOptions());
            typeSpinner = (Spinner) findViewById(R.id.process_issue_type);
            typeAdapter = new FilterableMapAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    typeOptions);
            typeAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(this);
            typeSpinner.setVisibility(View.VISIBLE);

            detailSpinner = (Spinner) findViewById(R.id.process_issue_detail);
            detailOptions = new LinkedHashMap<>();
            String detailDefaultText = getString(R.string.process_issue_default_detail);
            String detailKey = getString(R.string.process_issue_detail_key);
            // Placeholder row under the process_issue_detail_key key; choosing a type with details
            // replaces it.
            detailOptions.put(detailKey, detailDefaultText);
            detailAdapter = new FilterableMapAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    detailOptions);
            detailAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
            detailSpinner.setAdapter(detailAdapter);
            detailSpinner.setOnItemSelectedListener(this);
            detailSpinner.setVisibility(View.VISIBLE);
        }


        submitButton = (Button) findViewById(R.id.process_issue_submit_button);
        submitButton.setOnClickListener(new ProcessIssueClickListener(this));
        // The comments field has no watcher.
        whoEdit.addTextChangedListener(new ShortInputWatcher(this));
        descriptionEdit.addTextChangedListener(new ProcessIssueInputWatcher(this));
        // Setting the text after the watchers are attached runs each watcher once for the empty
        // starting text.
        whoEdit.setText("");
        descriptionEdit.setText("");

        if (processIssueUsesCnf) {
            confirmCheckBox.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Inputs are disabled first so no value can change while the confirm dialog is open.
     */
    final void sendForm() {
        Log.e("SENDING", "SENDING FORM");
        disableInputs();
        showConfirmDialog();
    }


    /**
     * Shows a non-cancelable dialog with the submission_success text whose close button is handled
     * by EmptyProcessIssueDialogListener.
     */
    final void showIncompleteFormDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message_ttl = getString(R.string.submission_success);
        builder.setMessage(message_ttl);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.close_label, new EmptyProcessIssueDialogListener(this));
        builder.create();
        builder.show();
    }

    /**
     * Every call is unconditional because both spinners are always looked up in initForm, even
     * without type data.
     */
    @Override
    public void disableInputs() {
        this.submitButton.setAlpha(0.2f);
        this.submitButton.setEnabled(false);
        this.typeSpinner.setEnabled(false);
        this.detailSpinner.setEnabled(false);
        this.whoEdit.setEnabled(false);
        this.descriptionEdit.setEnabled(false);
        this.commentsEdit.setEnabled(false);
        this.confirmCheckBox.setEnabled(false);

    }

    @Override
    public void startDelayedAction() {
        // Posts EnableProcessIssueRunnable to the calling thread's looper, to run after 2000 ms.
        new Handler().postDelayed(new EnableProcessIssueRunnable(this), 2000);
    }

    @Override
    public void finishDelayedAction() {
        // Posts ResetProcessIssueRunnable to the calling thread's looper, to run after 2000 ms.
        new Handler().postDelayed(
                new ResetProcessIssueRunnable(this), 2000);

    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {

        Map.Entry<String, String> selecteMapItem;

        switch (arg0.getId()) {

            case R.id.process_issue_type:
                // The type is stored by key, not label.
                this.selectedType = typeAdapter.getItem(arg2).getKey().toString();
                hasDetailOptions = processIssueLookup.hasDetails(this.selectedType);
                if (hasDetailOptions) {
                    // Details are swapped in place in the map the detail adapter holds, and
                    // notifyDataSetChanged below refreshes the same spinner.
                    this.detailOptions.clear();
                    this.detailOptions.putAll(processIssueLookup.getDetailOptions(selectedType));
                    this.detailSpinner.setSelection(0);
                    this.detailSpinner.setEnabled(true);
                    this.detailSpinner.setVisibility(View.VISIBLE);
                } else {
                    this.selectedDetail = noDetailSentinel;
                    this.detailOptions.clear();
                    this.detailSpinner.setEnabled(false);
                    this.detailSpinner.setVisibility(View.GONE);
                }
                this.detailAdapter.notifyDataSetChanged();
                Log.e("SELECTED IT", selectedType);
                Log.e("SELECTED DETX1", String.valueOf(selectedDetail));

                break;

            case R.id.process_issue_detail:
                selecteMapItem = this.detailAdapter.getItem(arg2);
                // The detail is stored by key, so picking the placeholder row stores
                // process_issue_detail_key.
                this.selectedDetail = selecteMapItem.getKey().toString();
                Log.e("SELECTED DET", this.selectedDetail);
                break;

            default:
                break;
        }

    }

    /**
     * Empty, so both selections keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Returns null on any JSONException. Project fields are added only with project settings,
     * distance and shift only on top of that. work_session_id is added only when time registration
     * is needed, the session is registered and the id is non-null.
     */
    @Override
    public JSONObject buildReportJson(final String when) {
        JSONObject jsonLMRA = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {

            if (preferenceStore.usesProjectSettings()) {
                dataObject.put("client_name",clientNameValue);
                dataObject.put("project_id", projectId);
                if (this.preferenceStore.usesProjectDistanceAndShift()) {
                    dataObject.put("project_distance", this.projectDistance);
                    dataObject.put("project_shift", this.projectShift);
                }
            }

            dataObject.put("process_issue_who", whoEdit.getText());
            dataObject.put("process_issue_description", descriptionEdit.getText());
            dataObject.put("process_issue_comments", commentsEdit.getText());
            // 1 when checked; when unchecked, 0 if confirmation is in use and -99 if not.
            dataObject.put("process_issue_cnf_checked", confirmCheckBox.isChecked() ? 1 : (processIssueUsesCnf ? 0 : -99));
            dataObject.put("process_issue_type", this.selectedType);
            dataObject.put("process_issue_detail", this.selectedDetail);
            dataObject.put("location",getLocationJson(keepLocationPrivate));

            if (workSessionManager.needsTimeRegistration()) {
                String sessionId = this.workSessionManager.getSessionId();
                if (workSessionManager.isRegistered() && sessionId != null) {
                    dataObject.put("work_session_id", sessionId);
                }
            }

            // Create new unique tracking id.
            String uniqueSource = userId + "-" + this.selectedType + "-" + this.selectedDetail + "-" + dateTimeHelper.formatDateTime(when);

            String uniqueId = this.sha256Hasher.sha256Hex(uniqueSource);

            dataObject.put("process_issue_unique_id", uniqueId);

            jsonLMRA.put("data", dataObject);
            jsonLMRA.put("data_type", "PROCESS_ISSUE");
            jsonLMRA.put("created_on", dateTimeHelper.formatDateTime(when));
            jsonLMRA.put("user", userId);
            jsonLMRA.put("AndroidID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            return jsonLMRA;
        } catch (JSONException e) {
            Log.e("failed on JSON", "gatherFormData: ", e);
        }
        return null;
    }

}
