package jp.co.lanrotra.gamedungeonquest2.game.skill;

/**
 * とんがり帽子 (magic). EFFECT is its key in GameCommand's skill list.
 */
public class GameSkillFire extends GameSkillEffect {
	public static final String EFFECT = "FIRE";
}
