package jp.co.lanrotra.gamedungeonquest2.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.lanrotra.gamedungeonquest2.GameDungeonQuest2_FramerateController;
import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.data.GameSharedPreferences;
import jp.co.lanrotra.gamedungeonquest2.game.GameCommand;
import jp.co.lanrotra.gamedungeonquest2.game.GameCommandResult;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.GameQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameStoneBonus;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataEquip;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.enemy.GameEnemys;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkill;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkillFire;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkillWater;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectAction;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImageType;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalPosition;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalSkill;
import jp.co.lanrotra.gamedungeonquest2.util.ActorUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableAnimation;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.drawable.motion.DrawableConstantMoveMotion;
import jp.brironor.contents.common.view.scene.SceneMgrController;

/**
 * クエスト (battle). The quest's AP is paid on entry. The party (POS1..POS5) meets the quest's
 * enemies, with the boss when GameStatus.isBoss. A command of type 0, 1, 2 or any (-1) makes each
 * living party member whose type it allows attack the first living enemy through GameCommand; the
 * same type again raises the chain (any always stays at 1). The enemies then answer, poison and
 * pain hurt and buffs run down. A win pays coins, drops, a level and maybe a skill, counts the
 * quest's progress and saves it all; a loss or an escape only goes back (the AP stays spent).
 */
public class SceneGame extends SceneBase {
	public static final int STATE_BATTLE = 0;
	public static final int STATE_WIN = 1;
	public static final int STATE_LOSE = 2;
	public static final int STATE_ESCAPE = 3;
	/** command type that every actor type may use */
	public static final int TYPE_ANY = -1;
	/** command types of the four command buttons */
	public static final int[] COMMAND_TYPES = {0, 1, 2, TYPE_ANY};
	/** turns a buff or ailment holds, the turn it is set included */
	public static final int BUFF_TURNS = 3;
	/** effects that GameCommand's roll only names; executed on the defender, they make the hit's damage */
	private static final List<String> EXECUTED_EFFECTS = Arrays.asList(GameSkillFire.EFFECT, GameSkillWater.EFFECT, "SLASH", "BRESS", "STORM", "GOUKEN");

	private static final String[] COMMAND_NAMES = {"  タイプ1", "  タイプ2", "  タイプ3", "ぜんいん"};
	private static final SignalImageType[] TYPE_ICONS = {SignalImageType.TYPE1_S, SignalImageType.TYPE2_S, SignalImageType.TYPE3_S};
	private static final float ENEMY_TOP = 110;
	private static final float PARTY_TOP = 380;
	private static final float IMG_H = 96;
	private static final int NUMBER_FRAMES = 30;

	protected final AppSystem sys;
	protected final Context context;
	protected final SignalQuest quest;
	protected final boolean special;
	protected final GameStatus gStatus;
	protected final List<GameBattleActor> party = new ArrayList<GameBattleActor>();
	protected final List<GameBattleActor> enemys = new ArrayList<GameBattleActor>();

	private final Random random = new Random();
	private final Map<GameBattleActor, ActorView> views = new HashMap<GameBattleActor, ActorView>();
	private final Map<Drawable, Integer> temps = new LinkedHashMap<Drawable, Integer>();
	private final List<DrawableText> dCommands = new ArrayList<DrawableText>();
	private final DrawableText dInfo;
	private final DrawableText dSpeed;
	private final DrawableText dEscape;
	/** 'アニメオフ': hits show their numbers without the hit animation */
	private final boolean animeOff;

	private int state = STATE_BATTLE;
	private int turn = 0;
	private int lastType = -2;
	private int chain = 0;
	private int coinUp = 0;
	private int treasureUp = 0;
	private int treasureNumUp = 0;
	private int rewardCoin = 0;
	private final Map<SignalMaterial, Integer> rewardDrops = new LinkedHashMap<SignalMaterial, Integer>();

