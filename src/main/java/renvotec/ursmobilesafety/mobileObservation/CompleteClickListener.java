/*
 * Click handler for the complete button: it locks the checklist inputs before the confirmation
 * dialog opens, so answers stay fixed while it is shown.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.view.View;

class CompleteClickListener implements View.OnClickListener {
    final lmra_opsActivity activity;

    CompleteClickListener(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.disableInputs();
        activity.showConfirmDialog();
    }
}
