/*
 * Dialog button handler that sets the activity's statusChecker active, whichever button was
 * pressed.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class SyncConfirmListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    SyncConfirmListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) { activity.statusChecker.setActive(true); }

}
