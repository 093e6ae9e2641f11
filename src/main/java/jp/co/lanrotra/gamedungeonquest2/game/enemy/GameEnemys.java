package jp.co.lanrotra.gamedungeonquest2.game.enemy;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;

/**
 * The enemies of each quest as SignalActorModel ids. An area's enemies are E(100 + 20 * area +
 * slot): slots 1, 2, 3 the normal enemies of type 0, 1, 2, slot 10 the boss, 12 the guardian that
 * carries the area's rare key drop (quest 9 boss, frontier enemy), 13 the frontier boss.
 */
public class GameEnemys {
	private static final int[] JUWEL = {4, 7, 10, 53, 70, 82, 94, 104, 104};
	private static final int[] LIFE = {18, 74, 87, 88, 89, 108};
	private static final int[] KEY = {21, 24, 27, 56, 73, 85, 97, 107};
	private static final int[] COLOSSEUM = {30, 31, 32, 33, 34, 35, 42, 43, 44, 64, 65, 66, 67, 76, 77, 78, 79};
	private static final int[] GOBLIN = {39, 45, 49, 50, 61, 62, 101};
	private static final int[] UZU = {3, 6, 10, 13, 16, 19, 19};

	/**
	 * @param boss false: the normal enemies, true: the boss ids
	 * @return never null; every id resolves through SignalActorModel.findByID
	 */
	public static int[] getEnemys(SignalQuest quest, boolean boss) {
		int id = quest.Id();
		if (id < 1000) {
			int a = quest.Area();
			int b = 100 + 20 * a;
			if (quest.Quest() == 10) {
				return boss ? new int[]{b + 13} : new int[]{b + 1, b + 2, b + 3, b + 12};
			}
			if (quest.Quest() == 9) {
				if (!boss) {
					return new int[]{b + 1, b + 2, b + 3};
				}
				// rank 6 and rank 8 keys also drop from these
				if (a == 5) {
					return new int[]{b + 10, b + 12, 199, 205};
				}
				if (a == 7) {
					return new int[]{b + 10, b + 12, 251};
				}
				return new int[]{b + 10, b + 12};
			}
			return boss ? new int[]{b + 10} : rotate(b, quest.Quest());
		}
		if (id >= 1001 && id <= 1007) {
			return boss ? area(id - 1001 + 5, 10) : x(14, 15, 16);
		}
		if (id >= 2001 && id <= 2009) {
			return boss ? x(JUWEL[id - 2001]) : rotate(100 + 20 * (id - 2001), 1);
		}
		if (id >= 3001 && id <= 3006) {
			return boss ? x(LIFE[id - 3001]) : rotate(100 + 20 * (id - 3001) * 2, 2);
		}
		if (id >= 4001 && id <= 4008) {
			return boss ? x(KEY[id - 4001]) : rotate(100 + 20 * (id - 4001) * 2, 3);
		}
		if (id >= 5001 && id <= 5010) {
			int i = (id - 5001) * 3 % COLOSSEUM.length;
			return boss ? x(COLOSSEUM[(i + 3) % COLOSSEUM.length], COLOSSEUM[(i + 4) % COLOSSEUM.length])
					: x(COLOSSEUM[i], COLOSSEUM[(i + 1) % COLOSSEUM.length], COLOSSEUM[(i + 2) % COLOSSEUM.length]);
		}
		if (id >= 5011 && id <= 5013) {
			return boss ? new int[]{SignalActorModel.E245.Id(), SignalActorModel.E253.Id()}
					: new int[]{SignalActorModel.E236.Id(), SignalActorModel.E239.Id(), SignalActorModel.E242.Id()};
		}
		if (id >= 6001 && id <= 6011) {
			return boss ? x(GOBLIN[(id - 6001) % GOBLIN.length]) : rotate(100 + 20 * (id - 6001), 1);
		}
		if (id == 6501) {
			return x(58);
		}
		if (id >= 10001 && id <= 10014) {
			// the raid boss alone
			return new int[]{900 + (id - 10000)};
		}
		if (id >= 20001 && id <= 20007) {
			return boss ? new int[]{800 + UZU[id - 20001]} : rotate(100 + 20 * 2 * (id - 20001), id);
		}
		if (id >= 30001) {
			int k = (id - 30001) / 100;
			int s = (id - 30001) % 100;
			int b = 100 + 20 * Math.min(15, k * 4 + s);
			return boss ? new int[]{b + 10} : rotate(b, s + 1);
		}
		// tec quest, Q6502 and any other: the first area's enemies
		return boss ? area(0, 10) : rotate(100, quest.Quest());
	}

	/** the three normal enemies of the area with base b, in an order that turns with n */
	private static int[] rotate(int b, int n) {
		int[] r = new int[3];
		for (int i = 0; i < 3; i++) {
			r[i] = b + 1 + (i + n) % 3;
		}
		return r;
	}

	private static int[] area(int area, int slot) {
		return new int[]{100 + 20 * Math.min(15, area) + slot};
	}

	/** ids of X models */
	private static int[] x(int... n) {
		int[] r = new int[n.length];
		for (int i = 0; i < n.length; i++) {
			r[i] = 600 + n[i];
		}
		return r;
	}
}
