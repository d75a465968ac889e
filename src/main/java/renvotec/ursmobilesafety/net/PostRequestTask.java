/*
 * Posts strings[0] as a UTF-8 body with an Application-Id header, to a URL that UrlBuilder makes
 * from the base URL and a JSON object holding the current language. On HTTP 200 the reply body is
 * returned as is. Any other code, or any exception, becomes a JSON string with status failed and
 * the code or message as error. onPostExecute then hands that string and the stored tag to the
 * callback. A call to execute without arguments makes strings[0] throw, and the catch reports that
 * as a failure.
 */
package renvotec.ursmobilesafety.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import renvotec.ursmobilesafety.locale.LocaleHelper;
import renvotec.ursmobilesafety.update.UpdateFileManager;
import renvotec.ursmobilesafety.security.UrlBuilder;

/**
 * The POST Task fetches data from API URL
 */
public class PostRequestTask extends AsyncTask<String, Void, String> {

    private ResultCallback<String> callback;
    private UrlBuilder urlBuilder;
    private LocaleHelper languageProvider;
    private UpdateFileManager appConfig;

    private String baseUrl;
    private Context context;
    /**
     * Returned unchanged with the result, so one callback can tell which request answered.
     */
    private String tag;

    //constructor grabs context and api URL
    public PostRequestTask(Context context, String url, String tag, ResultCallback<String> call) {
        this.context = context;
        baseUrl = url;
        this.tag = tag;
        callback = call;

        languageProvider = new LocaleHelper(this.context);
        urlBuilder = new UrlBuilder(this.context);
        appConfig = new UpdateFileManager(this.context);
    }

    //execute in background
    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection httpURLConnection = null;
        try {
            //build our message
            JSONObject jsonObject = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("lang", languageProvider.currentLanguage().toString());
            jsonObject.put("params", params);

           Log.i("SENDING --> ", urlBuilder.buildUrl(baseUrl, jsonObject));
            //connect
            httpURLConnection = (HttpURLConnection) new URL(urlBuilder.buildUrl(baseUrl, jsonObject)).openConnection();

            //Set up HTTP post
            httpURLConnection.setReadTimeout(10000);
            // Timeouts are in milliseconds: 5 seconds to connect, 10 seconds per read.
            httpURLConnection.setConnectTimeout(5000);

            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setRequestProperty("Application-Id", appConfig.getApplicationId());

            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called.
            httpURLConnection.setDoOutput(true);


            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(strings[0]);

            writer.flush();
            writer.close();
            os.close();

            //here we wait for completion
            int responseCode = httpURLConnection.getResponseCode();

            //if status response is
            //HTTP_OK
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                StringBuffer buffer = new StringBuffer("");
                // Every line of the reply is read. An empty body returns an empty string.
                String line;

                // readLine drops line breaks, so a reply sent as the three lines {, "a":1 and }
                // comes back as {"a":1}.
                while ((line = reader.readLine()) != null)
                  buffer.append(line);

                reader.close();

                return buffer.toString(); //return buffer
            } else {
                //something went wrong, report the response code
                Log.e("ERR-SERV-RC", responseCode + "!!!"); //record error
                // For example, a 500 reply gives {"status":"failed", "error":"500"}.
                return new String("{\"status\":\"failed\", \"error\":\"" + responseCode + "\"}"); //return response in JSON
            }
        } catch (Exception ex) {
            //something bad happened!
            String errorMsg = String.valueOf(ex.getMessage()).replace("\"", "\\\"");
            // Quotes in the message are escaped before it goes into the JSON text; a null message
            // becomes the word null.
            Log.e("ERR-SERV-BIGOOF", errorMsg + "!!!"); //record error
            return new String("{\"status\":\"failed\", \"error\":\"" + errorMsg + "\"}"); //return response in JSON
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground returns, so the callback may update views.
        Log.i("ON POSTEXEC", s);
        //send callback
        callback.onResult(s, tag);
    }
}
