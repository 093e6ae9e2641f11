package jp.co.lanrotra.gamedungeonquest2.game;

import android.content.Context;

import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.util.CalcUtil;
import jp.brironor.contents.common.system.AppSystem;

/**
 * An actor's weapon and armour. The equip string is "weaponId;armorId" (SignalEquip ids, 0 or
 * missing = none); each piece is read from the saved equipment for its level and ex-skill. Both
 * getters always return an object: an empty slot is a GameDataEquip without signal (id 0, no
 * stats).
 */
public class GameEquip {
	private GameDataEquip weapon = null;
	private GameDataEquip armor = null;

	public GameEquip(String equipStr, AppSystem sys, Context context) {
		List<Integer> ids = CalcUtil.dataParseS1(equipStr);
		weapon = load(ids != null && ids.size() > 0 ? ids.get(0) : 0, sys, context);
		armor = load(ids != null && ids.size() > 1 ? ids.get(1) : 0, sys, context);
	}

	private static GameDataEquip load(int id, AppSystem sys, Context context) {
		GameDataEquip e = (id > 0 ? GameDatabase.loadGameDataEquip(id, sys, context) : null);
		if (e == null) {
			e = new GameDataEquip();
			if (id > 0) {
				e.setSignalId(id);
			}
		}
		e.initialEq2(sys, context);
		return e;
	}

	public GameDataEquip getWeapon() {
		return weapon;
	}

	public void setWeapon(GameDataEquip weapon) {
		this.weapon = weapon;
	}

	public GameDataEquip getArmor() {
		return armor;
	}

	public void setArmor(GameDataEquip armor) {
		this.armor = armor;
	}

	public String getEquipStr() {
		return CalcUtil.dataPublish(new int[]{weapon.getSignalId(), armor.getSignalId()});
	}

	public int getStr() {
		return weapon.getStr() + armor.getStr();
	}

	public int getMgc() {
		return weapon.getMgc() + armor.getMgc();
	}

	public int getDef() {
		return weapon.getDef() + armor.getDef();
	}

	public int getMdf() {
		return weapon.getMdf() + armor.getMdf();
	}
}
