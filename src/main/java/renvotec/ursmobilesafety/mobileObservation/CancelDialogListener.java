package renvotec.ursmobilesafety.mobileObservation;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;

    CancelDialogListener(ImageLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // cancel, unlike dismiss, also triggers any cancel listener. No image is removed.
        paramDialogInterface.cancel();
    }
}