	public SceneGame(SurfaceViewController ctr, SceneMgrController mgr, GameDungeonQuest2_FramerateController framerateCtr, SignalQuest quest, boolean special) {
		super(ctr, mgr);
		setFramerateController(framerateCtr);
		this.sys = ctr.System();
		this.context = ctr.Context();
		this.quest = quest;
		this.special = special;
		this.animeOff = GameSharedPreferences.loadAnimeOff(context) > 0;

		gStatus = GameDatabase.loadGameStatus(sys, context);
		gStatus.useAp(quest.Apcost(), context);
		GameDatabase.saveGameStatus(gStatus, sys, context);

		party.addAll(GameDatabase.loadGameBattleActors(sys, context));
		int lv = quest.Lv();
		if (quest.isTecQuest()) {
			// A tec quest's enemies grow by one level per clear.
			lv += GameSharedPreferences.loadTecQuestCount(quest.Id(), context);
		}
		loadEnemys(Math.max(1, Math.min(99, lv)));

		Drawable bg = new Drawable(ctr.Window().R());
		DrawableColorEffect ef = new DrawableColorEffect();
		ef.setColor(Color.rgb(24, 24, 48));
		bg.setEffect(ef);
		addDrawable(bg);
		dInfo = TextUtil.generate(new RectF(8, 8, 472, 60), sys);
		dInfo.setTextAlign(0, 1);
		addDrawable(dInfo);

		for (int i = 0; i < enemys.size(); i++) {
			float w = 480f / enemys.size();
			views.put(enemys.get(i), new ActorView(enemys.get(i), new RectF(i * w, ENEMY_TOP, (i + 1) * w, ENEMY_TOP + 160)));
		}
		for (int i = 0; i < party.size(); i++) {
			float w = 480f / Math.max(5, party.size());
			views.put(party.get(i), new ActorView(party.get(i), new RectF(i * w, PARTY_TOP, (i + 1) * w, PARTY_TOP + 160)));
		}

		// Two columns of buttons at the bottom: the four commands, then speed and escape.
		for (int i = 0; i < COMMAND_TYPES.length; i++) {
			DrawableText b = button(i, COMMAND_NAMES[i]);
			dCommands.add(b);
			if (i < TYPE_ICONS.length) {
				Drawable icon = new Drawable(TYPE_ICONS[i].Name(), sys);
				icon.P(new PointF(b.X() + 12, b.Y() + (b.H() - icon.H()) / 2));
				addDrawable(icon);
			}
		}
		dSpeed = button(4, "");
		dEscape = button(5, "にげる");
		updateTexts();
	}

	private DrawableText button(int i, String text) {
		DrawableText b = TextUtil.generate(SignalImage.BTN1, sys);
		b.P(new PointF(i % 2 == 0 ? 230 - b.W() : 250, 800 - (3 - i / 2) * (b.H() + 8)));
		b.setText(text);
		addDrawable(b);
		return b;
	}

	/**
	 * Every normal enemy of the quest, and the bosses when GameStatus.isBoss.
	 */
	protected void loadEnemys(int lv) {
		for (int id : GameEnemys.getEnemys(quest, false)) {
			addEnemy(id, lv);
		}
		if (gStatus.isBoss(quest)) {
			for (int id : GameEnemys.getEnemys(quest, true)) {
				addEnemy(id, lv);
			}
		}
	}

	protected void addEnemy(int id, int lv) {
		SignalActorModel m = SignalActorModel.findByID(id);
		GameBattleActor e = new GameBattleActor(m, sys, context);
		ActorUtil.adjustActorData(e, m, -1, SignalPosition.NONE, lv, "", "");
		enemys.add(e);
	}

	// ---------------------------------------------------
	// rules

	/**
	 * One turn: the party's command of this type (0, 1, 2 or TYPE_ANY), the enemies' answer, then
	 * poison and pain and the buffs' turn. Ends the battle when a side is down.
	 */
	public void execCommand(int type) {
		if (state != STATE_BATTLE) {
			return;
		}
		turn++;
		chain = (type != TYPE_ANY && type == lastType) ? chain + 1 : 1;
		lastType = type;
		GameCommand cmd = new GameCommand(type, chain);
		for (GameBattleActor a : party) {
			GameBattleActor d = firstAlive(enemys);
			if (d == null) {
				break;
			}
			if (a.isAlive() && !a.bufStop.is() && cmd.enableAction(a.getType())) {
				hit(cmd, a, d, true);
			}
		}
		if (firstAlive(enemys) != null) {
			for (GameBattleActor e : enemys) {
				List<GameBattleActor> targets = alive(party);
				if (targets.isEmpty()) {
					break;
				}
				if (e.isAlive() && !e.bufStop.is()) {
					GameCommand ecmd = new GameCommand(TYPE_ANY, 1);
					ecmd.enableAction(e.getType());
					hit(ecmd, e, targets.get(random.nextInt(targets.size())), false);
				}
			}
			turnEnd();
		}
		if (firstAlive(enemys) == null) {
			win();
		} else if (firstAlive(party) == null) {
			lose();
		}
		updateTexts();
	}

