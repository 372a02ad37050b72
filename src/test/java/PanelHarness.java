/** The status panel's steps shared by the panel tests: the training room, the icon bar, messages. */
abstract class PanelHarness extends WorldHarness {

    /** 初涉江湖, then FIRE in the training room (event 801) until its script has run and the map is back. */
    static void newGameThroughTrainingRoom() throws Exception {
        newGame();
        waitWalking();
        walkInto(UP, 240, 250); // the village head stops it
        walk(LEFT, () -> leader().xPosition == 120);
        walkInto(UP, 120, 135); // the house stops it, inside the training room
        // Presses FIRE until event 801 is finished and the leader walks again, failing after 15
        // seconds; each press already sleeps 70 ms, so the loop does not spin.
        long end = System.currentTimeMillis() + 15000;
        while (!(GameData.isFinishedEvent(801) && walking())) {
            press(FIRE);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("training room did not finish");
            }
        }
    }

    static SystemPan panel() {
        return game().systemPan;
    }

    /** Left soft on the map: the icon bar. */
    static void openPanel() throws Exception {
        press(LSK);
        // gameState 1 with opState 1 is the icon bar; the panel must exist before its fields are
        // read.
        waitUntil(() -> game().gameState == 1 && panel() != null && SystemPan.opState == 1, 2000);
    }

    /** Moves the icon bar to that icon and enters it. */
    static void enter(int icon) throws Exception {
        waitUntil(() -> SystemPan.opState == 1 && !SceneCanvas.self.showMeg, 2000);
        // At most eight RIGHT presses, then FIRE whether or not selectedMenu reached the icon, so
        // a miss shows in the caller's next assert.
        for (int i = 0; i < 8 && panel().selectedMenu != icon; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** FIRE until the message box is closed (an info text pages first). */
    static void closeMessage() throws Exception {
        // Up to five FIREs, since a longer info text takes one press per page before the box
        // closes.
        for (int i = 0; i < 5 && SceneCanvas.self.showMeg; i++) {
            press(FIRE);
        }
        if (SceneCanvas.self.showMeg) {
            throw new AssertionError("message still open");
        }
    }

    /** Waits for a message box, then answers it with FIRE (yes / close). */
    static void confirm(int operateType) throws Exception {
        waitUntil(() -> SceneCanvas.self.showMeg, 2000);
        // Checking operateType first keeps FIRE from accepting a different question than the one
        // the test expects.
        if (SceneCanvas.self.meg.operateType != operateType) {
            throw new AssertionError("message op " + SceneCanvas.self.meg.operateType);
        }
        press(FIRE);
    }

    /** The paid offer of that type is on screen (gameState 6) and its text laid out, so LSK can send. */
    static void waitSmsOffer(int type) throws Exception {
        waitUntil(() -> game().gameState == 6 && game().smsPan != null && game().smsPan.type == type
                && get(game().smsPan, "externalInfotext") != null, 2000);
    }

    static String alert() {
        // alertStr is private; null means no alert, otherwise its first line is returned.
        String[] alerts = (String[]) get(SceneCanvas.self, "alertStr");
        return alerts == null ? null : alerts[0];
    }

    /** An alert that pauses the keys is gone. */
    static void waitAlertGone() throws Exception {
        waitUntil(() -> !(Boolean) get(SceneCanvas.self, "showAlert"), 3000);
    }
}
