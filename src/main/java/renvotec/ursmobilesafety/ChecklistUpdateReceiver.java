/*
 * Reads the integer extra "updateAvailable" from each received broadcast and, only when it equals
 * 1, calls showConfirmButton on the checklist screen given at construction.
 */
package renvotec.ursmobilesafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Notifies the checklist screen when an update is available
class ChecklistUpdateReceiver extends BroadcastReceiver {
    final checklistActivity checklistScreen;
    ChecklistUpdateReceiver(
            checklistActivity screen
    ) {
        super();
        checklistScreen = screen;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so nothing is shown.
        int updateAvailable = intent.getIntExtra("updateAvailable",0);
        if (updateAvailable == 1) {
            checklistScreen.showConfirmButton();
        }

    }
}
