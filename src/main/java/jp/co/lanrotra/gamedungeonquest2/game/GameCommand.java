/*
 * Works out the damage one attacker deals to one defender for a single command and stores it, with
 * the chosen attack and defense effects, in a GameCommandResult. calcDamage builds attack, magic,
 * defense and magic-defense values through a fixed chain of skill, buff, role, owner and equipment
 * modifiers, turns them into a physical and a magical base damage, and passes both to atkEffect.
 * atkEffect either applies a named effect or rolls the attacker's skills and picks one at random,
 * then rolls the defender's guard skills the same way. adjustDmg then applies type matchup, chain
 * multiplier and random spread. The setters and enableAction affect only later calcDamage calls,
 * and getRet reads what the last calcDamage produced.
 */
package jp.co.lanrotra.gamedungeonquest2.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lanrotra.gamedungeonquest2.game.actor.GameBattleActor;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkillFire;
import jp.co.lanrotra.gamedungeonquest2.game.skill.GameSkillWater;

/**
 * One command can be reused across calcDamage calls: its type, chain and team-wide multipliers
 * persist, while the result and the matchup fields are rebuilt on every call.
 */
public class GameCommand {
    /**
     * Passed as lastEffect to skip every skill and guard roll, so atkEffect returns the two base
     * damages summed and untouched.
     */
    public static final String SKILL_SKIP = "SKILL_SKIP";

    /**
     * Type the command was built with; -1 acts as a wildcard in enableAction.
     */
    private int commandType = 0;
    /**
     * Type actually used for the attack; it equals commandType unless enableAction resolved a -1
     * wildcard to the defender's type, and it keeps that value until enableAction runs again.
     */
    private int actionType = 0;

    /**
     * Chain count fed to adjustChain; 1 leaves damage as is, and any value outside 1 to 9
     * multiplies it by ten.
     */
    private int chain = 0;

    /**
     * Result of the latest calcDamage; each call replaces it with a new object, so a reference
     * taken earlier from getRet keeps the old values, and it is null until the first call.
     */
    private GameCommandResult cmdRet = null;

    /**
     * Attack and defender types captured by calcDamage; adjustDmg reads dType after atkEffect may
     * have overwritten it for ELEMENTGUARD, so the value has to live in a field both methods
     * share.
     */
    private int aType = 0;
    private int dType = 0;

    /**
     * Matchup multipliers refreshed at the start of each calcDamage from skill hooks given the
     * base factors 1.4 and 0.6; adjustType reads them, including its early call for ELEMENTGUARD
     * inside atkEffect.
     */
    private float typeUpValue = 0;
    private float typeDownValue = 0;

    /**
     * Team-wide stat multipliers set from outside; they default to 0, and calcDamage applies each
     * only when it is above 1, so values of 1 or lower have no effect. They persist across calls
     * until set again.
     */
    private float allStrUp = 0;
    private float allMgcUp = 0;
    private float allDefUp = 0;
    private float allMdfUp = 0;

    /**
     * Starts actionType equal to commandType, so a command that never passes through enableAction
     * attacks with its own type.
     */
    public GameCommand(int commandType, int chain) {

        this.commandType = commandType;
        this.actionType = this.commandType;
        this.chain = chain;
    }

    /**
     * Reports whether this command can act against the given type and fixes actionType for the
     * next calcDamage. Example: commandType 2 with dType 1 returns false and keeps actionType 2;
     * commandType -1 with dType 1 sets actionType 1 and returns true.
     */
    public boolean enableAction(int dType) {

        // -1 は任意のタイプで実行可能
        if(this.commandType == -1) {
            this.actionType = dType;
        } else {
            this.actionType = this.commandType;
        }

        return (this.actionType == dType);
    }

    public GameCommandResult getRet() {
        return this.cmdRet;
    }

    /**
     * Overload with no forced effect, so atkEffect rolls the attacker's skills itself.
     */
    public void calcDamage(GameBattleActor attacker, GameBattleActor defender) {
        calcDamage(attacker, defender, null);
    }

