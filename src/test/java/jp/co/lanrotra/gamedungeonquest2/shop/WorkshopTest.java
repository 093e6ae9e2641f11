/*
 * Drives the workshop through the map's develop menu: the rank, old, collection and event build
 * lists, the soul and special trade lists, material selling, and the built-equipment and skill
 * views. Helpers seed the save and database, relaunch so the scene reloads them, and read rows as
 * their texts joined by '|'. They read scene and list fields by reflection, so the field names
 * used here must match the scene's. Assertions compare what is shown with what is stored (coins,
 * stones, material counts, equip levels).
 */
package jp.co.lanrotra.gamedungeonquest2.shop;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;

/** The workshop list ('こうぎょう') and its sub-lists, played through the map's menu. */
public class WorkshopTest extends GameTestCase {
	/**
	 * Field names of the scene's lists, read by reflection.
	 */
	static final String SHOP = "pListShop", DEV = "pListDevelop", RAID = "pListRaidShop", MAT = "pListMaterial";

	/** A first launch makes the save; then coins, stones, progress area, materials {id, ct}... are written. */
	private void save(int coin, int stone, int area, int... mats) {
		launchToMap();
		GameStatus s = status();
		s.setCoin(coin);
		s.setStone(stone);
		s.setProgressArea(area);
		// The status is written before the materials. The caller must relaunch, as openShop does,
		// to see any of it.
		GameDatabase.saveGameStatus(s, view.System(), view.Context());
		for (int i = 0; i < mats.length; i += 2) {
			GameDataMaterial m = new GameDataMaterial();
			m.setSignalId(mats[i]);
			m.setCt(mats[i + 1]);
			GameDatabase.saveGameDataMaterial(m, view.System(), view.Context());
		}
	}

	private void equip(int id, int lv) {
		GameDataEquip e = new GameDataEquip();
		e.setSignalId(id);
		e.setLv(lv);
		GameDatabase.saveGameDataEquip(e, view.System(), view.Context());
	}

	/**
	 * It relaunches each time, so the shop is rebuilt from the saved data.
	 */
	private void openShop() {
		launchToMap();
		tap(((DrawableMenu)field(scene(), "pMenu")).getDrawableDevelop());
	}

	private DrawableList list(String name) {
		return field(scene(), name);
	}

	private List<DrawableParts> parts(String name) {
		return field(list(name), "pParts");
	}

	/** Each row's texts joined by '|'. */
	private List<String> rows(String name) {
		List<String> out = new ArrayList<String>();
		for (DrawableParts p : parts(name)) out.add(text(p));
		return out;
	}

	/**
	 * Texts get a trailing '|', and parts recurse into their children, so icons add nothing. A row
	 * of a text and an icon gives "A|".
	 */
	private static String text(Drawable d) {
		if (d instanceof DrawableText) return ((DrawableText)d).getText() + "|";
		String s = "";
		if (d instanceof DrawableParts) for (Drawable c : ((DrawableParts)d).getPartDrawables()) s += text(c);
		return s;
	}

	private void row(String name, int i) {
		tapRow(list(name), i);
	}

	private void button(String name, String btn) {
		tap((Drawable)field(list(name), btn));
	}

	private String btnText(String name, String btn) {
		return ((DrawableText)field(list(name), btn)).getText();
	}

	private String bar(String f) {
		return ((DrawableText)field(field(scene(), "pStatus"), f)).getText();
	}

	/**
	 * A material with no saved row counts as 0.
	 */
	private int count(int id) {
		GameDataMaterial m = GameDatabase.loadGameDataMaterial(id, view.System(), view.Context());
		return m == null ? 0 : m.getCt();
	}

	/**
	 * Returns null when that equipment was never built.
	 */
	private GameDataEquip saved(int id) {
		return GameDatabase.loadGameDataEquip(id, view.System(), view.Context());
	}

