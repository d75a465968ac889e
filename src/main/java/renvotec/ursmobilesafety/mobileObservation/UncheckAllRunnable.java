/*
 * Resets the checklist two seconds after finishDelayedAction: it unchecks every box, restores the
 * 3-state box with its label and an unanswered value, and clears the remarks.
 */
package renvotec.ursmobilesafety.mobileObservation;

import java.util.regex.Pattern;

import renvotec.ursmobilesafety.R;

class UncheckAllRunnable implements Runnable {
    final lmra_opsActivity activity;

    UncheckAllRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each box that was checked fires CheckBoxChangeListener here, which lowers checkedCount.
        activity.setAllCheckBoxesState("unchecked");
        if (activity.requires3StateCheckbox()) {
            activity.selectAllBox.setEnabled(true);
            activity.selectAllBox.setButtonDrawable(R.drawable.checkbox_unchecked);
            String tempNames = activity.pickNextItem();
            // Quoting is needed because split takes a regex, so "A|B" gives the label "A".
            String[] labelOptions = tempNames.split(Pattern.quote("|"));
            activity.selectAllBox.setText(labelOptions[0]);
            // -1 marks the answer as not given.
            activity.setSelectedOption(-1);
        }
        activity.clientName = "";
    }
}
