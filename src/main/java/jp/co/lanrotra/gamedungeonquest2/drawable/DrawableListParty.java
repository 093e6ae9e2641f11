/*
 * Lists every actor as a row, party members first in slot order (sortedActors, slotOf), with stats
 * that include worn equipment and the role saved in the database. Choosing a row opens a selector
 * that changes the actor's position, keeping the party between one and five members, or opens one
 * of the equip, skill, role or class-up sub-lists; the myset button opens the line-up sub-list.
 * Each change is written with GameDatabase.saveGameActor on the shared actor objects, and the list
 * is then rebuilt from them. While a sub-list is open, isShowOverrideList makes this list report
 * itself hidden.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListClassUpListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListEquipListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListMysetListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListRoleListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListSkillListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * Party list: one row per actor, party members (POS1 to POS5) first. A row opens a selector to put
 * the actor in or take it out of the party and to open its equip, skill, role and class-up lists.
 * Sub-lists open over this one the way DrawableListEventQuest opens its develop list.
 */
public class DrawableListParty extends DrawableList {
	
	/**
	 * Passed to DrawableList as the row area, the same rectangle DrawableListEquip uses.
	 */
	private static final RectF AREA              = new RectF(10.0f, 40.0f, 470.0f, 680.0f);
	private static final String MYSET_STR        = "マイセット";
	
	/** Party slots in order; index i is slot i+1. */
	static final SignalPosition[] POS = {
		SignalPosition.POS1, SignalPosition.POS2, SignalPosition.POS3, SignalPosition.POS4, SignalPosition.POS5};
	
	/**
	 * The caller's list, shared with every sub-list; actors are changed in place, so a rebuild
	 * shows edits made anywhere without reloading.
	 */
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	
	private DrawableText dCancel                 = null;
	private DrawableText dMyset                  = null;
	
	/**
	 * Each stays null until its setter is called; the matching show method then does nothing.
	 */
	private DrawableListMyset overideListMyset     = null;
	private DrawableListClassUp overideListClassUp = null;
	private DrawableListEquip overideListEquip     = null;
	private DrawableListSkill overideListSkill     = null;
	private DrawableListRole overideListRole       = null;
	/**
	 * True from the moment a sub-list opens until its onHide runs.
	 */
	private boolean isShowOverrideList           = false;
	
