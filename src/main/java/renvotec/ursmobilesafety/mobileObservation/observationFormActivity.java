/*
 * Builds an observation form: project pickers filled from a cached config file, fixed location and
 * ADT lists, a date field and one attachable image. onCreate must call initSpinners, initDateField
 * and initImageControls before the submit button is wired, because the listeners and previews
 * depend on the views and maps those methods create. The config JSON array is sorted into
 * level-one, level-two and email option maps by each entry's flags. Every spinner reports to
 * onItemSelected, which keeps selectedLevelOne, selectedLevelTwo and selectedEmail pointing at the
 * chosen project's JSON object. Picked images come back through onActivityResult and are shown as
 * thumbnails.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.BaseActivity;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;
import renvotec.ursmobilesafety.picker.DatePickerFragment;

/**
 * One instance acts as the date picker's callback and as the single selection listener for all
 * five spinners, which onItemSelected tells apart by view id.
 */
public class observationFormActivity extends BaseActivity implements DatePickerFragment.DateChosenListener, AdapterView.OnItemSelectedListener {

    //Layout controls
    private Spinner spinnerLevel1;
    private Spinner spinnerLevel2;
    private Spinner spinnerEmail;

    /**
     * Options map spinner keys to labels. LinkedHashMap keeps insertion order, so the placeholder
     * put first always sits at position 0, the default selection.
     */
    private LinkedHashMap<String, String> levelOneOptions;
    /**
     * Maps a project key to that project's full config object, so a selection can be resolved back
     * to its JSON.
     */
    private HashMap<String, JSONObject> levelOneObjects;

    private LinkedHashMap<String, String> levelTwoOptions;
    private HashMap<String, JSONObject> levelTwoObjects;

    private LinkedHashMap<String, String> emailOptions;
    private HashMap<String, JSONObject> emailObjects;

    private Spinner locationSpinner;
    private Spinner adtSpinner;

    private LinkedHashMap<String, String> locationOptions;
    private LinkedHashMap<String, String> adtOptions;

    /**
     * Keys are "img_" plus imageCounter. The value order drives the order of the preview
     * thumbnails.
     */
    private HashMap<String, Uri> selectedImages;
    private TextView imagesLabel;

    private TextView dateText;

    private Button dateButton;
    private Button addImagesButton;
    private Button submitButton;

    //Picker Popups
    DatePickerFragment datePicker;
    //Loaded Data
    private File configFile;
    /**
     * Stays null while the placeholder is selected or nothing is selected.
     */
    private JSONObject selectedLevelOne = null;
    private JSONObject selectedLevelTwo = null;
    private JSONObject selectedEmail = null;
    //Adapters for the maps.
    private FilterableMapAdapter adapterLevelOne = null;
    private FilterableMapAdapter adapterLevelTwo = null;
    private FilterableMapAdapter adapterEmail = null;

    private FilterableMapAdapter adapterLocation = null;
    private FilterableMapAdapter adapterAdt = null;
    //Other variables..
    private int imageCounter = 0;
    private String observationDate = null;
    private boolean initialized = false;

    Context context = this;
    /**
     * Defaults the date to the current time as formatted by dateTimeHelper, shows it, and wires
     * the button to the picker.
     */
    private void initDateField() {
        observationDate = dateTimeHelper.formatDate(dateTimeHelper.currentUnixTime());
        dateText = findViewById(R.id.dateChosenTV);
        dateButton = findViewById(R.id.dateChooserButton);

        updateDateText();

        datePicker = new DatePickerFragment();
        dateButton.setOnClickListener(new DatePickerClickListener(this));
    }

