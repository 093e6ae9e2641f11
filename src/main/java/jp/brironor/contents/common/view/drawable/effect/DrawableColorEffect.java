/*
 * Holds one Paint color and fills a given rectangle with it; Drawable draws it before its own
 * body.
 */
package jp.brironor.contents.common.view.drawable.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 矩形を色で塗る効果 (描画物の背後)
 */
public class DrawableColorEffect {
	private final Paint paint = new Paint();

	public void setColor(int argb) {
		paint.setColor(argb);
	}

	public void draw(Canvas canvas, RectF r) {
		canvas.drawRect(r, paint);
	}
}
