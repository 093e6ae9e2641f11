/*
 * Tests battle rules on two levels. Damage ratios for type, chain, buffs and the SPILIT effect are
 * measured as means over repeated GameCommand rolls between actors built away from any scene. Then
 * live battles check that a rolled slash runs on the defender through SceneGame's private hit,
 * that chain and stop buffs behave, and that the special area triples rewards while level 99
 * holds. One test works on GameStatus alone to check how wins open quests and areas.
 */
package jp.co.lanrotra.gamedungeonquest2.quest;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.game.GameCommand;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActorP;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

public class BattleRulesTest extends QuestCase {
	private GameBattleActor actor(SignalActorModel m, int lv) {
		GameBattleActor a = new GameBattleActor(m, sys(), activity());
		// Re-derives the actor's data for model m at level lv, with id -1, no position and empty
		// strings for the last two arguments.
		ActorUtil.adjustActorData(a, m, -1, SignalPosition.NONE, lv, "", "");
		return a;
	}

	/** Mean damage of 40 commands of this type and chain. */
	private double dmg(int type, int chain, GameBattleActor a, GameBattleActor d) {
		// The mean over 40 rolls smooths the random spread enough for the ratio checks to hold
		// within 0.1.
		double sum = 0;
		for (int i = 0; i < 40; i++) {
			GameCommand c = new GameCommand(type, chain);
			c.calcDamage(a, d);
			sum += c.getRet().getValue();
		}
		return sum / 40;
	}

	@Test
	public void typeAdvantageChainAndBuffsScaleDamage() {
		launchToMap();
		GameBattleActor a = actor(SignalActorModel.A1, 60), d = actor(SignalActorModel.E103, 1);
		// Type 2 at chain 1 is the baseline; type 0 gives about 1.4 times it, type 1 about 0.6,
		// chain 3 about 1.6 and chain 12 about 10.
		double same = dmg(2, 1, a, d);
		assertTrue(same > 50);
		assertEquals(1.4, dmg(0, 1, a, d) / same, 0.1);
		assertEquals(0.6, dmg(1, 1, a, d) / same, 0.1);
		assertEquals(1.6, dmg(2, 3, a, d) / same, 0.1);
		assertEquals(10, dmg(2, 12, a, d) / same, 0.6);
		d.bufBreakDef.set(2f, SceneGame.BUFF_TURNS);
		assertTrue(dmg(2, 1, a, d) > 1.3 * same);
		// After BUFF_TURNS calls of turnBuffs the defence-break buff is gone and damage is back to
		// the baseline.
		for (int i = 0; i < SceneGame.BUFF_TURNS; i++) d.turnBuffs();
		assertFalse(d.bufBreakDef.is());
		assertEquals(1, dmg(2, 1, a, d) / same, 0.1);
	}

	/** Mean damage of 20 commands whose roll was SPILIT. */
	private double spilit(GameBattleActor a, GameBattleActor d) {
		double sum = 0;
		for (int n = 0; n < 20; ) {
			GameCommand c = new GameCommand(2, 1);
			c.calcDamage(a, d);
			// n only counts SPILIT rolls, so the loop runs until 20 of them have been seen; other
			// rolls are dropped.
			if (!"SPILIT".equals(c.getRet().getAEffect())) continue;
			sum += c.getRet().getValue();
			n++;
		}
		return sum / 20;
	}

	@Test
	public void spilitScalesHpByTheBoostOverTheBaseStats() {
		launchToMap();
		GameBattleActor a = actor(SignalActorModel.A1, 60), d = actor(SignalActorModel.E103, 1);
		// Adding S4 at 9 to Spilit gives the rolls that spilit() waits for.
		a.getGameSkill().Spilit.add(SignalSkill.S4, 9);
		double plain = spilit(a, d);
		a.bufChargeStr.set(1.5f, SceneGame.BUFF_TURNS);
		a.bufChargeMgc.set(1.5f, SceneGame.BUFF_TURNS);
		// Charging STR and MGC by 1.5 each raises SPILIT damage by about 1.5 times; with MGC set
		// to 0 it still stays above the plain mean.
		assertEquals(1.5, spilit(a, d) / plain, 0.15);
		a.setMgc(0);
		assertTrue(spilit(a, d) > plain);
	}

