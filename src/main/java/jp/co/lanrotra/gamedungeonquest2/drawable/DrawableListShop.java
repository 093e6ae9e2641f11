/*
 * Top-level workshop menu whose rows each open a sub-list over this one. showList builds rows for
 * the develop shops the player has reached, the old shop, an event shop, the collection, the raid
 * and extra item exchanges, the materials, the crafted equipment and the equipment skills, and
 * greys out those with nothing behind them. It also gathers the held soul materials that the raid
 * shop list receives. Selecting a row sets isShowOverrideList, gives the chosen sub-list a
 * callback and shows it; while the flag is set isShow reports false. The callback's onHide clears
 * the flag, unselects the row and rebuilds the list with the state stored by the last showList.
 * Each sub-list comes from its setter; a row whose sub-list is not set does nothing.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListDevelopListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListEquipListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListMaterialListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListRaidShopListener;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListSkillViewOnlyListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalRaidShopItem;
import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * こうぎょう: one row per workshop. A row opens its sub-list over this one, as the event quest list
 * opens its shop; the sub-list's onHide brings this list back, rebuilt.
 */
public class DrawableListShop extends DrawableList {
	private static final RectF AREA = new RectF(10, 40, 470, 680);
	/**
	 * Format for a develop shop row; the %d is the rank.
	 */
	private static final String RANK_STR = "こうぼう ランク%d";
	private static final String OLD_STR = "むかしのこうぼう";
	private static final String EVENT_STR = "イベントこうぼう";
	private static final String COLLECTION_STR = "コレクション";
	private static final String RAID_STR = "ソウルこうかんじょ";
	private static final String EX_ITEM_STR = "とくべつこうかんじょ";
	private static final String MATERIAL_STR = "そざい";
	private static final String EQUIP_STR = "さくせいしたそうび";
	private static final String SKILL_STR = "そうびのスキル";

	// Row keys: a develop shop id (a rank, 0, 1000 or 9999) or one of these.
	private static final int SHOP_OLD = 0;
	/**
	 * All event rows use this one key, whichever quest the event belongs to.
	 */
	private static final int SHOP_EVENT = 1000;
	private static final int SHOP_COLLECTION = 9999;
	/**
	 * The extra rows use negative keys so they cannot clash with shop ids, which are 0 or above.
	 */
	private static final int KEY_RAID = -1;
	private static final int KEY_EX_ITEM = -2;
	private static final int KEY_MATERIAL = -3;
	private static final int KEY_EQUIP = -4;
	private static final int KEY_SKILL = -5;

	/**
	 * Stored by showList, reused by reShowList and passed on to the sub-lists.
	 */
	private List<GameListActor> pActors = null;
	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;
	/**
	 * May be null; then no event row is built.
	 */
	private GameOnlineEvent gOnlineEvent = null;
	/**
	 * Rebuilt by each showList and handed to the raid shop list in ascending signal id order.
	 */
	private List<GameDataMaterial> raidSouls = null;

	private DrawableText dCancel = null;

	/**
	 * Filled from outside through the setters; any left null makes its row do nothing.
	 */
	private DrawableListDevelop overideListDevelop = null;
	private DrawableListMaterial overideListMaterial = null;
	private DrawableListRaidShop overideListRaidShop = null;
	private DrawableListEquip overideListEquip = null;
	private DrawableListSkillViewOnly overideListSkillViewOnly = null;
	/**
	 * True from the moment a sub-list is opened until that sub-list calls onHide.
	 */
	private boolean isShowOverrideList = false;

	public DrawableListShop(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		// Cancel only hides; this list has no callback of its own.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 1, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void setOverrideListDevelop(DrawableListDevelop overideListDevelop) {
		this.overideListDevelop = overideListDevelop;
	}

	public void setOverrideListMaterial(DrawableListMaterial overideListMaterial) {
		this.overideListMaterial = overideListMaterial;
	}

	public void setOverrideListRaidShop(DrawableListRaidShop overideListRaidShop) {
		this.overideListRaidShop = overideListRaidShop;
	}

	public void setOverrideListEquip(DrawableListEquip overideListEquip) {
		this.overideListEquip = overideListEquip;
	}

	public void setOverrideListSkillViewOnly(DrawableListSkillViewOnly overideListSkillViewOnly) {
		this.overideListSkillViewOnly = overideListSkillViewOnly;
	}

