/*
 * Follows one game through field battles: the first test walks into the shipped encounter area
 * with every roll pinned to 85, and each later test continues from the screen the last one left.
 * The tests check the flash and loading screens, the ring, target choice, items, the shop, the SMS
 * offer, escape chances, auto battle, and finally a loss to the bear that ends the game. x and y
 * hold the spot where the first battle began, and the escape test compares against it.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Battles the field starts: the shipped encounter area (three bandits, rolls pinned), then the strong
 * bear of the second area, lost to the end of the game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest extends BattleHarness {
    /** Colours of the ring's entries 0..6 in the /battle/bmenu2.av placeholder. */
    static final int[] RING = {0xc03030, 0x3060c0, 0xc0a020, 0x30a040, 0x8040a0, 0x20a0a0, 0xc06020};

    /**
     * Where the leader stood when the first battle started; an escape must return him there.
     */
    static int x, y;

    /** Walks up and down (or left and right) inside an encounter area until a battle starts. */
    static void roam(int keyA, int keyB, BooleanSupplier atA, BooleanSupplier atB) throws InterruptedException {
        // Stops once a battle is pending or already on screen; each leg walks to whichever end was
        // not reached, so the leader paces back and forth.
        while (!game().doExecBattle && game().gameState != 2) {
            boolean a = !atA.getAsBoolean();
            // Any walk also ends as soon as a battle starts, so no further key is sent into it.
            walk(a ? keyA : keyB, () -> game().doExecBattle || game().gameState == 2
                    || (a ? atA.getAsBoolean() : atB.getAsBoolean()));
        }
    }

    @Test
    @Order(1)
    void anEncounterFlashesLoadsAndShowsThePartyThreeEnemiesWithBarsAndTheRing() throws Exception {
        startToMenu();
        newGame();
        waitWalking();
        walk(UP, () -> leader().yPosition <= 300);
        walk(RIGHT, () -> GameData.sceneNum == 2);
        waitUntil(() -> SceneCanvas.self.showMeg, 10000);
        press(FIRE);
        waitWalking();
        // Pinned only after the scene's message is closed, so the walk up to here uses real rolls.
        fixRandom(85); // three enemies, all bandits; every later roll is 85 too
        walk(RIGHT, () -> leader().xPosition >= 340);
        walk(UP, () -> leader().yPosition <= 150 || game().doExecBattle);
        roam(RIGHT, LEFT, () -> leader().xPosition > 450, () -> leader().xPosition < 330);
        x = leader().xPosition;
        y = leader().yPosition;
        boolean white = false;
        while (game().doExecBattle) {
            // The encounter flash is sampled until it ends; one white pixel at the centre is
            // enough.
            white |= gamePixel(120, 160) == 0xffffff;
            Thread.sleep(5);
        }
        assertTrue(white);
        boolean bar = false;
        while (battle() == null || battle().state == 0) {
            // The loading bar is drawn one font row plus 4 pixels above the bottom of a 320-pixel
            // screen.
            int c = gamePixel(120, 320 - Tools.FONT_ROW_SPACE - 4);
            bar |= c == 0x40a0ff || c == 0x204060; // /sys/load.png
            Thread.sleep(5);
        }
        assertTrue(bar);
        waitCommand();
        assertEquals(2, battle().roles.length);
        assertArrayEquals(new short[] {2, 2, 2}, battle().enemyIds);
        assertEquals("山贼", enemy(0).name);
        frames(3);
        for (MySprite e : battle().enemySprite) {
            // Six pixels above each enemy's head, where its HP bar is drawn.
            assertEquals(0xf8ede9, gamePixel(e.xPosition, e.yPosition - e.battleHeight - 6)); // HP bar frame
        }
        assertEquals(0x2040c0, gamePixel(role(0).bxPosition, role(0).byPosition - 10));
        assertEquals(0x20a0a0, gamePixel(role(1).bxPosition, role(1).byPosition - 10));
        assertEquals(28, battle().menuBackAni.getFrameLength());
        for (int i = 1; i <= 7; i++) { // the entry in front of the ring follows DOWN round all seven
            press(DOWN);
            // The seventh press wraps to entry 0, which menuIndex confirms afterwards.
            int entry = i % 7;
            waitUntil(() -> gamePixel(120, 276) == RING[entry], 2000);
        }
        assertEquals(0, battle().menuIndex);
    }

    @Test
    @Order(2)
    void attackMovesTheTargetWithUpDownThenHitsAndTheEnemiesStrikeBack() throws Exception {
        int hp = role(1).statusData[3];
        command(ATTACK);
        assertEquals(1, battle().commandState);
        // Enemy targets start at 10, so 10 is the first enemy and 12 the third.
        assertArrayEquals(new byte[] {10}, role(0).targetIndex);
        press(DOWN);
        press(DOWN);
        assertArrayEquals(new byte[] {12}, role(0).targetIndex);
        press(DOWN);
        press(UP);
        // A DOWN and then an UP at the third enemy leave the target on it.
        assertArrayEquals(new byte[] {12}, role(0).targetIndex);
        press(FIRE);
        attack(); // the second role, on the first enemy
        waitUntil(() -> get(battle(), "numEffect") != null, 5000); // the damage number
        waitRound();
        assertTrue(enemyData(2)[0] < 24);
        assertTrue(enemyData(0)[0] < 24);
        // The middle bandit was not targeted and keeps its full 24.
        assertEquals(24, enemyData(1)[0]);
        assertTrue(role(1).statusData[3] < hp); // every roll picks the second role
    }

    @Test
    @Order(3)
    void anItemFromTheListHealsItsTargetAndIsUsedUp() throws Exception {
        int hp = role(1).statusData[3];
        command(ITEM);
        assertEquals(4, battle().commandState);
        // Item 1 with a count of 2; using one leaves 1, as asserted below.
        assertArrayEquals(new short[] {1, 2}, battle().canUsedItems[0]);
        press(FIRE);
        // Own-side targets start at 0, so one DOWN moves the heal to the second role.
        assertArrayEquals(new byte[] {0}, role(0).targetIndex);
        press(DOWN);
        press(FIRE);
        attack();
        // The item is checked as soon as the second role acts, before the enemies can hurt it.
        waitUntil(() -> battle().battleState == 2 && battle().roleIndex == 1, 5000);
        assertEquals(Math.min(hp + 50, role(1).getBattleTotalHPMax()), role(1).statusData[3]);
        assertEquals(1, GameData.getItemCount(1));
        waitRound();
    }

    @Test
    @Order(4)
    void theBattleShopSellsAtTwentyPercentMoreAndReturnsWithoutUsingTheTurn() throws Exception {
        int money = GameData.money;
        command(SHOP);
        Shop shop = game().shop;
        assertEquals(20, shop.shopNum);
        // 24 is 20% above a price of 20 for item 1.
        assertArrayEquals(new int[] {1, 24}, java.util.Arrays.copyOf(((int[][]) get(shop, "shopStore"))[0], 2));
        press(FIRE);
        press(FIRE);
        assertTrue(SceneCanvas.self.showMeg);
        press(FIRE);
        assertEquals(money - 24, GameData.money);
        assertEquals(2, GameData.getItemCount(1));
        waitUntil(() -> !SceneCanvas.self.showAlert, 3000);
        press(RSK);
        assertEquals(0, battle().commandState);
        assertEquals(1, battle().battleState);
        // The ring is back on the first role with the same turn, so the shop used no action.
        assertEquals(0, battle().roleIndex);
    }

    @Test
    @Order(5)
    void sweepOffersTheSmsAndUnpaidFailsAndTheBattleGoesOn() throws Exception {
        int[] hp = {enemyData(0)[0], enemyData(1)[0], enemyData(2)[0]};
        command(SWEEP);
        // State 6 is the SMS offer screen; LSK sends and the attempt ends in state 4 when it
        // fails.
        assertEquals(6, game().gameState);
        SmsPan pan = game().smsPan;
        assertEquals(27, pan.type);
        assertTrue(pan.external.startsWith("是否用尽全身之功力"));
        waitUntil(() -> get(pan, "externalInfotext") != null, 2000);
        press(LSK);
        waitUntil(() -> pan.state == 4, 5000); // 发送失败
        press(RSK);
        // Two RSK presses leave the failure page and then the offer, dropping smsPan and returning
        // to the battle.
        press(RSK);
        assertEquals(2, game().gameState);
        assertEquals(null, game().smsPan);
        assertArrayEquals(hp, new int[] {enemyData(0)[0], enemyData(1)[0], enemyData(2)[0]});
        waitCommand();
    }

    @Test
    @Order(6)
    void runningAwayFailsAboveTheChanceOfAFasterPartyAndSucceedsWithin() throws Exception {
        int party = (role(0).getBattleTotalSpeed() + role(1).getBattleTotalSpeed()) / 2;
        // When the party's mean speed is at least the enemy's, the escape chance is 67 in 100: a
        // roll of 67 fails and 66 succeeds.
        assertTrue(party >= enemyData(0)[6]); // 67 in 100
        fixRandom(67);
        command(RUN);
        assertEquals("逃跑失败", alert());
        waitRound();
        assertEquals(2, game().gameState);
        fixRandom(66);
        command(RUN);
        waitWalking();
        // 0 is the result recorded for an escape, and the leader stands where the encounter began.
        assertEquals(0, game().eventManager.battleResult);
        assertEquals(x, leader().xPosition);
        assertEquals(y, leader().yPosition);
    }

    @Test
    @Order(7)
    void autoBattleAttacksEveryTurnUntilAKeyStopsIt() throws Exception {
        fixRandom(85);
        roam(RIGHT, LEFT, () -> leader().xPosition > 450, () -> leader().xPosition < 330);
        command(AUTO);
        assertTrue(battle().autoBattle);
        waitUntil(() -> battle().battleState == 3, 10000); // the enemies of the first round
        // The second round reaches state 2 without any key, so auto battle issued both commands.
        waitUntil(() -> battle().battleState == 2, 10000); // the second round starts without a command
        assertTrue(battle().inAutoBattle);
        // Both roles' next act is 0, the ATTACK entry.
        assertEquals(0, role(0).playerNextAct);
        assertEquals(0, role(1).playerNextAct);
        press(FIRE);
        // Any key clears autoBattle at once, while inAutoBattle stays on until the ring asks for a
        // command.
        assertFalse(battle().autoBattle);
        waitCommand();
        assertFalse(battle().inAutoBattle);
        fightToEnd();
        waitWalking();
    }

    @Test
    @Order(8)
    void theBearOfTheSecondAreaIsStrongAndEscapesFromAFasterEnemyAreRarer() throws Exception {
        walk(LEFT, () -> leader().xPosition <= 60);
        walk(DOWN, () -> leader().yPosition >= 420);
        fixRandom(34);
        roam(UP, DOWN, () -> leader().yPosition <= 410, () -> leader().yPosition >= 460);
        waitCommand();
        assertArrayEquals(new short[] {5}, battle().enemyIds);
        assertEquals("(首领)黑熊", enemy(0).name); // tier 3: +100% (add), then +30% (strong)
        assertEquals(3, enemy(0).enemy.enType);
        // 780 HP, with attack and other stats raised by the tier and strong bonuses named on the
        // line above.
        assertArrayEquals(new int[] {780, 780, 0, 0, 156, 26, 20, 100, 100, 28, 1}, enemyData(0));
        // Against a faster enemy the chance drops to 34 in 100: 34 fails and 33 succeeds.
        command(RUN); // 34 in 100 for a slower party
        assertEquals("逃跑失败", alert());
        waitRound();
        fixRandom(33);
        command(RUN);
        waitWalking();
    }

    @Test
    @Order(9)
    void aLostFieldBattleOffersReviveAndUnpaidItIsGameOverThenTheMenu() throws Exception {
        fixRandom(34);
        roam(UP, DOWN, () -> leader().yPosition <= 410, () -> leader().yPosition >= 460);
        // Real rolls again, so the bear's strength decides the fight.
        fixRandom(null);
        fightToEnd(); // until the offer
        SmsPan pan = game().smsPan;
        assertEquals(0, pan.type);
        assertEquals("是否立即复活全体人物，附送1000银两？", pan.external);
        waitUntil(() -> get(pan, "externalInfotext") != null, 2000);
        press(LSK);
        waitUntil(() -> pan.state == 4, 5000);
        press(RSK);
        press(RSK); // declined
        // Declining the revive offer leaves the battle in the lost state 5.
        assertEquals(5, battle().battleState);
        assertTrue(resultText().contains("战斗失败"));
        press(FIRE);
        // state 3 with ending 1 is the game-over story; once it has scrolled out, FIRE leads back
        // to the main menu.
        assertEquals(3, game().state); // ending 1: game over
        assertEquals(1, game().endingType);
        assertNotNull(get(game(), "endingContentArr"));
        press(FIRE); // scrolls faster
        waitUntil(() -> (Boolean) get(game(), "storyEnd"), 30000);
        press(FIRE);
        waitForMenu();
    }
}
