/**
 * Routes key presses during a battle to handlers that build each party member's command before the
 * round runs. keyPressed checks the shared SceneCanvas.self.game.battle object, then branches on
 * battleState and commandState. Each handler moves commandState forward (menu, target, skill,
 * item) or back on RIGHT_SOFT, and writes the chosen action and targets into the current role's
 * playerNextAct and targetIndex. Target indexes use 0..roles.length-1 for party members and 10
 * plus the slot number for enemies. Confirming passes control to chooseSendCommanddByTurns or
 * startBattle; the result screens end the battle and advance the event script.
 */
public final class BattleController {
    public static void keyPressed(int gameAction) {
        // Input is ignored unless a battle exists, its state is 1, and both the role array and the
        // command queue are set. Every handler below indexes roles through
        // cmdRoleQueue[cmdRoleIndex] and relies on this check instead of its own.
        if (SceneCanvas.self.game.battle == null || SceneCanvas.self.game.battle.state != 1
                || SceneCanvas.self.game.battle.roles == null || SceneCanvas.self.game.battle.cmdRoleQueue == null) {
            return;
        }

        // Runs before any sub-state handling, so it happens for every accepted key, including keys
        // that change no state.
        MyTools.updataOffSet();

        // battleState 1 is the command-input phase. commandState picks which picker has focus, and
        // each handler sets the next commandState itself.
        if (SceneCanvas.self.game.battle.battleState == 1) {
            // 选命令
            if (SceneCanvas.self.game.battle.commandState == 0) {// 选择战斗命令
                logicOfChooseMenu(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 1) {// 选普通攻击目标
                logicOfChooseAtk(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 2) {// 选技能
                logicOfChooseSkill(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 3) {// 技能攻击目标
                logicOfSkillAtk(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 4) {// 选药品
                logicOfChooseItem(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 5) {// 使用药品
                logicOfUseItem(gameAction);
            } else if (SceneCanvas.self.game.battle.commandState == 6) {
                if (SceneCanvas.self.game.shop != null)
                    SceneCanvas.self.game.shop.keyPressed(gameAction);
            }
        } else if (SceneCanvas.self.game.battle.battleState == 2
                || SceneCanvas.self.game.battle.battleState == 3) {
            // In battleState 2 or 3 any key cancels auto battle and puts the menu cursor back on
            // entry 0, so the next command phase opens on normal attack.
            SceneCanvas.self.game.battle.autoBattle = false;
            SceneCanvas.self.game.battle.menuIndex = 0;
        } else if (SceneCanvas.self.game.battle.battleState == 4
                || SceneCanvas.self.game.battle.battleState == 5) {
            // In the result states 4 and 5, LEFT_SOFT or action 8 either closes the summary on its
            // last page or pages it by passing 6 to upDownByPage. Any other key goes to
            // upDownByPage unchanged.
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                if (SceneCanvas.self.game.battle.battleOverInfo != null && SceneCanvas.self.game.battle.battleOverInfo.isLastPage()) {// 战斗结束
                    // The summary is dropped first; the branch on battleState below then decides
                    // whether this was a win or a loss.
                    SceneCanvas.self.game.battle.battleOverInfo = null;
                    if (SceneCanvas.self.game.battle.battleState == 4) {// 战斗胜利
                        // Victory stores battleResult 1 before endBattle and before the script
                        // resumes at (0, 25), so the event manager already holds the outcome when
                        // the script continues.
                        SceneCanvas.self.game.eventManager.battleResult = 1;
                        SceneCanvas.self.game.endBattle();
                        SceneCanvas.self.game.eventManager.nextScript(0, 25);
                        // The map enemy tied to this fight is set to ACT_DIE, hidden and released
                        // from sceneEnemySp, so the map no longer keeps it.
                        if (SceneCanvas.self.game.sceneEnemySp != null) {
                            SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
                            SceneCanvas.self.game.sceneEnemySp.visible = false;
                            SceneCanvas.self.game.sceneEnemySp = null;
                        }
                    } else if (SceneCanvas.self.game.battle.battleState == 5) {// 战斗失败
                        // Defeat stores -1. A boss fight just ends the battle. Any other loss sets
                        // endingNum 1, loads the ending resources and switches the game to
                        // STATE_ENDING with endingType 1. In both cases the script continues at
                        // (0, 26).
                        SceneCanvas.self.game.eventManager.battleResult = -1;
                        if (SceneCanvas.self.game.battle.bossBattle) {
                            SceneCanvas.self.game.endBattle();
                        } else {
                            SceneCanvas.self.game.endingNum = 1;
                            SceneCanvas.self.game.loadGameWinRes();
                            SceneCanvas.self.game.state = Game.STATE_ENDING;
                            SceneCanvas.self.game.endingType = 1;
                        }
                        SceneCanvas.self.game.eventManager.nextScript(0, 26);
                    }
                } else if (SceneCanvas.self.game.battle.battleOverInfo != null) {
                    SceneCanvas.self.game.battle.battleOverInfo
                            .upDownByPage(6);
                }
            } else {
                if (SceneCanvas.self.game.battle.battleOverInfo != null) {
                    SceneCanvas.self.game.battle.battleOverInfo
                            .upDownByPage(gameAction);
                }
            }
        }
    }

    private static void logicOfChooseMenu(int gameAction) {
        // The role whose command is being entered; cmdRoleQueue maps command order to slots in
        // roles, so this stays correct when roles are skipped.
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
            // A role with goAround_stop_act above zero cannot pick a command. Confirming skips it:
            // the next queued role gets the menu with the cursor reset, or the round starts when
            // this was the last role in the queue.
            if (currentRole.goAround_stop_act > 0) {// 停留状态回合
                if (SceneCanvas.self.game.battle.cmdRoleIndex >= SceneCanvas.self.game.battle.cmdRoleQueue.length - 1) {// 已为末尾角色
                    SceneCanvas.self.game.battle.startBattle();
                } else {
                    SceneCanvas.self.game.battle.cmdRoleIndex++;
                    SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                    SceneCanvas.self.game.battle.menuIndex = 0;
                }
            } else {
                // Normal attack always has exactly one enemy target, so a missing or multi-entry
                // array is replaced with the first enemy slot.
                if (SceneCanvas.self.game.battle.menuIndex == 0) {// 普通攻击
                    if (currentRole.targetIndex == null
                            || currentRole.targetIndex.length > 1) {// 普通攻击默认目标为一个
                        currentRole.targetIndex = new byte[] { 10 };
                    }
                    // A value below 10 points at a party member from an earlier skill or item
                    // choice. The cursor restarts at 10 and walks forward past enemies whose
                    // enBaseData[0] is zero or less, stopping at the last slot. Example: three
                    // enemies with the first at zero gives 11.
                    if (currentRole.targetIndex[0] < 10) {// 重置索引
                        currentRole.targetIndex[0] = 10;
                        while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
                                && currentRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                            currentRole.targetIndex[0]++;
                        }
                    }
                    SceneCanvas.self.game.battle.commandState = 1;
                } else if (SceneCanvas.self.game.battle.menuIndex == 1) {// 技能
                    // The skill picker opens with its cursor at 0 once initSkillPan has filled the
                    // panel.
                    SceneCanvas.self.game.battle.skillIndex = 0;
                    SceneCanvas.self.game.battle.initSkillPan();
                    SceneCanvas.self.game.battle.commandState = 2;
                } else if (SceneCanvas.self.game.battle.menuIndex == 6) {// 道具
                    // Items sit on menu entry 6; initItemPan fills the panel before commandState 4
                    // takes input.
                    SceneCanvas.self.game.battle.initItemPan();
                    SceneCanvas.self.game.battle.commandState = 4;
                } else if (SceneCanvas.self.game.battle.menuIndex == 3) {// 逃跑
                    String msg = null;
                    boolean escapeSuccess = false;
                    // Story battles refuse escape outright. The alert is shown and no round
                    // starts, so the player stays on the menu.
                    if (SceneCanvas.self.game.eventManager.storyBattle) {
                        msg = "逃跑无效";
                        SceneCanvas.self.showAlert(msg, true);
                    } else {
                        // Escape odds compare the party's mean getBattleTotalSpeed with the mean
                        // of the enemies' enBaseData[6]. Both means use integer division.
                        if (!SceneCanvas.self.game.battle.bossBattle) {
                            int ps = 0;
                            int es = 0;
                            for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                ps += SceneCanvas.self.game.battle.roles[i]
                                        .getBattleTotalSpeed();
                            }
                            ps /= SceneCanvas.self.game.battle.roles.length;

                            for (int i = 0; SceneCanvas.self.game.battle.enemySprite != null
                                    && i < SceneCanvas.self.game.battle.enemySprite.length; i++) {
                                es += SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[6];
                            }
                            es /= SceneCanvas.self.game.battle.enemySprite.length;

                            int rate;
                            // rate is 66 when the party is at least as fast, else 33. rnd runs
                            // 0..99 and success needs rnd <= rate, so 67 or 34 of the 100 values
                            // succeed. Example: role speeds 12 and 10 give ps 11, and one enemy at
                            // 9 gives es 9, so rate is 66.
                            if (ps >= es) {
                                rate = 66;
                            } else {
                                rate = 33;
                            }
                            int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                            if (rnd <= rate
                                    && !SceneCanvas.self.game.battle.bossBattle) {
                                escapeSuccess = true;
                            } else {
                                msg = "逃跑失败";
                            }
                        } else {
                            escapeSuccess = false;
                            msg = "逃跑无效";
                        }
                        // A failed or refused escape uses up the round. The current role gets
                        // playerNextAct 3, every other role gets 0, and startBattle runs at once
                        // instead of moving on to the next queued role.
                        if (!escapeSuccess) {
                            for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                if (currentRole.id == SceneCanvas.self.game.battle.roles[i].id) {
                                    SceneCanvas.self.game.battle.roles[i].playerNextAct = 3;
                                } else {
                                    SceneCanvas.self.game.battle.roles[i].playerNextAct = 0;
                                }
                            }
                            SceneCanvas.self.showAlert(msg, true);
                            SceneCanvas.self.game.battle.startBattle();
                        } else {// 逃跑成功
                            // On success battleRecover runs first, then battleResult 0 marks the
                            // escape before endBattle. The map enemy is removed as it is after a
                            // victory, but unlike a win or a loss no script step is started.
                            SceneCanvas.self.game.battle.battleRecover();
                            SceneCanvas.self.game.eventManager.battleResult = 0;
                            SceneCanvas.self.game.endBattle();
                            if (SceneCanvas.self.game.sceneEnemySp != null) {
                                SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
                                SceneCanvas.self.game.sceneEnemySp.visible = false;
                                SceneCanvas.self.game.sceneEnemySp = null;
                            }
                        }
                    }
                } else if (SceneCanvas.self.game.battle.menuIndex == 4) {// 商店
                    // Battles flagged mustLose refuse the shop with a message; otherwise enterShop
                    // is called with 20.
                    if (SceneCanvas.self.game.eventManager.mustLose) {
                        SceneCanvas.self.showMeg("抱歉，此战不可进商店",
                                (byte) 0, 0);
                    } else {
                        SceneCanvas.self.game.battle.enterShop(20);
                    }
                } else if (SceneCanvas.self.game.battle.menuIndex == 5) {// 自动战斗
                    // Auto battle sets both flags, resets every role's playerNextAct to 0 and
                    // starts the round. A key press during battleState 2 or 3 clears autoBattle
                    // again.
                    SceneCanvas.self.game.battle.autoBattle = true;
                    SceneCanvas.self.game.battle.inAutoBattle = true;
                    for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                        SceneCanvas.self.game.battle.roles[i].playerNextAct = 0;
                    }
                    SceneCanvas.self.game.battle.startBattle();
                } else if (SceneCanvas.self.game.battle.menuIndex == 2) {// 扫平敌人
                    // Menu entry 2 is also refused in mustLose battles. Otherwise it asks for
                    // confirmation through externalSms with an entry from SmsPan.smsAllType, and
                    // no battle state changes in this handler.
                    if (SceneCanvas.self.game.eventManager.mustLose) {
                        SceneCanvas.self.showMeg("抱歉，此战不可使用",
                                (byte) 0, 0);
                    } else {
                        SceneCanvas.self.game.externalSms(
                                SmsPan.smsAllType[27][0], "是否用尽全身之功力以摧枯拉朽之势瞬间扫平敌人？（仅限本次，推荐对强怪使用，附赠1000两）");
                    }
                }
            }
        } else if ((gameAction == 6) || (gameAction == 1)
                || (gameAction == 2) || (gameAction == 5)) {
            // Actions 6 and 2 move the menu cursor forward and 5 and 1 move it back, wrapping over
            // the seven entries 0..6. playDir records the direction, and isInterimOver is cleared
            // on every move. Example: forward from 6 gives 0, back from 0 gives 6.
            SceneCanvas.self.game.battle.isInterimOver = false;
            if ((gameAction == 6) || (gameAction == 2)) {
                if (SceneCanvas.self.game.battle.menuIndex < 6) {
                    SceneCanvas.self.game.battle.menuIndex++;
                } else {
                    SceneCanvas.self.game.battle.menuIndex = 0;
                }
                SceneCanvas.self.game.battle.playDir = 1;
            } else if ((gameAction == 5) || (gameAction == 1)) {
                if (SceneCanvas.self.game.battle.menuIndex > 0) {
                    SceneCanvas.self.game.battle.menuIndex--;
                } else {
                    SceneCanvas.self.game.battle.menuIndex = 6;
                }
                SceneCanvas.self.game.battle.playDir = -1;
            }
        } else if (gameAction == Key.RIGHT_SOFT) {// 向左切换角色
            // RIGHT_SOFT steps back to the nearest earlier queued role whose statusData[3] is
            // above zero. If none qualifies the current role stays, but the menu cursor and
            // menuBackAni still reset. At the first role nothing happens.
            if (SceneCanvas.self.game.battle.cmdRoleIndex > 0) {
                byte i;
                for (i = (byte) (SceneCanvas.self.game.battle.cmdRoleIndex - 1); i >= 0; i--) {
                    if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[i]].statusData[3] > 0) {
                        SceneCanvas.self.game.battle.cmdRoleIndex = i;
                        SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                        break;
                    }
                }
                SceneCanvas.self.game.battle.menuIndex = 0;
                SceneCanvas.self.game.battle.menuBackAni.setFrame(0);

            }
        } else if (gameAction == 49){
        	// Debug-only key 49 sets every enemy's enBaseData[0] to 0, counts each enemy's id
        	// through Task.updataKillEnemyAmount, then starts the round.
        	if (Config.debug) {
        		if (SceneCanvas.self.game.battle.enemySprite != null) {
        			for(byte i = 0; i < SceneCanvas.self.game.battle.enemySprite.length; i++){
        				SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[0] = 0;
        				//秒任务
        				Task.updataKillEnemyAmount(SceneCanvas.self.game.battle.enemySprite[i].id);
        			}
        		}
        		SceneCanvas.self.game.battle.startBattle();
        	}
        } else if (gameAction == 48){
        	// Debug-only key 48 sets every role's statusData[3] to 0 and starts the round.
        	if (Config.debug) {
        		if (SceneCanvas.self.game.battle.roles != null) {
        			for(byte i = 0; i < SceneCanvas.self.game.battle.roles.length; i++){
        				SceneCanvas.self.game.battle.roles[i].statusData[3] = 0;
        			}
        		}
        		SceneCanvas.self.game.battle.startBattle();
        	}
        }
    }

    private static void logicOfChooseAtk(int gameAction) {
        // The enemy to attack is already in targetIndex[0], set by the menu handler. Confirming
        // stores playerNextAct 0 and lets chooseSendCommanddByTurns move on.
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
            currentRole.playerNextAct = 0;
            SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
        } else if (gameAction == 1) {
            // Action 1 moves to the previous enemy slot, wrapping from 10 to 10 + enemyCount - 1,
            // and keeps stepping past enemies whose enBaseData[0] is zero or less. Example:
            // enemyCount 3 and target 10 wraps to 12; if 12 is at zero it lands on 11.
            currentRole.targetIndex[0]--;
            if (currentRole.targetIndex[0] < 10) {
                currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
            }
            while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                currentRole.targetIndex[0]--;
                if (currentRole.targetIndex[0] < 10) {
                    currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
                }
            }
        } else if (gameAction == 6) {
            // Action 6 is the mirror image: it moves forward and wraps back to 10. Example:
            // enemyCount 3 and target 12 gives 10.
            currentRole.targetIndex[0]++;
            if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                currentRole.targetIndex[0] = 10;
            }
            while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                currentRole.targetIndex[0]++;
                if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                    currentRole.targetIndex[0] = 10;
                }
            }
        } else if (gameAction == Key.RIGHT_SOFT) {
            // RIGHT_SOFT returns to the command menu. targetIndex is kept, so the next normal
            // attack starts from the same enemy.
            SceneCanvas.self.game.battle.commandState = 0;
        }

    }

    private static void logicOfChooseSkill(int gameAction) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        // Confirm and cursor keys need a skill list; RIGHT_SOFT, handled below, works even when
        // battleRealSkill is null.
        if (currentRole.battleRealSkill != null) {
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // skillIndex is re-read from the panel's selection before any check, so the checks
                // use the highlighted skill.
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
                // A skill with curStopTime above zero is rejected with an alert giving the rounds
                // left, and the picker stays open.
                if (currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].curStopTime > 0) {
                    SceneCanvas.self
                            .showAlert(
                                    "还需冷却"
                                            + currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].curStopTime
                                            + "回合", true);
                    return;
                }

                boolean bool;
                Skill sk = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex];
                int totalMP = Skill.getMpOfUse(currentRole, sk.number,
                        sk.level, (byte) 1);
                // The skill can be used only if statusData[5] covers the cost from
                // Skill.getMpOfUse and is also above zero. Example: cost 8 with 10 passes, while
                // cost 0 with 0 fails.
                if ((currentRole.statusData[5] >= totalMP)
                        && (currentRole.statusData[5] > 0)) {
                    bool = true;
                } else {
                    bool = false;
                }
                if (!bool) {
                    SceneCanvas.self.showAlert(MySprite.PR_NAME[1] + "不足", true);
                }

                if (bool) {
                    // choosedSkill records the pick. The first value from Skill.getSkillType picks
                    // the side: 1 aims at enemies and 2 at party members. Any other type sets no
                    // target and the picker stays open.
                    currentRole.choosedSkill = (byte) SceneCanvas.self.game.battle.skillIndex;
                    short skillNum = currentRole.battleRealSkill[currentRole.choosedSkill].number;

                    if (Skill.getSkillType(skillNum)[0] == 1) {
                        // With sRange 1 one enemy is picked, starting at the first whose
                        // enBaseData[0] is above zero. Any other range takes every slot that
                        // getLivedEnemysIndex returns.
                        if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                            currentRole.targetIndex = new byte[]{10};
                            while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
                                    && currentRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                currentRole.targetIndex[0]++;
                            }
                        } else {
                            currentRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                        }
                        SceneCanvas.self.game.battle.commandState = 3;

                    } else if (Skill.getSkillType(skillNum)[0] == 2) {
                        // Single-target party skills start on the caster's own slot; wider ones
                        // target every role, 0..roles.length-1.
                        if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                            currentRole.targetIndex = new byte[1];
                            currentRole.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                        } else {
                            currentRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                            for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                currentRole.targetIndex[i] = (byte) i;
                            }
                        }
                        SceneCanvas.self.game.battle.commandState = 3;
                    }
                }
            } else if ((gameAction == 1) || (gameAction == 6)) {
                if (gameAction == 1) {
                    // The panel moves its own cursor, and skillIndex copies selectedIndex so the
                    // two stay equal.
                    SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
                } else {
                    SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
                }
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
            }
        }
        if (gameAction == Key.RIGHT_SOFT) {
            // RIGHT_SOFT goes back to the menu and resets skillIndex to 0.
            SceneCanvas.self.game.battle.commandState = 0;
            SceneCanvas.self.game.battle.skillIndex = 0;
        }
    }

    private static void logicOfSkillAtk(int gameAction) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (currentRole.battleRealSkill != null) {
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                // Confirming sets playerNextAct 1; choosedSkill and targetIndex were already
                // stored by the skill picker.
                currentRole.playerNextAct = 1;
                SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
            } else if (gameAction == 1) {
                // Only sRange 1 skills can move the cursor; area skills keep the full set built by
                // the picker. The type is looked up through skillIndex, which equals choosedSkill
                // when arriving from the picker.
                if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                    short skillNum = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].number;
                    if (Skill.getSkillType(skillNum)[0] == 1) {
                        // Enemy targets wrap within 10..10+enemyCount-1 and skip enemies whose
                        // enBaseData[0] is zero or less, the same way as in the normal attack
                        // picker.
                        currentRole.targetIndex[0]--;
                        if (currentRole.targetIndex[0] < 10) {
                            currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]--;
                            if (currentRole.targetIndex[0] < 10) {
                                currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
                            }
                        }
                    } else if (Skill.getSkillType(skillNum)[0] == 2) {
                        // Party targets wrap within 0..roles.length-1 without checking the role's
                        // state. Example: three roles and target 0 moving back gives 2.
                        currentRole.targetIndex[0]--;
                        if (currentRole.targetIndex[0] < 0) {
                            currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
                        }
                    }
                }
            } else if (gameAction == 6) {
                if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                    short skillNum = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].number;
                    if (Skill.getSkillType(skillNum)[0] == 1) {
                        currentRole.targetIndex[0]++;
                        if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                            currentRole.targetIndex[0] = 10;
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]++;
                            if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                                currentRole.targetIndex[0] = 10;
                            }
                        }
                    } else if (Skill.getSkillType(skillNum)[0] == 2) {
                        // Forward over party slots wraps from roles.length-1 to 0.
                        currentRole.targetIndex[0]++;
                        if (currentRole.targetIndex[0] > SceneCanvas.self.game.battle.roles.length - 1) {
                            currentRole.targetIndex[0] = 0;
                        }
                    }
                }

            }
        }
        if (gameAction == Key.RIGHT_SOFT) {
            // RIGHT_SOFT returns to the skill picker, not the menu; choosedSkill and targetIndex
            // stay as they are.
            SceneCanvas.self.game.battle.commandState = 2;
        }
    }

    private static void logicOfChooseItem(int gameAction) {
        int itemNumIndex;
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        // Each canUsedItems row holds an item number at [0], and the row can be confirmed only if
        // its value at [1] is above zero.
        if (SceneCanvas.self.game.battle.canUsedItems != null) {
            if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
                if (SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][1] > 0) {
                    // choosedItem keeps the panel row, and getItemNumberIndex maps the item number
                    // into the GameData tables. A negative index leaves the picker open with
                    // nothing set except choosedItem.
                    currentRole.choosedItem = SceneCanvas.self.game.battle.itemIndex;
                    itemNumIndex = GameData
                            .getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
                    if (itemNumIndex >= 0) {
                        // itemTarget 1 aims at party members and 2 at enemies. itemRange 1 means
                        // one target, and any other value means all of them; targets are built the
                        // same way as for skills.
                        if (GameData.itemTarget[itemNumIndex] == 1) {// 角色
                            if (GameData.itemRange[itemNumIndex] == 1) {// 单个
                                currentRole.targetIndex = new byte[1];
                                currentRole.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                            } else {// 全体
                                currentRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                                for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                    currentRole.targetIndex[i] = (byte) i;
                                }
                            }
                        } else if (GameData.itemTarget[itemNumIndex] == 2) {// 敌人
                            if (GameData.itemRange[itemNumIndex] == 1) {// 单个
                                currentRole.targetIndex = new byte[] { 10 };
                                while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0
                                        && currentRole.targetIndex[0] - 10 < SceneCanvas.self.game.battle.enemyCount - 1) {
                                    currentRole.targetIndex[0]++;
                                }
                            } else {// 全体
                                currentRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                            }
                        }
                        // commandState 5 is also set for any other itemTarget value, and
                        // targetIndex then stays as it was.
                        SceneCanvas.self.game.battle.commandState = 5;
                    }
                }
            } else if ((gameAction == 1) || (gameAction == 6)) {
                if (gameAction == 1) {
                    SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
                } else {
                    SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
                }
                // Confirming reads itemIndex, so it has to copy the panel's selection after each
                // move.
                SceneCanvas.self.game.battle.itemIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
            }
        }
        // RIGHT_SOFT returns to the command menu.
        if (gameAction == Key.RIGHT_SOFT) {
            SceneCanvas.self.game.battle.commandState = 0;
        }
    }

    private static void logicOfUseItem(int gameAction) {
        int itemNumIndex;
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        // With no item list, every key is ignored in this state, RIGHT_SOFT included.
        if (SceneCanvas.self.game.battle.canUsedItems == null) {
            return;
        }
        if ((gameAction == Key.LEFT_SOFT) || (gameAction == 8)) {
            // getTargetOfItem turns targetIndex into sprites. The item number comes from the row
            // stored in choosedItem of the role at roleIndex, and GameData.isAllowUseItem returns
            // a message to show when use is refused, or null to accept.
            MySprite[] targets = SceneCanvas.self.game.battle
                    .getTargetOfItem();
            if (targets != null) {
                int itemNum = SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].choosedItem][0];
                String note = GameData.isAllowUseItem(targets, itemNum);
                if (note != null) {// 禁止使用
                    SceneCanvas.self.showMeg(note, (byte) 0, 0);
                } else {
                    // Accepting sets playerNextAct 2 and moves on to the next role or the round.
                    currentRole.playerNextAct = 2;
                    SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
                }
            }
        } else if (gameAction == 1) {
            // Only single-target items can move the cursor. Party targets wrap over
            // 0..roles.length-1; enemy targets wrap over 10..10+enemyCount-1 and skip enemies
            // whose enBaseData[0] is zero or less.
            itemNumIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
            if (itemNumIndex >= 0) {
                if (GameData.itemRange[itemNumIndex] == 1) {// 单个目标
                    if (GameData.itemTarget[itemNumIndex] == 1) {
                        if (currentRole.targetIndex[0] > 0) {
                            currentRole.targetIndex[0]--;
                        } else {
                            currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
                        }
                    } else if (GameData.itemTarget[itemNumIndex] == 2) {
                        currentRole.targetIndex[0]--;
                        if (currentRole.targetIndex[0] < 10) {
                            currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]--;
                            if (currentRole.targetIndex[0] < 10) {
                                currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.enemyCount + 10 - 1);
                            }
                        }
                    }
                }
            }
        } else if (gameAction == 6) {
            // Mirror of the backward step. Example: with three roles, target 2 goes to 0; with
            // enemyCount 2, target 11 goes to 10.
            itemNumIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
            if (itemNumIndex >= 0) {
                if (GameData.itemRange[itemNumIndex] == 1) {// 单个
                    if (GameData.itemTarget[itemNumIndex] == 1) {// 角色
                        if (currentRole.targetIndex[0] < SceneCanvas.self.game.battle.roles.length - 1) {
                            currentRole.targetIndex[0]++;
                        } else {
                            currentRole.targetIndex[0] = 0;
                        }
                    } else if (GameData.itemTarget[itemNumIndex] == 2) {// 敌人
                        currentRole.targetIndex[0]++;
                        if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                            currentRole.targetIndex[0] = 10;
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[currentRole.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]++;
                            if (currentRole.targetIndex[0] - 10 > SceneCanvas.self.game.battle.enemyCount - 1) {
                                currentRole.targetIndex[0] = 10;
                            }
                        }
                    }
                }
            }
        } else if (gameAction == Key.RIGHT_SOFT) {
            // RIGHT_SOFT returns to the item picker at commandState 4, keeping the chosen row.
            SceneCanvas.self.game.battle.commandState = 4;
        }
    }

    /**
     * Pointer presses change no battle state; only keyPressed drives command input.
     */
    public static void pointerPressed(int x, int y) {
    }
}
