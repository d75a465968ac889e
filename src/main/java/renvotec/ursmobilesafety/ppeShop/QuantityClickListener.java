/*
 * Per-row handler on the cart overview screen that opens the activity's quantity dialog for this
 * cart key, starting from the row's current quantity.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class QuantityClickListener implements View.OnClickListener {

    final ppeCartOverviewActivity activity;
    final String key;
    final JSONObject item;
    final TextView quantityView;

    QuantityClickListener(ppeCartOverviewActivity activity, String key, JSONObject item, TextView quantityView) {
        this.activity = activity;
        this.key = key;
        this.item = item;
        this.quantityView = quantityView;
    }

    @Override
    public void onClick(View v) {
        try {
            // The value is read from item.data.quantity; if that path is missing or is not an int,
            // getInt throws and no dialog is shown.
            int currentQuantity = item.getJSONObject("data").getInt("quantity");
            activity.showQuantityDialog(key,currentQuantity,quantityView);
        } catch (JSONException e) {

        }
    }
}
