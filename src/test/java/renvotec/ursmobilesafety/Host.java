/*
 * Sets up the shared device state for the screen tests as a JUnit rule, and gives them static
 * helpers that drive the main looper and dialogs. before() grants every permission the manifest
 * asks for, turns on automatic time and GPS, points the connectivity check at a reachable ping and
 * starts the BackendServer. after() stops the server and restores the ping, because system
 * properties outlive a test. waitFor and finishTasks let background work land on the main thread,
 * while openFromHome, confirmSync, dialog and tap act on screens and alerts as a user would.
 */
package renvotec.ursmobilesafety;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import renvotec.ursmobilesafety.mobileSafety.MainActivity;
import stubserver.BackendServer;

/**
 * What the tests share: a device with the app's permissions, automatic time and location on, the
 * back-end stand-in on the app's port with the content of stubs/server/data, and the connection
 * switch. Use it as a rule.
 */
public class Host extends ExternalResource {

    /**
     * Public so that tests can stop it, read the requests and reports it received, or change its
     * output.
     */
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // requestedPermissions is the manifest's list, so no permission prompt appears unless a
        // test denies a permission again.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // online() is called first so that a previous test's offline() can't leak into this one;
        // the server then answers on port 8765 from the data folder.
        online();
        server = new BackendServer(8765, Paths.get("stubs/server/data")).start();
    }

    @Override
    protected void after() {
        server.stop();
        // offline() changes JVM-wide system properties, so they are reset here for the next test.
        online();
    }

    /** ConnectivityChecker's ping reaches this machine */
    public void online() {
        System.setProperty("connectivity.ping", "/usr/bin/ping");
        System.setProperty("connectivity.host", "127.0.0.1");
    }

    /** ConnectivityChecker's ping fails */
    public void offline() {
        // /bin/false exits with a failing status without sending anything.
        System.setProperty("connectivity.ping", "/bin/false");
    }

    /**
     * runs the main looper until the condition holds, as background tasks finish, and fails the
     * test when it doesn't hold within 10 s
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about 10 s in all; each round runs whatever is due on
        // the main looper, where task results are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle and check, so a condition that became true during the final sleep still
        // passes.
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the awaited condition never held");
        }
    }

    /** lets the queued background tasks finish and their results arrive */
    public static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch counts down only after
        // every task queued before it; the idle that follows then delivers their posted results.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** taps a button of the home screen as the user does and returns what it starts; home stops then */
    public static Intent openFromHome(int button) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The sync dialog shows when the home screen starts, and it is closed before the button
        // tap.
        confirmSync(RuntimeEnvironment.getApplication());
        home.get().findViewById(button).performClick();
        // This is null when the tap started nothing; the home screen is then taken down so that
        // only the started screen stays alive.
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        return opened;
    }

    /** the dialog on top, if it is an alert */
    public static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Date and time pickers are AlertDialogs too, so tests can cast what this returns; a
        // closed or non-alert top dialog gives null.
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** taps a button of the alert on top, as the user does */
    public static void tap(int whichButton) {
        // An alert must be showing here, since dialog() returns null otherwise.
        dialog().getButton(whichButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** confirms the 90-day sync settings dialog that the screens show at start, as the user does */
    public static void confirmSync(Application app) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Matches on the title text so that other alerts stay open; every matching dialog that
            // is showing gets confirmed, not only the latest one.
            if (shown.isShowing() && shown instanceof AlertDialog
                    && shadowOf((AlertDialog) shown).getTitle().toString().equals(app.getString(R.string.sync_settings_dialog_title))) {
                ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
