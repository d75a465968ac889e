package renvotec.ursmobilesafety.ppeShop;

/**
 * Starts a new RefreshTask on the activity each time it runs.
 */
class CartRefreshRunnable implements Runnable {

    final ppeCartOverviewActivity activity;

    CartRefreshRunnable(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.new RefreshTask().execute();
    }
}
