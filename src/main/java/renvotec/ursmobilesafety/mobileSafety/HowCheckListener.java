/*
 * Checked-change listener bound to an lmraActivity. It only calls evaluateStatus, so the status is
 * recomputed from the current checkbox states on every toggle.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.widget.CompoundButton;

/**
 * Re-evaluates the activity's status on any checked change; the new checked value itself is
 * ignored.
 */
class HowCheckListener implements CompoundButton.OnCheckedChangeListener {
    final lmraActivity activity;

    HowCheckListener(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.evaluateStatus();
    }
}
