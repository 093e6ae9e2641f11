/*
 * Models one owned piece of equipment. The stored record's id selects a SignalEquip definition,
 * and the stored level scales that definition into names, stats, rarity, upgrade costs and
 * required materials. It also works out which skills an actor could learn from the item and
 * renders an info panel into DrawableParts. The signal field is reloaded whenever the id is set.
 * Quest-equip mode replaces level, stats and skill with values from GameEventQuest2, but only
 * after initialEq2 has run. The potential-skill lists stay null until getPotential or
 * initializePotentialSkills fills them.
 */
package jp.co.lanrotra.gamedungeonquest2.game.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkill;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.co.lanrotra.gamedungeonquest2.util.CalcUtil;
import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;

public class GameDataEquip extends GameData {
	private static final String IATK = "AT:%s";
	private static final String IDEF = "DF:%s";
	private static final String IATKB_O = "";
	private static final String IDEFB_O = IATKB_O;
	private static final String IATKB_N = "→";
	private static final String IDEFB_N = IATKB_N;
	private static final String IATKB = "F         M";
	private static final String IDEFB = IATKB;
	/**
	 * Every 4 levels add one rarity step, and the rare-material bonus in getMaterial appears at
	 * levels 4 and 8.
	 */
	private final int RARE_SEP = 4;
	/**
	 * Definition looked up from the stored id. It is null when no definition matches, and most
	 * getters then return a neutral value such as 0, "" or null.
	 */
	private SignalEquip signal = null;
	/**
	 * Last result of getPotential, null until the first call; getPotential returns it instead of
	 * recomputing only when its flag is true.
	 */
	private Integer cachePotential = null;
	/**
	 * These three lists are rebuilt on every initializePotentialSkills call, so they reflect the
	 * most recent actor checked.
	 */
	private List<SignalSkill> keyPotentialSkills = null;
	private List<SignalSkill> highPotentialSkills = null;
	private List<SignalSkill> lowPotentialSkills = null;
	private final String INAME = "%s";

	public GameDataEquip() {
		// (・作成オンリー用コンストラクタ・)
		super();
	}

	/**
	 * The definition is resolved from the id already stored in the record.
	 */
	public GameDataEquip(GameDataData db) {
		super(db);
		// ====================
		signal = SignalEquip.findByID(getC0());
	}

	@Override
	public void setC0(int c0) {
		super.setC0(c0);
		// ====================
		signal = SignalEquip.findByID(c0); // (・常に最新に変更されるように・)
	}

	public void setSignalId(int signalId) {
		setC0(signalId);
	}

	public void setLv(int lv) {
		setC1(lv);
	}

	public void setExSkill(int exSkill) {
		setC2(exSkill);
	}

	public int getSignalId() {
		return getC0();
	}

	/**
	 * Levels are stored 0-based, so display names add 1; quest equipment reports eq2Lv instead.
	 */
	public int getLv() {
		return (isEq2() ? eq2Lv : getC1());
	}

	public SignalSkill getExSkill() {
		// A stored value of 0 or less means no extra skill.
		if(getC2() <= 0) {
			return null;
		}
		return SignalSkill.findByID(getC2());
	}

	public String getModel() {
		return (signal != null ? signal.Model() : "");
	}

	public String getName() {
		return (signal != null ? signal.Name() : "なし");
	}

	public String getListName() {
		if(signal == null) {
			return "なし";
		}
		// ====================
		if(isEq2()) {
			return getName() + " LV" + eq2Lv;
		}
		// Example: level 3 shows "LV4", and level 8 or above shows "MAX".
		return (getLv() >= 8 ? (signal.Name() + " MAX") : (signal.Name() + " LV" + (getLv() + 1)));
	}

	public String getListName(boolean join_str, String join) {
		if(signal == null) {
			return "";
		}
		// ====================
		if(isEq2()) {
			return getName() + " LV" + eq2Lv;
		}
		// With join_str the model and level suffix are both prefixed by the separator; without it
		// the level is left off.
		if(join_str) {
			return (getLv() >= 8 ? (join + signal.Model() + join + signal.Name() + " MAX") : (join + signal.Model() + join + signal.Name() + " LV" + (getLv() + 1)));
		}
		return (join + signal.Model() + join + signal.Name());
	}

