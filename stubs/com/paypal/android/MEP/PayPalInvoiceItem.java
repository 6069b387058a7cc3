package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Stand-in for a line of PayPal's invoice. */
public final class PayPalInvoiceItem {
	private String name, id;
	private BigDecimal totalPrice, unitPrice;
	private int quantity;

	public void setName(String name) {
		this.name = name;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
