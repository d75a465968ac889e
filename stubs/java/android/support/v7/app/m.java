package android.support.v7.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's AppCompatActivity under its obfuscated name (stubs/):
 * k() is the support action bar and e() the fragment manager.
 */
public class m extends AppCompatActivity {

    public ActionBar k() {
        return getSupportActionBar();
    }

    public FragmentManager e() {
        return getSupportFragmentManager();
    }
}
