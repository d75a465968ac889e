/*
 * Shows a checklist read from a bundled JSON resource as a column of three-state checkboxes,
 * optionally followed by a two-state master box, and turns the answers into a report. onCreate
 * inflates the layout, bindViews caches views and prepares the master box, and loadQuestions
 * parses the questions into three maps keyed by box id and draws one box per question. boxStates
 * holds each box's current state and is reset from defaultStates. The listener and runnable
 * classes in this package read and write it and other package-private fields directly. Submitting
 * disables the inputs; startDelayedAction and finishDelayedAction later bring the controls back
 * and reset the states after a delay.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.graphics.Color;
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

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.BaseActivity;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.HtmlConverter;

public class StaticThreeStateLmraActivity extends BaseActivity {
    private ScrollView scrollView;
    /**
     * Starting state per box id, set to UNSET for every loaded question; resetBoxStates copies it
     * into boxStates.
     */
    HashMap<Integer, Integer> defaultStates = new HashMap<>();
    /**
     * Label per box id, used as the checkbox text; its keys decide which boxes addCheckBoxes
     * draws.
     */
    private HashMap<Integer, String> questionTexts = new HashMap<>();
    /**
     * JSON key per box id; buildReportJson uses these as the names inside checkBoxData.
     */
    private HashMap<Integer, String> questionKeys = new HashMap<>();
    /**
     * Current state per box id, stepped by BoxCheckListener and read when the report is built.
     */
    HashMap<Integer, Integer> boxStates = new HashMap<>();
    private RelativeLayout boxContainer = null;
    CheckBox masterCheckBox;
    /**
     * State codes stored in boxStates and sent unchanged in the report, so an unanswered question
     * is sent as -1.
     */
    static final Integer NO_STATE = 0;
    static final Integer YES_STATE = 1;
    static final Integer UNSET_STATE = -1;
    private static final Integer SKIP_STATE = -2;
    private static final Integer INVALID_STATE = -99;
    private String workState = "";
    /**
     * Id of the most recently drawn box, 0 until one is drawn. It anchors the next box and the
     * master box, and bounds the loop in setBoxesState.
     */
    private Integer lastBoxId = 0;
    /**
     * Box ids are firstBoxId plus the question's index in the JSON array, so ids start at 1 and 0
     * can stand for no box.
     */
    private int firstBoxId = 1;
    /**
     * Set when a question entry fails to parse; the boxes are then not drawn.
     */
    private Boolean loadFailed = false;
    private String listId = "";

    /**
     * Draws one checkbox per entry in questionTexts inside boxContainer, each placed below the
     * previous one with a 60-pixel top margin.
     */
    private void addCheckBoxes() {
        int spacing;
        // States are reset first so every new box, drawn with the not_checked image, starts in its
        // default state.
        resetBoxStates();
        for (Map.Entry<Integer, String> checkBoxTuple : questionTexts.entrySet()) {
            Integer key = checkBoxTuple.getKey();
            String value = checkBoxTuple.getValue();
            Log.e("MAPENTRIES", key.toString() + " = " + value + " STATE  = " + String.valueOf(defaultStates.get(key)));
            RelativeLayout.LayoutParams layoutParameters =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            // the first drawn box goes below the status view, every other one below the previous box
            layoutParameters.addRule(RelativeLayout.BELOW, lastBoxId == 0
                    ? R.id.status_view
                    : lastBoxId);
            layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_START);
            spacing = 60;
            layoutParameters.setMargins(0, spacing, 0, 0);
            CheckBox mCheckBox = new CheckBox(this);

            mCheckBox.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            mCheckBox.setPadding(10, 10, 10, 10);
            mCheckBox.setText(HtmlConverter.toSpanned(value));
            mCheckBox.setMinHeight(50);
            // The view id is the question id. This is how BoxCheckListener finds the box's entry
            // in boxStates and how setBoxesState finds the view.
            mCheckBox.setId(key);
            mCheckBox.setButtonDrawable(R.drawable.not_checked);
            mCheckBox.setOnCheckedChangeListener(new BoxCheckListener(this));
            Log.i("id", mCheckBox.getId() + "");
            lastBoxId = key;

            boxContainer.addView(mCheckBox, layoutParameters);
        }
    }

    /**
     * After one second, only checkState is cleared. The view itself changes the next time
     * updateStatusView runs.
     */
    final void scheduleStatusReset(){
        // The no-argument Handler posts to the calling thread's looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler resetHandler = new Handler();
        resetHandler.postDelayed(new ClearStatusRunnable(this), 1000);
    }

    final void resetBoxStates(){
        // Clearing before copying means ids that are not in defaultStates do not survive the
        // reset.
        boxStates.clear();
        boxStates.putAll(defaultStates);
    }

    //region overwrites
    @Override
    public void disableInputs() {
        // Dims and disables the confirm button and every drawn box; the master box only when it is
        // in use.
        confirmButton.setAlpha(0.2F);
        confirmButton.setEnabled(false);
        setBoxesState("disabled");
        if (requires3StateCheckbox()) {
            masterCheckBox.setEnabled(false);
            masterCheckBox.setAlpha(0.2F);
        }
    }

    @Override
    public void startDelayedAction() {
        // With time registration needed outside multi mode, the session is toggled and
        // FinishRunnable runs after one second. Otherwise the status is shown, the list scrolls to
        // the top, the controls come back after two seconds, and multi mode is switched off.
        if (workSessionManager.needsTimeRegistration() && !multiMode) {
            toggleSession();
            Handler mWorkCaller = new Handler();
            mWorkCaller.postDelayed(new FinishRunnable(this), 1000);
        } else {
            updateStatusView();
            scrollView.smoothScrollTo(0,0);
            Handler mStateHandler = new Handler();
            mStateHandler.postDelayed(new EnableControlsRunnable(this), 2000);

            multiMode = false;
        }
    }

    @Override
    public void finishDelayedAction() {
        Handler mWaitHandler = new Handler();
        // Box states and labels are reset two seconds later, on the looper of the calling thread.
        mWaitHandler.postDelayed(new ResetStatesRunnable(this), 2000);
    }

    public void updateStatusView() {
        // A checkState of -1 hides and empties the status text, 1 shows the submitted message on
        // green, and 0 shows the required message on orange; any other value leaves the view as it
        // is.
        switch (checkState) {
            case -1:
                statusText.setVisibility(View.GONE);
                statusText.setText("");
                break;
            case 1:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ui_status_submitted);
                statusText.setBackgroundColor(Color.parseColor("#50DE65"));
                break;
            case 0:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.ui_status_required);
                statusText.setBackgroundColor(Color.parseColor("#fe9900"));
                break;
            default:
                break;
        }
    }

    //endregion

    //region custom overwrites !!!
    public void bindViews() {
        // The work state is read once, at bind time, and buildReportJson sends this copy.
        workState = workSessionManager.getState();
        statusText = (TextView) findViewById(R.id.status_view);
        scrollView = (ScrollView) findViewById(R.id.content);
        confirmButton = (Button) findViewById(R.id.submit_button);
        boxContainer = (RelativeLayout) findViewById(R.id.list_container);
        masterCheckBox = (CheckBox) findViewById(R.id.master_box);
        // The master box stays hidden and has no listener unless requires3StateCheckbox is true.
        // Its label is the text before the first '|' of pickNextItem(): for "Helmet worn?|x" that
        // is "Helmet worn?", and a value without '|' is used whole.
        if (requires3StateCheckbox()) {
            final String[] masterLabelStrings = pickNextItem().split(Pattern.quote("|"));
            masterCheckBox.setText(masterLabelStrings[0]);
            masterCheckBox.setVisibility(View.VISIBLE);
            masterCheckBox.setOnCheckedChangeListener(new MasterCheckListener(this));
        }
    }

    public void loadQuestions() {
        Log.i("loading", "loading list now");
        JSONArray questionsJson = null;
        JSONObject listObject;
        // try-with-resources closes the resource stream on every exit, including the early return
        // below.
        try (InputStream is = getResources().openRawResource(R.raw.demo_three_state_lmra)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string.
            String json = new Scanner(is).useDelimiter("\\A").next();
            listObject = new JSONObject(json);
            questionsJson = listObject.getJSONArray("list_questions");
             this.listId = listObject.getString("list_id");
        } catch (Exception e1) {
            return;
        }
        int numberOfQuestions = questionsJson.length();
        // With an empty list no boxes are drawn and the master box is not repositioned, but the
        // submit listener is still attached.
        if (numberOfQuestions > 0) {

            Log.e("BOXCOUNT", "= " + numberOfQuestions);
            for (int inc = 0; inc < numberOfQuestions; inc++) {
                Log.e("inc", "= " + inc);
                try {
                    JSONObject thisItem = questionsJson.getJSONObject(inc);
                    Log.e("Actual Object inc", "= " + inc);
                    String localLang = localeHelper.currentLanguage().toString();
                    String questionKey = thisItem.getString("key");
                    //  Check if question item is inactive
                    try {
                        // An item with is_inactive true is skipped. Because ids come from the
                        // array index, this leaves a gap: an inactive item at index 1 gives its
                        // neighbours ids 1 and 3.
                        Boolean isInactive = thisItem.getBoolean("is_inactive");
                        if (isInactive != null && isInactive == true) {
                            continue;
                        }
                    }
                    catch (JSONException ee)
                    {
                        // A missing or non-boolean is_inactive is logged and the item is kept as
                        // active.
                        Log.e("ERROR XXXXXXX -> ",  thisItem.toString());
                    }

                    String clientLanguage = "";
                    int resId = getResources().getIdentifier("clientPreferedOutputLangauge",
                            "string",
                            getPackageName());

                    if (resId != 0) {
                        clientLanguage = this.getApplicationContext()
                                .getString(
                                        getResources()
                                                .getIdentifier("clientPreferedOutputLangauge",
                                                        "string",
                                                        getPackageName()
                                                ))
                                .toLowerCase();
                    }
                    JSONObject languageStrings = thisItem.getJSONObject("question_values");
                    String questionText;
                    // use local language if present
                    try {
                        // Text comes from the current language, then "en", then "default", and an
                        // empty string counts as missing. If all three fail, a fixed error text is
                        // used so the box still appears.
                        questionText = languageStrings.getString(localLang);
                        if (questionText.length() <= 0) {
                            throw new JSONException("Empty value");
                        }
                    } catch (JSONException noLocalLang) {
                        // use english
                        try {
                            questionText = languageStrings.getString("en");
                            if (questionText.length() <= 0) {
                                throw new JSONException("Empty value");
                            }
                        } catch (JSONException noEn) {
                            Log.e("ENF", "EN NOT FOUND !!");
                            // use default
                            try {
                                questionText = languageStrings.getString("default");
                                if (questionText.length() <= 0) {
                                    throw new JSONException("Empty value");
                                }
                            } catch (JSONException noDefault) {
                                Log.e("DNF", "SOMETHING WENT VERY WRONG ...");
                                questionText = "QVUV-01 - Something went wrong for this question.";
                            }
                        }
                    }

                    // Index 0 maps to id 1 and index 4 to id 5, matching the loop range used by
                    // setBoxesState.
                    int currentQuestionId = firstBoxId + inc;
                    questionTexts.put(currentQuestionId, questionText);
                    // default questions to UNSET state
                    defaultStates.put(currentQuestionId, UNSET_STATE);
                    questionKeys.put(currentQuestionId, questionKey);

                } catch (JSONException inner_e1) {
                    Log.e("CL-ERR ..", "Error JSON = " + inner_e1.toString());
                    // A missing key or question_values, or any other malformed entry, stops the
                    // loop. Questions parsed before it stay in the maps, but no boxes are drawn.
                    loadFailed = true;
                    break;
                }
            }
            Log.e("QAS", defaultStates.toString());
            Log.e("QASDSV", questionTexts.toString());
            Log.e("QAQID", questionKeys.toString());

            if (!loadFailed) {
                addCheckBoxes();
            }
            // The master box is placed below the last drawn box so it follows the list.
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) masterCheckBox.getLayoutParams();
            mlp.addRule(RelativeLayout.BELOW, lastBoxId);
            masterCheckBox.setLayoutParams(mlp);
        }
        confirmButton.setOnClickListener(new SubmitClickListener(this));
        updateStatusView();
    }

    //region build data and tech

    @Override
    public JSONObject buildReportJson(String submitTimestamp) {
        // Builds the submitted report. A wrapper holds the data type, creation time, user and
        // device id, around a data object with each question key's state, the optional master
        // question and answer, project fields, remarks, location, list id and work-session fields.
        // A JSONException from any put outside the per-question loop makes it return null.
        JSONObject mFormData = new JSONObject();
        //region newway
        JSONObject formBlob = new JSONObject();

        JSONObject listBlob = new JSONObject();
        JSONObject dynamicQuestion = new JSONObject();

        JSONObject threeStateValues = new JSONObject();
        //endregion

        try {
            // map each question key to its current box state
            for (Map.Entry<Integer, String> questionKeyTuple : questionKeys.entrySet()) {
                Integer key = questionKeyTuple.getKey();
                String value = questionKeyTuple.getValue();
                try {
                    // A failing put skips only that question; the others are still added.
                    threeStateValues.put(String.format("%s", value), this.boxStates.get(key));
                } catch (JSONException boxError) {
                    // skip this one
                }
            }

            // The master question is sent only when the master box is in use, as the selected item
            // and the selected option code.
            if (requires3StateCheckbox()) {
                dynamicQuestion.put("question", String.format("%s", selectedItem));
                dynamicQuestion.put("answer", selectedOption);
                listBlob.put("dynamic_question", dynamicQuestion);
            }

            if (preferenceStore.usesProjectSettings()) {
                listBlob.put("client_name", clientNameValue);
                listBlob.put("project_id", projectId);
                // Distance and shift sit inside the project-settings branch, so they are sent only
                // when both preferences are on.
                if (preferenceStore.usesProjectDistanceAndShift()) {
                    listBlob.put("project_distance", projectDistance);
                    listBlob.put("project_shift", projectShift);
                }
            }

            listBlob.put("checkBoxData", threeStateValues);
            listBlob.put("remarks", clientName);
            listBlob.put("location", getLocationJson(keepLocationPrivate));

            listBlob.put("list_id", this.listId);
            if (workSessionManager.needsTimeRegistration()) {
                // This is the copy taken in bindViews, not a fresh read.
                listBlob.put("work_state", workState);
                String sessionId = workSessionManager.getSessionId();

                String formattedTime = dateTimeHelper.formatDateTime(submitTimestamp);
                String sessionSeed = userId +
                        "-" + formattedTime;

                // A registered session reuses its stored id, if there is one. Otherwise a new id
                // is made from "userId-formattedTime" and saved back to workSessionManager.
                if (workSessionManager.isRegistered()) {
                    if (sessionId != null) {
                        listBlob.put("work_session_id", sessionId);
                    }
                } else {
                    String newSessionId = createSessionId(sessionSeed);
                    listBlob.put("work_session_id", newSessionId);
                    workSessionManager.setSessionId(newSessionId);
                }
            }

            formBlob.put("data", listBlob);
            formBlob.put("data_type", "STATIC_THREE_STATE_LMRA");
            formBlob.put("created_on", dateTimeHelper.formatDateTime(submitTimestamp));
            formBlob.put("user", userId);
            formBlob.put("AndroidID",
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID)
            );

            mFormData = formBlob;

        } catch (JSONException e3) {
            Log.e("failed on JSON", "gatherFormData: ", e3);
            return null;
        }
        return mFormData;
    }

    /**
     * Maps the master box's checked flag to YES with the checked image, or NO with the red image,
     * and stores it through setSelectedOption. The padding is set again after the drawable swap.
     */
    public void updateMasterBox(boolean checked) {
        int new_state;
        if (checked) {
            masterCheckBox.setButtonDrawable(R.drawable.checked);
            new_state = YES_STATE;

        } else {
            masterCheckBox.setButtonDrawable(R.drawable.not_checked_red);
            new_state = NO_STATE;
        }
        setSelectedOption(new_state);
        masterCheckBox.setPadding(10, 10, 10, 10);
    }

    public void setBoxesState(String order) {
        // Visits ids firstBoxId up to lastBoxId: with lastBoxId 5 that is i from 0 to 4, giving
        // ids 1 to 5. Ids without a view, such as skipped questions, are passed over.
        for (int i = 0; i < lastBoxId; i++) {
            int checkBoxId = i + firstBoxId;
            CheckBox currentCheckBox = (CheckBox) findViewById(checkBoxId);
            if (currentCheckBox != null) {
                // "enabled" and "disabled" set the enabled flag and opacity. "unchecked" restores
                // the starting image without touching boxStates. Any other string does nothing.
                switch (order) {
                    case "enabled":
                        currentCheckBox.setEnabled(true);
                        currentCheckBox.setAlpha(1);
                        continue;
                    case "disabled":
                        currentCheckBox.setEnabled(false);
                        currentCheckBox.setAlpha(0.2f);
                        continue;

                    case "unchecked":
                        // reset default appearance
                        currentCheckBox.setButtonDrawable(R.drawable.not_checked);
                        currentCheckBox.setAlpha(1);
                        continue;
                }
            }
        }
    }
    //endregion
    //endregion

    //region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views. bindViews must run before
        // loadQuestions, which uses the container, master box and confirm button that bindViews
        // caches.
        setContentView(R.layout.activity_static_three_state_lmra);
        bindViews();
        loadQuestions();
    }
}
//endregion
