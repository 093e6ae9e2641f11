/*
 * Writes debug messages under one fixed tag; a null message is logged as "null".
 */
package jp.brironor.contents.common.system;

import android.util.Log;

/**
 * デバッグログ
 */
public class AppLog {
	private static final String TAG = "AppLog";

	public static void p(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
