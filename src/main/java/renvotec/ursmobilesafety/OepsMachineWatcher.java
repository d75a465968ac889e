/*
 * Keeps reportOEPSActivity.machineFilled in step with the length of the machine text on every
 * change. It is one of the four flags the submit check reads, and EnableOepsInputsRunnable clears
 * it when the inputs are reopened.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsMachineWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsMachineWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // machineFilled holds only while the text has 4 or more characters. Deleting down to 3
        // clears it.
        if (s.length() >= 4) {
            activity.machineFilled = true;
        } else {
            activity.machineFilled = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
