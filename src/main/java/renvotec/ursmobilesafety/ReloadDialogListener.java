/*
 * Dialog button handler that calls the activity's checkPermissions method on any button click.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    ReloadDialogListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) { activity.checkPermissions(); }

}
