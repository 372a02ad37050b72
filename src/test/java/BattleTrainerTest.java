/*
 * Runs the village trainer's fights in order on one game, each test starting beside the trainer
 * where the last one left. It covers skills refused for lack of MP or while cooling down, then
 * skills on one enemy, on all enemies and on the own side. It also covers the victory pages and
 * their rewards, the level-cap offer, and the rules of boss, must-lose and story fights. A Task is
 * built through reflection so that the kill count can be checked.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The village trainer's fights (script 战斗, 剧情战斗, 必败战斗): skills, victory, level cap, defeats. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTrainerTest extends BattleHarness {

    static MySprite member(int i) {
        return GameData.teamRoles[i];
    }

    @Test
    @Order(1)
    void skillsAreRefusedShortOfMpOrCoolingAndCastOnOneEnemyAllEnemiesOrOwnSide() throws Exception {
        startToMenu();
        newGame();
        waitWalking();
        walkToTrainer();
        fight(WOLF_KING);
        assertArrayEquals(new short[] {3, 4}, battle().enemyIds);
        command(SKILL);
        // Three skills are offered to the first role: 剑气, 横扫千军 and 气贯长虹.
        assertEquals(3, battle().skillOrItemPans.getSize()); // 剑气, 横扫千军, 气贯长虹
        int mp = role(0).statusData[5];
        press(DOWN);
        press(DOWN);
        press(FIRE); // 气贯长虹 costs 100
        assertEquals("法力不足", alert());
        // The refusal keeps the skill list open (state 2), so UP twice returns to the first skill.
        assertEquals(2, battle().commandState);
        waitUntil(() -> !SceneCanvas.self.showAlert, 3000);
        press(UP);
        press(UP);
        press(FIRE); // 剑气 on one enemy
        assertArrayEquals(new byte[] {10}, role(0).targetIndex);
        press(FIRE);
        attack();
        waitUntil(() -> battle().battleState == 2 && battle().roleIndex == 1, 5000);
        // The wolf king has no defence, so 剑气 takes 10 plus the full attack.
        assertEquals(100 - (10 + role(0).getBattleTotalAtk()), enemyData(0)[0]); // DEF 0
        assertEquals(40, enemyData(1)[0]);
        assertEquals(mp - 5, role(0).statusData[5]);
        waitRound();

        int wolf = enemyData(0)[0], snake = enemyData(1)[0];
        command(SKILL);
        press(DOWN);
        press(FIRE); // 横扫千军 on all enemies
        assertArrayEquals(new byte[] {10, 11}, role(0).targetIndex);
        // The second FIRE confirms both enemies; the next command is the second role's.
        press(FIRE);
        command(SKILL);
        press(FIRE); // 回春术 on the own side: the hurt role
        assertArrayEquals(new byte[] {1}, role(1).targetIndex);
        // 回春术 first offers the second role (index 1); UP moves it to the first role when that role
        // is the one hurt.
        int hurt = role(0).statusData[3] < role(0).getBattleTotalHPMax() ? 0 : 1;
        if (hurt == 0) {
            press(UP);
        }
        int hp = role(hurt).statusData[3], mp2 = role(1).statusData[5];
        press(FIRE);
        waitRound();
        assertTrue(enemyData(0)[0] < wolf && enemyData(1)[0] < snake);
        // The counter drops by one each round, so a 定身 of two rounds shows 1 after one round.
        assertEquals(1, enemy(0).goAround_stop_act); // 定身 for two rounds, one is over
        assertEquals(1, enemy(1).goAround_stop_act);
        assertEquals(Math.min(hp + 30, role(hurt).getBattleTotalHPMax()), role(hurt).statusData[3]);
        assertEquals(mp2 - 10, role(1).statusData[5]);

        command(SKILL);
        press(FIRE); // 横扫千军 again
        // Used a round ago, 横扫千军 still has two rounds of cooldown, and RSK leaves the refused
        // skill list for the ring.
        assertEquals("还需冷却2回合", alert());
        waitUntil(() -> !SceneCanvas.self.showAlert, 3000);
        press(RSK);
        assertEquals(0, battle().commandState);
    }

    @Test
    @Order(2)
    void victoryPagesShowExperienceLevelUpSilverAndDropsAndTheKillsCount() throws Exception {
        Task task = new Task(0); // tasks are not shipped yet: one that counts these kills
        task.state = Task.STATE_DOING;
        Field kills = Task.class.getDeclaredField("killedEnemy");
        kills.setAccessible(true);
        // Pairs of enemy id and count, one each for the wolf king (3) and the snake (4).
        kills.set(task, new short[][] {{3, 5}, {4, 5}});
        GameData.tasks = new Task[] {task};
        int money = GameData.money;
        // Continues the first test's fight until it is won.
        fightUntil(() -> battle().battleState == 4 && battle().battleOverInfo != null);
        String text = resultText();
        for (String line : new String[] {"少侠获得经验170|[image]", "阿青获得经验170|[image]", "获得银两110|",
                "获得狼牙刀(", "获得回春散|", "获得狼皮|"}) {
            assertTrue(text.contains(line), line);
        }
        closeResult();
        waitWalking();
        assertEquals(2, member(0).statusData[0]);
        assertEquals(40, member(0).statusData[1]);
        // 170 experience at level 1 leads to level 2 with 40 carried over, one skill point and an
        // HP growth of 20.
        assertEquals(Battle.getNextExp(2), member(0).statusData[2]);
        assertEquals(1, member(0).statusData[28]); // a skill point
        assertEquals(20, member(0).statusData[13]); // HP growth
        assertEquals(money + 110, GameData.money);
        assertEquals(1, GameData.getItemCount(3));
        assertEquals(1, GameData.getEquipCount(300));
        assertEquals(1, GameData.getMatCount(30));
        // One kill of each id is counted against the task's pairs.
        assertArrayEquals(new short[][] {{3, 1}, {4, 1}}, (short[][]) get(task, "curKilledEnemy"));
    }

    @Test
    @Order(3)
    void aRoleAtTheLevelCapGetsTheOfferAndDeclinedNoExperienceButFullSilver() throws Exception {
        // Only the level is set, so the experience asserted later is the value from before the
        // fight.
        member(0).statusData[0] = 25; // the cap; 25 levels of fights are out of a test's reach
        int exp = member(0).statusData[1], money = GameData.money;
        fight(WOLF_KING);
        // The fight goes on until the level-cap offer (state 6) appears.
        fightUntil(() -> game().gameState == 6);
        SmsPan pan = game().smsPan;
        assertEquals(18, pan.type);
        assertTrue(pan.external.startsWith("少侠 已达25级上限"));
        waitUntil(() -> get(pan, "externalInfotext") != null, 2000);
        press(LSK);
        waitUntil(() -> pan.state == 4, 5000); // unpaid
        press(RSK);
        press(RSK);
        String text = resultText();
        assertTrue(text.contains("少侠已达25级上限，无法升级|"));
        assertTrue(text.contains("阿青获得经验170|"));
        // The capped role takes no experience, and the silver is not split.
        assertTrue(text.contains("获得银两110|")); // the capped role takes no share
        closeResult();
        waitWalking();
        assertEquals(exp, member(0).statusData[1]);
        assertEquals(money + 110, GameData.money);
    }

    @Test
    @Order(4)
    void aLostBossFightRefusesEscapeOffersReviveAndDeclinedReturnsToTheMap() throws Exception {
        int x = leader().xPosition, y = leader().yPosition;
        fight(BOSS);
        command(RUN);
        assertEquals("逃跑无效", alert());
        // The failed run uses up the role's action, so the battle has left the command state.
        assertNotEquals(1, battle().battleState); // the turn is used
        fightUntil(() -> game().gameState == 6);
        assertEquals(0, game().smsPan.type);
        press(RSK); // declined
        assertEquals(5, battle().battleState);
        assertEquals("战斗失败|", resultText());
        press(FIRE);
        waitWalking();
        // A lost boss fight records -1 and puts the leader back where the fight began.
        assertEquals(-1, game().eventManager.battleResult);
        assertEquals(x, leader().xPosition);
        assertEquals(y, leader().yPosition);
        // Both roles are put back at 20 HP after the loss.
        assertEquals(20, member(0).statusData[3]);
        assertEquals(20, member(1).statusData[3]);
    }

    @Test
    @Order(5)
    void aMustLoseFightRefusesShopAndSweepAndEndsWithoutAnOffer() throws Exception {
        fight(MUST_LOSE);
        command(SHOP);
        assertEquals("抱歉，此战不可进商店|", megText());
        press(FIRE);
        command(SWEEP);
        assertEquals("抱歉，此战不可使用|", megText());
        press(FIRE);
        fightUntil(() -> {
            // The assertion runs on every poll, so the offer screen must never open during the
            // fight.
            assertNotEquals(6, game().gameState);
            return battle().battleState == 5;
        });
        assertEquals("战斗结束|", resultText());
        press(FIRE);
        waitWalking();
        // After a must-lose fight both roles come back at their full shown HP.
        assertEquals(member(0).getShowTotalHPMax(), member(0).statusData[3]); // restored
        assertEquals(member(1).getShowTotalHPMax(), member(1).statusData[3]);
    }

    @Test
    @Order(6)
    void aStoryFightRefusesEscapeWithoutUsingTheTurnAndGivesNoRewards() throws Exception {
        int money = GameData.money, exp = member(1).statusData[1];
        fight(STORY);
        command(RUN);
        assertEquals("逃跑无效", alert());
        assertEquals(1, battle().battleState);
        // Unlike the boss fight, the ring is still on the first role, so the turn was kept.
        assertEquals(0, battle().cmdRoleIndex);
        fightUntil(() -> battle().battleState == 4 && battle().battleOverInfo != null);
        assertEquals("战斗胜利|", resultText());
        closeResult();
        waitWalking();
        assertEquals(money, GameData.money);
        // A story fight's win changes neither silver nor experience.
        assertEquals(exp, member(1).statusData[1]);
    }
}
