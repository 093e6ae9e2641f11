/*
 * Callbacks a billing flow uses to report a failure, a handled purchase or a consumed item.
 */
package jp.brironor.contents.common.iab;

public interface BillingFlowListener {
	void onFail(String message);
	void onHandlePurchase(String sku);
	void onConsume(String sku);
}
