/*
 * Click handler that opens the checklist screen from the main activity, with no extras on the
 * intent and no check of the project or session state.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.view.View;

import renvotec.ursmobilesafety.checklistActivity;

class ChecklistListener implements View.OnClickListener {
    final MainActivity activity;

    ChecklistListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, checklistActivity.class);
        activity.startActivity(intent);
    }
}
