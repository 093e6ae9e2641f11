/*
 * Lets scenes initialize billing and start a purchase flow for an id, with results sent to a
 * BillingFlowListener.
 */
package jp.brironor.contents.common.view.adapter;

import jp.brironor.contents.common.iab.BillingFlowListener;

public interface IABAdapter {
	void billingInitialize();
	void billingFlowStart(String id, BillingFlowListener listener);
}
