/*
 * Continues one game through the panel's icons in @Order sequence, with each test leaving the icon
 * bar (opState 1) for the next to enter its icon. Views are told apart by opState and viewTag,
 * questions by message operateType, and paid offers by smsPan.type. SmsStandIn is switched to paid
 * only around one purchase and back in a finally, so later offers stay unpaid. Results are read
 * from GameData, the leader's sprite and screen pixels.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import billing.SmsStandIn;

/**
 * One new game through the training room, then the status panel's icons in turn: 状态, 技能, 装备,
 * 道具, 神器, 任务. Icons and views are reached with the keys a player presses.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PanelTest extends PanelHarness {

    @Test
    @Order(1)
    void statusShowsHeadBarsAndStatsAndStarPoundChangeRole() throws Exception {
        startToMenu();
        newGameThroughTrainingRoom();
        openPanel();
        enter(0);
        assertEquals(2, SystemPan.opState);
        // Lets the status view draw for three frames before its pixels are read.
        frames(3);
        assertEquals(0x3050c0, gamePixel(30, 30)); // 少侠's head
        // HP 84 of 144 is about 58 percent, so the bar is filled at x 105 and empty at x 190.
        assertEquals(0xd03030, gamePixel(105, 31)); // HP 84 of 144: the bar filled at its start
        assertEquals(0x404040, gamePixel(190, 31)); // and empty at its end
        assertEquals(0x3050d0, gamePixel(105, 51)); // MP full
        assertEquals(0x404040, gamePixel(105, 71)); // no EXP yet
        assertEquals(0xd8b070, gamePixel(30, 100)); // the first of the eight stat cells
        press(35); // #
        frames(3);
        // # moves to the second role and * back to the first, seen in both roleIndex and the head
        // pixel.
        assertEquals(1, SystemPan.roleIndex);
        assertEquals(0xc05080, gamePixel(30, 30)); // 阿青's head
        press(42); // *
        assertEquals(0, SystemPan.roleIndex);
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }

    @Test
    @Order(2)
    void skillUpgradesWithAPointAndAtTheCapTheItemIsBoughtAndUsed() throws Exception {
        enter(1);
        assertEquals(3, SystemPan.opState);
        assertEquals(5, panel().skillPan.getSize()); // three from team.txt, two from the training room
        // Skill 41 is found by number, so the cursor reaches it wherever it sits in the grid.
        Skill sword = pickSkill(41);
        press(FIRE);
        assertEquals(2, SystemPan.viewTag); // its info
        press(FIRE);
        confirm(7); // 消耗1个技能点，是否升级？
        // The upgrade spends the point: level becomes 1 and statusData[28] reads 1.
        assertEquals(1, sword.level);
        assertEquals(1, leader().statusData[28]);
        waitAlertGone();
        pickSkill(41);
        press(FIRE);
        press(FIRE);
        confirm(15); // at the cap, no 武学心得: buy one for 100 silver
        // Buying takes 100 of the 200 silver and adds one item 65; using it raises maxLevel to 6
        // and uses the item up.
        assertEquals(100, GameData.money);
        assertEquals(1, GameData.getItemCount(65));
        waitAlertGone();
        press(FIRE);
        confirm(14); // use it on the cap
        assertEquals(6, sword.maxLevel);
        assertEquals(0, GameData.getItemCount(65));
        waitAlertGone();
        press(RSK);
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }

    /** Moves the cursor of the skill grid to the leader's skill of that number. */
    static Skill pickSkill(int number) throws Exception {
        // Finds the index k of that skill in the leader's array; the skill must be present, or k
        // runs past the end.
        int k = 0;
        while (leader().skill[k].number != number) {
            k++;
        }
        // Presses RIGHT or LEFT toward k until the grid's selectedIndex matches.
        while (panel().skillPan.selectedIndex != k) {
            press(panel().skillPan.selectedIndex < k ? RIGHT : LEFT);
        }
        return leader().skill[k];
    }

    @Test
    @Order(3)
    void equipmentIsWornShownTakenOffDiscardedAndTheRefusedPieceForced() throws Exception {
        enter(2);
        assertEquals(4, SystemPan.opState);
        MySprite hero = leader();
        int atk = hero.getShowTotalAtk();
        press(UP); // round to the weapon slot
        assertEquals(0, panel().equipIndex);
        press(FIRE); // empty slot: the bag's weapons
        assertEquals(5, SystemPan.viewTag);
        press(FIRE);
        press(FIRE); // 穿上 精钢剑
        assertEquals(101, hero.equip[0].number);
        // Wearing 精钢剑 adds at least 12 to the shown attack; taking it off restores the earlier
        // value exactly and leaves two entries in bag list 0.
        assertTrue(hero.getShowTotalAtk() >= atk + 12);
        press(FIRE);
        press(FIRE); // 信息
        assertEquals(4, SystemPan.viewTag);
        press(RSK);
        press(FIRE);
        press(DOWN);
        press(FIRE); // 脱下
        assertNull(hero.equip[0]);
        assertEquals(atk, hero.getShowTotalAtk());
        assertEquals(2, GameData.realEquipInBag[0].length);

        press(DOWN); // the necklace slot: wear 护心镜, then 丢弃 it from the slot
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(104, hero.equip[4].number);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        confirm(6);
        assertNull(hero.equip[4]);
        // Discarding from the slot empties both the slot and bag list 4, which becomes null.
        assertNull(GameData.realEquipInBag[4]);

        press(UP); // 玄铁重剑 needs level 10: no chances left, the paid offer (SMS 21) refused unpaid
        press(FIRE);
        while (GameData.getEquip(panel().bagEquipPans[0].getSelectedItemId()).number != 103) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        waitSmsOffer(21);
        press(LSK);
        // smsPan state 4 is the failed send; two RSKs close the offer with the slot still empty.
        waitUntil(() -> game().smsPan.state == 4, 5000); // 发送失败
        press(RSK);
        press(RSK);
        assertEquals(1, game().gameState);
        assertNull(hero.equip[0]);
        SmsStandIn.setPaid(true);
        try {
            press(FIRE);
            press(FIRE);
            waitSmsOffer(21);
            press(LSK);
            waitUntil(() -> game().gameState == 1, 5000);
        } finally {
            // Reset in finally so later offers stay unpaid even if the wait times out.
            SmsStandIn.setPaid(false);
        }
        // The purchase grants 3 forced uses; wearing 玄铁重剑 spends one (3 to 2), and the game then
        // asks to save (op 5), which writes slot 1.
        assertEquals(3, SmsPan.force_use_equip);
        waitAlertGone(); // 购买成功
        press(FIRE);
        press(FIRE);
        confirm(4); // use one chance
        assertEquals(103, hero.equip[0].number);
        assertEquals(2, SmsPan.force_use_equip);
        confirm(5); // save to the first slot
        assertEquals("少侠", GameData.rmsInfo[0][1]);
        assertTrue(SceneCanvas.self.showMeg); // 存储完成… is shown
        assertEquals(0, SceneCanvas.self.meg.operateType);
        closeMessage();
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }

    @Test
    @Order(4)
    void bagItemsAreUsedAndDiscardedEquipmentWornAndALockedSlotOffersMore() throws Exception {
        enter(3);
        assertEquals(5, SystemPan.opState);
        MySprite hero = leader();
        // 金创药 raises statusData[3] by 50 and item 1 falls from 2 to 1, then to 0 after discarding.
        int hp = hero.statusData[3];
        press(FIRE); // 道具: 金创药 x2
        press(FIRE);
        press(FIRE); // 使用
        assertEquals(13, SystemPan.viewTag);
        press(FIRE); // on 少侠
        assertEquals(hp + 50, hero.statusData[3]);
        assertEquals(1, GameData.getItemCount(1));
        waitAlertGone(); // 生命+50
        press(FIRE);
        press(DOWN);
        press(FIRE); // 丢弃
        confirm(3);
        assertEquals(0, GameData.getItemCount(1));
        // Steps down past the items until the selected id is negative; FIRE there opens the
        // type-28 offer.
        while (panel().itemPans.getSelectedItemId() >= 0) {
            press(DOWN);
        }
        press(FIRE); // a locked slot: the expansion offer (type 28)
        waitSmsOffer(28);
        press(RSK);
        assertEquals(1, game().gameState);
        press(RSK);

        press(RIGHT); // 装备: 粗布衣 onto 阿青
        press(FIRE);
        assertEquals(8, SystemPan.viewTag);
        // Goods are stepped through with RIGHT until equipment 102 is selected.
        while (GameData.getEquip(panel().goodsEquipPans.getSelectedItemId()).number != 102) { // 精钢剑 first
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE); // 装备
        assertEquals(12, SystemPan.viewTag);
        // # switches the target to the second role before FIRE, so the piece lands in
        // teamRoles[1].equip[1].
        press(35);
        press(FIRE);
        assertEquals(102, GameData.teamRoles[1].equip[1].number);
        press(RSK);

        press(RIGHT); // 材料: 丢弃 铜矿
        press(FIRE);
        press(FIRE);
        press(FIRE);
        confirm(3);
        // Discarding 铜矿 with confirm op 3 leaves material 1 at 0.
        assertEquals(0, GameData.getMatCount(1));
        press(RSK);

        press(RIGHT); // 特殊: 旧信笺
        press(FIRE);
        assertEquals(11, SystemPan.viewTag);
        assertEquals("旧信笺", panel().specialPans.getSelectedItemName());
        press(RSK);
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }

    @Test
    @Order(5)
    void artifactsAttachDetachAndAreBoughtWithSilverOrOfferedBySms() throws Exception {
        enter(4);
        assertEquals(6, SystemPan.opState);
        MySprite hero = leader();
        int hpMax = hero.getShowTotalHPMax();
        press(FIRE); // 护身玉, owned: choose the role
        assertEquals(23, SystemPan.viewTag);
        press(FIRE);
        // Attaching 护身玉 sets roleId 1 and adds 50 to the shown HP maximum; taking it off sets
        // roleId 0 and removes the 50.
        assertEquals(1, GameData.artifacts[0].roleId);
        assertEquals(hpMax + 50, hero.getShowTotalHPMax());
        press(RSK);
        press(FIRE); // attached: taken off
        assertEquals(0, GameData.artifacts[0].roleId);
        assertEquals(hpMax, hero.getShowTotalHPMax());

        press(DOWN); // 聚灵珠, 100 silver
        press(FIRE);
        confirm(9);
        // 聚灵珠 takes the last 100 silver: 200 minus 100 for 武学心得, minus 100 here, leaves 0, and the
        // purchase is saved.
        assertTrue(GameData.artifacts[1].isHave);
        assertEquals(0, GameData.money);
        assertTrue(SceneCanvas.self.showMeg); // 购买成功，已保存到第1个记录… is shown
        assertEquals(0, SceneCanvas.self.meg.operateType);
        closeMessage();

        press(DOWN); // 天机镜: offered by SMS (type 10)
        press(FIRE);
        // 天机镜 brings the type-10 offer; declining returns to gameState 1, and a second RSK returns
        // to the icon bar.
        waitSmsOffer(10);
        press(RSK);
        assertEquals(1, game().gameState);
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }

    @Test
    @Order(6)
    void tasksOpenOnAnEmptyListAndChangeType() throws Exception {
        // Icon 6 opens opState 7, and RIGHT moves taskTypeIndex to 1 even though there is no task
        // list.
        enter(6);
        assertEquals(7, SystemPan.opState);
        assertNull(panel().taskPan); // 当前无任务: no task.txt is shipped yet
        press(RIGHT);
        assertEquals(1, SystemPan.taskTypeIndex);
        press(RSK);
        assertEquals(1, SystemPan.opState);
    }
}
