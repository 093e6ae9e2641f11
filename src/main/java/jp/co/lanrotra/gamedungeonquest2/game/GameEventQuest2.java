package jp.co.lanrotra.gamedungeonquest2.game;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.brironor.contents.common.system.AppSystem;

/**
 * イベントクエスト「かじや」: four areas (floors) of five steps and the quest equipment that its
 * tools upgrade. Area a is open from the start (a = 1) or once the key of floor a-1 is held; its
 * step 0 is always listed and drops mostly that floor's key, steps 1 to 4 need the key and drop
 * the floor's tool of the same number. The quest equipment's own record keeps its level in c1 and
 * its stat ups (str, mgc, def, mdf) in c3, two decimal digits each: 3 str ups and 1 def up is 10003.
 */
public class GameEventQuest2 {
	/** クエスト装備 */
	public static final SignalEquip EQUIP = SignalEquip.E5001;
	/** Symbol position on the 480x800 map. */
	public static final PointF POS = new PointF(384, 640);

	public static final int AREA_MAX = 4;
	public static final int STEP_MAX = 5;
	public static final int LV_MAX = 20;
	/** Levels per tool tier: Lv 0-4 use the first floor's tools, 5-9 the second's, and so on. */
	private static final int LV_TIER = 5;

	private static final SignalQuest[][] QUESTS = {
		{SignalQuest.Q30001, SignalQuest.Q30002, SignalQuest.Q30003, SignalQuest.Q30004, SignalQuest.Q30005},
		{SignalQuest.Q30101, SignalQuest.Q30102, SignalQuest.Q30103, SignalQuest.Q30104, SignalQuest.Q30105},
		{SignalQuest.Q30201, SignalQuest.Q30202, SignalQuest.Q30203, SignalQuest.Q30204, SignalQuest.Q30205},
		{SignalQuest.Q30301, SignalQuest.Q30302, SignalQuest.Q30303, SignalQuest.Q30304, SignalQuest.Q30305},
	};
	public static final SignalMaterial[] KEYS = {
		SignalMaterial.E2_1, SignalMaterial.E2_2, SignalMaterial.E2_3, SignalMaterial.E2_4,
	};
	/** Per floor: hammer, chisel, whetstone, water. Tool k pays for stat up k. */
	public static final SignalMaterial[][] TOOLS = {
		{SignalMaterial.E2_1101, SignalMaterial.E2_1102, SignalMaterial.E2_1103, SignalMaterial.E2_1104},
		{SignalMaterial.E2_1201, SignalMaterial.E2_1202, SignalMaterial.E2_1203, SignalMaterial.E2_1204},
		{SignalMaterial.E2_1301, SignalMaterial.E2_1302, SignalMaterial.E2_1303, SignalMaterial.E2_1304},
		{SignalMaterial.E2_1401, SignalMaterial.E2_1402, SignalMaterial.E2_1403, SignalMaterial.E2_1404},
	};
	/** Stat ups in the order str, mgc, def, mdf. */
	public static final String[] UPS = {"ちからUP", "まほうUP", "まもりUP", "まぼうUP"};
	private static final int[] UP_DIGIT = {1, 100, 10000, 1000000};

	public static boolean isOpenArea(int areaID, AppSystem sys, Context context) {
		return areaID == 1 || (areaID >= 2 && areaID <= AREA_MAX && getCt(KEYS[areaID - 2], sys, context) > 0);
	}

	/**
	 * The open steps of an area: none when the area is closed, step 0 alone until the floor's key
	 * is held, then all five.
	 */
	public static List<SignalQuest> getOpenQuestList(int areaID, AppSystem sys, Context context) {
		List<SignalQuest> list = new ArrayList<SignalQuest>();
		if (!isOpenArea(areaID, sys, context)) {
			return list;
		}
		int steps = getCt(KEYS[areaID - 1], sys, context) > 0 ? STEP_MAX : 1;
		for (int s = 0; s < steps; s++) {
			list.add(QUESTS[areaID - 1][s]);
		}
		return list;
	}

	/**
	 * Never empty. Step 0 gives the floor's key at 4 in 8 and each tool at 1 in 8; steps 1 to 4
	 * give their own tool.
	 */
	public static int[] getMaterialList(int areaID, int stepID) {
		SignalMaterial[] t = TOOLS[areaID - 1];
		if (stepID > 0) {
			return new int[]{t[stepID - 1].Id()};
		}
		int k = KEYS[areaID - 1].Id();
		return new int[]{k, k, k, k, t[0].Id(), t[1].Id(), t[2].Id(), t[3].Id()};
	}

	/**
	 * The stored count of a material; 0 without a record.
	 */
	public static int getCt(SignalMaterial m, AppSystem sys, Context context) {
		GameDataMaterial d = GameDatabase.loadGameDataMaterial(m.Id(), sys, context);
		return d == null ? 0 : d.getCt();
	}

