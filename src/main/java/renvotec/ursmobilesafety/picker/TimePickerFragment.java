package renvotec.ursmobilesafety.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

import renvotec.ursmobilesafety.R;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    TimeChosenListener listener;

    public interface  TimeChosenListener {
        void onTimeChosen(String time);
        void onTimeCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The result of getActivity() must implement TimeChosenListener or this cast throws
        // ClassCastException.
        listener = (TimeChosenListener)this.getActivity();

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = new TimePickerDialog(this.getActivity(), this, hour, minute, true);

        // The cancel button is routed to TimeCancelListener so that cancelling reaches onTimeCancel.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new TimeCancelListener(this));

        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Pass the chosen time on as HH:mm:00
        String chosenTime = String.format("%02d:%02d:00", hourOfDay, minute);

        // For example, hour 9 and minute 5 give "09:05:00". The hour is on a 24-hour clock.
        listener.onTimeChosen(chosenTime);
    }
}
