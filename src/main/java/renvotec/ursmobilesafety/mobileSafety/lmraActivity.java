/*
 * Checklist form screen: the user ticks four required checks, an extra question and an optional
 * sound level check, and the answers are sent as a JSON report with data type LMRA. onCreate sets
 * the layout and calls bindViews, which finds the views, fills the extra question, attaches
 * listeners and sets the first status text. The confirm button disables the inputs and shows a
 * dialog, and the delayed actions re-enable or reset the form. soundLevel, selectedOption and
 * workState feed both evaluateStatus and buildReportJson.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.BaseActivity;
import renvotec.ursmobilesafety.R;

public class lmraActivity extends BaseActivity {
    CheckBox controlCheck;
    CheckBox whatCheck;
    CheckBox howCheck;
    CheckBox risksCheck;
    CheckBox pbmCheck;
    CheckBox soundLevelCheck;
    /**
     * -1 means the sound level question is not in use; 0 and 1 mean unchecked and checked once it
     * is shown. evaluateStatus accepts -1 or 1 but not 0.
     */
    int soundLevel = -1; /* unset */
    /**
     * Set only after a report was built without error.
     */
    private boolean submitted = false;
    /**
     * Read once in bindViews and sent as work_state, so it holds the state from when the screen
     * was bound, not from submit time.
     */
    private String workState = "";

    /**
     * Must run after every checkbox is found in bindViews, since the listeners and the visibility
     * change need the views.
     */
    private void setupListeners() {

        whatCheck.setOnCheckedChangeListener(new WhatCheckListener(this));
        howCheck.setOnCheckedChangeListener(new HowCheckListener(this));
        risksCheck.setOnCheckedChangeListener(new RisksCheckListener(this));
        controlCheck.setOnCheckedChangeListener(new ControlCheckListener(this));

        pbmCheck.setOnCheckedChangeListener(new PbmCheckListener(this));

        /* After a critical noise exposure, show the sound level option and start it at 0. */
        if (cacheStore.isSoundLevelEnabled()) {
            // Example: with the flag on, soundLevel moves from -1 to 0, so the status stays
            // negative until setSoundLevel(true) makes it 1.
            soundLevel = 0;
            soundLevelCheck.setVisibility(View.VISIBLE);
        }
        soundLevelCheck.setOnCheckedChangeListener(new SoundLevelCheckListener(this));
    }

    /**
     * Overwrites any value, including the unset -1, so after any call the sound level counts as in
     * use.
     */
    void setSoundLevel(boolean checked) {
        soundLevel = checked ? 1 : 0;
    }

    @Override
    public void disableInputs() {
        confirmButton.setAlpha(0.2f);
        confirmButton.setEnabled(false);
        whatCheck.setEnabled(false);
        howCheck.setEnabled(false);
        risksCheck.setEnabled(false);
        controlCheck.setEnabled(false);
        pbmCheck.setEnabled(false);
        soundLevelCheck.setEnabled(false);
        sendButton.setEnabled(false);
    }

    @Override
    public void startDelayedAction() {
        // While time registration is needed, toggle the session and close the screen after one
        // second. The early return leaves multiMode set.
        if (workSessionManager.needsTimeRegistration() && !multiMode) {
            toggleSession();
            new Handler().postDelayed(new FinishRunnable(this), 1000);
            return;
        } else {
            // Otherwise, with no time registration or with multiMode set, the controls return
            // after two seconds and multiMode is cleared.
            new Handler().postDelayed(new EnableControlsRunnable(this), 2000);
        }
        multiMode = false;
    }

    @Override
    public void finishDelayedAction() {
        new Handler().postDelayed(new ResetCheckboxesTask(this), 2000);
    }

    /**
     * All four basic checks must be ticked and soundLevel must be -1 or 1. The extra question is
     * judged by selectedOption in three-state mode and by pbmCheck otherwise, and any failing test
     * falls through to negative.
     */
    public void evaluateStatus() {
        if (requires3StateCheckbox()) {
            // Example: four checks ticked, selectedOption 1, soundLevel -1 and no correct answer
            // required gives positive. Any selectedOption other than 0 or 1, or soundLevel 0,
            // gives negative.
            if (whatCheck.isChecked() && howCheck.isChecked() && risksCheck.isChecked() && controlCheck.isChecked() &&
                    (selectedOption == 0 || selectedOption == 1) && (soundLevel == -1 || soundLevel == 1) &&
                    (!requires3StateCorrectAnswer() || isSelectedPositive())
                    ) {
                showStatus("positive");
                return;
            }
        } else {
            if (whatCheck.isChecked() && howCheck.isChecked() && risksCheck.isChecked() && controlCheck.isChecked() && pbmCheck.isChecked() &&
                    (soundLevel == -1 || soundLevel == 1)
                    ) {
                showStatus("positive");
                return;
            }
        }
        showStatus("negative");
    }

    /**
     * GONE removes the button from the layout; showPendingCount restores the alpha and the
     * visibility.
     */
    public void hideButton() {
        sendButton.setText("");
        sendButton.setAlpha(0f);
        sendButton.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView. The checkboxes are found before setupListeners, and
     * statusText before evaluateStatus, which writes to it.
     */
    public void bindViews() {
        workState = workSessionManager.getState();
        sendButton = (Button) findViewById(R.id.pendingButton);
        confirmButton = (Button) findViewById(R.id.submitButton);
        whatCheck = (CheckBox) findViewById(R.id.what_check);
        howCheck = (CheckBox) findViewById(R.id.how_check);
        risksCheck = (CheckBox) findViewById(R.id.risks_check);
        controlCheck = (CheckBox) findViewById(R.id.control_check);
        pbmCheck = (CheckBox) findViewById(R.id.pbm_check);
        if (requires3StateCheckbox()) {
            // split takes a regular expression, so the bar is quoted to split on a literal bar.
            // Example: "A|B|C" gives three items labelled A, while text with no bar gives one item
            // holding the whole string.
            String[] items = pickNextItem().split(Pattern.quote("|"));
            setSelectedValue(items);
            pbmCheck.setText(items[0]);
        } else {
            pbmCheck.setText(R.string.option_pbm);
        }
        soundLevelCheck = (CheckBox) findViewById(R.id.geluid_check);
        statusText = (TextView) findViewById(R.id.status_text);

        setupListeners();
        confirmButton.setOnClickListener(new FinishClickListener(this));
        evaluateStatus();
    }

    @Override
    public JSONObject buildReportJson(String createdOn) {
        JSONObject rootObject = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("what", whatCheck.isChecked());
            data.put("how", howCheck.isChecked());
            data.put("risks", risksCheck.isChecked());
            data.put("control", controlCheck.isChecked());
            int pbm = -1;
            // pbm is selectedOption as is in three-state mode, else 1 or 0 from the checkbox, so
            // the -1 start value is always replaced.
            if (requires3StateCheckbox()) {
                pbm = selectedOption;
            } else {
                pbm = pbmCheck.isChecked() ? 1 : 0;
            }
            data.put("pbm", pbm);
            data.put("sound_level",soundLevel);
            // Project fields are sent only when project settings are in use, and distance and
            // shift only on top of those.
            if (preferenceStore.usesProjectSettings()) {
                data.put("client_name",clientNameValue);
                data.put("project_id",projectId);
                if (preferenceStore.usesProjectDistanceAndShift()) {
                    data.put("project_distance",projectDistance);
                    data.put("project_shift",projectShift);
                }
            }
            data.put("pbm_question",selectedItem);
            data.put("remarks", clientName);
            data.put("location", getLocationJson(keepLocationPrivate) );
            if (workSessionManager.needsTimeRegistration()) {
                data.put("work_state", workState);
                String currentSessionId = workSessionManager.getSessionId();
                String sessionSeed = userId + "-" + dateTimeHelper.formatDateTime(createdOn);
                // If not registered, createSessionId builds a new id from the seed
                // userId-formattedCreatedOn and saves it to workSessionManager, so building the
                // report changes the manager's session. If registered, the current id is reused,
                // or left out when it is null.
                if (!workSessionManager.isRegistered()) {
                    Log.e("GEN NEW", "GENERATING HERE");
                    String sessionId = createSessionId(sessionSeed);
                    data.put("work_session_id", sessionId);
                    workSessionManager.setSessionId(sessionId);
                } else if (currentSessionId != null) {
                    data.put("work_session_id", currentSessionId);
                }
            }
            rootObject.put("data",data);
            rootObject.put("data_type", "LMRA");
            rootObject.put("created_on", dateTimeHelper.formatDateTime(createdOn));
            rootObject.put("user", userId);
            rootObject.put("AndroidID", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Log.e("failed on JSON", "gatherFormData: ", e);
            // submitted stays false on failure, so onDestroy leaves the sound level flag on.
            return null;
        }
        submitted = true;
        return rootObject;
    }

    public void setPbmChecked(boolean checked) {
        // cs becomes selectedOption: 1 when checked and 0 otherwise, the two values evaluateStatus
        // accepts in three-state mode.
        int cs = 0;
        if (checked) {
            cs = 1;
            pbmCheck.setButtonDrawable(R.mipmap.ic_ursdefault);
        } else {
            pbmCheck.setButtonDrawable(R.mipmap.ic_ursunchecked);
        }
        setSelectedOption(cs);
        pbmCheck.setPadding(10, 10, 10, 10);
    }

    public void showPendingCount(int countPending) {
        // Exactly one pending message uses the singular string; any other count uses the plural
        // string, each formatted with the count.
        if (countPending == 1) {
            sendButton.setText(String.format(getString(R.string.pending_singular_text), countPending));
        } else {
            sendButton.setText(String.format(getString(R.string.pending_plural_text), countPending));
        }
        sendButton.setOnClickListener(new SendPendingClickListener(this));
        sendButton.setAlpha(1f);
        sendButton.setVisibility(View.VISIBLE);
    }

    public void showStatus(String status) {
        if (status.equals("positive")) {
            // With a neutral job state, the positive case uses the alternative text and colour.
            if (usesNeutralJobState()) {
                statusText.setText(R.string.alt_positive_status_text);
                statusText.setBackgroundColor(Color.parseColor("#63b3ff"));
            } else {
                statusText.setText(R.string.positive_status_text);
                statusText.setBackgroundColor(Color.parseColor("#50DE65"));
            }
        } else {
            statusText.setText(R.string.negative_status_text);
            statusText.setBackgroundColor(Color.parseColor("#fe9900"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, or its findViewById calls would return null.
        setContentView(R.layout.activity_lmra);
        bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound level flag is cleared only when this form was actually submitted.
        if (cacheStore.isSoundLevelEnabled() && submitted) {
            cacheStore.setSoundLevelEnabled(false);
            Log.e("Killed", "Killed");
        }
    }


    @Override
    public void loadPendingCount() {
        CountLoader loader = new CountLoader();
        loader.execute("");
    }

    /* Counts pending messages in the background and then shows or hides the pending button. */
    private class CountLoader extends AsyncTask<String, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the UI thread.
         */
        private int count = 0;
        @Override
        protected Boolean doInBackground(String... params) {
            count = cacheStore.countEntries(getString(R.string.lmra_context));
            return connectivityChecker.hasInternetConnection();
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            // The pending button shows only when the device is online and at least one entry is
            // waiting; offline with entries, it is hidden.
            if (flag && (count > 0) ) {
                showPendingCount(count);
            } else {
               hideButton();
            }
        }

    }
}
