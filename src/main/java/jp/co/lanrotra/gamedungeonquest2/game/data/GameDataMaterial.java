package jp.co.lanrotra.gamedungeonquest2.game.data;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;

/**
 * A held material: c0 = SignalMaterial id, c1 = count.
 */
public class GameDataMaterial extends GameData {

	public GameDataMaterial() {
		super();
	}

	public GameDataMaterial(GameDataData db) {
		super(db);
	}

	public void setSignalId(int signalId) {
		setC0(signalId);
	}

	public int getSignalId() {
		return getC0();
	}

	public void setCt(int ct) {
		setC1(ct);
	}

	public int getCt() {
		return getC1();
	}

	public SignalMaterial getSignal() {
		return SignalMaterial.findByID(getC0());
	}

	public String getModel() {
		SignalMaterial s = getSignal();
		return (s != null ? s.Model() : "");
	}

	public String getName() {
		SignalMaterial s = getSignal();
		return (s != null ? s.Name() : "なし");
	}

	/**
	 * Selector text for a needed material: icon markup, name and owned/needed, e.g.
	 * "&lt;IMG&gt;m_item_009.png&lt;IMG&gt;てっこうせき 3/5".
	 */
	public String getListName(int owned, String join) {
		return join + getModel() + join + getName() + " " + owned + "/" + getCt();
	}
}
