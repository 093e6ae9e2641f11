package jp.co.lanrotra.gamedungeonquest2.game.status;

import android.content.Context;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.brironor.contents.common.system.AppSystem;

/**
 * The player's status: AP, coins, luna stones, version and progress. Progress is the current
 * area (0..15) and the highest open quest in it (1..9, 10 = the last area's frontier); each quest
 * counts its wins up to WINS_CLEAR (shown 1/5..5/5, then CLEARED).
 */
public class GameStatus {
	/** one AP grows back every 3 minutes */
	public static final long AP_RECOVER_MS = 3 * 60 * 1000L;
	/** max AP at the start and its gain per area passed */
	public static final int AP_BASE = 200;
	public static final int AP_PER_AREA = 20;
	/** wins that clear a quest */
	public static final int WINS_CLEAR = 5;

	private int id = 0;
	private int ap = 0;
	private int maxAp = 0;
	private int coin = 0;
	private int stone = 0;
	private int ver = 0;
	private int lastStoneAt = 0;
	private int progressArea = 0;
	private int progressQuest = 1;
	private final Map<Integer, Integer> wins = new LinkedHashMap<Integer, Integer>();
	private final Set<Integer> changedWins = new HashSet<Integer>();
	private int shownAp = -1;
	private int shownMaxAp = -1;

	public GameStatus() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAp() {
		return ap;
	}

	public void setAp(int ap) {
		this.ap = ap;
	}

	public int getMaxAp() {
		return maxAp;
	}

	public void setMaxAp(int maxAp) {
		this.maxAp = maxAp;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getStone() {
		return stone;
	}

	public void setStone(int stone) {
		this.stone = stone;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getLastStoneAt() {
		return lastStoneAt;
	}

	public void setLastStoneAt(int lastStoneAt) {
		this.lastStoneAt = lastStoneAt;
	}

	public int getProgressArea() {
		return progressArea;
	}

	public void setProgressArea(int progressArea) {
		this.progressArea = progressArea;
	}

	public int getProgressQuest() {
		return progressQuest;
	}

	public void setProgressQuest(int progressQuest) {
		this.progressQuest = progressQuest;
	}

	/**
	 * @return the max AP the progress allows: AP_BASE + AP_PER_AREA per area passed
	 */
	public int getMaxApForProgress() {
		return AP_BASE + AP_PER_AREA * progressArea;
	}

	/**
	 * @return today as yyyymmdd
	 */
	public static int getNowValue() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Starts the AP clock now (AP grows back from this time).
	 */
	public void saveApUpdatedAt(Context context) {
		GameSharedPreferences.saveApUpdatedAt(System.currentTimeMillis(), context);
	}

	/**
	 * Pays AP for a quest; a full bar starts the AP clock first.
	 */
	public void useAp(int cost, Context context) {
		if (ap >= maxAp) {
			saveApUpdatedAt(context);
		}
		ap = Math.max(0, ap - cost);
	}

	/**
	 * Called every frame: adds one AP per AP_RECOVER_MS since the AP clock up to max AP, moves the
	 * clock on and saves the status when AP grew, and shows AP on the bar when it changed. While AP
	 * is full the clock is kept at most one period old.
	 */
	public void saveAp(DrawableStatus status, AppSystem sys, Context context) {
		long now = System.currentTimeMillis();
		long at = GameSharedPreferences.loadApUpdatedAt(now, context);
		if (at > now) {
			at = now;
			GameSharedPreferences.saveApUpdatedAt(at, context);
		}
		long n = (now - at) / AP_RECOVER_MS;
		if (ap >= maxAp) {
			if (n > 0) {
				GameSharedPreferences.saveApUpdatedAt(now, context);
			}
		} else if (n > 0) {
			ap = (int) Math.min(maxAp, ap + n);
			GameSharedPreferences.saveApUpdatedAt(ap >= maxAp ? now : at + n * AP_RECOVER_MS, context);
			GameDatabase.saveGameStatus(this, sys, context);
		}
		if (ap != shownAp || maxAp != shownMaxAp) {
			shownAp = ap;
			shownMaxAp = maxAp;
			status.setAP(ap, maxAp, sys);
		}
	}

	/**
	 * @return the wins counted for a quest (0..WINS_CLEAR)
	 */
	public int getWins(int questId) {
		Integer w = wins.get(questId);
		return w == null ? 0 : w;
	}

	public void setWins(int questId, int value) {
		wins.put(questId, value);
		changedWins.add(questId);
	}

	/**
	 * @return the quest ids whose wins changed since the last call (GameDatabase saves only these)
	 */
	public Set<Integer> takeChangedWins() {
		Set<Integer> r = new HashSet<Integer>(changedWins);
		changedWins.clear();
		return r;
	}

	/**
	 * @return true until the quest is cleared
	 */
	public boolean isNew(SignalQuest quest) {
		return getWins(quest.Id()) < WINS_CLEAR;
	}

	/**
	 * @return the wins so far (0 shows "1/5")
	 */
	public int getProgressNoFor(SignalQuest quest) {
		return getWins(quest.Id());
	}

	/**
	 * @return true when the boss appears: the last fight before the clear, and every fight after
	 */
	public boolean isBoss(SignalQuest quest) {
		return getWins(quest.Id()) >= WINS_CLEAR - 1;
	}

	/**
	 * Counts a win. Clearing the quest at the progress point opens the next quest, and clearing
	 * quest 9 opens the next area (in the last area its frontier quest). Max AP follows on the next
	 * start of SceneMain (getMaxApForProgress).
	 * @return 0 nothing opened, 1 the next quest opened, 2 the next area opened
	 */
	public int addProgress(SignalQuest quest) {
		int w = getWins(quest.Id());
		if (w >= WINS_CLEAR) {
			return 0;
		}
		setWins(quest.Id(), w + 1);
		if (w + 1 < WINS_CLEAR || quest.Id() >= 1000 || quest.Area() != progressArea || quest.Quest() != progressQuest) {
			return 0;
		}
		if (progressQuest < 9) {
			progressQuest++;
			return 1;
		}
		if (progressQuest == 9 && !SignalQuest.findByArea(progressArea + 1).isEmpty()) {
			progressArea++;
			progressQuest = 1;
			return 2;
		}
		if (progressQuest == 9) {
			progressQuest = 10;
			return 1;
		}
		return 0;
	}
}
