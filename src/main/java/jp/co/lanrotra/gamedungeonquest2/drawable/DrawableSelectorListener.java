/*
 * Single-method callback whose onTap is run to report a tap on a row.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

/**
 * 選択肢の行タップ通知
 */
public interface DrawableSelectorListener {
	void onTap();
}
