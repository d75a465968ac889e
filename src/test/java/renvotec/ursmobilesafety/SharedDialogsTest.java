/*
 * Drives checklistActivity under Robolectric with the Host rule to check the base activity's
 * dialogs. The first test turns GPS and automatic time off before setup. It then confirms each
 * dialog by its message text and checks which settings screen each one starts. Finally it turns
 * both back on and checks that neither a pause and resume nor a fresh activity shows another
 * dialog. The second test denies location permission so the activity must ask for it, then sends
 * back a granted result and checks that GPS updates are requested only after that.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import renvotec.ursmobilesafety.prefs.DateStore;

/** baseServiceActivity's dialogs: location off or not allowed, automatic time off, the 90-day sync */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    /** taps the positive button of the open dialog with this message */
    private static void confirm(String message) {
        // Searches every dialog shown so far, not only the latest, because both dialogs can be
        // open at once and the one wanted may lie under the other; dismissed dialogs are passed
        // over by the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Precondition: every dialog still showing must be an AlertDialog, or the cast throws
            // before the message is compared.
            if (dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Runs the main-looper work the click queued, so the started settings activity and
                // any cleared field are visible to the caller's next assertion.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog: " + message);
    }

    @Test
    public void settingsDialogsOpenTheSettingsAndTheSyncConfirmationHolds() {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // setup runs create, start and resume, so both dialogs are already up when it returns.
        ActivityController<checklistActivity> controller = Robolectric.buildActivity(checklistActivity.class).setup();
        checklistActivity screen = controller.get();

        confirm(app.getString(R.string.cant_get_your_location));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Confirming the location dialog also drops the activity's reference to it.
        assertNull(screen.locationDialog);
        confirm(app.getString(R.string.you_need_to_set_date_and_time_to_automatic_to_use_app_features));
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        Host.confirmSync(app);
        assertTrue(new DateStore(app).isActive());

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The count is taken before the conditions are restored, so an equal count afterwards
        // shows that neither the resume nor the new activity opened a dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        Robolectric.buildActivity(checklistActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void locationIsFollowedOnlyOnceItIsAllowed() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(app).denyPermissions(fine, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        checklistActivity screen = Robolectric.buildActivity(checklistActivity.class).setup().get();
        // 99 is the request code the activity uses when asking for location permission.
        assertEquals(99, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(app).grantPermissions(fine);
        // Robolectric does not deliver a permission result by itself, so the callback is called
        // directly after the grant, with the same request code.
        screen.onRequestPermissionsResult(99, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
