/*
 * Confirm-button handler for checklistActivity: a click loads that activity's custom checklist and
 * then hides its action button.
 */
package renvotec.ursmobilesafety;

import android.util.Log;
import android.view.View;

/**
 * Click listener for the confirm button.
 */

class ConfirmClickListener implements View.OnClickListener {

    final checklistActivity activity;


    ConfirmClickListener(checklistActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View v) {
        Log.i("clicked", "clicked confirm button");
        activity.loadCustomChecklist();
        activity.actionButton.setVisibility(View.GONE);

    }
}
