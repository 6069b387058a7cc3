package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for PayPal's checkout screen: there is no payment service here, so it answers at once
 * with the library's failure result (2) and its error extras.
 */
public final class CheckoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(2, new Intent().putExtra("com.paypal.android.ERROR_ID", "unavailable")
				.putExtra("com.paypal.android.ERROR_MESSAGE", "No payment service is reachable."));
		finish();
	}
}
