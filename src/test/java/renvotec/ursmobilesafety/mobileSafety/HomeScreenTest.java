/*
 * Drives MainActivity under Robolectric through its permission flow, module buttons,
 * pending-report button, update prompt and noise monitor. The Host rule supplies the stub server
 * and the dialog helpers. Every home screen is built through start(), which records its controller
 * so that leave() can tear each one down after the test. opened() turns a button click into the
 * class name of the activity it launched. Tests that need a signed-in user or a chosen project
 * save a phone number or settings before start(), because the activity reads them during setup.
 */
package renvotec.ursmobilesafety.mobileSafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.QrScanner.SBCBarcodeCaptureActivity;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.checklistActivity;
import renvotec.ursmobilesafety.clientAndProjectActivity;
import renvotec.ursmobilesafety.coronaAnalyseActivity;
import renvotec.ursmobilesafety.kinneyAnalyseActivity;
import renvotec.ursmobilesafety.mobileObservation.observationFormActivity;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.ppeShop.ppeProductListActivity;
import renvotec.ursmobilesafety.reportIncidentActivity;
import renvotec.ursmobilesafety.reportOEPSActivity;
import renvotec.ursmobilesafety.reportProcessIssueActivity;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.storage.CacheStore;
import renvotec.ursmobilesafety.timeRegistrationActivity;
import renvotec.ursmobilesafety.unsentMessageSenderActivity;
import renvotec.ursmobilesafety.updateDownloadActivity;
import renvotec.ursmobilesafety.update.UpdatePrefs;

