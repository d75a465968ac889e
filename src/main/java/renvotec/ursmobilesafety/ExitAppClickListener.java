/*
 * Exit button of the status dialog: marks the status checker inactive, finishes this activity and
 * those below it sharing its affinity, then ends the process.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ExitAppClickListener implements android.content.DialogInterface.OnClickListener {

    private final baseServiceActivity activity;

    ExitAppClickListener(baseServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Must come first, since nothing after System.exit runs.
        activity.statusChecker.setActive(false);
        activity.finishAffinity();
        System.exit(0);
    }
}
