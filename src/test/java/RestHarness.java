/*
 * Key-driving helpers on top of WorldHarness for walking the hill and the cave while events
 * interrupt. go holds a direction key and polls its condition. It releases the key early whenever
 * a message or chat shows, pages the words away with fireUntil, then presses again. fireUntil
 * sends FIRE only after a box has had two frames to finish. Both give up after 20 seconds with an
 * AssertionError that reports the game state or the leader's position.
 */
import java.util.function.BooleanSupplier;

/** Ways through the hill (scene 3) and the cave (scene 4) of issue 10, on top of the world steps. */
abstract class RestHarness extends WorldHarness {
    /**
     * ASCII codes for '7' and '9', the free-view key and the vehicle key in these tests.
     */
    static final int KEY_7 = 55, KEY_9 = 57;

    /** 初涉江湖, then down through the village gate to the hill's entry, words on the way paged away. */
    static void newGameToTheHill() throws Exception {
        newGame();
        waitWalking();
        go(DOWN, () -> GameData.sceneNum == 3);
        waitWalking();
    }

    /**
     * A message box or a chat both stop the leader, and go treats either one as a reason to page.
     */
    static boolean talking() {
        return SceneCanvas.self.showMeg || game().inChating;
    }

    /** FIRE until every message and chat of the running event is closed and the map takes keys. */
    static void fireUntilWalking() throws InterruptedException {
        fireUntil(WorldHarness::walking);
        // Two more frames after the last box closes, so the map is taking keys again.
        frames(2);
    }

    /** FIRE at the words on screen until the condition holds. */
    static void fireUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (talking()) {
                frames(2); // a box is set up after it shows: a key at once would close it half made
                // Both checks are repeated after the two frames, because the box may have closed
                // or the goal may have been met in the meantime, and a stray FIRE would start
                // something new.
                if (!condition.getAsBoolean() && talking()) {
                    press(FIRE);
                }
            }
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still paging: state " + game().state + "/" + game().gameState + ", event "
                        + game().eventManager.inEventAutoPlay + ", at " + leader().xPosition + "," + leader().yPosition);
            }
        }
    }

    /** Holds a direction until the condition holds; words that stop the leader on the way are paged away. */
    static void go(int key, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            waitUntil(() -> !SceneCanvas.self.showAlert, 5000); // an alert drops keys while it shows
            SceneCanvas.self.keyPressed(key);
            // The key stays down until the goal holds, words appear or the deadline passes, and it
            // is released in every case so no key is left held.
            while (!until.getAsBoolean() && !talking() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            SceneCanvas.self.keyReleased(key);
            // Words stopped the leader short of the goal, so they are paged off before the key is
            // pressed again.
            if (!until.getAsBoolean()) {
                fireUntilWalking();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stopped at " + leader().xPosition + "," + leader().yPosition);
            }
        }
        // A short pause after the goal, before callers read positions.
        Thread.sleep(70);
    }

    /** Colour of a map point as the screen shows it now. */
    static int mapPixel(int x, int y) {
        // Map coordinates become screen coordinates by subtracting the window's top-left corner.
        return gamePixel(x - game().windowX, y - game().windowY);
    }
}
