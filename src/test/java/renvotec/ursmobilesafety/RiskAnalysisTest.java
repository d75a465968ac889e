/*
 * Checks the risk analysis screens, kinneyAnalyseActivity and its coronaAnalyseActivity subclass.
 * Three spinners pick severity, probability and exposure, and the screen shows their product as
 * the risk index with a level. Above the screen's threshold it also shows a description and a
 * warning header, and a long enough description enables sending. In the send dialog the positive
 * button sends with location and the negative one sends a private location, and after the server's
 * answer the form resets. Pressing back while the warning shows asks before leaving.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RiskAnalysisTest {
    @Rule
    public Host host = new Host();

    /**
     * Both screens show the sync dialog at start; closing it keeps Host.dialog() free for the send
     * and leave dialogs.
     */
    private static <T extends kinneyAnalyseActivity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Host.confirmSync(RuntimeEnvironment.getApplication());
        return activity;
    }

    /** picks the options at these positions in the three spinners */
    private static void choose(kinneyAnalyseActivity screen, int severity, int probability, int exposure) {
        ((Spinner) screen.findViewById(R.id.severity_spinner)).setSelection(severity);
        ((Spinner) screen.findViewById(R.id.probability_spinner)).setSelection(probability);
        ((Spinner) screen.findViewById(R.id.exposure_spinner)).setSelection(exposure);
        // One idle lets the three selection callbacks run, so the index is up to date before it is
        // read.
        ShadowLooper.idleMainLooper();
    }

    private static String text(kinneyAnalyseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the description, presses send and confirms with the given button; the dialog title must
     * be the send-mode question.
     */
    private static void send(kinneyAnalyseActivity screen, String description, int confirmButton) {
        ((EditText) screen.findViewById(R.id.risk_analysis_description)).setText(description);
        screen.findViewById(R.id.send_report_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.confirm_onoffmode), shadowOf(Host.dialog()).getTitle().toString());
        Host.tap(confirmButton);
    }

    @Test
    public void kinneyIndexOverThresholdSendsReport() throws Exception {
        kinneyAnalyseActivity screen = start(kinneyAnalyseActivity.class);
        View warning = screen.findViewById(R.id.warning_header);
        // These positions give a product of 270, which is over the Kinney threshold, so the level,
        // description and warning all show.
        choose(screen, 4, 5, 5); // 15 x 3 x 6

        assertEquals("270", text(screen, R.id.risk_index));
        assertEquals(screen.getString(R.string.high_risk_level), text(screen, R.id.risk_level));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.risk_description).getVisibility());
        assertEquals(screen.getString(R.string.high_risk_description), text(screen, R.id.risk_description));
        assertEquals(View.VISIBLE, warning.getVisibility());

        send(screen, "Loose board on the scaffold", AlertDialog.BUTTON_POSITIVE);
        // The report reaches the server from a background send, so the test waits for it.
        Host.waitFor(() -> !host.server.reports().isEmpty());

        String report = host.server.reports().get(0);
        assertTrue(report.contains("\"data_type\": \"RISK_ANALYSIS_REPORT\""));
        assertTrue(report.contains("\"risk_index\": 270"));
        assertTrue(report.contains("Loose board on the scaffold"));
        // The report was sent with location, so it has no private marker.
        assertFalse(report.contains("Private location"));

        // after the server's answer the inputs come back and the form starts over
        Host.waitFor(() -> "1 report received".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds of looper time after the toast let the reset run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.severity_spinner).isEnabled());
        assertEquals("", text(screen, R.id.risk_analysis_description));
        assertFalse(screen.findViewById(R.id.send_report_button).isEnabled());
        // The reset puts the index back to 0, hides the warning and clears the description, and
        // the empty description turns send off.
        assertEquals("0", text(screen, R.id.risk_index));
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void coronaUsesItsOwnThresholdRowsAndTexts() throws Exception {
        coronaAnalyseActivity screen = start(coronaAnalyseActivity.class);
        // the swap flag puts probability above exposure
        assertTrue(screen.findViewById(R.id.probability_spinner).getTop()
                < screen.findViewById(R.id.exposure_spinner).getTop());
        choose(screen, 6, 4, 2); // 100 x 1 x 1: over the corona threshold, under Kinney's

        // An index of 100 gives the medium corona level and the warning, though the same product
        // stays under the Kinney threshold.
        assertEquals("100", text(screen, R.id.risk_index));
        assertEquals(screen.getString(R.string.caResultRiskMedium), text(screen, R.id.risk_level));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warning_header).getVisibility());

        // The negative button sends without location, so the report carries Private location.
        send(screen, "Shared van without masks", AlertDialog.BUTTON_NEGATIVE);
        Host.waitFor(() -> !host.server.reports().isEmpty());

        String report = host.server.reports().get(0);
        assertTrue(report.contains("\"data_type\": \"RISK_ANALYSIS_REPORT\""));
        assertTrue(report.contains("\"risk_index\": 100"));
        assertTrue(report.contains("Private location"));
    }

    @Test
    public void catastropheWeighsMostAndAShortDescriptionKeepsSendingOff() {
        kinneyAnalyseActivity screen = start(kinneyAnalyseActivity.class);
        choose(screen, 5, 7, 6); // 40 x 10 x 10
        assertEquals("4000", text(screen, R.id.risk_index));
        // The severity spinner holds map entries whose value is the label shown; here it is the
        // catastrophe text.
        assertEquals(screen.getString(R.string.severity_option_catastrophe),
                ((Map.Entry<?, ?>) ((Spinner) screen.findViewById(R.id.severity_spinner)).getSelectedItem()).getValue());
        EditText description = screen.findViewById(R.id.risk_analysis_description);
        View sendButton = screen.findViewById(R.id.send_report_button);

        // Send stays off with an empty or three-character description and turns on at four
        // characters.
        assertFalse(sendButton.isEnabled());
        description.setText("gap");
        assertFalse(sendButton.isEnabled());
        description.setText("gaps");
        assertTrue(sendButton.isEnabled());
    }

    @Test
    public void backWhileWarningShowsAsksBeforeLeaving() {
        kinneyAnalyseActivity screen = start(kinneyAnalyseActivity.class);
        choose(screen, 5, 7, 6);

        // With the warning showing, back opens the leave question instead of finishing the screen.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.analysis_alert_title), shadowOf(Host.dialog()).getTitle().toString());
        Host.tap(AlertDialog.BUTTON_NEGATIVE);
        assertNull(Host.dialog());
        assertFalse(screen.isFinishing());
        // Choosing to stay puts focus in the description so the user can go on.
        assertTrue(screen.findViewById(R.id.risk_analysis_description).hasFocus());

        screen.onBackPressed();
        // The positive answer finishes the screen.
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
