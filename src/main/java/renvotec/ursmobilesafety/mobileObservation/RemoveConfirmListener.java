package renvotec.ursmobilesafety.mobileObservation;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;
    final String label;

    RemoveConfirmListener(ImageLongClickListener owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // label holds the image tag captured when the dialog was built. Removal happens before the
        // dialog closes.
        owner.activity.removeImage(label);
        paramDialogInterface.dismiss();
    }
}
