/*
 * Each setter drops its value; PayPal's class stores it.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Stand-in for PayPal's payment description. */
public final class PayPalPayment {
	public void setCurrencyType(String currencyType) {
	}

	public void setRecipient(String recipient) {
	}

	public void setSubtotal(BigDecimal subtotal) {
	}

	public void setPaymentType(int paymentType) {
	}

	public void setMerchantName(String merchantName) {
	}

	public void setDescription(String description) {
	}

	public void setCustomID(String customID) {
	}

	public void setMemo(String memo) {
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
	}
}
