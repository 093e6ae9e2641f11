/*
 * Switches between two frame rates and reports whether the faster one is active.
 */
package jp.co.lanrotra.gamedungeonquest2;

/**
 * フレームレート切替 (30/60)
 */
public interface GameDungeonQuest2_FramerateController {
	void changeFramerate();
	boolean isFastFramerate();
}
