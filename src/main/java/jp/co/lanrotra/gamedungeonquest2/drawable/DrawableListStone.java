package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.iab.BillingFlowListener;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.adapter.IABAdapter;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * ルナストーンの販売: パックをタップすると IAB アダプタで購入フローを始める。
 * onHandlePurchase でパックの数を足して保存し、onConsume で完了を、onFail で失敗を知らせる。
 * 課金のコールバックはフレーム処理の外から来ることがあるので、メインルーパーで処理する。
 */
public class DrawableListStone extends DrawableList {
	private static final RectF AREA = new RectF(10, 200, 470, 600);
	private static final PointF NAME_OFFSET = new PointF(0, -80);
	private static final PointF CANCEL_OFFSET = new PointF(0, 60);
	private static final int TEXT_SIZE = 20;
	private static final int BG_COLOR = Color.argb(192, 0, 0, 0);

	private static final String NAME_STR = "ルナストーン";
	private static final String CANCEL_STR = "とじる";
	private static final String ROW_STR = " ルナストーン %dこ";
	private static final String MSG_DONE = "ルナストーンを%dこ てにいれました。";
	private static final String MSG_FAIL = "こうにゅうされませんでした。\nルナストーンはふえていません。";

	/** 商品IDとルナストーンの数 */
	public static final String[] PACK_IDS = {"luna_stone_1", "luna_stone_5", "luna_stone_12"};
	public static final int[] PACK_STONES = {1, 5, 12};

	private final DrawableText dName;
	private final DrawableText dCancel;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private GameStatus gStatus = null;
	private DrawableStatus pStatus = null;

	public DrawableListStone(RectF rect, SurfaceViewController ctr, SceneMgrController mgr, DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
		super(SignalImage.LIST_SMALL, rect, AREA, ctr, mgr, ctrMessage, ctrSelector);

		dName = TextUtil.generate(SignalImage.LIST_SMALL, ctr.System());
		dName.P(MyCalc.add(MyCalc.centerTop(dName.R(), area), NAME_OFFSET));
		dName.setText(NAME_STR);
		dName.setTextAlign(1, 1);
		dName.setTextSize(TEXT_SIZE);

		dCancel = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dCancel.P(MyCalc.add(MyCalc.centerBottom(dCancel.R(), area), CANCEL_OFFSET));
		dCancel.setText(CANCEL_STR);
		dCancel.setTextAlign(1, 1);
		dCancel.setTextSize(TEXT_SIZE);

		DrawableColorEffect ef = new DrawableColorEffect();
		ef.setColor(BG_COLOR);
		setEffect(ef);
	}

	public void showList(GameStatus gSt, DrawableStatus pSt) {
		gStatus = gSt;
		pStatus = pSt;
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		for (int i = 0; i < PACK_IDS.length; ++i) {
			DrawableParts list = new DrawableParts(dListImageCache);
			DrawableText title = TextUtil.generate(list.R(), ctr.System());
			title.P(list.P());
			title.setText(String.format(ROW_STR, PACK_STONES[i]));
			title.setTextAlign(0, 1);
			title.setTextSize(TEXT_SIZE);
			list.addPartDrawable(title);
			list.setKey(i);
			lists.add(list);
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
		if (dCancel.collision(p)) {
			tapOnDrawable(dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					hideList();
				}
			});
			return true;
		}
		return tapOnParts(p);
	}

	@Override
	protected void onSelectedPart(DrawableParts parts) {
		if (parts.getKey() == null) return;
		IABAdapter iab = ctr.getIABAdapter();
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
		public void onHandlePurchase(final String sku) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					addStone(sku);
				}
			});
		}

		@Override
		public void onConsume(final String sku) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					int i = findPack(sku);
					if (i >= 0) showMessage(String.format(MSG_DONE, PACK_STONES[i]));
				}
			});
		}
	};

	private static int findPack(String sku) {
		for (int i = 0; i < PACK_IDS.length; ++i) {
			if (PACK_IDS[i].equals(sku)) return i;
		}
		return -1;
	}

	/**
	 * 購入されたパックのルナストーンを足して保存
	 */
	private void addStone(String sku) {
		int i = findPack(sku);
		if (i < 0 || gStatus == null) return;
		int stone = gStatus.getStone() + PACK_STONES[i];
		gStatus.setStone(stone);
		if (pStatus != null) {
			pStatus.setStone(stone, ctr.System());
		}
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}

	private void showMessage(String text) {
		ctrMessage.showMsg(new DrawableMessage(ctr.Window().R(), text, ctr.System()), new DrawableMessageListener() {
			@Override
			public void onTap() {
			}

			@Override
			public void onTapToMsgEnd() {
				unselectPart();
				ctrMessage.hideMsg();
			}
		});
	}

	@Override
	public void update() {
		super.update();
		dName.update();
		dCancel.update();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		dName.draw(canvas);
		dCancel.draw(canvas);
	}

	@Override
	public void clear() {
		super.clear();
		dName.clear();
		dCancel.clear();
	}
}
