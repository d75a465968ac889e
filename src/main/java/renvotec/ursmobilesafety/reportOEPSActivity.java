/*
 * Screen for filing an OEPS report. It has free-text fields for machine, what, how and who, a date
 * and time chosen through chained pickers, and an external-employees checkbox. Optional stop-card
 * and site/department spinners are filled from raw JSON resources. onStart requests location and,
 * when site locations are in use, preselects the site matching it. One onItemSelected handler
 * dispatches by spinner id and keeps selectedStopcard, siteLocationName and siteDepartment
 * current. startSubmit disables the inputs and shows the confirm dialog, and buildReportJson packs
 * the field values plus project and session data into one OEPS_REPORT object.
 */
package renvotec.ursmobilesafety;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;
import renvotec.ursmobilesafety.picker.DatePickerFragment;
import renvotec.ursmobilesafety.picker.TimePickerFragment;
import renvotec.ursmobilesafety.locations.LocationLookup;

public class reportOEPSActivity
        extends BaseActivity
        implements DatePickerFragment.DateChosenListener, TimePickerFragment.TimeChosenListener
        , AdapterView.OnItemSelectedListener {


    /**
     * Created once in onCreate and reused for every pick.
     */
    DialogFragment datePicker;
    private DialogFragment timePicker;
    /**
     * Last strings delivered by the pickers, combined into dateTimeText only after a time pick
     * that follows no cancel.
     */
    private String pickedDate;
    private String pickedTime;
    EditText machineEdit;
    EditText whatEdit;
    EditText howEdit;
    EditText whoEdit;
    CheckBox externalCheckBox;
    /**
     * Starts as the formatted current time and is what buildReportJson sends as oeps_report_when.
     */
    String dateTimeText;
    private TextView dateTimeView;
    Button dateTimeButton;
    Spinner stopcardSpinner;

    /**
     * Maps the stored key to the shown label. The key is the stop card's "value", or its display
     * name when oepsStopCardsLanguageSensitive is set. Insertion order is spinner order, so the
     * placeholder put first is always position 0.
     */
    private LinkedHashMap<String, String> stopcardThemes;

    private FilterableMapAdapter stopcardAdapter = null;

    /**
     * Keeps onDateChosen from showing the time picker a second time. It is set when the date pick
     * chains the time picker and cleared on a time choice or a time cancel.
     */
    private boolean timePickerOpen = false;

    /**
     * Empty while the placeholder row is chosen or nothing is selected, otherwise the chosen map
     * key.
     */
    String selectedStopcard = "";

    /**
     * Set by onDateCancel so that the next onDateChosen call stores the date but skips chaining
     * the time picker, then clears the flag.
     */
    private boolean dateCancelled = false;

    final Context activityContext = this;
    /**
     * Set by onTimeCancel so that the next onTimeChosen call stores the time but leaves
     * dateTimeText unchanged.
     */
    boolean timeCancelled = false;

    boolean machineFilled = false;

    boolean howFilled = false;

    boolean whatFilled = false;

    boolean whoFilled = false;

    // ADD/ SET SITE FIELDS
    Spinner siteSpinner;
    Spinner departmentSpinner;
    private FilterableMapAdapter siteAdapter = null;
    private FilterableMapAdapter departmentAdapter = null;
    String siteLocationName;
    String siteDepartment;
    private LocationLookup siteLocationLookup = null;
    private LinkedHashMap<String, String> siteOptions;
    /**
     * Keyed by Integer; key 0 holds the select-department prompt until a site with departments
     * replaces the whole map.
     */
    private LinkedHashMap<Integer, String> departmentOptions;
    Boolean siteHasDepartments = false;
    /**
     * Becomes true only when restoreSiteSelection matched a location past position 0 and disabled
     * the site spinner; nothing shown here resets it.
     */
    Boolean siteLocked = false;
    /**
     * Stored as siteDepartment when the chosen site has no departments.
     */
    private String noDepartmentText = "N/A";
    /**
     * Stored as siteDepartment when the department spinner is on row 0.
     */
    String noDepartmentSentinel = "NODEPSELBYUSR";
    private String projectLeader;
    /////

    Boolean externalEmployees = false;
    String externalMarker = "[External]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_oeps);
        datePicker = new DatePickerFragment();
        timePicker = new TimePickerFragment();
        initViews();
    }

    /**
     * The site spinners are wired only when usesSiteLocations is set and the raw JSON parses to a
     * non-empty array. The stop-card spinner is wired only when oepsUsesStopCards is set and its
     * JSON parses at all. Otherwise the matching adapters stay null.
     */
    private void initViews() {
        // INIT DATETIME
        dateTimeText = dateTimeHelper.formatDateTime(dateTimeHelper.currentUnixTime());
        // The view must be looked up before refreshDateTimeView writes dateTimeText into it.
        dateTimeView = (TextView) findViewById(R.id.report_datetime);
        refreshDateTimeView();

        machineEdit = (EditText) findViewById(R.id.report_machine);
        howEdit = (EditText) findViewById(R.id.report_how);
        whatEdit = (EditText) findViewById(R.id.report_what);
        whoEdit = (EditText) findViewById(R.id.report_who);
        stopcardSpinner = (Spinner) findViewById(R.id.report_stop_card);
        externalCheckBox = (CheckBox) findViewById(R.id.report_external);
        externalCheckBox.setOnClickListener(new ToggleAppendClickListener(this));
        dateTimeButton = (Button) findViewById(R.id.submit_report);
        dateTimeButton.setOnClickListener(new DatePickerClickListener(this));
        if (usesSiteLocations) {
            JSONArray siteobj = null;
            try (InputStream stream = getResources().openRawResource(R.raw.site_locations_flat)) {
                // The \A delimiter matches only the start of input, so next() returns the whole
                // resource as one string; an empty resource throws here and lands in the catch.
                String data = new Scanner(stream).useDelimiter("\\A").next();
                siteobj = new JSONArray(data);
            } catch (Exception e) {
                Log.e("ERR-SL", e.toString());
            }

            // On a parse failure or an empty list, siteLocationLookup stays null and the site
            // fields are switched off, so no check, reset or report reaches the unassigned
            // siteSpinner and departmentSpinner.
            if (siteobj != null && siteobj.length() > 0) {

                // Starts as the same string onItemSelected treats as the site placeholder key.
                siteLocationName = getString(R.string.site_location_name);

                siteLocationLookup = new LocationLookup(getApplicationContext(), siteobj);

                siteOptions = new LinkedHashMap<>();
                // restoreSiteSelection passes the lookup's indexOfKey straight to setSelection, so
                // that index must follow this map's order.
                siteOptions.putAll(siteLocationLookup.getKeyNames());
                siteSpinner = (Spinner) findViewById(R.id.lmra_site_name);
                siteAdapter = new FilterableMapAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        siteOptions);
                siteAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                siteSpinner.setAdapter(siteAdapter);
                siteSpinner.setOnItemSelectedListener(this);
                siteSpinner.setVisibility(View.VISIBLE);

                departmentSpinner = (Spinner) findViewById(R.id.lmra_site_department);
                departmentOptions = new LinkedHashMap<>();
                String departmentDefaultText = activityContext.getString(R.string.select_department);
                // Row 0 is the prompt; onItemSelected turns a pick of row 0 into
                // noDepartmentSentinel.
                departmentOptions.put(0, departmentDefaultText);
                departmentAdapter = new FilterableMapAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        departmentOptions);
                departmentAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                departmentSpinner.setAdapter(departmentAdapter);
                departmentSpinner.setOnItemSelectedListener(this);
                departmentSpinner.setVisibility(View.VISIBLE);
            } else {
                usesSiteLocations = false;
            }

        }


        if (oepsUsesStopCards) {
            stopcardThemes = new LinkedHashMap<>();

            // onItemSelected compares against this same key to turn the placeholder into an empty
            // selectedStopcard.
            stopcardThemes.put(getString(R.string.select_stopcard_menu_item),
                    getString(R.string.select_stopcard_menu_label));
            JSONArray stopcardoptions = null;
            try (InputStream stream = getResources().openRawResource(R.raw.stopcards)) {
                String data = new Scanner(stream).useDelimiter("\\A").next();
                stopcardoptions = new JSONArray(data);
            } catch (Exception e) {
            }

            // On a read or parse failure the spinner gets no adapter or listener, and
            // selectedStopcard stays empty.
            if (stopcardoptions != null) {
                try {
                    for (int i = 0; i < stopcardoptions.length(); ++i) {
                        // An entry without value or display_values throws out of the whole loop to
                        // the ignored catch below, so the adapter is never built even if earlier
                        // entries were added.
                        String key = stopcardoptions.getJSONObject(i).getString("value");
                        JSONObject dvs = stopcardoptions.getJSONObject(i).getJSONObject("display_values");
                        String selectedLanguage = localeHelper.currentLanguage();
                        String name;
                        // Name lookup falls back in order: the current language, then "en", then
                        // the card's value key.
                        try {
                            name = dvs.getString(selectedLanguage);
                        } catch (JSONException e) {
                            try {
                                name = dvs.getString("en"); // use english as fallback
                            } catch (JSONException e2) {
                                name = key;
                            }

                        }
                        if (name != null) {
                            // In language-sensitive mode the display name is both key and label,
                            // so two cards with the same name collapse into one entry, the later
                            // one winning; otherwise the value is the key.
                            stopcardThemes.put(oepsStopCardsLanguageSensitive ? name : key , name);
                        }
                    }

                    stopcardAdapter = new FilterableMapAdapter<>(this,
                            android.R.layout.simple_spinner_item,
                            stopcardThemes);

                    stopcardAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

                    stopcardSpinner.setAdapter(stopcardAdapter);

                    stopcardSpinner.setOnItemSelectedListener(this);

                    stopcardSpinner.setVisibility(View.VISIBLE);

                } catch (JSONException ignored) {

                }

            }
        }


        confirmButton = (Button) findViewById(R.id.oeps_confirm_button);
        confirmButton.setOnClickListener(new OepsSubmitClickListener(this));
        machineEdit.addTextChangedListener(new OepsMachineWatcher(this));
        whoEdit.addTextChangedListener(new OepsWhoWatcher(this));
        howEdit.addTextChangedListener(new OepsHowWatcher(this));
        whatEdit.addTextChangedListener(new OepsWhatWatcher(this));

        // Defaults
        machineEdit.setText("");
        howEdit.setText("");
        whatEdit.setText("");
        whoEdit.setText("");

    }

    /**
     * Preselects the site that the lookup matches to the current location JSON. A match at
     * position 0 only selects it; a match past 0 also disables the spinner and sets siteLocked. No
     * match or unparsable location JSON leaves the spinner as it was.
     */
    private void restoreSiteSelection() {
        if (siteLocationLookup != null) {
            try {
                JSONObject loc = new JSONObject(getLocationJson(keepLocationPrivate));
                Log.e("ULOC BEFPARS", loc.toString());
                String key = siteLocationLookup.findLocationKey(loc);
                if (key != null) {
                    Integer posi = siteLocationLookup.indexOfKey(key);
                    siteSpinner.setSelection(posi);
                    if (posi > 0) {
                        this.siteSpinner.setEnabled(false);
                        this.siteLocked = true;
                    }
                }

            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Inputs are disabled first so no value can change while the confirm dialog is open.
     */
    final void startSubmit() {
        disableInputs();
        showConfirmDialog();
    }

    /**
     * Shows a non-cancelable dialog with the submission_success text whose close button is handled
     * by EmptyOepsDialogListener.
     */
    final void showIncompleteFormDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        String message_ttl = activityContext.getString(R.string.submission_success);
        builder.setMessage(message_ttl);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.close_label, new EmptyOepsDialogListener(this));
        builder.create();
        builder.show();
    }

    /**
     * The site spinners are touched only under usesSiteLocations because they are assigned only
     * when site data loaded; the stop-card spinner follows oepsUsesStopCards.
     */
    @Override
    public void disableInputs() {
        this.confirmButton.setAlpha(0.2f);
        this.confirmButton.setEnabled(false);
        this.dateTimeButton.setAlpha(0.2f);
        this.dateTimeButton.setEnabled(false);
        this.machineEdit.setEnabled(false);
        this.whatEdit.setEnabled(false);
        this.howEdit.setEnabled(false);
        this.whoEdit.setEnabled(false);
        this.externalCheckBox.setEnabled(false);
        if (oepsUsesStopCards) {
            this.stopcardSpinner.setEnabled(false);
        }
        if (usesSiteLocations) {
            this.siteSpinner.setEnabled(false);
            this.departmentSpinner.setEnabled(false);
        }


    }

    /**
     * Posts EnableOepsInputsRunnable to the calling thread's looper, to run after 2000 ms.
     */
    @Override
    public void startDelayedAction() {
        new Handler().postDelayed(new EnableOepsInputsRunnable(this), 2000);
    }

    /**
     * Posts ClearOepsFormRunnable to the calling thread's looper, to run after 2000 ms.
     */
    @Override
    public void finishDelayedAction() {
        new Handler().postDelayed(
                new ClearOepsFormRunnable(this), 2000);
    }

    @Override
    public void onTimeCancel() {
        Log.i("canceled", "TIME CANCELED !!!");
        // Clearing timePickerOpen as well lets the next date pick open the time picker again.
        timeCancelled = true;
        timePickerOpen = false;
    }

    /**
     * Trace: with no cancel pending and the time picker closed, a pick stores pickedDate and opens
     * the time picker; after a cancel, the pick is stored and the flag consumed without opening
     * anything.
     */
    @Override
    public void onDateChosen(String date) {
        Log.e("DATE PICKED ->", date);
        pickedDate = date;
        if (dateCancelled) {
            dateCancelled = false;
            return;
        }
        // Chain the time picker once the date has been picked
        if (!timePickerOpen) {
            timePickerOpen = true;
            this.timePicker.show(getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void onDateCancel() {
        Log.i("canceled", "DP CANCELED !!!");
        dateCancelled = true;
    }

    /**
     * pickedTime is stored even on the ignored call after a cancel, but only a normal call clears
     * timePickerOpen and rebuilds dateTimeText.
     */
    @Override
    public void onTimeChosen(String time) {
        Log.e("TIME PICKED", time);
        pickedTime = time;
        if (timeCancelled) {
            timeCancelled = false;
            return;
        }

        timePickerOpen = false;

        updateDateTimeText();
    }


    private void updateDateTimeText() {
        // Joins the two picks with one space, e.g. date D and time T give "D T"; a pick that never
        // happened prints as "null".
        this.dateTimeText = String.format("%s %s", pickedDate, pickedTime);
        refreshDateTimeView();
    }

    final void refreshDateTimeView() {
        dateTimeView.setText(dateTimeText);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {

        Map.Entry<String, String> selecteMapItem;

        // One listener serves all three spinners, so the view id picks the branch.
        switch (arg0.getId()) {
            case R.id.lmra_site_name:
                selecteMapItem = this.siteAdapter.getItem(arg2);
                String key = selecteMapItem.getKey().toString();
                String selectedText;
                // The placeholder row stores its key; any other row stores its label as
                // siteLocationName.
                if (selecteMapItem.getKey().equals(getString(R.string.site_location_name))) {
                    selectedText = selecteMapItem.getKey().toString();
                } else {
                    selectedText = selecteMapItem.getValue().toString();
                }
                this.siteLocationName = selectedText;
                Log.e("ACHANGE", "CHANGED !!!!" + selectedText);
                if (key != null) {
                    siteHasDepartments = siteLocationLookup.hasDepartments(key);
                    if (siteHasDepartments) {
                        Log.e("LOCATION FOUND", "HAS DEPARTMENTS");
                        // Departments are swapped in place in the map the adapter already holds,
                        // and notifyDataSetChanged below refreshes the same spinner.
                        this.departmentOptions.clear();
                        this.departmentOptions.putAll(siteLocationLookup.getDepartmentNames(key));
                        this.departmentSpinner.setSelection(0);
                        this.departmentSpinner.setEnabled(true);
                        this.departmentSpinner.setVisibility(View.VISIBLE);
                    } else {
                        // A site without departments records noDepartmentText and hides the
                        // department spinner.
                        this.siteDepartment = noDepartmentText;
                        this.departmentOptions.clear();
                        this.departmentSpinner.setEnabled(false);
                        this.departmentSpinner.setVisibility(View.GONE);
                    }
                    this.departmentAdapter.notifyDataSetChanged();
                }

                break;

            case R.id.lmra_site_department:
                selecteMapItem = this.departmentAdapter.getItem(arg2);
                // Row 0 always stores noDepartmentSentinel; any other row stores its label.
                if (arg2 == 0) {
                    selectedText = noDepartmentSentinel;
                    this.siteDepartment = selectedText;
                } else {
                    String departmentName = selecteMapItem.getValue().toString();
                    selectedText = departmentName;
                    this.siteDepartment = selectedText;
                }
                Log.e("DEPCHANGE", "CHANGED !!!!" + selectedText);
                break;

            case R.id.report_stop_card:
                stopcardSpinner.setSelection(arg2);
                // The stored value is the map key: the card's value, or its display name in
                // language-sensitive mode.
                selecteMapItem = (Map.Entry) stopcardSpinner.getSelectedItem();
                if (selecteMapItem.getKey().equals(getString(R.string.select_stopcard_menu_item))) {
                    this.selectedStopcard = "";
                } else {
                    this.selectedStopcard = selecteMapItem.getKey().toString();
                    Log.e("SELECTED KEY => ", this.selectedStopcard);
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Only the stop-card selection is cleared here; site and department keep their last
        // values.
        switch (arg0.getId()) {
            case R.id.report_stop_card:
                this.selectedStopcard = "";
                Log.e("NOTHING SELECTED", "NOTHING !!");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("starting", "START");
        // Site preselection repeats on every start, after the location request.
        requestLocation();
        if (usesSiteLocations) {
            restoreSiteSelection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("stopping", "STOP LMRA SCREEN");
        // Stops the updates that onStart requested.
        stopLocationUpdates();
    }


    /**
     * Returns an object holding data, data_type, created_on, user and AndroidID. Project fields
     * are added only with project settings, distance and shift only on top of that. Stop-card and
     * site fields follow their flags. work_session_id is added only when time registration is
     * needed, the session is registered and the id is non-null. Any JSONException returns null, so
     * callers must handle null.
     */
    @Override
    public JSONObject buildReportJson(final String when) {
        JSONObject jsonLMRA = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {

            if (preferenceStore.usesProjectSettings()) {
                dataObject.put("client_name",clientNameValue);
                dataObject.put("project_id", projectId);
                // The project leader is re-read from preferenceStore on each build.
                projectLeader = preferenceStore.getProjectLeader();
                dataObject.put("ProjectLeader", projectLeader);
                if (this.preferenceStore.usesProjectDistanceAndShift()) {
                    dataObject.put("project_distance", this.projectDistance);
                    dataObject.put("project_shift", this.projectShift);
                }
            }

            // This is the picker text, separate from created_on, which is formatted from the when
            // argument.
            dataObject.put("oeps_report_when", dateTimeText);
            dataObject.put("oeps_report_who", whoEdit.getText());
            dataObject.put("oeps_report_machine", machineEdit.getText());
            dataObject.put("oeps_report_what", whatEdit.getText());
            dataObject.put("oeps_report_how", howEdit.getText());
            // Sent as 1 or 0.
            dataObject.put("oeps_external_employees", externalEmployees ? 1 : 0);
            if (oepsUsesStopCards) {
                dataObject.put("oeps_report_theme_stopcard", selectedStopcard);
            }
            if (usesSiteLocations) {
                dataObject.put("oeps_report_site_location_name", siteLocationName);
                dataObject.put("oeps_report_site_location_department", siteDepartment);
            }
            dataObject.put("location", getLocationJson(keepLocationPrivate));

            if (workSessionManager.needsTimeRegistration()) {
                String sessionId = this.workSessionManager.getSessionId();
                if (workSessionManager.isRegistered() && sessionId != null) {
                    dataObject.put("work_session_id", sessionId);
                }
            }

            jsonLMRA.put("data", dataObject);
            jsonLMRA.put("data_type", "OEPS_REPORT");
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
