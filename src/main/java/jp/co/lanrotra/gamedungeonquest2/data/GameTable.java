/*
 * Base for SQLite tables: a subclass names the table, its key column and its data columns, and
 * these methods build CREATE, INSERT, UPDATE, SELECT and DELETE statements from them as plain
 * strings.
 */
package jp.co.lanrotra.gamedungeonquest2.data;

public abstract class GameTable {
	/**
	 * テーブル名
	 * 
	 * @return
	 */
	public abstract String getTableName();
	
	/**
	 * キーの主キー名
	 * 
	 * @return
	 */
	public abstract String getKeyName();
	
	/**
	 * フィールド
	 * 
	 * @return
	 */
	public abstract String[] getFields();
	
	/**
	 * CREATE TABLEクエリの取得
	 * 
	 * @return
	 */
	public String getCreateQuery() {
		String query = "CREATE TABLE IF NOT EXISTS " + getTableName();
		query += "(";
		// The key is an autoincrement integer and the fields get no type; for table t, key _id and
		// fields a,b this yields CREATE TABLE IF NOT EXISTS t(_id integer primary key
		// autoincrement,a,b).
		query += getKeyName() + " integer primary key autoincrement";
		for (String t : getFields()) {
			query += "," + t;
		}
		query += ")";
		return query;
	}
	
	/**
	 * INSERTクエリの取得
	 * 
	 * @param Id
	 * @param Values
	 * @return
	 */
	public String getInsertQuery(int Id, String...Values) {
		String query = "INSERT INTO " + getTableName();
		query += " (";
		String glue = "";
		// The key column is left out so SQLite assigns it, and values pair with fields by
		// position.
		for (String f : getFields()) {
			query += glue + f;
			glue = ",";
		}
		query += ")";
		query += " VALUES(";
		glue = "";
		for (String v : Values) {
			// シングルクォートをエスケープ
			query += glue + "'" + String.valueOf(v).replace("'", "''") + "'";
			glue = ",";
		}
		query += ")";
		return query;
	}
	
	/**
	 * UPDATEクエリの取得
	 * 
	 * @param Id
	 * @param Values
	 * @return
	 */
	public String getUpdateQuery(int Id, String...Values) {
		String query = "UPDATE " + getTableName();
		query += " SET ";
		String[] fields = getFields();
		for (int i = 0; i < fields.length; ++i) {
			// Fields beyond the last given value are left out of the SET list, so they keep their
			// stored values.
			if (i >= Values.length) {
				break;
			}
			if (i != 0) {
				query += ",";
			}
			// シングルクォートをエスケープ
			query += fields[i] + "='" + String.valueOf(Values[i]).replace("'", "''") + "'";
		}
		query += " WHERE " + getKeyName() + "=" + Id;
		return query;
	}
	
	/**
	 * SELECTクエリの取得
	 * 
	 * @return
	 */
	public String getSelectQuery() {
		return "SELECT * FROM " + getTableName();
	}
	
	/**
	 * SELECTクエリの取得
	 * 
	 * @param Id
	 * @return
	 */
	public String getSelectQuery(int Id) {
		return "SELECT * FROM " + getTableName() + " WHERE " + getKeyName() + "=" + Id;
	}
	
	/**
	 * DELETEクエリ
	 * 
	 * @return
	 */
	public String getDeleteAllQuery() {
		return "DELETE FROM " + getTableName();
	}
	
	/**
	 * AUTO_INCREMENTリセットクエリ
	 * 
	 * @return
	 */
	public String getResetAutoIncrementQuery() {
		// Removing the table's sqlite_sequence row makes its autoincrement key start over once the
		// table is empty.
		return "DELETE FROM sqlite_sequence WHERE name='" + getTableName() + "'";
	}
}
