package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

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
 * ヘルプ: 話題の一覧。行をタップするとその説明をメッセージで出す。
 */
public class DrawableListHelp extends DrawableList {
	private static final RectF AREA = new RectF(10, 200, 470, 600);
	private static final PointF NAME_OFFSET = new PointF(0, -80);
	private static final PointF CANCEL_OFFSET = new PointF(0, 60);
	private static final int TEXT_SIZE = 20;
	private static final int BG_COLOR = Color.argb(192, 0, 0, 0);

	private static final String NAME_STR = "ヘルプ";
	private static final String CANCEL_STR = "とじる";

	/** 話題と説明 */
	private static final String[][] TOPICS = {
		{"クエスト", "ちずのエリアをタッチするとクエストをえらべます。\nクエストにはAPがいります。APはじかんでもどります。"},
		{"パーティ", "パーティではなかまのならびや、そうび、スキルをかえられます。"},
		{"こうぎょう", "こうぎょうではそざいとコインでそうびをつくったり、つよくしたりできます。"},
		{"レイドボス", "ボスのしるしがでているエリアでレイドボスとたたかえます。\nかいさいしていないときはルナストーンでよびだせます。"},
		{"イベント", "イベントのあいだは、ちずにしるしがでます。\nほうしゅう3ばいのエリアもあります。"},
		{"ルナストーン", "ルナストーンでAPをかいふくしたり、ルナボーナスをつかったりできます。"},
		{"ひきつぎ", "あずけるとひきつぎコードがでます。\nべつのたんまつでうけとるをえらび、コードをいれるとデータがうつります。"},
	};

	private final DrawableText dName;
	private final DrawableText dCancel;

	public DrawableListHelp(RectF rect, SurfaceViewController ctr, SceneMgrController mgr, DrawableMessageController ctrMessage, DrawableSelectorController ctrSelector) {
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

	public void showList() {
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		for (int i = 0; i < TOPICS.length; ++i) {
			DrawableParts list = new DrawableParts(dListImageCache);
			DrawableText title = TextUtil.generate(list.R(), ctr.System());
			title.P(list.P());
			title.setText(" " + TOPICS[i][0]);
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
		String text = TOPICS[(Integer) parts.getKey()][1];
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
	protected void onUnSelectedPart() {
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
