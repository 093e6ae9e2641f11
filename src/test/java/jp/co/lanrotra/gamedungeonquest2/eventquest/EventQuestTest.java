package jp.co.lanrotra.gamedungeonquest2.eventquest;

import static org.junit.Assert.*;

import android.content.Context;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.game.GameStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

/** The event quests 'うず' (tickets) and 'かじや' (quest equipment), opened from their map symbols after the server's answer. */
public class EventQuestTest extends GameTestCase {
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads a material's current count through GameEventQuest2.getCt; tickets, floor keys and
	 * tools are all checked this way.
	 */
	static int ct(SignalMaterial m) {
		return GameEventQuest2.getCt(m, null, ctx());
	}

	/**
	 * Saves a material record for m's signal id holding count n; tests call it before opening a
	 * screen or upgrading, so the new count is what the game reads.
	 */
	static void setCt(SignalMaterial m, int n) {
		GameDataMaterial d = new GameDataMaterial();
		d.setSignalId(m.Id());
		d.setCt(n);
		GameDatabase.saveGameDataMaterial(d, null, ctx());
	}

	/** Launches to the map with the server stand-in answering (other runs may hold its port a while), then taps symbol id. */
	void openSymbol(int id) throws Exception {
		// The server is started only when the field is null; ticketButtonGivesSixOncePerPeriod
		// closes it and sets it to null so its next openSymbol starts a fresh one.
		if (server == null) startServer(Paths.get("stubs/server/data.properties"));
		launchToMap();
		DrawableSymbol symbols = field(scene(), "pSymbol");
		// Polls at most 200 times, each sleeping 50 ms and idling the looper 50 ms, so the symbol
		// has about 20 s to appear once the server's answer is handled.
		for (int i = 0; i < 200 && symbols.getDrawableAt(id) == null; i++) {
			Thread.sleep(50);
			idle(50);
		}
		tap(symbols.getDrawableAt(id));
	}

	static void saveStatus(int ap, int stone) {
		// Builds status row id 1 with max AP 200; saveApUpdatedAt is called on s before the save
		// so the stored row carries that stamp.
		GameStatus s = new GameStatus();
		s.setId(1);
		s.setMaxAp(200);
		s.setAp(ap);
		s.setStone(stone);
		s.saveApUpdatedAt(ctx());
		GameDatabase.saveGameStatus(s, null, ctx());
	}

	DrawableList list(String name) {
		return field(scene(), name);
	}

	/** The texts of each row of a list, joined by '|'. */
	static List<String> rows(DrawableList l) {
		// Each text is trimmed and followed by '|', so a row with texts A and B becomes "A|B|";
		// drawables that are not text add nothing.
		List<String> ret = new ArrayList<String>();
		List<DrawableParts> parts = field(l, "pParts");
		for (DrawableParts p : parts) {
			StringBuilder b = new StringBuilder();
			for (Drawable d : p.getPartDrawables()) {
				if (d instanceof DrawableText) b.append(((DrawableText) d).getText().trim()).append('|');
			}
			ret.add(b.toString());
		}
		return ret;
	}

	@Test
	public void uzuListsItsQuestsWithSixTickets() throws Exception {
		// With no setup the list has seven quests and the ticket count is 6, the same x6 that row
		// 0 shows next to its AP30 cost.
		openSymbol(DrawableSymbol.EVENT_QUEST);
		DrawableList l = list("pListEventQuest");
		assertTrue(l.isShow());
		List<String> rows = rows(l);
		assertEquals(7, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("うずのクエスト1|てきLV10|x6|AP30"));
		assertTrue(rows.get(6), rows.get(6).startsWith("うずのクエスト7|"));
		assertEquals(6, ct(GameEventQuest.TICKET));
	}

	@Test
	public void enteringSpendsATicketAndApAndStartsTheBattle() throws Exception {
		openSymbol(DrawableSymbol.EVENT_QUEST);
		tapRow(list("pListEventQuest"), 0);
		assertTrue(scene() instanceof SceneGame);
		assertTrue(((DrawableText) field(scene(), "dInfo")).getText().startsWith("うずのクエスト1"));
		// Entering spends one ticket (6 to 5) and the row's AP30, taking AP from 200 to 170.
		assertEquals(5, ct(GameEventQuest.TICKET));
		assertEquals(170, status().getAp());
	}

