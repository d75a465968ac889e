/*
 * Shows the stored shopping cart as a list of product rows and submits it to a server. On create,
 * loadProducts reads the cart JSON from the cache store and the product catalogue from a raw
 * resource, then walks the catalogue's variations. For each variation it stores a display name and
 * thumbnail in variations under a running index, and collectOrders maps each matching cart EAN
 * code to its size and that index in selectedOrders. buildOrderList then joins the cart's
 * order_list with selectedOrders and variations to draw one row per order, with delete and
 * quantity controls wired to listener classes that receive this activity. Submission runs through
 * showLoading, setCartEnabled and CartSubmitCallback, whose response handler reloads the list.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.baseServiceActivity;
import renvotec.ursmobilesafety.location.Translator;
import renvotec.ursmobilesafety.net.PostRequestTask;
import renvotec.ursmobilesafety.net.ResultCallback;

/**
 * cacheStore, used here to read and delete the stored cart, is inherited from baseServiceActivity.
 */
public class ppeCartOverviewActivity extends baseServiceActivity {


    private ActionBar actionBar;
    private Translator translator;
    LinearLayout orderContainer;
    private AssetManager assetManager;
    private Button checkoutButton;
    /**
     * Keyed by EAN code; each value holds prod_type, prod_var_index and size, filled by
     * collectOrders and read by buildOrderList.
     */
    private JSONObject selectedOrders = new JSONObject();
    /**
     * Parsed cart from the cache store, or null when parsing fails. Orders live under
     * CART_CONTENT.order_list, keyed by EAN code, each with a data.quantity field.
     */
    JSONObject cartJson = null;
    /**
     * Display data per running variation index (display_name, display_image), so prod_var_index in
     * selectedOrders points into this array.
     */
    private JSONArray variations = new JSONArray();
    /**
     * Set once showLoading has shown the submit dialog; showLoading does nothing while it is
     * non-null.
     */
    AlertDialog loadingDialog = null;

