/*
 * Dialog button handler that clears the activity's keepLocationPrivate flag, then has the activity
 * handle the "single" mode with location sharing allowed.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ModeOffListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ModeOffListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.keepLocationPrivate = false;
        activity.handleMode("single");
    }
}
