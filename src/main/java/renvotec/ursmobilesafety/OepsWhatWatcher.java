/*
 * Keeps reportOEPSActivity.whatFilled in step with the length of the "what" text on every change.
 * It is one of the four flags the submit check reads, and EnableOepsInputsRunnable clears it when
 * the inputs are reopened.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsWhatWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsWhatWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // whatFilled is true only while the text has at least 4 characters, and false
        // otherwise.
        if (s.length() >= 4) {
            activity.whatFilled = true;
        } else {
            activity.whatFilled = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
