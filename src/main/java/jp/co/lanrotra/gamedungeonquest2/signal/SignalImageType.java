package jp.co.lanrotra.gamedungeonquest2.signal;

/**
 * タイプアイコン (24x24)。Name() is the icon file under assets/img/; TYPEn_S is actor type n-1.
 */
public enum SignalImageType {

	TYPE1_S("type1_s", "type1_s.png"),
	TYPE2_S("type2_s", "type2_s.png"),
	TYPE3_S("type3_s", "type3_s.png");

	private final String SIGNAL;
	private final String NAME;

	private SignalImageType(String signal, String name) {
		this.SIGNAL = signal;
		this.NAME = name;
	}

	public String Signal() {
		return this.SIGNAL;
	}

	public String Name() {
		return this.NAME;
	}
}
