/*
 * Base for scrolling lists: a subclass builds DrawableParts rows, passes them to show, and routes
 * touches in through tap, drag, tapButtons and tapOnParts. Each hit on a row or button plays a
 * sound and queues a DrawablePressMotion carrying the listener; update advances the queue and
 * drops finished motions. While that queue is not empty, tap reports the list busy, and the
 * subclasses shown check it before anything else. The scroll offset lives in one field that layout
 * clamps and applies, and both show and drag call layout. The caller runs update and draw each
 * frame and clear when finished.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.drawable.motion.DrawablePressMotion;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * リストの基底: 行 (DrawableParts) を area の上端から縦に並べ、area で切り抜き、縦ドラッグでスクロールする。
 * 行のタップで選択され onSelectedPart、選択は unselectPart まで残り強調表示される。
 * addTitle/addButton で置いた見出しとボタンは、行の後で update/draw/clear される。
 */
public abstract class DrawableList {
	/** 行の間隔 */
	private static final float ROW_GAP = 4;
	/**
	 * Translucent yellow (alpha 80/255) painted over the selected row's rectangle.
	 */
	private static final int SELECT_COLOR = Color.argb(80, 255, 255, 0);
	/** setBackgroundEffect の背景 (黒、不透明度 192/255) */
	private static final int BG_COLOR = Color.argb(192, 0, 0, 0);
	/** 見出しの板は area の上端中央から 80 上 */
	private static final PointF TITLE_OFFSET = new PointF(0, -80);
	/** 下端のボタンは area の下端から 60 下 */
	protected static final PointF BUTTON_OFFSET = new PointF(0, 60);
	protected static final String CANCEL_STR = "とじる";
	protected static final int TEXT_SIZE = 20;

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

	/**
	 * Copied from the caller's rect, as area is, so later changes to the passed RectF do not move
	 * the background or the rows.
	 */
	private final RectF window;
	private DrawableColorEffect effect = null;
	/**
	 * One overlay shared by every selection, coloured once in the constructor.
	 */
	private final DrawableColorEffect selectEffect = new DrawableColorEffect();
	private final List<DrawablePressMotion> motions = new ArrayList<DrawablePressMotion>();
	private boolean isShow = false;
	private DrawableParts selected = null;
	/**
	 * Offset of the first row from area.top; layout keeps it at or below 0.
	 */
	private float scroll = 0;
	/**
	 * Set on the first move of a drag, so a drag that starts inside area keeps scrolling after the
	 * finger leaves it.
	 */
	private boolean dragging = false;
	/** addTitle/addButton で置いたもの (置いた順に描く) */
	private final List<Drawable> controls = new ArrayList<Drawable>();
	/** tapButtons が調べるボタンとその処理 */
	private final Map<Drawable, DrawableListener> buttons = new LinkedHashMap<Drawable, DrawableListener>();