	public String getDevelopName() {
		if(signal == null) {
			return "";
		}
		// ====================
		if(isEq2()) {
			return getName() + " LV" + eq2Lv;
		}
		// Level 0 and levels above 8 fall back to the plain list name; otherwise the current and
		// next level are shown, e.g. level 3 gives "LV3→4" and level 8 gives "LV8→MAX".
		if(getLv() == 0 || getLv() > 8) {
			return getListName();
		}
		return (getLv() >= 8 ? (signal.Name() + " LV" + (0 + getLv()) + "→MAX") : (signal.Name() + " LV" + (0 + getLv()) + "→" + (getLv() + 1)));
	}

	public String getDevelopName(String join) {
		if(signal == null) {
			return "";
		}
		// ====================
		if(isEq2()) {
			return getName() + " LV" + eq2Lv;
		}
		return (join + signal.Model() + join + getDevelopName());
	}

	/**
	 * Quest equipment uses the skill computed in initialEq2; other equipment looks up the
	 * definition's skill id.
	 */
	public SignalSkill getSkill() {
		if(signal == null) {
			return null;
		}
		// ====================
		if(isEq2()) {
			return eq2Skill;
		}
		return (SignalSkill.findByID(signal.Skill()));
	}

	public int getType() {
		return (signal != null ? signal.Type() : -1);
	}

	public int getRank() {
		return (signal != null ? signal.Rank() : 0);
	}

	/**
	 * Adds one step per 4 levels on top of the base rarity, using integer division: base 3 at
	 * level 5 gives 3 + 5/4 = 4, and level 8 adds 2.
	 */
	public int getRare() {
		return (signal != null ? signal.Rare() + getLv() / RARE_SEP : 0);
	}

	public int getStr() {
		if(signal == null) {
			return 0;
		}
		if(isEq2()) {
			return eq2Str;
		}
		// Normal equipment scales the definition's stat by the level multiplier in lvVal; quest
		// equipment uses the precomputed value.
		return lvVal(signal.Str());
	}

	public int getMgc() {
		if(signal == null) {
			return 0;
		}
		if(isEq2()) {
			return eq2Mgc;
		}
		return lvVal(signal.Mgc());
	}

	public int getDef() {
		if(signal == null) {
			return 0;
		}
		if(isEq2()) {
			return eq2Def;
		}
		return lvVal(signal.Def());
	}

	public int getMdf() {
		if(signal == null) {
			return 0;
		}
		if(isEq2()) {
			return eq2Mdf;
		}
		return lvVal(signal.Mdf());
	}

	public int getNeedCoin() {
		if(signal == null) {
			return 0;
		}
		// ====================
		return (rtCoin() * lvRate());
	}

	public int getNeedStone(List<GameDataEquip> q) {
		if(signal == null) {
			return 0;
		}
		// ====================
		int st = 0;
		// Each listed equipment contributes its own level weight scaled by its own base rarity.
		// Example: two rarity-8 items at level 0 give (int)(71 × 1.5) = 106 each, 212 in total.
		for(GameDataEquip e : q) {
			st += e.stRate(e.stoneLevelWeight());
		}
		return st;
	}

