/*
 * Main hub scene: the constructor restores the music and sound settings, starts the saved main
 * track and draws the map. While the title-skip value is missing from ctr.Data(), it also draws a
 * title overlay; otherwise it calls start() at once. start() loads or creates the player status
 * and actors, then builds the status bar, menu, map symbols and every list panel, shows a story
 * message and begins an online load. The load listener only sets onlineOnLoaded, which update()
 * polls each frame to apply server results. Taps go to the base scene first, and each menu or
 * symbol action runs only after the tapped drawable's motion ends.
 */
package jp.co.lanrotra.gamedungeonquest2.scene;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListClassUp;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListDevelop;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListDevelopEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListEquip;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListEventQuest;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListHelp;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListMaterial;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListMyset;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListParty;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListQuest;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListRaidShop;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListRole;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListShop;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListSkill;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListSkillViewOnly;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListStone;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableListStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMenu;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelector;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelectorListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.game.GameIcon;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnline;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.GameStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.game.GameStory;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioMusic;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableHorizontalLoop;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.drawable.motion.DrawableBlinkMotion;
import jp.brironor.contents.common.view.drawable.motion.DrawableConstantMoveMotion;
import jp.brironor.contents.common.view.loadable.LoadableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * メイン画面
 */
public class SceneMain extends SceneBase {
	// データ関係
	private static final String DATA_KEY_TITLESKIP = "DATA_KEY_TITLESKIP";
	/**
	 * The title is skipped only when ctr.Data() holds exactly this value under DATA_KEY_TITLESKIP.
	 * The constructor writes it the first time the title is built, so later constructions of this
	 * scene go straight to start().
	 */
	private static final String DATA_VAL_TITLESKIP = "DATA_VAL_TITLESKIP";

	// 外部Web
	private static final String WIKI_URL = "http://wikiwiki.jp/frontrquest/";

	// ゲーム
	private int gVersion = 0;
	/**
	 * Created in start() and also stored in the system data cache under a fixed key; clear()
	 * releases it only if start() ran.
	 */
	private GameIcon gIcon = null;
	private GameStatus gStatus = null;
	private GameOnline gOnline = null;
	private GameOnlineEvent gOnlineEvent = null;
	/**
	 * Set in updateOnline only when the blu flag is 0. When non-null, the stone-bonus tap grants
	 * one extra stone and the config menu is marked active.
	 */
	private String gLBonus = null;
	/**
	 * Loaded in start(), handed to the party, shop and event lists, and each entry is cleared in
	 * clear().
	 */
	private List<GameListActor> dActors = null;

	// ドローアブル
	private Drawable pMap = null;
	/**
	 * Non-null means the title screen is still up: tap() treats that as the signal to start, and
	 * tapToStart nulls it.
	 */
	private Drawable pTitle = null;
	private DrawableText pTitleButton = null;
	private DrawableHorizontalLoop pTitleFog = null;
	private DrawableStatus pStatus = null;
	private DrawableMenu pMenu = null;
	private DrawableSymbol pSymbol = null;
	/**
	 * Created only when the server reports a version code above the installed one; tap() checks it
	 * for null before testing collision.
	 */
	private DrawableText pVer = null;

	// リスト
	private DrawableListParty pListParty = null;
	private DrawableListMyset pListMyset = null;
	private DrawableListClassUp pListClassUp = null;
	private DrawableListEquip pListEquip = null;
	private DrawableListSkill pListSkill = null;
	private DrawableListSkillViewOnly pListSkillViewOnly = null;
	private DrawableListRole pListRole = null;
	private DrawableListShop pListShop = null;
	private DrawableListDevelop pListDevelop = null;
	private DrawableListDevelopEventQuest2 pListDevelopEventQuest2 = null;
	private DrawableListMaterial pListMaterial = null;
	private DrawableListRaidShop pListRaidShop = null;
	private DrawableListQuest pListQuest = null;
	private DrawableListEventQuest pListEventQuest = null;
	private DrawableListEventQuest2 pListEventQuest2 = null;
	private DrawableListStone pListStone = null;
	private DrawableListStoneBonus pListStoneBonus = null;
	private DrawableListHelp pListHelp = null;

	// 通信状態
	private int onlineOnLoaded = 0;

