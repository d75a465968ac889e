package renvotec.ursmobilesafety;

class EnableButtonsTask implements Runnable {

    final workReportActivity activity;

    EnableButtonsTask(workReportActivity ac) { activity = ac; }

    @Override
    public void run() {
        // The text field is always re-enabled. The buttons are re-enabled only when the wait
        // dialog is not showing.
        activity.reportText.setEnabled(true);
        if (!activity.waitDialog.isShowing()) {
            activity.confirmButton.setAlpha(1);
            activity.confirmButton.setEnabled(true);
            activity.sendButton.setEnabled(true);
            activity.sendButton.setAlpha(1);
        }
    }

}
