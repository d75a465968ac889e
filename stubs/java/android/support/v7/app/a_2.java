package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar under its obfuscated name (stubs/), delegating to
 * the framework's action bar.
 */
public class a_2 {

    final android.app.ActionBar bar;

    a_2(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** display home as up */
    public void d(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** show home */
    public void e(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    /** title */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** title from a resource */
    public void b(int titleRes) {
        bar.setTitle(titleRes);
    }
}
