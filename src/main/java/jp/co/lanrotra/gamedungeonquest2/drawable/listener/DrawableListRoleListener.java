/*
 * Single onHide callback through which an implementer learns of hiding.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable.listener;

public interface DrawableListRoleListener {
	void onHide();
}
