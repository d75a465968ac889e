package renvotec.ursmobilesafety.ppeShop;

import android.content.DialogInterface;

class ClearCartDialogListener implements DialogInterface.OnClickListener {

    final ppeCartOverviewActivity activity;

    ClearCartDialogListener(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Enables the cart again before cancelling the dialog. No cart data changes here.
        activity.setCartEnabled(true);
        dialog.cancel();
    }
}
