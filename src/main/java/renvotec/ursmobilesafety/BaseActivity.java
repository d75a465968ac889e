/*
 * Shared base for the app's report screens. onCreate creates the preference, session, settings and
 * hashing helpers, and onResume makes sure a user number and the client/project data exist,
 * opening the identifier or client screens when they don't. Subclasses build a report with
 * buildReportJson, and handleMode either uploads it through UploadResultHandler or keeps it in a
 * local cache under its timestamp key. A "multi" upload later sends that whole cache and deletes
 * it on success. The empty hooks startDelayedAction, finishDelayedAction, loadPendingCount,
 * disableInputs and onSendFailed are called on those paths and do nothing until a subclass
 * overrides them.
 */
package renvotec.ursmobilesafety;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.location.HtmlConverter;
import renvotec.ursmobilesafety.net.PostRequestTask;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.session.SessionStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.network.ConnectivityChecker;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.storage.Sha256Hasher;
import renvotec.ursmobilesafety.locale.LocaleHelper;
import renvotec.ursmobilesafety.workreport.WorkReportConfig;
import renvotec.ursmobilesafety.json.JsonWrapper;

import renvotec.ursmobilesafety.safeClimbing.climbingHallIdentifierActivity;

/**
 * Singular func helper CLASS containing most logic
 */

