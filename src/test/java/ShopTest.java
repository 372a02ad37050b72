/*
 * These tests run in a fixed order over one shared game, so each one starts with the money, bag
 * and equipment the previous one left, and running one alone or reordering them changes the
 * expected numbers. Silver goes 200 → 140 after three potions, → 0 after a hat and a sword, → 300
 * from the chest, → 310 after selling one hide. Every action is a simulated key press followed by
 * a check of the shop, panel or game data. Private tables such as the shop's goods and the panel's
 * menu are read by reflection through get.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One new game with the SMS stand-in unpaid: the merchant's trades and the panel's services. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopTest extends ShopHarness {

    /**
     * Reads the panel's current menu by reflection and returns column 2 of each row, the shown
     * text. Callers compare whole arrays, so both the order and the number of entries matter.
     */
    static String[] labels(SmsPan pan) {
        // The cast requires currMenu to be a String[][]; any other type fails here with
        // ClassCastException.
        String[][] menu = (String[][]) get(pan, "currMenu");
        String[] labels = new String[menu.length];
        for (int i = 0; i < menu.length; i++) {
            labels[i] = menu[i][2];
        }
        return labels;
    }

    /**
     * The goods table of the trade screen that is open now. Column 0 is the goods id and column 1
     * is the price (the sell price on a sell screen); sell screens also carry a count and a kind,
     * as the check in the fourth test shows.
     */
    static int[][] store() {
        return (int[][]) get(game().shop, "shopStore");
    }

    @Test
    @Order(1)
    void buyingTakesAQuantityConfirmsTheTotalFillsTheBagAndTakesTheSilver() throws Exception {
        newGameToMerchant();
        trade(0); // 买道具,1
        int[][] goods = store();
        // The buy list has goods 1, 2 and 20 at 20, 30 and 300 silver.
        assertArrayEquals(new int[] {1, 2, 20}, new int[] {goods[0][0], goods[1][0], goods[2][0]});
        assertArrayEquals(new int[] {20, 30, 300}, new int[] {goods[0][1], goods[1][1], goods[2][1]});
        Shop shop = game().shop;
        // The quantity starts at 1, and each RIGHT adds one: 1 + 2 = 3.
        press(LSK); // 金创药: the quantity
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, shop.tradeCount);
        press(LSK);
        // The total is the quantity times the price: 3 × 20 = 60.
        assertEquals("一共60银两，是否购买？", message());
        press(LSK);
        // 200 − 60 = 140 is left, and the count is 5, so two potions were already in the bag.
        assertEquals(140, GameData.money);
        assertEquals(5, GameData.getItemCount(1));
        waitAlert();
        press(LSK);
        // With 140 silver the quantity can reach 7 (7 × 20 = 140); the extra RIGHT that follows
        // leaves it at 7 and brings up the offer to buy silver.
        while (shop.tradeCount < 7) { // 7 x 20: all the silver
            press(RIGHT);
        }
        press(RIGHT);
        assertEquals(7, shop.tradeCount);
        assertEquals("银两不够，是否便捷购买银两？", message());
    }

    @Test
    @Order(2)
    void buyingSilverUnpaidFailsAndChangesNothing() throws Exception {
        // This test needs the silver prompt that the first test leaves open.
        press(LSK); // yes: 8000 silver for one SMS
        BuyMoney buy = game().buymoney;
        assertTrue(text(get(buy, "buyMoneyText")).startsWith("每次可获得银两 8000"));
        press(LSK);
        // A failed send leaves the silver at 140, the paid total at 0 and save slot 0 empty.
        waitSent(buy);
        assertEquals("发送失败,请检查:1.手机欠费停机", text(get(buy, "failInfotext")));
        assertEquals(140, GameData.money);
        assertEquals(0, SmsPan.payedTotal);
        assertNull(GameData.rmsInfo[0]);
        // Four RSK presses back out: the first two close the silver purchase, the last two leave
        // the shop, and then the map must take keys again.
        press(RSK);
        press(RSK);
        assertFalse(game().isbuyMoney);
        press(RSK);
        press(RSK);
        waitWalking();
    }

    @Test
    @Order(3)
    void equipmentShopRefusesMorePiecesThanTheBagHoldsAndSellsWhatFits() throws Exception {
        trade(2); // 买装备,2
        Shop shop = game().shop;
        // The third good, 青锋帽, costs 10 silver.
        press(RIGHT);
        press(RIGHT); // 青锋帽, 10 silver
        press(LSK);
        // Eleven hats cost 110, which the 140 silver covers, but the bag has only ten equipment
        // slots free, so the purchase is refused and nothing is added.
        while (shop.tradeCount < 11) {
            press(RIGHT);
        }
        press(LSK);
        assertEquals("一共110银两，是否购买？", message());
        press(LSK);
        assertEquals("包裹中装备格子剩10格，无法购买11件装备，请及时清理", message());
        press(FIRE);
        assertEquals(0, GameData.getEquipSum());
        // Back down to two hats, 20 silver, which leaves 120 for the sword.
        while (shop.tradeCount > 2) {
            press(LEFT);
        }
        press(LSK);
        press(LSK);
        waitAlert();
        press(LEFT);
        // One 青锋剑 at 120 uses the remaining silver exactly, so the total becomes 0.
        press(LEFT); // 青锋剑, 120 silver
        press(LSK);
        press(LSK);
        press(LSK);
        waitAlert();
        assertEquals(0, GameData.money);
        assertEquals(200, GameData.realEquipInBag[0][0].number); // each piece in its slot's row
        assertEquals(2, equipCount(2));
        press(RSK);
        waitWalking();
    }

    @Test
    @Order(4)
    void sellingPaysTheSellPriceForItemsMaterialsAndEquipment() throws Exception {
        // The chest adds 300 silver to the empty purse, and its messages are paged away before the
        // merchant is reached again.
        toChest(300); // chest 91: silver and materials
        press(FIRE);
        assertEquals(300, GameData.money);
        while (SceneCanvas.self.showMeg) {
            press(FIRE);
        }
        waitWalking();
        backToMerchant();
        trade(1); // 卖道具
        // {goods, sell price, count, 1 item | 2 material}: 金创药 and the chest's 铁矿石 玄铁 兽皮
        assertArrayEquals(new int[][] {{1, 10, 5, 1}, {20, 10, 3, 2}, {21, 20, 3, 2}, {22, 10, 3, 2}}, store());
        // Three RIGHT presses reach the fourth row, 兽皮, with a sell price of 10. Selling one gives
        // 300 + 10 = 310, and its count goes from 3 to 2.
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(LSK);
        press(LSK);
        assertEquals("一共10银两，是否卖出？", message());
        press(LSK);
        assertEquals(310, GameData.money);
        assertEquals(2, GameData.getMatCount(22));
        waitAlert();
        press(RSK);
        waitWalking();
        trade(3); // 卖装备
        // The rank of the bought hat is not fixed by this test, so its expected price is looked up
        // by rank.
        Equip hat = GameData.realEquipInBag[2][0];
        int price = new int[] {2, 5, 7}[hat.eqRank - 1];
        assertEquals(price, store()[1][1]);
        // One RIGHT moves from the sword in row 0 to a hat in row 1, and selling it drops the hat
        // count from 2 to 1.
        press(RIGHT);
        press(LSK);
        press(LSK);
        press(LSK);
        assertEquals(310 + price, GameData.money);
        assertEquals(1, equipCount(2));
        waitAlert();
        press(RSK);
        waitWalking();
    }

    @Test
    @Order(5)
    void equipmentSellsForHalfAtRankOneFullAtTwoAndHalfAgainAtThree() throws Exception {
        for (int rank = 1; rank <= 3; rank++) {
            // Three more hats go to the bag at ranks 1, 2 and 3. They list after the sword and the
            // hat that is left, at rows 2 to 4.
            GameData.addEquipToBag(202, rank); // 青锋帽, sell price 5
        }
        trade(3);
        int[][] goods = store();
        // From a base sell price of 5: rank 1 gives 5/2 = 2 with integer halving, rank 2 gives 5,
        // and rank 3 gives 5 + 2 = 7.
        assertArrayEquals(new int[] {2, 5, 7}, new int[] {goods[2][1], goods[3][1], goods[4][1]});
        press(RSK);
        waitWalking();
    }

    static UpEquip up() {
        return game().upequip;
    }

    /**
     * Moves by DOWN only, until the cursor sits on the given row. The tests use rows 0 to 3 for
     * the piece and the three materials, and row 4 for forging.
     */
    static void row(int row) throws Exception {
        while (up().chooseIndex != row) {
            press(DOWN);
        }
    }

    /** Row 0 or a material row: FIRE opens the bag's list, the n-th entry is taken. */
    static void choose(int row, int entry) throws Exception {
        row(row);
        press(FIRE);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    @Order(6)
    void upgradeForgesAPieceWithThreeMaterialsForSilverAndLeavingReturnsWhatWasNotUsed() throws Exception {
        trade(4); // 升级装备
        row(4);
        // Forging with no piece chosen only raises an alert.
        press(FIRE); // 锻造 without a piece
        assertEquals("请选一件装备", alert());
        waitAlert();
        // Choosing the piece takes the sword out of the weapons row, so that row's count falls to
        // 0.
        choose(0, 0); // 青锋剑 leaves the bag
        Equip sword = up().updateEquip;
        assertEquals(200, sword.number);
        assertEquals(0, equipCount(0));
        row(4);
        press(FIRE);
        // With the piece chosen but no materials, forging is refused.
        assertEquals("材料不足", alert());
        waitAlert();
        // Each material row lists the bag's materials in id order 20, 21, 22, so entries 0, 1 and
        // 2 pick one of each.
        choose(1, 0); // 铁矿石 攻击+5
        choose(2, 1); // 玄铁 内功+2
        choose(3, 2); // 兽皮 防御+4
        assertArrayEquals(new short[] {20, 21, 22}, up().chooseStuff);
        // Snapshots taken before forging, so that the checks below test the increase rather than
        // absolute values.
        int money = GameData.money, atk = sword.getEqAddAtk(), pr3 = sword.getEqAddPr3(), pr4 = sword.getEqAddPr4();
        row(4);
        press(FIRE);
        // At level 0 the cost is (0 + 2)² × 20 = 80, the same rule that gives 500 at level 3.
        assertEquals("锻造该装备需花费银两80，是否锻造？", message());
        press(LSK);
        assertEquals(money - 80, GameData.money);
        assertEquals(1, sword.level);
        assertEquals(atk + 5, sword.getEqAddAtk());
        assertEquals(pr4 + 2, sword.getEqAddPr4()); // 玄铁's 内功 is property 4, not 3
        assertEquals(pr3, sword.getEqAddPr3());
        assertTrue(message().startsWith("装备强化成功！"));
        // The chest gave three 铁矿石, and forging used one, leaving 2. Choosing another moves it
        // into the slot, leaving 1, and leaving the screen puts the unused one back, making 2.
        press(FIRE);
        choose(1, 0); // one more 铁矿石, then leave
        assertEquals(1, GameData.getMatCount(20));
        press(RSK);
        waitWalking();
        assertEquals(2, GameData.getMatCount(20));
        // After leaving, the forged sword is back at the head of the weapons row.
        assertEquals(sword, GameData.realEquipInBag[0][0]);
    }

    @Test
    @Order(7)
    void upgradeCostGrowsWithTheLevelStopsAtTenAndKeepsEachPieceInItsRow() throws Exception {
        Equip sword = GameData.realEquipInBag[0][0];
        // Setting the level directly reaches the level-3 cost without forging three times.
        sword.level = 3;
        trade(4);
        choose(0, 0);
        choose(1, 0);
        choose(2, 0);
        choose(3, 0);
        row(4);
        press(FIRE);
        assertEquals("锻造该装备需花费银两500，是否锻造？", message()); // (3+2)² x 20
        // RSK declines the forge, but the piece and materials stay chosen and the cursor stays on
        // row 4, so the next FIRE asks again.
        press(RSK);
        sword.level = 10;
        press(FIRE);
        assertEquals("抱歉，每件装备只能锻造到+10", message());
        press(FIRE);
        // Choosing a different piece returns the sword to row 0. The hats go from four (one left
        // after selling plus three added) to three while one is on the screen, and back to four on
        // leaving.
        choose(0, 0); // a 青锋帽 instead: the sword goes back to the weapons
        assertEquals(202, up().updateEquip.number);
        assertEquals(1, equipCount(0));
        assertEquals(sword, GameData.realEquipInBag[0][0]);
        assertEquals(3, equipCount(2)); // the hat taken is out of its row
        press(RSK);
        waitWalking();
        assertEquals(4, equipCount(2));
    }

    @Test
    @Order(8)
    void unpaidLockedChestStaysShutAndUnpaidEventTakesTheNotSentBranch() throws Exception {
        int money = GameData.money;
        // FIRE at this locked chest brings up a payment offer instead of opening it.
        toChest(380); // chest 90, lock 1
        press(FIRE);
        SmsPan pan = offer();
        assertEquals(24, pan.type);
        press(LSK);
        waitSent(pan);
        // State 4 is the failure page. Two RSK presses then decline the offer, which leaves the
        // chest shut (state 0) and the open flag false.
        assertEquals(4, pan.state); // 失败提示
        press(RSK);
        press(RSK); // the offer declined
        waitWalking();
        assertEquals(0, game().treasureBox.state);
        assertFalse(SmsPan.buy_openBox);
        // The stone's offer also fails, so its script shows the unmoved-stone message. No paid
        // event is recorded, event 900 stays unfinished, and the silver is unchanged.
        pan = stoneOffer();
        assertEquals(22, pan.type);
        press(LSK);
        waitSent(pan);
        press(RSK);
        press(RSK);
        waitUntil(() -> SceneCanvas.self.showMeg, 2000);
        assertEquals("石碑纹丝不动。", message());
        press(FIRE);
        waitWalking();
        assertNull(SmsPan.payedEvent);
        assertFalse(GameData.isFinishedEvent(900));
        assertEquals(money, GameData.money);
    }

    @Test
    @Order(9)
    void superValueServiceUnpaidShowsTheFeeThenTheFailPageAndGrantsNothing() throws Exception {
        int items = GameData.getItemCount(1);
        services(0); // 超值服务
        // The tests wait for gameState 6 whenever the panel's shop pages are open.
        waitUntil(() -> game().gameState == 6, 2000);
        SmsPan pan = game().smsPan;
        assertArrayEquals(new String[] {"道具", "装备", "增值服务"}, labels(pan));
        press(FIRE); // 道具
        assertArrayEquals(new String[] {"金创药", "大还丹"}, labels(pan));
        press(FIRE); // 金创药 x5
        // State 1 is the fee page that is shown before sending.
        assertEquals(1, pan.state);
        assertTrue(text(get(pan, "curBuyInfotext")).contains("需支付信息费2元，需发送1条短信"));
        press(LSK);
        waitSent(pan);
        assertTrue(text(get(pan, "failInfotext")).startsWith("发送失败"));
        assertEquals(items, GameData.getItemCount(1));
        assertEquals(0, SmsPan.payedTotal);
        // The failed payment writes no P1_Sms record.
        assertNull(GameData.readDataFromRms("P1_Sms"));
        leavePanel();
    }

    @Test
    @Order(10)
    void pocketShopSellsForSilverAtOnceAndOffersSilverWhenShort() throws Exception {
        int money = GameData.money, items = GameData.getItemCount(1);
        services(1); // 随身商店
        waitUntil(() -> game().gameState == 6, 2000);
        SmsPan pan = game().smsPan;
        assertArrayEquals(new String[] {"金创药", "回气丹", "大还丹"}, labels(pan));
        press(FIRE); // 金创药
        // The pocket shop charges 25 for 金创药, against 20 at the merchant, and takes the silver at
        // once with no SMS.
        assertTrue(text(get(pan, "curBuyInfotext")).endsWith("（需花费银两：25）"));
        press(LSK);
        assertEquals(3, pan.state); // 购买成功
        assertEquals(money - 25, GameData.money);
        assertEquals(items + 1, GameData.getItemCount(1));
        press(RSK);
        SceneCanvas.self.keyPressed(DOWN); // DOWN and FIRE within one frame: 回气丹's price
        SceneCanvas.self.keyReleased(DOWN);
        SceneCanvas.self.keyPressed(FIRE);
        SceneCanvas.self.keyReleased(FIRE);
        assertTrue(text(get(pan, "curBuyInfotext")).endsWith("（需花费银两：40）"));
        press(RSK);
        // After RSK the cursor is still on 回气丹, so one DOWN reaches 大还丹 at 400. That is more than
        // the 310 + price − 25 (at most 292) in hand, so the shop offers silver instead.
        press(DOWN); // 大还丹, 400
        press(FIRE);
        press(LSK);
        assertEquals("银两不够，是否便捷购买银两？", message());
        press(RSK);
        leavePanel();
    }

    @Test
    @Order(11)
    void giftTiersStayLockedWithNothingPaid() throws Exception {
        services(3); // 礼包奖励
        waitUntil(() -> game().gameState == 7, 2000);
        // Both tiers need money paid, and nothing was paid in this game, so a claim is refused and
        // the silver stays the same.
        assertArrayEquals(new String[] {"2元奖励", "6元奖励"}, (String[]) get(game().gift, "totalPayItem"));
        int money = GameData.money;
        press(FIRE);
        press(FIRE); // claim
        assertEquals("抱歉！您的消费未达到该奖励，谢谢支持！", message());
        assertEquals(money, GameData.money);
        leavePanel();
    }

    @Test
    @Order(12)
    void suitBonusCountsOnceAfterReturningToTheTitle() throws Exception {
        // Two passes: the suit bonus is computed, then a fresh game is started from the title and
        // it is computed again. The same 20 the second time shows that nothing left from the first
        // game adds to it.
        for (int i = 0; i < 2; i++) {
            leader().equip[0] = new Equip(200, 1);
            leader().equip[1] = new Equip(201, 1);
            leader().equip[2] = new Equip(202, 1);
            // Property 3 is asked for with a null third argument, and the result is the bonus
            // alone.
            assertEquals(20, Equip.suitAdd(Equip.getSuit(leader().equip), (byte) 3, null)); // 青锋套装 防御+20
            if (i == 0) {
                toTitle(); // then a new game
                newGame();
                waitWalking();
            }
        }
    }
}
