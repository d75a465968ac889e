/*
 * Dialog button handler that finishes the activity and the activities below it with its affinity,
 * then ends the whole process.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ExitProcessListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    ExitProcessListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAffinity();
        System.exit(0);
    }

}
