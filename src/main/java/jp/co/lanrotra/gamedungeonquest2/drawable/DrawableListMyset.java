/*
 * Keeps three saved party line-ups, stored per set number in GameDatabase as arrays of actor ids
 * indexed by party slot. showList stores the actor list and statuses, then for each set loads its
 * ids and shows the set label with the names of those actors that still exist in the list.
 * Selecting a set opens a selector that can save the current party into it, or, when it names an
 * existing actor, apply it by moving actors into or out of the party. Both actions rebuild the
 * rows through reShowList, so showList must run before any row is used. The slot layout comes from
 * DrawableListParty.POS and slotOf.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListMysetListener;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * Saved party line-ups. Each set keeps the actor id of every slot (0 for an empty one). The
 * current party can be saved into a set, and a set called back puts its actors in their slots and
 * takes everyone else out of the party.
 */
public class DrawableListMyset extends DrawableList {
	
	private static final RectF AREA              = new RectF(10.0f, 200.0f, 470.0f, 600.0f);
	private static final String NAME_STR         = "マイセット";
	/**
	 * Format for a set label; the %d is the set number.
	 */
	private static final String SET_STR          = "マイセット%d";
	/**
	 * Set numbers run from 1 to SET_MAX inclusive; the same numbers are the row keys and the
	 * database keys.
	 */
	private static final int SET_MAX             = 3;
	
	/**
	 * Actors of the last showList; findActor, saveMyset and loadMyset all go through it, so it
	 * must be set before a row is used.
	 */
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	
	private DrawableText dName                   = null;
	private DrawableText dCancel                 = null;
	
	/**
	 * Told by Cancel before the list hides; may stay null.
	 */
	private DrawableListMysetListener callback   = null;
	
	public DrawableListMyset(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		dName = addTitle(NAME_STR);
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) {callback.onHide();}
				hideList();
			}
		});
		setBackgroundEffect();
	}
	
	public void setCallback(DrawableListMysetListener callback) {
		this.callback = callback;
	}
	
	public void showList(List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		// Each showList reads every set from the database again, so a set just saved or applied
		// shows its new members.
		for (int no = 1; no <= SET_MAX; no++) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			String names = memberNames(GameDatabase.loadGameDataMyset(no, ctr.System(), ctr.Context()));
			// Two lines per row: the set label at y 4 and the member names at y 32, both with
			// clipping turned on.
			addRowText(pPart, String.format(SET_STR, no), 8, 4, Color.CYAN, 0).setTextClipFor(true, 0);
			// A set naming no existing actor shows a grey placeholder instead of names.
			addRowText(pPart, names.length() > 0 ? names : "なし", 8, 32, names.length() > 0 ? Color.WHITE : Color.GRAY, 0).setTextClipFor(true, 0);
			// The set number as an Integer, unboxed again in onSelectedPart.
			pPart.setKey(Integer.valueOf(no));
			dList.add(pPart);
		}
		show(dList);
	}
	
	private void reShowList() {
		showList(pActors, gStatus, pStatus);
	}
	
	public void hideList() {
		hide();
	}
	
	private GameListActor findActor(int id) {
		// Ids of 0 or below mark empty slots and return null without searching.
		if (id <= 0) {return null;}
		for (GameListActor a : pActors) {
			if (a.getId() == id) {return a;}
		}
		return null;
	}
	
	/** Model names of the set's actors that still exist, joined by "/". */
	private String memberNames(int[] ids) {
		// Example: ids {3, 0, 7} where actor 7 no longer exists give only actor 3's name; ids {3,
		// 5} give "name3/name5". join starts empty, so no leading slash appears.
		String buf = "";
		String join = "";
		for (int id : ids) {
			GameListActor a = findActor(id);
			if (a == null) {continue;}
			buf += join + a.getModelName();
			join = "/";
		}
		return buf;
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) {
			return;
		}
		final int no = (Integer) part.getKey();
		// Loaded at selection time and captured by the apply action, so the ids applied are the
		// ones that decided whether that action is offered.
		final int[] ids = GameDatabase.loadGameDataMyset(no, ctr.System(), ctr.Context());
		
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(String.format(SET_STR, no), Color.CYAN, true, null);
		// Saving is offered for every set and overwrites whatever it held.
		dSelector.addValue("いまのパーティをとうろくする", Color.GREEN, false, new SelectorAction() {
			@Override
			void run() {
				ctr.playSound(SignalAudioSound.SE_LEVELUP);
				saveMyset(no);
				reShowList();
			}
		});
		// A set with no existing actor cannot be called back, so the party never ends up empty.
		if (memberNames(ids).length() > 0) {
			dSelector.addValue("このパーティにする", Color.GREEN, false, new SelectorAction() {
				@Override
				void run() {
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					loadMyset(ids);
					reShowList();
				}
			});
		} else {
			dSelector.addValue("とうろくされていません", Color.GRAY, false, null);
		}
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}
	
	private void saveMyset(int no) {
		// One entry per party slot; slots with no member stay 0, which findActor reads as empty.
		int[] ids = new int[DrawableListParty.POS.length];
		for (GameListActor a : pActors) {
			int slot = DrawableListParty.slotOf(a);
			// Example: actor 12 in POS3 has slot 2, so ids[2] becomes 12.
			if (slot >= 0) {ids[slot] = a.getId();}
		}
		GameDatabase.saveGameDataMyset(no, ids, ctr.System(), ctr.Context());
	}
	
	/** Sets every actor's position from the set; only actors whose position changes are saved. */
	private void loadMyset(int[] ids) {
		// Every actor is visited, not just the set's members; an actor missing from the set gets
		// NONE and leaves the party.
		for (GameListActor a : pActors) {
			SignalPosition pos = SignalPosition.NONE;
			// Bounded by both lengths, so a stored array longer than the slot count is not read
			// past POS. Example: ids {4, 0, 9, 0, 0} put actor 4 in POS1 and actor 9 in POS3.
			for (int i = 0; i < ids.length && i < DrawableListParty.POS.length; i++) {
				if (ids[i] == a.getId()) {pos = DrawableListParty.POS[i];}
			}
			// Actors whose position is already right are neither changed nor saved.
			if (a.getPosition() != pos) {
				a.setPosition(pos);
				GameDatabase.saveGameActor(a, ctr.System(), ctr.Context());
			}
		}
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
