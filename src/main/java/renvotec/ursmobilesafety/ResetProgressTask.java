/*
 * Runnable that dismisses and forgets the activity's alert dialog if one is set, then hides the
 * wait dialog.
 */
package renvotec.ursmobilesafety;

class ResetProgressTask implements Runnable {

    final workReportActivity activity;

    ResetProgressTask(workReportActivity ac) { activity = ac; }

    @Override
    public void run() {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
            activity.alertDialog = null;
        }
        activity.hideWaitDialog();
    }

}
