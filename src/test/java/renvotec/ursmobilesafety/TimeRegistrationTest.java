/*
 * Follows the work session through timeRegistrationActivity, lmraActivity and workReportActivity,
 * reading the session state back through SessionStore. Before each test a phone number and
 * settings are saved so the screens run as if the user were signed in. The first test goes from
 * start through the LMRA submit to registration, then stop and the work report. The second swaps
 * in a config whose stop end screen is the LMRA. The third checks the report text rule, the send,
 * the session reset and the offline path. Bodies that reach the test server are unwrapped with
 * report.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.mobileSafety.lmraActivity;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.session.SessionStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.workreport.WorkReportConfig;

@RunWith(RobolectricTestRunner.class)
public class TimeRegistrationTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SessionStore reads the same stored state the activities write, so its getters show what the
     * screens did.
     */
    private final SessionStore session = new SessionStore(app);

    @Before
    public void signedIn() {
        new PhoneNumberStore(app).saveNumber("+32470000000");
        new SettingsStore(app).saveSettings("Client", "P-1", "", "12", "day");
    }

    /**
     * Each sent body is an object with one key whose value is the report; the first key's value is
     * returned, so a body with no keys would throw.
     */
    private static JSONObject report(String body) throws Exception {
        JSONObject wrapped = new JSONObject(body);
        return wrapped.getJSONObject(wrapped.keys().next());
    }

    @Test
    public void startRegistersThroughTheLmraAndStopOpensTheWorkReport() throws Exception {
        Intent intent = new Intent(app, timeRegistrationActivity.class).putExtra("lmra_type", "LMRA");
        timeRegistrationActivity screen = Robolectric.buildActivity(timeRegistrationActivity.class, intent).setup().get();
        Button stop = screen.findViewById(R.id.report_create_button);
        // Stop starts disabled because no session has been registered yet.
        assertFalse(stop.isEnabled());
        screen.findViewById(R.id.lmra_create_button).performClick();
        // The start click sets the state to START at once, before any LMRA has been sent.
        assertEquals("START", session.getState());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(lmraActivity.class.getName(), next.getComponent().getClassName());

        // The LMRA is built from the intent the time screen started, so it receives the same
        // extras.
        lmraActivity lmra = Robolectric.buildActivity(lmraActivity.class, next).setup().get();
        Host.confirmSync(app);
        lmra.findViewById(R.id.submitButton).performClick();
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        // checkState stays -1 until the send ends; waitFor polls until the send's background work
        // sets it.
        Host.waitFor(() -> lmra.checkState != -1);
        JSONObject data = report(host.server.reports().get(0)).getJSONObject("data");
        assertEquals("START", data.getString("work_state"));
        assertEquals(session.getSessionId(), data.getString("work_session_id"));
        // Advances the main looper by one second so the work that follows the send runs: the
        // session is marked registered and the LMRA finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(session.isRegistered());
        assertTrue(lmra.isFinishing());

        // A fresh screen now sees a registered session, so start is disabled and stop can be used.
        screen = Robolectric.buildActivity(timeRegistrationActivity.class, intent).setup().get();
        stop = screen.findViewById(R.id.report_create_button);
        assertFalse(screen.findViewById(R.id.lmra_create_button).isEnabled());
        stop.performClick();
        assertEquals("STOP", session.getState());
        assertEquals(workReportActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopWithTheLmraAsEndScreenOpensTheLmraAlone() {
        session.markRegistered();
        timeRegistrationActivity screen = Robolectric.buildActivity(timeRegistrationActivity.class).setup().get();
        // The field is replaced after setup; the stop click still gets the overridden end screen,
        // so the config is read at click time.
        screen.workReportConfig = new WorkReportConfig(app) {
            @Override
            public String getWorkStopEndScreen() {
                return "LMRA";
            }
        };
        screen.findViewById(R.id.report_create_button).performClick();
        assertEquals(lmraActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Only the LMRA is started, with no work report queued behind it.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void workReportNeedsFourCharactersEndsTheSessionAndNoEmptyOneGoesOut() throws Exception {
        // Moves the session through start, id, registration and stop, the state a work report is
        // written in.
        session.setStartState();
        session.setSessionId("session-1");
        session.markRegistered();
        session.setStopState();
        workReportActivity screen = Robolectric.buildActivity(workReportActivity.class).setup().get();
        Host.confirmSync(app);
        EditText text = screen.findViewById(R.id.report_text);
        Button confirm = screen.findViewById(R.id.confirm_button);
        Button retry = screen.findViewById(R.id.send_button);

        // Three characters keep confirm disabled; four characters ("Done") enable it.
        text.setText("abc");
        assertFalse(confirm.isEnabled());
        text.setText("Done");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(screen.waitDialog.isShowing());
        Host.waitFor(() -> screen.checkState != -1);
        // 1 marks a send the server accepted; the offline send below leaves 0.
        assertEquals(1, screen.checkState);

        JSONObject report = report(host.server.reports().get(0));
        assertEquals("WORK_REPORT", report.getString("data_type"));
        assertEquals("Done", report.getJSONObject("data").getString("report"));
        assertEquals("session-1", report.getJSONObject("data").getString("work_session_id"));
        assertFalse(screen.waitDialog.isShowing());
        assertEquals("IDLE", session.getState());
        assertFalse(session.isRegistered());

        // sent, or kept offline: the text clears and no control can send it empty
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds after the send the text has been cleared and both buttons are disabled, so
        // an empty report cannot go out.
        assertEquals("", text.getText().toString());
        assertFalse(confirm.isEnabled() || retry.isEnabled());
        // Offline, the confirm click returns with checkState 0, and after the same three seconds
        // the form is cleared again; the server still holds only the first report.
        host.offline();
        text.setText("Gate 3 closed");
        confirm.performClick();
        assertEquals(0, screen.checkState);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", text.getText().toString());
        assertFalse(confirm.isEnabled() || retry.isEnabled());
        assertEquals(1, host.server.reports().size());
    }
}
