/* Stand-in for PayPal's MEP library: the payment that a checkout is given, never sent anywhere. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
    private String currencyType;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private String merchantName;
    private String customID;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }
}
