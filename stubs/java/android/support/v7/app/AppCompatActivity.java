/*
 * Support calls return the framework's own action bar and fragment manager.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's AppCompatActivity (stubs/): a plain framework Activity whose
 * support action bar and fragment manager are the framework's own.
 */
public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
