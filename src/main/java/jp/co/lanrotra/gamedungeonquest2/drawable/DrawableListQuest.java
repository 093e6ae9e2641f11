/*
 * Builds and runs the quest picker for one area. showList gathers the area's quests plus any
 * online-event quests for that area, sorts them by descending id and turns each into a row of text
 * and icons. It hands the rows to the parent list and builds a separate notice panel. Ids of 10000
 * and up become raid rows, 1000 to 9999 become event or tec quest rows, and lower ids become
 * normal quest rows. The event maps, frontier material fields and special flags filled by showList
 * are read later by onSelectedPart and the listener classes, so showList must run before any
 * selection. Picking a row either changes scene or opens a message whose listener may offer to
 * spend a stone; spending one on a closed raid reopens its event and rebuilds the list.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.game.GameIcon;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.GameQuest;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.enemy.GameEnemys;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGameRaid;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImageType;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * <p>クエスト選択リスト</p>
 *
 */
public class DrawableListQuest extends DrawableList
{
	// ---------------------------------------------------
	// 定数

	/** リストサイズ */
	private static final RectF AREA = new RectF(10, 200, 470, 600);

	/** キャンセルオフセット */
	private static final PointF CANCEL_OFFSET = new PointF(0, 60);

	/** テキストサイズ */
	private static final int TEXT_SIZE = 20;

	/** 背景色 */
	private static final int BG_COLOR = Color.argb(192, 0, 0, 0);

	// 選択肢
	private static final String SELECTOR_USE_STONE_AC = "ルナストーンをつかう のこり%dこ";
	private static final String SELECTOR_USE_STONE_DC = "つかわない";
	private static final String CANCEL_STR = "とじる";


	// ---------------------------------------------------
	// 変数

	/** 現在のエリアID */
	private int pAreaId = 0;

	/** ゲームステータス */
	private GameStatus gStatus = null;

	/** システムステータス */
	private DrawableStatus pStatus = null;

	/** オンラインイベント */
	private GameOnlineEvent gOnlineEvent = null;

	/** キャンセルボタン */
	private DrawableText dCancel = null;

	/** お知らせ */
	private DrawableParts pNotice = null;

	/** フロンティアの必要な素材 */
	private SignalMaterial frontierMaterialSignal = null;

	/** フロンティアの必要な素材 */
	private GameDataMaterial frontierMaterialData = null;

	/** フロンティアの挑戦回数 */
	private int frontierMaterialCt = 0;

	/** オンラインイベントの開催状況 */
	private SparseIntArray onlineEventStatus = null;

	/** オンラインイベントの開催状況TEXT */
	private SparseArray<String> onlineEventRemainTimeStr = null;

	/** ソウル3倍対象のレイド戦クエストID */
	private int onlineSpecialRaidQuestId = 0;

	/** オンライン3倍イベント中かどうか */
	private boolean isSpecial = false;


	// ---------------------------------------------------
	// コンストラクタ/デストラクタ

	/**
	 * コンストラクタ
	 * @param area 表示エリア
	 * @param ctr コントローラ
	 * @param mgr シーン管理
	 * @param msgCtr メッセージ
	 * @param selectCtr 選択肢
	 */
	public DrawableListQuest(RectF area, SurfaceViewController ctr, SceneMgrController mgr, DrawableMessageController msgCtr, DrawableSelectorController selectCtr)
	{
		// The parent receives both the caller's area and the fixed AREA rectangle; the cancel
		// button below is placed from the area field the parent keeps.
		super(SignalImage.LIST_SMALL, area, AREA, ctr, mgr, msgCtr, selectCtr);

		// 選択肢
		DrawableText d = TextUtil.generate(SignalImage.BTN1, ctr.System());
		// The cancel button goes at the bottom centre of that area, then 60 px further down by
		// CANCEL_OFFSET.
		d.P(MyCalc.add(MyCalc.centerBottom(d.R(), super.area), CANCEL_OFFSET));
		d.setText(CANCEL_STR);
		d.setTextAlign(1, 1);
		d.setTextSize(TEXT_SIZE);
		
		dCancel = d;

		// 背景色
		DrawableColorEffect ef = new DrawableColorEffect();
		// BG_COLOR is black at alpha 192 of 255, so the list backdrop is about three quarters
		// opaque.
		ef.setColor(BG_COLOR);
		setEffect(ef);
	}


