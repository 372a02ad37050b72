/*
 * Two ordered tests share one game on the hill. The first buys the paid vehicle through the SMS
 * offer and rides it through the encounter area without meeting a battle. The second paces the
 * same strip on foot until a random battle starts, then loses it. It presses FIRE for attacks and
 * RSK on the offer screen until Game reaches state 3, pages through the ending, and checks that a
 * fresh new game starts with the scene, money, tasks and gathering reset. Order 2 needs the leader
 * left on foot inside the strip by order 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import billing.SmsStandIn;

/** The paid vehicle through the hill's encounter area, then a lost random battle, game over and a new game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestGameOverTest extends RestHarness {

    /**
     * doExecBattle rises before gameState switches to 2, so the walking loops stop on the first
     * frame of an encounter.
     */
    static boolean battle() {
        return game().doExecBattle || game().gameState == 2;
    }

    @Test
    @Order(1)
    void thePaidVehicleMeetsNoRandomBattleAndKeyNineLeavesIt() throws Exception {
        startToMenu();
        newGameToTheHill();
        go(DOWN, () -> leader().yPosition >= 100); // past the hill's first event: an event ends a ride
        SmsStandIn.setPaid(true); // this test's purchase only
        press(KEY_9);
        waitUntil(() -> game().gameState == 6, 2000);
        press(LSK);
        // buyFlyTimes at 1 with gameState back at 0 means the purchase was granted and the offer
        // screen closed; paid is cleared at once so that later offers in this run are refused.
        waitUntil(() -> SmsPan.buyFlyTimes == 1 && game().gameState == 0, 5000);
        SmsStandIn.setPaid(false);
        // KEY_9 would be lost while the purchase alert shows, so the next press waits for it to
        // go.
        waitUntil(() -> !SceneCanvas.self.showAlert, 5000);
        press(KEY_9);
        waitUntil(() -> Game.inTaroma && "/av/henchman2.av".equals(leader().ani.av.filepath), 2000);
        go(RIGHT, () -> leader().xPosition >= 320);
        go(DOWN, () -> leader().yPosition >= 440);
        for (int i = 0; i < 6; i++) { // well over the 89 steps that arm an encounter
            go(LEFT, () -> leader().xPosition <= 190);
            go(RIGHT, () -> leader().xPosition >= 280);
        }
        // No battle after all that pacing shows that riding the vehicle keeps encounters away.
        assertFalse(battle());
        press(KEY_9);
        waitUntil(() -> !Game.inTaroma && "/role/hero.av".equals(leader().ani.av.filepath), 2000);
    }

    @Test
    @Order(2)
    void losingARandomBattleIsGameOverAndTheNextNewGamePlaysAsTheFirst() throws Exception {
        // Paces between x 190 and 280, picking the direction from which side of 236 (about the
        // middle) the leader stands on; each go stops early once battle() holds.
        while (!battle()) {
            boolean left = leader().xPosition > 236;
            go(left ? LEFT : RIGHT, () -> battle() || (left ? leader().xPosition <= 190 : leader().xPosition >= 280));
        }
        // Waiting for battle state 1 makes the first FIRE reach a battle that takes commands.
        waitUntil(() -> game().gameState == 2 && game().battle != null && game().battle.state == 1, 10000);
        while (game().state != 3) { // attack until the party falls, decline the revival, confirm the defeat
            Battle b = game().battle;
            // gameState 6 is the offer screen, declined with RSK; FIRE is sent only in battleState
            // 1 or 5, and otherwise the loop just polls every 30 ms.
            if (game().gameState == 6) {
                press(RSK);
            } else if (b != null && b.state == 1 && (b.battleState == 1 || b.battleState == 5)) {
                press(FIRE);
            }
            Thread.sleep(30);
        }
        // Ending 1 is the defeat, as against the 2 that RestStoryTest reaches through the stone
        // door.
        assertEquals(1, game().endingNum);
        waitUntil(() -> gamePixel(120, 50) == 0x200000 // its picture, and text in the area below it as it scrolls
                && colours(210, 320) > 1 && !(Boolean) get(game(), "storyEnd"), 5000);
        // storyEnd turns true once the scroll has run out, and only then does FIRE leave to the
        // menu.
        waitUntil(() -> (Boolean) get(game(), "storyEnd"), 20000);
        press(FIRE);
        waitForMenu();
        newGame();
        waitWalking();
        // These GameData and Game fields are static, so they outlive the lost game unless a new
        // game resets them; the checks expect scene 1, 200 money and no tasks.
        assertEquals(1, GameData.sceneNum);
        assertEquals(200, GameData.money);
        assertNull(GameData.tasks);
        assertFalse(Game.openGather); // gathering waits for 开启采集 again
        go(UP, () -> leader().yPosition <= 280);
        go(RIGHT, () -> GameData.sceneNum == 2);
        fireUntilWalking();
        go(RIGHT, () -> leader().xPosition >= 360);
        // The walk ends at y 325 or as soon as the enemy sprite appears, whichever comes first.
        go(DOWN, () -> leader().yPosition >= 325 || game().sceneEnemySp != null);
        waitUntil(() -> game().gameState == 2, 10000); // the visible enemy starts a battle again
    }
}
