package renvotec.ursmobilesafety;

class EnableButtonsTask implements Runnable {

    final workReportActivity activity;

    EnableButtonsTask(workReportActivity ac) { activity = ac; }

    @Override
    public void run() {
        // The text field is always re-enabled. The buttons are re-enabled only when the report
        // state is not busy.
        activity.reportText.setEnabled(true);
        if (!activity.reportState.isBusy()) {
            activity. confirmButton.setAlpha(1);
            activity. confirmButton.setEnabled(true);
            activity.sendButton.setEnabled(true);
            activity.sendButton.setAlpha(1);
        }
    }

}
