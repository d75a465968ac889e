/*
 * Dialog button handler for the cart overview screen that only cancels its own dialog; the stored
 * activity reference is not used.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final ppeCartOverviewActivity activity;

    CancelDialogClickListener(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
