package jp.co.lanrotra.gamedungeonquest2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Starts the app under Robolectric (the host) and plays the steps of -Dsteps (or -Dsteps=@file):
 * "tap X Y" and "drag X1 Y1 X2 Y2" (480x800 scene coordinates), "type TEXT" (into the field of the dialog shown,
 * then its first button), "back", "wait MS" (frames and real time), "shot NAME" (writes target/screens/NN-NAME.png),
 * "restart" (a new launch on the same data), separated by ';' or new lines. Not part of the normal test run.
 */
public class StartRunner extends GameTestCase {
	private int shots = 0;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps", "shot title; tap 240 400; wait 1000; shot map");
		if (steps.startsWith("@")) {
			steps = new String(Files.readAllBytes(Paths.get(steps.substring(1))), "UTF-8");
		}
		new File("target/screens").mkdirs();
		launch();
		for (String step : steps.split("[;\n]")) {
			String[] a = step.trim().split("\\s+");
			switch (a[0]) {
			case "tap":
				tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
				break;
			case "drag":
				drag(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
				break;
			case "type":
				type(step.trim().substring(a[0].length()).trim());
				break;
			case "back":
				back();
				break;
			case "wait":
				// frames advance on the looper's clock and as much real time passes (AP grows, the server answers)
				for (long t = 0; t < Long.parseLong(a[1]); t += 50) {
					idle(50);
					Thread.sleep(50);
				}
				break;
			case "shot":
				File f = new File(String.format("target/screens/%02d-%s.png", ++shots, a.length > 1 ? a[1] : "screen"));
				try (FileOutputStream out = new FileOutputStream(f)) {
					shot().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screen: " + f.getPath());
				break;
			case "restart":
				launch();
				break;
			default:
				break;
			}
		}
		System.out.println("finished: " + activity().isFinishing());
	}
}
