/*
 * Sells the single stone bonus described by a GameStoneBonus for stones, and shows any bonus
 * already active. showList stores its arguments and builds up to two rows. One is an offer row
 * keyed by the bonus, or a keyless placeholder. The other is a keyless active row. Tapping the
 * offer checks the stone count, asks for confirmation through the selector, and then buy deducts
 * and saves the stones, activates the bonus, updates the status bar and rebuilds the list.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.GameStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * ルナボーナス: サーバーの LBonus が提供するボーナスをルナストーンで買う。買うと終了時刻まで有効になり、
 * ステータスバーに出る。提供が無いときはその旨の行だけを出す。
 */
public class DrawableListStoneBonus extends DrawableList {
	private static final RectF AREA = new RectF(10, 200, 470, 600);

	private static final String NAME_STR = "ルナボーナス";
	private static final String NONE_STR = " いまはルナボーナスがありません";
	private static final String ROW_STR = " %s +%d%%";
	private static final String ROW_COST_STR = "ルナストーン%dこ / %dじかん ";
	private static final String ACTIVE_STR = " はつどうちゅう\n %s";
	private static final String SELECTOR_USE_STONE_AC = "ルナストーンを%dこつかう のこり%dこ";
	private static final String SELECTOR_USE_STONE_DC = "つかわない";
	private static final String MSG_SHORTAGE = "ルナストーンがたりません。";
	private static final String MSG_DONE = "ルナボーナスがはつどうしました。\n%s";

	private final DrawableText dName;
	private final DrawableText dCancel;

	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;
	/**
	 * Kept so that reShowList can rebuild the list after a purchase with the same offer.
	 */
	private GameStoneBonus gBonus = null;

	public DrawableListStoneBonus(RectF rect, SurfaceViewController ctr, SceneMgrController mgr, DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		dName = addTitle(NAME_STR);
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 1, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void showList(GameStatus gSt, DrawableStatus pSt, GameStoneBonus bonus) {
		gStatus = gSt;
		pStatus = pSt;
		gBonus = bonus;
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		// A missing or unoffered bonus gives one keyless row, which onSelectedPart just unselects.
		if (bonus == null || !bonus.isOffered()) {
			lists.add(createTextRow(NONE_STR, Color.WHITE, null));
		} else {
			// The offer row's key is the bonus object itself, which onSelectedPart casts back.
			DrawableParts list = createTextRow(String.format(ROW_STR, bonus.getName(), bonus.getValue()), Color.WHITE, bonus);
			// Name on the upper line, price and duration on the lower line at the right.
			((DrawableText) list.getPartDrawables().get(0)).setTextAlign(0, 0);
			DrawableText cost = TextUtil.generate(list.R(), ctr.System());
			cost.P(list.P());
			cost.setText(String.format(ROW_COST_STR, bonus.getCost(), bonus.getHours()));
			cost.setTextAlign(2, 2);
			cost.setTextSize(TEXT_SIZE);
			cost.setTextColor(Color.YELLOW);
			list.addPartDrawable(cost);
			lists.add(list);
		}
		// 発動中のボーナス
		if (GameStoneBonus.getActiveValue(ctr.Context()) > 0) {
			DrawableParts active = createTextRow(String.format(ACTIVE_STR, activeText()), Color.rgb(230, 180, 34), null);
			((DrawableText) active.getPartDrawables().get(0)).setTextSize(16);
			lists.add(active);
		}
		show(lists);
	}

	private String activeText() {
		return GameStoneBonus.getBonusText(GameStoneBonus.getNameFormat(ctr.Context()), GameStoneBonus.getEndTime(ctr.Context()));
	}

	private void reShowList() {
		showList(gStatus, pStatus, gBonus);
	}

	public void hideList() {
		hide();
	}

	@Override
	public boolean tap(PointF p) {
		if (super.tap(p)) {
			return false;
		}
		if (tapButtons(p)) {
			return true;
		}
		return tapOnParts(p);
	}

	@Override
	protected void onSelectedPart(DrawableParts parts) {
		// Keyless rows, the placeholder and the active row, are unselected so that they cannot
		// stay highlighted.
		if (parts.getKey() == null) {
			unselectPart();
			return;
		}
		final GameStoneBonus bonus = (GameStoneBonus) parts.getKey();
		// This relies on showList having stored gStatus. A shortage shows a message without
		// opening the selector.
		if (gStatus.getStone() < bonus.getCost()) {
			showMessage(MSG_SHORTAGE);
			return;
		}
		DrawableSelector select = new DrawableSelector(ctr.Window().R(), ctr.System());
		// The confirm line is formatted with the cost and the stone count before payment. For
		// example, with 10 stones and a cost of 3, it shows 3 and 10.
		select.addValue(String.format(SELECTOR_USE_STONE_AC, bonus.getCost(), gStatus.getStone()), new DrawableSelectorListener() {
			@Override
			public void onTap() {
				// The selector is hidden before buy runs, so the result message from buy is the
				// next thing on screen.
				ctrSelector.hideSelector();
				ctr.playSound(SignalAudioSound.SE_LEVELUP);
				buy(bonus);
			}
		});
		select.addValue(SELECTOR_USE_STONE_DC, new SelectorAction());
		ctrSelector.showSelector(select);
	}

	/**
	 * ルナストーンを払って発動し、ステータスバーに出す
	 */
	private void buy(GameStoneBonus bonus) {
		// For example, 10 stones with a cost of 3 leaves 7. The status is saved before activate,
		// so the deduction is stored even if activation follows later.
		int stone = gStatus.getStone() - bonus.getCost();
		gStatus.setStone(stone);
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
		bonus.activate(ctr.Context());
		if (pStatus != null) {
			pStatus.setStone(stone, ctr.System());
			pStatus.setBonus(GameStoneBonus.getNameFormat(ctr.Context()), GameStoneBonus.getEndTime(ctr.Context()), ctr.System());
		}
		// Rebuilding the list after activation lets the active row appear with its new end time.
		reShowList();
		showMessage(String.format(MSG_DONE, activeText()));
	}

	@Override
	protected void onUnSelectedPart() {
	}
}
