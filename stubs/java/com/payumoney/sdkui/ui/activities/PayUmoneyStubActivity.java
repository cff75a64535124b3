// Stand-in payment screen of the PayUmoney SDK (that SDK is not served by the registries). It is a
// stub: it shows nothing, takes no payment and at once returns RESULT_OK with a TransactionResponse
// that says not paid (FAILED), or paid (SUCCESSFUL) when PayUmoneyFlowManager.answerPaidForTests
// asked for it. Must be listed in the app's manifest.
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUmoneyStubActivity extends Activity {

    public static final String EXTRA_TXN_ID = "txnid";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_PAID = "paid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = PayUmoneyConfig.getInstance().getPayUmoneyActivityTitle();
        if (title != null) {
            setTitle(title);
        }
        Intent request = getIntent();
        boolean paid = request.getBooleanExtra(EXTRA_PAID, false);
        TransactionResponse response = new TransactionResponse(
                paid ? TransactionResponse.TransactionStatus.SUCCESSFUL : TransactionResponse.TransactionStatus.FAILED,
                gatewayReply(paid, request.getStringExtra(EXTRA_TXN_ID), request.getStringExtra(EXTRA_AMOUNT)),
                null);
        setResult(RESULT_OK, new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response));
        finish();
    }

    /**
     * The gateway's JSON reply: {"status": "success"|"failure", "result": {...}}; a paid reply's
     * result names the payment (paymentId, txnid, amount, bank_ref_num, bankcode, cardnum,
     * payuMoneyId, net_amount_debit) with made-up values.
     */
    private static String gatewayReply(boolean paid, String txnId, String amount) {
        try {
            JSONObject result = new JSONObject()
                    .put("txnid", txnId)
                    .put("amount", amount)
                    .put("status", paid ? "success" : "failure");
            if (paid) {
                result.put("paymentId", "STUB" + txnId)
                        .put("bank_ref_num", "STUB" + txnId)
                        .put("bankcode", "STUB")
                        .put("cardnum", "XXXXXXXXXXXX0000")
                        .put("payuMoneyId", "STUB" + txnId)
                        .put("net_amount_debit", amount);
            }
            return new JSONObject()
                    .put("status", paid ? "success" : "failure")
                    .put("message", paid ? "Payment done (stand-in)" : "Payment not done (stand-in)")
                    .put("result", result)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
