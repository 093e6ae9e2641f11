/*
 * Sells stone packs through the IAB adapter. showList keeps the status objects and adds one row
 * per pack, keyed by the pack's index. A tap on a row starts the billing flow for that index's
 * product id. The billing listener then adds and saves the stones synchronously in
 * onHandlePurchase. It posts the result messages to the main looper from onConsume and onFail.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.iab.BillingFlowListener;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.adapter.IABAdapter;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * ルナストーンの販売: パックをタップすると IAB アダプタで購入フローを始める。
 * onHandlePurchase でパックの数を足して保存し (足せなければ例外を Billing に返し、Billing がやり直す)、
 * onConsume で完了を、onFail で失敗を知らせる。メッセージはフレーム処理の外から来ることがあるので、メインルーパーで出す。
 */
public class DrawableListStone extends DrawableList {
	private static final RectF AREA = new RectF(10, 200, 470, 600);

	private static final String NAME_STR = "ルナストーン";
	private static final String ROW_STR = " ルナストーン %dこ";
	private static final String MSG_DONE = "ルナストーンを%dこ てにいれました。";
	private static final String MSG_FAIL = "こうにゅうされませんでした。\nルナストーンはふえていません。";

	/** 商品IDとルナストーンの数 */
	private static final String[] PACK_IDS = {"luna_stone_1", "luna_stone_5", "luna_stone_12"};
	private static final int[] PACK_STONES = {1, 5, 12};

	private final DrawableText dName;
	private final DrawableText dCancel;
	/**
	 * The Handler is bound to the main looper so that billing callbacks arriving on other threads
	 * show their messages there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;

	public DrawableListStone(RectF rect, SurfaceViewController ctr, SceneMgrController mgr, DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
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

	public void showList(GameStatus gSt, DrawableStatus pSt) {
		// These references are kept for addStone, which runs later from the billing callback.
		// Calling showList again replaces them.
		gStatus = gSt;
		pStatus = pSt;
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		for (int i = 0; i < PACK_IDS.length; ++i) {
			// The row key is the Integer index i, which onSelectedPart casts back to look up the
			// product id.
			lists.add(createTextRow(String.format(ROW_STR, PACK_STONES[i]), Color.WHITE, i));
		}
		show(lists);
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
		if (parts.getKey() == null) return;
		IABAdapter iab = ctr.getIABAdapter();
		// Without an adapter no flow can start, so the failure message is shown at once.
		if (iab == null) {
			showMessage(MSG_FAIL);
			return;
		}
		iab.billingFlowStart(PACK_IDS[(Integer) parts.getKey()], billingListener);
	}

	@Override
	protected void onUnSelectedPart() {
	}

	private final BillingFlowListener billingListener = new BillingFlowListener() {
		@Override
		public void onFail(String message) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showMessage(MSG_FAIL);
				}
			});
		}

		@Override
		public void onHandlePurchase(String sku) {
			// This runs on the billing thread and is not posted. Any IllegalStateException from
			// addStone propagates to the caller.
			addStone(sku);
		}

		@Override
		public void onConsume(final String sku) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A sku that matches no pack gives -1, and then no message is shown.
					int i = findPack(sku);
					if (i >= 0) showMessage(String.format(MSG_DONE, PACK_STONES[i]));
				}
			});
		}
	};

	/**
	 * A linear search returns the pack index for a product id, or -1 when the id matches none.
	 */
	private static int findPack(String sku) {
		for (int i = 0; i < PACK_IDS.length; ++i) {
			if (PACK_IDS[i].equals(sku)) return i;
		}
		return -1;
	}

	/**
	 * 購入されたパックのルナストーンを足して保存。足せないときは IllegalStateException
	 */
	private void addStone(String sku) {
		int i = findPack(sku);
		// With an unknown sku or no stored status, nothing can be added, so the method throws
		// instead of saving.
		if (i < 0 || gStatus == null) throw new IllegalStateException("no stones to add for " + sku);
		// For example, 3 stones plus the luna_stone_5 pack gives 8. The in-memory status, the
		// status bar and the database all receive that total.
		int stone = gStatus.getStone() + PACK_STONES[i];
		gStatus.setStone(stone);
		if (pStatus != null) {
			pStatus.setStone(stone, ctr.System());
		}
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}
}
