/*
 * Shows the saved cart as a list and keeps the on-screen total, the adapter rows and the stored
 * cart in step as the user changes quantities or deletes rows. Rows are loaded from CartHandler
 * once in onCreate, and the adapter calls back into this activity through its increase, decrease,
 * delete and click hooks. Each change writes the new quantity or the deletion through CartHandler.
 * Quantity steps then move total_prices by one unit price, while delete and clear-all rebuild it
 * with showTotal. Proceed opens store selection, and a cart emptied here switches to the
 * empty-cart view.
 */
package in.dortalin.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.adapter.CartAdapter;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.CartHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Cart extends Activity implements CartAdapter.decrease, CartAdapter.increase, CartAdapter.OnItemClickListener, CartAdapter.onCustomItemClickListener {
    /**
     * Replaced in onCreate by the loaded cart rows. Delete and clear-all change this list in place
     * before refreshing the adapter, and showTotal sums whatever it holds.
     */
    private ArrayList<ProductBean> list = new ArrayList<ProductBean>();
    private CartAdapter product_adapter;
    private RecyclerView recycler;
    private Context context;
    private TextView no_of_items, total_price;
    private Button proceed;
    /**
     * Row index captured by openDialog and read later, when its yes button runs.
     */
    private int positions;
    /**
     * Running total shown in total_price. showTotal sums it from the rows, and each increase or
     * decrease step moves it by one unit price.
     */
    double total_prices=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        context = this;
        recycler = findViewById(R.id.cart_recycler);

        total_price = findViewById(R.id.total_price);
        no_of_items = findViewById(R.id.no_of_item);
        proceed = findViewById(R.id.proceed);

        // Loaded once per creation and never reloaded here, so each later edit is applied to the
        // screen and to CartHandler separately.
        list = CartHandler.getInstance(context).getAllCartitems(false);

        setAdapter(list);
        // Runs after the views are found; it computes the starting total and hides checkout at
        // once if the loaded cart is empty.
        showTotal();

        proceed.setOnClickListener(v -> startActivity(new Intent(context, CheckoutVendor.class)));

        findViewById(R.id.c_shopping).setOnClickListener(v -> {
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing back on
            // the home screen does not return to the cart.
            startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        findViewById(R.id.clear_all).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure, You wanted to delete all items from Cart?");
            builder.setPositiveButton("yes", (dialog, which) -> {
                // Clears the local rows as well as the stored cart, so showTotal sees an empty
                // list and switches to the empty-cart view.
                list.clear();
                CartHandler.getInstance(context).empty_cart();
                product_adapter.updateList(list);
                product_adapter.notifyDataSetChanged();
                showTotal();
            });
            builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        });

    }

    /**
     * Shows the rows' count and total (each row priced at its sale price); an empty list shows the
     * empty-cart view and hides proceed, count and total, so checkout cannot start from an empty cart.
     */
    private void showTotal() {
        total_prices = 0.0;
        for (ProductBean bean : list) {
            bean.total = bean.salePrice;
            total_prices = total_prices + Double.parseDouble(bean.salePrice) * bean.quantity;
        }
        no_of_items.setText("(" + list.size() + " items ) :");
        total_price.setText("Rs. " + new DecimalFormat("#.00").format(total_prices));
        if (list.isEmpty()) {
            findViewById(R.id.empty_cart).setVisibility(View.VISIBLE);
            proceed.setVisibility(View.GONE);
            no_of_items.setVisibility(View.GONE);
            total_price.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter over the given rows and registers this activity for all four adapter
     * callbacks. onCreate calls it before any click can happen, so product_adapter is set before a
     * dialog or quantity callback uses it.
     */
    private void setAdapter(final ArrayList<ProductBean> searchResults) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        product_adapter = new CartAdapter(context, searchResults);
        product_adapter.setDecrease(this);
        product_adapter.setIncrease(this);
        product_adapter.setOnCustomItemClickListener(this);
        product_adapter.setOnItemClickListener(this);
        recycler.hasFixedSize();
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(llm);
        recycler.setAdapter(product_adapter);
    }


    @Override
    public void ondelete(ProductBean data, int pos) {
        openDialog(pos,data.productId);
    }

    /**
     * Saves the row in positions and asks for confirmation; only the yes button deletes. dealsId
     * is the product id that ondelete passes in.
     */
    public void openDialog(int pos,String dealsId) {
        positions = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure, You wanted to delete this item from cart");
        builder.setPositiveButton("yes", (dialog, which) -> {
            // The stored item is found by product id plus the row's selectedPosition, which must
            // be read from list before remove shifts every later row down by one index.
            CartHandler.getInstance(context).deletecontent(dealsId, list.get(positions).selectedPosition);
            list.remove(positions);
            product_adapter.notifyDataSetChanged();
            // Rebuilds the total from the remaining rows rather than subtracting, because a row's
            // share is its unit price times its quantity.
            showTotal();
            dialog.dismiss();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onIncrease(int quantity, String unitPrice, String productId, String totalPrice, int pos, TextView textPrice, TextView textQuantity, ProductBean dataCart) {
        // The quantity argument is ignored and replaced by the bean's own count plus one, so a
        // stored count of 2 yields 3.
        quantity = dataCart.quantity + 1;

        // True whenever the bean already holds at least one unit. A bean at 0 would give 1 and is
        // left unchanged.
        if (quantity > 1) {
            Double total = Double.parseDouble(totalPrice);
            Double original = Double.parseDouble(unitPrice);
            // Example: totalPrice "100.00" and unitPrice "50" give a row total of 150.00, and the
            // cart total rises by the same 50.
            total = total + original;
            total_prices=total_prices+original;
            DecimalFormat df = new DecimalFormat("#.00");

            product_adapter.setQuantity(pos, quantity);
            // Persists the new count under the product id and its selectedPosition, so the stored
            // cart matches the screen.
            CartHandler.getInstance(context).setProductQuantity(dataCart.productId, dataCart.selectedPosition, quantity);
            total_price.setText(String.valueOf("Rs. " +df.format(total_prices)));
            Log.e("quan", String.valueOf(quantity));
            // Either row view may be null, so each one is updated only when it is given.
            if (textPrice != null) {
                textPrice.setText(df.format(total));
            }
            if (textQuantity != null) {
                textQuantity.setText(String.valueOf(quantity));
            }
            product_adapter.updateList(list);
        }

    }

    @Override
    public void onDecrease(int quantity, String unitPrice, String productId, String totalPrice, int pos, TextView textPrice, TextView textQuantity, ProductBean dataCart) {
        // Unlike onIncrease, this starts from the quantity the adapter passes in, not from the
        // bean.
        quantity = quantity - 1;

        if (quantity != 0) {
            if (quantity > 0) {
                Double total = Double.parseDouble(totalPrice);
                Double original = Double.parseDouble(unitPrice);
                // A row whose total equals one unit price is at quantity 1 and stays there, so
                // taking the last unit out is left to the delete dialog. Example: quantity 3,
                // total 150 and unit 50 give quantity 2, a row total of 100.00 and a cart total 50
                // lower.
                if (total > original) {
                    total = total - original;
                    total_prices=total_prices-original;
                    DecimalFormat df = new DecimalFormat("#.00");

                    product_adapter.setQuantity(pos, quantity);
                    CartHandler.getInstance(context).setProductQuantity(dataCart.productId, dataCart.selectedPosition, quantity);
                    total_price.setText(String.valueOf("Rs. " +df.format(total_prices)));
                    Log.e("quan", String.valueOf(quantity));
                    if (textPrice != null) {
                        textPrice.setText(df.format(total));
                    }
                    if (textQuantity != null) {
                        textQuantity.setText(String.valueOf(quantity));
                    }
                    product_adapter.updateList(list);
                }
            }
        }
    }
    @Override
    public void onItemClick(View v, ProductBean data) {
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putString("product_id", data.productId);
            bundle.putString("att_name", data.productName);
            bundle.putString("product_discount", data.salePrice);
            bundle.putString("original_price", data.salePrice);
            bundle.putString("image", data.serverImage);
            bundle.putString("product_name", data.productName);
            bundle.putInt("stock", data.quantity);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
