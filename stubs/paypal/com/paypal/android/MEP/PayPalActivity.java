/*
 * Stand-in for the checkout screen of PayPal's MEP library: it takes no payment, tells the
 * result delegate that the payment was cancelled and finishes.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
    public static final String EXTRA_RESULT_DELEGATE = "com.paypal.android.MEP.RESULT_DELEGATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PayPalResultDelegate) getIntent().getSerializableExtra(EXTRA_RESULT_DELEGATE)).onPaymentCanceled("CANCELED");
        finish();
    }
}
