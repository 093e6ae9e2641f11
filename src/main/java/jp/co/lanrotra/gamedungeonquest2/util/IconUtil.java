/*
 * Wraps a model name and the app system in a new Drawable on every call, with no caching.
 */
package jp.co.lanrotra.gamedungeonquest2.util;

import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * アイコン生成
 */
public class IconUtil {
	/** img/&lt;model&gt; のアイコン */
	public static Drawable getIcon(String model, AppSystem sys) {
		return new Drawable(model, sys);
	}
}
