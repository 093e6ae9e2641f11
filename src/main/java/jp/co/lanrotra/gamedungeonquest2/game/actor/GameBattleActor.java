package jp.co.lanrotra.gamedungeonquest2.game.actor;

import android.content.Context;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.GameEquip;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameBuff;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameRole;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkill;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.brironor.contents.common.system.AppSystem;

/**
 * An actor in battle (an enemy, or the party's GameBattleActorP): current HP, buffs, and its
 * equipment, skills and role, read once when first asked for (after the stats are set).
 */
public class GameBattleActor extends GameListActor {
	/** frames a balloon stays */
	public static final int BALLOON_FRAMES = 45;

	public final GameBuff bufPoison = new GameBuff();
	public final GameBuff bufPain = new GameBuff();
	public final GameBuff bufStop = new GameBuff();
	public final GameBuff bufBreakDef = new GameBuff();
	public final GameBuff bufBreakMdf = new GameBuff();
	public final GameBuff bufBreakAtk = new GameBuff();
	public final GameBuff bufReactorStr = new GameBuff();
	public final GameBuff bufReactorMgc = new GameBuff();
	public final GameBuff bufReactorDef = new GameBuff();
	public final GameBuff bufReactorMdf = new GameBuff();
	public final GameBuff bufChargeStr = new GameBuff();
	public final GameBuff bufChargeMgc = new GameBuff();
	public final GameBuff bufChargeDef = new GameBuff();
	public final GameBuff bufChargeMdf = new GameBuff();
	public final GameBuff bufReactorTec = new GameBuff();
	public final GameBuff bufTired = new GameBuff();
	public final GameBuff bufCurse = new GameBuff();

	private final AppSystem sys;
	private final Context context;
	private GameEquip gEquip = null;
	private GameSkill gSkill = null;
	private GameRole gRole = null;
	private int hpValue = -1;
	private String balloon = null;
	private int balloonCt = 0;

	public GameBattleActor(SignalActorModel model, AppSystem sys, Context context) {
		super(model, sys, context);
		this.sys = sys;
		this.context = context;
	}

	public GameEquip getGameEquip() {
		if (gEquip == null) {
			gEquip = new GameEquip(getEquip(), sys, context);
		}
		return gEquip;
	}

	/**
	 * @return the learned skills and those of the weapon and armour
	 */
	public GameSkill getGameSkill() {
		if (gSkill == null) {
			gSkill = new GameSkill(getSkill(), this);
			gSkill.addEquip(getGameEquip().getWeapon());
			gSkill.addEquip(getGameEquip().getArmor());
		}
		return gSkill;
	}

	/**
	 * @return the role saved for this actor id (BALANCE for enemies and unknown ids)
	 */
	public GameRole getGameRole() {
		if (gRole == null) {
			gRole = GameRole.findByID(getId() > 0 ? GameDatabase.loadGameDataRole(getId(), sys, context) : 0);
			if (gRole == null) {
				gRole = GameRole.BALANCE;
			}
		}
		return gRole;
	}

	/**
	 * @return the summoner, null (no actor here is summoned)
	 */
	public GameBattleActor getOwner() {
		return null;
	}

	/**
	 * @return the current HP (the stat getHp() is the maximum)
	 */
	public int getHpValue() {
		if (hpValue < 0) {
			hpValue = getHp();
		}
		return hpValue;
	}

	public float getHpPer() {
		return getHp() <= 0 ? 0f : (float) getHpValue() / getHp();
	}

	public boolean isAlive() {
		return getHpValue() > 0;
	}

	/**
	 * Adds (heal) or takes (damage) HP, kept within 0 and the maximum.
	 * @return the HP actually changed
	 */
	public int addHp(int v) {
		int before = getHpValue();
		hpValue = (int) Math.max(0, Math.min(getHp(), (long) before + v));
		return hpValue - before;
	}

	/**
	 * Shows a skill name over the actor for BALLOON_FRAMES frames.
	 */
	public void balloonTo(String name) {
		if (name != null) {
			balloon = name;
			balloonCt = BALLOON_FRAMES;
		}
	}

	/**
	 * @return the balloon text while it shows, else null
	 */
	public String getBalloon() {
		return balloonCt > 0 ? balloon : null;
	}

	public void updateBalloon() {
		if (balloonCt > 0) {
			balloonCt--;
		}
	}

	/**
	 * One turn passes for every buff.
	 */
	public void turnBuffs() {
		for (GameBuff b : new GameBuff[]{bufPoison, bufPain, bufStop, bufBreakDef, bufBreakMdf, bufBreakAtk,
				bufReactorStr, bufReactorMgc, bufReactorDef, bufReactorMdf, bufChargeStr, bufChargeMgc,
				bufChargeDef, bufChargeMdf, bufReactorTec, bufTired, bufCurse}) {
			b.turn();
		}
	}
}
