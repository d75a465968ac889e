package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat under its obfuscated name (stubs/):
 * a(context, permission) is checkSelfPermission.
 */
public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
