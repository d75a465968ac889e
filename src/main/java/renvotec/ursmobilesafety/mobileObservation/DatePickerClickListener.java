/*
 * Click handler that shows the form's date picker dialog fragment under the tag "datePicker",
 * through the activity's support fragment manager.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final observationFormActivity activity;

    DatePickerClickListener(observationFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.datePicker.show(activity.getSupportFragmentManager(), "datePicker");
    }
}
