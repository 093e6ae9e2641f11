// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

public class BillingFlowParams {
	private final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private SkuDetails skuDetails;

		private Builder() {
		}

		public Builder setSkuDetails(SkuDetails sd) {
			skuDetails = sd;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails);
		}
	}
}
