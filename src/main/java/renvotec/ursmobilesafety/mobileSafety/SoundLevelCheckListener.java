/*
 * Checked-change listener that passes the new checked value to lmraActivity.setSoundLevel and then
 * recomputes the activity's status.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.widget.CompoundButton;

class SoundLevelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final lmraActivity activity;

    SoundLevelCheckListener(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The toggle is applied first, so evaluateStatus runs after it.
        this.activity.setSoundLevel(isChecked);
        this.activity.evaluateStatus();
    }
}
