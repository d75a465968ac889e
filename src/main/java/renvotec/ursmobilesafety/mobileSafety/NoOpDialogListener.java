/*
 * Backs the No button of the start-LMRA confirmation; the click does nothing beyond the dialog's
 * own closing.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoOpDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
