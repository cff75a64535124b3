// Stand-in for the PayUmoney SDK's PayUmoneyConfig (that SDK is not served by the registries).
// Written from the app's calls only; part of a billing stand-in that takes no payment.
package com.payumoney.core;

/**
 * Texts for the payment screen. The stand-in's screen shows nothing, so only the title is used
 * (as that screen's title).
 */
public class PayUmoneyConfig {

    private static PayUmoneyConfig instance;

    private String payUmoneyActivityTitle;

    private PayUmoneyConfig() {
    }

    public static synchronized PayUmoneyConfig getInstance() {
        if (instance == null) {
            instance = new PayUmoneyConfig();
        }
        return instance;
    }

    /** Accepted and ignored: the stand-in has no result screen. */
    public void setDoneButtonText(String text) {
    }

    public void setPayUmoneyActivityTitle(String title) {
        payUmoneyActivityTitle = title;
    }

    public String getPayUmoneyActivityTitle() {
        return payUmoneyActivityTitle;
    }
}
