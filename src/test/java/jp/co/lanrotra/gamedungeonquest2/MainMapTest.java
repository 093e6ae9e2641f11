/*
 * Drives the app from launch through the title to the map and checks the scene by reading its
 * private fields, sampling screen pixels and loading the saved database rows. Each test starts
 * with launch or launchToMap, and within a test a later launch reads what an earlier one saved. AP
 * recovery is driven by moving the saved AP timestamp in shared preferences back, then idling so
 * the running scene recomputes the bar and writes the new AP back. The quit test reads the
 * activity's finishing flag after each selector row is tapped.
 */
package jp.co.lanrotra.gamedungeonquest2;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.GameStory;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneMain;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioMusic;

/** The title, the map after the first tap, a second start with AP growing back, and the quit selector. */
public class MainMapTest extends GameTestCase {
	/**
	 * Application context that the database and preference loaders take alongside view.System().
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Flattens the status bar into one string so a single assertEquals covers AP, max AP, coins
	 * and stones; ap and maxAp are read through field(), coins and stones through the getters.
	 */
	private String barText() {
		DrawableStatus s = bar();
		return "AP " + field(s, "ap") + "/" + field(s, "maxAp") + " coin " + s.getCoin() + " stone " + s.getStone();
	}

	@Test
	public void titleShowsMapFogTitleBlinkingPromptAndAsksForMainMusic() {
		launch();
		assertTrue(scene() instanceof SceneMain);
		assertNotNull(field(scene(), "pMap"));
		assertNotNull(field(scene(), "pTitle"));
		assertNull(field(scene(), "pStatus"));
		Drawable fog = field(scene(), "pTitleFog");
		DrawableText prompt = field(scene(), "pTitleButton");
		assertEquals("がめんをタッチしてください", prompt.getText());
		// Fog position before idling, so the final check can show that it moved.
		float x = fog.X();
		boolean seenOn = false, seenOff = false;
		// Thirty idles of 50 ms cover 1.5 s of frames, and the prompt must be seen both shown and
		// hidden within them, so a blink slower than that fails the test.
		for (int i = 0; i < 30; i++) {
			idle(50);
			if (prompt.isVisible()) seenOn = true; else seenOff = true;
		}
		assertTrue("prompt blinks", seenOn && seenOff);
		// With a delta of 0.1, the check fails if the fog moved by less than 0.1.
		assertNotEquals("fog drifts", x, fog.X(), 0.1f);
		assertEquals(SignalAudioMusic.MUSIC_MAIN.Name(), field(view.Audio(), "musicName"));
	}

	@Test
	public void tapOpensMapWithStatusMenuSymbolsStoryAndSavesStatusAndActors() {
		launch();
		// Pixel sampled on the title, before any overlay, as the reference for the check after the
		// story closes.
		int mapColor = shot().getPixel(460, 60);
		tap(240, 400);
		assertNull(field(scene(), "pTitle"));
		// A fresh save shows full AP of 200 and no coins or stones.
		assertEquals("AP 200/200 coin 0 stone 0", barText());
		DrawableMenu menu = field(scene(), "pMenu");
		assertNotNull(menu.getDrawableParty());
		assertNotNull(menu.getDrawableDevelop());
		assertNotNull(menu.getDrawableConfig());
		DrawableSymbol symbol = field(scene(), "pSymbol");
		assertNotNull("area 0 is open", symbol.getDrawableAt(0));
		assertNull("area 1 is not", symbol.getDrawableAt(1));
		SceneBase s = (SceneBase)scene();
		// The first tap also opens the first story as a message, and the next tap closes it.
		assertEquals(GameStory.getStoryText(0), msg());
		tap(240, 400);
		assertFalse(s.isShowMsg());
		Bitmap map = shot();
		// After the message closes, y=60 matches the title-time colour while y=20 differs, so the
		// darkened band ends between those rows.
		assertEquals("only the top bar is darkened", mapColor, map.getPixel(460, 60));
		assertNotEquals(mapColor, map.getPixel(460, 20));

		GameStatus st = GameDatabase.loadGameStatus(view.System(), ctx);
		// The first tap saves status id 1 with 200 of 200 AP and version stamp 141.
		assertEquals(Arrays.asList(1, 200, 200, 141), Arrays.asList(st.getId(), st.getAp(), st.getMaxAp(), st.getVer()));
		assertEquals("[A1 POS1, A3 POS2, A5 POS3, A2 POS4, A4 POS5]", actors());
	}

