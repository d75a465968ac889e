package renvotec.ursmobilesafety.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import renvotec.ursmobilesafety.hash.Md5Hasher;
import renvotec.ursmobilesafety.locale.LocaleHelper;
import renvotec.ursmobilesafety.update.UpdateFileManager;
import renvotec.ursmobilesafety.security.UrlBuilder;

/**
 * Simple generic async GET
 */
public class GetRequestTask extends AsyncTask<String, Void, String> {
    private Context context;
    private ResultCallback<String> callback;

    private String url;

    private UrlBuilder urlBuilder;
    private LocaleHelper languageProvider;
    private UpdateFileManager appConfig;
    private Md5Hasher md5Hasher;

    /**
     * The tag is not stored, and onPostExecute always passes null as the tag.
     */
    public GetRequestTask(Context context, String url, String tag, ResultCallback<String> call) {
        this.context = context;
        callback = call;
        this.url = url;

        urlBuilder = new UrlBuilder(this.context);
        languageProvider = new LocaleHelper(this.context);
        md5Hasher = new Md5Hasher();
        appConfig = new UpdateFileManager(this.context);
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection httpURLConnection = null;
        try {
            //message to send
            JSONObject jsonObject = new JSONObject();
            JSONObject params = new JSONObject();

            // The language goes into the URL through UrlBuilder. Nothing is sent in a body.
            params.put("lang", languageProvider.currentLanguage().toString());
            jsonObject.put("params", params);

            //creating connection
            httpURLConnection = (HttpURLConnection) new URL(urlBuilder.buildUrl(url, jsonObject)).openConnection();

            //Set up HTTP get
            httpURLConnection.setReadTimeout(10000);
            // 10 s to read and 5 s to connect. A timeout becomes the failed JSON from the catch
            // below.
            httpURLConnection.setConnectTimeout(5000);

            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setRequestProperty("Application-Id", appConfig.getApplicationId());

            httpURLConnection.setRequestMethod("GET");

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);

            //here we wait for completion
            int responseCode = httpURLConnection.getResponseCode();

            //if status response is
            //HTTP_OK
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                StringBuffer buffer = new StringBuffer("");
                // Every line of the reply is kept. An empty body gives an empty string.
                String line;

                while ((line = reader.readLine()) != null)
                    buffer.append(line);

                reader.close();

                return buffer.toString(); //return buffer
            } else {
                //something went wrong, report the response code
                return new String("{\"status\":\"failed\", \"error\":\"" + responseCode + "\"}"); //return response in JSON
            }
        } catch (Exception ex) {
            //something bad happened!
            String errorMsg = String.valueOf(ex.getMessage()).replace("\"", "\\\"");
            // Any failure yields {"status":"failed","error":...} so the caller parses one shape.
            return new String("{\"status\":\"failed\", \"error\":\"" + errorMsg + "\"}"); //return response in JSON
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground.
        callback.onResult(s, null);
    }
}