	// ---------------------------------------------------
	// リストメイン

	/**
	 * リストの表示
	 * @param pAreaId 現在のエリアID
	 * @param gSt ゲームステータス
	 * @param pSt システムステータス
	 * @param gOnlineEv オンラインイベント
	 */
	public void showList(int pAreaId, GameStatus gSt, DrawableStatus pSt, GameOnlineEvent gOnlineEv)
	{
		// Every argument is stored so reShowList can rebuild the same list after a raid is
		// reopened with a stone.
		this.pAreaId = pAreaId;

		gStatus = gSt;
		pStatus = pSt;

		gOnlineEvent = gOnlineEv;

		// オンラインイベントクエストをリストに追加
		List<SignalQuest> qList = SignalQuest.findByArea(pAreaId);

		// Both maps are recreated on each call, so a rebuild drops the previous entries;
		// onSelectedPart reads them by quest id.
		onlineSpecialRaidQuestId = GameSharedPreferences.loadSpecialRaid(ctr.Context());
		onlineEventStatus = new SparseIntArray();
		onlineEventRemainTimeStr = new SparseArray<String>();

		// Events store a closed raid's area as its bitwise complement, so the check decodes it
		// first: area 3 stored as -4 gives ~(-4) = 3 and still matches. onlineEventStatus keeps
		// the raw value, so a negative entry later means the raid is not being held.
		for (GameDataOnlineEvent gOnlineEvData : gOnlineEvent.getEnableEventList(gStatus.getProgressArea(), gStatus.getProgressQuest())) {
			// エリア不一致のイベントは対象外
			if (pAreaId != (gOnlineEvData.getArea() < 0 ? ~gOnlineEvData.getArea() : gOnlineEvData.getArea())) {
				continue;
			}
			// イベントが一致するクエストを取得
			SignalQuest sQuest = SignalQuest.findById(gOnlineEvData.getQuestId());
			// An event whose quest id is unknown adds no row and no status entry.
			if (sQuest != null) {
				qList.add(sQuest);
				onlineEventStatus.append(gOnlineEvData.getQuestId(), gOnlineEvData.getArea());
				onlineEventRemainTimeStr.append(gOnlineEvData.getQuestId(), gOnlineEvData.getRemainTimeStr());
			}
		}

		// Subtracting o1 from o2 puts higher ids first, so raid rows lead, then event quests, then
		// normal quests; ids 10001, 1005 and 12 come out in that order.
		Collections.sort(qList, new Comparator<SignalQuest>() {
			public int compare(SignalQuest o1, SignalQuest o2) {
				return o2.Id() - o1.Id();
			}
		});

		// 3倍イベント
		isSpecial = pAreaId == GameSharedPreferences.loadSpecialArea(ctr.Context());

		// Event 99999 only supplies the remaining-time suffix for the triple-reward label; when it
		// is absent the suffix is empty.
		GameDataOnlineEvent gSpecialOnlineEvData = gOnlineEvent.getEvent(99999);
		String specialStr = "";
		if (gSpecialOnlineEvData != null) {
			specialStr = gSpecialOnlineEvData.getRemainTimeStr(" あと");
		}

		// パーツ配列に変換
		DrawableParts list = null;
		DrawableText title = null;
		DrawableText lvTxt = null;
		float lvPx = 0;
		DrawableText remTitle = null;
		DrawableText ap = null;
		DrawableText raidBossTitle = null;
		DrawableText specialReward = null;
		DrawableText rewardMaterial = null;
		DrawableText rewardMaterialCt = null;
		List<DrawableParts> lists = new ArrayList<DrawableParts>();
		// A pass may end early through continue; the row built so far is then dropped, because
		// rows are only added to lists at the end of the loop.
		for (SignalQuest q : qList) {

			// プログレスを超えるクエストは表示しない
			if (
					   pAreaId == gStatus.getProgressArea()
					&& q.Quest() > gStatus.getProgressQuest()
			   )
			{
				// The filter applies only in the player's current progress area; quests in other
				// areas are not filtered by quest number.
				continue;
			}

			// リストパーツを作成
			list = new DrawableParts(dListImageCache);

			// クエスト名を設定
			title = TextUtil.generate(list.R(), ctr.System());
			title.P(list.P());
			title.setText(" " + q.Name());
			title.setTextAlign(0, 1);
			title.setTextSize(TEXT_SIZE);
			list.addPartDrawable(title);

			// タイプ画像を設定
			lvPx = 0;
			// Type icons are laid left to right from the row origin. lvPx ends as their total
			// width and becomes the level text's x offset, so the level always starts right after
			// the last icon.
			for (Drawable t : getTypeDrawables(q, gStatus)) {
				t.P(MyCalc.addX(list.P(), lvPx));
				lvPx += t.W();
				list.addPartDrawable(t);
			}

			// レベルを設定
			int clearLv = q.Lv();
			if (q.isTecQuest()) {
				// 匠のクエストはクリア回数に応じてレベルアップ
				int levelUp = GameSharedPreferences.loadTecQuestCount(q.Id(), ctr.Context());
				// Example: base level 20 with 3 recorded clears is shown as てきLV23.
				clearLv += levelUp;
			}
			lvTxt = TextUtil.generate(list.R(), ctr.System());
			lvTxt.setText(" てきLV" + clearLv + " ");
			lvTxt.setTextAlign(0, 0);
			lvTxt.setTextOffset(new PointF(lvPx, 0));
			lvTxt.setTextSize(TEXT_SIZE);
			lvTxt.setTextColor(Color.YELLOW);
			list.addPartDrawable(lvTxt);

			// The row kind is chosen by id range, checked from the highest bound down, so each id
			// lands in exactly one branch.
			if (q.Id() >= 10000) {
				// RAID BOSS戦
				int eventArea = onlineEventStatus.get(q.Id());
				if (eventArea < 0) {
					// 開催外
					title.setTextColor(Color.GRAY);
					raidBossTitle = TextUtil.generate(list.R(), ctr.System());
					raidBossTitle.P(list.P());
					raidBossTitle.setText(onlineEventRemainTimeStr.get(q.Id()));
					raidBossTitle.setTextColor(Color.RED);
					raidBossTitle.setTextAlign(2, 1);
					raidBossTitle.setTextSize(TEXT_SIZE);
					list.addPartDrawable(raidBossTitle);

				} else {
					raidBossTitle = TextUtil.generate(list.R(), ctr.System());
					raidBossTitle.P(list.P());
					raidBossTitle.setText("RAIDBOSS ");
					raidBossTitle.setTextColor(Color.RED);
					raidBossTitle.setTextAlign(2, 1);
					raidBossTitle.setTextSize(TEXT_SIZE);
					list.addPartDrawable(raidBossTitle);
				}
				// ソウル3ばい
				if (q.Id() == onlineSpecialRaidQuestId) {
					specialReward = TextUtil.generate(list.R(), ctr.System());
					specialReward.P(list.P());
					specialReward.setText("ソウル3ばい ");
					specialReward.setTextColor(Color.rgb(230, 180, 34));
					specialReward.setTextAlign(2, 2);
					specialReward.setTextOffset(new PointF(0, -10));
					specialReward.setTextSize(TEXT_SIZE);
					list.addPartDrawable(specialReward);
				}

			} else if (q.Id() >= 1000) {
				// 匠のクエスト
				rewardMaterial = TextUtil.generate(list.R(), ctr.System());
				rewardMaterial.P(list.P());
				// Tec quests show no text here. Other quests in this range show the event's
				// remaining time; SparseArray.get gives null when the id has no entry.
				rewardMaterial.setText(q.isTecQuest() ? "" : onlineEventRemainTimeStr.get(q.Id()));
				rewardMaterial.setTextColor(Color.YELLOW);
				rewardMaterial.setTextAlign(2, 1);
				rewardMaterial.setTextSize(TEXT_SIZE);
				list.addPartDrawable(rewardMaterial);

				// Quest number 10 is treated as a frontier quest: the reward text is re-aligned
				// and shifted 10 px up, and the material icon and count are added.
				if (q.Quest() == 10) {
					rewardMaterial.setTextAlign(2, 2);
					rewardMaterial.setTextOffset(new PointF(0, -10));

					SignalMaterial sMaterial = GameQuest.getFrontierMaterialSignal(q);
					GameDataMaterial gDataMat = GameDatabase.loadGameDataMaterial(sMaterial.Id(), ctr.System(), ctr.Context());
					int ct = gDataMat == null ? 0 : gDataMat.getCt();

					// 素材が無い場合はリストに表示しない
					if (gDataMat == null || gDataMat.getCt() <= 0) {
						// Here a missing or zero material stock removes the row, so onSelectedPart
						// is never reached for it.
						continue;
					}

					// 素材の個数を設定
					GameIcon gIcon = (GameIcon)ctr.System().data().getCache("GAME_ICON_KEY");
					Drawable dIcon = gIcon.get(sMaterial.Model(), ctr.System());
					// The icon's left edge sits 104 px in from the row's right edge and is centred
					// vertically; a 64 px row with a 32 px icon gives a y offset of 16. The count
					// text starts 8 px right of the icon.
					dIcon.P(MyCalc.add(list.P(), new PointF(list.W() - 104, (list.H() - dIcon.H()) / 2)));
					list.addPartDrawable(dIcon);
					rewardMaterialCt = TextUtil.generate(list.R(), ctr.System());
					rewardMaterialCt.P(MyCalc.addX(dIcon.P(), dIcon.W() + 8));
					rewardMaterialCt.setText("x" + ct + " ");
					rewardMaterialCt.setTextAlign(0, 0);
					rewardMaterialCt.setTextSize(TEXT_SIZE);
					list.addPartDrawable(rewardMaterialCt);
				}
				// ほうしゅう3ばい
				if (isSpecial) {
					specialReward = TextUtil.generate(list.R(), ctr.System());
					specialReward.P(list.P());
					specialReward.setText("ほうしゅう3ばい " + specialStr);
					specialReward.setTextColor(Color.rgb(230, 180, 34));
					specialReward.setTextAlign(2, 2);
					specialReward.setTextOffset(new PointF(0, -10));
					specialReward.setTextSize(TEXT_SIZE);
					list.addPartDrawable(specialReward);
				}

			} else {
				// 通常クエスト
				// クリア状況を設定
				if (q.Quest() != 10) {
					remTitle = TextUtil.generate(list.R(), ctr.System());
					remTitle.P(list.P());
					if (!gStatus.isNew(q)) {
						remTitle.setText("CLEARED ");
						remTitle.setTextColor(Color.GREEN);
					} else {
						remTitle.setText((gStatus.getProgressNoFor(q) + 1) + "/5 ");
					}
					remTitle.setTextAlign(2, 1);
					remTitle.setTextSize(TEXT_SIZE);
					list.addPartDrawable(remTitle);

				} else {
					// フロンティア
					frontierMaterialSignal = GameQuest.getFrontierMaterialSignal(q);
					frontierMaterialData = GameDatabase.loadGameDataMaterial(frontierMaterialSignal.Id(), ctr.System(), ctr.Context());
					frontierMaterialCt = frontierMaterialData == null ? 0 : frontierMaterialData.getCt();

					// 素材の個数を設定
					GameIcon gIcon = (GameIcon)ctr.System().data().getCache("GAME_ICON_KEY");
					Drawable dIcon = gIcon.get(frontierMaterialSignal.Model(), ctr.System());
					dIcon.P(MyCalc.add(list.P(), new PointF(list.W() - 104, (list.H() - dIcon.H()) / 2)));
					list.addPartDrawable(dIcon);
					rewardMaterialCt = TextUtil.generate(list.R(), ctr.System());
					rewardMaterialCt.P(MyCalc.addX(dIcon.P(), dIcon.W() + 8));
					rewardMaterialCt.setText("x" + frontierMaterialCt + " ");
					rewardMaterialCt.setTextAlign(0, 0);
					rewardMaterialCt.setTextSize(TEXT_SIZE);
					list.addPartDrawable(rewardMaterialCt);
				}
				// ほうしゅう3ばい
				if (isSpecial) {
					specialReward = TextUtil.generate(list.R(), ctr.System());
					specialReward.P(list.P());
					specialReward.setText("ほうしゅう3ばい " + specialStr);
					specialReward.setTextColor(Color.rgb(230, 180, 34));
					specialReward.setTextAlign(2, 2);
					specialReward.setTextOffset(new PointF(0, -10));
					specialReward.setTextSize(TEXT_SIZE);
					list.addPartDrawable(specialReward);
				}
			}

			// ap
			ap = TextUtil.generate(list.R(), ctr.System());
			// Every row that passes the filters ends with its AP cost. The SignalQuest itself is
			// stored as the row key that onSelectedPart reads back.
			ap.setText("AP" + q.Apcost() + " ");
			ap.setTextAlign(2, 0);
			ap.setTextSize(TEXT_SIZE);
			ap.setTextColor(Color.YELLOW);
			list.addPartDrawable(ap);
			list.setKey(q);

			// 値を設定
			lists.add(list);
		}

		// 表示
		show(lists);

		// お知らせの表示
		List<GameDataOnlineEvent> notice = gOnlineEvent.getNoticeList();
		// The notice panel is replaced only when a notice list exists; with null, any earlier
		// panel stays and keeps drawing.
		if (notice != null) {
			pNotice = new DrawableParts(AREA);
			DrawableText text = null;
			// The first text band starts 32 px tall, centred on the list's top edge.
			RectF textArea = new RectF(AREA.left, AREA.top - 16, AREA.right, AREA.top + 16);
			// Unlike the quest loop, the stored area is compared without decoding, so only notices
			// whose area equals pAreaId exactly are shown.
			for (GameDataOnlineEvent gOnlineEventSignal : notice) {
				// 不対象エリアは表示しない
				if (pAreaId != gOnlineEventSignal.getArea()) {
					continue;
				}
				// 進行状況で開放されていない場合は表示しない
				if (!gOnlineEventSignal.isEnableProgress(gStatus.getProgressArea(), gStatus.getProgressQuest())) {
					continue;
				}

				// 必要な場合は表示
				SignalQuest sQuest = SignalQuest.findById(gOnlineEventSignal.getQuestId());
				if (sQuest == null) {
					continue;
				}

				// Each notice moves the band up, top by 22 and bottom by 16. From 184..216 the
				// first band is 162..200 and the second 140..184, each 6 px taller than the last.
				textArea.top -= 22;
				textArea.bottom -= 16;
				text = TextUtil.generate(textArea, ctr.System());
				text.setText(sQuest.Name() + gOnlineEventSignal.getRemainTimeStr("/あと"));
				text.setTextSize(16);
				text.setTextAlign(0, 1);
				text.setTextColor(Color.GRAY);
				pNotice.addPartDrawable(text);
			}
		}
	}

