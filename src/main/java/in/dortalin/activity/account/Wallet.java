/*
 * Shows the user's wallet balance, promotional balance and recent transactions, and lets them add
 * money through the PayUmoney SDK. onCreate binds the views and calls getWalletBalance. The add
 * button checks the typed amount and opens a payment-method dialog. Its button builds
 * mPaymentParams, asks the server for a payment hash, attaches it and starts the PayUmoney flow.
 * onActivityResult posts a successful payment to addWalletBalance, which reloads the balance on
 * success. The pd field is shared by every request in this screen.
 */
package in.dortalin.activity.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import in.dortalin.R;
import in.dortalin.activity.checkout.AppPreference;
import in.dortalin.adapter.WalletAdapter;
import in.dortalin.beans.WalletBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Button add_money_btn,add_paytm_btn;
    private EditText add_balance_et;
    /**
     * Each request replaces this field with a new dialog. Callbacks dismiss whichever dialog the
     * field holds when they run.
     */
    private ProgressDialog pd;
    private TextView rupees_balance_tv,promotional_balance_tv,latest_transaction_tv;
    private RecyclerView wallet_list_rv;
    /**
     * Replaced by a new list on every balance response and handed to the adapter through
     * updateList.
     */
    private List<WalletBean> list;
    private WalletAdapter adapter;
    /**
     * Built in addBalanceByPayUMoney. It is completed with the merchant hash in the hash-request
     * callback before the payment flow starts.
     */
    private PayUmoneySdkInitializer.PaymentParam mPaymentParams;
    private AppPreference mAppPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.wallet);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title=(TextView)findViewById(R.id.td_title_tv);
        title.setText("Wallet");
        // Supplies the isOverrideResultScreen flag passed to PayUmoneyFlowManager when the flow
        // starts.
        mAppPreference = new AppPreference();
        add_money_btn=(Button)findViewById(R.id.w_add_money_btn);
        add_balance_et=(EditText)findViewById(R.id.w_add_balance_et);

        add_money_btn.setOnClickListener(this);

        rupees_balance_tv=(TextView)findViewById(R.id.w_rupees_balance_tv);
        wallet_list_rv=(RecyclerView)findViewById(R.id.wallet_list_rv);
        latest_transaction_tv=(TextView)findViewById(R.id.w_latest_transaction_tv);
        promotional_balance_tv=(TextView)findViewById(R.id.w_promotional_balance_tv);
        // Stays blank unless a balance response includes wallet_promotion.
        promotional_balance_tv.setText("");
        latest_transaction_tv.setText("Latest Transactions");
        LinearLayoutManager manager = new LinearLayoutManager(context);
        wallet_list_rv.setLayoutManager(manager);
        list=new ArrayList<WalletBean>();
        // The adapter starts with an empty list, so the RecyclerView has an adapter before any
        // data arrives.
        adapter=new WalletAdapter(context,list);
        wallet_list_rv.setAdapter(adapter);
        getWalletBalance();
    }

    private void getWalletBalance(){
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.GetWalletBalance, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.has("success")&&jobj.getInt("success")==1){
                        // Read as a double and shown through string concatenation, so a balance of
                        // 150 is displayed as "150.0".
                        Double amt = jobj.getDouble("balance");
                        rupees_balance_tv.setText(""+amt);
                        if(jobj.has("wallet_promotion")){
                            promotional_balance_tv.setText("Promotion balance: "+"\u20B9"+jobj.getString("wallet_promotion"));
                        }

                        // A fresh list on each response keeps entries from piling up when the
                        // balance is reloaded after money is added.
                        list=new ArrayList<WalletBean>();
                        JSONArray arr=jobj.getJSONArray("transaction_list");

                        // With an empty array the heading changes, and the loop below is skipped,
                        // so the adapter receives an empty list.
                        if(arr.length()==0){
                            latest_transaction_tv.setText("Record not found");
                        }
                        for(int i=0;i<arr.length();i++){
                            JSONObject obj=arr.getJSONObject(i);
                            WalletBean bean=new WalletBean();
                            bean.walletid=obj.getString("wallet_load_id");
                            bean.amount=obj.getString("amount");
                            bean.method=obj.getString("method");
                            bean.description=obj.getString("description");
                            bean.transactionType=obj.getString("transaction_type");
                            // payment_details arrives as a JSON string inside each entry and is
                            // parsed a second time. If any required key is missing, JSONException
                            // sends the whole response to the generic dialog before updateList
                            // runs, so the old list stays on screen.
                            JSONObject paymentDetailObj=new JSONObject(obj.getString("payment_details"));
                            bean.transactionId=paymentDetailObj.getString("transaction_id");
                            list.add(bean);
                        }
                        adapter.updateList(list);

                    }else{
                        Constant.displayDialog(jobj.getString("message"),"Error",context);
                    }

                } catch (JSONException e) {
                    Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",context);
                }
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, "Please try later",
                        Toast.LENGTH_SHORT).show();
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(context).getUserId());
                // The fetch sends transaction_type "1". The credit request in addWalletBalance
                // sends "0".
                params.put("transaction_type", "1");
                return params;
            }
        };
        queue.add(sr);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.w_add_money_btn){
            final String balance=add_balance_et.getText().toString().trim();
            // The input is trimmed first. Only an empty string and the exact text "0" are
            // rejected, so "500" opens the dialog.
            if(!balance.isEmpty()&&!balance.equals("0")){
                ShowAlertPopup(balance);
            }else{
                Toast.makeText(context,"Please enter a valid amount", Toast.LENGTH_SHORT).show();
            }

        }
    }


    private void ShowAlertPopup(final String balance) {
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.payment_method);
        Button add_balance_btn=(Button)myDialog.findViewById(R.id.pm_add_balance_btn);
        RadioButton online_pay_rb=(RadioButton)myDialog.findViewById(R.id.pm_online_rb);
        add_balance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the payment before closing the dialog. The amount is the trimmed string
                // captured in onClick.
                addBalanceByPayUMoney(balance);
                myDialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }




    private void addBalanceByPayUMoney(final String balance){
        final PrefMgmt mPrefMgmt = PrefMgmt.getInstance(context);
        // PayUmoneyConfig is a singleton, so the button text and title set here apply to the flow
        // started later.
        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();

        //Use this to set your custom text on result screen button
        payUmoneyConfig.setDoneButtonText("Continue");

        //Use this to set your custom title for the activity
        payUmoneyConfig.setPayUmoneyActivityTitle("Add Money");

        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();

        // Final so that getParams below sends the same transaction id to the hash endpoint that
        // the builder puts into mPaymentParams.
        final String txnId="" + System.currentTimeMillis();
        String phone=mPrefMgmt.getUserMobile();
        String productName="Add Wallet balance";
        String firstName=mPrefMgmt.getUserName();
        String email=mPrefMgmt.getUserEmail();
        // These udf values, the amount, the name and the email are repeated in the hash request so
        // the server-side hash is computed over the same fields as the payment.
        String udf1="a";
        String udf2="b";
        String udf3="c";
        String udf4="d";
        String udf5="e";
        boolean isDebug=false;
        String key="YOUR_PAYU_KEY";
        String merchantId="YOUR_MERCHANT_ID";

        // The amount is the string the user typed, passed on without conversion.
        builder.setAmount(balance)
                .setTxnId(txnId)
                .setPhone(phone)
                .setProductName(productName)
                .setFirstName(firstName)
                .setEmail(email)
                .setsUrl("https://www.payumoney.com/mobileapp/payumoney/success.php")
                .setfUrl("https://www.payumoney.com/mobileapp/payumoney/failure.php")
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setIsDebug(isDebug)
                .setKey(key)
                .setMerchantId(merchantId);


        try {
            // If build throws, control jumps to the outer catch before any progress dialog is
            // created, and the exception message is toasted.
            mPaymentParams = builder.build();
            pd = new ProgressDialog(context);
            pd.setMessage("Order is creating.");
            pd.setCancelable(true);
            pd.show();
            RequestQueue queue = AppController.getInstance().getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.GenerateHashCode, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject respObj=new JSONObject(response);
                        // Unlike the other endpoints, success is read here as a boolean (true or
                        // the string "true"). A numeric 1 throws and reaches the generic dialog.
                        if(respObj.getBoolean("success")){
                            String paymentHash=respObj.getString("payment_hash");
                            // The hash must be attached to the already built params before the
                            // flow starts.
                            mPaymentParams.setMerchantHash(paymentHash);
                            // A selectedTheme of -1 means no theme was chosen, so the flow falls
                            // back to AppTheme_default.
                            if(AppPreference.selectedTheme != -1) {
                                PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams,Wallet.this, AppPreference.selectedTheme,mAppPreference.isOverrideResultScreen());
                            } else {
                                PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams,Wallet.this, R.style.AppTheme_default,mAppPreference.isOverrideResultScreen());
                            }
                        }else{
                            Toast.makeText(context,respObj.getString("message"), Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",context);
                    }
                    try{
                        if(pd.isShowing()){pd.dismiss();}
                    }catch(Exception ex){
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Toast.makeText(context, "Please try later",
                            Toast.LENGTH_SHORT).show();
                    try{
                        if(pd.isShowing()){pd.dismiss();}
                    }catch(Exception ex){ }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key", "YOUR_PAYU_KEY");
                    params.put("txnid",txnId);
                    params.put("amount",balance);
                    params.put("productInfo","Add Wallet balance");
                    params.put("firstName",mPrefMgmt.getUserName());
                    params.put("email", mPrefMgmt.getUserEmail());

                    params.put("udf1", "a");
                    params.put("udf2", "b");
                    params.put("udf3", "c");
                    params.put("udf4", "d");
                    params.put("udf5", "e");
                    return params;
                }
            };
            queue.add(sr);

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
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
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right,
                R.anim.slide_to_left);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the PayUmoney payment flow request code
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            // A completed flow returns a TransactionResponse. The SDK error path returns a
            // ResultModel under the "result" extra.
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                // Only a SUCCESSFUL status credits the wallet. Other statuses reach neither the
                // credit call nor a message.
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {

                    try {
                        JSONObject jsonObject = new JSONObject(transactionResponse.getPayuResponse());
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        // optString gives "" for absent optional fields. txnid and amount use
                        // getString, so a missing one throws into the catch that reports a
                        // received but uncredited payment.
                        String paymentid=jsonObject1.optString("paymentId");
                        String txnid=jsonObject1.getString("txnid");
                        String amount=jsonObject1.getString("amount");
                        String bankrefnum=jsonObject1.optString("bank_ref_num");
                        String bankcode=jsonObject1.optString("bankcode");
                        String cardnum=jsonObject1.optString("cardnum");
                        String payumoneyid=jsonObject1.optString("payuMoneyId");
                        String netamountdebit=jsonObject1.optString("net_amount_debit");
                        // The credited amount comes from the gateway result, not from the typed
                        // field. The bank reference goes into the description, and the method is
                        // the literal "PayUMoney".
                        addWalletBalance(txnid,amount,bankrefnum,"PayUMoney");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Constant.displayDialog("We received your payment but wallet not updated due to some error,Our team will call you or call our executive.","Error",context);
                    }
                    //Success Transaction

                }

                // Response from Payumoney
                String payuResponse = transactionResponse.getPayuResponse();

                // Response from SURl and FURL
                String merchantResponse = transactionResponse.getTransactionDetails();

            } else if (resultModel != null && resultModel.getError() != null) {
                Log.d("TAG", "Error response : " + resultModel.getError().getTransactionResponse());
            } else {
                Log.d("TAG", "Both objects are null!");
            }
        }
    }

    private void addWalletBalance(final String txnid,final String txnamount, final String banktxtid,final String method){

        // This replaces pd, so any dialog still referenced by the field is no longer reachable
        // from here.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.AddWalletBalance, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // On success the dialog is closed first, then the field is reset and
                    // getWalletBalance shows its own dialog. The return skips the shared dismissal
                    // below, which would otherwise close the new loading dialog at once.
                    if(jobj.has("success")&&jobj.getInt("success")==1){
                        Toast.makeText(context,jobj.getString("message"), Toast.LENGTH_SHORT).show();
                        try{
                            if(pd.isShowing()){pd.dismiss();}
                        }catch(Exception ex){ }
                        // Reset to "0", which onClick rejects until the user types a new amount.
                        add_balance_et.setText("0");
                        getWalletBalance();
                        return;
                    }else{
                        Constant.displayDialog(jobj.getString("message"),"Error",context);
                    }

                } catch (JSONException e) {
                    Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",context);
                }
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, "Please try later",
                        Toast.LENGTH_SHORT).show();
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(context).getUserId());
                params.put("amount", txnamount);
                params.put("method", method);
                // For a bank reference "123" this sends "Added into wallet bank transaction-id
                // 123". When bank_ref_num was absent, the text ends after "transaction-id ".
                params.put("description", "Added into wallet bank transaction-id "+banktxtid);
                // This credit is sent with is_offer_credit "0" and transaction_type "0", unlike
                // the "1" used when fetching the balance.
                params.put("is_offer_credit", "0");
                params.put("transaction_id", txnid);
                params.put("transaction_type", "0");
                return params;
            }
        };
        queue.add(sr);
    }


}
