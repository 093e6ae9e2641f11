/*
 * The fixed scene-sized area in scene units; R returns a new rectangle on each call.
 */
package jp.brironor.contents.common.system;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * シーン空間のウィンドウ
 */
public class AppWindow {
	private final float w;
	private final float h;

	public AppWindow(float w, float h) {
		this.w = w;
		this.h = h;
	}

	public RectF R() {
		return new RectF(0, 0, w, h);
	}

	/** r の大きさを中央下に置く左上座標 */
	public PointF CBPos(RectF r) {
		// Example: in a 480x800 window, a 100x50 r gives (190, 750).
		return new PointF((w - r.width()) / 2.0f, h - r.height());
	}
}
