/*
 * Drives the app's home screen. onCreate looks up the menu buttons, shows only those whose feature
 * flags are set, and wires each to a small listener class; the LMRA, incident and OEPS buttons
 * stay disabled until onReady enables them. onResume registers the download and decibel receivers
 * and starts LoadDataTask, which counts pending checklists and checks connectivity off the UI
 * thread, then runs the update checks and refreshes the pending button. Download results arrive
 * through DownloadReceiver into showUpdateDialog, and decibel readings arrive through
 * DecibelReceiver to recolor scoreText. The shared dialog field keeps at most one update prompt
 * open.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.text.util.LinkifyCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.baseServiceActivity;
import renvotec.ursmobilesafety.clientAndProjectActivity;
import renvotec.ursmobilesafety.network.ConnectivityChecker;
import renvotec.ursmobilesafety.session.SessionStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.sound.SoundMeter;
import renvotec.ursmobilesafety.net.UpdateChecker;
import renvotec.ursmobilesafety.update.UpdateController;
import renvotec.ursmobilesafety.update.UpdateFileManager;
import renvotec.ursmobilesafety.update.UpdatePrefs;
import renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra.StaticThreeStateLmraActivity;
import renvotec.ursmobilesafety.timeRegistrationActivity;

public class MainActivity extends baseServiceActivity {
    /**
     * Set to the latest created activity in onCreate.
     */
    private static MainActivity instance = null;
    /**
     * These two and checklistStore are created in onCreate, each bound to its own list name, and
     * are refreshed only from runUpdateChecks.
     */
    private UpdateChecker questionStore;
    private UpdateChecker leaderStore;

    private TextView linkText;
    ImageView logoImage;
    private ScrollView contentScroll;
    public SettingsStore projectSettings;
    public SessionStore projectStatus;
    private Button pendingButton;
    private IntentFilter downloadFilter;
    private IntentFilter noiseFilter;
    /**
     * Created in onCreate before noiseFilter, because both that filter and DecibelReceiver read
     * its broadcastAction.
     */
    public SoundMeter noiseMonitor;
    public Button lmraButton;
    public Button riskButton;
    public Button checklistButton;
    public Button clientProjectButton;
    public Button incidentButton;
    public Button oepsButton;
    public Button observationButton;
    public Button ppeButton;
    public Button processIssueButton;
    public Button scannerButton;
    public Button coronaButton;

    private UpdateChecker checklistStore;
    private ConnectivityChecker connectivityChecker;

    /**
     * Its background is recolored by SetScoreColorRunnable on each decibel broadcast.
     */
    TextView scoreText;
    /**
     * Shared with the update dialog listeners, which call openInstaller and postpone on it.
     */
    UpdateController versionChecker;
    /**
     * Its postpone count is compared against versionChecker's postpone limit in showUpdateDialog.
     */
    private UpdatePrefs attemptCounter;
    private UpdateFileManager appConfig;
    private TextView versionText;

    public final int requestCode = 200;
    /**
     * The open update prompt, or null; showUpdateDialog builds a new one only while this is null,
     * and dismissDialog resets it.
     */
    private AlertDialog dialog = null;

    /**
     * Called by both update dialog buttons; nulling the field after dismissing lets a later
     * download broadcast show the prompt again.
     */
    final void dismissDialog() {
       if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Shows the update prompt only when no prompt is open, appConfig and versionChecker both allow
     * it, and either the download succeeded or the postpone count has reached the limit. Example:
     * with a limit of 3, a failed download shows nothing at a count of 2 but shows the prompt at
     * 3, and Continue then opens the download screen instead of the installer.
     */
    private void showUpdateDialog(Boolean downloadSuccessful) {
        Log.e("SUCCESS STATE",downloadSuccessful.toString());
        Log.e("ATTEMPTS","ATTEMPTCOUNT = " + attemptCounter.getPostponeCount());
        if (this.dialog == null && appConfig.allowsUpdatePrompt() && versionChecker.shouldPromptInstall() && (downloadSuccessful || attemptCounter.getPostponeCount() >= versionChecker.getPostponeLimit())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.new_version_confirmation));
            builder.setMessage(getString(R.string.new_version_message));
            // Back and outside taps can't close it, so it ends only through Continue or Postpone,
            // and both of those clear the dialog field.
            builder.setCancelable(false);
            // The download result is captured here so Continue can choose between the installer
            // and the download screen.
            builder.setPositiveButton(R.string.continue_text, new UpdateDialogListener(this, downloadSuccessful));
            builder.setNegativeButton(R.string.postpone, new ResetHoursDialogListener(this));
            this.dialog = builder.create();
              this.dialog.show();
        }
    }

    // Lets the download receiver reach the private dialog method.
    static void handleDownloadResult(MainActivity activity, Boolean downloadSuccessful) {
        activity.showUpdateDialog(downloadSuccessful);
    }

    /**
     * API 24 and later use the flags overload. Legacy mode matches the older one-argument call.
     */
    public static Spanned toSpanned(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);

    }

    /**
     * Disables these three buttons and dims them to alpha 0.2; enableButtons reverses exactly the
     * same three.
     */
    public void disableButtons() {
        lmraButton.setEnabled(false);
        lmraButton.setAlpha(0.2f);
        incidentButton.setEnabled(false);
        incidentButton.setAlpha(0.2f);
        oepsButton.setEnabled(false);
        oepsButton.setAlpha(0.2f);
    }

    public void enableButtons() {
        lmraButton.setEnabled(true);
        lmraButton.setAlpha(1.0f);
        incidentButton.setEnabled(true);
        incidentButton.setAlpha(1.0f);
        oepsButton.setEnabled(true);
        oepsButton.setAlpha(1.0f);
    }

    /**
     * Opens time registration first when the session requires it, passing which LMRA flavor
     * follows as the lmra_type extra. Otherwise it opens the static three-state or plain LMRA
     * screen directly, asking it to skip project selection when a client name and project id are
     * stored and project settings are in use. The is_demo extra is set to true on this direct path
     * only.
     */
    public void openRegistration() {
        Intent intent;
        if (projectStatus.needsTimeRegistration()) {
            intent = new Intent(this, timeRegistrationActivity.class);

            intent.putExtra("lmra_type", usesStaticThreeStateLmra ? "STATIC_THREE_STATE_LMRA" : "LMRA");

        }
        else {
            if (usesStaticThreeStateLmra) {
                intent = new Intent(this, StaticThreeStateLmraActivity.class);
            }
            else {
                intent = new Intent(this, lmraActivity.class);
            }
            if (projectSettings.getClientName() != null && projectSettings.getProjectId() != null && projectSettings.usesProjectSettings()) {
                intent.putExtra(getString(R.string.skip_project_selection_setting), true);
            }
            intent.putExtra(getString(R.string.is_demo), true);
        }
        startActivity(intent);
    }

    /**
     * When time registration applies and the session is already registered, asks for confirmation
     * first: Yes goes through openRegistration and No only closes the dialog. Otherwise client and
     * project selection opens straight away.
     */
    public void openClientAndProject() {
        if (projectStatus.needsTimeRegistration() && projectStatus.isRegistered()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.start_lmra_message));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new StartLmraDialogListener(this));
            builder.setNegativeButton(R.string.no, new NoOpDialogListener(this));
            builder.create().show();
        }
        else {
            Intent intent = new Intent(this, clientAndProjectActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Both monitoring methods do nothing unless usesSoundLevel is set; startMonitoring runs from
     * onStart and again from onReady, stopMonitoring from onStop.
     */
    public void startMonitoring() {
        if (usesSoundLevel) {
            noiseMonitor.startMonitoring();
        }
    }

    public void stopMonitoring() {
        if (usesSoundLevel) {
            noiseMonitor.stopRecording();
        }
    }

    /**
     * Called from DecibelReceiver; the color change is posted with runOnUiThread so the view
     * update runs on the UI thread.
     */
    public void updateNoiseLevel(int decibels) {
        runOnUiThread(new SetScoreColorRunnable(this, decibels));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Matches the action DownloadReceiver checks; the filter is registered in onResume.
        downloadFilter = new IntentFilter(updateAction);

        instance = this;
        // noiseMonitor has to exist before the next line reads its broadcastAction.
        noiseMonitor = new SoundMeter(this, requestCode);
        noiseFilter = new IntentFilter(noiseMonitor.broadcastAction);
        lmraButton = (Button) findViewById(R.id.lmrabutton);
        incidentButton = (Button) findViewById(R.id.secondbutton);
        oepsButton = (Button) findViewById(R.id.thirdbutton);
        riskButton = (Button) findViewById(R.id.riskbutton);
        coronaButton = (Button) findViewById(R.id.sixthButton);
        checklistButton = (Button) findViewById(R.id.historyButton);
        pendingButton = (Button) findViewById(R.id.pendingButton);
        ppeButton = (Button) findViewById(R.id.ppebutton);
        processIssueButton = (Button) findViewById(R.id.fifthbutton);
        observationButton = (Button) findViewById(R.id.topButton );
        scoreText = (TextView) findViewById(R.id.scoreText);
        connectivityChecker = new ConnectivityChecker();
        checklistStore = new UpdateChecker(getApplicationContext(), "checklist");
        questionStore = new UpdateChecker(getApplicationContext(), "questionlist");
        leaderStore = new UpdateChecker(getApplicationContext(), "projectleaders");
        versionChecker = new UpdateController(getApplicationContext(), updateAction);
        attemptCounter = new UpdatePrefs(getApplicationContext());
        appConfig = new UpdateFileManager(getApplicationContext());
        projectSettings = new SettingsStore(getApplicationContext());
        projectStatus = new SessionStore(getApplicationContext());
        scannerButton = (Button) findViewById(R.id.qrbutton);
        linkText = (TextView) findViewById(R.id.linkTextView);
        // The three core buttons start disabled and are enabled by onReady.
        disableButtons();
        checkLocationEnabled();
        if (hidesLmraButton) {
            lmraButton.setVisibility(View.GONE);
        }
        lmraButton.setOnClickListener(new OpenLmraClickListener(this));
        incidentButton.setOnClickListener(new ReportIncidentListener(this));
        if (disableReportIncident) {
            incidentButton.setVisibility(View.GONE);
        }
        if (isObservationFormVersion) {
            // When the LMRA button is hidden, the observation button is pinned to the top of the parent.
            if (hidesLmraButton) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) observationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            observationButton.setLayoutParams(layoutParams);}
            observationButton.setVisibility(View.VISIBLE);
            observationButton.setOnClickListener(new ObservationListener(this));
        }
        if (usesOepsModule) {
            oepsButton.setVisibility(View.VISIBLE);
            oepsButton.setOnClickListener(new ReportOepsListener(this));
        }
        if (usesReportProcessIssue) {
            processIssueButton.setVisibility(View.VISIBLE);
            processIssueButton.setOnClickListener(new ProcessIssueListener(this));
        }
        if (usesRiskAnalysis) {
            riskButton.setVisibility(View.VISIBLE);
            riskButton.setOnClickListener(new RiskAnalyseListener(this));
        }
        if (usesCoronaRiskAnalysisVariant) {
            coronaButton.setVisibility(View.VISIBLE);
            coronaButton.setOnClickListener(new CoronaAnalyseListener(this));
        }
        // The history button is wired on every create, independent of any feature flag.
        checklistButton.setOnClickListener(new ChecklistListener(this));
        // clientProjectButton is looked up only here. onResume touches it only under the same
        // usesProjectSettings check.
        if (projectSettings.usesProjectSettings()) {
            clientProjectButton = (Button) findViewById(R.id.shopButton);
            clientProjectButton.setOnClickListener(new OpenClientProjectListener(this));
        }
        if (usesOrderPpe) {
            ppeButton.setVisibility(View.VISIBLE);
            ppeButton.setOnClickListener(new OpenPpeShopListener(this));
        }
        if (usesQrVideoInstructions) {
            scannerButton.setVisibility(View.VISIBLE);
            scannerButton.setOnClickListener(new OpenBarcodeScannerListener(this));
        }
        if (usesAdverts) {
            logoImage = (ImageView) findViewById(R.id.logoImageView);
            contentScroll = (ScrollView) findViewById(R.id.contentScroll);
            // The scroll view fills the parent under scoreText. 90 px are kept clear at the bottom.
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollParams.setMargins(0, 0, 0, 90);
            scrollParams.addRule(RelativeLayout.BELOW, R.id.scoreText);
            contentScroll.setLayoutParams(scrollParams);
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.bottom_image));
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setOnClickListener(new OpenWebsiteListener(this));
        }
        TextView credits = (TextView) findViewById(R.id.credits);
        // LinkMovementMethod makes the links in the HTML credit text respond to taps.
        credits.setMovementMethod(LinkMovementMethod.getInstance());
        LinkifyCompat.addLinks(credits, Linkify.EMAIL_ADDRESSES);

        credits.setText(toSpanned(getString(R.string.credit_text)));
        versionText = (TextView) findViewById(R.id.versionText);
        // Shows the installed version name and code on two lines separated by CRLF.
        versionText.setText("Version: " + versionChecker.getInstalledVersionName() + "\r\nBuild: " + versionChecker.getInstalledVersionCode());
        String linkUrl = getString(R.string.report_link);
        // An empty report_link hides the link view; otherwise the link is shown underlined through
        // an HTML u tag and opens the info dialog on tap.
        if (linkUrl.length() > 0) {
            linkText.setText( Html.fromHtml(String.format("<u>%s</u>", linkUrl)));
            linkText.setOnClickListener(new ShowDetailsListener(this));
        } else {
            linkText.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        // Unregisters the receivers that onResume registers; the two methods must stay paired,
        // because unregistering a receiver that isn't registered throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(noiseReceiver);
        // Stays true from here until the next onResume clears it.
        backgrounded = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(downloadReceiver, downloadFilter);
        registerReceiver(noiseReceiver, noiseFilter);
        backgrounded = false;
        // The data task reruns on every resume, so the pending count and update checks refresh
        // each time the screen returns.
        new LoadDataTask().execute(new String[]{""});
        // The client and project button is shown only once a client and project are stored;
        // nothing here hides it again.
        if (projectSettings.usesProjectSettings()
                && projectSettings.getProjectId() != null
                && projectSettings.getClientName() != null) {
            this.clientProjectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("Starting", "START");
        // Sound monitoring and keep-screen-on follow visibility: started here and undone in
        // onStop.
        startMonitoring();
        keepScreenOn();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("stopping", "STOP");
        stopMonitoring();
        clearKeepScreenOn();
    }

    @Override
    public void onReady() {
        // Calls relaunchIfBackgrounded before enabling the core buttons and restarting sound
        // monitoring.
        relaunchIfBackgrounded();
        enableButtons();
        startMonitoring();
    }


    /**
     * Both receivers live as long as the activity; onResume and onPause register and unregister
     * them.
     */
    private final BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    private final BroadcastReceiver noiseReceiver = new DecibelReceiver(this);

    /**
     * Called only from LoadDataTask when online. The question list refreshes only if a string
     * resource named requires3StateCheckbox exists (getIdentifier returns 0 otherwise), the
     * project-leader list only with usesSmsProjectLeader and telephony, and the checklist and
     * app-version checks on every call.
     */
    public void runUpdateChecks() {
        if (getResources().getIdentifier("requires3StateCheckbox", "string", getPackageName()) != 0) {
            questionStore.checkForUpdates();
        }
        if (usesSmsProjectLeader && hasTelephony) {
            leaderStore.checkForUpdates();
        }
        checklistStore.checkForUpdates();
        // The offline path in LoadDataTask calls the same method with false as the second
        // argument.
        versionChecker.checkForNewVersion(true, true);
        Log.d("HELLO","RIGHT BEFORE VCHECK");
        versionChecker.reportInstalledVersion();
    }

   /**
    * doInBackground counts pending checklists and tests the internet connection off the UI thread;
    * onPostExecute then updates the views on the UI thread.
    */
   public class LoadDataTask extends AsyncTask<String, Void, Boolean> {
        final MainActivity activity = MainActivity.this;
        private int count = 0;

        @Override
        protected Boolean doInBackground(String... strArr) {
            // AsyncTask runs onPostExecute after this returns, so it sees the count stored here.
            count = cacheStore.countEntries(MainActivity.this.getString(R.string.pending_checklist));
            return connectivityChecker.hasInternetConnection();
        }

        @Override
        protected void onPostExecute(Boolean bool) {

            // Offline, only the version check runs and the pending button is left as it was.
            if (bool) {
                runUpdateChecks();
                // Example: a count of 1 uses the singular text, a count of 3 formats the plural
                // text with 3, and a count of 0 clears the text and hides the button.
                if (count > 0) {
                    if (count == 1) {
                        pendingButton.setText(String.format(getString(R.string.pending_text_singular), new Object[]{count}));
                    } else {
                        pendingButton.setText(String.format(getString(R.string.pending_text), new Object[]{count}));
                    }
                    pendingButton.setOnClickListener(new UnsentMessageListener(this));
                    pendingButton.setAlpha(1.0f);
                    pendingButton.setVisibility(View.VISIBLE);
                } else {
                    pendingButton.setText("");
                    pendingButton.setAlpha(0.0f);
                    pendingButton.setVisibility(View.GONE);
                }
            } else {
                versionChecker.checkForNewVersion(true, false);
            }
        }
    }
}
