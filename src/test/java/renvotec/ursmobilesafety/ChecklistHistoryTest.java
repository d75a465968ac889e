/*
 * Robolectric test of the checklist screen. It simulates a GPS fix, starts checklistActivity and
 * has Host confirm the sync. It then checks the list before and after a reload: the reload must
 * send the English checklist request and leave three items, the first being the work-permit
 * question. Host is a JUnit rule whose server records the requests it receives.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecklistHistoryTest {
    @Rule
    public Host host = new Host();

    @Test
    public void downloadedChecklistShowsAfterReload() throws Exception {
        // a located item of the downloaded checklist shows only within its radius of the user
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is simulated before the activity starts, so the first load already has a
        // location.
        fix.setLatitude(51.93);
        fix.setLongitude(4.49);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        checklistActivity screen = Robolectric.buildActivity(checklistActivity.class).setup().get();
        // Confirming the sync first lets the screen show its five starting items.
        Host.confirmSync(RuntimeEnvironment.getApplication());
        ListView list = screen.findViewById(R.id.checklistView);
        assertEquals(5, list.getAdapter().getCount());

        View reload = screen.findViewById(R.id.confirm);
        // The click waits until the reload button is visible.
        Host.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        reload.performClick();
        // A count other than 5 marks the reload as done before the contents are checked.
        Host.waitFor(() -> list.getAdapter().getCount() != 5);

        // The request must match exactly, including the lang=en query.
        assertTrue(host.server.requests().contains("GET /content/checklist?lang=en"));
        assertEquals("Is the work permit signed?", list.getAdapter().getItem(0));
        assertEquals(3, list.getAdapter().getCount());
    }
}
