/*
 * Checks the incident, OEPS and process-issue report screens end to end against the BackendServer.
 * Each test fills a screen, confirms the send dialog and reads the report the server received, or
 * else checks that a refusal dialog appeared and nothing was sent. Every test is signed in with a
 * saved number, which also feeds the process-issue unique id. The helpers start a screen and close
 * its sync dialog, set spinners, drive the date and time pickers, confirm with location and wait
 * for the upload toast, or check a refusal. After a send, the tests idle the looper for two
 * seconds to see the form reset and re-enable.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.storage.CacheStore;

/** The incident, OEPS and process-issue screens: what they send and what they refuse. */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // This number, not the leader's, is the one hashed into the process-issue id.
        new PhoneNumberStore(app).saveNumber("+31 6 11111111");
    }

    @Test
    public void firstIncidentFromHomeTextsTheLeaderJustChosenAndCarriesIt() throws Exception {
        // The incident screen texts the chosen leader, which needs a device with telephony.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent opened = Host.openFromHome(R.id.secondbutton);
        File leaders = new File(app.getDir(app.getString(R.string.leaders_directoryName), 0), app.getString(R.string.leaders_targetFileName));
        // The leader list is written in the background after the home screen starts, and the
        // form's leader spinner depends on it.
        Host.waitFor(leaders::exists);
        assertTrue(leaders.exists());
        ActivityController<reportIncidentActivity> controller = Robolectric.buildActivity(reportIncidentActivity.class, opened).setup();
        reportIncidentActivity screen = controller.get();
        // With no client or project saved yet, the report asks for them first.
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        clientAndProjectActivity form = Robolectric.buildActivity(clientAndProjectActivity.class, asked.intent).setup().get();
        ((TextView) form.findViewById(R.id.name_text)).setText("ACME");
        select(form.findViewById(R.id.spinner), 2);
        select(form.findViewById(R.id.pln_spinner), 1);
        ((TextView) form.findViewById(R.id.phone_text)).setText("12");
        ((TextView) form.findViewById(R.id.phone_confirm_text)).setText("day");
        form.findViewById(R.id.submit_button).performClick();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Pausing and resuming runs the screen's return path after the form's result, as the user
        // coming back would.
        controller.pause().resume();
        Host.confirmSync(app);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.92);
        here.setLongitude(4.48);
        // The sent report's location must contain this GPS fix at 51.92, 4.48.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        TextView text = screen.findViewById(R.id.incidentText);

        text.setText("Oil");
        // A text this short keeps the confirm button off; the longer text turns it on.
        assertFalse(screen.confirmButton.isEnabled());
        text.setText("Oil on the floor");
        screen.confirmButton.performClick();

        // The text field stays locked while the report is being sent.
        assertFalse(text.isEnabled());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to the phone number of leader PL-1, picked in the form, not to the user's
        // saved number.
        assertEquals("+31 6 12345678", sms.getDestinationAddress());
        assertEquals("INCIDENT REPORT:\nCLIENT: \nPROJECT: 8797456-14\nINFO: \nOil on the floor", sms.getText());
        JSONObject report = send();
        assertEquals("INCIDENT_REPORT", report.getString("data_type"));
        assertEquals("Oil on the floor", report.getJSONObject("data").getString("incident_description"));
        assertEquals("ACME", report.getJSONObject("data").getString("client_name"));
        assertEquals("PL-1", new JSONObject(report.getJSONObject("data").getString("ProjectLeader")).getString("key"));
        // send() confirms with location, so the fix appears in the report as lat 51.92.
        assertTrue(report.getJSONObject("data").getString("location").contains("\"lat\":51.92"));

        // Two seconds after the answer, the field is enabled again and emptied for a new report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text.isEnabled());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void incidentWithoutLeaderNumberSendsNothingAndStaysDisabled() {
        // The settings name the default project key as the leader, so there is no leader number to
        // text.
        new SettingsStore(app).saveSettings("Bridge", "ACME", app.getString(R.string.default_project_key), "12", "day");
        // Cleared so that an SMS from an earlier test can't satisfy the null check below.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        reportIncidentActivity screen = start(reportIncidentActivity.class);
        TextView text = screen.findViewById(R.id.incidentText);

        text.setText("Oil on the floor");
        screen.confirmButton.performClick();

        // There is no confirmation dialog, no SMS and no report, and the inputs stay off even
        // after the reset delay.
        assertNull(Host.dialog());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(text.isEnabled() || screen.confirmButton.isEnabled());
        assertTrue(host.server.reports().isEmpty());
    }

    @Test
    public void oepsSendsPickedTimeSiteFoundByLocationStopCardAndLeader() throws Exception {
        // The leader is given as a JSON object with key PL-1, which the report carries as a
        // string.
        new SettingsStore(app).saveSettings("Bridge", "ACME", "{\"key\":\"PL-1\"}", "12", "day");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.9226);
        here.setLongitude(4.4790);
        // A fix near 51.9226, 4.4790 makes the screen choose the site itself, so its spinner is
        // disabled below.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        reportOEPSActivity screen = start(reportOEPSActivity.class);

        screen.dateTimeButton.performClick();
        // pick() sets 6 May 2024 at 09:05, which shows as 2024-05-06 09:05:00.
        pick();
        assertEquals("2024-05-06 09:05:00", ((TextView) screen.findViewById(R.id.report_datetime)).getText().toString());
        screen.machineEdit.setText("Press 4");
        screen.howEdit.setText("Hand caught");
        screen.whatEdit.setText("Bruised finger");
        screen.whoEdit.setText("Jan");
        // Marking the person external adds [External] to the name and sets oeps_external_employees
        // to 1.
        screen.externalCheckBox.performClick();
        // Stop-card position 1 and department position 2 map to the theme and department texts
        // asserted below.
        select(screen.stopcardSpinner, 1);
        assertFalse(screen.siteSpinner.isEnabled());
        select(screen.departmentSpinner, 2);
        screen.confirmButton.performClick();

        JSONObject data = send().getJSONObject("data");
        assertEquals("2024-05-06 09:05:00", data.getString("oeps_report_when"));
        assertEquals("Jan[External]", data.getString("oeps_report_who"));
        assertEquals(1, data.getInt("oeps_external_employees"));
        assertEquals("Lifting and carrying", data.getString("oeps_report_theme_stopcard"));
        assertEquals("Rotterdam plant", data.getString("oeps_report_site_location_name"));
        assertEquals("Logistics", data.getString("oeps_report_site_location_department"));
        assertEquals("PL-1", new JSONObject(data.getString("ProjectLeader")).getString("key"));
        // The raw body names the OEPS_REPORT type as well.
        assertTrue(host.server.reports().get(0).contains("\"OEPS_REPORT\""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", screen.machineEdit.getText().toString());
        assertTrue(screen.machineEdit.isEnabled());
        // After the reset, the screen holds a time other than the picked one.
        assertNotEquals("2024-05-06 09:05:00", screen.dateTimeText);
    }

    @Test
    public void oepsRefusesUnchosenSiteAndShortFieldWithItsMessage() throws Exception {
        // No location is simulated, so the site is left unchosen.
        reportOEPSActivity screen = start(reportOEPSActivity.class);
        screen.machineEdit.setText("Press 4");
        screen.howEdit.setText("Hand caught");
        screen.whatEdit.setText("Bruised finger");
        screen.whoEdit.setText("Jan");
        select(screen.stopcardSpinner, 2);

        // No site is chosen yet, so this send is refused.
        screen.confirmButton.performClick();
        assertRefused();
        select(screen.siteSpinner, 2);
        // Pre is refused as too short, while Press passes and brings up the send dialog, where the
        // test stops.
        screen.machineEdit.setText("Pre");
        screen.confirmButton.performClick();
        assertRefused();
        screen.machineEdit.setText("Press");
        screen.confirmButton.performClick();
        assertEquals(app.getString(R.string.confirm_onoffmode), shadowOf(Host.dialog()).getTitle().toString());
    }

    @Test
    public void processIssueSendsTypeDetailAndUniqueId() throws Exception {
        reportProcessIssueActivity screen = start(reportProcessIssueActivity.class);
        // Type position 1 and detail position 1 appear as MACHINE and MOTOR in the sent data.
        select(screen.typeSpinner, 1);
        select(screen.detailSpinner, 1);
        screen.whoEdit.setText("Piet");
        screen.descriptionEdit.setText("Belt slips under load");
        // The checked confirm box is sent as process_issue_cnf_checked 1.
        screen.confirmCheckBox.performClick();
        screen.submitButton.performClick();

        JSONObject report = send();
        JSONObject data = report.getJSONObject("data");
        assertEquals("PROCESS_ISSUE", report.getString("data_type"));
        assertEquals("MACHINE", data.getString("process_issue_type"));
        assertEquals("MOTOR", data.getString("process_issue_detail"));
        assertEquals(1, data.getInt("process_issue_cnf_checked"));
        // The id is the SHA-256 of the saved number, type, detail and created_on, joined with
        // dashes and written as lowercase hex.
        byte[] id = MessageDigest.getInstance("SHA-256").digest(
                ("+31 6 11111111-MACHINE-MOTOR-" + report.getString("created_on")).getBytes("UTF-8"));
        // %064x pads the result to 64 hex digits, because BigInteger drops leading zero bytes; a
        // digest starting with byte 0x0a still prints as 0a...
        assertEquals(String.format("%064x", new BigInteger(1, id)), data.getString("process_issue_unique_id"));
    }

    @Test
    public void processIssueRefusesUnchosenDetailAndShortDescriptionAndKeepsAPrivateOtherWhenTheServerIsDown() throws Exception {
        reportProcessIssueActivity screen = start(reportProcessIssueActivity.class);
        // Type position 2 needs a detail, which is left unchosen for the first refusal.
        select(screen.typeSpinner, 2);
        screen.whoEdit.setText("Piet");
        screen.descriptionEdit.setText("Late truck");

        screen.submitButton.performClick();
        assertRefused();
        select(screen.detailSpinner, 1);
        // Lat is refused as too short, while Late, set below, passes.
        screen.descriptionEdit.setText("Lat");
        screen.submitButton.performClick();
        assertRefused();
        screen.descriptionEdit.setText("Late");
        // Type position 3 is OTHER, which hides the detail spinner and sends N/A as the detail.
        select(screen.typeSpinner, 3);
        assertEquals(View.GONE, screen.detailSpinner.getVisibility());

        // chosen private while the server can't be reached: kept on the device, without location
        host.server.stop();
        screen.submitButton.performClick();
        // The negative button sends without location, which the data records as Private location.
        Host.tap(AlertDialog.BUTTON_NEGATIVE);
        // With the server down the upload fails, the failure toast shows and the report is kept
        // under the failed_local_data cache key.
        Host.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.failed_failure2)));
        JSONObject kept = new JSONObject(new CacheStore(app).readCache(app.getString(R.string.failed_local_data)));
        // The cache holds one report under a key the test doesn't know, so it reads the first key.
        JSONObject data = kept.getJSONObject(kept.keys().next()).getJSONObject("data");
        assertEquals("OTHER", data.getString("process_issue_type"));
        assertEquals("N/A", data.getString("process_issue_detail"));
        assertTrue(data.getString("location").contains("Private location"));
        assertEquals(0, screen.checkState);
    }

    private <T extends BaseActivity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Every screen shows the sync dialog at start, and it is closed here because dialog()
        // looks only at the latest dialog.
        Host.confirmSync(app);
        return activity;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // 100 ms of looper time lets the spinner's posted selection callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** picks 6 May 2024, then 09:05, in the pickers the date button opens */
    private static void pick() {
        // Runs the looper so the date picker opened by the button is showing; updateDate takes a
        // zero-based month, so 4 is May.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) Host.dialog()).updateDate(2024, 4, 6);
        // Confirming the date opens the time picker, which the next line sets.
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        ((TimePickerDialog) Host.dialog()).updateTime(9, 5);
        Host.tap(AlertDialog.BUTTON_POSITIVE);
    }

    /** confirms the dialog with location, waits for the server's answer and returns the one report */
    private JSONObject send() throws Exception {
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        // The upload runs in the background; the success toast marks the server's answer, after
        // which the first received body is read.
        Host.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.failed_upload_success)));
        JSONObject body = new JSONObject(host.server.reports().get(0));
        // Each body holds the report under a single key, and that key's value is returned.
        return body.getJSONObject(body.keys().next());
    }

    private void assertRefused() {
        // The refusal dialog uses the submission_success string as its message, and closing it
        // must leave the server without reports.
        assertEquals(app.getString(R.string.submission_success), shadowOf(Host.dialog()).getMessage().toString());
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.server.reports().isEmpty());
    }
}
