/*
 * Stores game settings, counters and flags as typed values in one private preferences file named
 * NAME, each reader handing its default straight to SharedPreferences. Numbered entries (tec quest
 * counts, flags) share a prefix and append the number to it. exportSave and importSave move every
 * entry except the DEVICE_KEYS ones through a JSON object of [type, value] pairs, so sound,
 * animation, music and transfer settings stay on the device. The setters write with apply, which
 * updates memory at once and disk in the background, while importSave writes with commit before it
 * returns.
 */
package jp.co.lanrotra.gamedungeonquest2.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Settings and flags kept in the "game" shared preferences.
 */
public class GameSharedPreferences {
	public static final String NAME = "game";

	private static final String KEY_MUSIC_OFF = "MUSIC_OFF";
	private static final String KEY_SOUND_OFF = "SOUND_OFF";
	private static final String KEY_ANIME_OFF = "ANIME_OFF";
	private static final String KEY_MAIN_MUSIC = "MAIN_MUSIC";
	private static final String KEY_STORY_ACTIVE = "STORY_ACTIVE";
	private static final String KEY_SPECIAL_RAID = "SPECIAL_RAID";
	private static final String KEY_SPECIAL_AREA = "SPECIAL_AREA";
	/**
	 * Prefix only: the quest id is appended, so quest 12 is stored under "TEC_QUEST_COUNT_12".
	 */
	private static final String KEY_TEC_QUEST_COUNT = "TEC_QUEST_COUNT_";
	/**
	 * Prefix only: flag number 1 is stored under "FLAG_1".
	 */
	private static final String KEY_FLAG = "FLAG_";
	private static final String KEY_SORT_DEVELOP = "SORT_DEVELOP";
	private static final String KEY_ONLINE_SAVED = "ONLINE_SAVED";
	private static final String KEY_AP_UPDATED_AT = "AP_UPDATED_AT";
	private static final String KEY_STONE_BONUS_VALUE = "STONE_BONUS_VALUE";
	private static final String KEY_STONE_BONUS_NAME = "STONE_BONUS_NAME";
	private static final String KEY_STONE_BONUS_END = "STONE_BONUS_END";

	/** device settings, kept out of a save transfer */
	private static final List<String> DEVICE_KEYS = Arrays.asList(KEY_MUSIC_OFF, KEY_SOUND_OFF, KEY_ANIME_OFF, KEY_MAIN_MUSIC, KEY_ONLINE_SAVED);

	/**
	 * Every accessor opens the file through here, and Android returns one shared instance per name
	 * in a process, so a value saved with apply is seen by the next load at once.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static int loadInt(String key, int def, Context context) {
		return prefs(context).getInt(key, def);
	}

	private static void saveInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static int loadMusicOff(Context context) {
		return loadInt(KEY_MUSIC_OFF, 0, context);
	}

	public static void saveMusicOff(int value, Context context) {
		saveInt(KEY_MUSIC_OFF, value, context);
	}

	public static int loadSoundOff(Context context) {
		return loadInt(KEY_SOUND_OFF, 0, context);
	}

	public static void saveSoundOff(int value, Context context) {
		saveInt(KEY_SOUND_OFF, value, context);
	}

	public static int loadAnimeOff(Context context) {
		return loadInt(KEY_ANIME_OFF, 0, context);
	}

	public static void saveAnimeOff(int value, Context context) {
		saveInt(KEY_ANIME_OFF, value, context);
	}

	public static String loadMainMusicName(String defaultName, Context context) {
		return prefs(context).getString(KEY_MAIN_MUSIC, defaultName);
	}

	public static int loadStoryActive(Context context) {
		return loadInt(KEY_STORY_ACTIVE, 0, context);
	}

	public static void saveStoryActive(int value, Context context) {
		saveInt(KEY_STORY_ACTIVE, value, context);
	}

	/** raid quest id with triple souls, 0 = none */
	public static int loadSpecialRaid(Context context) {
		return loadInt(KEY_SPECIAL_RAID, 0, context);
	}

	public static void saveSpecialRaid(int questId, Context context) {
		saveInt(KEY_SPECIAL_RAID, questId, context);
	}

	/** area with triple rewards, -1 = none */
	public static int loadSpecialArea(Context context) {
		return loadInt(KEY_SPECIAL_AREA, -1, context);
	}

	public static void saveSpecialArea(int area, Context context) {
		saveInt(KEY_SPECIAL_AREA, area, context);
	}

	public static int loadTecQuestCount(int questId, Context context) {
		return loadInt(KEY_TEC_QUEST_COUNT + questId, 0, context);
	}

	public static void saveTecQuestCount(int questId, int count, Context context) {
		saveInt(KEY_TEC_QUEST_COUNT + questId, count, context);
	}

	/** flag 1: the raid guide was shown */
	public static int loadFlag(int flagNo, Context context) {
		return loadInt(KEY_FLAG + flagNo, 0, context);
	}

	public static void saveFlag(int flagNo, int value, Context context) {
		saveInt(KEY_FLAG + flagNo, value, context);
	}

