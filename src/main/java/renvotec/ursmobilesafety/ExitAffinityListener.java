/*
 * Dialog button handler that finishes the activity together with the activities below it in the
 * task that share its affinity.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;

class ExitAffinityListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    ExitAffinityListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) { activity.finishAffinity(); }

}
