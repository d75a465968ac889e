/*
 * Checks a hall id against the server off the UI thread and hands the reply string to a
 * ResultCallback. doInBackground builds a GET URL from the base URL and a JSON parameter object.
 * It returns the server body on HTTP 200, and a synthesized failure JSON otherwise. onPostExecute
 * delivers that string on the main thread, so the callback may touch views.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import renvotec.ursmobilesafety.locale.LocaleHelper;
import renvotec.ursmobilesafety.net.ResultCallback;
import renvotec.ursmobilesafety.security.UrlBuilder;

public class HallCheckTask extends AsyncTask<String, Void, String> {
    private Context context;
    private ResultCallback<String> callback;
    private String baseUrl;
    private UrlBuilder urlBuilder;
    private LocaleHelper localeHelper;
    private String hallId;

    public HallCheckTask(Context context, String baseUrl, String hallId, ResultCallback<String> callback) {
        this.context = context;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.urlBuilder = new UrlBuilder(context);
        this.localeHelper = new LocaleHelper(context);
        this.hallId = hallId;
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        HttpURLConnection con = null;
        URL url;
        try {
            JSONObject baseParams = new JSONObject();
            JSONObject hallIdparam = new JSONObject();
            hallIdparam.put("hallId", hallId);
            baseParams.put("params", hallIdparam);
            url = new URL(urlBuilder.buildUrl(baseUrl, baseParams));
            con = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: up to 10 s for reading and 5 s for connecting.
            // Exceeding either throws, which lands in the catch below.
            con.setReadTimeout(10000);
            con.setConnectTimeout(5000);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestMethod("GET");

            con.setDoInput(true);
            con.setDoOutput(false);

            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                result = "";
                StringBuffer sb = new StringBuffer(result);
                // Every line of the body is read.
                String line;

                // Append server response in string
                while ((line = in.readLine()) != null) {
                    // readLine drops line terminators, so the lines of a multi-line body are
                    // joined with no separator.
                    sb.append(line);
                }
                in.close();
                result = sb.toString();
            } else {
                // Any non-200 status becomes error "general", which the callback maps to a generic
                // message.
                result = new String("{\"status\":\"failed\", \"error\":\"general\"}");
            }
        } catch (Exception e) {
            // quote escapes the exception message so that the synthesized reply stays parseable
            // JSON. The message itself becomes the error text.
            final String failingReason = JSONObject.quote(e.getMessage());
            result = new String("{\"status\":\"failed\", \"error\":" + failingReason + "}");
        } finally {
            if (con != null) con.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The caller argument is passed as null. result is non-null here because every path in
        // doInBackground assigns it.
        callback.onResult(result, null);
    }
}
