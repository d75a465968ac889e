/*
 * Dialog button handler that sets the activity's keepLocationPrivate flag, then has the activity
 * handle the "single" mode with the location kept private.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ModeOnListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ModeOnListener(BaseActivity baseActivity) {
        this.activity = baseActivity;;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.keepLocationPrivate = true;
        activity.handleMode("single");
    }
}
