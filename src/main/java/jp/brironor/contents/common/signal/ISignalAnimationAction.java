package jp.brironor.contents.common.signal;

/**
 * アニメーション動作 (Key(n) は n=1.. のフレームのファイル名)
 */
public interface ISignalAnimationAction {
	String Signal();
	String Key(int no);
	boolean Loop();
	boolean Keep();
	int Speed();
}
