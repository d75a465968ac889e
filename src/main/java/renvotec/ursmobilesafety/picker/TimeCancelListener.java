/*
 * Forwards a press of the time dialog's negative button to the fragment's listener as onTimeCancel
 * and ignores other buttons. It relies on onCreateDialog having set that listener.
 */
package renvotec.ursmobilesafety.picker;

import android.content.DialogInterface;

class TimeCancelListener implements DialogInterface.OnClickListener {
    final TimePickerFragment fragment;

    TimeCancelListener(TimePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_NEGATIVE:
                this.fragment.listener.onTimeCancel();
                break;
        }
    }
}
