/*
 * Draws a translucent top strip showing AP, coin and stone icons with their counts, and a second
 * strip beneath it with the bonus text once a bonus is set. Each setter builds its own text or
 * icon at a fixed x offset in the bar the first time it is called. After that, a setter only
 * changes the shown string. draw paints only the pieces whose setters have run, and update is
 * empty because every change happens inside the setters.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * ステータスバー (上端): AP a/b、コイン、ストーン、ボーナス名と終了時刻。与えられた値だけを表示する。
 */
public class DrawableStatus extends Drawable {
	/**
	 * Height of the main strip; the bonus strip sits a further 24 px below it.
	 */
	private static final float BAR_H = 36;
	private static final int TEXT_SIZE = 20;

	private final RectF bar;
	private final RectF bonusBar;
	/**
	 * One effect fills both strips with black at alpha 176 of 255.
	 */
	private final DrawableColorEffect bg = new DrawableColorEffect();
	private DrawableText dAp = null;
	private Drawable dCoinIcon = null;
	private DrawableText dCoin = null;
	private Drawable dStoneIcon = null;
	private DrawableText dStone = null;
	private DrawableText dBonus = null;
	private int ap = 0;
	private int maxAp = 0;
	private int coin = 0;
	private int stone = 0;

	public DrawableStatus(RectF rect) {
		super(new RectF(rect));
		bar = new RectF(rect.left, rect.top, rect.right, rect.top + BAR_H);
		bonusBar = new RectF(rect.left, bar.bottom, rect.right, bar.bottom + 24);
		bg.setColor(Color.argb(176, 0, 0, 0));
	}

	public void setAP(int ap, int maxAp, AppSystem sys) {
		// The first call creates the text and falls through, so the text is set even for 0/0;
		// later calls with an unchanged pair return early.
		if (dAp == null) {
			dAp = text(new RectF(bar.left + 8, bar.top, bar.left + 170, bar.bottom), Color.YELLOW);
		} else if (this.ap == ap && this.maxAp == maxAp) {
			return;
		}
		this.ap = ap;
		this.maxAp = maxAp;
		dAp.setText("AP " + ap + "/" + maxAp);
	}

	public void setCoin(int coin, AppSystem sys) {
		if (dCoin == null) {
			// The coin text starts 4 px right of the icon and ends 320 px from the bar's left, so
			// its width depends on the icon image's width.
			dCoinIcon = icon(SignalImage.COIN, bar.left + 176, sys);
			dCoin = text(new RectF(dCoinIcon.X() + dCoinIcon.W() + 4, bar.top, bar.left + 320, bar.bottom), Color.WHITE);
		}
		this.coin = coin;
		dCoin.setText(String.valueOf(coin));
	}

	public void setStone(int stone, AppSystem sys) {
		if (dStone == null) {
			dStoneIcon = icon(SignalImage.STONE, bar.left + 326, sys);
			dStone = text(new RectF(dStoneIcon.X() + dStoneIcon.W() + 4, bar.top, bar.right - 4, bar.bottom), Color.WHITE);
		}
		this.stone = stone;
		dStone.setText(String.valueOf(stone));
	}

	/** name が %s を含めば終了時刻を埋め込み、含まなければ後ろに付ける (endTime: エポックミリ秒) */
	public void setBonus(String name, long endTime, AppSystem sys) {
		if (dBonus == null) {
			dBonus = text(new RectF(bonusBar.left + 8, bonusBar.top, bonusBar.right - 8, bonusBar.bottom), Color.rgb(230, 180, 34));
			dBonus.setTextSize(16);
		}
		// The end time is formatted in the device's default time zone as month/day hour:minute,
		// with no zero padding on month, day or hour, and まで is appended.
		String end = new SimpleDateFormat("M/d H:mm", Locale.JAPAN).format(new Date(endTime)) + "まで";
		// A null name counts as empty, which leaves the end text preceded by a single space.
		String n = name == null ? "" : name;
		dBonus.setText(n.contains("%s") ? String.format(n, end) : n + " " + end);
	}

	public int getCoin() {
		return coin;
	}

	public int getStone() {
		return stone;
	}

	/** ボーナス表示の文字、なければ null */
	public String getBonusText() {
		return dBonus == null ? null : dBonus.getText();
	}

	private DrawableText text(RectF r, int color) {
		DrawableText t = new DrawableText(r);
		t.setTextSize(TEXT_SIZE);
		t.setTextColor(color);
		t.setTextAlign(0, 1);
		return t;
	}

	private Drawable icon(SignalImage image, float x, AppSystem sys) {
		Drawable d = new Drawable(image, sys);
		// Centres the icon vertically on the bar using the image's own height; x is its left edge.
		d.P(new PointF(x, bar.centerY() - d.H() / 2));
		return d;
	}

	@Override
	public void update() {
	}

	@Override
	public void draw(Canvas canvas) {
		bg.draw(canvas, bar);
		// The bonus strip is painted only after setBonus has created its text.
		if (dBonus != null) {
			bg.draw(canvas, bonusBar);
			dBonus.draw(canvas);
		}
		if (dAp != null) dAp.draw(canvas);
		if (dCoinIcon != null) dCoinIcon.draw(canvas);
		if (dCoin != null) dCoin.draw(canvas);
		if (dStoneIcon != null) dStoneIcon.draw(canvas);
		if (dStone != null) dStone.draw(canvas);
	}

	@Override
	public void clear() {
		// Only the two icons are cleared; the texts and stored values are left as they are.
		if (dCoinIcon != null) dCoinIcon.clear();
		if (dStoneIcon != null) dStoneIcon.clear();
	}
}
