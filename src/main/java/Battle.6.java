import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs battle turns. Target indexes below 10 are roles, and 10 or above are enemySprite[index -
 * 10].
 */
public final class Battle {

    private boolean visible = false;
    /**
     * Percent added to damage on a crit.
     */
    private byte critAdd = 100;//暴击时伤害增加的百分比

    MySprite[] roles;
    MySprite[] enemySprite;
    byte battleState;
    private byte attackStep;
    private Animate[] disappearAni;
    private boolean haveDoAct;
    private boolean haveDoHide;//标识
    /**
     * [0]..[1] is the shake window and the hit step, and [3] is the step where dead enemies fade
     * out.
     */
    private byte[] phaseEffectShow;//显示攻击动画的时机
    private boolean isCrit;//是否暴击
    byte roleIndex;//action role
    private byte enemyIndex;
    private NumberEffects[] numEffect2;//飘字效果

    short[][] canUsedItems;//可使用的道具
    private Image mpNum;
    private byte mpNumH;
    private byte mpNumW;
    private Image bigHpNum;
    private byte bigHpNumH;
    private byte bigHpNumW;
    private Image hitHpNum;
    private byte hitHpNumH;
    private byte hitHpNumW;
    /**
     * Per target: kind, amount, second amount. A kind of 0 means nothing is pending.
     */
    private int[][] effectDamage;//技能的效果：伤害多少HP，MP，攻击下降，加血多少，无效果则=0
    private Animate[] skillEffectAni;
    private boolean haveEffectDamage;