	@Test
	public void rank1ShopListsAndBuilds() {
		// 100 coins and no stones, with 7 of material 1 and 2 of material 3.
		save(100, 0, 0, 1, 7, 3, 2);
		openShop();
		assertEquals("こうぼう ランク1|", rows(SHOP).get(0));
		assertTrue(rows(SHOP).toString(), rows(SHOP).contains("そざい|"));
		row(SHOP, 0);
		String first = rows(DEV).get(0);
		assertTrue(first, first.contains("ショートソード LV1|") && first.contains("AT:10|"));
		assertEquals("ひょうじ:つよさ", btnText(DEV, "dSort"));
		row(DEV, 0);
		assertTrue(selectorTexts().contains("<IMG>coin.png<IMG>50まい"));
		choose("そうびをさくせいする");
		assertEquals("ショートソード を さくせいした。", msg());
		tap(240, 400);
		assertTrue(rows(DEV).get(0).contains("ショートソード LV1→2|"));
		// Building costs 50 coins: 100 → 50. Materials go 7 → 2 and 2 → 1.
		assertEquals("50", bar("dCoin"));
		assertEquals(50, status().getCoin());
		assertEquals(2, count(1));
		assertEquals(1, count(3));
		// The first build is saved as level 0 and shown as LV1, so the row now offers LV1→2.
		assertEquals(0, saved(1).getLv());
	}

	@Test
	public void shop0PagesFiveAtATime() {
		save(0, 0, 0);
		// The old workshop has six rows: five on page 1 and one on page 2. Paging right on the
		// last page stays there, and paging left goes back to page 1.
		equip(4001, 1);
		equip(4003, 2);
		openShop();
		row(SHOP, rows(SHOP).indexOf("むかしのこうぼう|"));
		assertEquals(5, rows(DEV).size());
		assertEquals("1/2", btnText(DEV, "dPageC"));
		button(DEV, "dPageR");
		assertEquals(1, rows(DEV).size());
		assertTrue(rows(DEV).get(0).contains("てっせん LV3→4|"));
		assertEquals("2/2", btnText(DEV, "dPageC"));
		button(DEV, "dPageR");
		assertEquals(1, rows(DEV).size());
		button(DEV, "dPageL");
		assertEquals(5, rows(DEV).size());
		assertTrue(rows(DEV).get(4).contains("なげきのつえ LV2→3|"));
	}

	@Test
	public void collectionBuildsForStones() {
		// 300 stones, less the 204 shown on the selector, leaves 96.
		save(0, 300, 0);
		equip(3001, 1);
		equip(3002, 2);
		equip(3003, 1);
		openShop();
		row(SHOP, rows(SHOP).indexOf("コレクション|"));
		assertTrue(rows(DEV).get(0).contains("くさなぎのつるぎ MAX|"));
		row(DEV, 0);
		assertTrue(selectorTexts().toString(), selectorTexts().contains("<IMG>stone.png<IMG>204こ"));
		choose("そうびをさくせいする");
		assertEquals("くさなぎのつるぎ を さくせいした。", msg());
		tap(240, 400);
		assertEquals(96, status().getStone());
		assertEquals("96", bar("dStone"));
		// The built collection item is saved at level 9. Its MAX row then leaves the top of the
		// list.
		assertEquals(9, saved(3501).getLv());
		assertFalse(rows(DEV).get(0).contains("くさなぎのつるぎ"));
	}

	@Test
	public void raidShopTradesSoul() {
		// Six souls, where the row asks for 5 (6/5).
		save(0, 0, 0, 10001, 6);
		openShop();
		row(SHOP, rows(SHOP).indexOf("ソウルこうかんじょ|"));
		assertEquals("サラマンダーソウル 6/5|↓|エメラルドx1|コインx1000|", rows(RAID).get(0));
		row(RAID, 0);
		assertTrue(msg(), msg().contains("エメラルド x1"));
		tap(240, 400);
		assertTrue(rows(RAID).get(0).startsWith("サラマンダーソウル 1/5|"));
		assertEquals(1, count(10001));
		assertEquals(1, count(2001));
		// The trade leaves 6 − 5 = 1 soul and gives one of material 2001 and 1000 coins.
		assertEquals(1000, status().getCoin());
		assertEquals("1000", bar("dCoin"));
	}

	@Test
	public void sellingMaterialRaisesCoins() {
		save(10, 0, 0, 1, 2);
		openShop();
		row(SHOP, rows(SHOP).indexOf("そざい|"));
		assertEquals("てっこうせき|x2 |", rows(MAT).get(0));
		row(MAT, 0);
		choose("1こうる");
		// The sale adds the material's Sell() value to the 10 coins held, and the count goes from
		// 2 to 1.
		int coin = 10 + SignalMaterial.M1.Sell();
		assertEquals(coin, status().getCoin());
		assertEquals("" + coin, bar("dCoin"));
		assertEquals(1, count(1));
		assertEquals("てっこうせき|x1 |", rows(MAT).get(0));
	}

