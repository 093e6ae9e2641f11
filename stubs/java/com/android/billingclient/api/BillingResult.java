// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;
	private final String debugMessage;

	private BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private int responseCode;
		private String debugMessage = "";

		private Builder() {
		}

		public Builder setResponseCode(int code) {
			responseCode = code;
			return this;
		}

		public Builder setDebugMessage(String message) {
			debugMessage = message;
			return this;
		}

		public BillingResult build() {
			return new BillingResult(responseCode, debugMessage);
		}
	}
}
