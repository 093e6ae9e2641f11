/*
 * Reports one event given as category, action, label and a long value.
 */
package jp.brironor.contents.common.view.adapter;

public interface GASAdapter {
	void trackEvent(String category, String action, String label, long value);
}
