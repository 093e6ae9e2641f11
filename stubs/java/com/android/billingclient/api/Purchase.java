// Stand-in for Google Play Billing (com.android.billingclient.api), written for this project; it always answers unpaid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public @interface PurchaseState {
		int PURCHASED = 1;
	}

	private final JSONObject json;

	/** originalJson keys: productId, purchaseState (1 purchased), purchaseToken */
	public Purchase(String originalJson, String signature) throws JSONException {
		json = new JSONObject(originalJson);
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", 0);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
