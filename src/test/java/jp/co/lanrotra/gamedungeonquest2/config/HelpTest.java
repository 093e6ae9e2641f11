package jp.co.lanrotra.gamedungeonquest2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableList;

public class HelpTest extends ConfigTestCase {
	/** A finger drag from y0 up to y1 at x 240, as touch events. */
	private void swipeUp(float y0, float y1) {
		float sx = view.getWidth() / 480f, sy = view.getHeight() / 800f;
		long t = SystemClock.uptimeMillis();
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240 * sx, y0 * sy, 0));
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240 * sx, y1 * sy, 0));
		activity().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240 * sx, y1 * sy, 0));
		idle(100);
	}

	@Test
	public void helpListsTopicsAndShowsEachText() {
		launchToMap();
		DrawableList l = openConfig("ヘルプ", "pListHelp");
		List<String> topics = rows(l);
		assertEquals(7, topics.size());
		assertEquals(" クエスト", topics.get(0));
		String[][] texts = field(l, "TOPICS");
		List<DrawableParts> parts = field(l, "pParts");
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).Y() + parts.get(i).H() > 600) swipeUp(500, 400);
			tapRow(l, i);
			assertEquals(topics.get(i), " " + texts[i][0]);
			assertEquals(texts[i][1], msg());
			tap(240, 400);
			assertNull(msg());
		}
		tap((Drawable)field(l, "dCancel"));
		assertFalse(l.isShow());
	}
}
