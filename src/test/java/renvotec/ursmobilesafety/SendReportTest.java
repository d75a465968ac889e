package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.storage.CacheStore;

/** BaseActivity's send path: one report, the local store while offline or refused, the batch */
@RunWith(RobolectricTestRunner.class)
public class SendReportTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    private FormScreen screen;

    @Before
    public void identifiedUserOnProject() {
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        new SettingsStore(app).saveSettings("P-18", "Acme", "NO_LEADER", "12", "day");
        screen = Robolectric.buildActivity(FormScreen.class).setup().get();
        Host.confirmSync(app);
    }

    @Test
    public void confirmChoiceSetsThePrivateLocationBeforeSending() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.92);
        fix.setLongitude(4.48);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        screen.showConfirmDialog();
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        screen.showConfirmDialog();
        Host.tap(AlertDialog.BUTTON_NEGATIVE);
        Host.waitFor(() -> host.server.reports().size() == 2);

        List<String> reports = host.server.reports();
        assertTrue(reports.get(0).contains("\\\"lat\\\":51.92") && reports.get(0).contains("\"client_name\": \"Acme\""));
        assertTrue(reports.get(1).contains("Private location"));
        assertTrue(screen.sessionFlag);
    }

    @Test
    public void reportIsSentOrKeptAndTheStoreGoesInOneBatch() throws Exception {
        CacheStore store = new CacheStore(app);
        String pending = app.getString(R.string.failed_local_data);

        screen.handleMode("single");
        Host.waitFor(() -> ShadowToast.showedToast("1 report received"));
        assertEquals(1, host.server.reports().size());
        assertEquals(1, screen.checkState);

        host.offline();
        screen.handleMode("single");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.failed_network_success)));
        assertEquals(0, screen.checkState);
        screen.handleMode("multi");
        assertEquals(app.getString(R.string.multi_no_connection), ShadowToast.getTextOfLatestToast());

        host.online();
        Thread.sleep(1000); // the next report gets a timestamp of its own
        screen.dataType = null; // a report without its type: the server refuses it
        screen.handleMode("single");
        Host.waitFor(() -> store.countEntries(pending) == 2);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.failed_failure2)));

        screen.handleMode("multi");
        Host.waitFor(() -> store.countEntries(pending) == 0);
        assertTrue(ShadowToast.showedToast("2 reports received"));
        assertTrue(host.server.requests().contains("POST /reports?lang=en"));
        assertEquals(2, host.server.reports().size());
    }
}