	public DrawableList(SignalImage image, RectF rect, RectF area, SurfaceViewController ctr, SceneMgrController mgr,
			DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
		this.ctr = ctr;
		this.mgr = mgr;
		this.ctrMessage = ctrMessage;
		this.ctrSelector = ctrSelector;
		this.window = new RectF(rect);
		this.area = new RectF(area);
		this.dListImageCache = new Drawable(image, ctr.System());
		// Rows built from this image (for example by createTextRow) start here; layout then moves
		// each row to its own place.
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

	/** 窓全体に BG_COLOR の背景を敷く */
	protected void setBackgroundEffect() {
		DrawableColorEffect effect = new DrawableColorEffect();
		effect.setColor(BG_COLOR);
		setEffect(effect);
	}

	/** area の上に見出しの板 (LIST_SMALL、文字は中央) を置く */
	protected DrawableText addTitle(String text) {
		DrawableText d = TextUtil.generate(SignalImage.LIST_SMALL, ctr.System());
		d.P(MyCalc.add(MyCalc.centerTop(d.R(), area), TITLE_OFFSET));
		d.setText(text);
		controls.add(d);
		return d;
	}

	/**
	 * area の下端の左 (alignH 0)、中央 (1) または右 (2) から offset ずらしてボタン (文字は中央) を置く。
	 * onTap があれば tapButtons が押下の後で呼ぶ。null ならタップはサブクラスが扱う。
	 */
	protected DrawableText addButton(SignalImage image, String text, int alignH, PointF offset, DrawableListener onTap) {
		DrawableText d = TextUtil.generate(image, ctr.System());
		RectF r = d.R();
		// Any alignH other than 0 or 1 is placed as right.
		PointF base = alignH == 0 ? MyCalc.leftBottom(r, area) : alignH == 1 ? MyCalc.centerBottom(r, area) : MyCalc.rightBottom(r, area);
		d.P(MyCalc.add(base, offset));
		d.setText(text);
		controls.add(d);
		// A button added without onTap is drawn and updated but never matched by tapButtons.
		if (onTap != null) buttons.put(d, onTap);
		return d;
	}

	/** addButton のボタンに当たれば、音と押下モーションの後でその処理を呼んで true */
	protected boolean tapButtons(PointF p) {
		for (Map.Entry<Drawable, DrawableListener> e : buttons.entrySet()) {
			if (!e.getKey().collision(p)) continue;
			tapOnDrawable(e.getKey(), SignalAudioSound.SE_BUTTON, e.getValue());
			return true;
		}
		return false;
	}

	/** 行に文字を足す: 左揃え (alignH 0) は左から left、右揃え (2) は右端から 8 内側、上から y */
	protected DrawableText addRowText(DrawableParts part, String text, float left, float y, int color, int alignH) {
		DrawableText d = TextUtil.generate(part.R(), ctr.System());
		d.setText(text);
		d.setTextAlign(alignH, 0);
		// With right alignment, left is ignored: addRowText(part, "10000まい", 8, 4, c, 2) sits 8 in
		// from the right edge and 4 from the top.
		d.setTextOffset(new PointF(alignH == 0 ? left : -8, y));
		d.setTextColor(color);
		part.addPartDrawable(d);
		return d;
	}

	/** 文字 1 行 (左揃え、上下中央) だけの行 */
	protected DrawableParts createTextRow(String text, int color, Object key) {
		DrawableParts part = new DrawableParts(dListImageCache);
		DrawableText d = TextUtil.generate(part.R(), ctr.System());
		d.setText(text);
		d.setTextAlign(0, 1);
		d.setTextColor(color);
		part.addPartDrawable(d);
		part.setKey(key);
		return part;
	}

	/** text のメッセージを出す。閉じると行の選択を解除する */
	protected void showMessage(String text) {
		ctrMessage.showMsg(new DrawableMessage(ctr.Window().R(), text, ctr.System()), new CloseMessageListener());
	}

	/** メッセージを閉じると行の選択を解除する */
	protected class CloseMessageListener implements DrawableMessageListener {
		@Override
		public void onTap() {
		}

		@Override
		public void onTapToMsgEnd() {
			unselectPart();
			ctrMessage.hideMsg();
		}
	}

	/** 選択肢の行: 選択肢を閉じて行の選択を解除し、run() (既定では何もしない) */
	protected class SelectorAction implements DrawableSelectorListener {
		void run() {
		}

		@Override
		public void onTap() {
			ctrSelector.hideSelector();
			unselectPart();
			run();
		}
	}

	/** 行を差し替えて表示 (表示中ならスクロール位置は保つ) */
	public void show(List<DrawableParts> parts) {
		// A null list becomes an empty one, so the later loops over pParts simply do nothing.
		pParts = parts != null ? parts : new ArrayList<DrawableParts>();
		selected = null;
		// Scroll goes back to 0 only on the first show; re-showing a visible list keeps the
		// position, and layout clamps it if the list got shorter.
		if (!isShow) scroll = 0;
		isShow = true;
		layout();
	}

	public void hide() {
		isShow = false;
		selected = null;
		dragging = false;
		// Pending press motions are dropped, so their listeners never run once the list is hidden.
		motions.clear();
	}

	public boolean isShow() {
		return isShow;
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
		// Taps outside area miss even where a scrolled row lies under the point, because that part
		// of the row is clipped out of view.
		if (pParts == null || !area.contains(p.x, p.y)) return false;
		for (final DrawableParts part : pParts) {
			if (!part.collision(p)) continue;
			tapOnDrawable(part, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					// The selection is set only when the press motion ends, so the highlight
					// appears with onSelectedPart.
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
		// With no drawable to animate, the listener runs at once.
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
		// The first move decides whether this drag began inside area.
		if (first) dragging = area.contains(from.x, from.y);
		// When the drag began outside, a move still scrolls if its previous point is inside area.
		if (!dragging && !area.contains(from.x, from.y)) return;
		// Moving the finger down gives a positive dy and moves the rows down; layout then clamps
		// the result.
		scroll += to.y - from.y;
		layout();
		if (last) dragging = false;
	}

	private void layout() {
		if (pParts == null) return;
		float content = 0;
		// Total height of the rows with ROW_GAP between them; the last gap is taken off below.
		for (DrawableParts part : pParts) content += part.H() + ROW_GAP;
		content = Math.max(0, content - ROW_GAP);
		// Keeps scroll between min(0, area height - content) and 0. With area height 400 and ten
		// 60-high rows, content is 10 × 64 - 4 = 636, so the floor is -236, and the last row then
		// sits at 200 - 236 + 9 × 64 = 540, ending at the area bottom 600.
		scroll = Math.max(Math.min(0, area.height() - content), Math.min(0, scroll));
		float y = area.top + scroll;
		for (DrawableParts part : pParts) {
			// Rows are centred horizontally in area and stacked from the scrolled top.
			part.P(new PointF(area.left + (area.width() - part.W()) / 2, y));
			y += part.H() + ROW_GAP;
		}
	}

	public void update() {
		if (pParts != null) {
			for (DrawableParts part : pParts) part.update();
		}
		// Walks a copy so finished motions can be removed while iterating; a motion whose update
		// returns true is removed.
		for (DrawablePressMotion m : new ArrayList<DrawablePressMotion>(motions)) {
			if (m.update()) motions.remove(m);
		}
		for (Drawable d : controls) d.update();
	}

	public void draw(Canvas canvas) {
		if (effect != null) effect.draw(canvas, window);
		if (pParts != null) {
			canvas.save();
			canvas.clipRect(area);
			for (DrawableParts part : pParts) {
				// Rows wholly above or below area are skipped; the clip trims rows that are only
				// partly inside.
				if (part.Y() > area.bottom || part.Y() + part.H() < area.top) continue;
				part.draw(canvas);
				if (part == selected) selectEffect.draw(canvas, part.R());
			}
			canvas.restore();
		}
		// Drawn after restore, so the title and buttons outside area are not clipped and lie above
		// the rows.
		for (Drawable d : controls) d.draw(canvas);
	}

	/**
	 * Drops pending motions with their listeners; selection and scroll stay as they are.
	 */
	public void clear() {
		if (pParts != null) {
			for (DrawableParts part : pParts) part.clear();
		}
		motions.clear();
		for (Drawable d : controls) d.clear();
	}
}