	/**
	 * One attack through GameCommand.calcDamage and what its effect keys do: an EXECUTED_EFFECTS
	 * roll is executed on the defender (calcDamage with the effect), whose result the hit deals; the
	 * defender's dodge, guard, shield, reflect (REACTOR) or return (SPIKE); the attacker's drain, heal,
	 * ailments (set on the defender for BUFF_TURNS; TERROR weakens magic by 1/strength, STOP skips
	 * the actor's turns) and, for the party, coin and drop bonuses.
	 */
	protected void hit(GameCommand cmd, GameBattleActor a, GameBattleActor d, boolean isParty) {
		cmd.calcDamage(a, d);
		if (EXECUTED_EFFECTS.contains(cmd.getRet().getAEffect())) {
			cmd.calcDamage(a, d, cmd.getRet().getAEffect());
		}
		GameCommandResult r = cmd.getRet();
		GameSkill as = a.getGameSkill();
		GameSkill ds = d.getGameSkill();
		int dmg = r.getValue();
		String de = r.getDEffect();
		if ("DODGE".equals(de)) {
			showText(d, "MISS", Color.WHITE);
			return;
		} else if ("GUARD".equals(de)) {
			dmg = ds.Guard.execValue(dmg);
		} else if ("SHIELD".equals(de)) {
			dmg = ds.Shield.execValue(dmg);
		} else if ("REACTOR".equals(de)) {
			damage(a, ds.Reactor.execValue(dmg));
			return;
		} else if ("SPIKE".equals(de)) {
			damage(a, ds.Spike.execValue(dmg));
		}
		damage(d, dmg);
		if (isParty) {
			coinUp += r.getCoinUp();
			treasureUp += r.getTreasureUp();
			treasureNumUp += r.getTreasureNumUp();
		}
		String ae = r.getAEffect();
		if (ae == null) {
			return;
		}
		switch (ae) {
			case "SUCK": heal(a, as.Suck.execValue(dmg)); break;
			case "HEAL": heal(weakest(party.contains(a) ? party : enemys), as.Heal.execValue(dmg)); break;
			case "INJURY": d.bufBreakAtk.set(as.BreakAtk.getValue(), BUFF_TURNS); break;
			case "TERROR": d.bufChargeMgc.set(1f / as.BreakMgc.getValue(), BUFF_TURNS); break;
			case "BREAK": d.bufBreakDef.set(as.BreakDef.getValue(), BUFF_TURNS); break;
			case "DISPEL": d.bufBreakMdf.set(as.BreakMdf.getValue(), BUFF_TURNS); break;
			case "HIKEN":
				d.bufBreakDef.set(as.Hiken.getValue(), BUFF_TURNS);
				d.bufBreakMdf.set(as.Hiken.getValue(), BUFF_TURNS);
				break;
			case "CURSE": d.bufCurse.set(as.Curse.getValue(), BUFF_TURNS); break;
			case "TIRED": d.bufTired.set(as.Tired.getValue(), BUFF_TURNS); break;
			case "STOP": d.bufStop.set(as.Stop.getValue(), BUFF_TURNS); break;
			case "POISON": d.bufPoison.set(tick(as.Poison.getValue()), BUFF_TURNS); break;
			case "POISON2": d.bufPoison.set(tick(as.Poison2.getValue()), BUFF_TURNS); break;
			case "PAIN": d.bufPain.set(tick(as.Pain.getValue()), BUFF_TURNS); break;
			default: break;
		}
	}

	/**
	 * @return the part of max HP that poison or pain of this strength takes each turn: half of what
	 *         the strength lies above 1 (1.26 takes 13%), at least 1%
	 */
	private static float tick(float value) {
		return Math.max(0.01f, (value - 1f) / 2f);
	}

	/**
	 * End of a turn: poison and pain take their share of max HP (at least 1), every buff runs down.
	 */
	private void turnEnd() {
		List<GameBattleActor> all = new ArrayList<GameBattleActor>(party);
		all.addAll(enemys);
		for (GameBattleActor a : all) {
			if (a.isAlive() && a.bufPoison.is()) {
				damage(a, Math.max(1, (int) (a.getHp() * a.bufPoison.value())));
			}
			if (a.isAlive() && a.bufPain.is()) {
				damage(a, Math.max(1, (int) (a.getHp() * a.bufPain.value())));
			}
			a.turnBuffs();
		}
	}

