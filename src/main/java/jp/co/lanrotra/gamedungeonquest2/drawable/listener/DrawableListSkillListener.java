/*
 * One-method interface; onHide is called to report being hidden.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable.listener;

public interface DrawableListSkillListener {
	void onHide();
}
