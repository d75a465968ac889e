package renvotec.ursmobilesafety.mobileObservation;

import java.util.regex.Pattern;

/**
 * Resets the form: it clears every checkbox, restores the select-all box and its default label,
 * and empties the remarks.
 */
class UncheckAllRunnable implements Runnable {
    final lmra_opsActivity activity;

    UncheckAllRunnable(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setAllCheckBoxesState("unchecked");
        if (activity.requires3StateCheckbox()) {
            activity.selectAllBox.setEnabled(true);
            activity.selectAllBox.setButtonDrawable(2131230859);
            String tempNames = activity.pickNextItem();
            // split takes a regex, so quote makes "|" literal. The first entry is the default
            // label, e.g. "A|B" gives "A".
            String[] tempNamez = tempNames.split(Pattern.quote("|"));
            activity.selectAllBox.setText(tempNamez[0]);
            // -1 marks the answer as not given.
            activity.setSelectedOption(-1);
        }
        activity.clientName = "";
    }
}
