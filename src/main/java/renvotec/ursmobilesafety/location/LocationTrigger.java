/*
 * Decides whether a user's reported position counts as inside a circular area. It compares the
 * great-circle distance from the area's centre with the area's radius in metres.
 */
package renvotec.ursmobilesafety.location;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTrigger {

    /**
     * Returns true when the point in userLocation lies within radius metres of area, when
     * either stored coordinate is zero, or when the JSON cannot be read. Returns false when a
     * required field is absent.
     */
    public boolean matchesLocation(JSONObject area, JSONObject userLocation){



        Boolean hasFoundValidLocation = false;
        Log.e("***LPRS***", "TRIGGERED LOCATION PARSING ....");
        try {
            // The area needs lat, long and radius and the user object a nested "location"; if any
            // is absent or null, both inputs are logged and false is returned.
            if(!area.isNull("long") && !area.isNull("lat") && !area.isNull("radius") &&
                !userLocation.isNull("location") ){
                Log.e("TRIG", "LOC TRIG");
                double areaLat = area.getDouble("lat");
                double areaLong = area.getDouble("long");
                // getInt truncates a fractional radius, e.g. 150.7 becomes 150.
                int areaRadius = area.getInt("radius");

                // User coordinates are strings parsed as floats; non-numeric text throws
                // NumberFormatException, which is not a JSONException and so leaves this method.
                float userLat = Float.parseFloat(userLocation.getJSONObject("location").getString("lat"));
                float userLong = Float.parseFloat(userLocation.getJSONObject("location").getString("long"));
                float[] distance = new float[1];

                // A zero in either area coordinate makes the area match any position.
                if(areaLat != 0 && areaLong != 0) {
                    Log.i("radius", areaRadius + "");
                    // distanceBetween writes the distance in metres into distance[0].
                    Location.distanceBetween(areaLat, areaLong, userLat, userLong, distance);
                    // Strictly less: with radius 100, a distance of exactly 100.0 is outside.
                    if (distance[0] < areaRadius) {
                        Log.e("FOUND LOC", "IN RANGE");
                        hasFoundValidLocation = true;
                    }
                }else{
                    hasFoundValidLocation = true;
                }
            }else{
                Log.e("MISSING","MISSING STUFF");
                Log.e("CURLOC",area.toString());
                Log.e("ULOC", userLocation.toString());
            }
        }
        catch(JSONException ex){
            Log.e("ERR IN JSON","ERR !!!");
            hasFoundValidLocation = true;
        }


        return hasFoundValidLocation;
    }
}
