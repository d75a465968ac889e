package renvotec.ursmobilesafety.location;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTrigger {

    /**
     * Returns true when the point in validProps lies within radius metres of currentProps, when
     * either stored coordinate is zero, or when the JSON cannot be read. Returns false when a
     * required field is absent.
     */
    public boolean matchesLocation(JSONObject currentProps, JSONObject validProps){



        Boolean hasFoundValidLocation = false;
        Log.e("***LPRS***", "TRIGGERED LOCATION PARSING ....");
        try {
            if(!currentProps.isNull("long") && !currentProps.isNull("lat") && !currentProps.isNull("radius") &&
                !validProps.isNull("location") ){
                Log.e("TRIG", "LOC TRIG");
                double validLong = currentProps.getDouble("lat");
                double validLat = currentProps.getDouble("long");
                int validRadius = currentProps.getInt("radius");

                float userLong = Float.parseFloat(validProps.getJSONObject("location").getString("lat"));
                float userLat = Float.parseFloat(validProps.getJSONObject("location").getString("long"));
                float[] locationIsValid = new float[1];

                if(validLong != 0 && validLat != 0) {
                    Log.i("radius", validRadius + "");
                    // distanceBetween writes the distance in metres into the first slot of the
                    // array.
                    Location.distanceBetween(validLong, validLat, userLong, userLat, locationIsValid);
                    if (locationIsValid[0] < validRadius) {
                        Log.e("FOUND LOC", "IN RANGE");
                        hasFoundValidLocation = true;
                    }
                }else{
                    hasFoundValidLocation = true;
                }
            }else{
                Log.e("MISSING","MISSING STUFF");
                Log.e("CURLOC",currentProps.toString());
                Log.e("ULOC", validProps.toString());
            }
        }
        catch(JSONException ex){
            Log.e("ERR IN JSON","ERR !!!");
            hasFoundValidLocation = true;
        }


        return hasFoundValidLocation;
    }
}
