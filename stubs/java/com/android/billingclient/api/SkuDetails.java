// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