	public List<GameDataMaterial> getMaterial(int party_lv) {
		if(signal == null) {
			return null;
		}
		// ====================
		List<int[]> m = null;
		// With party level 0 the quest event may supply the material list; the definition is
		// parsed only when that yields null.
		if(party_lv == 0) {
			m = GameEventQuest.getOldMaterials(this);
		}
		if(m == null) {
			// Level 0 uses the first material string and any higher level uses the second; each
			// parsed pair is read as [material id, count].
			m = CalcUtil.dataParseS2((getLv() == 0 ? signal.Material1() : signal.Material2()));
		}
		if(m == null) {
			return null;
		}
		// ====================
		List<GameDataMaterial> r = new ArrayList<>();
		// Level 0 is excluded because 0 % 4 is 0; the bonus rare material therefore applies only
		// at levels 4 and 8.
		if(getLv() > 0 && (getLv() % RARE_SEP) == 0) {
			// レア度毎のレアマテ…
			int c0 = 0;
			switch(signal.Rare()) {
				case 1:
					// Rarity 1 leaves c0 at 0, so the c0 > 0 check below adds no rare material for
					// it.
					c0 = 0;						// (・NO.のない特別枠・)
					break;
				case 2:
					c0 = SignalMaterial.M2001.Id();
					break;
				case 3:
					c0 = SignalMaterial.M2002.Id();
					break;
				case 4:
					c0 = SignalMaterial.M2003.Id();
					break;
				case 5:
					c0 = SignalMaterial.M2004.Id();
					break;
				case 6:
					c0 = SignalMaterial.M2005.Id();
					break;
				case 7:
					c0 = SignalMaterial.M2006.Id();
					break;
				case 8:
					c0 = SignalMaterial.M2007.Id();
					break;
				case 9:
					// At rarity 9 these five definitions take a different rare material from every
					// other rarity-9 item.
					if(signal.Id() == SignalEquip.E2008.Id() || signal.Id() == SignalEquip.E2504.Id() || signal.Id() == SignalEquip.E2505.Id() || signal.Id() == SignalEquip.E2506.Id() || signal.Id() == SignalEquip.E3008.Id()) {
						c0 = SignalMaterial.M2008.Id();
					} else {
						c0 = SignalMaterial.M2009.Id();
					}
					break;
				case 10:
					c0 = SignalMaterial.M2010.Id();
					break;
				case 11:
					c0 = SignalMaterial.M2011.Id();
					break;
				case 12:
					c0 = SignalMaterial.M2012.Id();
					break;
				default:
					c0 = SignalMaterial.M2013.Id();
					break;
			}
			if(c0 > 0) {
				GameDataMaterial v = new GameDataMaterial();
				v.setSignalId(c0);
				// The count is the square of the rarity steps gained: level 4 needs 1 and level 8
				// needs 4.
				v.setCt((getLv() / RARE_SEP) * (getLv() / RARE_SEP));
				r.add(v);
			}
		}
		// 素材…
		for(int[] k : m) {
			GameDataMaterial v = new GameDataMaterial();
			v.setSignalId(k[0]);
			// Base counts scale with the level factor; at level 4 a pair with count 3 becomes 3 ×
			// 7 = 21.
			v.setCt(k[1] * lvRate());
			r.add(v);
		}
		return r;
	}

	public List<GameDataEquip> getEquip() {
		if(signal == null) {
			return null;
		}
		// ====================
		List<Integer> m = CalcUtil.dataParseS1(signal.Material1());		// (・レベルは持たない・)
		List<GameDataEquip> r = new ArrayList<>();
		for(int k : m) {
			GameDataEquip v = new GameDataEquip();
			v.setSignalId(k);
			r.add(v);
		}
		return r;
	}

	public int getExSkillMaxRankOfStone() {
		// The result is 12 when no definition is loaded, otherwise 12 or the base rarity if
		// higher; e.g. rarity 14 gives 14.
		return (signal == null ? 12 : Math.max(signal.Rare(), 12));
	}

	public boolean isDevelopUp() {
		// Quest equipment never reports an available upgrade; other equipment does while its level
		// is below 8.
		if(isEq2()) {
			return false;
		}
		return (getLv() < 8);
	}

	/**
	 * The eq2 fields are only filled by initialEq2; until then isEq2 is false and the getters use
	 * the stored level and definition.
	 */
	private boolean isEq2 = false;
	private int eq2Lv = 0;
	private int eq2Str = 0;
	private int eq2Mgc = 0;
	private int eq2Def = 0;
	private int eq2Mdf = 0;
	private SignalSkill eq2Skill = null;

	public boolean isEq2() {
		return isEq2;
	}

	public int getPotential(int actorModel, int actorE, int actorELow, List<GameDataSkill> q, boolean rst_cache) {
		// A true flag reuses a cached value; a false flag always recomputes, which also rebuilds
		// the three potential-skill lists.
		if(rst_cache && cachePotential != null) {
			return cachePotential;
		}
		// ====================
		if(getPotentialActorElement(actorE, actorELow) == 1) {
			initializePotentialSkills(actorModel, q);
			// Returns 1 only when the element check passes and at least one list gained a skill;
			// every other path stores and returns 0.
			if((keyPotentialSkills.size()>0) || (highPotentialSkills.size()>0) || (lowPotentialSkills.size()>0)) {
				return (cachePotential = 1);
			}
		}
		return (cachePotential = 0);
	}

	public int getPotentialActorElement(int actorE, int actorELow) {
		if(signal == null) {
			return 0;
		}
		// ====================
		if((actorE & signal.Element()) == signal.Element()) {
			return 1;
		}
		if((signal.Element() & actorELow) == signal.Element()) {
			return 1;
		}
		return 0;
	}

