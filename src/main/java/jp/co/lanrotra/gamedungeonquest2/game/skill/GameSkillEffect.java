package jp.co.lanrotra.gamedungeonquest2.game.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;

/**
 * One skill effect of an actor (a GameSkill sub-skill). It is active only when the actor has a
 * skill with this effect; of several, the one with the highest chance counts. The chance is the
 * skill's Rate() percent plus one per skill level (up to 9), the strength its Value() percent: a
 * damage multiplier, the part of the damage kept, drained, healed or returned, a buff value, or the
 * amount of coins, drop chance or drop rolls. Without one, exec is always false, execValue returns
 * what it is given and execValue() gives 0.
 */
public class GameSkillEffect {
	private static final Random RANDOM = new Random();

	private int pct = 100;
	private String name = null;
	private float rate = 0f;
	private List<String> link = new ArrayList<String>();

	/**
	 * Adds a skill that has this effect; a higher chance replaces a lower one.
	 */
	public void add(SignalSkill skill, int lv) {
		float r = (skill.Rate() + Math.max(0, Math.min(9, lv))) / 100f;
		if (name == null || r > rate) {
			name = skill.Name();
			rate = r;
			pct = skill.Value();
		}
	}

	public boolean has() {
		return name != null;
	}

	/**
	 * @return the strength as a factor (pct / 100)
	 */
	public float getValue() {
		return pct / 100f;
	}

	public boolean exec(float r) {
		return has() && RANDOM.nextFloat() < rate * r;
	}

	public boolean exec(float r, GameRole role) {
		return has() && RANDOM.nextFloat() < role.roleRate(rate * r);
	}

	public int execValue(int v) {
		return has() ? (int) (v * getValue()) : v;
	}

	public int execValue(int v, GameRole role) {
		return execValue(v);
	}

	/**
	 * デス: the multiplier applies only while the defender has less than half of its HP.
	 */
	public int execValue(int v, float hpPer) {
		return (has() && hpPer < 0.5f) ? (int) (v * getValue()) : v;
	}

	/**
	 * @return the amount (coins, drop chance percent, drop rolls), 0 without the skill
	 */
	public int execValue() {
		return has() ? pct : 0;
	}

	public String execName() {
		return name;
	}

	/**
	 * Keeps the keys that triggered with this one; the isLink checks read them until the next call.
	 */
	public void setLink(List<String> list) {
		link = new ArrayList<String>(list);
	}

	public boolean isLinkCoin() { return link.contains("COIN"); }
	public boolean isLinkCritical() { return link.contains("CRITICAL"); }
	public boolean isLinkMatk() { return link.contains("MATK"); }
	public boolean isLinkDouble() { return link.contains("2HIT"); }
	public boolean isLinkDouble2() { return link.contains("3HIT"); }
	public boolean isLinkSlash() { return link.contains("SLASH"); }
	public boolean isLinkSpilit() { return link.contains("SPILIT"); }
	public boolean isLinkDeath() { return link.contains("DEATH"); }
	public boolean isLinkTenken() { return link.contains("6HIT"); }
	public boolean isLinkRisk() { return link.contains("RISK"); }
}
