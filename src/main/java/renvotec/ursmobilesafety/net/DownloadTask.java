package renvotec.ursmobilesafety.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.locale.LocaleHelper;
import renvotec.ursmobilesafety.update.UpdateFileManager;
import renvotec.ursmobilesafety.security.RequestSigner;
import renvotec.ursmobilesafety.security.UrlBuilder;
import renvotec.ursmobilesafety.storage.FileMd5Hasher;

/**
 * The DownloadTask downloads the Question, Checklist, Leaders and Projects files and verifies their checksum
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

    private Context context;
    private String url;
    private String checksum;
    private ResultCallback<String> callback;

    private File tempFile;
    private File targetFile;

    //define the required variables
    private LocaleHelper languageProvider;
    private UrlBuilder urlBuilder;
    private UpdateFileManager appConfig;

    /**
     * fileType picks the directory and file names. Any value other than the four cases leaves both
     * files null.
     */
    public DownloadTask(Context context, String url, String checksum, ResultCallback<String> call, String fileType) {
        this.context = context;
        this.url = url;
        this.checksum = checksum;
        this.callback = call;

        //pick the temp and target files depending on the type
        //File names and directories come from the string resources

        switch (fileType) {
            // Each type keeps its temp and target files in the same private directory, so the
            // rename below stays within one directory.
            case "questionlist":
                //if there is a match, define temp and target files
                tempFile = new File(context.getDir(this.context.getString(R.string.questions_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.questions_tempFileName));
                targetFile = new File(context.getDir(this.context.getString(R.string.questions_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.questions_targetFileName));

                break;

            case "checklist":
                //if there is a match, define temp and target files
                tempFile = new File(context.getDir(this.context.getString(R.string.checklist_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.checklist_tempFileName));
                targetFile = new File(context.getDir(this.context.getString(R.string.checklist_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.checklist_targetFileName));

                break;

            case "projectleaders":
                //if there is a match, define temp and target files
                tempFile = new File(context.getDir(this.context.getString(R.string.leaders_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.leaders_tempFileName));
                targetFile = new File(context.getDir(this.context.getString(R.string.leaders_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.leaders_targetFileName));

                break;

            case "projects_data":
                tempFile = new File(context.getDir(this.context.getString(R.string.projects_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.projects_tempFileName));
                targetFile = new File(context.getDir(this.context.getString(R.string.projects_directoryName), Context.MODE_PRIVATE), this.context.getString(R.string.projects_targetFileName));

                break;
        }

        languageProvider = new LocaleHelper(this.context);
        urlBuilder = new UrlBuilder(this.context);
        appConfig = new UpdateFileManager(this.context);
    }
    @Override
    protected String doInBackground(String... strings) {
        RequestSigner signer;
        URL requestUrl;
        HttpURLConnection httpURLConnection = null;

        try {
            //build the message
            JSONObject jsonObject = new JSONObject();
            JSONObject params = new JSONObject();

            // The language is sent in the URL, since a GET carries no body.
            params.put("lang", languageProvider.currentLanguage().toString());
            jsonObject.put("params", params);

            //connect
            requestUrl = new URL(urlBuilder.buildUrl(this.url, jsonObject));
            httpURLConnection = (HttpURLConnection) requestUrl.openConnection();

            //Set up HTTP get
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(5000);

            //sign the request only if an application secret resource exists
            if (context.getResources().getIdentifier("applicationSercret", "string", context.getPackageName()) != 0) {
                // getIdentifier returns 0 when no string resource of that name exists, so without
                // it requests go out unsigned.
                signer = new RequestSigner(this.context);
                // The same millisecond timestamp goes into the signature and the device-time
                // header, so the two must stay in step.
                String timeString = Long.toString(Calendar.getInstance().getTimeInMillis());

                // The signature is computed over the full request URL, so the URL must not change
                // after this point.
                String verifyToken = signer.buildSignature(timeString, requestUrl.toString());

                if (verifyToken != null) {
                    httpURLConnection.addRequestProperty("app-get-token", verifyToken);
                    httpURLConnection.addRequestProperty("device-time", timeString);
                } //if there is no valid token generated, don't send any data
            }

            httpURLConnection.setRequestProperty("Application-Id", appConfig.getApplicationId());

            httpURLConnection.setRequestMethod("GET");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);

            //here we wait for completion
            int responseCode = httpURLConnection.getResponseCode();

            //if status response is
            //HTTP_OK
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The download goes to the temp file first, so a broken or mismatched download
                // never replaces the current target file.
                //create streams to write to file
                try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {

                    // The body is copied in 1024-byte chunks, so the whole file is never held in
                    // memory.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    int totalSize = httpURLConnection.getContentLength();

                    //simple byte buffer
                    byte[] buffer = new byte[1024];
                    int byteCopied = 0, len = 0;
                    int percentDownloaded;

                    // read returns -1 at end of stream. The loop also stops on a zero-length read.
                    while ((len = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                        byteCopied += len;
                        //progress is computed but not published
                        percentDownloaded = (int) (byteCopied * 100 / totalSize);
                    }

                    fileOutputStream.close(); //release

                    //check md5sum
                    FileMd5Hasher hashr = new FileMd5Hasher();

                    // The expected checksum is the version string from UpdateChecker. It must
                    // match md5OfFile's output exactly, because equals is case-sensitive.
                    String checkSum = FileMd5Hasher.md5OfFile(tempFile); //get checksum

                    //check if their checksums matches, otherwise warn
                    if (checksum.equals(checkSum)) {

                        //checksum matched, move the temp file into place
                        try {
                            // old refers to the temp path. After a successful rename nothing is
                            // left there, otherwise delete removes the leftover.
                            File old = tempFile;
                            boolean moved = tempFile.renameTo(targetFile);
                            old.delete();
                            if (!moved)
                                return new String("{\"status\":\"failed\", \"error\":\"Failed to move.\"}");
                        } catch (Exception exm) {
                            return new String("{\"status\":\"failed\", \"error\":\"Failed to move.\"}");
                        }

                        //yay! we have our file!
                        return new String("{\"status\":\"success\"}");
                    } else {

                        //checksum failed, report the mismatch
                        return new String("{\"status\":\"failed\", \"error\":\"CheckSum did not match.\"}");
                    }
                } catch (Exception ex) {
                    // Stream, file and hashing errors end here with the same failed JSON shape.
                    String errorMsg = String.valueOf(ex.getMessage()).replace("\"", "\\\"");
                    return new String("{\"status\":\"failed\", \"error\":\"" + errorMsg + "\"}");
                }
            } else {
                //update failed
                //the response code tells why it failed
                return new String("{\"status\":\"failed\", \"error\":\"" + responseCode + "\"}");
            }
        } catch (Exception ex) {
            //something bad happened!
            String errorMsg = String.valueOf(ex.getMessage()).replace("\"", "\\\"");
            // Errors before any file is touched, such as URL or connection problems, end here.
            return new String("{\"status\":\"failed\", \"error\":\"" + errorMsg + "\"}");
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread. The tag is always null for downloads.
        Log.i("ON POSTEXEC", s);
        //send callback
        callback.onResult(s, null);
    }
}
