package app.countries;

/**
 * Stand-in for libphonenumber's NumberParseException under its obfuscated name (stubs/).
 */
public class h extends Exception {

    h(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
