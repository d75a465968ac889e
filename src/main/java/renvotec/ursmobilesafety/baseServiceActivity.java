/*
 * Shared base for the app's screens: onCreate turns the presence of named resources into feature
 * flags and creates the location manager, date-time helper, cache store and status checker.
 * onResume then checks GPS, automatic time and the checker's active state, and shows a
 * non-cancelable dialog for each failed check, each built only while its builder field is null.
 * Permissions flow through checkPermissions (request code 0x20EB, covering every enabled feature)
 * or requestLocation (code 99, fine location only), and onRequestPermissionsResult routes both
 * results back to requestLocation or onReady. Location fixes land in lastLocation through
 * onLocationChanged, and getLocationJson turns them into JSON text. Subclasses call
 * requestLocation and stopLocationUpdates around their own lifecycle and override onReady.
 */
package renvotec.ursmobilesafety;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renvotec.ursmobilesafety.storage.CacheStore;
import renvotec.ursmobilesafety.itemlocation.ItemLocationValidator;
import renvotec.ursmobilesafety.prefs.DateStore;
import renvotec.ursmobilesafety.location.DateTimeHelper;

/**
 * Base activity holding the location, permission and settings handling shared by the app's activities.
 */
public class baseServiceActivity extends AppCompatActivity implements android.location.LocationListener {

    /**
     * Checks whether the device date and time are set to automatic
     */
    public DateTimeHelper dateTimeHelper;

    /**
     * Android SDK location service manager
     */
    public LocationManager locationManager;

    /**
     * Resolves checklist item names against the user's location
     */
    public ItemLocationValidator itemLocationValidator;

    /**
     * last location attained
     */
    Location lastLocation;

    /**
     * Copied from lastLocation only when getLocationJson builds a location reply;
     * onLocationChanged does not update it.
     */
    double latitude;

    /**
     * Set together with latitude, from the same fix, in getLocationJson.
     */
    double longitude;

    /**
     * flag for GPS status
     */
    boolean gpsEnabled = false;

    /**
     * flag for network enabled status
     */
    boolean networkEnabled = false;

    /**
     * action id for update service
     */
    public String updateAction;

    boolean hasWarned = false;

    /**
     * Created in onCreate; relaunchIfBackgrounded reads its prompted flag and clears it.
     */
    public CacheStore cacheStore;

    /**
     * Created in onCreate. onResume shows the status dialog while isActive() is false, getTitle()
     * supplies that dialog's message, and ExitAppClickListener sets it inactive.
     */
    public DateStore statusChecker;

    private int retryCount = 0;

    private int maxRetries = 5;

    /**
     * Each builder doubles as an already-shown marker: its show method builds and shows a dialog
     * only while the field is null, so repeated onResume calls do not stack dialogs. Both buttons
     * of the location dialog reset locationDialog, while nothing in this class resets
     * dateTimeDialog or statusDialog.
     */
    public AlertDialog.Builder locationDialog = null;
    public AlertDialog.Builder dateTimeDialog = null;
    public AlertDialog.Builder statusDialog = null;

    /**
     * whether sound level detection is used
     */
    public boolean usesSoundLevel = false;

    /**
     * whether the sound level is also shown visually
     */
    public boolean usesVisualSoundIndicator = false;

    /**
     * Must be true, together with the cache store's prompted flag, for relaunchIfBackgrounded to
     * restart the screen; nothing in this class sets it.
     */
    public boolean backgrounded = false;

    /**
     * Like the feature flags around it, set true in onCreate when a resource with the matching
     * name exists in the package; the resource's value is not read.
     */
    public boolean usesAdverts = false;

    /**
     * Together with hasTelephony, adds SEND_SMS and READ_PHONE_STATE to the permissions asked for
     * and switches the permission dialog to its longer message.
     */
    public boolean usesSmsProjectLeader = false;

    /**
     * Taken from the device's telephony system feature in onCreate rather than from a resource.
     */
    public boolean hasTelephony = false;

