// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public @interface SkuType {
		String INAPP = "inapp";
	}

	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int DEVELOPER_ERROR = 5;
		int ITEM_ALREADY_OWNED = 7;
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener l) {
			listener = l;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub ignores the context, unlike the library, whose client needs it to reach Google
	 * Play.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private static BillingResult result(int code, String message) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	/** always connects */
	public void startConnection(BillingClientStateListener l) {
		main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
	}

	/** one SkuDetails per queried SKU */
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.skus()) {
			list.add(new SkuDetails(sku));
		}
		main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
	}

	/** every flow ends without a purchase: USER_CANCELED to the PurchasesUpdatedListener */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "stand-in: not purchased"), null));
		return result(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		// This stub always answers OK, unlike the library, which reports failed consumes with an
		// error code.
		main.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK, ""), params.token()));
	}
}
