/*
 * Checks permissions through the framework Context.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat (stubs/), over the framework's own permission
 * check.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
