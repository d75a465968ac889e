/*
 * Confirms the quantity dialog on the cart overview screen. Empty or zero input is refused with a
 * toast and leaves the dialog open. Any other number that differs from the current one is written
 * into the entry under key, along with a fresh last_update_on on both the entry and the cart. The
 * JSON is then saved to the cart cache path and the row label is updated. The dialog is dismissed
 * for every accepted input, whether it changed or not.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;

class QuantityConfirmClickListener implements View.OnClickListener {

    final ppeCartOverviewActivity activity;
    final EditText input;
    final int currentQuantity;
    final String key;
    final TextView label;
    final AlertDialog dialog;

    QuantityConfirmClickListener(ppeCartOverviewActivity activity, EditText input, int currentQuantity, String key, TextView label, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.currentQuantity = currentQuantity;
        this.key = key;
        this.label = label;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // empty input, or a number too large for an int, counts as zero so it is rejected below
        // instead of failing to parse
        int quantity;
        try {
            quantity = input.getText().toString().length() > 0 ? Integer.parseInt(input.getText().toString()) : 0;
        } catch (NumberFormatException e) {
            quantity = 0;
        }

        if(input.getText().toString().length() <= 0 || quantity == 0){
            activity.showToast(activity.getString(R.string.inputEmpty));
        } else {
            // An equal quantity skips the write and still dismisses the dialog; for example, with
            // current 3, typing "03" parses to 3 and nothing is saved.
            boolean changed = quantity != currentQuantity;

            if(changed) {

                try {
                    String time = activity.dateTimeHelper.currentUnixTime();
                    // json refers to the same object as activity.cartJson, so the puts below
                    // change the in-memory cart before the save result is known.
                    JSONObject json = activity.cartJson;
                    JSONObject order_list = json.getJSONObject("CART_CONTENT").getJSONObject("order_list");
                    // If key is no longer in order_list, getJSONObject throws and control goes to
                    // the outer catch, so nothing is saved but the dialog is still dismissed.
                    order_list.getJSONObject(key).getJSONObject("data").put("quantity",quantity);
                    order_list.getJSONObject(key).put("last_update_on",activity.dateTimeHelper.formatDateTime(time));

                    try {
                        // The cart-level timestamp is set in its own try, so a failure here does
                        // not stop the save.
                        json.getJSONObject("CART_CONTENT").put("last_update_on",activity.dateTimeHelper.formatDateTime(time));
                    } catch (JSONException e) {

                    }

                    boolean saved = activity.cacheStore.writeCache(json.toString(),activity.getString(R.string.cartPath));

                    if(saved) {
                        activity.cartJson = json;
                        // The label becomes the quantity string resource, a space, and the number,
                        // so a quantity of 5 shows that word followed by " 5".
                        label.setText(String.format("%s %d",activity.getString(R.string.quantity),quantity));
                    } else {
                        activity.showToast("changes could not be saved ...");
                        // Reloads the stored cart, so the unsaved quantity leaves memory too.
                        activity.loadProducts();
                    }
                    Log.e("SO",activity.cartJson.toString());
                } catch (Exception e) {
                    Log.e("SAVING ERROR","SOMETHING WENT WRONG ....");
                }
            }

            dialog.dismiss();
        }
    }
}
