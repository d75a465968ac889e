/*
 * Sends the running app version to the server. Once the server answers success, it records that
 * version in UpdatePrefs so the controller stops re-reporting. The version and phone number are
 * read once in the constructor, and the report is only built and posted when a number is saved.
 */
package renvotec.ursmobilesafety.update;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.net.PostRequestTask;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

public class UpdateReporter {
    private Context context;
    private String userToken = null;
    private UpdatePrefs prefs;
    private PhoneNumberStore account;
    private String installedVersionName;
    private Long installedVersionCode;
    private UpdateFileManager fileManager;

    public UpdateReporter(Context ctx){
        this.context = ctx;
        this.prefs = new UpdatePrefs(this.context);
        this.account = new PhoneNumberStore(this.context);
        this.fileManager = new UpdateFileManager(this.context);

        this.installedVersionName = this.fileManager.getVersionName();
        this.installedVersionCode = this.fileManager.getVersionCode();
        // The saved phone number serves as the user token, and null disables reporting.
        this.userToken = this.account.getSavedNumber();
    }

    public void report(){
        if(this.userToken != null){
            String formData = this.buildReport();
            new ReportCallback(this.context)
                    .sendReport(formData);
        }
    }

    /**
     * Collects the user, the installed name and code, the OS and its version, ANDROID_ID and the
     * hashed application id into one JSON object. Returns null if any put fails.
     */
    private String buildReport(){
        JSONObject report = new JSONObject();
        JSONObject installedVer = new JSONObject();
        try {
            installedVer.put("name", this.installedVersionName);
            installedVer.put("code", this.installedVersionCode);

            report.put("data_type", "USER_VERSION");
            report.put("user", this.userToken);
            report.put("installed_version", installedVer);
            report.put("OS", "Android");
            report.put("os_version", Build.VERSION.RELEASE);
            report.put("device_id", Settings.Secure.getString(this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            report.put("application_id", this.fileManager.getApplicationId());
        }
        catch(JSONException ex){
            Log.e("failed on JSON", "gatherFormData: ", ex);
            return null;
        }

        return report.toString();
    }

    private class ReportCallback implements ResultCallback<String> {
        private Context context;

        public ReportCallback(Context context){
            this.context = context;
        }

        private void sendReport(String data){
            // The URL comes from the user_version_tag resource, and uUSVI is passed as the request
            // tag.
            new PostRequestTask(this.context, this.context.getString(R.string.user_version_tag),
                    "uUSVI", this).execute(data);
        }

        @Override
        public void onResult(String result, String tag) {
            try{
                JSONObject resultObj = new JSONObject(result);
                String status = resultObj.getString("status");
                if(status.equals("success")){
                    // Saves the version captured at construction, not a fresh read, and saving
                    // also clears the postpone count and postponement. Any other status or bad
                    // JSON leaves prefs untouched, so the next check reports again.
                    UpdateReporter.this.prefs.saveInstalledVersion(UpdateReporter.this.installedVersionName,
                            UpdateReporter.this.installedVersionCode);
                }
            }
            catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }
}