public class BaseActivity extends baseServiceActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide
     * whether a cancelled child screen also closes this one.
     */
    private final int requestIdentifier = 1;
    private final int requestClient = 2;
    /**
     * Used only when the launching intent asks for a project check in onCreate.
     */
    private final int requestCapCheck = 99;

    public HtmlConverter htmlConverter;
    private String prefsName;
    public String prefsKey;
    /**
     * Read by startClientFlow to lock project changes, and changed by toggleSession.
     */
    public SessionStore workSessionManager;

    public WorkReportConfig workReportConfig;
    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    public Sha256Hasher sha256Hasher;
    public ConnectivityChecker connectivityChecker;
    public PhoneNumberStore phoneNumberStore;
    public Button sendButton;
    public TextView statusText;
    public ActionBar actionBar;
    public LocaleHelper localeHelper;
    /**
     * Custom checklist file in the app's private directory, set in onCreate and read by
     * pickNextItem on every call.
     */
    public File dataFile;
    public SettingsStore preferenceStore;
    /**
     * -1 until an upload outcome. storeReport sets 0 after storing a report locally, and a
     * successful "single" upload sets 1.
     */
    public int checkState = -1;
    /**
     * Reloaded from phoneNumberStore on every onResume; null there opens the identifier screen.
     */
    public String userId;
    public String clientName;
    /**
     * These four are reloaded from preferenceStore in onResume, and a null value makes onResume
     * open the client screen.
     */
    public String clientNameValue = "";
    /**
     * Subclass reports send this as project_id.
     */
    public String projectId = "";
    public String phoneNumber = "";
    /**
     * Distance and shift keep their previous value, "" at first, when the settings don't use them.
     */
    public String projectDistance = "";
    public String projectShift = "";
    public boolean capChecked = false;
    /**
     * Registered lazily by sendSms and unregistered and reset to null in onStop, so each receiver
     * is registered at most once between sends and a stop.
     */
    private BroadcastReceiver sentReceiver = null;
    private BroadcastReceiver deliveredReceiver = null;
    public Button confirmButton;
    /**
     * While true, onResume skips the client/project completeness check.
     */
    public Boolean dialogShown = false;
    /**
     * -1 means nothing chosen; isSelectedPositive handles only 0 and 1.
     */
    public int selectedOption = -1;
    public String selectedItem = "";
    /**
     * Second entry of the array given to setSelectedValue, or null when it had fewer than two.
     */
    public String selectedValue = null;
    /**
     * Passed to getLocationJson when a subclass builds its report.
     */
    public boolean keepLocationPrivate = false;
    /**
     * Set when onCreate has already started the client flow for a project check, so onResume does
     * not start it a second time.
     */
    public boolean capCheckTriggered = false;
    /**
     * Set while the stored reports are sent, so the next startDelayedAction skips the session step.
     */
    public boolean multiMode = false;

    /**
     * Opens the checklist screen without waiting for a result.
     */
    private void openChecklist() {

        startActivity(new Intent(BaseActivity.this, checklistActivity.class));
    }

    /**
     * The identifier screen depends on isSafeClimbingVariant; both report back under
     * requestIdentifier.
     */
    private void openUserIdentifier() {
        startActivityForResult(((isSafeClimbingVariant) ? new Intent(BaseActivity.this, climbingHallIdentifierActivity.class) :new Intent(BaseActivity.this, userIdentifierActivity.class)), requestIdentifier);
    }

    /**
     * While time registration is needed and the session is registered, the project cannot change,
     * so only a toast appears. The requestCode given here decides how onActivityResult treats a
     * cancel.
     */
    private void startClientFlow(int requestCode) {
        if (workSessionManager.needsTimeRegistration() && workSessionManager.isRegistered()) {
            Toast.makeText(getApplicationContext(), getString(R.string.project_locked_changes), Toast.LENGTH_LONG).show();
        } else {
            startActivityForResult(new Intent(this, clientAndProjectActivity.class), requestCode);
        }
    }

    /**
     * finish Activity
     */
    public void finishActivity() {
        finish();
    }

    /**
     * no default implementation, override for use
     */
    public void disableInputs() {

    }

    /**
     * The dialog starts with the current clientName, and OK overwrites clientName, not
     * clientNameValue. Cancel leaves it as it was.
     */
    public void showEditDialog() {
        AlertDialog.Builder confirmAlert = new AlertDialog.Builder(BaseActivity.this);
        confirmAlert.setTitle(getString(R.string.edit_client));
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, (ViewGroup) findViewById(android.R.id.content), false);
        final EditText clientInput = (EditText) layoutView.findViewById(R.id.edit);
        confirmAlert.setView(layoutView);
        // clientName must not be null here; onCreate sets it to "".
        if (!clientName.equals("")) {
            clientInput.setText(clientName);
        }

        confirmAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clientName = clientInput.getText().toString();
            }
        });
        confirmAlert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }

        });
        confirmAlert.show();
    }

    /**
     * override with timer logic for next action
     */
    public void startDelayedAction() {

    }

    /**
     * The item list comes from the "items" array of the custom JSON file when it exists and holds
     * entries, otherwise from the checkbox_items resource. The saved position then moves one step
     * and wraps around. With 3 items, a stored -1 gives 0, 0 gives 1, and 2 gives 0. A stored 5
     * from a longer earlier list also gives 0, because 5 < 2 fails.
     */
    public String pickNextItem() {

        String[] checklistArray;

        Log.i("Pre file", "pre file");
        boolean customLMRAChecklistExists = dataFile.exists();

        if (customLMRAChecklistExists) {
            Log.i("XML", "LOAD CUSTOM FILE");
            try {
                List<String> modifiedLMRAchecklist = new ArrayList<>();

                try {
                    // The whole file is read into one buffer sized by available().
                    InputStream stream = new FileInputStream(dataFile);
                    int size = stream.available();
                    byte[] buffer = new byte[size];
                    stream.read(buffer);
                    stream.close();
                    // Any read or parse failure, such as a missing "items" key, ends in the catch
                    // below.
                    JSONObject myJSONObject = new JSONObject(new String(buffer, "UTF-8"));
                    JSONArray myJSONArray = myJSONObject.getJSONArray("items");
                    if (myJSONArray.length() > 0) {
                        for (int i = 0; i < myJSONArray.length(); i++) {
                            String element = myJSONArray.getString(i);
                            modifiedLMRAchecklist.add(element);
                        }
                    } else {
                        checklistArray = getResources().getStringArray(R.array.checkbox_items);
                    }
                } catch (Exception e) {

                    checklistArray = getResources().getStringArray(R.array.checkbox_items);
                }

                // fall back to the default items when the custom file gave none
                checklistArray = modifiedLMRAchecklist.isEmpty()
                        ? getResources().getStringArray(R.array.checkbox_items)
                        : modifiedLMRAchecklist.toArray(new String[0]);

            } catch (Exception e) {

                checklistArray = getResources().getStringArray(R.array.checkbox_items);
            }

        } else {

            checklistArray = getResources().getStringArray(R.array.checkbox_items);

        }

        // -1 when no item has been picked before.
        int index = sharedPrefs.getInt(prefsKey, -1);

        // advance to the next item, start again at 0 after the last one
        if (index != -1 && index < (checklistArray.length - 1)) {
            index = index + 1;
        } else {
            index = 0;
        }
        // commit writes synchronously, so the new position is saved before the item is returned.
        prefsEditor.putInt(prefsKey, index);
        prefsEditor.commit();
        selectedItem = checklistArray[index];
        return checklistArray[index];
    }

    protected String readValidatedNumber() {
        try {
            // The project leader is stored as a JSON string. The validated number sits at
            // phoneData.validatedNr. The method returns null when the value is absent, equals the
            // default key, or fails to parse.
            String jsonObjectString = preferenceStore.getProjectLeader();
            if (jsonObjectString != null && !jsonObjectString.equals(getString(R.string.default_project_key))) {
                JSONObject base = new JSONObject(jsonObjectString);
                return base.getJSONObject("phoneData").getString("validatedNr");
            }
        } catch (JSONException cause) {
            Log.e("FAIL--->", "FAILED HERE");
        }
        return null;
    }

    public void toggleSession() {
        // START marks the session registered and STOP resets it; any other state changes nothing.
        switch (workSessionManager.getState()) {

            case "START":
                workSessionManager.markRegistered();

                break;
            case "STOP":
                workSessionManager.resetState();

                break;
        }
    }

    public void showConfirmDialog() {
        // The dialog can't be cancelled, so one of the two mode listeners always runs. The
        // positive button is labelled "off" and the negative one "on".
        AlertDialog.Builder confirmAlert = new AlertDialog.Builder(BaseActivity.this);
        confirmAlert.setMessage(R.string.confirm);
        confirmAlert.setTitle(getString(R.string.confirm_onoffmode));
        confirmAlert.setCancelable(false);
        confirmAlert.setPositiveButton(R.string.off, new ModeOffListener(this));
        confirmAlert.setNegativeButton(R.string.on, new ModeOnListener(this));

        AlertDialog confirmD = confirmAlert.create();
        confirmD.show();

        // getButton is called only after show(), because the dialog's buttons exist only once it
        // is shown.
        confirmD.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#de2c18"));
        confirmD.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#18bf02"));
    }

    public boolean requires3StateCheckbox() {

        // This flag and the two below are set by whether a string resource of that name exists in
        // the build: getIdentifier returns 0 when it is missing. The resource names are used
        // exactly as spelled.
        int hasRequiredString = getResources().getIdentifier("requires3StateCheckbox", "string", getPackageName());
        return hasRequiredString != 0;

    }

    public boolean requires3StateCorrectAnswer() {

        int hasRequiredString = getResources().getIdentifier("requires3StateCorrectAnwser", "string", getPackageName());
        return hasRequiredString != 0;

    }

    /**
     * finish Timer for next action, override for use
     */
    public void finishDelayedAction() {
    }

    /**
     * Hook called by handleMode when a "multi" upload finds no connection.
     */
    public void onSendFailed() {
    }

    public boolean usesNeutralJobState() {

        int hasRequiredString = getResources().getIdentifier("usesNeutralJobState", "string", getPackageName());
        return hasRequiredString != 0;

    }

    public boolean isSelectedPositive() {
        // Option 0 counts as positive when the value is "0", option 1 when it is "1", and every
        // other option is false. selectedValue must be non-null for options 0 and 1.
        switch (selectedOption) {
            case 0:
                return selectedValue.equals("0");
            case 1:
                return selectedValue.equals("1");
        }
        return false;
    }

    /**
     * send an sms
     *
     * @param receiverNumber  msg listener no.
     * @param message the msg
     */
    public void sendSms(String receiverNumber, String message) {

        // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so each send reuses and
        // updates the same broadcast for its action. The receivers below listen for these action
        // strings.
        String SENT = "sent";
        String DELIVERED = "delivered";
        PendingIntent sentPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(DELIVERED), PendingIntent.FLAG_UPDATE_CURRENT);
        //---when the SMS has been sent---
        if (sentReceiver == null) {
            sentReceiver = new SmsSentReceiver(this);
            registerReceiver(sentReceiver, new IntentFilter(SENT));
        }

        //---when the SMS has been delivered---
        if (deliveredReceiver == null) {

            deliveredReceiver = new SmsDeliveredReceiver(this);
            registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));
        }

        try {
            SmsManager sms = SmsManager.getDefault();
            // A null service-centre address uses the device default. Any failure, for example a
            // missing SMS permission, is caught and shown as a toast.
            sms.sendTextMessage(receiverNumber, null, message, sentPI, deliveredPI);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please make sure you allowed the app to send SMS Messages",
                    Toast.LENGTH_LONG).show();
            Log.e("BAD MAN", "confirmBySms: ", e);
        }
    }

    /**
     * keep the second entry of the given items as selected value
     * @param sharedText items of the current selection
     */
    public void setSelectedValue(String[] sharedText) {
        // Example: {"a","b"} gives "b", and {"a"} gives null.
        selectedValue = null;
        if (sharedText.length >= 2) {
            selectedValue = sharedText[1];
        }
    }


    /**
     * add the json to the locally stored data and write it back
     *
     * @param json JSONObject to be saved (to the app)
     * @param mode      key the json is stored under
     */
    public boolean storeJson(JSONObject json, String mode) {

        // The method returns false when the cache file does not exist yet, so a report is only
        // added to an existing cache object. Example: cache {"t1":{...}} with mode "t2" becomes
        // {"t1":{...},"t2":{...}}, and a repeated key overwrites the earlier report.
        String existingJsonString = cacheStore.readCache(getString(R.string.failed_local_data));
        JSONObject existingJson;

        if (existingJsonString == null) {
            return false;
        }

        try {

            existingJson = new JSONObject(existingJsonString);

            existingJson.put(mode, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        String baseJsonString;
        try {

            // The cache is written back indented by 4 spaces.
            baseJsonString = existingJson.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        boolean success = cacheStore.writeCache(baseJsonString, getString(R.string.failed_local_data));

        if (!success) {
            return false;
        }

        // Logs the whole cache content after each successful write.
        Log.e("FOUND", cacheStore.readCache(getString(R.string.failed_local_data)));
        return true;
    }

    /**
     * After a successful store, checkState becomes 0, the delayed actions are finished and
     * restarted, and the pending count is reloaded. After a failed store only startDelayedAction
     * runs.
     */
    public void storeReport(JSONObject json, String dataType) {

        boolean canAddJson = this.storeJson(json, dataType);

        if (canAddJson) {

            Toast.makeText(getApplicationContext(), this.getString(R.string.failed_network_success), Toast.LENGTH_SHORT).show();

            checkState = 0;
            finishDelayedAction();
            startDelayedAction();
            loadPendingCount();

        } else {
            Toast.makeText(getApplicationContext(), this.getString(R.string.failed_store_local), Toast.LENGTH_SHORT).show();
            startDelayedAction();
        }
    }

    /**
     * default jsonObj
     * <p>
     * Override in subclasses
     * @param CurTime timestamp of gen
     * @return jsonObject of client data combined with current time
     */
    public JSONObject buildReportJson(String CurTime) {
        // The base version returns null, which handleMode reports as an encoding failure.
        return null;
    }

    public void setSelectedOption(int selected) {
        this.selectedOption = selected;
    }

    public String createSessionId(String sharedText) {

        // Returns the sha256Hex result of sha256Hasher for the given text.
        return sha256Hasher.sha256Hex(sharedText);

    }

    /**
     * send one report or all locally stored ones at once
     *
     * @param mode "single" or "multi"
     */
    public void handleMode(String mode) {
        // Any mode other than "single" or "multi" does nothing.
        switch (mode) {
            case "single":
                // The same timestamp goes into the report, the wrapper and, when offline, the
                // cache key.
                String currentTime = dateTimeHelper.currentUnixTime();
                Log.e("DT-TEST", currentTime);
                JsonWrapper jsonWrapper = new JsonWrapper();
                JSONObject json = this.buildReportJson(currentTime);

                if (json == null) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.failed_encode), Toast.LENGTH_LONG).show();
                    return;
                }

                // An invalid result only shows a toast; the report is still sent or stored.
                boolean jsonValid = cacheStore.isValidJson(json.toString());

                if (!jsonValid) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.failed_located), Toast.LENGTH_LONG).show();
                }

                if (connectivityChecker.hasInternetConnection()) {

                    // The server receives the report wrapped together with the timestamp. The
                    // handler keeps the bare report and timestamp in case it has to be stored
                    // after a failed response.
                    String wrappedJson = jsonWrapper.wrapJson(json, currentTime);
                    UploadResultHandler hHandler = new UploadResultHandler(json, currentTime);
                    hHandler.sendRequest(wrappedJson, "single");

                } else {

                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.failed_network), Toast.LENGTH_SHORT).show();
                    // The timestamp becomes the cache key for this report.
                    storeReport(json, currentTime);

                }
                break;


            case "multi":
                if (connectivityChecker.hasInternetConnection()) {

                    // The whole cache, with every stored report, is sent as one body.
                    String combinedJson = cacheStore.readCache(getString(R.string.failed_local_data));

                    // No report or key is passed, since a failed "multi" response stores nothing.
                    UploadResultHandler sHandler = new UploadResultHandler(null, null);
                    sHandler.sendRequest(combinedJson, mode);

                } else {

                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.multi_no_connection), Toast.LENGTH_SHORT).show();
                    this.onSendFailed();

                }
                break;
        }
    }

    /**
     * For the identifier and client screens only RESULT_CANCELED matters. The identifier screen
     * closes this one when its NOUID extra is 1. The client screen closes it when CAPDNOTCOMPLETE
     * is 1, when didCancel is true, or when no data comes back. The project-check screen closes it
     * on null data or didCancel, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case requestIdentifier:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        if (data.getIntExtra("NOUID", 0) == 1) {
                            Log.i("Event Canceled !", "No PhoneNr detected Go home You're drunk!");
                            finish();
                        } else {
                            Log.i("cancel", "you can stay");
                        }
                    } else {
                        Log.i("cancel", "you can stay");
                    }
                }
                break;
            case requestClient:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        if (data.getIntExtra("CAPDNOTCOMPLETE", 0) == 1) {
                            Log.i("Event Canceled !", "No ClientData incomplete detected Go home You're drunk!");
                            finish();
                        } else {
                            if (data.getBooleanExtra("didCancel", false)) {
                                finish();
                            }
                            Log.i("cancel", "you can stay");
                        }
                    } else {
                        finish();
                        Log.i("cancel", "you can stay");
                    }
                }
                break;

            case requestCapCheck:
                if (data == null || data.getBooleanExtra("didCancel", false)) {
                    finish();
                }
        }
    }

    /**
     * Order matters: the stores must exist before startClientFlow reads workSessionManager, and
     * the theme is set before super.onCreate so the window uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        prefsName = getString(R.string.filename_prefs);

        sharedPrefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Every user of the preferences shares this one editor.
        prefsEditor = sharedPrefs.edit();
        prefsKey = getString(R.string.prefs_key_checklist);


        // getDir creates the private directory when it does not exist.
        File appDirectory = getDir(getString(R.string.dir_name), Context.MODE_PRIVATE);

        dataFile = new File(appDirectory, getString(R.string.lmra_filename));

        // SYSTEM INTERFACES
        phoneNumberStore = new PhoneNumberStore(getApplicationContext());
        localeHelper = new LocaleHelper(getApplicationContext());
        connectivityChecker = new ConnectivityChecker();
        preferenceStore = new SettingsStore(getApplicationContext());
        workSessionManager = new SessionStore(getApplicationContext());
        sha256Hasher = new Sha256Hasher();
        workReportConfig = new WorkReportConfig(getApplicationContext());

        // The check_project extra starts the client flow at once with requestCapCheck and sets
        // capCheckTriggered so onResume won't start it again.
        if (getIntent().getBooleanExtra(getString(R.string.check_project), false)) {
            Log.e("CAP-CHECK", "TRIGGERED CAP CHECK");
            capCheckTriggered = true;
            startClientFlow(requestCapCheck);
        }
        htmlConverter = new HtmlConverter();
        clientName = "";
    }

    /**
     * Returns false, so Android shows no options menu for this screen unless a subclass returns
     * true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Method that do check what Menu item got selected.
        // Int ID for different items on Menu
        switch (item.getItemId()) {
            // home bumps back one level
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // The action ids open the checklist, the identifier screen, and (only when project
            // settings are on) the client/project screen. Each of these consumes the event.
            case R.id.action0:
                this.openChecklist();
                return true;
            case R.id.action1:
                openUserIdentifier();
                return true;
            case R.id.action2:

                if(preferenceStore.usesProjectSettings()) {
                    startClientFlow(requestClient);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Values are reloaded on each resume so edits made in child screens take effect. The client
     * screen opens when project settings are on, dialogShown is false, no project check has run,
     * and a required value is null. Distance and shift count as required only when the settings
     * use them.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.userId = phoneNumberStore.getSavedNumber();

        // Reports send these as client_name and project_id.
        clientNameValue = preferenceStore.getClientName();
        projectId = preferenceStore.getProjectId();

        if (preferenceStore.usesProjectDistanceAndShift()) {
            projectDistance = preferenceStore.getProjectDistance();
            projectShift = preferenceStore.getProjectShift();
        }

        if (userId == null) {
            openUserIdentifier();
        } else {

            if(preferenceStore.usesProjectSettings()) {
                if (!dialogShown) {

                    if (preferenceStore.usesProjectDistanceAndShift()) {

                        if (clientNameValue == null || projectId == null || projectDistance == null || projectShift == null) {
                            Log.e("CAP-CHECKX", "TRIGGERED AGAIN!!");
                            if (!capCheckTriggered) {
                                startClientFlow(requestClient);
                            }
                        }
                    } else {
                        if (clientNameValue == null || projectId == null) {
                            if (!capCheckTriggered) {
                                startClientFlow(requestClient);
                            }
                        }
                    }
                }
            }
        }
        // The pending count is refreshed on each resume, whatever the checks above did.
        loadPendingCount();
    }

    /**
     * Location updates start here and stop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("starting", "START + LOCATION");
        requestLocation();

    }

    /**
     * Receivers are unregistered and reset to null so the next sendSms registers them again. Send
     * or delivery broadcasts that arrive while stopped are not received.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("stopping", "STOP LMRA SCREEN");

        stopLocationUpdates();

        if (sentReceiver != null) {
            this.unregisterReceiver(sentReceiver);
            sentReceiver = null;
        }
        if (deliveredReceiver != null) {
            this.unregisterReceiver(deliveredReceiver);
            deliveredReceiver = null;
        }
    }

    /**
     * Hook called after a report is stored, after a "multi" response and on each resume.
     */
    public void loadPendingCount() {
    }

    /**
     * handles the server responses of single and multi uploads
     */
    public class UploadResultHandler implements ResultCallback {

        /**
         * Each handler serves a single request. sendRequest picks the endpoint and starts
         * PostRequestTask, which calls onResult. dispatchResponse then routes the reply by mode.
         */
        private JSONObject jsonBody;
        private String storageKey;

        /**
         * create new UploadResultHandler
         *
         * @param report     report json, stored locally if sending fails
         * @param storageKey key the report is stored under
         */
        public UploadResultHandler(JSONObject report, String storageKey) {

            // On failure, jsonBody is handed to storeReport with storageKey as its key. Both are
            // null when the handler serves a "multi" upload.
            this.jsonBody = report;
            this.storageKey = storageKey;
        }

        /**
         * The response needs a "status" field; "message" is optional. Only "success" deletes the
         * whole cache. A missing status or invalid JSON shows the failed_crypt toast. The pending
         * count and startDelayedAction run in every case.
         */
        private void handleMultiResponse(String result) {

            JSONObject jsonObj;
            String error;
            String successMsg;

            try {

                jsonObj = new JSONObject(result);

                error = jsonObj.getString("status");

                try {
                    successMsg = jsonObj.getString("message");
                } catch (JSONException cause) {
                    successMsg = null;
                }

                if (error.equals("success")) {

                    Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_upload_success), Toast.LENGTH_LONG).show();

                    if (successMsg != null) {
                        Toast.makeText(BaseActivity.this.getApplicationContext(), successMsg, Toast.LENGTH_LONG).show();
                    }

                    cacheStore.deleteCache(getString(R.string.failed_local_data));

                } else {
                    Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_failure), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {

                Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_crypt), Toast.LENGTH_SHORT).show();
            }
            BaseActivity.this.loadPendingCount();
            BaseActivity.this.startDelayedAction();
        }


        /**
         * On "success", checkState becomes 1 and the delayed actions start and then finish. Any
         * other status or unparsable JSON stores the kept report under its key through
         * storeReport.
         */
        private void handleSingleResponse(String result) {
            JSONObject jsonObj;
            String error;
            String successMsg;

            try {

                jsonObj = new JSONObject(result);

                error = jsonObj.getString("status");

                try {
                    successMsg = jsonObj.getString("message");
                } catch (JSONException cause) {
                    successMsg = null;
                }

                if (error.equals("success")) {

                    Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_upload_success), Toast.LENGTH_LONG).show();

                    if (successMsg != null) {
                        Toast.makeText(BaseActivity.this.getApplicationContext(), successMsg, Toast.LENGTH_LONG).show();
                    }

                    checkState = 1;
                    BaseActivity.this.startDelayedAction();
                    BaseActivity.this.finishDelayedAction();

                } else {
                    Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_failure2), Toast.LENGTH_SHORT).show();
                    BaseActivity.this.storeReport(this.jsonBody, this.storageKey);

                }

            } catch (JSONException e) {
                Toast.makeText(BaseActivity.this.getApplicationContext(), BaseActivity.this.getString(R.string.failed_crypt2), Toast.LENGTH_SHORT).show();
                BaseActivity.this.storeReport(this.jsonBody, this.storageKey);
                e.printStackTrace();
            }
        }

        /**
         * results form server
         *
         * @param result data object to process
         * @param mode  request mode
         */
        @Override
        public void onResult(Object result, String mode) {
            dispatchResponse((String) result, mode);
        }


        /**
         * An unknown mode posts to the lmra endpoint. The mode also travels with the task and
         * comes back through onResult.
         */
        public void sendRequest(String body, String mode) {
            String endPoint;

            // select endpoint
            switch (mode) {

                case "single":
                    endPoint = BaseActivity.this.getResources().getString(R.string.endpoint_lmra);
                    break;
                case "multi":
                    endPoint = BaseActivity.this.getResources().getString(R.string.endpoint_savetodatabase);
                    break;
                default:
                    endPoint = BaseActivity.this.getResources().getString(R.string.endpoint_lmra);
            }
            PostRequestTask task = new PostRequestTask(getApplicationContext(), endPoint, mode, this);
            task.execute(body);

        }

        /**
         * handle the result of the request
         *
         * @param result result of the request
         * @param mode  "single" or "multi"
         */
        public void dispatchResponse(String result, String mode) {
            // Modes other than "single" and "multi" get no handling.
            switch (mode) {
                case "single":
                    this.handleSingleResponse(result);
                    break;
                case "multi":
                    this.handleMultiResponse(result);
                    break;
            }
        }
    }
}
