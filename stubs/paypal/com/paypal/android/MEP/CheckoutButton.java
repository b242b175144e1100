/* Stand-in for PayPal's MEP library: the checkout button. */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

    public CheckoutButton(Context context) {
        super(context);
        setText("PayPal");
    }

    public void updateButton() {
    }
}
