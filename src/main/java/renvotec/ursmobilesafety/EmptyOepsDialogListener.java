/*
 * Dialog button listener tied to the OEPS activity whose click handler has an empty body, so a
 * press has no effect of its own.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class EmptyOepsDialogListener implements DialogInterface.OnClickListener {
    final reportOEPSActivity activity;

    EmptyOepsDialogListener(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // do nothing, just dismiss dialog
    }
}