	private void damage(GameBattleActor t, int v) {
		t.addHp(-v);
		ActorView view = views.get(t);
		if (view != null && !animeOff) {
			DrawableAnimation e = new DrawableAnimation(SignalEffectModel.E_HIT.Name(), SignalEffectModel.E_HIT.Frames(), SignalEffectAction.NORMAL, sys);
			e.P(new PointF(view.center.x - e.W() / 2, view.center.y - e.H() / 2));
			addTemp(e);
		}
		// The number comes after the hit effect, so it is drawn over the flash.
		showText(t, String.valueOf(v), party.contains(t) ? Color.RED : Color.YELLOW);
	}

	private void heal(GameBattleActor t, int v) {
		if (t != null) {
			showText(t, "+" + t.addHp(v), Color.GREEN);
		}
	}

	private static GameBattleActor firstAlive(List<GameBattleActor> list) {
		for (GameBattleActor a : list) {
			if (a.isAlive()) {
				return a;
			}
		}
		return null;
	}

	private static List<GameBattleActor> alive(List<GameBattleActor> list) {
		List<GameBattleActor> r = new ArrayList<GameBattleActor>();
		for (GameBattleActor a : list) {
			if (a.isAlive()) {
				r.add(a);
			}
		}
		return r;
	}

	private static GameBattleActor weakest(List<GameBattleActor> list) {
		GameBattleActor w = null;
		for (GameBattleActor a : alive(list)) {
			if (w == null || a.getHpPer() < w.getHpPer()) {
				w = a;
			}
		}
		return w;
	}

	/**
	 * Leaves the battle; only the message and the way back follow.
	 */
	public void escape() {
		if (state != STATE_BATTLE) {
			return;
		}
		state = STATE_ESCAPE;
		endBattle();
		showResult("にげだした");
	}

	private void lose() {
		state = STATE_LOSE;
		endBattle();
		showResult("ぜんめつした…");
	}

	/**
	 * Coins (10 + 5 per enemy level, plus coin skills), drops through GameMaterial.getTreasure for
	 * each enemy (both x3 when special), a level for each living member below 99, skills learned from
	 * the equipment's potentials, the quest's progress, the tec quest count and the frontier key;
	 * all saved, then the result message.
	 */
	private void win() {
		state = STATE_WIN;
		int mul = special ? 3 : 1;
		for (GameBattleActor e : enemys) {
			rewardCoin += 10 + 5 * e.getLvB();
		}
		rewardCoin = (rewardCoin + coinUp) * mul;
		gStatus.setCoin(gStatus.getCoin() + rewardCoin);
		StringBuilder msg = new StringBuilder("しょうり！\nコイン +" + rewardCoin);

		addDrops(rewardDrops, mul);
		for (Map.Entry<SignalMaterial, Integer> d : rewardDrops.entrySet()) {
			saveMaterial(d.getKey(), d.getValue());
			msg.append("\n").append(d.getKey().Name()).append(" x").append(d.getValue());
		}

		for (GameBattleActor a : alive(party)) {
			if (a.getLvB() < 99) {
				a.setLv(ActorUtil.getLvOfLevelUp(a));
				ActorUtil.adjustActorData(a, a.getModel());
				msg.append("\n").append(a.getModelName()).append(" LV").append(a.getLvB());
			}
			SignalSkill s = learnSkill(a);
			if (s != null) {
				msg.append("\n").append(a.getModelName()).append("は").append(s.Name()).append("をおぼえた");
			}
			GameDatabase.saveGameActor(a, sys, context);
		}

		// Wins are counted for every quest (they bring its boss); normal quests show them.
		int opened = gStatus.addProgress(quest);
		if (quest.Id() < 1000) {
			msg.append("\n").append(gStatus.isNew(quest) ? ("かち " + gStatus.getProgressNoFor(quest) + "/5") : "CLEARED");
		}
		if (opened > 0) {
			msg.append(opened == 2 ? "\nあたらしいエリアへ" : "\nあたらしいクエストへ");
		}
		if (opened == 2) {
			// The map that follows shows the new area's story (SceneMain.startStory shows it while the flag is 0).
			GameSharedPreferences.saveStoryActive(0, context);
		}
		if (quest.isTecQuest()) {
			GameSharedPreferences.saveTecQuestCount(quest.Id(), GameSharedPreferences.loadTecQuestCount(quest.Id(), context) + 1, context);
		}
		if (quest.Id() < 10000 && quest.Quest() == 10) {
			GameDataMaterial key = GameDatabase.loadGameDataMaterial(GameQuest.getFrontierMaterialSignal(quest).Id(), sys, context);
			if (key != null && key.getCt() > 0) {
				key.setCt(key.getCt() - 1);
				GameDatabase.saveGameDataMaterial(key, sys, context);
			}
		}
		GameDatabase.saveGameStatus(gStatus, sys, context);
		ctr.playSound(SignalAudioSound.SE_LEVELUP);
		endBattle();
		showResult(msg.toString());
	}

