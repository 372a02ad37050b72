/*
 * Drives one game from a cold start to the first story scene, with each test continuing from the
 * screen the previous one left, so @Order fixes the sequence and an early failure leaves later
 * tests on the wrong screen. The tests read SceneCanvas.state for the top-level screen and the
 * menu's private state byte through get. They check pixels, Config values and record stores after
 * keys sent through GameHarness.press.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The start, the logos, the music question, the start movie and the main menu's own screens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BootMenuTest extends GameHarness {

    @Test
    @Order(1)
    void logosShowOneAfterTheOther() throws Exception {
        startGame();
        // Checks state 2 and the first logo's centre colour together, so the wait passes only once
        // that logo is drawn, not merely once the state is set.
        waitUntil(() -> SceneCanvas.state == 2 && gamePixel(120, 160) == 0xd04030, 5000);
        // The centre pixel changing to the second logo's colour shows that the first logo gave way
        // without any key press.
        waitUntil(() -> gamePixel(120, 160) == 0x3050d0, 5000);
        assertEquals(0x000000, gamePixel(10, 10)); // second logo's background colour
        // State 1 is the music question that startToMenu answers with FIRE.
        waitUntil(() -> SceneCanvas.state == 1, 5000);
    }

    @Test
    @Order(2)
    void yesToMusicSetsHalfVolumeAndLoadsTheMenu() throws Exception {
        // FIRE is the yes answer; the asserts right after it rely on press's 70 ms sleep to see
        // the new values.
        press(FIRE);
        assertEquals(50, Config.musicVolumn);
        assertEquals(3, SceneCanvas.state);
    }

    @Test
    @Order(3)
    void startMoviePlaysToItsEndOnTheFirstRun() throws Exception {
        // Menu state 2 is the start movie; the test waits up to ten seconds for it to begin.
        waitUntil(() -> (Byte) get(SceneCanvas.self.menu, "state") == 2, 10000);
        press(FIRE); // no skip before the movie was seen once
        assertEquals((byte) 2, get(SceneCanvas.self.menu, "state"));
        // Reaching the menu here means the movie ran to its end by itself, after which the
        // P1_Movie record store must exist.
        waitForMenu();
        assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("P1_Movie"));
    }

    @Test
    @Order(4)
    void menuWrapsBothWaysAndPlaysTitleMusic() throws Exception {
        String[] entries = (String[]) get(SceneCanvas.self.menu, "usedMenu");
        assertEquals("初涉江湖", entries[0]);
        // From index 0, UP wraps to the last entry; the expected value is cast to byte so it
        // equals the boxed Byte that get returns.
        press(UP);
        assertEquals((byte) (entries.length - 1), get(SceneCanvas.self.menu, "menuIndex"));
        // RIGHT from the last entry wraps forward to 0, so RIGHT steps forward through the
        // entries.
        press(RIGHT);
        assertEquals((byte) 0, get(SceneCanvas.self.menu, "menuIndex"));
        assertEquals("title.mid", Main.musicpath);
        assertNotNull(Main.musicMaster);
    }

    @Test
    @Order(5)
    void helpPagesAndReturns() throws Exception {
        chooseMenu("游戏帮助");
        assertEquals((byte) 4, get(SceneCanvas.self.menu, "state"));
        // The page text loads after the state change, so DOWN is sent only once colortext exists.
        waitUntil(() -> get(SceneCanvas.self.menu, "colortext") != null, 2000);
        press(DOWN);
        press(RSK);
        assertEquals((byte) 3, get(SceneCanvas.self.menu, "state"));
        chooseMenu("关于我们");
        assertEquals((byte) 9, get(SceneCanvas.self.menu, "state"));
        waitUntil(() -> get(SceneCanvas.self.menu, "colortext") != null, 2000);
        press(RSK);
        assertEquals((byte) 3, get(SceneCanvas.self.menu, "state"));
    }

    @Test
    @Order(6)
    void settingsMoveTheVolumeInFivesWithinRange() throws Exception {
        chooseMenu("游戏设置");
        press(RIGHT);
        assertEquals(55, Config.musicVolumn);
        // Volume starts at 50 from the music question: one RIGHT gives 55, twelve LEFTs would
        // reach -5 but stop at 0, then RIGHT gives 5, and RSK leaves that value in place.
        for (int i = 0; i < 12; i++) {
            press(LEFT);
        }
        assertEquals(0, Config.musicVolumn); // LEFT at 0 stays 0
        press(RIGHT);
        press(RSK);
        assertEquals(5, Config.musicVolumn);
        assertEquals((byte) 3, get(SceneCanvas.self.menu, "state"));
    }

    @Test
    @Order(7)
    void pauseStopsMusicAndFireResumesTheScreen() throws Exception {
        // Pausing through MicroEmulator's MIDlet access must drop the music player; resuming lands
        // on state 7, where LSK is ignored and only FIRE returns to the menu and restarts the
        // music.
        MIDletBridge.getMIDletAccess(Main.self).pauseApp();
        assertNull(Main.musicMaster);
        MIDletBridge.getMIDletAccess(Main.self).startApp();
        assertEquals(7, SceneCanvas.state);
        press(LSK);
        assertEquals(7, SceneCanvas.state);
        press(FIRE);
        assertEquals(3, SceneCanvas.state);
        assertNotNull(Main.musicMaster);
    }

    @Test
    @Order(8)
    void newGameScrollsTheStoryThenStarts() throws Exception {
        chooseMenu("初涉江湖");
        assertEquals((byte) 7, get(SceneCanvas.self.menu, "state"));
        Thread.sleep(300); // into the scroll
        // More than one colour in rows 0 to 319 of the frame shows that text is drawn over the
        // background.
        assertTrue(colours(0, 320) > 1); // the story's lines stand out from their ground
        // Pressed directly without a release, so the key stays held while waiting for menu state
        // 8; the release follows after the wait.
        SceneCanvas.self.keyPressed(DOWN); // held: faster scroll
        waitUntil(() -> (Byte) get(SceneCanvas.self.menu, "state") == 8, 5000);
        SceneCanvas.self.keyReleased(DOWN);
        // FIRE on state 8 starts play: SceneCanvas.state 5 with a game object, not marked as a
        // continued game.
        press(FIRE);
        assertEquals(5, SceneCanvas.state);
        assertNotNull(SceneCanvas.self.game);
        assertFalse(Main.self.iscontinueGame);
        assertTrue(Config.needCopyRight); // the licence check ran and passed
    }
}
