/*
 * Dialog button listener tied to the process issue activity whose click handler has an empty body,
 * so a press triggers nothing beyond the dialog itself.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class EmptyProcessIssueDialogListener implements DialogInterface.OnClickListener {
    final reportProcessIssueActivity activity;

    EmptyProcessIssueDialogListener(reportProcessIssueActivity reportProcessIssueActivityRef) {
        activity = reportProcessIssueActivityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // do nothing, just dismiss dialog
    }
}
