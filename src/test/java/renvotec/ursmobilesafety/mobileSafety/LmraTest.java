/*
 * Exercises lmraActivity end to end. Each test first saves a user phone number and project, and
 * start() builds the screen and confirms sync. Helpers click the four required boxes and submit;
 * submitting disables the boxes and asks a question answered with the positive button. The test
 * then waits for checkState to leave -1 and reads the report from the stub server or from the
 * failed-data cache. The tests cover the default and a downloaded pbm question, the noise box tied
 * to the exposure flag, and an offline report later sent from the pending button.
 */
package renvotec.ursmobilesafety.mobileSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.net.UpdateChecker;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.storage.CacheStore;

@RunWith(RobolectricTestRunner.class)
public class LmraTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the most recently started screen; box, status, checkFour and submit all read it, so
     * start() must run first.
     */
    private lmraActivity screen;

    /**
     * Runs before each test, so the report's user is the saved number and its client_name is P-1.
     */
    @Before
    public void signedIn() {
        new PhoneNumberStore(app).saveNumber("+32470000000");
        new SettingsStore(app).saveSettings("Client", "P-1", "", "12", "day");
    }

    /**
     * Each call replaces screen, so after a second start() every helper targets the new activity.
     */
    private lmraActivity start() {
        screen = Robolectric.buildActivity(lmraActivity.class).setup().get();
        Host.confirmSync(app);
        return screen;
    }

    private CheckBox box(int id) {
        return screen.findViewById(id);
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.status_text)).getText().toString();
    }

    private void checkFour() {
        // Clicks the what, how, risks and control boxes once each; the pbm and noise boxes are
        // left to each test.
        for (int id : new int[]{R.id.what_check, R.id.how_check, R.id.risks_check, R.id.control_check}) {
            box(id).performClick();
        }
    }

    /** submit, answer the on/off question, and wait for the outcome */
    private void submit() throws Exception {
        screen.findViewById(R.id.submitButton).performClick();
        // The boxes are disabled as soon as submit is tapped, before the dialog is answered.
        assertFalse(box(R.id.what_check).isEnabled());
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        // checkState starts at -1 and changes once the outcome is known: 0 in the offline test.
        Host.waitFor(() -> screen.checkState != -1);
    }

    @Test
    public void answeredLmraReachesTheServerAndTheBoxesReset() throws Exception {
        start();
        assertEquals("I wear my safety shoes", box(R.id.pbm_check).getText().toString());
        checkFour();
        box(R.id.pbm_check).performClick();
        assertEquals(app.getString(R.string.alt_positive_status_text), status());

        submit();

        List<String> reports = host.server.reports();
        assertEquals(1, reports.size());
        // Each report is a JSON object with a single top-level key, whose value holds data_type,
        // user and data. pbm_question joins the question text and 1 with a bar.
        JSONObject report = new JSONObject(reports.get(0));
        report = report.getJSONObject(report.keys().next());
        JSONObject data = report.getJSONObject("data");
        assertEquals("LMRA", report.getString("data_type"));
        assertEquals("+32470000000", report.getString("user"));
        assertEquals(1, data.getInt("pbm"));
        assertEquals("I wear my safety shoes|1", data.getString("pbm_question"));
        assertEquals("P-1", data.getString("client_name"));
        assertTrue(data.getBoolean("what"));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(box(R.id.what_check).isChecked());
        assertEquals("I wear my helmet", box(R.id.pbm_check).getText().toString());
        assertEquals(app.getString(R.string.negative_status_text), status());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadedQuestionMustBeAnsweredRightly() throws Exception {
        // Fetches the question list first and waits until its version key is stored, so the screen
        // loads the downloaded question instead of the default one.
        new UpdateChecker(app, "questionlist").checkForUpdates();
        Host.waitFor(() -> app.getSharedPreferences(app.getString(R.string.global_prefs_name), 0)
                .contains(app.getString(R.string.questions_remotePrefKey)));
        start();
        CheckBox pbm = box(R.id.pbm_check);
        assertEquals("I wear my safety glasses", pbm.getText().toString());

        checkFour();
        assertEquals("unanswered", app.getString(R.string.negative_status_text), status());
        // The pbm box cycles through more than two states. After two clicks the answer counts as
        // no, which keeps the status negative; the third click gives the answer this question
        // needs.
        pbm.performClick();
        pbm.performClick();
        assertEquals("answered no, where yes is right", app.getString(R.string.negative_status_text), status());
        pbm.performClick();
        assertEquals(app.getString(R.string.alt_positive_status_text), status());

        // while the exposure flag is set, the noise check is needed too
        new CacheStore(app).setSoundLevelEnabled(true);
        start();
        checkFour();
        box(R.id.pbm_check).performClick();
        assertEquals(View.VISIBLE, box(R.id.geluid_check).getVisibility());
        assertEquals("I work alone at height", box(R.id.pbm_check).getText().toString());
        box(R.id.pbm_check).performClick();
        assertEquals("noise unchecked", app.getString(R.string.negative_status_text), status());
        box(R.id.geluid_check).performClick();
        assertEquals(app.getString(R.string.alt_positive_status_text), status());
    }

    @Test
    public void offlineReportIsKeptAndThePendingButtonSendsIt() throws Exception {
        // With the host offline, the report is kept locally: checkState becomes 0, the server
        // receives nothing, and failed_local_data holds one entry.
        host.offline();
        start();
        checkFour();
        submit();
        assertEquals(0, screen.checkState);
        assertTrue(host.server.reports().isEmpty());
        CacheStore store = new CacheStore(app);
        assertEquals(1, store.countEntries(app.getString(R.string.failed_local_data)));

        host.online();
        start();
        Button pending = screen.findViewById(R.id.pendingButton);
        Host.waitFor(() -> pending.getVisibility() == View.VISIBLE);
        // With a single entry the button uses the singular wording.
        assertEquals("1 report to send", pending.getText().toString());
        // the connection drops before the tap
        host.offline();
        pending.performClick();
        // 300 ms of looper time let the tap's connection check run, so the multi_no_connection
        // toast can be read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.multi_no_connection), ShadowToast.getTextOfLatestToast());
        host.online();
        pending.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Waits until the report has arrived and the button has hidden itself, which means the
        // stored entry was sent.
        Host.waitFor(() -> !host.server.reports().isEmpty() && pending.getVisibility() == View.GONE);

        // The request line carries lang=en from the test's default locale.
        assertTrue(host.server.requests().contains("POST /reports?lang=en"));
        assertEquals(0, store.countEntries(app.getString(R.string.failed_local_data)));
        // Unlike the direct submit path, after this reset the boxes are enabled again and the
        // screen keeps running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(box(R.id.what_check).isEnabled());
        assertFalse(screen.isFinishing());
    }
}
