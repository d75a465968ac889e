/*
 * Click listener that resets the activity's timeCancelled flag before showing its date picker
 * dialog through the support fragment manager.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final reportOEPSActivity activity;

    DatePickerClickListener(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void onClick(View view) {
        activity.timeCancelled = false;
        activity.datePicker.show(activity.getSupportFragmentManager(), "datePicker");
    }
}
