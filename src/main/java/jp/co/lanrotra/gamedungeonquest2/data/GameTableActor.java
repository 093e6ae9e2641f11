/*
 * Stores actors in the game_actor table, one row per actor holding model signal, position ordinal,
 * level, equipment and skill text. loadData reads rows into LoadData records, which
 * loadGameListActors and loadGameBattleActors turn into list or battle actors through
 * ActorUtil.adjustActorData; save writes one actor by id, and deleteAll empties the table. Each
 * load and save first creates the table if needed, and a failure is retried once after a 200 ms
 * pause.
 */
package jp.co.lanrotra.gamedungeonquest2.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActorData;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActorP;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;
import jp.brironor.contents.common.system.AppSystem;

public class GameTableActor extends GameTable {
	@Override
	public String getTableName() {
		return "game_actor";
	}
	
	@Override
	public String getKeyName() {
		return "_id";
	}
	
	@Override
	public String[] getFields() {
		String[] f = {"signal", "position", "lv", "equip", "skill"};
		return f;
	}
	
	private List<LoadData> loadData(int Id, boolean Recursive, AppSystem system, SQLiteDatabase database) {
		List<LoadData> result = null;
		Cursor c = null;
		try {
			database.execSQL(getCreateQuery());
			// A negative id selects every row; otherwise only the row with that _id.
			if (Id < 0) {
				c = database.rawQuery(getSelectQuery(), null);
			} else {
				c = database.rawQuery(getSelectQuery(Id), null);
			}
			if (c == null) {
				result = null;
			} else {
				// Column indexes follow the CREATE order under SELECT *: 0 _id, 1 signal, 2
				// position, 3 lv, 4 equip, 5 skill.
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); ++i) {
					LoadData t = new LoadData();
					t.id = Integer.valueOf(c.getString(0));
					t.model = SignalActorModel.findBySignal(c.getString(1));
					// Position is kept as an enum ordinal, so reordering the SignalPosition
					// constants would remap stored rows.
					t.position = SignalPosition.findByOrdinal(Integer.valueOf(c.getString(2)));
					t.lv = Integer.valueOf(c.getString(3));
					t.equip = c.getString(4);
					t.skill = c.getString(5);
					// The list is created on the first row, so an empty result gives null rather
					// than an empty list, and both load methods return that null unchanged.
					if (result == null) {
						result = new ArrayList<>();
					}
					result.add(t);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			system.exceptionStack().stack(e);
			if (Recursive) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					system.exceptionStack().stack(e);
				}
				// The retry's result replaces anything read before the failure.
				result = loadData(Id, false, system, database);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	public List<GameListActor> loadGameListActors(int Id, AppSystem system, Context context, SQLiteDatabase database) {
		List<LoadData> list = loadData(Id, true, system, database);
		if (list == null) {
			return null;
		}
		
		List<GameListActor> result = null;
		for (LoadData t : list) {
			GameListActor a = new GameListActor(t.model, system, context);
			ActorUtil.adjustActorData(a, t.model, t.id, t.position, t.lv, t.equip, t.skill);
			if (result == null) {
				result = new ArrayList<>();
			}
			result.add(a);
		}
		return result;
	}
	
	public List<GameBattleActorP> loadGameBattleActors(int Id, AppSystem system, Context context, SQLiteDatabase database) {
		List<LoadData> list = loadData(Id, true, system, database);
		if (list == null) {
			return null;
		}
		
		List<GameBattleActorP> result = null;
		for (LoadData t : list) {
			GameBattleActorP a = new GameBattleActorP(t.model, system, context);
			ActorUtil.adjustActorData(a, t.model, t.id, t.position, t.lv, t.equip, t.skill);
			if (result == null) {
				result = new ArrayList<>();
			}
			result.add(a);
		}
		return result;
	}
	
	public void save(GameActorData data, boolean Recursive, AppSystem system, SQLiteDatabase database) {
		Cursor c = null;
		try {
			String[] values = new String[getFields().length];
			values[0] = data.getModelSignal();
			// Numbers are stored as decimal text, e.g. level 12 becomes "12"; the order of values
			// must match getFields.
			values[1] = String.format("%d", data.getPosition().ordinal());
			values[2] = String.format("%d", data.getLv());
			values[3] = data.getEquip();
			values[4] = data.getSkill();
			
			database.execSQL(getCreateQuery());
			// An existing row with this _id is updated; otherwise a new row is inserted and its
			// _id comes from the autoincrement key.
			c = database.rawQuery(getSelectQuery(data.getId()), null);
			if (c != null && c.getCount() > 0) {
				database.execSQL(getUpdateQuery(data.getId(), values));
			} else {
				database.execSQL(getInsertQuery(data.getId(), values));
			}
		} catch (Exception e) {
			system.exceptionStack().stack(e);
			if (Recursive) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					system.exceptionStack().stack(e);
				}
				save(data, false, system, database);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void deleteAll(AppSystem system, SQLiteDatabase database) {
		try {
			// Unlike load and save, this neither creates the table first nor retries; any failure
			// is only stacked.
			database.execSQL(getDeleteAllQuery());
			database.execSQL(getResetAutoIncrementQuery());
		} catch (Exception e) {
			system.exceptionStack().stack(e);
		}
	}
	
	/**
	 * 各データを格納
	 * 
	 */
	private class LoadData {
		public int id;
		public SignalActorModel model;
		public SignalPosition position;
		public int lv;
		public String equip;
		public String skill;
	}
}
