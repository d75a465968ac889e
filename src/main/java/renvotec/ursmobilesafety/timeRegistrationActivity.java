/*
 * Hub screen that loads the work session, project settings and work-report config, then enables
 * the LMRA button only when no work session is registered and the report button only when one is.
 * launchByType and openWorkReport are the package-visible entry points that open the LMRA-type
 * screens or the work-report screen. Each launch marks the intent as a new project session exactly
 * when it is not stopping work. It does so only when project settings are in use and both client
 * name and project id exist.
 */
package renvotec.ursmobilesafety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;

import renvotec.ursmobilesafety.session.SessionStore;
import renvotec.ursmobilesafety.settings.SettingsStore;
import renvotec.ursmobilesafety.workreport.WorkReportConfig;
import renvotec.ursmobilesafety.mobileObservation.lmra_opsActivity;
import renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra.StaticThreeStateLmraActivity;
import renvotec.ursmobilesafety.mobileSafety.lmraActivity;

public class timeRegistrationActivity extends AppCompatActivity {

    private String currentWorkSession;

    public WorkReportConfig workReportConfig;

    private Button lmraButton;
    private Button reportButton;

    public ActionBar actionBar;

    SessionStore workSessionManager;

    /**
     * A missing extra, or any value other than OPS, LMRA or STATIC_THREE_STATE_LMRA, falls through
     * to launchLmra. For example, "OPS" with stoppingWork true opens the OPS screen with the
     * new-session flag false.
     */
    final void launchByType(boolean stoppingWork) {
        if(getIntent().getExtras() != null && getIntent().getStringExtra("lmra_type") != null) {
            String type = this.getIntent().getStringExtra("lmra_type");
            switch (type) {
                case "OPS":
                    launchOps(stoppingWork);
                    return;
                case "LMRA":
                    launchLmra(stoppingWork);
                    return;
                case "STATIC_THREE_STATE_LMRA":
                    launchStaticLmra(stoppingWork);
                    return;
            }
        }
        launchLmra(stoppingWork);

    }

    private void launchLmra(boolean stoppingWork) {
        // Launch LMRA view
        Log.i("LAUNCHING LMRA", "LMRA");
        Intent intent = new Intent(this, lmraActivity.class);
        if (projectSettings.getClientName() != null && projectSettings.getProjectId() != null && projectSettings.usesProjectSettings()) {
            // The project-session flag is the inverse of stoppingWork. It is attached only when a
            // project id and name exist and project settings are in use.
            intent.putExtra(getString(R.string.key_new_project_session), !stoppingWork);
        }
        // Of the launchers here, only the plain LMRA launch adds key_lmra_start.
        intent.putExtra(getString(R.string.key_lmra_start), true);
        startActivity(intent);
    }

    private void launchStaticLmra(boolean stoppingWork) {
        // Launch LMRA view
        Log.i("LAUNCHING LMRA", "LMRA");
        Intent intent = new Intent(this, StaticThreeStateLmraActivity.class);
        if (projectSettings.getClientName() != null && projectSettings.getProjectId() != null && projectSettings.usesProjectSettings()) {
            intent.putExtra(getString(R.string.key_new_project_session), !stoppingWork);
        }
        startActivity(intent);
    }

    private void launchOps(boolean stoppingWork) {
        // Launch OPS view
        Log.i("LAUNCHING OPS", "OPS");
        Intent intent = new Intent(this, lmra_opsActivity.class);
        if (projectSettings.getClientName() != null && projectSettings.getProjectId() != null && projectSettings.usesProjectSettings()) {
            intent.putExtra(getString(R.string.key_new_project_session), !stoppingWork);
        }
        startActivity(intent);
    }

    /**
     * Applies the same new-session rule to the work-report screen.
     */
    private void launchWorkReport(boolean stoppingWork) {
        // Launch Work Report view
        Intent intent = new Intent(this, workReportActivity.class);
        if (projectSettings.getClientName() != null && projectSettings.getProjectId() != null && projectSettings.usesProjectSettings()) {
            intent.putExtra(getString(R.string.key_new_project_session), !stoppingWork);
        }
        startActivity(intent);
    }

    /**
     * Only ever enables, so one button or the other ends up active depending on isRegistered, and
     * the other stays dimmed from onCreate.
     */
    private void updateButtons() {
        if (!workSessionManager.isRegistered()) {
            this.lmraButton.setEnabled(true);
            this.lmraButton.setAlpha(1f);
        }

        if (workSessionManager.isRegistered()) {
            this.reportButton.setEnabled(true);
            this.reportButton.setAlpha(1f);
        }
    }

    /**
     * Assigned in onCreate before any launch reads it.
     */
    private SettingsStore projectSettings;

    /**
     * Always passes stoppingWork true, so the new-session flag, when attached, is false.
     */
    final void openWorkReport() {
        launchWorkReport(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views this activity creates.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        actionBar = this.getSupportActionBar();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_time_registration);

        workSessionManager =  new SessionStore(this.getApplicationContext());

        projectSettings = new SettingsStore(this.getApplicationContext());

        workReportConfig = new WorkReportConfig(this.getApplicationContext());

        this.lmraButton = (Button) findViewById(R.id.lmra_create_button);
        this.reportButton = (Button) findViewById(R.id.report_create_button);

        currentWorkSession = workSessionManager.getState();

        lmraButton.setOnClickListener(new TimeRegistrationClickListener(this));

        reportButton.setOnClickListener(new ModuleOpenClickListener(this));

        // Both buttons start disabled at alpha 0.1 until updateButtons restores one of them.
        lmraButton.setEnabled(false);
        reportButton.setEnabled(false);
        lmraButton.setAlpha(0.1f);
        reportButton.setAlpha(0.1f);
        updateButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
