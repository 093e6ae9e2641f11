/*
 * Builds the game's message boxes. Each generator composes a text, sometimes from numbers or game
 * objects, and wraps it in a new DrawableMessage over the given area. No state is shared apart
 * from the IMG marker constant, so the methods can be called in any order.
 */
package jp.co.lanrotra.gamedungeonquest2.util;

import android.graphics.RectF;

import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessage;
import jp.co.lanrotra.gamedungeonquest2.game.GameRaidShopItem;
import jp.co.lanrotra.gamedungeonquest2.game.GameStory;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.brironor.contents.common.system.AppSystem;

/**
 * メッセージ生成
 */
public class MsgUtil {
	private static final String IMG = "<IMG>";

	/** 選択肢の行に画像を出す記法: &lt;IMG&gt;画像名&lt;IMG&gt; */
	public static String imgSelect(String imageName) {
		// For "btn1" the result is "<IMG>btn1<IMG>".
		return IMG + imageName + IMG;
	}

	/** ストーリー: GameStory の文章 */
	public static DrawableMessage generateStoryAt(int at, RectF area, AppSystem sys) {
		return new DrawableMessage(area, GameStory.getStoryText(at), sys);
	}

	/** ストーンボーナス: 1 + value こ */
	public static DrawableMessage generateGetStoneBonus(int value, RectF area, AppSystem sys) {
		// Value 2 gives 3 stones in the first line and a second line naming the 2 extra; value 0
		// gives 1 and no bonus line.
		String text = "ルナストーンを " + (1 + value) + "こ てにいれた。";
		if (value > 0) text += "\nボーナスで " + value + "こ おおく もらえた。";
		return new DrawableMessage(area, text, sys);
	}

	public static DrawableMessage generateRaidBossWaitTime(String remainTime, RectF area, AppSystem sys) {
		String text = "レイドボスは まだ あらわれていない。";
		// The wait-time line is added only for a non-null, non-empty remainTime, so null leaves
		// just the first sentence.
		if (remainTime != null && remainTime.length() > 0) text += "\n" + remainTime;
		return new DrawableMessage(area, text, sys);
	}

	/** AP のひつようりょうが さいだいAP より おおきい */
	public static DrawableMessage generateShortageLV(RectF area, AppSystem sys) {
		return new DrawableMessage(area, "さいだいAPが たりません。\nクエストを すすめて\nさいだいAPを ふやそう。", sys);
	}

	public static DrawableMessage generateShortageAP(RectF area, AppSystem sys) {
		return new DrawableMessage(area, "APが たりません。\nAPは じかんで かいふくします。", sys);
	}

	public static DrawableMessage generateRaidGuide(RectF area, AppSystem sys) {
		return new DrawableMessage(area, "レイドボスせん の せつめい。\nレイドボスは きかん ちゅうだけ あらわれる。\nたおすと ソウルが てにはいり\nソウルは こうかんじょで アイテムに かえられる。\nもういちど えらぶと しゅつげきします。", sys);
	}

	/** フロンティアの かぎ (または イベントの チケット) が ない */
	public static DrawableMessage generateFrontierDenied(SignalMaterial material, RectF area, AppSystem sys) {
		// A null material falls back to a generic item phrase instead of calling Name().
		String name = material == null ? "ひつような アイテム" : material.Name();
		return new DrawableMessage(area, name + "が たりません。\nてにいれてから いどもう。", sys);
	}

	public static DrawableMessage generateRaidShopExecuted(GameRaidShopItem item, RectF area, AppSystem sys) {
		StringBuilder text = new StringBuilder("こうかん しました。");
		// Each item line is added only when its enable flag is set, so with neither enabled only
		// the first sentence shows.
		if (item.isEnableItem1()) text.append("\n").append(item.getNameItem1()).append(" x").append(item.getNumItem1());
		if (item.isEnableItem2()) text.append("\n").append(item.getNameItem2()).append(" x").append(item.getNumItem2());
		return new DrawableMessage(area, text.toString(), sys);
	}

	public static DrawableMessage generateEventQuest(RectF area, AppSystem sys) {
		return new DrawableMessage(area, "「うず」は きかんげんていの クエスト。\nはいるたびに チケットを 1まい つかいます。\nチケットは はいふで もらえます。", sys);
	}

	public static DrawableMessage generateTicketWaitTime(boolean enableStone, RectF area, AppSystem sys) {
		String text = "チケットは もう うけとりました。\nつぎの はいふまで まってね。";
		// The stone hint is added only when enableStone is true.
		if (enableStone) text += "\nルナストーンを つかうと すぐに もらえます。";
		return new DrawableMessage(area, text, sys);
	}

	public static DrawableMessage generateHelpAtCollectionShop(RectF area, AppSystem sys) {
		return new DrawableMessage(area, "コレクションの おみせ。\nならんだ そうびを すべて さくせいすると\nルナストーンで とくべつな そうびが つくれます。", sys);
	}

	/** さくせい (isUpGrade でアップグレード) のけっか */
	public static DrawableMessage generateDeveloped(GameDataEquip equip, boolean isUpGrade, RectF area, AppSystem sys) {
		// For an upgrade the shown level is getLv() + 1, so an equip whose getLv() is 2 reads LV3.
		String text = isUpGrade
				? equip.getName() + " を LV" + (equip.getLv() + 1) + " に アップグレードした。"
				: equip.getName() + " を さくせいした。";
		return new DrawableMessage(area, text, sys);
	}
}
