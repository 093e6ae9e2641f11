/*
 * Runs the current scene on a SurfaceView. A Runnable posted on the given Handler calls tick every
 * 1000/fps ms; tick updates the scene, then draws it scaled from scene units to the canvas. Touch
 * and back-key events are converted to scene coordinates and passed to the scene. Every call into
 * a scene raises busy. A scene replaced during such a call is queued and cleared only after the
 * outermost call returns, so a scene that switches scenes is not cleared while its own code is
 * still running. The loop starts on the first setScene and stops in clear.
 */
package jp.brironor.contents.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import jp.brironor.contents.common.signal.ISignalAudioSound;
import jp.brironor.contents.common.system.AppAudio;
import jp.brironor.contents.common.system.AppData;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.system.AppWindow;
import jp.brironor.contents.common.view.adapter.GASAdapter;
import jp.brironor.contents.common.view.adapter.GSVAdapter;
import jp.brironor.contents.common.view.adapter.IABAdapter;
import jp.brironor.contents.common.view.loadable.Loadable;
import jp.brironor.contents.common.view.loadable.LoadableListener;
import jp.brironor.contents.common.view.scene.Scene;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * シーンを動かす画面。Handler 上のフレームループ、タッチ、戻るキー、音、読み込み
 */
public class SurfaceViewMain extends SurfaceView implements SurfaceViewController, SceneMgrController, SurfaceHolder.Callback {
	/**
	 * Distance in scene units from the press point beyond which a touch counts as a drag instead
	 * of a tap.
	 */
	private static final float TAP_RANGE = 10.0f;

	private final Context context;
	private final Activity activity;
	private final Handler handler;
	private final AppSystem system;
	private IABAdapter iabAdapter = null;
	private GASAdapter gasAdapter = null;
	private GSVAdapter gsvAdapter = null;

	private Scene scene = null;
	/**
	 * Frames per second; the delay is the integer 1000 / fps, so 30 gives 33 ms and 60 gives 16
	 * ms. It must be positive, because the delay divides by it.
	 */
	private int fps = 30;
	private boolean running = false;
	// シーンの処理中に切り替えられた古いシーンは処理が終わってから clear する
	private int busy = 0;
	/**
	 * Replaced scenes waiting for busy to reach zero; they are cleared in the order they were
	 * replaced.
	 */
	private final List<Scene> toClear = new ArrayList<>();

