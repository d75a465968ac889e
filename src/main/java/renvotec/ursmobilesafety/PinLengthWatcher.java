/*
 * Text watcher that enables the activity's confirm button at full opacity once the text has at
 * least four characters, and greys it out and disables it otherwise.
 */
package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class PinLengthWatcher implements TextWatcher {

    final workReportActivity activity;

    PinLengthWatcher(workReportActivity ac) { activity = ac; }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: three characters give alpha 0.2 and a disabled button, and typing a fourth
        // enables it.
        if (s.length() >= 4) {
            activity.confirmButton.setAlpha(1);
            activity.confirmButton.setEnabled(true);
        }
        else {
            activity.confirmButton.setAlpha(0.2f);
            activity.confirmButton.setEnabled(false);
        }
    }

    /**
     * The other two callbacks do nothing; only onTextChanged drives the button.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {}

}
