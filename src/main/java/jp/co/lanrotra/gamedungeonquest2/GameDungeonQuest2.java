/*
 * Android activity that hosts the game: it makes the window full-screen, builds a SurfaceViewMain
 * over a fixed 480x800 scene, picks the starting scene and shows the view as its content. It
 * implements the frame-rate controller interface and registers itself with the view as the
 * billing, tracking and sign-in adapter, so scenes call back into it for these. Lifecycle
 * callbacks forward to the view: music plays on resume and pauses on pause, key presses reach the
 * view first, and the view is cleared on destroy. Purchases go through a Billing object created in
 * onCreate, which billingFlowStart needs.
 */
package jp.co.lanrotra.gamedungeonquest2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneMain;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneSave;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.brironor.contents.common.iab.Billing;
import jp.brironor.contents.common.iab.BillingFlowListener;
import jp.brironor.contents.common.iab.QuerySkuDetailsResponseListener;
import jp.brironor.contents.common.system.AppLog;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.SurfaceViewMain;
import jp.brironor.contents.common.view.adapter.GASAdapter;
import jp.brironor.contents.common.view.adapter.GSVAdapter;
import jp.brironor.contents.common.view.adapter.IABAdapter;

public class GameDungeonQuest2 extends Activity implements GameDungeonQuest2_FramerateController,
IABAdapter, GASAdapter, GSVAdapter {
	// マーケットURI
	public static final String MARKET_URI = "market://details?id=" + BuildConfig.APPLICATION_ID;
	// シーンサイズ
	private final int SCENE_PIXCEL_X = 480;
	private final int SCENE_PIXCEL_Y = 800;
	// フレームレート
	private final int FRAME_RATE = 30;
	private SurfaceViewMain surfaceView = null;
	// 設定されたフレームレート
	private int settedFramerate = 0;
	// IAB
	private Billing billing;
	
	/**
	 * The order matters: the window features must be requested before setContentView, because
	 * Android rejects requestFeature once content is added, and billing is set up last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupWindow();
		setupScene();
		
		setContentView(surfaceView);
		/**
		 * Billing
		 */
		billingInitialize();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (surfaceView != null) {
			surfaceView.clear();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (surfaceView != null) {
			surfaceView.playMusic();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (surfaceView != null) {
			surfaceView.pauseMusic();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view sees each key first; only keys it does not consume reach the default handling.
		if (surfaceView != null && surfaceView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Windowの設定
	 */
	private void setupWindow() {
		Window window = getWindow();
		// 全画面表示かつスリープオプションを設定
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// タイトルバーの非表示
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * SceneのSurfaceViewの設定
	 */
	private void setupScene() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		surfaceView = new SurfaceViewMain(this, this, new Handler(), new AppSystem(this, metrics.widthPixels, metrics.heightPixels, SCENE_PIXCEL_X, SCENE_PIXCEL_Y));
		// オンライン保存済みなら保存シーンから開始
		if (GameSharedPreferences.loadOnlineSaved(this)) {
			surfaceView.setScene(new SceneSave(surfaceView, surfaceView.getSceneMgr(), this));
		} else {
			surfaceView.setScene(new SceneMain(surfaceView, surfaceView.getSceneMgr(), this));
		}
		// The view starts at 30 fps while settedFramerate stays 0, so isFastFramerate reports
		// false until changeFramerate is first called.
		surfaceView.setSceneFrameRate(FRAME_RATE);
		surfaceView.setAudio(3, SignalAudioSound.values());
		// The casts pick which setAdapter overload receives this activity, one per adapter
		// interface.
		surfaceView.setAdapter((IABAdapter)this);
		surfaceView.setAdapter((GASAdapter)this);
		surfaceView.setAdapter((GSVAdapter)this);
	}
	
	/**
	 * フレームレートの変更
	 */
	@Override
	public void changeFramerate() {
		// Toggles between 30 and 60: from the initial 0 or from 30, isFastFramerate is false and
		// the rate becomes 60; from 60 it drops back to 30.
		settedFramerate = (isFastFramerate()) ? FRAME_RATE : FRAME_RATE * 2;
		surfaceView.setSceneFrameRate(settedFramerate);
	}
	
	/**
	 * フレームレートが60かどうか
	 */
	@Override
	public boolean isFastFramerate() {
		return (settedFramerate == FRAME_RATE * 2);
	}
	
	@Override
	public void trackEvent(String category, String action, String label, long value) {
	}
	
	/**
	 * BillingInitialize の実体
	 */
	@Override
	public void billingInitialize() {
		billing = new Billing();
		billing.initialize(getApplication());
	}
	
	@Override
	public void billingFlowStart(String Id, BillingFlowListener Listener) {
		// Details are queried for the single requested id, and the flow starts only for a returned
		// entry whose SKU equals it; if none matches, the purchase listener is never passed on.
		List<String> skuList = new ArrayList<>();
		skuList.add(Id);
		// Final copies let the anonymous response listener capture the id, the activity and the
		// purchase listener.
		final String ID = Id;
		final GameDungeonQuest2 ThisActivity = this;
		final BillingFlowListener Listener_ = Listener;
		billing.querySkuDetails(skuList, new QuerySkuDetailsResponseListener() {
			@Override
			public void onSuccess(List<SkuDetails> SkuDetailsList) {
				for (SkuDetails skuDetails : SkuDetailsList) {
					if (ID.equals(skuDetails.getSku())) {
						billing.launchBillingFlow((Activity)ThisActivity, skuDetails, Listener_);
						break;
					}
				}
			}
			
			@Override
			public void onFailed(String Message) {
				// A failed query is only logged; the caller's listener hears nothing of it.
				AppLog.p(Message);
			}
		});
	}
	
	@Override
	public void execBeginUserInitiatedSignIn() {
	}
	
	public void onSignInSucceeded() {
	}
	
	public void onSignInFailed() {
	}
}
