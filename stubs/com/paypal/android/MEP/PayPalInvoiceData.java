/*
 * Tax and shipping are dropped here; PayPal's invoice keeps them.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for PayPal's invoice. */
public final class PayPalInvoiceData {
	private final List<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

	public void setTax(BigDecimal tax) {
	}

	public void setShipping(BigDecimal shipping) {
	}

	public List<PayPalInvoiceItem> getInvoiceItems() {
		return items;
	}
}
