package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsFormSubmittedWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsFormSubmittedWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // formSubmitted follows the text length: 4 or more sets it, and anything shorter clears it
        // again.
        if (s.length() >= 4) {
            activity.formSubmitted = true;
        } else {
            activity.formSubmitted = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
