/*
 * Runnable that asks the work report activity to load its report.
 */
package renvotec.ursmobilesafety;

class WorkReportRefreshTask implements Runnable {

    final workReportActivity activity;

    WorkReportRefreshTask(workReportActivity ac) { activity = ac; }

    @Override
    public void run() { activity.loadReport(); }

}
