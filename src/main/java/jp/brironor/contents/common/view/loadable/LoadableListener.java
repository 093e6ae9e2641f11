/*
 * Told whether a load finished or threw; SurfaceViewMain posts the call to its handler.
 */
package jp.brironor.contents.common.view.loadable;

public interface LoadableListener {
	void onLoadSuccess();
	void onLoadFailed();
}
