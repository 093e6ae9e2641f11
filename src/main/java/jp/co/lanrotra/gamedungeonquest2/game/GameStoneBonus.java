package jp.co.lanrotra.gamedungeonquest2.game;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;

/**
 * The luna bonus that the server's LBonus string offers ("name,drop percent,stone cost,hours").
 * Bought with luna stones it is active until its end time; while active, getActiveValue (percent)
 * raises the drop chance that battles pass to GameMaterial.getTreasure. Kept through GameSharedPreferences.
 */
public class GameStoneBonus {
	private String name = null;
	private int value = 0;
	private int cost = 0;
	private int hours = 0;

	/**
	 * @param lbonus サーバーのLBonus (nullまたは不正なら提供なし)
	 */
	public GameStoneBonus(String lbonus) {
		if (lbonus == null) return;
		String[] f = lbonus.split(",");
		if (f.length < 4) return;
		try {
			int v = Integer.parseInt(f[1].trim());
			int c = Integer.parseInt(f[2].trim());
			int h = Integer.parseInt(f[3].trim());
			name = f[0].trim();
			value = v;
			cost = c;
			hours = h;
		} catch (NumberFormatException e) {
			name = null;
		}
	}

	public boolean isOffered() {
		return name != null;
	}

	public String getName() {
		return name;
	}

	/** ドロップ率の上昇 (%) */
	public int getValue() {
		return value;
	}

	/** 必要なルナストーン */
	public int getCost() {
		return cost;
	}

	public int getHours() {
		return hours;
	}

	/**
	 * 購入: 今から hours 時間有効にする
	 */
	public void activate(Context context) {
		GameSharedPreferences.saveStoneBonusValue(value, context);
		GameSharedPreferences.saveStoneBonusName(name.replace("%", "%%") + " +" + value + "%% %s", context);
		GameSharedPreferences.saveStoneBonusEnd(System.currentTimeMillis() + hours * 3600000L, context);
	}

	/**
	 * 有効なボーナスの値 (%)、無ければ0
	 */
	public static int getActiveValue(Context context) {
		if (System.currentTimeMillis() >= getEndTime(context)) {
			return 0;
		}
		return GameSharedPreferences.loadStoneBonusValue(context);
	}

	/**
	 * 表示名の書式 (%s に終了時刻が入る)
	 */
	public static String getNameFormat(Context context) {
		return GameSharedPreferences.loadStoneBonusName(context);
	}

	/**
	 * 終了時刻 (epoch ms)
	 */
	public static long getEndTime(Context context) {
		return GameSharedPreferences.loadStoneBonusEnd(context);
	}

	/**
	 * 表示の文字 (例 "ドロップアップ +50% 3/1 12:00まで")、DrawableStatus.setBonus と同じ形
	 */
	public static String getBonusText(String nameFormat, long endTime) {
		if (nameFormat == null) return "";
		return String.format(nameFormat, new SimpleDateFormat("M/d H:mm", Locale.JAPAN).format(new Date(endTime)) + "まで");
	}
}
