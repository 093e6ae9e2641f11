package jp.co.lanrotra.gamedungeonquest2.game;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.brironor.contents.common.system.AppSystem;

/**
 * イベントクエスト「うず」: its quests Q20001 to Q20007, the ticket, the drop tables and the
 * older event equipment that shop 0 offers for this event's materials.
 */
public class GameEventQuest {
	/** イベントチケット */
	public static final SignalMaterial TICKET = SignalMaterial.E1;
	/** Symbol position on the 480x800 map. */
	public static final PointF POS = new PointF(96, 640);

	/**
	 * The two material families of this event, as {common1, rare1, common2, rare2}. They are what
	 * the rank 0 equipment (E4025, E4026, E4033, E4034) is built from.
	 */
	private static final int[][] FAMILY = {
		{21055, 21056, 21057, 21058},
		{21071, 21072, 21073, 21074},
	};
	/** Indexes into a family per quest 1..7; get(ids, 50) takes the earlier entries more often. */
	private static final int[][] NORMAL = {{0, 2}, {0, 2}, {0, 2}, {2, 0}, {2, 0}, {2, 0}, {2, 0, 1}};
	private static final int[][] BOSS = {{2, 1}, {2, 1}, {2, 1}, {1, 2, 3}, {1, 2, 3}, {1, 2, 3}, {1, 3, 2}};

	private static final SignalQuest[] QUESTS = {
		SignalQuest.Q20001, SignalQuest.Q20002, SignalQuest.Q20003, SignalQuest.Q20004,
		SignalQuest.Q20005, SignalQuest.Q20006, SignalQuest.Q20007,
	};

	public static List<SignalQuest> getQuestList(Context context) {
		List<SignalQuest> list = new ArrayList<SignalQuest>();
		for (SignalQuest q : QUESTS) {
			list.add(q);
		}
		return list;
	}

	/**
	 * Never empty. boss picks the boss table, family picks one of the two material families.
	 */
	public static int[] getMaterialList(int questID, boolean boss, boolean family) {
		int q = Math.max(1, Math.min(QUESTS.length, questID)) - 1;
		int[] f = FAMILY[family ? 0 : 1];
		int[] idx = boss ? BOSS[q] : NORMAL[q];
		int[] ret = new int[idx.length];
		for (int i = 0; i < idx.length; i++) {
			ret[i] = f[idx[i]];
		}
		return ret;
	}

	/**
	 * A missed roll drops nothing in this event.
	 */
	public static SignalMaterial getNullMaterial() {
		return null;
	}

	/**
	 * Older event equipment: rank -1 rows with ids 4001 to 4999.
	 */
	private static boolean isOld(SignalEquip e) {
		return e != null && e.Rank() == -1 && e.Id() >= 4001 && e.Id() <= 4999;
	}

	/**
	 * Appends the older event equipment the player has already made, so it can still be
	 * upgraded in shop 0.
	 */
	public static void addOldDevelops(List<SignalEquip> list, AppSystem sys, Context context) {
		for (SignalEquip e : SignalEquip.values()) {
			if (!isOld(e) || list.contains(e)) continue;
			if (GameDatabase.loadGameDataEquip(e.Id(), sys, context) != null) {
				list.add(e);
			}
		}
	}

	/**
	 * Older event equipment is built from this event's materials (same shape as Material1 /
	 * Material2: Lv 0 needs 5 commons, later levels also one rare). Anything else gives null.
	 */
	public static List<int[]> getOldMaterials(GameDataEquip equip) {
		SignalEquip e = SignalEquip.findByID(equip.getSignalId());
		if (!isOld(e)) {
			return null;
		}
		// Rarity bands up to 5, 7, 12 and above take the pairs in order: 21055/21056,
		// 21057/21058, 21071/21072 and 21073/21074.
		int band = e.Rare() <= 5 ? 0 : e.Rare() <= 7 ? 1 : e.Rare() <= 12 ? 2 : 3;
		int[] f = FAMILY[band / 2];
		int c = (band % 2) * 2;
		List<int[]> ret = new ArrayList<int[]>();
		ret.add(new int[]{f[c], 5});
		if (equip.getLv() > 0) {
			ret.add(new int[]{f[c + 1], 1});
		}
		return ret;
	}
}
