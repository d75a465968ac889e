package renvotec.ursmobilesafety;

import android.view.View;

class ToggleAppendClickListener implements View.OnClickListener {
    final reportOEPSActivity activity;

    ToggleAppendClickListener(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void onClick(View view) {
        // Flip first, because the new value decides whether the label is appended or removed.
        // Removal strips every occurrence of externalMarker, even one typed by hand.
        activity.externalEmployees = !activity.externalEmployees;
        if (activity.externalEmployees) {
            activity.whoEdit.append(activity.externalMarker);
        } else {
            String currentText = activity.whoEdit.getText().toString();
            activity.whoEdit.setText(currentText.replace(activity.externalMarker, ""));
        }
        // Set cursor to end of EditText
        activity.whoEdit.setSelection(activity.whoEdit.getText().length());

        // Here one character is enough to set whoFilled, unlike the two-character watcher.
        if(activity.whoEdit.getText().length() > 0) {
            activity.whoFilled = true;
        } else {
            activity.whoFilled = false;
        }
    }
}