    public boolean skipWorkReportScreen = false;

    public boolean usesRiskAnalysis = false;

    public boolean usesOepsModule = false;

    public boolean oepsUsesStopCards = false;

    public boolean usesSiteLocations = false;

    public boolean oepsStopCardsLanguageSensitive = false;

    public boolean isSafeClimbingVariant = false;

    public boolean isObservationFormVersion = false;

    public boolean hidesLmraButton = false;

    public boolean usesStaticThreeStateLmra = false;

    public boolean usesOrderPpe = false;

    /**
     * When set, onCreate also reads riskAnalysisReportThreshold and usesKinneySupportiveTexts;
     * otherwise both keep their defaults.
     */
    public boolean riskAnalysisCanSendReports = false;

    public boolean usesReportProcessIssue = false;

    /**
     * Stays 0 when the integer resource is absent or fails to read or parse.
     */
    public int riskAnalysisReportThreshold = 0;
    /**
     * On a read or parse failure this falls back to riskAnalysisReportThreshold, so onCreate must
     * handle the risk-analysis block first, as it does.
     */
    public int coronaAnalysisReportThreshold = 0;

    /**
     * Adds CAMERA to the permissions checkPermissions asks for.
     */
    public boolean usesQrVideoInstructions = false;

    public boolean usesKinneySupportiveTexts = false;

    /**
     * Only checked, and so only set, when usesCoronaRiskAnalysisVariant is set.
     */
    public boolean usesCoronaKinneySwapPosition = false;

    public boolean usesCoronaRiskAnalysisVariant = false;

    /**
     * Only checked when usesReportProcessIssue is set.
     */
    public boolean processIssueUsesCnf = false;
    public boolean disableReportIncident = false;

    public boolean kinneyNotificationInfoEnabled = false;

    /**
     * Shown from the 0x20EB result when a permission was denied and Android would still show a
     * rationale for one of them. It is non-cancelable, so the user has to choose retry or exit.
     */
    private void showPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String message = getString(R.string.You_need_to_allow_the_permission_for_location_access);

