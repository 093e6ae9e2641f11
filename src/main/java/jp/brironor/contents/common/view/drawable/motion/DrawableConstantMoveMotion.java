/*
 * Moves the drawable by a fixed vector on each update; the vector is copied at construction, so
 * later changes to the caller's PointF have no effect.
 */
package jp.brironor.contents.common.view.drawable.motion;

import android.graphics.PointF;

import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * 等速移動 (update ごとに perUpdate だけ動く)
 */
public class DrawableConstantMoveMotion extends DrawableMotion {
	private final PointF v;

	public DrawableConstantMoveMotion(PointF perUpdate) {
		v = new PointF(perUpdate.x, perUpdate.y);
	}

	@Override
	public void update(Drawable d) {
		d.P(new PointF(d.X() + v.x, d.Y() + v.y));
	}
}
