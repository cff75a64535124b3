// Stand-in for the PayUmoney SDK's error object (that SDK is not served by the registries).
// Written from the app's calls only (ResultModel.getError().getTransactionResponse(), logged).
package com.payumoney.core.entity;

public class PayumoneyError {

    private final TransactionResponse transactionResponse;

    public PayumoneyError(TransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
    }

    public TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }
}
