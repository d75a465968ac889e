package android.support.v4.app;

/**
 * Stand-in for the support library's DialogFragment (stubs/): the framework's DialogFragment,
 * shown with the fragment manager that the support activity stand-in hands out.
 */
public class DialogFragment extends android.app.DialogFragment {
}