/** The home screen: permissions, module buttons, pending reports, update prompt, noise meter. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public Host host = new Host();

    /**
     * One Robolectric application shared by the permission shadows, string lookups and the stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start(), in build order; leave() walks this list so no home screen
     * stays alive into the next test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Builds and fully sets up a MainActivity, then calls Host.confirmSync on the application
     * before returning. The last element of started is always the activity just returned.
     */
    private MainActivity start() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        Host.confirmSync(app);
        return started.get(started.size() - 1).get();
    }

    /** the home screens stop, and with them their noise meters */
    @After
    public void leave() {
        // Pause, stop and destroy must run in this lifecycle order; stopping the screens is what
        // halts their noise meters.
        started.forEach(home -> home.pause().stop().destroy());
    }

    /**
     * Returns null when the click started no activity, for example when it only showed a dialog.
     * getNextStartedActivity removes the intent it returns, so a later call sees the next one.
     */
    private String opened(MainActivity home, int button) {
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Denying fine location before start forces the screen to request it. The request carries code
     * 0x20EB and only that one permission, and the gated LMRA button stays disabled meanwhile.
     */
    @Test
    public void gatedButtonsWaitForThePermissionAskedAgainUntilGranted() {
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(app).denyPermissions(location);
        MainActivity home = start();
        assertFalse(home.lmraButton.isEnabled());
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0x20EB, request.requestCode);
        assertEquals(List.of(location), List.of(request.requestedPermissions));

        // denied with a rationale, the dialog asks again; denied for good, the app's settings open
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        // The result is passed in by hand with the same request code. With a rationale allowed, a
        // dialog explains the need, and its positive button issues a new request object, which
        // assertNotSame detects.
        home.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.You_need_to_allow_the_permission_for_location_access), shadowOf(Host.dialog()).getMessage().toString());
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());
        // Without a rationale, the same denial opens the app-details settings screen and shows a
        // toast instead of a dialog; the button still stays disabled.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
        home.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertFalse(home.lmraButton.isEnabled());

        // The permission is granted in the shadow as well as reported as granted; after that the
        // LMRA, incident and OEPS buttons are all enabled.
        shadowOf(app).grantPermissions(location);
        home.onRequestPermissionsResult(0x20EB, new String[]{location}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(home.lmraButton.isEnabled() && home.incidentButton.isEnabled() && home.oepsButton.isEnabled());

        // held at the start, they are enabled at once
        assertTrue(start().oepsButton.isEnabled());
    }

    /**
     * Saved settings mean a project is already chosen. Map.of iterates in no fixed order, so each
     * button check must stand on its own; each key is a view id and each value the activity class
     * it should launch.
     */
    @Test
    public void eachModuleButtonOpensItsScreen() throws Exception {
        new SettingsStore(app).saveSettings("Acme", "P-18", "", "12", "day");
        MainActivity home = start();
        Map<Integer, Class<?>> modules = Map.of(R.id.secondbutton, reportIncidentActivity.class,
                R.id.thirdbutton, reportOEPSActivity.class, R.id.fifthbutton, reportProcessIssueActivity.class,
                R.id.riskbutton, kinneyAnalyseActivity.class, R.id.sixthButton, coronaAnalyseActivity.class,
                R.id.topButton, observationFormActivity.class, R.id.historyButton, checklistActivity.class,
                R.id.ppebutton, ppeProductListActivity.class, R.id.qrbutton, SBCBarcodeCaptureActivity.class,
                R.id.shopButton, clientAndProjectActivity.class);
        for (Map.Entry<Integer, Class<?>> module : modules.entrySet()) {
            assertEquals(View.VISIBLE, home.findViewById(module.getKey()).getVisibility());
            assertEquals(module.getValue().getName(), opened(home, module.getKey()));
        }
        // with time registration the LMRA goes through it
        home.lmraButton.performClick();
        // The LMRA button does not open an LMRA screen directly: its intent targets
        // timeRegistrationActivity and carries lmra_type "LMRA".
        Intent lmra = shadowOf(home).getNextStartedActivity();
        assertEquals(timeRegistrationActivity.class.getName(), lmra.getComponent().getClassName());
        assertEquals("LMRA", lmra.getStringExtra("lmra_type"));

        // while registered, client and project first asks to start an LMRA
        home.projectStatus.markRegistered();
        // After markRegistered, the shop button starts nothing (opened returns null) and shows a
        // dialog. The dialog's positive button leads to time registration.
        assertNull(opened(home, R.id.shopButton));
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(timeRegistrationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // an unregistered report asks for the project first
        home.projectStatus.resetState();
        // After resetState the incident screen is still launched, but its intent carries the
        // check_project extra as true. The default of false makes a missing extra fail the test.
        home.incidentButton.performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra(app.getString(R.string.check_project), false));

        // The logo launches an ACTION_VIEW intent, while the link text only shows a dialog with
        // the legislation_unavailable message.
        home.findViewById(R.id.logoImageView).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.linkTextView).performClick();
        assertEquals(app.getString(R.string.legislation_unavailable), shadowOf(Host.dialog()).getMessage().toString());
    }

    @Test
    public void pendingReportsAreCountedAndSentInOneBatch() throws Exception {
        // A saved phone number is in place before start, as in the other tests that reach the
        // server.
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        CacheStore store = new CacheStore(app);
        String pending = app.getString(R.string.pending_checklist);
        // Two entries under numeric-string keys, so both the count and the plural wording are
        // tested. The second key is later looked for in the server's first report.
        store.writeCache("{\"1700000000\":{\"data\":{},\"data_type\":\"LMRA\"},\"1700000001\":{\"data\":{},\"data_type\":\"LMRA\"}}", pending);

        MainActivity home = start();
        Button pendingButton = home.findViewById(R.id.pendingButton);
        // The button becomes visible only once the count has been loaded, so the test waits
        // instead of asserting at once.
        Host.waitFor(() -> pendingButton.getVisibility() == View.VISIBLE);
        assertEquals("2 reports to send", pendingButton.getText().toString());
        pendingButton.performClick();
        Intent sender = shadowOf(home).getNextStartedActivity();
        assertEquals(unsentMessageSenderActivity.class.getName(), sender.getComponent().getClassName());

        // The sender is built from the exact intent the home screen started, so its extras reach
        // it. Once it finishes, the pending cache holds zero entries.
        unsentMessageSenderActivity screen = Robolectric.buildActivity(unsentMessageSenderActivity.class, sender).setup().get();
        Host.waitFor(screen::isFinishing);
        assertEquals(0, store.countEntries(pending));
        assertTrue(host.server.reports().get(0).contains("1700000001"));
    }

    @Test
    public void downloadedUpdateAsksToInstallOrPostpone() throws Exception {
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        // Precondition: the shadow package manager says installs cannot be requested, which is the
        // case this prompt runs under.
        assertFalse(app.getPackageManager().canRequestPackageInstalls());
        MainActivity home = start();
        // Waits for a dialog titled new_version_confirmation. Its positive button starts an intent
        // on the application with the APK MIME type.
        Host.waitFor(() -> Host.dialog() != null && shadowOf(Host.dialog()).getTitle().toString().equals(app.getString(R.string.new_version_confirmation)));
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // a failed download leaves the prompt to the download screen, which shows the progress
        MainActivity.handleDownloadResult(home, false);
        // A failed download with the postpone count still below the limit shows no dialog.
        assertNull(Host.dialog());
        // The stored postpone count is raised from zero exactly getPostponeLimit times. The next
        // failed result then shows a dialog whose positive button opens updateDownloadActivity.
        for (int i = 0; i < home.versionChecker.getPostponeLimit(); i++) {
            new UpdatePrefs(app).incrementPostponeCount();
        }
        MainActivity.handleDownloadResult(home, false);
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(updateDownloadActivity.class.getName(), download.getComponent().getClassName());
        // The download screen runs to completion, shows "100%", and then starts the installer
        // itself.
        updateDownloadActivity screen = Robolectric.buildActivity(updateDownloadActivity.class, download).setup().get();
        Host.waitFor(screen::isFinishing);
        assertEquals("100%", ((android.widget.TextView) screen.findViewById(R.id.downloadProgressText)).getText().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // postponed, the prompt stays away for 24 hours
        MainActivity.handleDownloadResult(home, true);
        // A successful result shows the prompt, and the negative button postpones it. A second
        // successful result right after then shows nothing.
        Host.tap(AlertDialog.BUTTON_NEGATIVE);
        MainActivity.handleDownloadResult(home, true);
        assertFalse(Host.dialog() != null && Host.dialog().isShowing());
    }

    @Test
    public void loudNoiseColoursTheScoreAndSetsTheExposureFlag() throws Exception {
        MainActivity home = start();
        // the microphone hears a loud noise
        home.noiseMonitor.recorder = new MediaRecorder() {
            @Override
            public int getMaxAmplitude() {
                // 32767 is the top of the 16-bit range getMaxAmplitude reports, so every reading
                // the monitor takes is the loudest possible.
                return 32767;
            }
        };
        // A separate CacheStore on the same application reads the exposure flag that the monitor
        // writes.
        CacheStore exposure = new CacheStore(app);
        // silence showed grey; the loud noise shows red
        Host.waitFor(() -> home.scoreText.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) home.scoreText.getBackground()).getColor() == 0xffe01604);
        // Checked again after the wait, so the test fails here if the wait ended without the
        // colour being set.
        assertEquals(0xffe01604, ((ColorDrawable) home.scoreText.getBackground()).getColor());
        // The exposure flag is waited on separately because it can be set after the colour
        // changes; the critical_noise_exposure toast comes with it.
        Host.waitFor(exposure::isSoundLevelEnabled);
        assertTrue(exposure.isSoundLevelEnabled());
        assertEquals(app.getString(R.string.critical_noise_exposure), ShadowToast.getTextOfLatestToast());
    }
}
