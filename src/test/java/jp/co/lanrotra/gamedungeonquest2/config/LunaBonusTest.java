package jp.co.lanrotra.gamedungeonquest2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.game.GameStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;

/**
 * Buys the luna bonus from the config menu against a local server and checks its price, duration,
 * display and end. launchOnline starts the server, seeds stones and launches to the map in that
 * order, so the first online load reaches the server and sees the seeded status. The entry's
 * colour shows whether a bonus is offered: -256 (yellow) when it is and -1 (white) when it is not.
 * The bonus end time kept in preferences is what GameStoneBonus reads, so moving it into the past
 * ends the bonus without waiting.
 */
public class LunaBonusTest extends ConfigTestCase {
	/** Starts the server stand-in on data, launches with stones and idles until the map has the server's answer. */
	private void launchOnline(Path data, int stones) throws Exception {
		startServer(data);
		seedStones(stones);
		launchToMap();
		waitOnline();
	}

	/** Idles until SceneMain.updateOnline has applied the server's answer. */
	private void waitOnline() throws Exception {
		for (int i = 0; i < 200; i++) {
			int loaded = field(scene(), "onlineOnLoaded");
			if (loaded < 0) throw new AssertionError("server stand-in not reached");
			if ((Integer)field(field(scene(), "gOnline"), "ver") > 0) {
				// answered: let the loader post its result and a frame apply it
				Thread.sleep(100);
				idle(200);
				assertEquals(0, (int)field(scene(), "onlineOnLoaded"));
				return;
			}
			Thread.sleep(50);
			idle(50);
		}
		throw new AssertionError("no answer from the server stand-in");
	}

	private DrawableList openBonus(int colour) {
		return openConfig("ルナボーナス", "pListStoneBonus", colour);
	}

	@Test
	public void bonusIsBoughtShownAndEnds() throws Exception {
		launchOnline(Paths.get("stubs/server/data.properties"), 10);
		DrawableList l = openBonus(-256);
		assertEquals(Arrays.asList(" ドロップアップ +50%|ルナストーン3こ / 24じかん "), rows(l));
		tapRow(l, 0);
		assertEquals(Arrays.asList("ルナストーンを3こつかう のこり10こ", "つかわない"), selectorTexts());
		tapSelectorRow(0);
		assertTrue(msg(), msg().startsWith("ルナボーナスがはつどうしました。\nドロップアップ +50% "));
		// Three stones are spent, 10 - 3 = 7, both on the bar and in the database.
		assertEquals(7, bar().getStone());
		assertEquals(7, savedStones());
		long end = GameStoneBonus.getEndTime(activity());
		// The end must fall within one minute of now plus 24 hours.
		assertTrue(Math.abs(end - System.currentTimeMillis() - 24 * 3600000L) < 60000);
		assertEquals("ドロップアップ +50% " + new java.text.SimpleDateFormat("M/d H:mm", java.util.Locale.JAPAN).format(new java.util.Date(end)) + "まで", bar().getBonusText());
		// While the bonus is active the list shows two rows; after it ends it shows one again.
		assertEquals(2, rows(l).size());
		assertEquals(50, GameStoneBonus.getActiveValue(activity()));
		// its end passes
		GameSharedPreferences.saveStoneBonusEnd(System.currentTimeMillis() - 1000, activity());
		assertEquals(0, GameStoneBonus.getActiveValue(activity()));
		launchToMap();
		waitOnline();
		assertNull(bar().getBonusText());
		assertEquals(1, rows(openBonus(-256)).size());
	}

	@Test
	public void withoutLBonusNoneIsOffered() throws Exception {
		Path data = Files.createTempFile("data", ".properties");
		// Minimal data with an empty lbonus, so no bonus is offered.
		Files.write(data, "ver=1\nblu=0\nstm=1\nlbonus=\nraid=0\narea=-1\n".getBytes(StandardCharsets.UTF_8));
		launchOnline(data, 10);
		DrawableList l = openBonus(-1);
		assertEquals(Arrays.asList(" いまはルナボーナスがありません"), rows(l));
		tapRow(l, 0);
		// Tapping the only row opens no selector and spends nothing.
		assertFalse(((SceneBase)scene()).isShowSelector());
		assertEquals(10, savedStones());
	}

	@Test
	public void onlyEnoughStonesAndAYesBuyIt() throws Exception {
		launchOnline(Paths.get("stubs/server/data.properties"), 2);
		tapRow(openBonus(-256), 0);
		// Two stones are fewer than the cost of 3, so the purchase is refused and nothing is
		// spent.
		assertEquals("ルナストーンがたりません。", msg());
		tap(240, 400);
		assertEquals(2, savedStones());
		// exactly the cost: declining keeps them
		seedStones(3);
		launchToMap();
		waitOnline();
		tapRow(openBonus(-256), 0);
		// Row 1 declines, so no message appears, no stones are spent and no bonus becomes active.
		tapSelectorRow(1);
		assertNull(msg());
		assertEquals(3, savedStones());
		assertEquals(0, GameStoneBonus.getActiveValue(activity()));
	}
}