	/**
	 * コンストラクタ
	 */
	public SceneMain(SurfaceViewController mctr, SceneMgrController mmgr, GameDungeonQuest2_FramerateController mframerateCtr) {
		// The framerate controller must be set before its fast mode is tested; changeFramerate()
		// is called only when that test is true.
		super(mctr, mmgr);
		super.setFramerateController(mframerateCtr);
		if (framerateCtr.isFastFramerate()) {
			framerateCtr.changeFramerate();
		}
		try {
			// The installed versionCode is compared later with the saved status version and the
			// server version. If the lookup fails, the exception is stacked and gVersion stays 0.
			gVersion = ctr.Context().getPackageManager().getPackageInfo(ctr.Context().getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ctr.System().exceptionStack().stack(e);
		}
		// A stored value above zero means off. These flags are applied before playMusic so the
		// saved mute setting is already in place when the track starts.
		if (GameSharedPreferences.loadMusicOff(ctr.Context()) > 0) {
			ctr.setMusicOff(true);
		}
		if (GameSharedPreferences.loadSoundOff(ctr.Context()) > 0) {
			ctr.setSoundOff(true);
		}
		// Looks up the saved main-track name, passing MUSIC_MAIN's name in, and plays whatever
		// name comes back.
		ctr.playMusic(GameSharedPreferences.loadMainMusicName(SignalAudioMusic.MUSIC_MAIN.Name(), ctr.Context()));

		pMap = new Drawable(SignalImage.MAP, ctr.System());
		// The map is positioned with CBPos on its own rect. The status bar, menu, symbols, lists
		// and selectors are all sized from pMap.R(), so the map must exist before start().
		pMap.P(ctr.Window().CBPos(pMap.R()));
		addDrawable(pMap);
		// Returning here skips the title drawables entirely, so pTitle stays null and tap() never
		// routes to tapToStart.
		if (DATA_VAL_TITLESKIP.equals(ctr.Data().get(DATA_KEY_TITLESKIP))) {
			start();
			return;
		}
		// Marks the title as shown before building it, so the next construction of this scene
		// skips it.
		ctr.Data().set(DATA_KEY_TITLESKIP, DATA_VAL_TITLESKIP);

		pTitleFog = new DrawableHorizontalLoop(SignalImage.FOG, ctr.System());
		pTitleFog.P(MyCalc.center(pTitleFog.R(), pMap.R()));
		pTitleFog.startHorizontalLoop();
		// The fog is centred on the map, loops horizontally and drifts 4 units along x with each
		// motion step.
		pTitleFog.setMotion(new DrawableConstantMoveMotion(new PointF(4, 0)));
		addDrawable(pTitleFog);

		pTitle = new Drawable(SignalImage.TITLE, ctr.System());
		// The title is centred on the map and then raised by 32. The prompt text starts 8 below
		// the title's position.
		pTitle.P(MyCalc.addY(MyCalc.center(pTitle.R(), pMap.R()), -32));
		addDrawable(pTitle);

		pTitleButton = TextUtil.generate(pTitle.R(), ctr.System());
		pTitleButton.P(MyCalc.addY(pTitle.P(), 8));
		pTitleButton.setText("がめんをタッチしてください");
		pTitleButton.setTextAlign(1, 2);
		pTitleButton.setTextSize(24);
		pTitleButton.setMotion(new DrawableBlinkMotion(12));
		addDrawable(pTitleButton);
	}

	/**
	 * スタート
	 */
	public void start() {
		// Runs once, either from the constructor or from tapToStart. Everything the menu and lists
		// rely on is built here.
		gIcon = new GameIcon();
		ctr.System().data().setCache("GAME_ICON_KEY", gIcon);

		// When no status is saved, the first-run status has id 1 and 200 of 200 AP. It records an
		// AP update time and is saved at once, so the next start loads it instead.
		gStatus = GameDatabase.loadGameStatus(ctr.System(), ctr.Context());
		if (gStatus == null) {
			gStatus = new GameStatus();
			gStatus.setId(1);
			gStatus.setMaxAp(200);
			gStatus.setAp(200);
			gStatus.saveApUpdatedAt(ctr.Context());
			gStatus.setVer(gVersion);
			GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
		}

		// アップデート分の対応
		{
			// Updates the saved version stamp only when it differs from the installed versionCode.
			if (gStatus.getVer() != gVersion) {
				gStatus.setVer(gVersion);
				GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());	
			}
			// When progress allows a higher AP cap, current AP grows by the same gap. For example,
			// a max of 200, a progress max of 220 and 150 AP become a max of 220 with 170 AP; then
			// the AP time is stamped and the status is saved.
			if (gStatus.getMaxAp() < gStatus.getMaxApForProgress()) {
				int ap = gStatus.getMaxApForProgress() - gStatus.getMaxAp();
				gStatus.setMaxAp(gStatus.getMaxApForProgress());
				gStatus.setAp(gStatus.getAp() + ap);
				gStatus.saveApUpdatedAt(ctr.Context());
				GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
			}
		}

		// If no actors are saved, initialGameActors seeds them and the list is loaded again, so
		// dActors comes from the database both times.
		dActors = GameDatabase.loadGameListActors(ctr.System(), ctr.Context());
		if (dActors == null) {
			ActorUtil.initialGameActors(ctr.System(), ctr.Context());
			dActors = GameDatabase.loadGameListActors(ctr.System(), ctr.Context());
		}

		// The status bar spans the map's width, starting 2 below its top edge. It is added as an
		// overlay, so draw() paints it after the normal drawables.
		pStatus = new DrawableStatus(new RectF(pMap.X(), pMap.Y() + 2.0F, pMap.X() + pMap.W(), pMap.Y() + pMap.H()));
		pStatus.setAP(gStatus.getAp(), gStatus.getMaxAp(), ctr.System());
		pStatus.setCoin(gStatus.getCoin(), ctr.System());
		pStatus.setStone(gStatus.getStone(), ctr.System());
		// The bonus name and end time are shown only while GameStoneBonus reports a positive
		// active value.
		if (GameStoneBonus.getActiveValue(ctr.Context()) > 0) {
			pStatus.setBonus(GameStoneBonus.getNameFormat(ctr.Context()), GameStoneBonus.getEndTime(ctr.Context()), ctr.System());
		}
		addOverlay(pStatus);

		pMenu = new DrawableMenu(pMap.R());
		pMenu.setParty(ctr.System());
		pMenu.setDevelop(ctr.System());
		pMenu.setConfig(ctr.System());
		addDrawable(pMenu);

		pSymbol = new DrawableSymbol(pMap.R());
		pSymbol.setSymbols(gStatus, ctr.System());
		addDrawable(pSymbol);

		// Every list shares the map rect, ctr and mgr, and receives this scene for both of its
		// last two arguments.
		pListParty = new DrawableListParty(pMap.R(), ctr, mgr, this, this);
		pListMyset = new DrawableListMyset(pMap.R(), ctr, mgr, this, this);
		pListClassUp = new DrawableListClassUp(pMap.R(), ctr, mgr, this, this);
		pListEquip = new DrawableListEquip(pMap.R(), ctr, mgr, this, this);
		pListSkill = new DrawableListSkill(pMap.R(), ctr, mgr, this, this);
		pListSkillViewOnly = new DrawableListSkillViewOnly(pMap.R(), ctr, mgr, this, this);
		pListRole = new DrawableListRole(pMap.R(), ctr, mgr, this, this);
		pListShop = new DrawableListShop(pMap.R(), ctr, mgr, this, this);
		pListDevelop = new DrawableListDevelop(pMap.R(), ctr, mgr, this, this);
		pListDevelopEventQuest2 = new DrawableListDevelopEventQuest2(pMap.R(), ctr, mgr, this, this);
		pListMaterial = new DrawableListMaterial(pMap.R(), ctr, mgr, this, this);
		pListRaidShop = new DrawableListRaidShop(pMap.R(), ctr, mgr, this, this);
		pListQuest = new DrawableListQuest(pMap.R(), ctr, mgr, this, this);
		pListEventQuest = new DrawableListEventQuest(pMap.R(), ctr, mgr, this, this);
		pListEventQuest2 = new DrawableListEventQuest2(pMap.R(), ctr, mgr, this, this);
		pListStone = new DrawableListStone(pMap.R(), ctr, mgr, this, this);
		pListStoneBonus = new DrawableListStoneBonus(pMap.R(), ctr, mgr, this, this);
		pListHelp = new DrawableListHelp(pMap.R(), ctr, mgr, this, this);
		// Links the lists to one another. pListEquip is passed to both the party and shop lists,
		// while each event list gets a different develop list.
		pListParty.setOverrideListMyset(pListMyset);
		pListParty.setOverrideListClassUp(pListClassUp);
		pListParty.setOverrideListEquip(pListEquip);
		pListParty.setOverrideListSkill(pListSkill);
		pListParty.setOverrideListRole(pListRole);
		pListShop.setOverrideListDevelop(pListDevelop);
		pListShop.setOverrideListMaterial(pListMaterial);
		pListShop.setOverrideListRaidShop(pListRaidShop);
		pListShop.setOverrideListEquip(pListEquip);
		pListShop.setOverrideListSkillViewOnly(pListSkillViewOnly);
		pListEventQuest.setOverrideListDevelop(pListDevelop);
		pListEventQuest2.setOverrideListDevelop(pListDevelopEventQuest2);
		// Only the three quest lists receive the framerate controller.
		pListQuest.setFramerateController(framerateCtr);
		pListEventQuest.setFramerateController(framerateCtr);
		pListEventQuest2.setFramerateController(framerateCtr);
		addList(pListParty);
		addList(pListMyset);
		addList(pListClassUp);
		addList(pListEquip);
		addList(pListSkill);
		addList(pListSkillViewOnly);
		addList(pListRole);
		addList(pListShop);
		addList(pListDevelop);
		addList(pListDevelopEventQuest2);
		addList(pListMaterial);
		addList(pListRaidShop);
		addList(pListQuest);
		addList(pListEventQuest);
		addList(pListEventQuest2);
		addList(pListStone);
		addList(pListStoneBonus);
		addList(pListHelp);

		// The story message is queued before the online load starts; online results appear later,
		// from update().
		startStory();
		startOnline();
	}

