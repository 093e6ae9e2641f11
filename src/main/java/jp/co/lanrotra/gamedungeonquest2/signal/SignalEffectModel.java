package jp.co.lanrotra.gamedungeonquest2.signal;

/**
 * アニメーション。Name() is the folder under assets/img/ holding Frames() frames named by
 * SignalEffectAction (00.png, 01.png, ...).
 */
public enum SignalEffectModel {

	/** ストーリー */
	E_INFO("e_info", "info", 4),
	/** イベント */
	E_EVENT("e_event", "event", 4),
	/** イベント(ショート) */
	E_EVENT_S("e_event_s", "event_s", 4),
	/** こうげきのヒット */
	E_HIT("e_hit", "hit", 4);

	private final String SIGNAL;
	private final String NAME;
	private final int FRAMES;

	private SignalEffectModel(String signal, String name, int frames) {
		this.SIGNAL = signal;
		this.NAME = name;
		this.FRAMES = frames;
	}

	public String Signal() {
		return this.SIGNAL;
	}

	public String Name() {
		return this.NAME;
	}

	public int Frames() {
		return this.FRAMES;
	}
}
