/*
 * Dismisses the sender screen's alert dialog if one is showing, clears the field so a second run
 * skips it, then calls closeScreen.
 */
package renvotec.ursmobilesafety;

class DismissDialogRunnable implements Runnable {

    private final unsentMessageSenderActivity activity;

    DismissDialogRunnable(unsentMessageSenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
            activity.alertDialog = null;
        }

        activity.closeScreen();
    }
}
