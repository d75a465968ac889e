package a.b.d.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment under its obfuscated name (stubs/), on the
 * framework's DialogFragment: subclasses build their dialog in n(Bundle), b() is the activity,
 * a(int) a string and a(manager, tag) shows it.
 */
public class j extends DialogFragment {

    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    public Activity b() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
