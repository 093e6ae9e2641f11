package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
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
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * The chosen actor's role, one row per GameRole. A tap on another role sets and saves it (per
 * actor id through GameDatabase); battle reads it through GameBattleActor.getGameRole().
 */
public class DrawableListRole extends DrawableList {
	
	private static final int TEXT_SIZE           = 20;
	private static final int BG_COLOR            = Color.argb(192, 0, 0, 0);
	private static final RectF AREA              = new RectF(10.0f, 200.0f, 470.0f, 600.0f);
	private static final PointF NAME_OFFSET      = new PointF(0.0f, -80.0f);
	private static final PointF CANCEL_OFFSET    = new PointF(0.0f, 60.0f);
	private static final String CANCEL_STR       = "とじる";
	
	private static final String INFO_STR         = "こうげき%d%%  ぼうぎょ%d%%  スキル%d%%";
	
	private GameListActor pActor                 = null;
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
		
		dName = TextUtil.generate(SignalImage.LIST_SMALL, ctr.System());
		dName.P(MyCalc.add(MyCalc.centerTop(dName.R(), area), NAME_OFFSET));
		dName.setTextAlign(1, 1);
		dName.setTextSize(TEXT_SIZE);
		
		dCancel = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dCancel.P(MyCalc.add(MyCalc.rightBottom(dCancel.R(), area), CANCEL_OFFSET));
		dCancel.setText(CANCEL_STR);
		dCancel.setTextAlign(1, 1);
		dCancel.setTextSize(TEXT_SIZE);
		
		DrawableColorEffect effect = new DrawableColorEffect();
		effect.setColor(BG_COLOR);
		setEffect(effect);
	}
	
	/** Name of a role id; an unknown id reads as BALANCE. */
	static String roleName(int role) {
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
		int current = GameDatabase.loadGameDataRole(pActor.getId(), ctr.System(), ctr.Context());
		
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		for (GameRole gRole : GameRole.values()) {
			DrawableParts pPart = new DrawableParts(dListImageCache);
			boolean isCurrent = (gRole.Id() == current);
			addText(pPart, (isCurrent ? "E " : "  ") + gRole.Name(), 4, isCurrent ? Color.YELLOW : Color.WHITE);
			// The percentages are what battle applies: roleAtk, roleDef and roleRate of 100.
			addText(pPart, "  " + String.format(INFO_STR, gRole.roleAtk(100), gRole.roleDef(100), (int) gRole.roleRate(100f)), 32, Color.WHITE);
			// The current role is keyed null and does nothing when selected.
			pPart.setKey(isCurrent ? null : Integer.valueOf(gRole.Id()));
			dList.add(pPart);
		}
		show(dList);
	}
	
	private void addText(DrawableParts pPart, String text, float y, int color) {
		DrawableText dText = TextUtil.generate(pPart.R(), ctr.System());
		dText.P(pPart.P());
		dText.setText(text);
		dText.setTextAlign(0, 0);
		dText.setTextOffset(new PointF(8, y));
		dText.setTextSize(TEXT_SIZE);
		dText.setTextColor(color);
		pPart.addPartDrawable(dText);
	}
	
	private void reShowList() {
		showList(pActor, pActors, gStatus, pStatus);
	}
	
	public void hideList() {
		hide();
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		unselectPart();
		if (part.getKey() == null) {
			return;
		}
		GameDatabase.saveGameDataRole(pActor.getId(), (Integer) part.getKey(), ctr.System(), ctr.Context());
		ctr.playSound(SignalAudioSound.SE_LEVELUP);
		reShowList();
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public boolean tap(PointF p) {
		if (super.tap(p)) {
			return false;
		} else if (dCancel != null && dCancel.collision(p)) {
			tapOnDrawable(dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					if (callback != null) {callback.onHide();}
					hideList();
				}
			});
			return true;
		}
		return tapOnParts(p);
	}
	
	@Override
	public void clear() {
		if (dName != null) {dName.clear();}
		if (dCancel != null) {dCancel.clear();}
	}
	
	@Override
	public void update() {
		super.update();
		if (dName != null) {dName.update();}
		if (dCancel != null) {dCancel.update();}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (dName != null) {dName.draw(canvas);}
		if (dCancel != null) {dCancel.draw(canvas);}
	}
}
