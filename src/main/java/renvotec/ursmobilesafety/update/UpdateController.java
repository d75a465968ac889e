/*
 * Coordinates self-updates. A version check, against the server or the stored archive, finds a
 * newer version. scheduleDownload then runs DownloadRunnable on a worker thread, which either
 * reuses a matching archive or calls startDownload; DownloadCallback turns the resulting
 * DownloadTask outcome into an install-prompt broadcast. The busy flag allows one download at a
 * time. Postponements and the failed-attempt count live in UpdatePrefs, and reportInstalledVersion
 * tells the server when the running version differs from the last one reported.
 */
package renvotec.ursmobilesafety.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.DateTimeHelper;
import renvotec.ursmobilesafety.net.GetRequestTask;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

public class UpdateController {
    private Context context;
    private File updateFile;
    private String versionUrl;
    private String broadcastAction;
    private String directory;
    /**
     * Once the stored postpone count reaches this value, notified downloads stop and only a failed
     * install popup is broadcast.
     */
    private int postponeLimit = 20;
    private UpdatePrefs prefs;
    UpdateFileManager fileManager;
    private PhoneNumberStore account;
    private DateTimeHelper dateTimeHelper;
    /**
     * Set before a download task starts and cleared only when its callback runs, so overlapping
     * startDownload calls are dropped.
     */
    private Boolean busy = false;

    public UpdateController(Context ctx, String action){
        this.context = ctx;
        this.versionUrl = this.context.getString(R.string.dl_title);
        this.prefs = new UpdatePrefs(this.context);
        this.dateTimeHelper = new DateTimeHelper(this.context);
        this.fileManager = new UpdateFileManager(this.context);
        this.directory = this.fileManager.getDirectory();
        this.updateFile = this.fileManager.getFinalFile();
        this.broadcastAction = action;
        this.account = new PhoneNumberStore(this.context);
    }

    public void reportInstalledVersion(){
        // Nothing is checked or reported without a saved phone number, which the reporter sends as
        // the user token.
        if(this.account.getSavedNumber() == null) return;
        Log.e("CHECKING VERSION", "LOOKING FOR CHANGES");
        UpdateReporter reporter = new UpdateReporter(this.context);

        String installedVersionName = this.prefs.getVersionName();
        Long installedVersionCode = this.prefs.getVersionCode();

        // Reports when no version has been saved yet, or when the saved name or code differ from
        // the running package; the saved code defaults to -1, never null. A successful report
        // saves the running version, so later calls stay quiet until it changes.
        if(installedVersionName == null
            || !installedVersionName.equals(this.fileManager.getVersionName())
                || !installedVersionCode.equals(this.fileManager.getVersionCode())){

            Log.e("CHECKING VERSION", "REQUIRED UPDATE !!!!");
            reporter.report();
        }
    }

    public Long getInstalledVersionCode(){
        return this.fileManager.getVersionCode();
    }

    public String getInstalledVersionName(){
        return this.fileManager.getVersionName();
    }

    public int getPostponeLimit(){
        return this.postponeLimit;
    }

    public boolean shouldPromptInstall() {
        Boolean shouldPrompt = true;
        // Prompting is held back only while a postponement is set and the helper says its
        // until-time has not expired. A missing until-time reads as the epoch default.
        if (this.prefs.isPostponed()) {
            String expiresOn = this.prefs.getPostponedUntil();

            if (this.dateTimeHelper.isNotExpired(expiresOn)) {
                shouldPrompt = false;
            }
        }

        return shouldPrompt;
    }

    public void checkForNewVersion(Boolean notify, Boolean askServer){
        if(this.account.getSavedNumber() == null) return;

        // With askServer the version endpoint decides, asynchronously. Without it, the already
        // downloaded final archive is compared with the installed package, and a newer one always
        // broadcasts with notify forced to true. With no archive the name is null and
        // isNewerVersion returns false.
        if(askServer){
            new VersionCheckCallback(this.context, this.fileManager.getVersionName(),
                    this.fileManager.getVersionCode(), this.versionUrl, notify)
                    .startVersionRequest();
        }
        else{
            UpdateFileManager fm = this.fileManager;

            if(fm.isNewerVersion(fm.getArchiveVersionName(),
                    fm.getArchiveVersionCode())){
                this.showInstallPopup(true, true);
            }
        }
    }

    public void startDownload(String checksum, Boolean notify){
        Log.e("GO", "READY FOR DOWNLOADING...");
        // Only notified attempts are capped. For example, with 20 postponements recorded and
        // notify true, no download starts and a failed popup is broadcast; silent calls download
        // regardless.
        if (notify && this.prefs.getPostponeCount() >= this.getPostponeLimit()) {
            Log.e("STOP", "LIMIT REACHED");
            this.showInstallPopup(notify, false);
        }
        else{
            if(!this.busy) {
                Log.e("UPDATING ???", "WTF");
                this.busy = true;
                new DownloadCallback(checksum, this.context, notify).startDownloadTask();
            }
            else{
                Log.e("SORRY", "I am Busy");
            }
        }
    }

    public void scheduleDownload(String checksum, Boolean notify){
        Log.i("DLVFR", "REACHED = " + checksum);
        // A new thread is used because DownloadRunnable hashes the stored archive before deciding.
        new Thread(new DownloadRunnable(this, checksum, notify)).start();
    }

