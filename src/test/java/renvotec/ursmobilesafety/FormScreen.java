package renvotec.ursmobilesafety;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tests' own form screen on BaseActivity: its report holds what a report screen's does (client,
 * project, a description, the location as the on/off choice allows) under the data type it is given.
 */
public class FormScreen extends BaseActivity {

    public String dataType = "INCIDENT_REPORT";
    public int readyCount = 0;

    @Override
    public JSONObject buildReportJson(String time) {
        try {
            JSONObject data = new JSONObject().put("client_name", clientNameValue).put("project_id", projectId)
                    .put("incident_description", "Loose scaffold board").put("location", getLocationJson(sessionFlag));
            return new JSONObject().put("data", data).put("data_type", dataType)
                    .put("created_on", appCache.formatDateTime(time)).put("user", userId);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onReady() {
        readyCount++;
    }
}
