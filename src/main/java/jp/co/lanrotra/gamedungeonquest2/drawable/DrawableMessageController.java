/*
 * Lets lists show a message window with a listener, hide it, and check whether one is open.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

/**
 * メッセージ表示の管理
 */
public interface DrawableMessageController {
	void showMsg(DrawableMessage msg, DrawableMessageListener listener);
	void hideMsg();
	boolean isShowMsg();
}
