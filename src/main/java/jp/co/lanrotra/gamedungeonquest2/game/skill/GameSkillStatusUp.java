/*
 * Turns the passive percents that GameSkill collects by key into corrected values. Each method
 * names one key, reads its percent through GameSkill.up, and then scales or shifts the value it is
 * given. GameSkill builds a single instance and exposes it as both StatusUp and StatusUpEx, so
 * both names read the same keys and give the same results.
 */
package jp.co.lanrotra.gamedungeonquest2.game.skill;

/**
 * The stat and chance corrections of GameSkill (its StatusUp and StatusUpEx). Each reads a passive
 * percent of the skill by key (GameSkill.up); with none every method returns what it is given
 * (mgcToStr and strToMgc give 0).
 */
public class GameSkillStatusUp {
	private final GameSkill skill;

	public GameSkillStatusUp(GameSkill skill) {
		this.skill = skill;
	}

	/**
	 * The int is scaled by (100 + p) / 100 and truncated, so v 150 with p 20 gives 180. When p is
	 * 0, v comes back untouched; a negative p lowers it.
	 */
	private int up(int v, String key) {
		int p = skill.up(key);
		return p == 0 ? v : (int) (v * (100f + p) / 100f);
	}

	private float up(float v, String key) {
		return v * (100f + skill.up(key)) / 100f;
	}

	// StatusUp
	public int strUp(int v, float hpPer) { return up(v, "StrUp"); }
	public int mgcUp(int v, float hpPer) { return up(v, "MgcUp"); }
	public int defUp(int v, float hpPer) { return up(v, "DefUp"); }
	public int mdfUp(int v, float hpPer) { return up(v, "MdfUp"); }
	public float reactAtkUpValue() { return up(1f, "ReactUp"); }
	public float reactDefUpValue() { return up(1f, "ReactUp"); }
	public int equipUp(int v) { return up(v, "EquipUp"); }
	public int allMgcUp(int v) { return up(v, "AllMgcUp"); }
	public float sCrtUp(float bAll, float hpPer) { return up(bAll, "CrtUp"); }

	// StatusUpEx
	public float typeUp(float v) { return v + skill.up("TypeUp") / 100f; }
	/**
	 * The percent is taken off as a fraction: v 0.3 with TypeSave 50 gives -0.2, which the floor
	 * turns into 0.
	 */
	public float typeSave(float v) { return Math.max(0f, v - skill.up("TypeSave") / 100f); }
	public int ifPoison(int v) { return up(v, "IfPoison"); }
	public int ifPain(int v) { return up(v, "IfPain"); }
	public int ifStop(int v) { return up(v, "IfStop"); }
	public int smnStrUp(int v) { return up(v, "SmnUp"); }
	public int smnMgcUp(int v) { return up(v, "SmnUp"); }
	public int smnDefUp(int v) { return up(v, "SmnUp"); }
	public int smnMdfUp(int v) { return up(v, "SmnUp"); }
	public float mgcToStr() { return skill.up("MgcToStr") / 100f; }
	public float strToMgc() { return skill.up("StrToMgc") / 100f; }
	public int crtCmbUp(int v) { return up(v, "CrtCmbUp"); }
	public float sAllUp(float v) { return up(v, "SAllUp"); }
	public float sMulUp(float v) { return up(v, "SMulUp"); }
	public float sBufUp(float v) { return up(v, "SBufUp"); }
	/**
	 * The value shrinks by the SBufGd percent, so SBufGd 25 turns 2.0 into 1.5. At 100 or more the
	 * result is 0, never negative.
	 */
	public float sBufGd(float v) { return v * Math.max(0f, 100f - skill.up("SBufGd")) / 100f; }
	public float dodgeUp(float bAll, float hpPer) { return up(bAll, "DodgeUp"); }
}
