/*
 * Shows the cached report as display lines, after checking an intent flag or an access code.
 * onCreate reads the report JSON from CacheStore and then calls initViews, which calls loadReport.
 * loadReport adds an upload-status line and flattens the JSON recursively through
 * appendJsonEntries and appendLocation into reportLines. The lines carry HTML markup and are
 * handed to LinkAdapter for the list view. Any load failure replaces the lines with a single
 * failure message.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.app.adapter.LinkAdapter;
import renvotec.ursmobilesafety.storage.CacheStore;

public class opsActivity extends AppCompatActivity {

    private String reportJson;
    List<String> reportLines;
    private CacheStore preferences;
    private ActionBar actionBar;
    private ListView listView;

    /**
     * Walks every key: values that parse as a JSON object are recursed into, and all others become
     * one "key: value" line. Nested keys are written without their parent, so {"a":{"b":1}} yields
     * the line "b:" followed by the localized true text.
     */
    private void appendJsonEntries(String key, JSONObject json) {
        try {
            if (json.length() > 0) {
                Iterator<?> keys = json.keys();
                while (keys.hasNext()) {
                    String subKey = (String) keys.next();
                    Object subValue = json.get(subKey);

                    try {
                        // Parsing the value's text tests whether it is an object. A plain value
                        // throws, and the catch below handles it as a leaf.
                        JSONObject subJson = new JSONObject(subValue.toString());

                        // The location value is handed to appendLocation, which expects its own
                        // nested "location" object inside.
                        if (subKey.equals("location")) {
                            appendLocation(subJson);

                        } else {
                            appendJsonEntries(subKey, subJson);
                        }
                    } catch (Exception e) {

                        try {
                            // The data_type field is never shown.
                            if (!subKey.equals("data_type")) {
                                //Translate the stored flag values into readable text
                                switch (subValue.toString()) {
                                    // The comparison is on text, so both the number 1 and the
                                    // string "1" become the localized true value.
                                    case "1":
                                        subValue = getString(R.string.value_true);
                                        break;
                                    case "0":
                                        subValue = getString(R.string.value_false);
                                        break;
                                    case "-1":
                                        subValue = getString(R.string.value_auto);
                                        break;
                                }
                                reportLines.add(subKey + ": " + subValue);
                            }

                        } catch (Exception ee) {
                        }

                    }
                }
            }
        } catch (Exception e) {

            // If the walk itself fails, the whole object is written as one line under its key. The
            // top-level call passes a null key, so nothing is added in that case.
            if (key != null) {
                try {
                    reportLines.add(key + ": " + json.toString());
                } catch (Exception ee) {
                }
            }

        }
    }

    private void appendLocation(JSONObject jsonObject) {
        try {
            // Reads lat and long as strings from the nested object. If either is missing, the
            // stack trace is printed and no line is added.
            JSONObject locationObject =jsonObject.getJSONObject("location");
            String latitude = locationObject.getString("lat");
            String longitude = locationObject.getString("long");
            String location = getString(R.string.report_location);

            // Wraps the localized location label in a map link that uses the coordinates as the
            // query.
            String line1 = String.format("<a href=\"http://maps.google.com/maps?q=%s,%s&amp;z=20\">",latitude,longitude);
            location = line1 + location + "</a>";
            reportLines.add(location);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showLines(String[] lines) {
        LinkAdapter adapter = new LinkAdapter(this,lines);

        listView.setAdapter(adapter);
    }



    private void initViews() {
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = findViewById(R.id.entries);


        loadReport();
    }

    /**
     * Clearing first removes the status line, so only the failure message remains.
     */
    private void showEmptyMessage() {
        reportLines.clear();
        reportLines.add(getString(R.string.failed_to_load_report));
        LinkAdapter adapter = new LinkAdapter(this,reportLines.toArray(new String[0]));
        listView.setAdapter(adapter);
    }



    /**
     * A null reportJson means no cached report, which shows the failure message.
     */
    private void loadReport() {

        if (reportJson != null) {
            try {
                // Stored report entries still counting above zero are treated as not uploaded,
                // shown in red. Otherwise the report is shown as uploaded, in green.
                if (preferences.countEntries(getString(R.string.preferences_reports_key)) > 0) {
                    reportLines.add("<span><font color=\"#d80404\" weight>"+ getString(R.string.report_not_uploaded) + "</font></span>");
                } else {
                    reportLines.add("<span><font color=\"#1abc01\" weight>"+ getString(R.string.report_uploaded) + "</font></span>");
                }

                try {
                    // If the cached text is not a JSON object, the failure message is set.
                    // showLines below then displays that single line.
                    appendJsonEntries(null, new JSONObject(reportJson));
                } catch (Exception e){
                    showEmptyMessage();
                }

                showLines(reportLines.toArray(new String[0]));
            } catch (Exception e) {
                showEmptyMessage();
            }
        } else {
            showEmptyMessage();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ops);
        Intent intent = getIntent();
        boolean verified = intent.getBooleanExtra("verified", false);
        String accessCode = intent.getStringExtra("userInput");

        // Access is allowed when the verified extra is true or the typed userInput equals the
        // configured access code.
        if (!verified && !accessCode.equals(getString(R.string.ops_access_code))) {
            finish();
        }

        preferences = new CacheStore(getApplicationContext());

        // The same key is later used by loadReport to count pending entries.
        reportJson = preferences.readCache(getString(R.string.preferences_reports_key));
        reportLines = new ArrayList<>();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
