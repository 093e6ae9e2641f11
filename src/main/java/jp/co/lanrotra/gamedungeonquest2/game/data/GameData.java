/*
 * Holds one game_data row in memory: the _id plus the columns c0 to c3 and lock, each with a plain
 * getter and setter.
 */
package jp.co.lanrotra.gamedungeonquest2.game.data;

/**
 * Plain game_data row.
 */
public class GameData implements GameDataData {
	/**
	 * Stays -1 until an _id is set; a copy takes it only from another GameData.
	 */
	private int id = -1;
	private int c0 = 0;
	private int c1 = 0;
	private int c2 = 0;
	private int c3 = 0;
	private int lock = 0;

	public GameData() {
	}

	/**
	 * Copies the row's values (and its _id when it is a GameData).
	 */
	public GameData(GameDataData db) {
		// Other GameDataData rows expose no _id, so for them the copy keeps -1 and takes only the
		// five column values.
		if (db instanceof GameData) {
			id = ((GameData) db).getId();
		}
		c0 = db.getC0();
		c1 = db.getC1();
		c2 = db.getC2();
		c3 = db.getC3();
		lock = db.getLock();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getC0() {
		return c0;
	}

	public void setC0(int c0) {
		this.c0 = c0;
	}

	@Override
	public int getC1() {
		return c1;
	}

	public void setC1(int c1) {
		this.c1 = c1;
	}

	@Override
	public int getC2() {
		return c2;
	}

	public void setC2(int c2) {
		this.c2 = c2;
	}

	@Override
	public int getC3() {
		return c3;
	}

	public void setC3(int c3) {
		this.c3 = c3;
	}

	@Override
	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}
}
