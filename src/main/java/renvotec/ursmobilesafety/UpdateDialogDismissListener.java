/*
 * Button handler that dismisses the update screen's alertDialog, clears the field and calls
 * closeActivity; alertDialog must be non-null when the button is clicked.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class UpdateDialogDismissListener implements android.content.DialogInterface.OnClickListener {

    private final updateDownloadActivity activity;

    UpdateDialogDismissListener(updateDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        activity.alertDialog = null;
        activity.closeActivity();
    }
}