	/**
	 * ストーリー
	 */
	private void startStory() {
		// The story runs only while the saved story flag is 0. It sets the flag to 1 at the end,
		// so later starts return here.
		if (GameSharedPreferences.loadStoryActive(ctr.Context()) != 0) {
			return;
		}
		int at = GameStory.getStoryAt(gStatus);
		// A negative result means no story. A result of 1001 also shows the stone bonus, the same
		// id tapToSymbolAt treats as the stone-bonus symbol.
		if (at >= 0) {
			showMsg(MsgUtil.generateStoryAt(at, pMap.R(), ctr.System()), new DefaultMessageListener());
			pSymbol.setAnimationAt(at, SignalEffectModel.E_INFO, ctr.System());
		}
		if (at == 1001) {
			pSymbol.showStoneBonus(gStatus, ctr.System());
		}
		GameSharedPreferences.saveStoryActive(1, ctr.Context());
	}

	/**
	 * サーバー
	 */
	private void startOnline() {
		// Wraps the events saved in the database. onlineOnLoaded is reset to 0 so a result from an
		// earlier load is not applied again.
		gOnlineEvent = new GameOnlineEvent(GameDatabase.loadGameDataOnlineEvents(ctr.System(), ctr.Context()));
		onlineOnLoaded = 0;

		gOnline = new GameOnline(gStatus, null, null, null, gOnlineEvent, null, null, null, 0, ctr.System(), ctr.Context());
		// The listener only records the outcome: 1 for success, -1 for failure, and 0 while
		// pending. updateOnline acts only on 1.
		ctr.load(gOnline, new LoadableListener() {
			@Override
			public void onLoadSuccess() {
				onlineOnLoaded = 1;
			}

			@Override
			public void onLoadFailed() {
				onlineOnLoaded = -1;
			}
		});
	}

