/*
 * Called once when a motion finishes, as DrawablePressMotion does after its release.
 */
package jp.brironor.contents.common.view.drawable.listener;

public interface DrawableListener {
	void onMotionEnd();
}
