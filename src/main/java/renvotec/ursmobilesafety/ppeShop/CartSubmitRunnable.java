/*
 * Wraps the cart submit of ppeCartOverviewActivity in a Runnable. CartSubmitCallback is an inner
 * class, so it is created through the activity instance.
 */
package renvotec.ursmobilesafety.ppeShop;

/**
 * Submits the cart through a new CartSubmitCallback each time it runs.
 */
class CartSubmitRunnable implements Runnable {

    final ppeCartOverviewActivity activity;

    CartSubmitRunnable(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.new CartSubmitCallback().submitCart();
    }
}
