package jp.co.lanrotra.gamedungeonquest2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.brironor.contents.common.view.SurfaceViewMain;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.scene.Scene;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelector;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;

/** The host's part for tests: launches the app under Robolectric, taps in 480x800 scene space, advances frames. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected ActivityController<GameDungeonQuest2> controller;
	protected SurfaceViewMain view;

	@After
	public void finish() {
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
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

	protected void tap(Drawable d) {
		RectF r = d.R();
		tap(r.centerX(), r.centerY());
	}

	protected void tap(PointF p) {
		tap(p.x, p.y);
	}

	/** Taps row i (in the order added) of the selector the current scene shows. */
	protected void tapSelectorRow(int i) {
		RectF r = ((DrawableSelector)((SceneBase)scene()).getSelector()).getRowRect(i);
		tap(r.centerX(), r.centerY());
	}

	/** The texts of the rows of the selector the current scene shows. */
	protected List<String> selectorTexts() {
		List<?> rows = field(((SceneBase)scene()).getSelector(), "rows");
		List<String> texts = new java.util.ArrayList<String>();
		for (Object r : rows) texts.add(field(r, "text"));
		return texts;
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
