/*
 * Replaces the running scene; SurfaceViewMain clears the one it replaces.
 */
package jp.brironor.contents.common.view.scene;

public interface SceneMgrController {
	void setScene(Scene scene);
}
