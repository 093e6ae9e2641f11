package jp.co.lanrotra.gamedungeonquest2.drawable.listener;

/**
 * Tells the parent list that this sub-list has closed.
 */
public interface DrawableListDevelopListener {
	void onHide();
}
