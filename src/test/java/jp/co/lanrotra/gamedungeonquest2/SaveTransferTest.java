/*
 * Deposits a save to the local server and receives it back, comparing the local data before and
 * after. makeProgress writes a status, the starting actors, one more actor and a material, and
 * saved() flattens them into one string for comparison. openSave goes from the map's config menu
 * to the save selector; deposit confirms and waits for the scene's busy flag to clear, and receive
 * types a code into the dialog and waits the same way. The loadOnlineSaved preference decides
 * whether a launch opens SceneSave instead of the title.
 */
package jp.co.lanrotra.gamedungeonquest2;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneMain;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneSave;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

/** Save transfer (ひきつぎ) through the stand-in. */
public class SaveTransferTest extends OnlineTestCase {
	/**
	 * Context for the database and preference calls.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Some progress: coins, stones, a sixth actor and a material; returns what is saved. */
	private String makeProgress() {
		// Progress area 2, 1234 coins and 7 stones, with no last stone day.
		saveStatus(2, 1234, 7, 0);
		ActorUtil.initialGameActors(sys(), app);
		GameDatabase.saveGameActor(ActorUtil.generateGameActor(SignalActorModel.A6, 8, sys()), sys(), app);
		GameDataMaterial m = new GameDataMaterial();
		m.setSignalId(3);
		m.setCt(5);
		GameDatabase.saveGameDataMaterial(m, sys(), app);
		return saved();
	}

	/** Coins, stones, actors with their levels and materials of the local save. */
	private String saved() {
		GameStatus s = GameDatabase.loadGameStatus(sys(), app);
		// Builds "coin/stone", then " model@lv" per actor and " mIDxCT" per material; the material
		// added here appears as " m3x5".
		StringBuilder b = new StringBuilder(s.getCoin() + "/" + s.getStone());
		for (GameListActor a : GameDatabase.loadGameListActors(sys(), app)) b.append(" " + a.getModelSignal() + "@" + a.getLv());
		for (GameDataMaterial m : GameDatabase.loadGameDataMaterials(sys(), app)) b.append(" m" + m.getSignalId() + "x" + m.getCt());
		return b.toString();
	}

	/** The message on one line. */
	private String msgLine() {
		return msg().replace("\n", "");
	}

	/** Config, then 'ひきつぎ'. */
	private void openSave() {
		tap(((DrawableMenu)field(scene(), "pMenu")).getDrawableConfig());
		// Looking the row up by its text keeps the test independent of the row order.
		tapSelectorRow(selectorTexts().indexOf("ひきつぎ"));
	}

	/** 'あずける', confirmed; returns the message. */
	private String deposit() throws Exception {
		// Row 0 chooses 'あずける', which shows a warning in row 0 with the confirm in row 1.
		tapSelectorRow(0);
		// the warning's lines fit its row
		RectF row = field(GameTestCase.<List<?>>field(selector(), "rows").get(0), "rect");
		Paint p = new Paint();
		p.setTextSize(20);
		// Each warning line, measured at text size 20, must be no wider than the row's rectangle.
		for (String line : selectorTexts().get(0).split("\n")) assertTrue(line, p.measureText(line) <= row.width());
		tapSelectorRow(1);
		// The deposit runs off the main thread, so frames are advanced until busy clears before
		// the message is read.
		waitUntil(() -> !(Boolean)field(scene(), "busy"));
		return msgLine();
	}

	/** 'うけとる' with the code typed into the dialog. */
	private void receive(String code) throws Exception {
		tapSelectorRow(selectorTexts().indexOf("うけとる"));
		type(code);
		waitUntil(() -> !(Boolean)field(scene(), "busy"));
	}

	private static String code(String msg) {
		// The code is the eight digits after "コード: "; the assertion shows the whole message if
		// they are missing.
		Matcher m = Pattern.compile("コード: (\\d{8})").matcher(msg);
		assertTrue(msg, m.find());
		return m.group(1);
	}

	@Test
	public void depositShowsACodeAndARestartOpensSave() throws Exception {
		makeProgress();
		startServer();
		launchToMap();
		openSave();
		assertEquals(List.of("あずける", "うけとる", "もどる"), selectorTexts());
		code(deposit());
		// After a deposit the flag is set, a relaunch opens SceneSave with only 'うけとる', and back
		// keeps it there.
		assertTrue(GameSharedPreferences.loadOnlineSaved(app));
		launch();
		assertTrue(scene() instanceof SceneSave);
		assertEquals(List.of("うけとる"), selectorTexts());
		back();
		assertTrue(scene() instanceof SceneSave);
	}

	@Test
	public void receiveRestoresTheSaveIntoAFreshInstallThenTheTitleComesBack() throws Exception {
		String before = makeProgress();
		startServer();
		launchToMap();
		openSave();
		String code = code(deposit());
		// Clearing the database and every preference is like a fresh install, so the map shows 0
		// coins.
		GameDatabase.deleteAll(sys(), app);
		app.getSharedPreferences(GameSharedPreferences.NAME, 0).edit().clear().commit();
		launchToMap();
		assertEquals(0, ((DrawableStatus)field(scene(), "pStatus")).getCoin());
		openSave();
		receive(code);
		assertEquals("データをうけとりました。", msgLine());
		// Closing the message returns to SceneMain with the received 1234 coins.
		tap(240, 400);
		assertTrue(scene() instanceof SceneMain);
		assertEquals(1234, ((DrawableStatus)field(scene(), "pStatus")).getCoin());
		assertEquals(before, saved());
		// Receiving clears the flag, so the next launch shows the title again.
		assertFalse(GameSharedPreferences.loadOnlineSaved(app));
		launch();
		assertNotNull(field(scene(), "pTitle"));
	}

	@Test
	public void backGoesToTheMap() throws Exception {
		launchToMap();
		openSave();
		tapSelectorRow(2);
		assertTrue(scene() instanceof SceneMain);
	}

	@Test
	public void anEmptyOrWrongCodeGivesAMessageAndKeepsTheSave() throws Exception {
		String before = makeProgress();
		startServer();
		launchToMap();
		openSave();
		String code = code(deposit());
		launch();
		// A single space counts as no code.
		receive(" ");
		assertEquals("ひきつぎコードがはいっていません。", msgLine());
		tap(240, 400);
		// A leading 9 makes a nine-digit code the server rejects; the save, the flag and SceneSave
		// all stay.
		receive("9" + code);
		assertTrue(msgLine().startsWith("データをうけとれませんでした。"));
		assertEquals(before, saved());
		assertTrue(GameSharedPreferences.loadOnlineSaved(app));
		assertTrue(scene() instanceof SceneSave);
	}

	@Test
	public void aStoppedServerGivesAMessageAndKeepsTheSave() throws Exception {
		String before = makeProgress();
		serverStopped();
		launchToMap();
		openSave();
		// When the deposit fails the flag stays unset and the local data is unchanged.
		assertTrue(deposit().startsWith("データをあずけられませんでした。"));
		assertFalse(GameSharedPreferences.loadOnlineSaved(app));
		assertEquals(before, saved());
	}
}
