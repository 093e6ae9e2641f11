/*
 * Moves a whole save between this device and a server in both directions, driven by menus built
 * with DrawableSelector. showMenu reads the online-saved flag each time and offers choices to
 * match. deposit serializes every game_ table through exportDatabase, plus the preferences, and
 * hands them to GameOnline in save mode through ctr.load. receive runs GameOnline in load mode,
 * then writes the result through importDatabase and GameSharedPreferences.importSave. busy is set
 * around each request so back() cannot leave mid-request, and showResult always closes its message
 * onto a freshly built menu.
 */
package jp.co.lanrotra.gamedungeonquest2.scene;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.data.GameTable;
import jp.co.lanrotra.gamedungeonquest2.data.GameTableActor;
import jp.co.lanrotra.gamedungeonquest2.data.GameTableData;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelector;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSelectorListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnline;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.loadable.LoadableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * ひきつぎ (save transfer).
 * あずける: the whole save (every game_ table row and the save's settings) goes to the server through
 * GameOnline; the server's transfer code is shown and the save is marked as held online, so the app
 * starts here from then on. うけとる: a transfer code (a text field in a dialog) fetches a save, which
 * replaces the local one; the mark is cleared and the app goes to SceneMain. もどる: back to SceneMain,
 * offered only while the save is not held online. Errors show a message and change nothing.
 */
public class SceneSave extends SceneBase {
	private static final String TITLE_STR = "ひきつぎ";
	private static final String INFO_STR = "あずける: データをサーバーにあずけて\nひきつぎコードをもらいます。\nうけとる: ひきつぎコードで\nデータをうけとります。";
	private static final String INFO_SAVED_STR = "データはサーバーにあずけてあります。\nうけとるをえらび、\nひきつぎコードをいれてください。";
	private static final String INFO_CODE_STR = "\nひきつぎコード: %s";
	private static final String BUSY_STR = "つうしんちゅう…";
	private static final String SAVE_STR = "あずける";
	private static final String LOAD_STR = "うけとる";
	private static final String BACK_STR = "もどる";
	private static final String CANCEL_STR = "やめる";
	private static final String CONFIRM_STR = "あずけると、うけとるまで\nこのたんまつではあそべません。";
	private static final String CODE_TITLE_STR = "ひきつぎコードをいれてください";
	private static final String MSG_SAVED = "データをあずけました。\nひきつぎコード: %s\nうけとるときにこのコードをいれてください。";
	private static final String MSG_LOADED = "データをうけとりました。";
	private static final String MSG_EMPTY = "ひきつぎコードがはいっていません。";
	private static final String MSG_SAVE_FAILED = "データをあずけられませんでした。\nつうしんできるところでもういちどためしてください。";
	private static final String MSG_LOAD_FAILED = "データをうけとれませんでした。\nコードがちがうか、つうしんできませんでした。";

	/**
	 * Background image; the title and the info box are placed relative to its rectangle.
	 */
	private final Drawable pMap;
	private final DrawableText pInfo;
	/**
	 * True from setBusy(true) until a load listener calls setBusy(false); only back() reads it.
	 */
	private boolean busy = false;
	/**
	 * Code from the latest successful deposit; showMenu appends it to the info text until a
	 * successful receive sets it back to null.
	 */
	private String lastCode = null;

	public SceneSave(SurfaceViewController mctr, SceneMgrController mmgr, GameDungeonQuest2_FramerateController mframerateCtr) {
		super(mctr, mmgr);
		super.setFramerateController(mframerateCtr);

		pMap = new Drawable(SignalImage.MAP, ctr.System());
		pMap.P(ctr.Window().CBPos(pMap.R()));
		addDrawable(pMap);

		DrawableText title = TextUtil.generate(SignalImage.LIST_SMALL, ctr.System());
		title.P(MyCalc.addY(MyCalc.centerTop(title.R(), pMap.R()), 80));
		title.setText(TITLE_STR);
		addDrawable(title);

		// Info box inset 20 from each side of the map, spanning 160 to 300 below its top.
		pInfo = TextUtil.generate(new RectF(pMap.X() + 20, pMap.Y() + 160, pMap.X() + pMap.W() - 20, pMap.Y() + 300), ctr.System());
		pInfo.setTextAlign(0, 0);
		pInfo.setTextSize(18);
		pInfo.setTextColor(Color.WHITE);
		addDrawable(pInfo);

		showMenu();
	}

	/**
	 * 選択肢: あずける / うけとる / もどる (あずけていないとき)
	 */
	private void showMenu() {
		// Read fresh on every call, so the menu reflects a deposit or receive that has just
		// finished.
		boolean saved = GameSharedPreferences.loadOnlineSaved(ctr.Context());
		pInfo.setText((saved ? INFO_SAVED_STR : INFO_STR) + (lastCode != null ? String.format(INFO_CODE_STR, lastCode) : ""));
		DrawableSelector selector = new DrawableSelector(ctr.Window().R(), ctr.System());
		// While the save is held online, only うけとる is offered, so receiving a save is the only way
		// onward from this scene.
		if (!saved) {
			selector.addValue(SAVE_STR, new DrawableSelectorListener() {
				@Override
				public void onTap() {
					confirmSave();
				}
			});
		}
		selector.addValue(LOAD_STR, new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				askCode();
			}
		});
		if (!saved) {
			selector.addValue(BACK_STR, new DrawableSelectorListener() {
				@Override
				public void onTap() {
					hideSelector();
					toMain();
				}
			});
		}
		showSelector(selector);
	}

	private void confirmSave() {
		DrawableSelector selector = new DrawableSelector(ctr.Window().R(), ctr.System());
		// A yellow row with no listener, carrying the warning above the two choices.
		selector.addValue(CONFIRM_STR, Color.YELLOW, false, null);
		selector.addValue(SAVE_STR, new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				deposit();
			}
		});
		selector.addValue(CANCEL_STR, new DrawableSelectorListener() {
			@Override
			public void onTap() {
				hideSelector();
				showMenu();
			}
		});
		showSelector(selector);
	}

	/**
	 * あずける: セーブを送り、コードを表示してオンライン保存済みにする
	 */
	public void deposit() {
		JSONObject db;
		JSONObject pref;
		try {
			// Both exports finish before any network use; if either throws, MSG_SAVE_FAILED is
			// shown, busy stays off and the flag is untouched.
			db = exportDatabase(ctr.Context());
			pref = GameSharedPreferences.exportSave(ctr.Context());
		} catch (Exception e) {
			ctr.System().exceptionStack().stack(e);
			showResult(MSG_SAVE_FAILED);
			return;
		}
		// Empty buffer handed to GameOnline; onLoadSuccess reads it as the transfer code, so the
		// code is taken only after the load reports success.
		final StringBuilder code = new StringBuilder();
		// Hides the selector before the request starts, so no second choice can be tapped while it
		// runs.
		setBusy(true);
		ctr.load(new GameOnline(null, db, pref, code, null, null, null, null, GameOnline.MODE_SAVE, ctr.System(), ctr.Context()), new LoadableListener() {
			@Override
			public void onLoadSuccess() {
				setBusy(false);
				lastCode = code.toString();
				// Set only on success; from then on showMenu drops あずける and もどる, and back() stays
				// put.
				GameSharedPreferences.saveOnlineSaved(true, ctr.Context());
				showResult(String.format(MSG_SAVED, lastCode));
			}

			@Override
			public void onLoadFailed() {
				setBusy(false);
				showResult(MSG_SAVE_FAILED);
			}
		});
	}

	/**
	 * コード入力のダイアログ (EditText)
	 */
	private void askCode() {
		// The dialog is built on the Activity rather than the scene; each way out leads either to
		// receive or to showMenu.
		final EditText edit = new EditText(ctr.Activity());
		edit.setSingleLine(true);
		new AlertDialog.Builder(ctr.Activity())
				.setTitle(CODE_TITLE_STR)
				.setView(edit)
				.setPositiveButton(LOAD_STR, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Passed as typed; receive does the trimming.
						receive(edit.getText().toString());
					}
				})
				.setNegativeButton(CANCEL_STR, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						showMenu();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						showMenu();
					}
				})
				.show();
	}

	/**
	 * うけとる: コードのセーブを取得してローカルのセーブを置き換え、メインへ
	 */
	public void receive(String code) {
		// Null and blank input both end up as "" and stop here with MSG_EMPTY, before any request
		// is made.
		final String c = code == null ? "" : code.trim();
		if (c.isEmpty()) {
			showResult(MSG_EMPTY);
			return;
		}
		// Both start empty and are filled by the load; only onLoadSuccess reads them.
		final JSONObject db = new JSONObject();
		final JSONObject pref = new JSONObject();
		setBusy(true);
		ctr.load(new GameOnline(null, null, null, null, null, c, db, pref, GameOnline.MODE_LOAD, ctr.System(), ctr.Context()), new LoadableListener() {
			@Override
			public void onLoadSuccess() {
				setBusy(false);
				// The database goes first; if importDatabase throws, its transaction has already
				// been rolled back and the preferences are never touched.
				try {
					importDatabase(db, ctr.System(), ctr.Context());
					GameSharedPreferences.importSave(pref, ctr.Context());
				} catch (Exception e) {
					ctr.System().exceptionStack().stack(e);
					showResult(MSG_LOAD_FAILED);
					return;
				}
				// Flag and lastCode are cleared only after both imports have succeeded.
				GameSharedPreferences.saveOnlineSaved(false, ctr.Context());
				lastCode = null;
				// Uses showMsg rather than showResult, so closing the message goes to SceneMain
				// instead of back to the menu.
				showMsg(MSG_LOADED, new Runnable() {
					@Override
					public void run() {
						toMain();
					}
				});
			}

			@Override
			public void onLoadFailed() {
				setBusy(false);
				showResult(MSG_LOAD_FAILED);
			}
		});
	}

	/**
	 * メッセージを出し、閉じたら選択肢に戻る
	 */
	private void showResult(String text) {
		showMsg(text, new Runnable() {
			@Override
			public void run() {
				showMenu();
			}
		});
	}

	private void setBusy(boolean b) {
		// Clearing only resets the field; the info text stays BUSY_STR until showResult's closing
		// callback runs showMenu and rewrites it.
		busy = b;
		if (b) {
			hideSelector();
			pInfo.setText(BUSY_STR);
		}
	}

	private void toMain() {
		mgr.setScene(new SceneMain(ctr, mgr, framerateCtr));
	}

	@Override
	public boolean back() {
		// Back leaves only while nothing is running and the save is not held online.
		if (!busy && !isShowMsg() && !GameSharedPreferences.loadOnlineSaved(ctr.Context())) {
			hideSelector();
			toMain();
		}
		// Returns true in every case, so the back press is always consumed here even when the
		// scene does not leave.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		super.drawOverlay(canvas);
	}

	// ---------------------------------------------------
	// セーブのデータベース部分: {table: {"cols": [...], "rows": [[...], ...]}} (game_ で始まる全テーブル)

	private static Set<String> tableNames(SQLiteDatabase db) {
		Set<String> names = new HashSet<String>();
		// Lists every table in sqlite_master; the prefix filter is applied in Java, so any table
		// outside game_ is left out of the save.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		try {
			while (c.moveToNext()) {
				if (c.getString(0).startsWith("game_")) names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return names;
	}

	public static JSONObject exportDatabase(Context context) throws Exception {
		SQLiteDatabase db = GameDatabase.getDatabase(context);
		JSONObject save = new JSONObject();
		for (String table : tableNames(db)) {
			// The table name comes from sqlite_master, not from outside input, before it is joined
			// into the SQL.
			Cursor c = db.rawQuery("SELECT * FROM " + table, null);
			try {
				JSONArray cols = new JSONArray();
				// Column order is taken from the cursor and each row array follows it;
				// importDatabase relies on this by pairing row.get(i) with cols.getString(i).
				for (String n : c.getColumnNames()) cols.put(n);
				JSONArray rows = new JSONArray();
				while (c.moveToNext()) {
					JSONArray row = new JSONArray();
					for (int i = 0; i < c.getColumnCount(); ++i) {
						// Integers are stored as long, floats as double and strings as they are;
						// every other cell type, null included, becomes JSON null.
						switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER: row.put(c.getLong(i)); break;
						case Cursor.FIELD_TYPE_FLOAT: row.put(c.getDouble(i)); break;
						case Cursor.FIELD_TYPE_STRING: row.put(c.getString(i)); break;
						default: row.put(JSONObject.NULL); break;
						}
					}
					rows.put(row);
				}
				// An empty table is still exported, with an empty rows array.
				save.put(table, new JSONObject().put("cols", cols).put("rows", rows));
			} finally {
				c.close();
			}
		}
		return save;
	}

	/**
	 * ローカルのセーブを消して (game_actor: GameTableActor.deleteAll, game_data_*: GameTableData.deleteAllFor)
	 * 受け取った行を _id ごと入れる。1つのトランザクションなので、失敗すれば何も変わらない。
	 */
	public static void importDatabase(JSONObject save, AppSystem sys, Context context) throws Exception {
		final GameTableActor actor = new GameTableActor();
		final GameTableData data = new GameTableData();
		// A data table is named this prefix plus a kind; deleteAllFor receives the kind, the part
		// after the prefix.
		final String dataPrefix = data.getTableName() + "_";
		SQLiteDatabase db = GameDatabase.getDatabase(context);
		// Everything from the deletes to the last insert runs in one transaction;
		// setTransactionSuccessful is reached only if nothing throws, otherwise endTransaction
		// rolls it all back.
		db.beginTransaction();
		try {
			// Read before any table is created, so tables created further down are not in this
			// set.
			Set<String> local = tableNames(db);
			for (String table : local) {
				// Only the actor table and prefixed data tables are emptied; any other local game_
				// table keeps its rows, and incoming rows are added beside them.
				if (table.equals(actor.getTableName())) actor.deleteAll(sys, db);
				else if (table.startsWith(dataPrefix)) data.deleteAllFor(table.substring(dataPrefix.length()), sys, db);
			}
			Iterator<String> it = save.keys();
			while (it.hasNext()) {
				final String table = it.next();
				// An incoming table missing locally must match the data prefix followed by
				// lowercase letters, digits or underscores, or the whole import throws and rolls
				// back.
				if (!local.contains(table)) {
					// A kind of data this install has not made yet gets its table as GameTableData would make it.
					if (!table.matches(dataPrefix + "[a-z0-9_]+")) throw new IllegalArgumentException("unknown table " + table);
					// An anonymous GameTable takes its key and fields from GameTableData under the
					// incoming name, so getCreateQuery builds the same schema a data table gets.
					db.execSQL(new GameTable() {
						@Override
						public String getTableName() {
							return table;
						}

						@Override
						public String getKeyName() {
							return data.getKeyName();
						}

						@Override
						public String[] getFields() {
							return data.getFields();
						}
					}.getCreateQuery());
				}
				JSONObject t = save.getJSONObject(table);
				JSONArray cols = t.getJSONArray("cols");
				for (int i = 0; i < cols.length(); ++i) {
					// Every column name is limited to letters, digits and underscores before it is
					// used as a ContentValues key.
					if (!cols.getString(i).matches("[A-Za-z0-9_]+")) throw new IllegalArgumentException("bad column " + cols.getString(i));
				}
				JSONArray rows = t.getJSONArray("rows");
				for (int r = 0; r < rows.length(); ++r) {
					JSONArray row = rows.getJSONArray(r);
					ContentValues v = new ContentValues();
					// A row shorter than cols makes row.get(i) throw JSONException, which aborts
					// the import.
					for (int i = 0; i < cols.length(); ++i) {
						Object o = row.get(i);
						String col = cols.getString(i);
						// JSON integers and longs are written back as long, other numbers as
						// double, and anything else as its string form.
						if (o == JSONObject.NULL) v.putNull(col);
						else if (o instanceof Integer || o instanceof Long) v.put(col, ((Number) o).longValue());
						else if (o instanceof Number) v.put(col, ((Number) o).doubleValue());
						else v.put(col, o.toString());
					}
					// Throws on any constraint failure, such as a duplicate _id, and that aborts
					// the whole transaction.
					db.insertOrThrow(table, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
