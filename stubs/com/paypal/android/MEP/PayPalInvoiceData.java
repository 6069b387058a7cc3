package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for PayPal's invoice. */
public final class PayPalInvoiceData {
	private BigDecimal tax, shipping;
	private final List<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public void setShipping(BigDecimal shipping) {
		this.shipping = shipping;
	}

	public List<PayPalInvoiceItem> getInvoiceItems() {
		return items;
	}
}
