package jp.co.lanrotra.gamedungeonquest2.game;

import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalRaidShopItem;

/**
 * One exchange of the raid shop: Need() of the held material buys up to two items. An item id
 * above 0 is a material, 0 is coins and below 0 is an empty slot.
 */
public class GameRaidShopItem {
	private static final String COIN_NAME = "コイン";

	private final GameDataMaterial material;
	private final SignalRaidShopItem signal;

	public GameRaidShopItem(GameDataMaterial mg, SignalRaidShopItem sig) {
		this.material = mg;
		this.signal = sig;
	}

	public GameDataMaterial getMaterial() {
		return material;
	}

	public int getNeed() {
		return signal.Need();
	}

	public boolean isEnough() {
		return material.getCt() >= signal.Need();
	}

	public boolean isEnableItem1() {
		return signal.Item1() >= 0;
	}

	public boolean isEnableItem2() {
		return signal.Item2() >= 0;
	}

	public boolean isCoinItem1() {
		return signal.Item1() == 0;
	}

	public boolean isCoinItem2() {
		return signal.Item2() == 0;
	}

	/** null for coins and empty slots */
	public SignalMaterial getSignalItem1() {
		return SignalMaterial.findByID(signal.Item1());
	}

	public SignalMaterial getSignalItem2() {
		return SignalMaterial.findByID(signal.Item2());
	}

	public int getNumItem1() {
		return signal.Num1();
	}

	public int getNumItem2() {
		return signal.Num2();
	}

	/** icon file, null when there is none */
	public String getModelItem1() {
		return model(signal.Item1());
	}

	public String getModelItem2() {
		return model(signal.Item2());
	}

	public String getNameItem1() {
		return name(signal.Item1());
	}

	public String getNameItem2() {
		return name(signal.Item2());
	}

	private static String model(int id) {
		if (id == 0) return SignalImage.COIN.Name();
		SignalMaterial s = SignalMaterial.findByID(id);
		return (s != null ? s.Model() : null);
	}

	private static String name(int id) {
		if (id == 0) return COIN_NAME;
		SignalMaterial s = SignalMaterial.findByID(id);
		return (s != null ? s.Name() : "");
	}
}
