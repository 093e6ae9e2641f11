/*
 * Shows a paged, sortable list of craftable equipment for a shop and runs the create or upgrade
 * flow when an entry is picked. showList gathers equipment signals by shop id, using online-event
 * quests for 1000 and a rank lookup otherwise. It then pages them, applies level-based locks and
 * builds one DrawableParts per entry, whose key is the GameDataEquip to act on, or null when the
 * entry cannot be picked. Taps go to the base list first, then to the close, sort, page and help
 * buttons, then to parts. A picked part opens a selector listing its costs, and confirming saves
 * equipment, coins or stones and materials through GameDatabase before reShowList rebuilds the
 * list from the stored arguments. showList must run before any part is picked, because the cost
 * and save paths read the status and actor references it stores.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListDevelopListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataSkill;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

public class DrawableListDevelop extends DrawableList {
	
	private static final int TEXT_SIZE           = 20;
	/**
	 * Translucent black (alpha 192 of 255), applied as the list background through the color
	 * effect set in the constructor.
	 */
	private static final int BG_COLOR            = Color.argb(192, 0, 0, 0);
	private static final RectF AREA              = new RectF(10.0f, 40.0f, 470.0f, 680.0f);
	/**
	 * Added to the corner points of the inherited area: close and sort sit 60 units below its
	 * bottom, and the page row and help sit 120 below.
	 */
	private static final PointF CANCEL_OFFSET    = new PointF(0.0f, 60.0f);
	private static final PointF SORT_OFFSET      = new PointF(0.0f, 60.0f);
	private static final PointF PAGE_OFFSET      = new PointF(0.0f, 120.0f);
	private static final PointF HELP_OFFSET      = new PointF(0.0f, 120.0f);
	private static final String CANCEL_STR       = "とじる";
	private static final String HELP_STR         = "?";
	private static final String SORT_STR         = "ひょうじ:%s";
	private static final String PAGEC_STR        = "%d/%d";
	private static final String PAGEL_STR        = "←";
	private static final String PAGER_STR        = "→";
	/**
	 * Order the sort button cycles through; index 0 is the default and also selects the strength
	 * flag in generateInfo, and index 2 switches entries to skill info.
	 */
	private static final String[] SORTS          = {"つよさ", "スキル", "ぜんざい"};
	
	/**
	 * Special values: 0 pages at five entries and adds old develops, 1000 lists online-event
	 * equipment, and 9999 is collection mode with its own levels, selection and help button; any
	 * other value lists one rank.
	 */
	private int shopId                           = 0;
	/**
	 * Arguments of the last showList call, kept so reShowList can rebuild the same list after a
	 * sort, a page change or a save.
	 */
	private List<GameListActor> pActors          = null;
	private GameStatus gStatus                   = null;
	private DrawableStatus pStatus               = null;
	private GameOnlineEvent gOnlineEvent         = null;
	
	private DrawableText dCancel                 = null;
	private DrawableText dSort                   = null;
	private DrawableText dHelp                   = null;
	private DrawableText dPageC                  = null;
	private DrawableText dPageL                  = null;
	private DrawableText dPageR                  = null;
	private String sortValue                     = null;
	/**
	 * pageCur is 1-based and is never reset by showList, so reopening returns to the last page;
	 * pageMax is recounted on every showList.
	 */
	private int pageCur                          = 0;
	private int pageMax                          = 0;
	
	private DrawableListDevelopListener callback = null;
	
	//constructor
	public DrawableListDevelop(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController ctrScene,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, ctrScene, ctrMessage, ctrSelector);
		
		dCancel = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dCancel.P(MyCalc.add(MyCalc.rightBottom(dCancel.R(), area), CANCEL_OFFSET));
		dCancel.setText(CANCEL_STR);
		dCancel.setTextAlign(1, 1);
		dCancel.setTextSize(TEXT_SIZE);
		
		// Restores the last saved sort mode, falling back to the first mode.
		sortValue = GameSharedPreferences.loadSortDevelop(SORTS[0], ctr.Context());
		dSort = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dSort.P(MyCalc.add(MyCalc.leftBottom(dSort.R(), area), SORT_OFFSET));
		dSort.setText(String.format(SORT_STR, sortValue));
		dSort.setTextAlign(1, 1);
		dSort.setTextSize(TEXT_SIZE);
		
		pageCur = 1;
		pageMax = 1;
		
		dPageC = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dPageC.P(MyCalc.add(MyCalc.centerBottom(dPageC.R(), area), PAGE_OFFSET));
		dPageC.setText(String.format(PAGEC_STR, pageCur, pageMax));
		dPageC.setTextAlign(1, 1);
		dPageC.setTextSize(TEXT_SIZE);
		// Alpha 255 marks a page widget inactive; showList sets 0 on active ones, and tapOnBtn
		// accepts page taps only at alpha 0 or below.
		dPageC.setAlpha(255);
		
		dPageL = TextUtil.generate(SignalImage.BTN2, ctr.System());
		dPageL.P(MyCalc.add(MyCalc.leftBottom(dPageL.R(), area), PAGE_OFFSET));
		dPageL.setText(PAGEL_STR);
		dPageL.setTextAlign(1, 1);
		dPageL.setTextSize(TEXT_SIZE);
		dPageL.setAlpha(255);
		
		dPageR = TextUtil.generate(SignalImage.BTN2, ctr.System());
		dPageR.P(MyCalc.add(MyCalc.rightBottom(dPageR.R(), area), PAGE_OFFSET));
		dPageR.setText(PAGER_STR);
		dPageR.setTextAlign(1, 1);
		dPageR.setTextSize(TEXT_SIZE);
		dPageR.setAlpha(255);
		
		dHelp = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dHelp.P(MyCalc.add(MyCalc.leftBottom(dHelp.R(), area), HELP_OFFSET));
		dHelp.setText(HELP_STR);
		dHelp.setTextAlign(1, 1);
		dHelp.setTextSize(TEXT_SIZE);
		
		DrawableColorEffect effect = new DrawableColorEffect();
		effect.setColor(BG_COLOR);
		
		setEffect(effect);
	}
	
	public void setCallback(DrawableListDevelopListener callback) {
		this.callback = callback;
	}
	
	public void showList(
			int shopId,
			List<GameListActor> pActors,
			GameStatus gStatus,
			DrawableStatus pStatus,
			GameOnlineEvent gOnlineEvent) {
		this.shopId       = shopId;
		this.pActors      = pActors;
		this.gStatus      = gStatus;
		this.pStatus      = pStatus;
		this.gOnlineEvent = gOnlineEvent;
		
		List<SignalEquip> sList = new ArrayList<SignalEquip>();
		// Shop 1000 merges the equipment of every online event enabled at the player's current
		// area and quest progress, looked up by each event's quest id.
		if (this.shopId == 1000) {
			//if online event
			List<GameDataOnlineEvent> dlist = this.gOnlineEvent.getEnableEventList(this.gStatus.getProgressArea(), this.gStatus.getProgressQuest());
			for (GameDataOnlineEvent pData : dlist) {
				List<SignalEquip> elist = SignalEquip.findByRank(pData.getQuestId());
				for (SignalEquip pSignalEquip : elist) {
					sList.add(pSignalEquip);
				}
			}
		} else {
			//ifnot event
			sList = SignalEquip.findByRank(this.shopId);
		}
		
		// Only shop 0 splits into pages; with 9999 per page, every other shop in practice fits on
		// one page.
		int maxItem = 9999;
		if (this.shopId == 0) {
			maxItem = 5;
			// The older develop entries are added before paging, so they count toward the page
			// total.
			GameEventQuest.addOldDevelops(sList, ctr.System(), ctr.Context());
		}
		
		// ct is the position on the page being counted, and pageMax ends as the total page count.
		// For shop 0 with 12 entries, entries 1-5 land on page 1, 6-10 on page 2 and 11-12 on page
		// 3, giving pageMax 3.
		int ct       = 0;
		pageMax      = 1;
		int lock     = 0;
		// Each flag turns false once an earlier shown entry has a level at or below 0, 4 or 8.
		// From then on, later entries in id ranges 1000-1999, 2000-2499 or 2500-2999 are locked
		// with 1, 5 or 8.
		boolean lock1 = true;
		boolean lock2 = true;
		boolean lock3 = true;
		List<DrawableParts> dList = new ArrayList<DrawableParts>();
		for (SignalEquip pSignalEquip : sList) {
			ct++;
			if (ct > maxItem) {
				pageMax++;
				ct = 1;
			}
			// Entries off the current page are only counted. Past the current page pageMax already
			// exceeds pageCur, so those entries still raise the count but build nothing.
			if (pageCur != pageMax) {
				continue;
			}
			
			// lock carries over from the previous shown entry, so a locked 2000-2999 entry that
			// follows any locked entry is dropped, and a run of them shows only its first, grayed.
			// Locked 1000-1999 entries are never dropped.
			if (!lock1 && pSignalEquip.Id() >= 1000 && pSignalEquip.Id() <= 1999) {
				lock = 1;
			} else if (!lock2 && pSignalEquip.Id() >= 2000 && pSignalEquip.Id() <= 2499) {
				if (lock > 0) {continue;}
				lock = 5;
			} else if (!lock3 && pSignalEquip.Id() >= 2500 && pSignalEquip.Id() <= 2999) {
				if (lock > 0) {continue;}
				lock = 8;
			} else {
				lock = 0;
			}
			// A stored record means the equipment is owned; its level is raised by one so the
			// entry shows the level the next build would give.
			GameDataEquip pData = GameDatabase.loadGameDataEquip(
				pSignalEquip.Id(),
				ctr.System(),
				ctr.Context());
			if (pData != null) {
				// Collection mode lists only uncollected equipment, so owned entries are skipped
				// here, after they have already been counted for paging.
				if (this.shopId == 9999) {
					continue;
				}
				pData.setLv(pData.getLv() + 1);
			} else {
				// Unowned equipment gets a fresh record: level 0 so it can be created, or 9 in
				// collection mode.
				pData = new GameDataEquip();
				pData.setSignalId(pSignalEquip.Id());
				if (this.shopId == 9999) {
					pData.setLv(9);
				} else {
					pData.setLv(0);
				}
			}
			
			DrawableParts pPart = new DrawableParts(dListImageCache);
			// The third sort mode shows a temporary skill record, built from the equipment's skill
			// at the same level with exp -1, in place of the equipment info.
			if (SORTS[2].equals(sortValue)) {
				GameDataSkill pDataSkill = new GameDataSkill();
				pDataSkill.setSignalId(pData.getSkill().Id());
				pDataSkill.setLv(pData.getLv());
				pDataSkill.setExp(-1);
				pDataSkill.setEquipName(pData.getName());
				pDataSkill.generateInfo(pPart, null, null, true, ctr.System());
			} else {
				pData.generateInfo(pPart, pActors, SORTS[0].equals(sortValue), lock, ctr.System());
			}
			
			// The key decides whether an entry can be picked. Collection entries always can.
			// Locked entries are grayed and cannot. Entries at level 9 or above (stored level 8 or
			// more) cannot either, so upgrades stop there.
			if (this.shopId == 9999) {
				pPart.setKey(pData);
				
			} else if (lock > 0) {
				pPart.setColor(Color.GRAY);
				pPart.setKey(null);
			} else if (pData.getLv() > 8) {
				pPart.setKey(null);
			} else {
				pPart.setKey(pData);
			}
			dList.add(pPart);
			
			// The flags are updated only from entries actually shown on this page, and only after
			// the entry's own lock was decided.
			if (pData.getLv() <= 0) {lock1 = false;}
			if (pData.getLv() <= 4) {lock2 = false;}
			if (pData.getLv() <= 8) {lock3 = false;}
		}
		
		// An empty page falls back to page 1 once. If page 1 is empty as well, the listener is
		// told to hide, which also ends the recursion through reShowList.
		if (dList.size() <= 0) {
			if (pageCur > 1) {
				pageCur = 1;
				reShowList();
			} else {
				if (callback != null) {callback.onHide();}
			}
			return;
		}
		
		//update
		pageCur = pageCur > pageMax ? pageMax : pageCur;
		// The counter is marked active only when there are several pages; left is active past page
		// 1, and right is active before the last page.
		if (pageMax > 1) {
			dPageC.setAlpha(0);
			dPageC.setText(String.format(PAGEC_STR, pageCur, pageMax));
		} else {
			dPageC.setAlpha(255);
		}
		if (pageCur > 1) {
			dPageL.setAlpha(0);
		} else {
			dPageL.setAlpha(255);
		}
		if (pageMax > pageCur) {
			dPageR.setAlpha(0);
		} else {
			dPageR.setAlpha(255);
		}
		show(dList);
	}
	
	/**
	 * Rebuilds from the stored arguments, keeping the current pageCur and sortValue.
	 */
	public void reShowList() {
		hide();
		showList(shopId, pActors, gStatus, pStatus, gOnlineEvent);
	}
	
	public void hideList() {
		hide();
	}
	
	@Override
	public void clear() {
		if (dCancel != null) {dCancel.clear();}
		if (dSort != null) {dSort.clear();}
		if (dPageC != null) {dPageC.clear();}
		if (dPageL != null) {dPageL.clear();}
		if (dPageR != null) {dPageR.clear();}
		if (dHelp != null) {dHelp.clear();}
	}
	
	@Override
	public boolean tap(PointF p) {
		// A tap the base list handles returns false without reaching buttons or parts. Buttons are
		// checked before parts, so a button wins where the two overlap.
		if (super.tap(p)) {
			return false;
		} else if (tapOnBtn(p)) {
			return true;
		} else if (tapOnParts(p)) {
			return true;
		}
		return false;
	}
	
	private boolean tapOnBtn(PointF p) {
		if (dCancel != null && dCancel.collision(p)) {
			// Each button acts in onMotionEnd, once the tap motion has finished, not at the moment
			// of the tap.
			tapOnDrawable(dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					if (callback != null) {callback.onHide();}
					hideList();
				}
			});
			return true;
			
		} else if (dSort != null && pParts != null && pParts.size() > 1 && dSort.collision(p)) {
			tapOnDrawable(dSort, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					// Moves to the next mode, wrapping from the last to the first; a stored value
					// that matches no mode is left unchanged.
					for (int i = 0; i < SORTS.length; i++) {
						if (!SORTS[i].equals(sortValue)) {continue;}
						if (i == SORTS.length - 1) {
							sortValue = SORTS[0];
						} else {
							sortValue = SORTS[i + 1];
						}
						break;
					}
					if (dSort != null) {dSort.setText(String.format(SORT_STR, sortValue));}
					// The new mode is saved before the rebuild so the next constructor restores
					// it.
					GameSharedPreferences.saveSortDevelop(sortValue, ctr.Context());
					reShowList();
				}
			});
			return true;
			
		} else if (dPageL != null && dPageL.collision(p) && dPageL.getAlpha() <= 0) {
			tapOnDrawable(dPageL, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					// Clamped to the range 1 to pageMax; an out-of-range page is also corrected by
					// the empty-page fallback in showList.
					pageCur = Math.max(1, pageCur - 1);
					reShowList();
				}
			});
			return true;
			
		} else if (dPageR != null && dPageR.collision(p) && dPageR.getAlpha() <= 0) {
			tapOnDrawable(dPageR, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					pageCur = Math.min(pageMax, pageCur + 1);
					reShowList();
				}
			});
			return true;
			
		} else if (dHelp != null && shopId == 9999 && dHelp.collision(p)) {
			tapOnDrawable(dHelp, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					ctrMessage.showMsg(
						MsgUtil.generateHelpAtCollectionShop(ctr.Window().R(), ctr.System()),
						new DrawableMessageListener() {
							@Override
							public void onTap() {
							}
							@Override
							public void onTapToMsgEnd() {
								ctrMessage.hideMsg();
							}
						});
				}
			});
			return true;
		}
		return false;
	}
	
	@Override
	protected void onSelectedPart(DrawableParts part) {
		// Null keys come from locked or maxed entries in showList, so picking them does nothing.
		if (part.getKey() == null) {
			//do nothing
		} else if (shopId == 9999) {
			showCollectionMaterial((GameDataEquip)part.getKey());
		} else {
			showDevelopMaterial((GameDataEquip)part.getKey());
		}
	}
	
	@Override
	protected void onUnSelectedPart() {
	}
	
	@Override
	public void drag(PointF sp, PointF cp, boolean firstTime, boolean lastTime) {
		super.drag(sp, cp, firstTime, lastTime);
	}
	
	@Override
	public void update() {
		super.update();
		
		if (dCancel != null) {dCancel.update();}
		if (dSort != null && pParts != null && pParts.size() > 1) {dSort.update();}
		if (dPageC != null) {dPageC.update();}
		if (dPageL != null) {dPageL.update();}
		if (dPageR != null) {dPageR.update();}
		if (dHelp != null && shopId == 9999) {dHelp.update();}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// None of the list is drawn while a selector or message is on screen, so cost dialogs and
		// results appear on their own.
		if (ctrSelector.isShowSelector()) {
			//選択肢を選んでいるなら非表示
			return;
		} else if (ctrMessage.isShowMsg()) {
			//メッセージを表示しているときは非表示
			return;
		}
		
		super.draw(canvas);
		if (dCancel != null) {dCancel.draw(canvas);}
		if (dSort != null && pParts != null && pParts.size() > 1) {dSort.draw(canvas);}
		if (dPageC != null) {dPageC.draw(canvas);}
		if (dPageL != null) {dPageL.draw(canvas);}
		if (dPageR != null) {dPageR.draw(canvas);}
		if (dHelp != null && shopId == 9999) {dHelp.draw(canvas);}
	}
	
	//////////////////////////////////////////////////
	//
	// 設計図インベントリ
	//
	//////////////////////////////////////////////////
	
	private void showDevelopMaterial(final GameDataEquip pDataEquip) {
		// Rows are: name header, coin cost, one row per material, then the build or shortage row,
		// then close. ok starts from the coin check and is ANDed with each material check.
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(pDataEquip.getDevelopName("<IMG>"), Color.CYAN, true, null);
		
		boolean ok = false;
		
		if (gStatus.getCoin() >= pDataEquip.getNeedCoin()) {
			ok = true;
		}
		dSelector.addValue(MsgUtil.imgSelect(SignalImage.COIN.Name())
				+ pDataEquip.getNeedCoin() + "まい", ok ? Color.WHITE : Color.GRAY, true, null);
		
		// haveMList gets only the materials that have a stored record, and saveDevelop subtracts
		// from these.
		final List<GameDataMaterial> needMList = pDataEquip.getMaterial(shopId);
		final List<GameDataMaterial> haveMList = new ArrayList<GameDataMaterial>();
		for (GameDataMaterial pNeed : needMList) {
			GameDataMaterial pData = GameDatabase.loadGameDataMaterial(
				pNeed.getSignalId(),
				ctr.System(),
				ctr.Context());
			
			int owned = 0;
			if (pData != null) {
				haveMList.add(pData);
				owned = pData.getCt();
			}
			
			boolean isDevelop = false;
			// For example, needing 3 with 2 owned grays that row and clears ok for the build row.
			if (pNeed.getCt() <= owned) {
				isDevelop = true;
			}
			if (ok && isDevelop) {
				ok = true;
			} else {
				ok = false;
			}
			
			dSelector.addValue(
				pNeed.getListName(owned, "<IMG>"),
				isDevelop ? Color.WHITE : Color.GRAY,
				true,
				null);
		}
		
		if (ok) {
			// lv was raised by one for owned equipment, so above 0 means a stored record exists
			// and this is an upgrade; an unowned entry is saved at level 0.
			final boolean isUpGrade = pDataEquip.getLv() > 0;
			
			dSelector.addValue(isUpGrade ? "そうびをアップグレードする" : "そうびをさくせいする", Color.GREEN, false, new DrawableSelectorListener() {
				@Override
				public void onTap() {
					// Saves before showing the result; the list is rebuilt only after the message
					// is tapped away, so it shows the new level and counts.
					saveDevelop(pDataEquip, needMList, haveMList);
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					ctrMessage.showMsg(
						MsgUtil.generateDeveloped(pDataEquip, isUpGrade, ctr.Window().R(), ctr.System()),
						new DrawableMessageListener() {
							@Override
							public void onTap() {}
							@Override
							public void onTapToMsgEnd() {
								ctrMessage.hideMsg();
								reShowList();
							}
						});
					ctrSelector.hideSelector();
					unselectPart();
				}
			});
			
		} else {
			dSelector.addValue("アイテムがたりません", Color.GRAY, false, null);
		}
		
		dSelector.addValue("とじる", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					ctrSelector.hideSelector();
					unselectPart();
				}
			});
		
		ctrSelector.showSelector(dSelector);
	}
	
	private void saveDevelop(GameDataEquip ps, List<GameDataMaterial> needList, List<GameDataMaterial> dataList) {
		//そうびのステータスをセーブ
		GameDatabase.saveGameDataEquip(ps, ctr.System(), ctr.Context());
		
		//ロックされていたら、新しいそうびに変更
		if (ps.getLock() > 0) {
			for (GameListActor pActor : pActors) {
				GameEquip pGameEquip = new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context());
				if (pGameEquip.getWeapon().getSignalId() == ps.getSignalId()) {
					pGameEquip.setWeapon(ps);
					pActor.setEquip(pGameEquip.getEquipStr());
					GameDatabase.saveGameActor(pActor, ctr.System(), ctr.Context());
					break;
				} else if (pGameEquip.getArmor().getSignalId() == ps.getSignalId()) {
					pGameEquip.setArmor(ps);
					pActor.setEquip(pGameEquip.getEquipStr());
					GameDatabase.saveGameActor(pActor, ctr.System(), ctr.Context());
					break;
				}
			}
		}
		
		//コインを設定して、ステータスをセーブ
		int coin = gStatus.getCoin() - ps.getNeedCoin();
		gStatus.setCoin(coin);
		pStatus.setCoin(coin, ctr.System());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
		
		//セーブデータから素材を減らす
		for (GameDataMaterial pNeed : needList) {
			for (GameDataMaterial pData : dataList) {
				if (pData.getSignalId() == pNeed.getSignalId()) {
					pData.setCt(pData.getCt() - pNeed.getCt());
					GameDatabase.saveGameDataMaterial(pData, ctr.System(), ctr.Context());
					break;
				}
			}
		}
	}
	
	//////////////////////////////////////////////////
	//
	// 収集コレクション
	//
	//////////////////////////////////////////////////
	
	private void showCollectionMaterial(final GameDataEquip pDataEquip) {
		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(pDataEquip.getDevelopName("<IMG>"), Color.CYAN, true, null);
		
		String msg;
		boolean ok         = true;
		// ok holds only while every component equipment has a stored record. Each found component
		// gets its stored level copied in before the stone cost is computed from the list.
		List<GameDataEquip> equipList = pDataEquip.getEquip();
		for (GameDataEquip pEquip : equipList) {
			GameDataEquip pDevelop = GameDatabase.loadGameDataEquip(
				pEquip.getSignalId(),
				ctr.System(),
				ctr.Context());
			if (pDevelop != null) {
				pEquip.setLv(pDevelop.getLv());
			}
			
			boolean develop = false;
			if (pDevelop != null) {
				develop = true;
			}
			if (ok && develop) {
				ok = true;
			} else {
				ok = false;
			}
			msg = pEquip.getListName(develop, "<IMG>");
			dSelector.addValue(msg, develop ? Color.WHITE : Color.GRAY, true, null);
		}
		
		final int needStone = pDataEquip.getNeedStone(equipList);
		// The stone row is grayed if a component is missing or stones are short, because it uses
		// the combined ok.
		ok = ok && gStatus.getStone() >= needStone;
		msg = MsgUtil.imgSelect(SignalImage.STONE.Name()) + needStone + "こ";
		dSelector.addValue(msg, ok ? Color.WHITE : Color.GRAY, true, null);
		if (ok) {
			// A collection build is never an upgrade, so the result message is always the creation
			// message.
			dSelector.addValue("そうびをさくせいする", Color.GREEN, false, new DrawableSelectorListener() {
				@Override
				public void onTap() {
					saveCollection(needStone, pDataEquip);
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					ctrMessage.showMsg(
						MsgUtil.generateDeveloped(pDataEquip, false, ctr.Window().R(), ctr.System()),
						new DrawableMessageListener() {
							@Override
							public void onTap() {}
							@Override
							public void onTapToMsgEnd() {
								ctrMessage.hideMsg();
								reShowList();
							}
						});
					ctrSelector.hideSelector();
					unselectPart();
				}
			});
		} else {
			dSelector.addValue("アイテムがたりません", Color.GRAY, false, null);
		}
		
		dSelector.addValue("とじる", new DrawableSelectorListener() {
				@Override
				public void onTap() {
					ctrSelector.hideSelector();
					unselectPart();
				}
			});
		
		ctrSelector.showSelector(dSelector);
	}
	
	/**
	 * Saves the record at the level showList gave it, 9 for uncollected entries, then deducts
	 * stones from the status and the display.
	 */
	private void saveCollection(int needStone, GameDataEquip pDataEquip) {
		//そうびをセーブ
		GameDatabase.saveGameDataEquip(pDataEquip, ctr.System(), ctr.Context());
		
		//ストーンを設定して、ステータスをセーブ
		int stone = gStatus.getStone() - needStone;
		gStatus.setStone(stone);
		pStatus.setStone(stone, ctr.System());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}
}