	/**
	 * A skill qualifies only when its type equals this equip's type, its rank is at most the base
	 * rarity, and the actor does not already know it. Skills with a key list can only land in the
	 * key list, and only when a pair names this equip with model 0 or the given actor model.
	 * Skills without one go to high on an exact element match, or to low when their element bits
	 * are a subset of the equip's.
	 */
	public void initializePotentialSkills(int actorModel, List<GameDataSkill> q) {
		keyPotentialSkills = new ArrayList<>();
		highPotentialSkills = new ArrayList<>();
		lowPotentialSkills = new ArrayList<>();
		for(SignalSkill k : SignalSkill.values()) {
			if(signal != null) {
				if((signal == null ? -1 : signal.Type()) == k.Type() && (signal == null ? 0 : signal.Rare()) >= k.Rank()) {
					boolean has_skill = false;
					for(GameDataSkill v : q) {
						if(v.getSignalId() == k.Id()) {
							has_skill = true;
							break;
						}
					}
					if(!has_skill) {
						// Skills with a key list never reach the high or low lists, even when no
						// pair matches this equipment.
						List<int[]> m = CalcUtil.dataParseS2(k.Key());
						if(m != null) {
							// ====================
							for(int[] l : m) {
								int equipId = l[0];
								int modelId = l[1];
								// Model 0 in a pair accepts any actor model.
								if((equipId == getSignalId() && (modelId == 0 || modelId == actorModel))) {
									keyPotentialSkills.add(k);
									break;
								}
							}
						} else
						if(k.Element() == (signal == null ? 0 : signal.Element())) {
							highPotentialSkills.add(k);
						} else {
							if(((k.Element() & (signal == null ? 0 : signal.Element())) == k.Element())) {
								lowPotentialSkills.add(k);
							}
						}
					}
				}
			}
		}
	}

	public List<SignalSkill> getKeyPotentialSkills() {
		return keyPotentialSkills;
	}

	public List<SignalSkill> getHighPotentialSkills() {
		return highPotentialSkills;
	}

	public List<SignalSkill> getLowPotentialSkills() {
		return lowPotentialSkills;
	}

	private int rtCoin() {
		// Uses the level-boosted rarity, so upgrading past levels 4 and 8 raises the price tier;
		// rarities outside 1 to 11 fall to the default 243000.
		switch(getRare()) {
			case 1:
				return 50;
			case 2:
				return 150;
			case 3:
				return 450;
			case 4:
				return 1350;
			case 5:
				return 2700;
			case 6:
				return 5400;
			case 7:
				return 13500;
			case 8:
				return 27000;
			case 9:
				return 54000;
			case 10:
				return 108000;
			case 11:
				return 162000;
			default:
				return 243000;
		}
	}

