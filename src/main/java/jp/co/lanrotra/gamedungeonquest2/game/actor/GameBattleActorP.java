package jp.co.lanrotra.gamedungeonquest2.game.actor;

import android.content.Context;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.brironor.contents.common.system.AppSystem;

/**
 * A party member in battle (GameDatabase.loadGameBattleActors); saved back as it is after a win.
 */
public class GameBattleActorP extends GameBattleActor {
	public GameBattleActorP(SignalActorModel model, AppSystem sys, Context context) {
		super(model, sys, context);
	}
}
