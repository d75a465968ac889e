/*
 * Indexes a JSON array of locations for pick lists. The constructor's buildLookup call fills
 * keyNames (key to name, with a placeholder first) and departments (key to department array).
 * findLocationKey checks a geo object against each location's locationData through
 * LocationTrigger. getDepartmentNames and indexOfKey return integer positions in which 0 always
 * means the placeholder.
 */
package renvotec.ursmobilesafety.locations;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.LocationTrigger;

public class LocationLookup {

    private Context context;
    private LinkedHashMap<String, String> keyNames;
    private LocationTrigger matcher;
    private JSONArray locations;
    private JSONObject departments;

    public LocationLookup(Context c, JSONArray locations) {
        this.context = c;
        this.matcher = new LocationTrigger();
        this.locations = locations;
        this.departments = new JSONObject();
        this.keyNames = new LinkedHashMap<String, String>();
        buildLookup();
    }

    public String findLocationKey(JSONObject geo){
        JSONObject locationData;
        String key;

        // Any geo object with a non-null "error" field gets null before matching starts.
        if(!geo.isNull("error")){
            return null;
        }

        if(this.locations.length() > 0){
            for(int idx = 0; idx < this.locations.length(); idx++){
                try {
                    key = this.locations.getJSONObject(idx).getString("key");
                    locationData =  this.locations.getJSONObject(idx).getJSONObject("locationData");

                    // Locations are tried in array order and the first match wins. Entries without
                    // key or locationData are logged and skipped.
                    if(this.matcher.matchesLocation(locationData, geo)){
                        return key;
                    }
                } catch (JSONException e) {
                    Log.e("JS", e.toString());
                }
            }
        }
        return null;
    }

    //departments get shown in order idx = 1+
    public LinkedHashMap<Integer, String> getDepartmentNames(String key){
        LinkedHashMap<Integer, String> departmentMap = new LinkedHashMap<Integer, String>();
        // Department indexes follow the array position plus one. An entry without a name leaves a
        // gap: [A, {}, C] gives {0: placeholder, 1: A, 3: C}.
        departmentMap.put(0, this.context.getString(R.string.none_department_selected));


        if(this.departments.isNull(key)){
            return departmentMap;
        }

        String departmentName;
        JSONArray departmentsForKey;

        try {
            departmentsForKey = this.departments.getJSONArray(key);

            for(int departmentIndex = 0; departmentIndex < departmentsForKey.length(); departmentIndex++){
                try {
                    departmentName = departmentsForKey.getJSONObject(departmentIndex).getString("name");
                    departmentMap.put(departmentIndex + 1, departmentName); //offset because index 0 holds the placeholder
                } catch (JSONException e) {
                    Log.e("Error", "departement name not found !");
                }
            }
        } catch (JSONException e) {
            Log.e("Error", "departement name not found !");
        }

        return departmentMap;
    }


    public void buildLookup(){

        String key;
        JSONArray departmentsForKey;
        LinkedHashMap<String, String> locationsKeyNames = new LinkedHashMap<String, String>();
        // The placeholder is inserted first so it holds position 0 in keyNames, which indexOfKey
        // relies on.
        locationsKeyNames.put(context.getString(R.string.location_placeholder_key), context.getString(R.string.choose_location_placeholder));

        if(this.locations.length() > 0){
            for(int idx = 0; idx < this.locations.length(); idx++){
                try {
                    key = this.locations.getJSONObject(idx).getString("key");
                    locationsKeyNames.put(key, this.locations.getJSONObject(idx).getString("name"));
                } catch (JSONException e) {
                    Log.e("JS", e.toString());
                    // An entry without key or name also gets no departments stored.
                    continue;
                }

                try {
                    departmentsForKey =  this.locations.getJSONObject(idx).getJSONArray("departments");
                    if(departmentsForKey.length() > 0){
                        // Only non-empty arrays are stored, so hasDepartments is false for a
                        // location with an empty departments list.
                        this.departments.put(key, departmentsForKey);
                    }
                } catch (JSONException e){
                }
            }

            // With an empty locations array this line is never reached, and keyNames stays empty,
            // without even the placeholder.
            this.keyNames.putAll(locationsKeyNames);
        }
    }


    public Boolean hasDepartments(String key){
        return !this.departments.isNull(key);
    }


    public LinkedHashMap<String, String> getKeyNames(){
        return this.keyNames;
    }

    /**
     * The position counts the placeholder, so with {placeholder, "a", "b"} indexOfKey("b") returns
     * 2. An unknown key also returns 0, the same as the placeholder.
     */
    public Integer indexOfKey(String key){
        Log.e("Called", "YEP");

        Integer index = 0;
        for(Map.Entry<String, String> locData : this.keyNames.entrySet()) {
            if(locData.getKey().equals(key)){
                return index;
            }
            index++;
        }

        return 0;
    }
}
