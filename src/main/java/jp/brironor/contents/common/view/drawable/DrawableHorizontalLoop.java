/*
 * Endless horizontal scrolling of one image. A motion moves it; after startHorizontalLoop records
 * the origin, update wraps X back to within one image width of the origin. drawBody adds a copy
 * one width to the left to fill the gap.
 */
package jp.brironor.contents.common.view.drawable;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.brironor.contents.common.signal.ISignalImage;
import jp.brironor.contents.common.system.AppSystem;

/**
 * 横方向に途切れずループする画像 (2 枚並べて描く)
 */
public class DrawableHorizontalLoop extends Drawable {
	private boolean loop = false;
	private float originX = 0;

	public DrawableHorizontalLoop(ISignalImage image, AppSystem sys) {
		super(image, sys);
	}

	public void startHorizontalLoop() {
		loop = true;
		originX = X();
	}

	@Override
	public void update() {
		super.update();
		if (loop && W() > 0) {
			// 開始位置からのずれを [0, W) に収める
			float d = (X() - originX) % W();
			if (d < 0) {
				d += W();
			}
			P(new PointF(originX + d, Y()));
		}
	}

	@Override
	protected void drawBody(Canvas canvas, RectF dst) {
		super.drawBody(canvas, dst);
		if (loop) {
			RectF left = new RectF(dst);
			left.offset(-dst.width(), 0);
			super.drawBody(canvas, left);
		}
	}
}
