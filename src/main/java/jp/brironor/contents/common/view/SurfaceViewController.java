/*
 * The services a scene reaches through its screen: system objects, context and activity, audio
 * shortcuts, background loading, the billing and other adapters, and the frame rate. In
 * SurfaceViewMain the adapter getters return null until setAdapter is called, and load reports its
 * result by posting to its handler.
 */
package jp.brironor.contents.common.view;

import android.app.Activity;
import android.content.Context;

import jp.brironor.contents.common.signal.ISignalAudioSound;
import jp.brironor.contents.common.system.AppAudio;
import jp.brironor.contents.common.system.AppData;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.system.AppWindow;
import jp.brironor.contents.common.view.adapter.GASAdapter;
import jp.brironor.contents.common.view.adapter.GSVAdapter;
import jp.brironor.contents.common.view.adapter.IABAdapter;
import jp.brironor.contents.common.view.loadable.Loadable;
import jp.brironor.contents.common.view.loadable.LoadableListener;

/**
 * シーンから見た画面の窓口
 */
public interface SurfaceViewController {
	AppSystem System();
	Context Context();
	Activity Activity();
	AppWindow Window();
	AppData Data();
	AppAudio Audio();
	void playSound(ISignalAudioSound sound);
	void playMusic(String name);
	void setMusicOff(boolean off);
	void setSoundOff(boolean off);
	void load(Loadable loadable, LoadableListener listener);
	IABAdapter getIABAdapter();
	GASAdapter getGASAdapter();
	GSVAdapter getGSVAdapter();
	int getSceneFrameRate();
}
