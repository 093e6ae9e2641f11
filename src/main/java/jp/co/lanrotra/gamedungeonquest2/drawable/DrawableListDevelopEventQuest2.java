/*
 * Builds a list whose first row is the quest equipment loaded through GameEventQuest2, followed by
 * one row per entry of GameEventQuest2.UPS that shows a stat's current and next value and the
 * material needed for its next level. Tapping a keyed row opens a selector. When enough material
 * is held, its action calls GameEventQuest2.upgrade, reloads pEquip, writes the item back into the
 * actor wearing it, and shows a message whose close rebuilds the list through reShowList. showList
 * must run before any tap, because onSelectedPart and saveUpgrade read the pEquip and pActors it
 * stores.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListDevelopEventQuest2Listener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest2;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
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
 * The quest equipment of 'かじや' (GameEventQuest2.EQUIP) with its level and stats, and one row
 * per stat up, each paid with the tools the event's quests drop.
 */
public class DrawableListDevelopEventQuest2 extends DrawableList {
	private static final RectF AREA = new RectF(10, 40, 470, 680);
	/**
	 * Indexed by the same stat number that base maps to Str, Mgc, Def and Mdf, so its order must
	 * match that switch and GameEventQuest2.UPS.
	 */
	private static final String[] STAT_STR = {"ちから", "まほう", "まもり", "まぼう"};

	private List<GameListActor> pActors = null;
	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;
	/**
	 * Set by showList and replaced by saveUpgrade after each upgrade; onSelectedPart reads its
	 * level, so it is null until showList has run.
	 */
	private GameDataEquip pEquip = null;

	private DrawableText dCancel = null;
	private DrawableListDevelopEventQuest2Listener callback = null;

