package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Stand-in for a line of PayPal's invoice. */
public final class PayPalInvoiceItem {

	public void setName(String name) {
	}

	public void setID(String id) {
	}

	public void setTotalPrice(BigDecimal totalPrice) {
	}

	public void setUnitPrice(BigDecimal unitPrice) {
	}

	public void setQuantity(int quantity) {
	}
}
