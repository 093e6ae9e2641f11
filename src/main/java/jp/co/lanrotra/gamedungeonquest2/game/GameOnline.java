package jp.co.lanrotra.gamedungeonquest2.game;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.loadable.Loadable;

/**
 * One request to the game server, run by SurfaceViewController.load on a background thread.
 * MODE_INFO: GET info (version, blu, stm, LBonus, special raid and area, events) and fill the event holder.
 * MODE_SAVE: POST save with {db, pref}; the server's transfer code goes to codeOut.
 * MODE_LOAD: GET load?code=; the save comes back once into loadDb / loadPref.
 * Any failure throws, so the listener hears onLoadFailed and nothing given is changed.
 */
public class GameOnline implements Loadable {
	public static final int MODE_INFO = 0;
	public static final int MODE_SAVE = 1;
	public static final int MODE_LOAD = 2;

	private static final String SETTING = "setting/server.properties";
	private static final int TIMEOUT = 3000;

	private final GameStatus gStatus;
	private final JSONObject saveDb;
	private final JSONObject savePref;
	private final StringBuilder codeOut;
	private final GameOnlineEvent gOnlineEvent;
	private final String code;
	private final JSONObject loadDb;
	private final JSONObject loadPref;
	private final int mode;
	private final Context context;

	// サーバーの回答
	private int ver = 0;
	private int blu = 0;
	private int stm = 0;
	private String lBonus = null;

	/**
	 * @param status    ステータス (info: its version is sent along; may be null)
	 * @param saveDb    save: the database part of the save to send
	 * @param savePref  save: the settings part of the save to send
	 * @param codeOut   save: receives the transfer code
	 * @param event     info: the event holder to fill
	 * @param code      load: the transfer code to fetch
	 * @param loadDb    load: receives the database part
	 * @param loadPref  load: receives the settings part
	 * @param mode      MODE_INFO, MODE_SAVE or MODE_LOAD
	 */
	public GameOnline(GameStatus status, JSONObject saveDb, JSONObject savePref, StringBuilder codeOut,
			GameOnlineEvent event, String code, JSONObject loadDb, JSONObject loadPref, int mode,
			AppSystem system, Context context) {
		this.gStatus = status;
		this.saveDb = saveDb;
		this.savePref = savePref;
		this.codeOut = codeOut;
		this.gOnlineEvent = event;
		this.code = code;
		this.loadDb = loadDb;
		this.loadPref = loadPref;
		this.mode = mode;
		this.context = context;
	}

	@Override
	public void load() throws Exception {
		String url = loadUrl(context);
		if (mode == MODE_SAVE) {
			JSONObject body = new JSONObject();
			body.put("db", saveDb);
			body.put("pref", savePref);
			JSONObject res = new JSONObject(request(url + "save", body.toString()));
			String c = res.getString("code");
			codeOut.setLength(0);
			codeOut.append(c);
		} else if (mode == MODE_LOAD) {
			JSONObject res = new JSONObject(request(url + "load?code=" + URLEncoder.encode(code, "UTF-8"), null));
			JSONObject db = res.getJSONObject("db");
			JSONObject pref = res.getJSONObject("pref");
			copy(db, loadDb);
			copy(pref, loadPref);
		} else {
			loadInfo(url);
		}
	}

	private void loadInfo(String url) throws Exception {
		String q = gStatus != null ? "info?ver=" + gStatus.getVer() : "info";
		JSONObject res = new JSONObject(request(url + q, null));
		int v = res.getInt("ver");
		int b = res.getInt("blu");
		int s = res.getInt("stm");
		String lb = res.isNull("lbonus") ? null : res.getString("lbonus");
		int raid = res.optInt("raid", 0);
		int area = res.optInt("area", -1);
		List<GameDataOnlineEvent> list = new ArrayList<GameDataOnlineEvent>();
		JSONArray arr = res.getJSONArray("events");
		for (int i = 0; i < arr.length(); ++i) {
			JSONObject e = arr.getJSONObject(i);
			list.add(new GameDataOnlineEvent(e.getInt("type"), e.getInt("quest"), e.getInt("area"),
					e.getInt("start"), e.getInt("end"), e.optInt("openArea", 0), e.optInt("openQuest", 0)));
		}
		// Everything parsed: only now is anything applied.
		ver = v;
		blu = b;
		stm = s;
		lBonus = lb == null || lb.isEmpty() ? null : lb;
		GameSharedPreferences.saveSpecialRaid(raid, context);
		GameSharedPreferences.saveSpecialArea(area, context);
		if (gOnlineEvent != null) {
			gOnlineEvent.setEventList(list);
		}
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception {
		if (to == null) return;
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			to.put(k, from.get(k));
		}
	}

	/**
	 * assets の setting/server.properties の url (末尾は / にそろえる)
	 */
	public static String loadUrl(Context context) throws IOException {
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open(SETTING)) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		String url = p.getProperty("url", "").trim();
		if (url.isEmpty()) throw new IOException("no url in " + SETTING);
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * GET (body null) or POST; a status other than 200 throws
	 */
	private static String request(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			if (body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("server answered " + status);
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), StandardCharsets.UTF_8);
			}
		} finally {
			c.disconnect();
		}
	}

	public int getVer() {
		return ver;
	}

	public int getBlu() {
		return blu;
	}

	public int getStm() {
		return stm;
	}

	public String getLBonus() {
		return lBonus;
	}
}
