/*
 * Plays short effects through one SoundPool loaded from the se/ assets, and one looping background
 * track through a MediaPlayer loaded from bgm/. playSound returns true only after setup has built
 * the pool and mapped each sound to its loaded id; calling setup again releases the previous pool
 * first. The track name is kept even while music is off or failed to load, so setMusicOff(false)
 * can rebuild the player for it. clear releases both players.
 */
package jp.brironor.contents.common.system;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import jp.brironor.contents.common.signal.ISignalAudioSound;

/**
 * SE (SoundPool, assets の se/) と BGM (MediaPlayer, assets の bgm/)。失敗は記録して続行
 */
public class AppAudio {
	private final Context context;
	private final AppExceptionStack exceptionStack;
	private SoundPool pool = null;
	/**
	 * Ids returned by SoundPool.load, keyed by sound; a sound whose asset failed to open has no
	 * entry, so playSound returns false for it.
	 */
	private final Map<ISignalAudioSound, Integer> soundIds = new HashMap<>();
	private MediaPlayer player = null;
	private String musicName = null;
	private boolean musicOff = false;
	private boolean soundOff = false;

	public AppAudio(Context context, AppExceptionStack exceptionStack) {
		this.context = context;
		this.exceptionStack = exceptionStack;
	}

	public void setup(int maxStreams, ISignalAudioSound[] sounds) {
		releaseSounds();
		pool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
		for (ISignalAudioSound s : sounds) {
			try (AssetFileDescriptor afd = context.getAssets().openFd("se/" + s.Name())) {
				soundIds.put(s, pool.load(afd, 1));
			} catch (Exception e) {
				exceptionStack.stack(e);
			}
		}
	}

	/** 鳴らせたら true。SEオフ、未登録、再生失敗は false */
	public boolean playSound(ISignalAudioSound s) {
		Integer id = soundIds.get(s);
		if (soundOff || pool == null || id == null) {
			return false;
		}
		// SoundPool.play returns 0 when no stream could be started, which becomes false here.
		return pool.play(id, 1.0f, 1.0f, 0, 0, 1.0f) != 0;
	}

	public void playMusic(String name) {
		// The same track is already prepared, so it is only resumed rather than restarted from the
		// beginning.
		if (name != null && name.equals(musicName) && player != null) {
			playMusic();
			return;
		}
		musicName = name;
		releaseMusic();
		if (musicOff || name == null) {
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		try (AssetFileDescriptor afd = context.getAssets().openFd("bgm/" + name)) {
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			exceptionStack.stack(e);
			mp.release();
		}
	}

	/** 再開 */
	public void playMusic() {
		if (!musicOff && player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public void pauseMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void setMusicOff(boolean off) {
		musicOff = off;
		if (off) {
			releaseMusic();
		} else if (player == null) {
			playMusic(musicName);
		}
	}

	public void setSoundOff(boolean off) {
		soundOff = off;
	}

	public void clear() {
		releaseMusic();
		releaseSounds();
	}

	private void releaseMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void releaseSounds() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
		soundIds.clear();
	}
}
