/*
 * Tests the party list's rows for the five starting actors and swaps that reach the next battle.
 * It also registers the current line-up in 'マイセット' and calls it back. Checks cover the shown rows,
 * the saved positions and the party a battle is given.
 */
package jp.co.lanrotra.gamedungeonquest2.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

public class PartyListTest extends PartyCase {

	@Test
	public void startingActorsShowWithStatsAndASwapReachesTheNextBattle() {
		launchToMap();
		openParty();
		assertEquals(5, rows("pListParty").size());
		for (int i = 0; i < 5; i++) {
			GameListActor a = GameDatabase.loadGameBattleActors(view.System(), ctx).get(i);
			// Each of the five rows shows name, class 0 level 1, slot number, HP, the default role
			// バランス and the four stats, in that order.
			assertEquals(a.getModelName() + "  C0 LV1|パーティ" + (i + 1) + "|HP " + a.getHp() + "|バランス|STR " + a.getStr()
					+ "  MGC " + a.getMgc() + "|DEF " + a.getDef() + "  MDF " + a.getMdf() + "|", rowText("pListParty", i));
		}
		// A sixth actor is saved at level 1; the relaunch makes the party list show it as row 5.
		GameDatabase.saveGameActor(ActorUtil.generateGameActor(SignalActorModel.A6, 1, view.System()), view.System(), ctx);
		launchToMap();
		openParty();
		String first = actor("けんし").getModelName(), sixth = SignalActorModel.A6.Name();
		actorMenu(0, "パーティからはずす");
		actorMenu(5, "パーティにいれる");
		// Taking out row 0 then putting in row 5 lets the newcomer take the freed slot 1, while
		// the removed actor moves to row 5 with an empty slot column and position NONE.
		assertTrue(rowText("pListParty", 0), rowText("pListParty", 0).startsWith(sixth + "  C0 LV1|パーティ1|"));
		assertTrue(rowText("pListParty", 5).startsWith(first + "  C0 LV1||"));
		assertEquals(SignalPosition.NONE, actor(first).getPosition());
		List<GameBattleActor> party = battleParty();
		// The battle still gets five actors, led by the newcomer, and none of them is the removed
		// one.
		assertEquals(5, party.size());
		assertEquals(sixth, party.get(0).getModelName());
		for (GameBattleActor a : party) assertTrue(!a.getModelName().equals(first));
	}

	@Test
	public void aSavedLineUpCalledBackRestoresThePositions() {
		launchToMap();
		openParty();
		tap((Drawable)field(field(scene(), "pListParty"), "dMyset"));
		tapRow("pListMyset", 0);
		choose("いまのパーティをとうろくする");
		// The saved set lists the five names in slot order.
		assertEquals("マイセット1|けんし/そうりょ/うたいて/まほうつかい/やりつかい|", rowText("pListMyset", 0));
		close("pListMyset");
		actorMenu(0, "パーティからはずす");
		// Both removals tap row 0, and the second removes そうりょ, so the remaining members move up a
		// row after each removal.
		actorMenu(0, "パーティからはずす");
		assertEquals(SignalPosition.NONE, actor("そうりょ").getPosition());
		tap((Drawable)field(field(scene(), "pListParty"), "dMyset"));
		tapRow("pListMyset", 0);
		choose("このパーティにする");
		close("pListMyset");
		String[] names = {"けんし", "そうりょ", "うたいて", "まほうつかい", "やりつかい"};
		// Calling the set back restores every name to its row and to positions POS1 to POS5 in
		// order.
		for (int i = 0; i < 5; i++) {
			assertTrue(rowText("pListParty", i).startsWith(names[i] + "  C0 LV1|パーティ" + (i + 1) + "|"));
			assertEquals(SignalPosition.values()[SignalPosition.POS1.ordinal() + i], actor(names[i]).getPosition());
		}
	}
}
