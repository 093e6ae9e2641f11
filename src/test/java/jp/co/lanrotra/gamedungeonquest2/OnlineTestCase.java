package jp.co.lanrotra.gamedungeonquest2;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnline;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;

/** Tests that talk to the game server stand-in, started in-process on the setting's address. */
public abstract class OnlineTestCase extends GameTestCase {
	private ServerSocket blocker;

	@After
	public void stopBlocker() throws Exception {
		if (blocker != null) blocker.close();
		blocker = null;
	}

	/** The stand-in stopped: the setting's port is held and every connection closed unanswered, so no other run's server answers. */
	protected void serverStopped() throws Exception {
		ServerSocket s = new ServerSocket();
		bind(() -> { s.bind(new InetSocketAddress("127.0.0.1", port())); return s; });
		blocker = s;
		new Thread(() -> {
			try {
				while (true) s.accept().close();
			} catch (Exception e) {
				// closed
			}
		}).start();
	}

	/** Starts the stand-in with stubs/server/data.properties, the given lines overriding its keys. */
	protected void startServer(String... lines) throws Exception {
		Path data = Files.createTempFile("data", ".properties");
		data.toFile().deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.properties")), StandardCharsets.UTF_8);
		Files.write(data, (text + "\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		startServer(data);
	}

	/** Advances the main looper until cond holds (background loads are real threads), then some frames. */
	protected void waitUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(40);
		}
		Thread.sleep(50);
		idle(300);
	}

	/** Waits until SceneMain has the server's answer applied, or its failure. */
	protected void waitOnline() throws InterruptedException {
		waitUntil(() -> (Integer)field(scene(), "onlineOnLoaded") < 0 || ((GameOnline)field(scene(), "gOnline")).getVer() != 0);
	}

	/** Writes the status a launch then reads. */
	protected GameStatus saveStatus(int progressArea, int coin, int stone, int lastStoneAt) {
		GameStatus s = status();
		if (s == null) {
			s = new GameStatus();
			s.setId(1);
			s.setMaxAp(200);
			s.setAp(200);
			s.setVer(141);
		}
		s.setProgressArea(progressArea);
		s.setCoin(coin);
		s.setStone(stone);
		s.setLastStoneAt(lastStoneAt);
		GameDatabase.saveGameStatus(s, sys(), RuntimeEnvironment.getApplication());
		return s;
	}
}
