/*
 * Runs an in-game shop panel that lists purchasable entries in a tree, shows a cost description,
 * then charges either by premium SMS through SmsSender or by deducting GameData.money, and finally
 * grants the bought effect. The tree comes from a text file read by readData, which must run
 * before keyPressed or paint. keyPressed and paint both work from the state field, which moves
 * between the menu, buy-info, buy-ok, buy-fail and external screens. The chosen entry's type
 * selects the branch in getBuyInfotext, sendSuccess and isBuyed by comparison with smsAllType
 * rows. Purchase counters and unlocked features live in static fields that savePayData writes to a
 * record store and loadPayData reads back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsPan implements SmsListener {
    /**
     * Scrollable list for the menu level being shown; created once and refilled by updatePan
     * instead of being replaced.
     */
    private ScrollPan menuPan;

    /**
     * menu holds every row of the "menu:" block split on "=". As used here, column 0 is an entry
     * id, 1 its parent id, 2 the label, 3 the purchase type and 4 an item, equipment or material
     * number. currMenu holds only the rows whose parent id equals parentId.
     */
    private String[][] menu, currMenu;

    /**
     * Both arrays are indexed by menuIndex, the row in the full menu, not in currMenu; an empty
     * string makes getBuyInfotext or sendSuccess fall back to generated text.
     */
    private String[] note, buyOk;

    /**
     * Quantity granted for each full-menu row: items, equipment or materials added, levels gained,
     * money added or lottery draws made.
     */
    private short[] buyCount;

    /**
     * Filled only when buyType is already buyByMoney at the time readData runs, and null
     * otherwise; a null table makes every price 0.
     */
    private short[] buyPrice;

    /**
     * Event ids that a successful type-22 external purchase adds to payedEvent; it is read here
     * but set by other code.
     */
    short[] eventId;

    /**
     * Marks that the first type-17 purchase is in progress. sendSuccess then returns to the
     * buy-info screen instead of leaving the panel, and cancelling the external screen returns to
     * the menu.
     */
    private boolean isFirstBuyFly;

    /**
     * Animation drawn above the buy-info text for type 17; it is created in getBuyInfotext.
     */
    private Animate av;

    /**
     * Text for the external screen, split on "#" by getExternalInfotext. It is set by other code
     * and cleared after an external purchase succeeds or is cancelled.
     */
    String external;

    /**
     * Paged texts for the buy-info, buy-ok, external and failure screens; each one is rebuilt by
     * its builder method at the current panel area.
     */
    private ColorfulText curBuyInfotext, curBuyOkInfotext, externalInfotext,
            failInfotext;

    /**
     * menuIndex is the full-menu row of the chosen entry, currMenuIndex is the selected row in
     * currMenu and menuPan, and parentId is the id whose children are shown. parentId starts at 0.
     */
    private short menuIndex, currMenuIndex, parentId;

    /**
     * Price in game money for an external purchase when buyType is buyByMoney; sendSuccess deducts
     * it.
     */
    short needMoney;

    /**
     * Panel area. These values stay 0 until the first paint computes them, so any text built
     * before that gets a zero position and size.
     */
    private short x, y, width, height;

    /**
     * state holds one of the STATE_ constants. type is the purchase type of the chosen entry,
     * taken from column 3 of its row and compared against smsAllType[k][0].
     */
    byte state, type;

    /**
     * Chooses between sending an SMS (buyBySms) and deducting GameData.money (buyByMoney).
     */
    byte buyType;

    private static final byte STATE_MENU = 0, STATE_BUYINFO = 1, STATE_BUYOK = 3,
            STATE_BUYFAIL = 4;

    /**
     * True from SmsSender.charge until chargeResult returns. During that time keyPressed ignores
     * input and paint shows a waiting screen when buying by SMS.
     */
    private boolean smsSending;

    final static byte DB_percent = 2;

    private final static byte DB_BUY_TIMES = 0;

    /**
     * The two values that buyType takes.
     */
    final static byte buyByMoney = 2, buyBySms = 1;

    final static short buyFly1Money = 0;

    /**
     * Set after any purchase that adds goods, levels or lottery prizes. When the player leaves the
     * top menu level, it triggers GameData.save(0) and a notice, and is then reset.
     */
    private static boolean isSave;

    /**
     * Sum of SmsConfig.smsPrice over every successful SMS charge. Once it reaches a positive
     * SmsConfig.maxPayTotal, send grants purchases without charging.
     */
    static int payedTotal;

    /**
     * Ids of events already paid through type 22; duplicates are skipped when adding, and the
     * array is persisted by savePayData.
     */
    static short[] payedEvent;

    /**
     * Type 17 can be bought at most this many times; isBuyed and getBuyInfotext compare
     * buyFlyTimes with it.
     */
    final static byte buyFlyMaxTimes = 2;

    static byte buyFlyTimes;

    /**
     * Flags switched on by a purchase of type 6, 18, 14 and 5 respectively; isBuyed treats a set
     * flag as already bought.
     */
    static boolean isNoAmerce, isBuyLvLimit, addSellPrice, dbTraining;

    /**
     * Percentage added per type-9 purchase; with three purchases allowed, the displayed value goes
     * 20, 40, 60.
     */
    final static byte addEquipRand = 20;

    /**
     * Cap for the multipliers dbExp[2] and dbCimelia[2].
     */
    private final byte maxDbExp = 5;

    /**
     * buyGTimes counts type-9 purchases, which stop at 3; buyMoneyTimes is only saved and loaded
     * here.
     */
    static short buyGTimes, buyMoneyTimes;

    /**
     * Index 1 counts type-3 purchases and index 2 is the current multiplier. The multiplier starts
     * at 1 and rises by one per purchase until it reaches maxDbExp.
     */
    static short[] dbExp = new short[] { 0, 0, 1 };

    /**
     * Same layout as dbExp, used for type 4.
     */
    static short[] dbCimelia = new short[] { 0, 0, 1 };

    static byte lvLimit = 25;

    /**
     * Raised by 3 on each type-21 external purchase.
     */
    static short force_use_equip;

    /**
     * buy_save is set by type 20 and buy_openBox by type 24; both are persisted.
     */
    static boolean buy_save, buy_openBox;

    private final byte buyEquipRandTimes = 3;

    /**
     * Index 0 counts type-7 purchases, which are capped at 2, and index 1 is the bonus per level,
     * which grows by 50 per purchase.
     */
    static byte[] dbLatent = new byte[2]; // number,add

    static byte add_atk_def = 1;

    private final byte buyAddPrTimes = 2;

    final static byte STATE_external = 6;

    /**
     * Two rows of five values; getBuyInfotext shows row 1 in the type-17 description, labelled
     * with MySprite.PR_NAME entries 0, 1, 2, 3 and 5.
     */
    final static short[][] flyAddAtkDef = { { 200, 200, 100, 100, 20 },
            { 400, 400, 150, 150, 30 } };

    private final byte DB_SMS_BUY_TIMES = 1;

    /**
     * y is still 0 here, so avY starts at 42. playCount is the number of remaining plays of the
     * current animation action.
     */
    public SmsPan() {
        avY = (short) (y + 42);
        avH = 56;
        playCount = 3;
    }

    /**
     * Loads the shop definition: blocks headed "menu:", "note:", "buyOK:", "buyCount:" and, for a
     * money shop, "buyPrice:", each ending at "end" with "=" as separator. It then reads the
     * lottery lists and shows the level for parentId. buyType must be set before the call for
     * prices to load.
     */
    public void readData(String path) {
        if (Config.isClearPool) {
            Pool.clearAll();
        }
        String file = Tools.readUTFFile(path);
        menu = Tools.getStrLineArrEx2(file, "menu:", "end", "=");
        note = Tools.getStrLineArrEx(file, "note:", "end", "=");
        buyOk = Tools.getStrLineArrEx(file, "buyOK:", "end", "=");
        buyCount = Tools.getShortLineArrEx(file, "buyCount:", "end", "=");
        // 如果是随身商店
        if (buyType == buyByMoney) {
            buyPrice = Tools.getShortLineArrEx(file, "buyPrice:", "end", "=");
        }
        // Receives the file contents, not the path, and reads the lottery lists from them.
        initSmsFtModule(file);
        // With parentId still 0, only rows whose parent id is 0 are shown.
        updateMenu();
        if (Config.isClearPool) {
            Pool.clearAll();
        }
    }

    private void close() {
        SceneCanvas.self.game.smsPan = null;
        SceneCanvas.self.game.gameState = Game.GAME_STATUS;
        if (Config.isClearPool) {
            Pool.clearAll();
        }
    }

    /**
     * Collects the rows whose column 1 equals parentId. For example, with parentId 0 and rows
     * whose parents are 0, 0 and 5, currMenu gets the first two. When nothing matches, currMenu
     * keeps its previous rows.
     */
    private void updateMenu() {
        Vector vc = new Vector(1, 1);
        for (int i = 0; menu != null && i < menu.length; i++) {
            if (Tools.str2short(menu[i][1]) == parentId) {
                vc.addElement(menu[i]);
            }
        }
        if (vc.size() > 0) {
            currMenu = new String[vc.size()][];
            vc.copyInto(currMenu);
        }
        updatePan();
    }

    /**
     * Rebuilds menuPan from currMenu. The first row whose type is 1, 2 or 15 puts the whole list
     * in icon mode with amounts; otherwise the list shows text only.
     */
    private void updatePan() {
        byte type = 0;
        // 1：道具 购买
        // 2：装备 购买
        // 15：材料 购买
        if (currMenu != null) {
            for (int i = 0; i < currMenu.length; i++) {
                if (currMenu[i].length >= 4) {
                    if (Tools.str2byte(currMenu[i][3]) == smsAllType[1][0]) {
                        type = smsAllType[1][0];
                        break;
                    } else if (Tools.str2byte(currMenu[i][3]) == smsAllType[2][0]) {
                        type = smsAllType[2][0];
                        break;
                    } else if (Tools.str2byte(currMenu[i][3]) == smsAllType[15][0]) {
                        type = smsAllType[15][0];
                        break;
                    }
                }
            }
        }
        // The existing list is cleared and reused, so fields set on it elsewhere, such as
        // showtype, are kept.
        if (menuPan == null) {
            menuPan = new ScrollPan();
        } else {
            menuPan.clearItem();
        }
        // Item, equipment and material icons need the item tables, so they are loaded before the
        // per-row lookup.
        if (type == smsAllType[1][0]
                || type == smsAllType[2][0]
                || type == smsAllType[15][0]) {

            GameData.readItemData();
            menuPan.type = 1;

        } else {
            menuPan.type = 0;
        }
        // Declared outside the loop, so a row whose lookup fails keeps the icon of the row before
        // it.
        Image icon = null;
        byte clipw = 0, cliph = 0;
        short clipIndex = 0;
        if (currMenu != null) {
            for (short i = 0; i < currMenu.length; i++) {
                // Icons are looked up only when the list's showtype is above 1.
                if (menuPan.showtype > 1) {
                    if (type == smsAllType[1][0]) { // 道具
                        short itemNum = Tools
                                .str2short(currMenu[i][4]);
                        short itemNumberIndex = GameData
                                .getItemNumberIndex(itemNum);
                        if (itemNumberIndex >= 0 && GameData.itemIcon != null) {
                            byte iconNum = GameData.itemIcon[itemNumberIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            // The clip index in the data is 1-based, and the list takes a 0-based
                            // index.
                            clipIndex = (short) (GameData.itemIcon[itemNumberIndex][1] - 1);
                        }
                    } else if (type == smsAllType[2][0]) { // 装备
                        short equipNum = Tools
                                .str2short(currMenu[i][4]);
                        short equipNumberIndex = Equip
                                .getEqNumberIndex(equipNum);
                        if (equipNumberIndex >= 0 && Equip.eqIconArr != null) {
                            byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (short) (Equip.eqIconArr[equipNumberIndex][1] - 1);
                        }
                    } else if (type == smsAllType[15][0]) { // 材料
                        short num = Tools.str2short(currMenu[i][4]);
                        short matIndex = GameData.getMatNumberIndex(num);
                        if (matIndex >= 0) {
                            byte iconNum = GameData.matIcons[matIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (short) (GameData.matIcons[matIndex][1] - 1);
                        }
                    }
                }
                // The amount shown is buyCount for this entry's full-menu row, found by matching
                // ids. For example, an entry whose id sits at menu row 4 shows buyCount[4]. It
                // stays 1 when the row lies past buyCount.
                short amout = 1;
                if (type == smsAllType[1][0]
                        || type == smsAllType[2][0]
                        || type == smsAllType[15][0]) {

                    short index = 0;
                    for (short k = 0; menu != null && k < menu.length; k++) {
                        if (Tools.str2short(menu[k][0]) == Tools
                                .str2short(currMenu[i][0])) {
                            index = k;
                            break;
                        }
                    }
                    if (index < buyCount.length) {
                        amout = buyCount[index];
                    }
                }
                // Entries whose limit isBuyed reports as reached are drawn in 0xff00ff instead of
                // the normal 0x373737.
                int color = 0x373737;
                if (currMenu[i].length >= 4
                        && isBuyed(Tools
                                .str2byte(currMenu[i][3]))) {
                    color = 0xff00ff;
                }
                menuPan.addItem(currMenu[i][2], icon, clipw, cliph,
                        clipIndex, i, amout, color);
            }
        }
        // Clamps the remembered selection to the new list size. For example, currMenuIndex 7 with
        // 5 rows becomes 4.
        if (menuPan.getSize() > 0) {
            menuPan.selectedIndex = 0;
            if (currMenuIndex >= menuPan.getSize()) {
                currMenuIndex = (short) (menuPan.getSize() - 1);
            } else {
                menuPan.selectedIndex = currMenuIndex;
            }
            menuPan.selectedIndex = currMenuIndex;
        }
    }

    /**
     * Returns true when any row names id as its parent, which means that selecting the entry opens
     * a submenu instead of a purchase.
     */
    private boolean haveChild(int id) {
        boolean z = false;
        for (short i = 0; menu != null && i < menu.length; i++) {
            if (Tools.str2short(menu[i][1]) == id) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Routes a key according to state. While the buy-money screen is open it gets every key, and
     * while an SMS is pending every key is ignored.
     */
    protected void keyPressed(int gameAction) {
        if (SceneCanvas.self.game.isbuyMoney) {
            if (SceneCanvas.self.game.buymoney != null) {
                SceneCanvas.self.game.buymoney.keyPressed(gameAction);
            }
            return;
        }
        if (!smsSending) {
            MyTools.updataOffSet();
            if (state == STATE_MENU) {
                // Confirm either descends into a submenu, resetting the selection to its first
                // row, or opens the buy-info screen for the entry.
                if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
                    short menuId = Tools
                            .str2short(currMenu[currMenuIndex][0]);
                    // 子菜单
                    if (haveChild(menuId)) {
                        parentId = menuId;
                        currMenuIndex = 0;
                        updateMenu();
                    } else {
                        type = Tools
                                .str2byte(currMenu[currMenuIndex][3]);
                        // findMenuIndex must come before getBuyInfotext, because note, buyCount
                        // and buyPrice are indexed by menuIndex.
                        findMenuIndex();
                        getBuyInfotext(type);
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    short upId = Tools
                            .str2short(currMenu[currMenuIndex][1]);
                    if (upId > 0) {
                        for (int i = 0; menu != null && i < menu.length; i++) {
                            if (Tools.str2short(menu[i][0]) == upId) {
                                parentId = Tools
                                        .str2short(menu[i][1]);
                                updateMenu();
                            }
                        }
                    } else {
                        // isSave is static, so goods bought in an earlier opening of the panel are
                        // also saved here.
                        if (isSave) {
                            GameData.save(0);
                            isSave = false;
                            String note = "您购买的装备或道具等已保存到第1个记录，谢谢支持！";
                            SceneCanvas.self.showMeg(note, (byte) 0, 0);
                        }
                        close();
                    }
                } else {
                    if (gameAction == Canvas.UP) {
                        menuPan.upItem(true);
                        currMenuIndex = menuPan.selectedIndex;
                    } else if (gameAction == Canvas.DOWN) {
                        menuPan.downItem(true);
                        currMenuIndex = menuPan.selectedIndex;
                    }
                }
            } else if (state == STATE_BUYINFO) {
                if (gameAction == Key.RIGHT_SOFT) {
                    state = STATE_MENU;
                } else if (gameAction == Key.LEFT_SOFT) {

                    // Confirm only acts on the last page of the description; on earlier pages it
                    // does nothing, and other keys turn pages.
                    if (curBuyInfotext != null
                            && curBuyInfotext.isLastPage()) {
                        // A full bag for types 2, 1 or 15 stops the purchase before any charge or
                        // deduction.
                        if (type == smsAllType[2][0]) {
                            if (GameData.getEquipSum() >= GameData.equipBoxSum) {
                                String note = "包裹中装备格子已满，无法购买，请及时清理";
                                SceneCanvas.self.showMeg(note, (byte) 0, 0);
                                return;
                            }
                        } else if (type == smsAllType[1][0]) {
                            if (GameData.getItemSum() >= GameData.itemBoxSum) {
                                String note = "包裹中道具格子已满，无法购买，请及时清理";
                                SceneCanvas.self.showMeg(note, (byte) 0, 0);
                                return;
                            }
                        } else if (type == smsAllType[15][0]) {
                            if (GameData.getMatSum() >= GameData.matBoxSum) {
                                String note = "包裹中材料格子已满，无法购买，请及时清理";
                                SceneCanvas.self.showMeg(note, (byte) 0, 0);
                                return;
                            }
                        } else if (type == smsAllType[17][0]) {
                            // Buying type 17 before any previous purchase sets isFirstBuyFly and
                            // asks through dialog 11, which is handled outside this class.
                            if (buyFlyTimes < 1) {
                                isFirstBuyFly = true;
                                String note = "神功“机关飞行器”乃绝技“机关车”的进阶神功，欲练此功，必先习得“机关车”，是否现在学习绝技“机关车”？";
                                SceneCanvas.self.showMeg(note, (byte) 1, 11);
                                return;
                            }
                        }
                        // Money shop: the price comes from buyPrice[menuIndex]. Too little money
                        // opens dialog 2; otherwise the purchase is granted and persisted at once.
                        if (buyType == buyByMoney) {
                            short price = 0;
                            if (buyPrice != null) {
                                // menuIndex is the full-menu row of the entry chosen in
                                // STATE_MENU.
                                price = buyPrice[menuIndex];
                            }
                            if (GameData.money < price) {
                                String note = "银两不够，是否便捷购买银两？";
                                SceneCanvas.self.showMeg(note, (byte) 1, 2);
                            } else {
                                sendSuccess();
                                savePayData();
                            }
                        } else { // 短信计费
                            // SMS shop: send either grants at once, when the spending cap is
                            // reached, or waits for chargeResult.
                            send();
                        }
                    }
                } else {
                    if (curBuyInfotext != null) {
                        curBuyInfotext.upDownByPage(gameAction);
                    }
                }
            } else if (state == STATE_BUYOK) {
                // The list is rebuilt so that entries which have just reached their limit change
                // colour.
                if (gameAction == Key.RIGHT_SOFT) {
                    updatePan();
                    state = STATE_MENU;
                } else {
                    if (curBuyOkInfotext != null) {
                        curBuyOkInfotext.upDownByPage(gameAction);
                    }
                }
            } else if (state == STATE_BUYFAIL) {
                // Returning from a failure goes to the external screen only when external text is
                // set and the type is listed in externalNum.
                if (gameAction == Key.RIGHT_SOFT) {
                    if (external != null
                            && Tools.intArrContain(externalNum, type)) {
                        state = STATE_external;
                    } else {
                        state = STATE_MENU;
                    }
                } else {
                    if (failInfotext != null) {
                        failInfotext.upDownByPage(gameAction);
                    }
                }
            } else if (state == STATE_external) {
                // The external screen buys like the buy-info screen, but with needMoney as the
                // price.
                if (gameAction == Key.LEFT_SOFT) {
                    if (externalInfotext != null
                            && externalInfotext.isLastPage()) {
                        if (buyType == buyByMoney) {
                            if (GameData.money < needMoney) {
                                String note = "银两不够，是否便捷购买银两？";
                                SceneCanvas.self.showMeg(note, (byte) 1, 2);
                            } else {
                                sendSuccess();
                                savePayData();
                            }
                        } else { // 短信计费
                            send();
                        }
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    if (type == smsAllType[21][0]
                            || type == smsAllType[20][0]
                            || type == smsAllType[10][0]
                            || type == smsAllType[13][0]
                            || type == smsAllType[25][0]
                            || type == smsAllType[26][0]
                            || type == smsAllType[16][0]
                            || type == smsAllType[28][0]) {
                        SceneCanvas.self.game.gameState = Game.GAME_STATUS;
                    } else if (type == smsAllType[22][0]
                            || type == smsAllType[24][0]) {
                        SceneCanvas.self.game.gameState = Game.GAME_WALK;
                        if (type == smsAllType[22][0]) {
                            SceneCanvas.self.game.eventManager.nextScript(0, 16);
                        }
                    } else if (type == smsAllType[17][0]) {
                        // A cancelled first type-17 purchase returns to the menu in SMS mode
                        // instead of leaving the panel.
                        if (isFirstBuyFly) {
                            state = STATE_MENU;
                            isFirstBuyFly = false;
                            buyType = buyBySms;
                            external = null;
                            externalInfotext = null;
                            return;
                        } else {
                            SceneCanvas.self.game.gameState = Game.GAME_WALK;
                        }
                    } else if (type == smsAllType[0][0]) {
                        SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
                        SceneCanvas.self.game.battle.lose();
                    } else if (type == smsAllType[27][0]) {
                        SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
                    } else if (type == smsAllType[18][0]) {
                        SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
                        SceneCanvas.self.game.battle.win();
                    }
                    // Detaching the panel hands control back to whichever game state was set
                    // above.
                    if (SceneCanvas.self.game != null
                            && SceneCanvas.self.game.smsPan != null) {
                        SceneCanvas.self.game.smsPan = null;
                    }
                    external = null;
                    externalInfotext = null;
                } else {
                    if (externalInfotext != null) {
                        externalInfotext.upDownByPage(gameAction);
                    }
                }
            }
        }
    }

    /** Points menuIndex at the full-menu row of the entry selected in currMenu. */
    private void findMenuIndex() {
        // Takes the first full-menu row whose id matches the selected entry; when none matches,
        // menuIndex keeps its old value.
        for (short i = 0; menu != null && i < menu.length; i++) {
            if (Tools.str2short(menu[i][0]) == Tools
                    .str2short(currMenu[currMenuIndex][0])) {
                menuIndex = i;
                break;
            }
        }
    }

    /**
     * Draws the panel for the current state. In STATE_MENU it also updates menuIndex from the
     * selected row, for the price line.
     */
    public void paint(Graphics g) {
        // The buy-money screen replaces the whole panel while it is open.
        if (SceneCanvas.self.game.isbuyMoney) {
            if (SceneCanvas.self.game.buymoney != null) {
                SceneCanvas.self.game.buymoney.paint(g);
            }
            return;
        }
        SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
                SceneCanvas.self.height, true);
        SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
                SceneCanvas.self.height);
        byte titleY = 8;
        // The waiting screen appears only for SMS charges; a money purchase completes within
        // keyPressed.
        if (smsSending && buyType != buyByMoney) {
            g.setColor(0xff);
            g.drawString("等待", SceneCanvas.self.width / 2, titleY,
                    Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            g.drawString("请稍候…", SceneCanvas.self.width / 2,
                    SceneCanvas.self.height / 2, Graphics.BOTTOM
                            | Graphics.HCENTER);
            return;
        } else {
            // The margin is 10, or 6 on screens 128 pixels wide or less. y leaves room for the
            // title at 8 plus one row, and height leaves the bottom row for the scrolling money
            // line. For example, a width of 240 gives a panel width of 220.
            x = 10;
            if (SceneCanvas.self.width <= 128) {
                x = 6;
            }
            y = (short) (Tools.FONT_ROW_SPACE + titleY + titleY);
            width = (short) (SceneCanvas.self.width - 2 * x);
            height = (short) (SceneCanvas.self.height - y
                    - Tools.FONT_ROW_SPACE - 4);
            if (state == STATE_MENU) {
                if (!SceneCanvas.self.showMeg) {
                    MyTools.drawOkReturn(g, (byte) 3, 3,
                            SceneCanvas.self.height - 3,
                            SceneCanvas.self.width - 3,
                            SceneCanvas.self.height - 3);
                }

                if (buyType == buyByMoney) {
                    Tools.drawFontWithShadow(g, "随身商店", SceneCanvas.self.width >> 1, titleY,
                            0xb51707, 0xfffef0, Graphics.TOP
                                    | Graphics.HCENTER);
                } else {
                    Tools.drawFontWithShadow(g, "超值服务", SceneCanvas.self.width
                            >> 1, titleY, 0xb51707, 0xfffef0, Graphics.TOP
                            | Graphics.HCENTER);
                }
                if (menuPan != null) {
                    // Layout is reapplied every frame, because x, y, width and height are
                    // recomputed above.
                    menuPan.setRowH_ColumnW(width, Tools.FONT_ROW_SPACE + 2);
                    menuPan.setPanArea(x, y, width, height);
                    menuPan.paint(g);
                }
                // Recomputed each frame so that the price line follows the selection as it moves.
                findMenuIndex();
                String price = "";

                // A price is shown only in the money shop and only for leaf entries, not for
                // submenus.
                if (buyType == buyByMoney && buyPrice != null
                        && menuIndex < buyPrice.length) {
                    short menuId = Tools
                            .str2short(currMenu[currMenuIndex][0]);
                    if (!haveChild(menuId)) {
                        price = "价格" + buyPrice[menuIndex] + ",";
                    }
                }
                MyTools.drawScrollText(g, price + "拥有银两："
                        + GameData.money, 23,
                        SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 4,
                        SceneCanvas.self.width - 46,
                        Tools.FONT_ROW_SPACE,
                        8, 3, 0xff0000);
            } else if (state == STATE_BUYINFO) {
                if (!SceneCanvas.self.showMeg) {
                    if (curBuyInfotext != null
                            && !curBuyInfotext.isLastPage()) {
                        MyTools.drawOkReturn(g, (byte) 2, 3,
                                SceneCanvas.self.height - 3,
                                SceneCanvas.self.width - 3,
                                SceneCanvas.self.height - 3);
                    } else {
                        MyTools.drawOkReturn(g, (byte) 3, 3,
                                SceneCanvas.self.height - 3,
                                SceneCanvas.self.width - 3,
                                SceneCanvas.self.height - 3);
                    }
                }

                g.setColor(0xff);
                g.drawString("资费提示", SceneCanvas.self.width / 2, titleY,
                        Graphics.TOP | Graphics.HCENTER);
                int infoY = y, infoH = height;
                // Every third thread step the animation advances one frame. At the last frame it
                // either replays the action, decrementing playCount, or, once playCount reaches 1,
                // moves to the next action and resets playCount to maxPlayCount. Actions cycle 8
                // to 11 when there are more than 4, and 0 to 3 otherwise.
                if (type == smsAllType[17][0]
                        && av != null) {
                    av.paint(g);
                    if (SceneCanvas.self.threadStep % 3 == 0) {
                        if (av.getFrame() < av.getFrameLength() - 1) {
                            av.nextFrame(false);
                        } else if (this.playCount <= 1) {
                            if (av.getActLength() > 4) {
                                if (av.getActID() < 11) {
                                    av.setAct(av.getActID() + 1);
                                } else {
                                    av.setAct(8);
                                }
                            } else {
                                if (av.getActID() < 3) {
                                    av.setAct(av.getActID() + 1);
                                } else {
                                    av.setAct(0);
                                }
                                // All four of the short cycle's actions are placed at y + 80,
                                // centred horizontally.
                                if (av.getActID() == 0) {
                                    avY = (short) (y + 80);
                                } else if (av.getActID() == 1) {
                                    avY = (short) (y + 80);
                                } else if (av.getActID() == 2) {
                                    avY = (short) (y + 80);
                                } else if (av.getActID() == 3) {
                                    avY = (short) (y + 80);
                                }
                                av.setPosition(SceneCanvas.self.width / 2,
                                        avY);
                            }

                            this.playCount = SmsPan.this.maxPlayCount;
                        } else {
                            this.playCount--;

                            av.setFrame(0);
                        }
                    }

                    // The description starts below the animation and loses its height.
                    infoY += this.avH;
                    infoH -= this.avH;
                    if (Config.debug) {
                        av.paintBlock(g);
                    }
                }
                // Repositioned every frame because the panel's x and y are recomputed above.
                curBuyInfotext.setPosotion(x, infoY);
                curBuyInfotext.drawTextByPage(g, 0);
                if (buyType == buyByMoney) {
                    MyTools.drawScrollText(g, "拥有银两："
                            + GameData.money, 23,
                            SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 4,
                            SceneCanvas.self.width - 46,
                            Tools.FONT_ROW_SPACE, 8, 3, 0xff0000);
                }
            } else if (state == STATE_BUYOK) {
                MyTools.drawOkReturn(g, (byte) 2, 3,
                        SceneCanvas.self.height - 3,
                        SceneCanvas.self.width - 3,
                        SceneCanvas.self.height - 3);
                g.setColor(0xff);
                g.drawString("购买成功", SceneCanvas.self.width / 2, titleY,
                        Graphics.TOP | Graphics.HCENTER);
                curBuyOkInfotext.drawTextByPage(g, 0);
            } else if (state == STATE_BUYFAIL) {
                MyTools.drawOkReturn(g, (byte) 2, 3,
                        SceneCanvas.self.height - 3,
                        SceneCanvas.self.width - 3,
                        SceneCanvas.self.height - 3);
                g.setColor(0xff);
                g.drawString("失败提示", SceneCanvas.self.width / 2, titleY,
                        Graphics.TOP | Graphics.HCENTER);
                failInfotext.drawTextByPage(g, 0);
            } else if (state == STATE_external) {
                if (!SceneCanvas.self.showMeg) {
                    if (externalInfotext != null
                            && !externalInfotext.isLastPage()) {
                        MyTools.drawOkReturn(g, (byte) 2, 3,
                                SceneCanvas.self.height - 3,
                                SceneCanvas.self.width - 3,
                                SceneCanvas.self.height - 3);
                    } else {
                        MyTools.drawOkReturn(g, (byte) 3, 3,
                                SceneCanvas.self.height - 3,
                                SceneCanvas.self.width - 3,
                                SceneCanvas.self.height - 3);
                    }
                }
                g.setColor(0xff);
                g.drawString("资费提示", SceneCanvas.self.width / 2, titleY,
                        Graphics.TOP | Graphics.HCENTER);

                // The external text is built lazily on the first paint in this state, once the
                // panel area is known, so nothing is drawn for that frame.
                if (externalInfotext == null) {
                    getExternalInfotext();
                } else {
                    externalInfotext.drawTextByPage(g, 0);
                }
                if (buyType == buyByMoney) {
                    MyTools.drawScrollText(g, "拥有银两："
                            + GameData.money, 23,
                            SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 4,
                            SceneCanvas.self.width - 46,
                            Tools.FONT_ROW_SPACE,
                            8, 3, 0xff0000);
                }
            }
        }
    }

    /**
     * Builds the failure text at the current panel area, splitting lines on "\n", and switches to
     * the failure screen.
     */
    private void setFailInfo(String failInfo) {
        failInfotext = new ColorfulText();
        failInfotext.setPosotion(x, y);
        failInfotext.setSize(width, height);
        failInfotext.addText(failInfo, "\n", 0);
        failInfotext.setTextPageCount();
        state = STATE_BUYFAIL;
    }

    /**
     * Grants a paid purchase. On the external screen it applies the type's effect at once and
     * usually leaves the panel for another game state. Otherwise it builds the success text for
     * menuIndex, applies the effect and shows the buy-ok screen.
     */
    private void sendSuccess() {
        if (state == STATE_external) {
            boolean isPointOutBuySuccess = true;
            external = null;
            externalInfotext = null;
            // The external price is deducted here, and buyType is switched back to SMS.
            if (buyType == buyByMoney) {
                GameData.money -= needMoney;
                buyType = buyBySms;
            }
            // Type 22 marks the given events as paid, adds 2000 money and resumes script (0, 17).
            if (type == smsAllType[22][0]) {
                for (byte i = 0; eventId != null && i < eventId.length; i++) {
                    if (!Tools.intArrContain(payedEvent, eventId[i])) {
                        payedEvent = Tools
                                .addToShortArr(payedEvent, eventId[i]);
                    }
                }
                GameData.money += 2000;
                SceneCanvas.self.game.gameState = Game.GAME_WALK;
                SceneCanvas.self.game.eventManager.nextScript(0, 17);
            } else if (type == smsAllType[24][0]) { // 开启宝箱
                buy_openBox = true;
                SceneCanvas.self.game.gameState = Game.GAME_WALK;
            } else if (type == smsAllType[17][0]) { // 神功飞行器
                // The first type-17 success shows its own alert. When isFirstBuyFly is set, the
                // panel returns to buy-info for the second purchase and the game state is left
                // unchanged.
                buyFlyTimes++;
                if (buyFlyTimes == 1) {
                    SceneCanvas.self.showAlert("购买成功，已经学会“机关车”，按9键开启/关闭",
                            true, false, 110);
                    isPointOutBuySuccess = false;

                }
                if (isFirstBuyFly) {
                    state = STATE_BUYINFO;
                    isFirstBuyFly = false;
                } else {
                    SceneCanvas.self.game.gameState = Game.GAME_WALK;
                }
            } else if (type == smsAllType[21][0]) {
                force_use_equip += 3;
                SceneCanvas.self.game.gameState = Game.GAME_STATUS;
            } else if (type == smsAllType[20][0]) { // 开通各种存档功能
                buy_save = true;
                SceneCanvas.self.game.gameState = Game.GAME_STATUS;
            } else if (type == smsAllType[10][0]) { // 解锁用过的法宝
                // Type 10 unlocks the artifact selected in the system panel, then saves to slot 0
                // and shows its own notice.
                if (GameData.artifacts != null
                        && GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null) {
                    GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave = true;
                    SceneCanvas.self.game.systemPan.loadCurArtifactImg();
                    SceneCanvas.self.game.systemPan.artifactNote1 = null;
                }
                GameData.save(0);
                String note = "购买成功，已保存到第1个记录，谢谢支持！";
                SceneCanvas.self.showMeg(note, (byte) 0, 0);
                SceneCanvas.self.game.gameState = Game.GAME_STATUS;
                isPointOutBuySuccess = false;
            } else if (type == smsAllType[13][0]) { // 增加可携带的法宝数
                Artifacts.artifactsCountOfRole++;
                SceneCanvas.self.game.gameState = Game.GAME_STATUS;
            } else if (type == smsAllType[28][0]) { // 一键扩充各种包裹格子数-至最大格子数
                // Type 28 raises each bag capacity to its maximum, saves, and rebuilds the three
                // bag panels so that they show the new slots.
                GameData.equipBoxSum = GameData.equipMaxBoxSum;
                GameData.itemBoxSum = GameData.itemMaxBoxSum;
                GameData.matBoxSum = GameData.matMaxBoxSum;
                GameData.save(0);
                String note = "购买成功，已保存到第1个记录，谢谢支持！";
                SceneCanvas.self.showMeg(note, (byte) 0, 0);
                SceneCanvas.self.game.systemPan.initItemPan();
                SceneCanvas.self.game.systemPan.initGoodsEquipPan();
                SceneCanvas.self.game.systemPan.initStuffPan();
                SceneCanvas.self.game.gameState = Game.GAME_STATUS;
                isPointOutBuySuccess = false;
            } else if (type == smsAllType[0][0]) {
                // Type 0 resets statusData 3 and 5 of each battle role to its battle maximum HP
                // and MP, adds 1000 money and starts a new turn.
                if (SceneCanvas.self.game.battle != null) {
                    for (byte i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                        if (GameData.teamRoles[i].battleRole) {
                            SceneCanvas.self.game.battle.roles[i].statusData[3] = SceneCanvas.self.game.battle.roles[i]
                                    .getBattleTotalHPMax();
                            SceneCanvas.self.game.battle.roles[i].statusData[5] = SceneCanvas.self.game.battle.roles[i]
                                    .getBattleTotalMPMax();
                        }
                    }
                    GameData.money += 1000;
                    SceneCanvas.self.game.battle.newTurn();
                    SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
                }
            } else if (type == smsAllType[27][0]) {
                GameData.money += 1000;
                // Type 27 adds 1000 money, sets enBaseData[0] of every enemy to 0, records each
                // kill for tasks and restarts the battle.
                for (byte i = 0; i < SceneCanvas.self.game.battle.enemySprite.length; i++) {
                    SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[0] = 0;
                    Task.updataKillEnemyAmount(SceneCanvas.self.game.battle.enemySprite[i].id);
                }
                SceneCanvas.self.game.battle.startBattle();
                SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
            } else if (type == smsAllType[18][0]) { // 免除等级限制
                isBuyLvLimit = true;
                SceneCanvas.self.game.gameState = Game.GAME_BATTLE;
                SceneCanvas.self.game.battle.win();
            }
            // The panel stays attached only while the game remains in GAME_SMSBOARD.
            if (SceneCanvas.self.game.gameState != Game.GAME_SMSBOARD) {
                SceneCanvas.self.game.smsPan = null;
            }
            // Branches that already showed their own message clear isPointOutBuySuccess, so the
            // generic alert is skipped.
            if (isPointOutBuySuccess) {
                SceneCanvas.self.showAlert("购买成功", true);
            }
        } else {
            curBuyOkInfotext = new ColorfulText();
            curBuyOkInfotext.setPosotion(x, y);
            curBuyOkInfotext.setSize(width, height);
            // Uses the row's buyOk text when it is present. Otherwise a generic message is added,
            // except for types 1, 2, 15 and 8, which add their own message below.
            if (buyOk != null && menuIndex < buyOk.length
                    && !"".equals(buyOk[menuIndex])) {
                curBuyOkInfotext.addText(buyOk[menuIndex], null, 0);
            } else if (type != smsAllType[1][0]
                    && type != smsAllType[2][0]
                    && type != smsAllType[15][0]
                    && type != smsAllType[8][0]) {
                String note = "已获得“" + menu[menuIndex][2]
                        + "”服务，请及时保存";
                curBuyOkInfotext.addText(note, null, 0);
            }
            StringBuffer bf = new StringBuffer();

            // Type 3: the first purchase moves the multiplier from 1 to 2, and it stops at 5,
            // while index 1 keeps counting.
            if (type == smsAllType[3][0]) { // 战斗经验倍增
                dbExp[1]++;
                if (dbExp[2] < maxDbExp) {
                    dbExp[2]++;
                }
                String note = "恭喜！您获得" + dbExp[2] + "倍战斗经验";
                bf.append(note);
            } else if (type == smsAllType[4][0]) { // 战斗掉率倍增
                dbCimelia[1]++;
                if (dbCimelia[2] < maxDbExp) {
                    dbCimelia[2]++;
                }
                bf.append("恭喜！您获得" + dbCimelia[2] + "倍战斗掉率");
            } else if (type == smsAllType[5][0]) {
                dbTraining = true;
                String note = dbTraining ? "（现已开通此功能）" : "";
                bf.append(note);
            } else if (type == smsAllType[6][0]) {
                isNoAmerce = true;
                String note = isNoAmerce ? "（现已开通此功能）" : "";
                bf.append(note);
            } else if (type == smsAllType[7][0]) {
                // Type 7 adds 50 to the bonus and raises statusData[27] of every battle role by
                // statusData[0] times 50. For example, a value of 20 in statusData[0] adds 1000.
                dbLatent[0]++;
                dbLatent[1] += 50;
                for (byte i = 0; GameData.teamRoles != null
                        && i < GameData.teamRoles.length; i++) {
                    if (GameData.teamRoles[i].battleRole) {
                        GameData.teamRoles[i].statusData[27] += GameData.teamRoles[i].statusData[0] * 50;
                    }
                }
                String note = "（当前升级可获得" + dbLatent[1] + "点额外"
                        + MySprite.PR_NAME[11]
                        + "点）";
                bf.append(note);
            } else {
                if (type == smsAllType[9][0]) { // 天赐
                    // The displayed chance is buyGTimes × 20; for example, the second purchase
                    // shows 40%.
                    buyGTimes++;
                    String note = "（已将出现“天赐”装备概率提升到"
                            + (buyGTimes * addEquipRand) + "%）";
                    bf.append(note);
                } else if (type == smsAllType[12][0]) {
                    // Type 12 makes buyCount[menuIndex] draws. Each draw takes r = 100 - |random %
                    // 100|, so r runs from 1 to 100. Values 1-69 give an item, 70-92 money and
                    // 93-99 equipment, and 100 gives nothing.
                    StringBuffer sb = new StringBuffer("");
                    int aErnieNum = (byte) buyCount[menuIndex];
                    int aErnieGrade, aErnieType;

                    btsErnieGetType = new byte[aErnieNum];
                    btsErnieGetGrade = new byte[aErnieNum];
                    sb.append("恭喜您获得");
                    for (short i = 0; i < aErnieNum; i++) {
                        aErnieType = 100 - Math.abs(SceneCanvas.ran.nextInt() % 100);
                        if (aErnieType < this.ItemRate) {
                            btsErnieGetType[i] = this.SMSFT_ERNIE_GETITEM;
                            // The grade is len - |random % len|, which falls in 1..len and is used
                            // as a 1-based index. For example, a list of 4 yields grades 1-4,
                            // which read entries 0-3.
                            aErnieGrade = isErnieGetItemList.length
                                    - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetItemList.length);
                            btsErnieGetGrade[i] = (byte) aErnieGrade;
                            short itemNumberIndex = GameData
                                    .getItemNumberIndex(isErnieGetItemList[btsErnieGetGrade[i] - 1]);
                            if (itemNumberIndex >= 0) {
                                sb.append("道具："
                                        + GameData.itemLib[itemNumberIndex] + "1个,");
                                GameData.addItem(isErnieGetItemList[btsErnieGetGrade[i] - 1],
                                        1);
                            }
                        } else if (aErnieType < this.ItemRate + this.MoneyRate) {
                            btsErnieGetType[i] = this.SMSFT_ERNIE_GETMONEY;
                            aErnieGrade = isErnieGetMoneyList.length
                                    - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetMoneyList.length);
                            btsErnieGetGrade[i] = (byte) aErnieGrade;
                            sb.append("银两：" + isErnieGetMoneyList[btsErnieGetGrade[i] - 1]
                                    + ",");
                            GameData.money += isErnieGetMoneyList[btsErnieGetGrade[i] - 1];
                        } else if (aErnieType < this.ItemRate + this.MoneyRate + this.EquipRate) {
                            btsErnieGetType[i] = this.SMSFT_ERNIE_GETEQUIP;
                            aErnieGrade = isErnieGetEquipList.length
                                    - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetEquipList.length);
                            btsErnieGetGrade[i] = (byte) aErnieGrade;
                            short equipNumberIndex = Equip
                                    .getEqNumberIndex(isErnieGetEquipList[btsErnieGetGrade[i] - 1]);
                            if (equipNumberIndex >= 0) {
                                sb.append("装备："
                                        + Equip.eqNameArr[equipNumberIndex] + "1件,");
                                GameData.addEquipToBag(isErnieGetEquipList[btsErnieGetGrade[i] - 1],
                                        -1);
                            }
                        }
                    }
                    bf.append(sb.toString());

                    // Lottery prizes are saved when the player leaves the panel.
                    isSave = true;
                } else if (type == smsAllType[14][0]) { // 抬高物品售价
                    addSellPrice = true;
                    String note = addSellPrice ? "（现已开通此功能）" : "";
                    bf.append(note);
                } else if (type == smsAllType[1][0]) { // 道具 购买
                    String note = "已获得道具“" + menu[menuIndex][2]
                            + "”" + buyCount[menuIndex] + "个，请及时保存";
                    curBuyOkInfotext.addText(note, null, 0);
                    short itemNum = Tools
                            .str2short(currMenu[currMenuIndex][4]);
                    GameData.addItem(itemNum, buyCount[menuIndex]);
                    isSave = true;
                } else if (type == smsAllType[2][0]) { // 装备 购买
                    String note = "已获得装备“" + menu[menuIndex][2]
                            + "”" + buyCount[menuIndex] + "个，请及时保存";
                    curBuyOkInfotext.addText(note, null, 0);
                    short equipNum = Tools
                            .str2short(currMenu[currMenuIndex][4]);
                    // While Equip.eqPro[2] is below 100, the equipment is added with argument 2 on
                    // 70 of 100 rolls and with 3 otherwise; from 100 on, always with 3.
                    if (Equip.eqPro[2] < 100) {
                        int ran = Math.abs(SceneCanvas.ran.nextInt() % 100);
                        if (ran < 70) {
                            GameData.addEquipToBag(equipNum, 2);
                        } else if (ran < 100) {
                            GameData.addEquipToBag(equipNum, 3);
                        }
                    } else {
                        GameData.addEquipToBag(equipNum, 3);
                    }
                    isSave = true;
                } else if (type == smsAllType[15][0]) { // 材料 购买
                    String note = "已获得材料“" + menu[menuIndex][2]
                            + "”" + buyCount[menuIndex] + "个，请及时保存";
                    curBuyOkInfotext.addText(note, null, 0);
                    short num = Tools.str2short(currMenu[currMenuIndex][4]);
                    GameData.addMat(num, buyCount[menuIndex]);
                    isSave = true;
                } else if (type == smsAllType[17][0]) { // 神功飞行器 购买
                    buyFlyTimes++;
                    bf.append("已经学会“机关飞行器”，按9键开启/关闭");
                } else if (type == smsAllType[18][0]) { // 免除等级限制 购买
                    isBuyLvLimit = true;
                } else if (type == smsAllType[19][0]) { // 提升出战角色等级
                    // Type 19 adds buyCount levels to every battle role, recomputes each
                    // next-level experience, and appends each role's name and level-up text to the
                    // success screen.
                    for (byte i = 0; GameData.teamRoles != null
                            && i < GameData.teamRoles.length; i++) {
                        if (GameData.teamRoles[i].battleRole) {
                            GameData.teamRoles[i].statusData[0] += buyCount[menuIndex];
                            GameData.teamRoles[i].statusData[2] = Battle
                                    .getNextExp(GameData.teamRoles[i].statusData[0]);
                            curBuyOkInfotext.addText(
                                    GameData.teamRoles[i].name, null, 255);
                            Task.roleUpDate3(GameData.teamRoles[i],
                                    (byte) buyCount[menuIndex], curBuyOkInfotext,
                                    0);
                        }
                    }
                    GameData.updateRoleData(GameData.teamRoles);
                    isSave = true;
                } else if (type == smsAllType[20][0]) { // 开通各种存档功能 购买
                    buy_save = true;
                } else if (type == smsAllType[8][0]) {
                    // 购买银两
                    GameData.money += buyCount[menuIndex];
                    curBuyOkInfotext.addText("已获得银两 " + buyCount[menuIndex]
                            + "，请及时保存", null, 0);
                }
            }
            // The type-specific extra text is split on "|" and drawn in colour 255.
            curBuyOkInfotext.addText(bf.toString(), "|", 255);
            curBuyOkInfotext.setTextPageCount();
            state = STATE_BUYOK; // 成功页面
            // The money-shop price is deducted after granting, using the same menuIndex row that
            // priced the purchase.
            if (buyType == buyByMoney && buyPrice != null) {
                GameData.money -= buyPrice[menuIndex];
            }
        }
    }

    /**
     * Loads the three lottery prize lists from the shop file text; their lengths fix the grade
     * range of each draw.
     */
    private void initSmsFtModule(String path) {
        GameData.readItemData();
        isErnieGetMoneyList = Tools.getShortArrProperty(path,
                "ErnieMoneyList");
        isErnieGetItemList = Tools.getShortArrProperty(path,
                "ErnieGetItemList");
        isErnieGetEquipList = Tools.getShortArrProperty(path,
                "ErnieGetEquipList");
    }

    /**
     * Serialises every purchase counter and flag in a fixed order to the smssave record;
     * loadPayData reads them back in the same order, so a new field must go at the same position
     * in both. Arrays are written as a count followed by their elements. On an exception the trace
     * is printed and nothing is written.
     */
    public static void savePayData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(SmsConfig.smsIndex);
            dos.writeByte(SmsConfig.phoneIndex);
            dos.writeInt(payedTotal);
            byte i;
            for (i = 0; i < dbExp.length; i++) {
                dos.writeShort(dbExp[i]);
            }
            for (i = 0; i < dbCimelia.length; i++) {
                dos.writeShort(dbCimelia[i]);
            }
            dos.writeBoolean(dbTraining);
            dos.writeBoolean(isNoAmerce);
            dos.write(dbLatent);
            dos.writeShort(buyMoneyTimes);
            dos.writeShort(buyGTimes);
            dos.writeBoolean(addSellPrice);
            int payedEventnum;
            if (payedEvent != null) {
                payedEventnum = payedEvent.length;
            } else {
                payedEventnum = 0;
            }
            // For example, payedEvent {3, 7} is written as the short 2 followed by the shorts 3
            // and 7; null is written as the count 0.
            dos.writeShort(payedEventnum);
            if (payedEventnum > 0) {
                for (i = 0; i < payedEventnum; i++) {
                    dos.writeShort(payedEvent[i]);
                }
            }
            dos.writeByte(buyFlyTimes);
            dos.writeBoolean(isBuyLvLimit);
            dos.writeByte(add_atk_def);
            int giftlen;
            if (Gift.totalMoneyArr != null) {
                giftlen = Gift.totalMoneyArr.length;
            } else {
                giftlen = 0;
            }
            dos.writeShort(giftlen);
            if (giftlen > 0) {
                for (i = 0; i < giftlen; i++) {
                    dos.writeShort(Gift.totalMoneyArr[i]);
                }
            }
            dos.writeShort(force_use_equip);
            dos.writeBoolean(buy_save);
            dos.writeBoolean(buy_openBox);
            dos.writeByte(Artifacts.artifactsCountOfRole);
            int len;
            if (feePointSendingTime != null) {
                len = feePointSendingTime.length;
            } else {
                len = 0;
            }
            // Each fee-point entry is written as two bytes, the type and the messages sent, after
            // a one-byte count.
            dos.writeByte(len);
            if (len > 0) {
                for (i = 0; i < len; i++) {
                    for (byte j = 0; j < 2; j++) {
                        dos.writeByte(feePointSendingTime[i][j]);
                    }
                }
            }
            byte[] gameData = bos.toByteArray();
            GameData.writeDataToRms(GameData.smssave, gameData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores what savePayData wrote, when the record exists. A zero count leaves payedEvent,
     * Gift.totalMoneyArr and feePointSendingTime as they were, and an exception keeps whatever
     * fields were read before it.
     */
    public static void loadPayData() {
        byte[] gameData = GameData.readDataFromRms(GameData.smssave);
        if (gameData != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
            DataInputStream dis = new DataInputStream(bis);
            try {
                SmsConfig.smsIndex = dis.readByte();
                SmsConfig.phoneIndex = dis.readByte();
                payedTotal = dis.readInt();
                byte i;
                for (i = 0; i < dbExp.length; i++) {
                    dbExp[i] = dis.readShort();
                }
                for (i = 0; i < dbCimelia.length; i++) {
                    dbCimelia[i] = dis.readShort();
                }
                dbTraining = dis.readBoolean();
                isNoAmerce = dis.readBoolean();
                // Fills the two bytes of dbLatent in place.
                dis.read(dbLatent);
                buyMoneyTimes = dis.readShort();
                buyGTimes = dis.readShort();
                addSellPrice = dis.readBoolean();
                int payedEventnum = dis.readShort();
                if (payedEventnum > 0) {
                    payedEvent = new short[payedEventnum];
                    for (i = 0; i < payedEventnum; i++) {
                        payedEvent[i] = dis.readShort();
                    }
                }
                buyFlyTimes = dis.readByte();
                isBuyLvLimit = dis.readBoolean();
                add_atk_def = dis.readByte();
                int giftlen = dis.readShort();
                if (giftlen > 0) {
                    Gift.totalMoneyArr = new short[giftlen];
                    for (i = 0; i < giftlen; i++) {
                        Gift.totalMoneyArr[i] = dis.readShort();
                    }
                }
                force_use_equip = dis.readShort();
                buy_save = dis.readBoolean();
                buy_openBox = dis.readBoolean();
                Artifacts.artifactsCountOfRole = dis.readByte();
                byte len = dis.readByte();
                if (len > 0) {
                    // Builds a len × 2 byte array to hold the type and count pairs.
                    int[] dims = { len, 2 };
                    feePointSendingTime = (byte[][]) Array.newInstance(
                            Byte.TYPE, dims);
                    for (i = 0; i < len; i++) {
                        for (byte j = 0; j < 2; j++) {
                            feePointSendingTime[i][j] = dis.readByte();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether a type's purchase limit is reached, and is used only to colour list entries.
     * Types 3 and 4 are capped at multiplier 5, type 7 at two purchases, type 9 at three and type
     * 17 at buyFlyMaxTimes; types 5, 6, 14, 18 and 20 need only their flag. Every other type
     * returns false.
     */
    private boolean isBuyed(byte type) {
        boolean isbuyed = false;
        if (type == smsAllType[3][0]) {
            if (dbExp[2] >= maxDbExp) {
                isbuyed = true;
            }
        } else if (type == smsAllType[4][0]) {
            if (dbCimelia[2] >= maxDbExp) {
                isbuyed = true;
            }
        } else if (type == smsAllType[5][0]) {
            if (dbTraining) {
                isbuyed = true;
            }
        } else if (type == smsAllType[6][0]) {
            if (isNoAmerce) {
                isbuyed = true;
            }
        } else if (type == smsAllType[7][0]) {
            if (dbLatent[0] >= 2) {
                isbuyed = true;
            }
        } else if (type == smsAllType[9][0]) {
            if (buyGTimes >= 3) {
                isbuyed = true;
            }
        } else if (type == smsAllType[14][0]) {
            if (addSellPrice) {
                isbuyed = true;
            }
        } else if (type == smsAllType[17][0]) {
            if (buyFlyTimes >= buyFlyMaxTimes) {
                isbuyed = true;
            }
        } else if (type == smsAllType[18][0]) {
            if (isBuyLvLimit) {
                isbuyed = true;
            }
        } else if (type == smsAllType[20][0]) {
            if (buy_save) {
                isbuyed = true;
            }
        }
        return isbuyed;
    }

    /**
     * Starts the charge for type. When a positive maxPayTotal has been reached, for example 30
     * paid against a cap of 30, it grants for free. A type without an SMS command is treated as
     * paid at once; otherwise the result arrives later in chargeResult.
     */
    private void send() {
        // 已达到消费上限时直接免费购买
        if (SmsConfig.maxPayTotal > 0
                && (payedTotal >= SmsConfig.maxPayTotal || SmsConfig.maxPayTotal <= 0)) {
            sendSuccess();
            savePayData();
        } else {
            String cmd = SmsConfig.getSmsCommand(type);
            String tel_number = SmsConfig.getSmsPhone();
            if (cmd == null) {
                chargeResult(0, null);
            } else {
                smsSending = true;
                SmsSender.charge(cmd, tel_number, this);
            }
        }
    }

    /**
     * Handles the SMS result: 0 is success, while 1 and 2 show different failure texts. Each
     * success adds smsPrice to payedTotal. For a type that needs several messages, the purchase
     * completes only when its sent count reaches sendTimes, and until then the screen is rebuilt
     * to show progress. Counts are saved after every success.
     */
    @Override
    public void chargeResult(int result, String arg1) {
        if (result == 0) {
            boolean isBuyOk = false;
            payedTotal += SmsConfig.smsPrice;
            // 需发送多条短信的计费点，发够条数才算购买成功
            if (SmsConfig.sendTimes > 1) {
                // For example, with sendTimes 2 the first success stores a count of 1 and shows
                // one message left; the second reaches 2 and grants the purchase.
                updataFeePointTime(type);
                if (getFeePointTime(type) >= SmsConfig.sendTimes) {
                    isBuyOk = true;
                } else if (state == STATE_external) {
                    getExternalInfotext();
                } else {
                    getBuyInfotext(type);
                }
            } else {
                isBuyOk = true;
            }
            if (isBuyOk) {
                if (SmsConfig.sendTimes > 1) {
                    // Drops the completed count so that the next purchase of this type starts
                    // again from zero.
                    clearFeePointSendingTime();
                }
                sendSuccess();
            }
            savePayData();
        } else if (result == 1) {
            setFailInfo("发送失败,请检查:\n1.手机欠费停机");
        } else if (result == 2) {
            setFailInfo("发送失败,请检查:\n1.短信发送权限是否被禁用");
        }
        smsSending = false;
    }

    /**
     * Returns the messages already sent for the given type, or 0 when the type has no entry.
     */
    public static byte getFeePointTime(byte feePointType) {
        byte time = 0;
        for (byte i = 0; feePointSendingTime != null
                && i < feePointSendingTime.length; i++) {
            if (feePointSendingTime[i][0] == feePointType) {
                time = feePointSendingTime[i][1];
                break;
            }
        }
        return time;
    }

    /**
     * Increments the type's sent count, or appends a new {type, 1} entry on its first message.
     */
    public static void updataFeePointTime(byte feePointType) {
        boolean isHave = false;
        byte pointIndex = 0;
        for (byte i = 0; feePointSendingTime != null
                && i < feePointSendingTime.length; i++) {
            if (feePointSendingTime[i][0] == feePointType) {
                isHave = true;
                pointIndex = i;
                break;
            }
        }
        if (isHave) {
            feePointSendingTime[pointIndex][1]++;
        } else {
            feePointSendingTime = Tools.addToByteArr2(feePointSendingTime,
                    new byte[] { feePointType, 1 });
        }
    }

    /**
     * Keeps only the entries still below sendTimes; when none are left, the array becomes null.
     */
    public static void clearFeePointSendingTime() {
        if (feePointSendingTime != null) {
            byte[][] temp = null;
            for (byte i = 0; i < feePointSendingTime.length; i++) {
                if (feePointSendingTime[i] != null
                        && feePointSendingTime[i][1] < SmsConfig.sendTimes) {
                    temp = Tools.addToByteArr2(temp, feePointSendingTime[i]);
                }
            }
            feePointSendingTime = temp;
        }
    }

    /**
     * Builds the external screen text split on "#". The SMS fee note is added only when buying by
     * SMS.
     */
    private void getExternalInfotext() {
        externalInfotext = new ColorfulText();
        externalInfotext.setPosotion(x, y);
        externalInfotext.setSize(width, height);
        externalInfotext.addText(external, "#", 0);
        if (buyType == buyBySms) {
            addSmsNote(externalInfotext, type);
        }
        externalInfotext.setTextPageCount();
    }

    /**
     * Builds the buy-info screen for the chosen entry and switches to it. The row's note, or the
     * item, equipment or material description, comes first, then type-specific extra text, then
     * the SMS fee or money price. A reached limit instead switches to the failure screen, and type
     * 8 opens the buy-money screen.
     */
    private void getBuyInfotext(byte type) {
        curBuyInfotext = new ColorfulText();
        curBuyInfotext.setPosotion(x, y);
        curBuyInfotext.setSize(width, height);
        if (note != null && menuIndex < note.length
                && !"".equals(note[menuIndex])) {
            curBuyInfotext.addText(note[menuIndex], null, 0);
        } else {
            // Column 4 holds the number of the item, equipment or material that the descriptions
            // are looked up by.
            short num = Tools.str2short(currMenu[currMenuIndex][4]);
            if (type == smsAllType[1][0]) {
                short itemNumberIndex = GameData.getItemNumberIndex(num);
                if (itemNumberIndex >= 0) {
                    curBuyInfotext.addText(GameData.itemNote[itemNumberIndex],
                            null, 0);
                }
            } else if (type == smsAllType[2][0]) {
                short equipNumberIndex = Equip.getEqNumberIndex(num);
                if (equipNumberIndex >= 0) {
                    curBuyInfotext.addText(Equip.eqNoteArr[equipNumberIndex],
                            null, 0);
                }
            } else if (type == smsAllType[15][0]) {
                curBuyInfotext.addText(GameData.getMatNote(num), null, 0);
            }
        }
        StringBuffer bf = new StringBuffer();
        if (type == smsAllType[3][0]) { // 战斗经验倍增
            if (dbExp[2] > 1) {
                bf.append("当前拥有" + (int) dbExp[2] + "倍战斗经验");
            }
            if (dbExp[2] >= maxDbExp) {
                setFailInfo("您当前有最高的" + (int) dbExp[2]
                        + "倍战斗经验，不用再买了！");
                return;
            }
            // For example, with a current multiplier of 3 the text shows 3 now and 4 after this
            // purchase.
            bf.append("#本次购买将获得" + (dbExp[2] + 1) + "倍战斗经验");
        } else if (type == smsAllType[4][0]) { // 战斗掉率倍增
            if (dbCimelia[2] > 1) {
                bf.append("当前拥有" + (int) dbCimelia[2] + "倍战斗掉率");
            }
            if (dbCimelia[2] >= maxDbExp) {
                setFailInfo("您当前有最高的" + (int) dbCimelia[2]
                        + "倍战斗掉率，不用再买了！");
                return;
            }
            bf.append("#本次购买将获得" + (dbCimelia[2] + 1) + "倍战斗掉率");
        } else if (type == smsAllType[5][0]) {
            if (dbTraining) {
                setFailInfo("您已开通此功能，不用再买了！");
                return;
            }
        } else if (type == smsAllType[6][0]) {
            if (isNoAmerce) {
                setFailInfo("您已开通此功能，不用再买了！");
                return;
            }
        } else if (type == smsAllType[7][0]) {
            if (dbLatent[0] >= 2) {
                setFailInfo("抱歉，此功能最多购买2次");
                return;
            }
            bf.append(dbLatent[0] > 0 ? "（当前升级可获得" + (int) dbLatent[1]
                    + "点额外" + MySprite.PR_NAME[11] + "点）" : "");
        } else {
            // Type 8 hands every key and paint to the BuyMoney screen, and the state stays
            // STATE_MENU.
            if (type == smsAllType[8][0]) { // 购买银两
                if (SceneCanvas.self.game.buymoney == null) {
                    SceneCanvas.self.game.buymoney = new BuyMoney(8000, 0);
                }
                SceneCanvas.self.game.buymoney.init();
                SceneCanvas.self.game.isbuyMoney = true;
                return;
            }
            if (type == smsAllType[9][0]) { // 天赐
                if (buyGTimes >= 3) {
                    setFailInfo("您当前出现“天赐”装备概率已到"
                            + buyGTimes * addEquipRand + "%，不能再买了！");
                    return;
                }
                // For example, after one purchase this shows that the next raises the chance to
                // 40%.
                bf.append("（本次购买可将出现“天赐”装备概率增加到"
                        + (buyGTimes * addEquipRand + addEquipRand) + "%）");
            } else if (type == smsAllType[14][0]) { // 抬高物品售价
                if (addSellPrice) {
                    setFailInfo("您已开通此功能，不用再买了！");
                    return;
                }
            } else if (type == smsAllType[17][0]) { // 神功飞行器
                if (buyFlyTimes >= buyFlyMaxTimes) {
                    setFailInfo("您已有神功“机关飞行器”，不用再买了！");
                    return;
                }
                // The animation is loaded here and reserves 95 pixels above the description.
                av = new Animate();
                String body = "/av/henchman3.av";
                av.readFile(body, "/av/pics", 0);
                avH = 95;
                av.setAct(0);
                avY = (short) (y + 80);
                av.setPosition(SceneCanvas.self.width >> 1, avY);
                // Selects row 1 of flyAddAtkDef for the listed bonuses.
                byte index = 1;
                curBuyInfotext.addText("驾驭机关兽自由翱翔（穿越碰撞，同时不遇敌），并增加全队人员（包括后面加入队伍的人）"
                        + MySprite.PR_NAME[0] + "最大值"
                        + (int) flyAddAtkDef[index][0] + "，"
                        + MySprite.PR_NAME[1] + "最大值"
                        + (int) flyAddAtkDef[index][1] + "，"
                        + MySprite.PR_NAME[2] + (int) flyAddAtkDef[index][2]
                        + "，" + MySprite.PR_NAME[3]
                        + (int) flyAddAtkDef[index][3] + "，"
                        + MySprite.PR_NAME[5] + (int) flyAddAtkDef[index][4],
                        null, 255);
            } else if (type == smsAllType[18][0]) { // 免除等级限制
                if (isBuyLvLimit) {
                    setFailInfo("您已开通此功能，不用再买了！");
                    return;
                }
            } else if (type == smsAllType[20][0]) { // 开通各种存档功能
                if (buy_save) {
                    setFailInfo("您已开通此功能，不用再买了！");
                    return;
                }
            } else if (type == smsAllType[12][0]
                    && GameData.getEquipSum() + buyCount[menuIndex] > GameData.equipBoxSum) {
                StringBuffer notebf = new StringBuffer();
                notebf.append("包裹中装备格子");
                if (GameData.equipBoxSum - GameData.getEquipSum() > 0) {
                    notebf.append("剩")
                            .append(GameData.equipBoxSum - GameData.getEquipSum())
                            .append("格");
                } else {
                    notebf.append("已满");
                }
                notebf.append("，请清理出").append(buyCount[menuIndex])
                        .append("格子再来吧");
                setFailInfo(notebf.toString());
                return;
            }
        }
        if (bf.length() > 0) {
            curBuyInfotext.addText(bf.toString(), "#", 255);
        }
        if (buyType == buyBySms) {
            addSmsNote(curBuyInfotext, type);
        } else {
            short price = 0;
            if (buyPrice != null) {
                price = buyPrice[menuIndex];
            }
            curBuyInfotext.addText("（需花费银两：" + (int) price + "）", null, 0);
        }
        // The page size is reduced by the animation height, so that paging matches the area paint
        // leaves for text.
        int infoH = height;
        if (type == smsAllType[17][0] && av != null) {
            infoH -= avH;
        }
        curBuyInfotext.setSize(width, infoH);
        curBuyInfotext.setTextPageCount();
        state = STATE_BUYINFO;
    }

    /**
     * Appends the SMS cost text for smsType. Once a positive cap is reached, it adds only the free
     * notice. Otherwise it shows the total fee, sendTimes × smsPrice (for example 2 messages at 2
     * each gives 4), the sent and remaining message counts, an optional custom message and the
     * cap.
     */
    public static void addSmsNote(ColorfulText infotext, byte smsType) {
        if (payedTotal >= SmsConfig.maxPayTotal && SmsConfig.maxPayTotal > 0) {
            infotext.addText("注：您已消费到" + SmsConfig.maxPayTotal
                    + "元，现在所有的计费点都是免费的，谢谢支持！", null, 0xff0000);
        } else {
            infotext.addText("需支付信息费" + SmsConfig.sendTimes * SmsConfig.smsPrice
                    + "元，需发送" + (int) SmsConfig.sendTimes + "条短信，"
                    + (int) SmsConfig.smsPrice
                    + "元/条（不含通信费），是否购买？", null, 0xff);
            infotext.addText("已成功发送" + (int) getFeePointTime(smsType)
                    + "条，还需发送"
                    + (SmsConfig.sendTimes - getFeePointTime(smsType)) + "条",
                    null, 0xff);
            if (SmsConfig.smsMsg != null && !"".equals(SmsConfig.smsMsg)) {
                infotext.addText(SmsConfig.smsMsg, null, 0);
            }
            if (SmsConfig.maxPayTotal > 0) {
                infotext.addText("注：您已消费" + payedTotal + "元，本游戏上限"
                        + SmsConfig.maxPayTotal + "元，超过"
                        + SmsConfig.maxPayTotal + "元所有功能免费，谢谢支持！", null,
                        0xff0000);
            }
        }
    }

    /**
     * One {type, messages sent} pair per purchase type still collecting messages; it is shared by
     * all panels and persisted.
     */
    private static byte[][] feePointSendingTime;

    /**
     * Kind and 1-based grade of each lottery draw from the last type-12 purchase.
     */
    private byte[] btsErnieGetType, btsErnieGetGrade;

    /**
     * Percentage bands for lottery draws, tested cumulatively at 70, 93 and 100.
     */
    private byte ItemRate = 70, MoneyRate = 23, EquipRate = 7;

    private byte SMSFT_ERNIE_GETMONEY = 0, SMSFT_ERNIE_GETITEM = 1,
            SMSFT_ERNIE_GETEQUIP = 2;

    /**
     * Prize tables read from the shop file keys ErnieMoneyList, ErnieGetItemList and
     * ErnieGetEquipList.
     */
    private short[] isErnieGetMoneyList, isErnieGetItemList,
            isErnieGetEquipList;

    /**
     * Types whose failure screen returns to the external screen when external text is set.
     */
    private byte[] externalNum = new byte[] { smsAllType[0][0],
            smsAllType[10][0], smsAllType[13][0],
            smsAllType[16][0], smsAllType[17][0],
            smsAllType[18][0], smsAllType[20][0],
            smsAllType[21][0], smsAllType[22][0],
            smsAllType[24][0], smsAllType[25][0],
            smsAllType[26][0], smsAllType[27][0] };

    /**
     * Column 0 of each row equals the row's index, so smsAllType[k][0] is k; this class compares
     * only column 0.
     */
    static final byte smsAllType[][] = {
            { 0, 2, 2, 1 },
            { 1, 3, 3, 0 }, // 道具 购买
            { 2, 4, 4, 0 }, // 装备 购买
            { 3, 13, 13, 2 }, // 战斗经验倍增
            { 4, 14, 10, 5 }, // 战斗掉率倍增
            { 5, 21, 17, 0 },

            { 6, 22, 17, 2 },
            { 7, 23, 17, 5 },
            { 8, 6, 6, 4 }, // 购买银两
            { 9, 24, 17, 5 }, // 天赐
            { 10, 38, 3, 0 }, // 解锁用过的法宝
            { 11, 25, 17, 0 },
            { 12, 26, 17, 1 },
            { 13, 39, 17, 0 }, // 增加可携带的法宝数
            { 14, 27, 17, 0 }, // 物品售价加价

            { 15, 3, 3, 0 }, // 材料 购买

            { 16, 25, 17, 5 },
            { 17, 36, 17, 5 }, // 神功飞行器
            { 18, 11, 11, 5 }, // 免除等级限制
            { 19, 15, 15, 2 },
            { 20, 9, 9, 0 }, // 开通各种存档功能
            { 21, 28, 17, 0 },
            { 22, 1, 1, 3 },
            { 23, 1, 1, 0 },
            { 24, 17, 17, 0 }, // 开启宝箱
            { 25, 10, 17, 5 },
            { 26, 18, 17, 5 },
            { 27, 16, 17, 5 },
            { 28, 17, 17, 5 }, // 一键扩充各种包裹格子数-至最大格子数

    };

    /**
     * Vertical position of the animation, set to y + 80 whenever an action is placed.
     */
    private short avY;

    /**
     * Height reserved for the animation above the description: 56 at construction and 95 once the
     * type-17 animation is loaded.
     */
    private short avH;

    /**
     * Remaining plays of the current animation action before paint moves to the next one.
     */
    private byte playCount;

    private final byte maxPlayCount = 3;
}
