/*
 * Converts Unix-second strings to formatted date text and checks whether a formatted timestamp is
 * still in the future. It also reports whether the device sets its clock automatically. Formatting
 * and parsing use the patterns fixed in the constructor and the default time zone.
 */
package renvotec.ursmobilesafety.location;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {
    private String dateTimeFormat;
    private String dateFormat;
    private Context context;

    public DateTimeHelper(Context context){

        dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
        dateFormat = "yyyy-MM-dd";
        this.context = context;
    }

    /**
     * Returns whole seconds since the epoch as decimal text; the division truncates, e.g. 1234567
     * ms gives "1234", and the time zone does not affect the result.
     */
    public String currentUnixTime(){
        TimeZone tz = TimeZone.getDefault();

        int code = tz.getRawOffset() + tz.getDSTSavings();

        String time = Long.valueOf((System.currentTimeMillis())/1000).toString();
        return  time;
    }

    /**
     * unixTime must be decimal integer text or parseLong throws NumberFormatException; each call
     * builds its own SimpleDateFormat, so calls never share one.
     */
    public String formatDate(String unixTime){
        long unixSeconds = Long.parseLong(unixTime);
        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat); // the format of your date
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    public String getDateTimeFormat(){
        return this.dateTimeFormat;
    }

    public String formatDateTime(String unixTime){
        long unixSeconds = Long.parseLong(unixTime);
        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat); // the format of your date
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    //Checks if timestamp has expired
    public Boolean isNotExpired(String timestamp){

        // Returns true only when timestamp parses with the date-time pattern and the current
        // instant is not after it. Text that fails to parse counts as expired, and an exactly
        // equal instant counts as not expired.
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        Date endDate;
        try {
            endDate = sdf.parse(timestamp);
            Date now = new Date();
            if (now.after(endDate)) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }

        return true;
    }

    public boolean isAutoTimeEnabled(){
        boolean isEnabled = false;
        // From API 17 the setting is read from Settings.Global, earlier from Settings.System; an
        // absent setting defaults to 0, giving false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.Global.getInt(
                    context.getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            isEnabled = Settings.System.getInt(
                    context.getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
        return isEnabled;
    }

}
