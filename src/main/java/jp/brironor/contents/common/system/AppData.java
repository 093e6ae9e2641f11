/*
 * Two separate key/value maps that last for the process, one for data and one for cache; every
 * access is synchronized on the instance, and a missing key gives null.
 */
package jp.brironor.contents.common.system;

import java.util.HashMap;
import java.util.Map;

/**
 * プロセス中だけ保持するデータとキャッシュ
 */
public class AppData {
	private final Map<String, Object> data = new HashMap<>();
	private final Map<String, Object> cache = new HashMap<>();

	public synchronized Object get(String key) {
		return data.get(key);
	}

	public synchronized void set(String key, Object value) {
		data.put(key, value);
	}

	public synchronized Object getCache(String key) {
		return cache.get(key);
	}

	public synchronized void setCache(String key, Object value) {
		cache.put(key, value);
	}
}
