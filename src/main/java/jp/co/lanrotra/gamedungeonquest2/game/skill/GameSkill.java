package jp.co.lanrotra.gamedungeonquest2.game.skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActorData;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataSkill;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.co.lanrotra.gamedungeonquest2.util.CalcUtil;

/**
 * An actor's skills: the learned ones from its skill string ("id;lv;exp;id;lv;exp...", read with
 * CalcUtil.dataParseS3) and those of its equipment (addEquip). Each SignalSkill feeds the part its
 * Effect() names: one of the sub-skill fields below, a flat *Plus bonus, or a passive percent that
 * StatusUp/StatusUpEx read by key.
 */
public class GameSkill {
	public int StrPlus = 0;
	public int MgcPlus = 0;
	public int DefPlus = 0;
	public int MdfPlus = 0;

	public final GameSkillStatusUp StatusUp = new GameSkillStatusUp(this);
	public final GameSkillStatusUp StatusUpEx = StatusUp;

	public final GameSkillEffect Critical = new GameSkillEffect();
	public final GameSkillEffect Spilit = new GameSkillEffect();
	public final GameSkillEffect Suck = new GameSkillEffect();
	public final GameSkillEffect BreakAtk = new GameSkillEffect();
	public final GameSkillEffect BreakMgc = new GameSkillEffect();
	public final GameSkillEffect BreakDef = new GameSkillEffect();
	public final GameSkillEffect BreakMdf = new GameSkillEffect();
	public final GameSkillEffect Curse = new GameSkillEffect();
	public final GameSkillEffect Tired = new GameSkillEffect();
	public final GameSkillEffect Stop = new GameSkillEffect();
	public final GameSkillEffect Poison = new GameSkillEffect();
	public final GameSkillEffect Poison2 = new GameSkillEffect();
	public final GameSkillFire Fire = new GameSkillFire();
	public final GameSkillWater Water = new GameSkillWater();
	public final GameSkillEffect Double = new GameSkillEffect();
	public final GameSkillEffect Double2 = new GameSkillEffect();
	public final GameSkillEffect Double3 = new GameSkillEffect();
	public final GameSkillEffect Double4 = new GameSkillEffect();
	public final GameSkillEffect Heal = new GameSkillEffect();
	public final GameSkillEffect Slash = new GameSkillEffect();
	public final GameSkillEffect Bress = new GameSkillEffect();
	public final GameSkillEffect Risk = new GameSkillEffect();
	public final GameSkillEffect Matk = new GameSkillEffect();
	public final GameSkillEffect Death = new GameSkillEffect();
	public final GameSkillEffect Hiken = new GameSkillEffect();
	public final GameSkillEffect Pain = new GameSkillEffect();
	public final GameSkillEffect Storm = new GameSkillEffect();
	public final GameSkillEffect Gouken = new GameSkillEffect();
	public final GameSkillEffect Tenken = new GameSkillEffect();
	public final GameSkillEffect Coin = new GameSkillEffect();
	public final GameSkillEffect Treasure = new GameSkillEffect();
	public final GameSkillEffect Bonus = new GameSkillEffect();
	public final GameSkillEffect Guard = new GameSkillEffect();
	public final GameSkillEffect Guard2 = new GameSkillEffect();
	public final GameSkillEffect Shield = new GameSkillEffect();
	public final GameSkillEffect Dodge = new GameSkillEffect();
	public final GameSkillEffect Reactor = new GameSkillEffect();
	public final GameSkillEffect Spike = new GameSkillEffect();
	public final GameSkillEffect ElementGuard = new GameSkillEffect();

	private final Map<String, Integer> ups = new HashMap<String, Integer>();
	private final List<GameDataSkill> list = new ArrayList<GameDataSkill>();
	private final List<int[]> learned = new ArrayList<int[]>();

	public GameSkill(String skillStr, GameActorData actor) {
		List<int[]> entries = CalcUtil.dataParseS3(skillStr);
		if (entries != null) {
			for (int[] t : entries) {
				if (add(t[0], t[1], t[2], null)) {
					learned.add(t);
				}
			}
		}
	}

	private boolean add(int id, int lv, int exp, String equipName) {
		SignalSkill s = SignalSkill.findByID(id);
		if (s == null) {
			return false;
		}
		GameDataSkill d = new GameDataSkill();
		d.setSignalId(id);
		d.setLv(lv);
		d.setExp(exp);
		d.setEquipName(equipName);
		list.add(d);
		apply(s, lv);
		return true;
	}

	private void apply(SignalSkill s, int lv) {
		String key = s.Effect();
		if ("StrPlus".equals(key)) {
			StrPlus += s.Value();
		} else if ("MgcPlus".equals(key)) {
			MgcPlus += s.Value();
		} else if ("DefPlus".equals(key)) {
			DefPlus += s.Value();
		} else if ("MdfPlus".equals(key)) {
			MdfPlus += s.Value();
		} else if (getEffect(key) != null) {
			getEffect(key).add(s, lv);
		} else {
			ups.put(key, up(key) + s.Value());
		}
	}

	/**
	 * @return the sub-skill field named by a SignalSkill Effect(), or null
	 */
	public GameSkillEffect getEffect(String name) {
		try {
			Object o = GameSkill.class.getField(name).get(this);
			return (o instanceof GameSkillEffect) ? (GameSkillEffect) o : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the passive percent held under key, 0 when none
	 */
	public int up(String key) {
		Integer v = ups.get(key);
		return v == null ? 0 : v;
	}

	/**
	 * Adds the skill and ex-skill of an equipment piece at its level (exp -1, named after it).
	 */
	public void addEquip(GameDataEquip equip) {
		if (equip == null) {
			return;
		}
		if (equip.getSkill() != null) {
			add(equip.getSkill().Id(), equip.getLv(), -1, equip.getName());
		}
		if (equip.getExSkill() != null) {
			add(equip.getExSkill().Id(), equip.getLv(), -1, equip.getName());
		}
	}

	/**
	 * Learns a skill at level 0 unless the actor already knows it.
	 * @return true when it was added (getSkillStr then holds it)
	 */
	public boolean learn(SignalSkill skill) {
		for (GameDataSkill d : list) {
			if (d.getSignalId() == skill.Id()) {
				return false;
			}
		}
		add(skill.Id(), 0, 0, null);
		learned.add(new int[]{skill.Id(), 0, 0});
		return true;
	}

	/**
	 * @return every known skill: learned ones and those of the added equipment
	 */
	public List<GameDataSkill> getList() {
		return list;
	}

	/**
	 * @return the skill string of the learned skills (for GameActorData.setSkill)
	 */
	public String getSkillStr() {
		int[] a = new int[learned.size() * 3];
		for (int i = 0; i < learned.size(); i++) {
			System.arraycopy(learned.get(i), 0, a, i * 3, 3);
		}
		return CalcUtil.dataPublish(a);
	}
}