	/**
	 * Re-runs showList with the values stored by the last call; used after a stone reopens a raid.
	 */
	private void reShowList()
	{
		showList(pAreaId, gStatus, pStatus, gOnlineEvent);
	}

	/**
	 * Collects at most one icon each for enemy types 0, 1 and 2, scanning the quest's regular
	 * enemies and then, when gStatus reports a boss, its boss enemies. Scanning stops once all
	 * three are found. The result is always ordered type 0, 1, 2 whatever order the enemies appear
	 * in; other type values add nothing.
	 */
	private List<Drawable> getTypeDrawables(SignalQuest q, GameStatus gStatus)
	{
		List<Drawable> results = new ArrayList<Drawable>();
		Drawable dTp1 = null;
		Drawable dTp2 = null;
		Drawable dTp3 = null;

		// 雑魚敵IDリスト
		int[] enemys = GameEnemys.getEnemys(q, false);
		SignalActorModel m = null;
		for (int e : enemys) {
			if (dTp1 != null && dTp2 != null && dTp3 != null) {
				break;
			}
			m = SignalActorModel.findByID(e);
			if (dTp1 == null && m.Type() == 0) {
				dTp1 = getTypeDrawable(0);

			} else if (dTp2 == null && m.Type() == 1) {
				dTp2 = getTypeDrawable(1);

			} else if (dTp3 == null && m.Type() == 2) {
				dTp3 = getTypeDrawable(2);
			}
		}

		// ボスIDリスト
		if (gStatus.isBoss(q)) {
			enemys = GameEnemys.getEnemys(q, true);
			for (int e : enemys) {
				if (dTp1 != null && dTp2 != null && dTp3 != null) {
					break;
				}
				m = SignalActorModel.findByID(e);
				if (dTp1 == null && m.Type() == 0) {
					dTp1 = getTypeDrawable(0);

				} else if (dTp2 == null && m.Type() == 1) {
					dTp2 = getTypeDrawable(1);

				} else if (dTp3 == null && m.Type() == 2) {
					dTp3 = getTypeDrawable(2);
				}
			}
		}

		if (dTp1 != null) {
			results.add(dTp1);
		}
		if (dTp2 != null) {
			results.add(dTp2);
		}
		if (dTp3 != null) {
			results.add(dTp3);
		}

		return results;
	}

