/*
 * Shows the addresses stored by CartHandler and lets the user pick one as active, delete one or
 * add a new one. After each change and in onResume, the list field and the adapter are reloaded
 * together from CartHandler. This keeps the positions the adapter reports pointing at the same
 * entries as list. Picking an address updates the stored active flag, then either returns to the
 * caller or restarts HomeActivity, depending on isFrom.
 */
package in.dortalin.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.adapter.AddressListAdapter;
import in.dortalin.beans.AddressBean;
import in.dortalin.util.CartHandler;

import java.util.List;

/**
 * Lists the saved addresses. Choosing one makes it the active address; callers read it back from
 * CartHandler.getActiveAddress(). Started with "isFrom" it returns to its caller, otherwise it goes
 * on to HomeActivity so the vendors of the chosen address are loaded.
 */
public class AddressList extends AppCompatActivity implements View.OnClickListener, AddressListAdapter.OnCustomClickListener, AddressListAdapter.OnDeleteClickListener {

    private Context mContext;
    private RecyclerView recyclerView;
    private AddressListAdapter adapter;
    private List<AddressBean> list;
    private String isFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list);
        mContext = this;
        // "home" (HomeActivity, request 3), "processToPay" (ProcessToPay / SubscriptionPay, request 2)
        // or null (VendorList, UserVerification).
        isFrom = getIntent().getStringExtra("isFrom");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Select Address");

        findViewById(R.id.al_add_new_btn).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.al_address_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is created only once, here; later reloads go through updateAddress rather
        // than a new adapter.
        list = CartHandler.getInstance(mContext).getAddressList();
        adapter = new AddressListAdapter(mContext, list);
        adapter.setOnCustomClickListener(this);
        adapter.setOnDeleteClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads the list, so an address saved in AddressActivity shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        list = CartHandler.getInstance(mContext).getAddressList();
        adapter.updateAddress(list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.al_add_new_btn) {
            // Tagged "addressList" so AddressActivity finishes back here instead of opening
            // HomeActivity; onResume then shows the new row.
            startActivity(new Intent(mContext, AddressActivity.class).putExtra("isFrom", "addressList"));
            overridePendingTransitionEnter();
        }
    }

    @Override
    public void onCustomClick(int pos, Boolean isOrder) {
        // pos comes from the adapter and indexes list, which holds the same data the adapter
        // shows. The id is passed to CartHandler as a string.
        CartHandler.getInstance(mContext).updateActive(String.valueOf(list.get(pos).addressId));
        list = CartHandler.getInstance(mContext).getAddressList();
        adapter.updateAddress(list);
        // Any non-null isFrom counts as a caller to return to.
        if (isFrom != null) {
            // The callers ignore the result and re-read the active address themselves.
            setResult(RESULT_OK);
        } else {
            // Clears the task so HomeActivity starts fresh and loads the vendors for the newly
            // active address.
            startActivity(new Intent(mContext, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        overridePendingTransitionExit();
        finish();
    }

    @Override
    public void onDeleteClick(int pos) {
        // Deletes by id and then re-reads, so list and the adapter positions stay in step for the
        // next click.
        CartHandler.getInstance(mContext).deleteAddress(list.get(pos).addressId);
        list = CartHandler.getInstance(mContext).getAddressList();
        adapter.updateAddress(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
