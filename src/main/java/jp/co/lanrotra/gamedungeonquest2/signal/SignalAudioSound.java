/*
 * Lists the sound effects, each with a signal string and a file name. Name() overrides the
 * ISignalAudioSound method, so these constants can be passed wherever that interface is expected.
 */
package jp.co.lanrotra.gamedungeonquest2.signal;

import jp.brironor.contents.common.signal.ISignalAudioSound;

/**
 * こうかおん。Name() is the file under assets/se/.
 */
public enum SignalAudioSound implements ISignalAudioSound {

	/** ボタン */
	SE_BUTTON("se_button", "button.wav"),
	/** レベルアップ */
	SE_LEVELUP("se_levelup", "levelup.wav");

	private final String SIGNAL;
	private final String NAME;

	private SignalAudioSound(String signal, String name) {
		this.SIGNAL = signal;
		this.NAME = name;
	}

	public String Signal() {
		return this.SIGNAL;
	}

	@Override
	public String Name() {
		return this.NAME;
	}
}
