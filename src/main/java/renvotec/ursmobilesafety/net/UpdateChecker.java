package renvotec.ursmobilesafety.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;

/**
 * An UpdateChecker checks the server for updates of questions, checklists and leaders.
 * The UpdateChecker ensures localized files are all updated with respect the language activated.
 */
public class UpdateChecker {
    private Context context;
    private String currentTarget;

    private String prefKey;
    private File downloadFile;
    private String remoteUrl;
    private String downloadUrl;

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private String prefsName;

    /**
     * pass in the context and target whose files needs to be upgraded
     * @param context
     * @param target
     */
    public UpdateChecker(Context context, String target) {
        // target selects the preference key, local file, version URL and status text. An
        // unrecognised target leaves them all null.
        this.context = context;
        //shared preferences file name
        prefsName = this.context.getString(R.string.global_prefs_name);

        currentTarget = target;

        // Same preferences file as DateStore, so the version keys share it with the date keys.
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();

        //define what to check and where to check
        switch (currentTarget) {
            //question list
            case "questionlist":
                prefKey = this.context.getString(R.string.questions_remotePrefKey);
                downloadFile = new File(context.getDir(this.context.getString(R.string.questions_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.questions_targetFileName));
                remoteUrl = this.context.getString(R.string.remote_questionListUrl);
                downloadUrl = this.context.getString(R.string.questions_update_status);
                break;
            //checklist
            case "checklist":
                prefKey = this.context.getString(R.string.checklist_remotePrefKey);
                downloadFile = new File(context.getDir(this.context.getString(R.string.checklist_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.checklist_targetFileName));
                remoteUrl = this.context.getString(R.string.remote_checklistUrl);
                downloadUrl = this.context.getString(R.string.checklist_update_status);
                break;
            //project leaders
            case "projectleaders":
                prefKey = this.context.getString(R.string.leaders_remotePrefKey);
                downloadFile = new File(context.getDir(this.context.getString(R.string.leaders_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.leaders_targetFileName));
                remoteUrl = this.context.getString(R.string.remote_projectLeadersUrl);
                downloadUrl = this.context.getString(R.string.leaders_update_status);
                break;
        }
    }

    /**
     * Save the version code on the prefstore
     * @param remoteVersion
     * @return whether the commit succeeded
     */
    private boolean saveVersion(String remoteVersion) {
        // Called only after a download succeeded, so a failed download keeps the old version and
        // is retried on the next check.
        editor.putString(prefKey, remoteVersion);
        return editor.commit();
    }

    /**
     * retrieves the current local version code from SharedPreferences
     * @return the saved version or null
     */
    private String getSavedVersion() {
        // Returns null on first run, which never equals a remote version, so the first check
        // always downloads.
        return prefs.getString(prefKey, null);
    }

    /**
     * Flow: fetch the remote version, download when it differs, then save it and broadcast. The
     * remote version string also serves as the MD5 the download is checked against.
     */
    public void checkForUpdates() {
        Log.i("CFUR", "REACHED UPDATE CHECK" + this.currentTarget);
        //gets: [local version, saving context, remote version-check-url]
        new VersionCheckCallback(getSavedVersion(), context, remoteUrl).startVersionCheck();
    }

    public void downloadUpdate(String newVersion) { new SaveVersionCallback(newVersion, context, downloadUrl, currentTarget).startDownload(); }

    //broadcasts that an update has been applied
    public void sendUpdateBroadcast() {
        // Receivers must register for the action updateAvailableIntent. The extra updateAvailable
        // is always 1.
        Intent messageIntent = new Intent("updateAvailableIntent");
        messageIntent.putExtra("updateAvailable", 1);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        localBroadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * An inner, non-static class, so it can call downloadUpdate on the enclosing checker.
     */
    public class VersionCheckCallback implements ResultCallback<String> {
        private String currentVersion;
        private Context context;
        private String versionUrl;

        public VersionCheckCallback(String currentVersion, Context context, String versionUrl) {
            this.currentVersion = currentVersion;
            this.context = context;
            this.versionUrl = versionUrl;
        }

        private void startVersionCheck() {
            new GetRequestTask(this.context, this.versionUrl, null, this).execute("");
        }

        @Override
        public void onResult(String result, String tag) {
            try {
                JSONObject results = new JSONObject(result);
                String resultStatus = results.getString("status");
                // A failed reply from GetRequestTask has no version key, so getString throws here
                // and no download starts.
                String version = results.getString("version");

                //download when the remote version differs from the saved one
                if (resultStatus.equals("success") && ! version.equals(this.currentVersion))
                    downloadUpdate(version);
            } catch (JSONException ex) {
                ex.printStackTrace();
                //fail silently
            }
        }
    }

    /**
     * Holds the new version as the checksum. The same value is saved as the local version once the
     * file is in place.
     */
    public class SaveVersionCallback implements ResultCallback<String> {
        private String checksum;
        private Context context;
        private String url;
        private String fileType;

        public SaveVersionCallback(String checksum, Context context, String url, String fileType) {
            this.checksum = checksum;
            this.context = context;
            this.url = url;
            this.fileType = fileType;
        }

        private void startDownload() { new DownloadTask(this.context, this.url, this.checksum, this, this.fileType).execute(""); }

        @Override
        public void onResult(String result, String type) {
            try {
                JSONObject results = new JSONObject(result);
                // The version is saved only when the download reports success, and the broadcast
                // goes out only if that commit succeeded.
                if (results.getString("status").equals("success") && saveVersion(checksum)) {

                    Log.i("SUCCESS....", "ALL GOOD");
                    //notify listeners that the update has been applied
                    sendUpdateBroadcast();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                //fail silently
            }
        }
    }
}
