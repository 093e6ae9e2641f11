/*
 * Groups child drawables with an optional base image. Color, pressed state, update, draw and clear
 * on the group are passed to every part. Moving the group shifts each part by the same delta, so
 * their offsets from the group are kept. Visibility and alpha are not copied to the parts, but a
 * hidden group skips drawing them. key is a free tag for callers.
 */
package jp.brironor.contents.common.view.drawable;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 部品をまとめた描画物 (部品は絶対座標、追加順に描画)
 */
public class DrawableParts extends Drawable {
	private final List<Drawable> parts = new ArrayList<>();
	private Object key = null;

	public DrawableParts(RectF r) {
		super(r);
	}

	public DrawableParts(Drawable base) {
		// Shares the base's bitmap; the protected constructor copies its rectangle.
		super(base.image, base.rect);
	}

	public void addPartDrawable(Drawable d) { parts.add(d); }
	public List<Drawable> getPartDrawables() { return parts; }
	public void setKey(Object k) { key = k; }
	public Object getKey() { return key; }

	@Override
	public void P(PointF p) {
		// Example: moving a group at (10,10) to (30,5) shifts each part by (20,-5).
		float dx = p.x - X();
		float dy = p.y - Y();
		super.P(p);
		for (Drawable d : parts) {
			d.P(new PointF(d.X() + dx, d.Y() + dy));
		}
	}

	@Override
	public void setColor(int c) {
		super.setColor(c);
		for (Drawable d : parts) {
			d.setColor(c);
		}
	}

	@Override
	public void setPressed(boolean p) {
		super.setPressed(p);
		for (Drawable d : parts) {
			d.setPressed(p);
		}
	}

	@Override
	public void update() {
		super.update();
		for (Drawable d : parts) {
			d.update();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isVisible() || getAlpha() >= 255) {
			return;
		}
		for (Drawable d : parts) {
			d.draw(canvas);
		}
	}

	@Override
	public void clear() {
		super.clear();
		for (Drawable d : parts) {
			d.clear();
		}
	}
}
