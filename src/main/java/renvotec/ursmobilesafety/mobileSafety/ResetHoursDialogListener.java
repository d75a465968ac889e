/*
 * Handles Postpone on the update prompt: closes it, clearing MainActivity's dialog field, and asks
 * versionChecker to postpone by 24 with unit HOURS.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.DialogInterface;

class ResetHoursDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ResetHoursDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.dismissDialog();
        this.activity.versionChecker.postpone("HOURS", 24);
    }
}
