/*
 * Forwards a press of the date dialog's negative button to the fragment's listener as onDateCancel
 * and ignores other buttons. It relies on onCreateDialog having set that listener.
 */
package renvotec.ursmobilesafety.picker;

import android.content.DialogInterface;

class DateCancelListener implements DialogInterface.OnClickListener {
    final DatePickerFragment fragment;

    DateCancelListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_NEGATIVE:
                this.fragment.listener.onDateCancel();
                break;
        }
    }
}
