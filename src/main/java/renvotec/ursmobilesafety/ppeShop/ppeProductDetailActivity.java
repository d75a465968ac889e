/*
 * Shows one PPE product, passed in as a JSON string extra, and lets the user pick a variation and
 * a size and add that size to a JSON shopping cart kept in the cache store. onCreate parses the
 * product and its variations array, and initViews then binds the views, loads optional size
 * reference data for the product type, builds one tappable thumbnail per variation and shows
 * variation 0. showVariation rebuilds the size maps behind the spinner, and choosing a size in
 * onItemSelected sets eanCode, enables the add button and lists that size's specifications.
 * addToCart stores the item keyed by eanCode, and the add button is enabled only after
 * onItemSelected has found a real code.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.baseServiceActivity;
import renvotec.ursmobilesafety.app.adapter.FilterableMapAdapter;
import renvotec.ursmobilesafety.location.Translator;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

/**
 * Acts as its own spinner listener, and onItemSelected filters events to the size spinner by view
 * id.
 */
public class ppeProductDetailActivity extends baseServiceActivity
        implements AdapterView.OnItemSelectedListener {
    // UI SETTINGS
    private ActionBar actionBar;
    ImageView mainImage;
    TextView variationName;
    TextView longDescription;
    TextView eanCodeText;
    ViewGroup thumbnailContainer;
    ViewGroup sizeContainer;
    Button addToCartButton;

    // APPLICATION LOGIC
    private AssetManager assets;
    /**
     * Saved phone number from PhoneNumberStore, written as created_by and added_by in cart
     * entries.
     */
    private String createdBy;
    private PhoneNumberStore userIdProvider;

    // SIZE SETTINGS
    private Spinner sizeSpinner;
    /**
     * Maps a size key to its spinner label in insertion order, so the placeholder entry stays
     * first; the spinner adapter wraps this same map, so changes appear after
     * notifyDataSetChanged.
     */
    private LinkedHashMap sizeLabels;
    /**
     * Maps a size key to that size's JSON object from the variation, stored only when it has an
     * EAN_CODE; the placeholder key never has an entry.
     */
    private LinkedHashMap sizeEanCodes;
    private FilterableMapAdapter sizeAdapter;
    private SpecFormatter specFormatter;

    // DATA
    private Translator localizedText;
    private JSONObject product = null;
    private JSONObject selectedVariation = null;
    /**
     * Size reference data loaded from assets for the product type; it stays null when the type has
     * no size file, and then labels fall back to the raw keys and no specs are shown.
     */
    private JSONObject sizeData = null;
    private JSONArray variations = null;
    private LinearLayout specsContainer;

    /**
     * Key of the first spinner entry, meaning no size is chosen; it has no EAN entry, so selecting
     * it disables the add button.
     */
    private final String noSizeSelectedKey = "NOPRODSIZESELECTED";
    /**
     * Sentinel put in eanCode whenever no valid size is selected.
     */
    private final String invalidEanKey = "INVALIDEANCODE";
    private String eanCode = null;
    /**
     * Quantity of the current item in the cart after the last add: 1 for a new line, otherwise the
     * incremented count.
     */
    Integer cartQuantity = 0;
    /**
     * Integer tags of the highlighted thumbnail and the one before it; showVariation uses
     * previousTag to undo the old highlight, and both start at 0, matching the first variation.
     */
    private Object currentTag = 0;
    private Object previousTag = 0;

    ////
    // SHOPPING CART INTERACTION
    //
    final boolean addToCart() {
        // now is read once, so every timestamp written by this add is the same value.
        String now = dateTimeHelper.currentUnixTime();
        JSONObject order_list;
        JSONObject cartContent;
        JSONObject orderListItem;
        String DATA_TYPE_ = "PPE_SHOP_ORDER_LIST";

        // If there is no cache content the add ends with false; an existing file is parsed and
        // extended rather than replaced.
        String jsonCartString = cacheStore.readCache(getString(R.string.shop_filename));
        if (jsonCartString == null) {return false;};
        JSONObject cartFileData;
        try {
            cartFileData = new JSONObject(jsonCartString);
            // First add into this file: create the CART_CONTENT envelope with its metadata and an
            // empty order_list.
            if (!cartFileData.has("CART_CONTENT")) {

                order_list = new JSONObject();
                cartContent = new JSONObject();

                cartContent.put("data_type", DATA_TYPE_);
                cartContent.put("created_on", dateTimeHelper.formatDateTime(now));
                cartContent.put("created_by", createdBy);
                cartContent.put(
                        "AndroidID",
                        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                );
                cartContent.put("order_list", order_list);

                cartFileData.put("CART_CONTENT", cartContent);
            }

            Log.e("Shopping_cart", cartFileData.toString());

            // order_list maps an EAN code to its line item, so each code appears at most once and
            // adding it again raises the quantity.
            order_list = cartFileData
                    .getJSONObject("CART_CONTENT")
                    .getJSONObject("order_list");

            if (!order_list.has(eanCode)) {
                Log.e("SC-E", "Item does not exist");
                orderListItem = buildCartItem(now);
                order_list.put(eanCode, orderListItem);
            } else {
                Log.e("SC-E", "Item found , one up it here ...");
                // Example: a stored quantity of 2 becomes 3, and last_update_on moves to now while
                // created_on is kept.
                Integer newQuantity = order_list
                        .getJSONObject(eanCode)
                        .getJSONObject("data")
                        .getInt("quantity") + 1;
                order_list.getJSONObject(eanCode)
                        .getJSONObject("data")
                        .put("quantity", newQuantity);
                order_list.getJSONObject(eanCode)
                        .put("last_update_on", dateTimeHelper.formatDateTime(now));
                cartQuantity = newQuantity;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        boolean result = false;
        try {
            // The whole file is written back with an indent of 4, and the write's own result
            // decides the return value.
            String data = cartFileData.toString(4);
            result = cacheStore.writeCache(data, getString(R.string.shop_filename));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if(!result) {return false;}
        return true;
    }


    ////
    //  INITIALISATION FUNCTIONS
    //
    private void initViews() {
        Boolean prevent = false;

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainImage = (ImageView) findViewById(R.id.imageView);
        variationName = (TextView) findViewById(R.id.variation_name);
        longDescription = (TextView) findViewById(R.id.long_description);
        thumbnailContainer = (ViewGroup) findViewById(R.id.thumbnails);
        sizeSpinner = (Spinner) findViewById(R.id.spinner);

        specsContainer = (LinearLayout) findViewById(R.id.specs);

        sizeContainer = (ViewGroup) findViewById(R.id.sizing_container);
        eanCodeText = (TextView) findViewById(R.id.selected_ean_code);

        addToCartButton = (Button) findViewById(R.id.InCart);
        addToCartButton.setOnClickListener(new AddToCartClickListener(this));
        // setAddButtonEnabled also toggles sizeContainer, so it has to run after sizeContainer is
        // looked up above; the button starts disabled until a size is chosen.
        setAddButtonEnabled(false);

        // The adapter holds these same map instances, so showVariation only refills them and
        // notifies.
        sizeLabels = new LinkedHashMap();
        sizeEanCodes = new LinkedHashMap();

        sizeAdapter = new FilterableMapAdapter<String, String>(
                this,
                android.R.layout.simple_spinner_item,
                sizeLabels
        );
        sizeAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);
        sizeSpinner.setOnItemSelectedListener(this);

        // Without a parsed product and at least one variation, the views stay empty and nothing is
        // loaded.
        if (product == null || variations == null || variations.length() <= 0)  {prevent = true;}

        if (!prevent) {
            // Size data is loaded before showVariation(0), because the labels for the first
            // variation are taken from it.
            loadSizeData();
            try {
                InputStream stream;
                // set name of product
                actionBar.setTitle(localizedText.translate(product.getJSONObject("name")));

                // set default long description
                longDescription.setText(localizedText.translate(product.getJSONObject("long_description")));

                // set selectable thumbnail images
                thumbnailContainer.removeAllViews();
                stream = null;
                // One thumbnail per variation; a missing image or JSON field skips only that
                // variation, so there can be fewer thumbnails than variations.
                for (int i = 0; i < variations.length(); i++) {
                    try {
                        String thumb = variations
                                .getJSONObject(i)
                                .getJSONObject("variation_images")
                                .getString("thumb");
                        try {
                            stream = assets.open(
                                    "static_product_images/" + thumb
                            );
                            Bitmap bm = BitmapFactory.decodeStream(stream);
                            // The side is 80dp minus 2dp on each side: at density 2.0 that is 160
                            // - 4*2 = 152 px, used for both the bitmap and its view.
                            bm = Bitmap.createScaledBitmap(bm,
                                    ppeProductDetailActivity.dpToPx(80, this)
                                            - ppeProductDetailActivity.dpToPx(2, this) * 2,
                                    ppeProductDetailActivity.dpToPx(80, this)
                                            - ppeProductDetailActivity.dpToPx(2, this) * 2,
                                    false
                            );

                            ImageView imageView = new ImageView(this);
                            imageView.setPadding(2, 4, 2, 4);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ppeProductDetailActivity.dpToPx(80, this)
                                            - ppeProductDetailActivity.dpToPx(2, this) * 2,
                                    ppeProductDetailActivity.dpToPx(80, this)
                                            - ppeProductDetailActivity.dpToPx(2, this) * 2
                            );
                            layoutParams.setMargins(0, 2, 30, 2);

                            // Set image view data wrapper
                            imageView.setLayoutParams(layoutParams);

                            imageView.setAlpha(0.6f);
                            imageView.setBackgroundColor(0);
                            // The tag is the variation index, and showVariation looks thumbnails
                            // up by this tag.
                            imageView.setTag(i);
                            imageView.setOnClickListener(
                                    new TagClickListener(this)
                            );
                            imageView.setImageBitmap(bm);
                            thumbnailContainer.addView(imageView);

                            stream.close();
                        } catch (Exception e) {
                            Log.e("OEPS", "IMG NOT FOUND");
                            // close stream nevertheless
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException f) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("FCK", "Could not load ... JS2");
                    }
                }

                // set first variation
                showVariation(0);
            } catch (JSONException e) {
                Log.e("FCK", "Could not load ... JS2");
            }
        }

    }

    ////
    // EXTENDED (COMPATIBILITY) FUNCTIONS
    //
    public static int dpToPx(int dp, Context context) {
        // Rounds dp times screen density; for example, 80dp at density 1.5 gives 120 px.
        return Math.round(dp*(context.getResources().getDisplayMetrics().density));
    }

    public static Spanned fromHtmlCompat(String s) {
        // Uses the flagged Html.fromHtml overload on API 24 (N) and later, and the one-argument
        // form before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(s);
    }

    /**
     * Builds a new cart line with quantity 1 for the current eanCode and sets cartQuantity to 1;
     * returns null if building the JSON fails.
     */
    private JSONObject buildCartItem(String now) {
        String DATA_TYPE_ = "PPE_ORDER_ITEM";
        JSONObject data;
        JSONObject result = new JSONObject();
        try {

            data = new JSONObject();
            data.put("added_by", createdBy);
            data.put("ean_code", eanCode);
            data.put("quantity", 1);

            result.put("data", data);
            result.put("created_on", dateTimeHelper.formatDateTime(now));
            result.put("last_update_on", dateTimeHelper.formatDateTime(now));
            result.put("data_type", DATA_TYPE_);

            // Set current cartItem to 1
            cartQuantity = 1;

        } catch (JSONException e) {
            Log.e( "failed on JSON", "gatherFormData: ", e);
            return null;
        }
        return result;
    }

    /**
     * Maps product_type to a size file under static_product_sizes; only CLOTHING_TROUSERS has one,
     * so other types leave sizeData null.
     */
    protected void loadSizeData() {
        try {
            String sizeFile = null;
            String elem = product.getString("product_type");
            switch(elem) {
                case "CLOTHING_TROUSERS":  sizeFile = "clothing_trousers.json";
            }
            if (sizeFile != null) {
                try (InputStream stream = assets.open("static_product_sizes/" + sizeFile)) {
                    JSONObject data = new JSONObject(
                            new Scanner(stream).useDelimiter("\\A").next()
                    );
                    sizeData = data;
                } catch (Exception ex) {
                    Log.e("OEPS 2", ex.toString());
                }
            }
        } catch (Exception ex) {
            Log.e("OEPS 1", ex.toString());
        }
    }

    /**
     * Clears both size maps and returns to the no-size state; the caller re-adds the placeholder
     * and notifies the adapter.
     */
    protected void resetSizes() {
        sizeLabels.clear();
        sizeEanCodes.clear();
        eanCode = invalidEanKey;
        sizeContainer.setVisibility(View.GONE);
        setAddButtonEnabled(false);
    }

    /**
     * The size container's visibility follows the button: shown while enabled, hidden while
     * disabled.
     */
    protected void setAddButtonEnabled(Boolean enabled) {
        addToCartButton.setEnabled(enabled);
        if (enabled) {
            addToCartButton.setAlpha(1f);
            sizeContainer.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setAlpha(0.3f);
            sizeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * tag must be an Integer variation index; a non-Integer tag, or one with no thumbnail view,
     * throws in this block, and then the method only shows a toast.
     */
    protected void showVariation(Object tag) {
        Integer index = 0;
        try {
            index = (Integer) tag;
            previousTag = currentTag;
            currentTag = tag;
            Log.e("FTAG", thumbnailContainer.findViewWithTag(index).toString());
        } catch (Exception ex) {
            showToast("Sorry, this variation could not be loaded due to an error...");
            return;
        }
        try {
            // Restores the previous thumbnail to dim, enabled and transparent; failures here are
            // ignored so the new variation still loads.
            thumbnailContainer.findViewWithTag(previousTag).setAlpha(0.6f);
            thumbnailContainer.findViewWithTag(previousTag).setEnabled(true);
            thumbnailContainer.findViewWithTag(previousTag).setBackgroundColor(0);
        } catch (Exception ex) {
            // ignore highlight stuff..
        }
        try {
            thumbnailContainer.findViewWithTag(index).setBackgroundColor(
                    getResources().getColor(R.color.primary_color)
            );
            thumbnailContainer.findViewWithTag(index).setAlpha(1f);
            // The selected thumbnail is disabled so it cannot be tapped while it is selected.
            thumbnailContainer.findViewWithTag(index).setEnabled(false);

            selectedVariation = variations.getJSONObject(index);

            // get static localized data
            String localizedVariationName = localizedText.translate(selectedVariation.getJSONObject("variation_name"));

            // set selectable variation name
            variationName.setText(localizedVariationName);

            String detailImageFilename = selectedVariation
                    .getJSONObject("variation_images")
                    .getString("detail");

            // reset size labels array
            resetSizes();
            sizeLabels.put(noSizeSelectedKey, getString(R.string.no_size_selected));
            sizeAdapter.notifyDataSetChanged();
            sizeSpinner.setSelection(0);

            // prepare sizing label data
            JSONObject sizes = selectedVariation
                    .getJSONObject("sizes");
            // Each size key becomes a label, replaced by sizeData's size_value when present; for
            // example, key 50 with sizeData entry {size_value: L} shows L.
            Iterator<String> iter = sizes.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String label = key;
                try {
                    // getJSONObject throws for a size whose value is not an object, which leaves
                    // that size out of both maps.
                    JSONObject value = sizes.getJSONObject(key);
                    Log.e("size data", sizes.toString());
                    if (sizeData != null && sizeData.has(key)) {
                        JSONObject sizeItemData = sizeData.getJSONObject(key);
                        if (sizeItemData.has("size_value")) {
                            label = sizeItemData.getString("size_value");
                        }
                    }
                    sizeLabels.put(key, label);
                    try {
                        // getString throws when EAN_CODE is absent, so only sizes with a code
                        // enter sizeEanCodes, although their label is still shown.
                        if (value.getString("EAN_CODE") != null) {
                            sizeEanCodes.put(key, value);
                        }
                    } catch(JSONException ex) {
                        Log.e("EAN ERROR 1", "DOES NOT CONTAIN AN EAN CODE");
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
            sizeAdapter.notifyDataSetChanged();

            // retrieve and set detailed image
            InputStream stream = null;
            try {
                // If the detail image cannot be opened, the previous main image stays in place.
                stream = assets.open("static_product_images/" + detailImageFilename);
                Bitmap bm = BitmapFactory.decodeStream(stream);
                mainImage.setImageBitmap(bm);
                stream.close();
            } catch (IOException e) {
                Log.e("OEPS", "IMG NOT FOUND");
                // close stream nevertheless
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException f) {
                        f.printStackTrace();
                    }
                }
            }
        } catch (JSONException ex) {
            showToast("Sorry, this variation could not be loaded due to an error...");
        } catch (Exception ex) {
            showToast(
                "Sorry, this variation could not be loaded due to an error..."
            );
        }
    }

    /**
     * Appends one row to specsContainer with the bold label, the value and the unit for the given
     * measure system; if measureValue has no entry for that system, no row is added.
     */
    protected void addSpecRow(
        String specType,
        JSONObject measureValue,
        String measureSystem
    ) {
        String measureLabel = specFormatter.getSpecLabel(specType);
        String unitLabel = specFormatter.getSpecUnit(specType, measureSystem);
        try {
            String value = measureValue.getString(measureSystem);
            LinearLayout row = new LinearLayout(this);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(0, 0, 0, 20);
            row.setLayoutParams(rowParams);

            TextView col1 = new TextView(this);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // A width of 0 with weight 0.9 lets the row's layout size the column by weight.
            layoutparams.weight = 0.9f;
            // For example, label Length, value 82 and unit cm give <b>Length</b> 82 cm, rendered
            // with the label in bold.
            String res = String.format("<b>%s</b> %s %s",
                    measureLabel,
                    value,
                    unitLabel
            );
            col1.setText(fromHtmlCompat(res));
            col1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            col1.setLayoutParams(layoutparams);
            row.addView(col1);
            specsContainer.addView(row);
        } catch (JSONException ex) {}
    }

    /**
     * Looks up the size key in sizeData and adds a row for each specification that has a type and
     * a value with a metric entry, skipping the others. A key missing from sizeData, or a missing
     * specifications array, clears the rows; with no sizeData nothing happens.
     */
    protected void loadSpecifications(String sizeLabel) {
        if (sizeData != null) {
            if (sizeData.has(sizeLabel)) {
                try {
                    JSONArray specs = sizeData
                        .getJSONObject(sizeLabel)
                        .getJSONArray("specifications");
                    for (int i = 0; i < specs.length(); i++) {
                        try {
                            JSONObject specItem = specs.getJSONObject(i);
                            if (specItem.has("type") && specItem.has("value")) {
                                JSONObject value = specItem.getJSONObject("value");
                                if (value.has("metric")) {
                                    addSpecRow(specItem.getString("type"), value, "metric");
                                }
                            }
                        } catch (JSONException ex) {

                        }
                    }
                } catch (Exception ex) {
                    clearSpecRows();
                }
            } else {
                clearSpecRows();
            }
        }
    }


    // ANDROID FUNCTION BINDS
    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after finishing, so it replaces the default transition.
        overridePendingTransition(R.anim.finish_exit_translation, R.anim.finish_exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        this.setTheme(R.style.PrimaryTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_view_flipper_layout);
        assets = getAssets();
        localizedText = new Translator(getApplicationContext());
        specFormatter = new SpecFormatter(getApplicationContext());
        userIdProvider = new PhoneNumberStore(getApplicationContext());
        // Read once here, and every cart entry written from this screen records it.
        createdBy = userIdProvider.getSavedNumber();

        try {
            // If the product extra is absent, is not valid JSON or has no variations array,
            // product or variations stays null and initViews leaves the screen empty.
            String extra = getIntent().getStringExtra("product");
            try {
                product = new JSONObject(extra);
                variations = product.getJSONArray("variations");
            } catch (JSONException e) {
                Log.e("OEPS", "Product could not be loaded... ");
            }
        } catch (Exception ex) {
            Log.e("Failed", "Extra retrieval failed");
        }
        initViews();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the size spinner is handled, even though the activity is registered as the
        // listener.
        if (parent.getId() == R.id.spinner) {
            Log.e("SEL", "Selected an item!");
            sizeSpinner.setSelection(position);
            // Adapter items are map entries, and the key is the size key used in sizeEanCodes and
            // sizeData.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) sizeSpinner.getSelectedItem();
            JSONObject data = null;
            if (sizeEanCodes.get(entry.getKey())  != null) {
                data = (JSONObject) sizeEanCodes.get(entry.getKey());
            } else {
                // The placeholder and sizes without a code get an empty object, so getString below
                // throws and the catch resets to the invalid state.
                data = new JSONObject();
            }

            try {
                // A valid code enables the add button and replaces the spec rows with this size's
                // rows.
                eanCode = data.getString("EAN_CODE");
                eanCodeText.setText(eanCode);
                setAddButtonEnabled(true);
                clearSpecRows();
                loadSpecifications(entry.getKey());
            } catch (JSONException ex) {
                eanCode = invalidEanKey;
                eanCodeText.setText("");
                setAddButtonEnabled(false);
                clearSpecRows();
            }
            Log.e("SUCCESS !!!!", eanCode);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes all specification rows; called before specs are loaded for a new size and when
     * loading fails.
     */
    protected void clearSpecRows() {
        specsContainer.removeAllViews();
    }
}
