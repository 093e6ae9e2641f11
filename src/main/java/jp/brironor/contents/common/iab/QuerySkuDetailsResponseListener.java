/*
 * Receives the result of a SkuDetails query: the details list on success, or a message on failure.
 */
package jp.brironor.contents.common.iab;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QuerySkuDetailsResponseListener {
	void onSuccess(List<SkuDetails> skuDetailsList);
	void onFailed(String message);
}
