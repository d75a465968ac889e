/*
 * Text watcher for kinneyAnalyseActivity's description that turns the submit button on or off as
 * the text crosses the minimum length. Only onTextChanged does any work; the other two callbacks
 * are empty.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class InputLengthWatcher implements TextWatcher {
    final kinneyAnalyseActivity activity;

    InputLengthWatcher(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The report can be sent from 4 characters of description upward. With 3, the button is
        // dimmed to 20% opacity and disabled.
        if (s.length() >= 4) {
            activity.submitButton.setAlpha(1.0f);
            activity.submitButton.setEnabled(true);
        } else {
            activity.submitButton.setAlpha(0.2f);
            activity.submitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
