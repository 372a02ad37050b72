/*
 * Four ordered tests continue one new game from the hill. They cover an automatic event that plays
 * in scene 4 and brings the team back, a scripted scene change and the cave exit, a chapter screen
 * with rain and then petals, and the second ending. Each test starts where the previous one left
 * the leader, so they pass only in Order and together. Private fields such as contentArr, contentY
 * and endingContentArr are read through get, and count tallies pixels of one colour to detect the
 * chapter's weather.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One new game from the hill on: the auto event, a scripted scene change, the chapters, the second ending. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestStoryTest extends RestHarness {

    @Test
    @Order(1)
    void autoEventPlaysInItsOwnSceneThenBringsTheTeamBack() throws Exception {
        startToMenu();
        newGameToTheHill();
        go(RIGHT, () -> leader().xPosition >= 445);
        go(DOWN, () -> game().eventManager.inManualEvent); // the cave mouth: 自动事件,1
        press(FIRE);
        waitUntil(() -> GameData.sceneNum == 4 && game().state == 2 && game().inChating, 10000);
        // Sprite 61 present and sprite 1 absent show that the event plays in its own scene,
        // without the team.
        assertNotNull(game().getSprite((short) 61)); // its actor is there, the team is not
        assertNull(game().getSprite((short) 1));
        // The chat is paged until the team is walking in scene 3 again.
        fireUntil(() -> GameData.sceneNum == 3 && walking());
        waitWalking();
        // 400,240 is where the event puts the leader back, the same x that the cave's exit later
        // gives.
        assertEquals(400, leader().xPosition);
        assertEquals(240, leader().yPosition);
        // The finished flag for 1011 shows the event ran to its end, not just that the scene
        // changed.
        assertTrue(GameData.isFinishedEvent(1011));
    }

    @Test
    @Order(2)
    void aScriptChangesTheSceneAndTheCaveLeadsBack() throws Exception {
        go(RIGHT, () -> leader().xPosition >= 445);
        go(DOWN, () -> leader().yPosition >= 365); // the path: 换场景,4,1
        press(FIRE);
        waitUntil(() -> GameData.sceneNum == 4, 5000);
        waitWalking();
        // The 换场景 script arrives at 60,240 in scene 4; walking left off the cave returns to x 400
        // on the hill.
        assertEquals(60, leader().xPosition);
        assertEquals(240, leader().yPosition);
        go(LEFT, () -> GameData.sceneNum == 3);
        waitWalking();
        assertEquals(400, leader().xPosition);
    }

    @Test
    @Order(3)
    void theChapterShowsItsTextWithRainThenPetalsThenTheSceneItNames() throws Exception {
        go(RIGHT, () -> leader().xPosition >= 445);
        go(DOWN, () -> leader().yPosition >= 425); // 章节,1
        press(FIRE);
        // State 4 is the chapter screen; the fade has to be over before any key counts.
        waitUntil(() -> game().state == 4 && !game().fadeeffect.inFading(), 5000);
        Chapter rainy = game().chapter;
        assertEquals("夜雨连绵，山路难行。", ((String[]) get(rainy, "contentArr"))[0]);
        waitUntil(() -> count(0xc0d0ff) > 20, 2000); // rain drops
        SceneCanvas.self.keyPressed(DOWN); // faster, to the end of the text
        // The end is taken as contentY rising above the text box's top by three rows of
        // FONT_ROW_SPACE plus 2; with a top of 40 and a row space of 16 that is 40 − 3 × 18 = −14.
        int top = ((short[]) get(rainy, "contentXYWH"))[1] - 3 * (Tools.FONT_ROW_SPACE + 2);
        waitUntil(() -> (Short) get(rainy, "contentY") < top, 15000); // 按确定键继续
        SceneCanvas.self.keyReleased(DOWN);
        press(FIRE);
        // petals, and the fade in over: it drops keys
        waitUntil(() -> game().chapter != rainy && count(0xffa0c0) > 0 && !game().fadeeffect.inFading(), 5000);
        assertEquals("雨过天晴，山花飘落。", ((String[]) get(game().chapter, "contentArr"))[0]);
        // RSK skips the second chapter to the scene it names, scene 4 at its arrival point.
        press(RSK);
        waitUntil(() -> GameData.sceneNum == 4 && game().state == 2, 5000);
        waitWalking();
        assertNull(game().chapter);
        assertEquals(60, leader().xPosition);
    }

    @Test
    @Order(4)
    void theSecondEndingShowsItsTextThenTheMenu() throws Exception {
        go(RIGHT, () -> game().eventManager.inManualEvent); // the stone door
        press(FIRE);
        // Chat board state 1 is the choice, and two frames more let it settle before FIRE picks
        // it.
        waitUntil(() -> game().chatBoard != null && game().chatBoard.state == 1, 2000);
        frames(2);
        press(FIRE); // 推开石门
        waitUntil(() -> game().state == 3 && get(game(), "endingContentArr") != null, 2000);
        assertEquals(2, game().endingNum);
        assertEquals("石门之后，是一片世外桃源。", ((String[]) get(game(), "endingContentArr"))[0]);
        // 0x304060 marks this ending's picture, as against 0x200000 for the defeat in
        // RestGameOverTest.
        assertEquals(0x304060, gamePixel(120, 50)); // its picture
        press(FIRE); // faster
        waitUntil(() -> (Boolean) get(game(), "storyEnd"), 20000);
        press(FIRE);
        waitForMenu();
        // Leaving the ending drops the game object, so whatever comes next starts again from the
        // menu.
        assertNull(game());
    }

    /** Pixels of that colour in the game frame. */
    static int count(int colour) {
        BufferedImage s = screen();
        int n = 0;
        for (int x = 120; x < 360; x++) {
            for (int y = 0; y < 320; y++) {
                if ((s.getRGB(x, y) & 0xffffff) == colour) {
                    n++;
                }
            }
        }
        return n;
    }
}
