/*
 * Picks which material, if any, a defeated actor drops during a quest. getTreasure first scans the
 * material list for the quest's rank and rarity. A per-actor special entry returns at once;
 * otherwise the rarest material that passes its own roll wins and may be remapped for quests Q501
 * to Q515. When nothing wins, the actor's model is looked up, and the element-stone roll and then
 * a quest-specific event table are tried. Every chance is scaled by R and the caller's event
 * coefficient, and one Random made per getTreasure call is passed down to all helpers, whose two
 * get overloads turn an id table into a material.
 */
package jp.co.lanrotra.gamedungeonquest2.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.CalcUtil;

/**
 * Holds only static members, so no state survives between calls and the methods can be called in
 * any order.
 */
public class GameMaterial {
    /**
     * Drop multiplier applied to every chance in this class: the special drop percent, the normal
     * Rate and each is() probability. With a coefficient of 1, a base of 0.15 becomes 0.225, a
     * 22.5% chance.
     */
    private static final float R = 1.5f;

    public static final int LIFE_BASE = 500;
    public static final int LIFE_ADJUST = 3;
    public static final float LIFE_INITIAL = 0.5f;
    public static final float LIFE_MIN = 0.01f;
    /**
     * getTreasureOfEventLife uses this material's Id both as the fixed drop of X18 and as the last
     * entry of the area 1 table.
     */
    public static final SignalMaterial LIFE = SignalMaterial.M4010;

    /**
     * Returns the dropped material or null, and a null can also come from the extra path.
     * eventCoefficient scales every chance, while frontierRate scales only the normal roll of
     * materials that isFrontierKey accepts.
     */
    public static SignalMaterial getTreasure(SignalQuest quest, int actorID, float eventCoefficient, float frontierRate) {
        List<SignalMaterial> materialList = new ArrayList<>();
        // A negative area leaves the list empty, so the loop below does nothing and the result
        // comes solely from getTreasureOfExtra.
        if (quest.Area() >= 0) {
            materialList = SignalMaterial.findByRankAndRare(quest.Area() + 1, quest.Quest());
        }

        // One generator serves the whole call and is handed to every helper below, so all rolls
        // for one drop share it.
        final Random random = new Random();
        SignalMaterial treasure = null;
        // Holds the scaled rate of the current winner, and 0 means no winner yet; the comparison
        // at the end of the loop depends on this.
        float resultRate = 0.0f;
        for (SignalMaterial mat : materialList) {
            // The key string is parsed into pairs: the first value is compared with actorID and
            // the second is a percent chance. A null result means the material has no special
            // entries.
            final List<int[]> items = CalcUtil.dataParseS2(mat.Key());
            // 特殊ドロップ判定
            if (items != null) {
                for (int[] item : items) {
                    int dropActorID = item[0];
                    int dropRate = item[1];
                    // The percent is scaled and truncated to int before it is compared with
                    // nextInt(100), which yields 0 to 99. Example: 10 at coefficient 1 becomes
                    // (int) 15.0 = 15, so draws 0 to 14 hit, a 15% chance. Any scaled value of 100
                    // or more always hits.
                    dropRate = (int) (dropRate * R * eventCoefficient);
                    // The actor check runs first, so a number is drawn only for entries that name
                    // this actor. A hit returns at once, skipping the frontier conversion and
                    // ignoring any winner already found among earlier materials.
                    if (dropActorID == actorID && dropRate > random.nextInt(100)) {
                        // 同モンスターがドロップ
                        return mat;
                    }
                }
            }
            // 通常のドロップ抽選
            final float rate;
            // Frontier keys get the extra frontierRate factor. Example: Rate 0.02 at coefficient 1
            // and frontierRate 2 gives 0.02 × 1.5 × 2 = 0.06, a 6% roll.
            if (isFrontierKey(mat)) {
                rate = mat.Rate() * R * eventCoefficient * frontierRate;
            } else {
                rate = mat.Rate() * R * eventCoefficient;
            }
            // Because nextDouble is at least 0 and below 1, a rate of 0 or less never passes and a
            // rate of 1 or more always passes.
            if (rate > random.nextDouble()) {
                // Among all materials that pass, the lowest rate wins, so rarer items beat common
                // ones. Example: if rates 0.1 and 0.02 both pass, the 0.02 material is kept
                // whatever the list order. On a tie the earlier material stays, since the test is
                // strictly greater.
                if (resultRate <= 0.0f || resultRate > rate) {
                    resultRate = rate;
                    treasure = mat;
                }
            }
        }
        // Only the winner of the normal roll goes through convertFrontierMaterial; special drops
        // returned above do not.
        if (treasure != null) {
            return convertFrontierMaterial(quest, treasure, random);
        }

        // Reached when no material passed, which includes the case of an empty list.
        return getTreasureOfExtra(quest, actorID, eventCoefficient, random);
    }

