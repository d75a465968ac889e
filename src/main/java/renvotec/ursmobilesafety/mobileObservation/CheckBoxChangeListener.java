/*
 * Shared by every checklist checkbox: each change of checked state moves the activity's checked
 * counter by one, then refreshes the status label.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.widget.CompoundButton;

class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
    final lmra_opsActivity activity;

    CheckBoxChangeListener(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateCheckedCount(isChecked);
        activity.updateStatusView();
    }
}
