/*
 * Advances a question box through three states each time it is toggled, keeping its drawable and
 * the activity's boxStates entry in step.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.widget.CompoundButton;

import renvotec.ursmobilesafety.R;

class BoxCheckListener implements CompoundButton.OnCheckedChangeListener {
    final StaticThreeStateLmraActivity activity;

    BoxCheckListener(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked flag is ignored, so every change event in either direction moves one step:
        // UNSET to YES, YES to NO, NO back to UNSET. The lookup uses the view id, which
        // addCheckBoxes set to the question id. An id with no entry gives null, which matches no
        // branch and leaves the box unchanged.
        Integer previousState = activity.boxStates.get(buttonView.getId());
        // three states UNSET --> YES --> NO
        if (previousState == StaticThreeStateLmraActivity.UNSET_STATE) {
            buttonView.setButtonDrawable(R.drawable.checked);
            // update states list
            activity.boxStates.put(buttonView.getId(), StaticThreeStateLmraActivity.YES_STATE);
        } else if (previousState == StaticThreeStateLmraActivity.YES_STATE) {
            // red x
            buttonView.setButtonDrawable(R.drawable.not_checked_red);
            activity.boxStates.put(buttonView.getId(), StaticThreeStateLmraActivity.NO_STATE);
        } else if (previousState == StaticThreeStateLmraActivity.NO_STATE) {
            buttonView.setButtonDrawable(R.drawable.not_checked);
            activity.boxStates.put(buttonView.getId(), StaticThreeStateLmraActivity.UNSET_STATE);
        }
    }
}
