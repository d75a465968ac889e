package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import renvotec.ursmobilesafety.prefs.DateStore;

/** baseServiceActivity's dialogs: location off, automatic time off, the 90-day sync, permissions */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    /** taps the positive button of the open dialog with this message */
    private static void confirm(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        ActivityController<checklistActivity> controller = Robolectric.buildActivity(checklistActivity.class).setup();
        checklistActivity screen = controller.get();

        confirm(app.getString(R.string.cant_get_your_location));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(screen.locationDialog);
        confirm(app.getString(R.string.you_need_to_set_date_and_time_to_automatic_to_use_app_features));
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        Host.confirmSync(app);
        assertTrue(new DateStore(app).isActive());

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        Robolectric.buildActivity(checklistActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deniedPermissionIsAskedAgainUntilGranted() {
        FormScreen screen = Robolectric.buildActivity(FormScreen.class).setup().get();
        Host.confirmSync(app);
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(app).denyPermissions(location);

        screen.checkLocationEnabled();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(0x20EB, request.requestCode);
        assertEquals(Arrays.asList(location), Arrays.asList(request.requestedPermissions));
        assertEquals(0, screen.readyCount);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        screen.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        confirm(app.getString(R.string.You_need_to_allow_the_permission_for_location_access));
        assertTrue(shadowOf(screen).getLastRequestedPermission() != request);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
        screen.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(location);
        screen.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, screen.readyCount);
    }
}
