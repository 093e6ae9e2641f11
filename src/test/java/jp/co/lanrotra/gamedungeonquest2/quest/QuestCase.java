package jp.co.lanrotra.gamedungeonquest2.quest;

import java.util.List;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActorP;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

/** Quest tests: the map's quest list, battles by command buttons; no game server answers. */
public abstract class QuestCase extends GameTestCase {
	protected void save(GameStatus s) {
		GameDatabase.saveGameStatus(s, sys(), activity());
	}

	/** Taps the symbol of an area on the map; its quest list opens. */
	protected void openArea(int area) {
		DrawableSymbol s = field(scene(), "pSymbol");
		tap(s.getDrawableAt(area));
		idle(300);
	}

	protected List<DrawableParts> rows() {
		return field(field(scene(), "pListQuest"), "pParts");
	}

	/** The texts of the list row of the quest, joined by '|', and the count of its icons. */
	protected String row(SignalQuest q) {
		for (DrawableParts p : rows()) {
			if (p.getKey() != q) continue;
			StringBuilder b = new StringBuilder();
			int icons = 0;
			for (Drawable d : p.getPartDrawables()) {
				if (d instanceof DrawableText) b.append(((DrawableText)d).getText().trim()).append('|');
				else icons++;
			}
			return b.append(icons).toString();
		}
		return null;
	}

	protected void tapRow(SignalQuest q) {
		for (DrawableParts p : rows()) if (p.getKey() == q) tap(p);
		idle(300);
	}

	/** Taps the command button i (0..3) until the battle ends or max taps. */
	protected SceneGame fight(int i, int max) {
		SceneGame g = (SceneGame)scene();
		for (int n = 0; n < max && state(g) == SceneGame.STATE_BATTLE; n++) command(g, i);
		return g;
	}

	protected static int state(SceneGame g) {
		return field(g, "state");
	}

	/** Taps the command button i (0..3, in the order of SceneGame.COMMAND_TYPES). */
	protected void command(SceneGame g, int i) {
		tap(GameTestCase.<List<DrawableText>>field(g, "dCommands").get(i));
	}

	/** Sets every party member to this level (stats follow). */
	protected void levelParty(int lv) {
		for (GameBattleActorP a : GameDatabase.loadGameBattleActors(sys(), activity())) {
			a.setLv(lv);
			ActorUtil.adjustActorData(a, a.getModel());
			GameDatabase.saveGameActor(a, sys(), activity());
		}
	}

	/** Stores a raid event of the quest in an area (held, or not when area is negative) for the next hour. */
	protected void storeRaid(SignalQuest q, int area) {
		int now = (int)(System.currentTimeMillis() / 1000);
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(GameDataOnlineEvent.TYPE_RAID, q.Id(), area, now - 60, now + 3600, 0, 0), sys(), activity());
	}
}
