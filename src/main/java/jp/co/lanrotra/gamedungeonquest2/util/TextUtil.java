/*
 * Builds text drawables for buttons, plain rectangles and information-block rows. Row layouts live
 * in a 460x120 reference frame indexed by line, and infoRect scales the chosen rectangle to the
 * DrawableParts passed in. The bar form of generateInfo assembles its own DrawableParts from a
 * label, two colorRect halves and two number texts.
 */
package jp.co.lanrotra.gamedungeonquest2.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * テキスト生成
 */
public class TextUtil {
	/** 情報ブロックの行番号ごとの文字サイズ */
	public static final int[] INFO_TEXT_SIZE = {
		20, 16, 16, 16, 16, 16, 16, 16, 16, 14,
		14, 20, 16, 14, 16, 14, 14, 14, 14, 14
	};

	/**
	 * 情報ブロックの行番号ごとの位置 {x, y, w, h}、460x120 の行に対する値 (行の大きさに合わせて伸縮)。
	 * 0: 見出し, 1-4: 左列, 5-8: 右列, 9: タグ, 10: ランク, 11: 名前 (左にアイコン 32), 12/14: 左/右の値,
	 * 13/15: 左/右の棒, 16: 備考, 17/18: 左/右の比較棒, 19: 右上タグ
	 */
	private static final float[][] INFO_RECT = {
		{8, 4, 444, 24}, {8, 30, 220, 22}, {8, 52, 220, 22}, {8, 74, 220, 22}, {8, 96, 220, 22},
		{236, 30, 216, 22}, {236, 52, 216, 22}, {236, 74, 216, 22}, {236, 96, 216, 22}, {8, 4, 300, 16},
		{372, 4, 80, 16}, {48, 22, 404, 32}, {8, 58, 220, 20}, {8, 80, 220, 16}, {236, 58, 216, 20},
		{236, 80, 216, 16}, {8, 98, 444, 18}, {8, 100, 220, 16}, {236, 100, 216, 16}, {236, 4, 216, 16}
	};

	/** 画像の上にテキスト (ボタンなど)、中央寄せ */
	public static DrawableText generate(SignalImage image, AppSystem sys) {
		DrawableText d = new DrawableText(image, sys);
		d.setTextAlign(1, 1);
		d.setTextSize(20);
		return d;
	}

	/** 矩形の上にテキスト */
	public static DrawableText generate(RectF rect, AppSystem sys) {
		// The rect is copied, so later changes to the caller's RectF do not move the text.
		DrawableText d = new DrawableText(new RectF(rect));
		d.setTextSize(20);
		return d;
	}

	/** 情報ブロックの line 行目のテキスト (dps に追加はしない) */
	public static DrawableText generateInfo(DrawableParts dps, String text, int line, int color, AppSystem sys) {
		DrawableText d = new DrawableText(infoRect(dps, line));
		// A null text is drawn as empty.
		d.setText(text == null ? "" : text);
		d.setTextColor(color);
		d.setTextSize(infoSize(line));
		d.setTextAlign(0, 1);
		return d;
	}

	/**
	 * 情報ブロックの line 行目: ラベルと、値 a と残り (b - a) の二色表示。
	 * type 1 は左にラベル、残りの幅に color1/color2 の割合の棒と両端の数値。他は「ラベル a/b」の文字だけ。
	 */
	public static Drawable generateInfo(DrawableParts dps, String label, int line, int color, int type, int a, int b, int color1, int color2, AppSystem sys) {
		RectF r = infoRect(dps, line);
		int size = infoSize(line);
		// Any type but 1 gives one text line, so label "HP" with a 30 and b 50 becomes "HP 30/50".
		if (type != 1) {
			return generateInfo(dps, (label == null ? "" : label + " ") + a + "/" + b, line, color, sys);
		}
		DrawableParts parts = new DrawableParts(r);
		float lw = 0;
		if (label != null && label.length() > 0) {
			Paint p = new Paint();
			p.setTextSize(size);
			// The label width is the measured text plus 4, capped at half the row; with no label,
			// lw stays 0 and the bar fills the row.
			lw = Math.min(p.measureText(label) + 4, r.width() / 2);
			DrawableText t = new DrawableText(new RectF(r.left, r.top, r.left + lw, r.bottom));
			t.setText(label);
			t.setTextColor(color);
			t.setTextSize(size);
			t.setTextAlign(0, 1);
			parts.addPartDrawable(t);
		}
		RectF bar = new RectF(r.left + lw, r.top + 2, r.right, r.bottom - 2);
		// The ratio is clamped to 0..1 and is 0 when b is not positive, which avoids a zero
		// divide; a 30 of b 50 on a 200-wide bar puts mid at 120.
		float ratio = b > 0 ? Math.max(0, Math.min(1, (float) a / b)) : 0;
		float mid = bar.left + bar.width() * ratio;
		// When b is at or below 0, both halves are painted gray.
		parts.addPartDrawable(colorRect(new RectF(bar.left, bar.top, mid, bar.bottom), b > 0 ? color1 : Color.GRAY));
		parts.addPartDrawable(colorRect(new RectF(mid, bar.top, bar.right, bar.bottom), b > 0 ? color2 : Color.GRAY));
		DrawableText left = new DrawableText(new RectF(bar));
		left.setText(" " + a);
		left.setTextSize(size);
		left.setTextAlign(0, 1);
		parts.addPartDrawable(left);
		DrawableText right = new DrawableText(new RectF(bar));
		// Shows the remainder, so a 30 and b 50 prints 20.
		right.setText((b - a) + " ");
		right.setTextSize(size);
		right.setTextAlign(2, 1);
		parts.addPartDrawable(right);
		return parts;
	}

	private static Drawable colorRect(RectF r, int color) {
		Drawable d = new Drawable(r);
		DrawableColorEffect e = new DrawableColorEffect();
		e.setColor(color);
		d.setEffect(e);
		return d;
	}

	private static int infoSize(int line) {
		return INFO_TEXT_SIZE[Math.max(0, Math.min(INFO_TEXT_SIZE.length - 1, line))];
	}

	private static RectF infoRect(DrawableParts dps, int line) {
		float[] s = INFO_RECT[Math.max(0, Math.min(INFO_RECT.length - 1, line))];
		float sx = dps.W() > 0 ? dps.W() / 460f : 1f;
		float sy = dps.H() > 0 ? dps.H() / 120f : 1f;
		float x = dps.X() + s[0] * sx;
		float y = dps.Y() + s[1] * sy;
		return new RectF(x, y, x + s[2] * sx, y + s[3] * sy);
	}
}
