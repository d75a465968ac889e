/*
 * Runs the app's start-up without a device. main cannot pass arguments to a test that JUnitCore
 * creates itself, so it hands them over in two system properties and exits with 0 or 1 depending
 * on the result. Run grants every permission the manifest requests and resolves and launches the
 * activity. It lets the main looper drain for about two seconds, then prints the window's visible
 * text, any showing alert dialog and the latest toast, and draws the decor view into a PNG. print
 * walks the view tree depth first and leaves out hidden branches.
 */
package renvotec.ursmobilesafety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, or the activity named
 * by the first argument, with the permissions granted. It lets the start's tasks finish, prints the
 * texts that show (views, dialog, toasts) and saves a PNG of the window (second argument, default
 * target/screen.png). Not a test: run it with the README's start command.
 */
public class Start {

    public static void main(String[] args) {
        // With no argument the property is set to an empty string, never left unset, because run
        // calls isEmpty on it to choose the launcher activity.
        System.setProperty("start.activity", args.length > 0 ? args[0] : "");
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/screen.png");
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        // JUnitCore only records failures in the Result, so their stack traces are printed here
        // before the exit code is chosen.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes root.draw in run paint real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Grants exactly the permissions the manifest requests, so the activity's permission
            // checks pass without showing a request.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions);
            String name = System.getProperty("start.activity");
            Intent intent;
            if (name.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
                // Takes the first launcher match; if the package had no launcher activity, get(0)
                // would throw and the run would fail.
                name = launchers.get(0).activityInfo.name;
            }
            // A name that starts with a dot is relative to the package: ".checklistActivity"
            // becomes the package name followed by ".checklistActivity"; any other name is used as
            // given.
            intent = new Intent().setComponent(new ComponentName(app, name.startsWith(".") ? app.getPackageName() + name : name));
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Twenty rounds of a 100 ms sleep and a looper idle give work started during setup
            // about two seconds to post its results to the main thread before anything is printed.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("== " + type.getName());
            View root = activity.getWindow().getDecorView();
            print(root);
            // Only the most recent dialog is checked, and only when it is an AlertDialog;
            // otherwise dialog stays null and that section is skipped.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Both sizes are at least 1 because createBitmap rejects a zero size, which a root
            // view that was never laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The stream is closed even if compress throws; the output file's directory must
            // already exist.
            try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== saved " + System.getProperty("start.png"));
        }

        private static void print(View view) {
            // A view that is not VISIBLE is skipped together with its children, so no text inside
            // a hidden or gone container is printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                String kind = view.getClass().getSimpleName();
                // Non-empty text prints as "Kind: text" with " (disabled)" added for disabled
                // views; empty text falls back to the hint in brackets, and a view with neither
                // text nor hint prints nothing.
                if (text.length() > 0) {
                    System.out.println(kind + ": " + text + (view.isEnabled() ? "" : " (disabled)"));
                } else if (((TextView) view).getHint() != null) {
                    System.out.println(kind + ": [" + ((TextView) view).getHint() + "]");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
