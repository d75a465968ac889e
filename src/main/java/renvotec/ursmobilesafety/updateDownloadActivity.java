/*
 * Downloads an app update and shows its progress. onCreate builds an action name unique to the
 * package, registers DownloadProgressReceiver for it, and starts a DownloadTask that broadcasts
 * progress under that action; updateProgress displays a percentage. When the task ends,
 * DirectDownloadCallback parses the result as JSON. A "success" status opens the installer and
 * finishes the screen; any other status, or text that is not JSON, becomes the message of a
 * failure dialog. The receiver is registered in onCreate and unregistered in onDestroy, so its
 * lifetime matches the activity.
 */
package renvotec.ursmobilesafety;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.update.DownloadTask;
import renvotec.ursmobilesafety.update.UpdateController;
import renvotec.ursmobilesafety.update.UpdateFileManager;

/**
 * Downloads the app update directly, with its progress shown, and opens the installer. A failed
 * download is explained in a dialog that closes the screen.
 */
public class updateDownloadActivity extends AppCompatActivity {

    /**
     * The action the download's progress broadcasts carry.
     */
    public String downloadAction;

    /**
     * The failure dialog; it stays null unless a download fails.
     */
    public AlertDialog alertDialog = null;

    private ProgressBar progressBar;
    private TextView progressText;
    private UpdateController updateController;
    /**
     * Created once as a field, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver progressReceiver = new DownloadProgressReceiver(this);

    /**
     * One value drives both views; for example, 42 sets the bar to 42 and the label to "42%".
     */
    final void updateProgress(int percentage) {
        progressBar.setProgress(percentage);
        progressText.setText(percentage + "%");
    }

    final void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views the layout inflates.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_download);

        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        progressText = (TextView) findViewById(R.id.downloadProgressText);
        // The package name is the prefix, which keeps the action unique to this app; package a.b
        // gives "a.b.UPDATE_DOWNLOAD_PROGRESS".
        downloadAction = getApplicationContext().getPackageName() + ".UPDATE_DOWNLOAD_PROGRESS";
        // The controller gets the same action string as the receiver and the task, so all three
        // match.
        updateController = new UpdateController(getApplicationContext(), downloadAction);
        // Registered before the download starts, so no early progress broadcast is missed.
        registerReceiver(progressReceiver, new IntentFilter(downloadAction));

        // Direct mode: the server's File-Checksum header gives the checksum to verify.
        new DownloadTask(getApplicationContext(), getString(R.string.dl_vf_title), null,
                new UpdateFileManager(getApplicationContext()).getDirectory(),
                new DirectDownloadCallback(), true, downloadAction).execute("");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    /**
     * Opens the installer on success; otherwise shows why the download failed.
     */
    private class DirectDownloadCallback implements ResultCallback<String> {
        @Override
        public void onResult(String result, String tag) {
            String error;
            try {
                // A result that is not JSON throws here, and the catch shows the raw string as the
                // message.
                JSONObject resultObj = new JSONObject(result);
                // getString throws when "status" is missing, which also leads to the raw-result
                // message.
                if (resultObj.getString("status").equals("success")) {
                    updateController.openInstaller();
                    // The screen closes right after the installer opens, so it is not left behind
                    // it.
                    closeActivity();
                    return;
                }
                // optString returns an empty string rather than throwing when "error" is absent.
                error = resultObj.optString("error");
            } catch (JSONException ex) {
                error = result;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(updateDownloadActivity.this);
            builder.setTitle(R.string.update_download_failed);
            builder.setMessage(error);
            // Not cancelable, so the dismiss button is the only way to leave the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dismiss, new UpdateDialogDismissListener(updateDownloadActivity.this));
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
