/*
 * Returns the LMRA form to its blank state: clears the five main checkboxes, resets the PBM label
 * and, in three-state mode, its indeterminate look and selection, empties clientName, and zeroes
 * the sound level when that feature is on.
 */
package renvotec.ursmobilesafety.mobileSafety;

import java.util.regex.Pattern;

import renvotec.ursmobilesafety.R;

class ResetCheckboxesTask implements Runnable {
    final lmraActivity activity;

    ResetCheckboxesTask(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.whatCheck.setChecked(false);
        this.activity.howCheck.setChecked(false);
        this.activity.risksCheck.setChecked(false);
        this.activity.controlCheck.setChecked(false);
        this.activity.pbmCheck.setChecked(false);
        if (this.activity.requires3StateCheckbox()) {
            // Pattern.quote is needed because a bare | is regex alternation; an item "x|y" yields
            // ["x", "y"] and labels the box x.
            String[] split = this.activity.pickNextItem().split(Pattern.quote("|"));
            this.activity.setSelectedValue(split);
            this.activity.pbmCheck.setText(split[0]);
        } else {
            this.activity.pbmCheck.setText(R.string.control_PBM);
        }
        this.activity.clientName = "";
        if (this.activity.requires3StateCheckbox()) {
            this.activity.pbmCheck.setButtonDrawable(R.drawable.checkbox_indeterminate_holo_light);
            // The selection is reset to -1 together with the indeterminate drawable above.
            this.activity.setSelectedOption(-1);
        }
        if (this.activity.cacheStore.isSoundLevelEnabled()) {
            this.activity.soundLevelCheck.setChecked(false);
            this.activity.soundLevel = 0;
        }
    }
}
