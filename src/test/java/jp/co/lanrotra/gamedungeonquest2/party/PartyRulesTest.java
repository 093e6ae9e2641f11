/*
 * Tests the rules the party screens enforce: a sixth member is refused while five are in, and the
 * last member cannot be removed. It checks that moving a worn item frees it from its old wearer
 * and that swapping and removing update both equip strings and locks. It also checks that class
 * changes are priced and refused when coins run short. Each test seeds the database, relaunches,
 * then drives menus through PartyCase helpers and reads the saved actors back.
 */
package jp.co.lanrotra.gamedungeonquest2.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

public class PartyRulesTest extends PartyCase {

	@Test
	public void aFullPartyTakesNoSixthAndTheLastMemberStays() {
		launchToMap();
		GameDatabase.saveGameActor(ActorUtil.generateGameActor(SignalActorModel.A6, 1, view.System()), view.System(), ctx);
		launchToMap();
		openParty();
		// With five already in, the sixth actor's menu shows only the full-party notice and its
		// position stays NONE.
		actorMenu(5, "パーティがいっぱいです");
		assertEquals(SignalPosition.NONE, actor(SignalActorModel.A6.Name()).getPosition());
		tapSelectorRow(selectorTexts().size() - 1);
		for (int i = 0; i < 4; i++) actorMenu(0, "パーティからはずす");
		actorMenu(0, "さいごのメンバーははずせません");
		// After four removals the fifth is refused, and the last member keeps POS5 rather than
		// moving to POS1.
		assertEquals(SignalPosition.POS5, actor("やりつかい").getPosition());
	}

	@Test
	public void anItemWornByAnotherMovesAndTheOldOneIsFreed() {
		launchToMap();
		GameListActor holder = actor("そうりょ");
		for (int id : new int[] {1, 2, 12}) {
			GameDataEquip e = new GameDataEquip();
			e.setSignalId(id);
			// Item 1 is locked to そうりょ, which also wears it as "1;0"; items 2 and 12 are free.
			e.setLock(id == 1 ? holder.getId() : 0);
			GameDatabase.saveGameDataEquip(e, view.System(), ctx);
		}
		holder.setEquip("1;0");
		GameDatabase.saveGameActor(holder, view.System(), ctx);
		launchToMap();
		openParty();
		actorMenu(0, "そうび");
		tapRow("pListEquip", 0);
		assertTrue(rowText("pListEquip", 0).contains("|E|"));
		// The skill hint counts what battle holds: an item's own skill is never learned from it.
		assertTrue(rowText("pListEquip", 2).startsWith("スキルをおぼえそう|"));
		assertFalse(rowText("pListEquip", 0).contains("スキルをおぼえそう"));
		assertFalse(rowText("pListEquip", 1).contains("スキルをおぼえそう"));
		tapRow("pListEquip", 0);
		choose("そうびする");
		// Equipping item 1 on けんし moves it: そうりょ goes back to "0;0" and けんし gets "1;0".
		assertEquals("0;0", actor("そうりょ").getEquip());
		assertEquals("1;0", actor("けんし").getEquip());
		tapRow("pListEquip", 1);
		choose("そうびする");
		assertEquals("2;0", actor("けんし").getEquip());
		// Swapping to item 2 clears item 1's lock to 0 and locks item 2 to けんし.
		assertEquals(0, GameDatabase.loadGameDataEquip(1, view.System(), ctx).getLock());
		assertEquals(actor("けんし").getId(), GameDatabase.loadGameDataEquip(2, view.System(), ctx).getLock());
		tapRow("pListEquip", 1);
		choose("はずす");
		// Removing the item resets the equip string to "0;0" and the lock to 0.
		assertEquals("0;0", actor("けんし").getEquip());
		assertEquals(0, GameDatabase.loadGameDataEquip(2, view.System(), ctx).getLock());
	}

	@Test
	public void classChangesArePricedByClassCountAndNeedTheCoins() {
		launchToMap();
		GameListActor a = actor("けんし");
		// Level 199 shows as C1 LV99, so the next class-up, C1 to C2, is priced 11000.
		a.setLv(199);
		ActorUtil.adjustActorData(a, a.getModel());
		GameDatabase.saveGameActor(a, view.System(), ctx);
		GameDatabase.saveGameActor(ActorUtil.generateGameActor(SignalActorModel.S1, 1, view.System()), view.System(), ctx);
		GameStatus st = GameDatabase.loadGameStatus(view.System(), ctx);
		st.setCoin(30000);
		GameDatabase.saveGameStatus(st, view.System(), ctx);
		launchToMap();
		openParty();
		actorMenu(0, "クラスアップ");
		assertEquals("クラスアップ|11000まい|C1 LV99 → C2 LV75|", rowText("pListClassUp", 0));
		assertEquals(2, rows("pListClassUp").size());
		close("pListClassUp");
		actorMenu(5, "クラスアップ");
		tapRow("pListClassUp", 2);
		choose("チェンジする");
		GameListActor s = actor(SignalActorModel.A6.Name());
		assertEquals(SignalActorModel.A6, s.getModel());
		// Row 2 of the S1 actor's list changes it into an A6 actor with a fresh level-1 actor's
		// HP, taking all 30000 coins.
		assertEquals(ActorUtil.generateGameActor(SignalActorModel.A6, 1, view.System()).getHp(), s.getHp());
		assertEquals(0, GameDatabase.loadGameStatus(view.System(), ctx).getCoin());
		assertEquals(2, rows("pListClassUp").size());
		tapRow("pListClassUp", 1);
		// With 0 coins left, row 1 now gives the coin-shortage notice.
		assertTrue(selectorTexts().contains("コインがたりません"));
	}
}
