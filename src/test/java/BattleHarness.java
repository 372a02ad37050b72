/*
 * Drives battles for the game's own tests on top of WorldHarness: it reads the running battle,
 * pins the game's random source, and turns the command ring with key presses. Every wait polls
 * game state rather than sleeping for a set time, so a command is sent only once commanding()
 * holds. A typical round is command or attack once for each role, then waitRound. closeResult then
 * returns to the map.
 */
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Steps into battles the world starts and drives the command ring; all waits are on game state. */
abstract class BattleHarness extends WorldHarness {
    /** Command ring entries. */
    static final int ATTACK = 0, SKILL = 1, SWEEP = 2, RUN = 3, SHOP = 4, AUTO = 5, ITEM = 6;
    /** Trainer options in the village. */
    static final int WOLF_KING = 0, DUMMY = 1, STORY = 2, MUST_LOSE = 3, BOSS = 4;

    /**
     * Null outside a battle, so the helpers that follow it only work once a battle has been
     * entered.
     */
    static Battle battle() {
        return game().battle;
    }

    static MySprite role(int i) {
        return battle().roles[i];
    }

    static MySprite enemy(int i) {
        return battle().enemySprite[i];
    }

    static int[] enemyData(int i) {
        return enemy(i).enemy.enBaseData;
    }

    /** Every roll of the game's random source gives v from now on (null: a real source again). */
    static void fixRandom(Integer v) {
        // Only nextInt() is overridden, and the lambda unboxes v on every call, so each call to
        // nextInt() returns the same pinned number.
        SceneCanvas.ran = v == null ? new Random() : new Random() {
            @Override
            public int nextInt() {
                return v;
            }
        };
    }

    /** Waits for the battle screen to take a command: loaded, menu shown, no alert or offer. */
    static void waitCommand() throws InterruptedException {
        waitUntil(BattleHarness::commanding, 30000);
    }

    /** The battle takes a command now. */
    static boolean commanding() {
        // The game state, battle state and command state must all be at their input values, and no
        // alert or message box may be open. Otherwise a key would go to the wrong screen.
        return game().gameState == 2 && battle() != null && battle().state == 1 && battle().battleState == 1
                && battle().commandState == 0 && !SceneCanvas.self.showAlert && !SceneCanvas.self.showMeg;
    }

    /** Every role attacks, round after round, until the condition holds. */
    static void fightUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each command, so no extra attack is sent once it holds.
        // The loop gives up after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (commanding()) {
                attack();
            }
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("battle did not get there");
            }
        }
    }

    /** The alert shown last. */
    static String alert() {
        // alertStr is private and is read through reflection; only its first string is returned.
        return ((String[]) get(SceneCanvas.self, "alertStr"))[0];
    }

    /** Turns the ring to the entry with DOWN and confirms it. */
    static void command(int entry) throws InterruptedException {
        waitCommand();
        // The ring wraps round, so DOWN reaches any entry; menuIndex is checked again after each
        // press.
        while (battle().menuIndex != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** 攻击 on the first target the game offers, for the role whose command is asked. */
    static void attack() throws InterruptedException {
        command(ATTACK);
        // The second FIRE accepts the target the game offers first.
        press(FIRE);
    }

    /** Waits until the round started by the last command is over and a command is asked again. */
    static void waitRound() throws InterruptedException {
        // Waits in two steps: first for the command to be taken (leaving state 1), then for states
        // 2, 3 and 6 to pass. Waiting only for state 1 would return before the round had even
        // started.
        waitUntil(() -> battle().battleState != 1, 5000);
        waitUntil(() -> battle().battleState != 2 && battle().battleState != 3 && battle().battleState != 6,
                30000);
    }

    /** Walks from the new-game start to the trainer and stands below him. */
    static void walkToTrainer() throws InterruptedException {
        // Moves right to x 300, then up until the trainer's chat area is entered.
        walk(RIGHT, () -> leader().xPosition >= 300);
        walk(UP, () -> game().inChatArea);
    }

    /** Talks to the trainer and picks one of his fights; returns once the battle takes commands. */
    static void fight(int option) throws InterruptedException {
        waitWalking();
        answer(option);
        waitCommand();
    }

    /** Pages the result text with FIRE until the map is back. */
    static void closeResult() throws InterruptedException {
        resultText();
        // The text pages are left one FIRE at a time until gameState leaves 2.
        while (game().gameState == 2) {
            press(FIRE);
        }
    }

    /** The text of the result pages, once the frame that writes them is over. */
    static String resultText() throws InterruptedException {
        waitUntil(() -> battle().battleOverInfo != null, 30000);
        // Two frames give the frame that fills battleOverInfo time to finish before its text is
        // read.
        frames(2);
        return textOf(battle().battleOverInfo);
    }

    /** The text of the message box. */
    static String megText() {
        return textOf(get(SceneCanvas.self.meg, "colortext"));
    }

    static String textOf(Object colorfulText) {
        StringBuilder s = new StringBuilder();
        // Joins the pieces with '|' and writes "[image]" for anything that is not a String: a
        // single text "战斗失败" gives "战斗失败|".
        for (Object o : (java.util.Vector<?>) get(colorfulText, "newTexts")) {
            s.append(o instanceof String ? o : "[image]").append('|');
        }
        return s.toString();
    }
}