    /**
     * Returns true only for the sixteen materials M1001 through M1016, compared by Id; null gives
     * false.
     */
    public static boolean isFrontierKey(SignalMaterial material) {
        if (material == null) return false;

        if (material.Id() == SignalMaterial.M1001.Id()) return true;
        if (material.Id() == SignalMaterial.M1002.Id()) return true;
        if (material.Id() == SignalMaterial.M1003.Id()) return true;
        if (material.Id() == SignalMaterial.M1004.Id()) return true;
        if (material.Id() == SignalMaterial.M1005.Id()) return true;
        if (material.Id() == SignalMaterial.M1006.Id()) return true;
        if (material.Id() == SignalMaterial.M1007.Id()) return true;
        if (material.Id() == SignalMaterial.M1008.Id()) return true;
        if (material.Id() == SignalMaterial.M1009.Id()) return true;
        if (material.Id() == SignalMaterial.M1010.Id()) return true;
        if (material.Id() == SignalMaterial.M1011.Id()) return true;
        if (material.Id() == SignalMaterial.M1012.Id()) return true;
        if (material.Id() == SignalMaterial.M1013.Id()) return true;
        if (material.Id() == SignalMaterial.M1014.Id()) return true;
        if (material.Id() == SignalMaterial.M1015.Id()) return true;
        if (material.Id() == SignalMaterial.M1016.Id()) return true;
        return false;
    }

    /**
     * For a quest Id from Q501 to Q515 inclusive, replaces M2001 to M2015 with a material drawn
     * from ids 501 to 504 by the 50% walk. Any other material or quest returns the input
     * unchanged. Example for M2002 with {501, 501, 502}: 501 is taken at 50% plus 25%, 502 at
     * 12.5%, and the last 12.5% falls back to ids[0], so 501 totals 87.5%.
     */
    private static SignalMaterial convertFrontierMaterial(SignalQuest quest, SignalMaterial material, Random random) {
        if (material == null) return null;

        // The bounds compare Id values, so any quest whose Id lies between those of Q501 and Q515
        // qualifies, not only the named constants.
        if (quest.Id() >= SignalQuest.Q501.Id() && quest.Id() <= SignalQuest.Q515.Id()) {
            if (material.Id() == SignalMaterial.M2001.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2002.Id()) {
                return get(new int[]{501, 501, 502}, 50, random);
            } else if (material.Id() == SignalMaterial.M2003.Id()) {
                return get(new int[]{501, 502, 502}, 50, random);
            } else if (material.Id() == SignalMaterial.M2004.Id()) {
                return get(new int[]{502}, 50, random);
            } else if (material.Id() == SignalMaterial.M2005.Id()) {
                return get(new int[]{502, 502, 503}, 50, random);
            } else if (material.Id() == SignalMaterial.M2006.Id()) {
                return get(new int[]{502, 503, 503}, 50, random);
            } else if (material.Id() == SignalMaterial.M2007.Id()) {
                return get(new int[]{503}, 50, random);
            } else if (material.Id() == SignalMaterial.M2008.Id()) {
                return get(new int[]{503, 503, 504}, 50, random);

            } else if (material.Id() == SignalMaterial.M2009.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2010.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2011.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2012.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2013.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2014.Id()) {
                return get(new int[]{501}, 50, random);
            } else if (material.Id() == SignalMaterial.M2015.Id()) {
                return get(new int[]{501}, 50, random);
            }
        }
        return material;
    }

    /**
     * An actorID that findByID cannot resolve yields null with no further rolls. Otherwise the
     * element-stone path runs first, and the quest event table runs only when it gives null.
     */
    private static SignalMaterial getTreasureOfExtra(SignalQuest quest, int actorID, float eventCoefficient, Random random) {
        final SignalActorModel model = SignalActorModel.findByID(actorID);
        if (model == null) return null;

        final SignalMaterial material = getTreasureOfElementStone(quest, model, eventCoefficient, random);
        if (material != null) return material;

        return getTreasureOfEvent(quest, model, eventCoefficient, random);
    }

