/*
 * Static placement helpers that align one rectangle inside another using only r's size, so r's own
 * position is ignored; the add methods offset points.
 */
package jp.brironor.contents.common.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 配置計算。r を base の中に置く左上座標を新しい PointF で返す (引数は変更しない)
 */
public class MyCalc {

	public static PointF center(RectF r, RectF base) {
		// Example: a 100x40 r inside a base of (0,0)-(300,200) gives (100, 80).
		return new PointF(midX(r, base), base.top + (base.height() - r.height()) / 2.0f);
	}

	public static PointF centerTop(RectF r, RectF base) {
		return new PointF(midX(r, base), base.top);
	}

	public static PointF centerBottom(RectF r, RectF base) {
		// The bottom-aligned helpers subtract r's height from base.bottom, so r's bottom edge
		// meets base's; an r taller than base ends up above base.top.
		return new PointF(midX(r, base), base.bottom - r.height());
	}

	public static PointF leftBottom(RectF r, RectF base) {
		return new PointF(base.left, base.bottom - r.height());
	}

	public static PointF rightBottom(RectF r, RectF base) {
		return new PointF(base.right - r.width(), base.bottom - r.height());
	}

	public static PointF add(PointF a, PointF b) {
		return new PointF(a.x + b.x, a.y + b.y);
	}

	public static PointF addX(PointF p, float dx) {
		return new PointF(p.x + dx, p.y);
	}

	public static PointF addY(PointF p, float dy) {
		return new PointF(p.x, p.y + dy);
	}

	private static float midX(RectF r, RectF base) {
		return base.left + (base.width() - r.width()) / 2.0f;
	}
}
