/*
 * Routes through scene 1 for the shop tests, plus readers for what the screens show. The walking
 * helpers chain together. newGameToMerchant ends beside the merchant, toChest starts from him,
 * stoneOffer from the locked chest, and backToMerchant from below the stall row, so callers must
 * use each from the position it expects. The readers take private fields through get: message and
 * text join the String parts of a ColorfulText's newTexts, offer and waitSent wait on SmsPan
 * fields, and alert returns the first line of alertStr.
 */
import java.util.Vector;

/** The way to the merchant in scene 1 and the readings the shop tests share; waits are on game state. */
abstract class ShopHarness extends WorldHarness {

    /** From the start: new game, right to the well, down past the stall (event 901) to the merchant. */
    static void newGameToMerchant() throws Exception {
        startToMenu();
        newGame();
        waitWalking();
        walkInto(RIGHT, 340, 320); // the well stops the leader
        walk(DOWN, () -> game().inChating); // the stall's words, then 开启界面,5
        while (game().inChating) {
            press(FIRE);
        }
        waitWalking();
        // Going below y 420 clears the stall row, which is where backToMerchant starts.
        walk(DOWN, () -> leader().yPosition >= 420);
        backToMerchant();
    }

    /** From below the stall row (y 420 and lower): up to the merchant until he can be talked to. */
    static void backToMerchant() throws Exception {
        walk(UP, () -> leader().yPosition <= 420);
        // Lines up on x 425 from either side; the tolerance of under 5 pixels lets a step that
        // lands near 425 count.
        walk(leader().xPosition < 425 ? RIGHT : LEFT, () -> Math.abs(leader().xPosition - 425) < 5);
        walk(UP, () -> game().inChatArea);
    }

    /** From the merchant: down to the row of chests, along it to the chest at x, then facing it. */
    static void toChest(int x) throws Exception {
        walk(DOWN, () -> leader().yPosition >= 420);
        walk(leader().xPosition < x ? RIGHT : LEFT, () -> Math.abs(leader().xPosition - x) < 5);
        // Then down until the chest area is entered, which leaves the leader facing the chest.
        walk(DOWN, () -> game().inTreasureBoxArea);
    }

    /** From the locked chest right to the stone (event 900): FIRE, its words, then its paid offer. */
    static SmsPan stoneOffer() throws Exception {
        walk(RIGHT, () -> game().eventManager.inManualEvent);
        press(FIRE);
        waitUntil(() -> game().inChating, 2000);
        while (game().inChating) {
            press(FIRE);
        }
        return offer();
    }

    /** The merchant's choice: 0 买道具, 1 卖道具, 2 买装备, 3 卖装备, 4 升级装备; waits for its screen. */
    static void trade(int option) throws Exception {
        answer(option);
        // Option 4 (升级装备) opens gameState 4, and every other option opens the trade screen at 3.
        waitUntil(() -> game().gameState == (option == 4 ? 4 : 3), 3000);
    }

    /** The status panel's 5th icon (开启界面,5), then entry i of 超值服务 随身商店 装备升级 礼包奖励. */
    static void services(int entry) throws Exception {
        press(LSK);
        waitUntil(() -> game().gameState == 1 && game().systemPan != null, 2000);
        while (game().systemPan.selectedMenu != 5) {
            press(RIGHT);
        }
        press(FIRE);
        // opState 10 is the services list, where DOWN moves the selection to the entry.
        waitUntil(() -> SystemPan.opState == 10, 2000);
        while (game().systemPan.otherPan.selectedIndex != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Back out of the services to the map: RSK until the panel is closed. */
    static void leavePanel() throws Exception {
        // RSK backs out one level at a time, and a message box in the way is closed with FIRE.
        while (game().gameState != 0 || SceneCanvas.self.showMeg) {
            press(SceneCanvas.self.showMeg ? FIRE : RSK);
        }
        waitWalking();
    }

    /** Waits for a paid offer (Game.externalSms) to show its text, which its first frame builds. */
    static SmsPan offer() throws Exception {
        // The text is built on the offer's first frame, so gameState 6 alone is not enough before
        // reading it.
        waitUntil(() -> game().gameState == 6 && get(game().smsPan, "externalInfotext") != null, 3000);
        return game().smsPan;
    }

    /** Waits for an SMS send to come back (the stand-in answers after a second). */
    static void waitSent(Object screen) throws Exception {
        // Seeing smsSending rise first keeps the second wait from passing before the send has even
        // begun.
        waitUntil(() -> (Boolean) get(screen, "smsSending"), 2000);
        waitUntil(() -> !(Boolean) get(screen, "smsSending"), 5000);
    }

    /** The text of the message box shown now. */
    static String message() {
        return text(get(SceneCanvas.self.meg, "colortext"));
    }

    /** The words of a ColorfulText, its lines joined. */
    static String text(Object colorfulText) {
        StringBuilder s = new StringBuilder();
        // Only the String elements count as words, and every other entry in newTexts is skipped.
        for (Object o : (Vector<?>) get(colorfulText, "newTexts")) {
            if (o instanceof String) {
                s.append(o);
            }
        }
        return s.toString();
    }

    /** Waits until no alert holds the keys. */
    static void waitAlert() throws InterruptedException {
        waitUntil(() -> !(Boolean) get(SceneCanvas.self, "showAlert"), 3000);
    }

    static String alert() {
        return ((String[]) get(SceneCanvas.self, "alertStr"))[0];
    }

    static int equipCount(int row) {
        // A row never filled is null, as is the whole array before any equipment, and both count
        // as 0.
        return GameData.realEquipInBag == null || GameData.realEquipInBag[row] == null ? 0
                : GameData.realEquipInBag[row].length;
    }
}
