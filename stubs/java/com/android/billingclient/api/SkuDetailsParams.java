// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private final List<String> skus;

	private SkuDetailsParams(List<String> skus) {
		this.skus = skus;
	}

	List<String> skus() {
		return skus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<String> skus = new ArrayList<>();

		private Builder() {
		}

		public Builder setType(String type) {
			return this;
		}

		public Builder setSkusList(List<String> list) {
			skus = new ArrayList<>(list);
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skus);
		}
	}
}
