/*
 * Dialog button handler that copies the current text of the given EditText into the activity's
 * clientName field, then cancels the dialog whose button was clicked.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveTextListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final EditText text;

    SaveTextListener(BaseActivity baseActivity, EditText editText) {
        this.activity = baseActivity;
        this.text = editText;
    }
    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.clientName = text.getText().toString();
        dialog.cancel();
    }
}
