package jp.co.lanrotra.gamedungeonquest2.game;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;

/**
 * The online events held by the app: first the stored ones, then those of the last server answer.
 */
public class GameOnlineEvent {
	// The list is swapped whole, never changed in place, so a reader on the main thread never sees
	// a half-filled list while GameOnline fills it from its loader thread.
	private volatile List<GameDataOnlineEvent> events;

	public GameOnlineEvent(List<GameDataOnlineEvent> stored) {
		events = stored == null ? new ArrayList<GameDataOnlineEvent>() : new ArrayList<GameDataOnlineEvent>(stored);
	}

	/**
	 * サーバーの回答で置き換える。ただし同じイベント (同じキー) がまだ開催時間内なら、保存済みのもの
	 * (エリアの符号: 呼び出したレイド、受け取ったチケット) をその終わりまで使う
	 */
	public void setEventList(List<GameDataOnlineEvent> fresh) {
		List<GameDataOnlineEvent> list = new ArrayList<GameDataOnlineEvent>(fresh);
		for (int i = 0; i < list.size(); ++i) {
			for (GameDataOnlineEvent old : events) {
				if (old.getC0() == list.get(i).getC0() && old.isEnableTime()) {
					list.set(i, old);
					break;
				}
			}
		}
		events = list;
	}

	/**
	 * 全イベント (お知らせを含む)
	 */
	public List<GameDataOnlineEvent> getEventList() {
		return events;
	}

	/**
	 * 開催中で進行状況により開放されたイベント (お知らせを除く)
	 */
	public List<GameDataOnlineEvent> getEnableEventList(int progressArea, int progressQuest) {
		List<GameDataOnlineEvent> result = new ArrayList<GameDataOnlineEvent>();
		for (GameDataOnlineEvent e : events) {
			if (!e.isNotice() && e.isEnableTime() && e.isEnableProgress(progressArea, progressQuest)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * クエストIDのイベント、開催中のものを優先。無ければnull
	 */
	public GameDataOnlineEvent getEvent(int questId) {
		GameDataOnlineEvent found = null;
		for (GameDataOnlineEvent e : events) {
			if (e.isNotice() || e.getQuestId() != questId) continue;
			if (e.isEnableTime()) return e;
			if (found == null) found = e;
		}
		return found;
	}

	/**
	 * 表示期間内のお知らせ
	 */
	public List<GameDataOnlineEvent> getNoticeList() {
		List<GameDataOnlineEvent> result = new ArrayList<GameDataOnlineEvent>();
		for (GameDataOnlineEvent e : events) {
			if (e.isNotice() && e.isEnableTime()) {
				result.add(e);
			}
		}
		return result;
	}
}
