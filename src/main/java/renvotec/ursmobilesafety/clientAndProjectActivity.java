/*
 * Lets the user enter a client name, a project ID, a project leader and, when SettingsStore
 * reports the distance-and-shift mode, a distance and a shift, then stores them. onCreate finds
 * the views, builds the optional project and leader spinners from JSON list files and fills
 * everything from stored settings. Choosing a spinner row writes the project ID into its text
 * field or sets selectedLeader. submit copies the trimmed input into fields, checks them, saves
 * them and finishes. Every exit goes through finishWithResult, whose result code reflects the
 * stored settings.
 */
package renvotec.ursmobilesafety;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.util.JsonFileReader;
import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;

public class clientAndProjectActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    private EditText nameInput;
    private EditText projectIdInput;
    private EditText distanceInput;
    private EditText shiftInput;
    private Spinner projectSpinner;
    private TextView distanceLabel;
    private Button submitButton;

    private PhoneNumberStore helper;
    private Spinner leaderSpinner;
    private TextView leaderLabel;
    /**
     * Leader key to its full JSON object, holding only leaders that got a spinner row.
     */
    private HashMap<String,JSONObject> leaderJsonByKey;
    private HashMap<String,JSONObject> projectJsonByKey;
    /**
     * Key to display name in insertion order; the position searches count through it and compare
     * against the adapter row at the same index.
     */
    private LinkedHashMap<String,String> leaderNames;
    /**
     * Each project ID maps to itself, after one placeholder row.
     */
    private LinkedHashMap<String,String> projectNames;
    /**
     * The chosen leader's object, or null when a placeholder row or nothing is selected.
     */
    private JSONObject selectedLeader;
    private ActionBar actionBar;
    private File leaderFile;
    private File projectFile;
    private JsonFileReader jsonFileReader;
    private boolean loaded = false;

    private ArrayList<String> pendingItems = new ArrayList<String>();
    private SettingsStore session;

    private FilterableMapAdapter leaderAdapter = null;
    private FilterableMapAdapter projectAdapter = null;
    private JSONObject storedLeader = null;
    private TextView shiftLabel;
    /**
     * Filled by submit from the views and checked by hasRequiredFields; they start empty.
     */
    private String name = "";
    private String projectId = "";
    private String distance = "";
    private String shift = "";
    private String leaderJson = "";

    /**
     * Sets the result code from the stored settings, not from the screen: RESULT_OK with
     * CAPDNOTCOMPLETE 0 when isComplete holds, otherwise RESULT_CANCELED with 1. So backing out of
     * an already complete setup still reports OK.
     */
    private void finishWithResult(boolean cancelled)
    {
        Intent returnIntent = new Intent();

        if(!this.isComplete())
        {
            returnIntent.putExtra("CAPDNOTCOMPLETE",1);
            setResult(RESULT_CANCELED,returnIntent);
        }
        else
        {
            returnIntent.putExtra("CAPDNOTCOMPLETE",0);
            setResult(RESULT_OK,returnIntent);
        }

        // True from back and Up, false only after a successful save in submit.
        returnIntent.putExtra("didCancel", cancelled);


        finish();
    }

    /**
     * Returns the spinner row of the given project ID, or null. It walks projectNames in order and
     * stops at the first entry whose key matches and whose adapter row at the same index has that
     * key too. Example: rows are the placeholder, A and B; searching B stops at 2, while searching
     * C runs to 3, the map size, so null comes back.
     */
    private Integer findProjectPosition(String entry)
    {
        Integer position = 0;

        for (Map.Entry<String,String> kvp : this.projectNames.entrySet())
        {
            if(kvp.getKey().equals(entry))
            {
                if(this.projectAdapter.getItem(position.intValue()).getKey().equals(entry))
                {
                    break;
                }
            }

            position = position.intValue() + 1;
        }

        if (position.intValue() >= this.projectNames.size())
        {
            position = null;
        }

        return position;

    }

    /**
     * Same search as findProjectPosition, over leaderNames and leaderAdapter; entries are leader
     * keys and row 0 is the plnNullValue placeholder.
     */
    private Integer findLeaderPosition(String entry)
    {
        Integer position = 0;

        for (Map.Entry<String,String> kvp : this.leaderNames.entrySet())
        {
            if(kvp.getKey().equals(entry))
            {
                if(this.leaderAdapter.getItem(position.intValue()).getKey().equals(entry))
                {
                    break;
                }
            }

            position = position.intValue() + 1;
        }

        if (position.intValue() >= this.leaderNames.size())
        {
            position = null;
        }

        return position;

    }

    /**
     * In the project distance and shift mode, the distance and shift must also be
     * stored before the setup counts as complete.
     */
    private boolean isComplete()
    {
        // Looks only at what SettingsStore holds, so unsaved input does not count and the leader
        // is never checked.
        if(!session.usesProjectDistanceAndShift())
        {
            return session.getClientName() != null && session.getProjectId() != null;
        }
        else
        {
            return session.getClientName() != null
                    &&  session.getProjectId() != null
                    &&  session.getProjectDistance() != null
                    &&  session.getProjectShift() != null;
        }
    }

    /**
     * Outside the project distance and shift mode, the distance and shift are always saved as null.
     */
    private boolean saveRecord()
    {
        // Passes project ID, name and leader JSON in that order, then distance and shift; in
        // submit the returned flag decides between finishing and an error toast.
        if(!session.usesProjectDistanceAndShift())
        {
            return session.saveSettings(projectId,
                    name,
                    leaderJson,
                    null,
                    null);
        }
        else
        {
            return session.saveSettings(projectId,
                    name,
                    leaderJson,
                    distance,
                    shift);

        }

    }

    /**
     * Acts only in the downloadable-project-ID mode, swapping the project ID text field for a
     * spinner. It needs projectSpinner, projectIdInput and, in the distance-and-shift mode,
     * distanceLabel to be looked up first. Rows are a placeholder keyed pidiInvertedNullValue,
     * then one per project_id in list order.
     */
    private void setupProjectSpinner()
    {
        if(session.usesDownloadableProjectIds())
        {
            projectFile = new File(getDir(getString(R.string.listPath), MODE_PRIVATE), getString(R.string.listName));
            // A null result selects the built-in list below.
            JSONArray projectArray = jsonFileReader.readArray(projectFile);

            if(projectArray == null) // fall back to a built-in list when none is stored
            {
                try
                {
                    // Only project_id is read from each object; the key field is not used here.
                    projectArray = new JSONArray("[{\"key\":\"pidi-1498388374-18\",\"project_id\":\"18097897-487\"},{\"key\":\"pidi-1498399774-18\",\"project_id\":\"8797456-14\"},{\"key\":\"pidi-1498389412-06\",\"project_id\":\"AVG-9807-D12\"}]");

                } catch (JSONException e) {
                    Log.e("PIDI",  "ERROR loading list");
                    // On a parse error no adapter is set on the spinner and projectIdInput is not
                    // hidden.
                    return;
                }
            }
            // An empty stored array also leaves the text field in use, since the built-in list is
            // used only when the read gives null.
            if (projectArray != null && projectArray.length() > 0)
            {
                projectNames = new LinkedHashMap();
                projectJsonByKey = new HashMap();

                // Choosing this row makes onItemSelected clear the project ID text.
                this.projectNames.put(this.getString(R.string.pidiInvertedNullValue),this.getString(R.string.pidiNullValue));

                try
                {
                    for (int i = 0; i < projectArray.length(); i++)
                    {
                        String projectName = projectArray.getJSONObject(i).getString("project_id");
                        JSONObject projectObj = projectArray.getJSONObject(i);
                        // A repeated project_id keeps its first row, and its JSON is replaced by
                        // the later object.
                        this.projectNames.put(projectName, projectName);
                        this.projectJsonByKey.put(projectName, projectObj);
                    }
                }
                catch (JSONException e)
                {
                    // A bad entry abandons the spinner: projectAdapter stays null, so onCreate
                    // skips selecting the stored project, and projectIdInput is not hidden.
                    return;
                }

                this.projectAdapter = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, this.projectNames);
                this.projectAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

                projectSpinner.setAdapter(projectAdapter);
                projectSpinner.setOnItemSelectedListener(this);
                projectSpinner.setVisibility(View.VISIBLE);
                // Hidden but still the source of the project ID: onItemSelected writes the chosen
                // key into it and submit reads it.
                projectIdInput.setVisibility(View.GONE);

                // The text field is hidden, so the label is re-anchored below the spinner.
                // distanceLabel is only looked up in this mode.
                if(session.usesProjectDistanceAndShift())
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.distanceLabel.getLayoutParams();
                    int viewId = R.id.spinner;
                    params.addRule(RelativeLayout.BELOW,viewId);
                    this.distanceLabel.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The leader spinner appears only when the device has telephony and the app defines a string
     * resource named usesSMSProjectLeader; otherwise leaderAdapter stays null and onCreate skips
     * restoring the leader.
     */
    private void setupLeaderSpinner()
    {
        leaderSpinner = (Spinner) findViewById(R.id.pln_spinner);
        leaderLabel = (TextView) findViewById(R.id.project_leader_label);

        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && getResources().getIdentifier("usesSMSProjectLeader", "string",
                getPackageName()) != 0){
            leaderFile = new File(getDir(getString(R.string.plnListPath), MODE_PRIVATE), getString
                    (R.string.plnList
                            ));
            leaderNames = new LinkedHashMap();
            leaderJsonByKey = new HashMap();
            // There is no built-in fallback here: without a readable file the spinner holds just
            // the placeholder row.
            JSONArray leaderArray = jsonFileReader.readArray(leaderFile);

            // Row 0, keyed plnNullValue, stands for no leader in onItemSelected.
            leaderNames.put(getString(R.string.plnNullValue),
                    getString(R.string.pidiNullDefaultValue));

            if (leaderArray != null)
            {
                String leaderName;
                JSONObject leaderObj;

                try
                {
                    for (int i = 0; i < leaderArray.length(); i++)
                    {
                        // An entry is skipped only when enableForSMS is present and false; a
                        // missing flag counts as enabled.
                        if(leaderArray.getJSONObject(i).has("enableForSMS") &&
                                !leaderArray.getJSONObject(i).getBoolean("enableForSMS"))
                        {
                            // skip this one
                            continue;

                        }
                        else
                        {
                            leaderName = leaderArray.getJSONObject(i).getString("name");
                            String plnKey = leaderArray.getJSONObject(i).getString("key");
                            leaderObj = leaderArray.getJSONObject(i);

                            // Keyed by the key field, which findLeaderPosition later matches
                            // against the stored leader JSON.
                            leaderNames.put(plnKey, leaderName);
                            leaderJsonByKey.put(plnKey, leaderObj);
                        }

                    }
                } catch (JSONException ex) {
                    // do nothing
                }
            }

            // Reached even after a JSON error, so the spinner keeps the leaders read before the
            // bad entry.
            leaderAdapter = new FilterableMapAdapter(this,android.R.layout.simple_spinner_item,leaderNames);
            leaderAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

            leaderSpinner.setAdapter(leaderAdapter);
            leaderSpinner.setOnItemSelectedListener(this);
            leaderSpinner.setVisibility(View.VISIBLE);
            leaderLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the screen into the fields, validates them, saves and finishes; any failure shows a
     * toast and keeps the screen open.
     */
    final void submit()
    {
        this.name = nameInput.getText().toString().trim();
        // In spinner mode this hidden field holds the key that onItemSelected wrote.
        this.projectId = projectIdInput.getText().toString().trim();

        if(this.selectedLeader != null)
        {
            this.leaderJson = this.selectedLeader.toString();
        }
        else
        {
            // With no leader chosen the plnNullValue resource string is saved in place of leader
            // JSON.
            this.leaderJson = this.getString(R.string.plnNullValue);
        }

        // distanceInput and shiftInput exist only in this mode; outside it distance and shift stay
        // empty and saveRecord passes null for them.
        if(session.usesProjectDistanceAndShift())
        {
            if(!session.hasHideDistanceInput())
            {
                this.distance = distanceInput.getText().toString().trim();
            }
            else
            {
                // A hidden distance is saved as -1 so it still passes the required-field check.
                this.distance = "-1";
            }

            this.shift = shiftInput.getText().toString().trim();
        }

        if(this.hasRequiredFields())
        {
            if(this.saveRecord())
            {
                this.finishWithResult(false);
            }
            else
            {
                Toast.makeText(getApplicationContext(),getString(R.string.msgInputDataError),Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(),getString(R.string.msgFillAllFieldsError),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checks the trimmed values captured by submit, so whitespace-only input fails. Example: a
     * project ID of three spaces becomes empty and the result is false.
     */
    private boolean hasRequiredFields()
    {
        if(!session.usesProjectDistanceAndShift())
        {
            // Both branches require name, project ID and leader value. The mode branch also
            // requires the distance and the shift.
            return  !this.name.isEmpty()
                    && this.name.length() > 0
                    && !this.projectId.isEmpty()
                    && this.projectId.length() > 0
                    && !this.leaderJson.isEmpty()
                    && this.leaderJson.length() > 0;
        }
        else
        {
            return  !this.name.isEmpty()
                    && this.name.length() > 0
                    && !this.projectId.isEmpty()
                    && this.projectId.length() > 0
                    && !this.leaderJson.isEmpty()
                    && this.leaderJson.length() > 0
                    && !this.distance.isEmpty()
                    && this.distance.length() > 0
                    && !this.shift.isEmpty()
                    && this.shift.length() > 0;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The back press is reported as cancelled, while the result code still follows isComplete.
        this.finishWithResult(true);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the mode-only views must be found before setupProjectSpinner re-anchors
        // distanceLabel, and both spinners need adapters before the stored project and leader are
        // selected further down.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AnalyseTheme);
        setContentView(R.layout.activity_client_and_project);

        // Every mode check below reads this store, so it comes before any view set-up.
        session = new SettingsStore(getApplicationContext());
        jsonFileReader = new JsonFileReader();

        nameInput = (EditText) findViewById(R.id.name_text);
        projectIdInput = (EditText) findViewById(R.id.project_text);
        projectSpinner = (Spinner) findViewById(R.id.spinner);

        // These views are only looked up in this mode. Code outside this mode must not touch
        // distanceInput, shiftInput, distanceLabel or shiftLabel.
        if(session.usesProjectDistanceAndShift())
        {
            distanceInput = (EditText) findViewById(R.id.phone_text);
            shiftInput = (EditText) findViewById(R.id.phone_confirm_text);
            distanceLabel = (TextView) findViewById(R.id.project_id_label);
            shiftLabel = (TextView) findViewById(R.id.pin_label);

            // With the distance input hidden, a stored distance such as the -1 from submit is not
            // shown.
            if(session.getProjectDistance() != null && !session.hasHideDistanceInput())
            {
                distanceInput.setText(session.getProjectDistance());
                distanceInput.setSelection(distanceInput.getText().length());
            }

            if(session.getProjectShift() != null)
            {
                shiftInput.setText(session.getProjectShift());
                shiftInput.setSelection(shiftInput.getText().length());
            }

            if(!session.hasHideDistanceInput())
            {
                distanceInput.setVisibility(View.VISIBLE);
                distanceLabel.setVisibility(View.VISIBLE);
            }

            shiftInput.setVisibility(View.VISIBLE);
            shiftLabel.setVisibility(View.VISIBLE);
        }

        this.setupProjectSpinner();

        helper = new PhoneNumberStore(this);

        this.setupLeaderSpinner();

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new ClientProjectClickListener(this));

        // Stored values prefill the fields, with the cursor placed after the text.
        if(session.getClientName() != null)
        {
            nameInput.setText(session.getClientName());
            nameInput.setSelection(nameInput.getText().length());
        }

        if(session.getProjectId() != null)
        {
            projectIdInput.setText(session.getProjectId());
            projectIdInput.setSelection(projectIdInput.getText().length());

            if(this.session.usesDownloadableProjectIds())
            {
                if (this.projectAdapter != null && this.projectJsonByKey != null)
                {
                    // A stored ID that is missing from the list gives null, and the spinner
                    // selection is left unchanged.
                    Integer projectPosition = this.findProjectPosition(this.session.getProjectId());

                    if (projectPosition != null)
                    {
                        projectSpinner.setSelection(projectPosition.intValue());
                    }
                }
            }
        }

        if(session.getProjectLeader() != null)
        {
            if (this.leaderAdapter != null && leaderNames != null) {
                try {
                    // The stored leader is the JSON that submit wrote from the selected leader,
                    // and only its key is used. If the stored string is not a JSON object, the
                    // parse error is swallowed and no row is selected.
                    this.storedLeader = new JSONObject(this.session.getProjectLeader());
                    Integer position = this.findLeaderPosition(this.storedLeader.getString("key"));

                    if (position != null) {
                        this.leaderSpinner.setSelection(position.intValue());
                    }
                } catch (JSONException ex) {
                    // do nothing
                }
            }
        }

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id)
    {

        Log.e("position","position = "+pos);

        // The two spinners share this listener and are told apart by view ID.
        switch(parent.getId())
        {
            case R.id.pln_spinner:
                leaderSpinner.setSelection(pos);
                Map.Entry<String,String> entry = (Map.Entry<String,String>)leaderSpinner.getSelectedItem();

                // Both placeholder keys mean no leader, though setupLeaderSpinner inserts only
                // plnNullValue.
                if(entry.getKey().equals(this.getString(R.string.plnNullValue)))
                {
                    this.selectedLeader = null;
                    return;
                }
                else if(entry.getKey().equals(this.getString(R.string.plnInvertedNullValue)))
                {
                    this.selectedLeader = null;
                    return;
                }

                // Any other key yields the full leader object, which submit turns into the saved
                // JSON string.
                this.selectedLeader = leaderJsonByKey.get(entry.getKey());

                break;
            case R.id.spinner:
                Log.e("CPID","CHANGING PID");
                projectSpinner.setSelection(pos);
                Map.Entry<String,String> projectEntry = (Map.Entry<String,String>)projectSpinner.getSelectedItem();

                // The placeholder row empties the project ID, so submit then shows the
                // fill-all-fields toast unless the text changes again.
                if(projectEntry.getKey().equals(this.getString(R.string.pidiInvertedNullValue)))
                {
                    projectIdInput.setText("");
                    return;
                }
                else
                {
                    // The key is the project_id itself, the same value that is stored and searched
                    // for.
                    projectIdInput.setText(projectEntry.getKey());
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Only the leader spinner reacts; the project ID text keeps its value.
        if(parent.getId() == R.id.pln_spinner)
        {
            Log.e("PLN!", "NOTHING SELECTED");
            this.selectedLeader = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like back: cancelled, with the result code still taken from
                // isComplete.
                this.finishWithResult(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