	@Override
	public void clear() {
		// Null checks are needed because clear() can run while the title is still showing, before
		// start() has created the icon and actors.
		super.clear();
		if (gIcon != null) {
			gIcon.clear();
		}
		if (dActors != null) {
			for (GameListActor a: dActors) {
				a.clear();
			}
		}
	}

	/**
	 * tap
	 */
	@Override
	public boolean tap(PointF pos) {
		// Tap priority is the base scene, then the title, version notice, menu buttons and finally
		// the map symbols. The first handler that matches consumes the tap.
		if (super.tap(pos)) {
			return true;
		}
		// On the title screen, a tap anywhere starts the game.
		if (pTitle != null) {
			tapToStart();
			return true;
		}
		// After the button motion, opens the app's market details page through a view intent and
		// then finishes the activity.
		if (pVer != null && pVer.collision(pos)) {
			tapOnDrawable(pVer, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					ctr.Activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.lanrotra.gamedungeonquest2")));
					ctr.Activity().finish();
				}
			});
			return true;
		}
		if (pMenu != null) {
			if (pMenu.isCollisionParty(pos)) {
				tapToMenuParty();
				return true;
			}
			if (pMenu.isCollisionDevelop(pos)) {
				tapToMenuDevelop();
				return true;
			}
			if (pMenu.isCollisionConfig(pos)) {
				tapToMenuConfig();
				return true;
			}
		}
		if (pSymbol != null) {
			// isCollisionAt gives the tapped area id; a negative value means no symbol was hit.
			int area = pSymbol.isCollisionAt(pos);
			if (area >= 0) {
				tapToSymbolAt(area);
				return true;
			}
		}
		return false;
	}

	/**
	 * タイトル画面タップ
	 */
	private void tapToStart() {
		// All three title drawables are removed and nulled so tap() stops treating taps as title
		// taps, and then start() builds the main screen.
		removeDrawable(pTitle);
		removeDrawable(pTitleButton);
		removeDrawable(pTitleFog);
		pTitle = null;
		pTitleButton = null;
		pTitleFog = null;
		ctr.System().audio().playSound(SignalAudioSound.SE_BUTTON);
		this.start();
	}

	/**
	 * メニュー「パーティ」タップ
	 */
	private void tapToMenuParty() {
		// The list opens in onMotionEnd, after the menu button's motion finishes, and only if it
		// has been built.
		tapOnDrawable(pMenu.getDrawableParty(), SignalAudioSound.SE_BUTTON, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (pListParty != null) {
					pListParty.showList(dActors, gStatus, pStatus);
				}
			}
		});
	}

	/**
	 * メニュー「こうぎょう」タップ
	 */
	private void tapToMenuDevelop() {
		// Opens the shop list with the loaded online events, so event-related entries can use
		// them.
		tapOnDrawable(pMenu.getDrawableDevelop(), SignalAudioSound.SE_BUTTON, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (pListShop != null) {
					pListShop.showList(dActors, gStatus, pStatus, gOnlineEvent);
				}
			}
		});
	}

	/**
	 * メニュー「せってい」タップ
	 */
	private void tapToMenuConfig() {
		// The config selector is built when the tap motion ends, so it reflects the saved settings
		// at that moment.
		tapOnDrawable(pMenu.getDrawableConfig(), SignalAudioSound.SE_BUTTON, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				showConfig();
			}
		});
	}

	/**
	 * 記号タップ
	 * @param area
	 */
	private void tapToSymbolAt(final int area) {
		// Ids 1001, 2001 and 3001 are special symbols, and any other non-negative id is passed to
		// the quest list as an area. For example, 2001 opens the event quest list and 5 calls
		// pListQuest.showList(5, ...).
		final boolean isStoneBonus = area == 1001;
		final boolean isEventQuest = area == 2001;
		final boolean isEventQuest2 = area == 3001;
		Drawable symbol = pSymbol.getDrawableAt(area);
		// The stone-bonus symbol plays the level-up sound; all other symbols use the button sound.
		SignalAudioSound sound = isStoneBonus ? SignalAudioSound.SE_LEVELUP : SignalAudioSound.SE_BUTTON;
		tapOnDrawable(symbol, sound, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (isStoneBonus) {
					// The value is 1 when a server bonus string is held, so saveStoneBonus adds
					// two stones instead of one.
					int value = gLBonus != null ? 1 : 0;
					saveStoneBonus(value);
					showMsg(MsgUtil.generateGetStoneBonus(value, pMap.R(), ctr.System()), new DefaultMessageListener());
				} else if (isEventQuest && pListEventQuest != null) {
					pListEventQuest.showList(dActors, gStatus, pStatus, gOnlineEvent);	
				} else if (isEventQuest2 && pListEventQuest2 != null) {
					pListEventQuest2.showList(dActors, gStatus, pStatus);
				} else if (pListQuest != null) {
					pListQuest.showList(area, gStatus, pStatus, gOnlineEvent);
				}
			}
		});
	}

	/**
	 * drag
	 */
	@Override
	public boolean drag(PointF from, PointF to, boolean firstInside,
			boolean lastInside) {
		// Returns false in both branches, so this scene never reports a drag as consumed.
		if (super.drag(from, to, firstInside, lastInside)) {
			return false;
		}
		return false;
	}

	/**
	 * back
	 */
	@Override
	public boolean back() {
		// Back is always consumed; the app closes only if the user picks the first option in the
		// end selector.
		showAppEnd();
		return true;
	}

	/**
	 * スレッド
	 */
	@Override
	public void update() {
		// AP and online results are applied before super.update(), so the base update sees this
		// frame's changes.
		updateAp();
		updateOnline();
		super.update();
	}

	/**
	 * AP
	 */
	private void updateAp() {
		if (gStatus == null || pStatus == null) {
			return;
		}
		// Runs every frame once start() has built the status and status bar; saveAp receives the
		// bar as well as the context.
		gStatus.saveAp(pStatus, ctr.System(), ctr.Context());
	}

	/**
	 * スレッド--通信
	 */
	private void updateOnline() {
		// Only a successful load passes. Resetting the flag to 0 makes each load's results apply
		// once, while a failure leaves the flag at -1 and nothing is applied.
		if (onlineOnLoaded <= 0) {
			return;
		}
		onlineOnLoaded = 0;
		if (gOnline == null || gOnlineEvent == null || gStatus == null || pSymbol == null) {
			return;
		}
		// A blu value of 1 resets the saved special raid to 0 and the special area to -1.
		if (gOnline.getBlu() == 1) {
			GameSharedPreferences.saveSpecialRaid(0, ctr.Context());
			GameSharedPreferences.saveSpecialArea(-1, ctr.Context());
		}
		// Stores the time-enabled events before the enabled list is read for the symbols.
		saveOnlineEventList();
		int raid = GameSharedPreferences.loadSpecialRaid(ctr.Context());
		List<GameDataOnlineEvent> eventList = gOnlineEvent.getEnableEventList(gStatus.getProgressArea(), gStatus.getProgressQuest());
		// A raid event marks its area's boss symbol, and the flag passed is true when its quest id
		// equals the saved special raid. Short events are skipped in this loop and animated in the
		// next one, so on an area with both kinds the short-event animation is set last.
		for (GameDataOnlineEvent e: eventList) {
			if (e.isRaidEvent()) {
				pSymbol.setSymbolBoss(e.getArea(), e.getQuestId() == raid, ctr.System());
				continue;
			}
			if (e.isShortEvent()) continue;
			pSymbol.setAnimationAt(e.getArea(), SignalEffectModel.E_EVENT, ctr.System());
		}
		for (GameDataOnlineEvent e: eventList) {
			if (!e.isShortEvent()) continue;
			pSymbol.setAnimationAt(e.getArea(), SignalEffectModel.E_EVENT_S, ctr.System());
		}
		pSymbol.setSpecial(GameSharedPreferences.loadSpecialArea(ctr.Context()));
		// A blu value of 0 gates the stone bonus, the event quest symbols, the count reset and the
		// bonus string below.
		if (gOnline.getBlu() == 0) {
			pSymbol.showStoneBonus(gStatus, ctr.System());
		}
		// When the server version is newer, the notice is placed 60 above the bottom-centre
		// position and becomes tappable in tap().
		if (gOnline.getVer() > gVersion) {
			pVer = TextUtil.generate(SignalImage.VER, ctr.System());
			pVer.P(MyCalc.addY(ctr.Window().CBPos(pVer.R()), -60));
			pVer.setText("あたらしいバージョンがあります");
			pVer.setTextSize(20);
			pVer.setTextAlign(1, 1);
			addDrawable(pVer);
		}
		if (gOnline.getBlu() == 0) {
			pSymbol.showEventQuest("うず", 20220128, GameEventQuest.POS, gStatus, ctr.System());
			pSymbol.showEventQuest2("かじや", GameEventQuest2.POS, gStatus, ctr.System());
		}
		// The saved count for the quest returned by findTecQuest is reset to 0 only when both blu
		// and stm are 0.
		if (gOnline.getBlu() == 0 && gOnline.getStm() == 0) {
			GameSharedPreferences.saveTecQuestCount(SignalQuest.findTecQuest().Id(), 0, ctr.Context());
		}
		if (gOnline.getBlu() == 0 && gOnline.getLBonus() != null) {
			gLBonus = gOnline.getLBonus();
			// Marks the config menu active once a bonus string arrives; the bonus entry in
			// showConfig also changes its arguments on gLBonus.
			if (gLBonus != null && pMenu != null) {
				pMenu.setConfigActive();
			}
		}
	}

	/**
	 * 描画
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The overlay is drawn after the base layer, so the status bar stays on top of the map,
		// menus and lists.
		super.drawOverlay(canvas);
	}

	/*
	 * イベント情報の保存
	 */
	private void saveOnlineEventList() {
		// Only events whose isEnableTime is true are written to the database.
		for (GameDataOnlineEvent event: gOnlineEvent.getEventList()) {
			if (!event.isEnableTime()) continue;
			GameDatabase.saveGameDataOnlineEvent(event, ctr.System(), ctr.Context());
		}
	}

	/*
	 * ストーンボーナス受け取り
	 */
	private void saveStoneBonus(int bonus) {
		// For example, 10 stones with a bonus of 1 become 12. The bar, symbol and status are
		// updated, and the time taken from getNowValue is saved as the last stone time.
		int stone = gStatus.getStone() + 1 + bonus;
		int lastAt = GameStatus.getNowValue();
		pStatus.setStone(stone, ctr.System());
		pSymbol.clearStoneBonus();
		gStatus.setStone(stone);
		gStatus.setLastStoneAt(lastAt);
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}

	/**
	 * アプリ終了
	 */
	private void showAppEnd() {
		// Confirms the back action; only the first option finishes the activity.
		DrawableSelector selector = new DrawableSelector(pMap.R(), ctr.System());
		selector.addValue("アプリをしゅうりょうする", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				ctr.Activity().finish();
			}
		});
		selector.addValue("しゅうりょうしない", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
			}
		});
		showSelector(selector);
	}

	/**
	 * 各種設定
	 */
	private void showConfig() {
		// Each toggle shows the opposite of the saved state. A tap saves 1 for off or 0 for on,
		// and for music and sound it also updates ctr immediately; the animation setting is only
		// saved.
		DrawableSelector selector = new DrawableSelector(pMap.R(), ctr.System());
		if (GameSharedPreferences.loadMusicOff(ctr.Context()) > 0) {
			selector.addValue("BGMオン", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveMusicOff(0, ctr.Context());
					ctr.setMusicOff(false);
				}
			});
		} else {
			selector.addValue("BGMオフ", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveMusicOff(1, ctr.Context());
					ctr.setMusicOff(true);
				}
			});	
		}
		if (GameSharedPreferences.loadSoundOff(ctr.Context()) > 0) {
			selector.addValue("SEオン", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveSoundOff(0, ctr.Context());
					ctr.setSoundOff(false);
				}
			});
		} else {
			selector.addValue("SEオフ", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveSoundOff(1, ctr.Context());
					ctr.setSoundOff(true);
				}
			});	
		}
		if (GameSharedPreferences.loadAnimeOff(ctr.Context()) > 0) {
			selector.addValue("アニメオン", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveAnimeOff(0, ctr.Context());
				}
			});
		} else {
			selector.addValue("アニメオフ", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					GameSharedPreferences.saveAnimeOff(1, ctr.Context());
				}
			});	
		}
		// Opens the stone list with the current status and status bar.
		selector.addValue("ルナストーン", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				pListStone.showList(gStatus, pStatus);
			}
		});
		// The extra arguments depend on whether gLBonus is set. The tap passes gLBonus, which can
		// still be null, into a new GameStoneBonus.
		selector.addValue("ルナボーナス", gLBonus != null ? -256 : -1, false, new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				pListStoneBonus.showList(gStatus, pStatus, new GameStoneBonus(gLBonus));
			}
		});
		// Opens the wiki address in a view intent; unlike the version notice, the activity keeps
		// running.
		selector.addValue("こうりゃくWiki", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WIKI_URL));
				ctr.Activity().startActivity(i);
			}
		});
		selector.addValue("ヘルプ", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				pListHelp.showList();
			}
		});
		// Replaces this scene with SceneSave, passing along the same controllers.
		selector.addValue("ひきつぎ", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				mgr.setScene(new SceneSave(ctr, mgr, framerateCtr));
			}
		});
		// Only hides the selector, leaving every setting unchanged.
		selector.addValue("とじる", new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
			}
		});
		showSelector(selector);
	}
}
