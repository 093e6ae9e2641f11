package jp.co.lanrotra.gamedungeonquest2.scene;

import java.util.List;
import java.util.Map;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.enemy.GameEnemys;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * レイドボス戦: the same battle against the raid boss alone. A win drops its soul (the quest's
 * Drop(), x3 when special) instead of the area drops; whatever the outcome, the raid's online
 * event turns not held (its area stored as ~area, negative) until a luna stone or the server opens it again.
 */
public class SceneGameRaid extends SceneGame {
	public SceneGameRaid(SurfaceViewController ctr, SceneMgrController mgr, GameDungeonQuest2_FramerateController framerateCtr, SignalQuest quest, boolean special) {
		super(ctr, mgr, framerateCtr, quest, special);
	}

	@Override
	protected void loadEnemys(int lv) {
		for (int id : GameEnemys.getEnemys(quest, true)) {
			addEnemy(id, lv);
		}
	}

	@Override
	protected void addDrops(Map<SignalMaterial, Integer> drops, int mul) {
		SignalMaterial soul = SignalMaterial.findByID(quest.Drop());
		if (soul != null) {
			drops.put(soul, mul);
		}
	}

	@Override
	protected void endBattle() {
		List<GameDataOnlineEvent> events = GameDatabase.loadGameDataOnlineEvents(sys, context);
		if (events == null) {
			return;
		}
		for (GameDataOnlineEvent e : events) {
			if (e.getQuestId() == quest.Id()) {
				e.setArea(e.getArea() < 0 ? e.getArea() : ~e.getArea());
				GameDatabase.saveGameDataOnlineEvent(e, sys, context);
				break;
			}
		}
	}
}