	// タッチ
	private PointF down = null;
	/**
	 * Touch state in scene units: down is the press point, prev is the last reported point (null
	 * when no gesture is active), first marks the next drag as the gesture's first, and moved
	 * records a move beyond TAP_RANGE.
	 */
	private PointF prev = null;
	private boolean first = false;
	private boolean moved = false;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			tick();
			// Checked again after tick, so a stop made while the frame ran does not repost the
			// loop.
			if (running) {
				handler.postDelayed(this, 1000 / fps);
			}
		}
	};

	public SurfaceViewMain(Context ctx, Activity activity, Handler handler, AppSystem system) {
		super(ctx);
		this.context = ctx;
		this.activity = activity;
		this.handler = handler;
		this.system = system;
		getHolder().addCallback(this);
		// The view needs focus for onKeyDown to receive the back key.
		setFocusable(true);
	}

	/** 1 フレーム: update の後、キャンバスが取れれば描画 */
	private void tick() {
		// Copied to a local so a setScene during update does not change which scene this frame
		// updates; drawFrame reads the field, so it draws the new scene.
		Scene s = scene;
		if (s != null) {
			// busy is raised around every scene call so setScene defers clearing the old scene;
			// finally keeps the count balanced even if update throws.
			busy++;
			try {
				s.update();
			} finally {
				leave();
			}
		}
		// lockCanvas returns null when the surface is not available; the frame is then updated but
		// not drawn.
		Canvas c = getHolder().lockCanvas();
		if (c != null) {
			try {
				drawFrame(c);
			} finally {
				getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	private void leave() {
		// Queued scenes are cleared only when the outermost scene call ends; remove(0) keeps them
		// in replacement order.
		if (--busy == 0) {
			while (!toClear.isEmpty()) {
				toClear.remove(0).clear();
			}
		}
	}

	/** キャンバスの大きさに合わせてシーン空間で描く */
	public void drawFrame(Canvas canvas) {
		// restoreToCount undoes the scale even if scene.draw leaves extra saves on the canvas.
		int save = canvas.save();
		canvas.drawColor(Color.BLACK);
		// Example: a 1080x1920 canvas with a 540x960 scene scales by 2 on both axes, so scenes
		// draw in scene units.
		canvas.scale(canvas.getWidth() / system.sceneW(), canvas.getHeight() / system.sceneH());
		if (scene != null) {
			scene.draw(canvas);
		}
		canvas.restoreToCount(save);
	}

	/**
	 * Stops the loop, clears the current scene and releases all audio; a later setScene starts the
	 * loop again.
	 */
	public void clear() {
		running = false;
		handler.removeCallbacks(loop);
		if (scene != null) {
			scene.clear();
			scene = null;
		}
		system.audio().clear();
	}

	public void playMusic() { system.audio().playMusic(); }
	public void pauseMusic() { system.audio().pauseMusic(); }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Scene s = scene;
		// Only the back key goes to the scene, and its return value tells Android whether the key
		// was consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && s != null) {
			busy++;
			try {
				return s.back();
			} finally {
				leave();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Scene s = scene;
		if (s == null) {
			return true;
		}
		// Converts using the real view size that onSizeChanged stored.
		PointF p = system.toScene(e.getX(), e.getY());
		busy++;
		try {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new press resets the gesture; down and prev start at the same point.
				down = p;
				prev = p;
				first = true;
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move or release with no press in the current gesture is ignored.
				if (prev == null) break;
				// Once the distance from the press exceeds TAP_RANGE, moved stays true for the
				// rest of the gesture. Example: from (0,0), a move to (6,8) is exactly 10 and is
				// still a tap; a move to (8,8) is about 11.3 and becomes a drag.
				if (Math.hypot(p.x - down.x, p.y - down.y) > TAP_RANGE) {
					moved = true;
				}
				// Each move is reported as a segment from the previous point; first is true only
				// on the first segment.
				s.drag(prev, p, first, false);
				first = false;
				prev = p;
				break;
			case MotionEvent.ACTION_UP:
				if (prev == null) break;
				// On release, the gesture ends as a tap at the release point if it never moved
				// far, or else as a final drag segment flagged last.
				if (!moved) {
					s.tap(p);
				} else {
					s.drag(prev, p, false, true);
				}
				prev = null;
				break;
			default:
				break;
			}
		} finally {
			leave();
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped, so toScene never gets a zero real size from this path.
		if (w > 0 && h > 0) {
			system.setRealSize(w, h);
		}
	}

	public SceneMgrController getSceneMgr() { return this; }

	/** シーンの切り替え。古いシーンは clear、最初のシーンでフレームループを開始 */
	@Override
	public void setScene(Scene next) {
		Scene old = scene;
		scene = next;
		// Setting the same scene again does not clear it.
		if (old != null && old != next) {
			// During a scene call the old scene is queued, and leave clears it after the call
			// returns.
			if (busy > 0) {
				toClear.add(old);
			} else {
				old.clear();
			}
		}
		// The loop is started only when it is stopped, so repeated setScene calls do not post
		// several loops.
		if (!running && next != null) {
			running = true;
			handler.postDelayed(loop, 1000 / fps);
		}
	}

	public Scene getScene() { return scene; }

	/**
	 * Takes effect from the next posted frame; a delay that is already pending keeps the old rate.
	 */
	public void setSceneFrameRate(int fps) {
		this.fps = fps;
	}

	@Override
	public int getSceneFrameRate() { return fps; }

	/**
	 * Rebuilds the sound pool; sounds loaded before this call are released.
	 */
	public void setAudio(int maxStreams, ISignalAudioSound[] sounds) {
		system.audio().setup(maxStreams, sounds);
	}

	public void setAdapter(IABAdapter a) { iabAdapter = a; }
	public void setAdapter(GASAdapter a) { gasAdapter = a; }
	public void setAdapter(GSVAdapter a) { gsvAdapter = a; }

	// SurfaceViewController
	@Override public AppSystem System() { return system; }
	@Override public Context Context() { return context; }
	@Override public Activity Activity() { return activity; }
	@Override public AppWindow Window() { return system.window(); }
	@Override public AppData Data() { return system.data(); }
	@Override public AppAudio Audio() { return system.audio(); }
	@Override public void playSound(ISignalAudioSound sound) { system.audio().playSound(sound); }
	@Override public void playMusic(String name) { system.audio().playMusic(name); }
	@Override public void setMusicOff(boolean off) { system.audio().setMusicOff(off); }
	@Override public void setSoundOff(boolean off) { system.audio().setSoundOff(off); }
	@Override public IABAdapter getIABAdapter() { return iabAdapter; }
	@Override public GASAdapter getGASAdapter() { return gasAdapter; }
	@Override public GSVAdapter getGSVAdapter() { return gsvAdapter; }

	/** 別スレッドで読み込み、結果は handler で通知 */
	@Override
	public void load(final Loadable loadable, final LoadableListener listener) {
		// loadable.load runs on a new thread, and the listener callbacks are posted to the
		// handler, so they run on its thread. An exception is recorded and then reported as a
		// failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadable.load();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoadSuccess();
						}
					});
				} catch (Exception e) {
					system.exceptionStack().stack(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoadFailed();
						}
					});
				}
			}
		}).start();
	}

	// SurfaceHolder.Callback (描画はフレームループが lockCanvas で行う)
	@Override public void surfaceCreated(SurfaceHolder holder) { }
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }
	@Override public void surfaceDestroyed(SurfaceHolder holder) { }
}
