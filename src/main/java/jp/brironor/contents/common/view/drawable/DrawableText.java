/*
 * Draws multi-line text over the optional base image, inside the drawn rectangle. The block is
 * placed vertically as a whole, each line is aligned horizontally by its measured width, and then
 * everything is shifted by the offset. Text alpha combines the text color's own alpha with the
 * drawable's inverted alpha, and the tint applies to the text as well.
 */
package jp.brironor.contents.common.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.brironor.contents.common.signal.ISignalImage;
import jp.brironor.contents.common.system.AppSystem;

/**
 * テキスト (画像があればその上に描く)。揃え 0 左/上、1 中央、2 右/下
 */
public class DrawableText extends Drawable {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private int alignH = 0;
	private int alignV = 0;
	private int textColor = Color.WHITE;
	private PointF offset = new PointF(0, 0);
	private boolean clip = false;
	private int clipWidth = 0;

	public DrawableText(ISignalImage image, AppSystem sys) {
		super(image, sys);
		textPaint.setTextSize(20);
	}

	public DrawableText(RectF r) {
		super(r);
		textPaint.setTextSize(20);
	}

	public void setText(String t) { text = t == null ? "" : t; }
	public String getText() { return text; }

	public void setTextAlign(int h, int v) {
		alignH = h;
		alignV = v;
	}

	public void setTextSize(float size) { textPaint.setTextSize(size); }
	public void setTextColor(int c) { textColor = c; }
	public void setTextOffset(PointF p) { offset = new PointF(p.x, p.y); }

	/** clip が true なら幅 maxWidth (0 は矩形の幅) で切る */
	public void setTextClipFor(boolean clip, int maxWidth) {
		this.clip = clip;
		this.clipWidth = maxWidth;
	}

	@Override
	protected void drawBody(Canvas canvas, RectF dst) {
		super.drawBody(canvas, dst);
		if (text.isEmpty()) {
			return;
		}
		textPaint.setColor(textColor);
		// Applies the tint; the alpha this call sets is replaced on the next line.
		applyPaint(textPaint);
		// Example: a text color alpha of 128 with a paint alpha of 155 gives 128*155/255 = 77.
		textPaint.setAlpha(Color.alpha(textColor) * paint.getAlpha() / 255);
		// A limit of -1 keeps trailing empty lines, so "a\n" counts as two lines.
		String[] lines = text.split("\n", -1);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;
		float blockH = lineH * lines.length;
		// Example: a line height of 25 with 3 lines gives a block of 75; centered in a rectangle
		// 100 high, it starts 12.5 below the top.
		float top = alignV == 1 ? dst.top + (dst.height() - blockH) / 2.0f
				: alignV == 2 ? dst.bottom - blockH : dst.top;
		int save = canvas.save();
		if (clip) {
			float w = clipWidth > 0 ? clipWidth : dst.width();
			// Clips only horizontally; the vertical bounds extend a block height past the
			// rectangle, so text is not cut at the top or bottom.
			canvas.clipRect(dst.left, dst.top - blockH, dst.left + w, dst.bottom + blockH);
		}
		for (int i = 0; i < lines.length; i++) {
			float w = textPaint.measureText(lines[i]);
			float x = alignH == 1 ? dst.left + (dst.width() - w) / 2.0f
					: alignH == 2 ? dst.right - w : dst.left;
			// The baseline is the line top minus the negative ascent, so the glyphs start at the
			// line top.
			canvas.drawText(lines[i], x + offset.x, top - fm.ascent + lineH * i + offset.y, textPaint);
		}
		canvas.restoreToCount(save);
	}
}
