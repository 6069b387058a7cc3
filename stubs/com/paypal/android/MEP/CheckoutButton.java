package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/** Stand-in for PayPal's checkout button. */
public final class CheckoutButton extends Button {
	public CheckoutButton(Context context) {
		super(context);
		setText("PayPal");
	}
}
