/*
 * Text watcher that enables or disables the incident confirm button based on input length; only
 * onTextChanged does any work.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class IncidentTextWatcher implements TextWatcher {
    final reportIncidentActivity activity;

    IncidentTextWatcher(reportIncidentActivity reportIncidentActivityRef) {
        activity = reportIncidentActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Four or more characters make the button opaque and clickable; fewer, e.g. "abc", dim it
        // to 0.2 alpha and disable it.
        if(s.length() >= 4) {
            activity.confirmButton.setAlpha(1.0f);
            activity.confirmButton.setEnabled(true);
        } else {
            activity.confirmButton.setAlpha(0.2f);
            activity.confirmButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