	public DrawableListDevelopEventQuest2(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		// Cancel tells the callback before hiding; DrawableListEventQuest2 uses that onHide to
		// clear its overlay flag and rebuild its own list.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 2, BUTTON_OFFSET, new DrawableListener() {
			public void onMotionEnd() {
				if (callback != null) {
					callback.onHide();
				}
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void setCallback(DrawableListDevelopEventQuest2Listener callback) {
		this.callback = callback;
	}

	/**
	 * Maps a stat index to the quest equipment's base value; any index other than 0, 1 or 2 falls
	 * to Mdf.
	 */
	private static int base(int stat) {
		switch (stat) {
			case 0:
				return GameEventQuest2.EQUIP.Str();
			case 1:
				return GameEventQuest2.EQUIP.Mgc();
			case 2:
				return GameEventQuest2.EQUIP.Def();
			default:
				return GameEventQuest2.EQUIP.Mdf();
		}
	}

	/**
	 * "ちからUP ちから60→85"; at the level cap only the current value.
	 */
	private String getUpText(int stat, int lv) {
		// up is this stat's current upgrade count; the preview after the arrow pairs lv + 1 with
		// up + 1, the value after one more upgrade of this stat.
		int up = GameEventQuest2.getUp(stat, ctr.System(), ctr.Context());
		String ret = GameEventQuest2.UPS[stat] + " " + STAT_STR[stat] + GameEventQuest2.getStat(base(stat), lv, up);
		if (lv < GameEventQuest2.LV_MAX) {
			ret += "→" + GameEventQuest2.getStat(base(stat), lv + 1, up + 1);
		}
		return ret;
	}

	public void showList(List<GameListActor> pActors, GameStatus gStatus, DrawableStatus pStatus) {
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;

		// The first row is the equipment itself; it is made and saved here the first time.
		pEquip = GameEventQuest2.loadEquip(ctr.System(), ctr.Context());
		// Read once, so every stat row below looks up its need at the same equipment level.
		int lv = pEquip.getLv();
		List<DrawableParts> rows = new ArrayList<DrawableParts>();
		DrawableParts pPart = new DrawableParts(dListImageCache);
		pEquip.generateInfo(pPart, pActors, true, 0, ctr.System());
		rows.add(pPart);

		for (int stat = 0; stat < GameEventQuest2.UPS.length; stat++) {
			pPart = new DrawableParts(dListImageCache);
			GameDataMaterial need = GameEventQuest2.getNeedMaterial(stat, lv);
			String text = getUpText(stat, lv) + "\n";
			boolean isShort = false;
			// A null need gives a MAX row with no icon and no key, so onSelectedPart ignores it.
			if (need == null) {
				text += "MAX";
			} else {
				// Tool icon on the left, the text beside it.
				SignalMaterial m = SignalMaterial.findByID(need.getSignalId());
				int have = GameEventQuest2.getCt(m, ctr.System(), ctr.Context());
				Drawable pIcon = IconUtil.getIcon(m.Model(), ctr.System());
				// The icon sits 8 px from the row's left edge and is centred vertically, e.g. a
				// row height of 64 and an icon height of 40 put it 12 px down.
				pIcon.P(MyCalc.add(pPart.P(), new PointF(8, (pPart.H() - pIcon.H()) / 2)));
				pPart.addPartDrawable(pIcon);
				text += m.Name() + " " + have + "/" + need.getCt();
				// The key is the stat index that onSelectedPart casts back to int; MAX rows never
				// get one here.
				pPart.setKey(Integer.valueOf(stat));
				// For example, 3 held against 5 needed marks the row short, so it is drawn grey.
				isShort = have < need.getCt();
			}
			DrawableText pText = TextUtil.generate(pPart.R(), ctr.System());
			pText.setText(text);
			// The 48 px offset keeps the text clear of the icon placed at x 8.
			pText.setTextOffset(new PointF(48, 0));
			pText.setTextAlign(0, 1);
			pText.setTextSize(TEXT_SIZE);
			pPart.addPartDrawable(pText);
			// A row whose tools are short is greyed but stays selectable, to show what is missing.
			if (isShort) {
				pPart.setColor(Color.GRAY);
			}
			rows.add(pPart);
		}
		show(rows);
	}

	/**
	 * Rebuilds from the stored arguments, so the level, stat values and held counts are read again
	 * after an upgrade.
	 */
	private void reShowList() {
		showList(pActors, gStatus, pStatus);
	}

	public void hideList() {
		hide();
	}

	@Override
	public boolean tap(PointF p) {
		// A point taken by super.tap returns false; a button hit returns true; otherwise the rows
		// decide.
		if (super.tap(p)) {
			return false;
		} else if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}

	/**
	 * The selector shows the equipment, the stat change and the tools needed and held; the
	 * upgrade is offered only when enough are held.
	 */
	@Override
	protected void onSelectedPart(DrawableParts part) {
		// Keyless rows (MAX rows and rows built without a key) open nothing.
		if (part.getKey() == null) {
			return;
		}
		final int stat = (Integer) part.getKey();
		int lv = pEquip.getLv();
		// need is looked up again at the current level; a keyed row was built with a non-null need
		// at that level, which this line relies on.
		GameDataMaterial need = GameEventQuest2.getNeedMaterial(stat, lv);
		int have = GameEventQuest2.getCt(SignalMaterial.findByID(need.getSignalId()), ctr.System(), ctr.Context());

		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(pEquip.getDevelopName("<IMG>"), Color.CYAN, true, null);
		dSelector.addValue(getUpText(stat, lv), Color.WHITE, true, null);
		// Grey when short, the same test that greys the row in showList.
		dSelector.addValue(need.getListName(have, "<IMG>"), have >= need.getCt() ? Color.WHITE : Color.GRAY, true, null);
		if (have >= need.getCt()) {
			dSelector.addValue("そうびをアップグレードする", Color.GREEN, false, new DrawableSelectorListener() {
				public void onTap() {
					// The message reads the level before the upgrade and names the one after it.
					GameDataEquip before = pEquip;
					// before keeps the reference held before saveUpgrade reassigns pEquip, so the
					// message is built from it.
					saveUpgrade(stat);
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					ctrMessage.showMsg(
						MsgUtil.generateDeveloped(before, true, ctr.Window().R(), ctr.System()),
						new DrawableMessageListener() {
							public void onTap() {
							}

							public void onTapToMsgEnd() {
								ctrMessage.hideMsg();
								// The list is rebuilt only after the message closes; while the
								// message is up, draw skips this list anyway.
								reShowList();
							}
						});
					// The selector is hidden and the part unselected as soon as the message is
					// shown, not when it closes.
					ctrSelector.hideSelector();
					unselectPart();
				}
			});
		} else {
			dSelector.addValue("アイテムがたりません", Color.GRAY, false, null);
		}
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}

	/**
	 * Upgrades and reloads the equipment; an actor holding it gets it back in its equip string and
	 * is saved, as DrawableListDevelop does.
	 */
	private void saveUpgrade(int stat) {
		GameEventQuest2.upgrade(stat, ctr.System(), ctr.Context());
		pEquip = GameEventQuest2.loadEquip(ctr.System(), ctr.Context());
		// A lock of 0 or below means no actor wears the item, so no equip string is rewritten.
		if (pEquip.getLock() <= 0) {
			return;
		}
		// The weapon slot is checked before the armour slot; the first actor holding the item is
		// updated and saved, then the loop stops.
		for (GameListActor pActor : pActors) {
			GameEquip pGameEquip = new GameEquip(pActor.getEquip(), ctr.System(), ctr.Context());
			if (pGameEquip.getWeapon().getSignalId() == pEquip.getSignalId()) {
				pGameEquip.setWeapon(pEquip);
			} else if (pGameEquip.getArmor().getSignalId() == pEquip.getSignalId()) {
				pGameEquip.setArmor(pEquip);
			} else {
				continue;
			}
			pActor.setEquip(pGameEquip.getEquipStr());
			GameDatabase.saveGameActor(pActor, ctr.System(), ctr.Context());
			break;
		}
	}

	/**
	 * Nothing is undone when a row loses selection.
	 */
	@Override
	protected void onUnSelectedPart() {
	}

	/**
	 * Hidden while a selector or message is shown over it, as DrawableListDevelop is.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (ctrSelector.isShowSelector() || ctrMessage.isShowMsg()) {
			return;
		}
		super.draw(canvas);
	}
}
