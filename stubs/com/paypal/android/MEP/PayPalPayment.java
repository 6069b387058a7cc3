package com.paypal.android.MEP;

import java.math.BigDecimal;

/** Stand-in for PayPal's payment description. */
public final class PayPalPayment {
	private String currencyType, recipient, merchantName, description, customID, memo;
	private BigDecimal subtotal;
	private int paymentType;
	private PayPalInvoiceData invoiceData;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		this.invoiceData = invoiceData;
	}
}
