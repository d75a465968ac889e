/*
 * Handles the select-all box: in 3-state mode it turns the new checked state into the answer value
 * through setSelectAll, and in every mode it refreshes the status label.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.widget.CompoundButton;

class SelectAllChangeListener implements CompoundButton.OnCheckedChangeListener {
    final lmra_opsActivity activity;

    SelectAllChangeListener(lmra_opsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.requires3StateCheckbox()) {
            activity.setSelectAll(isChecked);
        }
        activity.updateStatusView();
    }
}
