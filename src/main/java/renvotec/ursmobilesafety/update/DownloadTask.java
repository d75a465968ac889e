/*
 * Downloads an update archive over HTTP on an AsyncTask background thread and writes it to a temp
 * file. It then verifies the file and moves it to the final archive path. The outcome is a small
 * JSON string with a status of success or failed plus an error text, and it is passed to the
 * ResultCallback on the main thread. In direct mode the expected checksum comes from a response
 * header and progress is broadcast under the given action; otherwise the constructor's checksum is
 * used and no progress is sent.
 */
package renvotec.ursmobilesafety.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.hash.Md5Hasher;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.storage.FileMd5Hasher;

public class DownloadTask extends AsyncTask<String, Void, String> {
    private Context context;
    private String url;
    private File tempFile;
    private File finalFile;
    private String expectedChecksum;
    private Md5Hasher helper;
    private String directory;
    private ResultCallback<String> callback;
    private UpdateFileManager fileManager;
    private Boolean directDownload;
    private String action;
    /**
     * Created only for direct downloads that have an action. The same intent object is reused for
     * every progress broadcast, and its PERCENTAGE extra is overwritten each time.
     */
    private Intent broadcastIntent = null;

    public DownloadTask(Context ctx, String url, String expectedChecksum, String directory,
                        ResultCallback<String> callback, Boolean direct, String action){
        this.context = ctx;
        this.callback = callback;
        this.url = url;
        this.helper = new Md5Hasher();
        this.directory = directory;
        this.tempFile = new File(this.directory, this.context.getString(R.string.temp_zip_name));
        this.finalFile = new File(this.directory, this.context.getString(R.string.final_zip_name));
        this.expectedChecksum = expectedChecksum;
        this.directDownload = direct;
        this.action = action;
        this.fileManager = new UpdateFileManager(this.context);

        if(this.directDownload && this.action != null){
            this.broadcastIntent = new Intent();
            this.broadcastIntent.setAction(action);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);
            // The MD5 of this app's package name, from UpdateFileManager, identifies the
            // application to the server.
            connection.setRequestProperty("Application-Id", this.fileManager.getApplicationId());
            if (this.directDownload) {
                connection.setRequestProperty("Direct-Download", "YES");
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            int status = connection.getResponseCode();

            switch(status){
                case HttpURLConnection.HTTP_OK:
                    // In direct mode the header checksum replaces the constructor's
                    // expectedChecksum, and a missing header fails early. Otherwise the header is
                    // read but unused.
                    String checksum = connection.getHeaderField("File-Checksum");
                    if (this.directDownload) {
                        if(checksum == null){
                            return new String("{\"status\":\"failed\", \"error\":\"Failed checksum not found.\"}");
                        }
                        else{
                            this.expectedChecksum = checksum;
                        }
                    }

                    try (FileOutputStream fileOutput = new FileOutputStream(this.tempFile);
                         InputStream inputStream = connection.getInputStream()) {

                        //this is the total size of the file which we are downloading
                        int contentLength = connection.getContentLength();

                        int downloadProgress = 0;
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            downloadProgress += bufferLength;
                            // Multiplying as a long keeps the product from overflowing int for
                            // large files; e.g. 1024 of 2048 bytes gives 102400 / 2048 = 50. An
                            // unknown length of -1 reports 0.
                            int progressPercentage = contentLength > 0 ? (int) ((downloadProgress * 100L) / contentLength) : 0;

                            if(this.directDownload && this.action != null && this.broadcastIntent != null){
                                Log.e("TRIGGER UPDATE", "TRIGGERED");
                                this.broadcastIntent.putExtra("PERCENTAGE", progressPercentage);
                                this.context.sendBroadcast(this.broadcastIntent);
                            }
                        }

                        //close the output stream when complete //
                        fileOutput.close();

                        // The MD5 is taken only after the stream is closed, so every written byte
                        // is in the file.
                        FileMd5Hasher fileHelper = new FileMd5Hasher();
                        String downloadChecksum = fileHelper.md5OfFile(this.tempFile);
                        // Three checks run in order: the checksum, then the archive's package name
                        // must equal this app's, then the rename into the final path. Each failure
                        // returns its own error.
                        if (this.expectedChecksum.equals(downloadChecksum)) {

                            if(!this.fileManager.isValidPackage("TEMP")){
                                return new String("{\"status\":\"failed\", \"error\":\"Packages do not match !\"}");
                            }

                            try {
                                boolean moved = this.tempFile.renameTo(finalFile);
                                // After a successful rename the temp path no longer exists, so
                                // this delete only matters when the rename failed.
                                this.tempFile.delete();
                                if (!moved) {
                                    return new String("{\"status\":\"failed\", \"error\":\"Failed to move files.\"}");
                                }
                            }
                            catch(Exception ex){
                               return new String("{\"status\":\"failed\", \"error\":\"Failed to move files.\"}");
                            }

                            return new String("{\"status\":\"success\"}");
                        }
                        else{
                            //file download failed... check sums do not match...
                            this.tempFile.delete();
                            return new String("{\"status\":\"failed\", \"error\":\"Checksum of package did not match.\"}");
                        }
                    }
                    catch(Exception ex){
                        // Quotes in the message are escaped so they do not end the JSON string
                        // early; a null message becomes the text null.
                        String error = String.valueOf(ex.getMessage());
                        error = error.replace("\"", "\\\"");
                        return new String("{\"status\":\"failed\", \"error\":\""+error+"\"}");
                    }
                default:
                    // Any non-200 response reports the numeric HTTP status as the error text, e.g.
                    // 404.
                    return  new String("{\"status\":\"failed\", \"error\":\""+status+"\"}");
            }
        }
        catch(Exception ex){
            String error = String.valueOf(ex.getMessage());
            error = error.replace("\"", "\\\"");
            return new String("{\"status\":\"failed\", \"error\":\""+error+"\"}");
        }
        finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String jsonStatus) {
        Log.i("ON POSTEXEC", jsonStatus);
        // The tag is always null here, so receivers tell results apart by the status field alone.
        this.callback.onResult(jsonStatus, null);
    }
}
