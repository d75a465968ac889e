/*
 * Removes one entry from the cart on the overview screen. The tapped button is disabled, the entry
 * under key is removed from order_list, the cart's last_update_on is refreshed, and the JSON is
 * written to the cart cache path. If the write succeeds, the row fades out over 500 ms and
 * RemoveViewListener detaches it; otherwise the button is enabled again. The activity's products
 * are reloaded afterwards in either case.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;

class RemoveEntryClickListener implements View.OnClickListener {

    final ppeCartOverviewActivity activity;
    final ImageButton button;
    final String key;
    final LinearLayout row;


    RemoveEntryClickListener(ppeCartOverviewActivity activity, ImageButton button, String key, LinearLayout row) {
        this.activity = activity;
        this.button = button;
        this.key = key;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);
        boolean updated = false;
        try {

            JSONObject json = activity.cartJson;
            // remove acts on activity.cartJson itself, so the entry is gone from memory even when
            // the write below fails.
            json.getJSONObject("CART_CONTENT").getJSONObject("order_list").remove(key);

            try {
                String time = activity.dateTimeHelper.currentUnixTime();
                json.getJSONObject("CART_CONTENT").put("last_update_on", activity.dateTimeHelper.formatDateTime(time));
            } catch (JSONException e) {

            }

            updated = activity.cacheStore.writeCache(json.toString(),activity.getString(R.string.cartPath));

            if(updated) {
                activity.cartJson = json;
                row.animate().setDuration(500).alpha(0.00f).setListener(new RemoveViewListener(this));
            } else {
                button.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("ENTRY NOT REMOVED ...","SORRY SHIT HAPPENED");
            button.setEnabled(true);
        }

        Log.e("REMOVE LINK",key);
        activity.loadProducts();
    }
}
