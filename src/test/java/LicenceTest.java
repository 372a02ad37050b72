/*
 * Starts a game, sets Config.crack to name the emulator's own Headless class, and chooses 再续情缘.
 * The game must then show state 6 without creating a game, and a key press must lead to
 * notifyDestroyed, which is caught through a MicroEmulator log appender.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.microemu.log.Logger;

/** CopyRight.check stays in force: a cracked runtime gets 支持正版! and the game ends. */
class LicenceTest extends GameHarness {

    @Test
    void crackedRuntimeIsRefusedAndAnyKeyEnds() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        Logger.addAppender(event -> log.add(String.valueOf(event.getMessage())));
        startToMenu();
        Config.crack = new String[] {"org.microemu.app.Headless"};
        chooseMenu("再续情缘");
        assertEquals(6, SceneCanvas.state);
        assertNull(SceneCanvas.self.game);
        press(LEFT);
        waitUntil(() -> log.contains("notifyDestroyed"), 10000);
    }
}
