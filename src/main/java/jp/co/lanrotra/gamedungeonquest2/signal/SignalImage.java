package jp.co.lanrotra.gamedungeonquest2.signal;

import jp.brironor.contents.common.signal.ISignalImage;

/**
 * 画像。Name() is the file under assets/img/.
 */
public enum SignalImage implements ISignalImage {

	/** マップ 480x800 */
	MAP("map", "map.png"),
	/** きり 480x200 */
	FOG("fog", "fog.png"),
	/** タイトル 400x160 */
	TITLE("title", "title.png"),
	/** あたらしいバージョン 400x48 */
	VER("ver", "ver.png"),
	/** リスト行 460x120 */
	LIST("list", "list.png"),
	/** リスト行(小) 460x88 (下の 8 は透明: 見出しの板として area の 80 上に置いても行にかからない) */
	LIST_SMALL("list_small", "list_small.png"),
	/** ボタン 200x48 */
	BTN1("btn1", "btn1.png"),
	/** ページボタン 64x48 */
	BTN2("btn2", "btn2.png"),
	/** ワイドボタン 300x48 */
	BTN3("btn3", "btn3.png"),
	/** コイン 32x32 */
	COIN("coin", "coin.png"),
	/** ルナストーン 32x32 */
	STONE("stone", "stone.png");

	private final String SIGNAL;
	private final String NAME;

	private SignalImage(String signal, String name) {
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
