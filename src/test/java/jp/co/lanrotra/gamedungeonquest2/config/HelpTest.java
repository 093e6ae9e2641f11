/*
 * Opens help from the config menu and checks seven topics, each listed with a leading space before
 * its title from TOPICS. Each row tapped must show that topic's text as the message, and a tap
 * closes it. The cancel button then hides the list.
 */
package jp.co.lanrotra.gamedungeonquest2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;

public class HelpTest extends ConfigTestCase {
	@Test
	public void helpListsTopicsAndShowsEachText() {
		launchToMap();
		DrawableList l = openConfig("ヘルプ", "pListHelp");
		List<String> topics = rows(l);
		assertEquals(7, topics.size());
		assertEquals(" クエスト", topics.get(0));
		String[][] texts = field(l, "TOPICS");
		for (int i = 0; i < topics.size(); i++) {
			tapRow(l, i);
			assertEquals(topics.get(i), " " + texts[i][0]);
			assertEquals(texts[i][1], msg());
			tap(240, 400);
			assertNull(msg());
		}
		tap((Drawable)field(l, "dCancel"));
		assertFalse(l.isShow());
	}
}
