package jp.co.lanrotra.gamedungeonquest2.signal;

/**
 * パーティ位置。The ordinal is stored in game_actor.position, so the order is fixed:
 * NONE 0, POS1 1 ... POS5 5.
 */
public enum SignalPosition {

	NONE("none"),
	POS1("pos1"),
	POS2("pos2"),
	POS3("pos3"),
	POS4("pos4"),
	POS5("pos5");

	private final String SIGNAL;

	private SignalPosition(String signal) {
		this.SIGNAL = signal;
	}

	/**
	 * @return the position with this ordinal, or null
	 */
	public static SignalPosition findByOrdinal(int ordinal) {
		for (SignalPosition p : SignalPosition.values()) {
			if (p.ordinal() == ordinal) {
				return p;
			}
		}
		return null;
	}

	public String Signal() {
		return this.SIGNAL;
	}
}
