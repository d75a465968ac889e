/*
 * Picks the text for the device's current language from a JSON object keyed by language code. The
 * key is read once, at construction.
 */
package renvotec.ursmobilesafety.location;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.locale.LocaleHelper;

public class Translator {
    private Context context;
    private String languageKey;
    private LocaleHelper languageHelper;

    public Translator(Context context){
        this.context = context;
        languageHelper = new LocaleHelper(this.context);
        languageKey = languageHelper.currentLanguage().toString();
    }

    /**
     * Tries the current language, then "en", then a fixed error text, so it never throws
     * JSONException; e.g. key "de" with {"en":"Hi"} returns "Hi".
     */
    public String translate(JSONObject translations){
        String translatedMessage;
        try {
            translatedMessage = translations.getString(languageKey);
        } catch(JSONException ex){

            try {
                translatedMessage = translations.getString("en");
            } catch(JSONException e){
                translatedMessage = "Error - could not translate string";
            }
        }
        return translatedMessage;
    }



}