	/**
	 * One roll of GameMaterial.getTreasure per defeated enemy, and one more per BONUS; TREASURE and
	 * an active luna bonus raise the chance. Each drop counts mul.
	 */
	protected void addDrops(Map<SignalMaterial, Integer> drops, int mul) {
		float coefficient = 1f + (treasureUp + GameStoneBonus.getActiveValue(context)) / 100f;
		for (GameBattleActor e : enemys) {
			for (int i = 0; i <= treasureNumUp; i++) {
				SignalMaterial m = GameMaterial.getTreasure(quest, e.getModelId(), coefficient, 1f);
				if (m != null && m != GameEventQuest.getNullMaterial()) {
					Integer n = drops.get(m);
					drops.put(m, (n == null ? 0 : n) + mul);
				}
			}
		}
	}

	private void saveMaterial(SignalMaterial m, int n) {
		GameDataMaterial d = GameDatabase.loadGameDataMaterial(m.Id(), sys, context);
		if (d == null) {
			d = new GameDataMaterial();
			d.setSignalId(m.Id());
			d.setCt(n);
		} else {
			d.setCt(d.getCt() + n);
		}
		GameDatabase.saveGameDataMaterial(d, sys, context);
	}

	/**
	 * Tries the weapon, then the armour: when it has potential for the actor, a key skill is learned
	 * at 50%, else a high one at 25%, else a low one at 10%.
	 * @return the learned skill, or null
	 */
	private SignalSkill learnSkill(GameBattleActor a) {
		GameSkill skill = a.getGameSkill();
		for (GameDataEquip eq : new GameDataEquip[]{a.getGameEquip().getWeapon(), a.getGameEquip().getArmor()}) {
			if (eq.getPotential(a.getModelId(), a.getElement(), a.getElementLow(), skill.getList(), false) != 1) {
				continue;
			}
			SignalSkill s = pick(eq.getKeyPotentialSkills(), 50);
			if (s == null) {
				s = pick(eq.getHighPotentialSkills(), 25);
			}
			if (s == null) {
				s = pick(eq.getLowPotentialSkills(), 10);
			}
			if (s != null && skill.learn(s)) {
				a.setSkill(skill.getSkillStr());
				return s;
			}
		}
		return null;
	}

	private SignalSkill pick(List<SignalSkill> list, int pct) {
		if (list == null || list.isEmpty() || random.nextInt(100) >= pct) {
			return null;
		}
		return list.get(random.nextInt(list.size()));
	}

	/**
	 * Called once when the battle ends, whatever the outcome.
	 */
	protected void endBattle() {
	}

	private void showResult(String text) {
		showMsg(text, new Runnable() {
			@Override
			public void run() {
				mgr.setScene(new SceneMain(ctr, mgr, framerateCtr));
			}
		});
	}

	// ---------------------------------------------------
	// events

