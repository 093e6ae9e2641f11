/*
 * Builds actors and derives their stats from their model's base and growth values. The creation
 * methods construct a GameActor or GameListActor and pass it through the full adjustActorData
 * overload. That overload stores id, position, level, equipment and skill, then derives HP, STR,
 * MGC, DEF and MDF from getLvB and getLcB. The two-argument overload reruns it with the actor's
 * current fields. adjustSamon scales stats that are already set, so a later adjustActorData call
 * overwrites its result.
 */
package jp.co.lanrotra.gamedungeonquest2.util;

import android.content.Context;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActor;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameActorData;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.brironor.contents.common.system.AppSystem;

public class ActorUtil {

	/**
	 * ACTOR取得 (初回限定)
	 * @param appSys
	 * @param context
	 */
	public static void initialGameActors(AppSystem appSys, Context context) {
		
		// All five starting actors are built at level 1, and generateGameActor leaves each with id
		// -1 and position NONE until placed below.
		GameActor gameActorA1 = generateGameActor(SignalActorModel.A1, 1, appSys);
		GameActor gameActorA3 = generateGameActor(SignalActorModel.A3, 1, appSys);
		GameActor gameActorA5 = generateGameActor(SignalActorModel.A5, 1, appSys);
		GameActor gameActorA2 = generateGameActor(SignalActorModel.A2, 1, appSys);
		GameActor gameActorA4 = generateGameActor(SignalActorModel.A4, 1, appSys);
		
		// Slots are filled in the order A1, A3, A5, A2, A4, so model numbers do not match slot
		// numbers.
		gameActorA1.setPosition(SignalPosition.POS1);
		gameActorA3.setPosition(SignalPosition.POS2);
		gameActorA5.setPosition(SignalPosition.POS3);
		gameActorA2.setPosition(SignalPosition.POS4);
		gameActorA4.setPosition(SignalPosition.POS5);
		
		// Position is set before saving so each stored record carries its slot.
		GameDatabase.saveGameActor(gameActorA1, appSys, context);
		GameDatabase.saveGameActor(gameActorA3, appSys, context);
		GameDatabase.saveGameActor(gameActorA5, appSys, context);
		GameDatabase.saveGameActor(gameActorA2, appSys, context);
		GameDatabase.saveGameActor(gameActorA4, appSys, context);
	}
	
	/**
	 * ACTOR生成
	 * @param model
	 * @param lv
	 * @param appSys
	 * @return
	 */
	public static GameActor generateGameActor(SignalActorModel model, int lv, AppSystem appSys) {
		// The new actor gets id -1, position NONE and empty equip and skill strings, with its
		// stats taken from the model at the given level.
		GameActor gameActor = new GameActor(model, appSys);
		adjustActorData(gameActor,
				model,
				-1,
				SignalPosition.NONE,
				lv,
				"",
				"");
		return gameActor;
	}
	
	/**
	 * ACTOR生成(リスト)
	 * @param model
	 * @param lv
	 * @param appSys
	 * @param context
	 * @return
	 */
	public static GameListActor generateGameListActor(SignalActorModel model, int lv, AppSystem appSys, Context context) {
		GameListActor gameListActor = new GameListActor(model, appSys, context);
		adjustActorData(gameListActor,
				model,
				-1,
				SignalPosition.NONE,
				lv,
				"",
				"");
		return gameListActor;
	}
	
	/**
	 * ACTOR補正
	 * @param data
	 * @param model
	 */
	public static void adjustActorData(GameActorData data, SignalActorModel model) {
		// データ補正
		adjustActorData(data,
				model,
				data.getId(),
				data.getPosition(),
				data.getLv(),
				data.getEquip(),
				data.getSkill());
	}

