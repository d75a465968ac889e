/*
 * Shows a date picker dialog that starts on today, blocks future days and reports the outcome to
 * the hosting activity. onCreateDialog reads the current date, takes the activity as the
 * DateChosenListener and routes the cancel button through DateCancelListener. onDateSet then
 * formats the chosen day as yyyy-MM-dd and passes it to that listener.
 */
package renvotec.ursmobilesafety.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import renvotec.ursmobilesafety.R;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    int year;
    int month;
    int dayOfMonth;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar;
    DatePickerFragment.DateChosenListener listener;

    public interface  DateChosenListener {
        void onDateChosen(String date);
        void onDateCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The result of getActivity() must implement DateChosenListener or this cast throws
        // ClassCastException.
        listener = (DatePickerFragment.DateChosenListener)this.getActivity();

        final DatePickerDialog dialog = new DatePickerDialog(this.getActivity(), this, year, month, dayOfMonth);
        DatePicker datePicker = dialog.getDatePicker();

        // Caps the picker at the current moment, so days after today cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new DateCancelListener(this));

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Reuses the calendar created in onCreateDialog, so that method must run first. The month
        // is zero-based as Calendar expects, so month 0 prints as 01. The clock is set to 00:00,
        // and the date-only format drops it anyway.
        calendar.set(year, month, dayOfMonth,0, 0 );
        String parseStr = dateFormat.format(calendar.getTime());

        Log.i("DatePickerFragment", parseStr);

        listener.onDateChosen(parseStr);
    }
}
