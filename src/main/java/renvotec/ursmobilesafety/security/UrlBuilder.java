/*
 * Appends the key/value pairs of a config's "params" object to a URL as a URL-encoded query
 * string.
 */
package renvotec.ursmobilesafety.security;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.update.UpdateFileManager;

public class UrlBuilder {
    private Context context;
    private UpdateFileManager fileManager;

    public UrlBuilder(Context c) {
        this.context = c;
        this.fileManager = new UpdateFileManager(this.context);
    }

    private String urlEncode(String value)
    {
        try
        {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError("UTF-8 is unknown");
        }
    }

    public String buildUrl(String url, JSONObject urlConfig){
        JSONObject urlOptions;

        try {
            urlOptions = urlConfig.getJSONObject("params");
            String currentKey;
            String currentValue;

            // A "?" is added only when the URL doesn't already end with one.
            if(!url.endsWith("?")){
                url += "?";
            }

            int idx = 0;
            Iterator<String> keysIter = urlOptions.keys();

            while(keysIter.hasNext()){
                if(idx > 0){
                    url += "&";
                }

                currentKey = keysIter.next();
                currentValue = urlOptions.get(currentKey).toString();
                url += urlEncode(currentKey) + "=" + urlEncode(currentValue);

                idx++;
            }

        } catch (JSONException e) {
            // If "params" is missing, the exception comes before the "?" is added, so the URL is
            // returned unchanged.
            Log.e("URLBUILD JSON ERROR", "epic failure @ URL PARAMS");
        }

        return url;
    }
}
