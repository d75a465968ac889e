/*
 * Handles the yes button of the hall confirmation dialog by having the activity save the entered
 * hall id and finish.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.content.DialogInterface;

class VerifyClickListener implements DialogInterface.OnClickListener {
    final climbingHallIdentifierActivity activity;

    VerifyClickListener(climbingHallIdentifierActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.verifyEnteredHallId();
    }
}
