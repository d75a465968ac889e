/*
 * Opens the product detail screen when a row of the product list is tapped.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import renvotec.ursmobilesafety.R;

class ProductItemClickListener implements AdapterView.OnItemClickListener {

    final ppeProductListActivity activity;

    ProductItemClickListener(ppeProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent product_detail = new Intent(activity,ppeProductDetailActivity.class);
        // The item is looked up in activity.productList by position rather than through the parent
        // argument, and its toString result is passed to the detail screen under the key
        // "product".
        product_detail.putExtra("product", activity.productList.getItemAtPosition(position).toString());
        activity.startActivity(product_detail);
        activity.overridePendingTransition(R.anim.slide_in_right,R.anim.not_moving);
    }
}
