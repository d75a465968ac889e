/*
 * Checked-change listener for the Pbm checkbox of an lmraActivity. It hands the new state to the
 * activity and then recomputes the status, so evaluateStatus sees the stored value.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.widget.CompoundButton;

class PbmCheckListener implements CompoundButton.OnCheckedChangeListener {
    final lmraActivity activity;

    PbmCheckListener(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The Pbm checked state is stored only when Pbm options exist. Status is re-evaluated in
        // both cases.
        if (this.activity.requires3StateCheckbox()) {
            this.activity.setPbmChecked(isChecked);
        }
        this.activity.evaluateStatus();
    }
}
