/*
 * Press feedback driven by its owner. The constructor marks the drawable pressed at once, and
 * update returns false until its third call. That call releases the drawable and notifies the
 * listener, which may be null; later calls just return true.
 */
package jp.brironor.contents.common.view.drawable.motion;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;

/**
 * 押下の動き。3 回の update の間押し下げ、離して listener.onMotionEnd() を 1 度呼ぶ
 * (描画物には設定せず、持ち主が毎フレーム update する)
 */
public class DrawablePressMotion {
	private static final int PRESS_FRAMES = 3;
	private final Drawable d;
	private final DrawableListener l;
	private int count = 0;
	private boolean end = false;

	public DrawablePressMotion(Drawable d, DrawableListener l) {
		this.d = d;
		this.l = l;
		d.setPressed(true);
	}

	/** 終わったら true */
	public boolean update() {
		if (end) {
			return true;
		}
		if (++count < PRESS_FRAMES) {
			return false;
		}
		end = true;
		d.setPressed(false);
		if (l != null) {
			l.onMotionEnd();
		}
		return true;
	}
}
