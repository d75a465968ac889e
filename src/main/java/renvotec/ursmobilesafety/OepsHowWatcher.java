/*
 * Keeps reportOEPSActivity.howFilled in step with the length of the "how" text on every change. It
 * is one of the four flags the submit check reads, and EnableOepsInputsRunnable clears it when the
 * inputs are reopened.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsHowWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsHowWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // howFilled follows the text length: 4 or more sets it, and anything shorter clears it
        // again.
        if (s.length() >= 4) {
            activity.howFilled = true;
        } else {
            activity.howFilled = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