	@Test
	public void equipmentAndSkillViewsListBuilt() {
		save(0, 0, 0);
		// Levels 0 and 1 are shown as LV1 and LV2, as saved level + 1.
		equip(1, 0);
		equip(3001, 1);
		openShop();
		row(SHOP, rows(SHOP).indexOf("さくせいしたそうび|"));
		String all = rows("pListEquip").toString();
		assertEquals(2, rows("pListEquip").size());
		assertTrue(all, all.contains("ショートソード LV1|") && all.contains("ヴァジュラ LV2|"));
		button("pListEquip", "dCancel");
		row(SHOP, rows(SHOP).indexOf("そうびのスキル|"));
		assertEquals(2, rows("pListSkillViewOnly").size());
		assertTrue(rows("pListSkillViewOnly").get(0).startsWith("ショートソード|LV1|"));
		assertTrue(rows("pListSkillViewOnly").get(1).startsWith("ヴァジュラ|LV2|"));
	}

	@Test
	public void closingEachSubListBringsShopBack() {
		// Something is held for each sub-list, so every shop row has a key and opens its list.
		save(0, 0, 0, 1, 1, 10001, 1, 4030, 1);
		equip(1, 0);
		openShop();
		String[][] subs = {{"こうぼう ランク1|", DEV}, {"むかしのこうぼう|", DEV}, {"コレクション|", DEV},
				{"ソウルこうかんじょ|", RAID}, {"とくべつこうかんじょ|", RAID}, {"そざい|", MAT},
				{"さくせいしたそうび|", "pListEquip"}, {"そうびのスキル|", "pListSkillViewOnly"}};
		for (String[] s : subs) {
			row(SHOP, rows(SHOP).indexOf(s[0]));
			assertTrue(s[0], list(s[1]).isShow() && !list(SHOP).isShow());
			button(s[1], "dCancel");
			assertTrue(s[0], !list(s[1]).isShow() && list(SHOP).isShow());
			// Closing a sub-list also clears the shop's selected row.
			assertNull(field(list(SHOP), "selected"));
		}
		button(SHOP, "dCancel");
		assertFalse(list(SHOP).isShow());
	}

	// ---- the rules behind them

