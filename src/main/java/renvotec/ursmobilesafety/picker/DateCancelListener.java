package renvotec.ursmobilesafety.picker;

import android.content.DialogInterface;

class DateCancelListener implements DialogInterface.OnClickListener {
    final DatePickerFragment dialog;

    DateCancelListener(DatePickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the cancel button reports back. listener is set when the dialog is created.
        switch (which){
            case DialogInterface.BUTTON_NEGATIVE:
                this.dialog.listener.onCancel2();
                break;
        }
    }
}
