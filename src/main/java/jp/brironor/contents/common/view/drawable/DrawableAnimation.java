/*
 * Frame-by-frame animation. The constructor loads frameCount bitmaps through AppSystem's cache,
 * and each update advances a tick counter, moving to the next frame after Speed() ticks. At the
 * last frame it returns to the first when Loop() is true, and otherwise it ends. An ended
 * animation keeps drawing its last frame only if Keep() is true.
 */
package jp.brironor.contents.common.view.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import jp.brironor.contents.common.signal.ISignalAnimationAction;
import jp.brironor.contents.common.system.AppSystem;

/**
 * コマ送りアニメーション (img/<dir>/<action.Key(n)>、1 コマ Speed() 回の update)
 */
public class DrawableAnimation extends Drawable {
	private final Bitmap[] frames;
	private final ISignalAnimationAction action;
	private int frame = 0;
	private int tick = 0;
	private boolean end = false;

	public DrawableAnimation(String dir, int frameCount, ISignalAnimationAction action, AppSystem sys) {
		this(load(dir, frameCount, action, sys), action);
	}

	private DrawableAnimation(Bitmap[] frames, ISignalAnimationAction action) {
		// The rectangle is sized from frames[0], so frameCount must be at least 1.
		super(frames[0]);
		this.frames = frames;
		this.action = action;
	}

	private static Bitmap[] load(String dir, int frameCount, ISignalAnimationAction action, AppSystem sys) {
		Bitmap[] b = new Bitmap[frameCount];
		for (int n = 1; n <= frameCount; n++) {
			b[n - 1] = sys.getBitmap(dir + "/" + action.Key(n));
		}
		return b;
	}

	public boolean isEnd() { return end; }

	@Override
	public void update() {
		super.update();
		// Example: Speed 3 with 4 frames shows each frame for 3 updates; a Speed of 1 or less
		// advances on every update.
		if (end || ++tick < action.Speed()) {
			return;
		}
		tick = 0;
		if (frame + 1 < frames.length) {
			frame++;
		} else if (action.Loop()) {
			frame = 0;
		} else {
			end = true;
		}
		image = frames[frame];
	}

	@Override
	protected void drawBody(Canvas canvas, RectF dst) {
		if (!end || action.Keep()) {
			super.drawBody(canvas, dst);
		}
	}
}