	/**
	 * Develop shops: every rank up to the progress area + 1 (area 0 opens rank 1), then shop 0, the
	 * online events' shop while an event with equipment is open, and the collection. Rows that
	 * would open an empty list are grey and keyed null.
	 */
	public void showList(
			List<GameListActor> pActors,
			GameStatus gStatus,
			DrawableStatus pStatus,
			GameOnlineEvent gOnlineEvent) {
		this.pActors = pActors;
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		this.gOnlineEvent = gOnlineEvent;

		List<DrawableParts> rows = new ArrayList<DrawableParts>();
		// Example: progress area 2 lists ranks 1, 2 and 3; the loop stops at the first rank with
		// no equipment, so no rank after it is listed.
		for (int rank = 1; rank <= gStatus.getProgressArea() + 1; rank++) {
			String model = equipModel(SignalEquip.findByRank(rank));
			if (model == null) break;
			rows.add(createRow(model, String.format(RANK_STR, rank), rank));
		}
		// The old shop row is always added; with no equipment its model is null and it shows text
		// only, but it stays selectable.
		rows.add(createRow(equipModel(SignalEquip.findByRank(SHOP_OLD)), OLD_STR, SHOP_OLD));
		if (gOnlineEvent != null) {
			// Events whose quest id finds no equipment are skipped, and the loop stops after the
			// first one that adds a row.
			for (GameDataOnlineEvent e : gOnlineEvent.getEnableEventList(gStatus.getProgressArea(), gStatus.getProgressQuest())) {
				String model = equipModel(SignalEquip.findByRank(e.getQuestId()));
				if (model == null) continue;
				rows.add(createRow(model, EVENT_STR, SHOP_EVENT));
				break;
			}
		}
		// The collection row is always added and keyed, like the old shop row.
		rows.add(createRow(equipModel(SignalEquip.findByRank(SHOP_COLLECTION)), COLLECTION_STR, SHOP_COLLECTION));

		// Souls are the held materials the raid shop trades that are not extra items; the extra
		// item list reads every stored extra item itself.
		List<Integer> exIds = SignalRaidShopItem.findByExItems();
		raidSouls = new ArrayList<GameDataMaterial>();
		boolean hasExItem = false;
		boolean hasMaterial = false;
		for (GameDataMaterial m : GameDatabase.loadGameDataMaterials(ctr.System(), ctr.Context())) {
			// Checked before the count, so a stored extra item with count 0 still turns on the
			// extra item row.
			if (exIds.contains(m.getSignalId())) hasExItem = true;
			// Materials with a count of 0 or below count neither as held materials nor as souls.
			if (m.getCt() <= 0) continue;
			hasMaterial = true;
			// A soul is a held material that is not an extra item and is the key of at least one
			// raid shop entry.
			if (!exIds.contains(m.getSignalId()) && !SignalRaidShopItem.findByKey(m.getSignalId()).isEmpty()) {
				raidSouls.add(m);
			}
		}
		// Ascending by signal id; ids 10003 and 10001 end up as 10001 then 10003.
		Collections.sort(raidSouls, new Comparator<GameDataMaterial>() {
			@Override
			public int compare(GameDataMaterial a, GameDataMaterial b) {
				return a.getSignalId() - b.getSignalId();
			}
		});
		// The raid row is keyed only when at least one soul is held.
		rows.add(createRow(SignalMaterial.M10001.Model(), RAID_STR, raidSouls.isEmpty() ? null : KEY_RAID));
		// The extra item icon is the first extra item's model; with no extra ids, or an id with no
		// material, the row shows text only.
		SignalMaterial exFirst = exIds.isEmpty() ? null : SignalMaterial.findByID(exIds.get(0));
		rows.add(createRow(exFirst != null ? exFirst.Model() : null, EX_ITEM_STR, hasExItem ? KEY_EX_ITEM : null));
		// Keyed when any material has a positive count; the material list applies its own filter
		// and closes at once if that leaves nothing.
		rows.add(createRow(SignalMaterial.M1.Model(), MATERIAL_STR, hasMaterial ? KEY_MATERIAL : null));

		// One check enables both the equipment row and the equipment skill row.
		boolean hasEquip = !GameDatabase.loadGameDataEquips(ctr.System(), ctr.Context()).isEmpty();
		rows.add(createRow(SignalEquip.E1.Model(), EQUIP_STR, hasEquip ? KEY_EQUIP : null));
		rows.add(createRow(SignalMaterial.M501.Model(), SKILL_STR, hasEquip ? KEY_SKILL : null));

		show(rows);
	}

