package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListEquipListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkill;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * Equipment list. With an actor it first shows the worn weapon and armour; a slot row lists the
 * developed equipment of that type, each compared with the worn item, and choosing one wears it
 * (its lock becomes the actor's id, the old one's lock is freed). The worn item itself can be taken
 * off. Without an actor (the shop) it only shows every developed item.
 */
public class DrawableListEquip extends DrawableList {
	
	private static final RectF AREA              = new RectF(10.0f, 40.0f, 470.0f, 680.0f);
	private static final String[] SLOT_STR       = {"ぶき", "ぼうぐ"};
	private static final String NONE_STR         = "そうびがありません";
	
	private GameListActor pActor                 = null;
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	/** -1 shows the two slots; 0 (weapon) or 1 (armour) lists the items of that type. */
	private int slotType                         = -1;
	
	private DrawableText dCancel                 = null;
	
	private DrawableListEquipListener callback   = null;
	
	public DrawableListEquip(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				// From an item list, cancel goes back to the two slots.
				if (pActor != null && slotType >= 0) {
					slotType = -1;
					reShowList();
					return;
				}
				if (callback != null) {callback.onHide();}
				hideList();
			}
		});
		setBackgroundEffect();
	}
	
	public void setCallback(DrawableListEquipListener callback) {
		this.callback = callback;
	}
	
	/**
	 * A null actor gives the view-only list of every developed item.
	 */
	public void showList(GameListActor pActor, List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActor  = pActor;
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		this.slotType = -1;
		buildList();
	}
	
	private void reShowList() {
		buildList();
	}
	
	public void hideList() {
		hide();
	}
	
	private void buildList() {
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		
		if (pActor == null) {
			// View only: every developed item, plain listing (actorModel -1), nothing selectable.
			for (GameDataEquip pData : loadDeveloped(-1)) {
				DrawableParts pPart = new DrawableParts(dListImageCache);
				pData.generateInfo(pPart, null, -1, 0, 0, null, pActors, true, 0, ctr.System());
				pPart.setKey(null);
				dList.add(pPart);
			}
		} else if (slotType < 0) {
			GameEquip gEquip = new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context());
			dList.add(createSlotRow(0, gEquip.getWeapon()));
			dList.add(createSlotRow(1, gEquip.getArmor()));
		} else {
			GameEquip gEquip = new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context());
			GameDataEquip worn = wornOf(gEquip, slotType);
			GameDataEquip other = wornOf(gEquip, 1 - slotType);
			for (GameDataEquip pData : loadDeveloped(slotType)) {
				DrawableParts pPart = new DrawableParts(dListImageCache);
				// The skills battle would hold with pData worn, as SceneGame's learnSkill reads them.
				GameSkill gSkill = new GameSkill(pActor.getSkill(), pActor);
				gSkill.addEquip(pData);
				gSkill.addEquip(other);
				pData.generateInfo(pPart, worn, pActor.getModelId(), pActor.getElement(), pActor.getElementLow(),
						gSkill.getList(), pActors, true, 0, ctr.System());
				pPart.setKey(pData);
				dList.add(pPart);
			}
		}
		
		// With nothing to list, one grey row says so.
		if (dList.size() <= 0) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			pPart.addPartDrawable(TextUtil.generateInfo(pPart, NONE_STR, 11, Color.GRAY, ctr.System()));
			dList.add(pPart);
		}
		show(dList);
	}
	
	/** A worn slot: the item's plain listing, or "なし" when the slot is empty. Keyed by slot type. */
	private DrawableParts createSlotRow(int type, GameDataEquip pData) {
		DrawableParts pPart = new DrawableParts(dListImageCache);
		if (pData.getSignalId() <= 0) {
			pPart.addPartDrawable(TextUtil.generateInfo(pPart, SLOT_STR[type] + "：なし", 11, Color.GRAY, ctr.System()));
		} else {
			pData.generateInfo(pPart, null, -1, 0, 0, null, pActors, true, 0, ctr.System());
		}
		pPart.setKey(Integer.valueOf(type));
		return pPart;
	}
	
	/** Saved equipment of the given type (-1 for all), with quest equipment values set. */
	private List<GameDataEquip> loadDeveloped(int type) {
		List<GameDataEquip> ret = new ArrayList<GameDataEquip>();
		for (GameDataEquip pData : GameDatabase.loadGameDataEquips(ctr.System(), ctr.Context())) {
			if (type >= 0 && pData.getType() != type) {continue;}
			pData.initialEq2(ctr.System(), ctr.Context());
			ret.add(pData);
		}
		return ret;
	}
	
	private GameDataEquip getWorn(int type) {
		return wornOf(new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context()), type);
	}
	
	private static GameDataEquip wornOf(GameEquip gEquip, int type) {
		return (type == 0) ? gEquip.getWeapon() : gEquip.getArmor();
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) {
			//do nothing
		} else if (part.getKey() instanceof Integer) {
			unselectPart();
			slotType = (Integer) part.getKey();
			reShowList();
		} else {
			showWear((GameDataEquip) part.getKey());
		}
	}
	
	private void showWear(final GameDataEquip pData) {
		final boolean isWorn = pData.getSignalId() == getWorn(pData.getType()).getSignalId();
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(pData.getListName(true, "<IMG>"), Color.CYAN, true, null);
		dSelector.addValue(isWorn ? "はずす" : "そうびする", Color.GREEN, false, new SelectorAction() {
			@Override
			void run() {
				ctr.playSound(SignalAudioSound.SE_LEVELUP);
				if (isWorn) {
					saveWear(pActor, pData.getType(), null);
				} else {
					saveWear(pActor, pData.getType(), pData);
				}
				reShowList();
			}
		});
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}
	
	/**
	 * Puts pData (null: nothing) into the actor's slot of the given type. The old item's lock is
	 * freed; an item worn by another actor is first taken off that actor. Items and actors are saved.
	 */
	private void saveWear(GameListActor actor, int type, GameDataEquip pData) {
		GameDataEquip old = getWorn(type);
		if (old.getLock() > 0) {
			old.setLock(0);
			GameDatabase.saveGameDataEquip(old, ctr.System(), ctr.Context());
		}
		if (pData != null && pData.getLock() > 0 && pData.getLock() != actor.getId()) {
			for (GameListActor holder : pActors) {
				if (holder.getId() == pData.getLock()) {
					setSlot(holder, type, new GameDataEquip());
					break;
				}
			}
		}
		if (pData != null) {
			pData.setLock(actor.getId());
			GameDatabase.saveGameDataEquip(pData, ctr.System(), ctr.Context());
		}
		setSlot(actor, type, pData != null ? pData : new GameDataEquip());
	}
	
	/** An empty GameDataEquip (signal id 0) clears the slot. */
	private void setSlot(GameListActor actor, int type, GameDataEquip pData) {
		GameEquip gEquip = new GameEquip(actor.getEquip(), ctr.System(), ctr.Context());
		if (type == 0) {
			gEquip.setWeapon(pData);
		} else {
			gEquip.setArmor(pData);
		}
		actor.setEquip(gEquip.getEquipStr());
		GameDatabase.saveGameActor(actor, ctr.System(), ctr.Context());
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public boolean tap(PointF p) {
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}
}
