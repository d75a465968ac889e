package renvotec.ursmobilesafety.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps JSON objects in arbitrary "anchors"
 *
 */
public class JsonWrapper {
    /**
     * Wraps a JSON object in a JSON Object
     * @param jsonObject What needs to be wrapped
     * @param anchor What wraps around the provided object
     * @return Wrapped object
     */
    public String wrapJson(JSONObject jsonObject, String anchor) {
        JSONObject wrappedData = new JSONObject();
        String anchorDataStr = null;

        try {
            wrappedData.put(anchor, jsonObject);
            // Pretty-prints with a 4-space indent. Returns null if building the wrapper throws.
            anchorDataStr = wrappedData.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return anchorDataStr;
    }
}
