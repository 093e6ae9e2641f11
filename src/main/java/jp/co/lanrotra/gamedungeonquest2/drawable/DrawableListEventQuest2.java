package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListDevelopEventQuest2Listener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * List of the 'かじや' quests: one page per open floor with its open steps. A row enters the
 * battle after the AP checks; 'きたえる' opens the quest-equipment list over this one.
 */
public class DrawableListEventQuest2 extends DrawableList {
	private static final String NAME_STR = "かじや ちか%dF";
	private static final String DEVELOP_STR = "きたえる";
	private static final String PAGEL_STR = "←";
	private static final String PAGER_STR = "→";
	private static final String SELECTOR_USE_STONE_AC = "ルナストーンをつかう のこり%dこ";
	private static final String SELECTOR_USE_STONE_DC = "つかわない";

	private static final RectF AREA = new RectF(10, 200, 470, 600);
	private static final PointF PAGE_OFFSET = new PointF(0, 128);

	private List<GameListActor> pActors = null;
	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;
	private int areaCur = 1;

	private DrawableText dName = null;
	private DrawableText dCancel = null;
	private DrawableText dDevelop = null;
	private DrawableText dPageL = null;
	private DrawableText dPageR = null;

	private DrawableListDevelopEventQuest2 overideListDevelop = null;
	private boolean isShowOverrideList = false;

