package app.countries;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Stand-in for libphonenumber's PhoneNumberUtil under its obfuscated name (stubs/), a thin adapter
 * over the real library: a() is the instance, b(code) the region of a calling code, a(text, region)
 * parses, c(number) validates and a(number, format) formats.
 */
public class j {

    /** PhoneNumberFormat */
    public enum a_2 {
        INTERNATIONAL
    }

    private static final j instance = new j();

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    public static j a() {
        return instance;
    }

    public String b(int countryCallingCode) {
        return util.getRegionCodeForCountryCode(countryCallingCode);
    }

    public o a(String number, String region) throws h {
        try {
            return new o(util.parse(number, region));
        } catch (NumberParseException cause) {
            throw new h(cause);
        }
    }

    public boolean c(o number) {
        return util.isValidNumber(number.number);
    }

    public String a(o number, a_2 format) {
        return util.format(number.number, PhoneNumberUtil.PhoneNumberFormat.valueOf(format.name()));
    }
}