	@Test
	public void withNoTicketEntryIsDenied() throws Exception {
		// Zero tickets show as x0 in the row; the tap is refused, the scene does not change and AP
		// stays at 200.
		setCt(GameEventQuest.TICKET, 0);
		openSymbol(DrawableSymbol.EVENT_QUEST);
		assertTrue(rows(list("pListEventQuest")).get(0).contains("|x0|"));
		tapRow(list("pListEventQuest"), 0);
		assertEquals("イベントチケットが たりません。\nてにいれてから いどもう。", msg());
		assertFalse(scene() instanceof SceneGame);
		assertEquals(200, status().getAp());
	}

	@Test
	public void ticketButtonGivesSixOncePerPeriod() throws Exception {
		// the ticket event on area 0, which a claim must mark too
		int now = (int) (System.currentTimeMillis() / 1000);
		// Area-0 event saved with times a minute before and an hour after now, so the claims below
		// are checked against it.
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(0, 99999, 0, now - 60, now + 3600, 0, 0), null, ctx());
		openSymbol(DrawableSymbol.EVENT_QUEST);
		DrawableList l = list("pListEventQuest");
		tap((Drawable) field(l, "dTicket"));
		// The first claim adds six tickets, 6 to 12; the second only shows the already-claimed
		// message and leaves 12.
		assertEquals(12, ct(GameEventQuest.TICKET));
		assertTrue(rows(l).get(0).contains("|x12|"));
		tap((Drawable) field(l, "dTicket"));
		assertTrue(msg().startsWith("チケットは もう うけとりました。"));
		assertEquals(12, ct(GameEventQuest.TICKET));
		// The claim holds over a new launch and a new answer of the server.
		server.close();
		server = null;
		openSymbol(DrawableSymbol.EVENT_QUEST);
		tap((Drawable) field(list("pListEventQuest"), "dTicket"));
		// After the relaunch the claim still yields a message and no tickets, so the count stays
		// 12.
		assertNotNull(msg());
		assertEquals(12, ct(GameEventQuest.TICKET));
	}

	@Test
	public void shopOpensTheDevelopListOfShop0() throws Exception {
		openSymbol(DrawableSymbol.EVENT_QUEST);
		// The shop button hides the event list and shows the develop list with shopId 0.
		tap((Drawable) field(list("pListEventQuest"), "dShop"));
		DrawableList develop = list("pListDevelop");
		assertTrue(develop.isShow());
		assertFalse(list("pListEventQuest").isShow());
		assertEquals(0, (int) field(develop, "shopId"));
		assertTrue(rows(develop).toString(), rows(develop).get(0).contains("かっぱまる"));
	}

	@Test
	public void aStoneReopensTheClaimAndShortApIsRefused() throws Exception {
		// AP 20 is under the first quest's AP30, and three stones are held for the selector checks
		// that follow.
		saveStatus(20, 3);
		openSymbol(DrawableSymbol.EVENT_QUEST);
		DrawableList l = list("pListEventQuest");
		tapRow(l, 0);
		assertTrue(msg(), msg().contains("AP"));
		// The refused entry spends no ticket, so the count stays at the initial 6.
		assertEquals(6, ct(GameEventQuest.TICKET));
		tap(240, 400);
		tap(240, 400);
		assertEquals("ルナストーンをつかう のこり3こ", selectorTexts().get(0));
		// Row 1 is picked rather than the stone row, so stones stay at 3, as the later 'のこり3こ'
		// shows.
		tapSelectorRow(1);
		tap((Drawable) field(l, "dTicket"));
		tap((Drawable) field(l, "dTicket"));
		// The first claim gives 6 to 12; the second offers a stone instead of the already-claimed
		// message.
		assertTrue(msg().endsWith("ルナストーンを つかうと すぐに もらえます。"));
		tap(240, 400);
		assertEquals("ルナストーンをつかう のこり3こ", selectorTexts().get(0));
		tapSelectorRow(0);
		// Using a stone takes 3 to 2, and the claim that follows adds six more, 12 to 18.
		assertEquals(2, status().getStone());
		tap((Drawable) field(l, "dTicket"));
		assertEquals(18, ct(GameEventQuest.TICKET));
	}

	@Test
	public void kajiyaOffersAStoneForAFullApBarWhenApIsShort() throws Exception {
		// AP 10 is under the AP20 of step 1-1; two stones are held.
		saveStatus(10, 2);
		openSymbol(DrawableSymbol.EVENT_QUEST2);
		tapRow(list("pListEventQuest2"), 0);
		assertTrue(msg(), msg().contains("AP"));
		tap(240, 400);
		assertEquals(List.of("ルナストーンをつかう のこり2こ", "つかわない"), selectorTexts());
		tapSelectorRow(0);
		assertEquals(1, status().getStone());
		// One stone (2 to 1) fills AP to the max of 200 that saveStatus set, after which the same
		// row starts the battle.
		assertEquals(200, status().getAp());
		tapRow(list("pListEventQuest2"), 0);
		assertTrue(scene() instanceof SceneGame);
	}

	@Test
	public void aNewPeriodReopensTheClaim() throws Exception {
		int now = (int) (System.currentTimeMillis() / 1000);
		// Area-0 event whose two times are 90000 s and 3600 s before now; with it the claim
		// succeeds without a message, 6 to 12.
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(0, 99999, -1, now - 90000, now - 3600, 0, 0), null, ctx());
		openSymbol(DrawableSymbol.EVENT_QUEST);
		tap((Drawable) field(list("pListEventQuest"), "dTicket"));
		assertNull(msg());
		assertEquals(12, ct(GameEventQuest.TICKET));
	}

	@Test
	public void kajiyaListsItsOpenSteps() throws Exception {
		openSymbol(DrawableSymbol.EVENT_QUEST2);
		DrawableList l = list("pListEventQuest2");
		assertTrue(l.isShow());
		assertEquals("かじや ちか1F", ((DrawableText) field(l, "dName")).getText());
		assertEquals(1, rows(l).size());
		// With no floor key only step 1-1 is open, shown with enemy level 10, x0 and AP20.
		assertTrue(rows(l).get(0), rows(l).get(0).startsWith("かじやのクエスト1-1|てきLV10|x0|AP20"));
	}

	@Test
	public void theFloorKeyOpensItsStepsAndTheNextFloor() throws Exception {
		// One key of floor 1 opens five steps there and lets dPageR move to floor 2, where only
		// step 2-1 is listed.
		setCt(GameEventQuest2.KEYS[0], 1);
		openSymbol(DrawableSymbol.EVENT_QUEST2);
		DrawableList l = list("pListEventQuest2");
		assertEquals(5, rows(l).size());
		assertTrue(rows(l).get(4).startsWith("かじやのクエスト1-5|"));
		tap((Drawable) field(l, "dPageR"));
		assertEquals("かじや ちか2F", ((DrawableText) field(l, "dName")).getText());
		assertEquals(1, rows(l).size());
		assertTrue(rows(l).get(0).startsWith("かじやのクエスト2-1|"));
	}

	@Test
	public void aWinDropsItsMaterials() throws Exception {
		ActorUtil.initialGameActors(null, ctx());
		// Every actor is raised to level 60 and its data re-derived for its model before saving,
		// so the party can win the battle below.
		for (GameListActor a : GameDatabase.loadGameListActors(null, ctx())) {
			a.setLv(60);
			ActorUtil.adjustActorData(a, a.getModel());
			GameDatabase.saveGameActor(a, null, ctx());
		}
		// A luna bonus large enough that every enemy drops.
		new GameStoneBonus("ドロップアップ,600,0,1").activate(ctx());
		openSymbol(DrawableSymbol.EVENT_QUEST2);
		tapRow(list("pListEventQuest2"), 0);
		// Taps at most 30 times, idling 500 ms after each, while the scene's state is still
		// STATE_BATTLE.
		for (int i = 0; i < 30 && (int) field(scene(), "state") == SceneGame.STATE_BATTLE; i++) {
			tap(350, 712);
			idle(500);
		}
		assertEquals(SceneGame.STATE_WIN, (int) field(scene(), "state"));
		// At least one drop per enemy (three), each a material of the step's table, listed in the result.
		int got = 0;
		// Sums counts of floor 1's key and its four tools; each count above zero must appear in
		// the result message as "Name xN".
		for (SignalMaterial m : new SignalMaterial[]{GameEventQuest2.KEYS[0], GameEventQuest2.TOOLS[0][0], GameEventQuest2.TOOLS[0][1], GameEventQuest2.TOOLS[0][2], GameEventQuest2.TOOLS[0][3]}) {
			got += ct(m);
			if (ct(m) > 0) assertTrue(msg(), msg().contains(m.Name() + " x" + ct(m)));
		}
		assertTrue(got >= 3);
	}

	@Test
	public void upgradingRaisesLevelAndStatsShownInThePartysEquipList() throws Exception {
		setCt(GameEventQuest2.TOOLS[0][0], 1);
		openSymbol(DrawableSymbol.EVENT_QUEST2);
		tap((Drawable) field(list("pListEventQuest2"), "dDevelop"));
		DrawableList l = list("pListDevelopEventQuest2");
		// Before the upgrade the weapon shows LV0 with AT 100 and DF 100; row 1 offers 'ちからUP'
		// 50→112 for the one held tool.
		assertEquals("クリティカル1|SSR++|パーフェクション LV0|AT:100|DF:100|", rows(l).get(0));
		assertEquals("ちからUP ちから50→112\nさびたハンマー 1/1|", rows(l).get(1));
		tapRow(l, 1);
		tapSelectorRow(selectorTexts().indexOf("そうびをアップグレードする"));
		assertEquals("パーフェクション を LV1 に アップグレードした。", msg());
		tap(240, 400);
		assertEquals("クリティカル1|SSR++|パーフェクション LV1|AT:174|DF:124|", rows(l).get(0));
		// The upgrade uses the single tool (1 to 0) and sets the event level to 1, giving AT 174
		// and DF 124.
		assertEquals(0, ct(GameEventQuest2.TOOLS[0][0]));
		assertEquals(1, GameEventQuest2.getLv(null, ctx()));
		tap((Drawable) field(l, "dCancel"));
		tap((Drawable) field(list("pListEventQuest2"), "dCancel"));
		// Same tap as PartyCase.openParty, reaching the party list from the map.
		tap(84, 768);
		tapRow(list("pListParty"), 0);
		tapSelectorRow(selectorTexts().indexOf("そうび"));
		tapRow(list("pListEquip"), 0);
		assertEquals("クリティカル1|SSR++|パーフェクション LV1|AT:+174|DF:+124|", rows(list("pListEquip")).get(0));
	}

	@Test
	public void upgradeCostsGrowPerLevelAndTierAndStopAtTheCap() {
		// No tools held, so the first upgrade fails.
		assertFalse(GameEventQuest2.upgrade(2, null, ctx()));
		// 14 tools cover four upgrades costing 1+2+3+4 = 10, leaving 4, short of the 5 the fifth
		// needs.
		setCt(GameEventQuest2.TOOLS[0][2], 1 + 2 + 3 + 4 + 5 - 1);
		for (int i = 0; i < 4; i++) assertTrue(GameEventQuest2.upgrade(2, null, ctx()));
		assertFalse(GameEventQuest2.upgrade(2, null, ctx()));
		assertEquals(4, ct(GameEventQuest2.TOOLS[0][2]));
		setCt(GameEventQuest2.TOOLS[0][2], 5);
		assertTrue(GameEventQuest2.upgrade(2, null, ctx()));
		// Lv 5 to 9 take the second floor's tools; the level caps at 20.
		assertEquals(GameEventQuest2.TOOLS[1][0].Id(), GameEventQuest2.getNeedMaterial(0, 5).getSignalId());
		assertNull(GameEventQuest2.getNeedMaterial(0, 20));
		assertEquals(5, GameEventQuest2.getLv(null, ctx()));
		assertEquals(5, GameEventQuest2.getUp(2, null, ctx()));
		// At level 5 the checks expect DEF 50*29/4 = 362 and STR 50*9/4 = 112 in integer division;
		// 112 matches the 50→112 shown in the upgrade list.
		assertEquals(50 * (4 + 5 + 20) / 4, GameEventQuest2.getDef(50, null, ctx()));
		assertEquals(50 * (4 + 5) / 4, GameEventQuest2.getStr(50, null, ctx()));
	}
}
