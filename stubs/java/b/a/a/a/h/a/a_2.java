package b.a.a.a.h.a;

/**
 * Stand-in for the barcode API's Barcode under its obfuscated name (stubs/): b is the raw value.
 */
public class a_2 {

    public final String b;

    a_2(String rawValue) {
        this.b = rawValue;
    }
}
