/*
 * Wraps a framework action bar and forwards each call.
 */
package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar (stubs/), delegating to the framework's action bar.
 */
public class ActionBar {

    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setTitle(int titleRes) {
        bar.setTitle(titleRes);
    }
}