	/**
	 * Each actor as model name and position name, in the order the database returns them.
	 */
	private String actors() {
		List<String> out = new java.util.ArrayList<String>();
		for (GameListActor a : GameDatabase.loadGameListActors(view.System(), ctx)) {
			out.add(a.getModel().name() + " " + a.getPosition().name());
		}
		return out.toString();
	}

	@Test
	public void secondStartKeepsActorsAndApGrowsBackOnTheBar() {
		launchToMap();
		GameStatus st = GameDatabase.loadGameStatus(view.System(), ctx);
		st.setAp(150);
		GameDatabase.saveGameStatus(st, view.System(), ctx);
		launchToMap();
		// Still five actors after the second launch, so the starting actors are not added again.
		assertEquals(5, GameDatabase.loadGameListActors(view.System(), ctx).size());
		assertFalse("the first story shows once", ((SceneBase)scene()).isShowMsg());
		assertEquals("AP 150/200 coin 0 stone 0", barText());
		// Moving the stamp back by two recovery periods plus one second gives 150 + 2 = 152,
		// because the extra second is less than a third period.
		GameSharedPreferences.saveApUpdatedAt(System.currentTimeMillis() - 2 * GameStatus.AP_RECOVER_MS - 1000, ctx);
		idle(100);
		assertEquals("AP 152/200 coin 0 stone 0", barText());
		// The recovered AP is also written to the database, not only drawn.
		assertEquals(152, GameDatabase.loadGameStatus(view.System(), ctx).getAp());
		// far more time than the missing AP: the bar stops at max
		GameSharedPreferences.saveApUpdatedAt(System.currentTimeMillis() - 100 * GameStatus.AP_RECOVER_MS, ctx);
		idle(100);
		// One hundred periods would add 100 and reach 250, so the result of 200 shows recovery is
		// capped at max AP.
		assertEquals("AP 200/200 coin 0 stone 0", barText());
		assertEquals(200, GameDatabase.loadGameStatus(view.System(), ctx).getAp());
	}

	@Test
	public void progressRaisesMaxApAndNewVersionIsStamped() {
		launchToMap();
		GameStatus st = GameDatabase.loadGameStatus(view.System(), ctx);
		st.setAp(100);
		st.setVer(7);
		// Progress area 2, with AP 100 and an old version stamp of 7, is saved before the
		// relaunch.
		st.setProgressArea(2);
		GameDatabase.saveGameStatus(st, view.System(), ctx);
		launchToMap();
		// The relaunch raises max AP from 200 to 240 and AP from 100 to 140 by the same 40, and
		// restamps the version as 141.
		assertEquals("AP 140/240 coin 0 stone 0", barText());
		st = GameDatabase.loadGameStatus(view.System(), ctx);
		assertEquals(Arrays.asList(140, 240, 141), Arrays.asList(st.getAp(), st.getMaxAp(), st.getVer()));
	}

	@Test
	public void backOpensQuitSelector() {
		launchToMap();
		back();
		assertEquals(Arrays.asList("アプリをしゅうりょうする", "しゅうりょうしない"), selectorTexts());
		// Row 1 declines: the selector closes and the activity keeps running.
		tapSelectorRow(1);
		assertNull(selector());
		assertFalse(activity().isFinishing());
		back();
		// Row 0 finishes the activity.
		tapSelectorRow(0);
		assertTrue(activity().isFinishing());
	}
}
