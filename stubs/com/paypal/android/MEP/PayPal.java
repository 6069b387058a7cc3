package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for PayPal's payment library. It starts no payment service: a checkout opens the
 * stand-in checkout screen, which answers that the payment failed, so no run here ever pays.
 */
public final class PayPal {
	private static PayPal instance;
	private final Context context;

	private PayPal(Context context) {
		this.context = context;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal(context.getApplicationContext());
		return instance;
	}

	/**
	 * True even before initWithAppID, unlike PayPal's, which reports whether initialization
	 * finished.
	 */
	public boolean isLibraryInitialized() {
		return true;
	}

	public float getDensity() {
		return context.getResources().getDisplayMetrics().density;
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int text) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, CheckoutActivity.class);
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int payer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}
}
