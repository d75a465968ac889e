/*
 * Opens the cart overview screen from the product list by disabling the checkout button and
 * starting the cart activity with the slide_in_right and not_moving transition animations.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.Intent;
import android.view.View;

import renvotec.ursmobilesafety.R;

class GoToCartClickListener implements View.OnClickListener {

    final ppeProductListActivity activity;

    GoToCartClickListener(ppeProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkoutButton.setEnabled(false);
        Intent cart = new Intent(activity,ppeCartOverviewActivity.class);
        activity.startActivity(cart);
        activity.overridePendingTransition(R.anim.slide_in_right,R.anim.not_moving);
    }
}
