package jp.co.lanrotra.gamedungeonquest2.game.skill;

/**
 * ロール。Ids are the ones DrawableListRole lists and GameDatabase saves per actor. Atk, Def and
 * Rate are percents: roleAtk scales an attacker's Str and Mgc, roleDef a defender's Def and Mdf,
 * roleRate the chance of the skills GameCommand rolls with the role.
 */
public enum GameRole {
	/** バランス */
	BALANCE("balance", 0, "バランス", 100, 100, 100),
	/** アタッカー */
	ATTACKER("attacker", 1, "アタッカー", 120, 90, 100),
	/** ガーディアン */
	GUARDIAN("guardian", 2, "ガーディアン", 90, 120, 100),
	/** テクニシャン */
	TECHNICIAN("technician", 3, "テクニシャン", 90, 90, 150);

	private final String SIGNAL;
	private final int ID;
	private final String NAME;
	private final int ATK;
	private final int DEF;
	private final int RATE;

	private GameRole(String signal, int id, String name, int atk, int def, int rate) {
		this.SIGNAL = signal;
		this.ID = id;
		this.NAME = name;
		this.ATK = atk;
		this.DEF = def;
		this.RATE = rate;
	}

	/**
	 * @return the role with this id, or null
	 */
	public static GameRole findByID(int id) {
		for (GameRole r : GameRole.values()) {
			if (r.ID == id) {
				return r;
			}
		}
		return null;
	}

	public String Signal() {
		return this.SIGNAL;
	}

	public int Id() {
		return this.ID;
	}

	public String Name() {
		return this.NAME;
	}

	public int roleAtk(int v) {
		return (int) ((long) v * ATK / 100);
	}

	public int roleDef(int v) {
		return (int) ((long) v * DEF / 100);
	}

	public float roleRate(float rate) {
		return rate * RATE / 100f;
	}
}
