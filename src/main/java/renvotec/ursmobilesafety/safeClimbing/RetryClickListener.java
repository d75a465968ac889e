/*
 * Handles the retry button of the hall confirmation dialog by writing an info log entry. The press
 * closes the dialog and leaves the entry form open.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.content.DialogInterface;
import android.util.Log;

class RetryClickListener implements DialogInterface.OnClickListener {
    final climbingHallIdentifierActivity activity;

    RetryClickListener(climbingHallIdentifierActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Log.i("NEG", "RETRY");
    }
}
