/*
 * Long-press handler for an attached image that asks in a dialog whether to remove it. The pressed
 * view's tag goes to RemoveConfirmListener, which removes that image, while CancelDialogListener
 * only closes the dialog.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.support.v7.app.AlertDialog;
import android.view.View;

import renvotec.ursmobilesafety.R;

class ImageLongClickListener implements View.OnLongClickListener {
    final observationFormActivity activity;

    ImageLongClickListener(observationFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view must carry a tag, because toString is called on it.
        final String imageTag = view.getTag().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setTitle(activity.getString(R.string.msg_ask_to_remove_image));
        builder.setPositiveButton(android.R.string.yes, new RemoveConfirmListener(this, imageTag));
        builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
        builder.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
