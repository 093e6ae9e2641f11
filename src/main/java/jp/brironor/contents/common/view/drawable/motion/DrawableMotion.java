/*
 * Behavior that a Drawable, once given it, applies to itself on each of its updates.
 */
package jp.brironor.contents.common.view.drawable.motion;

import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * 描画物の動き (Drawable.update ごとに 1 回)
 */
public abstract class DrawableMotion {
	public abstract void update(Drawable d);
}
