/**
 * 菜单控制器
 */
public final class SystemPanController {


    /**
     * 技能升级指定道具
     */
    static short skillUpItemNum = 65;
    
    /**
     * 虚拟按键事件处理
     * @param gameAction 游戏动作
     */
    public static void keyPressed(int gameAction) {
        // All menu input arrives here as a game action code. SystemPan.opState picks the submenu,
        // and inside each submenu SystemPan.viewTag picks the screen. Both are static fields, so
        // they keep their values between key presses and between openings of the menu. Any
        // exception thrown further down is printed and swallowed. The key press is then lost, and
        // whatever state was changed before the throw stays changed.
        try {
            // closeSystemBoard sets systemPan to null, so a key that arrives after the menu has
            // closed lands here. It puts the game back into walking state instead of touching a
            // missing panel, and it does so before any other check.
            if (SceneCanvas.self.game.systemPan == null) {
                SceneCanvas.self.game.gameState = Game.GAME_WALK;
                return;
            }
            // While the money-buying flag is set, that flow takes every key and the menu below
            // sees none of them. If the flag is set but buymoney is null, the key is simply
            // dropped and the menu does not change.
            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.keyPressed(gameAction);
                }
                return;
            }
            // A menu that exists but is not visible ignores keys entirely and changes no state.
            if (SceneCanvas.self.game.systemPan.visible) {
                //菜单选择状态
                if ((SystemPan.opState == 1)) {
                    if (gameAction == Key.RIGHT_SOFT) {
                        // closeSystemBoard always returns true, so closing the menu with the right
                        // soft key always resumes the event script, with the arguments 0 and 1
                        // passed on unchanged.
                        if (closeSystemBoard()) {
                            SceneCanvas.self.game.eventManager.nextScript(0, 1);
                        }
                    } else if (gameAction == 2) {
                        SceneCanvas.self.game.systemPan.prevChoice();
                    } else if (gameAction == 5) {
                        SceneCanvas.self.game.systemPan.nextChoice();
                    } else if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                        //超值服务
                        if (SceneCanvas.self.game.systemPan.selectedMenu == 5) {
                            if (!Tools.intArrContain(GameData.openViews, 5)) {
                                SceneCanvas.self.showAlert("尚未开启");
                            } else {
                                SceneCanvas.self.game.systemPan.initOtherPan();
                                SystemPan.opState = 10;
                            }
                        } else {
                            // Every other entry, including a selected index of 5 reached by a
                            // different path, goes to chooseMenu. Selection itself is moved by
                            // prevChoice and nextChoice, which are bound to actions 2 and 5.
                            SceneCanvas.self.game.systemPan.chooseMenu();
                        }
                    }
                } //角色界面操作状态
                else if (SystemPan.opState == 2) {
                    if (gameAction == Key.RIGHT_SOFT) {
                        // Leaving the role screen also sets roleIndex back to 0, so the next
                        // submenu opened from the top list starts on the first role of the team
                        // rather than on the role last viewed.
                        SceneCanvas.self.game.systemPan.returnChooseMenu();
                        SystemPan.roleIndex = 0;
                    } else if ((gameAction == 42) || (gameAction == 35)) {
                        // Actions 42 and 35 are the two role-switch keys in every submenu. The raw
                        // action is passed through unchanged, so changeRole can tell the two
                        // directions apart.
                        SceneCanvas.self.game.systemPan.changeRole(gameAction);
                    }
                } //技能操作状态
                else if (SystemPan.opState == 3) {
                    logicOfSkill(gameAction);
                } //物品操作状态
                else if (SystemPan.opState == 5) {
                    logicOfGoods(gameAction);
                } //装备操作状态
                else if (SystemPan.opState == 4) {
                    logicOfEquip(gameAction);
                } //任务操作状态
                else if (SystemPan.opState == 7) {
                    logicOfTask(gameAction);
                } //系统操作状态
                else if (SystemPan.opState == 8) {
                    logicOfSys(gameAction);
                } //神器操作状态
                else if (SystemPan.opState == 6) {
                    logicOfArtifacts(gameAction);
                } else if (SystemPan.opState == 10) {
                    // opState 10 needs the secondary list built at step 46. Without it there is
                    // nothing to select, so every key is ignored until the panel exists.
                    if (SceneCanvas.self.game.systemPan.otherPan == null) {
                        return;
                    }
                    //确定
                    if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
                        // The entry is recognised by its displayed label, not by its index. The
                        // strings compared below must therefore match exactly what otherPan was
                        // filled with, and a label that matches none of the four does nothing.
                        String itemName = SceneCanvas.self.game.systemPan.otherPan.getSelectedItemName();
                        if (itemName.equals("超值服务")) {
                            // Both purchase entries create a fresh SmsPan each time, so no state
                            // is carried over from an earlier visit. buyType 1 goes with the
                            // service menu resource and buyType 2 with the carry-along shop
                            // resource. The game state is switched last, so the board is fully
                            // loaded before it starts receiving input.
                            SceneCanvas.self.game.smsPan = new SmsPan();
                            SceneCanvas.self.game.smsPan.buyType = 1;
                            SceneCanvas.self.game.smsPan.readData(
                                "/bin/smsmenu.txt");
                            SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
                        } else if (itemName.equals("随身商店")) {
                            SceneCanvas.self.game.smsPan = new SmsPan();
                            SceneCanvas.self.game.smsPan.buyType = 2;
                            SceneCanvas.self.game.smsPan.readData(
                                "/bin/buybymoney.txt");
                            SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
                        } else if (itemName.equals("礼包奖励")) {
                            // The gift screen is created and initialised before gameState changes.
                            // The first key or frame handled in GAME_GIFT therefore sees a ready
                            // object.
                            SceneCanvas.self.game.gift = new Gift();
                            SceneCanvas.self.game.gift.init();
                            SceneCanvas.self.game.gameState = Game.GAME_GIFT;
                        } else if (itemName.equals("装备升级")) {
                            // Equipment upgrade is handed to the game with a title string and the
                            // mode value 1. No menu state is reset here, so opState stays 10 while
                            // that screen runs.
                            SceneCanvas.self.game.enterUpEQUIP("升级装备", 1);
                        }
                    } else if (gameAction == 1) {
                        // Actions 1 and 6 move the selection in the secondary list up and down.
                        // The true argument is passed on exactly as the other list panels in this
                        // class receive it.
                        SceneCanvas.self.game.systemPan.otherPan.upItem(true);
                    } else if (gameAction == 6) {
                        SceneCanvas.self.game.systemPan.otherPan.downItem(true);
                    } else if (gameAction == Key.RIGHT_SOFT) {
                        // Going back resets viewTag to 0 along with returning to the top list, so
                        // a stale inner-screen value from another submenu cannot leak into the
                        // next one.
                        SceneCanvas.self.game.systemPan.returnChooseMenu();
                        SystemPan.viewTag = 0;
                    }
                }

            }
        } catch (Exception e) {
            // Only the stack trace is printed. No state is rolled back and the caller is not told
            // that the key failed.
            e.printStackTrace();
        }
    }

    /**关闭菜单
     * @return 关闭控制台
     */
    private static boolean closeSystemBoard() {
        // Every static selection field of SystemPan is reset here. They outlive the panel instance
        // that is dropped further down, and without this the next opening of the menu would start
        // on the old role, item, screen or pop-up list.
        SystemPan.viewTag = 0;
        SystemPan.roles = null;
        SystemPan.roleIndex = 0;
        SystemPan.useItemChooseRoleIndex = 0;
        SystemPan.goodsIndex = 0;
        // The pop-up operation list is cleared together with the other selection state. No
        // half-open action list can then reappear when the menu is opened again.
        SystemPan.recoverOperateListData();
        SystemPan.listPan = null;
        SystemPan.putOnArtifactsChooseRoleIndex = 0;
        // Dropping the panel is what makes the next keyPressed take the null guard at the top and
        // return the game to walking state. It must therefore come after the static fields above
        // are cleared, since those are no longer reachable through a panel afterwards.
        SceneCanvas.self.game.systemPan = null;
        // NPC automatic walking is restarted and the scene is restored only after the menu is
        // gone, so the world resumes from the state it was in when the menu opened.
        SceneCanvas.self.game.startAllNpcAutoWalk();
        SceneCanvas.self.game.returnScene();
        // Number images and the general pool are flushed only when Config.isClearPool is set. The
        // Package cache is cleared on every close, whatever the setting.
        if (Config.isClearPool) {
            MyTools.clearNumImg();
            Pool.clearAll();
        }
        Package.clearCache();

        // No path in this method returns false, so the script-resume call in keyPressed always
        // runs after a close.
        return true;
    }

    /**
     * 技能操作逻辑处理
     * @param gameAction int 游戏动作
     */
    private static void logicOfSkill(int gameAction) {
        // The skill handler has two screens: viewTag 1 is the grid of the current role's skills
        // and viewTag 2 is the detail view of the selected skill. updataOffSet runs on every key
        // before any branching, whichever screen is active.
        MyTools.updataOffSet();
        if (SystemPan.viewTag == 1) { //技能界面
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
              // The detail view is opened only when the current role has a skill array. Clearing
              // noteText and the five Skill text arrays forces the detail text to be rebuilt for
              // the skill now selected, instead of showing the one viewed last time.
              if(( SystemPan.roles[SystemPan.roleIndex].skill) != null){
                  SceneCanvas.self.game.systemPan.noteText = null;
                             Skill.strArr5 = null;
                             Skill.strArr4 = null;
                             Skill.strArr3 = null;
                             Skill.strArr2 = null;
                             Skill.strArr1 = null;
                  SystemPan.viewTag = 2;
              }
                

            } else if (gameAction == Key.RIGHT_SOFT) {
                // Leaving the skill submenu resets roleIndex to 0 and drops both note texts, so
                // the next submenu neither starts on this role nor shows this skill's description.
                SceneCanvas.self.game.systemPan.returnChooseMenu();
                SystemPan.roleIndex = 0;
                SceneCanvas.self.game.systemPan.noteText = null;
                SystemPan.scrollNoteText = null;
            } else if ((gameAction == 1) ||
                       (gameAction == 6) ||
                       (gameAction == 2) ||
                       (gameAction == 5)) {
                if (gameAction == 1) {
                    SceneCanvas.self.game.systemPan.skillPan.upItem(true);
                } else if (gameAction == 6) {
                    SceneCanvas.self.game.systemPan.skillPan.downItem(true);
                } else if (gameAction == 2) {
                    SceneCanvas.self.game.systemPan.skillPan.leftItem(true);
                } else if (gameAction == 5) {
                    SceneCanvas.self.game.systemPan.skillPan.rightItem(true);
                }
                // Any of the four moves can change the selected skill, so the scrolling note text
                // is dropped after each one and rebuilt for the new selection.
                SystemPan.scrollNoteText = null;
            } //角色选择
            else if ((gameAction == 42) || (gameAction == 35)) {
                SceneCanvas.self.game.systemPan.changeRole(gameAction);
                // initSkillPan is called after changeRole so that the grid is rebuilt from the
                // newly selected role's skills rather than from the previous role's.
                SceneCanvas.self.game.systemPan.initSkillPan();
            }
        } else if (SystemPan.viewTag == 2) { //技能信息
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                //升级技能，或在达到等级上限时提升上限
                byte msgShowType = 0;
                byte msgOperateType = 0;
                StringBuffer noteBf = new StringBuffer();
                // Below the level cap, an upgrade costs one unit of the value kept in
                // statusData[28], which is named by MySprite.PR_NAME[12]. For example, with
                // statusData[28] equal to 0 the text ends with the "not enough" clause and is
                // shown as a plain notice with operation 0.
                if (!SystemPan.roles[SystemPan.roleIndex].skill[SceneCanvas.self.game.systemPan.skillPan.selectedIndex].
                    isReachLevelMax()) {
                    noteBf.append("升级“" +
                                  SystemPan.roles[SystemPan.roleIndex].skill[SceneCanvas.self.game.systemPan.skillPan.selectedIndex].sLib +
                                  "”将消耗1个" + MySprite.PR_NAME[12]);
                    if (SystemPan.roles[SystemPan.roleIndex].statusData[28] >= 1) {
                        noteBf.append("，是否升级？");
                        msgShowType = 1;
                        msgOperateType = 7;
                    } else {
                        noteBf.append("，" + MySprite.PR_NAME[12] +
                                      "不够，无法升级！");
                        msgShowType = 0;
                    }
                } else {
                    // At the cap, the skill's number is looked up in the Skill tables. A negative
                    // index means the skill is not found there, and the key is then ignored
                    // without any message.
                    short skillNumberIndex = Skill.getSkNumberIndex(
                            SystemPan.roles[SystemPan.roleIndex].skill[SceneCanvas.self.game.systemPan.skillPan.selectedIndex].number);
                    if (skillNumberIndex < 0) {
                        return;
                    }
                    // A maxLevel strictly greater than Skill.skMaxLvArr for this skill means the
                    // cap has already been raised once, so only "已达最高等级" is reported. An equal or
                    // lower value leads on to the offer to raise the cap using item number
                    // skillUpItemNum.
                    if (SystemPan.roles[SystemPan.roleIndex].skill[SceneCanvas.self.game.systemPan.skillPan.selectedIndex].maxLevel >
                        Skill.skMaxLvArr[skillNumberIndex]) {
                        noteBf.append("已达最高等级！");
                        msgShowType = 0;
                    } else {
                        noteBf.append("该技能已达等级上限，");
                        // If skillUpItemNum is not in the item table, neither inner branch runs.
                        // The message then holds only the "已达等级上限" prefix and is shown with
                        // display type 0 and operation 0.
                        short itemIndex = GameData.getItemNumberIndex(skillUpItemNum);
                        if (itemIndex >= 0) {
                            short itemCount = GameData.getItemCount(skillUpItemNum);
                            if (itemCount > 0) {
                                noteBf.append("提升该技能上限到");
                                // The new cap named in the text depends on the first element of
                                // the skill's type array: 3 gives "24级" and any other value gives
                                // "6级". Only the wording is chosen here, and the actual raise
                                // happens when operation 14 is confirmed.
                                if (Skill.getSkillType(SceneCanvas.self.game.systemPan.skillPan.getSelectedItemId())[0] != 3) {
                                    noteBf.append("6级");
                                } else {
                                    noteBf.append("24级");
                                }
                                noteBf.append("需要消耗<1>" + GameData.itemLib[itemIndex] +
                                              "</>1个（当前有" + itemCount +
                                              "个），是否提升该技能等级上限？");
                                msgShowType = 1;
                                msgOperateType = 14;
                            } else {
                                // With none of the item owned, the offer depends on money. For
                                // example, with a price of 500 and 800 in hand, buying the item is
                                // offered (operation 15). With 300 in hand, buying money is
                                // offered instead (operation 2). The current money is appended in
                                // both cases.
                                noteBf.append("需要消耗<1>" + GameData.itemLib[itemIndex] +
                                              "</>1个（当前有" + itemCount + "个，" +
                                              GameData.itemLib[itemIndex] +
                                              GameData.itemBuyPrice[itemIndex] +
                                              "银两1个），");
                                if (GameData.money >= GameData.itemBuyPrice[itemIndex]) {
                                    noteBf.append("是否购买1个<1>" + GameData.itemLib[itemIndex] +
                                                  "</>？");
                                    msgShowType = 1;
                                    msgOperateType = 15;
                                } else {
                                    noteBf.append("当前银两不够，是否便捷购买银两？");
                                    msgShowType = 1;
                                    msgOperateType = 2;
                                }
                                noteBf.append("（当前有银两" + GameData.money + "）");
                            }
                        }
                    }
                }
                SceneCanvas.self.showMeg(noteBf.toString(), msgShowType,
                                         msgOperateType);
            } else if (gameAction == Key.RIGHT_SOFT) {
                // Going back to the grid resets the three scroll values, so the next detail view
                // starts at the top. It also clears the Skill text arrays so they are rebuilt for
                // whichever skill is opened next.
                SystemPan.viewTag = 1;
                SystemPan.curInfoViewH = 0;
                SystemPan.maxInfoH = 0;
                SystemPan.offInfoY = 0;
                Skill.strArr5 = null;
                Skill.strArr4 = null;
                Skill.strArr3 = null;
                Skill.strArr2 = null;
                Skill.strArr1 = null;
            } else if ((gameAction == 1) ||
                       (gameAction == 6)) {
                // In the detail view only up and down scroll the text, and upDownOfInfoPos
                // receives the raw action to pick the direction. Left and right do nothing here.
                SystemPan.upDownOfInfoPos(gameAction);
            }
        }
    }

    /**
     * 装备操作逻辑处理
     * @param gameAction int 游戏动作
     */
    private static void logicOfEquip(int gameAction) {
        // Equipment input has two layers. While operateItemArr is non-null, a pop-up action list
        // is open and takes every key whatever viewTag is. Otherwise viewTag 3 is the list of worn
        // slots, 5 is the bag list for the current slot, and 4 and 6 are the info screens reached
        // from 3 and 5. updataOffSet runs first on every key.
        MyTools.updataOffSet();
        if (SystemPan.operateItemArr != null) {
            //选择查看
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                if (SystemPan.viewTag == 3) {
                    // The chosen action is recognised by its label text at operateChoosedIndex, so
                    // these strings must match the arrays built further down for the worn slot and
                    // the bag list.
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals(
                            "信息")) {
                        SceneCanvas.self.game.systemPan.noteText = null;
                        SystemPan.scrollNoteText = null;
                        // Info for a worn item is viewTag 4. noteText is dropped so that the text
                        // is built fresh for this item and not reused from the previous one.
                        SystemPan.viewTag = 4;
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("脱下")) {
                        SceneCanvas.self.game.systemPan.unloadEquip();
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("换装")) {
                        // The bag list for the current slot, equipIndex, is rebuilt before its
                        // size is checked, so an empty result really means nothing of that slot
                        // type is in the bag. The alert then names the slot type from
                        // Equip.equipTypeNames.
                        SceneCanvas.self.game.systemPan.initBagEquipPan();
                        if (SceneCanvas.self.game.systemPan.bagEquipPans[
                                SceneCanvas.self.game.systemPan.equipIndex].
                            getSize() > 0) {
                            SceneCanvas.self.game.systemPan.noteText = null;
                            SystemPan.viewTag = 5;
                            SceneCanvas.self.game.systemPan.bagEquipPans[
                                    SceneCanvas.self.game.systemPan.equipIndex].
                                    showSelect = true;
                        } else {
                            SceneCanvas.self.showAlert("包中无" +
                                                       Equip.equipTypeNames[
                                                       SceneCanvas.self.game.
                                                       systemPan.equipIndex],
                                                       true);
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("丢弃")) {
                        String note = "是否丢弃该装备？";
                        // Discarding only asks for confirmation here, with operation type 6. The
                        // item is removed when that prompt is accepted. The bag-side discard below
                        // uses the same type.
                        SceneCanvas.self.showMeg(note,
                                                 (byte) 1,
                                                 6);
                    }
                } else if (SystemPan.viewTag == 5) {
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals(
                            "信息")) {
                        SceneCanvas.self.game.systemPan.noteText = null;
                        SystemPan.scrollNoteText = null;
                        SystemPan.viewTag = 6;
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("穿上")) {
                        // canUseOfEquip decides whether the role may wear the bag item. On success
                        // the item is swapped in, the view returns to the worn slots and the bag
                        // selection highlight is turned off. Without that, the bag list would
                        // still look selected in viewTag 3.
                        if (SceneCanvas.self.game.systemPan.
                            canUseOfEquip()) {
                            SceneCanvas.self.game.systemPan.replaceEquipOfSms();
                            SystemPan.viewTag = 3;
                            SceneCanvas.self.game.systemPan.bagEquipPans[
                                    SceneCanvas.self.game.systemPan.equipIndex].
                                    showSelect = false;
                            SystemPan.scrollNoteText = null;
                        } else { //能力不够，无法装备
                            // When the role lacks the ability, one stored forced-equip charge is
                            // offered if SmsPan.force_use_equip is above 0 (operation 4).
                            // Otherwise the purchase prompt for entry 21 of smsAllType is opened,
                            // with the extra argument 0.
                            if (SmsPan.force_use_equip > 0) {
                                String note = "能力不够，您目前有" +
                                              SmsPan.force_use_equip +
                                              "次强行装备的机会，是否使用1次机会穿上该装备？";
                                SceneCanvas.self.showMeg(note,
                                    (byte) 1,
                                    4);
                            } else {
                                SceneCanvas.self.game.externalSms(SmsPan.
                                        smsAllType[21][0],
                                        "抱歉，能力不够，您目前没有强行装备的机会，本次购买您将获得3次强行装备的机会，是否购买？",
                                        0);
                            }
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("丢弃")) {
                        String note = "是否丢弃该装备？";
                        SceneCanvas.self.showMeg(note,
                                                 (byte) 1,
                                                 6);
                    }
                }
                // The pop-up is closed after every confirm, whether or not a label matched. Each
                // action list is therefore used once, while any prompt or alert opened above stays
                // on screen on its own.
                SystemPan.recoverOperateListData();
            } //退出
            else if (gameAction == Key.RIGHT_SOFT) {
                SystemPan.recoverOperateListData();
            } else if (gameAction == 1) {
                // Moving in the pop-up wraps around. With three entries, up from index 0 goes to 2
                // and down from index 2 goes back to 0. The cast is safe only while the list is
                // shorter than 128 entries.
                SystemPan.operateChoosedIndex--;
                if (SystemPan.operateChoosedIndex < 0) {
                    SystemPan.operateChoosedIndex = (byte) (SystemPan.
                            operateItemArr.
                            length - 1);
                }
            } else if (gameAction == 6) {
                SystemPan.operateChoosedIndex++;
                if (SystemPan.operateChoosedIndex >
                    (SystemPan.operateItemArr.length - 1)) {
                    SystemPan.operateChoosedIndex = 0;
                }
            }
        } else if (SystemPan.viewTag == 3) { //转入到身上的装备
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // A slot that is null, or that holds an equip with number 0 or less, is treated as
                // empty. The pop-up is skipped and the view goes straight to the bag list, exactly
                // as "换装" does. Only a slot with a positive number gets the "信息/脱下/丢弃" list.
                if (SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.
                                                               game.systemPan.
                                                               equipIndex] !=
                    null) {
                    if (SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.
                                                                   game.
                                                                   systemPan.
                                                                   equipIndex].
                        number > 0) { //身上有装备
                        SystemPan.operateItemArr = new String[] {
                                                   "信息", "脱下", "丢弃"};
                        SystemPan.operateChoosedIndex = 0;
                    } else { //身上无装备
                        SceneCanvas.self.game.systemPan.initBagEquipPan();
                        if (SceneCanvas.self.game.systemPan.bagEquipPans[
                                SceneCanvas.self.game.systemPan.equipIndex].
                            getSize() > 0) {
                            SceneCanvas.self.game.systemPan.noteText = null;
                            SystemPan.viewTag = 5;
                            SceneCanvas.self.game.systemPan.bagEquipPans[
                                    SceneCanvas.self.game.systemPan.equipIndex].
                                    showSelect = true;
                            SystemPan.scrollNoteText = null;
                        } else {
                            SceneCanvas.self.showAlert("包中无" +
                                                       Equip.equipTypeNames[
                                                       SceneCanvas.self.game.
                                                       systemPan.equipIndex],
                                                       true);
                        }
                    }
                } else {
                    // The null-slot case repeats the empty-slot path, so both kinds of empty slot
                    // behave the same. A change to one branch should be mirrored in the other.
                    SceneCanvas.self.game.systemPan.initBagEquipPan();
                    if (SceneCanvas.self.game.systemPan.bagEquipPans[
                            SceneCanvas.self.game.systemPan.equipIndex].
                        getSize() > 0) {
                        SceneCanvas.self.game.systemPan.noteText = null;
                        SystemPan.viewTag = 5;
                        SceneCanvas.self.game.systemPan.bagEquipPans[
                                SceneCanvas.self.game.systemPan.equipIndex].
                                showSelect = true;
                        SystemPan.scrollNoteText = null;
                    } else {
                        SceneCanvas.self.showAlert("包中无" +
                                                   Equip.equipTypeNames[
                                                           SceneCanvas.self.game.
                                                           systemPan.equipIndex],
                                                   true);
                    }
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                // Leaving the equipment submenu resets the role, the slot index, the note texts
                // and any pop-up list. The next visit therefore opens on the first role's first
                // slot.
                SceneCanvas.self.game.systemPan.returnChooseMenu();
                SystemPan.roleIndex = 0;
                SceneCanvas.self.game.systemPan.equipIndex = 0;
                SceneCanvas.self.game.systemPan.noteText = null;
                SystemPan.recoverOperateListData();
                SystemPan.scrollNoteText = null;
            } else if (gameAction == 1) {
                // Up walks curEquipPosIndex through the rows of curEquipDrawPos with wraparound.
                // equipIndex is then taken from column 0 of that row, so drawing order and slot
                // index can differ. For example, if row 1 holds slot 0, moving to row 1 selects
                // slot 0. The bag list is rebuilt for the new slot.
                if (SceneCanvas.self.game.systemPan.curEquipPosIndex > 0) {
                    SceneCanvas.self.game.systemPan.curEquipPosIndex--;
                } else {
                    SceneCanvas.self.game.systemPan.curEquipPosIndex = (byte) (
                            SceneCanvas.self.game.systemPan.curEquipDrawPos.
                            length - 1);
                }
                SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipDrawPos[SceneCanvas.self.game.systemPan.curEquipPosIndex][0];
                SystemPan.scrollNoteText = null;
                SceneCanvas.self.game.systemPan.initBagEquipPan();
            } //向箭头下方移动
            else if (gameAction == 6) {
                // Down is the mirror of up: from the last row it wraps back to row 0, and then it
                // updates equipIndex and the bag list in the same way.
                if (SceneCanvas.self.game.systemPan.curEquipPosIndex <
                    (SceneCanvas.self.game.systemPan.curEquipDrawPos.length - 1)) {
                    SceneCanvas.self.game.systemPan.curEquipPosIndex++;
                } else {
                    SceneCanvas.self.game.systemPan.curEquipPosIndex = 0;
                }
                SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipDrawPos[SceneCanvas.self.game.systemPan.curEquipPosIndex][0];
                SystemPan.scrollNoteText = null;
                SceneCanvas.self.game.systemPan.initBagEquipPan();
            } //转入包中装备
            else if ((gameAction == 2) ||
                     (gameAction == 5)) {
                // Left and right switch from the worn slots to the bag list only when the bag
                // holds something for this slot. Otherwise the key does nothing and no alert is
                // shown.
                if (SceneCanvas.self.game.systemPan.bagEquipPans[
                        SceneCanvas.self.game.systemPan.equipIndex].getSize() >
                    0) {
                    SystemPan.viewTag = 5;
                    SceneCanvas.self.game.systemPan.bagEquipPans[
                            SceneCanvas.self.game.systemPan.equipIndex].
                            showSelect = true;
                    SystemPan.scrollNoteText = null;
                }
            }
            //角色选择
            else if ((gameAction == 42) || (gameAction == 35)) {
                SceneCanvas.self.game.systemPan.changeRole(gameAction);
                // After a role change the worn-equipment panel is rebuilt, so the slots shown
                // belong to the new role.
                SceneCanvas.self.game.systemPan.initCurEquipPan();
            }
        } else if ((SystemPan.viewTag == 4) ||
                   (SystemPan.viewTag == 6)) { //转入到装备信息
            // The right soft key returns to whichever list the info screen was opened from, 3 or
            // 5. Every other key pages the note text, once it has been built.
            if (gameAction == Key.RIGHT_SOFT) {
                if (SystemPan.viewTag == 4) {
                    SystemPan.viewTag = 3; //回到身上装备
                } else {
                    SystemPan.viewTag = 5; //回到包中物品
                }
            } else {
                if (SceneCanvas.self.game.systemPan.noteText != null) {
                    SceneCanvas.self.game.systemPan.noteText.upDownByPage(
                            gameAction);
                }
            }
        } else if (SystemPan.viewTag == 5) {
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // Confirm in the bag list opens the "穿上/信息/丢弃" pop-up only when the list holds at
                // least one item. An empty list leaves operateItemArr null, so nothing opens.
                if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.
                        systemPan.equipIndex].getSize() > 0) {
                    SystemPan.operateItemArr = new String[] {
                                               "穿上", "信息", "丢弃"};
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                // The right soft key leaves the whole equipment submenu from the bag list as well,
                // with the same resets as from the worn view. The one exception is the bag
                // highlight flag, which is left as it is.
                SceneCanvas.self.game.systemPan.returnChooseMenu();
                SystemPan.roleIndex = 0;
                SceneCanvas.self.game.systemPan.equipIndex = 0;
                SceneCanvas.self.game.systemPan.noteText = null;
                SystemPan.recoverOperateListData();
            } else if (gameAction == 1) {
                // Each move in the bag list drops noteText, so the info for the newly selected
                // item is built fresh.
                SceneCanvas.self.game.systemPan.noteText = null;
                SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.
                        systemPan.equipIndex].upItem(true);
            } else if (gameAction == 6) {
                SceneCanvas.self.game.systemPan.noteText = null;
                SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.
                        systemPan.equipIndex].downItem(true);
            } //回到身上装备
            else if ((gameAction == 2) || (gameAction == 5)) {
                // Left and right return to the worn slots and turn the bag highlight off, the same
                // way a successful put-on does.
                SystemPan.viewTag = 3;
                SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.
                        systemPan.equipIndex].showSelect = false;
                SystemPan.scrollNoteText = null;
            }
        }
    }

    /**
     * 系统设置操作逻辑处理
     * @param gameAction int 游戏动作
     */
    private static void logicOfSys(int gameAction) {
        // The whole system handler does nothing unless listPan exists and holds entries. Its
        // screens are viewTag 16 for the main list, 19 for saving, 20 for loading, 17 for
        // settings, 18 for the help topics and 21 for a help text.
        if (SystemPan.listPan != null && SystemPan.listPan.getSize() > 0) {
            if (SystemPan.viewTag == 16) { //选择菜单
                if ((gameAction == Key.LEFT_SOFT) ||
                    (gameAction == 8)) {
                    // Entries are recognised by their label text from listPan, so renaming a label
                    // in the menu data disables its branch.
                    if (SystemPan.listPan.getSelectedItemName().equals("储存记录")) {
                        // Save-slot information is loaded lazily: updateRmsInfo runs only while
                        // thumbRgb is still null. Both save and load start on slot 0.
                        if (GameData.thumbRgb == null) {
                            GameData.updateRmsInfo();
                        }
                        SceneCanvas.self.game.systemPan.saveIndex = 0;
                        SystemPan.viewTag = 19;
                    } else if (SystemPan.listPan.getSelectedItemName().equals(
                            "读取记录")) {
                        if (GameData.thumbRgb == null) {
                            GameData.updateRmsInfo();
                        }
                        SceneCanvas.self.game.systemPan.saveIndex = 0;
                        SystemPan.viewTag = 20;
                    } else if (SystemPan.listPan.getSelectedItemName().equals(
                            "游戏设置")) {
                        SystemPan.viewTag = 17;
                    } else if (SystemPan.listPan.getSelectedItemName().equals(
                            "游戏帮助")) {
                        SceneCanvas.self.game.systemPan.readHelpData();
                        SystemPan.viewTag = 18;
                    } else if (SystemPan.listPan.getSelectedItemName().equals(
                            "返回标题")) {
                        // Game data is cleared before going back to the title. When
                        // Config.moreSleep is set, the code also asks for garbage collection and
                        // pauses 200 ms, and an interrupt during that pause is ignored. The music
                        // is stopped before the title menu is shown.
                        GameData.clearAllData();
                        if(Config.moreSleep){
                            try {
                                //强制释放内存、
                                System.gc();
                                Thread.sleep(200);
                            } catch (InterruptedException ex) {
                            }
                        }
                        Main.self.stopMusic();
                        Main.self.showMenu();
                    }
                } else if (gameAction == 1) {
                    SystemPan.listPan.upItem(true);
                } else if (gameAction == 6) {
                    SystemPan.listPan.downItem(true);
                } else if (gameAction == Key.RIGHT_SOFT) {
                    // The right soft key leaves the submenu and drops listPan. Until the list is
                    // built again, the guard at the top of this handler ignores every key.
                    SceneCanvas.self.game.systemPan.returnChooseMenu();
                    SystemPan.viewTag = 0;
                    SystemPan.listPan = null;
                }
            } else if ((SystemPan.viewTag == 20) ||
                       (SystemPan.viewTag == 19)) { //读、写档
                if ((gameAction == Key.LEFT_SOFT) ||
                    (gameAction == 8)) {
                    byte saveIndex = SceneCanvas.self.game.systemPan.saveIndex;
                    if (SystemPan.viewTag == 19) { //保存
                        // Slot 0 can always be written. Higher slots need SmsPan.buy_save, and
                        // without it the purchase prompt for entry 20 is shown instead. The
                        // success message counts slots from 1: saving to index 2 reports "第 3
                        // 个记录".
                        if (SmsPan.buy_save || saveIndex <= 0) {
                            GameData.save(saveIndex);
                            String note = "存储完成，已保存到第 " + (saveIndex + 1) +
                                          " 个记录，谢谢支持！";
                            SceneCanvas.self.showMeg(note,
                                                     (byte) 0,
                                                     0);
                        } else {
                            SceneCanvas.self.game.externalSms(SmsPan.
                                    smsAllType[20][0],
                                    "该存档为附加存档，是否开通使用附加存档？");
                        }
                    } else { //读档
                        // Loading needs a non-null rmsInfo entry for the slot. Game data is then
                        // cleared, the continue flag and slot index are set on Main, and
                        // continueGame is called in that order, so the reload sees an empty state.
                        // An empty slot only shows an alert.
                        if ((GameData.rmsInfo != null) &&
                            (GameData.rmsInfo[saveIndex] != null)) {
                            GameData.clearAllData();
                            Main.self.iscontinueGame = true;
                            Main.self.loadIndex = saveIndex;
                            Main.self.continueGame();
                        } else {
                            SceneCanvas.self.showAlert("没有存档数据", true);
                        }
                    }
                } else if (gameAction == 1) {
                    // Slot selection wraps over the length of rmsStoreNames. With three names, up
                    // from 0 goes to 2 and down from 2 goes to 0. rmsInfo is indexed with the same
                    // saveIndex, so it has to cover that range.
                    if (SceneCanvas.self.game.systemPan.saveIndex > 0) {
                        SceneCanvas.self.game.systemPan.saveIndex--;
                    } else {
                        SceneCanvas.self.game.systemPan.saveIndex = (byte) (
                                GameData.rmsStoreNames.length - 1);
                    }
                } else if (gameAction == 6) {
                    if (SceneCanvas.self.game.systemPan.saveIndex <
                        (GameData.rmsStoreNames.length - 1)) {
                        SceneCanvas.self.game.systemPan.saveIndex++;
                    } else {
                        SceneCanvas.self.game.systemPan.saveIndex = 0;
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    // Save and load never replace listPan, so going back to the main list needs no
                    // rebuild. The help screen does replace it, which is why its back path calls
                    // initSelecteList with setupMenu.
                    SystemPan.viewTag = 16;
                }
            } else if (SystemPan.viewTag == 18) { //帮助信息
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    // Up and down in view 18 move listPan, so in this view listPan is the list of
                    // help topics. Confirm opens the text of the selected topic as view 21.
                    SystemPan.viewTag = 21;
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.initSelecteList(SceneCanvas.self.game.systemPan.setupMenu,
                                              true, true);
                    SystemPan.viewTag = 16;
                } else if (gameAction == 1) {
                    SystemPan.listPan.upItem(true);
                } else if (gameAction == 6) {
                    SystemPan.listPan.downItem(true);
                }
            } //说明详情
            else if (SystemPan.viewTag == 21) {
                // Back from a help text drops helpText, so the next topic builds its own. Any
                // other key pages the text, once it has been built.
                if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.viewTag = 18;
                    SceneCanvas.self.game.systemPan.helpText = null;
                } else {
                    if (SceneCanvas.self.game.systemPan.helpText != null) {
                        SceneCanvas.self.game.systemPan.helpText.upDownByPage(
                                gameAction);
                    }
                }
            } //游戏设置
            else if (SystemPan.viewTag == 17) {
                // The settings screen passes every key except the right soft key to
                // Menu.logicOfSetMusic. Leaving clears Menu.curH and Menu.objH so they start fresh
                // on the next visit.
                if (gameAction == Key.RIGHT_SOFT) { //退出
                    SystemPan.viewTag = 16;
                    Menu.curH = null;
                    Menu.objH = null;
                } else {
                    Menu.logicOfSetMusic(gameAction);
                }
            }

        }
    }


    /**
     * 神器逻辑处理
     * @param gameAction int
     */
    private static void logicOfArtifacts(int gameAction) {
        // Without an artifact table, every key is ignored. viewTag 22 is the artifact list and
        // viewTag 23 is the choice of role to attach the selected artifact to.
        if (GameData.artifacts == null) {
            return;
        }
        if (SystemPan.viewTag == 22) { //神器列表
            //确定
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // Confirm on an empty table entry, or on one whose getType is null, does nothing.
                // getType is read further down for entries that are not owned.
                if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                    artifactsPans.selectedIndex] != null) {
                    if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                        artifactsPans.selectedIndex].getType == null) {
                        return;
                    }
                    //已经获取
                    if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                        artifactsPans.selectedIndex].isHave) {
                        SystemPan.recoverOperateListData();
                        //已经附加到角色上
                        if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                            artifactsPans.selectedIndex].roleId > 0) {
                            GameData.artifacts[SceneCanvas.self.game.systemPan.
                                artifactsPans.selectedIndex].roleId = 0;
                            SceneCanvas.self.game.systemPan.artifactNote1 = null;
                            GameData.updateRoleData(GameData.teamRoles);
                        } else {
                            //此神器能够附体或者升级
                            if (GameData.artifacts[SceneCanvas.self.game.
                                systemPan.artifactsPans.selectedIndex].
                                curFunctions != null) {
                                SystemPan.putOnArtifactsChooseRoleIndex = 0;
                                SceneCanvas.self.game.systemPan.
                                        loadRolePutOnArtifactImg();
                                SystemPan.viewTag = 23;
                                SystemPan.scrollNoteText = null;
                            } else {
                                String note = "此神器不能附体，也不能升级";
                                SceneCanvas.self.showMeg(note,
                                        (byte) 0,
                                        0);
                            }
                        }
                    } //没有获取
                    else {
                        // For an artifact not yet owned, getType[0] is the way to obtain it: 1
                        // opens purchase entry 10, 2 costs money given in getType[1], and 3 and 4
                        // only show notices. Any other value does nothing. For example, with a
                        // cost of 800 and 1000 in hand, operation 9 is offered; with 500 in hand,
                        // buying money is offered (operation 2).
                        short mode = GameData.artifacts[SceneCanvas.self.game.
                                     systemPan.artifactsPans.selectedIndex].
                                     getType[0];
                        if (mode == 1) {
                            String note = "该神器尚未获取，是否获取？";
                            SceneCanvas.self.game.externalSms(SmsPan.
                                    smsAllType[10][0], note);
                            SystemPan.scrollNoteText = null;
                        } else if (mode == 2) {
                            short useMoney = GameData.artifacts[
                                             SceneCanvas.self.game.systemPan.
                                             artifactsPans.selectedIndex].
                                             getType[1];
                            StringBuffer bf = new StringBuffer();
                            bf.append("获取此神器需要银两").append(useMoney);
                            if (useMoney <= GameData.money) {
                                bf.append("，当前拥有银两").append(GameData.money).
                                        append("，是否获取？");
                                SceneCanvas.self.showMeg(bf.toString(),
                                        (byte) 1,
                                        9);
                            } else {
                                bf.append("，当前银两不够，是否便捷购买银两？（当前拥有银两").append(GameData.money).
                                        append("）");
                                SceneCanvas.self.showMeg(bf.toString(),
                                        (byte) 1,
                                        2);
                            }
                        } else if (mode == 3) {
                            String note = "此神器将在某神秘宝箱中获取";
                            SceneCanvas.self.showMeg(note,
                                                     (byte) 0,
                                                     0);
                        } else if (mode == 4) {
                            String note = "此神器将在后续剧情中获取";
                            SceneCanvas.self.showMeg(note,
                                                     (byte) 0,
                                                     0);
                        }
                    }
                }
            } //退出
            else if (gameAction == Key.RIGHT_SOFT) {
                // With a pop-up open, the right soft key closes only the pop-up. Otherwise it
                // leaves the submenu, clears the notes and move points and, only when
                // Config.isClearPool is set, empties MyTools.hashtable.
                if(SystemPan.operateItemArr != null){
                    SystemPan.recoverOperateListData();
                    return;
                }
                SceneCanvas.self.game.systemPan.returnChooseMenu();
                SystemPan.viewTag = 0;
                SceneCanvas.self.game.systemPan.noteText = null;
                SceneCanvas.self.game.systemPan.artifactNote1 = null;
                Game.clearMovePoint();
                if (Config.isClearPool) {
                    MyTools.hashtable.clear();
                }
            } //上下移动
            else if ((gameAction == 1) ||
                     (gameAction == 6)) {
                // Moving in the list drops both notes and loads the image of the newly selected
                // artifact. The display then never pairs one artifact's picture with another's
                // text.
                SceneCanvas.self.game.systemPan.noteText = null;
                if (gameAction == 1) {
                    SceneCanvas.self.game.systemPan.artifactsPans.upItem(true);
                } else {
                    SceneCanvas.self.game.systemPan.artifactsPans.downItem(true);
                }
                SceneCanvas.self.game.systemPan.loadCurArtifactImg();
                SceneCanvas.self.game.systemPan.artifactNote1 = null;
            }
        } else if (SystemPan.viewTag == 23) {
            //确定对该神器附体的角色
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                //已经附体到一个角色上了
                if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                    artifactsPans.selectedIndex] != null && GameData.artifacts[
                                                                    SceneCanvas.
                                                                    self.game.
                                                                    systemPan.
                                                                    artifactsPans.
                                                                    selectedIndex].
                                                                    isHave &&
                    GameData.artifacts[SceneCanvas.self.game.systemPan.
                                               artifactsPans.selectedIndex].
                                               roleId > 0) {
                    // The holder's name is found by matching roleId against the team's ids. If no
                    // member matches, the name stays empty and the message reads without a name.
                    // Either way the attach is refused.
                    String roleName = "";
                    for (byte i = 0; i < GameData.teamRoles.length; i++) {
                        if (GameData.teamRoles[i].id ==
                            GameData.artifacts[SceneCanvas.self.game.systemPan.
                                               artifactsPans.selectedIndex].
                            roleId) {
                            roleName = GameData.teamRoles[i].name;
                            break;
                        }
                    }
                    String note = "该神器已经附在" + roleName + "身上了！";
                    SceneCanvas.self.showMeg(note,
                                             (byte) 0,
                                             0);
                    return;
                } else if (SceneCanvas.self.game.systemPan.
                           rolePutOnArtifactsNum != null) {
                    // The limit compares the length of rolePutOnArtifactsNum with
                    // Artifacts.artifactsCountOfRole. For example, with a limit of 1 and one
                    // artifact already attached, unlocking a second one is offered through
                    // purchase entry 13. Once the limit is 2 or more, only a notice is shown.
                    if (SceneCanvas.self.game.systemPan.
                        rolePutOnArtifactsNum.length >=
                        Artifacts.artifactsCountOfRole) {
                        //开启第二个附体
                        if (Artifacts.artifactsCountOfRole < 2) {
                            String note = "抱歉，当前每个人只能附" +
                                          Artifacts.artifactsCountOfRole +
                                          "件神器，是否开启附另1件神器？";
                            SceneCanvas.self.game.externalSms(SmsPan.
                                    smsAllType[13][0], note);
                        } else {
                            String note = "抱歉，当前每个人只能附" +
                                          Artifacts.artifactsCountOfRole +
                                          "件神器";
                            SceneCanvas.self.showMeg(note,
                                                     (byte) 0,
                                                     0);
                        }
                        return;
                    }
                }
                if (GameData.artifacts[SceneCanvas.self.game.systemPan.
                    artifactsPans.selectedIndex] != null && GameData.artifacts[
                                                                    SceneCanvas.
                                                                    self.game.
                                                                    systemPan.
                                                                    artifactsPans.
                                                                    selectedIndex].
                                                                    isHave) {
                    // Attaching stores the chosen role's id, cast to a byte, as the artifact's
                    // roleId. It then reloads the role images and drops the note, so the screen
                    // shows the new attachment at once.
                    GameData.artifacts[SceneCanvas.self.game.systemPan.
                                      artifactsPans.selectedIndex].roleId =
                            (byte)SystemPan.roles[SystemPan.
                            putOnArtifactsChooseRoleIndex].id;
                    SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
                    SceneCanvas.self.game.systemPan.artifactNote1 = null;
                }
            } //返回
            else if (gameAction == Key.RIGHT_SOFT) {
                // Going back to the list resets the chosen role and drops the role image and count
                // arrays. The chooser loads them again the next time it opens.
                SystemPan.viewTag = 22;
                SystemPan.putOnArtifactsChooseRoleIndex = 0;
                SceneCanvas.self.game.systemPan.rolePutOnArtifactsImg = null;
                SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum = null;
            } //切换角色
            else if ((gameAction == 42) ||
                     (gameAction == 35)) {
                // Action 42 steps back and 35 steps forward through the roles, with wraparound.
                // With three roles, 42 from index 0 goes to 2. The images are reloaded for the new
                // role after every step.
                if (gameAction == 42) {
                    if (SystemPan.putOnArtifactsChooseRoleIndex > 0) {
                        SystemPan.putOnArtifactsChooseRoleIndex--;
                    } else {
                        SystemPan.putOnArtifactsChooseRoleIndex = (byte) (
                                SystemPan.roles.length - 1);
                    }
                } else {
                    if (SystemPan.putOnArtifactsChooseRoleIndex <
                        (SystemPan.roles.length - 1)) {
                        SystemPan.putOnArtifactsChooseRoleIndex++;
                    } else {
                        SystemPan.putOnArtifactsChooseRoleIndex = 0;
                    }
                }
                SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
            }
        }
    }

    /**
     * 物品操作逻辑处理
     * @param gameAction int 游戏动作
     */
    private static void logicOfGoods(int gameAction) {
        // Goods input has two layers, like the equipment handler. A non-null operateItemArr means
        // a pop-up list owns the keys. Otherwise viewTag 7 is the category tabs, 9 items, 8 bag
        // equipment, 10 materials, 11 special items, 12 the choice of who wears a bag item, and 13
        // the choice of who receives a used item.
        MyTools.updataOffSet();
        if (SystemPan.operateItemArr != null) {
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                if (SystemPan.viewTag == 8) { //包中装备操作
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals(
                            "装备")) { //转入目标角色选择（从包中穿上）
                        // Equipping from the bag targets one role, starting from
                        // lastUseObjectIndex. The chooser cursor is reset before viewTag 12 is
                        // entered.
                        SceneCanvas.self.game.systemPan.targetRoleIndex =
                                new byte[] {
                                SystemPan.lastUseObjectIndex};
                        SystemPan.useItemChooseRoleIndex = 0;
                        SystemPan.viewTag = 12;
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("丢弃")) {
                        String note = "是否丢弃该装备？";
                        SceneCanvas.self.showMeg(note,
                                                 (byte) 1,
                                                 3);
                    }
                } else if (SystemPan.viewTag == 9) { //道具信息
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals(
                            "使用")) {
                        //有目标需要选择
                        short itemNumberIndex = GameData.getItemNumberIndex(
                                SceneCanvas.self.game.systemPan.itemPans.
                                getSelectedItemId());
                        // The targets of a used item depend on its type and range. Type 1 with
                        // range 1, and type 2, target the single last-used role. Type 1 with any
                        // other range targets every role; for example, four roles give {0,1,2,3}.
                        // Any other type keeps the previous targetRoleIndex. An item not found in
                        // the table leaves the view unchanged.
                        if (itemNumberIndex >= 0) {
                            byte itemType = GameData.itemType[itemNumberIndex];
                            if (itemType == 1) {
                                if (GameData.itemRange[itemNumberIndex] == 1) {
                                    SceneCanvas.self.game.systemPan.targetRoleIndex =
                                            new byte[] {
                                            SystemPan.lastUseObjectIndex};
                                } else {
                                    SceneCanvas.self.game.systemPan.
                                            targetRoleIndex = new byte[
                                            SystemPan.roles.length];
                                    for (int i = 0;
                                         i <
                                         SceneCanvas.self.game.systemPan.
                                         targetRoleIndex.length;
                                         i++) {
                                        SceneCanvas.self.game.systemPan.
                                                targetRoleIndex[i] = (byte)i;
                                    }

                                }
                            } else if (itemType == 2) {
                                SceneCanvas.self.game.systemPan.targetRoleIndex =
                                        new byte[] {
                                        SystemPan.lastUseObjectIndex};
                            }
                            SystemPan.useItemChooseRoleIndex = 0;
                            SystemPan.viewTag = 13;
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.
                               operateChoosedIndex].
                               equals("丢弃")) {
                        String note = "是否丢弃该道具？";
                        SceneCanvas.self.showMeg(note,
                                                 (byte) 1,
                                                 3);
                    }
                } else if (SystemPan.viewTag == 10) { //材料信息
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals(
                            "丢弃")) {
                        String note = "是否丢弃该材料？";
                        SceneCanvas.self.showMeg(note,
                                                 (byte) 1,
                                                 3);
                    }
                }
                // As in the equipment handler, the pop-up is closed after every confirm, matched
                // or not.
                SystemPan.recoverOperateListData();
            } //退出
            else if (gameAction == Key.RIGHT_SOFT) {
                SystemPan.recoverOperateListData();
            } else if (gameAction == 1) {
                SystemPan.operateChoosedIndex--;
                if (SystemPan.operateChoosedIndex < 0) {
                    SystemPan.operateChoosedIndex = (byte) (SystemPan.
                            operateItemArr.length - 1);
                }
            } else if (gameAction == 6) {
                SystemPan.operateChoosedIndex++;
                if (SystemPan.operateChoosedIndex >
                    (SystemPan.operateItemArr.length - 1)) {
                    SystemPan.operateChoosedIndex = 0;
                }
            }
        } else {
            //转入左侧列表
            if (SystemPan.viewTag == 7) {
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    // goodsTypeChooseIndex values 0 to 3 pick the item, equipment, material and
                    // special panels. A panel is entered only when it holds entries, and
                    // goodsIndex is set to its current selection so that the two agree from the
                    // first frame.
                    if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == 0) { //道具
                        if (SceneCanvas.self.game.systemPan.itemPans.getSize() >
                            0) {
                            SystemPan.goodsIndex = SceneCanvas.self.game.
                                                   systemPan.itemPans.
                                                   selectedIndex;
                            SceneCanvas.self.game.systemPan.itemPans.showSelect =
                                    true;
                            SystemPan.viewTag = 9;
                        } else {
                            SceneCanvas.self.showAlert("包中无道具", true);
                        }
                    } else if (SceneCanvas.self.game.systemPan.
                               goodsTypeChooseIndex == 1) { //装备
                        if (SceneCanvas.self.game.systemPan.goodsEquipPans.
                            getSize() > 0) {
                            SystemPan.goodsIndex = SceneCanvas.self.game.
                                                   systemPan.goodsEquipPans.
                                                   selectedIndex;
                            SceneCanvas.self.game.systemPan.goodsEquipPans.
                                    showSelect = true;
                            SystemPan.viewTag = 8;
                        } else {
                            SceneCanvas.self.showAlert("包中无装备", true);
                        }
                    } else if (SceneCanvas.self.game.systemPan.
                               goodsTypeChooseIndex == 2) { //材料
                        if (SceneCanvas.self.game.systemPan.matPans.getSize() >
                            0) {
                            SystemPan.goodsIndex = SceneCanvas.self.game.
                                                   systemPan.matPans.
                                                   selectedIndex;
                            SceneCanvas.self.game.systemPan.matPans.showSelect =
                                    true;
                            SystemPan.viewTag = 10;
                        } else {
                            SceneCanvas.self.showAlert("包中无材料", true);
                        }
                    } else if (SceneCanvas.self.game.systemPan.
                               goodsTypeChooseIndex == 3) { //特殊
                        if (SceneCanvas.self.game.systemPan.specialPans.
                            getSize() > 0) {
                            SystemPan.goodsIndex = SceneCanvas.self.game.
                                                   systemPan.specialPans.
                                                   selectedIndex;
                            SceneCanvas.self.game.systemPan.specialPans.
                                    showSelect = true;
                            SystemPan.viewTag = 11;
                        } else {
                            SceneCanvas.self.showAlert("包中无道具", true);
                        }
                    }
                } else if (gameAction == 2) {
                    // Left and right move across the category tabs with wraparound over
                    // goodsTopList. With four tabs, left from 0 goes to 3.
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex--;
                    if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex < 0) {
                        SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = (
                                byte) (SceneCanvas.self.game.systemPan.
                                       goodsTopList.length - 1);
                    }
                } else if (gameAction == 5) {
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex++;
                    if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex >
                        (SceneCanvas.self.game.systemPan.goodsTopList.length -
                         1)) {
                        SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
                    }
                } else if (gameAction == Key.RIGHT_SOFT) { //退出
                    // Leaving the goods submenu drops the item and equipment panels and resets the
                    // category and selection. The next visit starts on the first tab.
                    SceneCanvas.self.game.systemPan.returnChooseMenu();
                    SceneCanvas.self.game.systemPan.itemPans = null;
                    SceneCanvas.self.game.systemPan.goodsEquipPans = null;
                    SystemPan.goodsIndex = 0;
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
                    SystemPan.recoverOperateListData();
                }
            } //转入到道具操作界面
            else if (SystemPan.viewTag == 9) {
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    if (SceneCanvas.self.game.systemPan.itemPans != null &&
                        SceneCanvas.self.game.systemPan.itemPans.getSize() > 0) {
                        // The selected cell's id decides the action. A positive id is a real item.
                        // A negative id is a locked cell, and expanding the bag is offered through
                        // purchase entry 28 only while itemBoxSum is below itemMaxBoxSum. An id of
                        // 0 does nothing.
                        short panItemId = SceneCanvas.self.game.systemPan.
                                          itemPans.getSelectedItemId();
                        if (panItemId > 0) {
                            short itemNumberIndex = GameData.getItemNumberIndex(
                                    panItemId);
                            if (itemNumberIndex >= 0) {
                                byte itemType = GameData.itemType[itemNumberIndex];
                                // Item types 1, 2 and 5 get "使用" and "丢弃", and type 3 gets only
                                // "丢弃". Any other type leaves operateItemArr null, so no pop-up
                                // opens.
                                if (itemType == 1 || itemType == 2 ||
                                    itemType == 5) {
                                    SystemPan.operateItemArr = new String[] {
                                            "使用", "丢弃"};
                                } else if (itemType == 3) {
                                    SystemPan.operateItemArr = new String[] {
                                            "丢弃"};
                                }
                            }
                        } else if (panItemId < 0) {
                            if (GameData.itemBoxSum < GameData.itemMaxBoxSum) {
                                SceneCanvas.self.game.externalSms(SmsPan.
                                        smsAllType[28][0],
                                        "目前包裹容量有限，开启后将使道具、装备、材料包分别达到最大100格的容量，是否开启？",
                                        4000);
                            }
                        }
                    }
                    // The pop-up cursor is reset on every confirm, so a newly opened list always
                    // starts on its first entry.
                    SystemPan.operateChoosedIndex = 0;
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    // Leaving the item list turns off its highlight and returns to the tabs, with
                    // goodsIndex and any pop-up reset.
                    SceneCanvas.self.game.systemPan.itemPans.showSelect = false;
                    SystemPan.viewTag = 7;
                } else if ((gameAction == 2) || (gameAction == 5)) {
                    if (gameAction == 2) {
                        SceneCanvas.self.game.systemPan.itemPans.leftItem(true);
                    } else {
                        SceneCanvas.self.game.systemPan.itemPans.rightItem(true);
                    }
                    // goodsIndex follows the panel selection after every move, so other code
                    // reading goodsIndex sees the cell the player is on.
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           itemPans.selectedIndex;
                }
                else if ((gameAction == 1) || (gameAction == 6)) {
                    if (gameAction == 1) {
                        SceneCanvas.self.game.systemPan.itemPans.upItem(true);
                    } else {
                        SceneCanvas.self.game.systemPan.itemPans.downItem(true);
                    }
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           itemPans.selectedIndex;
                }
            } //转入到目标角色列表
            else if ((SystemPan.viewTag == 13) || (SystemPan.viewTag == 12)) {
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    if (SystemPan.viewTag == 13) { //使用道具
                        if (GameData.teamItems != null) {
                            // getTargetOfItem turns the chosen target indices into sprites.
                            // isAllowUseItem returning null means the item may be used. An empty
                            // string refuses silently, and any other text is shown as the reason.
                            // After a use, the item panel is rebuilt before returning to the goods
                            // state, so used-up items disappear.
                            MySprite[] sprites = SceneCanvas.self.game.systemPan.
                                                 getTargetOfItem();
                            if (sprites != null) {
                                int itemNum = SceneCanvas.self.game.systemPan.
                                              itemPans.getSelectedItemId();
                                String isAllowNote = GameData.isAllowUseItem(sprites,
                                        itemNum);
                                if (isAllowNote != null) {
                                    if (!isAllowNote.equals("")) {
                                        SceneCanvas.self.showMeg(isAllowNote,
                                                (byte) 0,
                                                0);
                                    }
                                } else {
                                    GameData.useItem(sprites, itemNum);
                                    SceneCanvas.self.game.systemPan.initItemPan();
                                    SceneCanvas.self.game.systemPan.
                                            returnGoodsState();
                                }
                            }
                        }
                    } else if (SystemPan.viewTag == 12) { //穿上包中装备
                        // Wearing from the bag mirrors the equipment submenu: success swaps the
                        // item in and returns. Otherwise a forced-equip charge is offered
                        // (operation 4), or purchase entry 21 is opened, here without the extra
                        // argument.
                        if (SceneCanvas.self.game.systemPan.
                            isCanUseOfGoodsEquip()) {
                            SceneCanvas.self.game.systemPan.replaceGoodsEquip();
                            SceneCanvas.self.game.systemPan.returnGoodsState();
                        }
                        //能力不足
                        else if (SmsPan.force_use_equip > 0) {
                            String note = "能力不够，您目前有" +
                                          SmsPan.force_use_equip +
                                          "次强行装备的机会，是否使用1次机会穿上该装备？";
                            SceneCanvas.self.showMeg(note,
                                (byte) 1,
                                4);
                        } else {
                            SceneCanvas.self.game.externalSms(SmsPan.
                                    smsAllType[21][0],
                                    "抱歉，能力不够，您目前没有强行装备的机会，本次购买您将获得3次强行装备的机会，是否购买？");
                        }
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SceneCanvas.self.game.systemPan.returnGoodsState();
                } else if (gameAction == 42) {
                    // With a single target, 42 moves that target to the previous role with
                    // wraparound. With several targets, the cursor useItemChooseRoleIndex moves
                    // instead and stops at 0. suitEquipNoteText is dropped so the comparison text
                    // is rebuilt for the new role.
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null &&
                        SceneCanvas.self.game.systemPan.targetRoleIndex.
                        length == 1) {
                        if (SceneCanvas.self.game.systemPan.
                            targetRoleIndex[0] > 0) {
                            SceneCanvas.self.game.systemPan.targetRoleIndex[
                                    0]--;
                        } else {
                            SceneCanvas.self.game.systemPan.targetRoleIndex[
                                    0] = (byte) (SystemPan.roles.length -
                                                 1);
                        }
                    } else if (SystemPan.useItemChooseRoleIndex > 0) {
                        SystemPan.useItemChooseRoleIndex--;
                    }
                    SceneCanvas.self.game.systemPan.suitEquipNoteText = null;
                } else if (gameAction == 35) {
                    // 35 mirrors 42. A single target wraps from the last role to 0, while the
                    // multi-target cursor stops at the last index of targetRoleIndex.
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null &&
                        SceneCanvas.self.game.systemPan.targetRoleIndex.
                        length == 1) {
                        if (SceneCanvas.self.game.systemPan.
                            targetRoleIndex[0] < (SystemPan.roles.length - 1)) {
                            SceneCanvas.self.game.systemPan.targetRoleIndex[
                                    0]++;
                        } else {
                            SceneCanvas.self.game.systemPan.targetRoleIndex[
                                    0] = 0;
                        }
                    } else if (SystemPan.useItemChooseRoleIndex < (SceneCanvas.self.game.systemPan.targetRoleIndex.length - 1)) {
                        SystemPan.useItemChooseRoleIndex++;
                    }
                    SceneCanvas.self.game.systemPan.suitEquipNoteText = null;
                }
            } else if (SystemPan.viewTag == 8) { //包中装备列表
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    if (SceneCanvas.self.game.systemPan.goodsEquipPans != null &&
                        SceneCanvas.self.game.systemPan.goodsEquipPans.
                        getSize() > 0) {
                        // For bag equipment, a positive id opens "装备/丢弃", and a negative id offers
                        // bag expansion only while equipBoxSum is below equipMaxBoxSum, with the
                        // same argument 4000 as for items.
                        short panItemId = SceneCanvas.self.game.systemPan.
                                          goodsEquipPans.
                                          getSelectedItemId();
                        if (panItemId > 0) {
                            SystemPan.operateItemArr = new String[] {
                                    "装备", "丢弃"};
                            SystemPan.operateChoosedIndex = 0;
                        } else if (panItemId < 0) {
                            if (GameData.equipBoxSum < GameData.equipMaxBoxSum) {
                                SceneCanvas.self.game.externalSms(SmsPan.
                                        smsAllType[28][0],
                                        "目前包裹容量有限，开启后将使道具、装备、材料包分别达到最大100格的容量，是否开启？",
                                        4000);
                            }
                        }
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    // Leaving the bag equipment list turns off its highlight, resets the selection
                    // and drops noteText before returning to the tabs.
                    SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect =
                            false;
                    SystemPan.viewTag = 7;
                    SceneCanvas.self.game.systemPan.noteText = null;
                } else if (gameAction == 2) {
                    // Every move in the bag equipment list updates goodsIndex and drops noteText,
                    // so the info shown always belongs to the selected equipment.
                    SceneCanvas.self.game.systemPan.goodsEquipPans.leftItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                } else if (gameAction == 5) {
                    SceneCanvas.self.game.systemPan.goodsEquipPans.rightItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }
                //上下移动
                else if (gameAction == 1) {
                    SceneCanvas.self.game.systemPan.goodsEquipPans.upItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                } else if (gameAction == 6) {
                    SceneCanvas.self.game.systemPan.goodsEquipPans.downItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }
            } //进入到材料列表
            else if (SystemPan.viewTag == 10) {
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    if (SceneCanvas.self.game.systemPan.matPans != null &&
                        SceneCanvas.self.game.systemPan.matPans.getSize() > 0) {
                        short panItemId = SceneCanvas.self.game.systemPan.
                                          matPans.getSelectedItemId();
                        // Materials can only be discarded, so a positive id opens a one-entry
                        // pop-up. A negative id offers bag expansion while matBoxSum is below
                        // matMaxBoxSum.
                        if (panItemId > 0) {
                            SystemPan.operateItemArr = new String[] {
                                    "丢弃"};
                            SystemPan.operateChoosedIndex = 0;
                        } else if (panItemId < 0) {
                            if (GameData.matBoxSum < GameData.matMaxBoxSum) {
                                SceneCanvas.self.game.externalSms(SmsPan.
                                        smsAllType[28][0],
                                        "目前包裹容量有限，开启后将使道具、装备、材料包分别达到最大100格的容量，是否开启？",
                                        4000);
                            }
                        }
                    }
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    // Leaving the material list turns off its highlight and returns to the tabs,
                    // with the selection and pop-up reset.
                    SceneCanvas.self.game.systemPan.matPans.showSelect = false;
                    SystemPan.viewTag = 7;
                } else if (gameAction == 2) {
                    SceneCanvas.self.game.systemPan.matPans.leftItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           matPans.selectedIndex;
                } else if (gameAction == 5) {
                    SceneCanvas.self.game.systemPan.matPans.rightItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           matPans.selectedIndex;
                }
                //上下移动
                else if (gameAction == 1) {
                    SceneCanvas.self.game.systemPan.matPans.upItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           matPans.selectedIndex;
                } else if (gameAction == 6) {
                    SceneCanvas.self.game.systemPan.matPans.downItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           matPans.selectedIndex;
                }
            }
            //进入到特殊道具列表
            else if (SystemPan.viewTag == 11) {
                if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                    // In the special list, confirm only resets the pop-up cursor and builds no
                    // pop-up. Without a list of actions, the pop-up layer is never entered from
                    // here.
                    SystemPan.operateChoosedIndex = 0;
                } else if (gameAction == Key.RIGHT_SOFT) {
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    SceneCanvas.self.game.systemPan.specialPans.showSelect =
                            false;
                    SystemPan.viewTag = 7;
                } else if (gameAction == 2) {
                    // Moves in the special list keep goodsIndex in step with the panel selection,
                    // as in the other lists.
                    SceneCanvas.self.game.systemPan.specialPans.leftItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           specialPans.selectedIndex;
                } else if (gameAction == 5) {
                    SceneCanvas.self.game.systemPan.specialPans.rightItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           specialPans.selectedIndex;
                }
                //上下移动
                else if (gameAction == 1) {
                    SceneCanvas.self.game.systemPan.specialPans.upItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           specialPans.selectedIndex;
                } else if (gameAction == 6) {
                    SceneCanvas.self.game.systemPan.specialPans.downItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.
                                           specialPans.selectedIndex;
                }
            }
        }
    }

    /**
     * 任务逻辑处理
     * @param gameAction int 游戏动作
     */
    private static void logicOfTask(int gameAction) {
        // The task handler has two screens: viewTag 14 is the task list for one task type, and
        // viewTag 15 is the detail of the selected task. updataOffSet runs on every key.
        MyTools.updataOffSet();
        if (SystemPan.viewTag == 14) { //任务列表
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // The detail screen opens only when a task list is loaded. Task.strArr1 is dropped
                // so the detail text is built for the selected task.
                if (SceneCanvas.self.game.systemPan.curShowTasks != null) {
                    Task.strArr1 = null;
                    SystemPan.viewTag = 15;
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                // Leaving drops the shown tasks and resets the type index, so the next visit
                // starts on the first task type.
                SceneCanvas.self.game.systemPan.returnChooseMenu();
                SceneCanvas.self.game.systemPan.curShowTasks = null;
                SystemPan.taskTypeIndex = 0;
            } //上一项
            else if (gameAction == 1) {
                // Up and down are ignored while taskPan is missing, so an empty task type cannot
                // throw here.
                if (SceneCanvas.self.game.systemPan.taskPan != null) {
                    SceneCanvas.self.game.systemPan.taskPan.upItem(true);
                }
            } //下一项
            else if (gameAction == 6) {
                if (SceneCanvas.self.game.systemPan.taskPan != null) {
                    SceneCanvas.self.game.systemPan.taskPan.downItem(true);
                }
            }
            //上一类任务
            else if (gameAction == 2) {
                // Left and right cycle through the task types with wraparound over Task.typeNum.
                // With three types, left from 0 goes to 2. initTaskPan then rebuilds the list for
                // the new type.
                if (SystemPan.taskTypeIndex > 0) {
                    SystemPan.taskTypeIndex--;
                } else {
                    SystemPan.taskTypeIndex = (byte) (Task.typeNum - 1);
                }
                SceneCanvas.self.game.systemPan.initTaskPan();
            } //下一类任务
            else if (gameAction == 5) {
                if (SystemPan.taskTypeIndex < (Task.typeNum - 1)) {
                    SystemPan.taskTypeIndex++;
                } else {
                    SystemPan.taskTypeIndex = 0;
                }
                SceneCanvas.self.game.systemPan.initTaskPan();
            }
        } else if (SystemPan.viewTag == 15) {
            if (gameAction == Key.RIGHT_SOFT) {
                // Going back to the list resets the three scroll values, so the next detail starts
                // at the top. It also drops Task.strArr1 so the text is rebuilt.
                SystemPan.viewTag = 14;
                SystemPan.curInfoViewH = 0;
                SystemPan.maxInfoH = 0;
                SystemPan.offInfoY = 0;
                Task.strArr1 = null;
            } else if ((gameAction == 1) ||
                       (gameAction == 6)) {
                // In the detail view only up and down scroll the text, using the same scroll
                // helper as the skill details.
                SystemPan.upDownOfInfoPos(gameAction);
            }
        }
    }

    /**
     * Touch input is ignored. All menu interaction goes through keyPressed.
     */
    public static void pointerPressed(int x, int y) {
    }

}
