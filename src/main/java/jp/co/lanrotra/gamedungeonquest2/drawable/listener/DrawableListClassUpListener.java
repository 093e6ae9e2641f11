/*
 * Single callback, onHide, run to report that something was hidden.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable.listener;

public interface DrawableListClassUpListener {
	void onHide();
}
