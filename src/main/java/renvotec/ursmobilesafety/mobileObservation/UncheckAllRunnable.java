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
        if (activity.hasSelectAll()) {
            activity.selectAllBox.setEnabled(true);
            activity.selectAllBox.setButtonDrawable(2131230859);
            String tempNames = activity.getSelectAllNames();
            // split takes a regex, so quote makes "|" literal. The first entry is the default
            // label, e.g. "A|B" gives "A".
            String[] tempNamez = tempNames.split(Pattern.quote("|"));
            activity.selectAllBox.setText(tempNamez[0]);
            // -1 hides the status label.
            activity.setFormStatus(-1);
        }
        activity.remarks = "";
    }
}
