/*
 * Confirm-button handler for the form screen: it locks the inputs first, then shows the
 * confirmation dialog, so the form can't be edited while the dialog is up.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final lmraActivity activity;

    FinishClickListener(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.disableInputs();
        activity.showConfirmDialog();
    }
}
