package jp.co.lanrotra.gamedungeonquest2.party;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;

/** Party list steps shared by the party tests: lists by their SceneMain field name, rows as text. */
abstract class PartyCase extends GameTestCase {
	protected final Context ctx = RuntimeEnvironment.getApplication();

	protected List<DrawableParts> rows(String list) {
		return field(field(scene(), list), "pParts");
	}

	/** All texts of a row, joined by "|". */
	protected static String text(DrawableParts row) {
		StringBuilder b = new StringBuilder();
		for (Drawable d : row.getPartDrawables()) {
			if (d instanceof DrawableText) b.append(((DrawableText)d).getText()).append('|');
		}
		return b.toString();
	}

	protected String rowText(String list, int i) {
		return text(rows(list).get(i));
	}

	/** Taps row i of a list, first dragging the row into view when its middle lies out of it. */
	protected void tapRow(String list, int i) {
		DrawableParts row = rows(list).get(i);
		float c = row.R().centerY();
		if (c > 640 || c < 80) drag(240, 360, 240, 720 - c);
		tap(row);
	}

	protected void close(String list) {
		tap((Drawable)field(field(scene(), list), "dCancel"));
	}

	protected void openParty() {
		tap(84, 768);
	}

	/** Party row i, then the selector row s. */
	protected void actorMenu(int row, String s) {
		tapRow("pListParty", row);
		choose(s);
	}

	protected List<GameListActor> actors() {
		return GameDatabase.loadGameListActors(view.System(), ctx);
	}

	protected GameListActor actor(String name) {
		for (GameListActor a : actors()) if (a.getModelName().equals(name)) return a;
		throw new AssertionError(name);
	}

	/** Closes the party list, taps the first area and its first-level quest: the battle's party. */
	protected List<GameBattleActor> battleParty() {
		close("pListParty");
		tap(60, 160);
		List<DrawableParts> quests = rows("pListQuest");
		tap(quests.get(quests.size() - 1));
		idle(500);
		assertTrue(scene() instanceof SceneGame);
		return field(scene(), "party");
	}
}