    /**
     * The chosen images return asynchronously to onActivityResult, matched by request code 1930.
     */
    private void initImageControls() {
        imagesLabel = findViewById(R.id.imagesChosenLabel);
        addImagesButton = findViewById(R.id.imageAddButton);
        selectedImages = new LinkedHashMap();
        addImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                // Multiple selection is only requested where the platform supports it.
                // onActivityResult still keeps at most one image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,getString(R.string.pickImage)), 1930);
            }
        });
    }

    private void initSpinners() {
        // The config lives in a private app directory. If the file is absent, only the placeholder
        // options are shown.
        configFile = new File(this.getDir(this.getString(R.string.filePath),MODE_PRIVATE),this.getString(R.string.configFileName));
        JSONArray leadersJson = null;

        spinnerLevel1 = findViewById(R.id.spinnerLevel1);
        levelOneOptions = new LinkedHashMap<>();
        levelOneOptions.put(this.getString(R.string.MainSelect),this.getString(R.string.MainSelectTitle));
        levelOneObjects = new HashMap<>();

        spinnerLevel2 = findViewById(R.id.spinnerLevel2);
        levelTwoOptions = new LinkedHashMap<>();
        levelTwoOptions.put(this.getString(R.string.MainSelect),this.getString(R.string.MainSelectTitle));
        levelTwoObjects = new HashMap<>();

        spinnerEmail = findViewById(R.id.spinnerEmail);
        emailOptions = new LinkedHashMap<>();
        emailOptions.put(this.getString(R.string.MainEmail),this.getString(R.string.MainEmailTitle));
        emailObjects = new HashMap<>();

/**
 * Checks if the file exists, if it doesn't exist nothing is done,
 * if it does exist we try to load it.
 * */
        if(configFile.exists()){
            // Reads the whole file into one buffer sized by available() and parses it as a UTF-8
            // JSON array. Any failure leaves leadersJson null, so the spinners keep only their
            // placeholders.
            try{//Tries to load from the directory
                FileInputStream inpS = new FileInputStream(configFile);
                byte[] buffer = new byte[inpS.available()];
                inpS.read(buffer);
                inpS.close();
                leadersJson = new JSONArray(new String(buffer, "UTF-8"));
            }catch(Exception e){
                leadersJson = null;
            }
            if(leadersJson!=null){
                // A JSONException in any entry, such as a missing name or key, ends the loop.
                // Projects added before it stay in the maps and later ones are skipped.
                try {
                    for (int i = 0; i < leadersJson.length(); i++) {
                        String projectName = leadersJson.getJSONObject(i).getString("name");
                        String projectKey = leadersJson.getJSONObject(i).getString("key");

                        // The whole project object is stored so later selections can hand back its
                        // full JSON.
                        JSONObject processingObject = leadersJson.getJSONObject(i);

                        //Check that this project accepts field observer reports.
                        if(leadersJson.getJSONObject(i).has("enableAsObserver")) {
                            Log.i("BSFOUND", "GO HERE");
                            // Reached only when enableAsObserver is present. A false value skips
                            // the level lists but still lets the email check below run.
                            Boolean enableAsObs = leadersJson.getJSONObject(i).getBoolean("enableAsObserver");
                            Log.i("xx",leadersJson.getJSONObject(i).toString());
                            if (enableAsObs) {

                                Log.i("BSFOUND", "ALL SYSTEMS GO");

                                //Now check if this project has multiple levels of observations and add them.
                                if (leadersJson.getJSONObject(i).has("observerLevels")) {
                                    Log.i("BSFOUND", "LEVELS ARE GO");

                                    JSONArray levelsDetermined = leadersJson.getJSONObject(i).getJSONArray("observerLevels");

                                    if (levelsDetermined.length() > 0) {
                                        Log.i("LEVELS ->", levelsDetermined.toString());

                                        for (int lvlNo = 0; lvlNo < levelsDetermined.length(); lvlNo++) {

                                            // Each entry of observerLevels must be an integer. For
                                            // example, [1,2] puts the project in both the
                                            // level-one and level-two lists, while values other
                                            // than 1 or 2 are ignored.
                                            int currLevel = levelsDetermined.getInt(lvlNo);

                                            Log.i("BSFOUND", "CURR LEVEL " + currLevel);

                                            switch (currLevel) {
                                                case 1:
                                                    Log.i("CSE 1", "ADDING 1");
                                                    // A repeated key overwrites the earlier project but
                                                    // keeps its original list position.
                                                    levelOneOptions.put(projectKey, projectName);
                                                    levelOneObjects.put(projectKey, processingObject);
                                                    break;
                                                case 2:
                                                    Log.i("CSE 2", "ADDING 2");
                                                    levelTwoOptions.put(projectKey, projectName);
                                                    levelTwoObjects.put(projectKey, processingObject);
                                                    break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        // The email list is decided independently of the observer flags, so a
                        // project can appear in the email list alone.
                        if(leadersJson.getJSONObject(i).has("enableForEmail")) {
                            if(Boolean.valueOf(leadersJson.getJSONObject(i).getBoolean("enableForEmail"))) {
                                emailOptions.put(projectKey, projectName);
                                emailObjects.put(projectKey, processingObject);
                            }
                        }
                    }
                }catch(JSONException j){}
            }
        }

        // All five spinners follow the same pattern: a FilterableMapAdapter over the ordered map,
        // the dropdown layout, then this activity as listener.
        adapterLevelOne = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, levelOneOptions);
        adapterLevelOne.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerLevel1.setAdapter(adapterLevelOne);
        spinnerLevel1.setOnItemSelectedListener(this);

        adapterLevelTwo = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, levelTwoOptions);
        adapterLevelTwo.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerLevel2.setAdapter(adapterLevelTwo);
        spinnerLevel2.setOnItemSelectedListener(this);

        adapterEmail = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, emailOptions);
        adapterEmail.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerEmail.setAdapter(adapterEmail);
        spinnerEmail.setOnItemSelectedListener(this);

        locationSpinner = findViewById(R.id.spinnerSafetyLocation);
        locationOptions = new LinkedHashMap<>();

        // The placeholder key "NOLS" is the first entry. The other entries use their label as
        // their key.
        locationOptions.put("NOLS",this.getString(R.string.MainLocationTitle));
        locationOptions.put("CO OFFICES","CO OFFICES");
        locationOptions.put("PLANT A1 BELGIUM","PLANT A1 BELGIUM");
        locationOptions.put("PLANT X2 USA","PLANT X2 USA");

        adapterLocation = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, locationOptions);
        adapterLocation.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

        locationSpinner.setAdapter(adapterLocation);
        // No case in onItemSelected handles this spinner, so only the logging at its end runs.
        locationSpinner.setOnItemSelectedListener(this);

        adtSpinner = findViewById(R.id.adtCode);
        adtOptions = new LinkedHashMap<>();

        // "NOADT" is the placeholder key, shown with a localized title, and comes first so it is
        // the default.
        adtOptions.put("NOADT",this.getString(R.string.adt_0));
        adtOptions.put("STOP Observation (FO-HSE-015/19)","STOP Observation (FO-HSE-015/19)");
        adtOptions.put("STOP Observation (FO-HSE-012/06)","STOP Observation (FO-HSE-012/06)");
        adtOptions.put("STOP Observation (FO-HSE-005/01)","STOP Observation (FO-HSE-005/01)");

        adapterAdt = new FilterableMapAdapter(this, android.R.layout.simple_spinner_item, adtOptions);
        adapterAdt.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);

        adtSpinner.setAdapter(adapterAdt);
        adtSpinner.setOnItemSelectedListener(this);

    }

    private void updateDateText() {
        dateText.setText(observationDate);
    }

    /**
     * True once at least one image is held.
     */
    final Boolean hasSelectedImages(){
        if(selectedImages.size()>=1){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Rebuilds every thumbnail from scratch, so it must run after each add or remove to keep the
     * previews, label and button in sync.
     */
    private void refreshImagePreviews(){
        Log.e("OBJ",selectedImages.toString());
        ViewGroup layout = findViewById(R.id.imagePreviewLayout);
        layout.removeAllViews();
        for(String key : selectedImages.keySet()){
            try {
                // Decodes the full image from its content URI. An image that fails to load or
                // scale is silently left out, while the others still render.
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImages.get(key));
                // Forces 200 by 200 pixels regardless of aspect ratio, with filtering off.
                Bitmap scaled = Bitmap.createScaledBitmap(originalBitmap,200,200,false);
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 10, 0);
                imageView.setLayoutParams(lp);
                // The tag carries the map key, so the long-click listener can identify which image
                // to remove.
                imageView.setTag(key);
                imageView.setOnLongClickListener(new ImageLongClickListener(this));
                imageView.setImageBitmap(scaled);
                layout.addView(imageView);
            }catch(Exception e){

            }
        }
        // The label is shown only when images exist. The checks run in order, so the final rule
        // decides the add button's visibility.
        if(selectedImages.size()>0){
            imagesLabel.setVisibility(View.VISIBLE);
            addImagesButton.setVisibility(View.VISIBLE);
        }
        if(selectedImages.size()<=0){
            imagesLabel.setVisibility(View.GONE);
            addImagesButton.setVisibility(View.VISIBLE);
        }
        //Only one image is allowed, so hide the add button once it is chosen.
        if(selectedImages.size()>=1){
            addImagesButton.setVisibility(View.GONE);
        }
    }
    /**
     * Does not refresh the previews; callers must call refreshImagePreviews afterwards.
     */
    private void addImage(Uri imageUri){
        selectedImages.put("img_"+imageCounter,imageUri);
        imageCounter+=1;
    }

    /**
     * Refreshing after removal brings the add button back once the map is empty.
     */
    final void removeImage(String key){
        selectedImages.remove(key);
        refreshImagePreviews();
    }
    @Override
    public void onDateChosen(String date) {
        Log.e("DATE PICKED ->",date);
        // Stores the picker's string as given and then shows it.
        observationDate = date;
        updateDateText();
    }
    @Override
    public void onDateCancel() {
        Log.i("canceled","DP CANCELED !!!");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one used when the picker was launched, and a cancelled
        // or empty result is ignored.
        if(resultCode == RESULT_OK && requestCode == 1930 && data != null){
            Log.e("DATA FOUND",data.toString());
            // A single pick arrives in getData and is added without the size check. Multiple picks
            // arrive in getClipData instead.
            if(data.getData()!= null){
                Log.e("DTA","ONE IMAGE");
                Log.e("PATH 1",data.getData().toString());
                addImage(data.getData());
            }else if(data.getClipData()!= null){
                Log.e("detected","data ");
                Log.e("++data",""+data.getClipData().getItemCount());
                Log.e("++count",""+data.getClipData().getItemCount());

                for(int i =0;i<data.getClipData().getItemCount();i++){
                    // Only the first clip item is added when none are held yet. For example, with
                    // three items picked and an empty map, only item 0 is kept.
                    if(selectedImages.size()<1) {
                        Log.e("Location  = ",data.getClipData().getItemAt(i).getUri().toString());
                        Log.e("Size ??",""+selectedImages.size());
                        addImage(data.getClipData().getItemAt(i).getUri());
                    }
                }
            }
            // Runs once after all additions so the previews reflect the new set.
            refreshImagePreviews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_observation_form);

        initSpinners();

        initDateField();

        initImageControls();

        initialized = true;

        // The submit button only opens showInfoDialog. No form values are passed to it here.
        submitButton = findViewById(R.id.submitToServerButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Spinners are told apart by view id. Location and ADT match no case and fall through to
        // the logging.
        switch(adapterView.getId()){
            case R.id.spinnerLevel1:
                Log.i("SPIN1","SELECTION DETECTED");
                // Sets the selection again to the reported position so getSelectedItem returns the
                // entry just chosen.
                spinnerLevel1.setSelection(i);

                // The FilterableMapAdapter items are treated as map entries, whose keys are the
                // option keys.
                Map.Entry selection = (Map.Entry) spinnerLevel1.getSelectedItem();

                // Choosing the placeholder clears the stored project and returns early, skipping
                // the logging below.
                if(selection.getKey().equals(this.getString(R.string.MainSelect))){
                    selectedLevelOne = null;
                    return;
                }
                // Resolves the option key back to the project's full JSON object loaded by
                // initSpinners.
                selectedLevelOne = levelOneObjects.get(selection.getKey());
                break;
            case R.id.spinnerLevel2:
                Log.i("SPIN2","SELECTION DETECTED");
                spinnerLevel2.setSelection(i);

                Map.Entry selectionTwo = (Map.Entry) spinnerLevel2.getSelectedItem();

                if(selectionTwo.getKey().equals(this.getString(R.string.MainSelect))){
                    selectedLevelTwo = null;
                    return;
                }
                selectedLevelTwo = levelTwoObjects.get(selectionTwo.getKey());
                break;
            case R.id.spinnerEmail:
                Log.i("SPIN3","SELECTION DETECTED");
                spinnerEmail.setSelection(i);

                Map.Entry selectionEmail = (Map.Entry) spinnerEmail.getSelectedItem();

                if(selectionEmail.getKey().equals(this.getString(R.string.MainEmail))){
                    selectedEmail = null;
                    return;
                }
                selectedEmail = emailObjects.get(selectionEmail.getKey());
                break;
        }
        if(selectedLevelOne!=null) {Log.e("Selected 1", selectedLevelOne.toString());}
        if(selectedLevelTwo!=null) {Log.e("Selected 2", selectedLevelTwo.toString());}
        if(selectedEmail!=null) {Log.e("Selected 2", selectedEmail.toString());}
    }

    /**
     * Clears only the stored object for the spinner that lost its selection. Location and ADT are
     * not tracked.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch(adapterView.getId()){
            case R.id.spinnerLevel1:
            selectedLevelOne = null;
            break;
            case R.id.spinnerLevel2:
            selectedLevelTwo = null;
            break;
            case R.id.spinnerEmail:
            selectedEmail = null;
            break;
        }
    }
}
