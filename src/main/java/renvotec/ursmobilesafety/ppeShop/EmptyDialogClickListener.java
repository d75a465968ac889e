/*
 * Dialog button handler whose onClick does nothing; neither the dialog nor the stored activity is
 * touched.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final ppeCartOverviewActivity activity;

    EmptyDialogClickListener(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
