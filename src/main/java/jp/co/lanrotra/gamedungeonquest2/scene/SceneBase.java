/*
 * Holds everything a game scene shows and routes input, frame updates and painting through it.
 * Drawables and overlays are two layers kept in insertion order, lists stack in the order they
 * were added, and press motions wait for their animation before calling back. At most one message
 * and one selector exist at a time, and either one takes all taps and drags while present.
 * Subclasses register parts with the add methods, call drawOverlay after draw, and call clear to
 * release every part and reset the state.
 */
package jp.co.lanrotra.gamedungeonquest2.scene;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessage;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessageController;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessageListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelector;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelectorController;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelectorListener;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.drawable.motion.DrawablePressMotion;
import jp.brironor.contents.common.view.scene.Scene;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * シーンの基底: 描画物、オーバーレイ、リスト、メッセージ、選択肢。
 * タップは メッセージ → 選択肢 → 表示中のリスト (後から追加したもの) → シーン自身 の順。
 * draw はシーンの描画物と表示中のリスト、drawOverlay はオーバーレイとその上のメッセージ・選択肢を描く。
 */
public abstract class SceneBase implements Scene, DrawableMessageController, DrawableSelectorController {
	protected SurfaceViewController ctr;
	protected SceneMgrController mgr;
	protected GameDungeonQuest2_FramerateController framerateCtr = null;

	/**
	 * Each list keeps insertion order, which is also the update and draw order. The add methods
	 * skip null and anything already present.
	 */
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private final List<Drawable> overlays = new ArrayList<Drawable>();
	/**
	 * A list added later lies above earlier ones, which is why topList searches from the end for
	 * the first shown list.
	 */
	private final List<DrawableList> lists = new ArrayList<DrawableList>();
	/**
	 * These are motions started by tapOnDrawable; update drops each one once its update returns
	 * true.
	 */
	private final List<DrawablePressMotion> motions = new ArrayList<DrawablePressMotion>();
	/**
	 * Showing a new message or selector simply replaces the old one, without calling clear on it.
	 */
	private DrawableMessage message = null;
	private DrawableMessageListener messageListener = null;
	private DrawableSelector selector = null;

	/** メッセージを閉じるだけのリスナー */
	public class DefaultMessageListener implements DrawableMessageListener {
		@Override
		public void onTap() {
		}

		@Override
		public void onTapToMsgEnd() {
			hideMsg();
		}
	}

	public SceneBase(SurfaceViewController ctr, SceneMgrController mgr) {
		this.ctr = ctr;
		this.mgr = mgr;
	}

	public void setFramerateController(GameDungeonQuest2_FramerateController framerateCtr) {
		this.framerateCtr = framerateCtr;
	}

	public void addDrawable(Drawable d) {
		if (d != null && !drawables.contains(d)) drawables.add(d);
	}

	/**
	 * Removing from both layers means a drawable goes away whether it came through addDrawable or
	 * addOverlay. Lists are not touched here.
	 */
	public void removeDrawable(Drawable d) {
		drawables.remove(d);
		overlays.remove(d);
	}

	public void addOverlay(Drawable d) {
		if (d != null && !overlays.contains(d)) overlays.add(d);
	}

	public void addList(DrawableList list) {
		if (list != null && !lists.contains(list)) lists.add(list);
	}

	@Override
	public void showMsg(DrawableMessage msg, DrawableMessageListener listener) {
		message = msg;
		messageListener = listener;
	}

	/** text を出し、閉じたら onClose を実行 */
	protected void showMsg(String text, final Runnable onClose) {
		// hideMsg runs before onClose, so onClose can show the next message without that message
		// being hidden right away.
		showMsg(new DrawableMessage(ctr.Window().R(), text, ctr.System()), new DrawableMessageListener() {
			@Override
			public void onTap() {
			}

			@Override
			public void onTapToMsgEnd() {
				hideMsg();
				onClose.run();
			}
		});
	}

	@Override
	public void hideMsg() {
		message = null;
		messageListener = null;
	}

	@Override
	public boolean isShowMsg() {
		return message != null;
	}

	@Override
	public void showSelector(DrawableSelector selector) {
		this.selector = selector;
	}