	/**
	 * Read from the record's raw columns, never through initialEq2, which calls back here.
	 */
	public static int getLv(AppSystem sys, Context context) {
		GameDataEquip e = GameDatabase.loadGameDataEquip(EQUIP.Id(), sys, context);
		return e == null ? 0 : Math.min(LV_MAX, e.getC1());
	}

	public static int getUp(int stat, AppSystem sys, Context context) {
		GameDataEquip e = GameDatabase.loadGameDataEquip(EQUIP.Id(), sys, context);
		return e == null ? 0 : e.getC3() / UP_DIGIT[stat] % 100;
	}

	/**
	 * Every level adds a quarter of the base, every up of this stat a whole base: base 50 at Lv 3
	 * with 2 ups gives 50 * (4 + 3 + 8) / 4 = 187.
	 */
	public static int getStat(int base, int lv, int up) {
		return base * (4 + lv + 4 * up) / 4;
	}

	private static int getStat(int base, int stat, AppSystem sys, Context context) {
		return getStat(base, getLv(sys, context), getUp(stat, sys, context));
	}

	public static int getStr(int base, AppSystem sys, Context context) {
		return getStat(base, 0, sys, context);
	}

	public static int getMgc(int base, AppSystem sys, Context context) {
		return getStat(base, 1, sys, context);
	}

	public static int getDef(int base, AppSystem sys, Context context) {
		return getStat(base, 2, sys, context);
	}

	public static int getMdf(int base, AppSystem sys, Context context) {
		return getStat(base, 3, sys, context);
	}

	/**
	 * Below Lv 5 the equipment's own skill. From Lv 5 on, every 5 levels allow 3 more rarity, and
	 * the skill is that of the workshop weapon (id below 1000) up to that rarity whose stat
	 * profile is closest to the quest equipment's; rarity breaks near ties. Never null while the
	 * own skill exists.
	 */
	public static SignalSkill getSkill(int skillId, int lv, int str, int mgc, int def, int mdf, AppSystem sys, Context context) {
		SignalSkill ret = null;
		int tier = Math.min(lv, LV_MAX) / LV_TIER;
		double len = Math.sqrt((double) str * str + (double) mgc * mgc + (double) def * def + (double) mdf * mdf);
		double best = -1;
		for (SignalEquip e : SignalEquip.values()) {
			if (tier <= 0 || len <= 0) break;
			if (e.Id() >= 1000 || e.Type() != EQUIP.Type() || e.Rare() > 1 + 3 * tier) continue;
			double eLen = Math.sqrt((double) e.Str() * e.Str() + (double) e.Mgc() * e.Mgc() + (double) e.Def() * e.Def() + (double) e.Mdf() * e.Mdf());
			if (eLen <= 0) continue;
			double sim = ((double) str * e.Str() + (double) mgc * e.Mgc() + (double) def * e.Def() + (double) mdf * e.Mdf()) / (len * eLen) + e.Rare() / 1000.0;
			SignalSkill s = SignalSkill.findByID(e.Skill());
			if (sim > best && s != null) {
				best = sim;
				ret = s;
			}
		}
		return ret != null ? ret : SignalSkill.findByID(skillId);
	}

	/**
	 * The tool that raising stat from level lv costs: the tier's tool number stat, lv % 5 + 1 of
	 * them. Null at the level cap.
	 */
	public static GameDataMaterial getNeedMaterial(int stat, int lv) {
		if (lv >= LV_MAX) {
			return null;
		}
		GameDataMaterial d = new GameDataMaterial();
		d.setSignalId(TOOLS[lv / LV_TIER][stat].Id());
		d.setCt(lv % LV_TIER + 1);
		return d;
	}

	/**
	 * Spends the tools, raises the level and the stat by one and saves the equipment record
	 * (made if missing). False, with nothing changed, at the cap or when the tools are short.
	 */
	public static boolean upgrade(int stat, AppSystem sys, Context context) {
		GameDataMaterial need = getNeedMaterial(stat, getLv(sys, context));
		if (need == null) {
			return false;
		}
		GameDataMaterial have = GameDatabase.loadGameDataMaterial(need.getSignalId(), sys, context);
		if (have == null || have.getCt() < need.getCt()) {
			return false;
		}
		have.setCt(have.getCt() - need.getCt());
		GameDatabase.saveGameDataMaterial(have, sys, context);
		GameDataEquip e = loadEquip(sys, context);
		e.setLv(e.getC1() + 1);
		e.setC3(e.getC3() + UP_DIGIT[stat]);
		GameDatabase.saveGameDataEquip(e, sys, context);
		return true;
	}

	/**
	 * The quest equipment's record, made (Lv 0, no ups) and saved on first use so the party can
	 * equip it. initialEq2 has run on the result.
	 */
	public static GameDataEquip loadEquip(AppSystem sys, Context context) {
		GameDataEquip e = GameDatabase.loadGameDataEquip(EQUIP.Id(), sys, context);
		if (e == null) {
			e = new GameDataEquip();
			e.setSignalId(EQUIP.Id());
			e.setLv(0);
			GameDatabase.saveGameDataEquip(e, sys, context);
		}
		e.initialEq2(sys, context);
		return e;
	}
}
