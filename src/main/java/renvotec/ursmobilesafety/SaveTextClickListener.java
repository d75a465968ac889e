/*
 * Dialog button handler that copies the input text into the activity's savedText, closes the
 * dialog, starts the loading state and schedules a report reload.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

class SaveTextClickListener implements DialogInterface.OnClickListener {

    final workReportActivity owner;
    final EditText input;

    SaveTextClickListener(workReportActivity o, EditText in) {
        owner = o;
        input = in;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.savedText = input.getText().toString();
        dialog.dismiss();
        owner.startLoading();
        // RefreshDelayTask runs 300 ms later on the looper of the thread that handles this click.
        new Handler().postDelayed(new RefreshDelayTask(this), 300L);
    }

}
