/*
 * Drives the settings selector through the launched app under Robolectric. Each test opens it from
 * the menu, taps rows by their text, then checks the saved preference flags, whether music plays
 * and whether a sound effect is accepted. openConfig returns the row texts, so a test can check
 * what each switch offers next.
 */
package jp.co.lanrotra.gamedungeonquest2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.brironor.contents.common.system.AppAudio;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;

/** The 'せってい' selector: BGM, SE and anime switches, the wiki link, and closing. */
public class ConfigSelectorTest extends GameTestCase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void playableMusic() {
		// Every data source gets media info with a 60000 ms duration, so the shadow player has
		// something to prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private List<String> openConfig() {
		tap(((DrawableMenu)field(scene(), "pMenu")).getDrawableConfig());
		// Lets main-looper time pass so the selector is open before its rows are read.
		idle(500);
		return selectorTexts();
	}

	private static boolean musicPlaying(AppAudio audio) {
		// Reads AppAudio's private player field by reflection; a null player counts as not
		// playing.
		MediaPlayer player = field(audio, "player");
		return player != null && player.isPlaying();
	}

	private void tapEntry(String text) {
		tapSelectorRow(selectorTexts().indexOf(text));
		// Each entry tap must close the selector, which is why the tests reopen it before every
		// next switch.
		assertNull(selector());
	}

	@Test
	public void switchesSaveTheirSettingAndShowTheOppositeNextTime() {
		launchToMap();
		AppAudio audio = view.Audio();
		assertTrue(musicPlaying(audio));
		// A true result from playSound is taken to mean sound effects are on; the later false
		// result marks them off.
		assertTrue(audio.playSound(SignalAudioSound.SE_BUTTON));
		assertEquals(List.of("BGMオフ", "SEオフ", "アニメオフ"), openConfig().subList(0, 3));
		tapEntry("BGMオフ");
		assertEquals(1, GameSharedPreferences.loadMusicOff(ctx));
		assertFalse(musicPlaying(audio));
		openConfig();
		tapEntry("SEオフ");
		assertEquals(1, GameSharedPreferences.loadSoundOff(ctx));
		assertFalse(audio.playSound(SignalAudioSound.SE_BUTTON));
		openConfig();
		tapEntry("アニメオフ");
		assertEquals(1, GameSharedPreferences.loadAnimeOff(ctx));
		assertEquals(List.of("BGMオン", "SEオン", "アニメオン"), openConfig().subList(0, 3));
		tapEntry("BGMオン");
		assertEquals(0, GameSharedPreferences.loadMusicOff(ctx));
		assertTrue(musicPlaying(audio));
		openConfig();
		tapEntry("SEオン");
		assertTrue(audio.playSound(SignalAudioSound.SE_BUTTON));
		openConfig();
		tapEntry("アニメオン");
		assertEquals(List.of("BGMオフ", "SEオフ", "アニメオフ"), openConfig().subList(0, 3));
		// Summing the two flags checks that both are back to 0 in one assertion.
		assertEquals(0, GameSharedPreferences.loadSoundOff(ctx) + GameSharedPreferences.loadAnimeOff(ctx));
	}

	@Test
	public void storedSwitchesHoldOnTheNextStart() {
		GameSharedPreferences.saveMusicOff(1, ctx);
		GameSharedPreferences.saveSoundOff(1, ctx);
		launch();
		assertFalse(musicPlaying(view.Audio()));
		assertFalse(view.Audio().playSound(SignalAudioSound.SE_BUTTON));
		tap(240, 400);
		tap(240, 400);
		assertEquals(List.of("BGMオン", "SEオン"), openConfig().subList(0, 2));
	}

	@Test
	public void wikiOpensTheBrowserAndCloseCloses() {
		launchToMap();
		openConfig();
		tapEntry("こうりゃくWiki");
		Intent i = shadowOf(activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://wikiwiki.jp/frontrquest/", i.getDataString());
		openConfig();
		tapEntry("とじる");
		// The guide intent was already taken by the earlier getNextStartedActivity, so null here
		// means closing started nothing.
		assertNull(shadowOf(activity()).getNextStartedActivity());
	}
}
