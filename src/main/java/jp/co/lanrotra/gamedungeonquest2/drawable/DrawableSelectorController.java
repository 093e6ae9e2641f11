/*
 * Contract for showing and hiding a selector and asking whether one is shown.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

/**
 * 選択肢表示の管理
 */
public interface DrawableSelectorController {
	void showSelector(DrawableSelector selector);
	void hideSelector();
	boolean isShowSelector();
}
