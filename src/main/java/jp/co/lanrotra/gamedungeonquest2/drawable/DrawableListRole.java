/*
 * Chooses the role of one actor from every GameRole. showList stores the actor and statuses, sets
 * the title to the actor's name and class level, loads the actor's current role id, and builds one
 * row per role with its name and its attack, defence and skill percentages. Selecting any other
 * role saves that role id for the actor and rebuilds the rows, so the current-role mark moves.
 * Cancel reports onHide to the callback and then hides. roleName is also used by other lists to
 * label a stored role id.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListRoleListener;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameRole;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * The chosen actor's role, one row per GameRole. A tap on another role sets and saves it (per
 * actor id through GameDatabase); battle reads it through GameBattleActor.getGameRole().
 */
public class DrawableListRole extends DrawableList {
	
	private static final RectF AREA              = new RectF(10.0f, 200.0f, 470.0f, 600.0f);
	
	/**
	 * Three integer percentages; each %% prints a literal percent sign.
	 */
	private static final String INFO_STR         = "こうげき%d%%  ぼうぎょ%d%%  スキル%d%%";
	
	/**
	 * The actor whose role is shown; set by showList and used by onSelectedPart to save, so
	 * showList must run before any selection.
	 */
	private GameListActor pActor                 = null;
	/**
	 * Kept only so reShowList can call showList with the same arguments.
	 */
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	
	private DrawableText dName                   = null;
	private DrawableText dCancel                 = null;
	
	private DrawableListRoleListener callback    = null;
	
	public DrawableListRole(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		// The actor's name is set by showList.
		dName = addTitle(null);
		// Cancel tells the callback before hiding, so the opener can rebuild its rows first.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) {callback.onHide();}
				hideList();
			}
		});
		setBackgroundEffect();
	}
	
	/** Name of a role id; an unknown id reads as BALANCE. */
	static String roleName(int role) {
		// findByID can return null for an id with no role; that falls back to BALANCE instead of
		// failing.
		GameRole gRole = GameRole.findByID(role);
		return (gRole != null ? gRole : GameRole.BALANCE).Name();
	}
	
	public void setCallback(DrawableListRoleListener callback) {
		this.callback = callback;
	}
	
	public void showList(GameListActor pActor, List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActor  = pActor;
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		
		dName.setText(pActor.getModelName() + " " + DrawableListParty.lvStr(pActor));
		// The stored role id for this actor id; the matching row gets the "E " mark and yellow
		// text.
		int current = GameDatabase.loadGameDataRole(pActor.getId(), ctr.System(), ctr.Context());
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		for (GameRole gRole : GameRole.values()) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			boolean isCurrent = (gRole.Id() == current);
			addRowText(pPart, (isCurrent ? "E " : "  ") + gRole.Name(), 8, 4, isCurrent ? Color.YELLOW : Color.WHITE, 0);
			// The percentages are what battle applies: roleAtk, roleDef and roleRate of 100.
			addRowText(pPart, "  " + String.format(INFO_STR, gRole.roleAtk(100), gRole.roleDef(100), (int) gRole.roleRate(100f)), 8, 32, Color.WHITE, 0);
			// The current role is keyed null and does nothing when selected.
			pPart.setKey(isCurrent ? null : Integer.valueOf(gRole.Id()));
			// Rows follow the order of GameRole.values().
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
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		// Unselected first, so even a tap on the current role leaves no row highlighted.
		unselectPart();
		if (part.getKey() == null) {
			return;
		}
		// The key is the new role id; it is saved before the rebuild so the reloaded current role
		// matches it.
		GameDatabase.saveGameDataRole(pActor.getId(), (Integer) part.getKey(), ctr.System(), ctr.Context());
		ctr.playSound(SignalAudioSound.SE_LEVELUP);
		reShowList();
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public boolean tap(PointF p) {
		// When the base list takes the tap, false is returned and no button or row is checked.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}
}
