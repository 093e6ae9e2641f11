/*
 * Offers class changes for one actor: showList builds up to three rows keyed by kind, greyed when
 * the change is locked by level or the coins fall short. A tapped row opens a selector with the
 * price, and the action entry appears only when the change is allowed and affordable. Confirming
 * it plays a sound, changes and saves the actor, takes the coins, and rebuilds the rows through
 * reShowList. showList must run before any tap, since the cost and label helpers read the stored
 * actor.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListClassUpListener;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * Class changes of the chosen actor, each paid in coins (base cost raised by
 * ActorUtil.adjustActorCostLcOf for the current class count): the class up at level 99, the class
 * change that swaps the two packed class/level pairs, and the S to A model change where it applies.
 * Stats are recomputed with ActorUtil.adjustActorData and the actor is saved.
 */
public class DrawableListClassUp extends DrawableList {
	
	/**
	 * Rows lie in a 460 × 400 box from y 200 to 600; the title sits above it and the close button
	 * below.
	 */
	private static final RectF AREA              = new RectF(10.0f, 200.0f, 470.0f, 600.0f);
	
	/**
	 * Kind values index KIND_STR, KIND_DO_STR and KIND_COST and are stored as row keys.
	 */
	private static final int KIND_UP             = 0;
	private static final int KIND_CC             = 1;
	private static final int KIND_RANK           = 2;
	private static final String[] KIND_STR       = {"クラスアップ", "てんせい", "Aランクへチェンジ"};
	private static final String[] KIND_DO_STR    = {"クラスアップする", "てんせいする", "チェンジする"};
	/**
	 * Base coin prices per kind; getCost raises them for the actor.
	 */
	private static final int[] KIND_COST         = {10000, 10000, 30000};
	
	private GameListActor pActor                 = null;
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	
	private DrawableText dName                   = null;
	private DrawableText dCancel                 = null;
	
	private DrawableListClassUpListener callback = null;
	
	public DrawableListClassUp(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		// The actor's name is set by showList.
		dName = addTitle(null);
		// Right-aligned close button: it tells the callback first, then hides the list.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) {callback.onHide();}
				hideList();
			}
		});
		setBackgroundEffect();
	}
	
	public void setCallback(DrawableListClassUpListener callback) {
		this.callback = callback;
	}
	
	public void showList(GameListActor pActor, List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActor  = pActor;
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		
		// Set here, not in the constructor, so the rebuild after each change shows the new class
		// and level.
		dName.setText(pActor.getModelName() + " " + DrawableListParty.lvStr(pActor));
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		for (int kind = KIND_UP; kind <= KIND_RANK; kind++) {
			// The rank row is left out for actors that have no A model.
			if (kind == KIND_RANK && getRankModel() == null) {continue;}
			DrawableParts pPart = new DrawableParts(dListImageCache);
			// The grey state needs both the level rule and enough coins; the row can still be
			// tapped to see why.
			boolean ok = isEnable(kind) && gStatus.getCoin() >= getCost(kind);
			addRowText(pPart, KIND_STR[kind], 8, 4, ok ? Color.WHITE : Color.GRAY, 0);
			addRowText(pPart, getCost(kind) + "まい", 8, 4, ok ? Color.YELLOW : Color.GRAY, 2);
			// Second line, 32 below the top, shows what the change does.
			addRowText(pPart, getChangeStr(kind), 8, 32, ok ? Color.CYAN : Color.GRAY, 0);
			pPart.setKey(Integer.valueOf(kind));
			dList.add(pPart);
		}
		show(dList);
	}
	
	private void reShowList() {
		showList(pActor, pActors, gStatus, pStatus);
	}
	
	public void hideList() {
		hide();
	}
	
	/** The A model of an S actor, or null when the actor is no S1 to S19. */
	private SignalActorModel getRankModel() {
		return ActorUtil.convertSActorToAActor(pActor.getModel());
	}
	
	private int getCost(int kind) {
		// Worked out again on every call, so after a change the new class count can raise the
		// price shown by reShowList.
		return ActorUtil.adjustActorCostLcOf(KIND_COST[kind], pActor.getLcB());
	}
	
	/** Only the class up needs level 99; below it getLvOfClassUp gives the 1 passed to it. */
	private boolean isEnable(int kind) {
		return kind != KIND_UP || pActor.isClassUpOf99();
	}
	
	private int getNewLv(int kind) {
		if (kind == KIND_UP) {
			return ActorUtil.getLvOfClassUp(pActor, 1);
		} else if (kind == KIND_CC) {
			return ActorUtil.getLvOfClassCc(pActor);
		}
		// The rank change keeps the current level.
		return pActor.getLv();
	}
	
	/** "C1 LV99 → C2 LV75" from the packed levels (LcB and LvB are the two lowest fields). */
	private String getChangeStr(int kind) {
		if (kind == KIND_RANK) {
			return pActor.getModelName() + " → " + getRankModel().Name();
		}
		String now = DrawableListParty.lvStr(pActor);
		if (!isEnable(kind)) {
			return now + " (LV99でかいほう)";
		}
		int lv = getNewLv(kind);
		// The class is the two digits above the lowest two: for lv 275, (275 / 100) % 100 = 2 and
		// 275 % 100 = 75, giving "C2 LV75".
		return now + " → C" + ((lv / 100) % 100) + " LV" + (lv % 100);
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) {
			return;
		}
		// Every row built by showList has its kind as key.
		final int kind = (Integer) part.getKey();
		final int cost = getCost(kind);
		
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(KIND_STR[kind] + " " + getChangeStr(kind), Color.CYAN, true, null);
		boolean ok = gStatus.getCoin() >= cost;
		dSelector.addValue(MsgUtil.imgSelect(SignalImage.COIN.Name()) + cost + "まい", ok ? Color.WHITE : Color.GRAY, true, null);
		// The level rule is checked before coins, so a locked class up shows the level message
		// even when coins are short.
		if (!isEnable(kind)) {
			dSelector.addValue("LV99になるとクラスアップできます", Color.GRAY, false, null);
		} else if (!ok) {
			dSelector.addValue("コインがたりません", Color.GRAY, false, null);
		} else {
			// SelectorAction.onTap hides the selector and clears the selection before run.
			dSelector.addValue(KIND_DO_STR[kind], Color.GREEN, false, new SelectorAction() {
				@Override
				void run() {
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					// The cost was fixed when the selector opened and is the one charged.
					saveClassUp(kind, cost);
					// Rebuilds the rows so level, price and grey state match the saved actor and
					// the new coin count.
					reShowList();
				}
			});
		}
		// Cancel only closes the selector and clears the selection.
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}
	
	/** The model change keeps id, position, level, equipment and skills; its image is reloaded. */
	private void saveClassUp(int kind, int cost) {
		if (kind == KIND_RANK) {
			pActor.clear();
			pActor.setModel(getRankModel());
		} else {
			pActor.setLv(getNewLv(kind));
		}
		// Stats are recomputed for the new level or model before the actor is saved.
		ActorUtil.adjustActorData(pActor, pActor.getModel());
		GameDatabase.saveGameActor(pActor, ctr.System(), ctr.Context());
		
		// The coins are updated in the status object, on the status display and in the saved
		// status, in that order.
		int coin = gStatus.getCoin() - cost;
		gStatus.setCoin(coin);
		pStatus.setCoin(coin, ctr.System());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public boolean tap(PointF p) {
		// While a press motion runs, the tap is reported as not handled and nothing else is
		// checked.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		// Rows are tested last, after the buttons.
		return tapOnParts(p);
	}
}
