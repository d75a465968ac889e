/*
 * Shows a list of checklist items. On start it requests location and reads a JSON checklist from
 * an app-private file, filtering each item through ItemLocationValidator against the user's
 * location, and it falls back to the built-in string array when the file is missing, empty or
 * unreadable. On resume it listens for local "updateAvailableIntent" broadcasts and checks
 * connectivity on a background thread, asking UpdateChecker for a checklist update when online.
 * The receiver is removed in onPause and location updates stop in onStop.
 */
package renvotec.ursmobilesafety;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.app.adapter.LinkAdapter;
import renvotec.ursmobilesafety.network.ConnectivityChecker;
import renvotec.ursmobilesafety.net.UpdateChecker;

/**
 * This activity shows the locally stored checklist if it exists, otherwise the apk default.
 */
public class checklistActivity extends baseServiceActivity {

    /**
     * Made visible by showConfirmButton; its clicks go to ConfirmClickListener, which initViews
     * attaches.
     */
    public Button actionButton;
    private ListView checklistView;

    private ActionBar actionBar;

    private File customFile;

    //Receiver for update-available broadcasts
    private BroadcastReceiver updateReceiver = new ChecklistUpdateReceiver(this);

    private UpdateChecker checklistUpdater;
    private ConnectivityChecker connectivityChecker;

    private void refreshChecklist() {
        //try to check for update
        this.checklistUpdater.checkForUpdates();
    }

    private void initViews() {
        this.actionBar = this.getSupportActionBar();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.actionButton = findViewById(R.id.confirm);
        this.actionButton.setOnClickListener(new ConfirmClickListener(this));

        this.checklistView = findViewById(R.id.checklistView);
    }

    private void showDefaultChecklist() {

        String[] values = this.getResources().getStringArray(R.array.default_checklist);

        LinkAdapter adapter = new LinkAdapter(this, values);

        // Assign adapter to List
        this.checklistView.setAdapter(adapter);
    }

    /**
     * The file must be a JSON object with an "items" array. Each entry is parsed as an object and
     * passed, together with the location JSON, to getItemName, and a null name drops the entry.
     */
    void loadCustomChecklist() {

        if (customFile.exists()) {

            Log.i("XML", "LOAD CUSTOM FILE");

            try {

                List<String> fileList = new ArrayList<>();
                String jsonString;

                try {

                    FileInputStream file = new FileInputStream(this.customFile);
                    byte[] raw = new byte[file.available()];
                    file.read(raw);
                    file.close();

                    jsonString = new String(raw, "UTF-8");

                    JSONObject safetyFile = new JSONObject(jsonString);

                    JSONArray checklistItems = safetyFile.getJSONArray("items");

                    // Built as non-private, so the validator gets either coordinates or one of
                    // getLocationJson's error objects.
                    JSONObject userLocationData = new JSONObject(this.getLocationJson(false));

                    if (checklistItems.length() > 0) {

                        for (int j = 0; j < checklistItems.length(); j++) {

                            try {
                                JSONObject rawItem = new JSONObject(checklistItems.getString(j));

                                String itemName = this.itemLocationValidator.getItemName(rawItem, userLocationData);

                                if (itemName != null) {
                                    Log.e("inserting", "" + itemName);
                                    fileList.add(itemName);
                                }

                            } catch (JSONException exception) {
                                Log.e("CL-ERR", "Error JSON = " + exception.toString());
                                try {
                                    fileList.add(checklistItems.getString(j));
                                } catch (JSONException ex) {
                                    Log.e("CL-ERR", "Error JSON 2 = " + ex.toString());
                                }
                            }
                        }
                    } else {
                        // An empty items array shows the defaults instead of an empty list.
                        showDefaultChecklist();
                        return;
                    }


                } catch (Exception e) {
                    showDefaultChecklist();
                    return;
                }

                String[] links = fileList.toArray(new String[]{});

                showItems(links);


            } catch (Exception exception) {
                //default to built in checklist
                showDefaultChecklist();
            }

        } else {
            //default to built in checklist
            showDefaultChecklist();
        }
    }

    private void showItems(String[] links) {

        LinkAdapter adapter = new LinkAdapter(this, links);

        this.checklistView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_checklist);

        // Both helpers are created here because onResume's task and refreshChecklist use them.
        this.connectivityChecker = new ConnectivityChecker();

        this.checklistUpdater = new UpdateChecker(
                this.getApplicationContext(),
                "checklist");

        // The file lives in the app-private directory named by update_dir.
        customFile = new File(getDir(getString(R.string.update_dir), MODE_PRIVATE), getString(R.string.update_checklist_name));

        // Views are bound before onStart, where loadCustomChecklist or showDefaultChecklist sets
        // the adapter on checklistView.
        this.initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(updateReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs the base checks first, which may show the GPS, date-time or status dialogs.
        super.onResume();
        Log.i("On Resume", "resuming");

        LocalBroadcastManager.getInstance(this).
                registerReceiver(updateReceiver, new android.content.IntentFilter("updateAvailableIntent"));

        //do we have an internet connection
        new UpdateCheckTask().execute("");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("starting", "START");

        // Runs before the checklist loads, so the last-known fix may already be in lastLocation
        // when loadCustomChecklist asks getLocationJson for it.
        this.requestLocation();

        this.loadCustomChecklist();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("stopping", "STOP LMRA SCREEN");
        // Matches the updates started by requestLocation in onStart.
        this.stopLocationUpdates();
    }

    public void showConfirmButton() {
        this.actionButton.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Runs the connectivity check on a background thread and acts on its result on the UI thread.
     */
    private class UpdateCheckTask extends android.os.AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            return connectivityChecker.hasInternetConnection();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                // Only reached when a connection is reported, so UpdateChecker is never asked to
                // check while offline.
                refreshChecklist();
            }
        }

    }

}
