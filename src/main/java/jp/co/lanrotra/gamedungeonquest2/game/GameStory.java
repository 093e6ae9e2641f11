package jp.co.lanrotra.gamedungeonquest2.game;

import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;

/**
 * The story message shown when the player reaches a new area.
 */
public class GameStory {
	/** story step that also shows the luna stone bonus symbol */
	public static final int STORY_STONE_BONUS = 1001;

	private static final String[] AREA_NAMES = {"そうげん", "もり", "かわ", "どうくつ", "さばく", "ゆきやま", "かざん", "ぬま",
			"しろ", "とう", "うみべ", "いせき", "そら", "ちか", "やみ", "はて"};

	/**
	 * @return the area code the story points at when the player has just reached an area (its
	 *         first quest is the progress point), STORY_STONE_BONUS on reaching area 1, else -1
	 */
	public static int getStoryAt(GameStatus status) {
		if (status.getProgressQuest() != 1) {
			return -1;
		}
		if (status.getProgressArea() == 1) {
			return STORY_STONE_BONUS;
		}
		return status.getProgressArea();
	}

	/**
	 * @return the message text of a story step
	 */
	public static String getStoryText(int at) {
		if (at == STORY_STONE_BONUS) {
			return "ルナストーンのボーナスが\nうけとれるようになった!\nマップのほしをタッチしよう";
		}
		if (at == 0) {
			return "ぼうけんのはじまり!\n" + AREA_NAMES[0] + "のしるしをタッチして\nクエストにでかけよう";
		}
		if (at > 0 && at < AREA_NAMES.length) {
			return "あたらしいエリア\n" + AREA_NAMES[at] + "にたどりついた!";
		}
		return "";
	}
}