	@Override
	public boolean tap(PointF p) {
		if (super.tap(p)) {
			return true;
		}
		if (state != STATE_BATTLE) {
			return false;
		}
		for (int i = 0; i < dCommands.size(); i++) {
			final int type = COMMAND_TYPES[i];
			if (dCommands.get(i).collision(p)) {
				tapOnDrawable(dCommands.get(i), SignalAudioSound.SE_BUTTON, new DrawableListener() {
					@Override
					public void onMotionEnd() {
						execCommand(type);
					}
				});
				return true;
			}
		}
		if (dSpeed.collision(p)) {
			tapOnDrawable(dSpeed, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					framerateCtr.changeFramerate();
					updateTexts();
				}
			});
			return true;
		}
		if (dEscape.collision(p)) {
			tapOnDrawable(dEscape, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				@Override
				public void onMotionEnd() {
					escape();
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void update() {
		super.update();
		for (ActorView v : views.values()) {
			v.update();
		}
		for (Drawable d : new ArrayList<Drawable>(temps.keySet())) {
			int life = temps.get(d) - 1;
			if (life <= 0 || (d instanceof DrawableAnimation && ((DrawableAnimation) d).isEnd())) {
				temps.remove(d);
				removeDrawable(d);
				d.clear();
			} else {
				temps.put(d, life);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		super.drawOverlay(canvas);
	}

	@Override
	public void clear() {
		super.clear();
		for (GameBattleActor a : views.keySet()) {
			a.clear();
		}
	}

	private void updateTexts() {
		dInfo.setText(quest.Name() + (special ? " (ほうしゅう3ばい)" : "") + "\nターン" + turn + "  チェーン" + chain);
		dSpeed.setText(framerateCtr != null && framerateCtr.isFastFramerate() ? "はやさ x2" : "はやさ x1");
	}

	private void addTemp(Drawable d) {
		temps.put(d, NUMBER_FRAMES * 2);
		addDrawable(d);
	}

	private void showText(GameBattleActor t, String text, int color) {
		ActorView v = views.get(t);
		if (v == null) {
			return;
		}
		float y = v.center.y + 22 * (v.shown++ % 4) - 24;
		DrawableText d = TextUtil.generate(new RectF(v.center.x - 60, y - 12, v.center.x + 60, y + 12), sys);
		d.setText(text);
		d.setTextAlign(1, 1);
		d.setTextSize(22);
		d.setTextColor(color);
		d.setMotion(new DrawableConstantMoveMotion(new PointF(0, -1)));
		addDrawable(d);
		temps.put(d, NUMBER_FRAMES);
	}

	/**
	 * One actor on screen: type icon, name, image, HP bar and HP, and its skill balloon.
	 */
	private class ActorView {
		final GameBattleActor a;
		final Drawable image;
		final DrawableText hp;
		final DrawableText balloon;
		final PointF center;
		int shown = 0;

		ActorView(GameBattleActor a, RectF slot) {
			this.a = a;
			DrawableText name = TextUtil.generate(new RectF(slot.left, slot.top, slot.right, slot.top + 20), sys);
			name.setText(a.getModelName());
			name.setTextSize(14);
			name.setTextAlign(1, 1);
			addDrawable(name);
			float top = slot.top + 22;
			center = new PointF(slot.centerX(), top + IMG_H / 2);
			image = a.getImage();
			if (image != null) {
				image.P(new PointF(center.x - image.W() / 2, center.y - image.H() / 2));
				image.setScale(Math.min(1f, Math.min(slot.width() - 4, IMG_H) / Math.max(1f, Math.max(image.W(), image.H()))));
				addDrawable(image);
			}
			if (a.getType() >= 0 && a.getType() < TYPE_ICONS.length) {
				Drawable icon = new Drawable(TYPE_ICONS[a.getType()].Name(), sys);
				icon.P(new PointF(slot.left + 2, top));
				addDrawable(icon);
			}
			addDrawable(new HpBar(new RectF(slot.left + 4, top + IMG_H + 4, slot.right - 4, top + IMG_H + 12), a));
			hp = TextUtil.generate(new RectF(slot.left, top + IMG_H + 14, slot.right, top + IMG_H + 32), sys);
			hp.setTextSize(14);
			hp.setTextAlign(1, 1);
			addDrawable(hp);
			balloon = TextUtil.generate(new RectF(slot.left - 20, top, slot.right + 20, top + 24), sys);
			balloon.setTextSize(16);
			balloon.setTextAlign(1, 1);
			balloon.setTextColor(Color.YELLOW);
			DrawableColorEffect ef = new DrawableColorEffect();
			ef.setColor(Color.argb(192, 0, 0, 0));
			balloon.setEffect(ef);
			addDrawable(balloon);
			update();
		}

		void update() {
			a.updateBalloon();
			shown = 0;
			hp.setText(a.getHpValue() + "/" + a.getHp());
			String b = a.getBalloon();
			balloon.setVisible(b != null);
			balloon.setText(b);
			if (image != null) {
				image.setAlpha(a.isAlive() ? 0 : 200);
			}
		}
	}

	/**
	 * An HP bar: green, yellow below half, red below a fifth.
	 */
	private static class HpBar extends Drawable {
		private final GameBattleActor a;
		private final Paint p = new Paint();

		HpBar(RectF r, GameBattleActor a) {
			super(r);
			this.a = a;
		}

		@Override
		protected void drawBody(Canvas canvas, RectF dst) {
			float per = a.getHpPer();
			p.setColor(Color.DKGRAY);
			canvas.drawRect(dst, p);
			p.setColor(per > 0.5f ? Color.GREEN : (per > 0.2f ? Color.YELLOW : Color.RED));
			canvas.drawRect(dst.left, dst.top, dst.left + dst.width() * per, dst.bottom, p);
		}
	}
}
