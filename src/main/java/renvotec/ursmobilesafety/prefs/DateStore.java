package renvotec.ursmobilesafety.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import renvotec.ursmobilesafety.R;

/**
 * The DateStore class provides us with a very small calendar: an active flag with an expiry date.
 */
public class DateStore {
    private Context context;

    private String expiryKey;
    private String flagKey;
    private String prefsName;

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    //let's define some frequently used objects
    private SimpleDateFormat dateFormat;

    /**
     * Uses the same global preferences file as UpdateChecker, so these key names must not clash
     * with the version keys.
     */
    public DateStore(Context context) {
        this.context = context;

        //fetch values from the strings
        prefsName = context.getString(R.string.global_prefs_name);
        // Day precision only, so the stored expiry has no time part.
        dateFormat=new SimpleDateFormat("yyyy/MM/dd");

        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();

        //set the key names
        expiryKey = this.context.getString(R.string.dates_expiryKey);
        flagKey = this.context.getString(R.string.dates_flagKey);
    }

    //active only while the flag is set and the expiry date lies ahead
    public boolean isActive() {

        //retrieve flags and keys
        boolean activeFlag = prefs.getBoolean(flagKey, false);
        // A missing expiry reads as an empty string, which fails to parse and counts as inactive.
        String expiryDate = prefs.getString(expiryKey, "");

        //if flag is set
        if (activeFlag)
            try {
                Date expiryTime = dateFormat.parse(expiryDate); //format the string as a date object

                // The parsed date is midnight local time at the start of the expiry day.
                // Activating on day D therefore stays active until D+90 begins, just under 90
                // days.
                return new Date().before(expiryTime); //check if date is before the expiry

            } catch (ParseException piex) {
                //this works only for dates having the dateFormat declared above
                return false;
            }

        return activeFlag; //false
    }

    //turn on with an expiry 90 days ahead, or clear the keys
    public boolean setActive(boolean flag) {
        if (flag) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 90);

            String expiryDate = dateFormat.format(cal.getTime());
            Log.i("DATE CHANGED", expiryDate);

            editor.putBoolean(flagKey, true); //turn calendar on
            editor.putString(expiryKey, expiryDate); //set calendar page
        } else {
            // Removing the keys instead of storing false lets isActive fall back to its false
            // default.
            editor.remove(flagKey); //erase
            editor.remove(expiryKey); //erase
        }

        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    public String getTitle() { return context.getString(R.string.global_appName); }
}
