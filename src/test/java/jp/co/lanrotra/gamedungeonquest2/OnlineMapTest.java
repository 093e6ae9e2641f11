/*
 * Launches to the map with a local server started from data.properties plus any overriding lines,
 * or with its port held closed, and waits for the scene's online load to succeed or fail. It then
 * checks what the answer produced: symbols, area animations, boss label colours, the version
 * notice, preferences and stored events. The helpers read the DrawableSymbol's private maps:
 * symbols keyed by id, bosses keyed by area and animModels keyed by area. saveStatus runs before
 * launch to set the progress area, coins, stones and the last stone day, which decide which
 * answers take effect.
 */
package jp.co.lanrotra.gamedungeonquest2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectModel;

/** Online info on the map through the game server stand-in. */
public class OnlineMapTest extends OnlineTestCase {
	/**
	 * Context for the preference and database loaders.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private DrawableSymbol symbol() {
		return field(scene(), "pSymbol");
	}

	/** The ids of the symbols shown, in the order placed. */
	private List<Integer> ids() {
		return new ArrayList<Integer>(GameTestCase.<Map<Integer, ?>>field(symbol(), "symbols").keySet());
	}

	/** The colour drawn at the top-left corner of the boss label of an area. */
	private int bossColor(int area) {
		Bitmap b = shot();
		RectF r = ((Map<Integer, DrawableText>)field(symbol(), "bosses")).get(area).R();
		// Sampling 2 pixels inside the label's top-left corner keeps the sample within its
		// rectangle rather than on its edge.
		return b.getPixel((int)r.left + 2, (int)r.top + 2);
	}

	private Map<Integer, SignalEffectModel> anims() {
		return field(symbol(), "animModels");
	}

	/** The message on one line. */
	private String msgLine() {
		// Messages are wrapped with newlines, and removing them lets a whole sentence be compared.
		return msg().replace("\n", "");
	}

	@Test
	public void mapShowsEventsRaidBonusEventQuestsAndNotice() throws Exception {
		// Progress area 1 opens area 1, so the default data's event on that area can be shown.
		saveStatus(1, 0, 0, 0);
		startServer();
		launchToMap();
		waitOnline();
		// Area 1 gets E_EVENT and area 0 gets E_EVENT_S, and area 0's boss label turns yellow.
		assertEquals(SignalEffectModel.E_EVENT, anims().get(1));
		assertEquals(SignalEffectModel.E_EVENT_S, anims().get(0));
		assertEquals(Color.YELLOW, bossColor(0));
		// Beyond the two open areas, the default answer places three more symbol ids.
		assertTrue(ids().containsAll(List.of(0, 1, 1001, 2001, 3001)));
		assertEquals("うず", label(2001));
		assertEquals("かじや", label(3001));
		assertEquals("あたらしいバージョンがあります", ((DrawableText)field(scene(), "pVer")).getText());
		// The answer's special raid and special area are kept in preferences.
		assertEquals(10001, GameSharedPreferences.loadSpecialRaid(app));
		assertEquals(0, GameSharedPreferences.loadSpecialArea(app));
		// Five online events from the answer are stored in the database.
		assertEquals(5, GameDatabase.loadGameDataOnlineEvents(sys(), app).size());
	}

	/**
	 * Text of the first DrawableText among the symbol's parts, or null if it has none.
	 */
	private String label(int id) {
		for (Drawable d : ((DrawableParts)symbol().getDrawableAt(id)).getPartDrawables()) {
			if (d instanceof DrawableText) return ((DrawableText)d).getText();
		}
		return null;
	}

	@Test
	public void bluOneClearsSpecialRaidAndAreaAndAnOlderVersionShowsNoNotice() throws Exception {
		GameSharedPreferences.saveSpecialRaid(10001, app);
		GameSharedPreferences.saveSpecialArea(0, app);
		// blu=1 overrides the default, and ver=141 equals the version stamp the app saves, so no
		// version notice appears.
		startServer("blu=1", "ver=141");
		launchToMap();
		waitOnline();
		// Here special raid becomes 0 and special area -1, and area 0's boss label is drawn in
		// rgb(192, 0, 0) instead of yellow.
		assertEquals(0, GameSharedPreferences.loadSpecialRaid(app));
		assertEquals(-1, GameSharedPreferences.loadSpecialArea(app));
		assertEquals(Color.rgb(192, 0, 0), bossColor(0));
		assertEquals(List.of(0), ids());
		assertNull(field(scene(), "pVer"));
		assertNull(field(scene(), "gLBonus"));
	}

