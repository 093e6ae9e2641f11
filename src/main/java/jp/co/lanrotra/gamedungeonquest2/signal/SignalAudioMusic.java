/*
 * Ties each background-music track to a signal string and a file name, both fixed per constant and
 * read through plain getters.
 */
package jp.co.lanrotra.gamedungeonquest2.signal;

/**
 * BGM。Name() is the file under assets/bgm/.
 */
public enum SignalAudioMusic {

	/** メイン */
	MUSIC_MAIN("music_main", "main.wav");

	private final String SIGNAL;
	private final String NAME;

	private SignalAudioMusic(String signal, String name) {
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
