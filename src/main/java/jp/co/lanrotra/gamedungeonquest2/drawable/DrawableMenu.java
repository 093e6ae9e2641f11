/*
 * Draws up to three equal-width buttons along the bottom edge of its rect. Each button is created
 * only when its setter is called. Until then, update, draw, clear and the collision checks skip it
 * and report no hit. The getters return null for buttons not yet set.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * メインメニュー: 地図の下端に「パーティ」「こうぎょう」「せってい」の三つのボタン
 */
public class DrawableMenu extends Drawable {
	private static final float BOTTOM_MARGIN = 8;
	private static final float GAP = 12;
	private static final float BTN_H = 48;
	private static final int BTN_COLOR = Color.argb(230, 40, 64, 120);

	private final RectF rect;
	private DrawableText dParty = null;
	private DrawableText dDevelop = null;
	private DrawableText dConfig = null;

	public DrawableMenu(RectF rect) {
		// The rect is copied, so later changes to the caller's RectF do not move the buttons.
		super(new RectF(rect));
		this.rect = new RectF(rect);
	}

	public void setParty(AppSystem sys) {
		// Calling a setter again replaces the button with a fresh one, which drops any highlight
		// from setConfigActive.
		dParty = button("パーティ", 0, sys);
	}

	public void setDevelop(AppSystem sys) {
		dDevelop = button("こうぎょう", 1, sys);
	}

	public void setConfig(AppSystem sys) {
		dConfig = button("せってい", 2, sys);
	}

	/** せってい を目立たせる (黄色の文字) */
	public void setConfigActive() {
		// This has effect only after setConfig has created the button.
		if (dConfig != null) dConfig.setTextColor(Color.YELLOW);
	}

	public boolean isCollisionParty(PointF p) {
		return dParty != null && dParty.collision(p);
	}

	public boolean isCollisionDevelop(PointF p) {
		return dDevelop != null && dDevelop.collision(p);
	}

	public boolean isCollisionConfig(PointF p) {
		return dConfig != null && dConfig.collision(p);
	}

	public Drawable getDrawableParty() {
		return dParty;
	}

	public Drawable getDrawableDevelop() {
		return dDevelop;
	}

	public Drawable getDrawableConfig() {
		return dConfig;
	}

	/** 横を三等分した index 番目、下端から BOTTOM_MARGIN 上 */
	private DrawableText button(String text, int index, AppSystem sys) {
		// Four gaps surround three buttons. For example, a width of 480 gives (480 − 48) / 3 =
		// 144, so lefts are 12, 168 and 324 from rect.left, and the last button ends 12 before the
		// right edge.
		float w = (rect.width() - GAP * 4) / 3;
		float left = rect.left + GAP + index * (w + GAP);
		// Each button is BTN_H tall, and its bottom sits BOTTOM_MARGIN above rect.bottom.
		DrawableText d = TextUtil.generate(new RectF(left, rect.bottom - BOTTOM_MARGIN - BTN_H, left + w, rect.bottom - BOTTOM_MARGIN), sys);
		DrawableColorEffect e = new DrawableColorEffect();
		e.setColor(BTN_COLOR);
		d.setEffect(e);
		d.setText(text);
		d.setTextAlign(1, 1);
		d.setTextSize(20);
		return d;
	}

	@Override
	public void update() {
		if (dParty != null) dParty.update();
		if (dDevelop != null) dDevelop.update();
		if (dConfig != null) dConfig.update();
	}

	@Override
	public void draw(Canvas canvas) {
		if (dParty != null) dParty.draw(canvas);
		if (dDevelop != null) dDevelop.draw(canvas);
		if (dConfig != null) dConfig.draw(canvas);
	}

	@Override
	public void clear() {
		if (dParty != null) dParty.clear();
		if (dDevelop != null) dDevelop.clear();
		if (dConfig != null) dConfig.clear();
	}
}