        // The longer message applies only when SMS to the project leader is both enabled and
        // possible on this device.
        if (this.hasTelephony && this.usesSmsProjectLeader) {
            message = getString(R.string.You_need_to_allow_the_permission_for_location_access_phone_and_audio);

        }

        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_retry,
                new ReloadDialogListener(this));

        builder.setNegativeButton(R.string.exit,
                new ExitAffinityListener(this));
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Options work as an optional flag: passing true as the first extra argument gives a short
     * toast, and no argument, false or a null array gives a long one. For example,
     * showToast("Saved", true) is short and showToast("Saved") is long.
     */
    public void showToast(String msg, Boolean... options) {
        Toast toast;
        if (options != null && options.length > 0 && options[0]) {
            toast = Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * This gets the location in json format.
     * @return location string
     */
    public String getLocationJson(boolean privateLocation) {
        // Returns either one of three error objects or {"location":{"lat":..,"long":..}}; a
        // private request returns before locationManager is touched.
        if (privateLocation) {
            return "{\"error\":\"Private location\"}";
        }
        // Provider states are read again on each call, so the answer follows the current settings
        // rather than those seen by requestLocation.
        gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            return "{\"error\":\"User did not have gps enabled\"}";
        } else {
            // A provider being on does not guarantee a fix; lastLocation holds only what the
            // last-known lookups or onLocationChanged supplied. For example, a fix at 52.1, 4.3
            // gives {"location":{"lat":52.1,"long":4.3}}.
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                return "{\"location\":{\"lat\":" + latitude + ",\"long\":" + longitude + "}}";
            } else {
                return "{\"error\":\"Could not get users location\"}";
            }

        }
    }

    /**
     * Required by LocationListener and left empty; onResume and getLocationJson read provider
     * state themselves instead of tracking it here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * When the users location is changed we need this handler to set the new
     * location
     *
     * @param location location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each fix from either subscribed provider replaces the previous one, so the newest update
        // wins.
        lastLocation = location;
        Log.i("LOC", "ChangedLoc");
    }

    /**
     * Shows the location dialog when no provider is on. Otherwise it requests fine location if
     * neither fine nor coarse is held, or else subscribes to updates and takes the last known fix.
     */
    public void requestLocation() {
        // getting GPS status
        gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off there is nothing to subscribe to, so the user gets the settings
        // dialog and no permission is requested.
        if (!gpsEnabled && !networkEnabled) {

            // show not available dialog
            showLocationDialog();

        } else {

            // Continues when either fine or coarse location is held. Only when both are missing is
            // fine location requested, and the answer returns to onRequestPermissionsResult under
            // code 99, which calls this method again on a grant.
            if (ContextCompat
                    .checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                    .checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            99);

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            99);
                }
                // the updates start once the permission is granted (onRequestPermissionsResult)
                return;
            }

            // Network updates every 10000 ms with no minimum distance. The cached network fix
            // seeds lastLocation so getLocationJson can answer before the first update arrives.
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            }

            if (gpsEnabled) {
                // GPS is subscribed only while lastLocation is still null at this point, so any
                // earlier fix, from the network lookup above or from a previous update, means GPS
                // is not subscribed.
                if (lastLocation == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 10000, 0, this);

                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    }
                }
            }
        }
    }

    /**
     * If the app has been backgrounded, restart the current activity.
     */
    public void relaunchIfBackgrounded() {
        Log.e("CurrentClass", this.getClass().getSimpleName());
        // Both conditions are needed; the prompted flag is cleared before relaunching so that one
        // prompt leads to one restart.
        if (backgrounded && cacheStore.isPrompted()) {

            cacheStore.clearPrompted();
            Log.e("Backgrounded", "Backgrounded");
            // Targets this same concrete subclass, so the screen that was backgrounded is the one
            // brought back.
            final android.content.Intent mainMenuIntent = new android.content.Intent(
                    this.getApplicationContext(), this.getClass());

            // SINGLE_TOP hands the intent to the existing instance when it is already at the top
            // of its task instead of creating another.
            mainMenuIntent.addFlags(
                    android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                            | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(mainMenuIntent);
        }

    }

    /**
     * Runs before any onResume, so dateTimeHelper, locationManager and statusChecker exist by the time
     * onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that it applies to the window the activity
        // creates.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        dateTimeHelper = new DateTimeHelper(this
                .getApplicationContext());

        //get the location manager
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        // Scoped by package name; for a package a.b the action is a.b.UPDATE_APK_STATE.
        updateAction = this.getApplicationContext().getPackageName() + ".UPDATE_APK_STATE";

        // getIdentifier returns 0 when no resource of that name and type exists, so every flag
        // here depends only on whether the resource is present in this build.
        if (getResources().getIdentifier("usesSoundLevelDetection", "string", this.getPackageName()) != 0) {
            this.usesSoundLevel = true;
        }

        if (getResources().getIdentifier("usesVisualSoundLevelIndicator", "string", this.getPackageName()) != 0) {
            this.usesVisualSoundIndicator = true;
        }

        if (getResources().getIdentifier("usesAdverts", "string", this.getPackageName()) != 0) {
            this.usesAdverts = true;
        }

        if (getResources().getIdentifier("usesSMSProjectLeader", "string", this.getPackageName()) != 0) {
            this.usesSmsProjectLeader = true;
        }

        if (getResources().getIdentifier("skipWorkReportScreen", "string", this.getPackageName()) != 0) {
            this.skipWorkReportScreen = true;
        }

        if (getResources().getIdentifier("usesRiskAnalysis", "string", this.getPackageName()) != 0) {
            this.usesRiskAnalysis = true;
        }

        if (getResources().getIdentifier("usesOEPSModule", "string", this.getPackageName()) != 0) {
            this.usesOepsModule = true;
        }
        if (getResources().getIdentifier("OEPSUsesStopCards", "string", this.getPackageName()) != 0) {

            this.oepsUsesStopCards = true;
        }
        if (getResources().getIdentifier("OEPSUsesSiteLocations", "string", this.getPackageName()) != 0) {

            this.usesSiteLocations = true;
        }

        if (getResources().getIdentifier("OEPSStopCardsLanguageSensitive", "string", this.getPackageName()) != 0) {
            this.oepsStopCardsLanguageSensitive = true;
        }

        if (getResources().getIdentifier("isSafeClimbingVariant", "string", this.getPackageName()) != 0) {
            this.isSafeClimbingVariant = true;
        }

        if (getResources().getIdentifier("isObservationFormVersion", "string", this.getPackageName()) != 0) {
            this.isObservationFormVersion = true;
        }

        if (getResources().getIdentifier("hidesLMRAButton", "string", this.getPackageName()) != 0) {
            this.hidesLmraButton = true;
        }

        if (getResources().getIdentifier("usesStaticThreeStateLmra", "string", this.getPackageName()) != 0) {
            this.usesStaticThreeStateLmra = true;
        }

        if (getResources().getIdentifier("usesOrderPPE", "string", this.getPackageName()) != 0) {
            this.usesOrderPpe = true;
        }

        if (getResources().getIdentifier("usesQRVideoInstructions", "string", this.getPackageName()) != 0) {
            this.usesQrVideoInstructions = true;
        }

        // The threshold is looked up as an integer resource, read through getString and parsed;
        // any exception during that resets it to 0.
        if (getResources().getIdentifier("riskAnalysisCanSendReports", "string", this.getPackageName()) != 0) {
            this.riskAnalysisCanSendReports = true;
            Integer reportThreshold = getResources().getIdentifier("riskAnalysisReportThreshold", "integer", this.getPackageName());
            if (reportThreshold != 0) {
                try {
                    this.riskAnalysisReportThreshold = Integer.parseInt(this.getString(reportThreshold));
                } catch (Exception ex) {
                    this.riskAnalysisReportThreshold = 0;
                }
            }


            // Nested, so this flag can only become true when riskAnalysisCanSendReports is set.
            if (getResources().getIdentifier("usesKinneySupportiveTexts", "string", this.getPackageName()) != 0) {
                this.usesKinneySupportiveTexts = true;
            }
        }


        if (getResources().getIdentifier("usesCoronaRiskAnalysisVariant", "string", this.getPackageName()) != 0) {
            this.usesCoronaRiskAnalysisVariant = true;
            Integer reportThreshold = getResources().getIdentifier("coronaAnalysisReportThreshold", "integer", this.getPackageName());
            if (reportThreshold != 0) {
                try {
                    this.coronaAnalysisReportThreshold = Integer.parseInt(this.getString(reportThreshold));
                } catch (Exception ex) {
                    // Falls back to the risk-analysis threshold, which is still 0 unless the block
                    // above parsed one.
                    this.coronaAnalysisReportThreshold = this.riskAnalysisReportThreshold;
                }
            }


            // Like the supportive-texts flag, this is only looked at inside its parent feature's
            // block.
            if (getResources().getIdentifier("usesCoronaKinneySwapExposureProbabilityVisualPosition", "string", this.getPackageName()) != 0) {
                this.usesCoronaKinneySwapPosition = true;
            }
        }

        if (getResources().getIdentifier("usesReportProcessIssue", "string", this.getPackageName()) != 0) {
            this.usesReportProcessIssue = true;

            // Only checked when the process-issue report is enabled.
            if (getResources().getIdentifier("processIssueUsesCNF", "string", this.getPackageName()) != 0) {
                this.processIssueUsesCnf = true;
            }

        }

        if (getResources().getIdentifier("disableReportIncident", "string", this.getPackageName()) != 0) {
            this.disableReportIncident = true;
        }

        // Must be set before checkPermissions or showPermissionDialog run, since both combine it
        // with usesSmsProjectLeader.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            this.hasTelephony = true;
        }

        if (getResources().getIdentifier("kinneyNotificationInfoEnabled", "string", this.getPackageName()) != 0) {
            this.kinneyNotificationInfoEnabled = true;
        }

        // Created last, but still before onResume, which calls statusChecker.isActive(), and
        // before any relaunchIfBackgrounded call.
        cacheStore = new CacheStore(this.getApplicationContext());

        itemLocationValidator = new ItemLocationValidator();

        statusChecker = new DateStore(this.getApplicationContext());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only GPS is checked here, so the dialog appears when GPS is off even if the network
        // provider is on; requestLocation accepts either provider.
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDialog();
        }

        // Each of these dialogs is guarded by its builder field, so resuming again while one is up
        // does not show a second copy.
        if (!dateTimeHelper.isAutoTimeEnabled()) {
            showDateTimeDialog();
        }

        if (!statusChecker.isActive()) {
            showStatusDialog();
        }
    }

    /**
     * Called once the required permissions are in place.
     */
    public void onReady() {
    }


    /**
     * Handles the results of the requests made by requestLocation and checkPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("REQPERM", "Permission callback called-------");
        // Two request codes arrive here: 99 from requestLocation and 0x20EB from checkPermissions.
        switch (requestCode) {
            // Must match the request code used in requestLocation.
            case 99:
                // A grant of the first requested permission runs requestLocation again, which now
                // passes its permission check and subscribes; a denial does nothing more.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                break;
            case 0x20EB: {
                // The map starts with every permission the enabled features use marked as granted,
                // and the loop overwrites the entries for the permissions actually requested. For
                // example, if only CAMERA was requested and denied, the map holds fine location as
                // granted and CAMERA as denied.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the permissions in use
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                if (this.usesSmsProjectLeader && this.hasTelephony) {
                    perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                }

                if (this.usesSoundLevel) {
                    perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                }

                if (this.usesQrVideoInstructions) {
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                }

                // Fill with results
                if (grantResults.length > 0) {
                    boolean hasPermissionDenied = false;

                    // Walks the permissions and results arrays in parallel; a single denial
                    // anywhere sends the flow to the retry-or-settings branch.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) hasPermissionDenied = true;
                    }

                    // Only when every requested permission was granted does the screen check GPS
                    // and call onReady.
                    if (!hasPermissionDenied) {
                        // All Permissions Granted
                        Log.d("PERMS", "All services permission granted");

                        //check for location on load
                        if (!locationManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showLocationDialog();
                        }

                        onReady();

                    } else {
                        // Permission Denied
                        Log.d("PERMS", "Some permissions are not granted ask again ");

                        // askAgain is set when Android would show a rationale for any permission
                        // in the map. That is true after an ordinary denial and false once the
                        // user chose not to be asked again, and it is false for permissions
                        // already granted.
                        boolean askAgain = false;

                        for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                            Log.e("Key", entry.getKey());
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                                askAgain = true;
                            }
                        }

                        // A rationale is possible, so the user is asked again through the dialog;
                        // otherwise a request would be answered without being shown, so the user
                        // is sent to the settings page.
                        if (askAgain) {
                            showPermissionDialog();
                        } else {
                            //Never ask again
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                            // Opens this app's details page in system settings, where permissions
                            // can be enabled by hand; NEW_TASK starts that page in its own task.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }

            }
        }
    }

    /**
     * Collects every permission that enabled features need and that is not yet held, then asks for
     * all of them in one request with code 0x20EB. It returns false while a request is pending,
     * with the answer arriving in onRequestPermissionsResult, and true when nothing is missing.
     * For example, with usesSoundLevel on, location granted and audio not granted, the list is
     * [RECORD_AUDIO] and the result is false.
     */
    public boolean checkPermissions() {
        Log.d("-------REQPERM", "******CHECKPERMS******");
        // Only fine location counts here, whereas requestLocation is satisfied by coarse location
        // too.
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (this.usesSmsProjectLeader && this.hasTelephony) {
            int messagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
            int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if (messagePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
            }

            if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
        }


        if (this.usesSoundLevel) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }
        }

        if (this.usesQrVideoInstructions) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
        }


        // The list's size sets the array length, so toArray fills it in place without allocating
        // another.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 0x20EB);
            return false;
        }

        return true;
    }


    /**
     * Undoes keepScreenOn; the flag is held by this activity's window only.
     */
    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * On API 23 and above, runtime permissions come first: if any are missing the method returns
     * and onReady is left to the permission callback, and if none are missing it goes to onReady
     * without checking GPS. Below 23 it only shows the location dialog when GPS is off, then calls
     * onReady.
     */
    public void checkLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 23) {

            if (!checkPermissions()) {
                return;
            }

        } else if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationDialog();
        }


        onReady();
    }

    /**
     * Keeps the display on while this activity's window is visible, until clearKeepScreenOn is
     * called.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A non-cancelable note with a single OK button. It is not tracked in a field, so each call
     * shows another copy.
     */
    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = this.getString(R.string.note);

        String body = this.getString(R.string.legislation_unavailable);

        builder.setTitle(title);

        builder.setMessage(body);

        builder.setCancelable(false);

        // On pressing OK button
        builder.setPositiveButton(R.string.action_ok,
                new DismissListener(this));

        builder.create();

        builder.show();

    }

    public void showDateTimeDialog() {

        // Shown at most once per activity instance from this class, since nothing here resets
        // dateTimeDialog.
        if (dateTimeDialog == null) {
            dateTimeDialog = new AlertDialog.Builder(this);

            dateTimeDialog.setMessage(R.string.you_need_to_set_date_and_time_to_automatic_to_use_app_features);
            dateTimeDialog.setCancelable(false);

            dateTimeDialog.setPositiveButton(R.string.open_settings,
                    new DateSettingsListener(this));

            dateTimeDialog.setNegativeButton(R.string.exit,
                    new ExitProcessListener(this));

            AlertDialog d = dateTimeDialog.create();

            d.show();
        }
    }

    public void showStatusDialog() {

        if (statusDialog == null) {
            statusDialog = new AlertDialog.Builder(this);

            statusDialog.setTitle(R.string.sync_settings_dialog_title);


            // The message text comes from the status checker rather than from a fixed resource.
            statusDialog.setMessage(statusChecker.getTitle());

            statusDialog.setCancelable(false);

            statusDialog.setPositiveButton(R.string.confirm,
                    new SyncConfirmListener(this));

            // The exit choice marks the checker inactive before the process ends.
            statusDialog.setNegativeButton(R.string.exit,
                    new ExitAppClickListener(this));

            AlertDialog d = statusDialog.create();

            d.show();
        }
    }


    public void showLocationDialog() {
        // Both buttons reset locationDialog to null, so after either choice the next onResume with
        // GPS off shows the dialog again.
        if (locationDialog == null) {
            locationDialog = new AlertDialog.Builder(
                    this);

            locationDialog.setMessage(R.string.cant_get_your_location);

            locationDialog.setCancelable(false);

            locationDialog.setPositiveButton(R.string.open_settings,
                    new LocationSettingsClickListener(this));

            locationDialog.setNegativeButton("Cancel",
                    new CancelDialogClickListener(this));

            AlertDialog gpsDialog = locationDialog.create();

            gpsDialog.show();
        }
    }

    /**
     * Called by subclasses when they stop, so that fixes do not keep arriving while the screen is
     * hidden.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            if (ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            // Removes every update registered with this activity as listener, from both providers
            // at once.
            locationManager.removeUpdates(this);
        }
    }

}
