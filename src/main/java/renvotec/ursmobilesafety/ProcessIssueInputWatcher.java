package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class ProcessIssueInputWatcher implements TextWatcher {
    final reportProcessIssueActivity activity;

    ProcessIssueInputWatcher(reportProcessIssueActivity reportProcessIssueActivityRef) {
        activity = reportProcessIssueActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // descriptionFilled becomes true once the text reaches 4 characters. The click listener refuses
        // to submit while it is false.
        if (s.length() >= 4) {
            activity.descriptionFilled = true;
        } else {
            activity.descriptionFilled = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
