package jp.co.lanrotra.gamedungeonquest2.quest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.co.lanrotra.gamedungeonquest2.GameTestCase;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableMessage;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableStatus;
import jp.co.lanrotra.gamedungeonquest2.drawable.DrawableSymbol;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActorP;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneBase;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

/** Quest tests: the map's quest list, battles by command buttons; the game server always answers 503. */
public abstract class QuestCase extends GameTestCase {
	private ProxySelector saved;
	private ServerSocket dead;

	@Before
	public void noServer() throws IOException {
		// A stand-in server started by someone else would change events and rewards mid-test.
		dead = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = dead.accept()) {
					s.getInputStream().read(new byte[8192]);
					s.getOutputStream().write("HTTP/1.1 503 No\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		saved = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), dead.getLocalPort())));
	}

	@After
	public void server() throws IOException {
		ProxySelector.setDefault(saved);
		dead.close();
	}

	protected AppSystem sys() {
		return view.System();
	}

	protected GameStatus status() {
		return GameDatabase.loadGameStatus(sys(), activity());
	}

	protected void save(GameStatus s) {
		GameDatabase.saveGameStatus(s, sys(), activity());
	}

	protected String msg() {
		DrawableMessage m = ((SceneBase)scene()).getMsg();
		return m == null ? null : m.getText();
	}

	protected DrawableStatus bar() {
		return field(scene(), "pStatus");
	}

	/** Taps the symbol of an area on the map; its quest list opens. */
	protected void openArea(int area) {
		DrawableSymbol s = field(scene(), "pSymbol");
		tap(s.getDrawableAt(area));
		idle(300);
	}

	protected List<DrawableParts> rows() {
		return field(field(scene(), "pListQuest"), "pParts");
	}

	/** The texts of the list row of the quest, joined by '|', and the count of its icons. */
	protected String row(SignalQuest q) {
		for (DrawableParts p : rows()) {
			if (p.getKey() != q) continue;
			StringBuilder b = new StringBuilder();
			int icons = 0;
			for (Drawable d : p.getPartDrawables()) {
				if (d instanceof DrawableText) b.append(((DrawableText)d).getText().trim()).append('|');
				else icons++;
			}
			return b.append(icons).toString();
		}
		return null;
	}

	protected void tapRow(SignalQuest q) {
		for (DrawableParts p : rows()) if (p.getKey() == q) tap(p);
		idle(300);
	}

	/** Taps the command button i (0..3) until the battle ends or max taps. */
	protected SceneGame fight(int i, int max) {
		SceneGame g = (SceneGame)scene();
		for (int n = 0; n < max && g.getState() == SceneGame.STATE_BATTLE; n++) tap(g.getCommandButton(i));
		return g;
	}

	/** Sets every party member to this level (stats follow). */
	protected void levelParty(int lv) {
		for (GameBattleActorP a : GameDatabase.loadGameBattleActors(sys(), activity())) {
			a.setLv(lv);
			ActorUtil.adjustActorData(a, a.getModel());
			GameDatabase.saveGameActor(a, sys(), activity());
		}
	}

	/** Stores a raid event of the quest in an area (held, or not when area is negative) for the next hour. */
	protected void storeRaid(SignalQuest q, int area) {
		int now = (int)(System.currentTimeMillis() / 1000);
		GameDatabase.saveGameDataOnlineEvent(new GameDataOnlineEvent(GameDataOnlineEvent.TYPE_RAID, q.Id(), area, now - 60, now + 3600, 0, 0), sys(), activity());
	}
}