	@Test
	public void shopRowsFollowProgressEventsAndHoldings() {
		// Progress area 2 gives workshop ranks up to 3 but not 4.
		save(0, 0, 2);
		long now = System.currentTimeMillis() / 1000;
		// quest 2001 is also the stand-in server's open area event, so its answer keeps this one
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(0, 2001, 0, (int)now - 60, (int)now + 3600, 0, 0), view.System(), view.Context());
		// This event ended an hour ago, so it adds no row. Only one event workshop row appears,
		// with one row between it and rank 3.
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(0, 5002, 0, (int)now - 7200, (int)now - 3600, 0, 0), view.System(), view.Context());
		openShop();
		List<String> r = rows(SHOP);
		assertEquals(r.toString(), 1, r.indexOf("イベントこうぼう|") - r.indexOf("こうぼう ランク3|") - 1);
		assertFalse(r.contains("こうぼう ランク4|"));
		assertEquals(r.indexOf("イベントこうぼう|"), r.lastIndexOf("イベントこうぼう|"));
		// nothing held: those rows are keyed null and open nothing
		for (String s : new String[] {"ソウルこうかんじょ|", "そざい|", "さくせいしたそうび|", "そうびのスキル|"}) {
			assertNull(s, parts(SHOP).get(r.indexOf(s)).getKey());
		}
		// Tapping a row keyed null opens nothing, so the shop list stays shown.
		row(SHOP, r.indexOf("そざい|"));
		assertTrue(list(SHOP).isShow());
		row(SHOP, r.indexOf("イベントこうぼう|"));
		String ev = rows(DEV).toString();
		// The event list is built from its own entries: ヴァジュラ is present and the rank-1 sword is
		// not.
		assertTrue(ev, ev.contains("ヴァジュラ") && !ev.contains("ショートソード"));
	}

	@Test
	public void shortfallsRefuseBuildsAndTrades() {
		// One short everywhere: 49 of the 50 coins, and 4 of the 5 souls.
		save(49, 100, 0, 1, 5, 3, 1, 10001, 4);
		equip(3001, 1);
		openShop();
		row(SHOP, 0);
		row(DEV, 0);
		assertTrue(selectorTexts().contains("アイテムがたりません"));
		assertFalse(selectorTexts().contains("そうびをさくせいする"));
		choose("アイテムがたりません");
		choose("とじる");
		// Closing the shortage selector builds nothing, so equipment 1 is still not saved.
		assertNull(saved(1));
		button(DEV, "dCancel");
		row(SHOP, rows(SHOP).indexOf("コレクション|"));
		row(DEV, 0);
		assertTrue(selectorTexts().contains("アイテムがたりません"));
		choose("とじる");
		button(DEV, "dCancel");
		row(SHOP, rows(SHOP).indexOf("ソウルこうかんじょ|"));
		row(RAID, 0);
		// A trade without enough souls shows no message and changes no counts, coins or stones.
		assertNull(msg());
		assertEquals(4, count(10001));
		assertEquals(0, count(2001));
		assertEquals(100, status().getStone());
		assertEquals(49, status().getCoin());
	}

	@Test
	public void lockedAndMaxedEntriesCannotBeChosen() {
		save(0, 0, 0);
		// Equipment 1 to 5 are built, and 6 is saved at level 8, which the list shows as MAX.
		for (int id = 1; id <= 5; id++) equip(id, 0);
		equip(6, 8);
		openShop();
		row(SHOP, 0);
		List<String> r = rows(DEV);
		assertTrue(r.get(5), r.get(5).contains("きぬのころも MAX|"));
		// The MAX row is keyed null, so tapping it opens no selector.
		assertNull(parts(DEV).get(5).getKey());
		row(DEV, 5);
		assertFalse(((SceneBase)scene()).isShowSelector());
		// every earlier entry is built, so the first 1000s entry is open; the next ranges stay locked
		assertNotNull(r.get(6), parts(DEV).get(6).getKey());
		assertNull(parts(DEV).get(7).getKey());
	}

	@Test
	public void sortCyclesAndIsKept() {
		save(0, 0, 0);
		openShop();
		row(SHOP, 0);
		button(DEV, "dSort");
		assertEquals("ひょうじ:スキル", btnText(DEV, "dSort"));
		button(DEV, "dSort");
		assertEquals("ひょうじ:ぜんざい", btnText(DEV, "dSort"));
		assertTrue(rows(DEV).get(0), rows(DEV).get(0).startsWith("ショートソード|LV1|"));
		// openShop relaunches, so the choice is kept across a launch.
		openShop();
		row(SHOP, 0);
		assertEquals("ひょうじ:ぜんざい", btnText(DEV, "dSort"));
		button(DEV, "dSort");
		assertEquals("ひょうじ:つよさ", btnText(DEV, "dSort"));
	}

	@Test
	public void shop0UpgradesOldDevelopsWithEventMaterials() {
		// Enough coins and 200 of each event material.
		save(100000, 0, 0, 21055, 200, 21056, 200);
		openShop();
		row(SHOP, rows(SHOP).indexOf("むかしのこうぼう|"));
		assertEquals(4, rows(DEV).size());
		assertEquals(255, ((Drawable)field(list(DEV), "dPageR")).getAlpha());
		// Once 4001 is built, row 4 of the old workshop offers the upgrade, paid with the two
		// event materials.
		equip(4001, 1);
		openShop();
		row(SHOP, rows(SHOP).indexOf("むかしのこうぼう|"));
		row(DEV, 4);
		String t = selectorTexts().toString();
		assertTrue(t, t.contains(SignalMaterial.findByID(21055).Name()) && t.contains(SignalMaterial.findByID(21056).Name()));
		choose("そうびをアップグレードする");
		assertEquals(2, saved(4001).getLv());
		// The upgrade raises the saved level from 1 to 2 and spends some of both materials.
		assertTrue(count(21055) < 200 && count(21056) < 200);
	}

	@Test
	public void sellingTheLastClosesAndFreeItemsStay() {
		// Only one of material 2 is held.
		save(0, 0, 0, 2, 1);
		openShop();
		row(SHOP, rows(SHOP).indexOf("そざい|"));
		row(MAT, 0);
		choose("1こうる");
		assertEquals(SignalMaterial.M2.Sell(), status().getCoin());
		// Selling the last one closes the material list. Its shop row turns to a null key.
		assertFalse(list(MAT).isShow());
		assertTrue(list(SHOP).isShow());
		assertNull(parts(SHOP).get(rows(SHOP).indexOf("そざい|")).getKey());
		save(0, 0, 0, 501, 1);
		openShop();
		row(SHOP, rows(SHOP).indexOf("そざい|"));
		row(MAT, 0);
		// Material 501 is refused with うれません, so the count and coins stay unchanged.
		assertTrue(selectorTexts().contains("うれません"));
		assertFalse(selectorTexts().contains("1こうる"));
		choose("うれません");
		choose("とじる");
		assertEquals(1, count(501));
		assertEquals(0, status().getCoin());
	}
}
