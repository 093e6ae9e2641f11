package jp.co.lanrotra.gamedungeonquest2.game.skill;

/**
 * 三角帽子 (magic). EFFECT is its key in GameCommand's skill list.
 */
public class GameSkillWater extends GameSkillEffect {
	public static final String EFFECT = "WATER";
}