	@Test
	public void mapOpensAndWorksWithTheServerStopped() throws Exception {
		// The port is held and every connection is closed, so the scene's load fails.
		serverStopped();
		launchToMap();
		waitOnline();
		// onlineOnLoaded of -1 marks the failed load; only area 0 is placed, and its quest list
		// still opens.
		assertEquals(-1, (int)(Integer)field(scene(), "onlineOnLoaded"));
		assertEquals(List.of(0), ids());
		assertNull(field(scene(), "pVer"));
		tap(symbol().getDrawableAt(0));
		idle(500);
		assertTrue(rows("pListQuest").contains(" そうげん1"));
	}

	private List<String> rows(String list) {
		List<String> texts = new ArrayList<String>();
		// Walks the list's private pParts rows and collects every text part in order.
		for (DrawableParts p : (List<DrawableParts>)field(field(scene(), list), "pParts")) {
			for (Drawable d : p.getPartDrawables()) {
				if (d instanceof DrawableText) texts.add(((DrawableText)d).getText());
			}
		}
		return texts;
	}

	@Test
	public void stoneBonusWithLBonusClaimedOnceADay() throws Exception {
		// Ten stones and a last stone day of 0, so the stone gift on symbol 1001 is offered.
		saveStatus(0, 0, 10, 0);
		startServer();
		launchToMap();
		waitOnline();
		tap(symbol().getDrawableAt(1001));
		idle(1000);
		// With the default lbonus the gift is 2 stones, so 10 + 2 = 12 on the bar and in the
		// database, and the symbol is removed.
		assertEquals("ルナストーンを 2こ てにいれた。ボーナスで 1こ おおく もらえた。", msgLine());
		assertEquals(12, ((jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus)field(scene(), "pStatus")).getStone());
		assertFalse(ids().contains(1001));
		assertEquals(12, GameDatabase.loadGameStatus(sys(), app).getStone());
		// A relaunch on the same day does not place 1001 again.
		launchToMap();
		waitOnline();
		assertFalse(ids().contains(1001));
	}

	@Test
	public void stoneBonusWithoutLBonusIsOfferedTheNextDay() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday's date as a number year*10000 + month*100 + day; the month needs +1 because
		// Calendar months count from 0.
		saveStatus(0, 0, 10, c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
		// An empty lbonus value overrides the default, so the gift is 1 stone and the total is 10
		// + 1 = 11.
		startServer("lbonus=");
		launchToMap();
		waitOnline();
		tap(symbol().getDrawableAt(1001));
		idle(1000);
		assertEquals("ルナストーンを 1こ てにいれた。", msgLine());
		assertEquals(11, GameDatabase.loadGameStatus(sys(), app).getStone());
	}

	@Test
	public void versionNoticeOpensTheStore() throws Exception {
		startServer();
		launchToMap();
		waitOnline();
		tap((Drawable)field(scene(), "pVer"));
		idle(1000);
		// Tapping the notice starts an activity on the store link and finishes this one.
		assertEquals("market://details?id=jp.co.lanrotra.gamedungeonquest2",
				shadowOf(activity()).getNextStartedActivity().getDataString());
		assertTrue(activity().isFinishing());
	}

	@Test
	public void eventsOpenAtTheirProgressAndANotHeldRaidStillShowsOnItsArea() throws Exception {
		saveStatus(1, 0, 0, 0);
		// raid=0 and four event lines replace the default data; afterwards area 1 has no
		// animation, area 0 has E_EVENT and area 1's boss is drawn in rgb(192, 0, 0).
		startServer("raid=0", "event.1=area,2001,1,-60,1440,1,5", "event.2=area,2002,0,-60,1440,0,9",
				"event.3=raid,10002,-2,-60,120,0,0", "event.5=short,1001,1,10,70,0,0");
		launchToMap();
		waitOnline();
		assertNull(anims().get(1));
		assertEquals(SignalEffectModel.E_EVENT, anims().get(0));
		assertEquals(Color.rgb(192, 0, 0), bossColor(1));
	}

	@Test
	public void questListShowsTheEventsRemainingTime() throws Exception {
		saveStatus(1, 0, 0, 0);
		// with a notice on area 1 for a quest id that no quest has
		startServer("event.1=area,2001,1,-60,95,0,0", "event.4=notice,8888,1,-60,1440,0,0");
		launchToMap();
		waitOnline();
		tap(symbol().getDrawableAt(1));
		idle(500);
		List<String> rows = rows("pListQuest");
		// The pattern accepts 34 or 35 minutes, so the check holds on either side of a minute
		// boundary when the list is drawn.
		assertTrue(rows.toString(), rows.toString().matches(".* ジュエルのまつり1, .*, 1じかん3[45]ふん , .*"));
	}
}
