package jp.co.lanrotra.gamedungeonquest2.game.data;

/**
 * One online event from the game server, stored as a game_data row:
 * c0 = type * 100000 + quest id (the row key), c1 = signed area, c2 = start, c3 = end (epoch seconds),
 * lock = open area * 100 + open quest (the progress at which it opens).
 * A negative area, stored as ~area (-1 for area 0), marks a raid that is not held, or a ticket
 * already handed out.
 */
public class GameDataOnlineEvent extends GameData {
	// 種類
	public static final int TYPE_AREA = 0;
	public static final int TYPE_SHORT = 1;
	public static final int TYPE_RAID = 2;
	public static final int TYPE_NOTICE = 3;

	private static final int KEY = 100000;

	public GameDataOnlineEvent() {
		super();
	}

	/**
	 * 保存データから
	 */
	public GameDataOnlineEvent(GameDataData db) {
		super(db);
	}

	public GameDataOnlineEvent(int type, int questId, int area, int start, int end, int openArea, int openQuest) {
		super();
		setC0(type * KEY + questId);
		setC1(area);
		setC2(start);
		setC3(end);
		setLock(openArea * 100 + openQuest);
	}

	public int getType() {
		return getC0() / KEY;
	}

	public int getQuestId() {
		return getC0() % KEY;
	}

	public int getArea() {
		return getC1();
	}

	public void setArea(int area) {
		setC1(area);
	}

	public int getStart() {
		return getC2();
	}

	public int getEnd() {
		return getC3();
	}

	public boolean isRaidEvent() {
		return getType() == TYPE_RAID;
	}

	public boolean isShortEvent() {
		return getType() == TYPE_SHORT;
	}

	public boolean isNotice() {
		return getType() == TYPE_NOTICE;
	}

	/**
	 * 開催時間内かどうか (start <= now < end)
	 */
	public boolean isEnableTime() {
		long now = now();
		return getStart() <= now && now < getEnd();
	}

	/**
	 * 進行状況で開放されているかどうか
	 */
	public boolean isEnableProgress(int progressArea, int progressQuest) {
		int openArea = getLock() / 100;
		int openQuest = getLock() % 100;
		return progressArea > openArea || (progressArea == openArea && progressQuest >= openQuest);
	}

	/**
	 * 終了までの残り秒数 (終了後は負)
	 */
	public long getRemainTime() {
		return getEnd() - now();
	}

	/**
	 * 残り時間のテキスト、終了後は空
	 */
	public String getRemainTimeStr() {
		long remain = getRemainTime();
		if (remain < 0) {
			return "";
		}
		long d = remain / 86400;
		long h = remain % 86400 / 3600;
		long m = remain % 3600 / 60;
		if (d > 0) {
			return d + "にち" + h + "じかん ";
		}
		if (h > 0) {
			return h + "じかん" + m + "ふん ";
		}
		return m + "ふん ";
	}

	public String getRemainTimeStr(String prefix) {
		return getRemainTime() < 0 ? "" : prefix + getRemainTimeStr();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
