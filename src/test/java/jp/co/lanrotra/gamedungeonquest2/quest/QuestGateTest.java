/*
 * Checks the gates in front of a quest: not enough AP, a quest whose AP cost is above the maximum
 * AP, a frontier quest that needs a key material, and a raid that shows its guide first. Each test
 * edits the save after a first launch and then relaunches, so the map reads the edited data.
 */
package jp.co.lanrotra.gamedungeonquest2.quest;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.game.GameQuest;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGameRaid;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneMain;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;

public class QuestGateTest extends QuestCase {
	@Test
	public void apShortageOffersALunaStoneThatRefillsAp() {
		// The first launch creates the save that status() returns. Edits are saved and then picked
		// up by the second launchToMap.
		launchToMap();
		GameStatus s = status();
		// An AP of 3 is below the AP6 shown on Q11's row, and one stone is held for the refill
		// offer.
		s.setAp(3);
		s.setStone(1);
		save(s);
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q11);
		assertTrue(scene() instanceof SceneMain);
		assertTrue(msg(), msg().startsWith("APが たりません。"));
		// Tapping the screen closes the message. The stone offer then appears as a selector.
		tap(240, 400);
		assertEquals(Arrays.asList("ルナストーンをつかう のこり1こ", "つかわない"), selectorTexts());
		tapSelectorRow(0);
		// The stone refills AP to 200 on the bar and in the saved status, and the stone count goes
		// from 1 to 0. With AP refilled, the same row now starts the battle.
		assertEquals(200, ap());
		assertEquals(0, bar().getStone());
		assertEquals(200, status().getAp());
		assertEquals(0, status().getStone());
		tapRow(SignalQuest.Q11);
		assertTrue(scene() instanceof SceneGame);
	}

	@Test
	public void questAboveMaxApShowsTheLevelMessage() {
		launchToMap();
		storeRaid(SignalQuest.Q10005, 0);
		launchToMap();
		openArea(0);
		// The row lists this quest's cost as AP220, which is above the 200 that AP refills to, so
		// the max-AP message appears instead of a stone offer.
		assertTrue(row(SignalQuest.Q10005).contains("|RAIDBOSS|AP220|"));
		tapRow(SignalQuest.Q10005);
		assertTrue(msg(), msg().startsWith("さいだいAPが たりません。"));
		tap(240, 400);
		// After the message is dismissed, no selector follows and AP stays at 200.
		assertNull(msg());
		assertNull(selector());
		assertEquals(200, status().getAp());
	}

	@Test
	public void frontierQuestNeedsItsKeyAndSpendsIt() {
		launchToMap();
		GameStatus s = status();
		s.setProgressArea(1);
		save(s);
		levelParty(40);
		launchToMap();
		openArea(0);
		SignalMaterial key = GameQuest.getFrontierMaterialSignal(SignalQuest.Q501);
		// The row shows x0, the count of the key held.
		assertTrue(row(SignalQuest.Q501).contains("|x0|"));
		tapRow(SignalQuest.Q501);
		assertEquals(key.Name() + "が たりません。\nてにいれてから いどもう。", msg());
		tap(240, 400);
		// One key is written straight to the database. The relaunch makes the map load it.
		GameDataMaterial m = new GameDataMaterial();
		m.setSignalId(key.Id());
		m.setCt(1);
		GameDatabase.saveGameDataMaterial(m, sys(), activity());
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q501);
		SceneGame game = fight(3, 30);
		assertEquals(SceneGame.STATE_WIN, state(game));
		// the key is spent; the quest's enemies may drop a new one
		Integer dropped = GameTestCase.<Map<SignalMaterial, Integer>>field(game, "rewardDrops").get(key);
		// Worked: 1 key held and 1 spent leaves 0, plus any dropped, so a drop of 1 leaves a count
		// of 1.
		assertEquals(dropped == null ? 0 : dropped, GameDatabase.loadGameDataMaterial(key.Id(), sys(), activity()).getCt());
	}

	@Test
	public void raidShowsItsGuideOnceThenTheBattle() {
		launchToMap();
		GameStatus s = status();
		s.setProgressArea(1);
		save(s);
		// area 0, whose raid turns not held as -1
		storeRaid(SignalQuest.Q10001, 0);
		levelParty(99);
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q10001);
		assertTrue(msg(), msg().startsWith("レイドボスせん の せつめい。"));
		tap(240, 400);
		// Dismissing the guide sets shared flag 1 to 1, so the next tap on the row opens the raid
		// battle itself.
		assertEquals(1, GameSharedPreferences.loadFlag(1, activity()));
		tapRow(SignalQuest.Q10001);
		assertTrue(scene() instanceof SceneGameRaid);
		SceneGame g = fight(3, 30);
		assertEquals(SceneGame.STATE_WIN, state(g));
		SignalMaterial soul = SignalMaterial.findByID(SignalQuest.Q10001.Drop());
		// The reward is the material whose id is the quest's Drop(). It is shown as x1 and stored
		// with a count of 1.
		assertTrue(msg(), msg().contains(soul.Name() + " x1"));
		assertEquals(1, GameDatabase.loadGameDataMaterial(soul.Id(), sys(), activity()).getCt());
		tap(240, 400);
		// After the win, every stored event has area -1, which the next tap reports as a raid not
		// yet appeared.
		for (GameDataOnlineEvent e : GameDatabase.loadGameDataOnlineEvents(sys(), activity())) assertEquals(-1, e.getArea());
		openArea(0);
		tapRow(SignalQuest.Q10001);
		assertTrue(msg(), msg().startsWith("レイドボスは まだ あらわれていない。"));
	}
}
