package jp.co.lanrotra.gamedungeonquest2.drawable;

/**
 * メッセージのタップ通知 (閉じるのはリスナー側)
 */
public interface DrawableMessageListener {
	/** メッセージ上のタップ */
	void onTap();
	/** メッセージを終えるタップ */
	void onTapToMsgEnd();
}
