/*
 * Dialog button handler that only dismisses the dialog whose button was clicked, whichever button
 * that is.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    DismissListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }

}
