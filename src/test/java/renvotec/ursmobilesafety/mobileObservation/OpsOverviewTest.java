/*
 * Opens opsActivity with either a typed code in userInput or a verified flag and checks the lines
 * in its entries list. The first test first stores an unsent LMRA_OPS report in the failed-data
 * cache. It then expects a status line, one line per checkbox, a map line built from the location
 * and a user line. The second checks that a wrong code closes the screen and that a verified open
 * with nothing stored shows only a status line.
 */
package renvotec.ursmobilesafety.mobileObservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.storage.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class OpsOverviewTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    private opsActivity open(Intent intent) {
        return Robolectric.buildActivity(opsActivity.class, intent.setClass(app, opsActivity.class)).setup().get();
    }

    @Test
    public void storedReportIsListedWithLocationAndUploadState() {
        // a report kept on the device while offline, as BaseActivity stores it
        new CacheStore(app).writeCache("{\"1700000000\":{\"data\":{\"checkBoxData\":{\"Helmet worn?\":1},"
                + "\"location\":\"{\\\"location\\\":{\\\"lat\\\":52.1,\\\"long\\\":4.3}}\"},"
                + "\"data_type\":\"LMRA_OPS\",\"user\":\"+31 6 12345678\"}}", app.getString(R.string.failed_local_data));

        // "1234" is accepted as the code; the other test shows that "4321" is refused.
        ListAdapter lines = ((ListView) open(new Intent().putExtra("userInput", "1234")).findViewById(R.id.entries)).getAdapter();

        assertEquals(4, lines.getCount());
        assertTrue(lines.getItem(0).toString().contains("Not sent"));
        // A checkbox value of 1 is listed as Yes.
        assertEquals("Helmet worn?: Yes", lines.getItem(1));
        // The map line is built from the lat and long inside the nested location string.
        assertTrue(lines.getItem(2).toString().contains("maps.google.com/maps?q=52.1,4.3"));
        assertEquals("user: +31 6 12345678", lines.getItem(3));
    }

    @Test
    public void accessIsRefusedForAWrongCodeOnly() {
        // A wrong code finishes the activity right away.
        assertTrue(open(new Intent().putExtra("userInput", "4321")).isFinishing());

        opsActivity verified = open(new Intent().putExtra("verified", true));
        assertFalse(verified.isFinishing());
        ListAdapter lines = ((ListView) verified.findViewById(R.id.entries)).getAdapter();
        // With nothing stored, the only line is the one reporting that all was sent.
        assertEquals(1, lines.getCount());
        assertTrue(lines.getItem(0).toString().contains(">Sent<"));
    }
}
