/*
 * Seven ordered tests play one new game across the hill, each starting where the previous one left
 * the leader. They cover free map scrolling with KEY_7, the drawing order of the house, roles and
 * canopy, holding FIRE to gather, the hunter's task from offer to payment, emotion bubbles, a long
 * scripted event and the vehicle offer. Drawing is checked by reading single pixels through
 * mapPixel against the colours below. Scripted steps are checked by waiting on the Game fields
 * each command changes, in the order the script runs them. The last test expects the SMS send to
 * fail, so it needs SmsStandIn unpaid.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One new game on the hill (scene 3): free view, the building, gathering, the task, emotions, scripted actors, the unpaid vehicle. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestWorldTest extends RestHarness {
    /**
     * The colours the pixel checks expect from the leader, the house wall, the path's floor piece
     * and the canopy.
     */
    static final int LEADER = 0x2040c0, HOUSE = 0xa03020, FLOOR = 0xc8b070, CANOPY = 0x105010;

    @Test
    @Order(1)
    void keySevenScrollsTheMapShowsTheEventNamesAndKeySevenReturns() throws Exception {
        startToMenu();
        newGameToTheHill();
        // The hill's entry puts the leader at 240,40 with the window at x 120; the free-view
        // checks measure from there.
        assertEquals(240, leader().xPosition);
        assertEquals(40, leader().yPosition);
        assertEquals(120, game().windowX);
        press(KEY_7);
        assertTrue(Config.freeScroll);
        // With freeScroll on, the direction keys move windowX and windowY instead of the leader,
        // and walk stops at each window position named.
        walk(RIGHT, () -> game().windowX == 240);
        walk(DOWN, () -> game().windowY == 160);
        walk(UP, () -> game().windowY == 0);
        assertEquals(240, leader().xPosition); // the view moved, not the leader
        int marker = mapPixel(400, 40); // the stone tablet's (a type-1 event) flashing mark and name
        // The mark flashes, so either red or blue passes, depending on the frame that is read.
        assertTrue(marker == 0xff0000 || marker == 0x0000ff);
        press(KEY_7);
        assertFalse(Config.freeScroll);
        // Turning free view off slides the window back to the leader, and customFocusComplete
        // shows that the slide is over before walking resumes.
        waitUntil(() -> game().windowX == 120 && game().windowY == 0 && game().customFocusComplete, 3000);
        walk(DOWN, () -> leader().yPosition >= 45); // walking again
    }

    @Test
    @Order(2)
    void buildingLayersDrawInDepthOrderWithTheRolesAndTheHouseStopsTheLeader() throws Exception {
        go(DOWN, () -> leader().yPosition >= 180); // on the path, a floor piece
        // Ten pixels above the feet, x 240 shows the leader and x 252 the floor, so the role is
        // drawn over the floor layer.
        assertEquals(LEADER, mapPixel(240, leader().yPosition - 10));
        assertEquals(FLOOR, mapPixel(252, leader().yPosition - 10));
        // walkInto stops at 240,280 against the house's block, and the point 10 above is house
        // wall, so the house is drawn over the leader there.
        walkInto(DOWN, 240, 280); // the house's block stops it, the house hides it
        assertEquals(280, leader().yPosition);
        assertEquals(HOUSE, mapPixel(240, 270));
        go(LEFT, () -> leader().xPosition <= 180);
        go(DOWN, () -> leader().yPosition >= 320);
        go(RIGHT, () -> leader().xPosition >= 240);
        // Fifteen frames of UP from below must leave y between 300 and 320: short of the house's
        // block, yet in front of the house.
        SceneCanvas.self.keyPressed(UP);
        frames(15);
        SceneCanvas.self.keyReleased(UP);
        int y = leader().yPosition;
        assertTrue(y > 300 && y < 320);
        assertEquals(LEADER, mapPixel(leader().xPosition, y - 15)); // in front of the house now
        go(RIGHT, () -> leader().xPosition >= 360);
        go(UP, () -> leader().yPosition <= 130);
        assertEquals(CANOPY, mapPixel(leader().xPosition, leader().yPosition - 10)); // the ceiling covers it
    }

    @Test
    @Order(3)
    void holdingFireInTheGrassFillsTheBarAndReleasingAtFullGivesAMaterial() throws Exception {
        go(DOWN, () -> leader().yPosition >= 260);
        // Once inside the gather area, holding FIRE starts gathering.
        go(LEFT, () -> game().eventManager.inGatherArea);
        assertTrue(Game.openGather); // 开启采集 of the event at the hill's entry
        SceneCanvas.self.keyPressed(FIRE);
        waitUntil(() -> game().gatherPercent >= 10, 2000);
        SceneCanvas.self.keyReleased(FIRE); // too early: nothing
        waitUntil(() -> !game().inGather, 2000);
        // Two frames after gathering stops, so a reward would have landed before the counts are
        // read.
        frames(2);
        // Materials 40 and 41 are summed because either one is accepted as the yield.
        assertEquals(0, GameData.getMatCount(40) + GameData.getMatCount(41));
        SceneCanvas.self.keyPressed(FIRE);
        waitUntil(() -> game().gatherPercent == 100, 3000);
        SceneCanvas.self.keyReleased(FIRE);
        // Releasing at 100 percent gives exactly one material.
        waitUntil(() -> GameData.getMatCount(40) + GameData.getMatCount(41) == 1, 2000);
    }

    @Test
    @Order(4)
    void theHunterGivesATaskThatCompletesShowsInTheStatusPanelAndPaysOnHandIn() throws Exception {
        MySprite hunter = game().getSprite((short) 60);
        // Act 0 of taskSignAni offers a task, 1 marks it taken and 2 completed, and the sign is
        // removed after hand-in.
        assertEquals(0, hunter.taskSignAni.getActID()); // a task to take
        go(RIGHT, () -> leader().xPosition >= 115);
        go(UP, () -> game().inChatArea);
        press(FIRE);
        fireUntilWalking();
        // tasks[0] holds task 1 in state 1, taken; finding the basket moves it to state 2.
        assertEquals(1, GameData.tasks[0].number);
        assertEquals(1, GameData.tasks[0].state);
        assertEquals(1, hunter.taskSignAni.getActID());
        go(LEFT, () -> leader().xPosition <= 65);
        go(DOWN, () -> game().eventManager.inManualEvent); // the lost basket
        press(FIRE);
        fireUntil(() -> GameData.tasks[0].state == 2 && SceneCanvas.self.showMeg); // 有任务完成！
        assertEquals(2, hunter.taskSignAni.getActID());
        fireUntilWalking();
        press(LSK); // status panel → 任务 → the bonus list
        waitUntil(() -> game().gameState == 1, 2000);
        // Six RIGHTs reach the task icon, FIRE opens it and RIGHT switches to the bonus list,
        // whose first entry should be this task.
        for (int i = 0; i < 6; i++) {
            press(RIGHT);
        }
        press(FIRE);
        press(RIGHT);
        assertEquals("寻找药篓", game().systemPan.curShowTasks[0].name);
        // Two RSKs close the list and then the panel.
        press(RSK);
        press(RSK);
        waitWalking();
        // Money and potions are read before the hand-in, so the reward is checked as a difference:
        // 100 money and one item 1.
        int money = GameData.money, potions = GameData.getItemCount(1);
        go(RIGHT, () -> leader().xPosition >= 115);
        go(UP, () -> game().inChatArea);
        press(FIRE);
        fireUntilWalking();
        assertEquals(money + 100, GameData.money);
        assertEquals(potions + 1, GameData.getItemCount(1));
        // Handing in the only task leaves GameData.tasks null, not an empty array.
        assertNull(GameData.tasks);
        assertNull(hunter.taskSignAni);
    }

    @Test
    @Order(5)
    void anEmotionBubbleShowsOverItsRoleThenTheScriptGoesOn() throws Exception {
        go(LEFT, () -> leader().xPosition <= 100);
        go(UP, () -> leader().yPosition <= 40);
        go(RIGHT, () -> game().eventManager.inManualEvent); // the stone tablet
        press(FIRE);
        // layers changes from null to an array when a bubble starts, and back to null once it has
        // played.
        waitUntil(() -> game().emotionLayer.layers != null, 2000);
        assertEquals(leader(), ((Emotion) game().emotionLayer.layers[0]).owner);
        frames(2);
        // Map y 12 lies above the head of a leader standing near y 40, where the bubble's colour
        // 0xffe040 should show.
        assertEquals(0xffe040, mapPixel(leader().xPosition + 10, 12)); // above its head
        waitUntil(() -> game().inChating, 5000); // the bubble has played, the words follow
        assertNull(game().emotionLayer.layers);
        // Paging the chat brings the second bubble, over role 60, the hunter.
        fireUntil(() -> game().emotionLayer.layers != null);
        assertEquals(60, ((Emotion) game().emotionLayer.layers[0]).owner.id);
        waitUntil(() -> SceneCanvas.self.showMeg, 5000);
        fireUntilWalking();
        assertTrue(GameData.isFinishedEvent(1004));
    }

    @Test
    @Order(6)
    void scriptedActorsAndTheCameraDoTheirPartsInTurn() throws Exception {
        go(DOWN, () -> game().eventManager.inManualEvent); // the training ground
        // Held as lead before FIRE, so the HP checks read the same role while the script changes
        // the team.
        MySprite lead = leader();
        press(FIRE);
        // Each wait below stands for one script command, recognised by the field it changes, and
        // they run in the script's order.
        waitUntil(() -> game().customFocus && game().customFocusX == 300 && game().windowY == 160, 3000); // 切换焦点,0
        waitUntil(() -> game().getSprite((short) 61) != null, 3000); // 载入人物
        MySprite master = game().getSprite((short) 61);
        waitUntil(() -> master.xPosition <= 255, 3000); // 走动 left
        waitUntil(() -> master.xPosition >= 295 && master.yPosition >= 395, 3000); // 走动 to a point
        waitUntil(() -> game().cityShock, 3000); // 场景抖动 after 转向 and 播放动作
        // Direction 1 and act 8 are what 转向 and 播放动作 left on the actor before the shaking.
        assertEquals(1, master.currentDirect);
        assertEquals(8, master.ani.getActID());
        waitUntil(() -> game().mapAniArr != null, 3000); // 播放动画 once the shaking stopped
        assertFalse(game().cityShock);
        // 瞬移 first hides the actor, then shows it again at 340,400.
        waitUntil(() -> !master.visible, 3000); // 瞬移
        waitUntil(() -> master.visible && master.xPosition == 340 && master.yPosition == 400, 3000);
        waitUntil(() -> game().focusSprite == master, 3000); // 切换焦点,1
        waitUntil(() -> !game().customFocus && game().focusSprite == null, 3000); // 恢复焦点
        waitUntil(() -> !Tools.intArrContain(GameData.teamIds, 2), 3000); // 离开
        // While role 2 is out of the team its sprite stays visible on the map; after 加入 and the
        // vehicle it is hidden again.
        assertTrue(game().getSprite((short) 2).visible);
        waitUntil(() -> Tools.intArrContain(GameData.teamIds, 2), 3000); // 加入
        waitUntil(() -> game().henchmanAni != null && game().henchmanAni.visible, 3000); // 获得机关兽
        assertFalse(game().getSprite((short) 2).visible);
        // 改变属性 drops HP below the maximum and 休息 restores it in full, so the two waits can only
        // pass in that order.
        waitUntil(() -> lead.statusData[3] < lead.getShowTotalHPMax(), 3000); // 改变属性
        waitUntil(() -> game().sleeping, 3000); // 休息
        assertEquals(lead.getShowTotalHPMax(), lead.statusData[3]);
        waitUntil(() -> SceneCanvas.self.showMeg, 5000); // 提示 after 移除人物 and 换地图
        assertNull(game().getSprite((short) 61));
        // Screen point 10,300 shows a tile of the map that 换地图 loads.
        assertEquals(0xb08a3a, gamePixel(10, 300)); // the new map's tiles
        fireUntilWalking();
        assertTrue(GameData.isFinishedEvent(1005));
    }

    @Test
    @Order(7)
    void keyNineWithoutThePaidVehicleShowsTheOfferWhichTheStandInRefuses() throws Exception {
        press(KEY_9);
        waitUntil(() -> game().gameState == 6, 2000);
        // gameState 6 is the offer screen, and the one KEY_9 opens is of type 17.
        assertEquals(17, game().smsPan.type);
        press(LSK); // send
        // SmsPan state 4 is the failed send, which is what SmsStandIn gives while unpaid.
        waitUntil(() -> (Byte) get(game().smsPan, "state") == 4, 5000); // 发送失败
        press(RSK);
        press(RSK);
        waitWalking();
        // Nothing was granted: buyFlyTimes stays 0, inTaroma stays false and the leader keeps
        // hero.av.
        assertEquals(0, SmsPan.buyFlyTimes);
        assertFalse(Game.inTaroma);
        assertEquals("/role/hero.av", leader().ani.av.filepath);
    }
}
