/*
 * Holds choice rows in the order they are added and lays them out lazily. Adding a row only sets
 * dirty. The first later call to getListenerAt, update or draw computes the panel, each row's rect
 * and its drawable. Rows with a listener are tappable buttons. Info rows may mix icons and text
 * through IMG markers. Rows with neither are grey, untappable labels.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * 選択肢: 行は追加順に、rect の中央にまとめて並ぶ。
 * listener のある行はボタン、flag true の行は情報行 (&lt;IMG&gt;名前&lt;IMG&gt; をアイコンで表示)、listener が null の行はタップできない。
 */
public class DrawableSelector extends Drawable {
	private static final String IMG = "<IMG>";
	private static final int TEXT_SIZE = 20;
	private static final float ROW_H = 44;
	private static final float INFO_H = 36;
	private static final float GAP = 6;
	private static final float MARGIN = 30;
	private static final float PANEL_PAD = 12;

	private static class Row {
		String text;
		int color;
		boolean info;
		DrawableSelectorListener listener;
		RectF rect;
		DrawableParts d;
	}

	private final AppSystem sys;
	private final RectF area;
	private final RectF panel = new RectF();
	private final List<Row> rows = new ArrayList<Row>();
	/**
	 * Set by each addValue and cleared by layout, so rows added after a layout trigger a fresh
	 * one.
	 */
	private boolean dirty = false;
	private final DrawableColorEffect dim = new DrawableColorEffect();
	private final DrawableColorEffect panelFrame = new DrawableColorEffect();
	private final DrawableColorEffect panelInner = new DrawableColorEffect();

	public DrawableSelector(RectF area, AppSystem sys) {
		super(new RectF(area));
		this.sys = sys;
		this.area = new RectF(area);
		dim.setColor(Color.argb(128, 0, 0, 0));
		panelFrame.setColor(Color.argb(240, 224, 224, 224));
		panelInner.setColor(Color.argb(240, 16, 24, 40));
	}

	/** 白のタップできる行 */
	public void addValue(String text, DrawableSelectorListener listener) {
		addValue(text, Color.WHITE, false, listener);
	}

	/** color: ARGB、flag: 情報行 (&lt;IMG&gt; 記法可)、listener null: タップ不可 */
	public void addValue(String text, int color, boolean flag, DrawableSelectorListener listener) {
		Row r = new Row();
		r.text = text == null ? "" : text;
		r.color = color;
		r.info = flag;
		r.listener = listener;
		rows.add(r);
		dirty = true;
	}

	/** 行の数 */
	public int size() {
		return rows.size();
	}

	/** 位置 p にあるタップできる行のリスナー、なければ null */
	public DrawableSelectorListener getListenerAt(PointF p) {
		layout();
		for (Row r : rows) {
			// Only rows with a listener are hit-tested. If rects overlapped, the first added row
			// would win.
			if (r.listener != null && r.rect.contains(p.x, p.y)) return r.listener;
		}
		return null;
	}

	private void layout() {
		if (!dirty) return;
		dirty = false;
		float total = 0;
		// The height is the sum of row heights plus one GAP between rows. For example, two buttons
		// and one info row give 44 + 6 + 44 + 6 + 36 = 136. With no rows, max clamps the total to
		// 0.
		for (Row r : rows) total += (r.info ? INFO_H : ROW_H) + GAP;
		total = Math.max(0, total - GAP);
		// The width is the area less the margins, capped at 420, and centred horizontally.
		float w = Math.min(area.width() - MARGIN * 2, 420);
		float left = area.centerX() - w / 2;
		float y = area.centerY() - total / 2;
		panel.set(left - PANEL_PAD, y - PANEL_PAD, left + w + PANEL_PAD, y + total + PANEL_PAD);
		for (Row r : rows) {
			float h = r.info ? INFO_H : ROW_H;
			r.rect = new RectF(left, y, left + w, y + h);
			r.d = build(r);
			y += h + GAP;
		}
	}

	private DrawableParts build(Row r) {
		DrawableParts d = new DrawableParts(new RectF(r.rect));
		// Info rows without a listener get no background. Other rows get blue when tappable and
		// grey when not.
		if (r.listener != null || !r.info) {
			Drawable bg = new Drawable(new RectF(r.rect));
			DrawableColorEffect e = new DrawableColorEffect();
			e.setColor(r.listener != null ? Color.argb(240, 48, 72, 120) : Color.argb(200, 48, 48, 48));
			bg.setEffect(e);
			d.addPartDrawable(bg);
		}
		if (!r.text.contains(IMG)) {
			DrawableText t = new DrawableText(new RectF(r.rect));
			t.setText(r.text);
			t.setTextColor(r.color);
			t.setTextSize(TEXT_SIZE);
			t.setTextAlign(1, 1);
			d.addPartDrawable(t);
			return d;
		}
		// <IMG>名前<IMG>: 奇数番目がアイコン名、アイコンと文字を左から続けて中央にそろえる
		String[] seg = r.text.split(IMG, -1);
		Paint p = new Paint();
		p.setTextSize(TEXT_SIZE);
		List<Drawable> items = new ArrayList<Drawable>();
		float total = 0;
		for (int i = 0; i < seg.length; i++) {
			if (seg[i].length() == 0) continue;
			if (i % 2 == 1) {
				Drawable icon = IconUtil.getIcon(seg[i], sys);
				items.add(icon);
				total += icon.W() + 4;
			} else {
				// The text width already includes 4 pixels of spacing. Icons get their 4 pixels
				// added when x advances.
				float tw = p.measureText(seg[i]) + 4;
				DrawableText t = new DrawableText(new RectF(0, r.rect.top, tw, r.rect.bottom));
				t.setText(seg[i]);
				t.setTextColor(r.color);
				t.setTextSize(TEXT_SIZE);
				t.setTextAlign(0, 1);
				items.add(t);
				total += tw;
			}
		}
		// The run is centred but clamped to start at least 8 inside the row, so an over-wide run
		// overflows to the right.
		float x = Math.max(r.rect.left + 8, r.rect.centerX() - total / 2);
		for (Drawable item : items) {
			boolean icon = !(item instanceof DrawableText);
			// Icons are centred vertically in the row. Text spans the row from its top and relies
			// on its own vertical alignment.
			item.P(new PointF(x, icon ? r.rect.centerY() - item.H() / 2 : r.rect.top));
			x += item.W() + (icon ? 4 : 0);
			d.addPartDrawable(item);
		}
		return d;
	}

	@Override
	public void update() {
		// Running layout first guarantees that every row's drawable exists before it is used.
		layout();
		for (Row r : rows) r.d.update();
	}

	@Override
	public void draw(Canvas canvas) {
		layout();
		dim.draw(canvas, area);
		panelFrame.draw(canvas, panel);
		panelInner.draw(canvas, new RectF(panel.left + 2, panel.top + 2, panel.right - 2, panel.bottom - 2));
		for (Row r : rows) r.d.draw(canvas);
	}

	@Override
	public void clear() {
		for (Row r : rows) {
			// The null check covers rows added but never laid out, because clear does not call
			// layout.
			if (r.d != null) r.d.clear();
		}
	}
}
