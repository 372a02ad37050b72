/*
 * Ten ordered tests play one new game through scenes 1 and 2. Each starts where the previous one
 * left the leader, and they share the silver and events that build up: 200 at the start, 250 after
 * the well, 350 after the chest, and more after the first battle. The checks read game fields
 * directly and sample screen pixels for what is only drawn, such as the loading tip and the view
 * centre. Moving any map object, NPC or event area changes the coordinates these walks wait for.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One new game on the shipped world: walking, talking, events, a chest, both exits, encounters. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldTest extends WorldHarness {

    @Test
    @Order(1)
    void newGameShowsATipThenSceneOneWithTheLeaderAtTheStartAndItsMusic() throws Exception {
        startToMenu();
        newGame();
        boolean tip = false;
        // The tip is visible only while the scene loads (state 1), so the band x 120–359, y 8–29
        // is scanned repeatedly, with a 1 ms sleep, until the map state 2 arrives.
        while (game() == null || game().state != 2) {
            if (game() != null && game().state == 1) {
                BufferedImage s = screen();
                for (int x = 120; x < 360 && !tip; x++) {
                    for (int y = 8; y < 30 && !tip; y++) {
                        int c = s.getRGB(x, y);
                        // Yellow means red and green above 0xc0 and blue below 0x60; for example
                        // 0xffff00 matches and 0xffffff does not.
                        tip = (c >> 16 & 0xff) > 0xc0 && (c >> 8 & 0xff) > 0xc0 && (c & 0xff) < 0x60; // yellow tip
                    }
                }
            }
            Thread.sleep(1);
        }
        assertTrue(tip);
        waitWalking();
        assertEquals(1, GameData.sceneNum);
        assertEquals(240, leader().xPosition);
        assertEquals(320, leader().yPosition);
        assertEquals("village.mid", Main.musicpath);
        // the view is centred on the leader: its blue body at the screen centre, grass around it
        waitUntil(() -> gamePixel(120, 150) == 0x2040c0, 2000);
        assertEquals(0x3c8c3c, gamePixel(200, 100));
    }

    @Test
    @Order(2)
    void arrowsWalkTheLeaderUntilBlocksAndNpcsStopItWhileViewAndPartyFollow() throws Exception {
        // The notice board stops the leader at x = 140. The view scrolls to windowX 20, and the
        // follower ends on the leader's spot.
        walkInto(LEFT, 140, 320); // the notice board (a map block) stops it
        waitUntil(() -> game().windowX == 20, 2000);
        assertEquals(140, GameData.teamRoles[1].xPosition);
        assertEquals(320, GameData.teamRoles[1].yPosition);
        walk(RIGHT, () -> leader().xPosition == 240);
        // Walking back to x = 240 and up, the village head stops the leader at y = 250, and the
        // view scrolls to windowY 90.
        walkInto(UP, 240, 250); // the village head stops it
        waitUntil(() -> game().windowY == 90, 2000);
        assertEquals(250, GameData.teamRoles[1].yPosition);
    }

    @Test
    @Order(3)
    void fireBesideTheNpcTypesHisWordsForThePhasePageByPage() throws Exception {
        // Stopping beside the head sets the talk area, so FIRE opens his words.
        assertTrue(game().inChatArea);
        press(FIRE);
        waitUntil(() -> game().inChating && game().chatBoard.visible, 2000);
        Chat chat = game().chatBoard;
        assertEquals("村长", get(chat, "name"));
        assertNotNull(get(chat, "faceImg"));
        assertTrue(chat.chatArr[0].startsWith("11.孩子，你醒了？")); // the phase-1 group
        // showW grows while the first page types out, and the test waits for that before paging.
        int shown = (Short) get(chat, "showW");
        waitUntil(() -> (Short) get(chat, "showW") > shown, 2000); // typed out
        // FIRE pages until msgPoint moves off 0, where the next speaker is the leader.
        while (chat.msgPoint == 0) {
            press(FIRE);
        }
        assertEquals("少侠", get(chat, "name"));
        while (game().inChating) {
            press(FIRE);
        }
        waitWalking();
    }

    @Test
    @Order(4)
    void autoEventRunsOnEnteringItsAreaOnlyUntilFinished() throws Exception {
        // Entering the gate area runs event 101 by itself. Once it is finished, leaving and
        // entering again shows nothing.
        walk(DOWN, () -> SceneCanvas.self.showMeg);
        assertEquals(101, game().eventManager.eventObj.id);
        press(FIRE);
        waitWalking();
        assertTrue(GameData.isFinishedEvent(101));
        walk(UP, () -> leader().yPosition <= 340);
        walk(DOWN, () -> leader().yPosition >= 400);
        assertFalse(SceneCanvas.self.showMeg);
        assertFalse(game().eventManager.inEventAutoPlay);
    }

    @Test
    @Order(5)
    void manualEventChoosesThenGivesItemAndMoneyChangesPhaseAndFinishes() throws Exception {
        walk(UP, () -> leader().yPosition == 320);
        walkInto(RIGHT, 340, 320); // the well
        assertTrue(game().eventManager.inManualEvent);
        // The second option leaves the silver at 200 and event 102 unfinished, so the same manual
        // event can run again at once.
        answer(1); // 不理会: the script ends unfinished
        waitWalking();
        assertEquals(200, GameData.money);
        assertFalse(GameData.isFinishedEvent(102));
        answer(0); // 打开包裹
        waitUntil(() -> SceneCanvas.self.showMeg, 2000);
        press(FIRE);
        waitWalking();
        // The first option gives 50 silver (200 → 250) and item 2, moves the phase to 2 and
        // finishes 104 and 102. A further FIRE at the well then starts nothing.
        assertEquals(250, GameData.money);
        assertEquals(1, GameData.getItemCount(2));
        assertEquals(2, GameData.phase); // the 阶段,1 { 更新阶段,2 } block ran
        assertTrue(GameData.isFinishedEvent(104));
        assertTrue(GameData.isFinishedEvent(102));
        press(FIRE);
        assertFalse(game().eventManager.inEventAutoPlay);
        // in phase 2 the village head says his default words
        walk(LEFT, () -> leader().xPosition == 240);
        walkInto(UP, 240, 250);
        press(FIRE);
        waitUntil(() -> game().inChating, 2000);
        assertTrue(game().chatBoard.chatArr[0].startsWith("11.村外有野狼出没"));
        while (game().inChating) {
            press(FIRE);
        }
        waitWalking();
    }

    @Test
    @Order(6)
    void loopEventRunsAgainAfterItEnds() throws Exception {
        // From the head at 240,250 back down to the board's row, y = 320.
        walk(DOWN, () -> leader().yPosition == 320);
        walkInto(LEFT, 140, 320); // the notice board
        answer(1); // 离开
        waitWalking();
        // Leaving does not finish event 103, so the next FIRE runs it again. Slot 0 stays empty
        // because the save option was never taken.
        assertFalse(GameData.isFinishedEvent(103));
        answer(1);
        waitWalking();
        assertNull(GameData.rmsInfo[0]);
    }

    @Test
    @Order(7)
    void fireAtTheChestOpensItOnceAddsItsContentsAndShowsThem() throws Exception {
        walkInto(DOWN, 140, 390); // the chest stops the leader
        assertTrue(game().inTreasureBoxArea);
        Box box = game().treasureBox;
        press(FIRE);
        assertEquals(1, box.state);
        // The chest adds 100 (250 → 350) and two more of item 1, making 3. Its state 1 makes a
        // later FIRE add nothing.
        assertEquals(350, GameData.money);
        assertEquals(3, GameData.getItemCount(1));
        assertTrue(SceneCanvas.self.showMeg);
        press(FIRE);
        waitWalking();
        waitUntil(() -> !game().inTreasureBoxArea, 2000);
        press(FIRE);
        assertEquals(350, GameData.money);
    }

    @Test
    @Order(8)
    void exitAreasLoadTheOtherSceneAtItsEntryAndBackWhereTheChestStaysOpen() throws Exception {
        // The exit on the right lies on row y = 280. Scene 2 puts the leader at its entry, 40,240,
        // with its own music, and the way back lands at 440,240 in scene 1.
        walk(UP, () -> leader().yPosition == 280);
        walk(RIGHT, () -> GameData.sceneNum == 2);
        waitUntil(() -> SceneCanvas.self.showMeg, 10000); // scene 2's entry event
        assertEquals(40, leader().xPosition);
        assertEquals(240, leader().yPosition);
        assertEquals("field.mid", Main.musicpath);
        press(FIRE);
        waitWalking();
        walk(LEFT, () -> GameData.sceneNum == 1);
        waitWalking();
        assertEquals(440, leader().xPosition);
        assertEquals(240, leader().yPosition);
        assertEquals("village.mid", Main.musicpath);
        Box chest = null;
        for (MyLayer l : game().spriteLayer.sprites) {
            if (l instanceof Box && ((Box) l).id == 1) {
                chest = (Box) l;
            }
        }
        assertEquals(1, chest.state);
    }

    @Test
    @Order(9)
    void stepsInTheEnemyAreaStartABattleAndTheLeaderComesBackWhereItWas() throws Exception {
        walk(RIGHT, () -> GameData.sceneNum == 2);
        waitWalking();
        walk(RIGHT, () -> leader().xPosition >= 340);
        walk(UP, () -> leader().yPosition <= 150);
        // Paces right and left between x 330 and 450, turning on the side of 400, until a random
        // battle starts.
        while (!game().doExecBattle && game().gameState != 2) {
            boolean right = leader().xPosition < 400;
            walk(right ? RIGHT : LEFT, () -> game().doExecBattle || game().gameState == 2
                    || (right ? leader().xPosition > 450 : leader().xPosition < 330));
        }
        // The place where the battle started; after the battle the leader must stand there again,
        // with more than 350 silver.
        int x = leader().xPosition, y = leader().yPosition;
        fightToEnd();
        waitWalking();
        assertEquals(2, GameData.sceneNum);
        assertEquals(x, leader().xPosition);
        assertEquals(y, leader().yPosition);
        assertTrue(GameData.money > 350); // the battle's silver
    }

    @Test
    @Order(10)
    void visibleEnemyChasesTheLeaderAndStartsABattleOnContact() throws Exception {
        // Centres the leader within 5 pixels of x = 360 before stepping down into the visible
        // enemy's range.
        walk(leader().xPosition > 360 ? LEFT : RIGHT, () -> Math.abs(leader().xPosition - 360) < 5);
        walk(DOWN, () -> leader().yPosition >= 325 || game().sceneEnemySp != null); // into its range
        MySprite enemy = null;
        for (MyLayer l : game().spriteLayer.sprites) {
            // Type 3 marks an enemy on the map; the last one found is kept.
            if (l instanceof MySprite && ((MySprite) l).spriteType == 3) {
                enemy = (MySprite) l;
            }
        }
        int x = leader().xPosition, y = leader().yPosition;
        waitUntil(() -> game().sceneEnemySp != null, 10000); // the leader stands, the enemy comes
        assertEquals(enemy, game().sceneEnemySp);
        // Contact means the enemy came within 18 pixels across and 13 down of the waiting leader.
        // After the fight it is hidden and no chasing enemy is left.
        assertTrue(Math.abs(enemy.xPosition - x) <= 18 && Math.abs(enemy.yPosition - y) <= 13);
        fightToEnd();
        waitWalking();
        assertEquals(x, leader().xPosition);
        assertEquals(y, leader().yPosition);
        assertFalse(enemy.visible);
        assertNull(game().sceneEnemySp);
    }
}
