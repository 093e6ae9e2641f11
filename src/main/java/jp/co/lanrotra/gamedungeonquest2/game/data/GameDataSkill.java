package jp.co.lanrotra.gamedungeonquest2.game.data;

import android.graphics.Color;

import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.DrawableParts;

/**
 * A skill: c0 = SignalSkill id, c1 = level, c2 = exp (-1 = not shown).
 */
public class GameDataSkill extends GameData {
	private String equipName = null;

	public GameDataSkill() {
		super();
	}

	public GameDataSkill(GameDataData db) {
		super(db);
	}

	public void setSignalId(int signalId) {
		setC0(signalId);
	}

	public int getSignalId() {
		return getC0();
	}

	public SignalSkill getSignal() {
		return SignalSkill.findByID(getC0());
	}

	public void setLv(int lv) {
		setC1(lv);
	}

	public int getLv() {
		return getC1();
	}

	public void setExp(int exp) {
		setC2(exp);
	}

	public int getExp() {
		return getC2();
	}

	public void setEquipName(String equipName) {
		this.equipName = equipName;
	}

	public String getName() {
		SignalSkill s = getSignal();
		return (s != null ? s.Name() : "なし");
	}

	/**
	 * Fills a list row: the source (actor model, equipment or "スキル") on line 9, the level on 10,
	 * the name on 11, what it does on 12 and the exp on 14 unless exp is negative. Gray when
	 * colorOut is false.
	 */
	public void generateInfo(DrawableParts dps, GameListActor actor, GameDataEquip equip, boolean colorOut, AppSystem sys) {
		SignalSkill s = getSignal();
		int color = colorOut ? Color.WHITE : Color.GRAY;
		String from = "スキル";
		if (equip != null) {
			from = equip.getName();
		} else if (equipName != null) {
			from = equipName;
		} else if (actor != null) {
			from = actor.getModelName();
		}
		dps.addPartDrawable(TextUtil.generateInfo(dps, from, 9, colorOut ? Color.YELLOW : Color.GRAY, sys));
		dps.addPartDrawable(TextUtil.generateInfo(dps, "LV" + (getLv() + 1), 10, color, sys));
		dps.addPartDrawable(TextUtil.generateInfo(dps, getName(), 11, color, sys));
		if (s != null) {
			String text = s.Rate() > 0 ? ("はつどうりつ " + s.Rate() + "%") : (s.Effect().endsWith("Plus") ? ("のうりょく +" + s.Value()) : ("のうりょく +" + s.Value() + "%"));
			dps.addPartDrawable(TextUtil.generateInfo(dps, text, 12, color, sys));
		}
		if (getExp() >= 0) {
			dps.addPartDrawable(TextUtil.generateInfo(dps, "EXP " + getExp(), 14, color, sys));
		}
	}
}
