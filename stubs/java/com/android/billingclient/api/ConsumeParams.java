// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

public class ConsumeParams {
	private final String purchaseToken;

	private ConsumeParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	String token() {
		return purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String purchaseToken;

		private Builder() {
		}

		public Builder setPurchaseToken(String token) {
			purchaseToken = token;
			return this;
		}

		public ConsumeParams build() {
			return new ConsumeParams(purchaseToken);
		}
	}
}
