/*
 * Runnable that empties the activity's report text field unless the activity's restoring flag is
 * set.
 */
package renvotec.ursmobilesafety;

class ClearFieldTask implements Runnable {

    final workReportActivity activity;

    ClearFieldTask(workReportActivity ac) { activity = ac; }

    @Override
    public void run() {
        if (!activity.restoring)
            activity.reportText.setText("");
    }

}