    /**
     * Rebuilds orderContainer: for each EAN key in the cart's order_list that collectOrders
     * matched, it looks up the chosen size and the variation's display data and draws a row of
     * image, name, delete button, size and quantity. Keys with no match, or whose size, display
     * name or thumbnail is missing, are skipped, as is any entry whose JSON lookups throw.
     */
    @SuppressLint("ResourceAsColor")
    private void buildOrderList(){
        // Cleared first because this method runs again after clears and submissions; without it
        // the rows would be added a second time.
        orderContainer.removeAllViews();
        this.assetManager = getAssets();
        try {
            JSONObject  cartObject = this.cartJson.getJSONObject("CART_CONTENT");
            JSONObject  orderList = cartObject.getJSONObject("order_list");
            Iterator<String> keys = orderList.keys();
            while(keys.hasNext()){
                String key = keys.next();
                try{
                    final JSONObject orderItem = orderList.getJSONObject(key);
                    // Cart entries that no catalogue size matched are not shown, although they
                    // stay in the cart.
                    if(!selectedOrders.has(key)){
                        Log.e("ERR404","Order does not exist ...");
                        continue;
                    }
                    // We found the order
                    JSONObject selectData = selectedOrders.getJSONObject(key);
                    // An index past the end of variations makes getJSONObject throw, and the inner
                    // catch then drops this row.
                    JSONObject variationDisplay = variations.getJSONObject(selectData.getInt("prod_var_index"));
                    if(!selectData.has("size")) continue;
                    if(!variationDisplay.has("display_name")) continue;
                    if(!variationDisplay.has("display_image")) continue;
                    String imageUrl = variationDisplay.getString("display_image");
                    String nameText = variationDisplay.getString("display_name");
                    String sizeText = selectData.getString("size");
                    // The row is attached to orderContainer only at the very end, so an exception
                    // midway leaves no half-built row on screen.
                    LinearLayout orderLayout = new LinearLayout(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams olayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    olayoutParams.setMargins(0, 0, 0, 20);
                    orderLayout.setPadding(10, 20, 20, 20);
                    orderLayout.setLayoutParams(olayoutParams);
                    orderLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    orderLayout.setOrientation(LinearLayout.HORIZONTAL);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.WHITE);
                    gd.setStroke(1, 0x20000000);
                    // This drawable replaces the plain white background set above with a white
                    // fill and a one-pixel border in faint, low-alpha black.
                    orderLayout.setBackground(gd);

                    // Container to hold Image
                    LinearLayout imageContainer = new LinearLayout(ppeCartOverviewActivity.this);
                    // Zero width with weights 0.2 and 0.8 splits the row's width between image and
                    // details at 20% and 80%.
                    LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageContainerParams.weight = 0.2f;
                    imageContainer.setLayoutParams(imageContainerParams);
                    imageContainer.setOrientation(LinearLayout.HORIZONTAL);
                    // Container to hold Data
                    LinearLayout orderDetails = new LinearLayout(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams orderDetailsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    orderDetailsParams.weight = 0.8f;
                    orderDetails.setLayoutParams(orderDetailsParams);
                    orderDetails.setOrientation(LinearLayout.VERTICAL);
                    // Image Element Fetch
                    Bitmap  itemImage = null;
                    // Thumbnails are read from the app's assets under static_product_images, using
                    // the file name stored in display_image; try-with-resources closes the stream.
                    try (InputStream productThumbIs = this.assetManager.open("static_product_images/"+imageUrl)) {
                        itemImage = BitmapFactory.decodeStream(productThumbIs);
                        // Scaled to an 80 dp square, for example 160 by 160 pixels at density 2.0.
                        itemImage = Bitmap.createScaledBitmap(itemImage, this.dpToPx(80,this), this.dpToPx(80,this), false);
                    }  catch(Exception iex){
                        // Any failure to open, decode or scale the asset falls back to a blank 80
                        // dp bitmap, so the row keeps its size.
                        itemImage = Bitmap.createBitmap(this.dpToPx(80,this), this.dpToPx(80,this), Bitmap.Config.ARGB_8888);
                    }
                    ImageView productImage = new ImageView(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams imageViewParameters = new LinearLayout.LayoutParams(
                            this.dpToPx(80,this),
                            this.dpToPx(80,this)
                    );
                    // This margin goes onto the params object already assigned to the image
                    // container; it still applies because the container holds that same object.
                    imageContainerParams.setMargins(0, 0, 10, 0);
                    productImage.setLayoutParams(imageViewParameters);
                    productImage.setImageBitmap(itemImage);
                    imageContainer.addView(productImage);
                    Log.e("add", "Added");
                    orderLayout.addView(imageContainer);
                    // Name and delete button
                    LinearLayout nameRow = new LinearLayout(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    nameRowParams.setMargins(0, 0, 0, 10);
                    nameRow.setLayoutParams(nameRowParams);
                    nameRow.setOrientation(LinearLayout.HORIZONTAL);
                    TextView nameView  = new TextView(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The name is the only weighted child, so it takes all the width left beside the
                    // fixed-size delete button.
                    nameViewParams.weight = 0.9f;
                    nameView.setText(nameText);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                    nameView.setLayoutParams(nameViewParams);
                    nameRow.addView(nameView);
                    ImageButton delete = new ImageButton(ppeCartOverviewActivity.this);
                    // These 40s are raw pixels, not dp, so the button's physical size changes with
                    // screen density.
                    LinearLayout.LayoutParams removeIconLayout = new LinearLayout.LayoutParams(
                            40,
                            40
                    );
                    delete.setImageResource(R.drawable.remove_icon_sign);
                    delete.setLayoutParams(removeIconLayout);
                    delete.setPadding(0,0,0,0);
                    delete.setAdjustViewBounds(true);
                    // The listener is given the EAN key and this row's layout, which ties each
                    // row's button to its own cart entry.
                    delete.setOnClickListener(new RemoveEntryClickListener(this, delete, key, orderLayout));
                    delete.setBackgroundColor(Color.TRANSPARENT);
                    delete.setTag(key);
                    nameRow.addView(delete);
                    orderDetails.addView(nameRow);
                    // Size
                    TextView sizeView  = new TextView(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams sizeViewParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    sizeViewParams.setMargins(0, 0, 0, 30);
                    sizeView.setText(String.format("%s %s", getString(R.string.cartoverview_size_txt), sizeText));
                    sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    sizeView.setLayoutParams(sizeViewParams);
                    orderDetails.addView(sizeView);
                    // Quantity Selector
                    LinearLayout quantityLayout = new LinearLayout(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams qtyLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    qtyLayoutParams.setMargins(0, 0, 0, 10);
                    quantityLayout.setLayoutParams(nameRowParams);
                    quantityLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView quantityTxt  = new TextView(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams quantityTxtParams = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    quantityTxtParams.weight = 0.7f;
                    // The quantity comes from the cart entry's data object; if data or quantity is
                    // missing, the lookup throws and the whole row is dropped.
                    quantityTxt.setText(String.format("%s %d", getString(R.string.cartoverview_count_txt), orderItem.getJSONObject("data").getInt("quantity")));
                    quantityTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // The tag is quantity_ plus the EAN key, so each quantity label has its own
                    // tag per cart entry.
                    quantityTxt.setTag("quantity_" + key);
                    quantityTxt.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                    quantityTxt.setLayoutParams(quantityTxtParams);
                    final ImageView expandArrowView = new ImageView(ppeCartOverviewActivity.this);
                    LinearLayout.LayoutParams expandArrowParams = new LinearLayout.LayoutParams(
                            40,
                            40
                    );
                    expandArrowParams.setMargins(0, 0, 20, 0);
                    expandArrowView.setImageResource(R.drawable.expand_arrow);
                    expandArrowView.setAlpha(0.7f);
                    expandArrowView.setLayoutParams(expandArrowParams);
                    expandArrowView.setPadding(0,0,0,0);
                    expandArrowView.setAdjustViewBounds(true);
                    expandArrowView.setBackgroundColor(Color.TRANSPARENT);
                    quantityLayout.addView(expandArrowView);
                    quantityLayout.addView(quantityTxt);
                    // The whole quantity row is clickable, not just the arrow. The listener
                    // receives the EAN key, the cart entry and this label.
                    quantityLayout.setOnClickListener(new QuantityClickListener(this,key, orderItem, quantityTxt));
                    orderDetails.addView(quantityLayout);
                    orderLayout.addView(orderDetails);
                    orderContainer.addView(orderLayout);
                } catch (final JSONException ex){
                    Log.e("Error", "Object could not be found ?");
                }
            }
        } catch (JSONException ex){
            // Cart content or order list missing
            Log.e("big fail", "FFS");
        }

    }


    /**
     * Enables checkout when the cart object has at least one top-level key, and otherwise disables
     * it and dims it to 30% opacity. It counts the keys of cartJson itself, not the orders in
     * order_list. It also dereferences cartJson, so callers need a non-null cart; loadProducts
     * calls it only after checking that.
     */
    final void updateCheckoutState(){
        if(this.cartJson.length() <= 0){
            this.checkoutButton.setEnabled(false);
            this.checkoutButton.setAlpha(0.3f);
        } else {
            this.checkoutButton.setEnabled(true);
            this.checkoutButton.setAlpha(1.0f);
        }
    }


    /**
     * Reloads the cart and catalogue and rebuilds the screen. Products lacking variations or
     * product_type, or with an empty variations array, are skipped. Each remaining variation takes
     * the next varIdx, which runs across all products: a first product's two variations get 0 and
     * 1, and the next product's first gets 2. If either the catalogue or the cart fails to load,
     * nothing on screen changes.
     */
    @SuppressLint("ResourceAsColor")
    void loadProducts(){
        this.loadCartJson();
        int i = 0;
        int varIdx = 0;
        JSONArray  prodList = this.loadProductList();
        Log.e("PLARR", String.valueOf(prodList));
        if(prodList != null && this.cartJson != null){
            for(i = 0; i < prodList.length(); i++){
                try {
                    JSONObject  product = prodList.getJSONObject(i);
                    if(!product.has("variations")) continue;
                    if(!product.has("product_type")) continue;
                    JSONArray variations = product.getJSONArray("variations");
                    String  prodType = product.getString("product_type");
                    if(variations.length() <= 0) continue;
                    Log.e("VARCOUNT",String.format("COUNTING = %d", variations.length()));
                    for(int j = 0; j < variations.length(); j++){
                        try {
                            Log.e("CURRIDX", String.format("%d", j));
                            JSONObject  variation = variations.getJSONObject(j);
                            JSONObject selectedVariation = new JSONObject();
                            if(variation.has("variation_name")){
                                // variation_name is passed to the translator as a JSON object, and
                                // the returned string becomes the display name.
                                String printName = this.translator.translate(variation.getJSONObject("variation_name"));
                                selectedVariation.put("display_name", printName);
                            }
                            if(variation.has("variation_images")){
                                JSONObject imageData = variation.getJSONObject("variation_images");
                                if(imageData.has("thumb")){
                                    selectedVariation.put("display_image", imageData.getString("thumb"));
                                }
                            }
                            // collectOrders gets the same varIdx that selectedVariation is stored
                            // under next, which links each matched order to this variation's
                            // display data.
                            this.collectOrders(prodType, variation, varIdx);
                            this.variations.put(varIdx, selectedVariation);
                            // This line runs only when nothing above threw, so a failing variation
                            // leaves its index for the next one and both maps stay aligned.
                            varIdx++;
                        } catch(Exception ex){
                            Log.e("ERR", ex.toString());
                        }
                        Log.e("ENTERED",String.format("ITEM ID = %d", j));
                    }
                } catch(JSONException ex){
                    Log.e("TFQ", ex.toString());
                }
            }
            Log.e("USEPRODUCTS",this.selectedOrders.toString());
            Log.e("VARIATIONDATA",this.variations.toString());
            Log.e("SAVEDORDERS", this.cartJson.toString());

            // buildOrderList, which clears orderContainer, runs only when some cart entry was
            // matched; otherwise the container keeps whatever rows it already showed.
            if(this.selectedOrders.length() > 0 && this.cartJson != null) {
                this.buildOrderList();
            } else {
                Log.e("No Products", "Empty list ...");
            }
            // Runs in both branches, so the checkout button matches the freshly loaded cart.
            this.updateCheckoutState();
        }
    }


    /**
     * Sets up the action bar with an Up arrow, binds the list container and checkout button, and
     * loads the cart. The button starts disabled and dimmed, so it stays unusable if loadProducts
     * returns early.
     */
    private void initViews(){
        this.actionBar = this.getSupportActionBar();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.actionBar.setTitle(getString(R.string.cartoverview_ab_ttl));

        // Bind up controls
        this.orderContainer = (LinearLayout)findViewById(R.id.orderContainer);
        this.checkoutButton = (Button)findViewById(R.id.checkOutBtn);
        this.checkoutButton.setEnabled(false);
        this.checkoutButton.setAlpha(0.3f);
        this.checkoutButton.setOnClickListener(new PushButtonClickListener(this));

        this.loadProducts();

    }

    /**
     * Reads the raw product_list resource as one string and parses it as a JSON array. Any failure
     * is logged and yields null, which makes loadProducts skip its work; this includes an empty
     * resource, where Scanner.next throws.
     */
    private JSONArray loadProductList(){
        JSONArray productList = null;
        Resources res = getResources();
        try (InputStream is = res.openRawResource(R.raw.product_list)) {
            // The \A delimiter matches only the start of input, so next() returns the whole stream
            // as a single token.
            String data = new java.util.Scanner(is).useDelimiter("\\A").next();
            productList = new JSONArray(data);
        } catch(Exception ex){
            Log.e("ERR-PROD", "COULD NOT LOAD LIST ...");
        }
        return productList;
    }

    // Helper method to read CartJson
    private void loadCartJson(){
        // The cart is kept as text in the cache store, under the key given by the
        // ppe_shop_orders_const string resource.
        String cartJsonTxt = this.cacheStore.readCache(getString(R.string.ppe_shop_orders_const));
        try {
            this.cartJson = new JSONObject(cartJsonTxt);
        } catch (JSONException e) {
            // A cart that cannot be parsed becomes null, which loadProducts treats as nothing to
            // show.
            this.cartJson = null;
            e.printStackTrace();
        }
    }

    /**
     * Multiplies dp by the display density and rounds: 80 dp gives 120 px at density 1.5 and 220
     * px at density 2.75.
     */
    public static int dpToPx(int dp, Context context) {
        float density =  context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Sets the enabled flag on every descendant of viewGroup, recursing into nested groups;
     * viewGroup's own flag is left unchanged.
     */
    private void setChildrenEnabled(final Boolean enabled, final ViewGroup viewGroup) {
        for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
            final View child = viewGroup.getChildAt(idx);
            if (child instanceof ViewGroup) {
                child.setEnabled(enabled);
                this.setChildrenEnabled(enabled, (ViewGroup)child);
            } else {
                child.setEnabled(enabled);
            }
        }
    }


    /**
     * Adds one selectedOrders entry for each size of this variation whose EAN_CODE appears in the
     * cart's order_list. For example, size key L with an EAN present in the cart yields
     * selectedOrders[EAN] = {prod_type: pt, prod_var_index: varIndex, size: L}. A variation
     * without sizes adds nothing.
     */
    private void collectOrders(String  pt, JSONObject  productData, int varIndex){
        /**
         *  This method will organize into a simple json format so we
         *  can easly pickup in the product list builder
         */
        if(productData.has("sizes")){
            try {
                JSONObject sizeObject = productData.getJSONObject("sizes");
                Iterator<String> szKeys = sizeObject.keys();
                while(szKeys.hasNext()){
                    String key = szKeys.next();
                    Log.e("FS-i", key);
                    try {
                        JSONObject sizeData = sizeObject.getJSONObject(key);
                        // A size without an EAN_CODE cannot be matched to a cart entry and is
                        // skipped.
                        if(!sizeData.has("EAN_CODE")) continue;
                        String eanCode = sizeData.getString("EAN_CODE");
                        // The cart path is looked up for each size; if CART_CONTENT or order_list
                        // is missing, every size ends in the TFQ-3 catch and nothing is recorded.
                        JSONObject cartObject = this.cartJson.getJSONObject("CART_CONTENT");
                        JSONObject orderList = cartObject.getJSONObject("order_list");
                        if(orderList.has(eanCode)){
                            Log.e("Order Found", "EAN CODE FOR ORDER FOUND ADD IT");
                        } else {
                            continue;
                        }
                        // The first variation that lists a given EAN keeps it; entries already
                        // recorded are never overwritten.
                        if(this.selectedOrders.has(eanCode)) continue;
                        JSONObject orderDataItem = new JSONObject();
                        orderDataItem.put("prod_type", pt);
                        orderDataItem.put("prod_var_index", varIndex);
                        orderDataItem.put("size", key);
                        this.selectedOrders.put(eanCode, orderDataItem);
                    } catch(JSONException ex){
                        Log.e("TFQ-3", ex.toString());
                    }
                }
            } catch(JSONException ex){
                Log.e("TFQ-2", ex.toString());
            }
        }
    }


    /**
     * Enables or disables every control in the order list. Enabling also posts
     * DismissDialogRunnable to run one second later. Disabling also turns off the checkout button,
     * which enabling leaves to updateCheckoutState.
     */
    final void setCartEnabled(boolean state){
        this.setChildrenEnabled(state, this.orderContainer);
        if(state){
            new Handler().postDelayed(new DismissDialogRunnable(this), 1000);
        } else {
            this.checkoutButton.setEnabled(false);
        }
    }


    /**
     * Shows a non-cancelable submit message and schedules CartSubmitRunnable. While loadingDialog
     * is set, another call neither opens a second dialog nor schedules another submission.
     */
    public void showLoading(){
        if(this.loadingDialog != null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ppeCartOverviewActivity.this);
        builder.setMessage(getString(R.string.ppe_shop_cart_submit_hint));
        builder.setCancelable(false);
        this.loadingDialog = builder.create();
        this.loadingDialog.show();
        // CartSubmitRunnable runs two seconds after the dialog is shown.
        new Handler().postDelayed(new CartSubmitRunnable(this), 2000);
    }


    /**
     * Opens a dialog whose number field is prefilled with the current quantity qty, with the
     * cursor placed at the end.
     */
    public void showQuantityDialog(final String orderId, final int qty, final TextView quantityText){
        AlertDialog.Builder builder = new AlertDialog.Builder(ppeCartOverviewActivity.this);
        builder.setTitle(this.getString(R.string.quantity_dialog_body_Txt));
        LayoutInflater inf = LayoutInflater.from(this);
        // Inflating against the content view with attachToRoot false lets the layout use that
        // parent's layout parameters without being added to it.
        View inputView = inf.inflate(R.layout.alertdialog_quantity, (ViewGroup)findViewById(android.R.id.content), false);
        final EditText quantityInput = (EditText)inputView.findViewById(R.id.quantityText);
        builder.setView(inputView);
        quantityInput.setText(String.valueOf(qty));
        quantityInput.setSelection(quantityInput.getText().length());

        builder.setPositiveButton(android.R.string.ok, new EmptyDialogClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CancelDialogClickListener(this));
        final AlertDialog cd = builder.create();
        cd.show();

        // getButton returns null until the dialog is shown, so the listener is replaced only after
        // show. A listener set this way also bypasses the automatic dismissal, so the dialog stays
        // open until cd, which QuantityConfirmClickListener receives, is dismissed.
        Button pButton = cd.getButton(AlertDialog.BUTTON_POSITIVE);
        pButton.setOnClickListener(new QuantityConfirmClickListener(this, quantityInput, qty, orderId, quantityText, cd));

    }


    /**
     * After finishing, plays the slide_to_right exit animation, paired with the nothing animation
     * for the screen being revealed.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }


    /**
     * The theme is set before super.onCreate so it applies before any view is created. The
     * translator is built before initViews because loadProducts uses it to translate variation
     * names.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cart_overview);
        this.translator = new Translator(getApplicationContext());
        this.initViews();
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        // The action bar's Up arrow is handled the same way as the back key.
        if(itemId == android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before clearing. The dialog cannot be dismissed by back or an outside
     * touch, so one of its two buttons must be chosen.
     */
    public void showClearCartDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ppeCartOverviewActivity.this);
        builder.setTitle(getString(R.string.ppe_shop_clear_ask));
        builder.setMessage(getString(R.string.ppe_shop_clear_signal_v2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes_str, new ConfirmClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new ClearCartDialogListener(this));
        AlertDialog cd = builder.create();
        cd.show();
    }

    /**
     * Deletes the stored cart and rebuilds the emptied list.
     */
    final void clearCart(){
        this.cacheStore.deleteCache(getString(R.string.ppe_shop_orders_const));
        this.loadProducts();
    }


    /**
     * Sends cartJson to the submit URL and handles the reply. Requests are tagged cart_data, and
     * onResult ignores results that carry any other tag.
     */
    public class CartSubmitCallback implements ResultCallback<String> {

        String  tag = "";

        public CartSubmitCallback(){
            this.tag = "cart_data";
        }

        /**
         * Parses the server reply, which must have a status field and may have a message. Only
         * success deletes the stored cart; partial_success, any other status and an unparsable
         * reply leave it in place. In every case the list is reloaded and then the controls are
         * re-enabled, so checkout state is recomputed before the dialog dismissal is scheduled.
         */
        private void handleResponse(String result){
            try {
                JSONObject  content = new JSONObject(result);
                String status = content.getString("status");
                String msg = null;
                // A missing message is not an error: msg stays null and only the standard success
                // toast is shown.
                try {
                    msg = content.getString("message");
                } catch (JSONException eex){

                }

                if(status.equals("success")){
                    Toast.makeText(getApplicationContext(), getString(R.string.ppe_shop_submit_success), Toast.LENGTH_LONG).show();
                    if(msg != null){
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    cacheStore.deleteCache(getString(R.string.ppe_shop_orders_const));
                } else if(status.equals("partial_success")){
                    Toast.makeText(getApplicationContext(), "SOME ITEMS SUCCESSFULLY SEND ...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ppe_shop_submit_failure), Toast.LENGTH_SHORT).show();
                }
            } catch(JSONException ex){
                Toast.makeText(getApplicationContext(), getString(R.string.ppe_shop_invalid_submit_response), Toast.LENGTH_SHORT).show();
            }
            loadProducts();
            setCartEnabled(true);
        }


        /**
         * Posts the whole cart JSON as text; the reply arrives later through onResult with this
         * callback's tag.
         */
        public void submitCart() {
            String POSTURL = getString(R.string.ppe_shop_submit_url);
            PostRequestTask cartPostTask = new PostRequestTask(getApplicationContext(), POSTURL, this.tag, this);
            cartPostTask.execute(cartJson.toString());
        }


        @Override
        public void onResult(final String result, String inc_tag){
            if(inc_tag.equals(this.tag)){
                this.handleResponse(result);
            }
        }
    }


}
