package jp.co.lanrotra.gamedungeonquest2.game.actor;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.brironor.contents.common.system.AppSystem;

/**
 * A newly made actor (ActorUtil.generateGameActor), saved with GameDatabase.saveGameActor.
 */
public class GameActor extends GameActorData {

	public GameActor(SignalActorModel model, AppSystem sys) {
		super(model);
	}
}
