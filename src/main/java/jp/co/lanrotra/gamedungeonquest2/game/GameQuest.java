package jp.co.lanrotra.gamedungeonquest2.game;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;

public class GameQuest {

	/**
	 * @return the frontier key of the quest's area: M1001 for area 0 up to M1016 for area 15
	 *         (areas outside 0..15 take the nearest end)
	 */
	public static SignalMaterial getFrontierMaterialSignal(SignalQuest quest) {
		int area = Math.max(0, Math.min(15, quest.Area()));
		return SignalMaterial.findByID(SignalMaterial.M1001.Id() + area);
	}
}