	@Override
	public void hideSelector() {
		selector = null;
	}

	@Override
	public boolean isShowSelector() {
		return selector != null;
	}

	/** 音を鳴らし、押下モーションの後で listener.onMotionEnd() */
	public void tapOnDrawable(Drawable d, SignalAudioSound sound, DrawableListener listener) {
		if (sound != null) ctr.playSound(sound);
		// With no drawable there is no motion to wait for, so the listener runs at once; the sound
		// still plays first.
		if (d == null) {
			listener.onMotionEnd();
			return;
		}
		motions.add(new DrawablePressMotion(d, listener));
	}

	/** 一番上に表示中のリスト */
	private DrawableList topList() {
		for (int i = lists.size() - 1; i >= 0; i--) {
			if (lists.get(i).isShow()) return lists.get(i);
		}
		return null;
	}

	/** メッセージ・選択肢・表示中のリスト・押下中のモーションがタップを取れば true */
	@Override
	public boolean tap(PointF p) {
		// Any tap while a message shows goes to the message, wherever it lands, and runs onTap and
		// then onTapToMsgEnd in one step. With no listener, the message just closes.
		if (message != null) {
			// The listener is copied first because onTapToMsgEnd may call hideMsg, which nulls the
			// field.
			DrawableMessageListener l = messageListener;
			if (l == null) {
				hideMsg();
			} else {
				l.onTap();
				l.onTapToMsgEnd();
			}
			return true;
		}
		// A selector swallows every tap, but only a tap on one of its choices plays the button
		// sound and runs that choice.
		if (selector != null) {
			DrawableSelectorListener l = selector.getListenerAt(p);
			if (l != null) {
				ctr.playSound(SignalAudioSound.SE_BUTTON);
				l.onTap();
			}
			return true;
		}
		DrawableList list = topList();
		if (list != null) {
			list.tap(p);
			return true;
		}
		// A tap that reaches no layer still counts as taken while any press motion is running.
		return !motions.isEmpty();
	}

	@Override
	public boolean drag(PointF from, PointF to, boolean firstInside, boolean lastInside) {
		// A message or selector blocks drags as well. Without a shown list, false leaves the drag
		// to the caller.
		if (message != null || selector != null) return true;
		DrawableList list = topList();
		if (list == null) return false;
		list.drag(from, to, firstInside, lastInside);
		return true;
	}

	@Override
	public boolean back() {
		return true;
	}

	@Override
	public void update() {
		// Each loop walks a copy, so an update may add or remove drawables, lists or motions,
		// including the finished motion removed below, without breaking the iteration.
		for (Drawable d : new ArrayList<Drawable>(drawables)) d.update();
		for (DrawableList l : new ArrayList<DrawableList>(lists)) {
			if (l.isShow()) l.update();
		}
		for (Drawable d : new ArrayList<Drawable>(overlays)) d.update();
		if (message != null) message.update();
		if (selector != null) selector.update();
		for (DrawablePressMotion m : new ArrayList<DrawablePressMotion>(motions)) {
			if (m.update()) motions.remove(m);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		for (Drawable d : new ArrayList<Drawable>(drawables)) d.draw(canvas);
		for (DrawableList l : new ArrayList<DrawableList>(lists)) {
			if (l.isShow()) l.draw(canvas);
		}
	}

	/** オーバーレイ、その上にメッセージと選択肢 (draw の後に呼ぶ) */
	public void drawOverlay(Canvas canvas) {
		for (Drawable d : new ArrayList<Drawable>(overlays)) d.draw(canvas);
		// The message is drawn after the selector, so a message shows on top of an open selector.
		if (selector != null) selector.draw(canvas);
		if (message != null) message.draw(canvas);
	}

	@Override
	public void clear() {
		// Each part is cleared before the collections are emptied. Pending motions are dropped
		// without their listeners ever running.
		for (Drawable d : drawables) d.clear();
		for (Drawable d : overlays) d.clear();
		for (DrawableList l : lists) l.clear();
		if (message != null) message.clear();
		if (selector != null) selector.clear();
		drawables.clear();
		overlays.clear();
		lists.clear();
		motions.clear();
		message = null;
		messageListener = null;
		selector = null;
	}
}
