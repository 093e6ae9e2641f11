/*
 * Base drawable that scenes update and draw each frame: an optional bitmap stretched into a
 * scene-space rectangle, an optional motion run on update, and a color-effect rectangle painted
 * behind it. Alpha is stored inverted; applyPaint turns it and an optional multiply tint into the
 * Paint used for the bitmap. The pressed state shifts the drawing 2 units down and scale zooms
 * about the center. Neither changes rect, so collision still tests the unshifted, unscaled area.
 */
package jp.brironor.contents.common.view.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import jp.brironor.contents.common.signal.ISignalImage;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.motion.DrawableMotion;

/**
 * 描画物。位置は左上、アルファは 0 で通常表示、255 で非表示
 */
public class Drawable {
	protected Bitmap image;
	protected final RectF rect;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private DrawableMotion motion = null;
	private DrawableColorEffect effect = null;
	private int alpha = 0;
	private int color = 0;
	private boolean visible = true;
	private boolean pressed = false;
	private float scale = 1.0f;

	public Drawable(ISignalImage image, AppSystem sys) {
		this(image.Name(), sys);
	}

	public Drawable(String imageFile, AppSystem sys) {
		this(sys.getBitmap(imageFile));
	}

	public Drawable(RectF r) {
		this(null, r);
	}

	public Drawable(Bitmap bitmap) {
		this(bitmap, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
	}

	protected Drawable(Bitmap bitmap, RectF r) {
		image = bitmap;
		// Copies r, so later moves do not change the caller's rectangle.
		rect = new RectF(r);
	}

	public PointF P() { return new PointF(rect.left, rect.top); }
	public void P(PointF p) { rect.offsetTo(p.x, p.y); }
	public RectF R() { return new RectF(rect); }
	public float X() { return rect.left; }
	public float Y() { return rect.top; }
	public float W() { return rect.width(); }
	public float H() { return rect.height(); }

	public void update() {
		if (motion != null) {
			motion.update(this);
		}
	}

	public void draw(Canvas canvas) {
		// An alpha of 255 or more hides everything, including the effect.
		if (!visible || alpha >= 255) {
			return;
		}
		if (effect != null) {
			effect.draw(canvas, rect);
		}
		RectF dst = new RectF(rect);
		if (pressed) {
			dst.offset(0, 2);
		}
		int save = canvas.save();
		if (scale != 1.0f) {
			canvas.scale(scale, scale, dst.centerX(), dst.centerY());
		}
		drawBody(canvas, dst);
		canvas.restoreToCount(save);
	}

	/** 本体の描画 (dst は押下・位置を反映した矩形) */
	protected void drawBody(Canvas canvas, RectF dst) {
		if (image != null) {
			// A null source rectangle draws the whole bitmap, stretched to dst.
			canvas.drawBitmap(image, null, dst, paint);
		}
	}

	/**
	 * Only drops the motion; the bitmap stays, and bitmaps from AppSystem.getBitmap are shared
	 * through its cache.
	 */
	public void clear() {
		motion = null;
	}

	public boolean collision(PointF p) {
		return rect.contains(p.x, p.y);
	}

	public void setMotion(DrawableMotion m) { motion = m; }

	public void setAlpha(int a) {
		alpha = a;
		applyPaint(paint);
	}

	public int getAlpha() { return alpha; }

	/** 色合い (0 でなし) */
	public void setColor(int c) {
		color = c;
		applyPaint(paint);
	}

	/** アルファと色合いを paint に反映 */
	protected void applyPaint(Paint p) {
		// Example: alpha 0 gives paint alpha 255 and alpha 100 gives 155; values outside 0..255
		// are clamped.
		p.setAlpha(Math.max(0, Math.min(255, 255 - alpha)));
		p.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
	}

	public void setEffect(DrawableColorEffect e) { effect = e; }
	public void setVisible(boolean v) { visible = v; }
	public boolean isVisible() { return visible; }
	public void setPressed(boolean p) { pressed = p; }
	public void setScale(float s) { scale = s; }
}
