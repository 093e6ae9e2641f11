/*
 * Plays quests from the map through to their outcome, reading scene fields by reflection. It
 * covers a first win with its rewards and AP cost, a fifth win that clears the quest and opens the
 * next one, a win that opens an area and shows its story, hit numbers with animation off, a lost
 * battle, and the speed and escape buttons. Results are checked on screen, in the saved status and
 * in the database.
 */
package jp.co.lanrotra.gamedungeonquest2.quest;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableAnimation;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.GameStory;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneMain;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;

public class QuestPlayTest extends QuestCase {
	@Test
	public void firstQuestIsWonByCommandsAndCounted() {
		launchToMap();
		openArea(0);
		// Row format: name, enemy level, wins + 1 out of 5, AP cost, then the icon count. With no
		// wins the row reads 1/5, and after one win it reads 2/5.
		assertEquals("そうげん1|てきLV1|1/5|AP6|3", row(SignalQuest.Q11));
		// Q12 has no row until Q11 is cleared.
		assertNull(row(SignalQuest.Q12));
		tapRow(SignalQuest.Q11);
		SceneGame g = fight(0, 30);
		assertEquals(SceneGame.STATE_WIN, state(g));
		// More than one turn proves the battle ran through several command rounds.
		assertTrue((int)field(g, "turn") > 1);
		int coin = (int)field(g, "rewardCoin");
		assertTrue(coin > 0);
		assertTrue(msg(), msg().startsWith("しょうり！\nコイン +" + coin));
		// Each drop is named in the message and stored with exactly its dropped count, since none
		// was held before.
		for (Map.Entry<SignalMaterial, Integer> d : GameTestCase.<Map<SignalMaterial, Integer>>field(g, "rewardDrops").entrySet()) {
			assertTrue(msg().contains(d.getKey().Name() + " x" + d.getValue()));
			assertEquals((int)d.getValue(), GameDatabase.loadGameDataMaterial(d.getKey().Id(), sys(), activity()).getCt());
		}
		tap(240, 400);
		assertTrue(scene() instanceof SceneMain);
		assertEquals(coin, bar().getCoin());
		// 200 − 6 (Q11's AP cost) = 194.
		assertEquals(194, ap());
		openArea(0);
		assertTrue(row(SignalQuest.Q11).contains("|2/5|"));
		// The relaunch reloads from storage, so the win and the coins were saved and not only
		// shown.
		launch();
		assertEquals(1, status().getWins(11));
		assertEquals(coin, status().getCoin());
	}

	@Test
	public void fifthWinClearsAndOpensTheNextQuest() {
		launchToMap();
		GameStatus s = status();
		// One win short of clearing, so the next win clears the quest.
		s.setWins(11, GameStatus.WINS_CLEAR - 1);
		save(s);
		launchToMap();
		openArea(0);
		assertTrue(row(SignalQuest.Q11).contains("|5/5|"));
		tapRow(SignalQuest.Q11);
		SceneGame g = fight(3, 40);
		assertEquals(SceneGame.STATE_WIN, state(g));
		assertTrue(msg(), msg().contains("CLEARED\nあたらしいクエストへ"));
		tap(240, 400);
		openArea(0);
		assertTrue(row(SignalQuest.Q11).contains("|CLEARED|"));
		assertTrue(row(SignalQuest.Q12).contains("|1/5|"));
		// Clearing Q11 raises progressQuest to 2.
		assertEquals(2, status().getProgressQuest());
	}

	@Test
	public void aWinThatOpensTheNextAreaShowsItsStoryOnTheMap() {
		launchToMap();
		GameStatus s = status();
		// Progress quest 9 and one win short on Q19. The party is raised to level 30 before the
		// fight.
		s.setProgressQuest(9);
		s.setWins(19, GameStatus.WINS_CLEAR - 1);
		save(s);
		levelParty(30);
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q19);
		SceneGame g = fight(3, 40);
		assertEquals(SceneGame.STATE_WIN, state(g));
		assertTrue(msg(), msg().endsWith("あたらしいエリアへ"));
		tap(240, 400);
		assertTrue(scene() instanceof SceneMain);
		// Back on the map, the story text for STORY_STONE_BONUS is shown, and the symbol at that
		// index exists.
		assertEquals(GameStory.getStoryText(GameStory.STORY_STONE_BONUS), msg());
		assertNotNull(((DrawableSymbol)field(scene(), "pSymbol")).getDrawableAt(GameStory.STORY_STONE_BONUS));
		tap(240, 400);
		// After a relaunch and one tap, no message is left, so the story is not repeated.
		launch();
		tap(240, 400);
		assertNull("shown once", msg());
	}

	@Test
	public void animeOffHitsShowTheirNumbersWithoutTheAnimation() {
		launchToMap();
		GameSharedPreferences.saveAnimeOff(1, activity());
		openArea(0);
		tapRow(SignalQuest.Q11);
		SceneGame g = (SceneGame)scene();
		// One command is run directly. Every hit drawable left in temps must be plain digits, with
		// no animation.
		g.execCommand(SceneGame.TYPE_ANY);
		Map<Drawable, Integer> temps = field(g, "temps");
		assertFalse(temps.isEmpty());
		for (Drawable d : temps.keySet()) {
			assertFalse(d instanceof DrawableAnimation);
			assertTrue(((DrawableText)d).getText().matches("\\d+"));
		}
	}

	@Test
	public void lostBattleGoesBackToTheMap() {
		launchToMap();
		// After storing 89 as this quest's count, its row reads enemy level 99, a fight the party
		// loses.
		GameSharedPreferences.saveTecQuestCount(SignalQuest.Q9001.Id(), 89, activity());
		launchToMap();
		openArea(0);
		assertTrue(row(SignalQuest.Q9001).contains("|てきLV99|"));
		tapRow(SignalQuest.Q9001);
		SceneGame g = fight(3, 60);
		assertEquals(SceneGame.STATE_LOSE, state(g));
		assertEquals("ぜんめつした…", msg());
		tap(240, 400);
		assertTrue(scene() instanceof SceneMain);
		// 200 − 170 = 30 AP is spent even though the battle is lost. No win is recorded.
		assertEquals(170, ap());
		assertEquals(0, status().getWins(9001));
	}

	@Test
	public void speedDoublesTheFrameRateAndEscapeGoesBackAtNormalSpeed() {
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q11);
		tap((jp.brironor.contents.common.view.drawable.Drawable)field(scene(), "dSpeed"));
		// Speed switches the scene to 60 fps. Escaping restores 30 fps, keeps Q11's 6 AP spent
		// (194) and records no win.
		assertTrue(activity().isFastFramerate());
		assertEquals(60, view.getSceneFrameRate());
		tap((jp.brironor.contents.common.view.drawable.Drawable)field(scene(), "dEscape"));
		assertEquals("にげだした", msg());
		tap(240, 400);
		assertTrue(scene() instanceof SceneMain);
		assertFalse(activity().isFastFramerate());
		assertEquals(30, view.getSceneFrameRate());
		assertEquals(194, ap());
		assertEquals(0, status().getWins(SignalQuest.Q11.Id()));
	}
}
