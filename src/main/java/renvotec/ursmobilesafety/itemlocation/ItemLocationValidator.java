/*
 * Decides whether an item described by a JSON object may be used at the user's current location,
 * and gives back the item's name when it may. validate reads the item's "item", "locationSpecific"
 * and "locationData" fields and hands the location comparison to a LocationTrigger. getItemName
 * calls validate first and reads "item" only when validate passes, otherwise returning null.
 */
package renvotec.ursmobilesafety.itemlocation;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.location.LocationTrigger;

public class ItemLocationValidator {
    private LocationTrigger checker;

    public ItemLocationValidator() {
        this.checker = new LocationTrigger();
    }


    public String getItemName(JSONObject itemJSON, JSONObject location) {
        if (this.validate(itemJSON, location))
            try {
                return itemJSON.getString("item");
            } catch (JSONException e) {
                // It is known that the item exists because it was validated.
                // This should never happen
                return null;
            }
        return null;
    }

    /**
     * Returns false when "item" is missing or null. Otherwise the result is true, unless the item
     * is location bound, in which case it is whatever matchesLocation returns. Missing flags or
     * data and JSON errors all yield true. Example:
     * {"item":"x","locationSpecific":false,"locationData":{}} gives true.
     */
    public Boolean validate(JSONObject data, JSONObject location) {
        Boolean returnable = false;
        Log.e("ULOC BEFPARS", location.toString());
        if (!data.isNull("item")) {
            if (!location.isNull("error")) {
                Log.e("error", "USER LOCATION UNKNOWN - Error reached....");
                returnable = true;
            }
            if (!data.isNull("locationSpecific") && !data.isNull("locationData")) {
                try {
                    if (data.getBoolean("locationSpecific")) {
                        JSONObject locationData = data.getJSONObject("locationData");
                        returnable = checker.matchesLocation(locationData, location);
                    } else {
                        returnable = true;
                        Log.d("CLI-NLB", "ITEM IS NOT LOCATION BOUND");
                    }
                } catch (JSONException e) {
                    Log.e("CL-ERR", "JSON OOOPSIE");
                    returnable = true;
                }
            } else {
                Log.e("CL-ERR", "SHOULD NOT BE HERE.");
                returnable = true;
            }
        } else {
            Log.e("CL-ERR", "Does not have Item.");
        }
        return returnable;
    }
}
