/*
 * Dialog button handler for kinneyAnalyseActivity. The button index is ignored, and the dialog's
 * standard button handling dismisses it.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

/**
 * Stays on the analysis: the dialog closes and the description gets the focus back.
 */
class FocusClickListener implements DialogInterface.OnClickListener {
    final kinneyAnalyseActivity activity;

    FocusClickListener(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.descriptionInput.requestFocus();
    }
}
