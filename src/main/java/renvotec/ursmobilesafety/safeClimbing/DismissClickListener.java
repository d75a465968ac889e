/*
 * Handles the error dialog's button with no action of its own, because pressing an AlertDialog
 * button already dismisses the dialog.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final climbingHallIdentifierActivity activity;

    DismissClickListener(climbingHallIdentifierActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Do nothing
    }
}
