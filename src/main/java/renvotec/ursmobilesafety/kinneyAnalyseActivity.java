/*
 * Risk analysis screen in which three spinners pick severity, probability and exposure factors
 * whose map keys are numeric strings. Each selection parses its key into a float and recomputes
 * the risk index as the rounded product of the three. The index falls into one of five bands that
 * set the level text, description and colour. When riskAnalysisCanSendReports is set, an index
 * above riskAnalysisReportThreshold reveals a warning section with a description input and a send
 * button, and buildReportJson packages the factors, index, description, location and optional
 * project and work-session data. onCreate sets the layout and then runs initViews, which fills the
 * option maps before building adapters and calls initInputs only in reporting mode.
 */
package renvotec.ursmobilesafety;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;

public class kinneyAnalyseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Option maps keyed by the factor value as a string (for example "0.5") with the localized
     * label as value; LinkedHashMap keeps insertion order, which becomes the spinner order.
     */
    protected LinkedHashMap severityOptions;
    protected LinkedHashMap probabilityOptions;
    protected LinkedHashMap exposureOptions;
    protected FilterableMapAdapter severityAdapter;
    protected FilterableMapAdapter probabilityAdapter;
    protected FilterableMapAdapter exposureAdapter;
    protected android.widget.Spinner severitySpinner;
    protected Spinner probabilitySpinner;
    protected Spinner exposureSpinner;
    /**
     * Factors parsed from the selected keys; like exposure, severity and probability start at 0 as
     * Java field defaults, so the index is 0 until all three hold nonzero values.
     */
    protected float severity;
    protected float probability;
    protected float exposure = 0;
    /**
     * Rounded product of the three factors; the largest reachable value is 40 * 10 * 10 = 4000.
     */
    protected int riskIndex = 0;
    protected TextView severityText;
    protected TextView probabilityText;
    protected TextView exposureText;
    protected TextView riskLevelText;
    protected TextView riskIndexText;
    protected TextView riskDescriptionText;
    protected TextView titleText;
    protected ActionBar actionBar;
    protected RelativeLayout warningLayout;
    protected EditText descriptionInput;
    protected Button submitButton;
    protected ScrollView scrollView;

    /**
     * Math.round on a float rounds half up to an int: severity 7, probability 0.5 and exposure 3
     * give 10.5, stored as 11.
     */
    private void calculateRisk() {
        riskIndex = Math.round(severity*probability*exposure);
        Log.i("Risk", String.format("%d", riskIndex));
        updateWarning();
    }

    /**
     * Only ever makes the description text visible, never hides it; the warning section is toggled
     * only in reporting mode, and the level display is refreshed in every case.
     */
    private void updateWarning() {
        if (usesKinneySupportiveTexts) {
            riskDescriptionText.setVisibility(View.VISIBLE);
        }

        if (riskAnalysisCanSendReports) {
            // Strictly greater: an index equal to the threshold keeps the warning hidden.
            if (riskIndex > riskAnalysisReportThreshold) {
                warningLayout.setVisibility(View.VISIBLE);
                Log.e("TOP --->", String.format("%d", riskLevelText.getTop()));
                // post queues the runnable on the UI thread, so it runs after this visibility
                // change instead of inside the current selection callback.
                scrollView.post(new ScrollAndFocusRunnable(this));
            }
            else {
                warningLayout.setVisibility(View.GONE);
            }
        }

        updateRiskDisplay();
    }

    private void initInputs() {
        // These views are looked up only here, and initInputs runs only when
        // riskAnalysisCanSendReports is set. Otherwise warningLayout, submitButton and
        // descriptionInput stay null.
        warningLayout = (RelativeLayout) findViewById(R.id.warning_header);
        // Starts hidden; updateWarning reveals it once the index exceeds the threshold.
        warningLayout.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.send_report_button);
        submitButton.setOnClickListener(new SendReportListener(this));
        descriptionInput = (EditText) findViewById(R.id.risk_analysis_description);
        descriptionInput.addTextChangedListener(new InputLengthWatcher(this));
        // setText notifies the InputLengthWatcher attached just above, so the watcher starts from
        // the empty text.
        descriptionInput.setText("");
    }

    /**
     * Disables and dims to alpha 0.2 all three spinners, the description input and the send
     * button; because descriptionInput and submitButton are set only by initInputs, it may be
     * called only in reporting mode.
     */
    @Override
    public void disableInputs() {
        severitySpinner.setEnabled(false);
        severitySpinner.setAlpha(0.2f);
        probabilitySpinner.setEnabled(false);
        probabilitySpinner.setAlpha(0.2f);
        exposureSpinner.setEnabled(false);
        exposureSpinner.setAlpha(0.2f);
        descriptionInput.setEnabled(false);
        descriptionInput.setAlpha(0.2f);
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.2f);
    }

    @Override
    public void startDelayedAction() {
        // A Handler created without a looper binds to the calling thread; EnableViewsRunnable runs
        // 2000 ms later, and nothing cancels it, so each call queues another run.
        Handler handler = new Handler();
        Runnable runnable = new EnableViewsRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void finishDelayedAction() {
        // Same pattern as startDelayedAction, but runs ResetFieldsRunnable after 2000 ms.
        Handler handler = new Handler();
        Runnable runnable = new ResetFieldsRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Each key is later parsed with Float.parseFloat in onItemSelected, so every key must be a
     * valid number; every map starts with "0", so picking a spinner's first option makes the index
     * 0.
     */
    protected void initOptions() {
        severityOptions = new LinkedHashMap<>();
        severityOptions.put("0", getString(R.string.severity_option_first_aid));
        severityOptions.put("1", getString(R.string.severity_option_hospital));
        severityOptions.put("2", getString(R.string.severity_option_disability));
        severityOptions.put("7", getString(R.string.severity_option_time_off));
        severityOptions.put("15", getString(R.string.severity_option_permanent_disability));
        severityOptions.put("40", getString(R.string.severity_option_catastrophe));

        probabilityOptions = new LinkedHashMap<>();
        probabilityOptions.put("0", getString(R.string.probability_option_impossible));
        probabilityOptions.put("0.1", getString(R.string.probability_option_nearly_impossible));
        probabilityOptions.put("0.2", getString(R.string.probability_option_eventuality));
        probabilityOptions.put("0.5", getString(R.string.probability_option_rare));
        probabilityOptions.put("1", getString(R.string.probability_option_known));
        probabilityOptions.put("3", getString(R.string.probability_option_rash));
        probabilityOptions.put("6", getString(R.string.probability_option_almost_safe));
        probabilityOptions.put("10", getString(R.string.probability_option_normal));

        exposureOptions = new LinkedHashMap<>();
        exposureOptions.put("0", getString(R.string.exposure_option_impossible));
        exposureOptions.put("0.5", getString(R.string.exposure_option_rare));
        exposureOptions.put("1", getString(R.string.exposure_option_eventually));
        exposureOptions.put("2", getString(R.string.exposure_option_monthly));
        exposureOptions.put("3", getString(R.string.exposure_option_weekly));
        exposureOptions.put("6", getString(R.string.exposure_option_daily));
        exposureOptions.put("10", getString(R.string.exposure_option_perma));
    }

    /**
     * Message for the leave-without-sending confirmation in onBackPressed; subclasses can override
     * it.
     */
    protected String getExitMessage() {
        return getString(R.string.unsaved_progress_alert_msg);
    }

    /**
     * Order matters: the text views must be found before any selection callback writes to them,
     * and initOptions must fill the maps before the adapters are built from them.
     */
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        severityText = (TextView) findViewById(R.id.severity);
        probabilityText = (TextView) findViewById(R.id.probability);
        exposureText = (TextView) findViewById(R.id.exposure);
        riskLevelText = (TextView) findViewById(R.id.risk_level);
        riskIndexText = (TextView) findViewById(R.id.risk_index);
        riskDescriptionText = (TextView) findViewById(R.id.risk_description);
        titleText = (TextView) findViewById(R.id.title);

        initOptions();

        severitySpinner = (android.widget.Spinner) findViewById(R.id.severity_spinner);
        severityAdapter = new FilterableMapAdapter<>(this, android.R.layout.simple_spinner_item,
                severityOptions);
        severityAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        severitySpinner.setAdapter(severityAdapter);
        severitySpinner.setOnItemSelectedListener(this);

        probabilitySpinner = (Spinner) findViewById(R.id.probability_spinner);
        probabilityAdapter = new FilterableMapAdapter<>(this, android.R.layout.simple_spinner_item,
                probabilityOptions);
        probabilityAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        probabilitySpinner.setAdapter(probabilityAdapter);
        probabilitySpinner.setOnItemSelectedListener(this);

        exposureSpinner = (Spinner) findViewById(R.id.exposure_spinner);
        exposureAdapter = new FilterableMapAdapter<>(this, android.R.layout.simple_spinner_item,
                exposureOptions);
        exposureAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        exposureSpinner.setAdapter(exposureAdapter);
        exposureSpinner.setOnItemSelectedListener(this);


        // The warning views exist only in reporting mode; updateWarning and onBackPressed test the
        // same flag before touching them.
        if (riskAnalysisCanSendReports) {
            initInputs();
        }

        String title = getString(R.string.analysis_title);

        // An empty title string hides the title view instead of showing blank text.
        if (title.length() > 0) {
            titleText.setText(title);
        }
        else {
            titleText.setVisibility(View.GONE);
        }

        onSetupComplete(); // if subclass needs to take any actions
    }

    /**
     * Bands use strict comparisons checked from the top: 401 and above is maximum, 201 to 400
     * high, 71 to 200 moderate, 21 to 70 low, 20 and below minimal. Example: 6 * 3 * 6 = 108 is
     * moderate.
     */
    protected void updateRiskDisplay() {
        String riskLevel;
        String riskDescription;
        String color;
        if (riskIndex > 400) {
            riskLevel = getString(R.string.max_risk_level);
            color = "#fe0000";
            riskDescription = getString(R.string.max_risk_description);
        }
        else if (riskIndex > 200) {
            riskLevel = getString(R.string.high_risk_level);
            color = "#fe9900";
            riskDescription = getString(R.string.high_risk_description);
        }
        else if (riskIndex > 70) {
            riskLevel = getString(R.string.moderate_risk_level);
            color = "#fecc00";
            riskDescription = getString(R.string.moderate_risk_description);
        }
        else if (riskIndex > 20) {
            riskLevel = getString(R.string.low_risk_level);
            color = "#fefe00";
            riskDescription = getString(R.string.low_risk_description);
        }
        else {
            riskLevel = getString(R.string.minimal_risk_level);
            color = "#50DE65";
            riskDescription = getString(R.string.minimal_risk_description);
        }

        riskLevelText.setText(riskLevel);
        riskDescriptionText.setText(riskDescription);
        riskLevelText.setBackgroundColor(Color.parseColor(color));
        // The text is set to black on both views so it stays readable on every band colour.
        riskLevelText.setTextColor(Color.parseColor("#000000"));
        riskIndexText.setBackgroundColor(Color.parseColor(color));
        riskIndexText.setTextColor(Color.parseColor("#000000"));
        riskIndexText.setText(String.format("%d", riskIndex));
    }

    protected void onSetupComplete() {
        // Hook for subclasses, called at the end of the setup
    }

    @Override
    public JSONObject buildReportJson(String timestamp) {
        JSONObject data;
        JSONObject reportJson = new JSONObject();

        try {
            data = new JSONObject();
            data.put("severity", severity);
            data.put("probability", probability);
            data.put("exposure", exposure);
            data.put("risk_index", riskIndex);
            data.put("risk_analysis_description", descriptionInput.getText());
            // keepLocationPrivate is set by the mode dialogs before handleMode and is passed to
            // getLocationJson unchanged.
            data.put("location", getLocationJson(keepLocationPrivate) );
            if (preferenceStore.usesProjectSettings()) {
                data.put("client_name", clientNameValue);
                data.put("project_id", projectId);

                // Distance and shift are added only inside project mode, never on their own.
                if (preferenceStore.usesProjectDistanceAndShift()) {
                    data.put("project_distance", projectDistance);
                    data.put("project_shift", projectShift);
                }
            }
            if (workSessionManager.needsTimeRegistration()) {
                String workSessionId = workSessionManager.getSessionId();

                // The session id is attached only when time registration is required, the session
                // is registered and the id is not null.
                if (workSessionManager.isRegistered() && workSessionId != null) {
                    data.put("work_session_id", workSessionId);
                }
            }
            // The top-level object wraps the data with a fixed data_type tag, the formatted
            // creation time, the user id and the device's ANDROID_ID.
            reportJson.put("data", data);
            reportJson.put("data_type", "RISK_ANALYSIS_REPORT");
            reportJson.put("created_on", dateTimeHelper.formatDateTime(timestamp));
            reportJson.put("user", userId);
            reportJson.put("AndroidID", Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
        catch(JSONException jsonException){
            Log.e("failed on JSON", "gatherFormData: ", jsonException);
            return null;
        }

        return reportJson;
    }

    @Override
    public void onBackPressed()
    {
        // The flag is tested first so that warningLayout, which is null outside reporting mode, is
        // dereferenced only when it has been set.
        if (riskAnalysisCanSendReports && warningLayout.getVisibility() == View.VISIBLE) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.analysis_alert_title));
            alert.setMessage(getExitMessage());
            // Not cancellable, so the user has to choose between FinishClickListener and
            // FocusClickListener.
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.confirm_button_msg, new FinishClickListener(this));
            alert.setNegativeButton(R.string.cancel_button_msg, new FocusClickListener(this));
            alert.create();
            alert.show();
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and layout must be in place before initViews, since every findViewById there looks
        // up views in risk_analysis_view.
        setTheme(R.style.UrsBaseTheme);
        setContentView(R.layout.risk_analysis_view);

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Map.Entry option;

        switch (parent.getId()) {
            case R.id.severity_spinner:
                severitySpinner.setSelection(position);
                option = (Map.Entry) severitySpinner.getSelectedItem();
                // The key string, not the label, is displayed, for example "0.5".
                severityText.setText((CharSequence) option.getKey());
                severity = Float.parseFloat((String) option.getKey());

                break;
            case R.id.probability_spinner:
                probabilitySpinner.setSelection(position);
                option = (Map.Entry) probabilitySpinner.getSelectedItem();
                probabilityText.setText((CharSequence) option.getKey());
                probability = Float.parseFloat((String) option.getKey());
                break;
            case R.id.exposure_spinner:
                exposureSpinner.setSelection(position);
                option = (Map.Entry) exposureSpinner.getSelectedItem();
                exposureText.setText((CharSequence) option.getKey());
                exposure = Float.parseFloat((String) option.getKey());
                break;
            default:
                break;
        }

        calculateRisk();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
