/*
 * Shows the chosen actor's skills as a read-only list. It builds a GameSkill from the actor's
 * learned skills, appends the worn weapon's and armour's skills, and turns each entry into one
 * keyless row. Tapping a row is undone at once. The cancel button notifies the callback and then
 * closes the list.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListSkillListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataSkill;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkill;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * The chosen actor's skills as battle holds them: the learned ones, then those of the worn weapon
 * and armour (with their extra skills). View only.
 */
public class DrawableListSkill extends DrawableList {
	
	private static final RectF AREA              = new RectF(10.0f, 40.0f, 470.0f, 680.0f);
	private static final String NONE_STR         = "スキルはありません";
	
	private DrawableText dCancel                 = null;
	
	private DrawableListSkillListener callback   = null;
	
	public DrawableListSkill(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);
		
		// The callback runs before hideList, so the listener sees onHide while the list is still
		// up.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) {callback.onHide();}
				hideList();
			}
		});
		setBackgroundEffect();
	}
	
	public void setCallback(DrawableListSkillListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Only pActor is read here. The status parameters are accepted but not used by this method.
	 */
	public void showList(GameListActor pActor, List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		// The skills battle holds (GameBattleActor.getGameSkill): the learned ones, then those of the
		// worn weapon and armour at the item's level with exp -1, named after the item.
		GameEquip gEquip = new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context());
		GameSkill gSkill = new GameSkill(pActor.getSkill(), pActor);
		gSkill.addEquip(gEquip.getWeapon());
		gSkill.addEquip(gEquip.getArmor());
		List<GameDataSkill> skills = gSkill.getList();
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		// Each row is filled by the skill's own generateInfo, so layout and icons come from
		// GameDataSkill and not from this class.
		for (int i = 0; i < skills.size(); i++) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			skills.get(i).generateInfo(pPart, null, null, true, ctr.System());
			// Clearing the key marks the row as holding no selectable value; onSelectedPart never
			// reads it.
			pPart.setKey(null);
			dList.add(pPart);
		}
		// With no skills at all, one row carrying NONE_STR is added so that show never receives an
		// empty list.
		if (dList.size() <= 0) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			DrawableText dText = TextUtil.generate(pPart.R(), ctr.System());
			dText.P(pPart.P());
			dText.setText(NONE_STR);
			dText.setTextAlign(1, 1);
			dText.setTextSize(TEXT_SIZE);
			pPart.addPartDrawable(dText);
			dList.add(pPart);
		}
		show(dList);
	}
	
	public void hideList() {
		hide();
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		// Selection is dropped immediately, which keeps every row view-only while taps still reach
		// the parts.
		unselectPart();
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public boolean tap(PointF p) {
		// A tap that super.tap handles is reported as not consumed. Otherwise the buttons are
		// tried first, then the rows.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}
}
