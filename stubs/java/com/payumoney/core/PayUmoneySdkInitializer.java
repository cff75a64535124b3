// Stand-in for the PayUmoney SDK's PayUmoneySdkInitializer and its PaymentParam (+ Builder) (that
// SDK is not served by the registries). Written from the app's calls only; part of a billing
// stand-in that takes no payment.
package com.payumoney.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayUmoneySdkInitializer {

    private PayUmoneySdkInitializer() {
    }

    /** The details of one payment, by name ("key", "txnid", "amount", "hash"...). */
    public static class PaymentParam {

        private final Map<String, String> params;

        private PaymentParam(Map<String, String> params) {
            this.params = params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        public Map<String, String> getParams() {
            return Collections.unmodifiableMap(params);
        }

        public static class Builder {

            private final Map<String, String> params = new HashMap<>();

            public Builder() {
            }

            public Builder setAmount(String amount) {
                return put("amount", amount);
            }

            public Builder setTxnId(String txnId) {
                return put("txnid", txnId);
            }

            public Builder setPhone(String phone) {
                return put("phone", phone);
            }

            public Builder setProductName(String productName) {
                return put("productinfo", productName);
            }

            public Builder setFirstName(String firstName) {
                return put("firstname", firstName);
            }

            public Builder setEmail(String email) {
                return put("email", email);
            }

            public Builder setsUrl(String sUrl) {
                return put("surl", sUrl);
            }

            public Builder setfUrl(String fUrl) {
                return put("furl", fUrl);
            }

            public Builder setUdf1(String udf1) {
                return put("udf1", udf1);
            }

            public Builder setUdf2(String udf2) {
                return put("udf2", udf2);
            }

            public Builder setUdf3(String udf3) {
                return put("udf3", udf3);
            }

            public Builder setUdf4(String udf4) {
                return put("udf4", udf4);
            }

            public Builder setUdf5(String udf5) {
                return put("udf5", udf5);
            }

            public Builder setIsDebug(boolean isDebug) {
                return put("debug", String.valueOf(isDebug));
            }

            public Builder setKey(String key) {
                return put("key", key);
            }

            public Builder setMerchantId(String merchantId) {
                return put("merchantId", merchantId);
            }

            /**
             * Throws an IllegalArgumentException, whose message says what is wrong, when the key,
             * merchant id or transaction id is empty or the amount is not a number above 0.
             */
            public PaymentParam build() throws Exception {
                for (String name : new String[]{"key", "merchantId", "txnid"}) {
                    String value = params.get(name);
                    if (value == null || value.trim().isEmpty()) {
                        throw new IllegalArgumentException("Payment " + name + " is missing");
                    }
                }
                double amount;
                try {
                    amount = Double.parseDouble(params.get("amount"));
                } catch (NullPointerException | NumberFormatException e) {
                    throw new IllegalArgumentException("Payment amount is not a number");
                }
                if (!(amount > 0)) {
                    throw new IllegalArgumentException("Payment amount must be above 0");
                }
                return new PaymentParam(new HashMap<>(params));
            }

            private Builder put(String name, String value) {
                params.put(name, value);
                return this;
            }
        }
    }
}
