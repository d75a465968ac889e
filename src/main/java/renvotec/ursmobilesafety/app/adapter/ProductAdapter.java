/*
 * Lists products from a JSON array, each row showing a translated name, a short description and a
 * thumbnail read from the app's assets. The constructor copies the array into a list once, so
 * positions index that list rather than the array. Name and description are multilingual objects
 * that Translator reduces to the device language.
 */
package renvotec.ursmobilesafety.app.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.Translator;

public class ProductAdapter extends BaseAdapter {
    private Activity activity = null;
    private List<JSONObject> products = null;
    private AssetManager assetManager;
    private Translator translator;
    public ProductAdapter(Activity act, JSONArray products) {
        this.activity = act;
        this.translator = new Translator(this.activity.getApplicationContext());
        assetManager = activity.getAssets();
        this.products = new ArrayList<JSONObject>();
        // Elements that are not JSON objects throw JSONException and are skipped, so getCount can
        // be smaller than products.length().
        for(int i = 0; i < products.length(); i++){
            JSONObject product = null;
            try {
                product = products.getJSONObject(i);
                if(product != null) {
                    this.products.add(product);
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.listview_product_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
        TextView txtDescription = (TextView) rowView.findViewById(R.id.description);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        try {
            JSONObject product = products.get(position);
            // Each product needs "name" and "short_description" objects and an "images" object
            // holding a "thumb" string; any missing piece throws and the outer catch shows the
            // error row.
            String title = this.translator.translate(product.getJSONObject("name"));
            String shortDescription = this.translator.translate(product.getJSONObject("short_description"));
            String thumb = product.getJSONObject("images").getString("thumb");
            InputStream is = null;
            try {
                is = assetManager.open("static_product_images/" + thumb);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bmp);
                is.close();
            } catch (IOException e) {
                // A missing image is only logged; title and description are still set and the
                // image view keeps its layout default.
                Log.e("OEPS","IMG NOT FOUND");
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            txtTitle.setText(title);
            txtDescription.setText(shortDescription);
        } catch (Exception ex) {
            txtTitle.setText("ERROR- Product could not be read ..");
            txtDescription.setText("");
        }

        return rowView;
    }
}
