import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
    private byte maxStep = 20;

    // 行动队列
    private short[][] queue;

    byte battleState;
    private byte battleIndex = 0;
    MySprite[] enemySprite;
    byte enemyCount = 0;
    private byte enemyIndex = 0;
    MySprite[] roles;
    byte roleIndex = 0;
    private byte beatRoleIndex = 0;
    private int[][] effectDamage;

    private boolean isCrit;
    private boolean critSplash;
    private boolean isBigSkill;

    private short stateBgHeight;

    // 人物头像与名字
    byte drawBigFaceIndex;
    private Image[] battlefaceImg;
    private Image[] battleNameImg;
    private Image nameBgImg;
    byte skillIndex;
    private NumberEffects[] numEffect;

    // 场景背景
    private Image backImg;
    private Image[] backOtherImg;
    private Animate[] backAni;

    // 自动战斗
    boolean autoBattle;
    boolean inAutoBattle; // 是否在自动战斗中

    // 敌方选择的技能
    private byte enemyChoosedSkillNum;
    private byte enemyNextAct;

    private boolean phaseDone;
    private boolean turnTimerOn;
    private Image mpNum, hitHpNum;
    private byte hitHpNumW, hitHpNumH, mpNumW, mpNumH;
    private byte continueEffectType;

    private Animate[] skillEffectAni;
    private byte attackStep;

    byte commandState;

    private boolean haveDoAct;
    private boolean haveDoHide;

    /**
     * This is called once per queue entry. It checks for defeat or victory, skips actors who
     * cannot act, and sets battleState to 2 or 3 for the actor about to act. At the end of the
     * queue it runs the end-of-round effects.
     */
    public void startBattle() {

        SceneCanvas.self.game.inBattleLoading = false;

        isCrit = false;
        critSplash = false;
        isBigSkill = false;
        phaseDone = false;

        commandState = 0;
        skillIndex = 0;

        effectDamage = null;

        skillEffectAni = null;

        // 判断本方是否全部阵亡
        int playerCount = 0;
        byte i;
        // Sums current HP over all roles; a total above zero is taken to mean someone is still
        // alive.
        for (i = 0; i < roles.length; i++) {
            playerCount += roles[i].statusData[3];
        }
        if (playerCount > 0) {
            // 判断敌方有没有死亡的,会影响到是否画怪物动画
            int enemyCount = 0;
            for (i = 0; i < enemySprite.length; i++) {
                // Dead enemies drop their image or animation, depending on type, and are hidden.
                if (enemySprite[i].enemy.enBaseData[0] <= 0) {
                    if (enemySprite[i].type == 0) {
                        enemySprite[i].roleImg = null;
                    } else {
                        enemySprite[i].ani = null;
                    }
                    enemySprite[i].visible = false;
                }
                enemyCount += enemySprite[i].enemy.enBaseData[0];
            }
            // Victory is decided by summed enemy HP, not by a count of living enemies.
            if (enemyCount <= 0) { // 敌方全部被打败了
                battleState = 4;
                return;
            }

            // ------------------------------------------------------------
            haveDoAct = false;// 清除是否做动作的标记
            haveDoHide = false;// 清除是否做隐身、显出的标记
            // ------------------------------------------------------------

            // 选择敌人行动会用到的选择技能的下标
            enemyChoosedSkillNum = 0;

            // 最初的血、蓝等，数值同步用
            for (i = 0; i < enemySprite.length; i++) {
                // These are start-of-action snapshots of HP and MP, used to sync the displayed
                // numbers.
                enemySprite[i].hpLast = enemySprite[i].enemy.enBaseData[0];
                enemySprite[i].mpLast = enemySprite[i].enemy.enBaseData[2];
            }
            for (i = 0; i < roles.length; i++) {
                roles[i].hpLast = roles[i].statusData[3];
                roles[i].mpLast = roles[i].statusData[5];
                roles[i].dodgeSuccess = false;
            }

            // 行动队列没结束
            if (battleIndex < queue.length) {
                attackStep = 0;
                // Queue entries below 10 are role indexes. Entries of 10 or more are 10 plus an
                // enemy index.
                if (queue[battleIndex][0] < 10) { // 角色行动
                    roleIndex = (byte) queue[battleIndex][0];
                    // 主角未死才能行动
                    if (roles[roleIndex].statusData[3] > 0) {
                        // 不被禁行动，才能行动
                        if (roles[roleIndex].goAround_stop_act <= 0) {
                            // 自动战斗，再次确认普攻
                            if (inAutoBattle) {
                                // Auto battle overrides whatever the player chose with a normal
                                // attack on enemy slot 0.
                                roles[roleIndex].playerNextAct = 0;
                                // 目标是敌方第一个角色
                                roles[roleIndex].targetIndex = new byte[] { 10 };
                            }

                            // 没有目标且行动不是忽略时，改为普攻
                            if (roles[roleIndex].targetIndex == null && roles[roleIndex].playerNextAct != 3) {
                                // 普攻
                                roles[roleIndex].playerNextAct = 0;
                                // 目标是敌方第一个角色
                                roles[roleIndex].targetIndex = new byte[] { 10 };
                            }
                            // 不是忽略
                            if (roles[roleIndex].playerNextAct != 3) {
                                if (roles[roleIndex].playerNextAct == 0) {
                                    // 如果是普攻，则只能指定一个对象
                                    if (roles[roleIndex].targetIndex.length > 1) {
                                        roles[roleIndex].targetIndex = new byte[] { 10 };
                                    }
                                    // 如果是普攻，而目标是本方
                                    if (roles[roleIndex].targetIndex.length == 1
                                            && roles[roleIndex].targetIndex[0] < 10) {
                                        // 目标是敌方第一个角色
                                        roles[roleIndex].targetIndex[0] = 10;
                                    }
                                }

                                // 如果指定一人打击，而且目标已经死了,则找一个活的
                                if (roles[roleIndex].targetIndex.length == 1
                                        && roles[roleIndex].targetIndex[0] >= 10
                                        && enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                                    // The loop does not stop at the first hit, so the target
                                    // becomes the last living enemy in index order below the field
                                    // enemyCount. The local enemyCount declared earlier is a
                                    // different variable holding summed HP.
                                    for (byte j = 0; j < this.enemyCount; j++) {
                                        if (enemySprite[j].enemy.enBaseData[0] > 0) {
                                            roles[roleIndex].targetIndex[0] = (byte) (10 + j); // 找到活的怪，并记录
                                        }
                                    }
                                }

                                // 如果指定多人，清除死人的行动目标
                                if (roles[roleIndex].targetIndex.length >= 1
                                        && roles[roleIndex].targetIndex[0] >= 10) {
                                    byte[] tempArr = null;
                                    for (byte j = 0; j < roles[roleIndex].targetIndex.length; j++) {
                                        if (enemySprite[roles[roleIndex].targetIndex[j] - 10].enemy.enBaseData[0] > 0) { // 活人
                                            tempArr = Tools.addToByteArr(tempArr, roles[roleIndex].targetIndex[j]);
                                        }
                                    }
                                    // This stays null when every listed enemy is dead; enemy
                                    // targets are stored as 10 plus the enemy index.
                                    roles[roleIndex].targetIndex = tempArr;
                                }

                                boolean isEnterBattle = true;
                                // 如果是使用技能，需要判断灵力是否足够
                                if (roles[roleIndex].playerNextAct == 1) {
                                    Skill sk_temp = roles[roleIndex].battleRealSkill[roles[roleIndex]
                                            .choosedSkill];

                                    int totalLostMP = Skill.getMpOfUse(roles[roleIndex], sk_temp.number, sk_temp.level,
                                            (byte) 1);
                                    // 蓝不足，不能使用技能
                                    if (roles[roleIndex].statusData[5] < totalLostMP) {
                                        SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
                                        isEnterBattle = false;
                                    }
                                }

                                if (isEnterBattle) {
                                    // 加载人物战斗资源
                                    loadRoleResource();
                                    battleState = 2;
                                    startPlayerAct();
                                } else { // 信息阻止战斗，执行下一个队列
                                    nextMover();
                                }
                            } else { // 忽略，执行下一个队列
                                nextMover();
                            }
                        } else {// 被禁行动，执行下一个队列
                            nextMover();
                        }
                    } else {// 该角色已阵亡，执行下一个队列
                        nextMover();
                    }
                } else {// NPC攻击
                    // The queue value minus 10 gives the enemy index.
                    enemyIndex = (byte) (queue[battleIndex][0] - 10);
                    // 如果是怪物，未死，才能行动
                    if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
                        // 不被禁行动，才能行动
                        if (enemySprite[enemyIndex].goAround_stop_act <= 0) {
                            // 谁被攻击
                            beatRoleIndex = 0;
                            // Picks a random role. If that role is dead, it falls back to the
                            // first living role in index order.
                            beatRoleIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % (roles.length));
                            if (roles[beatRoleIndex].statusData[3] <= 0) {// 该主角是阵亡的
                                for (byte j = 0; j < roles.length; j++) {
                                    if (roles[j].statusData[3] > 0) {// 该主角活着
                                        beatRoleIndex = j;
                                        break;
                                    }
                                }
                            }

                            // 如果怪物有技能，有几率发动技能
                            if (enemySprite[enemyIndex].enemy.enSk != null) {
                                // 首先从技能库中随机获取一个技能
                                byte enemySkillIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
                                        % (enemySprite[enemyIndex].enemy.enSk.length));
                                // 再依据技能的几率决定是否发动
                                byte rnd = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
                                short skillRate = enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][1];
                                if (rnd <= skillRate) {
                                    // 如果触发，记录随机出来的技能的技能编号
                                    enemyChoosedSkillNum = (byte) enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][0];
                                    // 而且如果怪物的灵力足够，则确定使用
                                    if (enemySprite[enemyIndex].enemy.enBaseData[2] >= Skill.skMPArr[enemySkillIndex][0]) {
                                        enemyNextAct = 1;// 下一步的决定
                                    }
                                    // 否则，普通攻击
                                    else {
                                        enemyNextAct = 0;// 下一步的决定
                                    }
                                }
                                // 未触发，普通攻击
                                else {
                                    enemyNextAct = 0;// 下一步的决定
                                }
                            }
                            // 怪物没有技能，只能普通攻击
                            else {
                                enemyNextAct = 0;// 下一步的决定
                            }

                            // 加载怪物战斗资源
                            loadEnemyResource();
                            battleState = 3;
                            startEnemyAct();
                        }
                        // 被禁行动，执行下一个队列
                        else {
                            nextMover();
                        }
                    } else {// 怪物阵亡，执行下一个队列
                        nextMover();
                    }
                }
            } else {// 队列已经执行完毕

                // 回合后状况产生的效果
                boolean isGotoContinueEffect = false;
                for (byte k = 0; k < roles.length; k++) {
                    if (roles[k].statusData[3] > 0) {
                        // 回血
                        int returnHP = Artifacts.getArRevertHP(roles[k].id) * roles[k].getBattleTotalHPMax() / 100;
                        // 回蓝
                        int returnMP = Artifacts.getArRevertMP(roles[k].id) * roles[k].getBattleTotalMPMax() / 100;

                        if (returnHP > 0) {
                            // continueEffectType holds one kind only, so a later MP gain or revive
                            // overwrites it.
                            continueEffectType = 1;// 血
                            isGotoContinueEffect = true;
                            addHP(roles[k], returnHP);
                            numEffect = addHeadNum(numEffect, "+" + returnHP,
                                    roles[k].bxPosition, roles[k].byPosition - roles[k].battleHeight, hitHpNum,
                                    hitHpNumW, hitHpNumH, 0);
                        }
                        if (returnMP > 0) {
                            continueEffectType = 2;// 蓝
                            isGotoContinueEffect = true;
                            addMP(roles[k], returnMP);
                            numEffect = addHeadNum(numEffect, "+" + returnMP,
                                    roles[k].bxPosition,
                                    roles[k].byPosition - roles[k].battleHeight - (returnHP != 0 ? 15 : 0),
                                    mpNum, mpNumW, mpNumH, 0);
                        }
                    }
                }
                if (revive()) {
                    continueEffectType = 3;// 重生
                    isGotoContinueEffect = true;
                }
                // State 6 returns without calling newTurn.
                if (isGotoContinueEffect) {
                    battleState = 6;
                    return;
                } else {
                    newTurn();
                }
            }
        } else { // 本方全部阵亡
            if (revive()) {
                continueEffectType = 3;// 重生
                battleState = 6;
            }
            else if (SceneCanvas.self.game.eventManager.mustLose) {
                lose();
            } else {
                // Offers a revive. Auto battle is turned off and the state goes back to command
                // input, so the player has to respond.
                SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体人物，附送1000银两？");
                autoBattle = false;// 解除自动战斗
                battleState = 1;
                commandState = 0;
            }
        }
    }

    /**
     * This recurses through startBattle. Each skipped actor adds a stack frame, and battleIndex
     * only grows, so the chain ends when the queue runs out.
     */
    private void nextMover() {
        battleIndex++;
        attackStep = 0;
        startBattle();
    }

    private void changeTurnEffect() {
        // NPC
        for (byte i = 0; this.enemySprite != null && i < enemySprite.length; i++) {
            if (enemySprite[i].enemy.enBaseData[0] > 0) {
                // 禁止行动
                if (enemySprite[i].goAround_stop_act > 0) {
                    enemySprite[i].goAround_stop_act--;
                }
                // ATT不攻减少
                if (enemySprite[i].goAround_attOff > 0) {
                    enemySprite[i].goAround_attOff--;
                    if (enemySprite[i].goAround_attOff <= 0) {
                        enemySprite[i].attOff_temporary = 0;
                    }
                }
                // DEF不守减少
                if (enemySprite[i].goAround_defOff > 0) {
                    enemySprite[i].goAround_defOff--;
                    if (enemySprite[i].goAround_defOff <= 0) {
                        enemySprite[i].defOff_temporary = 0;
                    }
                }
            }
        }
        // 技能冷却
        for (byte i = 0; roles != null && i < roles.length; i++) {
            // Skill cooldowns count down by one per round and stop at zero.
            for (byte j = 0; roles[i].battleRealSkill != null && j < roles[i].battleRealSkill.length; j++) {
                if (roles[i].battleRealSkill[j].curStopTime > 0) {
                    roles[i].battleRealSkill[j].curStopTime--;
                }
            }
            if (roles[i].goAround_stop_act > 0) {
                roles[i].goAround_stop_act--;
            }
            // ATT不攻减少
            if (roles[i].goAround_attOff > 0) {
                roles[i].goAround_attOff--;
                if (roles[i].goAround_attOff <= 0) {
                    roles[i].attOff_temporary = 0;
                }
            }
            // DEF不守减少
            if (roles[i].goAround_defOff > 0) {
                roles[i].goAround_defOff--;
                if (roles[i].goAround_defOff <= 0) {
                    roles[i].defOff_temporary = 0;
                }
            }
            // DODGE不闪减少
            if (roles[i].goAround_dodgeOff > 0) {
                roles[i].goAround_dodgeOff--;
                if (roles[i].goAround_dodgeOff <= 0) {
                    roles[i].dodgeOff_temporary = 0;
                }
            }
        }
    }

    private void turnTimer() {
        if (turnTimerOn) {
            // The actor's phase ends only once attackStep has passed maxStep and phaseDone is set.
            // With maxStep 20, that means at least 21 ticks.
            if (attackStep > maxStep && phaseDone) { // 行动结束，进入下一个队列
                turnTimerOn = false;
                attackStep = 0;
                battleIndex++;
                startBattle();
            } else {
                attackStep++;
            }
        }
    }

    private void startPlayerAct() {
        // 角色活着，才能行动
        if (roles[roleIndex].statusData[3] > 0) {
            attackStep = 0;
            turnTimerOn = true;
        }
        // 角色阵亡,执行下一个队列
        else {
            nextMover();
        }
    }

    private void startEnemyAct() {
        // 如果是怪物，未死，才能行动
        if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
            attackStep = 0;
            turnTimerOn = true;
        } else {
            nextMover();
        }
    }

    private void drawBack(Graphics g) {
        // The left copy is drawn with transform 2, and the right copy at x equal to the image
        // width. Anchor 20 is TOP|LEFT.
        if (backImg != null) { // 先画背景，左边镜像，右边原图
            MyTools.drawRegion(g, backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), 2, 0, 0, 20);
            g.drawImage(backImg, backImg.getWidth(), 0, 20);
        } else {
            g.setColor(0xC4DF9B);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }

        // Animations take priority. The bitmaps are drawn only when there are no animations, at
        // positions from bBgAvImgPos by the same index.
        if (backAni != null) {// 有动画则画动画
            for (byte i = 0; i < backAni.length; i++) {
                if (backAni[i] != null) {
                    backAni[i].paint(g);
                    // Animations advance on every second thread step, at half the paint rate.
                    if (SceneCanvas.self.threadStep % 2 == 0) {
                        backAni[i].nextFrame(true);
                    }
                }
            }
        } else if (backOtherImg != null) {// 否则画位图
            for (byte i = 0; i < backOtherImg.length; i++) {
                if (backOtherImg[i] != null) {
                    g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0],
                            SceneCanvas.self.game.bBgAvImgPos[i][1], 20);
                }
            }
        }
    }

    private void drawInfoBack(Graphics g) {
        // 画信息框背景
        if (battlefaceImg != null) {
            // With portraits the panel is 70 px high; otherwise it is one text row plus 40.
            stateBgHeight = 70;
        } else {
            stateBgHeight = (short) (Tools.FONT_ROW_SPACE + 2 + 30 + 8);
        }
        short y = (short) (SceneCanvas.self.height - stateBgHeight);
        SystemPan.drawBG1(g, 0, y, SceneCanvas.self.width, stateBgHeight, false);
        SystemPan.drawFrame1(g, 0, y, SceneCanvas.self.width, stateBgHeight);
    }

    private void drawRoleInfo(Graphics g) {
        drawInfoBack(g);

        byte m_x = 20; // 主角头像的起始位置
        short drawY = (short) (SceneCanvas.self.height - 7);
        byte ct = 0;
        for (byte i = 0; i < roles.length; i++) {
            if (battlefaceImg != null) {
                // Only drawBigFaceIndex gets the portrait layout. The others are stacked as bar
                // rows on the right, and ct counts only those rows, so there is no gap left for
                // the portrait role. Without portrait images only the panel is drawn.
                if (i == drawBigFaceIndex) {// 画大图像
                    // 画人像
                    if (battlefaceImg[i] != null) {
                        // The portrait is anchored BOTTOM|LEFT, so its top is drawY minus its
                        // height. The name background and name are placed at that top.
                        g.drawImage(battlefaceImg[i], m_x, drawY, Graphics.BOTTOM | Graphics.LEFT);
                        // 画名字
                        short name_bg_h = (short) (m_x + battlefaceImg[i].getWidth());
                        if (nameBgImg != null) {// 名字的背景
                            g.drawImage(nameBgImg, name_bg_h, drawY - battlefaceImg[i].getHeight(), 20);
                        }
                        if (battleNameImg != null && battleNameImg[i] != null) {// 名字
                            g.drawImage(battleNameImg[i], name_bg_h + 5, drawY - battlefaceImg[i].getHeight(), 20);
                        }
                        // 画血蓝条
                        drawHPMPBar(g, roles[i], 63, name_bg_h + 5, drawY - 14 - 3, MyTools.num2, MyTools.num2,
                                MyTools.num2W, MyTools.num2H, 1, 1, false);
                        drawHPMPBar(g, roles[i], 57, name_bg_h + 20, drawY, MyTools.num3, MyTools.num3, MyTools.num3W,
                                MyTools.num3H, 2, 1, false);
                    }
                } else { // 画一条
                    byte hpMpBarW = 46; // 血蓝条的宽度
                    // 根据人物排列顺序，即下标顺序，从下往上排列
                    short locationH = (short) (SceneCanvas.self.width - m_x - 46);
                    short locationLineHeight = (short) (Tools.FONT_ROW_SPACE + 14); // 默认行距
                    // Every row uses the height of name image 0, so all rows share one spacing.
                    if (battleNameImg != null && battleNameImg[0] != null) { // 有名字图时按名字图高度
                        locationLineHeight = (short) (battleNameImg[0].getHeight() + 14);
                    }
                    drawHPMPBar(g, roles[i], hpMpBarW, locationH, drawY - ct * locationLineHeight, MyTools.num3,
                            MyTools.num3, MyTools.num3W, MyTools.num3H, 2, 2, false);
                    // The second bar sits 7 px above the first one in the same row.
                    drawHPMPBar(g, roles[i], hpMpBarW, locationH, drawY - ct * locationLineHeight - 7, MyTools.num2,
                            MyTools.num2, MyTools.num2W, MyTools.num2H, 1, 2, false);
                    if (battleNameImg != null && battleNameImg[i] != null) {
                        // Anchor 33 is HCENTER|BOTTOM, so the name is centered over the 46 px bar
                        // at locationH + 23.
                        g.drawImage(battleNameImg[i], hpMpBarW / 2 + locationH, drawY - ct * locationLineHeight - 12,
                                33);
                    }

                    ct++;
                }
            }
        }
    }
}
