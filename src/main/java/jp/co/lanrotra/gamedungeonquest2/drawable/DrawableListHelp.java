/*
 * Shows a fixed help list with one row per TOPICS entry; tapping a row passes that entry's
 * explanation to showMessage.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * ヘルプ: 話題の一覧。行をタップするとその説明をメッセージで出す。
 */
public class DrawableListHelp extends DrawableList {
	private static final RectF AREA = new RectF(10, 200, 470, 600);

	private static final String NAME_STR = "ヘルプ";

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

		dName = addTitle(NAME_STR);
		// Cancel only hides the list; unlike the quest-equipment list, no callback is told.
		dCancel = addButton(SignalImage.BTN1, CANCEL_STR, 1, BUTTON_OFFSET, new DrawableListener() {
			@Override
			public void onMotionEnd() {
				hideList();
			}
		});
		setBackgroundEffect();
	}

	public void showList() {
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		// Row i is given index i, which onSelectedPart reads back from the key into TOPICS, e.g.
		// the third row shows TOPICS[2][1].
		for (int i = 0; i < TOPICS.length; ++i) {
			// The leading space indents the topic title inside its row.
			lists.add(createTextRow(" " + TOPICS[i][0], Color.WHITE, i));
		}
		show(lists);
	}

	public void hideList() {
		hide();
	}

	@Override
	public boolean tap(PointF p) {
		// A point taken by super.tap returns false; buttons, then rows, are tried only otherwise.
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
		// A row without a key shows no message.
		if (parts.getKey() == null) return;
		showMessage(TOPICS[(Integer) parts.getKey()][1]);
	}

	/**
	 * Nothing is undone when a row loses selection.
	 */
	@Override
	protected void onUnSelectedPart() {
	}
}