	private void reShowList() {
		showList(pActors, gStatus, pStatus, gOnlineEvent);
	}

	public void hideList() {
		hide();
	}

	/**
	 * The first equipment's model, or null for an empty list, which callers read as no icon or no
	 * shop.
	 */
	private static String equipModel(List<SignalEquip> list) {
		return list.isEmpty() ? null : list.get(0).Model();
	}

	private DrawableParts createRow(String model, String name, Integer key) {
		DrawableParts part = new DrawableParts(dListImageCache);
		// Text starts at 12 without an icon; with a 40 px icon it starts at 12 + 40 + 12 = 64.
		float textX = 12;
		if (model != null) {
			Drawable icon = IconUtil.getIcon(model, ctr.System());
			icon.P(MyCalc.add(part.P(), new PointF(12, (part.H() - icon.H()) / 2)));
			part.addPartDrawable(icon);
			textX += icon.W() + 12;
		}
		DrawableText text = TextUtil.generate(part.R(), ctr.System());
		text.setText(name);
		text.setTextAlign(0, 1);
		text.setTextOffset(new PointF(textX, 0));
		text.setTextSize(TEXT_SIZE);
		part.addPartDrawable(text);
		// Grey rows are keyed null, and onSelectedPart returns at once for them.
		if (key == null) part.setColor(Color.GRAY);
		part.setKey(key);
		return part;
	}

	/** Reports hidden while a sub-list is shown over this one. */
	@Override
	public boolean isShow() {
		// False while a sub-list is open, even though this list itself is still shown.
		return !isShowOverrideList && super.isShow();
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

	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) {
			return;
		}
		// The flag is set before the sub-list opens, because a sub-list with nothing to show
		// calls onHide at once.
		final int key = (Integer) part.getKey();
		// The four negative keys are tested first; every other key reaches the develop list in the
		// last branch.
		if (key == KEY_MATERIAL) {
			if (overideListMaterial == null) return;
			isShowOverrideList = true;
			overideListMaterial.setCallback(new DrawableListMaterialListener() {
				public void onHide() {
					onHideOverride();
				}
			});
			overideListMaterial.showList(gStatus, pStatus);
		} else if (key == KEY_RAID || key == KEY_EX_ITEM) {
			if (overideListRaidShop == null) return;
			isShowOverrideList = true;
			overideListRaidShop.setCallback(new DrawableListRaidShopListener() {
				public void onHide() {
					onHideOverride();
				}
			});
			// The raid and extra item rows share one sub-list; the last argument is true only for
			// the extra item row.
			overideListRaidShop.showList(raidSouls, gStatus, pStatus, key == KEY_EX_ITEM);
		} else if (key == KEY_EQUIP) {
			if (overideListEquip == null) return;
			isShowOverrideList = true;
			overideListEquip.setCallback(new DrawableListEquipListener() {
				public void onHide() {
					onHideOverride();
				}
			});
			// Opened with a null actor, where the party list passes the chosen actor.
			overideListEquip.showList(null, pActors, gStatus, pStatus);
		} else if (key == KEY_SKILL) {
			if (overideListSkillViewOnly == null) return;
			isShowOverrideList = true;
			overideListSkillViewOnly.setCallback(new DrawableListSkillViewOnlyListener() {
				public void onHide() {
					onHideOverride();
				}
			});
			overideListSkillViewOnly.showList(pActors, gStatus, pStatus);
		} else {
			// Any remaining key is a develop shop id: a rank, 0, 1000 or 9999, passed on as is.
			if (overideListDevelop == null) return;
			isShowOverrideList = true;
			overideListDevelop.setCallback(new DrawableListDevelopListener() {
				public void onHide() {
					onHideOverride();
				}
			});
			overideListDevelop.showList(key, pActors, gStatus, pStatus, gOnlineEvent);
		}
	}

	/** Clears the flag, unselects the row and rebuilds the list so counts changed there appear. */
	private void onHideOverride() {
		// The flag is cleared first, so this list reports itself shown again before it is rebuilt.
		isShowOverrideList = false;
		unselectPart();
		reShowList();
	}

	@Override
	protected void onUnSelectedPart() {
	}
}