	public DrawableListParty(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		// Cancel only hides; no listener is told.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				hideList();
			}
		});
		// Button position 0 puts myset opposite cancel at 2 on the same offset.
		dMyset = addButton(SignalImage.BTN1, MYSET_STR, 0, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				showMyset();
			}
		});
		setBackgroundEffect();
	}
	
	public void setOverrideListMyset(DrawableListMyset list) {this.overideListMyset = list;}
	public void setOverrideListClassUp(DrawableListClassUp list) {this.overideListClassUp = list;}
	public void setOverrideListEquip(DrawableListEquip list) {this.overideListEquip = list;}
	public void setOverrideListSkill(DrawableListSkill list) {this.overideListSkill = list;}
	public void setOverrideListRole(DrawableListRole list) {this.overideListRole = list;}
	
	/**
	 * The references are kept for reShowList, which rebuilds every row, so each rebuild reads the
	 * roles from the database again.
	 */
	public void showList(List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		for (GameListActor pActor : sortedActors(pActors)) {
			dList.add(createRow(pActor));
		}
		show(dList);
	}
	
	private void reShowList() {
		showList(pActors, gStatus, pStatus);
	}
	
	public void hideList() {
		hide();
	}
	
	/** Party members in slot order, then everyone else in list order. */
	static List<GameListActor> sortedActors(List<GameListActor> actors) {
		List<GameListActor> ret = new ArrayList<GameListActor>();
		// A null list yields an empty result, and show then gets no rows.
		if (actors == null) {return ret;}
		// Example: A at POS3, B at NONE, C at POS1 gives C, A, B. Two actors at the same position
		// would both be added, in list order.
		for (SignalPosition pos : POS) {
			for (GameListActor a : actors) {
				if (a.getPosition() == pos) {ret.add(a);}
			}
		}
		for (GameListActor a : actors) {
			// Covers NONE and null positions alike; an actor matches at most one POS, so each
			// actor appears exactly once.
			if (slotOf(a) < 0) {ret.add(a);}
		}
		return ret;
	}
	
	/** Slot index 0 to 4, or -1 when the actor is not in the party. */
	static int slotOf(GameListActor a) {
		for (int i = 0; i < POS.length; i++) {
			if (a.getPosition() == POS[i]) {return i;}
		}
		return -1;
	}
	
	/** Class count and level of the current class, e.g. "C1 LV75". */
	static String lvStr(GameListActor a) {
		return "C" + a.getLcB() + " LV" + a.getLvB();
	}
	
	private DrawableParts createRow(GameListActor a) {
		DrawableParts pPart = new DrawableParts(dListImageCache);
		PointF pBegin = pPart.P();
		int slot = slotOf(a);
		
		// The actor image is centred in a 40x40 box at (8, 8), scaled down when larger.
		Drawable icon = IconUtil.getIcon(a.getModel().Model(), ctr.System());
		// The box centre is 8 + 40 / 2 = 28 on both axes, and the offsets use the unscaled width
		// and height.
		icon.P(MyCalc.add(pBegin, new PointF(28 - icon.W() / 2, 28 - icon.H() / 2)));
		// A 64x48 image gets 40 / 64 = 0.625; a 32x32 image gets min(1, 1.25) = 1, so images are
		// never enlarged.
		icon.setScale(Math.min(1.0f, 40.0f / Math.max(icon.W(), icon.H())));
		pPart.addPartDrawable(icon);
		
		// Stats include the worn equipment, as battle adds them.
		GameEquip gEquip = new GameEquip(a.getEquip(), ctr.System(), ctr.Context());
		// A role of 0 means none is saved and is passed to roleName like any other id.
		int role = GameDatabase.loadGameDataRole(a.getId(), ctr.System(), ctr.Context());
		
		// Left-aligned text starts 56 px in, past the icon.
		addRowText(pPart, a.getModelName() + "  " + lvStr(a), 56, 8, slot >= 0 ? Color.CYAN : Color.WHITE, 0);
		// Right-aligned (2) on the name's line; slot index 0..4 is shown as 1..5.
		addRowText(pPart, slot >= 0 ? "パーティ" + (slot + 1) : "", 56, 8, Color.CYAN, 2);
		addRowText(pPart, "HP " + a.getHp(), 56, 36, Color.WHITE, 0);
		addRowText(pPart, DrawableListRole.roleName(role), 56, 36, Color.YELLOW, 2);
		// Text lines sit at y 8, 36, 64 and 92, 28 px apart; each stat is the actor's base value
		// plus the equipment's.
		addRowText(pPart, "STR " + (a.getStr() + gEquip.getStr()) + "  MGC " + (a.getMgc() + gEquip.getMgc()), 56, 64, Color.WHITE, 0);
		addRowText(pPart, "DEF " + (a.getDef() + gEquip.getDef()) + "  MDF " + (a.getMdf() + gEquip.getMdf()), 56, 92, Color.WHITE, 0);
		
		// The actor is the key so onSelectedPart can cast it back.
		pPart.setKey(a);
		return pPart;
	}
	
	private int partyCount() {
		int ct = 0;
		// Needs pActors from showList; it is only reached from a selector opened after a showList.
		for (GameListActor a : pActors) {
			if (slotOf(a) >= 0) {ct++;}
		}
		return ct;
	}
	
	/** The first free slot, or -1 when all five are taken. */
	private int freeSlot() {
		// Lowest slot first: with POS1 and POS3 taken this returns 1 (POS2), so gaps left by a
		// removal are filled before later slots.
		for (int i = 0; i < POS.length; i++) {
			boolean used = false;
			for (GameListActor a : pActors) {
				if (a.getPosition() == POS[i]) {used = true;}
			}
			if (!used) {return i;}
		}
		return -1;
	}
	
	private void savePosition(GameListActor a, SignalPosition pos) {
		// The actor object changes before the save, so the reShowList that follows sees the new
		// position.
		a.setPosition(pos);
		GameDatabase.saveGameActor(a, ctr.System(), ctr.Context());
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) {
			return;
		}
		final GameListActor a = (GameListActor) part.getKey();
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		// A header row naming the actor, with no action.
		dSelector.addValue(a.getModelName() + " " + lvStr(a), Color.CYAN, true, null);
		
		// The last member cannot leave and a sixth cannot join; both show as grey rows.
		if (slotOf(a) >= 0) {
			// A member with a count of 1 is the only member; refusing removal keeps at least one
			// actor placed for loadGameBattleActors.
			if (partyCount() <= 1) {
				dSelector.addValue("さいごのメンバーははずせません", Color.GRAY, false, null);
			} else {
				dSelector.addValue("パーティからはずす", new SelectorAction() {
					void run() {savePosition(a, SignalPosition.NONE); reShowList();}
				});
			}
		} else {
			// The free slot is fixed when the selector is built and captured by the action.
			final int slot = freeSlot();
			if (slot < 0) {
				dSelector.addValue("パーティがいっぱいです", Color.GRAY, false, null);
			} else {
				dSelector.addValue("パーティにいれる", new SelectorAction() {
					void run() {savePosition(a, POS[slot]); reShowList();}
				});
			}
		}
		// These entries are offered whether or not the actor is in the party.
		dSelector.addValue("そうび", new SelectorAction() {void run() {showEquip(a);}});
		dSelector.addValue("スキル", new SelectorAction() {void run() {showSkill(a);}});
		dSelector.addValue("ロール", new SelectorAction() {void run() {showRole(a);}});
		dSelector.addValue("クラスアップ", new SelectorAction() {void run() {showClassUp(a);}});
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}
	
	// Each sub-list sets the flag before it opens; its onHide clears the flag, unselects the row and
	// rebuilds this list so the changes made there appear.
	private void onHideOverrideList() {
		// The flag is cleared first so isShow reports this list again before the row is unselected
		// and the rows are rebuilt.
		isShowOverrideList = false;
		unselectPart();
		reShowList();
	}
	
	private void showEquip(GameListActor a) {
		if (overideListEquip == null) {return;}
		// The callback is replaced on every open, so the sub-list's onHide always returns here.
		isShowOverrideList = true;
		overideListEquip.setCallback(new DrawableListEquipListener() {
			public void onHide() {onHideOverrideList();}
		});
		overideListEquip.showList(a, pActors, gStatus, pStatus);
	}
	
	private void showSkill(GameListActor a) {
		if (overideListSkill == null) {return;}
		isShowOverrideList = true;
		overideListSkill.setCallback(new DrawableListSkillListener() {
			public void onHide() {onHideOverrideList();}
		});
		overideListSkill.showList(a, pActors, gStatus, pStatus);
	}
	
	private void showRole(GameListActor a) {
		if (overideListRole == null) {return;}
		isShowOverrideList = true;
		overideListRole.setCallback(new DrawableListRoleListener() {
			public void onHide() {onHideOverrideList();}
		});
		overideListRole.showList(a, pActors, gStatus, pStatus);
	}
	
	private void showClassUp(GameListActor a) {
		if (overideListClassUp == null) {return;}
		isShowOverrideList = true;
		overideListClassUp.setCallback(new DrawableListClassUpListener() {
			public void onHide() {onHideOverrideList();}
		});
		overideListClassUp.showList(a, pActors, gStatus, pStatus);
	}
	
	private void showMyset() {
		if (overideListMyset == null) {return;}
		isShowOverrideList = true;
		overideListMyset.setCallback(new DrawableListMysetListener() {
			public void onHide() {onHideOverrideList();}
		});
		overideListMyset.showList(pActors, gStatus, pStatus);
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	/**
	 * Reports hidden while a sub-list is shown over this one.
	 */
	@Override
	public boolean isShow() {
		if (isShowOverrideList) {
			return false;
		}
		return super.isShow();
	}
	
	@Override
	public boolean tap(PointF p) {
		// Buttons are checked before rows, so a tap that lands on both goes to the button.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}
}
