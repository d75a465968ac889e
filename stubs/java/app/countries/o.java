package app.countries;

import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Stand-in for libphonenumber's PhoneNumber under its obfuscated name (stubs/), holding the real
 * library's parsed number.
 */
public class o {

    final Phonenumber.PhoneNumber number;

    o(Phonenumber.PhoneNumber number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number.toString();
    }
}
