package a.b.d.a;

import android.app.Activity;

/**
 * Stand-in for the support library's ActivityCompat under its obfuscated name (stubs/):
 * a(activity, permission) is shouldShowRequestPermissionRationale and a(activity, permissions,
 * code) is requestPermissions.
 */
public class b_2 {

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
