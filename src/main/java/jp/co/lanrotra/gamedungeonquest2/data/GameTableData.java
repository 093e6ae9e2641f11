/*
 * Keeps rows of five integers (c0 to c3 and lock) in one table per suffix, named
 * game_data_<suffix>, so callers choose the table by the suffix they pass. Rows are looked up and
 * updated by their c0 value, not by the _id key: loadGameDataFor reads them as GameData, saveFor
 * writes a GameDataData as an upsert on c0, and deleteAllFor empties the table and resets its key
 * counter. The private query builders follow those in GameTable but use the suffixed name and the
 * c0 match. Load and save create the table first if it is missing.
 */
package jp.co.lanrotra.gamedungeonquest2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.game.data.GameData;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataData;
import jp.brironor.contents.common.system.AppSystem;

public class GameTableData extends GameTable {
	@Override
	public String getTableName() {
		return "game_data";
	}
	
	@Override
	public String getKeyName() {
		return "_id";
	}
	
	@Override
	public String[] getFields() {
		String[] f = {"c0", "c1", "c2", "c3", "lock"};
		return f;
	}
	
	/**
	 * テーブル名の作成
	 * 
	 * @param suffix
	 * @return
	 */
	private String getTableNameFor(String suffix) {
		// For suffix item this gives game_data_item.
		return getTableName() + "_" + suffix;
	}
	