    /**
     * When the stone roll fails, the result of getTreasureOfEventElement at 0.1 is returned in its
     * place, and a null from it lets getTreasureOfExtra move on to the event table. When the roll
     * passes, the stone depends only on model.Type().
     */
    private static SignalMaterial getTreasureOfElementStone(SignalQuest quest, SignalActorModel model, float eventCoefficient, Random random) {
        // Only areas 5 and above can drop element stones. Area 5 succeeds at 0.0006 × 1.5 = 0.09%
        // with coefficient 1, and every area above 9 uses 0.0016.
        if (quest.Area() < 5) {
            // Below area 5, neither the stone roll nor the fallback element roll happens, so
            // getTreasureOfExtra goes straight to the event table.
            return null;
        } else if (quest.Area() == 5) {
            if (!is(0.0006, eventCoefficient, random)) {
                // A failed stone roll is followed by a 0.1 element roll, 15% at coefficient 1. The
                // exceptions are X14, X15 and X16, which return their stone without any roll.
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        } else if (quest.Area() == 6) {
            if (!is(0.0008, eventCoefficient, random)) {
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        } else if (quest.Area() == 7) {
            if (!is(0.001, eventCoefficient, random)) {
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        } else if (quest.Area() == 8) {
            if (!is(0.0012, eventCoefficient, random)) {
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        } else if (quest.Area() == 9) {
            if (!is(0.0014, eventCoefficient, random)) {
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        } else {
            if (!is(0.0016, eventCoefficient, random)) {
                return getTreasureOfEventElement(0.1f, model, eventCoefficient, random);
            }
        }

        // Reached only after the stone roll passes. Types 0, 1 and 2 map to M3001, M3002 and
        // M3003; any other type yields null, so the event table is tried next.
        switch (model.Type()) {
            case 0:
                return SignalMaterial.M3001;
            case 1:
                return SignalMaterial.M3002;
            case 2:
                return SignalMaterial.M3003;
            default:
                return null;
        }
    }

    /**
     * Maps the quest Id to one event drop table, and each family passes an area or step number
     * that selects a row in its helper. Quests whose Id is below Q1001 return null at once, as do
     * Q6502 and any Id not listed.
     */
    private static SignalMaterial getTreasureOfEvent(SignalQuest quest, SignalActorModel model, float eventCoefficient, Random random) {
        // The checks below are equality tests, so the order of the families does not matter apart
        // from this first bound and the Q20001 bound further down.
        if (quest.Id() < SignalQuest.Q1001.Id()) {
            return null;
        } else if (quest.Id() == SignalQuest.Q2001.Id()) {
            return getTreasureOfEventJuwel(1, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2002.Id()) {
            return getTreasureOfEventJuwel(2, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2003.Id()) {
            return getTreasureOfEventJuwel(3, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2004.Id()) {
            return getTreasureOfEventJuwel(4, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2005.Id()) {
            return getTreasureOfEventJuwel(5, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2006.Id()) {
            return getTreasureOfEventJuwel(6, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2007.Id()) {
            return getTreasureOfEventJuwel(7, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2008.Id()) {
            return getTreasureOfEventJuwel(8, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q2009.Id()) {
            return getTreasureOfEventJuwel(9, model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q1001.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1002.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1003.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1004.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1005.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1006.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q1007.Id()) {
            return getTreasureOfEventElement(0.2f, model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q3001.Id()) {
            return getTreasureOfEventLife(1, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q3002.Id()) {
            return getTreasureOfEventLife(2, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q3003.Id()) {
            return getTreasureOfEventLife(3, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q3004.Id()) {
            return getTreasureOfEventLife(4, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q3005.Id()) {
            return getTreasureOfEventLife(5, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q3006.Id()) {
            return getTreasureOfEventLife(6, model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q4001.Id()) {
            return getTreasureOfEventKey(1, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4002.Id()) {
            return getTreasureOfEventKey(2, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4003.Id()) {
            return getTreasureOfEventKey(3, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4004.Id()) {
            return getTreasureOfEventKey(4, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4005.Id()) {
            return getTreasureOfEventKey(5, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4006.Id()) {
            return getTreasureOfEventKey(6, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4007.Id()) {
            return getTreasureOfEventKey(7, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q4008.Id()) {
            return getTreasureOfEventKey(8, model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q5001.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5002.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5003.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5004.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5005.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5006.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5007.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5008.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5009.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5010.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q5011.Id()) {
            // The last three colosseum quests use the overload with a multiplier r of 1, 2 and 4,
            // and there only five specific models can drop.
            return getTreasureOfEventColloseum(model, eventCoefficient, 1.0f, random);
        } else if (quest.Id() == SignalQuest.Q5012.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, 2.0f, random);
        } else if (quest.Id() == SignalQuest.Q5013.Id()) {
            return getTreasureOfEventColloseum(model, eventCoefficient, 4.0f, random);

        } else if (quest.Id() == SignalQuest.Q6001.Id()) {
            return getTreasureOfEventGoblin(1, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6002.Id()) {
            return getTreasureOfEventGoblin(2, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6003.Id()) {
            return getTreasureOfEventGoblin(3, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6004.Id()) {
            // Goblin area codes jump from 3 to 11 and 21. The helper groups them by these exact
            // values, so any new quest must reuse one of them to drop anything.
            return getTreasureOfEventGoblin(11, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6005.Id()) {
            return getTreasureOfEventGoblin(12, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6006.Id()) {
            return getTreasureOfEventGoblin(13, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6007.Id()) {
            return getTreasureOfEventGoblin(21, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6008.Id()) {
            return getTreasureOfEventGoblin(22, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6009.Id()) {
            return getTreasureOfEventGoblin(23, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6010.Id()) {
            return getTreasureOfEventGoblin(24, model, eventCoefficient, random);
        } else if (quest.Id() == SignalQuest.Q6011.Id()) {
            return getTreasureOfEventGoblin(25, model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q6501.Id()) {
            return getTreasureOfEventGamble(model, eventCoefficient, random);

        } else if (quest.Id() == SignalQuest.Q6502.Id()) {
            // Q6502 returns null even though its Id is not below Q1001, so it has no event drop.
            return null;

        } else if (quest.Id() >= SignalQuest.Q20001.Id()) {
            if (quest.Id() == SignalQuest.Q20001.Id()) {
                return getTreasureOfEventQuest(1, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20002.Id()) {
                return getTreasureOfEventQuest(2, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20003.Id()) {
                return getTreasureOfEventQuest(3, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20004.Id()) {
                return getTreasureOfEventQuest(4, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20005.Id()) {
                return getTreasureOfEventQuest(5, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20006.Id()) {
                return getTreasureOfEventQuest(6, model, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q20007.Id()) {
                return getTreasureOfEventQuest(7, model, eventCoefficient, random);

            } else if (quest.Id() == SignalQuest.Q30001.Id()) {
                // The arguments are area, step and base chance. Step 0 rolls at 0.1 (15% at
                // coefficient 1) and steps 1 to 4 roll at 0.3 (45%).
                return getTreasureOfEventQuest2(1, 0, 0.1f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30002.Id()) {
                return getTreasureOfEventQuest2(1, 1, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30003.Id()) {
                return getTreasureOfEventQuest2(1, 2, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30004.Id()) {
                return getTreasureOfEventQuest2(1, 3, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30005.Id()) {
                return getTreasureOfEventQuest2(1, 4, 0.3f, eventCoefficient, random);

            } else if (quest.Id() == SignalQuest.Q30101.Id()) {
                return getTreasureOfEventQuest2(2, 0, 0.1f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30102.Id()) {
                return getTreasureOfEventQuest2(2, 1, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30103.Id()) {
                return getTreasureOfEventQuest2(2, 2, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30104.Id()) {
                return getTreasureOfEventQuest2(2, 3, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30105.Id()) {
                return getTreasureOfEventQuest2(2, 4, 0.3f, eventCoefficient, random);

            } else if (quest.Id() == SignalQuest.Q30201.Id()) {
                return getTreasureOfEventQuest2(3, 0, 0.1f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30202.Id()) {
                return getTreasureOfEventQuest2(3, 1, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30203.Id()) {
                return getTreasureOfEventQuest2(3, 2, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30204.Id()) {
                return getTreasureOfEventQuest2(3, 3, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30205.Id()) {
                return getTreasureOfEventQuest2(3, 4, 0.3f, eventCoefficient, random);

            } else if (quest.Id() == SignalQuest.Q30301.Id()) {
                return getTreasureOfEventQuest2(4, 0, 0.1f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30302.Id()) {
                return getTreasureOfEventQuest2(4, 1, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30303.Id()) {
                return getTreasureOfEventQuest2(4, 2, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30304.Id()) {
                return getTreasureOfEventQuest2(4, 3, 0.3f, eventCoefficient, random);
            } else if (quest.Id() == SignalQuest.Q30305.Id()) {
                return getTreasureOfEventQuest2(4, 4, 0.3f, eventCoefficient, random);
            }
        }
        return null;
    }

    /**
     * The eight listed models drop from a fixed table with no roll, picked uniformly so that
     * repeated ids weigh more; X104 switches to a higher table when area is 9. Other models must
     * first pass a 0.15 roll, 22.5% at coefficient 1, and then walk the area row at 50%.
     */
    private static SignalMaterial getTreasureOfEventJuwel(int area, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X4.Id()) {
            // Uniform pick over seven entries gives 2001 at 4/7, 2002 at 2/7 and 2003 at 1/7.
            return get(new int[]{2001, 2001, 2001, 2001, 2002, 2002, 2003}, random);
        } else if (model.Id() == SignalActorModel.X7.Id()) {
            return get(new int[]{2001, 2002, 2003, 2004, 2004, 2004, 2004, 2005, 2005, 2006}, random);
        } else if (model.Id() == SignalActorModel.X10.Id()) {
            return get(new int[]{2004, 2004, 2005, 2005, 2006, 2006, 2007, 2007, 2007, 2008}, random);
        } else if (model.Id() == SignalActorModel.X53.Id()) {
            return get(new int[]{2007, 2007, 2007, 2007, 2008, 2008, 2009, 2009, 2009, 2010}, random);
        } else if (model.Id() == SignalActorModel.X70.Id()) {
            return get(new int[]{2007, 2008, 2009, 2009, 2009, 2009, 2010, 2010, 2011, 2011}, random);
        } else if (model.Id() == SignalActorModel.X82.Id()) {
            return get(new int[]{2008, 2009, 2010, 2010, 2010, 2010, 2011, 2011, 2012, 2012}, random);
        } else if (model.Id() == SignalActorModel.X94.Id()) {
            return get(new int[]{2009, 2010, 2011, 2011, 2011, 2011, 2012, 2012, 2013, 2013}, random);
        } else if (model.Id() == SignalActorModel.X104.Id()) {
            if (area == 9) {
                return get(new int[]{2011, 2012, 2013, 2013, 2013, 2013, 2014, 2014, 2015, 2015}, random);
            }
            return get(new int[]{2010, 2011, 2012, 2012, 2012, 2012, 2013, 2013, 2014, 2014}, random);
        }

        // Example for the area 1 row {4001, 4001, 4002, 2001, 2002, 2003} at 50%: 4001 gets 50%
        // plus 25% plus the 1/64 fallback, about 76.6%. 4002 gets 12.5%, 2001 6.25%, 2002 3.125%
        // and 2003 1.5625%.
        if (!is(0.15, eventCoefficient, random)) {
            return null;
        }
        switch (area) {
            case 1:
                return get(new int[]{4001, 4001, 4002, 2001, 2002, 2003}, 50, random);
            case 2:
                return get(new int[]{4003, 4003, 4004, 2004, 2005, 2006}, 50, random);
            case 3:
                return get(new int[]{4005, 4005, 4006, 2006, 2007, 2008}, 50, random);
            case 4:
                return get(new int[]{4005, 4005, 4006, 2008, 2009, 2010}, 50, random);
            case 5:
                return get(new int[]{4044, 4044, 4045, 2009, 2010, 2011}, 50, random);
            case 6:
                return get(new int[]{4044, 4044, 4045, 2010, 2011, 2012}, 50, random);
            case 7:
                return get(new int[]{4044, 4044, 4045, 2011, 2012, 2013}, 50, random);
            case 8:
                return get(new int[]{4044, 4044, 4045, 2012, 2013, 2014}, 50, random);
            case 9:
                return get(new int[]{4044, 4044, 4045, 2013, 2014, 2015}, 50, random);
            default:
                // Areas outside 1 to 9 give null even after the roll has passed.
                return null;
        }
    }

    /**
     * X14, X15 and X16 return their stone with no roll and ignore probability. Other models roll
     * probability × 1.5 × coefficient, and then the type picks a pair walked at 75%. The first id
     * gets 75% plus the 6.25% fallback, 81.25% in all, and the second gets 18.75%.
     */
    private static SignalMaterial getTreasureOfEventElement(float probability, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X14.Id()) {
            return get(new int[]{3001}, random);
        } else if (model.Id() == SignalActorModel.X15.Id()) {
            return get(new int[]{3002}, random);
        } else if (model.Id() == SignalActorModel.X16.Id()) {
            return get(new int[]{3003}, random);
        }

        if (!is(probability, eventCoefficient, random)) {
            return null;
        }
        switch (model.Type()) {
            case 0:
                return get(new int[]{4007, 3001}, 75, random);
            case 1:
                return get(new int[]{4008, 3002}, 75, random);
            case 2:
                return get(new int[]{4009, 3003}, 75, random);
            default:
                return null;
        }
    }

    /**
     * Six models return a fixed material with no roll; X74 picks 4046 or 4047 with equal odds.
     * Other models must pass a 22.5% roll at coefficient 1 before the area table is used.
     */
    private static SignalMaterial getTreasureOfEventLife(int area, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X18.Id()) {
            return get(new int[]{LIFE.Id()}, random);
        } else if (model.Id() == SignalActorModel.X74.Id()) {
            return get(new int[]{4046, 4047}, random);
        } else if (model.Id() == SignalActorModel.X87.Id()) {
            return get(new int[]{4052}, random);
        } else if (model.Id() == SignalActorModel.X88.Id()) {
            return get(new int[]{4053}, random);
        } else if (model.Id() == SignalActorModel.X89.Id()) {
            return get(new int[]{4054}, random);
        } else if (model.Id() == SignalActorModel.X108.Id()) {
            return get(new int[]{4057}, random);
        }

        if (!is(0.15, eventCoefficient, random)) {
            return null;
        }
        switch (area) {
            case 1:
                // Only area 1 walks at 25%. Id 18 gets 25% plus the fallback 0.75^6, about 17.8%,
                // for about 42.8% in all, and LIFE ends near 5.9%.
                return get(new int[]{18, 17, 16, 15, 14, LIFE.Id()}, 25, random);
            case 2:
                // Areas 2 to 6 pick uniformly, each of the eight ids at 1/8, and areas 3, 4 and 5
                // share one row.
                return get(new int[]{18, 17, 16, 15, 14, 4007, 4008, 4009}, random);
            case 3:
            case 4:
            case 5:
                return get(new int[]{57, 56, 55, 54, 53, 4007, 4008, 4009}, random);
            case 6:
                return get(new int[]{100, 99, 98, 97, 96, 4007, 4008, 4009}, random);
            default:
                return null;
        }
    }

    /**
     * Eight models drop a key from a fixed uniform table with no roll. For example, X21 gives 1001
     * at 4/10, 1002 at 3/10, 1003 at 2/10 and 1004 at 1/10. Other models must pass a 0.01 roll,
     * 1.5% at coefficient 1.
     */
    private static SignalMaterial getTreasureOfEventKey(int area, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X21.Id()) {
            return get(new int[]{1001, 1001, 1001, 1001, 1002, 1002, 1002, 1003, 1003, 1004}, random);
        } else if (model.Id() == SignalActorModel.X24.Id()) {
            return get(new int[]{1005, 1005, 1006, 1003, 1003, 1004, 1004}, random);
        } else if (model.Id() == SignalActorModel.X27.Id()) {
            return get(new int[]{1007, 1007, 1008, 1005, 1005, 1006, 1006}, random);
        } else if (model.Id() == SignalActorModel.X56.Id()) {
            return get(new int[]{1009, 1009, 1010, 1007, 1007, 1008, 1008}, random);
        } else if (model.Id() == SignalActorModel.X73.Id()) {
            return get(new int[]{1007, 1008, 1011, 1009, 1009, 1010, 1010}, random);
        } else if (model.Id() == SignalActorModel.X85.Id()) {
            return get(new int[]{1008, 1009, 1012, 1010, 1010, 1011, 1011}, random);
        } else if (model.Id() == SignalActorModel.X97.Id()) {
            return get(new int[]{1009, 1010, 1013, 1011, 1011, 1012, 1012}, random);
        } else if (model.Id() == SignalActorModel.X107.Id()) {
            return get(new int[]{1010, 1011, 1014, 1012, 1012, 1013, 1013}, random);
        }

        if (!is(0.01, eventCoefficient, random)) {
            return null;
        }
        // Each row walks four ids at 50%. The first id gets 50% plus the 6.25% fallback, and the
        // rest get 25%, 12.5% and 6.25%. Areas outside 1 to 8 give null.
        switch (area) {
            case 1:
                return get(new int[]{1001, 1002, 1003, 1004}, 50, random);
            case 2:
                return get(new int[]{1003, 1004, 1005, 1006}, 50, random);
            case 3:
                return get(new int[]{1005, 1006, 1007, 1008}, 50, random);
            case 4:
                return get(new int[]{1007, 1008, 1009, 1010}, 50, random);
            case 5:
                return get(new int[]{1008, 1009, 1010, 1011}, 50, random);
            case 6:
                return get(new int[]{1009, 1010, 1011, 1012}, 50, random);
            case 7:
                return get(new int[]{1010, 1011, 1012, 1013}, 50, random);
            case 8:
                return get(new int[]{1011, 1012, 1013, 1014}, 50, random);
            default:
                return null;
        }
    }

    /**
     * Seventeen listed models each map to one material with no roll. Other models pass a 22.5%
     * roll and then walk {4011, 4011, 4012} at 50%, which gives 4011 at 87.5% and 4012 at 12.5%.
     */
    private static SignalMaterial getTreasureOfEventColloseum(SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X30.Id()) {
            return get(new int[]{4013}, random);
        } else if (model.Id() == SignalActorModel.X31.Id()) {
            return get(new int[]{4014}, random);
        } else if (model.Id() == SignalActorModel.X32.Id()) {
            return get(new int[]{4015}, random);
        } else if (model.Id() == SignalActorModel.X33.Id()) {
            return get(new int[]{4016}, random);
        } else if (model.Id() == SignalActorModel.X34.Id()) {
            return get(new int[]{4017}, random);
        } else if (model.Id() == SignalActorModel.X35.Id()) {
            return get(new int[]{4018}, random);
        } else if (model.Id() == SignalActorModel.X42.Id()) {
            return get(new int[]{4021}, random);
        } else if (model.Id() == SignalActorModel.X43.Id()) {
            return get(new int[]{4022}, random);
        } else if (model.Id() == SignalActorModel.X44.Id()) {
            return get(new int[]{4023}, random);
        } else if (model.Id() == SignalActorModel.X64.Id()) {
            return get(new int[]{4040}, random);
        } else if (model.Id() == SignalActorModel.X65.Id()) {
            return get(new int[]{4041}, random);
        } else if (model.Id() == SignalActorModel.X66.Id()) {
            return get(new int[]{4042}, random);
        } else if (model.Id() == SignalActorModel.X67.Id()) {
            return get(new int[]{4043}, random);
        } else if (model.Id() == SignalActorModel.X76.Id()) {
            return get(new int[]{4048}, random);
        } else if (model.Id() == SignalActorModel.X77.Id()) {
            return get(new int[]{4049}, random);
        } else if (model.Id() == SignalActorModel.X78.Id()) {
            return get(new int[]{4050}, random);
        } else if (model.Id() == SignalActorModel.X79.Id()) {
            return get(new int[]{4051}, random);
        }

        if (!is(0.15, eventCoefficient, random)) {
            return null;
        }
        return get(new int[]{4011, 4011, 4012}, 50, random);
    }

    /**
     * Only the five E models can drop, and all others return null with no roll. r scales the base
     * chance: at coefficient 1, E253 on Q5013 rolls 0.25 × 4 × 1.5 = 1.5 and always succeeds,
     * while E236 there rolls 0.6.
     */
    private static SignalMaterial getTreasureOfEventColloseum(SignalActorModel model, float eventCoefficient, float r, Random random) {
        if (model.Id() == SignalActorModel.E253.Id()) {
            if (!is(0.25 * r, eventCoefficient, random)) {
                return null;
            }
            return get(new int[]{4062}, random);

        } else if (model.Id() == SignalActorModel.E236.Id()) {
            if (!is(0.1 * r, eventCoefficient, random)) {
                return null;
            }
            return get(new int[]{4058}, random);

        } else if (model.Id() == SignalActorModel.E239.Id()) {
            if (!is(0.1 * r, eventCoefficient, random)) {
                return null;
            }
            return get(new int[]{4059}, random);

        } else if (model.Id() == SignalActorModel.E242.Id()) {
            if (!is(0.1 * r, eventCoefficient, random)) {
                return null;
            }
            return get(new int[]{4060}, random);

        } else if (model.Id() == SignalActorModel.E245.Id()) {
            if (!is(0.1 * r, eventCoefficient, random)) {
                return null;
            }
            return get(new int[]{4061}, random);
        }
        return null;
    }

    /**
     * Seven models return a fixed material. Other models roll 0.5 before the tier split, which is
     * 75% at coefficient 1 and certain once the coefficient reaches 4/3.
     */
    private static SignalMaterial getTreasureOfEventGoblin(int area, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X39.Id()) {
            return get(new int[]{4020}, random);
        } else if (model.Id() == SignalActorModel.X45.Id()) {
            return get(new int[]{4025}, random);
        } else if (model.Id() == SignalActorModel.X49.Id()) {
            return get(new int[]{4027}, random);
        } else if (model.Id() == SignalActorModel.X50.Id()) {
            return get(new int[]{4029}, random);
        } else if (model.Id() == SignalActorModel.X61.Id()) {
            return get(new int[]{4037}, random);
        } else if (model.Id() == SignalActorModel.X62.Id()) {
            return get(new int[]{4039}, random);
        } else if (model.Id() == SignalActorModel.X101.Id()) {
            return get(new int[]{4056}, random);
        }

        if (!is(0.5, eventCoefficient, random)) {
            return null;
        }
        // Failing this second roll, 15% at coefficient 1, chooses the common row, and passing it
        // chooses the rarer row. At coefficient 1 that is 0.75 × 0.85 = 63.75% and 0.75 × 0.15 =
        // 11.25% overall.
        if (!is(0.10, eventCoefficient, random)) {
            switch (area) {
                case 1:
                case 2:
                case 3:
                    return get(new int[]{1, 2, 3, 4}, random);
                case 11:
                case 12:
                case 13:
                    return get(new int[]{30, 31, 32, 33, 34}, random);
                case 21:
                case 22:
                case 23:
                    return get(new int[]{46, 47, 48, 49, 50}, random);
                case 24:
                case 25:
                    return get(new int[]{3001, 3002, 3003, 4007, 4008, 4009}, random);
                default:
                    return null;
            }
        } else {
            switch (area) {
                case 1:
                    // A 75% walk over two ids gives the first 81.25% and the second 18.75%.
                    return get(new int[]{4019, 4024}, 75, random);
                case 2:
                case 3:
                    return get(new int[]{5, 6}, 75, random);
                case 11:
                    return get(new int[]{4026, 4028}, 75, random);
                case 12:
                case 13:
                    return get(new int[]{35, 36, 37}, 75, random);
                case 21:
                    return get(new int[]{4036, 4038}, 75, random);
                case 22:
                case 23:
                    return get(new int[]{51, 51, 51, 52}, 75, random);
                case 24:
                    // Areas 24 and 25 pick uniformly in this tier instead of walking at 75%.
                    return get(new int[]{3001, 3002, 3003, 4055}, random);
                case 25:
                    return get(new int[]{3001, 3002, 3003}, random);
                default:
                    return null;
            }
        }
    }

    /**
     * Every branch here ends in a get call, so this method never returns null itself. X58 goes
     * straight into a cascade of rolls from rarest to commonest, and each is tried only if all
     * before it failed. At coefficient 1, 4035 comes at 0.003% and 4034 at about 0.06%, and 4030
     * comes whenever all five rolls fail.
     */
    private static SignalMaterial getTreasureOfEventGamble(SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.X58.Id()) {
            if (is(0.000020, eventCoefficient, random)) {
                return get(new int[]{4035}, random);
            }
            if (is(0.000400, eventCoefficient, random)) {
                return get(new int[]{4034}, random);
            }
            if (is(0.012000, eventCoefficient, random)) {
                return get(new int[]{4033}, random);
            }
            if (is(0.100000, eventCoefficient, random)) {
                return get(new int[]{4032}, random);
            }
            if (is(0.400000, eventCoefficient, random)) {
                // At coefficient 1 this step passes 60% of the times it is reached. From a
                // coefficient of about 1.67 it always passes, so 4030 can then no longer come from
                // the final line.
                return get(new int[]{4031}, random);
            }
            return get(new int[]{4030}, random);
        }

        // Other models reach the cascade only after a gate of 1.5% at coefficient 1; a failed gate
        // returns 4030 at once.
        if (!is(0.010000, eventCoefficient, random)) {
            return get(new int[]{4030}, random);
        }

        if (is(0.000020, eventCoefficient, random)) {
            return get(new int[]{4035}, random);
        }
        if (is(0.000400, eventCoefficient, random)) {
            return get(new int[]{4034}, random);
        }
        if (is(0.012000, eventCoefficient, random)) {
            return get(new int[]{4033}, random);
        }
        if (is(0.100000, eventCoefficient, random)) {
            return get(new int[]{4032}, random);
        }
        if (is(0.400000, eventCoefficient, random)) {
            return get(new int[]{4031}, random);
        }
        return get(new int[]{4030}, random);
    }

    /**
     * Six Z models take the list from getMaterialList with true and a coin-flip boolean, walked at
     * 50%, with no roll. Other models need a 0.30 roll, 45% at coefficient 1, and pass false as
     * the second argument.
     */
    private static SignalMaterial getTreasureOfEventQuest(int questID, SignalActorModel model, float eventCoefficient, Random random) {
        if (model.Id() == SignalActorModel.Z3.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        } else if (model.Id() == SignalActorModel.Z6.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        } else if (model.Id() == SignalActorModel.Z10.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        } else if (model.Id() == SignalActorModel.Z13.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        } else if (model.Id() == SignalActorModel.Z16.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        } else if (model.Id() == SignalActorModel.Z19.Id()) {
            return get(GameEventQuest.getMaterialList(questID, true, random.nextBoolean()), 50, random);
        }

        if (!is(0.30, eventCoefficient, random)) {
            // A failed roll returns getNullMaterial() rather than null, and getTreasure hands that
            // value to its caller as it is.
            return GameEventQuest.getNullMaterial();
        }
        return get(GameEventQuest.getMaterialList(questID, false, random.nextBoolean()), 50, random);
    }

    /**
     * The step's chance is rolled first; on success the list from GameEventQuest2 is picked
     * uniformly, so repeated ids weigh more.
     */
    private static SignalMaterial getTreasureOfEventQuest2(int areaID, int stepID, float probability, float eventCoefficient, Random random) {
        if (!is(probability, eventCoefficient, random)) {
            return null;
        }
        return get(GameEventQuest2.getMaterialList(areaID, stepID), random);
    }

    /**
     * Succeeds when probability × 1.5 × eventCoefficient exceeds a draw in [0, 1), so that product
     * is the chance. Products of 1 or more always succeed and products of 0 or less never do.
     * Example: 0.01 at coefficient 2 gives 0.03, a 3% chance.
     */
    private static boolean is(double probability, float eventCoefficient, Random random) {
        return probability * R * eventCoefficient > random.nextDouble();
    }

    /**
     * Uniform pick, so listing an id several times raises its weight. ids must not be empty,
     * because nextInt(0) throws IllegalArgumentException.
     */
    private static SignalMaterial get(int[] ids, Random random) {
        return SignalMaterial.findByID(ids[random.nextInt(ids.length)]);
    }

    /**
     * Walks the ids in order and takes each with a chance of probability/100, so entry i wins with
     * p(1 − p)^i; if every test fails, ids[0] is returned. Example with 50 and three ids: 50%, 25%
     * and 12.5%, with the leftover 12.5% going to the first id. A value of 100 or more always
     * takes the first id, and 0 or less always falls back to ids[0]. An empty array reaches ids[0]
     * and throws ArrayIndexOutOfBoundsException.
     */
    private static SignalMaterial get(int[] ids, int probability, Random random) {
        for (int id : ids) {
            if (random.nextInt(100) < probability) {
                return SignalMaterial.findByID(id);
            }
        }
        return SignalMaterial.findByID(ids[0]);
    }

}
