/*
 * Returns the form to its starting point. Boxes get the unchecked drawable, boxStates is refilled
 * from defaultStates, and clientName, which the report sends as remarks, is emptied.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.util.Log;

import java.util.regex.Pattern;

import renvotec.ursmobilesafety.R;

class ResetStatesRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    ResetStatesRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setBoxesState("unchecked");
        activity.resetBoxStates();
        Log.e("DEFAULTS", activity.defaultStates.toString());
        Log.e("states", activity.boxStates.toString());
        // When the master box is in use, it is re-enabled and shown unanswered. It is relabelled
        // with the text before the first '|' of the next picked item, and its selected option goes
        // back to UNSET.
        if (activity.requires3StateCheckbox()) {
            activity.masterCheckBox.setEnabled(true);
            activity.masterCheckBox.setButtonDrawable(R.drawable.not_checked);
            activity.masterCheckBox.setAlpha(1);
            final String[] masterLabelStrings = activity.pickNextItem().split(Pattern.quote("|"));
            activity.masterCheckBox.setText(masterLabelStrings[0]); //Resets the label of the master check box.
            activity.setSelectedOption(StaticThreeStateLmraActivity.UNSET_STATE);
        }
        activity.clientName = "";
    }
}
