package jp.co.lanrotra.gamedungeonquest2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.brironor.contents.common.view.SurfaceViewMain;

/**
 * Starts the app under Robolectric (the host) and plays the steps of -Dsteps (or -Dsteps=@file):
 * "tap X Y" (480x800 scene coordinates), "back", "wait MS", "shot NAME" (writes target/screens/NN-NAME.png),
 * "restart" (a new launch on the same data), separated by ';' or new lines. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	private ActivityController<GameDungeonQuest2> controller;
	private SurfaceViewMain view;
	private int shots = 0;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps", "shot title; tap 240 400; wait 1000; shot map");
		if (steps.startsWith("@")) {
			steps = new String(Files.readAllBytes(Paths.get(steps.substring(1))), "UTF-8");
		}
		new File("target/screens").mkdirs();
		launch();
		for (String step : steps.split("[;\n]")) {
			String[] a = step.trim().split("\\s+");
			switch (a[0]) {
			case "tap":
				tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
				break;
			case "back":
				controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				idle(100);
				break;
			case "wait":
				idle(Long.parseLong(a[1]));
				break;
			case "shot":
				shot(a.length > 1 ? a[1] : "screen");
				break;
			case "restart":
				controller.pause().stop().destroy();
				launch();
				break;
			default:
				break;
			}
		}
		System.out.println("finished: " + controller.get().isFinishing());
	}

	private void launch() {
		controller = Robolectric.buildActivity(GameDungeonQuest2.class).setup();
		view = (SurfaceViewMain)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
		idle(100);
	}

	private void tap(float x, float y) {
		float sx = view.getWidth() / 480f, sy = view.getHeight() / 800f;
		long t = SystemClock.uptimeMillis();
		controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		controller.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
		idle(300);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void shot(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.drawFrame(new Canvas(bitmap));
		File f = new File(String.format("target/screens/%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f.getPath());
	}
}
