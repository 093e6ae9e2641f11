package jp.co.lanrotra.gamedungeonquest2.game.actor;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;

/**
 * One actor's stored data (a game_actor row) and stats. The level is packed as
 * LcA*1000000 + LvA*10000 + LcB*100 + LvB: B is the current class count and level, A the other.
 * The equip string is "weaponId;armorId" (see GameEquip), the skill string belongs to GameSkill.
 */
public class GameActorData {
	private SignalActorModel model = null;
	private int id = -1;
	private SignalPosition position = SignalPosition.NONE;
	private int lv = 1;
	private int hp = 0;
	private int str = 0;
	private int mgc = 0;
	private int def = 0;
	private int mdf = 0;
	private String equip = "";
	private String skill = "";

	public GameActorData() {
	}

	public GameActorData(SignalActorModel model) {
		this.model = model;
	}

	public SignalActorModel getModel() {
		return model;
	}

	public void setModel(SignalActorModel model) {
		this.model = model;
	}

	public String getModelSignal() {
		return model != null ? model.Signal() : "";
	}

	public int getModelId() {
		return model != null ? model.Id() : 0;
	}

	public String getModelName() {
		return model != null ? model.Name() : "";
	}

	public int getType() {
		return model != null ? model.Type() : -1;
	}

	public int getModelSex() {
		return model != null ? model.Sex() : 0;
	}

	public int getElement() {
		return model != null ? model.Element() : 0;
	}

	public int getElementLow() {
		return model != null ? model.ElementLow() : 0;
	}

	/**
	 * Party cost, raised 10% per class count.
	 */
	public int getCost() {
		return model != null ? ActorUtil.adjustActorCostLcOf(model.Cost(), getLcB()) : 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public SignalPosition getPosition() {
		return position;
	}

	public void setPosition(SignalPosition position) {
		this.position = position;
	}

	/**
	 * @return the packed level
	 */
	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	/** current level */
	public int getLvB() {
		return lv % 100;
	}

	/** current class count */
	public int getLcB() {
		return (lv / 100) % 100;
	}

	/** other level */
	public int getLvA() {
		return (lv / 10000) % 100;
	}

	/** other class count */
	public int getLcA() {
		return lv / 1000000;
	}

	/**
	 * True when the current level is 99, the level a class-up keeps its levels from.
	 */
	public boolean isClassUpOf99() {
		return getLvB() >= 99;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getStr() {
		return str;
	}

	public void setStr(int str) {
		this.str = str;
	}

	public int getMgc() {
		return mgc;
	}

	public void setMgc(int mgc) {
		this.mgc = mgc;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public int getMdf() {
		return mdf;
	}

	public void setMdf(int mdf) {
		this.mdf = mdf;
	}

	public String getEquip() {
		return equip;
	}

	public void setEquip(String equip) {
		this.equip = equip;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}
}
