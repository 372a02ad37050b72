/*
 * Starts with two extra JAD properties. 精品推荐 must open menu state 12 listing five entries, and RSK
 * returns to the menu. QQ游戏中心 must then destroy the MIDlet with the QQGameUrl link in the log and
 * never the Tj1Url one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.log.Logger;

/** sms.txt's extra menu entry and 精品推荐, with their links from the JAD. */
class MenuLinkTest extends GameHarness {

    @Test
    void recommendedListThenExtraEntryOpensItsLinkAndExits() throws Exception {
        // The appender adds from the game's threads while the test streams the list, so a
        // copy-on-write list is used.
        List<String> log = new CopyOnWriteArrayList<>();
        // Each message is logged together with its formatted data so that the URLs appear in the
        // captured text.
        Logger.addAppender(event -> log.add(String.valueOf(event.getMessage()) + event.getFormatedData()));
        startToMenu("QQGameUrl: http://localhost/more", "Tj1Url: http://localhost/game1");
        chooseMenu("精品推荐");
        assertEquals((byte) 12, get(SceneCanvas.self.menu, "state"));
        assertEquals(5, SystemPan.listPan.getSize());
        press(RSK);
        assertEquals((byte) 3, get(SceneCanvas.self.menu, "state"));
        chooseMenu("QQ游戏中心");
        waitUntil(() -> log.stream().anyMatch(s -> s.contains("notifyDestroyed")), 10000);
        assertTrue(log.stream().anyMatch(s -> s.contains("http://localhost/more")), log.toString());
        assertFalse(log.stream().anyMatch(s -> s.contains("http://localhost/game1")));
    }
}
