/*
 * Lists every skill that the stored equipment carries, for viewing only. showList loads all
 * GameDataEquip records and sorts them by signal id. It prepares each record's quest skill, then
 * emits one row for its skill and one for its extra skill, skipping either when null. If nothing
 * results, the list closes and the callback hears onHide instead of an empty list being shown.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListSkillViewOnlyListener;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataSkill;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * The skills the developed equipment carries (its own skill, then its extra skill), one row each
 * with the skill's info, in equipment id order. View only: rows have no key.
 */
public class DrawableListSkillViewOnly extends DrawableList {
	private static final RectF AREA = new RectF(10, 40, 470, 680);

	private DrawableText dCancel = null;
	private DrawableListSkillViewOnlyListener callback = null;

	public DrawableListSkillViewOnly(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 1, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) callback.onHide();
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void setCallback(DrawableListSkillViewOnlyListener callback) {
		this.callback = callback;
	}

	/** With no developed equipment the list closes through the callback. */
	public void showList(List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		List<GameDataEquip> equips = GameDatabase.loadGameDataEquips(ctr.System(), ctr.Context());
		// The comparator subtracts the two ids, giving ascending signal id. For example, ids 7 and
		// 3 yield 4, so 3 sorts first.
		Collections.sort(equips, new Comparator<GameDataEquip>() {
			@Override
			public int compare(GameDataEquip a, GameDataEquip b) {
				return a.getSignalId() - b.getSignalId();
			}
		});

		List<DrawableParts> rows = new ArrayList<DrawableParts>();
		for (GameDataEquip e : equips) {
			// The quest equip carries the skill its quest level gives.
			e.initialEq2(ctr.System(), ctr.Context());
			// Each equipment yields zero, one or two rows, always with its own skill before its
			// extra skill.
			for (SignalSkill skill : new SignalSkill[] {e.getSkill(), e.getExSkill()}) {
				if (skill == null) continue;
				DrawableParts part = new DrawableParts(dListImageCache);
				// A throwaway skill record stands in for the equipment's skill. Its level is the
				// equipment level and its exp is -1, and it is named after the equipment, matching
				// how battle lists equipment skills. No key is set on the row.
				GameDataSkill pDataSkill = new GameDataSkill();
				pDataSkill.setSignalId(skill.Id());
				pDataSkill.setLv(e.getLv());
				pDataSkill.setExp(-1);
				pDataSkill.setEquipName(e.getName());
				pDataSkill.generateInfo(part, null, null, true, ctr.System());
				rows.add(part);
			}
		}

		// Here hide runs before the callback, the reverse of the cancel button's order. The early
		// return keeps show from being called with no rows.
		if (rows.isEmpty()) {
			hide();
			if (callback != null) callback.onHide();
			return;
		}
		show(rows);
	}

	public void hideList() {
		hide();
	}

	@Override
	protected void onSelectedPart(DrawableParts part) {
		// Nothing to change here; rows are not tapped.
	}

	@Override
	protected void onUnSelectedPart() {
	}

	@Override
	public boolean tap(PointF p) {
		// Unlike the skill list, rows are never hit-tested, so onSelectedPart is not reached from
		// tap.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		// Rows are not tapped.
		return false;
	}
}
