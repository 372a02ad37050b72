/*
 * Three ordered tests that share static snapshots. The first finds the save slot empty. The second
 * plays a new game to the notice board, saves, and records the finished events, the bag and the
 * silver. The third continues from the title and compares the loaded game with those snapshots,
 * position and chest included. The static fields are what link the second and third tests.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** 储存进度 at the notice board, back to the title, 再续情缘 and the game as it was saved. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldSaveTest extends WorldHarness {

    static int[] finished;
    static short[][] bag;
    static int money;

    @Test
    @Order(1)
    void anEmptySlotSaysThereIsNoSave() throws Exception {
        startToMenu();
        chooseMenu("再续情缘");
        // State 10 is the slot list. FIRE on an empty slot only shows an alert and leaves
        // SceneCanvas in state 3.
        assertEquals((byte) 10, get(SceneCanvas.self.menu, "state"));
        press(FIRE);
        assertEquals("没有存档数据", ((String[]) get(SceneCanvas.self, "alertStr"))[0]);
        assertEquals(3, SceneCanvas.state); // still the slot list, no game
        waitUntil(() -> !(Boolean) get(SceneCanvas.self, "showAlert"), 3000);
        press(RSK);
        waitForMenu();
    }

    @Test
    @Order(2)
    void scriptSaveWritesSlotOneWithTheGameAsItIs() throws Exception {
        newGame();
        waitWalking();
        // The gate event 101 runs on entering its area and is closed with FIRE, which marks it
        // finished.
        walk(DOWN, () -> SceneCanvas.self.showMeg); // event 101 at the village gate
        press(FIRE);
        waitWalking();
        walk(UP, () -> leader().yPosition == 320);
        // The chest at 140,390 adds 100 to the starting 200, making the 300 checked below, since
        // the well is not visited here.
        walkInto(LEFT, 140, 320);
        walkInto(DOWN, 140, 390);
        press(FIRE); // the chest
        press(FIRE);
        waitWalking();
        // At y = 330 the leader faces the notice board, and the first option of its talk is the
        // save.
        walk(UP, () -> leader().yPosition == 330);
        press(FIRE); // the notice board: 储存进度
        waitUntil(() -> game().chatBoard != null && game().chatBoard.state == 1, 2000);
        press(FIRE);
        waitUntil(() -> SceneCanvas.self.showMeg, 2000);
        press(FIRE);
        waitWalking();
        assertEquals("少侠", GameData.rmsInfo[0][1]);
        assertNull(GameData.rmsInfo[1]);
        // The finished events are copied so that later play cannot change the snapshot.
        finished = GameData.finishedEvent.clone();
        bag = GameData.teamItems;
        money = GameData.money;
        assertArrayEquals(new int[] {101}, finished);
        assertEquals(300, money);
    }

    @Test
    @Order(3)
    void continueListsTheSaveAndLoadsPositionMoneyBagEventsAndOpenedChest() throws Exception {
        toTitle();
        chooseMenu("再续情缘");
        // Slot 0 is listed with the leader's level.
        assertEquals("LV 1", GameData.rmsInfo[0][2]);
        press(FIRE);
        waitWalking();
        // Loading puts the leader back where the save was made, at 140,330 in scene 1.
        assertEquals(1, GameData.sceneNum);
        assertEquals(140, leader().xPosition);
        assertEquals(330, leader().yPosition);
        assertEquals(money, GameData.money);
        assertArrayEquals(finished, GameData.finishedEvent);
        assertEquals(bag.length, GameData.teamItems.length);
        for (int i = 0; i < bag.length; i++) {
            assertArrayEquals(bag[i], GameData.teamItems[i]);
        }
        Box chest = null;
        // Scans the scene's sprites for the chest with id 1 and keeps the last match.
        for (MyLayer l : game().spriteLayer.sprites) {
            if (l instanceof Box && ((Box) l).id == 1) {
                chest = (Box) l;
            }
        }
        assertEquals(1, chest.state);
        // the finished gate event stays quiet
        walk(RIGHT, () -> leader().xPosition == 240);
        walk(DOWN, () -> leader().yPosition >= 400);
        assertFalse(SceneCanvas.self.showMeg);
        assertTrue(walking());
    }
}
