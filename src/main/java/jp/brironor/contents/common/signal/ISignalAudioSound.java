package jp.brironor.contents.common.signal;

/**
 * 効果音 (Name() は assets の se/ 以下のファイル名)
 */
public interface ISignalAudioSound {
	String Name();
}
