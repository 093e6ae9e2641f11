/*
 * Keeps icon bitmaps in a map by model name so get asks AppSystem for each only once, then wraps
 * it in a new Drawable.
 */
package jp.co.lanrotra.gamedungeonquest2.game;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * アイコンのキャッシュ: 画像は名前ごとに一度だけ読み、get のたびに別の Drawable を返す
 */
public class GameIcon {
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public Drawable get(String model, AppSystem sys) {
		Bitmap b = cache.get(model);
		// A stored null reads as missing here, so that name is fetched again on the next get.
		if (b == null) {
			b = sys.getBitmap(model);
			cache.put(model, b);
		}
		return new Drawable(b);
	}

	public void clear() {
		cache.clear();
	}
}
