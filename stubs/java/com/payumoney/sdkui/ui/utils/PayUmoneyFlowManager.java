// Stand-in for the PayUmoney SDK's PayUmoneyFlowManager (that SDK is not served by the
// registries). Written from the app's calls only; part of a billing stand-in that takes no
// payment and answers "not paid" unless a test asks otherwise.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.activities.PayUmoneyStubActivity;

import java.util.Map;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    // Read nowhere in the app: only a test sets it.
    private static boolean answerPaid;

    private PayUmoneyFlowManager() {
    }

    /**
     * Test hook: true makes the following payments answer paid, false (the default) not paid.
     */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Starts the stand-in's payment screen for a result under REQUEST_CODE_PAYMENT. The screen
     * finishes at once with RESULT_OK and a TransactionResponse under
     * INTENT_EXTRA_TRANSACTION_RESPONSE. The theme and result-screen choice are ignored.
     */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int theme, boolean isOverrideResultScreen) {
        Map<String, String> params = paymentParam.getParams();
        Intent intent = new Intent(activity, PayUmoneyStubActivity.class)
                .putExtra(PayUmoneyStubActivity.EXTRA_TXN_ID, params.get("txnid"))
                .putExtra(PayUmoneyStubActivity.EXTRA_AMOUNT, params.get("amount"))
                .putExtra(PayUmoneyStubActivity.EXTRA_PAID, answerPaid);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
