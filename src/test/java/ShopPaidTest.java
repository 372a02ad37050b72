/*
 * Four ordered tests in one new game check what each paid service grants, with SmsStandIn paid
 * from the first test on. They cover goods from the super-value service, silver, a locked chest,
 * the stone event's paid branch, and then the gift tiers that the running paid total unlocks. Each
 * purchase is checked both in memory, through SmsPan and GameData, and in the P1_Sms record. Money
 * and item counts carry over between the tests, so each expected figure includes what earlier
 * tests gained.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import billing.SmsStandIn;

/** One new game in which this test makes the SMS stand-in pay: what each paid service grants. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopPaidTest extends ShopHarness {

    /** payedTotal as recorded in the RMS store P1_Sms (after two bytes of SMS indexes). */
    static int recordedPaidTotal() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameData.readDataFromRms("P1_Sms")));
        in.skipBytes(2);
        return in.readInt();
    }

    /**
     * The gift screen's labels, which gain 未领取 when a tier unlocks and 已领取 once it is claimed.
     */
    static String[] giftLabels() {
        return (String[]) get(game().gift, "totalPayItem");
    }

    /**
     * Moves up the services list from wherever the selection stands, then opens the entry.
     */
    static void otherEntry(int entry) throws Exception {
        while (game().systemPan.otherPan.selectedIndex != entry) {
            press(UP);
        }
        press(FIRE);
    }

    @Test
    @Order(1)
    void paidSuperValueServiceGrantsTheGoodsRecordsThePaymentAndUnlocksTheFirstGift() throws Exception {
        newGameToMerchant();
        // Paid before the first offer, so every send in this class succeeds.
        SmsStandIn.setPaid(true);
        services(0); // 超值服务
        waitUntil(() -> game().gameState == 6, 2000);
        SmsPan pan = game().smsPan;
        press(FIRE); // 道具
        press(FIRE); // 金创药 x5
        press(LSK);
        waitSent(pan);
        assertEquals(3, pan.state); // 购买成功
        assertEquals("已获得道具“金创药”5个，请及时保存", text(get(pan, "curBuyOkInfotext")));
        // Seven 金创药: the 2 a new game holds plus the 5 bought.
        assertEquals(7, GameData.getItemCount(1));
        // This purchase adds 2 to payedTotal, in memory and in the record alike.
        assertEquals(2, SmsPan.payedTotal);
        assertEquals(2, recordedPaidTotal());
        while (game().gameState == 6 || SceneCanvas.self.showMeg) {
            press(SceneCanvas.self.showMeg ? FIRE : RSK);
        }
        otherEntry(3); // 礼包奖励 at 2 yuan paid
        waitUntil(() -> game().gameState == 7, 2000);
        // At a paid total of 2 only the first tier is unlocked, and the 6元 label has no status
        // yet.
        assertArrayEquals(new String[] {"2元奖励（未领取）", "6元奖励"}, giftLabels());
        press(RSK);
    }

    @Test
    @Order(2)
    void paidSilverAddsEightThousandAndSaves() throws Exception {
        otherEntry(0); // 超值服务 → 增值服务 → 购买银两
        waitUntil(() -> game().gameState == 6, 2000);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        BuyMoney buy = game().buymoney;
        press(LSK);
        waitSent(buy);
        // 8200 is the new game's 200 plus the 8000 bought.
        assertEquals(8200, GameData.money);
        assertEquals(1, SmsPan.buyMoneyTimes);
        assertEquals("购买成功，已保存到第1个记录，谢谢支持！", message());
        // The save went to slot 1, whose name entry is 少侠.
        assertEquals("少侠", GameData.rmsInfo[0][1]);
        // This purchase raises payedTotal from 2 to 4.
        assertEquals(4, recordedPaidTotal());
        leavePanel();
    }

    @Test
    @Order(3)
    void paidLockedChestOpensAndPaidEventTakesTheSentBranch() throws Exception {
        toChest(380); // chest 90, lock 1
        Box chest = game().treasureBox;
        press(FIRE);
        SmsPan pan = offer();
        press(LSK);
        waitSent(pan);
        // After the send the offer returns to the map, and the success alert has to clear before
        // FIRE can reach the chest.
        waitUntil(() -> game().gameState == 0, 3000);
        waitAlert(); // 购买成功
        assertTrue(SmsPan.buy_openBox);
        press(FIRE); // now it opens
        assertEquals(1, chest.state);
        // 8700 − 8200 = 500 silver from chest 90, and the count of item 2 becomes 2.
        assertEquals(8700, GameData.money);
        assertEquals(2, GameData.getItemCount(2));
        while (SceneCanvas.self.showMeg) {
            press(FIRE);
        }
        waitWalking();
        pan = stoneOffer();
        press(LSK);
        waitSent(pan);
        waitUntil(() -> SceneCanvas.self.showMeg, 2000);
        // The sent branch of event 900 pays 2000 silver, giving 8700 + 2000 = 10700.
        assertEquals("石碑移开了，得到2000银两。", message());
        waitAlert();
        press(FIRE);
        waitWalking();
        assertEquals(10700, GameData.money);
        assertArrayEquals(new short[] {900}, SmsPan.payedEvent);
        assertTrue(GameData.isFinishedEvent(900));
        // The chest and the stone together add 4, bringing payedTotal from 4 to 8.
        assertEquals(8, SmsPan.payedTotal);
    }

    @Test
    @Order(4)
    void giftTiersUnlockedByThePaidTotalGiveTheirAwardsOnce() throws Exception {
        services(3);
        waitUntil(() -> game().gameState == 7, 2000);
        // A total of 8 is past both 2 and 6, so both tiers show 未领取.
        assertArrayEquals(new String[] {"2元奖励（未领取）", "6元奖励（未领取）"}, giftLabels());
        press(FIRE);
        press(FIRE); // claim 2元: 1000 silver, 5 金创药
        assertEquals("该奖励领取成功，谢谢支持，已保存到第1个记录。", message());
        // 10700 + 1000 = 11700, and 7 + 5 = 12 金创药.
        assertEquals(11700, GameData.money);
        assertEquals(12, GameData.getItemCount(1));
        press(FIRE);
        press(FIRE); // again
        // Claiming the same tier again gives only the refusal, and money stays at 11700.
        assertEquals("抱歉！您已经领取了该奖励哦，谢谢支持！", message());
        assertEquals(11700, GameData.money);
        press(FIRE);
        press(RSK);
        press(DOWN);
        press(FIRE);
        press(FIRE); // claim 6元: 3 玄铁, 2 精致 青锋剑
        assertEquals(3, GameData.getMatCount(21));
        // Row 0 now holds two pieces, the second of them the rank-2 sword from this tier.
        assertEquals(2, equipCount(0));
        assertEquals(2, GameData.realEquipInBag[0][1].eqRank);
        assertArrayEquals(new String[] {"2元奖励（已领取）", "6元奖励（已领取）"}, giftLabels());
        leavePanel();
    }
}
