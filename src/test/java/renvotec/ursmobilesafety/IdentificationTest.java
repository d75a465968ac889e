/*
 * Covers the two identity screens. userIdentifierActivity is the form a report opens for a result
 * when no phone number is saved. climbingHallIdentifierActivity checks a hall id against the
 * server. askedByTheReport starts the incident report from its home button and follows it to the
 * number form, keeping both the screen and its request so that a test can hand the form's result
 * back. Both the number and the hall id are read back from the same PhoneNumberStore.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.safeClimbing.climbingHallIdentifierActivity;

/** The user's phone number, asked by a screen that has none, and the safe-climbing hall id */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * No number is saved at the start, so the report asks for one.
     */
    private final PhoneNumberStore identity = new PhoneNumberStore(app);

    private reportIncidentActivity screen;
    private IntentForResult asked;

    /** on a fresh device the incident report from the home button asks for the number and for client and project */
    private userIdentifierActivity askedByTheReport() {
        screen = Robolectric.buildActivity(reportIncidentActivity.class, Host.openFromHome(R.id.secondbutton)).setup().get();
        // The report also asks for client and project, in an order this loop doesn't rely on: it
        // skips requests until it reaches the one for the number form.
        do {
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (!asked.intent.getComponent().getClassName().equals(userIdentifierActivity.class.getName()));
        return Robolectric.buildActivity(userIdentifierActivity.class, asked.intent).setup().get();
    }

    @Test
    public void numberIsSavedFormattedAndAnInvalidOneRefused() {
        userIdentifierActivity form = askedByTheReport();
        EditText number = form.findViewById(R.id.phoneNumberField);
        ((EditText) form.findViewById(R.id.countryCodeField)).setText("31");

        number.setText("123");
        form.findViewById(R.id.userIdentifierSubmitButton).performClick();
        // Uses startsWith because the toast can carry more text after the message; the refused
        // number leaves the store empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.phone_invalid_number)));
        assertNull(identity.getSavedNumber());

        // With country code 31, the leading 0 is dropped and the rest is grouped, so 0612345678 is
        // saved as +31 6 12345678.
        number.setText("0612345678");
        form.findViewById(R.id.userIdentifierSubmitButton).performClick();
        assertEquals("+31 6 12345678", identity.getSavedNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void leavingWithoutNumberClosesTheScreenThatAsked() {
        userIdentifierActivity form = askedByTheReport();

        form.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        // The report finishes on a cancelled result that carries NOUID=1; getIntExtra gives 0 when
        // the extra is absent.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("NOUID", 0));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, shadowOf(form).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hallIdIsCheckedWithTheServerAndStored() throws Exception {
        climbingHallIdentifierActivity form = Robolectric.buildActivity(climbingHallIdentifierActivity.class).setup().get();
        EditText hall = form.findViewById(R.id.hallIdentifierField);
        View check = form.findViewById(R.id.hallIdentifierSubmitButton);
        host.server.prettyPrint(true);

        check.performClick();
        // An empty id is refused on the device with a toast, before any request is made.
        assertEquals(app.getString(R.string.empty_hall_id), ShadowToast.getTextOfLatestToast());
        // Each id leads to one server answer shown in an alert: unknown, known but unsynced, and
        // known with its hall name.
        String[][] answers = {{"HALL-99", app.getString(R.string.hall_id_not_found)},
                {"HALL-02", app.getString(R.string.error_hall_unsynced)}, {"HALL-01", "Climbing hall North"}};
        for (String[] answer : answers) {
            hall.setText(answer[0]);
            check.performClick();
            // The answer comes from a background request, so the test waits for the alert's
            // message before reading it and closing the alert.
            Host.waitFor(() -> answer[1].equals(String.valueOf(shadowOf(Host.dialog()).getMessage())));
            assertEquals(answer[1], shadowOf(Host.dialog()).getMessage().toString());
            Host.tap(AlertDialog.BUTTON_POSITIVE);
        }

        // Three ids were sent and three requests arrived, so the empty attempt never reached the
        // server.
        assertEquals(3, host.server.requests().size());
        // The accepted hall id is kept in the store that otherwise holds the phone number, and the
        // form then returns RESULT_OK.
        assertEquals("HALL-01", identity.getSavedNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }
}