    /**
     * Each modifier stage reads the previous stage's output, so moving a stage changes results; a
     * flat bonus moved before a multiplier would be scaled by it. lastEffect is null, SKILL_SKIP
     * or an effect name; a name that atkEffect does not match is still recorded but leaves attack
     * damage unchanged.
     */
    public void calcDamage(GameBattleActor attacker, GameBattleActor defender, String lastEffect) {

        // A fresh result on each call, so coin, treasure and effect values from an earlier call
        // never carry into this one.
        cmdRet = new GameCommandResult(0);

        // aType comes from actionType, not commandType, so a -1 command needs enableAction first
        // to get a type matchup; left at -1 it falls through adjustType unchanged.
        aType = this.actionType;
        dType = defender.getType();

        // Refreshed on every call because the same command can be used with attackers and
        // defenders whose skills differ.
        typeUpValue = attacker.getGameSkill().StatusUpEx.typeUp(1.4f);
        typeDownValue = defender.getGameSkill().StatusUpEx.typeSave(0.6f);

        // Each base stat is first scaled by the owner's skill together with the actor's HP
        // percentage, so HP-dependent boosts enter before every other modifier.
        int aAtk = attacker.getGameSkill().StatusUp.strUp(attacker.getStr(), attacker.getHpPer());
        int aMat = attacker.getGameSkill().StatusUp.mgcUp(attacker.getMgc(), attacker.getHpPer());
        int dDef = defender.getGameSkill().StatusUp.defUp(defender.getDef(), defender.getHpPer());
        int dMdf = defender.getGameSkill().StatusUp.mdfUp(defender.getMdf(), defender.getHpPer());
        // Status effects on the defender feed the attacker's hooks: poison adjusts magic, pain
        // adjusts attack and stop adjusts both; when the effect is absent the hook is not called.
        if(defender.bufPoison.is()) {
            aMat = attacker.getGameSkill().StatusUpEx.ifPoison(aMat);
        }
        if(defender.bufPain.is()) {
            aAtk = attacker.getGameSkill().StatusUpEx.ifPain(aAtk);
        }
        if(defender.bufStop.is()){
            aAtk = attacker.getGameSkill().StatusUpEx.ifStop(aAtk);
            aMat = attacker.getGameSkill().StatusUpEx.ifStop(aMat);
        }

        // Example: allStrUp 1.5 with aAtk 200 gives 300; the cast truncates, so 1.5 times 101
        // gives 151.
        if(allStrUp>1){
            aAtk = (int)(allStrUp*aAtk);
        }
        if(allMgcUp>1){
            aMat = (int)(allMgcUp*aMat);
        }
        if(allDefUp>1){
            dDef = (int)(allDefUp*dDef);
        }
        if(allMdfUp>1){
            dMdf = (int)(allMdfUp*dMdf);
        }


        // 召喚主の補正
        if(attacker.getOwner() != null){
            // A summoned actor takes stat hooks from its owner's skills: an attacking owner shifts
            // attack and magic, a defending owner shifts defense and magic defense.
            aAtk = attacker.getOwner().getGameSkill().StatusUpEx.smnStrUp(aAtk);
            aMat = attacker.getOwner().getGameSkill().StatusUpEx.smnMgcUp(aMat);
        }

        if(defender.getOwner() != null){
            dDef = defender.getOwner().getGameSkill().StatusUpEx.smnDefUp(dDef);
            dMdf = defender.getOwner().getGameSkill().StatusUpEx.smnMdfUp(dMdf);
        }

        // roleAtk is applied to both offensive stats and roleDef to both defensive ones.
        aAtk = attacker.getGameRole().roleAtk(aAtk);
        aMat = attacker.getGameRole().roleAtk(aMat);
        dDef = defender.getGameRole().roleDef(dDef);
        dMdf = defender.getGameRole().roleDef(dMdf);

        aAtk = defender.bufBreakDef.calc(aAtk); // 防御破壊
        aMat = defender.bufBreakMdf.calc(aMat); // 魔法防御破壊
        dDef = attacker.bufBreakAtk.calc(dDef); // 筋力破壊
        dMdf = attacker.bufBreakDef.calc(dMdf); // 防御破壊

        // Each reactor buff takes its boost size from the actor's own StatusUp: the attack value
        // for the attacker and the defense value for the defender.
        aAtk = attacker.bufReactorStr.calc(aAtk, attacker.getGameSkill().StatusUp.reactAtkUpValue());
        aMat = attacker.bufReactorMgc.calc(aMat, attacker.getGameSkill().StatusUp.reactAtkUpValue());
        dDef = defender.bufReactorDef.calc(dDef, defender.getGameSkill().StatusUp.reactDefUpValue());
        dMdf = defender.bufReactorMdf.calc(dMdf, defender.getGameSkill().StatusUp.reactDefUpValue());

        aAtk = attacker.bufChargeStr.calc(aAtk); // チャージ
        aMat = attacker.bufChargeMgc.calc(aMat); // 魔力チャージ
        dDef = defender.bufChargeDef.calc(dDef); // 硬化
        dMdf = defender.bufChargeMdf.calc(dMdf); // 魔法硬化

        // Flat skill bonuses are added after all the multiplier stages above, so none of those
        // stages scales them.
        aAtk = aAtk + attacker.getGameSkill().StrPlus;
        aMat = aMat + attacker.getGameSkill().MgcPlus;
        dDef = dDef + defender.getGameSkill().DefPlus;
        dMdf = dMdf + defender.getGameSkill().MdfPlus;

        // 装備補正
        aAtk = aAtk + attacker.getGameSkill().StatusUp.equipUp(attacker.getGameEquip().getStr());
        // Equipment stats pass through equipUp before being added, after the flat bonuses.
        aMat = aMat + attacker.getGameSkill().StatusUp.equipUp(attacker.getGameEquip().getMgc());
        dDef = dDef + defender.getGameSkill().StatusUp.equipUp(defender.getGameEquip().getDef());
        dMdf = dMdf + defender.getGameSkill().StatusUp.equipUp(defender.getGameEquip().getMdf());

        // 魔力と筋力の変換
        if(attacker.getGameSkill().StatusUpEx.mgcToStr()>0){
            // mgcToStr takes precedence, and strToMgc is checked only when it is not positive.
            // Example: aAtk 100, aMat 50 and factor 0.5 give aAtk 125 and aMat 0, so the magical
            // base damage comes out 0 for any non-negative magic defense.
            aAtk += (int) (aMat*attacker.getGameSkill().StatusUpEx.mgcToStr());
            aMat = 0;
        } else if(attacker.getGameSkill().StatusUpEx.strToMgc()>0){
            // Mirror case: physical attack is folded into magic and aAtk becomes 0, so the
            // physical base damage drops to 0 for any non-negative defense.
            aMat += (int) (aAtk*attacker.getGameSkill().StatusUpEx.strToMgc());
            aAtk = 0;
        }

        // ダメージ基礎と特技攻撃調整

        // 打撃ダメージ基礎
        int aDmgAtk = atkDamage(aAtk, dDef);
        // 魔法ダメージ基礎
        int aDmgMat = atkDamage(aMat, dMdf);

        // 攻撃処理
        int dmg = atkEffect(aDmgAtk, aDmgMat, aAtk, aMat, dDef, dMdf, attacker, defender, lastEffect);

        // タイプ相性補正・連鎖補正・ゆらぎ補正
        cmdRet.setValue(adjustDmg(dmg, this.chain, aType, dType, defender.getModelSex(), (attacker.getStr()+attacker.getMgc())));
    }