	/**
	 * ACTOR補正
	 * @param data
	 * @param model
	 * @param id
	 * @param position
	 * @param lv
	 * @param equip
	 * @param skill
	 */
	public static void adjustActorData(GameActorData data, SignalActorModel model,
			int id,
			SignalPosition position,
			int lv,
			String equip,
			String skill) {
		// ID
		data.setId(id);
		// 位置
		data.setPosition(position);
		// レベル
		data.setLv(lv);
		// 能力値
		int hpb = adjustActorBaseLcOf(model.Hpb(), model.Hpu(), data.getLcB(), true);
		// Base values depend on the class count from getLcB: at 0 the model base stands, and above
		// 0 it is raised by earlier classes' growth. Only HP passes true, to use the HP level
		// curve.
		int strb = adjustActorBaseLcOf(model.Strb(), model.Stru(), data.getLcB(), false);
		int mgcb = adjustActorBaseLcOf(model.Mgcb(), model.Mgcu(), data.getLcB(), false);
		int defb = adjustActorBaseLcOf(model.Defb(), model.Defu(), data.getLcB(), false);
		int mdfb = adjustActorBaseLcOf(model.Mdfb(), model.Mdfu(), data.getLcB(), false);
		// Once getLcB is above 0, growth per level drops to a tenth by integer division, e.g. Stru
		// 25 becomes 2.
		int hpu = adjustActorUpLcOf(model.Hpu(), data.getLcB());
		int stru = adjustActorUpLcOf(model.Stru(), data.getLcB());
		int mgcu = adjustActorUpLcOf(model.Mgcu(), data.getLcB());
		int defu = adjustActorUpLcOf(model.Defu(), data.getLcB());
		int mdfu = adjustActorUpLcOf(model.Mdfu(), data.getLcB());
		// Each stat is base + growth × getLvB, with HP using the curved level: lcB 0, lvB 50, Hpb
		// 100, Hpu 10 gives 100 + 10 × 70 = 800.
		data.setHp(hpb + hpu * adjustActorLvOfHp(data.getLvB(), data.getLcB()));
		data.setStr(strb + stru * data.getLvB());
		data.setMgc(mgcb + mgcu * data.getLvB());
		data.setDef(defb + defu * data.getLvB());
		data.setMdf(mdfb + mdfu * data.getLvB());
		// 装備
		data.setEquip(equip);
		// スキル
		data.setSkill(skill);
	}
	
	/**
	 * ACTOR補正 (召喚)
	 * @param data
	 * @param model
	 * @param adj
	 */
	public static void adjustSamon(GameActorData data, SignalActorModel model, float adj) {
		// サモン(HP)
		int hpAdj = (int) (adj * model.Hpu());
		// サモン(攻撃)
		int strAdj = (int) (adj * model.Stru());
		// サモン(魔攻)
		int mgcAdj = (int) (adj * model.Mgcu());
		// サモン(防御)
		int defAdj = (int) (adj * model.Defu());
		// サモン(防魔)
		int mdfAdj = (int) (adj * model.Mdfu());
		// データ補正
		data.setHp(data.getHp() * hpAdj / 100);
		// adj times the model's growth value, truncated to int, acts as a percentage. adj 2.5 with
		// Stru 40 gives 100 and leaves STR unchanged. The product is formed before dividing by
		// 100.
		data.setStr(data.getStr() * strAdj / 100);
		data.setMgc(data.getMgc() * mgcAdj / 100);
		data.setDef(data.getDef() * defAdj / 100);
		data.setMdf(data.getMdf() * mdfAdj / 100);
	}
	
	/**
	 * ACTOR補正 (基礎)
	 * @param b
	 * @param u
	 * @param lc
	 * @param isHp
	 * @return
	 */
	private static int adjustActorBaseLcOf(int b, int u, int lc, boolean isHp) {
		// Above 0, the full 99-level growth of the first class is added, using 199 from
		// adjustActorLvOfHp(99, 0) for HP and 99 for the other stats.
		if (lc <= 0) {
			return b;
		} else {
			// 基礎数値 + (レベル99のHP上昇値[99階ではない])
			// 上昇値を10で割った数*99階分を足した数値
			int r = b + (isHp ? (u * adjustActorLvOfHp(99, 0)) : (u * 99));
			// Each further earlier class adds a tenth of the growth over 99 levels: b 100, u 20,
			// lc 2, not HP gives 100 + 20 × 99 = 2080, then + 2 × 99 = 2278.
			for (int i = 1; i < lc; i++) {
				r = r + (adjustActorUpLcOf(u, i) * 99);
			}
			return r;
		}
	}
	
	/**
	 * ACTOR補正 (上昇値)
	 * @param u
	 * @param lc
	 * @return
	 */
	private static int adjustActorUpLcOf(int u, int lc) {
		return lc > 0 ? u / 10 : u;
	}
	
	/**
	 * ACTOR補正 (コスト)
	 * @param cost
	 * @param lc
	 * @return
	 */
	public static int adjustActorCostLcOf(int cost, int lc) {
		// Cost rises 10% per class: cost 200 at lc 2 gives about 200 × 1.2 = 240, and the int cast
		// drops any fraction. lc 0 or below keeps the cost.
		return lc > 0 ? (int) (cost * (1.0 + (0.1 * lc))) : cost;
	}
	
	/**
	 * ACTORレベルアップ
	 * @param actor
	 * @return
	 */
	public static int getLvOfLevelUp(GameListActor actor) {
		return actor.getLv() + 1;
	}
	
