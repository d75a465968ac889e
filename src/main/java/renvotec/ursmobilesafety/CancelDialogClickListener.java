/*
 * Negative button handler for the location dialog: it cancels the dialog and clears
 * locationDialog, so showLocationDialog will build a new one next time.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class CancelDialogClickListener implements android.content.DialogInterface.OnClickListener {

    private final baseServiceActivity activity;

    CancelDialogClickListener(baseServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
        activity.locationDialog = null;
    }
}