	public DrawableListEventQuest2(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		// The floor is named by showList.
		dName = addTitle(null);
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			public void onMotionEnd() {
				hideList();
			}
		});
		dDevelop = addButton(SignalImage.BTN1, DEVELOP_STR, 0, BUTTON_OFFSET, new DrawableListener() {
			public void onMotionEnd() {
				showDevelop();
			}
		});
		// The page arrows are tapped in tap, where their alpha is checked.
		dPageL = addButton(SignalImage.BTN2, PAGEL_STR, 0, PAGE_OFFSET, null);
		dPageR = addButton(SignalImage.BTN2, PAGER_STR, 2, PAGE_OFFSET, null);
		setBackgroundEffect();
	}

	public void setOverrideListDevelop(DrawableListDevelopEventQuest2 overideListDevelop) {
		this.overideListDevelop = overideListDevelop;
	}

	public void showList(List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;

		// The floor viewed last is kept; a floor that is not open falls back to the first.
		if (!GameEventQuest2.isOpenArea(areaCur, ctr.System(), ctr.Context())) {
			areaCur = 1;
		}
		dName.setText(String.format(NAME_STR, areaCur));
		// Page arrows are usable at alpha 0 only, as in DrawableListDevelop.
		dPageL.setAlpha(areaCur > 1 ? 0 : 255);
		dPageR.setAlpha(GameEventQuest2.isOpenArea(areaCur + 1, ctr.System(), ctr.Context()) ? 0 : 255);

		List<DrawableParts> rows = new ArrayList<DrawableParts>();
		List<SignalQuest> quests = GameEventQuest2.getOpenQuestList(areaCur, ctr.System(), ctr.Context());
		for (int step = 0; step < quests.size(); step++) {
			SignalQuest quest = quests.get(step);
			DrawableParts pParts = new DrawableParts(dListImageCache);
			PointF pBegin = pParts.P();

			DrawableText pName = TextUtil.generate(pParts.R(), ctr.System());
			pName.setText(" " + quest.Name());
			pName.setTextAlign(0, 1);
			pName.setTextSize(TEXT_SIZE);
			pParts.addPartDrawable(pName);

			DrawableText pLv = TextUtil.generate(pParts.R(), ctr.System());
			pLv.setText(" \u3066\u304dLV" + quest.Lv() + " ");
			pLv.setTextAlign(0, 0);
			pLv.setTextSize(TEXT_SIZE);
			pLv.setTextColor(Color.YELLOW);
			pParts.addPartDrawable(pLv);

			// The step's main drop and how many are held, 104 px left of the row's right edge.
			SignalMaterial drop = SignalMaterial.findByID(GameEventQuest2.getMaterialList(areaCur, step)[0]);
			Drawable pIcon = IconUtil.getIcon(drop.Model(), ctr.System());
			pIcon.P(MyCalc.add(pBegin, new PointF(pParts.W() - 104, (pParts.H() - pIcon.H()) / 2)));
			pParts.addPartDrawable(pIcon);

			DrawableText pCt = TextUtil.generate(pParts.R(), ctr.System());
			pCt.P(MyCalc.addX(pIcon.P(), pIcon.W() + 8));
			pCt.setText("x" + GameEventQuest2.getCt(drop, ctr.System(), ctr.Context()) + " ");
			pCt.setTextAlign(0, 0);
			pCt.setTextSize(TEXT_SIZE);
			pParts.addPartDrawable(pCt);

			DrawableText pAp = TextUtil.generate(pParts.R(), ctr.System());
			pAp.setText("AP" + quest.Apcost() + " ");
			pAp.setTextAlign(2, 0);
			pAp.setTextSize(TEXT_SIZE);
			pAp.setTextColor(Color.YELLOW);
			pParts.addPartDrawable(pAp);

			pParts.setKey(quest);
			rows.add(pParts);
		}
		show(rows);
	}

	private void reShowList() {
		showList(pActors, gStatus, pStatus);
	}

	public void hideList() {
		hide();
	}

	/**
	 * Reports hidden while the quest-equipment list is shown over this one.
	 */
	@Override
	public boolean isShow() {
		return isShowOverrideList ? false : super.isShow();
	}

	@Override
	public boolean tap(PointF p) {
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		} else if (dPageL.collision(p) && dPageL.getAlpha() <= 0) {
			tapOnDrawable(dPageL, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					areaCur = Math.max(1, areaCur - 1);
					reShowList();
				}
			});
			return true;
		} else if (dPageR.collision(p) && dPageR.getAlpha() <= 0) {
			tapOnDrawable(dPageR, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					areaCur = Math.min(GameEventQuest2.AREA_MAX, areaCur + 1);
					reShowList();
				}
			});
			return true;
		}
		return tapOnParts(p);
	}

	/**
	 * The flag is set before the sub-list opens; its onHide clears it and rebuilds this list so
	 * the counts spent there show.
	 */
	private void showDevelop() {
		if (overideListDevelop == null) {
			return;
		}
		isShowOverrideList = true;
		overideListDevelop.setCallback(new DrawableListDevelopEventQuest2Listener() {
			public void onHide() {
				isShowOverrideList = false;
				unselectPart();
				reShowList();
			}
		});
		overideListDevelop.showList(pActors, gStatus, pStatus);
	}

	@Override
	protected void onUnSelectedPart() {
	}

	/**
	 * Max AP (level too low), then current AP (a stone may refill it); the battle scene pays the AP.
	 */
	@Override
	protected void onSelectedPart(DrawableParts pTarget) {
		if (pTarget.getKey() == null) {
			return;
		}
		SignalQuest quest = (SignalQuest) pTarget.getKey();
		if (quest.Apcost() > gStatus.getMaxAp()) {
			ctrMessage.showMsg(MsgUtil.generateShortageLV(ctr.Window().R(), ctr.System()), new CloseMessageListener());
		} else if (quest.Apcost() > gStatus.getAp()) {
			ctrMessage.showMsg(MsgUtil.generateShortageAP(ctr.Window().R(), ctr.System()), new ShortageAPMessageListener());
		} else {
			mgr.setScene(new SceneGame(ctr, mgr, framerateCtr, quest, false));
		}
	}

	/**
	 * Closes the AP shortage message; while a stone is held, one is offered to refill AP, as in the
	 * quest list.
	 */
	private class ShortageAPMessageListener extends CloseMessageListener {
		@Override
		public void onTapToMsgEnd() {
			super.onTapToMsgEnd();
			if (gStatus.getStone() <= 0) {
				return;
			}
			DrawableSelector select = new DrawableSelector(ctr.Window().R(), ctr.System());
			select.addValue(String.format(SELECTOR_USE_STONE_AC, gStatus.getStone()), new SelectorAction() {
				@Override
				void run() {
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					saveUseStone();
				}
			});
			select.addValue(SELECTOR_USE_STONE_DC, new SelectorAction());
			ctrSelector.showSelector(select);
		}
	}

	/**
	 * One stone for a full AP bar, on the status bar and saved.
	 */
	private void saveUseStone() {
		int stone = gStatus.getStone() - 1;
		pStatus.setStone(stone, ctr.System());
		gStatus.setStone(stone);
		pStatus.setAP(gStatus.getMaxAp(), gStatus.getMaxAp(), ctr.System());
		gStatus.setAp(gStatus.getMaxAp());
		gStatus.saveApUpdatedAt(ctr.Context());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}

}
