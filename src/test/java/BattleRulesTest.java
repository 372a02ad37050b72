/*
 * Checks the damage, crit, dodge and experience rules in the village trainer's fights, with the
 * game's random source pinned so each number can be worked out by hand. The tests run in order on
 * one game: the first starts a new game and walks to the trainer, and the later ones fight again
 * from where the last left off. Team members' stats are changed directly and put back where later
 * tests need it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rules under the trainer's fights, with every roll of the game pinned to one value. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleRulesTest extends BattleHarness {

    static MySprite member(int i) {
        return GameData.teamRoles[i];
    }

    /** Damage through defence: attack·1500/(defence+1500). */
    static int through(int attack, int defence) {
        // Integer division floors: an attack of 20 against defence 7 gives 30000/1507 = 19.
        return attack * 1500 / (defence + 1500);
    }

    static void setLevel(int i, int level, int exp) {
        member(i).statusData[0] = level;
        member(i).statusData[1] = exp;
        // The next-level threshold comes from Battle.getNextExp, so the experience bar stays
        // consistent with the level set here.
        member(i).statusData[2] = Battle.getNextExp(level);
    }

    /** Attacks until the dummy falls and pages through the result; returns the result text. */
    static String winAndClose() throws InterruptedException {
        // Also waits for the result pages, so the experience lines are in place before they are
        // read.
        fightUntil(() -> battle().battleState == 4 && battle().battleOverInfo != null);
        String text = resultText();
        closeResult();
        waitWalking();
        return text;
    }

    @Test
    @Order(1)
    void hitsGoThroughDefenceByFormulaAndAnEnemyShortOfMpAttacksInsteadOfCasting() throws Exception {
        startToMenu();
        newGame();
        waitWalking();
        walkToTrainer();
        fixRandom(7); // +7 on the defence of an attack, +2 on an enemy's hit, the second role is the target
        fight(WOLF_KING);
        int def = role(1).getBattleTotalDef(), hp = role(1).statusData[3];
        attack();
        attack();
        waitRound();
        // Wolf king HP 100 less both roles' hits, each taken through a defence of 7.
        assertEquals(100 - through(role(0).getBattleTotalAtk(), 7) - through(role(1).getBattleTotalAtk(), 7),
                enemyData(0)[0]); // the wolf king has no defence
        assertEquals(8, enemyData(1)[2]); // the snake cast 毒牙 (12 MP) ...
        // bite is 毒牙's 10 plus the snake's attack of 6; hit is a plain attack of 6 plus the pinned
        // roll of 2.
        int bite = through(10 + 6, def), hit = through(6, def) + 2;
        assertEquals(hp - bite - hit, role(1).statusData[3]); // ... for 10 + its attack, no random part
        hp = role(1).statusData[3];
        attack();
        attack();
        waitRound();
        assertEquals(8, enemyData(1)[2]); // 8 MP is short of 毒牙: both enemies attack
        assertEquals(hp - 2 * hit, role(1).statusData[3]);
        winAndClose();
    }

    @Test
    @Order(2)
    void hitsSoakedUpByDefenceFallToTheFloorAndCritAndDodgeStopAtSixtyInAHundred() throws Exception {
        for (int i = 0; i < 2; i++) {
            member(i).statusData[29] = 1000; // crit and dodge far over the cap
            member(i).statusData[10] = 1000;
        }
        fixRandom(60);
        fight(DUMMY); // defence 99999
        // Level/2+1 for each role, summed; at level 1 each role adds 1.
        int floor = role(0).statusData[0] / 2 + 1 + role(1).statusData[0] / 2 + 1; // level/2+1 each
        int hp0 = role(0).statusData[3], hp1 = role(1).statusData[3];
        attack();
        attack();
        waitRound(); // 60: both crit (x2); the dummy's hit on the first role is dodged
        // The dummy's HP is 20: two floors for the doubled first round, then one more floor each
        // round after.
        assertEquals(20 - 2 * floor, enemyData(0)[0]);
        assertEquals(hp0, role(0).statusData[3]);
        fixRandom(61);
        attack();
        attack();
        waitRound(); // 61: no crit, no dodge; the second role takes 0 + 1
        assertEquals(20 - 3 * floor, enemyData(0)[0]);
        assertEquals(hp1 - 1, role(1).statusData[3]);
        fixRandom(65);
        attack();
        attack();
        waitRound(); // 65: 0 + 0 falls to the dummy's level/3+1
        assertEquals(20 - 4 * floor, enemyData(0)[0]);
        // The dummy is level 10, so its floor is 10/3+1 = 4, on top of the earlier 1.
        assertEquals(hp1 - 1 - (10 / 3 + 1), role(1).statusData[3]);
        for (int i = 0; i < 2; i++) {
            // Crit and dodge go back to 5 so later fights roll normally.
            member(i).statusData[29] = 5;
            member(i).statusData[10] = 5;
        }
        winAndClose();
    }

    @Test
    @Order(3)
    void experienceFollowsTheLevelGapAndLevelsUpAtGetNextExp() throws Exception {
        setLevel(0, 5, Battle.getNextExp(5) - 10); // the dummy is level 10 and worth 100
        setLevel(1, 14, 0);
        fight(DUMMY);
        String text = winAndClose();
        assertTrue(text.contains("少侠获得经验120|"), text); // 5 below: 120%
        assertTrue(text.contains("阿青获得经验80|"), text); // 4 above: 80%
        assertEquals(6, member(0).statusData[0]);
        // 120 gained on top of 10 short of level 6 leaves 110 into the new level.
        assertEquals(110, member(0).statusData[1]);
        // 6·36 + 480 + 50 = 746.
        assertEquals(746, member(0).statusData[2]); // 6·6² + 80·6 + 50
        assertEquals(80, member(1).statusData[1]);
        assertEquals(14, member(1).statusData[0]);

        setLevel(0, 17, 0);
        setLevel(1, 19, 0);
        fight(DUMMY);
        text = winAndClose();
        assertTrue(text.contains("少侠获得经验50|"), text); // 7 above: half
        assertTrue(text.contains("阿青获得经验1|"), text); // 9 above: 1
    }
}
