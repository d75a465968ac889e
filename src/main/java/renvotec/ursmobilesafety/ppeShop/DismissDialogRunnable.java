/*
 * Runnable for the cart overview screen that closes the activity's loading dialog, if one is
 * shown, and then reloads the products.
 */
package renvotec.ursmobilesafety.ppeShop;

class DismissDialogRunnable implements Runnable {

    final ppeCartOverviewActivity activity;

    DismissDialogRunnable(ppeCartOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if(activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            // Clearing the field means a later run skips the dismiss step.
            activity.loadingDialog = null;
        }

        activity.loadProducts();
    }
}
