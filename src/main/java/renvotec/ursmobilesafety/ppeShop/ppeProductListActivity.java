/*
 * Lists the shop's products from a raw JSON array resource and shows a checkout button that
 * reflects the cart. setupViews binds the views, wires the button and list clicks to their
 * listeners and loads the products. onResume recounts the cart entries each time the screen
 * returns, so changes made on other screens show in the button.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.baseServiceActivity;
import renvotec.ursmobilesafety.app.adapter.ProductAdapter;

public class ppeProductListActivity extends baseServiceActivity {
    private ActionBar actionBar;
    ListView productList;
    private ProductAdapter productAdapter;
    Button checkoutButton;
    /**
     * Entry count of the cart cache file at the last onResume.
     */
    private Integer cartCount = 0;


    private void setupViews() {
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.choose_product);
        productList = (ListView) findViewById(R.id.product_list);
        checkoutButton = (Button) findViewById(R.id.checkoutButton);
        checkoutButton.setOnClickListener(new GoToCartClickListener(this));
        loadProducts();
    }

    /**
     * Parses the whole resource as one JSON array for the adapter; any failure is swallowed and
     * the list is left without an adapter.
     */
    private void loadProducts() {
        try (InputStream inputStream = this.getResources().openRawResource(R.raw.products)) {
            JSONArray data = new JSONArray(new Scanner(inputStream).useDelimiter("\\A").next());
            productAdapter = new ProductAdapter(this, data);
            productList.setAdapter(productAdapter);
            productList.setOnItemClickListener(
                    new ProductItemClickListener(this)
            );
        } catch (Exception ex) {

        }
    }

    private void updateCheckoutButton() {
        // The count is read from the cart file each time rather than kept as a running total.
        cartCount = cacheStore.countEntries(getString(R.string.shop_filename));

        if (checkoutButton != null) {
            checkoutButton.setText(String.format(getString(R.string.to_cart_button), cartCount));
            // With zero entries the button is disabled, grey and half transparent; otherwise it is
            // enabled and fully opaque.
            if (cartCount == 0) {
                checkoutButton.setEnabled(false);
                checkoutButton.setBackgroundColor(Color.parseColor("#CCCCCC"));
                checkoutButton.setAlpha(0.5f);
            } else {
                checkoutButton.setEnabled(true);
                checkoutButton.setBackgroundColor(Color.parseColor("#33b5e5"));
                checkoutButton.setAlpha(1f);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflates with it.
        this.setTheme(R.style.PrimaryTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_view_flipper_layout);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCheckoutButton();

    }

}