	/**
	 * 属性アイコン
	 * @param type 属性(0〜2)
	 * @return アイコン、該当しない属性はnull
	 */
	private Drawable getTypeDrawable(int type)
	{
		Drawable d = null;
		// Icons come from the shared GameIcon cache stored under GAME_ICON_KEY.
		GameIcon gIcon = (GameIcon)ctr.Data().getCache("GAME_ICON_KEY");
		switch (type) {
		case 0:
			d = gIcon.get(SignalImageType.TYPE1_S.Name(), ctr.System());
			break;
		case 1:
			d = gIcon.get(SignalImageType.TYPE2_S.Name(), ctr.System());
			break;
		case 2:
			d = gIcon.get(SignalImageType.TYPE3_S.Name(), ctr.System());
			break;
		default:
			break;
		}
		return d;
	}

	/**
	 * 非表示にする
	 */
	public void hideList()
	{
		// Also runs as the cancel button's end-of-motion action.
		hide();
	}

	@Override
	public void clear()
	{
		if (dCancel != null) {
			dCancel.clear();
		}
	}


	// ---------------------------------------------------
	// イベントリスナ(override)

	@Override
	public boolean tap(PointF eventPos)
	{
		// 親イベントリスナー
		if (super.tap(eventPos)) {
			// When the parent reports the tap handled, this returns false without testing the
			// cancel button or rows. The cancel button is tested before the rows.
			return false;
		}

		// タップイベント
		if (tapOnCancel(eventPos)) return true;
		if (tapOnParts(eventPos)) return true;

		return false;
	}

