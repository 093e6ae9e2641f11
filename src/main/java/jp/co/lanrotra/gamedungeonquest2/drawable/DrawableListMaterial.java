/*
 * Shows the materials the player holds and sells them one unit at a time for coins. showList loads
 * every material from GameDatabase, keeps those with a positive count and a signal, sorts them,
 * and builds one row per material keyed by its GameDataMaterial. Selecting a row opens a selector;
 * its sell action calls sell, plays a sound and rebuilds the list through reShowList. The gStatus
 * and pStatus stored by showList are what sell changes, so showList must run before any row is
 * used. When nothing is held, the list hides at once and reports onHide to its callback.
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
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListMaterialListener;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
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
 * The materials held (count above 0) in Sort() order, ties by id. Selecting one offers to sell
 * one of it for its Sell() price in coins.
 */
public class DrawableListMaterial extends DrawableList {
	private static final RectF AREA = new RectF(10, 40, 470, 680);
	private static final String SELL_STR = "1こうる";
	private static final String NO_SELL_STR = "うれません";

	/**
	 * Set by each showList and read by sell and reShowList; null until the first showList.
	 */
	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;
	private DrawableText dCancel = null;
	/**
	 * Told when this list closes, either by Cancel or by showList finding nothing held; may stay
	 * null.
	 */
	private DrawableListMaterialListener callback = null;

	public DrawableListMaterial(
			RectF rect,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		// Cancel tells the callback before hiding, so the opener can clear its own state first.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 1, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				if (callback != null) callback.onHide();
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void setCallback(DrawableListMaterialListener callback) {
		this.callback = callback;
	}

	/** With nothing held the list closes through the callback. */
	public void showList(GameStatus gStatus, DrawableStatus pStatus) {
		this.gStatus = gStatus;
		this.pStatus = pStatus;

		// The null-signal check also keeps the comparator and onSelectedPart from calling Sort()
		// or Sell() on a missing signal.
		List<GameDataMaterial> held = new ArrayList<GameDataMaterial>();
		for (GameDataMaterial m : GameDatabase.loadGameDataMaterials(ctr.System(), ctr.Context())) {
			if (m.getCt() > 0 && m.getSignal() != null) held.add(m);
		}
		Collections.sort(held, new Comparator<GameDataMaterial>() {
			@Override
			public int compare(GameDataMaterial a, GameDataMaterial b) {
				// Example: Sort() values 3 and 5 give -2, so the first material comes first; equal
				// Sort() values fall back to the difference of signal ids.
				int d = a.getSignal().Sort() - b.getSignal().Sort();
				return d != 0 ? d : a.getSignalId() - b.getSignalId();
			}
		});

		// Hiding and calling onHide right away lets an opener that set a flag before showing this
		// list clear it again.
		if (held.isEmpty()) {
			hide();
			if (callback != null) callback.onHide();
			return;
		}

		List<DrawableParts> rows = new ArrayList<DrawableParts>();
		for (GameDataMaterial m : held) {
			DrawableParts part = new DrawableParts(dListImageCache);
			Drawable icon = IconUtil.getIcon(m.getModel(), ctr.System());
			// The icon sits 12 px in and is centred vertically; for a 100 px row and a 40 px icon
			// the y offset is 30.
			icon.P(MyCalc.add(part.P(), new PointF(12, (part.H() - icon.H()) / 2)));
			part.addPartDrawable(icon);

			DrawableText name = TextUtil.generate(part.R(), ctr.System());
			name.setText(m.getName());
			name.setTextAlign(0, 1);
			// The name starts 24 px past the icon's width, which leaves a 12 px gap after the icon
			// at x 12.
			name.setTextOffset(new PointF(icon.W() + 24, 0));
			name.setTextSize(TEXT_SIZE);
			part.addPartDrawable(name);

			DrawableText count = TextUtil.generate(part.R(), ctr.System());
			// Right-aligned count; a held count of 5 shows as "x5 ", and the trailing space keeps
			// it off the edge.
			count.setText("x" + m.getCt() + " ");
			count.setTextAlign(2, 1);
			count.setTextSize(TEXT_SIZE);
			part.addPartDrawable(count);

			// The row's key is the material itself, read back in onSelectedPart.
			part.setKey(m);
			rows.add(part);
		}
		show(rows);
	}

	/**
	 * Reloads from the database with the stored statuses, so the lowered count shows; selling the
	 * last unit of the last material takes the empty path and closes the list.
	 */
	private void reShowList() {
		showList(gStatus, pStatus);
	}

	public void hideList() {
		hide();
	}

	@Override
	protected void onSelectedPart(DrawableParts part) {
		if (part.getKey() == null) return;
		final GameDataMaterial m = (GameDataMaterial) part.getKey();
		// Read once and captured by the sell action, so the amount paid is the price shown in the
		// selector.
		final int price = m.getSignal().Sell();

		DrawableSelector dSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
		dSelector.addValue(MsgUtil.imgSelect(m.getModel()) + m.getName() + " x" + m.getCt(), Color.CYAN, true, null);
		dSelector.addValue(MsgUtil.imgSelect(SignalImage.COIN.Name()) + price + "まい", Color.WHITE, true, null);
		// Materials priced 0 (tickets, tools and the like) are not sold.
		if (price > 0) {
			dSelector.addValue(SELL_STR, Color.GREEN, false, new SelectorAction() {
				@Override
				void run() {
					// The sale is saved before the rebuild, so the reloaded rows show the new
					// count.
					sell(m, price);
					ctr.playSound(SignalAudioSound.SE_LEVELUP);
					reShowList();
				}
			});
		} else {
			dSelector.addValue(NO_SELL_STR, Color.GRAY, false, null);
		}
		dSelector.addValue(CANCEL_STR, new SelectorAction());
		ctrSelector.showSelector(dSelector);
	}

	/** One fewer of the material, price more coins; both saved. */
	private void sell(GameDataMaterial m, int price) {
		m.setCt(m.getCt() - 1);
		GameDatabase.saveGameDataMaterial(m, ctr.System(), ctr.Context());

		// Example: 120 coins plus a price of 15 gives 135, written to both the game status and the
		// on-screen status before saving.
		int coin = gStatus.getCoin() + price;
		gStatus.setCoin(coin);
		pStatus.setCoin(coin, ctr.System());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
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
