/*
 * Handles Yes on the start-LMRA confirmation from openClientAndProject by opening registration,
 * the same path as the LMRA button.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.DialogInterface;

class StartLmraDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StartLmraDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.openRegistration();
    }
}
