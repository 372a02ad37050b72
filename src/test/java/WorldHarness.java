/*
 * Drives the world tests through key events sent to SceneCanvas.self, then waits on game fields
 * rather than fixed times, except for short 70 ms gaps after a release. walking() defines the idle
 * map state that most helpers finish on. walk drives through any random battle it runs into, with
 * fightToEnd and then waitWalking, and resumes the same key. frames counts game-loop steps through
 * threadStep. answer and toTitle assume the menus open with the cursor at their first entry.
 */
import java.util.function.BooleanSupplier;

/** Walking, battle and menu steps shared by the world tests; all waits are on game state. */
abstract class WorldHarness extends GameHarness {

    static Game game() {
        return SceneCanvas.self.game;
    }

    static MySprite leader() {
        return GameData.teamRoles[GameData.firstRoleIndex];
    }

    /** 初涉江湖 from the main menu: the story is scrolled with DOWN held, then any key starts. */
    static void newGame() throws Exception {
        chooseMenu("初涉江湖");
        // DOWN is held until the menu reaches state 8, the end of the story, and then FIRE starts
        // play.
        SceneCanvas.self.keyPressed(DOWN);
        waitUntil(() -> (Byte) get(SceneCanvas.self.menu, "state") == 8, 5000);
        SceneCanvas.self.keyReleased(DOWN);
        press(FIRE);
    }

    /** The map is shown and takes keys: no loading, fade, battle, message, chat or event. */
    static boolean walking() {
        Game g = game();
        // eventManager may still be null while a scene loads, so it is checked before it is used.
        return g != null && g.state == 2 && g.gameState == 0 && g.eventManager != null
                && !g.eventManager.inEventAutoPlay && !g.fadeeffect.inFading() && !g.inChating
                && !g.doExecBattle && !SceneCanvas.self.showMeg;
    }

    /** Waits for walking, then two frames more so that the touch checks of the map have run. */
    static void waitWalking() throws InterruptedException {
        waitUntil(WorldHarness::walking, 15000);
        frames(2);
    }

    /**
     * Holds a direction key until the condition holds. A random battle met on the way (that the
     * condition does not wait for) is fought, then the walk goes on.
     */
    static void walk(int key, BooleanSupplier until) throws InterruptedException {
        while (true) {
            SceneCanvas.self.keyPressed(key);
            try {
                waitUntil(() -> until.getAsBoolean() || inBattle(), 8000);
            } finally {
                // The key is released even when the wait throws, so a held direction never carries
                // into the next step or test.
                SceneCanvas.self.keyReleased(key);
            }
            Thread.sleep(70);
            // The condition is checked first, so a walk whose goal is met just as a battle starts
            // returns without fighting it.
            if (until.getAsBoolean() || !inBattle()) {
                return;
            }
            fightToEnd();
            waitWalking();
        }
    }

    static boolean inBattle() {
        return game().doExecBattle || game().gameState == 2;
    }

    /** Holds a direction key until the leader reaches x,y, then keeps it held for ten more frames. */
    static void walkInto(int key, int x, int y) throws InterruptedException {
        SceneCanvas.self.keyPressed(key);
        try {
            // Fails after 8 s if the leader never stands exactly on x,y.
            waitUntil(() -> leader().xPosition == x && leader().yPosition == y, 8000);
            frames(10);
        } finally {
            SceneCanvas.self.keyReleased(key);
        }
        Thread.sleep(70);
    }

    /** Waits until the game thread has run n more frames. */
    static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // One frame has passed once threadStep changes from this value; each frame may take up
            // to 1 s.
            int step = SceneCanvas.self.threadStep;
            waitUntil(() -> SceneCanvas.self.threadStep != step, 1000);
        }
    }

    /** FIRE whenever the battle waits for a command or a result page, until the map is back. */
    static void fightToEnd() throws InterruptedException {
        waitUntil(() -> game().gameState == 2, 10000);
        long end = System.currentTimeMillis() + 60000;
        while (game().gameState == 2) {
            Battle b = game().battle;
            // FIRE is sent only while the battle waits (state 1, battleState 1 or 4). Any other
            // battle phase is left to run, checked every 30 ms for at most 60 s.
            if (b != null && b.state == 1 && (b.battleState == 1 || b.battleState == 4)) {
                press(FIRE);
            }
            Thread.sleep(30);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("battle did not end");
            }
        }
    }

    /** FIRE starts the talk or the manual event here, FIRE pages its words, then the option is chosen. */
    static void answer(int option) throws InterruptedException {
        press(FIRE);
        waitUntil(() -> game().inChating, 2000);
        // Pages the words with FIRE until the board reaches state 1, the option list. FIRE is sent
        // only once some text is loaded.
        while (game().chatBoard == null || game().chatBoard.state != 1) {
            if (game().chatBoard != null && game().chatBoard.chatArr != null) {
                press(FIRE);
            }
            Thread.sleep(10);
        }
        // Option n is reached by n DOWN presses from the top.
        for (int i = 0; i < option; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Left soft on the map opens the panel; its last icon 系统, then 返回标题 (the last entry) to the menu. */
    static void toTitle() throws Exception {
        press(LSK);
        waitUntil(() -> game().gameState == 1, 2000);
        // From the first icon, LEFT reaches the last one, 系统, and from the first entry, UP reaches
        // the last one, 返回标题.
        press(LEFT);
        press(FIRE);
        press(UP);
        press(FIRE);
        waitForMenu();
    }
}
