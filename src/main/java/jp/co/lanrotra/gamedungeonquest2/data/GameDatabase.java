package jp.co.lanrotra.gamedungeonquest2.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActorData;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActorP;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameData;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.brironor.contents.common.system.AppSystem;

/**
 * The game's one SQLite database. Actors are rows of game_actor (GameTableActor); everything else
 * is rows of game_data_&lt;suffix&gt; tables (GameTableData, matched by c0):
 * status (c0 = field key, c1 = value), quest (c0 = quest id, c1 = wins), equip (c0 = SignalEquip
 * id, c1 = level, c2 = ex-skill id, lock = holder's actor id), material (c0 = SignalMaterial id,
 * c1 = count), event (GameDataOnlineEvent's own columns: c0 = type * 100000 + quest id), myset (c0 = no * 10 + slot 1..5,
 * c1 = actor id), role (c0 = actor id, c1 = role id).
 */
public class GameDatabase extends SQLiteOpenHelper {
	public static final String DB_NAME = "game.db";
	public static final int DB_VERSION = 1;

	public static final String SUFFIX_STATUS = "status";
	public static final String SUFFIX_QUEST = "quest";
	public static final String SUFFIX_EQUIP = "equip";
	public static final String SUFFIX_MATERIAL = "material";
	public static final String SUFFIX_EVENT = "event";
	public static final String SUFFIX_MYSET = "myset";
	public static final String SUFFIX_ROLE = "role";
	private static final String[] SUFFIXES = {SUFFIX_STATUS, SUFFIX_QUEST, SUFFIX_EQUIP, SUFFIX_MATERIAL, SUFFIX_EVENT, SUFFIX_MYSET, SUFFIX_ROLE};

	// status keys (c0)
	private static final int ST_ID = 1;
	private static final int ST_AP = 2;
	private static final int ST_MAX_AP = 3;
	private static final int ST_COIN = 4;
	private static final int ST_STONE = 5;
	private static final int ST_VER = 6;
	private static final int ST_LAST_STONE_AT = 7;
	private static final int ST_PROGRESS_AREA = 8;
	private static final int ST_PROGRESS_QUEST = 9;

	private static GameDatabase helper = null;
	private static Context helperContext = null;

	private GameDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(new GameTableActor().getCreateQuery());
		for (String s : SUFFIXES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS game_data_" + s + "(_id integer primary key autoincrement,c0,c1,c2,c3,lock)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static synchronized SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (helper == null || helperContext != app) {
			helper = new GameDatabase(app);
			helperContext = app;
		}
		return helper.getWritableDatabase();
	}

	/**
	 * @return the open game database every loader and saver uses (callers do not close it)
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		return db(context);
	}

	// ---------------------------------------------------
	// status

	/**
	 * @return the stored status, or null before the first save
	 */
	public static GameStatus loadGameStatus(AppSystem sys, Context context) {
		SQLiteDatabase db = db(context);
		GameTableData t = new GameTableData();
		List<GameData> rows = t.loadGameDataFor(SUFFIX_STATUS, -1, sys, db);
		if (rows == null) {
			return null;
		}
		GameStatus s = new GameStatus();
		for (GameData r : rows) {
			int v = r.getC1();
			switch (r.getC0()) {
				case ST_ID: s.setId(v); break;
				case ST_AP: s.setAp(v); break;
				case ST_MAX_AP: s.setMaxAp(v); break;
				case ST_COIN: s.setCoin(v); break;
				case ST_STONE: s.setStone(v); break;
				case ST_VER: s.setVer(v); break;
				case ST_LAST_STONE_AT: s.setLastStoneAt(v); break;
				case ST_PROGRESS_AREA: s.setProgressArea(v); break;
				case ST_PROGRESS_QUEST: s.setProgressQuest(v); break;
				default: break;
			}
		}
		List<GameData> quests = t.loadGameDataFor(SUFFIX_QUEST, -1, sys, db);
		if (quests != null) {
			for (GameData r : quests) {
				s.setWins(r.getC0(), r.getC1());
			}
		}
		s.takeChangedWins();
		return s;
	}