	@Test
	public void aRolledSlashIsExecutedOnTheDefenderAndDealsThatDamage() throws Exception {
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q11);
		SceneGame g = (SceneGame)scene();
		GameBattleActor a = GameTestCase.<List<GameBattleActor>>field(g, "party").get(0);
		GameBattleActor d = GameTestCase.<List<GameBattleActor>>field(g, "enemys").get(0);
		a.getGameSkill().Slash.add(SignalSkill.S107, 9);
		final List<String> calls = new ArrayList<String>();
		// Records each calcDamage call as "lastEffect>effect", showing whether hit asked for a
		// second roll after a slash.
		GameCommand cmd = new GameCommand(SceneGame.TYPE_ANY, 1) {
			@Override
			public void calcDamage(GameBattleActor attacker, GameBattleActor defender, String lastEffect) {
				super.calcDamage(attacker, defender, lastEffect);
				calls.add(lastEffect + ">" + getRet().getAEffect());
			}
		};
		// hit is private, so reflection with setAccessible is used to call it directly.
		Method hit = SceneGame.class.getDeclaredMethod("hit", GameCommand.class, GameBattleActor.class, GameBattleActor.class, boolean.class);
		hit.setAccessible(true);
		for (int i = 0; i < 200 && !calls.contains("null>SLASH"); i++) {
			calls.clear();
			// d.addHp(d.getHp()) is called before each try, so earlier tries' damage is not left
			// on the defender.
			d.addHp(d.getHp());
			hit.invoke(g, cmd, a, d, true);
		}
		// A slash gives exactly two calls: a first roll with no last effect that rolls SLASH, then
		// one made with SLASH as last effect.
		assertEquals(List.of("null>SLASH", "SLASH>SLASH"), calls);
		// getHp() minus getHpValue() is the HP lost, which must equal the last hit's value capped
		// at getHp().
		assertEquals(Math.min(d.getHp(), cmd.getRet().getValue()), d.getHp() - d.getHpValue());
	}

	@Test
	public void sameTypeRaisesTheChainAndStoppedEnemiesSkipTheirTurn() {
		launchToMap();
		// The count is saved before a relaunch so the next launch reads it.
		GameSharedPreferences.saveTecQuestCount(SignalQuest.Q9001.Id(), 89, activity());
		launchToMap();
		openArea(0);
		tapRow(SignalQuest.Q9001);
		SceneGame g = (SceneGame)scene();
		// Every enemy is stopped, so through the first three commands the party keeps full HP.
		for (GameBattleActor e : GameTestCase.<List<GameBattleActor>>field(g, "enemys")) e.bufStop.set(1f, SceneGame.BUFF_TURNS);
		int[] chains = {1, 2, 1, 1};
		int[] buttons = {0, 0, 3, 1};
		for (int i = 0; i < 4; i++) {
			command(g, buttons[i]);
			assertEquals(chains[i], (int)field(g, "chain"));
			// The HP check is skipped on the fourth command; after the loop enemy 0's stop has
			// worn off.
			for (GameBattleActor p : GameTestCase.<List<GameBattleActor>>field(g, "party")) assertTrue(i == 3 || p.getHpPer() == 1f);
		}
		assertFalse(GameTestCase.<List<GameBattleActor>>field(g, "enemys").get(0).bufStop.is());
		assertEquals(4, (int)field(g, "turn"));
	}

	@Test
	public void winsOpenQuestsThenTheNextAreaWithMoreAp() {
		GameStatus s = new GameStatus();
		s.setProgressQuest(9);
		// Each Q19 win short of WINS_CLEAR returns 0, and then Q19 counts as the boss.
		for (int i = 1; i < GameStatus.WINS_CLEAR; i++) assertEquals(0, s.addProgress(SignalQuest.Q19));
		assertTrue(s.isBoss(SignalQuest.Q19));
		assertEquals(0, s.addProgress(SignalQuest.Q11));
		// The clearing Q19 win returns 2 and moves progress to area 1, quest 1, with max AP 220; a
		// further win returns 0 and leaves Q19's wins at WINS_CLEAR.
		assertEquals(2, s.addProgress(SignalQuest.Q19));
		assertFalse(s.isNew(SignalQuest.Q19));
		assertEquals(0, s.addProgress(SignalQuest.Q19));
		assertEquals(GameStatus.WINS_CLEAR, s.getWins(19));
		assertEquals(1, s.getProgressArea());
		assertEquals(1, s.getProgressQuest());
		assertEquals(220, s.getMaxApForProgress());
		s.setProgressArea(15);
		s.setProgressQuest(9);
		s.setWins(169, 4);
		// In area 15 with quest 9 reached, a win on Q169 returns 1 and opens quest 10.
		assertEquals(1, s.addProgress(SignalQuest.Q169));
		assertEquals(10, s.getProgressQuest());
	}

	@Test
	public void specialAreaTriplesRewardsAndLevelsStopAt99() {
		launchToMap();
		GameSharedPreferences.saveSpecialArea(0, activity());
		GameBattleActorP top = GameDatabase.loadGameBattleActors(sys(), activity()).get(0);
		top.setLv(99);
		ActorUtil.adjustActorData(top, top.getModel());
		GameDatabase.saveGameActor(top, sys(), activity());
		launchToMap();
		openArea(0);
		assertTrue(row(SignalQuest.Q11).contains("|ほうしゅう3ばい|"));
		tapRow(SignalQuest.Q11);
		SceneGame g = fight(3, 30);
		assertEquals(SceneGame.STATE_WIN, state(g));
		// Coins are 3 times 3*(10+5), and each drop count is a multiple of 3.
		assertEquals(3 * 3 * (10 + 5), (int)field(g, "rewardCoin"));
		for (int n : GameTestCase.<Map<SignalMaterial, Integer>>field(g, "rewardDrops").values()) assertEquals(0, n % 3);
		List<GameBattleActorP> party = GameDatabase.loadGameBattleActors(sys(), activity());
		// The level-99 actor stays at 99 while the others go from 1 to 2.
		assertEquals(99, party.get(0).getLvB());
		for (int i = 1; i < party.size(); i++) assertEquals(2, party.get(i).getLvB());
	}
}
