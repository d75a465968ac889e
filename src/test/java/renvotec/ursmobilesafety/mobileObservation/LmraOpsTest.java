/*
 * Tests lmra_opsActivity's checklist in three forms: the built-in list, a stored file with no
 * items, and a list downloaded by UpdateChecker. start builds the activity and accepts the sync
 * dialog. complete presses the clear button, accepts the confirmation and waits for checkState to
 * leave -1. A report made offline is kept in the failed-data cache and later sent with the records
 * button, which the last test checks against the test server.
 */
package renvotec.ursmobilesafety.mobileObservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.net.UpdateChecker;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.storage.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class LmraOpsTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new PhoneNumberStore(app).saveNumber("+32470000000");
        new SettingsStore(app).saveSettings("Client", "P-1", "", "12", "day");
    }

    private lmra_opsActivity start() {
        lmra_opsActivity screen = Robolectric.buildActivity(lmra_opsActivity.class).setup().get();
        Host.confirmSync(app);
        return screen;
    }

    /**
     * The confirmation must be accepted before anything is sent; waitFor then blocks until the
     * send's result is set.
     */
    private static void complete(lmra_opsActivity screen) throws Exception {
        screen.findViewById(R.id.btn_clear).performClick();
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> screen.checkState != -1);
    }

    @Test
    public void builtInChecklistIsCompletedAndSent() throws Exception {
        lmra_opsActivity screen = start();
        // Checkbox ids run from 1 in list order, so id 1 is the first item; id 17 present and id
        // 18 absent show that the built-in list has seventeen items.
        CheckBox first = screen.findViewById(1);
        assertEquals("Beveiligd tegen valgevaar?", first.getText().toString());
        assertTrue(screen.findViewById(17) != null && screen.findViewById(18) == null);
        CheckBox selectAll = screen.findViewById(R.id.selectAllCheck);
        assertEquals("I wear my safety shoes", selectAll.getText().toString());
        first.performClick();
        // The item and the select-all box are checked; the second item stays unchecked.
        selectAll.performClick();

        complete(screen);
        JSONObject report = new JSONObject(host.server.reports().get(0));
        report = report.getJSONObject(report.keys().next());
        assertEquals("LMRA_OPS", report.getString("data_type"));
        JSONObject boxes = report.getJSONObject("data").getJSONObject("checkBoxData");
        // A checked item is sent as 1 and an unchecked one as 0.
        assertEquals(1, boxes.getInt("Beveiligd tegen valgevaar?"));
        assertEquals(0, boxes.getInt("Werkomgeving veilig?"));
        // The select-all box is keyed by its text with "|1" appended.
        assertEquals(1, boxes.getInt("I wear my safety shoes|1"));

        // Two seconds after the send the form resets: checks are cleared and the select-all box
        // moves on to the next statement.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(first.isChecked());
        assertEquals("I wear my helmet", selectAll.getText().toString());
    }

    @Test
    public void storedChecklistWithoutItemsGivesTheBuiltInOne() throws Exception {
        // A stored checklist file holding only an empty JSON object falls back to the built-in
        // list.
        Files.write(new File(app.getDir(app.getString(R.string.pref_root_dir), 0), app.getString(R.string.pref_lmra_file)).toPath(), "{}".getBytes());
        assertEquals("Beveiligd tegen valgevaar?", ((CheckBox) start().findViewById(1)).getText().toString());
    }

    @Test
    public void downloadedChecklistOfflineIsKeptAndTheRecordsButtonSendsIt() throws Exception {
        // The test waits until the remote checklist preference key exists, which marks the
        // downloaded list as stored.
        new UpdateChecker(app, "checklist").checkForUpdates();
        Host.waitFor(() -> app.getSharedPreferences(app.getString(R.string.global_prefs_name), 0)
                .contains(app.getString(R.string.checklist_remotePrefKey)));
        host.offline();
        lmra_opsActivity screen = start();
        assertEquals("Is the work permit signed?", ((CheckBox) screen.findViewById(1)).getText().toString());
        // The downloaded list has three items, so id 4 is absent.
        assertNull(screen.findViewById(4));
        complete(screen);
        // checkState 0 means the offline send failed and the report was kept, not sent.
        assertEquals(0, screen.checkState);
        assertTrue(host.server.reports().isEmpty());

        host.online();
        lmra_opsActivity next = start();
        Button records = next.findViewById(R.id.btn_complete);
        // The records button becomes visible once the stored entry has been counted, and its text
        // shows the count.
        Host.waitFor(() -> records.getVisibility() == View.VISIBLE);
        assertEquals("1 record to send", records.getText().toString());
        records.performClick();
        // Advancing the looper 300 ms runs the work the click posted before the test waits for the
        // button to hide.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Host.waitFor(() -> records.getVisibility() == View.GONE);
        assertTrue(host.server.requests().contains("POST /reports?lang=en"));
        // After the upload the failed-data cache holds no entries.
        assertEquals(0, new CacheStore(app).countEntries(app.getString(R.string.failed_local_data)));
    }
}