	private int lvRate() {
		// Levels 8 and above, as well as any value not listed, use the default factor 18.
		switch(getLv()) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 5;
			case 4:
				return 7;
			case 5:
				return 9;
			case 6:
				return 12;
			case 7:
				return 15;
			default:
				return 18;
		}
	}

	private int lvVal(int val) {
		// The int cast truncates toward zero: a value of 3 at level 2 gives (int)(5.4) = 5, and a
		// value of 30 at level 4 gives 150.
		switch(getLv()) {
			case 0:
				return (int)(val * 1.0);
			case 1:
				return (int)(val * 1.4);
			case 2:
				return (int)(val * 1.8);
			case 3:
				return (int)(val * 2.2);
			case 4:
				return (int)(val * 5.0);
			case 5:
				return (int)(val * 5.8);
			case 6:
				return (int)(val * 6.4);
			case 7:
				return (int)(val * 7.2);
			default:
				return (int)(val * 12.0);
		}
	}

	private int stoneLevelWeight() {
		// Weights fall as the level rises, down to 1 at level 8; levels above 8 give 1 and
		// negative levels give 71.
		switch(getLv()) {
			case 0:
				return 71;
			case 1:
				return 69;
			case 2:
				return 66;
			case 3:
				return 61;
			case 4:
				return 54;
			case 5:
				return 45;
			case 6:
				return 33;
			case 7:
				return 18;
			case 8:
				return 1;
			default:
				return (getLv() > 8 ? 1 : 71);
		}
	}

	private int stRate(int val) {
		if(signal == null) {
			return val;
		}
		// ====================
		switch(signal.Rare()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return (int)(val * 1.00);
			case 7:
				return (int)(val * 1.25);
			case 8:
				return (int)(val * 1.50);
			case 9:
				return (int)(val * 1.75);
			default:
				return (int)(val * 2.00);
		}
	}

	public void generateInfo(DrawableParts dps, List<GameListActor> q, boolean color_out, int lv_out, AppSystem sys) {
		// Passes actor model 0 rather than -1, so the status-tag branch below still runs with no
		// reference item.
		generateInfo(dps, null, 0, 0, 0, null, q, color_out, lv_out, sys);
	}

	public void generateInfo(DrawableParts dps, GameDataEquip ref_eq, int actorModel, int actorE, int actorELow, List<GameDataSkill> actorSkillQ, List<GameListActor> q, boolean color_out, int lv_out, AppSystem sys) {
		int atk1 = getStr();
		int matk1 = getMgc();
		int def1 = getDef();
		int mdef1 = getMdf();
		// When the reference item has the same id, this item's stats count as 0, so each delta
		// equals the negated reference stat.
		if(ref_eq == null || getSignalId() != ref_eq.getSignalId()) {
		} else {
			// (・装備中と同じものはゼロに・)
			atk1 = matk1 = def1 = mdef1 = 0;
		}
		int atk1_r = (ref_eq != null ? (atk1 - ref_eq.getStr()) : 0);
		int matk1_r = (ref_eq != null ? (matk1 - ref_eq.getMgc()) : 0);
		int def1_r = (ref_eq != null ? (def1 - ref_eq.getDef()) : 0);
		int mdef1_r = (ref_eq != null ? (mdef1 - ref_eq.getMdf()) : 0);
		// This branch reads eq2Skill, which only initialEq2 sets.
		if(isEq2()) {
			// (・🔷クエスト装備・)
			dps.addPartDrawable(TextUtil.generateInfo(dps, eq2Skill.Name(), 9, Color.YELLOW, sys));
		} else
		if(actorModel != -1) {
			// With no reference item the tag shows upgrade state: a positive lv_out replaces it
			// with an unlock notice, level 0 shows NEW, above 8 MAXLV, and otherwise UPGRADE.
			if(ref_eq == null) {
				int c9 = 0;
				String s9 = null;
				if(lv_out > 0) {
					if(lv_out == 1) {
						dps.addPartDrawable(TextUtil.generateInfo(dps, "すべてのそうびさくせいでかいほう", 9, Color.RED, sys));
					} else
					if(lv_out == 8) {
						dps.addPartDrawable(TextUtil.generateInfo(dps, "すべてのそうびLVMAXでかいほう", 9, Color.RED, sys));
					} else {
						dps.addPartDrawable(TextUtil.generateInfo(dps, "すべてのそうびLV" + lv_out + "でかいほう", 9, Color.RED, sys));
					}
				} else
				if(getLv() == 0) {
					s9 = "NEW";
					c9 = Color.YELLOW;
				} else
				if(getLv() > 8) {
					s9 = "MAXLV";
					c9 = Color.RED;
				} else {
					s9 = "UPGRADE";
					c9 = Color.GREEN;
				}
				if(s9 != null) {
					dps.addPartDrawable(TextUtil.generateInfo(dps, s9, 9, c9, sys));
				}
			} else {
				// With a reference item the cached potential is reused if one exists, so it may
				// reflect an earlier actor.
				if(getPotential(actorModel, actorE, actorELow, actorSkillQ, true) == 1) {
					dps.addPartDrawable(TextUtil.generateInfo(dps, "スキルをおぼえそう", 9, Color.YELLOW, sys));
				}
			}
		}
		String rank = "";
		int c0 = Color.WHITE;
		// The tier label follows the level-boosted rarity in groups of three: 1-3 N, 4-6 R, 7-9
		// SR, 10-12 SSR and 13-15 UR, with "+" added for each step inside a group. Anything else
		// shows XR.
		switch(getRare()) {
			case 1:
				rank = "N";
				c0 = Color.CYAN;
				break;
			case 2:
				rank = "N" + "+";
				c0 = Color.CYAN;
				break;
			case 3:
				rank = "N" + "++";
				c0 = Color.CYAN;
				break;
			case 4:
				rank = "R";
				c0 = Color.YELLOW;
				break;
			case 5:
				rank = "R" + "+";
				c0 = Color.YELLOW;
				break;
			case 6:
				rank = "R" + "++";
				c0 = Color.YELLOW;
				break;
			case 7:
				rank = "SR";
				c0 = Color.MAGENTA;
				break;
			case 8:
				rank = "SR" + "+";
				c0 = Color.MAGENTA;
				break;
			case 9:
				rank = "SR" + "++";
				c0 = Color.MAGENTA;
				break;
			case 10:
				rank = "SSR";
				c0 = Color.rgb(255, 192, 203);
				break;
			case 11:
				rank = "SSR" + "+";
				c0 = Color.rgb(255, 192, 203);
				break;
			case 12:
				rank = "SSR" + "++";
				c0 = Color.rgb(255, 192, 203);
				break;
			case 13:
				rank = "UR";
				c0 = Color.rgb(148, 100, 83);
				break;
			case 14:
				rank = "UR" + "+";
				c0 = Color.rgb(148, 100, 83);
				break;
			case 15:
				rank = "UR" + "++";
				c0 = Color.rgb(148, 100, 83);
				break;
			default:
				rank = "XR";
				c0 = Color.RED;
				break;
		}
		dps.addPartDrawable(TextUtil.generateInfo(dps, rank, 10, c0, sys));
		String item_name = "LvNULL";
		// Model -1 always shows the list name; otherwise the develop name with its level arrow is
		// used only when there is no reference item.
		if(actorModel == -1) {
			item_name = String.format("%s", getListName());
		} else {
			if(ref_eq == null) {
				item_name = String.format("%s", getDevelopName());
			} else {
				item_name = String.format("%s", getListName());
			}
		}
		DrawableText item_nd = TextUtil.generateInfo(dps, item_name, 11, Color.WHITE, sys);
		Drawable item_icon = IconUtil.getIcon(getModel(), sys);
		// The icon sits 32 units left of the name text.
		item_icon.P(MyCalc.addX(item_nd.P(), -32.0f));
		dps.addPartDrawable(item_nd);
		dps.addPartDrawable(item_icon);
		int ref_color = Color.GRAY;
		boolean find_flag = (ref_eq != null && getSignalId() == ref_eq.getSignalId());
		boolean lock_flag = (getLock() > 0);
		// The "E" marker appears when this item matches the reference or is locked to an actor.
		if(!find_flag && !lock_flag) {
		} else {
			DrawableText item_em = TextUtil.generate(item_icon.R(), sys);
			item_em.setText("E");
			item_em.setTextSize(TextUtil.INFO_TEXT_SIZE[9]);
			item_em.setTextAlign(0, 0);
			if(!find_flag) {
				boolean ok_flag = false;
				// A locked item is cyan only when its locking actor is found in q and is regular;
				// otherwise it is gray.
				for(GameListActor key : q) {
					if(key.getId() == getLock()) {
						if(key.isRegular()) {
							ok_flag = true;
						}
						break;
					}
				}
				if(!ok_flag) {
					item_em.setTextColor(Color.GRAY);
				} else {
					item_em.setTextColor(Color.CYAN);
				}
			} else {
				item_em.setTextColor(Color.YELLOW);
			}
			// Name and icon both shift right by 32 to make room for the marker, which is added
			// right after them in draw order.
			item_nd.P(MyCalc.addX(item_nd.P(), +32.0f));		// (・Ｅファイルを表示するので広げる・)
			item_icon.P(MyCalc.addX(item_icon.P(), +32.0f));
			dps.addPartDrawable(item_em);
			// (・Ｅファイルは描画順番ですぐ後ろにどうぞ…)
		}
		if(color_out) {
			// Attack and defense each combine the physical and magic values: a total without a
			// reference item, a signed delta with one.
			dps.addPartDrawable(TextUtil.generateInfo(dps, String.format(IATK, deltaString(atk1+matk1, atk1_r+matk1_r, ref_eq)), 12, deltaColor(atk1_r+matk1_r, ref_eq), sys));
			dps.addPartDrawable(TextUtil.generateInfo(dps, String.format(IDEF, deltaString(def1+mdef1, def1_r+mdef1_r, ref_eq)), 14, deltaColor(def1_r+mdef1_r, ref_eq), sys));
			if(ref_eq == null) {
				// Without a reference item one bar pair shows this item's split; with one, the
				// reference bars and this item's bars are drawn in separate slots.
				dps.addPartDrawable(TextUtil.generateInfo(dps, IATKB, 13, Color.WHITE, 1, getStr(), getStr()+getMgc(), Color.RED, Color.BLUE, sys));
				dps.addPartDrawable(TextUtil.generateInfo(dps, IDEFB, 15, Color.WHITE, 1, getDef(), getDef()+getMdf(), Color.RED, Color.BLUE, sys));
			} else {
				dps.addPartDrawable(TextUtil.generateInfo(dps, IATKB_O, 13, Color.WHITE, 1, ref_eq.getStr(), ref_eq.getStr()+ref_eq.getMgc(), Color.RED, Color.BLUE, sys));
				dps.addPartDrawable(TextUtil.generateInfo(dps, IDEFB_O, 15, Color.WHITE, 1, ref_eq.getDef(), ref_eq.getDef()+ref_eq.getMdf(), Color.RED, Color.BLUE, sys));
				dps.addPartDrawable(TextUtil.generateInfo(dps, IATKB_N, 17, Color.WHITE, 1, getStr(), getStr()+getMgc(), Color.RED, Color.BLUE, sys));
				dps.addPartDrawable(TextUtil.generateInfo(dps, IDEFB_N, 18, Color.WHITE, 1, getDef(), getDef()+getMdf(), Color.RED, Color.BLUE, sys));
			}
		} else {
			String join = "";
			String buf = "";
			for(GameListActor actor : q) {
				GameSkill final_skill = new GameSkill(actor.getSkill(), actor);
				// The false flag forces a fresh check per actor, leaving the potential lists and
				// cache set for the last actor in q.
				int f = getPotential(actor.getModelId(), actor.getElement(), actor.getElementLow(), final_skill.getList(), false);
				if(f == 1) {
					buf += join + actor.getModelName();
					join = "/";
				}
			}
			// The label is yellow only when at least one actor matched, otherwise gray.
			DrawableText label = TextUtil.generateInfo(dps, "スキルをおぼえそうなクラス", 12, (buf.length()>0 ? Color.YELLOW : ref_color), sys);
			DrawableText value = TextUtil.generateInfo(dps, buf, 14, Color.YELLOW, sys);
			value.setTextClipFor(true, 0);
			dps.addPartDrawable(label);
			dps.addPartDrawable(value);
		}
	}

	// (・比較対象がなければ合計値、あれば差分を符号付きで・)
	private String deltaString(int val, int delta, GameDataEquip ref_eq) {
		if(ref_eq == null) {
			// Example: with a reference item a delta of -15 gives "-15" and a delta of 0 gives
			// "+0"; without one the total is shown.
			return "" + val;
		}
		if(delta >= 0) {
			return "+" + delta;
		}
		return "" + delta;
	}

	public void initialEq2(AppSystem sys, Context context) {
		if(signal == null) {
			isEq2 = false;
			return;
		}
		// Only the single quest equipment id enters quest mode; any other id clears the flag, so
		// this can be called on every item.
		if(signal.Id() != GameEventQuest2.EQUIP.Id()) {
			isEq2 = false;
			return;
		}
		isEq2 = true;
		// The level and stats are computed first because the skill lookup takes them all as
		// inputs.
		eq2Lv = GameEventQuest2.getLv(sys, context);
		eq2Str = GameEventQuest2.getStr(signal.Str(), sys, context);
		eq2Mgc = GameEventQuest2.getMgc(signal.Mgc(), sys, context);
		eq2Def = GameEventQuest2.getDef(signal.Def(), sys, context);
		eq2Mdf = GameEventQuest2.getMdf(signal.Mdf(), sys, context);
		eq2Skill = GameEventQuest2.getSkill(signal.Skill(), eq2Lv, eq2Str, eq2Mgc, eq2Def, eq2Mdf, sys, context);
	}

	private int deltaColor(int val, GameDataEquip ref_eq) {
		if(ref_eq == null) {
			return Color.WHITE;
		}
		// Green for a gain, red for a loss, and white for no change or when there is no reference
		// item.
		if(val > 0) {
			return Color.GREEN;
		} else
		if(val < 0) {
			return Color.RED;
		}
		return Color.WHITE;
	}
}
