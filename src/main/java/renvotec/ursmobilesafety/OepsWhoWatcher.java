/*
 * Keeps reportOEPSActivity.whoFilled in step with the "who" text. It uses a lower limit than the
 * other three OEPS watchers, and EnableOepsInputsRunnable clears the flag when the inputs are
 * reopened.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsWhoWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsWhoWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Two characters are enough here, e.g. "ok" sets whoFilled, and one character clears it.
        if (s.length() >= 2) {
            activity.whoFilled = true;
        } else {
            activity.whoFilled = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
