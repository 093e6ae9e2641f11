package jp.co.lanrotra.gamedungeonquest2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServerStandIn;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.SurfaceViewMain;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.scene.Scene;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessage;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelector;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;

/** The host's part for tests: launches the app under Robolectric, taps in 480x800 scene space, advances frames. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected ActivityController<GameDungeonQuest2> controller;
	protected SurfaceViewMain view;
	protected GameServerStandIn server;

	@After
	public void finish() {
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	@After
	public void stopServer() {
		if (server != null) server.close();
		server = null;
	}

	/** The port of the app's server setting. */
	protected static int port() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/setting/server.properties")) {
			p.load(in);
		}
		return new URL(p.getProperty("url")).getPort();
	}

	/** Binds the setting's port; another run on this machine may hold it for a while. */
	protected static <T> T bind(Callable<T> c) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return c.call();
			} catch (BindException e) {
				if (i > 300) throw e;
				Thread.sleep(200);
			}
		}
	}

	/** Starts the game server stand-in with data on the setting's port. */
	protected void startServer(Path data) throws Exception {
		server = bind(() -> GameServerStandIn.start(port(), data));
	}

	/** A new launch on the data saved so far. */
	protected void launch() {
		finish();
		controller = Robolectric.buildActivity(GameDungeonQuest2.class).setup();
		view = (SurfaceViewMain)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		idle(100);
	}

	/** Launches and taps the title away: the map with its first story message closed. */
	protected void launchToMap() {
		launch();
		if (((SceneBase)scene()).isShowMsg() || field(scene(), "pTitle") != null) tap(240, 400);
		idle(300);
		if (((SceneBase)scene()).isShowMsg()) tap(240, 400);
	}

	protected GameDungeonQuest2 activity() {
		return controller.get();
	}

	protected Scene scene() {
		return view.getScene();
	}

	protected void tap(float x, float y) {
		float sx = view.getWidth() / 480f, sy = view.getHeight() / 800f;
		long t = SystemClock.uptimeMillis();
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
		idle(300);
	}

	/** A finger drag from (x0, y0) to (x1, y1), as touch events. */
	protected void drag(float x0, float y0, float x1, float y1) {
		float sx = view.getWidth() / 480f, sy = view.getHeight() / 800f;
		long t = SystemClock.uptimeMillis();
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * sx, y0 * sy, 0));
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1 * sx, y1 * sy, 0));
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1 * sx, y1 * sy, 0));
		idle(100);
	}

	/** Types text into the field of the dialog shown and presses its first (positive) button. */
	protected void type(String text) {
		AlertDialog d = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		((EditText)shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0); // the dialog posts the click to the paused main looper: run it
	}

	protected void tap(Drawable d) {
		RectF r = d.R();
		tap(r.centerX(), r.centerY());
	}

	protected void tap(PointF p) {
		tap(p.x, p.y);
	}

	/** The selector the current scene shows, or null. */
	protected DrawableSelector selector() {
		return field(scene(), "selector");
	}

	/** Taps row i (in the order added) of the selector the current scene shows. */
	protected void tapSelectorRow(int i) {
		RectF r = field(GameTestCase.<List<?>>field(selector(), "rows").get(i), "rect");
		tap(r.centerX(), r.centerY());
	}

	/** The texts of the rows of the selector the current scene shows. */
	protected List<String> selectorTexts() {
		List<?> rows = field(selector(), "rows");
		List<String> texts = new java.util.ArrayList<String>();
		for (Object r : rows) texts.add(field(r, "text"));
		return texts;
	}

	/** Taps the selector row whose text is s. */
	protected void choose(String s) {
		int i = selectorTexts().indexOf(s);
		assertTrue(s + " in " + selectorTexts(), i >= 0);
		tapSelectorRow(i);
	}

	/** Taps row i of a list, dragging it up into the list's area first when it lies below. */
	protected void tapRow(DrawableList l, int i) {
		DrawableParts p = GameTestCase.<List<DrawableParts>>field(l, "pParts").get(i);
		RectF area = field(l, "area");
		if (p.Y() + p.H() > area.bottom) drag(240, area.bottom - 1, 240, 2 * area.bottom - 1 - p.Y() - p.H());
		tap(p);
	}

	/** The text of the message the current scene shows, or null. */
	protected String msg() {
		DrawableMessage m = field(scene(), "message");
		return m == null ? null : m.getText();
	}

	protected DrawableStatus bar() {
		return field(scene(), "pStatus");
	}

	/** The AP that the status bar shows. */
	protected int ap() {
		return field(bar(), "ap");
	}

	protected static AppSystem sys() {
		return new AppSystem(RuntimeEnvironment.getApplication(), 480, 800, 480, 800);
	}

	/** The saved status. */
	protected static GameStatus status() {
		return GameDatabase.loadGameStatus(sys(), RuntimeEnvironment.getApplication());
	}

	protected void back() {
		activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What the screen shows, drawn through the frame loop's draw method. */
	protected Bitmap shot() {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.drawFrame(new Canvas(bitmap));
		return bitmap;
	}

	/** Reads a field of o (or of its superclasses) by name. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T)f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
