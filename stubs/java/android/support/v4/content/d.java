package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's LocalBroadcastManager under its obfuscated name (stubs/):
 * a(Context) is getInstance.
 */
public class d extends LocalBroadcastManager {

    d(Context context) {
        super(context);
    }

    public static d a(Context context) {
        return new d(context);
    }
}
