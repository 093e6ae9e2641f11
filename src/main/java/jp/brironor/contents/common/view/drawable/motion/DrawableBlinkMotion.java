/*
 * Toggles visibility every frames updates. Example: frames 5 shows the drawable for 5 updates,
 * then hides it for 5; a value of 1 or less toggles on every update.
 */
package jp.brironor.contents.common.view.drawable.motion;

import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * 点滅 (frames 回の update ごとに表示/非表示を切り替え)
 */
public class DrawableBlinkMotion extends DrawableMotion {
	private final int frames;
	private int count = 0;

	public DrawableBlinkMotion(int frames) {
		this.frames = frames;
	}

	@Override
	public void update(Drawable d) {
		if (++count >= frames) {
			count = 0;
			d.setVisible(!d.isVisible());
		}
	}
}
