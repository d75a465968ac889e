/*
 * Handles the confirm button by disabling the inputs first, so boxes can't change, and then
 * calling showConfirmDialog.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final StaticThreeStateLmraActivity activity;

    SubmitClickListener(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.disableInputs();
        activity.showConfirmDialog();
    }
}
