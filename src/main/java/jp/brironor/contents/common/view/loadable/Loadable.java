/*
 * Work that SurfaceViewMain.load runs on a new thread; a thrown exception reports failure.
 */
package jp.brironor.contents.common.view.loadable;

/**
 * バックグラウンドで実行する読み込み
 */
public interface Loadable {
	void load() throws Exception;
}
