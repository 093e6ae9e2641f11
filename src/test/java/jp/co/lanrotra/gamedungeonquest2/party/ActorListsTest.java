/*
 * Party tests for class-up, wearing a developed weapon, the skill list and roles. Each test seeds
 * actors, coins or equipment straight into GameDatabase, relaunches so the scene reloads them,
 * then drives the lists through PartyCase helpers. It checks both the visible rows and the saved
 * records. The weapon and role checks go on into a battle through battleParty and read the party
 * the battle scene holds.
 */
package jp.co.lanrotra.gamedungeonquest2.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameRole;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

public class ActorListsTest extends PartyCase {

	@Test
	public void anActorAtLevel99ClassesUpForCoinsAndBelow99IsRefused() {
		launchToMap();
		GameListActor a = actor("けんし");
		a.setLv(99);
		ActorUtil.adjustActorData(a, a.getModel());
		// Level 99 with stats re-derived and saved; the relaunch after coins() is what makes the
		// scene load the new level and coins.
		GameDatabase.saveGameActor(a, view.System(), ctx);
		coins(15000);
		launchToMap();
		openParty();
		actorMenu(0, "クラスアップ");
		assertEquals("クラスアップ|10000まい|C0 LV99 → C1 LV75|", rowText("pListClassUp", 0));
		tapRow("pListClassUp", 0);
		choose("クラスアップする");
		// The class-up costs the 10000 shown in its row: 15000 becomes 5000, both in the status
		// bar and in the saved status.
		assertEquals(5000, ((DrawableStatus)field(scene(), "pStatus")).getCoin());
		assertEquals(5000, GameDatabase.loadGameStatus(view.System(), ctx).getCoin());
		int lv = ActorUtil.getLvOfClassUp(a, 1);
		GameActor fresh = ActorUtil.generateGameActor(a.getModel(), lv, view.System());
		launchToMap();
		GameListActor b = actor("けんし");
		// The saved level is 175 while the row shows 'C1 LV75', and it equals what getLvOfClassUp
		// gives for class 1.
		assertEquals(175, b.getLv());
		assertEquals(lv, b.getLv());
		// HP and STR match a fresh actor generated at that level, so the class-up re-derives stats
		// instead of keeping the level-99 ones.
		assertEquals(fresh.getHp(), b.getHp());
		assertTrue(fresh.getHp() > a.getHp());
		assertEquals(fresh.getStr(), b.getStr());
		openParty();
		assertTrue(rowText("pListParty", 0).startsWith("けんし  C1 LV75|パーティ1|HP " + fresh.getHp() + "|"));
		// The second actor is still level 1: it gets the level-99 notice with no confirm option,
		// and neither its level nor the coins change.
		actorMenu(1, "クラスアップ");
		tapRow("pListClassUp", 0);
		assertTrue(selectorTexts().contains("LV99になるとクラスアップできます"));
		assertFalse(selectorTexts().contains("クラスアップする"));
		assertEquals(1, actor("そうりょ").getLv());
		assertEquals(5000, GameDatabase.loadGameStatus(view.System(), ctx).getCoin());
	}

	@Test
	public void wearingADevelopedWeaponRaisesAttackInTheListAndInBattle() {
		launchToMap();
		// The sword is saved with lock 0, so it is free to wear.
		GameDataEquip sword = equip(1, 0);
		launchToMap();
		openParty();
		int str = actor("けんし").getStr();
		actorMenu(0, "そうび");
		assertEquals("ぶき：なし|", rowText("pListEquip", 0));
		// The first tap opens the weapon slot's list, whose row 0 is the sword; it carries no 'E'
		// mark until worn.
		tapRow("pListEquip", 0);
		assertFalse(rowText("pListEquip", 0).contains("|E|"));
		tapRow("pListEquip", 0);
		choose("そうびする");
		assertTrue(rowText("pListEquip", 0), rowText("pListEquip", 0).contains("|E|"));
		close("pListEquip");
		assertTrue(rowText("pListEquip", 0).contains(sword.getName()));
		close("pListEquip");
		// The party row's STR becomes the actor's STR plus the sword's, and the sword's lock
		// becomes the wearer's id.
		assertTrue(rowText("pListParty", 0).contains("|STR " + (str + sword.getStr()) + "  MGC"));
		assertEquals(actor("けんし").getId(), GameDatabase.loadGameDataEquip(1, view.System(), ctx).getLock());
		GameBattleActor b = battleParty().get(0);
		assertEquals("けんし", b.getModelName());
		// The battle actor's equipment carries the sword's STR, and the check that it is above
		// zero keeps the sum above from passing trivially.
		assertEquals(sword.getStr(), b.getGameEquip().getStr());
		assertTrue(sword.getStr() > 0);
	}

	@Test
	public void theSkillListShowsWornAndLearnedSkills() {
		launchToMap();
		GameListActor a = actor("けんし");
		// The sword is locked to the actor and its equip string points at item 1, so the skill
		// list shows the sword's own skill as a worn row.
		GameDataEquip sword = equip(1, a.getId());
		a.setEquip("1;0");
		a.setSkill("4;2;5;1;0;3");
		GameDatabase.saveGameActor(a, view.System(), ctx);
		launchToMap();
		openParty();
		actorMenu(0, "スキル");
		// Three rows: two learned skills, the second being the sword's crit skill at LV1, then a
		// row for the worn sword itself without EXP.
		assertEquals(3, rows("pListSkill").size());
		assertTrue(rowText("pListSkill", 0), rowText("pListSkill", 0).matches("スキル\\|LV3\\|スピリット1\\|.*\\|EXP 5\\|"));
		String crit = sword.getSkill().Name() + "|はつどうりつ " + sword.getSkill().Rate() + "%|";
		assertEquals("スキル|LV1|" + crit + "EXP 3|", rowText("pListSkill", 1));
		assertEquals(sword.getName() + "|LV1|" + crit, rowText("pListSkill", 2));
	}

	@Test
	public void aChangedRoleShowsAndIsKept() {
		launchToMap();
		openParty();
		actorMenu(0, "ロール");
		// The 'E' mark starts on バランス; tapping row 1 moves it to アタッカー.
		assertTrue(rowText("pListRole", 0).startsWith("E バランス|"));
		tapRow("pListRole", 1);
		assertTrue(rowText("pListRole", 1).startsWith("E アタッカー|"));
		assertTrue(rowText("pListRole", 0).startsWith("  バランス|"));
		close("pListRole");
		assertTrue(rowText("pListParty", 0).contains("|アタッカー|"));
		launchToMap();
		openParty();
		// The role survives a relaunch, the second actor keeps バランス, and the battle actor holds
		// GameRole.ATTACKER.
		assertTrue(rowText("pListParty", 0).contains("|アタッカー|"));
		assertTrue(rowText("pListParty", 1).contains("|バランス|"));
		assertEquals(GameRole.ATTACKER, battleParty().get(0).getGameRole());
	}

	private void coins(int coin) {
		GameStatus st = GameDatabase.loadGameStatus(view.System(), ctx);
		st.setCoin(coin);
		GameDatabase.saveGameStatus(st, view.System(), ctx);
	}

	/** Saves a developed item (level 0) held by lock. */
	private GameDataEquip equip(int id, int lock) {
		// The returned object is the one just saved, not a reloaded copy.
		GameDataEquip e = new GameDataEquip();
		e.setSignalId(id);
		e.setLock(lock);
		GameDatabase.saveGameDataEquip(e, view.System(), ctx);
		return e;
	}
}