	/**
	 * ACTOR転職
	 * @param actor
	 * @return
	 */
	public static int getLvOfClassUp(GameListActor actor, int lvClassUp) {
		// When isClassUpOf99 holds, digits are packed: lcA in the millions, lvA in the
		// ten-thousands, the next lcB in the hundreds and a fixed 75 last. lcA 1, lvA 50, lcB 0
		// gives 1,500,175.
		if (actor.isClassUpOf99()) {
			int nextLcB = actor.getLcB() + 1;
			int lvA = actor.getLvA();
			int lcA = actor.getLcA();
			// 桁ごとにクラス・レベルを詰めた値
			return lcA * 1000000 + lvA * 10000 + nextLcB * 100 + 75;
		} else {
			// Any class-up that is not at level 99 sets the level the caller asks for.
			return lvClassUp;
		}
	}
	
	/**
	 * ACTOR転生
	 * @param actor
	 * @return
	 */
	public static int getLvOfClassCc(GameListActor actor) {
		// Packs with the B side on top: lcB 1, lvB 99, lcA 0, lvA 0 (raised to 1) gives 1,990,001.
		// The three lower fields must stay below 100 or they spill into the next pair of digits.
		int lvA = Math.max(1, actor.getLvA());
		int lcA = actor.getLcA();
		int lvB = actor.getLvB();
		int lcB = actor.getLcB();
		// 桁ごとにクラス・レベルを詰めた値
		return lcB * 1000000 + lvB * 10000 + lcA * 100 + lvA;
	}
	
	/**
	 * ACTOR(Sランク)をAランクへ
	 * @param sModel
	 * @return
	 */
	public static SignalActorModel convertSActorToAActor(SignalActorModel sModel) {
		// equals is called on the constants, so a null argument returns null, as does any model
		// outside S1 to S19.
		if (SignalActorModel.S1.equals(sModel)) {
			return SignalActorModel.A6;
		} else if (SignalActorModel.S2.equals(sModel)) {
			return SignalActorModel.A13;
		} else if (SignalActorModel.S3.equals(sModel)) {
			return SignalActorModel.A14;
		} else if (SignalActorModel.S4.equals(sModel)) {
			return SignalActorModel.A15;
		} else if (SignalActorModel.S5.equals(sModel)) {
			return SignalActorModel.A16;
		} else if (SignalActorModel.S6.equals(sModel)) {
			return SignalActorModel.A17;
		} else if (SignalActorModel.S7.equals(sModel)) {
			return SignalActorModel.A18;
		} else if (SignalActorModel.S8.equals(sModel)) {
			return SignalActorModel.A43;
		} else if (SignalActorModel.S9.equals(sModel)) {
			return SignalActorModel.A44;
		} else if (SignalActorModel.S10.equals(sModel)) {
			return SignalActorModel.A45;
		} else if (SignalActorModel.S11.equals(sModel)) {
			return SignalActorModel.A46;
		} else if (SignalActorModel.S12.equals(sModel)) {
			return SignalActorModel.A47;
		} else if (SignalActorModel.S13.equals(sModel)) {
			return SignalActorModel.A48;
		} else if (SignalActorModel.S14.equals(sModel)) {
			return SignalActorModel.A49;
		} else if (SignalActorModel.S15.equals(sModel)) {
			return SignalActorModel.A50;
		} else if (SignalActorModel.S16.equals(sModel)) {
			return SignalActorModel.A51;
		} else if (SignalActorModel.S17.equals(sModel)) {
			return SignalActorModel.A52;
		} else if (SignalActorModel.S18.equals(sModel)) {
			return SignalActorModel.A53;
		} else if (SignalActorModel.S19.equals(sModel)) {
			return SignalActorModel.A54;
		} else {
			return null;
		}
	}
	
	/**
	 * Actorレベル補正(HP)
	 * @param lv
	 * @param lc
	 * @return
	 */
	public static int adjustActorLvOfHp(int lv, int lc) {
		// A class count above 0 uses the plain level. At 0 the level gets a bonus that grows by
		// band: lv 75 gives 130, lv 99 gives 199, and below 30 there is no bonus.
		if (lc > 0) {
			return lv;
		} else {
			if (lv >= 90) {
				return lv + 100;
			} else if (lv >= 80) {
				return lv + 70;
			} else if (lv >= 70) {
				return lv + 55;
			} else if (lv >= 60) {
				return lv + 35;
			} else if (lv >= 50) {
				return lv + 20;
			} else if (lv >= 40) {
				return lv + 10;
			} else if (lv >= 30) {
				return lv + 5;
			} else {
				return lv;
			}
		}
	}
}