    public void showInstallPopup(Boolean notify, Boolean successful){
        Log.i("PIPOPUP", "OPEN INSTALL POPUP");
        Log.i("PIPOPUP", this.broadcastAction);
        // Without notify nothing is sent, which keeps background checks silent. DOWNLOAD_SUCESSFUL
        // tells receivers of broadcastAction whether an archive is ready to install.
        if(notify) {
            Intent intent = new Intent();
            intent.setAction(this.broadcastAction);
            intent.putExtra("DOWNLOAD_SUCESSFUL", successful);
            this.context.sendBroadcast(intent);
        }
    }

    private void handleFailure(Boolean notify){
        if (notify) {
            // Each failed notified download counts as one postponement toward postponeLimit.
            this.prefs.incrementPostponeCount();
            this.showInstallPopup(notify, false);
        }
    }

    private class DownloadCallback implements ResultCallback<String>{
        private Context context;
        private String checksum;
        private String fileUrl;
        private Boolean showPopup;
        public DownloadCallback(String checksum, Context ctx, Boolean notify){
            this.checksum = checksum;
            this.context = ctx;
            this.fileUrl = this.context.getString(R.string.dl_vf_title);
            this.showPopup = notify;
        }

        /**
         * The archive URL comes from a string resource. The task runs in non-direct mode with no
         * action, so it checks against the version-check checksum and sends no progress
         * broadcasts.
         */
        private void startDownloadTask(){
            new DownloadTask(this.context, this.fileUrl, this.checksum,
                    UpdateController.this.directory, this, false, null)
                    .execute("");
        }

        @Override
        public void onResult(String result, String tag) {
            try {
                JSONObject resultObj = new JSONObject(result);
                String status = resultObj.getString("status");

                //We have a new APK to install...
                if (status.equals("success")) {
                    Log.i("SUCCESS....", "ALL GOOD");

                    // Only a notified success resets the count, mirroring handleFailure, which
                    // counts only notified failures.
                    if(this.showPopup){
                        UpdateController.this.prefs.resetPostponeCount();
                    }

                    UpdateController.this.showInstallPopup(this.showPopup, true);
                } else {
                    handleFailure(this.showPopup);
                }
            }
            catch(JSONException ex){
                ex.printStackTrace();
                handleFailure(this.showPopup);
            }
            // Cleared after both success and failure, including unparseable results, so the next
            // startDownload can run.
            UpdateController.this.busy = false;
        }
    }

    public void postpone(String unit, int amount){
        SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateTimeHelper.getDateTimeFormat());
        Calendar cal = Calendar.getInstance();

        // For example, unit HOURS with amount 2 stores the time two hours from now in the helper's
        // date-time format; an unknown unit stores the current time.
        switch(unit){
            case "MINUTES":
                cal.add(Calendar.MINUTE, amount);
            break;
            case "HOURS":
                cal.add(Calendar.HOUR, amount);
            break;
            case "DAYS":
                cal.add(Calendar.DATE, amount);
            break;
        }

        Log.e("RPP", "POSTPONING");
        String date = dateFormat.format(cal.getTime());

        this.prefs.setPostponedUntil(date);
    }

    public void openInstaller(){
        File file = this.updateFile;
        Log.e("FILE LOC", file.getAbsolutePath());
        Intent install;
        // From Android N the installer needs a content URI from the FileProvider whose authority
        // is the package name plus .update_file_provider, with read permission granted; a file URI
        // there throws FileUriExposedException. Older versions take the plain file URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this.context.getApplicationContext(),
                    this.context.getApplicationContext().getPackageName() +
                            ".update_file_provider", file);

            install = new Intent(Intent.ACTION_VIEW, uri);
            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        this.context.startActivity(install);
    }

    private class VersionCheckCallback implements ResultCallback<String>{
        private Context context;
        private String versionUrl;
        private String installedVersionName;
        private Long installedVersionCode;
        private Boolean showPopup;

        public VersionCheckCallback(Context ctx, String versionName,
                                    Long versionCode, String versionUrl, Boolean notify){
            this.context = ctx;
            this.installedVersionName = versionName;
            this.installedVersionCode = versionCode;
            this.versionUrl = versionUrl;
            this.showPopup = notify;
        }

        private void startVersionRequest(){
            new GetRequestTask(this.context, this.versionUrl, null, this)
                .execute("");
        }

        @Override
        public void onResult(String result, String tag) {
            try{
                JSONObject resultObj = new JSONObject(result);
                Log.e("RESULT", result);
                String status = resultObj.getString("status");

                //We have a new APK to install...
                if(status.equals("success")){
                    String newName = resultObj.getString("version_name");
                    Long newCode = Long.valueOf(-1);
                    // getLong throws JSONException when version_code is missing or not a number,
                    // which ends in the catch with no download.
                    newCode = resultObj.getLong("version_code");

                    String checksum = resultObj.getString("checksum");
                    Log.i("V_N", "Version Name " + newName);
                    // Only a strictly newer name, or an equal name with a higher code, schedules
                    // the download. The checksum is handed on for DownloadRunnable and
                    // DownloadTask to verify.
                    if(fileManager.isNewerVersion(newName, newCode)){
                        UpdateController.this.scheduleDownload(checksum, this.showPopup);
                    }
                }
            }
            catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }
}
