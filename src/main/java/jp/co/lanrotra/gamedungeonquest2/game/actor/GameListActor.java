package jp.co.lanrotra.gamedungeonquest2.game.actor;

import android.content.Context;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;

/**
 * A stored actor as the lists show it (GameDatabase.loadGameListActors).
 */
public class GameListActor extends GameActorData {
	private final AppSystem sys;
	private Drawable image = null;

	public GameListActor(SignalActorModel model, AppSystem sys, Context context) {
		super(model);
		this.sys = sys;
	}

	/**
	 * @return true while the actor is in the party (POS1..POS5)
	 */
	public boolean isRegular() {
		return getPosition() != null && getPosition() != SignalPosition.NONE;
	}

	/**
	 * @return the actor's image (img/ + the model's Model()), made once and kept until clear()
	 */
	public Drawable getImage() {
		if (image == null && getModel() != null) {
			image = new Drawable(getModel().Model(), sys);
		}
		return image;
	}

	public void clear() {
		if (image != null) {
			image.clear();
			image = null;
		}
	}
}
