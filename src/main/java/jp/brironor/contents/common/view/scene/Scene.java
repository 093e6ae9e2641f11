/*
 * One screen driven by SurfaceViewMain: update and draw each frame, input, and clear when
 * replaced.
 */
package jp.brironor.contents.common.view.scene;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * シーン (座標はすべてシーン空間)
 */
public interface Scene {
	void update();
	void draw(Canvas canvas);
	boolean tap(PointF pos);
	boolean drag(PointF from, PointF to, boolean firstInside, boolean lastInside);
	boolean back();
	void clear();
}
