/*
 * Finds the device's current language and picks a matching translation from a JSON object keyed by
 * language code.
 */
package renvotec.ursmobilesafety.locale;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleHelper {

    private Context context;

    public LocaleHelper(Context c) {
        this.context = c;
    }

    public String currentLanguage(){
        String currentLang = getCurrentLocale().getLanguage();
        return currentLang;
    }

    /**
     * Tries the current language code first, then "en", then defaultValue. For example, on a
     * German device {"en":"Leak"} gives "Leak", and {} gives defaultValue.
     */
    public String getLocalizedString(JSONObject translationObject, String defaultValue){
        String currentLang = currentLanguage();
        String displayValue;
        try {
            displayValue = translationObject.getString(currentLang);
        } catch (JSONException e) {
            try {
                displayValue = translationObject.getString("en");
            } catch (JSONException e1) {
                displayValue = defaultValue;
            }
        }
        return displayValue;
    }

    public Locale getCurrentLocale(){
        // From API 24 the first entry of the locale list counts as current. Older versions read
        // the single deprecated locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }
}