	/**
	 * Writes every status field and the quest wins changed since the last save.
	 */
	public static void saveGameStatus(GameStatus s, AppSystem sys, Context context) {
		SQLiteDatabase db = db(context);
		GameTableData t = new GameTableData();
		int[][] fields = {
				{ST_ID, s.getId()}, {ST_AP, s.getAp()}, {ST_MAX_AP, s.getMaxAp()}, {ST_COIN, s.getCoin()},
				{ST_STONE, s.getStone()}, {ST_VER, s.getVer()}, {ST_LAST_STONE_AT, s.getLastStoneAt()},
				{ST_PROGRESS_AREA, s.getProgressArea()}, {ST_PROGRESS_QUEST, s.getProgressQuest()}};
		db.beginTransaction();
		try {
			for (int[] f : fields) {
				GameData d = new GameData();
				d.setC0(f[0]);
				d.setC1(f[1]);
				t.saveFor(SUFFIX_STATUS, d, true, sys, db);
			}
			for (int questId : s.takeChangedWins()) {
				GameData d = new GameData();
				d.setC0(questId);
				d.setC1(s.getWins(questId));
				t.saveFor(SUFFIX_QUEST, d, true, sys, db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------
	// actors

	/**
	 * @return every stored actor, or null when there is none
	 */
	public static List<GameListActor> loadGameListActors(AppSystem sys, Context context) {
		return new GameTableActor().loadGameListActors(-1, sys, context, db(context));
	}

	/**
	 * @return the party (POS1..POS5 in that order); empty when nobody is placed
	 */
	public static List<GameBattleActorP> loadGameBattleActors(AppSystem sys, Context context) {
		List<GameBattleActorP> all = new GameTableActor().loadGameBattleActors(-1, sys, context, db(context));
		List<GameBattleActorP> party = new ArrayList<GameBattleActorP>();
		if (all != null) {
			for (GameBattleActorP a : all) {
				if (a.getPosition() != null && a.getPosition() != SignalPosition.NONE) {
					party.add(a);
				}
			}
		}
		Collections.sort(party, new Comparator<GameBattleActorP>() {
			public int compare(GameBattleActorP o1, GameBattleActorP o2) {
				return o1.getPosition().ordinal() - o2.getPosition().ordinal();
			}
		});
		return party;
	}

	/**
	 * Updates the actor's row, or inserts a new one when its id is not stored (id -1).
	 */
	public static void saveGameActor(GameActorData data, AppSystem sys, Context context) {
		new GameTableActor().save(data, true, sys, db(context));
	}

	// ---------------------------------------------------
	// equipment

	/**
	 * @return the saved equipment with this SignalEquip id, or null when it was never made
	 */
	public static GameDataEquip loadGameDataEquip(int equipId, AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_EQUIP, equipId, sys, db(context));
		return rows == null ? null : new GameDataEquip(rows.get(0));
	}

	/**
	 * @return every saved equipment (empty when none)
	 */
	public static List<GameDataEquip> loadGameDataEquips(AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_EQUIP, -1, sys, db(context));
		List<GameDataEquip> list = new ArrayList<GameDataEquip>();
		if (rows != null) {
			for (GameData r : rows) {
				list.add(new GameDataEquip(r));
			}
		}
		return list;
	}

	public static void saveGameDataEquip(GameDataEquip data, AppSystem sys, Context context) {
		new GameTableData().saveFor(SUFFIX_EQUIP, data, true, sys, db(context));
	}

	// ---------------------------------------------------
	// materials

	/**
	 * @return the held material with this SignalMaterial id, or null when there is no record
	 */
	public static GameDataMaterial loadGameDataMaterial(int materialId, AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_MATERIAL, materialId, sys, db(context));
		return rows == null ? null : new GameDataMaterial(rows.get(0));
	}

	/**
	 * @return every material record (empty when none)
	 */
	public static List<GameDataMaterial> loadGameDataMaterials(AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_MATERIAL, -1, sys, db(context));
		List<GameDataMaterial> list = new ArrayList<GameDataMaterial>();
		if (rows != null) {
			for (GameData r : rows) {
				list.add(new GameDataMaterial(r));
			}
		}
		return list;
	}

	public static void saveGameDataMaterial(GameDataMaterial data, AppSystem sys, Context context) {
		new GameTableData().saveFor(SUFFIX_MATERIAL, data, true, sys, db(context));
	}

	// ---------------------------------------------------
	// online events

	/**
	 * @return the stored online events, or null when there is none
	 */
	public static List<GameDataOnlineEvent> loadGameDataOnlineEvents(AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_EVENT, -1, sys, db(context));
		if (rows == null) {
			return null;
		}
		List<GameDataOnlineEvent> list = new ArrayList<GameDataOnlineEvent>();
		for (GameData r : rows) {
			list.add(new GameDataOnlineEvent(r));
		}
		return list;
	}

	public static void saveGameDataOnlineEvent(GameDataOnlineEvent data, AppSystem sys, Context context) {
		new GameTableData().saveFor(SUFFIX_EVENT, data, true, sys, db(context));
	}

	// ---------------------------------------------------
	// party line-ups and roles

	/**
	 * @return the actor ids of line-up no for POS1..POS5 (0 = empty slot; all 0 when never saved)
	 */
	public static int[] loadGameDataMyset(int no, AppSystem sys, Context context) {
		int[] ids = new int[5];
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_MYSET, -1, sys, db(context));
		if (rows != null) {
			for (GameData r : rows) {
				int slot = r.getC0() - no * 10;
				if (slot >= 1 && slot <= 5) {
					ids[slot - 1] = r.getC1();
				}
			}
		}
		return ids;
	}

	public static void saveGameDataMyset(int no, int[] actorIds, AppSystem sys, Context context) {
		SQLiteDatabase db = db(context);
		GameTableData t = new GameTableData();
		for (int i = 0; i < 5; i++) {
			GameData d = new GameData();
			d.setC0(no * 10 + i + 1);
			d.setC1(i < actorIds.length ? actorIds[i] : 0);
			t.saveFor(SUFFIX_MYSET, d, true, sys, db);
		}
	}

	/**
	 * @return the role id of the actor, 0 when none is saved
	 */
	public static int loadGameDataRole(int actorId, AppSystem sys, Context context) {
		List<GameData> rows = new GameTableData().loadGameDataFor(SUFFIX_ROLE, actorId, sys, db(context));
		return rows == null ? 0 : rows.get(0).getC1();
	}

	public static void saveGameDataRole(int actorId, int roleId, AppSystem sys, Context context) {
		GameData d = new GameData();
		d.setC0(actorId);
		d.setC1(roleId);
		new GameTableData().saveFor(SUFFIX_ROLE, d, true, sys, db(context));
	}

	// ---------------------------------------------------
	// save transfer

	/**
	 * Deletes every actor and every game_data row (status included).
	 */
	public static void deleteAll(AppSystem sys, Context context) {
		SQLiteDatabase db = db(context);
		new GameTableActor().deleteAll(sys, db);
		GameTableData t = new GameTableData();
		for (String s : SUFFIXES) {
			t.deleteAllFor(s, sys, db);
		}
	}
}
