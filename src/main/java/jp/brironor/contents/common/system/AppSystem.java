/*
 * Bundles what a screen needs: process-lifetime data, an exception stack that audio and bitmap
 * loading both report into, audio, a scene-sized window and a bitmap cache keyed by file name.
 * Scenes work in a fixed scene size given at construction. The real view size can change through
 * setRealSize, and toScene maps view pixels to scene units using the ratio between the two.
 */
package jp.brironor.contents.common.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 画面サイズ、画像、データ、音、例外をまとめる
 */
public class AppSystem {
	private final Context context;
	private final float sceneW;
	private final float sceneH;
	private float realW;
	private float realH;
	private final AppData data = new AppData();
	private final AppExceptionStack exceptionStack = new AppExceptionStack();
	private final AppAudio audio;
	private final AppWindow window;
	private final Map<String, Bitmap> bitmaps = new HashMap<>();

	public AppSystem(Context ctx, int realW, int realH, int sceneW, int sceneH) {
		this.context = ctx;
		this.realW = realW;
		this.realH = realH;
		this.sceneW = sceneW;
		this.sceneH = sceneH;
		this.audio = new AppAudio(ctx, exceptionStack);
		this.window = new AppWindow(sceneW, sceneH);
	}

	public AppData data() { return data; }
	public AppAudio audio() { return audio; }
	public AppExceptionStack exceptionStack() { return exceptionStack; }
	public AppWindow window() { return window; }
	public float sceneW() { return sceneW; }
	public float sceneH() { return sceneH; }

	/** assets の img/ から読み込む (キャッシュあり)。読めなければ 32x32 の透明画像 */
	public synchronized Bitmap getBitmap(String file) {
		Bitmap b = bitmaps.get(file);
		if (b != null) {
			return b;
		}
		try (InputStream in = context.getAssets().open("img/" + file)) {
			b = BitmapFactory.decodeStream(in);
			if (b == null) {
				throw new IOException("cannot decode img/" + file);
			}
		} catch (IOException e) {
			exceptionStack.stack(e);
			// The placeholder is cached as well, so a missing file is recorded once and later
			// calls get the same transparent bitmap.
			b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		}
		bitmaps.put(file, b);
		return b;
	}

	public void setRealSize(int w, int h) {
		realW = w;
		realH = h;
	}

	public PointF toScene(float viewX, float viewY) {
		// Example: with a 480x800 scene and a 960x1600 view, a touch at (100, 200) maps to (50,
		// 100).
		return new PointF(viewX * sceneW / realW, viewY * sceneH / realH);
	}
}
