/*
 * Reacts to the add-to-cart button on the product detail screen: it dims and disables the button,
 * calls the activity's addToCart, shows a toast with the result, and then restores the button.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.util.Log;
import android.view.View;

class AddToCartClickListener implements View.OnClickListener {

    final ppeProductDetailActivity activity;

    AddToCartClickListener(ppeProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("BC","ADDING TO CART");

        activity.addToCartButton.setAlpha(0.3f);
        activity.addToCartButton.setEnabled(false);

        boolean added = activity.addToCart();

        if(added) {
            // The %d value is read from cartQuantity after addToCart has returned.
            activity.showToast(String.format("Product is toegevoegd aan winkelmandje. Huidig aantal bedraagd (%d) stuk(s)", activity.cartQuantity),true);
        } else {
            activity.showToast("Product kon niet worden toegevoegd",true);
        }

        activity.addToCartButton.setAlpha(1.00f);
        activity.addToCartButton.setEnabled(true);
    }
}
