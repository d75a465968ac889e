package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import renvotec.ursmobilesafety.net.UpdateChecker;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

/** Client and project, asked by a screen whose project settings are missing, and its result there */
@RunWith(RobolectricTestRunner.class)
public class ClientAndProjectTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FormScreen> controller;
    private IntentForResult asked;
    private clientAndProjectActivity form;

    @Before
    public void screenAsksForTheProject() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        new UpdateChecker(app, "projectleaders").checkForUpdates();
        Host.waitFor(() -> new File(app.getDir("leaders", 0), "projectleaders.json").exists());

        controller = Robolectric.buildActivity(FormScreen.class).setup();
        Host.confirmSync(app);
        asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(clientAndProjectActivity.class.getName(), asked.intent.getComponent().getClassName());
        form = Robolectric.buildActivity(clientAndProjectActivity.class, asked.intent).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private void pick(int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void projectPickedFromTheListWithLeaderReachesTheScreen() {
        View save = form.findViewById(R.id.submit_button);
        assertEquals(4, ((Spinner) form.findViewById(R.id.spinner)).getCount());
        assertEquals(2, ((Spinner) form.findViewById(R.id.pln_spinner)).getCount());

        type(R.id.name_text, "Acme");
        pick(R.id.spinner, 2);
        pick(R.id.pln_spinner, 1);
        type(R.id.phone_text, "12");
        save.performClick();
        assertEquals(app.getString(R.string.msgFillAllFieldsError), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(R.id.phone_confirm_text, "day");
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        FormScreen screen = controller.get();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        controller.pause().resume();

        assertFalse(screen.isFinishing());
        assertEquals("Acme", screen.clientNameValue);
        assertEquals("8797456-14", screen.projectId);
        assertEquals("12 day", screen.projectDistance + " " + screen.projectShift);
        assertEquals("+31 6 12345678", screen.readValidatedNumber());
    }

    @Test
    public void leavingWithoutProjectClosesTheScreenThatAsked() {
        type(R.id.name_text, "Acme");
        form.onBackPressed();

        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("CAPDNOTCOMPLETE", 0));
        shadowOf(controller.get()).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(controller.get().isFinishing());
    }
}
