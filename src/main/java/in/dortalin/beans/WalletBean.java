/*
 * Serializable wallet transaction record in which amount, method, type, description and both ids
 * are strings.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class WalletBean implements Serializable {

    public String walletid;
    public String amount;
    public String method;
    public String transactionType;
    public String description;
    public String transactionId;
}