    /**
     * Base damage is half the attack minus a quarter of the defense, floored at 0, with each part
     * truncated by integer division. Example: attack 200 and defense 120 give 100 - 30 = 70;
     * attack 50 and defense 300 give 0.
     */
    private int atkDamage(int aStr, int dDef) {
        return Math.max(0, (aStr/2)-(dDef/4));
    }

    /**
     * Returns physical plus magical damage after one attack effect and one defense effect. aStr
     * and aMat are the final attack stats and dDef and dMdf the final defenses, used by the
     * HP-based branches that rebuild damage from scratch. It writes the chosen effects and the
     * coin and treasure values to cmdRet, which calcDamage must create first.
     */
    private int atkEffect(int aDmgAtk, int aDmgMat, int aStr, int aMat, int dDef, int dMdf, GameBattleActor attacker, GameBattleActor defender, String lastEffect) {

        // 次のコマンド指定で実行しない
        if(GameCommand.SKILL_SKIP.equals(lastEffect)) {
            // Returning here also skips the defender's guard roll, so no DEffect is set on this
            // path.
            return aDmgAtk + aDmgMat;
        }

        // キャラに実行
        if(lastEffect != null) {

            // Forced path: the named effect is applied with no rate roll, and only the effects
            // matched below change damage.
            cmdRet.setAEffect(lastEffect);

            /* 魔法系 */

            // とんがり帽子
            if(GameSkillFire.EFFECT.equals(cmdRet.getAEffect())) {
                // カウント
                aDmgMat = attacker.getGameSkill().Fire.execValue(aDmgMat, attacker.getGameRole());
                aDmgMat = attacker.getGameSkill().StatusUp.allMgcUp(aDmgMat);

                // コインリンク
                if(attacker.getGameSkill().Fire.isLinkCoin()) {
                    cmdRet.setCoinUp(attacker.getGameSkill().Coin.execValue());
                }

                // クリティカルリンク
                if(attacker.getGameSkill().Fire.isLinkCritical()) {
                    // With the critical link, physical damage is rebuilt from a critical on 0
                    // instead of scaling aDmgAtk, and the critical also scales magic; crtCmbUp
                    // follows each critical.
                    aDmgAtk = attacker.getGameSkill().Critical.execValue(0);
                    aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                    aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                } else {
                    // Without the critical link, a fire effect deals magic damage only.
                    aDmgAtk = 0;
                }

                // マジカルアタックリンク
                if(attacker.getGameSkill().Fire.isLinkMatk()) {
                    // The Matk link also sets physical damage to 0, overriding any critical-based
                    // physical value set above.
                    aDmgMat = attacker.getGameSkill().Matk.execValue(aDmgMat);
                    aDmgAtk = 0;
                }
                // 三角帽子
            } else if(GameSkillWater.EFFECT.equals(cmdRet.getAEffect())) {
                // カウント
                aDmgMat = attacker.getGameSkill().Water.execValue(aDmgMat, attacker.getGameRole());
                aDmgMat = attacker.getGameSkill().StatusUp.allMgcUp(aDmgMat);

                // Water always deals magic damage only.
                aDmgAtk = 0;

                /* 物理系 */

                // 斬鉄辛
            } else if ("SLASH".equals(cmdRet.getAEffect())) {

                // Physical effects scale both halves, so an attacker whose attack was converted to
                // magic still gains from them.
                aDmgAtk = attacker.getGameSkill().Slash.execValue(aDmgAtk);
                aDmgMat = attacker.getGameSkill().Slash.execValue(aDmgMat);

                // 魔人斬鉄辛リンク
                if(attacker.getGameSkill().Slash.isLinkDouble()) {

                    aDmgAtk = attacker.getGameSkill().Double.execValue(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Double.execValue(aDmgMat);
                }

                // フラッシュ
            } else if ("BRESS".equals(cmdRet.getAEffect())) {

                aDmgAtk = attacker.getGameSkill().Bress.execValue(aDmgAtk);
                aDmgMat = attacker.getGameSkill().Bress.execValue(aDmgMat);

                // デスリンク
                if(attacker.getGameSkill().Bress.isLinkDeath()) {
                    // Death scaling reads the defender's HP percentage, so the same hit can differ
                    // against one defender at different HP.
                    aDmgAtk = attacker.getGameSkill().Death.execValue(aDmgAtk, defender.getHpPer());
                    aDmgMat = attacker.getGameSkill().Death.execValue(aDmgMat, defender.getHpPer());
                }

                // ファープ
            } else if ("STORM".equals(cmdRet.getAEffect())) {

                aDmgAtk = attacker.getGameSkill().Storm.execValue(aDmgAtk);
                aDmgMat = attacker.getGameSkill().Storm.execValue(aDmgMat);

                // 岩打ち
            } else if ("GOUKEN".equals(cmdRet.getAEffect())) {

                aDmgAtk = attacker.getGameSkill().Gouken.execValue(aDmgAtk);
                aDmgMat = attacker.getGameSkill().Gouken.execValue(aDmgMat);

                // クリティカルリンク
                if(attacker.getGameSkill().Gouken.isLinkCritical()) {
                    // アタックリンク処理
                    aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                    aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);

                    aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                    aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                }

            }

            // 自分に実行
        } else {

            /* バフ管理 */

            // テクニック
            float bTec = 1f;
            // Rolled path: the technique and tiredness buffs each default to 1 and multiply into
            // bAll, the base rate factor for every roll below. Example: a technique value of 1.2
            // and a tired value of 0.5 give bAll 0.6.
            if(attacker.bufReactorTec.is()) {
                bTec = attacker.bufReactorTec.value();
            }

            // スタミナ
            float bStm = 1f;
            if(attacker.bufTired.is()) {
                bStm = attacker.bufTired.value();
            }

            float bAll = bTec;
            bAll = bAll * bStm;

            /* 共通 */

            // クリティカル発動率
            float sc1 = attacker.getGameSkill().StatusUp.sCrtUp(bAll, attacker.getHpPer());

            // 単発系発動率
            float sc2 = attacker.getGameSkill().StatusUpEx.sAllUp(bAll);

            // 多段系発動率
            float sc3 = attacker.getGameSkill().StatusUpEx.sMulUp(bAll);

            // 状態異常発動率（相手のガードで軽減）
            float sc4= attacker.getGameSkill().StatusUpEx.sBufUp(bAll);
            // The status rate passes through the defender's sBufGd hook before any roll, so the
            // nine status skills, HIKEN and PAIN all roll on this defended rate.
            sc4 = defender.getGameSkill().StatusUpEx.sBufGd(sc4);

            /* 個別 */

            // カウント
            List<String> skillList = new ArrayList<>();
            // Each skill that passes its roll is added once, in this fixed order, and one is later
            // picked uniformly; so two skills that both pass each have an even chance whatever
            // their rates, and the order only decides the index.
            if(attacker.getGameSkill().Critical.exec(sc1, attacker.getGameRole())) {
                skillList.add("CRITICAL");
            }

            // Spilit, Suck and several skills below roll on bAll directly instead of one of the sc
            // rates.
            if(attacker.getGameSkill().Spilit.exec(bAll)) {
                skillList.add("SPILIT");
            }

            if(attacker.getGameSkill().Suck.exec(bAll)) {
                skillList.add("SUCK");
            }

            /* 状態異常 */

            // 打撃不能（#sc4を使用）
            if(attacker.getGameSkill().BreakAtk.exec(sc4)) {
                skillList.add("INJURY");
            }
            // 魔法不能（#sc4を使用）
            if(attacker.getGameSkill().BreakMgc.exec(sc4)) {
                skillList.add("TERROR");
            }
            // 防御破壊（#sc4を使用）
            if(attacker.getGameSkill().BreakDef.exec(sc4)) {
                skillList.add("BREAK");
            }
            // 魔法防御破壊（#sc4を使用）
            if(attacker.getGameSkill().BreakMdf.exec(sc4)) {
                skillList.add("DISPEL");
            }
            // 呪い（#sc4を使用）
            if(attacker.getGameSkill().Curse.exec(sc4)) {
                skillList.add("CURSE");
            }
            // 疲労（#sc4を使用）
            if(attacker.getGameSkill().Tired.exec(sc4)) {
                skillList.add("TIRED");
            }
            // 束縛（#sc4を使用）
            if(attacker.getGameSkill().Stop.exec(sc4)) {
                skillList.add("STOP");
            }
            // 毒（#sc4を使用）
            if(attacker.getGameSkill().Poison.exec(sc4)) {
                skillList.add("POISON");
            }
            // 猛毒（#sc4を使用）
            if(attacker.getGameSkill().Poison2.exec(sc4)) {
                skillList.add("POISON2");
            }

            /* 魔法 */

            if(attacker.getGameSkill().Fire.exec(sc2, attacker.getGameRole())) {
                // Fire and Water take the role as well as the single-skill rate, like Critical and
                // Heal.
                skillList.add(GameSkillFire.EFFECT);
            }
            if(attacker.getGameSkill().Water.exec(sc2, attacker.getGameRole())) {
                skillList.add(GameSkillWater.EFFECT);
            }

            /* 多段 */

            if(attacker.getGameSkill().Double.exec(sc3)) {
                skillList.add("2HIT");
            }

            if(attacker.getGameSkill().Double2.exec(sc3)) {
                skillList.add("3HIT");
            }

            if(attacker.getGameSkill().Double3.exec(sc3)) {
                // The space-padded names are keys distinct from 2HIT and 3HIT; the if-chain below
                // matches them exactly, so the padding must stay identical in both places.
                skillList.add(" 2HIT ");
            }

            if(attacker.getGameSkill().Double4.exec(sc3)) {
                skillList.add(" 3HIT ");
            }

            /* 攻撃 */

            // ヒール
            if(attacker.getGameSkill().Heal.exec(bAll, attacker.getGameRole())) {
                skillList.add("HEAL");
            }

            // 斬鉄辛
            if(attacker.getGameSkill().Slash.exec(sc3)) {
                skillList.add("SLASH");
            }

            // フラッシュ
            if(attacker.getGameSkill().Bress.exec(sc2)) {
                skillList.add("BRESS");
            }

            // リスクショット
            if(attacker.getGameSkill().Risk.exec(bAll)) {
                skillList.add("RISK");
            }

            // マジカルアタック
            if(attacker.getGameSkill().Matk.exec(bAll)) {
                skillList.add("MATK");
            }

            // デス
            if(attacker.getGameSkill().Death.exec(bAll)) {
                skillList.add("DEATH");
            }

            // 魔剣
            if(attacker.getGameSkill().Hiken.exec(sc4)) {
                skillList.add("HIKEN");
            }

            // ペイン
            if(attacker.getGameSkill().Pain.exec(sc4)) {
                skillList.add("PAIN");
            }

            // ファープ
            if(attacker.getGameSkill().Storm.exec(sc2)) {
                skillList.add("STORM");
            }

            // 岩打ち
            if(attacker.getGameSkill().Gouken.exec(sc2)) {
                skillList.add("GOUKEN");
            }

            // 天剣
            if(attacker.getGameSkill().Tenken.exec(sc3)) {
                skillList.add("6HIT");
            }

            /* 魔法関連（人間）*/

            // コイン
            if(attacker.getGameSkill().Coin.exec(bAll)) {
                skillList.add("COIN");
            }

            // トレジャー
            if(attacker.getGameSkill().Treasure.exec(bAll)) {
                skillList.add("TREASURE");
            }

            // ボーナス
            if(attacker.getGameSkill().Bonus.exec(bAll)) {
                skillList.add("BONUS");
            }

            // スキルがある場合
            if(skillList.size()>0) {

                // ランダム選出
                cmdRet.setAEffect(skillList.get(new Random().nextInt(skillList.size()) ));

                // 自動選出に実行
                if("CRITICAL".equals(cmdRet.getAEffect())) {

                    // アタックリンク処理
                    attacker.getGameSkill().Critical.setLink(skillList);
                    // In each branch setLink gets the full list of skills that passed this roll
                    // and runs before that branch's isLink checks. A critical scales both damages,
                    // then each linked multi-hit or slash scales them again, with crtCmbUp after
                    // each link.
                    attacker.balloonTo(attacker.getGameSkill().Critical.execName());
                    aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);

                    // 魔人斬鉄辛リンク
                    if(attacker.getGameSkill().Critical.isLinkDouble()) {
                        aDmgAtk = attacker.getGameSkill().Double.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Double.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                    // 魔人二刀流リンク
                    if(attacker.getGameSkill().Critical.isLinkDouble2()) {
                        aDmgAtk = attacker.getGameSkill().Double2.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Double2.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                    // 斬鉄辛リンク
                    if(attacker.getGameSkill().Critical.isLinkSlash()) {
                        aDmgAtk = attacker.getGameSkill().Slash.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Slash.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                } else if("SPILIT".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Spilit.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Spilit.execName());
                    // 基礎値に対する強化倍率をHPに掛ける
                    float rateA = attacker.getStr() == 0 ? 1 : (float)aStr/ attacker.getStr();
                    // Spilit replaces stat-based damage with HP-based damage: the ratio of final
                    // stat to base stat, or 1 when the base is 0 so there is no division by zero,
                    // scales current HP. Example: str 100, final attack 150 and HP 400 give rateA
                    // 1.5 and hpA 600, which after Spilit.execValue is reduced by a quarter of the
                    // defense.
                    float rateB = attacker.getMgc() == 0 ? 1 : (float)aMat/ attacker.getMgc();
                    int hpA = (int)(attacker.getHpValue() * rateA);
                    aDmgAtk = atkDamage(attacker.getGameSkill().Spilit.execValue(hpA), dDef);
                    int hpB = (int)(attacker.getHpValue() * rateB);
                    aDmgMat = atkDamage(attacker.getGameSkill().Spilit.execValue(hpB), dMdf);

                } else if("SUCK".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Suck.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Suck.execName());
                    // クリティカルリンク
                    if(attacker.getGameSkill().Suck.isLinkCritical()) {
                        // Suck itself changes no damage here; only its critical link does.
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                } else if("INJURY".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().BreakAtk.execName());

                } else if("TERROR".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().BreakMgc.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().BreakMgc.execName());

                } else if("BREAK".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().BreakDef.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().BreakDef.execName());

                } else if("DISPEL".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().BreakMdf.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().BreakMdf.execName());

                } else if("CURSE".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Curse.execName());

                } else if("TIRED".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Tired.execName());

                } else if("STOP".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Stop.execName());

                } else if("POISON".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Poison.execName());

                } else if("POISON2".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Poison2.execName());

                } else if (GameSkillFire.EFFECT.equals(cmdRet.getAEffect())) {
                    // Fire and Water only record the effect and show the balloon on this path; no
                    // damage scaling is applied for them here.
                    attacker.getGameSkill().Fire.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Fire.execName());

                } else if (GameSkillWater.EFFECT.equals(cmdRet.getAEffect())) {
                    attacker.getGameSkill().Water.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Water.execName());

                } else if("2HIT".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Double.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Double.execName());
                    aDmgAtk = attacker.getGameSkill().Double.execValue(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Double.execValue(aDmgMat);
                    // クリティカルリンク
                    if(attacker.getGameSkill().Double.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }
                    // 魔人三枚おろしリンク
                    if(attacker.getGameSkill().Double.isLinkSpilit()) {
                        // Here the ratio uses the double-hit value of the stat and half of getHp,
                        // then Spilit scaling, and the result replaces both damages rather than
                        // adding to them. Example: str 100, Double.execValue giving 200 and HP 400
                        // give rateA 2 and a base of 400 before Spilit.
                        float rateA = attacker.getStr() == 0 ? 1 : (float)attacker.getGameSkill().Double.execValue(aStr) / attacker.getStr();
                        float rateB = attacker.getMgc() == 0 ? 1 : (float)attacker.getGameSkill().Double.execValue(aMat) / attacker.getMgc();
                        // HPの半分を基礎とする
                        int hpA = attacker.getGameSkill().Spilit.execValue((int)(attacker.getHp() * rateA * 0.5));
                        aDmgAtk = atkDamage(hpA, dDef);
                        int hpB = attacker.getGameSkill().Spilit.execValue((int)(attacker.getHp() * rateB * 0.5));
                        aDmgMat = atkDamage(hpB, dMdf);
                    }

                } else if("3HIT".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Double2.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Double2.execName());
                    aDmgAtk = attacker.getGameSkill().Double2.execValue(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Double2.execValue(aDmgMat);
                    // クリティカルリンク
                    if(attacker.getGameSkill().Double2.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                } else if(" 2HIT ".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Double3.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Double3.execName());
                    // Magic-only multi-hit: only magic is scaled, and physical damage is set to 0
                    // after the optional Matk link.
                    aDmgMat = attacker.getGameSkill().Double3.execValue(aDmgMat);
                    if(attacker.getGameSkill().Double3.isLinkMatk()) {
                        aDmgMat = attacker.getGameSkill().Matk.execValue(aDmgMat);
                    }
                    aDmgAtk = 0;

                } else if(" 3HIT ".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Double4.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Double4.execName());
                    aDmgMat = attacker.getGameSkill().Double4.execValue(aDmgMat);
                    if(attacker.getGameSkill().Double4.isLinkMatk()) {
                        aDmgMat = attacker.getGameSkill().Matk.execValue(aDmgMat);
                    }
                    aDmgAtk = 0;

                } else if("HEAL".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Heal.setLink(skillList);

                } else if("SLASH".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Slash.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Slash.execName());
                    // 魔人二刀流リンク
                    if(attacker.getGameSkill().Slash.isLinkDouble2()) {
                        // Example: 30 physical and 12 magic become 210 and 84. Without this link,
                        // SLASH leaves damage unchanged on the rolled path.
                        aDmgAtk *= 7;
                        aDmgMat *= 7;
                    }

                } else if("BRESS".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Bress.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Bress.execName());

                } else if("RISK".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Risk.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Risk.execName());
                    // Risk scales first, then the critical link, then the death link, which reads
                    // the defender's HP percentage.
                    aDmgAtk = attacker.getGameSkill().Risk.execValue(aDmgAtk);
                    aDmgMat = attacker.getGameSkill().Risk.execValue(aDmgMat);
                    // クリティカルリンク
                    if(attacker.getGameSkill().Risk.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }
                    // デスリンク
                    if(attacker.getGameSkill().Risk.isLinkDeath()) {
                        aDmgAtk = attacker.getGameSkill().Death.execValue(aDmgAtk, defender.getHpPer());
                        aDmgMat = attacker.getGameSkill().Death.execValue(aDmgMat, defender.getHpPer());
                    }

                } else if("MATK".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Matk.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Matk.execName());
                    // Matk and the optional Tenken link scale magic only, and physical damage is
                    // dropped.
                    aDmgMat = attacker.getGameSkill().Matk.execValue(aDmgMat);
                    // テンケンリンク
                    if(attacker.getGameSkill().Matk.isLinkTenken()) {
                        aDmgMat = attacker.getGameSkill().Tenken.execValue(aDmgMat);
                    }
                    aDmgAtk = 0;

                } else if("DEATH".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Death.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Death.execName());
                    aDmgAtk = attacker.getGameSkill().Death.execValue(aDmgAtk, defender.getHpPer());
                    aDmgMat = attacker.getGameSkill().Death.execValue(aDmgMat, defender.getHpPer());
                    // クリティカルリンク
                    if(attacker.getGameSkill().Death.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                } else if("HIKEN".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Hiken.execName());

                } else if("PAIN".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Pain.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Pain.execName());

                } else if("STORM".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Storm.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Storm.execName());

                } else if("GOUKEN".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Gouken.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Gouken.execName());
                    // クリティカルリンク
                    if(attacker.getGameSkill().Gouken.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(aDmgMat);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    }

                } else if("6HIT".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.getGameSkill().Tenken.setLink(skillList);
                    attacker.balloonTo(attacker.getGameSkill().Tenken.execName());
                    // Tenken scales physical damage only; magic is rebuilt from a critical on 0
                    // when linked and otherwise set to 0, and the Risk link applies after either
                    // case.
                    aDmgAtk = attacker.getGameSkill().Tenken.execValue(aDmgAtk);

                    // クリティカルリンク
                    if(attacker.getGameSkill().Tenken.isLinkCritical()) {
                        aDmgAtk = attacker.getGameSkill().Critical.execValue(aDmgAtk);
                        aDmgAtk = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Critical.execValue(0);
                        aDmgMat = attacker.getGameSkill().StatusUpEx.crtCmbUp(aDmgMat);
                    } else {
                        aDmgMat = 0;
                    }

                    // リスクショットリンク
                    if(attacker.getGameSkill().Tenken.isLinkRisk()) {
                        aDmgAtk = attacker.getGameSkill().Risk.execValue(aDmgAtk);
                        aDmgMat = attacker.getGameSkill().Risk.execValue(aDmgMat);
                    }


                } else if("COIN".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Coin.execName());
                    // The coin, treasure and bonus effects leave damage as it is and only record
                    // their value on the result.
                    cmdRet.setCoinUp(attacker.getGameSkill().Coin.execValue());

                } else if("TREASURE".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Treasure.execName());
                    cmdRet.setTreasureUp(attacker.getGameSkill().Treasure.execValue());

                } else if("BONUS".equals(cmdRet.getAEffect())) {
                    // アタックリンク処理
                    attacker.balloonTo(attacker.getGameSkill().Bonus.execName());
                    cmdRet.setTreasureNumUp(attacker.getGameSkill().Bonus.execValue());

                }

            }

        }

        // 防御

        /* バフ管理 */

        // テクニック
        float bTec = 1f;
        // The defense phase runs on both the forced and rolled paths. The defender's technique and
        // curse buffs each default to 1 and multiply into its rate factor.
        if(defender.bufReactorTec.is()) {
            bTec = defender.bufReactorTec.value();
        }

        // 呪い
        float bPry = 1f;
        if(defender.bufCurse.is()) {
            bPry = defender.bufCurse.value();
        }

        float bAll = bTec;
        bAll = bAll * bPry;

        // As in the attack roll, each passing guard is added once and one is picked uniformly, so
        // the rates only decide which guards are in the list.
        List<String> gdList = new ArrayList<>();

        // 防御
        if(defender.getGameSkill().Guard.exec(bAll, defender.getGameRole())) {
            gdList.add("GUARD");
        }
        // 防御
        if(defender.getGameSkill().Guard2.exec(bAll, defender.getGameRole())) {
            gdList.add(" GUARD ");
        }
        // シールド
        if(defender.getGameSkill().Shield.exec(bAll)) {
            gdList.add("SHIELD");
        }

        // 回避
        if(defender.getGameSkill().Dodge.exec(defender.getGameSkill().StatusUpEx.dodgeUp(bAll, defender.getHpPer()))) {
            // Only Dodge has its rate passed through dodgeUp together with the defender's HP
            // percentage.
            gdList.add("DODGE");
        }

        // 魔法反射
        if(defender.getGameSkill().Reactor.exec(bAll)) {
            gdList.add("REACTOR");
        }

        // スパイク
        if(defender.getGameSkill().Spike.exec(bAll)) {
            gdList.add("SPIKE");
        }

        // エレメントガード
        if(defender.getGameSkill().ElementGuard.exec(bAll)) {
            gdList.add("ELEMENTGUARD");
        }

        // スキルがある場合
        if(gdList.size()>0) {

            // ランダム選出
            cmdRet.setDEffect(gdList.get(new Random().nextInt(gdList.size()) ));

            // Only the padded GUARD and ELEMENTGUARD change values here; the others, DODGE,
            // REACTOR and SPIKE included, are only recorded as DEffect, and GUARD and SHIELD also
            // get the guard list through setLink.
            if("GUARD".equals(cmdRet.getDEffect())) {
                defender.getGameSkill().Guard.setLink(gdList);

            } else if(" GUARD ".equals(cmdRet.getDEffect())) {
                defender.getGameSkill().Guard2.setLink(gdList);
                // Scales magic damage only; physical damage passes through.
                aDmgMat = defender.getGameSkill().Guard2.execValue(aDmgMat);

            } else if("SHIELD".equals(cmdRet.getDEffect())) {
                defender.getGameSkill().Shield.setLink(gdList);

            } else if("ELEMENTGUARD".equals(cmdRet.getDEffect())) {
                // Tests whether the matchup would raise the total, and if so sets dType to aType.
                // Equal types fall through adjustType unchanged, so adjustDmg then applies no
                // matchup factor. Example: aType 0 against dType 2 with a factor above 1 makes
                // dmgAdj larger, so the bonus is not applied; a total of 0 never triggers it.
                int dmgAtk = aDmgAtk + aDmgMat;
                // 有利補正後処理
                int dmgAdj = adjustType(dmgAtk, aType, dType);
                // 弱点増加
                if(dmgAtk<dmgAdj) {
                    dType = aType;
                }

            }

        }

        return (aDmgAtk + aDmgMat);
    }

    /**
     * Order matters: matchup first, then the cap and chain multiplier, then random spread, so the
     * spread is based on the chained value.
     */
    private int adjustDmg(int baseDmg,
                          int chain, int aType, int dType, int modelSex,
                          int ranBase) {
        int adjDmg = adjustType(baseDmg, aType, dType);
        adjDmg = adjustChain(adjDmg, chain, modelSex);
        adjDmg = adjustRand(adjDmg, ranBase);
        return adjDmg;
    }

    // タイプ相性（0→2→1→0 の順に有利）
    private int adjustType(int dmg, int aType, int dType) {

        // Example: aType 1 against dType 0 uses typeUpValue and against dType 2 uses
        // typeDownValue; equal types, or any type outside 0 to 2, reach the end unchanged.
        switch (aType) {
            case 0:
                if (dType == 2) return adjustTypeUp(dmg);
                else if (dType == 1) return adjustTypeDown(dmg);
                break;
            case 1:
                if (dType == 0) return adjustTypeUp(dmg);
                else if (dType == 2) return adjustTypeDown(dmg);
                break;
            case 2:
                if (dType == 1) return adjustTypeUp(dmg);
                else if (dType == 0) return adjustTypeDown(dmg);
                break;
        }

        return dmg;
    }

    private int adjustTypeUp(int dmg) {
        // The cast truncates: with a factor of 1.4, 101 gives 141.
        return (int) (dmg * typeUpValue);
    }

    private int adjustTypeDown(int dmg) {
        // With a factor of 0.6, 101 gives 60.
        return (int) (dmg * typeDownValue);
    }

    private int adjustChain(int dmg, int count, int modelSex) {

        // 上限値
        if(dmg > 99999999) {
            // The cap leaves room for the largest multiplier: 99999999 times 10 is 999999990,
            // still inside int range, so the chain step cannot overflow.
            dmg = 99999999;
        }

        // マゾ補正
        if(modelSex==9 && dmg>1000000) {
            float fDmg = dmg;
            // The cut grows by 0.04 for every million damage and stops at one half, and it needs
            // more than 1000000 to apply. Example: 5000000 loses 20 percent and becomes 4000000;
            // from 12500000 up the cut is half.
            dmg -= (int)(fDmg * Math.min(0.5f, fDmg/1000000f*4*0.01f));
        }

        // COUNT毎ダメージ上昇
        int rtnDmg = 0;
        // Example: 1000 at count 4 gives 2200. The gap between successive multipliers grows by 0.2
        // per count, from 0.2 up to 1.8 for the final step to 10.
        switch (count) {
            case 1:
                rtnDmg = dmg;
                break;
            case 2:
                rtnDmg = (int) (dmg * 1.2);
                break;
            case 3:
                rtnDmg = (int) (dmg * 1.6);
                break;
            case 4:
                rtnDmg = (int) (dmg * 2.2);
                break;
            case 5:
                rtnDmg = (int) (dmg * 3.0);
                break;
            case 6:
                rtnDmg = (int) (dmg * 4.0);
                break;
            case 7:
                rtnDmg = (int) (dmg * 5.2);
                break;
            case 8:
                rtnDmg = (int) (dmg * 6.6);
                break;
            case 9:
                rtnDmg = (int) (dmg * 8.2);
                break;
            default:
                // Counts of 10 and above take this branch, and so do 0 and negative counts.
                rtnDmg = (int) (dmg * 10.0);
                break;
        }
        return rtnDmg;
    }

    private int adjustRand(int dmg, int ranBase) {

        // The floor of ranBase/64, where ranBase is the attacker's base str plus mgc, gives weak
        // or zero hits a minimum. Example: ranBase 640 lifts a damage of 3 to 10.
        int baseDmg = Math.max(dmg, ranBase / 64);
        // Adds 0 to baseDmg/16 + 1. Example: 320 gives a result from 320 to 341; the +2 keeps the
        // bound at 2 or more for a non-negative baseDmg, so nextInt always gets a positive bound.
        return (baseDmg + new Random().nextInt(baseDmg / 16 + 2));
    }

    /**
     * Setters for the team-wide multipliers; each calcDamage reads them once, so set them before
     * the call they should affect.
     */
    public void setAllStrUp(float allStrUp) {
        this.allStrUp = allStrUp;
    }

    public void setAllMgcUp(float allMgcUp) {
        this.allMgcUp = allMgcUp;
    }

    public void setAllDefUp(float allDefUp) {
        this.allDefUp = allDefUp;
    }

    public void setAllMdfUp(float allMdfUp) {
        this.allMdfUp = allMdfUp;
    }
}
