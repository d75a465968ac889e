/*
 * Handles the master box. When the activity uses it, the checked flag becomes YES or NO through
 * updateMasterBox, and the status view is refreshed in either case.
 */
package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

import android.widget.CompoundButton;

class MasterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final StaticThreeStateLmraActivity activity;

    MasterCheckListener(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.requires3StateCheckbox()) {
            activity.updateMasterBox(isChecked);
        }
        activity.updateStatusView();
    }
}
