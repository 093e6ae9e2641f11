/*
 * Shows a modal message. The constructor wraps the text to the box width, counts the resulting
 * lines, and sizes a box centred vertically in the area. draw then dims the whole area, paints a
 * frame and an inset panel, and draws the text.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * メッセージウィンドウ: area を暗くし、その中央に枠付きの文章を出す。長い行は枠の幅で折り返す。
 */
public class DrawableMessage extends Drawable {
	private static final int TEXT_SIZE = 20;
	private static final float LINE_H = 28;
	private static final float MARGIN = 20;
	private static final float PADDING = 16;

	private final String text;
	private final RectF area;
	private final RectF box;
	private final DrawableText dText;
	private final DrawableColorEffect dim = new DrawableColorEffect();
	private final DrawableColorEffect frame = new DrawableColorEffect();
	private final DrawableColorEffect inner = new DrawableColorEffect();

	public DrawableMessage(RectF area, String text, AppSystem sys) {
		super(new RectF(area));
		// Null text becomes empty, so wrap and split always have a string to work on.
		this.text = text == null ? "" : text;
		this.area = new RectF(area);
		float w = area.width() - MARGIN * 2;
		String wrapped = wrap(this.text, w - PADDING * 2);
		// The -1 limit keeps trailing empty lines, so a text ending in a newline still counts that
		// last line.
		int lines = wrapped.split("\n", -1).length;
		// The height has a floor of 120. For example, 3 lines give 84 + 32 = 116, which is raised
		// to 120, while 5 lines give 172.
		float h = Math.max(120, lines * LINE_H + PADDING * 2);
		box = new RectF(area.left + MARGIN, area.centerY() - h / 2, area.right - MARGIN, area.centerY() + h / 2);
		dText = new DrawableText(new RectF(box.left + PADDING, box.top + PADDING, box.right - PADDING, box.bottom - PADDING));
		dText.setText(wrapped);
		dText.setTextSize(TEXT_SIZE);
		dText.setTextColor(Color.WHITE);
		dText.setTextAlign(0, 1);
		dim.setColor(Color.argb(128, 0, 0, 0));
		frame.setColor(Color.argb(240, 224, 224, 224));
		inner.setColor(Color.argb(240, 24, 40, 72));
	}

	public String getText() {
		return text;
	}

	/** 幅 maxW に収まるよう改行を入れる */
	private static String wrap(String s, float maxW) {
		// Text is measured with a plain Paint at TEXT_SIZE. Wrapping is only accurate while
		// DrawableText draws with matching metrics.
		Paint p = new Paint();
		p.setTextSize(TEXT_SIZE);
		StringBuilder out = new StringBuilder();
		String[] paras = s.split("\n", -1);
		for (int i = 0; i < paras.length; i++) {
			if (i > 0) out.append('\n');
			StringBuilder line = new StringBuilder();
			for (char c : paras[i].toCharArray()) {
				// The break is character by character and greedy. The non-empty check means a
				// single character wider than maxW still gets its own line, so the loop never
				// stalls.
				if (line.length() > 0 && p.measureText(line.toString() + c) > maxW) {
					out.append(line).append('\n');
					line.setLength(0);
				}
				line.append(c);
			}
			out.append(line);
		}
		return out.toString();
	}

	@Override
	public void update() {
		dText.update();
	}

	@Override
	public void draw(Canvas canvas) {
		dim.draw(canvas, area);
		frame.draw(canvas, box);
		// The panel is inset by 2 on each side, so the frame shows as a 2-pixel border.
		inner.draw(canvas, new RectF(box.left + 2, box.top + 2, box.right - 2, box.bottom - 2));
		dText.draw(canvas);
	}

	@Override
	public void clear() {
		dText.clear();
	}
}
