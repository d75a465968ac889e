/*
 * Checks the client-and-project form in two ways. Opened from its home button, a completed form is
 * stored in SettingsStore and returns RESULT_OK. Opened by the OEPS report for a result, leaving
 * it unfinished makes that report close. Every test starts signed in, with telephony on and a
 * phone number saved, so no screen asks for the user's number first. The helpers type into a field
 * or pick a spinner position, then let the main looper run.
 */
package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.settings.SettingsStore;

/** Client and project, from its home button and as a report asks for it */
@RunWith(RobolectricTestRunner.class)
public class ClientAndProjectTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    private clientAndProjectActivity form;

    /**
     * Telephony plus a saved number is what lets the screens skip the number form that a fresh
     * device gets (see IdentificationTest).
     */
    @Before
    public void signedIn() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
    }

    private void type(int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private void pick(int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        // A spinner reports a new selection through a posted callback, so 100 ms of main looper
        // time let the form's listener see it before the next step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void projectPickedFromTheListWithLeaderIsStored() throws Exception {
        Intent opened = Host.openFromHome(R.id.shopButton);
        File leaders = new File(app.getDir("leaders", 0), "projectleaders.json");
        // The leader list is written in the background after the home screen starts, and the
        // spinner counts below depend on this file existing first.
        Host.waitFor(leaders::exists);
        form = Robolectric.buildActivity(clientAndProjectActivity.class, opened).setup().get();
        View save = form.findViewById(R.id.submit_button);
        // The counts come from the server data behind the leaders file; positions 2 and 1 below
        // each pick one of these entries.
        assertEquals(4, ((Spinner) form.findViewById(R.id.spinner)).getCount());
        assertEquals(2, ((Spinner) form.findViewById(R.id.pln_spinner)).getCount());

        type(R.id.name_text, "Acme");
        pick(R.id.spinner, 2);
        pick(R.id.pln_spinner, 1);
        // phone_text holds what comes back as the project distance and phone_confirm_text holds
        // the shift, as the last assertions show; with only one of them filled, the save is
        // refused.
        type(R.id.phone_text, "12");
        save.performClick();
        assertEquals(app.getString(R.string.msgFillAllFieldsError), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(R.id.phone_confirm_text, "day");
        save.performClick();
        // With both fields filled, the form returns RESULT_OK and finishes, and the stored values
        // trace back to the picks: project position 2 gives id 8797456-14 and leader position 1
        // gives key PL-1.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        SettingsStore settings = new SettingsStore(app);
        assertEquals("Acme", settings.getClientName());
        assertEquals("8797456-14", settings.getProjectId());
        assertEquals("12 day", settings.getProjectDistance() + " " + settings.getProjectShift());
        assertEquals("PL-1", new JSONObject(settings.getProjectLeader()).getString("key"));
    }

    @Test
    public void leavingWithoutProjectClosesTheReportThatAsked() {
        // With no settings saved, the OEPS report asks for client and project as its first result
        // request.
        reportOEPSActivity screen = Robolectric.buildActivity(reportOEPSActivity.class, Host.openFromHome(R.id.thirdbutton)).setup().get();
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(clientAndProjectActivity.class.getName(), asked.intent.getComponent().getClassName());
        form = Robolectric.buildActivity(clientAndProjectActivity.class, asked.intent).setup().get();
        type(R.id.name_text, "Acme");
        form.onBackPressed();

        // getIntExtra falls back to 0, so a 1 proves the form set CAPDNOTCOMPLETE; handing that
        // result to the report makes it finish.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("CAPDNOTCOMPLETE", 0));
        shadowOf(screen).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(screen.isFinishing());
    }
}