	public static String loadSortDevelop(String defaultValue, Context context) {
		return prefs(context).getString(KEY_SORT_DEVELOP, defaultValue);
	}

	public static void saveSortDevelop(String value, Context context) {
		prefs(context).edit().putString(KEY_SORT_DEVELOP, value).apply();
	}

	/** true: the data was sent for a transfer, so the app starts in SceneSave */
	public static boolean loadOnlineSaved(Context context) {
		return prefs(context).getBoolean(KEY_ONLINE_SAVED, false);
	}

	public static void saveOnlineSaved(boolean value, Context context) {
		prefs(context).edit().putBoolean(KEY_ONLINE_SAVED, value).apply();
	}

	/** time (System.currentTimeMillis) from which AP grows back, see GameStatus.saveAp */
	public static long loadApUpdatedAt(long defaultValue, Context context) {
		return prefs(context).getLong(KEY_AP_UPDATED_AT, defaultValue);
	}

	public static void saveApUpdatedAt(long value, Context context) {
		prefs(context).edit().putLong(KEY_AP_UPDATED_AT, value).apply();
	}

	/** the bought luna bonus (GameStoneBonus): value in percent, 0 = none */
	public static int loadStoneBonusValue(Context context) {
		return loadInt(KEY_STONE_BONUS_VALUE, 0, context);
	}

	public static void saveStoneBonusValue(int value, Context context) {
		saveInt(KEY_STONE_BONUS_VALUE, value, context);
	}

	public static String loadStoneBonusName(Context context) {
		return prefs(context).getString(KEY_STONE_BONUS_NAME, "");
	}

	public static void saveStoneBonusName(String value, Context context) {
		prefs(context).edit().putString(KEY_STONE_BONUS_NAME, value).apply();
	}

	/** end time (System.currentTimeMillis), 0 = none */
	public static long loadStoneBonusEnd(Context context) {
		return prefs(context).getLong(KEY_STONE_BONUS_END, 0L);
	}

	public static void saveStoneBonusEnd(long value, Context context) {
		prefs(context).edit().putLong(KEY_STONE_BONUS_END, value).apply();
	}

	/**
	 * @return every entry that belongs to the save (all but the device settings) as
	 *         {"KEY": [type, value]}, type i/l/s/b/f for int/long/String/boolean/float
	 */
	public static JSONObject exportSave(Context context) {
		JSONObject o = new JSONObject();
		// getAll keeps each value's stored type, and the instanceof chain turns it into a
		// one-letter tag; a value that is not Integer, Long, Boolean or Float is tagged "s" and
		// written as its String.valueOf text.
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			if (DEVICE_KEYS.contains(e.getKey())) {
				continue;
			}
			Object v = e.getValue();
			String t = v instanceof Integer ? "i" : v instanceof Long ? "l" : v instanceof Boolean ? "b" : v instanceof Float ? "f" : "s";
			try {
				// For example, an int 3 under "FLAG_1" becomes "FLAG_1": ["i", 3], and a long is
				// written as a JSON number with tag "l".
				o.put(e.getKey(), new JSONArray().put(t).put(t.equals("s") ? String.valueOf(v) : v));
			} catch (JSONException ex) {
				// a float that is not a number is left out
			}
		}
		return o;
	}

	/**
	 * Replaces every save entry with the exported ones; the device settings stay.
	 */
	public static void importSave(JSONObject save, Context context) {
		// One editor gathers both the removals and the puts, so the device holds either the old
		// entries or the imported ones once commit runs, never half of each.
		SharedPreferences.Editor ed = prefs(context).edit();
		// Every non-device key is removed first, so an entry absent from the save is gone
		// afterwards; a key that is also in the save is put again below, and the later put
		// replaces the pending removal.
		for (String key : prefs(context).getAll().keySet()) {
			if (!DEVICE_KEYS.contains(key)) {
				ed.remove(key);
			}
		}
		Iterator<String> keys = save.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray a = save.optJSONArray(key);
			// Entries that are not arrays are skipped, and so are device keys even when the JSON
			// carries them, so the local settings win.
			if (a == null || DEVICE_KEYS.contains(key)) {
				continue;
			}
			// A missing tag reads as "", and any unknown tag falls through to the string branch;
			// the opt readers give 0, false, NaN or "" when the value does not fit the tag.
			String t = a.optString(0);
			if (t.equals("i")) {
				ed.putInt(key, a.optInt(1));
			} else if (t.equals("l")) {
				ed.putLong(key, a.optLong(1));
			} else if (t.equals("b")) {
				ed.putBoolean(key, a.optBoolean(1));
			} else if (t.equals("f")) {
				// JSON keeps the float as a double, so it is narrowed back here; a tag "f" with a
				// non-number value gives NaN.
				ed.putFloat(key, (float) a.optDouble(1));
			} else {
				ed.putString(key, a.optString(1));
			}
		}
		// commit writes synchronously; its success flag is not checked.
		ed.commit();
	}
}
