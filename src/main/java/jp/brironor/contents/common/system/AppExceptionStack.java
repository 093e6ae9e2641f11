/*
 * Collects every throwable passed to stack and logs it; list returns a copy, so callers can
 * iterate while other threads keep adding.
 */
package jp.brironor.contents.common.system;

import java.util.ArrayList;
import java.util.List;

/**
 * 例外の記録 (再送出しない)
 */
public class AppExceptionStack {
	private final List<Throwable> stack = new ArrayList<>();

	public synchronized void stack(Throwable e) {
		stack.add(e);
		AppLog.p("exception: " + e);
	}

	public synchronized List<Throwable> list() {
		return new ArrayList<>(stack);
	}
}
