/*
 * Dialog button handler that finishes kinneyAnalyseActivity. The which argument is ignored, so any
 * button it is attached to closes the activity.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

/**
 * Leaves the analysis from the leave confirmation.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final kinneyAnalyseActivity activity;

    FinishClickListener(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