	/**
	 * キャンセルをタップした場合のイベントリスナ
	 * @param eventPos タップ位置
	 * @return キャンセルをタップした場合はtrue
	 */
	private boolean tapOnCancel(PointF eventPos)
	{
		if (dCancel == null) return false;

		if (dCancel.collision(eventPos)) {
			// The hide runs from onMotionEnd, so the list stays visible until the button's tap
			// motion finishes.
			tapOnDrawable(dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					hideList();
				}
			});
			return true;
		}

		return false;
	}

	@Override
	protected void onSelectedPart(DrawableParts parts)
	{
		// キー情報が無い場合は処理しない
		if (parts.getKey() == null) return;

		// The key is the SignalQuest set on each row in showList.
		SignalQuest signal = (SignalQuest)parts.getKey();

		// Checks run in a fixed order: a closed raid first, then an AP cost above the maximum AP,
		// then one above current AP. A closed raid therefore always shows its wait message, even
		// when AP is also short.
		if (
				   signal.Id() >= 10000
				&& onlineEventStatus.get(signal.Id()) < 0) {
			// 開催中でないraid bossのメッセージを表示
			ctrMessage.showMsg(
					MsgUtil.generateRaidBossWaitTime(onlineEventRemainTimeStr.get(signal.Id()), ctr.Window().R(), ctr.System()),
					new RaidBossWaitTimeMessageListener(signal.Id())
			);

		} else if (signal.Apcost() > gStatus.getMaxAp()) {
			// 最大AP以上の場合は不足メッセージを表示
			ctrMessage.showMsg(
					MsgUtil.generateShortageLV(ctr.Window().R(), ctr.System()),
					new ShortageLVMessageListener()
			);

		} else if (signal.Apcost() > gStatus.getAp()) {
			// AP不足の場合は不足メッセージを表示
			ctrMessage.showMsg(
					MsgUtil.generateShortageAP(ctr.Window().R(), ctr.System()),
					new ShortageAPMessageListener()
			);

		} else {
			// 問題無い場合はクエストへ遷移
			if (signal.Id() >= 10000) {
				// ボス戦
				// 初めてのボス戦の場合は説明を表示
				if (GameSharedPreferences.loadFlag(1, ctr.Context()) == 0) {
					// The flag is saved before the guide is shown, so the guide appears once. This
					// tap only shows the guide; the player must pick the raid again to start it.
					GameSharedPreferences.saveFlag(1, 1, ctr.Context());
					// レイドボス戦ガイドを表示
					ctrMessage.showMsg(
							MsgUtil.generateRaidGuide(ctr.Window().R(), ctr.System()),
							new RaidGuideMessageListener()
					);

				} else {
					// シーンをクエストシーンへ変更
					SceneGameRaid scene = new SceneGameRaid(ctr, mgr, framerateCtr, signal, signal.Id() == onlineSpecialRaidQuestId);
					// The triple flag is true only for the raid id saved as the special raid.
					mgr.setScene(scene);
				}

			} else if (
					signal.Id() < 1000
					&& signal.Quest() == 10
					&& frontierMaterialCt <= 0
			) {
				// フロンティアだけど挑戦回数が足りない場合はメッセージを表示
				ctrMessage.showMsg(
					MsgUtil.generateFrontierDenied(frontierMaterialSignal, ctr.Window().R(), ctr.System()),
					new FrontierDeniedMessageListener()
				);

			} else {
				// シーンをクエストシーンへ変更
				SceneGame scene = new SceneGame(ctr, mgr, framerateCtr, signal, isSpecial);
				// Event quests and normal quests, including frontiers with stock, start SceneGame
				// with the area-wide isSpecial flag.
				mgr.setScene(scene);
			}
		}
	}

	@Override
	protected void onUnSelectedPart() {}

	@Override
	public void drag(PointF prev, PointF now, boolean isFirst, boolean isLast)
	{
		// 親イベントリスナー
		super.drag(prev, now, isFirst, isLast);
	}

	// ---------------------------------------------------
	// フレーム処理

	@Override
	public void update()
	{
		// The parent runs first, then the cancel button and notice panel; draw keeps the same
		// order, so the button and notices are painted over the list.
		super.update();

		if (dCancel != null) {
			dCancel.update();
		}
		if (pNotice != null) {
			pNotice.update();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		// 親の描画
		super.draw(canvas);

		// 自身の描画
		if (dCancel != null) {
			dCancel.draw(canvas);
		}
		if (pNotice != null) {
			pNotice.draw(canvas);
		}
	}


	// ---------------------------------------------------
	// メッセージリスナー

	/**
	 * レベル不足メッセージリスナー
	 */
	private class ShortageLVMessageListener implements DrawableMessageListener
	{
		@Override
		public void onTapToMsgEnd() {
			// Clears the row selection and closes the message; nothing else follows.
			unselectPart();
			ctrMessage.hideMsg();
		}

		@Override
		public void onTap() {}
	}


	/**
	 * AP不足メッセージリスナー
	 */
	private class ShortageAPMessageListener implements DrawableMessageListener
	{
		@Override
		public void onTapToMsgEnd() {
			// After the AP message closes, a stone selector is offered only when the player has
			// stones; with none, nothing more is shown.
			unselectPart();
			ctrMessage.hideMsg();

			// ルナストーンの利用確認
			if (gStatus.getStone() > 0) {
				DrawableSelector select = new DrawableSelector(ctr.Window().R(), ctr.System());
				// The option text shows the count before spending, for example 5 when five stones
				// remain.
				select.addValue(String.format(SELECTOR_USE_STONE_AC, gStatus.getStone()), new UseStoneACSelectorListener());
				select.addValue(SELECTOR_USE_STONE_DC, new UseStoneDCSelectorListener());
				ctrSelector.showSelector(select);
			}
		}

		@Override
		public void onTap() {}
	}


	/**
	 * レイドボス戦ガイドメッセージリスナー
	 */
	private class RaidGuideMessageListener implements DrawableMessageListener
	{
		@Override
		public void onTapToMsgEnd() {
			unselectPart();
			ctrMessage.hideMsg();
		}

		@Override
		public void onTap() {}
	}


	private class RaidBossWaitTimeMessageListener implements DrawableMessageListener
	{
		/**
		 * The raid id carried from the tapped row, so the accept option can reopen that event.
		 */
		private final int QuestId;

		public RaidBossWaitTimeMessageListener(int questId) {
			super();
			QuestId = questId;
		}

		@Override
		public void onTapToMsgEnd() {
			unselectPart();
			ctrMessage.hideMsg();

			// ルナストーンの利用確認
			if (gStatus.getStone() > 0) {
				DrawableSelector select = new DrawableSelector(ctr.Window().R(), ctr.System());
				// Same selector as the AP case, but accepting reopens the raid instead of
				// refilling AP.
				select.addValue(String.format(SELECTOR_USE_STONE_AC, gStatus.getStone()), new UseStoneForRaidACSelectorListener(QuestId));
				select.addValue(SELECTOR_USE_STONE_DC, new UseStoneForRaidDCSelectorListener());
				ctrSelector.showSelector(select);
			}
		}

		@Override
		public void onTap() {}
	}


	/**
	 * フロンティア開放不可通知リスナ
	 *
	 */
	private class FrontierDeniedMessageListener implements DrawableMessageListener
	{
		@Override
		public void onTapToMsgEnd() {
			unselectPart();
			ctrMessage.hideMsg();
		}

		@Override
		public void onTap() {}
	}


	// ---------------------------------------------------
	// セレクターリスナー

	/**
	 * ルナストーン利用確認リスナ
	 *
	 */
	private class UseStoneACSelectorListener implements DrawableSelectorListener
	{

		@Override
		public void onTap() {
			ctrSelector.hideSelector();
			ctr.playSound(SignalAudioSound.SE_LEVELUP);
			// Spending a stone here refills AP; the list is not rebuilt because no row's content
			// depends on current AP.
			saveUseStone();
		}
	}


	/**
	 * ルナストーン利用しない確認リスナ
	 *
	 */
	private class UseStoneDCSelectorListener implements DrawableSelectorListener
	{

		@Override
		public void onTap() {
			ctrSelector.hideSelector();
		}
	}


	private class UseStoneForRaidACSelectorListener implements DrawableSelectorListener
	{
		private final int QuestId;

		public UseStoneForRaidACSelectorListener(int questId) {
			super();
			QuestId = questId;
		}

		@Override
		public void onTap() {
			ctrSelector.hideSelector();
			ctr.playSound(SignalAudioSound.SE_LEVELUP);
			saveUseStoneForRaid(QuestId);
			// reShowList rebuilds all rows, so the reopened raid loses its wait-time text and can
			// be entered.
			reShowList();
		}
	}


	/**
	 * ルナストーン利用しない確認リスナ(レイド)
	 *
	 */
	private class UseStoneForRaidDCSelectorListener implements DrawableSelectorListener
	{

		@Override
		public void onTap() {
			ctrSelector.hideSelector();
		}
	}


	/**
	 * Takes one stone and fills AP to its maximum, updating both the on-screen status and the game
	 * status. It then records the AP update time and saves the game status. Callers offer it only
	 * when the stone count is above zero.
	 */
	private void saveUseStone()
	{
		int stone = gStatus.getStone() - 1;
		pStatus.setStone(stone, ctr.System());
		gStatus.setStone(stone);
		pStatus.setAP(gStatus.getMaxAp(), gStatus.getMaxAp(), ctr.System());
		gStatus.setAp(gStatus.getMaxAp());
		gStatus.saveApUpdatedAt(ctr.Context());

		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}


	/**
	 * Takes one stone and saves the game status, then restores the first matching event's area to
	 * its non-negative form and saves that event.
	 */
	private void saveUseStoneForRaid(int questId)
	{
		int stone = gStatus.getStone() - 1;
		pStatus.setStone(stone, ctr.System());
		gStatus.setStone(stone);

		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());

		// 開催外のレイドボスを開催中にする
		for (GameDataOnlineEvent gOnlineEventData : gOnlineEvent.getEventList()) {
			if (gOnlineEventData.getQuestId() == questId) {
				// Turning the stored ~area back into the area marks the raid as held, so
				// onSelectedPart and the rebuilt list both treat it as open. Only the first event
				// with this quest id changes.
				gOnlineEventData.setArea(gOnlineEventData.getArea() < 0 ? ~gOnlineEventData.getArea() : gOnlineEventData.getArea());
				GameDatabase.saveGameDataOnlineEvent(gOnlineEventData, ctr.System(), ctr.Context());
				break;
			}
		}
	}

}
