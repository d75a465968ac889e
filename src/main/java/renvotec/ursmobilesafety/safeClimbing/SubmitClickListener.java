/*
 * Forwards taps on the submit button to the activity's submitHallId, which validates the input and
 * starts the server check.
 */
package renvotec.ursmobilesafety.safeClimbing;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final climbingHallIdentifierActivity activity;

    SubmitClickListener(climbingHallIdentifierActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        this.activity.submitHallId();
    }
}
