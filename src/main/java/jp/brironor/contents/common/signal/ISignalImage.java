package jp.brironor.contents.common.signal;

/**
 * 画像 (Name() は assets の img/ 以下のファイル名)
 */
public interface ISignalImage {
	String Name();
}
