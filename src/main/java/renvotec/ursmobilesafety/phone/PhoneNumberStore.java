/*
 * Keeps the user's phone number in a named SharedPreferences file and formats numbers with
 * libphonenumber. The constructor reads the file name and the three key names from string
 * resources, and opens one editor that later saves reuse. formatNumber maps a calling code to a
 * region, parses the number there and returns it in international form only if it is valid, or
 * null otherwise. saveNumber writes a number and, when one was already stored, drops the stored
 * formatted value and country code in the same commit.
 */
package renvotec.ursmobilesafety.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import renvotec.ursmobilesafety.R;

public class PhoneNumberStore
{
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  private Context context;
  private String prefsName;
  private String formatKey;
  private String phoneKey;
  private String countryKey;


  public PhoneNumberStore(Context context)
  {
    this.context = context;
    this.prefsName = this.context.getString(R.string.prefsfile);
    this.phoneKey = this.context.getString(R.string.pref_phone);
    this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    this.countryKey = this.context.getString(R.string.pref_countrycode);
    this.formatKey = this.context.getString(R.string.pref_formatted);
    this.editor = this.prefs.edit();
  }

  public String getSavedNumber()
  {
    // Returns null when no number has been saved.
    return this.prefs.getString(this.phoneKey, null);
  }

  public String formatNumber(String callingCode, String number)
  {
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    // callingCode must be a decimal calling code, because parseInt throws NumberFormatException
    // for anything else.
    String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(callingCode));
    Phonenumber.PhoneNumber numberProto;
    try
    {
      // An unknown calling code gives libphonenumber's unknown region, under which only numbers
      // written with a leading + parse.
      numberProto = phoneUtil.parse(number, regionCode);
    } catch (NumberParseException ex) {
      return null;
    }
    // A number that parses but is not valid shows a toast with the parsed number and returns null.
    // A parse failure returns null with no message.
    if (phoneUtil.isValidNumber(numberProto)) {
      return phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    } else {
      Toast.makeText(this.context, this.context.getString(R.string.phone_invalid_number) + numberProto, Toast.LENGTH_LONG).show();
      return null;
    }
  }

  public boolean saveNumber(String number)
  {
    // On a first save the formatted and country keys are left as they are. commit writes
    // synchronously and returns whether the write succeeded.
    if (this.prefs.getString(this.phoneKey, null) != null)
    {
      this.editor.remove(this.formatKey);
      this.editor.remove(this.countryKey);
    }
    this.editor.putString(this.phoneKey, number);
    return this.editor.commit();
  }
}
