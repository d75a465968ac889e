/*
 * Runs StaticThreeStateLmraActivity under the nl resource qualifier, so its listed questions come
 * out in Dutch, with a user and project saved beforehand. Boxes get ids from their question
 * numbers; the test clicks them into different states, submits and answers the dialog. It then
 * checks the report on the stub server and the reset after two seconds.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StaticThreeStateLmraTest {
    @Rule
    public Host host = new Host();

    @Test
    @Config(qualifiers = "nl")
    public void questionsCycleAndTheFormIsSentThenReset() throws Exception {
        // The phone number and project are saved before the activity is built, because it reads
        // them during setup.
        Application app = RuntimeEnvironment.getApplication();
        new PhoneNumberStore(app).saveNumber("+32470000000");
        new SettingsStore(app).saveSettings("Client", "P-1", "", "12", "day");
        StaticThreeStateLmraActivity screen = Robolectric.buildActivity(StaticThreeStateLmraActivity.class).setup().get();
        Host.confirmSync(app);

        // the inactive third question keeps its number, so the boxes are 1, 2 and 4
        CheckBox permit = screen.findViewById(1);
        CheckBox area = screen.findViewById(2);
        assertEquals("Is de werkvergunning getekend?", permit.getText().toString());
        // No view exists with id 3, because no box is built for the inactive question.
        assertNull(screen.findViewById(3));
        assertEquals("Is de gasmeting gedaan?", ((CheckBox) screen.findViewById(4)).getText().toString());
        // The master box holds the rotating question, sent separately as dynamic_question.
        CheckBox master = screen.findViewById(R.id.master_box);
        assertEquals("I wear my safety shoes", master.getText().toString());

        // Click counts map to report values: permit clicked once gives 1, area clicked twice gives
        // 0, and gas left untouched gives -1.
        permit.performClick();
        area.performClick();
        area.performClick();
        master.performClick();
        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(!permit.isEnabled() && !master.isEnabled());
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        Host.waitFor(() -> screen.checkState != -1);
        // A send that reaches the server leaves checkState at 1.
        assertEquals(1, screen.checkState);

        JSONObject report = new JSONObject(host.server.reports().get(0));
        report = report.getJSONObject(report.keys().next());
        JSONObject data = report.getJSONObject("data");
        assertEquals("STATIC_THREE_STATE_LMRA", report.getString("data_type"));
        assertEquals("demo-3s-1", data.getString("list_id"));
        // The boxes are keyed by question key; there are three entries, so the inactive question
        // is left out.
        JSONObject boxes = data.getJSONObject("checkBoxData");
        assertEquals(1, boxes.getInt("q_permit"));
        assertEquals(0, boxes.getInt("q_area"));
        assertEquals(-1, boxes.getInt("q_gas"));
        assertEquals(3, boxes.length());
        assertEquals(1, data.getJSONObject("dynamic_question").getInt("answer"));

        // After two seconds, the state of box 1 is back to UNSET_STATE, the master box shows the
        // next question, and the screen finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(StaticThreeStateLmraActivity.UNSET_STATE, screen.boxStates.get(1));
        assertEquals("I wear my helmet", master.getText().toString());
        assertTrue(screen.isFinishing());
    }
}
