/*
 * Walks the panel's 系统 list through one game, in test order. It saves to slot 1 and declines the
 * paid extra slot, loads an empty slot and then the saved one, changes the volume and reads help,
 * and returns to the title for a clean new game. Each test begins where the last ended, on the map
 * or in the panel, and system() reopens whatever is closed before choosing an entry.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The panel's 系统 icon: 储存记录, 读取记录, 游戏设置, 游戏帮助, 返回标题. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PanelSystemTest extends PanelHarness {

    /** Opens the panel's 系统 list and moves to the entry with that label. */
    static void system(String entry) throws Exception {
        // Opens the icon bar only when not already in it, and enters icon 7 only when the list
        // (opState 8) is not showing, so system() works from the map or from inside the panel.
        if (game().gameState != 1) {
            openPanel();
        }
        if (SystemPan.opState != 8) {
            enter(7);
        }
        // viewTag 16 is the list; the loop then presses DOWN until the name matches, and keeps
        // pressing if the entry is missing.
        assertEquals(16, SystemPan.viewTag);
        while (!SystemPan.listPan.getSelectedItemName().equals(entry)) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    @Order(1)
    void slotOneSavesAndTheOtherSlotsNeedThePaidExtraSlots() throws Exception {
        startToMenu();
        newGameThroughTrainingRoom();
        system("储存记录");
        assertEquals(19, SystemPan.viewTag);
        press(FIRE);
        assertTrue(SceneCanvas.self.showMeg); // 存储完成，已保存到第 1 个记录…
        assertEquals("少侠", GameData.rmsInfo[0][1]);
        closeMessage();
        // DOWN moves to slot 2, where FIRE brings the type-20 offer; declining it with RSK leaves
        // rmsInfo[1] null.
        press(DOWN);
        press(FIRE);
        waitSmsOffer(20);
        press(RSK);
        assertEquals(1, game().gameState);
        assertNull(GameData.rmsInfo[1]);
        press(RSK);
        press(RSK);
        press(RSK); // back on the map
        waitWalking();
    }

    @Test
    @Order(2)
    void loadingAnEmptySlotSaysSoAndTheSavedOneComesBack() throws Exception {
        // Walking away first lets the load be seen putting the leader back at (120, 135), where
        // the save was made.
        walk(DOWN, () -> leader().yPosition >= 200);
        system("读取记录");
        assertEquals(20, SystemPan.viewTag);
        press(UP); // round to the third, empty slot
        press(FIRE);
        assertEquals("没有存档数据", alert());
        assertEquals(20, SystemPan.viewTag);
        waitAlertGone();
        press(DOWN); // the first slot
        press(FIRE);
        // Loading is complete when the team exists, the leader walks and stands at y 135; x 120,
        // event 801 and the open views come back with it.
        waitUntil(() -> walking() && GameData.teamRoles != null && leader().yPosition == 135, 15000);
        assertEquals(120, leader().xPosition);
        assertTrue(GameData.isFinishedEvent(801));
        assertArrayEquals(new byte[] {4}, GameData.openViews);
    }

    @Test
    @Order(3)
    void settingsChangeTheVolumeAndHelpPagesItsTopics() throws Exception {
        system("游戏设置");
        assertEquals(17, SystemPan.viewTag);
        int volume = Config.musicVolumn;
        press(RIGHT);
        // One step is 5 each way, so RIGHT then LEFT restores the starting volume whatever it was.
        assertEquals(volume + 5, Config.musicVolumn);
        press(LEFT);
        assertEquals(volume, Config.musicVolumn);
        press(RSK);
        system("游戏帮助");
        assertEquals(18, SystemPan.viewTag);
        assertEquals(3, SystemPan.listPan.getSize()); // the topics of /bin/help.txt
        press(DOWN);
        press(FIRE);
        assertEquals(21, SystemPan.viewTag);
        assertEquals("菜单", SystemPan.listPan.getSelectedItemName());
        frames(2);
        assertNotNull(panel().helpText);
        // Two RSKs leave the topic text and then the topic list.
        press(RSK);
        press(RSK);
    }

    @Test
    @Order(4)
    void backToTitleThenANewGameStartsClean() throws Exception {
        system("返回标题");
        waitForMenu();
        newGame();
        waitWalking();
        // Nothing from the loaded save carries over: money is back to 200, there are no finished
        // events and no open views.
        assertEquals(200, GameData.money);
        assertNull(GameData.finishedEvent);
        assertEquals(3, leader().skill.length); // only team.txt's, none of the training room's
        assertNull(GameData.openViews);
        openPanel();
        enter(4);
        // With openViews null, entering icon 4 only raises the alert, and opState stays at the
        // icon bar.
        assertEquals("尚未开启", alert()); // 神器 is not open in this game
        assertEquals(1, SystemPan.opState);
    }
}