	private List<LoadData> loadDataFor(String suffix, int id, boolean recursive, AppSystem appSystem, SQLiteDatabase database) {
		List<LoadData> result = null;
		Cursor cursor = null;
		try {
			database.execSQL(getCreateQueryFor(suffix));
			// A negative id reads the whole table; otherwise id is matched against c0, so it is a
			// c0 value, not an _id.
			if (id < 0) {
				cursor = database.rawQuery(getSelectQueryFor(suffix), null);
			} else {
				cursor = database.rawQuery(getSelectQueryFor(suffix, id), null);
			}
			if (cursor == null) {
				result = null;
			} else {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); ++i) {
					LoadData t = new LoadData();
					// Column 0 is the autoincrement _id and columns 1 to 5 follow getFields;
					// Integer.valueOf throws on a non-numeric cell, which sends the load into the
					// retry path.
					t.id = Integer.valueOf(cursor.getString(0));
					t.c0 = Integer.valueOf(cursor.getString(1));
					t.c1 = Integer.valueOf(cursor.getString(2));
					t.c2 = Integer.valueOf(cursor.getString(3));
					t.c3 = Integer.valueOf(cursor.getString(4));
					t.lock = Integer.valueOf(cursor.getString(5));
					// The list is created on the first row, so an empty table gives null, which
					// loadGameDataFor returns as is.
					if (result == null) {
						result = new ArrayList<>();
					}
					result.add(t);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			appSystem.exceptionStack().stack(e);
			if (recursive) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					appSystem.exceptionStack().stack(e);
				}
				// Unlike saveFor, the first failure is stacked before the retry, and the retry's
				// result replaces any rows read before it.
				result = loadDataFor(suffix, id, false, appSystem, database);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public List<GameData> loadGameDataFor(String suffix, int id, AppSystem appSystem, SQLiteDatabase database) {
		List<LoadData> list = loadDataFor(suffix, id, true, appSystem, database);
		if (list == null) {
			return null;
		}
		
		List<GameData> result = null;
		for (LoadData t : list) {
			GameData d = new GameData();
			d.setId(t.id);
			d.setC0(t.c0);
			d.setC1(t.c1);
			d.setC2(t.c2);
			d.setC3(t.c3);
			d.setLock(t.lock);
			if (result == null) {
				result = new ArrayList<>();
			}
			result.add(d);
		}
		return result;
	}
	
	/**
	 * Updates every row with the same c0, otherwise inserts one. A failure is retried once after
	 * 200 ms; it is stacked only if that sleep is interrupted, and a failure of the retry always is.
	 */
	public void saveFor(String suffix, GameDataData data, boolean recursive, AppSystem appSystem, SQLiteDatabase database) {
		Cursor c = null;
		try {
			String[] values = new String[getFields().length];
			// Each value is formatted with %d, so c0 5 becomes "5" and is stored as quoted text.
			values[0] = String.format("%d", data.getC0());
			values[1] = String.format("%d", data.getC1());
			values[2] = String.format("%d", data.getC2());
			values[3] = String.format("%d", data.getC3());
			values[4] = String.format("%d", data.getLock());
			
			database.execSQL(getCreateQueryFor(suffix));
			// For c0 5 this runs SELECT * FROM game_data_<suffix> WHERE c0='5', and its row count
			// decides between UPDATE and INSERT.
			c = database.rawQuery(getSelectQueryFor(suffix, data.getC0()), null);
			if (c != null && c.getCount() > 0) {
				database.execSQL(getUpdateQueryFor(suffix, data.getC0(), values));
			} else {
				database.execSQL(getInsertQueryFor(suffix, values));
			}
		} catch (Exception e) {
			if (recursive) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					appSystem.exceptionStack().stack(e);
				}
				saveFor(suffix, data, false, appSystem, database);
			} else {
				appSystem.exceptionStack().stack(e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void deleteAllFor(String suffix, AppSystem appSystem, SQLiteDatabase database) {
		try {
			database.execSQL(getDeleteAllQueryFor(suffix));
			// Removing the sqlite_sequence row restarts _id numbering for this suffix's table
			// only; failures are stacked, not retried, and the table is not created first.
			database.execSQL(getResetAutoIncrementQueryFor(suffix));
		} catch (Exception e) {
			appSystem.exceptionStack().stack(e);
		}
	}
	
	/**
	 * CREATE TABLEクエリの取得
	 * 
	 * @param suffix
	 * @return
	 */
	private String getCreateQueryFor(String suffix) {
		String query = "CREATE TABLE IF NOT EXISTS " + getTableNameFor(suffix);
		query += "(";
		query += getKeyName() + " integer primary key autoincrement";
		for (String t : getFields()) {
			query += "," + t;
		}
		query += ")";
		return query;
	}
	
	/**
	 * SELECTクエリの取得
	 * 
	 * @param suffix
	 * @return
	 */
	private String getSelectQueryFor(String suffix) {
		return "SELECT * FROM " + getTableNameFor(suffix);
	}
	
	/**
	 * SELECTクエリの取得
	 * 
	 * @param suffix
	 * @param id
	 * @return
	 */
	private String getSelectQueryFor(String suffix, int id) {
		// c0 is compared with a quoted value, matching the quoted text that the insert and update
		// builders store.
		return "SELECT * FROM " + getTableNameFor(suffix) + " WHERE c0='" + id + "'";
	}
	
	/**
	 * INSERTクエリの取得
	 * 
	 * @param suffix
	 * @param values
	 * @return
	 */
	private String getInsertQueryFor(String suffix, String...values) {
		String query = "INSERT INTO " + getTableNameFor(suffix);
		query += " (";
		String glue = "";
		for (String f : getFields()) {
			query += glue + f;
			glue = ",";
		}
		query += ")";
		query += " VALUES(";
		glue = "";
		for (String v : values) {
			// Values go in between quotes as given, in field order.
			query += glue + "'" + v + "'";
			glue = ",";
		}
		query += ")";
		return query;
	}
	
	/**
	 * UPDATEクエリの取得
	 * 
	 * @param suffix
	 * @param id
	 * @param values
	 * @return
	 */
	private String getUpdateQueryFor(String suffix, int id, String...values) {
		String query = "UPDATE " + getTableNameFor(suffix);
		query += " SET ";
		String[] fields = getFields();
		for (int i = 0; i < fields.length; ++i) {
			if (i >= values.length) {
				break;
			}
			if (i != 0) {
				query += ",";
			}
			// c0 is part of the SET list too, set to values[0] while WHERE matches the id
			// argument; since saveFor passes data.getC0() for both, the key stays the same.
			query += fields[i] + "='" + values[i] + "'";
		}
		query += " WHERE c0='" + id + "'";
		return query;
	}
	
	/**
	 * DELETEクエリの取得
	 * 
	 * @param suffix
	 * @return
	 */
	private String getDeleteAllQueryFor(String suffix) {
		return "DELETE FROM " + getTableNameFor(suffix);
	}
	
	/**
	 * AUTO_INCREMENTリセットクエリの取得
	 * 
	 * @param suffix
	 * @return
	 */
	private String getResetAutoIncrementQueryFor(String suffix) {
		return "DELETE FROM sqlite_sequence WHERE name='" + getTableNameFor(suffix) + "'";
	}
	
	/**
	 * 各データを格納
	 * 
	 */
	private class LoadData {
		public int id;
		public int c0;
		public int c1;
		public int c2;
		public int c3;
		public int lock;
	}
}
