/*
 * Passes both permission calls straight to the framework Activity.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat (stubs/), over the framework's own permission
 * calls.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
