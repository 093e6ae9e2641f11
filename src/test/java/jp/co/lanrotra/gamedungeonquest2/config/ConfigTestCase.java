package jp.co.lanrotra.gamedungeonquest2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;

/** Opens the config selector's entries and reads their lists, the status bar and the saved stones. */
abstract class ConfigTestCase extends GameTestCase {
	/** A saved player with the given luna stones (written before launch). */
	static void seedStones(int stone) {
		GameStatus s = new GameStatus();
		s.setId(1);
		s.setMaxAp(200);
		s.setAp(200);
		s.setStone(stone);
		GameDatabase.saveGameStatus(s, sys(), RuntimeEnvironment.getApplication());
	}

	static int savedStones() {
		return status().getStone();
	}

	/** Taps the map's config button and the selector row named entry; returns the list it opened. */
	DrawableList openConfig(String entry, String list) {
		return openConfig(entry, list, -1);
	}

	/** The same, checking the entry's colour (ARGB) first. */
	DrawableList openConfig(String entry, String list, int colour) {
		tap(((DrawableMenu)field(scene(), "pMenu")).getDrawableConfig());
		int i = selectorTexts().indexOf(entry);
		List<?> rows = field(selector(), "rows");
		assertEquals(entry, colour, (int)field(rows.get(i), "color"));
		tapSelectorRow(i);
		DrawableList l = field(scene(), list);
		assertTrue(entry, l.isShow());
		return l;
	}

	/** The texts of each row of a list, the row's texts joined by '|'. */
	static List<String> rows(DrawableList l) {
		List<String> out = new ArrayList<String>();
		for (DrawableParts p : GameTestCase.<List<DrawableParts>>field(l, "pParts")) {
			StringBuilder b = new StringBuilder();
			for (Object d : p.getPartDrawables()) b.append(b.length() > 0 ? "|" : "").append(((DrawableText)d).getText());
			out.add(b.toString());
		}
		return out;
	}
}
