package renvotec.ursmobilesafety.ppeShop;

/**
 * Submits the cart through a new CartSubmitCallback each time it runs.
 */
class CartRefreshRunnable implements Runnable {

    final ppeCartOverviewActivity activity;

    CartRefreshRunnable(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.new CartSubmitCallback().submitCart();
    }
}
