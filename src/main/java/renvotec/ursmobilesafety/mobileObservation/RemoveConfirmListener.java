package renvotec.ursmobilesafety.mobileObservation;

import android.content.DialogInterface;

class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final ImageLongClickListener owner;
    final String imageTag;

    RemoveConfirmListener(ImageLongClickListener owner, String imageTag) {
        this.owner = owner;
        this.imageTag = imageTag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // imageTag is the tag captured when the dialog was built. Removal happens before the
        // dialog closes.
        owner.activity.removeImage(imageTag);
        dialog.dismiss();
    }
}