    private void drawPlayerAttack(Graphics g) {
        if (visible) {
            // statusData[3] is the acting role's HP. A role at zero neither draws nor acts.
            if(roles[roleIndex].statusData[3]<=0){//死亡
                return;
            }
            short x1 = roles[roleIndex].bxPosition;
            short y1 = roles[roleIndex].byPosition;
            if (roles[roleIndex].targetIndex[0] < 10) {//目标是己方角色
                short x2 = roles[roles[roleIndex].targetIndex[0]].bxPosition;
                short y2 = roles[roles[roleIndex].targetIndex[0]].byPosition;
                if (roles[roleIndex].playerNextAct == 1) {//使用技能
                    // A range of 2 aims the effect at the centre of the screen instead of at the
                    // target.
                    if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 2) {
                        x2 = (short) (SceneCanvas.self.width >> 1);
                        y2 = (short) (SceneCanvas.self.height >> 1);
                    }
                } else if (roles[roleIndex].targetIndex.length > 1) {//对全体使用物品
                        x2 = (short) (SceneCanvas.self.width >> 1);
                        y2 = (short) (SceneCanvas.self.height >> 1);
                }
                if(battleState!=1){
                    drawEffect(g,x1,y1,x2,y2);
                }
            } else {
                if (phaseEffectShow != null) {
                    if ((attackStep >= phaseEffectShow[0])
                            && (attackStep <= phaseEffectShow[1])) {//该点附近抖动敌人
                        short xoff = 0;
                        // xoff alternates between -7 on even steps and 0 on odd steps, so the
                        // targets jitter and end the window at 0 or -7.
                        if ((attackStep - phaseEffectShow[0]) % 2 == 0) {//偶数
                            xoff = -7;
                        }
                        for (byte j = 0; j < roles[roleIndex].targetIndex.length; j++) {
                            enemySprite[roles[roleIndex].targetIndex[j] - 10].xoff = xoff;
                        }
                    }
                }
                short x2 = enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition;
                short y2 = enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition;
                if (roles[roleIndex].playerNextAct == 1) {//使用技能
                    if (roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].sRange == 2) {
                        x2 = (short) (SceneCanvas.self.width >> 1);
                        y2 = (short) (SceneCanvas.self.height >> 1);
                    }
                }
                if(battleState!=1){
                    drawEffect(g,x1,y1,x2,y2);
                }
            }
            if (phaseEffectShow != null) {
                // haveDoAct makes the hit land once, even if attackStep stays at
                // phaseEffectShow[1] over several frames.
                if (attackStep == phaseEffectShow[1] && !haveDoAct) {
                    int critOdds = roles[roleIndex].getBattleTotalCrit();//暴击几率
                    byte percent = getCritpercent(critOdds);//暴击的机率，
                    if (percent > 0) {
                        int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        // random is 0..99 and the test is <=, so a percent of p gives p+1 chances
                        // in 100. For example, 10 gives 11%.
                        if (random <= percent) {//人物攻击是否暴击
                            isCrit = true;
                        }
                    }
                    // In this method isCrit changes only the damage of a plain attack.
                    if (roles[roleIndex].playerNextAct == 0) {//--attack enemy ,not use skill or use items
                        // offset 0..9 is added to the enemy's defence, so equal attacks vary by up
                        // to 9.
                        int offset = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                        int totalAttack = roles[roleIndex].getBattleTotalAtk();
                        totalAttack *= SmsPan.add_atk_def;
                        int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5] +
                                enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary + offset;//敌人防御
                        int totalDamage = getTotalDamage(totalAttack, enemyDEF);//总伤害
                        if (totalDamage <= 0) {
                            // When defence soaks the whole attack, damage falls back to half of
                            // statusData[0] plus one. For example, 9 gives 5.
                            totalDamage = roles[roleIndex].statusData[0] / 2;
                            totalDamage += 1;
                        }
                        if (isCrit) {
                            // critAdd is 100, so a crit doubles the damage. For example, 37
                            // becomes 37 + 3700/100 = 74. The division is integer, so fractions
                            // are dropped.
                            totalDamage += (critAdd * totalDamage) / 100;//暴击
                        }
                        offset = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0];
                        offset -= totalDamage;
                        // Enemy HP in enBaseData[0] never goes below 0.
                        if (offset < 0) {
                            offset = 0;
                        }
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] = offset;
                    } else if (roles[roleIndex].playerNextAct == 1) {//使用技能
                        roleUseSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
                    } else if (roles[roleIndex].playerNextAct == 2) {//使用物品
                        if (roles[roleIndex].targetIndex[0] < 10) {
                            // Items apply only to own-side targets. canUsedItems rows hold item id
                            // at [0] and count at [1], and choosedItem must be in range.
                            if (canUsedItems != null && roles[roleIndex].choosedItem < canUsedItems.length) {
                                if (canUsedItems[roles[roleIndex].choosedItem][1] > 0) {//有收这样的道具
                                    MySprite[] sprites = getTargetOfItem();//选定的目标
                                    if (sprites != null) {
                                        GameData.useItem(sprites,canUsedItems[roles[roleIndex].choosedItem][0]);
                                    }
                                }
                            }
                        }
                    }
                    // The numbers are added after the stats change, so they show the new values.
                    createHeadNum(g,1);
                    haveDoAct = true;
                }
            }
            if (phaseEffectShow != null && attackStep == phaseEffectShow[3] &&
                    !haveDoHide) {//消失
                // This is allocated once and sized to enemySprite so slot j matches enemy j.
                if (disappearAni == null) {
                    disappearAni = new Animate[enemySprite.length];
                }
                for (byte j = 0; j < enemySprite.length; j++) {//使用了物品有可能死去，需要对所有的人物做判断
                    // This is true only for enemies that were alive at hpLast and are at zero now.
                    // Every enemy is checked because an item can kill one that was not targeted.
                    // haveDoHide keeps the kill count from rising twice.
                    if (enemySprite[j].enemy.enBaseData[0] < enemySprite[j].hpLast && enemySprite[j].enemy.enBaseData[0] <= 0) {
                        disappearAni[j] = new Animate();
                        disappearAni[j].readFile("/battle/disapper.av", "/battle/pics",0);
                        disappearAni[j].xPosition = enemySprite[j].xPosition;
                        disappearAni[j].yPosition = enemySprite[j].yPosition;
                        
                        Task.updataKillEnemyAmount(enemySprite[j].id);
                    }
                }
                haveDoHide = true;
                // Returns so nothing else is done on the fade-out step.
                return;
            }
        }
    }
    private void drawSkillEffect(Graphics g){
        if(effectDamage!=null){
            for (byte i = 0; i < effectDamage.length; i++) {
                if(effectDamage[i]!=null&&effectDamage[i][0]!=0){
                    boolean over = false;
                    if(battleState==2){//敌人
                        // The offset keeps this animation clear of the numbers that float over the
                        // head.
                        short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);//add len to avoid to overlap with heads's number effect
                        short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight - 10);
                        skillEffectAni[i].setPosition(enemyX, enemyY);
                    }else{//角色
                        short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth -20);
                        short roleY = (short) (roles[i].byPosition - roles[i].battleHeight);
                        skillEffectAni[i].setPosition(roleX, roleY);
                    }
                    // Once the last frame index is reached, the animation is dropped. Its kind is
                    // then reset to 0 so this slot is skipped from then on and the null entry is
                    // never read.
                    if (skillEffectAni[i].getFrame() >= skillEffectAni[i].getFrameLength()-1) {
                        skillEffectAni[i] = null;
                        over = true;
                    } else {
                        skillEffectAni[i].paint(g);
                        // The frame advances only on even thread steps, so the effect plays at
                        // half the frame rate.
                        if (SceneCanvas.self.threadStep % 2 == 0) {
                            skillEffectAni[i].nextFrame(false);
                        }
                    }
                    if (over) {
                        effectDamage[i][0] = 0;
                    }
                }
            }
        }
    }
    private void skillEffeDamage(){
        if(effectDamage!=null&&!haveEffectDamage){
            for (byte i = 0; i < effectDamage.length; i++) {
                // The flag is cleared at the top of each pass, so every non-null entry is applied.
                // After the loop it stays true if any entry was applied, so later calls do nothing
                // until it is cleared again.
                if(haveEffectDamage){
                    haveEffectDamage = false;
                }
                // effectDamage is indexed by enemy when battleState is 2 and by role otherwise.
                // [0] is the effect kind (0 = none), [1] the main amount and [2] the second
                // amount.
                if(effectDamage[i]!=null&&!haveEffectDamage){                  
                    // Numbers for the acting role. On the role side this is overwritten with the
                    // casting enemy.
                    short selfX = (short) (roles[roleIndex].bxPosition - roles[roleIndex].battleWidth / 2 + 10);//人物自己的
                    short selfY = (short) (roles[roleIndex].byPosition - roles[roleIndex].battleHeight);
                    //add head number
                    if(battleState==2){//敌人
                        short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);//add len to avoid to overlap with heads's number effect
                        short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight + 10);
                        if (effectDamage[i][0]==1) {
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                // The second argument of changeValue pairs each stat with its
                                // maximum: enBaseData[1] for enemy HP, getBattleTotalHPMax for
                                // roles.
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                                if(effectDamage[i][1]>0){
                                    // addHeadNum returns the array to keep, so its result must
                                    // always be stored back into numEffect2. Numbers appear only
                                    // for amounts above 0.
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX ,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                }
                            }
                        } else if (effectDamage[i][0]==2) {//掠夺
                            // The role gains HP even when the target is already dead. Only the
                            // target's loss needs it to be alive.
                            addHP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX, selfY , hitHpNum, hitHpNumW, hitHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX, enemyY , bigHpNum, bigHpNumW, bigHpNumH, 0);
                            }
                        } else if (effectDamage[i][0]==3) {//--搜魔
                            addMP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX,selfY, mpNum, mpNumW, mpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                            }
                        } else if (effectDamage[i][0]==4) {//--魔力转换
                            addHP(roles[roleIndex],effectDamage[i][1]);
                            addMP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                                // enBaseData[2] is capped by enBaseData[3], as HP is capped by
                                // [1].
                                enemySprite[i].enemy.enBaseData[2] = changeValue(enemySprite[i].enemy.enBaseData[2], enemySprite[i].enemy.enBaseData[3],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX,selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX-20,selfY+15, mpNum, mpNumW, mpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX-20,enemyY+15, mpNum, mpNumW, mpNumH, 0);
                            }
                        }else if (effectDamage[i][0]==5) {//--攻击力下降
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                // [1] is the number of rounds and must fit in a byte. [2] is taken
                                // off the attack.
                                enemySprite[i].goAround_attOff = (byte) effectDamage[i][1];//round
                                enemySprite[i].attOff_temporary -= effectDamage[i][2];//攻击力下降
                            }
                        }else if (effectDamage[i][0]==6) {//--双方各损失HP
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                roles[roleIndex].statusData[3]  = changeValue(roles[roleIndex].statusData[3], roles[roleIndex].getBattleTotalHPMax(),0-effectDamage[i][1]);
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1], 0-effectDamage[i][2]);
                                if(effectDamage[i][1]>0){
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH,0);
                                }
                                if(effectDamage[i][2]>0){
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][2]),enemyX,enemyY, bigHpNum,bigHpNumW,bigHpNumH, 0);
                                }
                            }
                        }else if (effectDamage[i][0]==7) {//一发必杀
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                // The number shown is the HP left, since all of it is removed.
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(enemySprite[i].enemy.enBaseData[0]),enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH,0);
                                enemySprite[i].enemy.enBaseData[0] = 0;
                            }
                        }else if (effectDamage[i][0]==8) {//停止
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].goAround_stop_act = (byte) effectDamage[i][1];//round
                            }
                        }
                        
                    }else{//角色
                        // Here the caster is enemySprite[enemyIndex] and i is the role hit.
                        selfX = (short) (enemySprite[enemyIndex].xPosition + enemySprite[enemyIndex].battleWidth - 10);//施法的敌人
                        selfY = (short) (enemySprite[enemyIndex].yPosition - enemySprite[enemyIndex].battleHeight-10);
                        short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth / 2 - 35);
                        short roleY = (short) (roles[i].byPosition - roles[i].battleHeight+25);
                        if (effectDamage[i][0]==1) {
                            if( roles[i].statusData[3]>0){//--hp减少
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3],  roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX,roleY, bigHpNum, bigHpNumW, bigHpNumH,0);
                            }
                        } else if (effectDamage[i][0]==2) {//掠夺
                            if( roles[i].statusData[3]>0){
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                            }
                            // The caster gains even if the role was already dead.
                            enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0], enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH,0);
                            }
                        } else if (effectDamage[i][0]==3) {//--搜魔
                            if( roles[i].statusData[3]>0){
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                            }
                            enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2], enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX,roleY, bigHpNum, bigHpNumW, bigHpNumH,0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX,selfY, mpNum, mpNumW, mpNumH,0);
                            }
                        } else if (effectDamage[i][0]==4) {//--魔力转换
                            if( roles[i].statusData[3]>0){
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                                roles[i].statusData[5] = changeValue(roles[i].statusData[5], roles[i].getBattleTotalMPMax(),0-effectDamage[i][1]);
                            }
                            enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0], enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                            enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2], enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX, roleY, bigHpNum,bigHpNumW,bigHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX+20, roleY+20, mpNum,mpNumW,mpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]), selfX, selfY, hitHpNum, hitHpNumW,hitHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX+20, selfY+20, mpNum,mpNumW,mpNumH, 0);
                            }
                        }else if (effectDamage[i][0]==5) {//--攻击力下降
                            if( roles[i].statusData[3]>0){
                                roles[i].goAround_attOff = (byte) effectDamage[i][1];//round
                                roles[i].attOff_temporary -= effectDamage[i][2];//攻击力下降
                            }
                        }else if (effectDamage[i][0]==6) {//--双方各损失HP
                            if( roles[i].statusData[3]>0){
                                // The casting enemy loses [1] and the role loses [2]. The caster's
                                // number is drawn at selfX.
                                enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0], enemySprite[enemyIndex].enemy.enBaseData[1], 0-effectDamage[i][1]);
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][2]);
                                if(effectDamage[i][1]>0){
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                                }
                                if(effectDamage[i][2]>0){
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][2]),roleX,roleY, bigHpNum,bigHpNumW,bigHpNumH, 0);
                                }
                            }
                        }else if (effectDamage[i][0]==7) {//一发必杀
                            if( roles[i].statusData[3]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(roles[i].statusData[3]),roleX, roleY , bigHpNum, bigHpNumW, bigHpNumH,0);
                                roles[i].statusData[3] = 0;
                            }
                        }else if (effectDamage[i][0]==8) {//停止
                            if(roles[i].statusData[3]>0){
                                roles[i].goAround_stop_act = (byte) effectDamage[i][1];//round
                            }
                        }
                    }
                    haveEffectDamage = true;
                }
            }
        }
    }
}
