/*
 * Plays the game by touch alone, pressing points of the frame in a fixed order of tests: the music
 * question, menu moves, the volume slider and the exit entry. The emulator's logger feeds a shared
 * list, so the last test can see the destroy notice. Every coordinate is tied to the frame layout
 * and to where the keypad is drawn.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.log.Logger;

/** The on-screen keypad at both sides of the frame, as a touch player uses it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VirtualKeypadTest extends GameHarness {
    /**
     * The logger appender adds to this list while the test thread reads it; a copy-on-write list
     * allows both.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * The 70 ms after the press and after the release let the game loop see each event as a
     * separate step.
     */
    static void touch(int x, int y) throws InterruptedException {
        SceneCanvas.self.pointerPressed(x, y);
        Thread.sleep(70);
        SceneCanvas.self.pointerReleased(x, y);
        Thread.sleep(70);
    }

    @Test
    @Order(1)
    void rightSoftKeyAnswersNoToMusic() throws Exception {
        // The appender is added in the first test so that it is already in place when the fourth
        // test exits.
        Logger.addAppender(event -> log.add(String.valueOf(event.getMessage())));
        startGame();
        // State 1 is the music question, and answering it leads to state 3, the main menu.
        waitUntil(() -> SceneCanvas.state == 1, 15000);
        touch(395, 290);
        assertEquals(0, Config.musicVolumn);
        assertEquals(3, SceneCanvas.state);
        waitForMenu();
    }

    @Test
    @Order(2)
    void padKeysMoveTheMenuAndLightUpWhilePressed() throws Exception {
        // The colour of a point on the DOWN key at rest. It must change while the key is held and
        // return after release.
        int normal = screen().getRGB(60, 197) & 0xffffff;
        SceneCanvas.self.pointerPressed(58, 200); // DOWN
        waitUntil(() -> (screen().getRGB(60, 197) & 0xffffff) != normal, 2000);
        SceneCanvas.self.pointerReleased(58, 200);
        waitUntil(() -> (screen().getRGB(60, 197) & 0xffffff) == normal, 2000);
        assertEquals((byte) 1, get(SceneCanvas.self.menu, "menuIndex"));
        touch(58, 110); // UP
        assertEquals((byte) 0, get(SceneCanvas.self.menu, "menuIndex"));
    }

    @Test
    @Order(3)
    void volumeSliderSetsTheVolume() throws Exception {
        // The slider maps x = 63 to a volume of 50 and x = 5 to 0.
        touch(63, 45);
        assertEquals(50, Config.musicVolumn);
        touch(5, 45);
        assertEquals(0, Config.musicVolumn);
    }

    @Test
    @Order(4)
    void exitEntryDestroysTheMidlet() throws Exception {
        String[] entries = (String[]) get(SceneCanvas.self.menu, "usedMenu");
        // Touches DOWN on the pad until the selected entry is 归隐山林. Confirming it must lead to
        // notifyDestroyed in the log within 10 s and stop the game loop.
        while (!entries[(Byte) get(SceneCanvas.self.menu, "menuIndex")].equals("归隐山林")) {
            touch(58, 200);
        }
        touch(420, 225); // OK
        waitUntil(() -> log.contains("notifyDestroyed"), 10000);
        assertFalse((Boolean) get(SceneCanvas.self, "isRun"));
    }
}
