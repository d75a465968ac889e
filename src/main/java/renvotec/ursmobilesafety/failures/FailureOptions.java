/*
 * Builds ordered option maps for choosing a failure type and its details, from a JSON array of
 * failure types. The constructor calls buildOptions once. That call fills options with the
 * localized type labels and stores each type's detail array in failureDetails under its
 * failure_type key. getDetailOptions and hasDetails then read failureDetails by that key. Every
 * map starts with a placeholder entry taken from string resources, and LinkedHashMap keeps it
 * first.
 */
package renvotec.ursmobilesafety.failures;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.locale.LocaleHelper;

public class FailureOptions {
    private Context context;
    private LinkedHashMap<String, String> options;
    private JSONArray failureTypes;
    private JSONObject failureDetails;
    public LocaleHelper localizer;

    public FailureOptions(Context c, JSONArray failureTypes) {
        this.context = c;
        this.failureTypes = failureTypes;
        this.failureDetails = new JSONObject();

        this.localizer = new LocaleHelper(this.context);
        this.options = new LinkedHashMap<>();
        buildOptions();
    }

    public LinkedHashMap<String, String> getDetailOptions(String type){
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        // The placeholder goes in before any detail, so it stays the first entry even if a later
        // put reuses its key.
        details.put(this.context.getString(R.string.failure_details_placeholder_key), this.context.getString(R.string.choose_failure_details_placeholder));

        // isNull is true both for a missing key and for a JSON null, so an unknown type yields a
        // map holding only the placeholder.
        if(failureDetails.isNull(type)){
            return details;
        }

        String detailsDisplayKey;
        JSONArray detailsForType;
        JSONObject displayNameTranslations;

        try {
            detailsForType = failureDetails.getJSONArray(type);

            for(int detailIndex = 0; detailIndex < detailsForType.length(); detailIndex++){
                try {
                    detailsDisplayKey = detailsForType.getJSONObject(detailIndex).getString("value");
                    displayNameTranslations = detailsForType.getJSONObject(detailIndex).getJSONObject("display_values");
                    // A malformed entry is skipped on its own while the rest still load. A
                    // duplicate value replaces the label but keeps the position of its first
                    // insertion.
                    details.put(detailsDisplayKey, this.localizer.getLocalizedString(displayNameTranslations, detailsDisplayKey));
                } catch (JSONException e) {
                    Log.e("Error", "departement name not found !");
                }
            }
        } catch (JSONException e) {
            Log.e("Error", "departement name not found !");
        }

        return details;
    }

    public void buildOptions(){
        LinkedHashMap<String, String> typeOptions = new LinkedHashMap<>();
        typeOptions.put(this.context.getString(R.string.failure_placeholder_key), this.context.getString(R.string.choose_failure_placeholder));

        String typeKey;

        JSONArray typeDetails;
        JSONObject detailFallback;
        JSONObject typeItem;
        JSONObject displayNameTranslations;

        if(this.failureTypes.length() > 0){
            for(int typeIndex = 0; typeIndex < this.failureTypes.length(); typeIndex++){
                try {
                    typeKey = this.failureTypes.getJSONObject(typeIndex).getString("failure_type");
                    displayNameTranslations = this.failureTypes.getJSONObject(typeIndex).getJSONObject("display_values");
                    typeOptions.put(typeKey, this.localizer.getLocalizedString(displayNameTranslations, typeKey));

                    // getJSONArray hands back the array stored inside failureTypes, so appending
                    // the fallback below changes the caller's input in place.
                    typeDetails = this.failureTypes.getJSONObject(typeIndex).getJSONArray("failure_details");

                    // every type gets an extra "other" detail entry
                    detailFallback = new JSONObject();
                    detailFallback.put("value", this.context.getString(R.string.failure_detail_other_key));
                    typeItem = new JSONObject();
                    // The label is stored under the current language code, so getLocalizedString
                    // finds it on its first lookup.
                    typeItem.put(this.localizer.currentLanguage(), this.context.getString(R.string.failure_detail_other_value));
                    detailFallback.put("display_values", typeItem);
                    typeDetails.put(detailFallback);

                    // The fallback was just appended, so this test always passes. A type without a
                    // failure_details array throws at the getJSONArray call and gets no details,
                    // but its label was already added to typeOptions.
                    if(typeDetails.length() > 0){
                        this.failureDetails.put(typeKey, typeDetails);
                    }
                } catch (JSONException e) {
                }
            }
        }

        // The "other" type goes last, after all parsed types. If a parsed type used the same key,
        // that entry keeps its earlier position and only its label changes.
        typeOptions.put(this.context.getString(R.string.failure_detail_other_key), this.context.getString(R.string.failure_detail_other_value));
        this.options.putAll(typeOptions);
    }

    public Boolean hasDetails(String failureType){
        return !this.failureDetails.isNull(failureType);
    }

    public LinkedHashMap<String, String> getOptions(){
        // The internal map itself is returned, so a caller's changes show up in later calls.
        return this.options;
    }
}
