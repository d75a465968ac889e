/*
 * Runs the checklist screen. onCreate binds the views and then loads the items, either from a
 * private JSON file or from a built-in list, adding one checkbox per item with ids 1 to n.
 * Completing the list disables the inputs and asks for confirmation, and buildReportJson then
 * turns the box states, project, location and work-session data into one report object. The shared
 * checkState value drives the status label. Delayed runnables then either close the screen or
 * re-enable, uncheck and reset it for the next list. CountLoadTask shows how many cached records
 * are waiting.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.BaseActivity;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.HtmlConverter;

public class lmra_opsActivity extends BaseActivity {
    /**
     * Shown and given a listener only in 3-state mode, but loadChecklist still moves it below the
     * last checkbox.
     */
    CheckBox selectAllBox;
    /**
     * Number of boxes added so far. Box ids run from 1 to checkBoxCount, and setAllCheckBoxesState
     * and buildReportJson find the boxes by those ids.
     */
    private int checkBoxCount = 0;
    /**
     * Raised or lowered by one for each box change, through CheckBoxChangeListener.
     */
    private int checkedCount = 0;
    private File lmraFile;
    private RelativeLayout checkBoxContainer = null;
    private TextView titleView;
    private ScrollView scrollView;
    private String workState = "";

    /**
     * A new Handler posts to the calling thread's looper, so the reset runs there one second
     * later.
     */
    final void resetStateAfterDelay() {
        Handler h = new Handler();
        h.postDelayed(new ResetStateRunnable(this), 1000L);
    }

    void updateCheckedCount(boolean checked) {
        if (checked)
            checkedCount++;
        else
            checkedCount--;
    }

    // Each checkbox is placed below the previous one, the first one below the status label.
    private boolean addCheckBox(String label) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: the third box is added while checkBoxCount is 2, gets id 3 and sits below id 2.
        if (checkBoxCount == 0)
            rp.addRule(RelativeLayout.BELOW, R.id.label_status);
        else
            rp.addRule(RelativeLayout.BELOW, checkBoxCount);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_START);
        rp.setMargins(0, 80, 0, 0);
        CheckBox cbox = new CheckBox(this);
        cbox.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The label is converted from HTML, so markup in a checklist item is rendered.
        cbox.setText(HtmlConverter.toSpanned(label));
        cbox.setMinHeight(50);
        // The id is set before checkBoxCount is raised, so the first box gets id 1.
        cbox.setId(checkBoxCount + 1);
        cbox.setOnCheckedChangeListener(new CheckBoxChangeListener(this));
        Log.i("id", "" + cbox.getId());
        checkBoxCount++;
        checkBoxContainer.addView(cbox, rp);
        return true;
    }

    @Override
    public void disableInputs() {
        confirmButton.setAlpha(0.2F);
        confirmButton.setEnabled(false);
        setAllCheckBoxesState("disabled");
        sendButton.setEnabled(false);
        if (requires3StateCheckbox()) {
            selectAllBox.setEnabled(false);
        }
    }

    @Override
    public void startDelayedAction() {
        // With time registration and no multi mode, the session is toggled and the screen closes
        // one second later. Otherwise the screen stays open for another list.
        if ((workSessionManager.needsTimeRegistration()) && (!multiMode))
        {
            toggleSession();
            new Handler().postDelayed(new FinishRunnable(this), 1000L);
        }
        else
        {
            updateStatusView();
            scrollView.smoothScrollTo(0, 0);
            // EnableButtonsRunnable runs after 2000 ms and schedules the checkState reset one
            // second after that, so the label clears about three seconds after this call.
            new Handler().postDelayed(new EnableButtonsRunnable(this), 2000L);
            // Multi mode covers one completion only. The next call takes the first branch again
            // when time registration is needed.
            multiMode = false;
        }
    }

    @Override
    public void finishDelayedAction() {
        // The boxes are unchecked two seconds later, on the calling thread's looper.
        new Handler().postDelayed(new UncheckAllRunnable(this), 2000L);
    }

    public void updateStatusView() {
        // checkState 1 shows the green label and 0 the orange one. -1 hides and clears the label,
        // and any other value leaves it as it is.
        switch (checkState) {
            case 1:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ui_status_submitted);
                statusText.setBackgroundColor(Color.parseColor("#50DE65"));
                return;
            case 0:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ui_status_required);
                statusText.setBackgroundColor(Color.parseColor("#fe9900"));
                return;
            // After clearing, case -1 falls into default, which does nothing more.
            case -1:
                statusText.setVisibility(View.GONE);
                statusText.setText("");
            default:
                break;
        }
    }

    /**
     * Clears the text, makes the button transparent and removes it from layout, so it takes no
     * space.
     */
    public void hideActionButton() {
        sendButton.setText("");
        sendButton.setAlpha(0.0F);
        sendButton.setVisibility(View.GONE);
    }

    public void bindViews() {
        // workState is read once here and reused by every later buildReportJson.
        workState = workSessionManager.getState();
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        titleView = (TextView)findViewById(R.id.title);
        // sendButton (records) is bound to btn_complete and confirmButton (complete) to btn_clear.
        sendButton = ((Button)findViewById(R.id.btn_complete));
        confirmButton = ((Button)findViewById(R.id.btn_clear));
        statusText = ((TextView)findViewById(R.id.label_status));
        checkBoxContainer = ((RelativeLayout)findViewById(R.id.cbutton_container));
        selectAllBox = ((CheckBox)findViewById(R.id.selectAllCheck));
        // In 3-state mode the box shows only the text before the first bar of pickNextItem's
        // result, and a result with no bar is used whole.
        if (requires3StateCheckbox()) {
            String tempNames = pickNextItem();
            String[] labelOptions = tempNames.split(Pattern.quote("|"));
            selectAllBox.setText(labelOptions[0]);
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnCheckedChangeListener(new SelectAllChangeListener(this));
        }
    }

    public void loadChecklist() {
        Log.i("loading", "loading list now");
        JSONObject locationJson = null;
        JSONArray checkList = null;
        boolean loaded = false;
        List checkListArray = new ArrayList();
        JSONObject jsonData = null;
        // A missing or unreadable file, or one without an "items" array, leaves loaded false, so
        // the built-in list below is used.
        if (lmraFile.exists()) {
            try {
                FileInputStream is = new FileInputStream(lmraFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                jsonData = new JSONObject(json);
                // loaded is true only if reading and parsing succeeded and an "items" array
                // exists. Any exception above leaves it false.
                loaded = jsonData.optJSONArray("items") != null;
            } catch (Exception ex) {
                // fall back to the built-in checklist
            }
        }
        try {
            // The built-in list holds 17 plain strings, not JSON objects, so each one takes the
            // fallback path in the loop below.
            JSONObject checklistJson = loaded
                    ? jsonData
                    : new JSONObject("{\"items\":[\"Beveiligd tegen valgevaar?\", \"Beveiliging open vloeren ok?\", \"Werkomgeving veilig?\", \"Afbakening werkzone ok?\", \"Dagelijkse werk-vuurvergunning ok?\", \"Beveiliging ivm besloten ruimte ok?\", \"Inbeslagname / persoonlijk slot ok?\", \"Preventiemaatregelen brand ok?\", \"Werkruimte EX : gsm uit\", \"TRA is met mij besproken?\", \"Bril, gehoor, handschoen, helm\", \"Gasdetectie / zuurstofmeter in orde?\", \"Evacuatieprocedure, -plaats gekend?\", \"Geen struikelgevaar?\", \"Beveiligd tegen gasgevaar?\", \"Aanwezigheidsregister ingevuld?\", \"Beveiliging bij behandelen lasten ok?\"]}");
            checkList = checklistJson.getJSONArray("items");
            // If the location text fails to parse, locationJson becomes null and getItemName
            // receives null for every item. checkList stays set if it was read first.
            locationJson = new JSONObject(getLocationJson(keepLocationPrivate));
        } catch (JSONException e) {
            e.printStackTrace();
            locationJson = null;
        }
        if (checkList.length() > 0) {
            checkBoxCount = 0;
            int countLimit = checkList.length();
            // limitedOPS is an optional string resource. A positive integer caps how many items
            // are read, so "5" with the 17 built-in items adds five boxes. Zero, a negative value
            // or a non-number keeps the whole list.
            if (getResources().getIdentifier("limitedOPS", "string", getPackageName()) != 0) {
                try {
                    int maxCheckboxes =  Integer.parseInt(getString(getResources().getIdentifier("limitedOPS", "string", getPackageName())));
                    if (maxCheckboxes > 0)
                        countLimit = maxCheckboxes;
                } catch (Exception e) {
                    // keep the full list if the limit is not a number
                }
            }
            for(int i=0; i < countLimit; i++) {
                try {
                    // An item that parses as a JSON object goes through getItemName, and a null
                    // result drops it. An item that does not parse throws, and its raw string
                    // becomes the label instead.
                    JSONObject jsonObj = new JSONObject(checkList.getString(i));
                    String label = itemLocationValidator.getItemName(jsonObj, locationJson);
                        if (label != null) {
                            Log.e("inserting", "" + label);
                            addCheckBox(label);
                        }
                } catch (JSONException e) {
                    Log.e("CL-ERR", "Error JSON = " + e.toString());
                    try {
                        addCheckBox(checkList.getString(i).toString());
                    } catch (JSONException e2) {
                        Log.e("CL-ERR", "Error JSON 2 = " + e2.toString());
                    }
                }
            }
            // The select-all box is attached below the last added box, whose id equals
            // checkBoxCount.
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)selectAllBox.getLayoutParams();
            rp.addRule(RelativeLayout.BELOW, checkBoxCount);
            selectAllBox.setLayoutParams(rp);
        }
        // The complete button is wired only after the list has been built.
        confirmButton.setOnClickListener(new CompleteClickListener(this));
        updateStatusView();
    }

    @Override
    public JSONObject buildReportJson(String startTime) {
        JSONObject taskDataObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            JSONObject cboxObj = new JSONObject();
            for (int i = 0; i < checkBoxCount; i++) {
                CheckBox temp = (CheckBox) checkBoxContainer.findViewById(i + 1);
                try {
                    if (temp.isChecked()) {
                        // Keys are the visible label text, with 1 for checked and 0 for unchecked.
                        // Two boxes with the same text share one key, and the later box's value
                        // wins.
                        cboxObj.put(String.format("%s", temp.getText()), 1);
                    } else {
                        cboxObj.put(String.format("%s", temp.getText()), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requires3StateCheckbox()) {
                // The 3-state answer goes into the same object under selectedItem's text. In this
                // class it is -1 after UncheckAllRunnable, or 0 or 1 after setSelectAll.
                cboxObj.put(String.format("%s", selectedItem), selectedOption);
            }
            if (preferenceStore.usesProjectSettings()) {
                dataObj.put("client_name", clientNameValue);
                dataObj.put("project_id", projectId);
                // Distance and shift are added only when project settings are also in use.
                if (preferenceStore.usesProjectDistanceAndShift()) {
                    dataObj.put("project_distance", projectDistance);
                    dataObj.put("project_shift", projectShift);
                }
            }
            dataObj.put("checkBoxData", cboxObj);
            // remarks comes from clientName, which UncheckAllRunnable clears on each reset.
            dataObj.put("remarks", clientName);
            dataObj.put("location", getLocationJson(keepLocationPrivate));
            if (workSessionManager.needsTimeRegistration()) {
                dataObj.put("work_state", workState);
                String sessionId = workSessionManager.getSessionId();
                String sessionSeed = userId + "-" + dateTimeHelper.formatDate(startTime);
                // A registered session reuses its stored id, and the field is omitted when none is
                // stored. An unregistered one gets a new id built from the seed userId, a dash and
                // the formatted start time, and the id is saved in workSessionManager.
                if (workSessionManager.isRegistered()) {
                    if (sessionId != null) {
                        dataObj.put("work_session_id", sessionId);
                    }
                } else {
                    sessionId = createSessionId(sessionSeed);
                    dataObj.put("work_session_id", sessionId);
                    workSessionManager.setSessionId(sessionId);
                }
            }
            taskDataObj.put("data", dataObj);
            // isSafeClimbingVariant selects which of the two report types the receiver gets.
            taskDataObj.put("data_type", (isSafeClimbingVariant)?"SAFE_CLIMB_OPS":"LMRA_OPS");
            taskDataObj.put("created_on", dateTimeHelper.formatDate(startTime));
            taskDataObj.put("user", userId);
            taskDataObj.put("AndroidID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Log.e("failed on JSON", "gatherFormData: ", e);
            return null;
        }

        return taskDataObj;
    }

    public void setSelectAll(boolean checked) {
        int state;
        // The button drawable is swapped by hand so the box shows the chosen state.
        if (checked) {
            selectAllBox.setButtonDrawable(R.drawable.checkbox_checked);
            state = 1;
        } else {
            selectAllBox.setButtonDrawable(R.drawable.checkbox_unchecked);
            state = 0;
        }
        // Checked sets the answer to 1 and unchecked sets it to 0.
        setSelectedOption(state);
        selectAllBox.setPadding(10, 10, 10, 10);
    }

    public void showCountButton(int count) {
        // Only a count of exactly 1 uses the singular text. Zero and anything above 1 use the
        // plural.
        String showText = (count == 1)?String.format(getString(R.string.label_todo_record_count_singular), count):String.format(this.getString(R.string.label_todo_record_count_plural), count);
        sendButton.setText(showText);
        // Each call attaches a new SendPendingClickListener.
        sendButton.setOnClickListener(new SendPendingClickListener(this));
        sendButton.setAlpha(1.0F);
        sendButton.setVisibility(View.VISIBLE);
    }


    /**
     * Works on boxes 1 to checkBoxCount, looked up in the whole layout. A state other than the
     * three names changes nothing.
     */
    public void setAllCheckBoxesState(String state) {
        for (int i = 0; i < checkBoxCount; i++) {
            CheckBox temp = (CheckBox) findViewById(i + 1);
            switch(state) {
                case "enabled":
                    temp.setEnabled(true);
                    break;
                case "disabled":
                    temp.setEnabled(false);
                    break;
                case "unchecked":
                    // Unchecking a checked box fires its change listener, and an already unchecked
                    // box fires nothing.
                    temp.setChecked(false);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observationform);
        // The checklist file lives in the app-private directory named by pref_root_dir.
        lmraFile = new File(getDir(getString(R.string.pref_root_dir), Context.MODE_PRIVATE), getString(R.string.pref_lmra_file));
        // loadChecklist runs last because it needs the bound views and lmraFile.
        bindViews();
        loadChecklist();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("starting", "START LMRA OPS");
    }

    @Override
    public void loadPendingCount() {
        // The cache count and the connectivity check run off the UI thread.
        new CountLoadTask().execute("");
    }

    private class CountLoadTask extends AsyncTask<String, Void, Boolean> {
        private int count = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            // Written in the background and read in onPostExecute, which AsyncTask runs afterwards
            // on the UI thread.
            count = cacheStore.countEntries(getString(R.string.ops_records_cache));
            return connectivityChecker.hasInternetConnection();
        }

        @Override
        protected void onPostExecute(Boolean internetIsOn) {
            // The button shows only when a connection exists and at least one cached record is
            // waiting.
            if ((internetIsOn) && (count > 0)) {
                showCountButton(count);
            } else {
                hideActionButton();
            }

        }
    }
}
