/*
 * Dismiss handler for the negative button of the image-removal dialog: it cancels the dialog and
 * leaves the image in place.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;

    CancelDialogListener(ImageLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
