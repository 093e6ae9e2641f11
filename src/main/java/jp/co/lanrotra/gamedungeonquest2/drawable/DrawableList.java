package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.drawable.motion.DrawablePressMotion;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * リストの基底: 行 (DrawableParts) を area の上端から縦に並べ、area で切り抜き、縦ドラッグでスクロールする。
 * 行のタップで選択され onSelectedPart、選択は unselectPart まで残り強調表示される。
 */
public abstract class DrawableList {
	/** 行の間隔 */
	private static final float ROW_GAP = 4;
	private static final int SELECT_COLOR = Color.argb(80, 255, 255, 0);

	protected SurfaceViewController ctr;
	protected SceneMgrController mgr;
	protected DrawableMessageController ctrMessage;
	protected DrawableSelectorController ctrSelector;
	protected GameDungeonQuest2_FramerateController framerateCtr = null;
	/** 行を並べる範囲 */
	protected RectF area;
	/** 行の背景画像 (area の左上) */
	protected Drawable dListImageCache;
	/** 表示中の行 */
	protected List<DrawableParts> pParts = null;

	private final RectF window;
	private DrawableColorEffect effect = null;
	private final DrawableColorEffect selectEffect = new DrawableColorEffect();
	private final List<DrawablePressMotion> motions = new ArrayList<DrawablePressMotion>();
	private boolean isShow = false;
	private DrawableParts selected = null;
	private float scroll = 0;
	private boolean dragging = false;

	public DrawableList(SignalImage image, RectF rect, RectF area, SurfaceViewController ctr, SceneMgrController mgr,
			DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
		this.ctr = ctr;
		this.mgr = mgr;
		this.ctrMessage = ctrMessage;
		this.ctrSelector = ctrSelector;
		this.window = new RectF(rect);
		this.area = new RectF(area);
		this.dListImageCache = new Drawable(image, ctr.System());
		this.dListImageCache.P(new PointF(area.left, area.top));
		selectEffect.setColor(SELECT_COLOR);
	}

	public void setFramerateController(GameDungeonQuest2_FramerateController framerateCtr) {
		this.framerateCtr = framerateCtr;
	}

	/** 窓全体に敷く背景 */
	public void setEffect(DrawableColorEffect effect) {
		this.effect = effect;
	}

	/** 行を差し替えて表示 (表示中ならスクロール位置は保つ) */
	public void show(List<DrawableParts> parts) {
		pParts = parts != null ? parts : new ArrayList<DrawableParts>();
		selected = null;
		if (!isShow) scroll = 0;
		isShow = true;
		layout();
	}

	public void hide() {
		isShow = false;
		selected = null;
		dragging = false;
		motions.clear();
	}

	public boolean isShow() {
		return isShow;
	}

	/** 選択中の行、なければ null */
	public DrawableParts getSelectedPart() {
		return selected;
	}

	/** 選択を解除して onUnSelectedPart */
	public void unselectPart() {
		selected = null;
		onUnSelectedPart();
	}

	protected abstract void onSelectedPart(DrawableParts part);

	protected abstract void onUnSelectedPart();

	/** 行のタップ: 押下の後で選択して onSelectedPart。行に当たれば true */
	public boolean tapOnParts(PointF p) {
		if (pParts == null || !area.contains(p.x, p.y)) return false;
		for (final DrawableParts part : pParts) {
			if (!part.collision(p)) continue;
			tapOnDrawable(part, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					selected = part;
					onSelectedPart(part);
				}
			});
			return true;
		}
		return false;
	}

	/** 音を鳴らし、押下モーションの後で listener.onMotionEnd() */
	public void tapOnDrawable(Drawable d, SignalAudioSound sound, DrawableListener listener) {
		if (sound != null) ctr.playSound(sound);
		if (d == null) {
			listener.onMotionEnd();
			return;
		}
		motions.add(new DrawablePressMotion(d, listener));
	}

	/** 押下モーション中は true (処理済み)、サブクラスはそのタップを無視する */
	public boolean tap(PointF p) {
		return !motions.isEmpty();
	}

	/** area の中で始めた縦ドラッグで行をスクロールする (from: 前の点, to: 今の点, first: 最初の移動) */
	public void drag(PointF from, PointF to, boolean first, boolean last) {
		if (first) dragging = area.contains(from.x, from.y);
		if (!dragging && !area.contains(from.x, from.y)) return;
		scroll += to.y - from.y;
		layout();
		if (last) dragging = false;
	}

	private void layout() {
		if (pParts == null) return;
		float content = 0;
		for (DrawableParts part : pParts) content += part.H() + ROW_GAP;
		content = Math.max(0, content - ROW_GAP);
		scroll = Math.max(Math.min(0, area.height() - content), Math.min(0, scroll));
		float y = area.top + scroll;
		for (DrawableParts part : pParts) {
			part.P(new PointF(area.left + (area.width() - part.W()) / 2, y));
			y += part.H() + ROW_GAP;
		}
	}

	public void update() {
		if (pParts != null) {
			for (DrawableParts part : pParts) part.update();
		}
		for (DrawablePressMotion m : new ArrayList<DrawablePressMotion>(motions)) {
			if (m.update()) motions.remove(m);
		}
	}

	public void draw(Canvas canvas) {
		if (effect != null) effect.draw(canvas, window);
		if (pParts == null) return;
		canvas.save();
		canvas.clipRect(area);
		for (DrawableParts part : pParts) {
			if (part.Y() > area.bottom || part.Y() + part.H() < area.top) continue;
			part.draw(canvas);
			if (part == selected) selectEffect.draw(canvas, part.R());
		}
		canvas.restore();
	}

	public void clear() {
		if (pParts != null) {
			for (DrawableParts part : pParts) part.clear();
		}
		motions.clear();
	}
}
