/*
 * Runs one turn-based fight between the party in roles and the enemies that are rolled or preset
 * in enemyIds. start() shows a loader, loading() calls init() to build sprites, stats and a
 * speed-sorted action queue, and paint() then both draws the fight and drives it through
 * turnTimer(). Commands are gathered in battleState 1, after which startBattle() walks queue by
 * battleIndex, loads each actor's step script and enters state 2 for a party member or 3 for an
 * enemy. Damage lands at script steps. After the last queue entry come round-end recovery (state
 * 6) and newTurn(), and state 4 or 5 ends the fight.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗类
 */
public final class Battle {
    /**
     * Values of state: paint draws the loader while state is 0, and loading() switches to 1 once
     * init() has succeeded.
     */
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    /**
     * These match the literal battleState codes used below: 1 command entry, 2 a party member
     * acting, 3 an enemy acting, 4 victory, 5 defeat.
     */
    static final byte STATE_COMMAND = 1;
    static final byte STATE_PLAYERACT = 2;
    static final byte STATE_ENEMYACT = 3;
    static final byte STATE_WIN = 4;
    static final byte STATE_LOSE = 5;
    /**
     * These match the commandState codes in the javadoc of commandState, which drawBattleInfo
     * switches on; 7 has no branch in this class.
     */
    static final byte CMD_ATK_CHOOSING = 1;
    static final byte CMD_MENU_CHOOSING = 0;
    static final byte CMD_SKILL_CHOOSESKILL = 2;
    static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
    static final byte CMD_ITEM_CHOOSEITEM = 4;
    static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
    static final byte CMD_ENTER_SHOP = 6;
    static final byte CMD_Speed_Kill = 7;
    /**
     * Seven command codes, 0 to 6, matching totalMenuCount; drawMenu shows the entry at menuIndex
     * by playing the menu animation to frame menuIndex * 4.
     */
    static final byte ATTACK = 0;
    static final byte SKILL = 1;
    static final byte ITEM = 6;
    static final byte AUTO_ATK = 5;
    static final byte BATTLE_SHOP = 4;
    static final byte RUN_AWAY = 3;
    static final byte TO_DIE = 2;
    /**
     * Same codes as a member's playerNextAct: startBattle runs 0 as a normal attack, 1 as a skill
     * and 2 as an item, and with 3 the member does nothing that turn.
     */
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    /**
     * Same value as battleState 6, in which paint shows round-end recovery numbers before calling
     * newTurn.
     */
    static final byte STATE_ContinueEffect = 6;
    static final byte totalMenuCount = 7;
    byte state;
    private static byte PLAYERTURN = 1;
    private static byte ENEMYTURN = 2;
    /**
     * 角色列表
     */
    //人物中是我方的
    /** 我方武将 */
    MySprite[] roles;
    /**
     * 敌人精灵
     */
    /** 敌人 */
    MySprite[] enemySprite;
    // 命令操作角色索引
    byte cmdRoleIndex;
    //可使用的道具
    short[][] canUsedItems;
    /**
     * A single scroll panel serves both lists; initSkillPan and initItemPan clear and refill it,
     * and drawBattleInfo lays it out again on each frame of commandState 2 or 4.
     */
    ScrollPan skillOrItemPans;
    /** 战斗指令状态：0-选择指令 1-选择攻击目标 2-技能列表 3-技能目标 4-道具列表 5-道具目标 6-商店界面 */
    byte commandState;
    //action role
    // 当前行动角色索引
    byte roleIndex;
    /** 技能 */
    byte skillIndex;
    /*当前的道具、武将、技能索引*/
    byte itemIndex;
    /**
     * Slot in enemySprite of the enemy that is acting; startBattle gets it from a queue id by
     * subtracting 10.
     */
    private byte enemyIndex;
    /** 攻击次数计数 */
    private byte attackStep;
    /**
     * Ids of this fight's enemies. When set before init() they are used as given; when null,
     * init() rolls them from the scene's enemy tables.
     */
    short[] enemyIds;
    /**
     * Set once the victory animations have finished, so that win() or the level-cap prompt runs
     * one time even though drawPlayerBody keeps being called.
     */
    boolean isBattleOver;
    /**
     * When true, elite strengthening in init() is skipped, and lose() picks its message according
     * to eventManager.mustLose.
     */
    boolean bossBattle;
    // 敌方选择的技能
    //怪物选择的攻击招式
    private byte enemyChoosedSkillNum;
    // 角色队列
    // 命令操作角色队列(回合制中使用)
    byte[] cmdRoleQueue;
    // --- 战斗状态：1战斗开始 2角色攻击 3怪物攻击 4战斗胜利 5战斗失败 6攻击结束(继续血值变化) .
    /**战斗状态：2-我方行动，3-敌方行动，4-战斗结束*/
    // 战斗状态
    byte battleState;
    // 行动队列
    /** 战斗一开始准备的指令集 */
    private short[][] queue;
    /**
     * While true, turnTimer advances attackStep; startPlayerAct and startEnemyAct switch it on,
     * and turnTimer switches it off when the action's steps and effects are over.
     */
    private boolean turnTimerOn;
    //敌人下一步的行动
    private byte enemyNextAct;
    private byte whoTurn;
    private boolean isBigSkill;
    //标识
    private boolean haveDoHide;
    /**
     * Together with haveDoHide, makes the damage step and the enemy-fade step of an action run
     * once, even though attackStep stays on the same value for two painted frames; startBattle
     * clears both before each queue entry.
     */
    private boolean haveDoAct;
    Animate menuBackAni;
    /**
     * One animation per target slot. createSkillEffectData sizes it by the enemy count when a
     * member acts and by the party size when an enemy acts, and startBattle drops it before each
     * queue entry.
     */
    private Animate[] skillEffectAni;
    /**
     * One fade animation per enemy slot, created at phaseEffectShow[3] for enemies that fell to 0
     * HP during the action.
     */
    private Animate[] disappearAni;
    Animate menuZhuanAni;
    // 人物头像与名字
    /**大头像索引*/
    byte drawBigFaceIndex;
    // 场景背景
    private Image backImg;
    /**
     * Still overlays that drawBack places at SceneCanvas.self.game.bBgAvImgPos when the background
     * extra paths are not .av animations.
     */
    private Image[] backOtherImg;
    // 箭头图像
    private Image finger;
    /**
     * Selected command entry; drawMenu turns it into the target frame menuIndex * 4 of
     * menuBackAni, and newTurn resets it to 0.
     */
    byte menuIndex;
    // --- 菜单动画要播放到的帧号
    byte playToFrame = 0;
    // --- 播放方向
    byte playDir = 1;
    /**
     * Becomes true in drawMenu once menuBackAni has reached its target frame; from then on the
     * spinning menuZhuanAni is drawn over the menu.
     */
    boolean isInterimOver = true;
    private boolean visible = false;
    /**
     * Looping background animations built from bBgAvImgPath when the first path there ends in .av.
     */
    private Animate[] backAni;
    private short barLength = 35;
    /**
     * 敌人总数
     */
    byte enemyCount = 0;
    /**
     * Large face for each member, indexed like roles; drawRoleInfo shows only the face of
     * drawBigFaceIndex.
     */
    private Image[] battlefaceImg;
    private Image nameBgImg;
    private Image[] battleNameImg;
    /** 攻击计数 */
    private byte battleIndex;
    /** 攻击目标 */
    private byte beatRoleIndex;
    // 敌人星级图标
    private Image star;
    /**
     * True on frames of a critical hit where attackStep equals one of the damageFlash steps; paint
     * then fills the screen with red instead of the background and draws the crit caption.
     */
    private boolean critSplash;
    //显示哪种持续效果
    private byte continueEffectType;
    //血值或法术效果（如：开始和结束动画）显示的时间计数器
    private byte continueEffectShowTime;
    /**
     * A strip of 12 digit glyphs of equal width; loadCommandResource takes the glyph width as
     * image width / 12, so a 120 px strip gives 10 px glyphs.
     */
    private Image hitHpNum;
    private byte hitHpNumW;
    private byte hitHpNumH;
    //是否暴击
    private boolean isCrit;
    /**
     * Loaded on the first successful dodge and kept for the rest of the fight.
     */
    private Image dodgeImg;
    private Image mpNum;
    private byte mpNumW;
    private byte mpNumH;
    private Image bigHpNum;
    private byte bigHpNumW;
    private byte bigHpNumH;
    static int colorIndex;
    static int colorTimeCount;
    /**提示文字颜色*/
    private int fontCor = 16711680;
    private int fontOverCor = 16777215;
    private int hpfontColor = 15815936;
    private int hpboardColor = 7476489;
    private int mpfontColor = 1343965;
    private int mpboardColor = 1319251;
    /**
     * turnTimer moves to the next queue entry only when attackStep has passed this value and
     * phaseDone is true; the load*Resource methods set it to phaseEffectShow[3] + 6, and without
     * such a table it keeps its last value.
     */
    private byte maxStep = 20;
    // 状态条图片的高度
    private short stateBgHeight;
    /**
     * Percent added to damage on a crit.
     */
    //暴击时伤害增加的百分比
    private byte critAdd = 100;
    /**
     * Order in which drawPlayerBody paints the members, read from /bin/bpos.txt; with one member
     * it is a one-element array whose default 0 means member 0.
     */
    private byte[] drawRoleOrder;
    /**
     * Per target: kind, amount, second amount. A kind of 0 means nothing is pending.
     */
    //技能的效果：伤害多少HP，MP，攻击下降，加血多少，无效果则=0
    /** 当前时戳的效果值，用二维数组 */
    private int[][] effectDamage;
    private byte[] damageFlash;
    /**
     * Floating numbers of direct hits and round-end recovery; the numbers of skill side effects go
     * to numEffect2 so both lists can play at once.
     */
    private NumberEffects[] numEffect;
    //飘字效果
    private NumberEffects[] numEffect2;
    /**
     * Rows of [step, frame, x percent, x offset, y percent, y offset] that drawEffect uses to
     * place battleEffectAni on each listed attackStep.
     */
    private byte[][] effectStep;
    //动画中血值变化的参数
    /**特效播放相关数据*/
    /**
     * [0]..[1] is the shake window and the hit step, and [3] is the step where dead enemies fade
     * out.
     */
    //显示攻击动画的时机
    // 受击效果开始与结束的攻击步骤
    private byte[] phaseEffectShow;
    /**
     * Set by paint on each frame to whether both number lists and the enemy fades have finished;
     * turnTimer waits for it.
     */
    private boolean phaseDone;
    /**
     * Rows of [step, act, frame, x percent, x offset, y percent, y offset] that move the acting
     * enemy toward its target in drawEnemy.
     */
    private byte[][] enemyStep;
    /**武将所使用的动作*/
    private byte[][] actStep;
    /** 战斗结束显示信息 */
    ColorfulText battleOverInfo;
    private Animate battleEffectAni;
    /**
     * Vertical offset of the pointing finger, toggled between 0 and 3 by fingerShock.
     */
    private byte shock;
    private boolean haveEffectDamage;
    /**
     * Static, so it is loaded once and reused across fights. Its image holds four bar rows of
     * equal height, and drawHPMPBar picks one row per bar type.
     */
    static Image hpMpBarImg;
    /**
     * Text of /bin/enemyAct.txt, read on the first enemy action and kept for later ones.
     */
    String enmeyStepFile;
    // 自动战斗
    boolean autoBattle;
    /**提示文字的Y坐标*/
    int msgBy = 2;
    int offH = 3;
    // 是否在自动战斗中
    boolean inAutoBattle;
    Loading loading;
    /**
     * paint draws the loader while state is ST_LOADING; loading() later runs init() and switches
     * the state.
     */
    public void start(){
    	loading = new Loading();
    	state = ST_LOADING;
    	loading.start();
    }

    /**
     * Builds the fight and returns false if any exception escapes, in which case loading() ends
     * the battle. roles must already be set. The steps run in this order: command images,
     * background, positions from /bin/bpos.txt, the enemy roll, enemy sprites and stats, member
     * animations and battle skills, and then the speed queue. loadingPercent is raised as steps
     * finish.
     */
    public boolean init() {
        try {
            if (Config.isClearPool) {
                Pool.clearAll();
            }
            if (Config.moreSleep) {
                try {
                    System.gc();
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            loadCommandResource();
            loading.loadingPercent = 20;

            // A .map path is built with Tools.getImageByMap and any other path comes from the
            // pool; a null or empty path leaves backImg null, and drawBack then fills a flat
            // colour.
            if (SceneCanvas.self.game.bBgPath != null
                    && !SceneCanvas.self.game.bBgPath.equals("")) {
                if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
                    this.backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
                } else {
                    this.backImg = Pool.getImageFromPool(
                            SceneCanvas.self.game.bBgPath, 0);
                }
            }

            if (SceneCanvas.self.game.bBgAvImgPath != null) {
                // Only the first path's extension decides whether every entry is loaded as an
                // animation or as a still image.
                if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
                    this.backAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];
                    for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
                        this.backAni[i] = new Animate();
                        this.backAni[i].readFile(
                                SceneCanvas.self.game.bBgAvImgPath[i],
                                1);
                        this.backAni[i].setPosition(
                                SceneCanvas.self.game.bBgAvImgPos[i][0],
                                SceneCanvas.self.game.bBgAvImgPos[i][1]);
                        this.backAni[i].visible = true;
                    }
                } else {
                    this.backOtherImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];
                    for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
                        this.backOtherImg[i] = Pool.getImageFromPool(
                                SceneCanvas.self.game.bBgAvImgPath[i],
                                1);
                    }
                }
            }
            loading.loadingPercent = 30;
            this.finger = Pool.getImageFromPool("/battle/zhixiang.png",
                    0);
            // 读取角色，敌人坐标数据
            String battlePosFile = Tools.readUTFFile("/bin/bpos.txt");
            String teamPos = Tools.getSubString(battlePosFile, "team:",
                    "teamEnd");
            String enemyPos = Tools.getSubString(battlePosFile, "enemy:",
                    "enemyEnd");

            // Only parties of 1 to 3 members get positions; any other size keeps zeroed
            // coordinates and a null drawRoleOrder, so drawPlayerBody draws nobody.
            short[] roleX = new short[this.roles.length];
            short[] roleY = new short[this.roles.length];
            this.drawRoleOrder = null;
            if (this.roles.length == 1) {
                String pos = Tools.getSubString(teamPos, "amount1:",
                        "amount1End");
                roleX[0] = Tools.getShortProperty(pos, "x");
                roleY[0] = Tools.getShortProperty(pos, "y");
                this.drawRoleOrder = new byte[1];
            } else if (this.roles.length == 2) {
                String pos = Tools.getSubString(teamPos, "amount2:",
                        "amount2End");
                roleX = Tools.getShortArrProperty(pos, "x");
                roleY = Tools.getShortArrProperty(pos, "y");
                this.drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
            } else if (this.roles.length == 3) {
                String pos = Tools.getSubString(teamPos, "amount3:",
                        "amount3End");
                roleX = Tools.getShortArrProperty(pos, "x");
                roleY = Tools.getShortArrProperty(pos, "y");
                this.drawRoleOrder = Tools.getByteArrProperty(pos, "drawOrder");
            }

            // 分配敌人
            if (this.enemyIds == null) {
                // 遇到敌人数目
                byte maxCount = 1;
                // The most enemies the screen allows: a height of 240 or more allows 3, from 204
                // to 239 allows 2, and anything lower allows 1.
                if (SceneCanvas.self.height >= 240) {
                    maxCount = 3;
                } else if (SceneCanvas.self.height >= 204) {
                    maxCount = 2;
                }
                short[] sceneEnemyNums = null, enemyRnd = null;
                // The id list comes from the enemy sprite met on the map when there is one, else
                // from the current area's tables. When neither gives a list, enemyIds stays null,
                // the sprite array allocation below throws, and init() returns false.
                if (SceneCanvas.self.game.sceneEnemySp != null) {
                    sceneEnemyNums = SceneCanvas.self.game.sceneEnemySp.enemyNums;
                    enemyRnd = SceneCanvas.self.game.sceneEnemySp.enemyRnd;
                } else {
                    int sceneEnemyAreaIndex = SceneCanvas.self.game.sceneEnemyAreaIndex;
                    if (SceneCanvas.self.game.sceneEnemyArea != null
                            && SceneCanvas.self.game.sceneEnemyArea[sceneEnemyAreaIndex] != null) {
                        sceneEnemyNums = SceneCanvas.self.game.sceneEnemys[sceneEnemyAreaIndex];
                        enemyRnd = SceneCanvas.self.game.sceneEnemyRnd[sceneEnemyAreaIndex];
                    }
                }
                // 增加一定几率遇敌数减少
                int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                if (rnd > 80) {
                    this.enemyCount = maxCount;
                } else if (rnd > 40) {
                    if (maxCount > 1) {
                        this.enemyCount = (byte) (maxCount - 1);
                    } else {
                        this.enemyCount = maxCount;
                    }
                } else if (rnd > 10) {
                    if (maxCount > 2) {
                        this.enemyCount = (byte) (maxCount - 2);
                    } else {
                        this.enemyCount = maxCount;
                    }
                } else {
                    this.enemyCount = maxCount;
                }
                // debug
                if (Config.debug) {
                    this.enemyCount = GameData.debugEnemyCount;
                }

                if (sceneEnemyNums != null) {
                    if (enemyRnd != null) {
                        short[] allowAppearEnemyNums = null;
                        // Entry k may appear when ernd <= enemyRnd[k], so a larger value makes it
                        // more common: with enemyRnd {100, 30} and ernd 50 only the first id is
                        // allowed.
                        int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        for (byte k = 0; k < enemyRnd.length; k++) {
                            if (ernd <= enemyRnd[k]) {
                                allowAppearEnemyNums = Tools
                                        .addToShortArr(allowAppearEnemyNums,
                                                sceneEnemyNums[k]);
                            }
                        }
                        if (allowAppearEnemyNums != null) {
                            // value is the gap between the allowed list and the rolled count. For
                            // example 1 allowed and 3 rolled gives -2, so the last two scene ids
                            // are appended; a positive gap removes trailing scene ids instead. The
                            // final count is whatever length the list reaches.
                            int value = allowAppearEnemyNums.length
                                    - this.enemyCount;
                            if (value < 0) {
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    if (sceneEnemyNums.length - 1 - k >= 0
                                            && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools
                                                .addToShortArr(
                                                        allowAppearEnemyNums,
                                                        sceneEnemyNums[sceneEnemyNums.length
                                                                - 1 - k]);
                                    }
                                }
                            } else if (value > 0) {
                                for (byte k = 0; k < Math.abs(value); k++) {
                                    if (sceneEnemyNums.length - 1 - k >= 0
                                            && sceneEnemyNums.length - 1 - k < sceneEnemyNums.length) {
                                        allowAppearEnemyNums = Tools
                                                .removeOneFromShortArr(
                                                        allowAppearEnemyNums,
                                                        sceneEnemyNums[sceneEnemyNums.length
                                                                - 1 - k]);
                                    }
                                }
                            }
                            this.enemyIds = allowAppearEnemyNums;

                            this.enemyCount = (byte) this.enemyIds.length;
                        }
                    }
                    // Fallback when no threshold list applied: each of the enemyCount picks is
                    // uniform over sceneEnemyNums, and the same id may be picked more than once.
                    if (this.enemyIds == null) {
                        for (byte i = 0; i < this.enemyCount; i++) {
                            byte eIndex = (byte) (Math.abs(SceneCanvas.ran
                                    .nextInt()) % sceneEnemyNums.length);
                            this.enemyIds = Tools.addToShortArr(this.enemyIds,
                                    sceneEnemyNums[eIndex]);
                        }
                    }
                }
            } else {
                // Preset ids fix the count without any roll.
                this.enemyCount = (byte) this.enemyIds.length;
            }

            // Position tables exist only for 1 to 3 enemies; for other counts enemyX stays null
            // and the position lookup below throws, so init() returns false.
            short[] enemyX = null, enemyY = null;
            if (this.enemyCount == 1) {
                String pos = Tools.getSubString(enemyPos, "amount1:",
                        "amount1End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            } else if (this.enemyCount == 2) {
                String pos = Tools.getSubString(enemyPos, "amount2:",
                        "amount2End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            } else if (this.enemyCount == 3) {
                String pos = Tools.getSubString(enemyPos, "amount3:",
                        "amount3End");
                enemyX = Tools.getShortArrProperty(pos, "x");
                enemyY = Tools.getShortArrProperty(pos, "y");
            }

            loading.loadingPercent = 40;
            // 读取这场战斗所涉及的敌人数据
            Enemy.readEnemyData();

            // 初始化敌人精灵
            this.enemySprite = new MySprite[this.enemyIds.length];
            loading.loadingPercent = 50;
            // Every slot is reset to null first, so a slot whose id is missing from the tables
            // stays empty.
            for (byte i = 0; i < this.enemyIds.length; i++) {
                this.enemySprite[i] = null;
                short enemyNumberIndex = Enemy
                        .getEnNumberIndex(this.enemyIds[i]);
                // An id that is not found in the loaded tables leaves its slot null. That enemy
                // gets no sprite or stats, and its turn-queue entry gets a speed of 0 below.
                if (enemyNumberIndex >= 0) {
                    // Body files live under /enemy/; an .av body reads its frame images from the
                    // pics folder next to it.
                    String path = "/enemy/"
                            + Enemy.enBodyPathArr[enemyNumberIndex];
                    if (path.endsWith(".av")) { // 处理av身体
                        Animate body = new Animate();
                        String memuPath = path.substring(0,
                                path.lastIndexOf('/') + 1);
                        body.readFile(path,
                                memuPath + "pics/", 0);
                        this.enemySprite[i] = new MySprite(body);
                        // A random start frame keeps identical enemies from animating in step.
                        int startFrame = Math.abs(SceneCanvas.ran.nextInt())
                                % this.enemySprite[i].ani.getFrameLength();
                        this.enemySprite[i].setFrame(startFrame);
                        this.enemySprite[i].id = this.enemyIds[i];
                        // The battle size used for bars and pointers is block 1 of frame 0; when
                        // that block is absent the size keeps its prior value.
                        short[] box = this.enemySprite[i].ani
                                .getBlockByFrame(0, 1);
                        if (box != null) {
                            this.enemySprite[i].battleWidth = box[2];
                            this.enemySprite[i].battleHeight = box[3];
                        }
                    } else { // 处理png身体
                        // A still image body takes its size from the image itself.
                        this.enemySprite[i] = new MySprite(Pool.getImageFromPool(path, 0), path);
                        this.enemySprite[i].battleWidth = (short) this.enemySprite[i].roleImg.getWidth();
                        this.enemySprite[i].battleHeight = (short) this.enemySprite[i].roleImg.getHeight();
                    }

                    // Each sprite gets its own Enemy holding copies of the table rows, so the
                    // strengthening and damage below change only this fight's values.
                    this.enemySprite[i].name = Enemy.enNameArr[enemyNumberIndex];
                    this.enemySprite[i].enemy = new Enemy();
                    this.enemySprite[i].enemy.enBodyPath = path;
                    // 敌人基础数据（血、能量等）
                    this.enemySprite[i].enemy.enBaseData = new int[Enemy.enDataLen];
                    // Indexes of enBaseData as this class reads them: 0 HP, 1 max HP, 2 MP, 3 max
                    // MP, 4 attack, 5 defence, 6 speed in the queue, 7 experience given, 8 money
                    // given, 9 level, and 10 set to 1 for a strengthened enemy.
                    for (byte r = 0; r < Enemy.enDataLen; r++) {
                        this.enemySprite[i].enemy.enBaseData[r] = Enemy.enBaseDataArr[enemyNumberIndex][r];

                    }
                    // hpLast and mpLast are the baselines that createHeadNum compares against to
                    // show how much changed.
                    this.enemySprite[i].hpLast = this.enemySprite[i].enemy.enBaseData[0];
                    this.enemySprite[i].mpLast = this.enemySprite[i].enemy.enBaseData[2];
                    // 敌人掉落物品
                    if (Enemy.enItArr[enemyNumberIndex] != null) {
                        // Drop tables are copied element by element, so the strengthening step can
                        // raise drop rates without touching the shared Enemy tables.
                        int itemLen = Enemy.enItArr[enemyNumberIndex].length;
                        this.enemySprite[i].enemy.enIt = new short[itemLen];
                        this.enemySprite[i].enemy.enItRnd = new short[itemLen];
                        this.enemySprite[i].enemy.enItType = new byte[itemLen];
                        for (byte r = 0; r < itemLen; r++) {
                            this.enemySprite[i].enemy.enIt[r] = Enemy.enItArr[enemyNumberIndex][r];
                            this.enemySprite[i].enemy.enItRnd[r] = Enemy.enItRndArr[enemyNumberIndex][r];
                            this.enemySprite[i].enemy.enItType[r] = Enemy.enItTypeArr[enemyNumberIndex][r];
                        }
                    }
                    if (Enemy.enEqArr[enemyNumberIndex] != null) {
                        int equipLen = Enemy.enEqArr[enemyNumberIndex].length;
                        this.enemySprite[i].enemy.enEq = new short[equipLen];
                        this.enemySprite[i].enemy.enEqRnd = new short[equipLen];
                        this.enemySprite[i].enemy.enEqType = new byte[equipLen];
                        for (byte r = 0; r < equipLen; r++) {
                            this.enemySprite[i].enemy.enEq[r] = Enemy.enEqArr[enemyNumberIndex][r];
                            this.enemySprite[i].enemy.enEqRnd[r] = Enemy.enEqRndArr[enemyNumberIndex][r];
                            this.enemySprite[i].enemy.enEqType[r] = Enemy.enEqTypeArr[enemyNumberIndex][r];
                        }
                    }
                    if (Enemy.enStArr[enemyNumberIndex] != null) {
                        int stuffLen = Enemy.enStArr[enemyNumberIndex].length;
                        this.enemySprite[i].enemy.enSt = new short[stuffLen];
                        this.enemySprite[i].enemy.enStRnd = new short[stuffLen];
                        for (byte r = 0; r < stuffLen; r++) {
                            this.enemySprite[i].enemy.enSt[r] = Enemy.enStArr[enemyNumberIndex][r];
                            this.enemySprite[i].enemy.enStRnd[r] = Enemy.enStRndArr[enemyNumberIndex][r];
                        }
                    }
                    // 敌人技能
                    if (Enemy.enSkArr[enemyNumberIndex] != null) {
                        // Each skill row is copied; startBattle reads [0] as the skill number and
                        // [1] as its trigger chance.
                        int skillLen = Enemy.enSkArr[enemyNumberIndex].length;
                        this.enemySprite[i].enemy.enSk = new short[skillLen][];
                        for (byte r = 0; r < skillLen; r++) {
                            int len = Enemy.enSkArr[enemyNumberIndex][r].length;
                            this.enemySprite[i].enemy.enSk[r] = new short[len];
                            for (byte p = 0; p < len; p++) {
                                this.enemySprite[i].enemy.enSk[r][p] = Enemy.enSkArr[enemyNumberIndex][r][p];
                            }
                        }
                    }
                    // Ids in GameData.enemyUpId are marked as strengthened even when their table
                    // row does not say so.
                    if (Tools.intArrContain(GameData.enemyUpId,
                            this.enemyIds[i])) {
                        this.enemySprite[i].enemy.enBaseData[10] = 1;
                    }
                    // 基于强怪增加其他随机属性(不对boss强化)
                    if (this.enemySprite[i].enemy.enBaseData[10] == 1
                            && !this.bossBattle) {
                        // The enemy's strength row gives three 1-based indexes: [0] into
                        // Enemy.strong, [1] into Enemy.addProperty and [2] into Enemy.outRnd; the
                        // star image is loaded so drawEnemy can show the enemy's grade.
                        byte[] jianghuadu = Enemy.enStrongArr[enemyNumberIndex];
                        if (jianghuadu != null) {
                            this.star = Pool.getImageFromPool("/battle/star.png", 1);
                            // A roll of 0..999 is compared with the running sum of the outRnd row,
                            // and the first k whose sum reaches the roll becomes upIndex. With a
                            // row starting {700, 100} a roll of 650 stops at k 0, meaning no
                            // upgrade, and a roll of 750 stops at k 1.
                            short whoEliteEnemy = (short) Math.abs(SceneCanvas.ran.nextInt() % 1000);
                            short rndtotal = 0;
                            byte outindex = (byte) (jianghuadu[2] - 1); // 基于段位
                            byte upIndex = 0;
                            // If no running sum reaches the roll, upIndex stays 0 and the enemy is
                            // left as it is.
                            for (byte k = 0; outindex < Enemy.outRnd.length && k < Enemy.outRnd[outindex].length; k++) {
                                rndtotal = (short) (Enemy.outRnd[outindex][k] + rndtotal);
                                if (whoEliteEnemy <= rndtotal) {
                                    upIndex = k;
                                    break;
                                }
                            }
                            // upIndex 1 to 3 gives grade 1 and +5 levels, 4 to 6 gives grade 2 and
                            // +10, and 7 or above gives grade 3 and +20; the grade also picks the
                            // addProperty column and the number of stars.
                            if (upIndex != 0) { // 0是不满足强化
                                // 属性出现和强化程度调整
                                if (upIndex < 4) {
                                    this.enemySprite[i].enemy.enType = 1;
                                    this.enemySprite[i].enemy.enBaseData[9] += 5;
                                } else if (upIndex < 7) {
                                    this.enemySprite[i].enemy.enType = 2;
                                    this.enemySprite[i].enemy.enBaseData[9] += 10;
                                } else {
                                    this.enemySprite[i].enemy.enType = 3;
                                    this.enemySprite[i].enemy.enBaseData[9] += 20;
                                }
                                // Every stat boost here is a percent of the current value with
                                // integer division: at 20 percent, 500 HP becomes 600. Max HP is
                                // set to the new HP so the enemy starts at full health.
                                byte addindex = (byte) (jianghuadu[1] - 1);
                                if (addindex < Enemy.addProperty.length) {
                                    int addPropertyPercent = Enemy.addProperty[addindex][this.enemySprite[i].enemy.enType - 1];
                                    // 最大血量提升
                                    this.enemySprite[i].enemy.enBaseData[0] += this.enemySprite[i].enemy.enBaseData[0] * addPropertyPercent / 100;
                                    this.enemySprite[i].enemy.enBaseData[1] = this.enemySprite[i].enemy.enBaseData[0];
                                    this.enemySprite[i].enemy.enBaseData[4] += this.enemySprite[i].enemy.enBaseData[4] * addPropertyPercent / 100;
                                    this.enemySprite[i].enemy.enBaseData[5] += this.enemySprite[i].enemy.enBaseData[5] * addPropertyPercent / 100;
                                    this.enemySprite[i].enemy.enBaseData[7] += this.enemySprite[i].enemy.enBaseData[7] * addPropertyPercent / 100;
                                    this.enemySprite[i].enemy.enBaseData[8] += this.enemySprite[i].enemy.enBaseData[8] * addPropertyPercent / 100;
                                    // 掉宝率提升
                                    for (short k = 0; this.enemySprite[i].enemy.enItRnd != null && k < this.enemySprite[i].enemy.enItRnd.length; k++) {
                                        this.enemySprite[i].enemy.enItRnd[k] = (short) (this.enemySprite[i].enemy.enItRnd[k] + this.enemySprite[i].enemy.enItRnd[k] * addPropertyPercent / 100);
                                    }
                                    // 装备掉落率提升
                                    for (short k = 0; this.enemySprite[i].enemy.enEqRnd != null && k < this.enemySprite[i].enemy.enEqRnd.length; k++) {
                                        this.enemySprite[i].enemy.enEqRnd[k] = (short) (this.enemySprite[i].enemy.enEqRnd[k] + this.enemySprite[i].enemy.enEqRnd[k] * addPropertyPercent / 100);
                                    }
                                }
                                // The second boost depends on upIndex: 1 HP, 2 attack, 3 defence,
                                // 4 HP and attack, 5 HP and defence, 6 attack and defence, 7 all
                                // three. Each case also puts a prefix before the name, the first
                                // three built from MySprite.PR_NAME.
                                byte strongindex = (byte) (jianghuadu[0] - 1);
                                if (strongindex < Enemy.strong.length) {
                                    int strongPercent = Enemy.strong[strongindex];
                                    if (upIndex == 1) { // 血量增加
                                        this.enemySprite[i].enemy.enBaseData[0] += this.enemySprite[i].enemy.enBaseData[0] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[1] = this.enemySprite[i].enemy.enBaseData[0];
                                        this.enemySprite[i].name = "(" + MySprite.PR_NAME[0] + "强化)" + this.enemySprite[i].name;
                                    } else if (upIndex == 2) {
                                        this.enemySprite[i].enemy.enBaseData[4] += this.enemySprite[i].enemy.enBaseData[4] * strongPercent / 100;
                                        this.enemySprite[i].name = "(" + MySprite.PR_NAME[2] + "强化)" + this.enemySprite[i].name;

                                    } else if (upIndex == 3) {
                                        this.enemySprite[i].enemy.enBaseData[5] += this.enemySprite[i].enemy.enBaseData[5] * strongPercent / 100;
                                        this.enemySprite[i].name = "(" + MySprite.PR_NAME[3] + "强化)" + this.enemySprite[i].name;

                                    } else if (upIndex == 4) {
                                        this.enemySprite[i].enemy.enBaseData[0] += this.enemySprite[i].enemy.enBaseData[0] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[1] = this.enemySprite[i].enemy.enBaseData[0];
                                        this.enemySprite[i].enemy.enBaseData[4] += this.enemySprite[i].enemy.enBaseData[4] * strongPercent / 100;
                                        this.enemySprite[i].name = "(精英)" + this.enemySprite[i].name;

                                    } else if (upIndex == 5) {
                                        this.enemySprite[i].enemy.enBaseData[0] += this.enemySprite[i].enemy.enBaseData[0] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[1] = this.enemySprite[i].enemy.enBaseData[0];
                                        this.enemySprite[i].enemy.enBaseData[5] += this.enemySprite[i].enemy.enBaseData[5] * strongPercent / 100;
                                        this.enemySprite[i].name = "(精英)" + this.enemySprite[i].name;

                                    } else if (upIndex == 6) {
                                        this.enemySprite[i].enemy.enBaseData[4] += this.enemySprite[i].enemy.enBaseData[4] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[5] += this.enemySprite[i].enemy.enBaseData[5] * strongPercent / 100;
                                        this.enemySprite[i].name = "(精英)" + this.enemySprite[i].name;
                                    } else if (upIndex == 7) {
                                        this.enemySprite[i].enemy.enBaseData[0] += this.enemySprite[i].enemy.enBaseData[0] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[1] = this.enemySprite[i].enemy.enBaseData[0];
                                        this.enemySprite[i].enemy.enBaseData[4] += this.enemySprite[i].enemy.enBaseData[4] * strongPercent / 100;
                                        this.enemySprite[i].enemy.enBaseData[5] += this.enemySprite[i].enemy.enBaseData[5] * strongPercent / 100;
                                        this.enemySprite[i].name = "(首领)" + this.enemySprite[i].name;
                                    }
                                }
                            }
                        }
                    }

                    // Positions come from the table for the final enemy count, indexed by slot.
                    this.enemySprite[i].xPosition = enemyX[i];
                    this.enemySprite[i].yPosition = enemyY[i];
                    this.enemySprite[i].visible = true;
                }
            }
            loading.loadingPercent = 70;

            // Face and name images are looked up by member id, for example /face/<id>b.png.
            this.battlefaceImg = new Image[this.roles.length];
            this.battleNameImg = new Image[this.roles.length];
            // 队员（face,name,av,sk)
            for (byte i = 0; i < this.roles.length; i++) {
                this.battlefaceImg[i] = Pool.getImageFromPool("/face/"
                                + this.roles[i].id + "b.png",
                        0);
                this.battleNameImg[i] = Pool.getImageFromPool("/sys/name0"
                        + this.roles[i].id + ".png", 0);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // type 1 matches the animation branch used elsewhere in this class, where type 0
                // means a still image.
                this.roles[i].type = 1;
                this.roles[i].battleani = new Animate();

                // The member's battle animation reads its frames from the pics folder next to the
                // .av file.
                String avPath = this.roles[i].battleAniPath;
                String memuPath = avPath.substring(0, avPath.lastIndexOf('/') + 1);
                this.roles[i].battleani.readFile(avPath,
                        memuPath + "pics", 0);

                this.roles[i].battleani.setAct(0);

                this.roles[i].bxPosition = roleX[i];
                this.roles[i].byPosition = roleY[i];
                this.roles[i].yoff = this.roles[i].xoff = 0;
                this.roles[i].visible = true;
                // Only skills whose Skill.battleSkArr flag is 1 go into battleRealSkill. With none
                // it stays null, and the skill menu then shows that no skill is learned.
                Vector vc = new Vector();
                this.roles[i].battleRealSkill = null;
                for (byte j = 0; this.roles[i].skill != null
                        && j < this.roles[i].skill.length; j++) {
                    short skillNumberIndex = Skill
                            .getSkNumberIndex(this.roles[i].skill[j].number);
                    if (skillNumberIndex >= 0) {
                        if (Skill.battleSkArr[skillNumberIndex] == 1) {
                            vc.addElement(this.roles[i].skill[j]);
                        }
                    }
                }
                // The Vector keeps the skills in their original order, so battleRealSkill indexes
                // match the skill panel rows when every skill number resolves.
                if (vc.size() > 0) {
                    this.roles[i].battleRealSkill = new Skill[vc.size()];
                    for (byte j = 0; j < this.roles[i].battleRealSkill.length; j++) {
                        this.roles[i].battleRealSkill[j] = (Skill) vc
                                .elementAt(j);
                    }
                }
            }
            loading.loadingPercent = 80;

            // 设置人物出手顺序
            this.queue = new short[this.enemyCount + this.roles.length][2];
            // Rows are [id, speed]: members use their index 0..n-1 and enemies 10 + slot, so any
            // id below 10 means a member. The rows are sorted by speed, highest first; with speeds
            // member0 50, member1 80, enemy 60 the order is member1, enemy, member0.
            for (byte i = 0; i < this.roles.length; i++) {
                this.queue[i][0] = i;
                this.queue[i][1] = (short) this.roles[i].getBattleTotalSpeed();
            }

            // An enemy slot without a sprite still gets a row, with speed 0, so it sorts last.
            int enemyStartIndex = this.roles.length;
            // 敌人数据初始化
            for (byte i = 0; i < this.enemyCount; i++) {
                this.queue[enemyStartIndex + i][0] = (short) (10 + i);
                this.queue[enemyStartIndex + i][1] = (short) (this.enemySprite[i] != null ? this.enemySprite[i].enemy.enBaseData[6] : 0);
            }

            // 排序
            sort(this.queue, (byte) 1);
            // 队员排序
            this.cmdRoleQueue = new byte[this.roles.length];
            // cmdRoleQueue lists member indexes in the same speed order, and commands are asked
            // for in that order.
            int index = 0;
            for (int i = 0; i < this.queue.length; i++) {
                if (this.queue[i][0] < 10) { // id<10的角色是队员
                    this.cmdRoleQueue[index] = (byte) this.queue[i][0];
                    index++;
                }
            }

            // Commands start with the first living member in that order; when nobody is alive, the
            // first entry is kept.
            this.cmdRoleIndex = 0;
            this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
            if (this.roles[this.roleIndex].statusData[3] <= 0) {// 设置第1个存活的角色
                for (int i = 0; i < this.cmdRoleQueue.length; i++) {
                    if (this.roles[this.cmdRoleQueue[i]].statusData[3] > 0) {
                        this.cmdRoleIndex = (byte) i;// 角色队列索引
                        this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];// 这个角色 在roles的索引
                        break;
                    }
                }
            }

            loading.loadingPercent = 90;
            updateCanUsedItems();

            // Auto battle is switched off at the start of every fight.
            this.autoBattle = false;
            this.inAutoBattle = false;

            // Enemy.clearData runs after each sprite has taken its copies of the table rows.
            Enemy.clearData();
            // battleState 1 makes paint show the command menu first.
            this.battleState = 1;
            if (this.menuBackAni != null) {
                this.menuBackAni.setFrame(0);
            }
            // 默认音乐
            Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
            loading.loadingPercent = 100;
            if (Config.isClearPool) {
               Pool.clearAll();
            }

            // Package.clearCache runs only on the success path; an exception jumps past it to
            // return false.
            Package.clearCache();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }
	// 在0和3之间切换抖动偏移
	private void fingerShock(){
		// Called from paint when threadStep is even, so the finger spends two frames up and two
		// frames down.
		if(shock==0){
			shock = 3;
		}else{
			shock = 0;
		}
	}
	
	/**
	 * Rebuilds the list of team item rows whose battleItem flag is 1. The rows are the same
	 * [number, count] arrays found in GameData.teamItems, so their counts follow the bag; newTurn
	 * calls this at the start of each round.
	 */
	public void updateCanUsedItems() {
		GameData.readItemData();
		Vector vc = new Vector();
		for (int i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short number = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			if(number>=0){	
				if (GameData.battleItem[number] == 1) {
					vc.addElement(GameData.teamItems[i]);
				}
			}
		}
		if (vc.size() > 0) {
			canUsedItems = new short[vc.size()][];
			vc.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
		if (canUsedItems != null) {
			// Keeps itemIndex inside the new list; with no usable items it goes back to 0.
			if (itemIndex > canUsedItems.length - 1) {
				itemIndex = (byte) (canUsedItems.length - 1);
			}
		} else {
			itemIndex = 0;
		}
	}
	
	/**
	 * Drops this fight's references and resets each member's command fields, so a later fight
	 * starts with no pending action, target or chosen skill or item.
	 */
	public void close() {
		visible = false;
		
		for (byte i = 0; roles != null && i < roles.length; i++) {
			roles[i].battleani = null;
			roles[i].playerNextAct = 0;
			
			roles[i].targetIndex=null;
			roles[i].choosedSkill=0;
			roles[i].choosedItem = 0 ; 
			roles[i].battleRealSkill = null;
			roles[i].yoff = roles[i].xoff= 0;
		}
		
		roles = null;
		enemySprite = null;
		battlefaceImg = null;
		battleNameImg = null;
		// The battle shop is dropped together with the fight.
		SceneCanvas.self.game.shop = null;
		
		Enemy.enAtkScript = null;
		
		if(Config.isClearPool){
			MyTools.clearNumImg();
			Pool.clearAll();
		}
		
		Package.clearCache();
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called each frame. In state 0 it draws the loader; otherwise it draws the background,
	 * bodies, effects and the panel for battleState, and it also advances the fight through
	 * turnTimer. Exceptions are printed and the frame is skipped.
	 */
	public void paint(Graphics g){
		try {

		
			if (state == 0) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else {
				if (visible) {
					// attackStep moves once per two painted frames, so the step numbers in the
					// scripts count pairs of frames.
					final byte interTime = 2;
					if (SceneCanvas.self.threadStep % interTime == 0) {
						turnTimer();
						this.fingerShock();
					}
					// 给整个战斗场景背景
					if (isCrit) {
						// During a crit the background is replaced by red on the damageFlash
						// steps; on other steps the normal background is drawn.
						boolean isRed = false;
						if (damageFlash != null) {
							for (byte k = 0; k < damageFlash.length; k++) {
								if (attackStep == damageFlash[k]) {
									isRed = true;
								}
							}
							if (isRed) {
								critSplash = true;
							} else {
								critSplash = false;
							}
						} else {
							critSplash = false;
						}
						if (critSplash) {// 在动作执行到闪红那帧时，即执行此代码
							g.setColor(0xFF0000);
							g.fillRect(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						} else {
							drawBack(g);
						}
					} else {
						drawBack(g);
					}
					// During command entry a banner is drawn across the top for the message that
					// drawBattleInfo writes there.
					if ((battleState == 1) ) {
						SystemPan.drawBG1(g, 0, -9, SceneCanvas.self.width, Tools.FONT_ROW_SPACE + msgBy + offH+9, false);
						SystemPan.drawFrame1(g,0, -9, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + msgBy + offH+9);
					}
					// While an enemy acts the members are drawn first, so the enemy moving over
					// them is painted on top.
					if(battleState == 3){
						this.drawPlayerBody(g);
						this.drawEnemy(g);
					}else{
						this.drawEnemy(g);
						this.drawPlayerBody(g);
					}
					
					// Each flag stays true when its part has nothing to show, so phaseDone can
					// become true without any effect table.
					boolean isPhaseDone1 = true;
					boolean isPhaseDone2 = true;
					boolean isPhaseDone3 = true;
					// Skill side effects are applied once attackStep passes phaseEffectShow[2];
					// skillEffeDamage itself makes sure they are applied once.
					if (this.phaseEffectShow != null) {
						if (attackStep > this.phaseEffectShow[2]) {
							this.skillEffeDamage();
						}
						drawSkillEffect(g);
						isPhaseDone2 = this.drawNumEffect2(g);
						isPhaseDone1 = this.drawNumEffect1(g);
					}
					// Dead enemies fade only after both number lists are done, so the numbers are
					// not cut off.
					if (isPhaseDone1 && isPhaseDone2) {
						isPhaseDone3 = this.drawDeadEnemyDisappearAni(g); // 杀死的怪物，必须等伤害数字和效果都显示完之后消失
					}
					if (isPhaseDone1 && isPhaseDone2 && isPhaseDone3) {
						this.phaseDone = true;
					} else {
						this.phaseDone = false;
					}
					
					// Round-end recovery: the numbers play until each is invisible, and then
					// continueEffectShowTime counts on even threadStep values; at 15, about 30
					// frames, newTurn starts the next round.
					if (battleState == 6) {	//攻击结束，继续显示血值变化
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;

						// An entry that has finished is nulled; when the last non-null entry
						// visited was finished, the array is dropped and the countdown branch runs
						// next frame.
						boolean continueEffectShowOver = false;
						if (this.numEffect != null) {
							for (byte j = 0; j < this.numEffect.length; j++) {
								if (this.numEffect[j] != null) {
									if (this.numEffect[j].visible) {
										this.numEffect[j].paint(g, 0x21);
										continueEffectShowOver = false;
									} else {
										this.numEffect[j] = null;
										continueEffectShowOver = true;
									}
								}
							}
							if (continueEffectShowOver) {
								this.numEffect = null;
							}
							String changeTitle = null;
							if (this.continueEffectType == 1 || this.continueEffectType == 2) {
								changeTitle = "回复中";
							} else if (this.continueEffectType == 3) {
								changeTitle = "神器复活";
							}
							if (changeTitle != null) {
								Tools.drawFontWithShadow(g, changeTitle, SceneCanvas.self.width/2, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE, hpfontColor, hpboardColor, Graphics.HCENTER | Graphics.TOP);
							}
						} else {
							// When revival alone was triggered there are no numbers, so this
							// countdown runs straight away and the caption above is not drawn.
							if (SceneCanvas.self.threadStep % interTime == 0) {
								continueEffectShowTime++;
							}
							if (continueEffectShowTime >= 15) {
								this.numEffect = null;
								this.continueEffectShowTime = 0;
								this.continueEffectType = 0;
								this.newTurn();
							}
						}
					} else if ((battleState == 1)) {//画战斗信息
						// Command entry and the shop are both drawn by drawBattleInfo.
						this.drawBattleInfo(g);
					} else if ((battleState == 4)) {
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;
						// The result panel is sized to the text height that setBattleOverInfo has
						// fitted, plus 16 px.
						if (this.battleOverInfo != null) {
							SystemPan.drawBG1(g, 0, 0,SceneCanvas.self.width, this.battleOverInfo.heightOfView +16, false);
							SystemPan.drawFrame1(g, 0, 0,SceneCanvas.self.width, this.battleOverInfo.heightOfView +16);
							this.battleOverInfo.drawTextByPage(g, 2);
						}
					} else if ((battleState == 5)) {
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;
						if (this.battleOverInfo != null) {
							SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,this.battleOverInfo.heightOfView + 16, false);
							SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,this.battleOverInfo.heightOfView + 16);
							this.battleOverInfo.drawTextByPage(g, 2);
						}
					} else if (battleState == 2) { //主角攻击中
						drawInfoBack(g);
						drawRoleInfo(g);
						// The large face follows the member who is acting.
						this.drawBigFaceIndex = roleIndex;
						drawPlayerAttack(g);
					} else if (battleState == 3) {	//敌人攻击中
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;
						drawEnemyAttack(g);
					}
					// The caption is drawn last so it stays above the panels.
					if (critSplash) {// 闪红时画“暴击”两个字
						Tools.drawFontWithShadow(g, "暴 击", SceneCanvas.self.width/2, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE, hpfontColor, hpboardColor, Graphics.HCENTER | Graphics.TOP);
					}

					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws the command wheel just above the status panel, using the stateBgHeight left by the
	 * last drawInfoBack.
	 */
	private void drawMenu(Graphics g){
		int menuX = SceneCanvas.self.width/2;
		int menuY = SceneCanvas.self.height - this.stateBgHeight + 12;
		this.menuBackAni.setPosition(menuX, menuY);
		// For example menuIndex 3 sends the animation toward frame 12, in the direction playDir.
		this.playToFrame = (byte)(this.menuIndex * 4);
		this.menuBackAni.paint(g);
		this.menuBackAni.playTo(playToFrame, playDir);
		// isInterimOver is set to true here once the target frame is reached; it is not set back
		// to false in this method.
		if(this.menuBackAni.getFrame() == this.playToFrame && this.isInterimOver == false){
			this.isInterimOver = true;
		}
		
		// The spinner is drawn only once the wheel has stopped turning.
		if(this.isInterimOver == true){
			this.menuZhuanAni.setPosition(menuX, menuY);
			this.menuZhuanAni.paint(g);			
			if(SceneCanvas.self.threadStep % 2 == 0){
				this.menuZhuanAni.nextFrame(true);
			}
		}
	}
	
	private void loadRoleResource() {
		this.battleEffectAni = null;
		if(Config.isClearPool){
			Pool.clearAll();
		}
		String bodyScript1 = null;
		
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The pool is cleared before loading, so this action's images are loaded fresh.
		if (this.roles[this.roleIndex].playerNextAct == 0) {
			bodyScript1 = this.roles[this.roleIndex].attackStr;
		} else if (this.roles[this.roleIndex].playerNextAct == 1) {
			short skillNumberIndex = Skill.getSkNumberIndex(this.roles[this.roleIndex].battleRealSkill[this.roles[this.roleIndex].choosedSkill].number);
			if (skillNumberIndex >= 0) {
				String bodyScript = Tools.readUTFFile("/bin/sk" + Skill.skFileArr[skillNumberIndex]+".txt");
				bodyScript1 = Tools.getSubString(bodyScript, "skill" + Skill.skFileArr[skillNumberIndex]+":", "skill" + Skill.skFileArr[skillNumberIndex]+"End");
			}
		} else if (this.roles[this.roleIndex].playerNextAct == 2) {	
			short number = this.canUsedItems[this.itemIndex][0];
			bodyScript1 = GameData.itemScript;
		}
		String bodyScript = bodyScript1;
		// The effect animation is built only when actEffect names an .av file; otherwise
		// battleEffectAni stays null and drawEffect draws nothing.
		String actEffect = Tools.getStrProperty(bodyScript, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			this.battleEffectAni = new Animate();
			// A skill whose Skill.skDirArr entry is 1 keeps the animation as drawn; any other
			// value mirrors it horizontally.
			if (this.roles[this.roleIndex].playerNextAct == 1) {
				short skillNumberIndex = Skill.getSkNumberIndex(this.roles[this.roleIndex].battleRealSkill[this.roles[this.roleIndex].choosedSkill].number);
				if (skillNumberIndex >= 0) {
					if (Skill.skDirArr[skillNumberIndex] == 1) {
						this.battleEffectAni.hMirror = false;
					} else {
						this.battleEffectAni.hMirror = true;
					}
				}
			}
			// A bare file name is looked up under /skill/; a path keeps its own folder and reads
			// frames from its pics subfolder.
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				this.battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics", 0);
			} else {
				String memuPath = actEffect.substring(0, actEffect.lastIndexOf('/') + 1);
				this.battleEffectAni.readFile(actEffect, memuPath + "pics", 0);
			}
		}
		
		//效果时间信息
		if(bodyScript!=null){
			// When no script text was found, these step tables keep what the previous action left.
			actStep = Tools.getByteLineArrEx2(bodyScript, "actStep:", "actStepEnd", "=");
			effectStep = Tools.getByteLineArrEx2(bodyScript, "effectStep:", "effectStepEnd", "=");
			this.damageFlash = Tools.getByteArrProperty(bodyScript, "damageFlash");
			
			// The moveBloodDisappear entries are step numbers. With [3] = 14, maxStep becomes 20,
			// so the action ends six steps after dead enemies start fading.
			this.phaseEffectShow = Tools.getByteArrProperty(bodyScript, "moveBloodDisappear");
			if(this.phaseEffectShow != null){//说明有数值动画
				this.maxStep = (byte)(this.phaseEffectShow[3] + 6);
			}
		}
	}

	
	/**
	 * 加载敌方攻击的脚本和动画
	 */
	private void loadEnemyResource() {
		// Like loadRoleResource, but for enemyIndex and its target beatRoleIndex, and enemyNextAct
		// and enemyChoosedSkillNum must already be chosen.
		this.battleEffectAni = null;
		if(Config.isClearPool){
			Pool.clearAll();
		}
		String bodyScript1 = null;
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The file is read once and cached for later enemy actions in this fight.
		if(this.enmeyStepFile == null){
			this.enmeyStepFile = Tools.readUTFFile("/bin/enemyAct.txt");
		}
		byte stepIndex =-1;
		// For a normal attack, the row of atkList that contains the enemy id selects both its
		// movement table and its attack script; an enemy in no row moves by atkStep1 and keeps
		// Enemy.enAtkScript.
		if (this.enemyNextAct == 0) {
			bodyScript1 = Enemy.enAtkScript;
			if(this.enmeyStepFile != null){
				short[][] enemyAtkList = Tools.getShortLineArrEx2(this.enmeyStepFile, "atkList:", "atkListEnd", "=");				
				for (byte i = 0; enemyAtkList != null && i < enemyAtkList.length; i++) {
					if(Tools.intArrContain(enemyAtkList[i], this.enemySprite[this.enemyIndex].id)){
						stepIndex =i;
						break;
					}
				}		
				if(stepIndex>=0){
					// Rows count from 0 while section names count from 1, so the first row selects
					// atkStep1 and attack1.
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile,"atkStep"+(stepIndex + 1) + ":","atkStep"+(stepIndex + 1)+"End" , "=");
					bodyScript1 = Tools.getSubString(this.enmeyStepFile,"attack"+(stepIndex + 1) +":", "attack"+(stepIndex + 1) + "End");
				}else{
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile, "atkStep1:","atkStep1End", "=");
				}
			}
		} else if (this.enemyNextAct == 1) {
			// For a skill, the attack script comes from the skill's own file and only the movement
			// table comes from skList.
			short skillNumberIndex = Skill.getSkNumberIndex(this.enemyChoosedSkillNum);
			if (skillNumberIndex >= 0) {
				String bodyScript = Tools.readUTFFile("/bin/sk" + Skill.skFileArr[skillNumberIndex]+".txt");
				bodyScript1 = Tools.getSubString(bodyScript, "skill" + Skill.skFileArr[skillNumberIndex]+":", "skill" + Skill.skFileArr[skillNumberIndex]+"End");
			}
			if(this.enmeyStepFile != null){
				short[][] enemyskList = Tools.getShortLineArrEx2(this.enmeyStepFile, "skList:", "skListEnd", "=");				
				for (byte i = 0; enemyskList != null && i < enemyskList.length; i++) {
					if(Tools.intArrContain(enemyskList[i], this.enemySprite[this.enemyIndex].id)){
						stepIndex =i;
						break;
					}
				}		
				if(stepIndex>=0){
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile,"skStep"+(stepIndex + 1) + ":","skStep"+(stepIndex + 1)+"End" , "=");
				}else{
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile, "skStep1:","skStep1End", "=");
				}
			}
		}
		String enbodyScript = bodyScript1;
		String actEffect = Tools.getStrProperty(enbodyScript, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			this.battleEffectAni = new Animate();
			// A normal attack is never mirrored here. A skill is mirrored when skDirArr is 2,
			// which is the opposite test from the one used for members.
			if (this.enemyNextAct == 0) {
				this.battleEffectAni.hMirror = false;
			} else if (this.enemyNextAct == 1) {
				short skillNumberIndex = Skill.getSkNumberIndex(this.enemyChoosedSkillNum);
				if (skillNumberIndex >= 0) {
					if (Skill.skDirArr[skillNumberIndex] == 2) {
						this.battleEffectAni.hMirror = true;
					} else {
						this.battleEffectAni.hMirror = false;
					}
				}
			}
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				this.battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics", 0);
			} else {
				String memuPath = actEffect.substring(0, actEffect.lastIndexOf('/') + 1);
				this.battleEffectAni.readFile(actEffect, memuPath + "pics", 0);
			}
			// The effect starts on the target member, 8 px higher; drawEffect moves it again on
			// each listed step.
			this.battleEffectAni.xPosition = this.roles[this.beatRoleIndex].bxPosition;
			this.battleEffectAni.yPosition = (short)(this.roles[this.beatRoleIndex].byPosition - 8);
		}
		//效果时间信息
		this.effectStep = Tools.getByteLineArrEx2(bodyScript1, "effectStep:", "effectStepEnd", "=");
		// Unlike loadRoleResource, these tables are always read again, from whatever script text
		// was found.
		this.phaseEffectShow = Tools.getByteArrProperty(bodyScript1, "moveBloodDisappear");
		if(this.phaseEffectShow != null){//说明有数值动画
			this.maxStep = (byte)(this.phaseEffectShow[3] + 6);
		}
	}
	
	/**
	 * 加载战斗中使用素材
	 */
	private void loadCommandResource() {
		//加载 bgMenu
		if(this.menuBackAni == null){
			// Each of these assets is loaded only while its field is null, so they survive the
			// pool clears done between actions.
			this.menuBackAni = new Animate();
			this.menuBackAni.readFile("/battle/bmenu2.av", "/battle/pics/", 0);
		}
		
		
		if(this.menuZhuanAni == null){// 旋转效果图片
			this.menuZhuanAni = new Animate();
			this.menuZhuanAni.readFile("/battle/zhuan.av", "/battle/pics/", 0);
		}
		
		//nameBg
		if(this.nameBgImg == null){
			this.nameBgImg = Pool.getImageFromPool("/battle/bishua.png", 0);//战斗名字背景
		}
		
		//加载人物血值的动画效果
		if(this.hitHpNum == null){
			// Each number strip holds 12 glyphs, so each glyph is one twelfth of the image width.
			this.hitHpNum = Pool.getImageFromPool("/battle/hpNum1.png", 0);
			this.hitHpNumW = (byte)(this.hitHpNum.getWidth() / 12);
			this.hitHpNumH = (byte)(this.hitHpNum.getHeight());
		}
		
		//加载药水效果中血值的大图片
		if(this.bigHpNum == null){
			this.bigHpNum = Pool.getImageFromPool("/battle/hpNum2.png", 0);
			this.bigHpNumW = (byte)(this.bigHpNum.getWidth() / 12);
			this.bigHpNumH = (byte)(this.bigHpNum.getHeight());
		}
		
		//加载魔值图片
		if(this.mpNum == null){
			this.mpNum = Pool.getImageFromPool("/battle/num08.png", 0);
			this.mpNumW = (byte)(this.mpNum.getWidth() / 12);
			this.mpNumH = (byte)(this.mpNum.getHeight());
		}
		// The shared number images 2 to 4 used by the HP and MP bars are loaded as well.
		MyTools.loadNumberImg(2);
		MyTools.loadNumberImg(3);
		MyTools.loadNumberImg(4);
	}
	
	private boolean revive() {
		// For every member at 0 HP or below, HP is set to exactly 0 and then a revive chance from
		// the member's artifacts is rolled; the result tells whether anyone came back.
		boolean isLive = false;
		short relivePercent = 0;
		for (byte i = 0; i < this.roles.length; i++) {
			if (this.roles[i].statusData[3] <= 0) {
				this.roles[i].statusData[3] = 0;
				relivePercent = Artifacts.getArRelive(this.roles[i].id);

				if (relivePercent > 0) {
					// rnd is 0..99 and the test is <=, so a chance of 30 revives 31 times in 100;
					// a revived member returns with full HP and MP.
					int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (rnd <= relivePercent) {// 复活
						this.roles[i].statusData[3] = this.roles[i].getBattleTotalHPMax();
						this.roles[i].statusData[5] = this.roles[i].getBattleTotalMPMax();
						isLive = true;
					}
				}
			}
		}
		return isLive;
	}

    public void startBattle() {

        // Runs at the start of each queue entry and once when commands are done. It checks for a
        // wiped side, then either starts the current entry's action, skips to the next entry
        // through nextMover, or ends the round. Skips call this method again, so a run of dead or
        // stopped actors is passed in one call.
        SceneCanvas.self.game.inBattleLoading = false;

        isCrit = false;
        critSplash = false;
        isBigSkill = false;
        phaseDone = false;

        // Clears the command state and skill selection left from the previous action.
        commandState = 0;
        skillIndex = 0;

        effectDamage = null;

        skillEffectAni = null;

        // 判断本方是否全部阵亡
        int playerCount = 0;
        byte i;
        // HP is kept at 0 or above, so a sum above 0 means at least one member is alive.
        for (i = 0; i < roles.length; i++) {
            playerCount += roles[i].statusData[3];
        }
        if (playerCount > 0) {
            // 判断敌方有没有死亡的,会影响到是否画怪物动画
            int enemyCount = 0;
            // Dead enemies lose their image or animation and are hidden, which drawEnemy then
            // skips.
            for (i = 0; i < enemySprite.length; i++) {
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
            // State 4 makes drawPlayerBody play the victory or death animation and then call
            // win().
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
                // Baselines taken before the action; createHeadNum later shows the difference as
                // floating numbers.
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
                // Ids below 10 are members and 10 or above are enemy slots plus 10.
                if (queue[battleIndex][0] < 10) { // 角色行动
                    roleIndex = (byte) queue[battleIndex][0];
                    // 主角未死才能行动
                    if (roles[roleIndex].statusData[3] > 0) {
                        // 不被禁行动，才能行动
                        if (roles[roleIndex].goAround_stop_act <= 0) {
                            // 自动战斗，再次确认普攻
                            if (inAutoBattle) {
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
                                // A normal attack always hits one enemy: several targets are cut
                                // to enemy slot 0, and a member target is redirected there too.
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
                                    // There is no break, so the target ends on the last living
                                    // enemy in slot order: if slot 0 is dead and slots 1 and 2
                                    // live, the target becomes 12.
                                    for (byte j = 0; j < this.enemyCount; j++) {
                                        if (enemySprite[j].enemy.enBaseData[0] > 0) {
                                            roles[roleIndex].targetIndex[0] = (byte) (10 + j); // 找到活的怪，并记录
                                        }
                                    }
                                }

                                // 如果指定多人，清除死人的行动目标
                                if (roles[roleIndex].targetIndex.length >= 1
                                        && roles[roleIndex].targetIndex[0] >= 10) {
                                    // Dead enemies are removed from the target list. This is only
                                    // done when the first target is an enemy, and every entry is
                                    // then read as an enemy id.
                                    byte[] tempArr = null;
                                    for (byte j = 0; j < roles[roleIndex].targetIndex.length; j++) {
                                        if (enemySprite[roles[roleIndex].targetIndex[j] - 10].enemy.enBaseData[0] > 0) { // 活人
                                            tempArr = Tools.addToByteArr(tempArr, roles[roleIndex].targetIndex[j]);
                                        }
                                    }
                                    roles[roleIndex].targetIndex = tempArr;
                                }

                                // When the MP check fails, the alert is shown and the member's
                                // turn passes to the next queue entry.
                                boolean isEnterBattle = true;
                                // 如果是使用技能，需要判断灵力是否足够
                                if (roles[roleIndex].playerNextAct == 1) {
                                    Skill sk_temp = roles[roleIndex].battleRealSkill[roles[roleIndex]
                                            .choosedSkill];

                                    // The cost is worked out by Skill.getMpOfUse for this member
                                    // and skill level, with 1 marking the caster as a member.
                                    int totalLostMP = Skill.getMpOfUse(roles[roleIndex], sk_temp.number, sk_temp.level,
                                            (byte) 1);
                                    // 蓝不足，不能使用技能
                                    if (roles[roleIndex].statusData[5] < totalLostMP) {
                                        SceneCanvas.self.showAlert("使用技能失败，灵力不够", true, false, 110);
                                        isEnterBattle = false;
                                    }
                                }

                                // The script must be loaded before startPlayerAct, because drawing
                                // and damage follow its step tables.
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
                    // An enemy's queue id minus 10 gives its slot.
                    enemyIndex = (byte) (queue[battleIndex][0] - 10);
                    // 如果是怪物，未死，才能行动
                    if (enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
                        // 不被禁行动，才能行动
                        if (enemySprite[enemyIndex].goAround_stop_act <= 0) {
                            // 谁被攻击
                            beatRoleIndex = 0;
                            // The target is a random member; if that one is dead, the first living
                            // member in index order is used.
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
                                // Each skill row is [number, chance]. rnd is 0..99 and the test is
                                // <=, so a chance of 30 fires 31 times in 100, and the enemy falls
                                // back to a normal attack when its MP is below the skill's cost.
                                short skillRate = enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][1];
                                if (rnd <= skillRate) {
                                    // 如果触发，记录随机出来的技能的技能编号
                                    enemyChoosedSkillNum = (byte) enemySprite[enemyIndex].enemy.enSk[enemySkillIndex][0];
                                    // 而且如果怪物的灵力足够，则确定使用
                                    if (enemySprite[enemyIndex].enemy.enBaseData[2] >= Skill.skMPArr[Skill.getSkNumberIndex(enemyChoosedSkillNum)][0]) {
                                        // enemyNextAct 1 means a skill; loadEnemyResource and
                                        // drawEnemyAttack read it together with
                                        // enemyChoosedSkillNum.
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
                            // The script is loaded before the state changes, so the first frame of
                            // state 3 already has its step tables.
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
                // Round-end recovery from artifacts is a percent of each living member's maximum:
                // 5 percent of 800 HP restores 40.
                for (byte k = 0; k < roles.length; k++) {
                    if (roles[k].statusData[3] > 0) {
                        // 回血
                        int returnHP = Artifacts.getArRevertHP(roles[k].id) * roles[k].getBattleTotalHPMax() / 100;
                        // 回蓝
                        int returnMP = Artifacts.getArRevertMP(roles[k].id) * roles[k].getBattleTotalMPMax() / 100;

                        // Only the type of the last recovery applied is kept, and it chooses the
                        // caption in state 6.
                        if (returnHP > 0) {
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
                            // The MP number is raised 15 px when an HP number was also added, so
                            // the two do not overlap.
                            numEffect = addHeadNum(numEffect, "+" + returnMP,
                                    roles[k].bxPosition,
                                    roles[k].byPosition - roles[k].battleHeight - (returnHP != 0 ? 15 : 0),
                                    mpNum, mpNumW, mpNumH, 0);
                        }
                    }
                }
                // revive also runs at round end, so members who fell this round get their artifact
                // roll before the next round.
                if (revive()) {
                    continueEffectType = 3;// 重生
                    isGotoContinueEffect = true;
                }
                // State 6 shows the numbers first and then calls newTurn itself.
                if (isGotoContinueEffect) {
                    battleState = 6;
                    return;
                } else {
                    newTurn();
                }
            }
        } else { // 本方全部阵亡
            // A wiped party first gets its revive rolls; if nobody comes back, a story fight
            // marked mustLose ends in defeat.
            if (revive()) {
                continueEffectType = 3;// 重生
                battleState = 6;
            }
            else if (SceneCanvas.self.game.eventManager.mustLose) {
                lose();
            } else {
                // Otherwise the prompt is shown through externalSms and the command menu is
                // brought back with auto battle off.
                SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体人物，附送1000银两？");
                autoBattle = false;// 解除自动战斗
                battleState = 1;
                commandState = 0;
            }
        }
    }

    private void nextMover() {
        // Moves on to the next queue entry and calls startBattle again, so the next action starts
        // within the same frame.
        battleIndex++;
        attackStep = 0;
        startBattle();
    }

    private void changeTurnEffect() {
        // NPC
        for (byte i = 0; this.enemySprite != null && i < enemySprite.length; i++) {
            // Only living enemies have their stop, attack-down and defence-down counters lowered;
            // when a counter reaches 0 its temporary modifier is reset to 0.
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
            // Skill cooldowns go down once per round; roleUseSkill sets them one higher than the
            // skill's stopMaxTime to make up for the decrement at the start of the next round.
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
        // Called on even threadStep values; while the action runs, each call adds 1 to attackStep.
        if (turnTimerOn) {
            // An action ends only when its steps have passed maxStep and every number and fade has
            // finished, whichever comes later.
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
            // Resets the step count and starts the timer; the actual movement and damage happen in
            // paint as attackStep grows.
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
        if (backImg != null) { // 先画背景，左边镜像，右边原图
            MyTools.drawRegion(g, backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), 2, 0, 0, 20);
            g.drawImage(backImg, backImg.getWidth(), 0, 20);
        } else {
            // Without a background image the screen is filled with one flat colour.
            g.setColor(0xC4DF9B);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }

        if (backAni != null) {// 有动画则画动画
            for (byte i = 0; i < backAni.length; i++) {
                if (backAni[i] != null) {
                    backAni[i].paint(g);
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
            // The status panel is 70 px tall when face images exist; otherwise its height is one
            // text row plus 40 px.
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

        // Faces start 20 px from the left, and the bottom edge of the drawing sits 7 px above the
        // screen bottom.
        byte m_x = 20; // 主角头像的起始位置
        short drawY = (short) (SceneCanvas.self.height - 7);
        byte ct = 0;
        for (byte i = 0; i < roles.length; i++) {
            if (battlefaceImg != null) {
                // Only the member at drawBigFaceIndex gets a face, a name and long HP and MP bars;
                // the others are stacked as short bars at the right, rising from the bottom in
                // index order.
                if (i == drawBigFaceIndex) {// 画大图像
                    // 画人像
                    if (battlefaceImg[i] != null) {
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
                    // Row height is the height of the first member's name image plus 14 px, or one
                    // text row plus 14 px without names.
                    short locationLineHeight = (short) (Tools.FONT_ROW_SPACE + 14); // 默认行距
                    if (battleNameImg != null && battleNameImg[0] != null) { // 有名字图时按名字图高度
                        locationLineHeight = (short) (battleNameImg[0].getHeight() + 14);
                    }
                    drawHPMPBar(g, roles[i], hpMpBarW, locationH, drawY - ct * locationLineHeight, MyTools.num3,
                            MyTools.num3, MyTools.num3W, MyTools.num3H, 2, 2, false);
                    drawHPMPBar(g, roles[i], hpMpBarW, locationH, drawY - ct * locationLineHeight - 7, MyTools.num2,
                            MyTools.num2, MyTools.num2W, MyTools.num2H, 1, 2, false);
                    if (battleNameImg != null && battleNameImg[i] != null) {
                        g.drawImage(battleNameImg[i], hpMpBarW / 2 + locationH, drawY - ct * locationLineHeight - 12,
                                33);
                    }

                    ct++;
                }
            }
        }
    }

	private void drawBattleInfo(Graphics g){
		// Builds the message for the top line according to commandState and draws the matching
		// panels; the message itself is drawn at the end.
		StringBuffer bf = new StringBuffer();
		// Menu state: the finger points at the member giving a command, and the message shows the
		// member's level, or that the member is dead or stopped.
		if (commandState==0) {			
			drawRoleInfo(g);
			drawBigFaceIndex=roleIndex;
			drawFinger(g,roles[roleIndex].bxPosition,roles[roleIndex].byPosition-roles[roleIndex].battleHeight);
			drawMenu(g);
			fontCor = 0xff0000;
			bf.append(roles[roleIndex].name);
			if (roles[roleIndex].goAround_stop_act<=0) {
				if(roles[roleIndex].statusData[3] > 0){
					bf.append(" [LV:"+roles[roleIndex].statusData[0]+"] 行动中");					
				}else{
					bf.append(" 死亡");
				}
			}else{
				bf.append(" 暂停行动");
			}
		}else if (commandState==1) {//选择攻击敌人的时候描述
			drawRoleInfo(g);
			drawBigFaceIndex=roleIndex;
			fontCor = 0xff0000;
			if(roles[roleIndex].statusData[3] > 0){
				// A target that has died is moved to the first living enemy. When no enemy is
				// alive, nothing is drawn for the target.
				boolean haveLive = true;
				if(roles[roleIndex].targetIndex!=null && roles[roleIndex].targetIndex[0] >= 10){
					
					if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0 ){//目标已死亡时改选存活的敌人
						haveLive = false;
						for (int i = 0; i < enemySprite.length; i++) {
							if (enemySprite[i].enemy.enBaseData[0] > 0) {
								roles[roleIndex].targetIndex[0] = (byte)(10+i);
								haveLive = true;
								break;
							}
						}
					}
					
					if(haveLive){
						// The name colour follows the enemy's grade: grades 1 to 3 use
						// Equip.wordsColor and ungraded enemies use 0.
						if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 1){
							fontCor = Equip.wordsColor[0];
						}else if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 2){
							fontCor = Equip.wordsColor[1];
						}else if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 3){
							fontCor = Equip.wordsColor[2];
						}else{
							fontCor = 0;
						}
						bf.append(enemySprite[roles[roleIndex].targetIndex[0] - 10].name);
						//可查看敌人等级和血量时显示
						if(Artifacts.isArLookEnemyLvHp()){
							bf.append("[LV:"+(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[9])
									+"][HP:"+(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0])+"]");
						}
						drawFinger(g,enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition,(enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition-enemySprite[roles[roleIndex].targetIndex[0] - 10].battleHeight));
					}
				}
			}
		}else if (commandState==2 || commandState == 4) {
			drawRoleInfo(g);
			drawBigFaceIndex=roleIndex;
			
			// The list box leaves 30 px on each side and 20 px above the status panel, and starts
			// 50 px from the top.
			short topAndBottomSpace = 20;
			short leftSpace = 30;
			short rH, typeH = 4;
			short t_h = (short)(topAndBottomSpace+30);
			short t_w = (short)(SceneCanvas.self.width-leftSpace*2);
			short t_x = (short)((SceneCanvas.self.width-t_w) >> 1);
			short t_y = t_h;
			t_h = (short)(SceneCanvas.self.height-t_h-stateBgHeight-topAndBottomSpace);
			
			SystemPan.drawBG1(g, t_x, t_y, t_w, t_h, false);
			SystemPan.drawFrame1(g, t_x, t_y, t_w, t_h);
			byte offset = 3;
			int okX = (t_x+offset);
			int okY = (t_y+t_h-offset);
			int returnX = (t_x+t_w-offset);
			int returnY = okY;
			byte type = 3;
			MyTools.drawOkReturn(g, type, okX, okY, returnX, returnY);
			
			//标题
			int titleY = t_y+typeH;
			int titleH = Tools.FONT_ROW_SPACE;
			// On the first frame only the title font image is loaded; from the next frame on, the
			// two title words are drawn from glyph index pairs, which differ for the skill list
			// and the item list.
			if(GameData.fontLib1==null){
				rH=1;
				GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", rH);
			}else{
				short [] tIndex,tIndex1=new short[]{38,39},tIndex2=new short[]{40,10};
				if(commandState==2){
					tIndex1=new short[]{35,36};
					tIndex2=new short[]{17,18};
				}
				
				for (byte i=0; i<2; i++) {
					int wordX;
					if(i%2==0){
						tIndex=tIndex1;
						wordX = t_x+t_w/4;
					}else{
						tIndex=tIndex2;
						wordX = t_x+t_w-t_w/4;
					}
					Tools.drawWord(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, tIndex, wordX, titleY, 0,Graphics.TOP|Graphics.HCENTER);
				}
				titleH = GameData.fontLib1H;
			}
			//横线1
			int lineY = titleY+titleH+typeH;
			int lineX = t_x+8;
			SystemPan.drawSpecialLine(g, lineX, lineY, SceneCanvas.self.width-lineX*2);
			//列表面板区域
			short panY = (short)(lineY+2+typeH);
			short panX = (short)(t_x+3);
			short panW = (short)(SceneCanvas.self.width-panX*2);
			// The list fills the box below the separator line, stopping above the OK and return
			// buttons.
			short panH = (short)(t_y+t_h-panY-MyTools.imgOkAndReturn.getHeight()-3);
			String name = "";
			skillOrItemPans.special = true;//面板前面有标志
			skillOrItemPans.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE+2);
			skillOrItemPans.setPanArea(panX, panY, panW, panH);
			fontCor = 0xff0000;
			if(commandState==2){
				if(roles[roleIndex].battleRealSkill!=null){
					skillOrItemPans.paint(g);
					name = roles[roleIndex].battleRealSkill[skillIndex].getSkInfo(roles[roleIndex],false);
					bf.append(name);
				}else{
					name = "未学习任何技能";
					bf.append(name);
				}
			}else{
				if(canUsedItems!=null){
					skillOrItemPans.paint(g);
					// topAndBottomSpace is reused here to hold the item's table index.
					topAndBottomSpace = GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
					if(topAndBottomSpace>=0){
						bf.append(GameData.itemNote[topAndBottomSpace]);
					}
				}else{
					name = "没有任何道具";
					bf.append(name);
				}
			}
	    }else if(commandState == 3){//选择技能目标时的说明
	    	drawRoleInfo(g);
	    	fontCor = 0xff0000;
	    	if(roles[roleIndex].battleRealSkill!=null){
	    		// Skill.getSkillType(...)[0] is 1 for skills aimed at enemies and 2 for skills
	    		// aimed at members; the finger is drawn on every chosen target.
	    		byte skillNum = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number;
	    		short choosedSkilNum = Skill.getSkNumberIndex(skillNum);//技能数组存的是技能编号，需换算成列表索引
	    		if(choosedSkilNum>=0){
		    		if(Skill.getSkillType(skillNum)[0] == 1){//针对敌人施放的技能
		    			drawBigFaceIndex=roleIndex;
			    		if(roles[roleIndex].statusData[3] > 0){
			    			// A single enemy target that has died is moved to the first living
			    			// enemy before its name is shown.
			    			if (roles[roleIndex].targetIndex.length==1) {
			    				if(roles[roleIndex].targetIndex[0]>=10 && enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0 ){//目标已死亡时改选存活的敌人
			    					for (int i = 0; i < enemySprite.length; i++) {
			    						if (enemySprite[i].enemy.enBaseData[0] > 0) {
			    							roles[roleIndex].targetIndex[0] = (byte)(10+i);
			    							break;
			    						}
			    					}
			    				}
			    				if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 1){
									fontCor = Equip.wordsColor[0];
								}else if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 2){
									fontCor = Equip.wordsColor[1];
								}else if(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enType == 3){
									fontCor = Equip.wordsColor[2];
								}else{
									fontCor = 0;
								}
			    				bf.append(enemySprite[roles[roleIndex].targetIndex[0] - 10].name);
								//可查看敌人等级和血量时显示
								if(Artifacts.isArLookEnemyLvHp()){
									bf.append("[LV:"+(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[9])
											+"][HP:"+(enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0])+"]");
								}
							}else{
								bf.append("攻击全体");
							}
				    		for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++) {
				    			drawFinger(g,enemySprite[roles[roleIndex].targetIndex[i] - 10].xPosition,(enemySprite[roles[roleIndex].targetIndex[i] - 10].yPosition-enemySprite[roles[roleIndex].targetIndex[i] - 10].battleHeight));
				    		}
			    		}
		    		}else if(Skill.getSkillType(skillNum)[0] == 2){//针对己方武将施放的技能
		    			// For a member-target skill, the large face shows the target when there is
		    			// one, or the caster for a whole-party skill.
		    			if(roles[roleIndex].targetIndex.length>1){
		    				drawBigFaceIndex=roleIndex;
		    			}else{
		    				drawBigFaceIndex=roles[roleIndex].targetIndex[0];
		    			}
		    			for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++) {
			    			drawFinger(g,roles[roles[roleIndex].targetIndex[i]].bxPosition,(roles[roles[roleIndex].targetIndex[i]].byPosition-roles[roles[roleIndex].targetIndex[i]].battleHeight));
			    		}
		    			bf.append(Skill.skNoteArr[choosedSkilNum]);
		    		}
	    		}
	    	}
	    }else if (commandState==5) {
	    	drawRoleInfo(g);
			fontCor = 0xff0000;
			// Item targets below 10 are members, and the item's note becomes the message.
			if(roles[roleIndex].targetIndex[0] < 10){
				if(roles[roleIndex].targetIndex.length>1){
					drawBigFaceIndex=roleIndex;
				}else{
					drawBigFaceIndex=roles[roleIndex].targetIndex[0];
				}
				for (byte i = 0; i < roles[roleIndex].targetIndex.length; i++) {
					drawFinger(g,roles[roles[roleIndex].targetIndex[i]].bxPosition,(roles[roles[roleIndex].targetIndex[i]].byPosition-roles[roles[roleIndex].targetIndex[i]].battleHeight));
				}
				
				short itemNumberIndex = GameData.getItemNumberIndex(canUsedItems[itemIndex][0]);
				if(itemNumberIndex>=0){
					bf.append(GameData.itemNote[itemNumberIndex]);
				}
				
			}else if (roles[roleIndex].targetIndex[0] >= 10) {
				drawBigFaceIndex=roleIndex;
			}
		}else if(commandState==6){//商店界面
			// In commandState 6 only the shop is drawn, over the battle background.
			if(SceneCanvas.self.game.shop!=null){
				SceneCanvas.self.game.shop.paint(g);
			}
		}
		// A message wider than the screen minus 24 px scrolls in fontCor; a shorter one is drawn
		// centred in red (0xff0000).
		String msg = bf.toString();
		if (msg!=null && !msg.equals("")) {
			if(Tools.myFont.stringWidth(msg)>SceneCanvas.self.width-24){
				MyTools.drawScrollText(g, msg, 12, msgBy, SceneCanvas.self.width-24, Tools.FONT_ROW_SPACE, 8, 1, fontCor);
			}else{
				g.setColor(0xff0000);
				g.drawString(msg, SceneCanvas.self.width/2+0, msgBy, Graphics.TOP|Graphics.HCENTER);
			}
		}
	}
	/**绘制战斗中的武将*/
	private void drawPlayerBody(Graphics g) {
		// Draws the members in drawRoleOrder and animates them according to battleState: victory
		// or death poses in state 4, the acting member's scripted moves in state 2, hit reactions
		// in state 3, and standing poses otherwise.
		if(visible){
			if(battleState == 4){//战斗结束，播放胜利或死亡动作
				// Stays true only if every drawn member's animation is on its last frame; the
				// animation does not loop in this state.
				boolean isPlayOver = true;
				byte i = 0;
				for (; drawRoleOrder!=null && i < drawRoleOrder.length; i++) {
					if(roles[drawRoleOrder[i]]!=null && roles[drawRoleOrder[i]].battleani!=null){
						roles[drawRoleOrder[i]].paint(g);
						if(roles[drawRoleOrder[i]].statusData[3] > 0){
							roles[drawRoleOrder[i]].battleani.setAct(MySprite.WIN);
						}else{
							roles[drawRoleOrder[i]].battleani.setAct(MySprite.DEATH);
						}
						if(SceneCanvas.self.threadStep % 2 ==0){
							roles[drawRoleOrder[i]].battleani.nextFrame(false);
						}
						if(Config.debug){
							roles[drawRoleOrder[i]].paintBlock(g);
						}
						if(roles[drawRoleOrder[i]].battleani.getFrame() < roles[drawRoleOrder[i]].battleani.getFrameLength()-1){
							isPlayOver = false;
						}
					}
				}
				if(isPlayOver && !isBattleOver){//假若动作播放完时
					isBattleOver = true;
					StringBuffer bf = new StringBuffer();
					boolean isOutLVLimit = false;
					// Outside story fights, a member at the level cap without the cap bought adds
					// a prompt instead of the reward screen.
					if(!SceneCanvas.self.game.eventManager.storyBattle){
						for(i = 0; i < roles.length; i++) {
							if(roles[i].statusData[0] >= SmsPan.lvLimit 
									&& !SmsPan.isBuyLvLimit ){
								bf.append(roles[i].name).append(" ");
								isOutLVLimit = true;
							}
						}
					}
					// The prompt goes through externalSms and brings back the command state; win()
					// is not called on this path.
					if(isOutLVLimit ){
						bf.append("已达"+(int)SmsPan.lvLimit+"级上限，未开启“等级上限”功能将无法获得经验");
						bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], bf.toString());
						autoBattle = false;
						commandState = 0;//恢复指令
					}else{
						this.win();
					}
				}
			}else{//not win
				// Each member is painted before its pose is changed, so a new pose shows from the
				// next frame.
				for (byte i = 0; drawRoleOrder!=null && i < drawRoleOrder.length; i++) {
					roles[drawRoleOrder[i]].paint(g);
					if((battleState == 2) && (drawRoleOrder[i] == roleIndex)){//当前攻击的角色才进行攻击动作
						// actStep rows are [step, act, frame, x percent, x offset, y percent, y
						// offset]. Acts 0 to 2 keep the standing pose; other acts move the member
						// part of the way to the first target.
						for (byte j = 0; actStep!=null && j < actStep.length; j++) {
							if (actStep[j][0] == attackStep) {
								final int act = actStep[j][1];
								final int frame = actStep[j][2];
								final int xPos = actStep[j][3], xPosOff = actStep[j][4]; 
								final int yPos = actStep[j][5], yPosOff = actStep[j][6]; 
								
								if(act == 0 || act == 1 || act == 2){
									drawPlayerStand(g,drawRoleOrder[i]);
								}else{
									int fromX,fromY,toX,toY;
									if(roles[roleIndex].targetIndex[0] < 10){
										fromX = roles[roleIndex].bxPosition;
										fromY = roles[roleIndex].byPosition;
										toX = roles[roles[roleIndex].targetIndex[0]].bxPosition;
										toY = roles[roles[roleIndex].targetIndex[0]].byPosition;
									}else{
										fromX = roles[roleIndex].bxPosition;
										fromY = roles[roleIndex].byPosition;
										toX = enemySprite[roles[roleIndex].targetIndex[0] - 10].xPosition + enemySprite[roles[roleIndex].targetIndex[0] - 10].battleWidth / 2;
										toY = enemySprite[roles[roleIndex].targetIndex[0] - 10].yPosition;
									}
									if(roles[drawRoleOrder[i]].battleani!=null){
										roles[drawRoleOrder[i]].battleani.setAct(act);
										roles[drawRoleOrder[i]].battleani.setFrame(frame);
										// For example a target 100 px to the right with x percent
										// 80 and offset -10 gives xoff 70.
										roles[drawRoleOrder[i]].xoff = (short)((toX - fromX)*xPos/100 + xPosOff);
										roles[drawRoleOrder[i]].yoff = (short)((toY - fromY)*yPos/100 + yPosOff);
									}
								}
							}
						}
						
						// After the last row's step the member returns to its spot and stands.
						if(actStep!=null){
							if(attackStep > actStep[actStep.length-1][0]){
								roles[drawRoleOrder[i]].xoff = roles[drawRoleOrder[i]].yoff = 0;
								drawPlayerStand(g,drawRoleOrder[i]);
							}
						}else{
							drawPlayerStand(g,drawRoleOrder[i]);
						}
					}else if(battleState == 3){//敌人行动状态
						// The target flinches at phaseEffectShow[0] and goes back to standing from
						// phaseEffectShow[2]. Here the loop index is compared with beatRoleIndex,
						// and the poses are set on roles[i].
						if(enemyNextAct == 0 && i == beatRoleIndex && phaseEffectShow != null){
							if(attackStep == phaseEffectShow[0]){//挨打
								roles[i].battleani.setAct(MySprite.ATTACKED);
							}else if(attackStep >= phaseEffectShow[2]){
								drawPlayerStand(g,i);
							}
						}
						if(enemyNextAct == 1 && phaseEffectShow != null){
							if(attackStep == phaseEffectShow[0]){//挨打
								if(enemyChoosedSkillNum>0){
									short skillNumberIndex;
									skillNumberIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
									if(skillNumberIndex>=0){
										// A single-target skill (range 1) makes only beatRoleIndex
										// flinch; any other range makes every member flinch.
										if(Skill.skRangeArr[skillNumberIndex] == 1){
											if(i == beatRoleIndex){
												roles[i].battleani.setAct(MySprite.ATTACKED);
											}
										}else{
											roles[i].battleani.setAct(MySprite.ATTACKED);
										}
									}
								}
							}else if(attackStep >= phaseEffectShow[2]){
								drawPlayerStand(g,i);
							}
						}
					}else{	
						drawPlayerStand(g,drawRoleOrder[i]);
					}
					if(Config.debug){
						roles[drawRoleOrder[i]].paintBlock(g);
					}
				}//for	
			}
		}//if 1
	} //function
	
	/**绘制站立状态待命*/
	private void drawPlayerStand(Graphics g,int roleNum){
		// Chooses the pose from HP and updates the battle size from block 1 of the new pose.
		short[] bl; 
		if(roles[roleNum]!=null && roles[roleNum].battleani!=null){
			if(roles[roleNum].statusData[3] > 0){
				// At half of max HP or below the hurt pose is used: with max 300, 150 HP looks
				// hurt and 151 HP stands normally.
				if(roles[roleNum].statusData[3] <= roles[roleNum].getBattleTotalHPMax()/2){
					roles[roleNum].battleani.setAct(MySprite.HURT);
					bl = roles[roleNum].battleani.getBlock(1);
					if(bl!=null){
						roles[roleNum].battleWidth = bl[2];
						roles[roleNum].battleHeight = bl[3];
					}
				}else{
					roles[roleNum].battleani.setAct(MySprite.STAND);
					bl = roles[roleNum].battleani.getBlock(1);
					if(bl!=null){
						roles[roleNum].battleWidth = bl[2];
						roles[roleNum].battleHeight = bl[3];
					}
				}
				// -1 marks a member who was dead; after a revival it becomes 3, so the member does
				// nothing until given a new command.
				if(roles[roleNum].playerNextAct == -1){
					roles[roleNum].playerNextAct = 3;
				}
				if(SceneCanvas.self.threadStep % 2 ==0){
					roles[roleNum].battleani.nextFrame(true);
				}
			}else{//死亡的内容
				roles[roleNum].battleani.setAct(MySprite.DEATH);
				bl = roles[roleNum].battleani.getBlock(1);
				if(bl!=null){
					roles[roleNum].battleWidth = bl[2];
					roles[roleNum].battleHeight = bl[3];
				}
				
				// A dead member's pending action and target are cleared, so startBattle skips that
				// member.
				roles[roleNum].playerNextAct = -1;
				roles[roleNum].targetIndex = null;

				if(SceneCanvas.self.threadStep % 2 ==0){
					roles[roleNum].battleani.nextFrame(false);
				}
			}
		}
	}

    private void drawPlayerAttack(Graphics g) {
        if (visible) {
            // A member who died before this step is not animated or resolved.
            if(roles[roleIndex].statusData[3]<=0){//死亡
                return;
            }
            // Effect paths run from the attacker to the first target; an area skill (sRange 2), or
            // an item used on several members, aims at the screen centre instead.
            short x1 = roles[roleIndex].bxPosition;
            short y1 = roles[roleIndex].byPosition;
            if (roles[roleIndex].targetIndex[0] < 10) {//目标是己方角色
                short x2 = roles[roles[roleIndex].targetIndex[0]].bxPosition;
                short y2 = roles[roles[roleIndex].targetIndex[0]].byPosition;
                if (roles[roleIndex].playerNextAct == 1) {//使用技能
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
                // Between phaseEffectShow[0] and [1] every enemy target shakes: xoff is -7 on even
                // steps from the start and 0 on odd ones.
                if (phaseEffectShow != null) {
                    if ((attackStep >= phaseEffectShow[0])
                            && (attackStep <= phaseEffectShow[1])) {//该点附近抖动敌人
                        short xoff = 0;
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
                // The hit happens once, at phaseEffectShow[1]. The crit chance is the member's
                // crit stat / 10, at most 60, and a roll of 0..99 <= that chance is a crit.
                if (attackStep == phaseEffectShow[1] && !haveDoAct) {
                    int critOdds = roles[roleIndex].getBattleTotalCrit();//暴击几率
                    byte percent = getCritpercent(critOdds);//暴击的机率，
                    if (percent > 0) {
                        int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        if (random <= percent) {//人物攻击是否暴击
                            isCrit = true;
                        }
                    }
                    // A normal attack uses attack * SmsPan.add_atk_def against the target's
                    // defence, plus its temporary defence change, plus a random 0..9.
                    if (roles[roleIndex].playerNextAct == 0) {//--attack enemy ,not use skill or use items
                        int offset = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                        int totalAttack = roles[roleIndex].getBattleTotalAtk();
                        totalAttack *= SmsPan.add_atk_def;
                        // For example attack 300 against defence 105 gives 300 * 1500 / 1605 =
                        // 280, or 560 on a crit.
                        int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5] +
                                enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary + offset;//敌人防御
                        int totalDamage = getTotalDamage(totalAttack, enemyDEF);//总伤害
                        // A result of 0 or less is replaced by half the member's level plus 1, so
                        // a hit always does some damage.
                        if (totalDamage <= 0) {
                            totalDamage = roles[roleIndex].statusData[0] / 2;
                            totalDamage += 1;
                        }
                        if (isCrit) {
                            totalDamage += (critAdd * totalDamage) / 100;//暴击
                        }
                        // offset is reused to hold the target's remaining HP, which is kept at 0
                        // or above.
                        offset = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0];
                        offset -= totalDamage;
                        if (offset < 0) {
                            offset = 0;
                        }
                        enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] = offset;
                    } else if (roles[roleIndex].playerNextAct == 1) {//使用技能
                        roleUseSkill(roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill]);
                    } else if (roles[roleIndex].playerNextAct == 2) {//使用物品
                        // Items are used only when the first target is a member, and only while
                        // the chosen row still has a count above 0.
                        if (roles[roleIndex].targetIndex[0] < 10) {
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
                    // Floating numbers are made right after the change, from the difference with
                    // the baselines set in startBattle.
                    createHeadNum(g,1);
                    haveDoAct = true;
                }
            }
            // At phaseEffectShow[3] a fade starts for every enemy whose HP fell to 0 during this
            // action, including deaths caused by items, and the kill is counted once through
            // Task.updataKillEnemyAmount.
            if (phaseEffectShow != null && attackStep == phaseEffectShow[3] &&
                    !haveDoHide) {//消失
                // The fade array is sized once per fight and reused.
                if (disappearAni == null) {
                    disappearAni = new Animate[enemySprite.length];
                }
                for (byte j = 0; j < enemySprite.length; j++) {//使用了物品有可能死去，需要对所有的人物做判断
                    if (enemySprite[j].enemy.enBaseData[0] < enemySprite[j].hpLast && enemySprite[j].enemy.enBaseData[0] <= 0) {
                        disappearAni[j] = new Animate();
                        disappearAni[j].readFile("/battle/disapper.av", "/battle/pics",0);
                        disappearAni[j].xPosition = enemySprite[j].xPosition;
                        disappearAni[j].yPosition = enemySprite[j].yPosition;
                        
                        Task.updataKillEnemyAmount(enemySprite[j].id);
                    }
                }
                haveDoHide = true;
                return;
            }
        }
    }
    private void drawSkillEffect(Graphics g){
        // Plays the animation of each pending side effect beside its target. When the animation
        // reaches its last frame, the slot's animation is dropped and its kind set to 0.
        if(effectDamage!=null){
            for (byte i = 0; i < effectDamage.length; i++) {
                if(effectDamage[i]!=null&&effectDamage[i][0]!=0){
                    boolean over = false;
                    // battleState picks the side: in state 2 the slots are enemies, otherwise
                    // members.
                    if(battleState==2){//敌人
                        short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);//add len to avoid to overlap with heads's number effect
                        short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight - 10);
                        skillEffectAni[i].setPosition(enemyX, enemyY);
                    }else{//角色
                        short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth -20);
                        short roleY = (short) (roles[i].byPosition - roles[i].battleHeight);
                        skillEffectAni[i].setPosition(roleX, roleY);
                    }
                    if (skillEffectAni[i].getFrame() >= skillEffectAni[i].getFrameLength()-1) {
                        skillEffectAni[i] = null;
                        over = true;
                    } else {
                        skillEffectAni[i].paint(g);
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
        // Applies every pending side effect in one call. The flag is cleared before each row, so
        // every row is processed, and it is left true at the end, so later frames do nothing until
        // createSkillEffectData clears it for a new effect.
        if(effectDamage!=null&&!haveEffectDamage){
            for (byte i = 0; i < effectDamage.length; i++) {
                if(haveEffectDamage){
                    haveEffectDamage = false;
                }
                if(effectDamage[i]!=null&&!haveEffectDamage){                  
                    // selfX and selfY place the caster's gain numbers when a member is the caster.
                    short selfX = (short) (roles[roleIndex].bxPosition - roles[roleIndex].battleWidth / 2 + 10);//人物自己的
                    short selfY = (short) (roles[roleIndex].byPosition - roles[roleIndex].battleHeight);
                    //add head number
                    if(battleState==2){//敌人
                        short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);//add len to avoid to overlap with heads's number effect
                        short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight + 10);
                        // Kind 1 removes row [1] HP from a living enemy; changeValue keeps the
                        // result between 0 and max HP.
                        if (effectDamage[i][0]==1) {
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                                if(effectDamage[i][1]>0){
                                    numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX ,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                }
                            }
                        } else if (effectDamage[i][0]==2) {//掠夺
                            // Kind 2 drains HP: the caster gains row [1] and the enemy loses it.
                            addHP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX, selfY , hitHpNum, hitHpNumW, hitHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX, enemyY , bigHpNum, bigHpNumW, bigHpNumH, 0);
                            }
                        } else if (effectDamage[i][0]==3) {//--搜魔
                            // Kind 3 gives the caster row [1] MP and takes the same amount from
                            // the enemy's HP.
                            addMP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX,selfY, mpNum, mpNumW, mpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                            }
                        } else if (effectDamage[i][0]==4) {//--魔力转换
                            // Kind 4 gives the caster row [1] HP and MP, and takes both from the
                            // enemy.
                            addHP(roles[roleIndex],effectDamage[i][1]);
                            addMP(roles[roleIndex],effectDamage[i][1]);
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1],0-effectDamage[i][1]);
                                enemySprite[i].enemy.enBaseData[2] = changeValue(enemySprite[i].enemy.enBaseData[2], enemySprite[i].enemy.enBaseData[3],0-effectDamage[i][1]);
                            }
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX,selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX-20,selfY+15, mpNum, mpNumW, mpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX,enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),enemyX-20,enemyY+15, mpNum, mpNumW, mpNumH, 0);
                            }
                        }else if (effectDamage[i][0]==5) {//--攻击力下降
                            // Kind 5 lowers attack by row [2] for row [1] rounds; changeTurnEffect
                            // counts the rounds down and then resets the change.
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].goAround_attOff = (byte) effectDamage[i][1];//round
                                enemySprite[i].attOff_temporary -= effectDamage[i][2];//攻击力下降
                            }
                        }else if (effectDamage[i][0]==6) {//--双方各损失HP
                            // Kind 6 costs the caster row [1] HP and the target row [2] HP.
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
                            // Kind 7 sets a living target's HP to 0 and shows the whole amount
                            // lost.
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(enemySprite[i].enemy.enBaseData[0]),enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH,0);
                                enemySprite[i].enemy.enBaseData[0] = 0;
                            }
                        }else if (effectDamage[i][0]==8) {//停止
                            // Kind 8 stops a living target from acting for row [1] rounds;
                            // startBattle skips actors whose counter is above 0.
                            if(enemySprite[i].enemy.enBaseData[0]>0){
                                enemySprite[i].goAround_stop_act = (byte) effectDamage[i][1];//round
                            }
                        }
                        
                    }else{//角色
                        // When an enemy is the caster, its numbers appear near enemyIndex and the
                        // member numbers are moved down and left of each target.
                        selfX = (short) (enemySprite[enemyIndex].xPosition + enemySprite[enemyIndex].battleWidth - 10);//施法的敌人
                        selfY = (short) (enemySprite[enemyIndex].yPosition - enemySprite[enemyIndex].battleHeight-10);
                        short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth / 2 - 35);
                        short roleY = (short) (roles[i].byPosition - roles[i].battleHeight+25);
                        // Same kinds as above, with a member as target and enemyIndex as the
                        // caster.
                        if (effectDamage[i][0]==1) {
                            if( roles[i].statusData[3]>0){//--hp减少
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3],  roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX,roleY, bigHpNum, bigHpNumW, bigHpNumH,0);
                            }
                        } else if (effectDamage[i][0]==2) {//掠夺
                            if( roles[i].statusData[3]>0){
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                            }
                            // The enemy gains the drained HP through changeValue, which leaves an
                            // enemy at 0 HP unchanged.
                            enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0], enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                            if(effectDamage[i][1]>0){
                                numEffect2 = addHeadNum(numEffect2,"-"+String.valueOf(effectDamage[i][1]),roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                                numEffect2 = addHeadNum(numEffect2,"+"+String.valueOf(effectDamage[i][1]),selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH,0);
                            }
                        } else if (effectDamage[i][0]==3) {//--搜魔
                            if( roles[i].statusData[3]>0){
                                roles[i].statusData[3] = changeValue(roles[i].statusData[3], roles[i].getBattleTotalHPMax(),0-effectDamage[i][1]);
                            }
                            // Kind 3 cast by an enemy adds row [1] to the enemy's MP, up to its
                            // max MP.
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
                            // Kind 4 cast by an enemy adds row [1] to its HP and to its MP, each
                            // capped at its maximum.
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
                                // Kind 6 cast by an enemy takes row [1] from the enemy and row [2]
                                // from the member.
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
                    // Set after each row processed so that the next row clears it again; it stays
                    // true after the last row.
                    haveEffectDamage = true;
                }
            }
        }
    }
	private void drawEffect(Graphics g, int startX , int startY, int endX , int endY ) {
	
		// Nothing is drawn without an effect animation, and nothing is drawn on steps with no row,
		// so each row shows for two frames.
		if (battleEffectAni != null) {
			
			// Rows are [step, frame, x percent, x offset, y percent, y offset].
			for (short i = 0; effectStep != null && i < effectStep.length; i ++) {
				if (effectStep[i][0] == attackStep) {
					byte frame = effectStep[i][1] ;
					byte xPos = effectStep[i][2] ;
					byte xPosOff = effectStep[i][3] ;
					byte yPos = effectStep[i][4] ;
					byte yPosOff = effectStep[i][5] ;
				
					// For example from x 40 to x 240 with 50 percent and offset -8, the effect
					// sits at x 132.
					battleEffectAni.setFrame( frame) ;
				
						// position is a percentage of the way from start to end, plus an offset
						battleEffectAni.xPosition = (short)((endX-startX)*xPos/100+startX+xPosOff) ;
						battleEffectAni.yPosition = (short)((endY-startY)*yPos/100+startY+yPosOff)  ;
					
					
					battleEffectAni.paint(g) ;
				}
			}
	
		}
	}
	
	
	private void createHeadNum (Graphics g , int type ) {
	
		int hpChangeNum ;
		int mpChangeNum ;
	
		 // Type 1 follows a member's action: enemies show losses, with the large glyphs on a crit,
		 // and members show HP changes and MP gains.
		 if( type==1 ){
			 
			 for (byte j = 0 ; j < enemySprite.length ; j ++){
				 hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast ;
				
				 // Only losses are shown for enemies here; an enemy's HP gain from a member's
				 // action adds no number.
				 if( hpChangeNum < 0 ) {//是否有变化
					 
					 if (isCrit ) {
						 
						 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight - 10  , bigHpNum , bigHpNumW , bigHpNumH , 0 );
					 }else{
						 
						 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight - 10  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
						 
					 }
				 }
			 
				 mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast ;
				 
				 
				 if(   mpChangeNum < 0 ) {
					 numEffect = addHeadNum(numEffect, String.valueOf( mpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight-10-(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }
			 }
			 
			 
			 
			 
		// Member numbers appear above the head, from the battle height of the last drawn pose.
		for (byte j = 0 ; j < roles.length ; j ++){
				 
				 
				 hpChangeNum = roles[j].statusData[3] - roles[j].hpLast ;
				
				

					 // A member's HP gain uses the large glyphs when the action was a crit.
					 if( hpChangeNum > 0 ) {
						 if (isCrit ) {
							 numEffect = addHeadNum(numEffect, "+" +hpChangeNum ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , bigHpNum , bigHpNumW , bigHpNumH , 0 );
							 
						 }else{
							 numEffect = addHeadNum(numEffect, "+" +hpChangeNum ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
						 }
				 }else if(  hpChangeNum  < 0 ) {
					 
					 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
				 }
				 mpChangeNum = roles[j].statusData[5] - roles[j].mpLast ;
			
				 if( mpChangeNum > 0 ) {
					 numEffect = addHeadNum(numEffect, "+" + mpChangeNum ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight -(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }
			 }
		 }
		// Type 2 follows an enemy's action: enemies show gains from drains, and members show HP
		// and MP changes in both directions.
		if( type== 2 ){
		
                //怪
			for (byte j = 0 ; j < enemySprite.length ; j ++){
				
				
				 hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast ;
		
				 if( hpChangeNum > 0 ) {
					 numEffect = addHeadNum(numEffect, "+" +hpChangeNum ,       enemySprite[j].xPosition  , enemySprite[j].yPosition-enemySprite[j].battleHeight -10  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
				 }
				 mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast ;
				
				 if( mpChangeNum > 0 ) {
					 numEffect = addHeadNum(numEffect, "+" + mpChangeNum ,       enemySprite[j].xPosition  , enemySprite[j].yPosition-enemySprite[j].battleHeight -10-(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }
			}
			for (byte j = 0 ; j < roles.length ; j ++){
				
				 // A member who dodged gets a fixed word drawn from miss.png glyphs instead of
				 // numbers; the glyph width is half the image width.
				 if ( roles[j].dodgeSuccess && roles[j].statusData[3] > 0 ) {//闪避成功 
					 if( dodgeImg == null)   
						 dodgeImg = Pool.getImageFromPool("/battle/miss.png",1);
					 
					
					 
					 // The image may still be null after loading, and then no word is added.
					 if(  dodgeImg != null)
						 numEffect = addHeadNum(numEffect, "\u95ea\u907f" ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , dodgeImg  ,  dodgeImg.getWidth() /2 , dodgeImg.getHeight() , 0 ) ;
					
				}else {
				 hpChangeNum = roles[j].statusData[3] - roles[j].hpLast ;
				 
					 if( hpChangeNum > 0 ) {
							 numEffect = addHeadNum(numEffect, "+" +hpChangeNum ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
				 }else if(  hpChangeNum  < 0 ) {
					 
					 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
				 }
				 mpChangeNum = roles[j].statusData[5] - roles[j].mpLast ;
			
				 if( mpChangeNum > 0 ) {
					 numEffect = addHeadNum(numEffect, "+" + mpChangeNum ,     roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight -(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }else if(  mpChangeNum  < 0 ) {
					 
					 numEffect = addHeadNum(numEffect, String.valueOf( mpChangeNum ) ,  roles[j].bxPosition  , roles[j].byPosition-roles[j].battleHeight-(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }
				 
				}
			 }
		}
	}
	
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y,
            Image img, int imgW , int imgH , int imgSpace ) {
		
		// Image glyphs with both colours 0.
		return addHeadNum(  numEffect,   word,   x,   y,
	            img,   imgW ,  imgH ,   imgSpace , 0,0);
		
	}
	
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y,int foningColor , int backGroundColor ) {
		// Coloured text without an image.
		return addHeadNum(  numEffect,   word,   x,   y,
	            null,   0 ,  0 ,   0 , foningColor,backGroundColor);
		
	}
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y,
            Image img, int imgW , int imgH , int imgSpace , int foningColor , int backGroundColor ) {
		// Returns a new array each time, holding the non-null old effects in order and the new
		// effect last, so callers must store the result; an array of only nulls is replaced by a
		// one-element array.
		byte showType =1;
		
		NumberEffects[] temp;
		if (numEffect != null) {
			int len = 0;
			for (byte i = 0; i < numEffect.length; i++) {
				if (numEffect[i] != null) {
					len++;
				}
			}
			if (len == 0) {
				numEffect = (NumberEffects[]) null;
				temp = new NumberEffects[]{new NumberEffects(word, x, y, showType)};
				if( img != null )
					temp[0].init(img, imgW, imgH, imgSpace);
				else 
					temp[0].init(foningColor, backGroundColor);
				return temp;
			}
			// compact the existing effects, then append the new one
			NumberEffects newTemp[] = new NumberEffects[len];
			int index = 0;
			for (byte i = 0; numEffect != null && i < numEffect.length; i++) {
				if (numEffect[i] != null) {
					newTemp[index] = numEffect[i];
					index++;
				}
			}
			// The compacted effects are copied in front and the new effect takes the last place.
			temp = new NumberEffects[newTemp.length + 1];
			System.arraycopy(newTemp, 0, temp, 0, newTemp.length);
			temp[temp.length - 1] = new NumberEffects(word, x, y, showType);
			if( img != null )
				temp[temp.length - 1].init(img, imgW, imgH, imgSpace);
			else 
				temp[temp.length - 1].init( foningColor, backGroundColor);
		} else{
			temp = new NumberEffects[]{new NumberEffects(word, x, y, showType)};
			if( img != null )
				temp[0].init(img, imgW, imgH, imgSpace);
			else 
				temp[0].init(foningColor, backGroundColor);
		}
		return temp;
	}

	
	private void drawEnemyAttack(Graphics g) {
		
		// Nothing happens once the acting enemy has died.
		if( visible && enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
			// Default steps used when the script has no moveBloodDisappear table: the target
			// shakes from step 5 and is hit at step 10.
			int hitStartStep = 5;
			int bloodStep = 10 ;
			
			if( phaseEffectShow != null){
				hitStartStep = phaseEffectShow[0] ;
				bloodStep = phaseEffectShow[1] ;
				
				byte effectStep = phaseEffectShow[2] ; //飙血效果
			}
			
			if( enemyNextAct == 0) {
			
				// The hit is resolved once, at bloodStep.
				if( attackStep ==  bloodStep  && !haveDoAct ){
					// The dodge chance is the member's dodge / 10, at most 60: dodge 250 gives 25,
					// so rolls 0..25 dodge, 26 in 100. With a chance of 0 the member keeps the
					// false that startBattle set.
					int dodge = roles[beatRoleIndex].getBattleTotalDodge() ;
					byte percent = getCritpercent(dodge);
					if  (percent >0) {
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						roles[beatRoleIndex].dodgeSuccess = false ;
						if (  random <= percent){
							roles[beatRoleIndex].dodgeSuccess = true  ;
							
						}
					}
					if( !roles[beatRoleIndex].dodgeSuccess) {
	 
						// Damage is the enemy's attack plus its temporary change, against the
						// member's defence * SmsPan.add_atk_def, plus a random 0..4: attack 200
						// against defence 300 gives 200 * 1500 / 1800 = 166, plus the random part.
						int offset = Math.abs(SceneCanvas.ran.nextInt()) % 5;
						int enemyAtk = (enemySprite[enemyIndex].enemy.enBaseData[4] + enemySprite[enemyIndex].attOff_temporary) ;
						int roleDef = (roles[beatRoleIndex].getBattleTotalDef()) * SmsPan.add_atk_def ;
						int reduceHP = getTotalDamage(enemyAtk ,  roleDef ) + offset;
						
						// If the result is 0 or less, it is replaced by the enemy's level / 3 + 1.
						if (reduceHP <= 0) {
							reduceHP = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= reduceHP;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					}
					createHeadNum(g, 2);
					
					haveDoAct = true  ;
				} 
				// A dodging member neither shakes nor sees the effect animation.
				if( ! roles[beatRoleIndex].dodgeSuccess) {
					if (   attackStep >=  hitStartStep    &&   attackStep <= bloodStep  ) {
						byte xoff;

						if ((attackStep - hitStartStep) % 2 == 0) {
							xoff = 7;
						} else {
							xoff = 0;
						}
						roles[beatRoleIndex].xoff = xoff;
					}
					// The effect path runs from the enemy's spot to the member's spot.
					drawEffect(g, enemySprite[enemyIndex].xPosition  , enemySprite[enemyIndex].yPosition , roles[beatRoleIndex].bxPosition, roles[beatRoleIndex].byPosition);
				}
			}else if( enemyNextAct == 1) {//技能攻击
		
				// Skills are resolved by enemyUseSkill at the same step, and numbers follow at
				// once.
				if( attackStep ==  bloodStep  && !haveDoAct ) {
					enemyUseSkill(enemyChoosedSkillNum);
			
					haveDoAct = true  ;
					createHeadNum(g, 2);
					
				}
				
				// A single-target skill shakes only beatRoleIndex; any other range shakes each
				// member that did not dodge, and aims the effect at the screen centre.
				if( enemyChoosedSkillNum > 0 ) {
					short skillNumberIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
						
						if (skillNumberIndex >= 0) {
						
							short enemyX = enemySprite[enemyIndex].xPosition  ;
							short enemyY = enemySprite[enemyIndex].yPosition ;
							short roleX = roles[beatRoleIndex].bxPosition ;
							short roleY = roles[beatRoleIndex].byPosition;
							
							if (Skill.skRangeArr[skillNumberIndex] == 1) {
								
								if( ! roles[beatRoleIndex].dodgeSuccess && attackStep >=  hitStartStep    &&   attackStep <= bloodStep  ){
									byte xoff ;
											
									if( ( attackStep - hitStartStep) % 2 == 0){
										xoff = 7;
									}else{
										xoff = 0;
									}
									roles[beatRoleIndex].xoff = xoff;
									
								}
							} else {
							
								for (byte i = 0; roles != null && i < roles.length; i++) {
									if( ! roles[i].dodgeSuccess && attackStep >=  hitStartStep    &&   attackStep <= bloodStep  ){
										byte xoff ;
												
										if( ( attackStep - hitStartStep) % 2 == 0){
											xoff = 7;
										}else{
											xoff = 0;
										}
										roles[i].xoff = xoff;
									}
								}
								roleX = (short) (SceneCanvas.self.width >> 1);
								roleY = (short) (SceneCanvas.self.height >> 1);
							}
							drawEffect(g, enemyX  , enemyY,
									roleX, roleY);
						}
					
				}
			}
		}
	}
	
	public void battleRecover() {
		// Clears skill cooldowns and every per-round modifier on the members, so nothing carries
		// into the next fight; win() and lose() call it first.
		for (byte i = 0; roles != null && i < roles.length; i++) {
			
			for (byte j = 0; roles[i].battleRealSkill != null && j < roles[i].battleRealSkill.length; j++) {
				roles[i].battleRealSkill[j].curStopTime = 0;
			}
			roles[i].goAround_stop_act = 0;
			
			
			roles[i].attOff_temporary = 0;
			roles[i].goAround_attOff = 0;
			
			roles[i].goAround_defOff = 0;
			roles[i].defOff_temporary = 0;
			
			roles[i].goAround_dodgeOff = 0;
			roles[i].dodgeOff_temporary = 0;
			
			
		}
	}


	public void win() {
		// Builds the result text. In story fights only a victory line is added; otherwise
		// experience, money, drops and artifact growth are given out, and the text ends in state
		// 4.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		battleOverInfo = new ColorfulText();
		battleOverInfo.setPosotion(8, 8);
		battleOverInfo.setSize(SceneCanvas.self.width - battleOverInfo.x * 2,
				SceneCanvas.self.height / 2 - battleOverInfo.y * 2);
		if (!SceneCanvas.self.game.eventManager.storyBattle){
			int money = 0;
			// 按等级差累计的掉率修正百分比
			short levelRan = 0;
			byte i;
			boolean isOutLVLimit = false;
			byte rewarded = 0;
			// Artifact bonus percent added to both experience and money.
			short addMoneyExpPercent = Artifacts.getArAddMoneyExp();
			for (i = 0; i < roles.length; i++)
			{
				// A member is rewarded when below the level cap or when the cap has been bought,
				// and only while alive unless SmsPan.dbTraining is set.
				if((SmsPan.isBuyLvLimit&&roles[i].statusData[0]>=SmsPan.lvLimit)||roles[i].statusData[0]<SmsPan.lvLimit)
				{
					if (roles[i].statusData[3] > 0||SmsPan.dbTraining) {
						rewarded++;
						int exp = 0;
						// The gap is member level minus enemy level. Below -3 gives 120 percent,
						// -3 to 3 gives 100, 4 to 5 gives 80, 6 to 8 gives 50, and above 8 gives 1
						// experience and 1 money. Each enemy also adds that percent to levelRan
						// for drop chances.
						if(!SmsPan.isNoAmerce)
						{
							for (byte j = 0; enemySprite != null
									&& j < enemySprite.length; j++) {
								// For example a level 20 member against a level 25 enemy has a gap
								// of -5 and gets 120 percent of its experience.
								if ((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]) < -3) {
									exp += enemySprite[j].enemy.enBaseData[7]
									                                       * 120 / 100;
									money += enemySprite[j].enemy.enBaseData[8]
									                                         * 120 / 100;
									levelRan += 120;
								} else if ((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] >= -3)
										&& (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] <= 3)) {
									exp += enemySprite[j].enemy.enBaseData[7];
									money += enemySprite[j].enemy.enBaseData[8];
									levelRan += 100;
								} else if ((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] > 3)
										&& (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] <= 5)) {
									exp += enemySprite[j].enemy.enBaseData[7]
									                                       * 80 / 100;
									money += enemySprite[j].enemy.enBaseData[8]
									                                         * 80 / 100;
									levelRan += 80;
								} else if ((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] > 5)
										&& (roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9] <= 8)) {
									exp += enemySprite[j].enemy.enBaseData[7] / 2;
									money += enemySprite[j].enemy.enBaseData[8] / 2;
									levelRan += 50;
								} else {
									exp += 1;
									money += 1;
									levelRan += 50;
								}

							}
						}
						else//不惩罚
						{
							// With isNoAmerce set, a member far above the enemy still gets the
							// full amount instead of a reduced one.
							for (byte j = 0; enemySprite != null
							&& j < enemySprite.length; j++) {
								if ((roles[i].statusData[0] - enemySprite[j].enemy.enBaseData[9]) < -3) {
									exp += enemySprite[j].enemy.enBaseData[7]
									                                       * 120 / 100;
									money += enemySprite[j].enemy.enBaseData[8]
									                                         * 120 / 100;
									levelRan += 120;
								} else
								{
									exp += enemySprite[j].enemy.enBaseData[7];
									money += enemySprite[j].enemy.enBaseData[8];
									levelRan += 100;
								} 
								
							
							}
						}
						// The multiplier from SmsPan.dbExp[2] comes before the artifact bonus: 100
						// experience doubled is 200, and then +10 percent gives 220.
						if (exp > 0) {
							if(SmsPan.dbExp[2]>1)
							{
								exp=exp*SmsPan.dbExp[2];
								exp+=exp*addMoneyExpPercent/100;
								battleOverInfo.addText(roles[i].name + "获得"
										+ SmsPan.dbExp[2] + "倍经验" + exp, null,
										Artifacts.color1[2]);
							}
							else
							{
								exp+=exp*addMoneyExpPercent/100;
								battleOverInfo.addText(roles[i].name + "获得经验"
										+ exp, null, Artifacts.color1[2]);
							}
							
							roles[i].statusData[1] += exp;
							short lvUpBeforeLV = (short) roles[i].statusData[0];
							// statusData[1] is experience, [2] experience needed and [0] level;
							// the leftover carries over, so a large gain can raise several levels
							// in one loop.
							while (roles[i].statusData[1] >= roles[i].statusData[2]) {
								roles[i].statusData[0]++;
								roles[i].statusData[1] -= roles[i].statusData[2];
								roles[i].statusData[2] = Battle
										.getNextExp(roles[i].statusData[0]);
							}
							// The number of levels gained is passed to Task.roleUpDate3 together
							// with the result text.
							byte vary = (byte) (roles[i].statusData[0] - lvUpBeforeLV);
							Task.roleUpDate3(roles[i], vary, battleOverInfo,0);
						}
					}
				}
				else
				{
					battleOverInfo.addText(roles[i].name+
							"已达"+SmsPan.lvLimit+"级上限，无法升级", null, 0xff0000);
					isOutLVLimit=true;
				}
			}
			if(isOutLVLimit)
			{
				battleOverInfo.addText("请开启等级上限功能",null,0xff0000);
			}

			/**
			 * 更新人物数据
			 */

			GameData.updateRoleData(roles);
			// Money was summed once per rewarded member, so dividing by their count gives one
			// share: two members who each summed 50 give 50.
			money/=Math.max(1, rewarded);
			boolean pointOutEquipOverStep = false;
			boolean pointOutMatOverStep = false;
			// The money multiplier from SmsPan.dbCimelia[2] also comes before the artifact bonus.
			if (money > 0) {

				if(SmsPan.dbCimelia[2]>1)
				{
					money=money*SmsPan.dbCimelia[2];
					money+=money*addMoneyExpPercent/100;
					battleOverInfo.addText("获得"+SmsPan.dbCimelia[2]+"倍银两"+money,null,Artifacts.color1[2]);
				}
				else
				{
					money+=money*addMoneyExpPercent/100;
					battleOverInfo.addText("获得银两"+money,null,Artifacts.color1[2]);
				}
			}
			GameData.money+=money;

			// Item data is read before drops are checked, because the item tables below depend on
			// it.
			GameData.readItemData();
			// levelRan becomes the average percent per enemy and per rewarded member: two members
			// against three even enemies give 600 / 6 = 100.
			levelRan/=(enemySprite.length*Math.max(1, rewarded));
			for (i = 0; enemySprite != null
						&& i < enemySprite.length; i++) {
				byte j=0;
				// Equipment drops are checked entry by entry; a full equipment bag stops this
				// enemy's equipment with one warning line.
				while(enemySprite[i].enemy.enEq!=null&&j < enemySprite[i].enemy.enEq.length)//获得装备
				{
					if(GameData.getEquipSum()<GameData.equipBoxSum)
					{
						boolean addEquip=false;
						if(enemySprite[i].enemy.enEqRnd!=null&& j < enemySprite[i].enemy.enEqRnd.length)
						{
							//根据敌人等级和装备的出现等级来进行随机计算出现装备的百分率
							byte equipType=0;
							if(enemySprite[i].enemy.enEqType!=null&& j < enemySprite[i].enemy.enEqType.length)
							{
								equipType=enemySprite[i].enemy.enEqType[j];
							}
							// An entry drops only when the enemy's grade is at least the entry's
							// grade.
							if(enemySprite[i].enemy.enType>=equipType)//根据怪物等级与装备进化等级决定装备的掉率
							{
								// Chances are per mille. For example base 50, +20 percent from
								// artifacts, then times levelRan 120 / 100, gives 72, so rolls
								// 0..72 drop, 73 in 1000.
								int gl=enemySprite[i].enemy.enEqRnd[j];//每个装备的基本掉率(千分率)
								// 根据神器增加一定的百分率
								short add=Artifacts.getArAddCimelia();
								gl+=gl*add/100;
								// percentToAmend multiplies the chance when a drop-rate bonus is
								// active.
								gl=percentToAmend(gl);
								// 根据敌人等级与人物等级的差计算增幅
								int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
								gl=(gl*levelRan/100);
								if(rnd<=gl)
								{
									addEquip=true;
								}
								else
								{
									addEquip=false;
								}
							}

						}
						if(addEquip)//掉装备
						{

							short equipNumberIndex=Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);//某一敌人某一装备数据编号的装备里面所在索引
							if(equipNumberIndex>=0)
							{
								// The quality roll of 1..1000 is raised by 200 for each
								// SmsPan.buyGTimes, and is compared with cumulative Equip.eqPro
								// thresholds times 10; a roll above every threshold falls back to
								// rank 1.
								int rand=MyTools.getRandInt(1, 1000);
								if(SmsPan.buyGTimes>0)
								{
									rand+=SmsPan.buyGTimes*20*10;
								}
								byte rank=1;
								String tipInfo;
								if(rand<=Equip.eqPro[0]*10){
									rank=1;
				    				tipInfo ="获得"+Equip.eqNameArr[equipNumberIndex]+"(普通)";
								}else if(rand<=(Equip.eqPro[0]+Equip.eqPro[1])*10){
									rank=2;
				    				tipInfo ="获得"+Equip.eqNameArr[equipNumberIndex]+"(精致)";
								}else if(rand<=(Equip.eqPro[0]+Equip.eqPro[1]+Equip.eqPro[2])*10){
									rank=3;
				    				tipInfo ="获得"+Equip.eqNameArr[equipNumberIndex]+"(天赐)";
				    			}else {
				    				rank=1;
				    				tipInfo ="获得"+Equip.eqNameArr[equipNumberIndex]+"(普通)";
								}
							GameData.addEquipToBag(enemySprite[i].enemy.enEq[j]
							                                       , rank);
							battleOverInfo.addText(tipInfo,null,Equip.wordsColor[rank-1]);
							}							
						}
						
						j++;
					}else{
						if(!pointOutEquipOverStep)
						{
							battleOverInfo.addText("包裹中装备格子不够，请及时清理",null,0xff0000);
						}
						pointOutEquipOverStep=true;
						break;
					}
					
				}
				 j = 0;
				 // Every item entry is checked, and the bag limit is applied when the item is
				 // added.
				 while(enemySprite[i].enemy.enIt!=null&&j < enemySprite[i].enemy.enIt.length)//获得物品
				 {
					 short itemNumberIndex=GameData.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
					 if(itemNumberIndex>=0)
					 {
						 boolean isAllow=false;
						 // Items of type 4 drop only while an active task (state 1) needs that
						 // item and the bag holds fewer than the task asks for; other items may
						 // always drop.
						 if(GameData.itemType[itemNumberIndex]==4)//检测掉的道具和任务的需求道具编号是否一样，如果一样，再在包裹中检测该道具的是否已达上限
		                    {
		                  	  byte k=0;
		                  	  
		                  	  while(GameData.tasks!=null&&k<GameData.tasks.length)//检测所有任务
		                  	  {
		                  		  if(GameData.tasks[k].state==1)
		                  		  {
		                  			  if(GameData.tasks[k].getItems!=null)//检测任务需求道具
		                  			  {
		                  				 byte p=0;
		                  				 while(p<GameData.tasks[k].getItems.length)
		                  				 {
		                  					 if(GameData.tasks[k].getItems[p][0]==enemySprite[i].enemy.enIt[j])//需求道具编号=掉落道具编号
		                  					 {
		                  						 if(GameData.getItemCount(GameData.tasks[k].getItems[p][0])<GameData.tasks[k].getItems[p][1])//如果包裹中该道具不足任务需求数，可允许获取，否则不允许
		                  						 {
		                  							 
		                  							isAllow=true;
		                  						 }
		                  					 }
		                  					 p++;
		                  				 }
		                  			  }
		                  		  }
		                  		  k++;
		                  	  }
		                    }
						 else//如果不是任务道具，允许直接获取
						 {
							 isAllow=true;
						 }
							if(isAllow)
							{
								 boolean addItem=false;
							 if(enemySprite[i].enemy.enItRnd!=null&& j < enemySprite[i].enemy.enItRnd.length)
							 {
								byte itemType=0;
								 if(enemySprite[i].enemy.enItType!=null&& j < enemySprite[i].enemy.enItType.length)
									{
									 itemType=enemySprite[i].enemy.enItType[j];
									}
								if(enemySprite[i].enemy.enType>=itemType)//根据怪物等级的出现和道具的出现等级，决定物品的掉率
								{
									int gl=enemySprite[i].enemy.enItRnd[j];//每个物品的基本掉率(千分率)
									   
									// 根据神器增加一定的百分率
									short add=Artifacts.getArAddCimelia();
									gl+=gl*add/100;
									gl=percentToAmend(gl);
									// 根据敌人等级与人物等级的差计算增幅
									int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;   
									gl=(gl*levelRan/100);
									if(rnd<=gl)
									{
										addItem=true;
									}
									else
									{
										addItem=false;
									}
								}
				
							 }
							 if(addItem)
							 {
								 // Type 4 items ignore the item bag limit.
								 if(GameData.getItemSum()<GameData.itemBoxSum||GameData.itemType[itemNumberIndex]==4)
								 {
									 GameData.addItem(enemySprite[i].enemy.enIt[j],
											 1);
									battleOverInfo.addText("获得"
											+ GameData.itemLib[itemNumberIndex], null,
											Artifacts.color1[3]);	
								 }
							 }
							}
						}
					 		
					 
					 j++;
				 }
				j = 0;//依次看是否掉材料
				 // Materials drop without a roll when the enemy has no rate list; a full material
				 // bag stops this enemy's materials with one warning line.
				 while(enemySprite[i].enemy.enSt!=null&&j < enemySprite[i].enemy.enSt.length)//掉材料
				 {
					 if(GameData.getMatSum()<GameData.matBoxSum)
					 {
						 boolean addStuff=true;
						 if(enemySprite[i].enemy.enStRnd!=null&& j < enemySprite[i].enemy.enStRnd.length)
						 {
							// 每个材料的基本掉率(千分率)
							int gl=enemySprite[i].enemy.enStRnd[j];
							// 根据神器增加一定的百分率
							short add=Artifacts.getArAddCimelia();
							gl+=gl*add/100;
							gl=percentToAmend(gl);
							// 根据敌人等级与人物等级的差计算增幅
							int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;

							gl=(gl*levelRan/100);
							if(rnd<=gl)
							{
								addStuff=true;
							}
							else
							{
								addStuff=false;
							}
						 }
						 if(addStuff)
						 {
							 short matIndex = GameData.getMatNumberIndex(enemySprite[i].enemy.enSt[j]);
							 if(matIndex>=0){
								 GameData.addMat(enemySprite[i].enemy.enSt[j], 1);
								 battleOverInfo.addText("获得"+GameData.matNames[matIndex]
		    	    		    	    			                      ,null,0xff0000);		
							 }
						 }
			
					 }
					 else
					 {
						 if(!pointOutMatOverStep)
						 {
							 
							 battleOverInfo.addText("包裹中材料格子不够，请及时清理",null,0xff0000);
						 }
						 pointOutMatOverStep=true;
						 break;
					 }
					 j++;
				  } 
			
			}
			
			
			
			 // Each owned artifact below Artifacts.maxLevel gains 2 points when its owner id
			 // belongs to a member in this fight, and update() reports a level-up.
			 if(GameData.artifacts!=null)
			    {
			    	byte count=(byte)GameData.artifacts.length;
			    	for(byte k=0;k<count;k++)
			    	{
			    		if(GameData.artifacts[k]!=null&&GameData.artifacts[k].isHave&&GameData.artifacts[k].level<Artifacts.maxLevel)
						 {
			    			 boolean isFU = false;
							 for(i=0;i<roles.length;i++)
							 {
								 
								 if(GameData.artifacts[k].roleId==roles[i].id)
								 {
									 isFU = true;
									 break;
								 }
							 } 
							if(isFU){
								GameData.artifacts[k].curExp+=(short)2;
								battleOverInfo.addText(GameData.artifacts[k].name+" 灵力点 +"+2,null,Artifacts.color1[2]);
								if(GameData.artifacts[k].update())
								{ 
									battleOverInfo.addText(GameData.artifacts[k].name+" 升到 "+GameData.artifacts[k].level+"级",null,Artifacts.color1[3]);
								} 
							}
						 } 
			    		
			    	}
			    	
			    }
			 
			// A fight with no reward lines still shows a closing line.
			if (battleOverInfo.getTextTotalRows() > 0) {
			}
			else{
				battleOverInfo.addText("战斗结束",null,Artifacts.color1[0]);
			}
			setBattleOverInfo();
			battleState=4;
		} else {
			battleOverInfo.addText("战斗胜利",null,Artifacts.color1[0]);
			setBattleOverInfo();
			battleState=4;
		}
	}

	private void setBattleOverInfo() {
		// The view is shrunk to the text height when the text is shorter, and the page count is
		// worked out from the final size.
		if (battleOverInfo != null) {
			if (battleOverInfo.getTextH() < battleOverInfo.heightOfView) {
				battleOverInfo.heightOfView = battleOverInfo.getTextH();
			}
			battleOverInfo.setTextPageCount();
		}
	}

	/** 战斗准备指令集排序（希尔排序，按compIndex列降序） */
	private void sort(short[][] intArr, byte compIndex) {
		// Rows are moved as whole arrays, so each id stays with its speed. Gaps halve from n / 2
		// down to 1: five rows use gaps 2 and then 1.
		if (intArr != null) {
			int i, pointer;
			int dataLength;
			int n = intArr.length;

			for (dataLength = n / 2; dataLength != 0; dataLength /= 2) {
				for (i = dataLength; i < n; i++) {
					short[] temp = intArr[i];
					pointer = i - dataLength;
					short[] yPosition1 = temp;
					short[] yPosition2 = intArr[pointer];
					for (;;) {
						// Only a strictly larger key moves ahead, so equal speeds stop the shift.
						if (yPosition1[compIndex] > yPosition2[compIndex]) {
							intArr[pointer + dataLength] = intArr[pointer];
							pointer = pointer - dataLength;
							if (pointer < 0 || pointer >= n)
								break;
						} else {
							break;
						}
						yPosition2 = intArr[pointer];
					}
					intArr[pointer + dataLength] = temp;
				}
			}
		}
	}

	
	
	/** 技能效果伤害算法计算公式 */
	private void createSkillEffectData(byte effNum, byte skLevel, int totalAttack,
			/** 攻击方本身伤害 */
			int totalDamage,
			/** 防守方防御 */
			int totalDEF,
			byte type,
			byte SpIndex) {
		
		// Turns effect number effNum at skill level skLevel into a kind and amounts for target
		// slot SpIndex and starts its animation; an effect number that is not found does nothing.
		// type 1 means the target is an enemy and 2 a member. It clears numEffect and
		// haveEffectDamage, and runs before createHeadNum in the same step.
		short effIndex = Skill.getEffectIndex(effNum);
		if (effIndex >= 0) {
			haveEffectDamage = false;
			numEffect = null;
			// Both arrays are sized by the side being hit, found from the actor's queue id, and
			// are reused by later targets in the same action.
			if (effectDamage == null) {
				if(queue[battleIndex][0]<10)//攻击方为我方
				{
					effectDamage = new int[enemyCount][3];
				
				}
				else//攻击方为敌方
				{
				
         			effectDamage = new int[roles.length][3];
				}
			}

			if(skillEffectAni==null)
			{
				
				if(queue[battleIndex][0]<10)//攻击方为我方
				{
					skillEffectAni=new Animate[enemyCount];
					
				}
				else//攻击方为敌方
				{
					skillEffectAni=new Animate[roles.length];
					
				}
				
			}
			
			if (skillEffectAni[SpIndex] == null) {
				skillEffectAni[SpIndex] = new Animate();
			}

			// An entry of "0" plays the default effect animation; any other entry passes its .gf
			// file together with wenzi17.gf to readFile.
			if (!Skill.skSpAvArr[effIndex].equals("0")) {
	   	   	/** 特殊播放 */
				String []autBackFileNames = {"wenzi17.gf"};
				String [] autSpecial ={Skill.skSpAvArr[effIndex]+".gf"}; 
				
				skillEffectAni[SpIndex]
				       		.readFile(
				       				"/battle/sktexiao01.av",
				       				"/battle/pics/",new String[]{autBackFileNames[0]},new String[]{autSpecial[0]},1);
			} else{
				 skillEffectAni[SpIndex].readFile("/battle/sktexiao01.av",
						 "/battle/pics/",1);
			}
			skillEffectAni[SpIndex].setFrame(0);
			//回复
			if (effNum == 1) {
				// Effects 1 and 9 deal a fixed amount, effect 2 a percent of the attack, and
				// effect 7 a percent of the hit's damage.
				effectDamage[SpIndex][0] = 1;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			} else if (effNum == 2) {
				effectDamage[SpIndex][0] = 1;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
						* totalAttack / 100;
			} else if (effNum == 3) {
				
				effectDamage[SpIndex][0] = 2;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			} else if (effNum == 4) {
				effectDamage[SpIndex][0] = 3;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			} else if (effNum == 5) {
				effectDamage[SpIndex][0] = 1;
				
				//减防御后的伤害差值
				int  def = totalDEF-getEffectDamage(effNum, skLevel)*totalDEF/100;
					
				// Effect 5 deals the extra damage a lower defence would have caused: attack 300
				// against defence 200 cut by 30 percent gives 274 against 264, so 10 extra.
				int damage1=getTotalDamage(totalAttack, def);
					
				// When the damage passed in includes a crit, the difference is taken from that
				// total, and Math.abs keeps it positive.
				effectDamage[SpIndex][1] = Math.abs(damage1 - totalDamage);
			} else if (effNum == 6) {
				effectDamage[SpIndex][0] = 4;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel);
			} else if (effNum == 7) {
				effectDamage[SpIndex][0] = 1;
				effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
						* totalDamage/100;
				/*** 冰冻 , 只能对敌方用 */
			} else if (effNum == 8 && type == 1 )
			{	
				
				// Effect 8 applies only to enemies: it lowers attack by a percent of the enemy's
				// base attack, for the rounds from getEffectCycle.
				effectDamage[SpIndex][0] = 5;
				byte cycle = getEffectCycle(effNum, skLevel);
				int attack  = enemySprite[SpIndex].enemy.enBaseData[4]
				           * getEffectDamage(effNum, skLevel)/100;
				effectDamage[SpIndex][1] = cycle;
				effectDamage[SpIndex][2] = attack;
			} else if(effNum == 9 )
			{
				effectDamage[SpIndex][0] = 1;
				int  attack = getEffectDamage(effNum, skLevel);
			effectDamage[SpIndex][1] = attack;
			} else if (effNum == 10) {
				// Effect 10: the caster loses a percent of its own max HP and the target loses a
				// second percent of that amount; 20 percent of 1000 is 200 for the caster and 50
				// percent of that is 100 for the target.
				effectDamage[SpIndex][0] = 6;
				int HP = getEffectDamage(effNum, skLevel)
				           * roles[roleIndex].getBattleTotalHPMax()/100;
				if(type==2)
				{
					 HP = getEffectDamage(effNum, skLevel)
			           * enemySprite[enemyIndex].enemy.enBaseData[1]/100;
				}
				/** 吸血要伤害值和回复的血值 */
				int dgeHp = getEffectDamage2(effNum, skLevel)*HP/100;
				// Row [1] is the caster's loss and row [2] the target's, as skillEffeDamage reads
				// them.
				effectDamage[SpIndex][1] = HP;
				effectDamage[SpIndex][2] = dgeHp;
			} else if (effNum == 11) {
				effectDamage[SpIndex][0] = 1;
				// Effect 11 takes a percent of the target's current HP.
				if (type == 1) {// 敌方
					effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
					* enemySprite[SpIndex].enemy.enBaseData[0]/100;
				} else {// 我方
					effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
					   * roles[SpIndex].statusData[3]/100;
				}
				/** 封魔   只能对敌方用*/				
			} else if (effNum == 12 && type == 1) {
				// Effect 12 applies only to enemies and stops them for the cycle count; effect 13
				// kills outright.
				effectDamage[SpIndex][0] = 8;
				byte cycle = getEffectCycle(effNum, skLevel);
				effectDamage[SpIndex][1] = cycle;
			}else if (effNum == 13) {
				effectDamage[SpIndex][0] = 7;
			}
		

		}

	}

	public byte[] getLivedEnemysIndex() {
		// Returns the living enemies in the same 10 + slot form that targetIndex uses, in slot
		// order; the array is empty when none is alive.
		int liveCount = 0;
		int i;
		for (i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				liveCount++;
			}
		}
		byte[] enemyIndexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				enemyIndexs[index] = (byte) (10 + i);
				index++;
			}
		}
		return enemyIndexs;
	}

	private void enemyUseSkill(short skillNum) {
		// A skill number that is not found does nothing, not even use MP.
		short skIndex = Skill.getSkNumberIndex(skillNum);
		if (skIndex >= 0) {
			// The enemy's skill level is its level / 10, at most 6: level 45 uses level 4.
			byte skLv = (byte) (enemySprite[enemyIndex].enemy.enBaseData[9] / 10);
			if (skLv > 6) {
				skLv = 6;
			}
			int consumeMP = Skill.getMpOfUse(enemySprite[enemyIndex],
					skillNum, skLv, (byte) 2);
			enemySprite[enemyIndex].enemy.enBaseData[2] -= consumeMP;
			// Only skills aimed at members deal damage here; other skill types only use MP.
			if (Skill.getSkillType(skillNum)[0] == 1) {
				int totalAttack = Skill.getTotalAttack(enemySprite[enemyIndex],
						(byte) skillNum, skLv, (byte) 2);
				if (Skill.skRangeArr[skIndex] == 1) {
					// Single-target skills roll the same dodge as normal attacks, capped at 60
					// percent.
					int dodge = roles[beatRoleIndex].getBattleTotalDodge();
					byte percent = getCritpercent(dodge);
					if (percent > 0) {
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						roles[beatRoleIndex].dodgeSuccess = false;
						if (random <= percent) {
							roles[beatRoleIndex].dodgeSuccess = true;
						}
					}
					// Skill damage has no random part; the floor is again the enemy's level / 3 +
					// 1.
					if (!roles[beatRoleIndex].dodgeSuccess) {
						if (roles[beatRoleIndex].statusData[3] > 0) {
							int roleDEF = roles[beatRoleIndex]
									.getBattleTotalDef()
									* SmsPan.add_atk_def;
							int totalDamage = getTotalDamage(totalAttack,
									roleDEF);
							if (totalDamage <= 0) {
								totalDamage = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
							}
							roles[beatRoleIndex].statusData[3] -= totalDamage;
							if (roles[beatRoleIndex].statusData[3] < 0) {
								roles[beatRoleIndex].statusData[3] = 0;
							} else {
								// A side effect is rolled only when the member survives the hit,
								// against getEffectOdds for the skill's effect and level.
								byte odds = (byte) (Math.abs(SceneCanvas.ran
										.nextInt()) % 100);
								if (odds <= getEffectOdds(
										Skill.skSpArr[skIndex], skLv)) {
									createSkillEffectData(
											Skill.skSpArr[skIndex], skLv,
											totalAttack, totalDamage, roleDEF,
											(byte) 2, beatRoleIndex);
								}
							}
						} else {
							// A member already dead when hit is marked as dodged, so createHeadNum
							// shows no HP change for them.
							roles[beatRoleIndex].dodgeSuccess = true;
						}
					}
				} else {
					// Area skills roll dodge and damage for each member on its own.
					for (byte i = 0; roles != null && i < roles.length; i++) {
						int dodge = roles[i].getBattleTotalDodge();
						byte percent = getCritpercent(dodge);
						if (percent > 0) {
							int random = Math.abs(SceneCanvas.ran.nextInt())
									% 100;
							roles[i].dodgeSuccess = false;
							if (random <= percent) {
								roles[i].dodgeSuccess = true;
							}
						}
						if (!roles[i].dodgeSuccess) {
							if (roles[i].statusData[3] > 0) {
								int roleDEF = roles[i].getBattleTotalDef()
										* SmsPan.add_atk_def;
								int totalDamage = getTotalDamage(totalAttack,
										roleDEF);
								if (totalDamage <= 0) {
									totalDamage = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
								}
								roles[i].statusData[3] -= totalDamage;
								if (roles[i].statusData[3] < 0) {
									roles[i].statusData[3] = 0;
								} else {
									byte odds = (byte) (Math.abs(SceneCanvas.ran
											.nextInt()) % 100);
									if (odds <= getEffectOdds(
											Skill.skSpArr[skIndex], skLv)) {
										createSkillEffectData(
												Skill.skSpArr[skIndex], skLv,
												totalAttack, totalDamage,
												roleDEF, (byte) 2, i);
									}
								}
							} else {
								roles[i].dodgeSuccess = true;
							}
						}
					}
				}
			}
		}
	}

	private void roleUseSkill(Skill sk) {
		// A skill number that is not found does nothing, not even use MP.
		short skIndex = Skill.getSkNumberIndex(sk.number);
		if (skIndex >= 0) {
			// MP is taken before the effect; startBattle has already checked that the member can
			// pay it.
			int consumeMP = Skill.getMpOfUse(roles[roleIndex], sk.number,
					sk.level, (byte) 1);
			roles[roleIndex].statusData[5] -= consumeMP;
			// The cooldown is set one higher than stopMaxTime because newTurn lowers it before the
			// next menu: with stopMaxTime 2 the skill is greyed for the next two rounds.
			if (sk.stopMaxTime > 0) {
				sk.curStopTime = (byte) (sk.stopMaxTime + 1);
			}
			// Attack skills use the skill's total attack * SmsPan.add_atk_def against defence plus
			// its temporary change, with no random part, and a floor of half the member's level
			// plus 1.
			if (Skill.getSkillType(sk.number)[0] == 1) {
				int totalAttack = Skill.getTotalAttack(roles[roleIndex],
						sk.number, sk.level, (byte) 1)
						* SmsPan.add_atk_def;
				if (Skill.skRangeArr[skIndex] == 1) {
					int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5]
							+ enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary;
					// For example an attack of 600 against defence 300 gives 600 * 1500 / 1800 =
					// 500, or 1000 on a crit.
					int damage = getTotalDamage(totalAttack, enemyDEF);
					if (damage <= 0) {
						damage = roles[roleIndex].statusData[0] / 2 + 1;
					}
					if (isCrit) {
						damage += critAdd * damage / 100;
					}
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] -= damage;
					// A side effect is rolled only for a target that survives and only when the
					// skill has an effect number above 0.
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] = 0;
					} else {
						if (Skill.skSpArr[skIndex] > 0) {
							byte odds = (byte) (Math.abs(SceneCanvas.ran
									.nextInt()) % 100);
							if (odds <= getEffectOdds(Skill.skSpArr[skIndex],
									sk.level)) {
								createSkillEffectData(Skill.skSpArr[skIndex],
										sk.level, totalAttack, damage,
										enemyDEF, (byte) 1,
										(byte) (roles[roleIndex].targetIndex[0] - 10));
							}
						}
					}
				} else {
					// Area skills hit every enemy slot; slots already at 0 HP go below 0 and are
					// set back to 0.
					for (byte i = 0; enemySprite != null
							&& i < enemySprite.length; i++) {
						int enemyDEF = enemySprite[i].enemy.enBaseData[5]
								+ enemySprite[i].defOff_temporary;
						int damage = getTotalDamage(totalAttack, enemyDEF);
						if (damage <= 0) {
							damage = roles[roleIndex].statusData[0] / 2 + 1;
						}
						if (isCrit) {
							damage += critAdd * damage / 100;
						}
						enemySprite[i].enemy.enBaseData[0] -= damage;
						if (enemySprite[i].enemy.enBaseData[0] <= 0) {
							enemySprite[i].enemy.enBaseData[0] = 0;
						} else {
							byte odds = (byte) (Math.abs(SceneCanvas.ran
									.nextInt()) % 100);
							if (odds <= getEffectOdds(Skill.skSpArr[skIndex],
									sk.level)) {
								createSkillEffectData(Skill.skSpArr[skIndex],
										sk.level, totalAttack, damage,
										enemyDEF, (byte) 1, i);
							}
						}
					}
				}
			} else if (Skill.getSkillType(sk.number)[0] == 2) {
				// Support skills take their amount from Skill.getTotalAssistant, scaled and
				// crit-boosted like damage; getSkillType(...)[1] picks HP, MP, attack or defence.
				int totalDamage = Skill.getTotalAssistant(roles[roleIndex],
						sk.number, sk.level)
						* SmsPan.add_atk_def;
				if (isCrit) {
					totalDamage += critAdd * totalDamage / 100;
				}
				// The rounds count is used only by the attack and defence buffs, and
				// changeTurnEffect counts it down.
				byte cycle = Skill
						.getGoAround(roles[roleIndex], sk.number, sk.level);
				// Range 1 acts on the first target only; any other range acts on every member.
				if (Skill.skRangeArr[skIndex] == 1) {
					if (Skill.getSkillType(sk.number)[1] == 1) {
						int roleHP = roles[roles[roleIndex].targetIndex[0]].statusData[3];
						// A member at 0 HP or 0 MP gains nothing, so healing does not revive.
						if (roleHP > 0) {
							roleHP += totalDamage;
						}
						int HPMax = roles[roles[roleIndex].targetIndex[0]]
								.getBattleTotalHPMax();
						if (roleHP > HPMax) {
							roleHP = HPMax;
						}
						roles[roles[roleIndex].targetIndex[0]].statusData[3] = roleHP;
					} else if (Skill.getSkillType(sk.number)[1] == 2) {
						int roleMP = roles[roles[roleIndex].targetIndex[0]].statusData[5];
						if (roleMP > 0) {
							roleMP += totalDamage;
						}
						int MaxMP = roles[roles[roleIndex].targetIndex[0]]
								.getBattleTotalMPMax();
						if (roleMP > MaxMP) {
							roleMP = MaxMP;
						}
						roles[roles[roleIndex].targetIndex[0]].statusData[5] = roleMP;
					} else if (Skill.getSkillType(sk.number)[1] == 3) {
						// Buffs set the temporary value outright rather than adding to it, and
						// only on living members.
						if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > 0) {
							roles[roles[roleIndex].targetIndex[0]].attOff_temporary = (short) totalDamage;
							roles[roles[roleIndex].targetIndex[0]].goAround_attOff = cycle;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 4) {
						if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > 0) {
							roles[roles[roleIndex].targetIndex[0]].defOff_temporary = (short) totalDamage;
							roles[roles[roleIndex].targetIndex[0]].goAround_defOff = cycle;
						}
					}
				} else {
					// Whole-party versions follow the same rules for each member.
					if (Skill.getSkillType(sk.number)[1] == 1) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							int roleHP = roles[i].statusData[3];
							if (roleHP > 0) {
								roleHP += totalDamage;
							}
							int HPMax = roles[i].getBattleTotalHPMax();
							if (roleHP > HPMax) {
								roleHP = HPMax;
							}
							roles[i].statusData[3] = roleHP;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 2) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							int roleMP = roles[i].statusData[5];
							if (roleMP > 0) {
								roleMP += totalDamage;
							}
							int MaxMP = roles[i].getBattleTotalMPMax();
							if (roleMP > MaxMP) {
								roleMP = MaxMP;
							}
							roles[i].statusData[5] = roleMP;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 3) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							if (roles[i].statusData[3] > 0) {
								roles[i].attOff_temporary = (short) totalDamage;
								roles[i].goAround_attOff = cycle;
							}
						}
					} else if (Skill.getSkillType(sk.number)[1] == 4) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							if (roles[i].statusData[3] > 0) {
								roles[i].defOff_temporary = (short) totalDamage;
								roles[i].goAround_defOff = cycle;
							}
						}
					}
				}
			}
		}
	}

	/** 读取战斗 */
	public void loading() {
		// The battle is set up before it is shown. The loader is dropped once loading is done. A
		// battle that fails to set up is left as an escape leaves it, back to the scene.
		if (!init()) {
			// battleResult 0 is passed to endBattle, the same result used when the player escapes.
			SceneCanvas.self.game.eventManager.battleResult = 0;
			SceneCanvas.self.game.endBattle();
			return;
		}
		// From here paint draws the fight instead of the loader.
		state = 1;
		visible = true;
		loading = null;
	}

	public void newTurn() {
		// Starts a new round: the item list is refreshed and per-round counters are lowered before
		// anything else.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		updateCanUsedItems();
		changeTurnEffect();
		// inAutoBattle copies autoBattle at each round start, so switching auto off during a round
		// takes effect next round.
		if (autoBattle) {// 自动作战
			inAutoBattle = true;
		} else {
			inAutoBattle = false;
		}
		// In auto battle the command menu is skipped and the queue runs from its first entry.
		if (inAutoBattle) {
			battleIndex = 0;
			attackStep = 0;
			startBattle();
		} else {
			// Otherwise the command menu comes back for the first living member in command order.
			battleState = 1;
			commandState = 0;
			battleIndex = 0;
			attackStep = 0;
			cmdRoleIndex = 0;
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			if (roles[roleIndex].statusData[3] <= 0) {
				for (byte i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) {// 找到队列中第一个还活着可以行动的角色
						cmdRoleIndex = i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				}
			}

			// The menu wheel goes back to the first entry.
			menuIndex = 0;// 菜单归位
			menuBackAni.setFrame(0);
		}
	}

	/** 战斗失败 */
	public void lose() {
		// Builds the defeat text from fixed lines; a boss fight marked mustLose uses a different
		// line from other defeats. State 5 then shows it.
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(8, 8);
			battleOverInfo.setSize(SceneCanvas.self.width - battleOverInfo.x
					* 2, SceneCanvas.self.height / 2 - battleOverInfo.y * 2);

			// Non-boss fights use the same line as a boss fight without mustLose.
			if (bossBattle) {
				if (SceneCanvas.self.game.eventManager.mustLose) {
					battleOverInfo.addText(
							"\u6218\u6597\u7ed3\u675f", null,
							Artifacts.color1[0]);
				}else {
					battleOverInfo.addText(
							"\u6218\u6597\u5931\u8d25", null,
							Artifacts.color1[0]);
				}
			} else {
				battleOverInfo.addText("\u6218\u6597\u5931\u8d25", null,
						Artifacts.color1[0]);
			}
			setBattleOverInfo();
			battleState = 5;
	}

	private void drawEnemyHPMPBar(Graphics g, int hp, int maxHp, int mp,
			int maxMp, int barW, int x, int y) {
		// A 6 px tall bar: a pale border, a dark inside, HP on the two upper inner rows and MP on
		// the two lower ones.
		byte barH = 6;
		int w = barW;
		int h = barH;
		// The inner width is barW - 2, so the 32 px enemy bar has 30 px to fill;
		// MyTools.getPercent turns each value into a length.
		byte hpBarW = (byte) (w - 2);
		byte hpPercent = (byte) MyTools.getPercent(hp, maxHp, hpBarW);
		byte mpPercent = (byte) MyTools.getPercent(mp, maxMp, hpBarW);
		g.setColor(0xF8EDE9);// 血条外框
		g.fillRect(x, y, w, h);
		g.setColor(0x323234);// 血条底色
		g.fillRect(x + 1, y + 1, hpBarW, h - 2);
		// A length of 0 draws no line, so an empty value shows only the dark inside.
		if (hpPercent > 0) {// hp
			g.setColor(0xD5512E);// 血条上面一点的颜色
			g.drawLine(x + 1, y + 1, x + hpPercent, y + 1);
			g.setColor(0xBD3624);// 血条下面一点的颜色
			g.drawLine(x + 1, y + 2, x + hpPercent, y + 2);
		}
		if (mpPercent > 0) {// mp
			g.setColor(0x597CC1);// 气条上面一点的颜色
			g.drawLine(x + 1, y + 3, x + mpPercent, y + 3);
			g.setColor(0x3D4C89);// 气条下面一点的颜色
			g.drawLine(x + 1, y + 4, x + mpPercent, y + 4);
		}
	}


	public void initSkillPan() {
		// Fills the panel with the acting member's battle skills; each row gets name, icon, skill
		// number and MP cost, and the selection comes back from choosedSkill.
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 1;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (byte i = 0; roles[roleIndex].battleRealSkill != null
				&& i < roles[roleIndex].battleRealSkill.length; i++) {
			// MP不足或技能冷却中时用灰色表示
			short skillNumberIndex = Skill
					.getSkNumberIndex(roles[roleIndex].battleRealSkill[i].number);
			if (skillNumberIndex >= 0) {
				if (Skill.skIconArr != null) {
					byte iconNum = Skill.skIconArr[skillNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				}
				// The normal row colour; the grey colour below marks a skill that cannot be used
				// now.
				int color = 3618615;

				// The same MP cost that startBattle checks before the skill runs.
				int totalLostMP = Skill.getMpOfUse(roles[roleIndex],
						roles[roleIndex].battleRealSkill[i].number,
						roles[roleIndex].battleRealSkill[i].level, (byte) 1);
				if (roles[roleIndex].statusData[5] < totalLostMP
						|| roles[roleIndex].battleRealSkill[i].curStopTime > 0) {
					color = 11184810;
				}
				skillOrItemPans.addItem(Skill.skNameArr[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						roles[roleIndex].battleRealSkill[i].number, totalLostMP,
						color);
			}
		}
		// An empty panel leaves the selection untouched.
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// A stored choice beyond the list is moved to the last row before it becomes the
			// selection.
			if (roles[roleIndex].choosedSkill >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedSkill = (short) (skillOrItemPans
						.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			}
			// skillIndex copies the selected row, which drawBattleInfo uses for the skill's
			// description.
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			skillIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	public void initItemPan() {
		// Same as initSkillPan for the usable items; each row also carries the item count, and
		// every row uses the normal colour.
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 1;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		// Items whose number is not found in the tables are left out of the panel.
		for (short i = 0; canUsedItems != null && i < canUsedItems.length; i++) {
			short itemNumberIndex = GameData
					.getItemNumberIndex(canUsedItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.itemIcon != null) {
					byte iconNum = GameData.itemIcon[itemNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
				}
				skillOrItemPans.addItem(GameData.itemLib[itemNumberIndex],
						icon, clipw, cliph, clipIndex, canUsedItems[i][0],
						canUsedItems[i][1], 3618615);
			}
		}
		// The stored choice goes through the same clamp as choosedSkill.
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			if (roles[roleIndex].choosedItem >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedItem = (short) (skillOrItemPans
						.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			}
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			itemIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	public void enterShop(int shopNum) {
		// Opens the item shop in trade type 1 for shop number shopNum.
		SceneCanvas.self.game.shop = new Shop();
		SceneCanvas.self.game.shop.shopNum = (byte) shopNum;
		SceneCanvas.self.game.shop.tradeType = 1;
		SceneCanvas.self.game.shop.title = "买药品";
		SceneCanvas.self.game.shop.init();
		// commandState 6 makes drawBattleInfo draw the shop instead of the menu.
		commandState = 6;
	}

	private void drawEnemy(Graphics g) {
		// Draws every enemy that still has an animation, sets its hit or attack poses by
		// attackStep, and adds stars and HP and MP bars.
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			// Sprites without an animation, including dead ones whose animation was dropped, are
			// skipped entirely.
			if (enemySprite[i] == null || enemySprite[i].ani == null)
				continue;

			// While a member acts, a normal-attack target flinches at phaseEffectShow[0] and
			// stands again at [2]; attack skills make the single target, or every enemy, flinch.
			if (battleState == 2) {
				if (enemySprite[i].visible) {
					enemySprite[i].paint(g);// 角色攻击敌人动画中的敌人
					// A normal attack has exactly one target, targetIndex[0].
					if (roles[roleIndex].playerNextAct == 0) {
						if (i == roles[roleIndex].targetIndex[0] - 10) { // 0是角色攻击敌人的唯一目标
							if (attackStep == phaseEffectShow[0])
								enemySprite[i].ani
										.setAct(MySprite.ATTACKED);
							else if (attackStep == phaseEffectShow[2])
								enemySprite[i].ani.setAct(MySprite.STAND);
						}
					} else if (roles[roleIndex].playerNextAct == 1) {
						// A skill number that is not found stops drawing the remaining enemies for
						// this frame.
						if (attackStep == phaseEffectShow[0]) {
							Skill sk = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill];
							short skIndex = Skill.getSkNumberIndex(sk.number);
							if (skIndex < 0)
								return;
							byte[] skillType;
							skillType = Skill.getSkillType(sk.number);
							if (skillType[0] == 1) {
								if (Skill.skRangeArr[skIndex] == 1) {
									if (i == roles[roleIndex].targetIndex[0] - 10)
										enemySprite[i].ani.setAct(MySprite.ATTACKED);
								} else {
									enemySprite[i].ani.setAct(MySprite.ATTACKED);
								}
							}
						} else if (attackStep == phaseEffectShow[2]) {
							enemySprite[i].ani.setAct(MySprite.STAND);
						}

					}

					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				} else {
					enemySprite[i].paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				}
			} else if (battleState == 3) {
				// While an enemy acts, only that enemy follows its enemyStep rows, moving part of
				// the way to the target member's centre; the rows have the same layout as actStep.
				enemySprite[i].paint(g);
				if (i == enemyIndex && enemySprite[i].enemy.enBaseData[0] > 0) {
					// Rows are [step, act, frame, x percent, x offset, y percent, y offset].
					for (byte j = 0; enemyStep != null && j < enemyStep.length; j++) {
						if (enemyStep[j][0] == attackStep) {
							int act = enemyStep[j][1];
							int frame = enemyStep[j][2];
							int xPos = enemyStep[j][3];
							int xPosOff = enemyStep[j][4];
							int yPos = enemyStep[j][5];
							int yPosOff = enemyStep[j][6];
							int fromX = enemySprite[i].xPosition;
							int fromY = enemySprite[i].yPosition;
							int toX = roles[beatRoleIndex].bxPosition
									+ roles[beatRoleIndex].battleWidth / 2;
							int toY = roles[beatRoleIndex].byPosition;
							if (enemySprite[i].ani != null) {
								enemySprite[i].ani.setAct(act);
								enemySprite[i].ani.setFrame(frame);
								enemySprite[i].xoff = (short) ((toX - fromX)
										* xPos / 100 + xPosOff);
								enemySprite[i].yoff = (short) ((toY - fromY)
										* yPos / 100 + yPosOff);
							}
						}
					}
					// After the last row the enemy returns to its spot and stands; with no table
					// it just stands.
					if (enemyStep != null) {
						if (attackStep > enemyStep[enemyStep.length - 1][0]) {
							enemySprite[i].xoff = 0;
							enemySprite[i].yoff = 0;
							enemySprite[i].ani.setAct(MySprite.STAND);
						}
					} else {
						enemySprite[i].ani.setAct(MySprite.STAND);
					}
				} else {
					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				}
			} else {
				enemySprite[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0)
					enemySprite[i].ani.nextFrame(true);
			}

			// Stars and bars are shown for visible enemies, except the enemy that is acting, so
			// they do not follow it across the screen.
			if (enemySprite[i].visible && battleState != 3
					|| (battleState == 3 && i != enemyIndex)) {
				// 画敌人星级
				if (star != null) {
					// The grade set during strengthening is the number of stars, each star one
					// pixel apart.
					byte drawCount = enemySprite[i].enemy.enType;
					for (int j = 0; j < drawCount; j++) {
						g.drawImage(
								star,
								enemySprite[i].xPosition + enemySprite[i].xoff
										- 10 + (star.getWidth() + 1) * j,
								enemySprite[i].yPosition + enemySprite[i].yoff
										- enemySprite[i].battleHeight - 8, 36);
					}
				}
				// 画HP MP
				int hp = enemySprite[i].enemy.enBaseData[0];
				int maxHp = enemySprite[i].enemy.enBaseData[1];
				int mp = enemySprite[i].enemy.enBaseData[2];
				int maxMp = enemySprite[i].enemy.enBaseData[3];
				// Enemy bars are 32 px wide, centred on the sprite and drawn 6 px above its battle
				// height.
				byte barW = 32;
				short x = (short) (enemySprite[i].xPosition
						+ enemySprite[i].xoff - barW / 2);
				short y = (short) (enemySprite[i].yPosition
						+ enemySprite[i].yoff - enemySprite[i].battleHeight - 6);
				drawEnemyHPMPBar(g, hp, maxHp, mp, maxMp, barW, x, y);

			}
			// The debug outline is drawn only while the sprite is visible.
			if(Config.debug && enemySprite[i].visible){
				enemySprite[i].paintBlock(g);
			}

		}
	}

	/**** 画手指箭头 **** */
	private void drawFinger(Graphics g, int x, int y) {
		// The finger is drawn with its top-left corner (anchor 20) 20 px above the point, raised a
		// further 3 px on frames where shock is 3.
		if (finger != null) {
			g.drawImage(finger, x, y - 20 - shock, 20);
		}

	}

	/**
	 * 回合制中角色返回操作后的自动选择下一个命令进行的操作
	 * 角色命令返回，或命令等待时死亡，都导致此方法执行
	 */
	public void chooseSendCommanddByTurns() {
		// Once the last member in command order has given a command, the queue starts.
		if (cmdRoleIndex >= cmdRoleQueue.length - 1) { // 前面各个角色均返回了命令
			startBattle();
		} else {
			// Otherwise the next member gets the menu; dead members are skipped, and if none is
			// left alive the queue starts at once.
			boolean haveLive = false;
			cmdRoleIndex++;
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			// Moving to a dead member searches onward for a living one.
			if (roles[roleIndex].statusData[3] <= 0) { // 没气了
				for (int i = cmdRoleIndex + 1; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) { // 有气的
						haveLive = true;
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				} // 查找有气的角色
				if (!haveLive) {
					startBattle();
					return;
				} else {
					commandState = 0;
					menuIndex = 0;
					menuBackAni.setFrame(0);
				}
			} else {
				commandState = 0;
				menuIndex = 0;
				menuBackAni.setFrame(0);
			}
		}
	}

	/**
	 * 获取道具的攻击目标
	 */
	public MySprite[] getTargetOfItem() {
		// Turns the acting member's target indexes into member sprites; every index is read as a
		// member. The result is null when there is no target.
		MySprite[] sprites = (MySprite[]) null;
		Vector vc = new Vector();
        // A null target list leaves the result null, and the caller then does not use the item.
        for(int i =0;roles[roleIndex].targetIndex != null&&i<roles[roleIndex].targetIndex.length;i++){
            vc.addElement(roles[roles[roleIndex].targetIndex[i]]);
        }
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	private int percentToAmend(int gl) {// 根据魔戒增加百分比
		// Scales a per mille drop chance by the SmsPan.dbCimelia[2] level: 2 doubles it, 3 gives
		// 250 percent, 4 triples it, 5 gives 350 percent, and other values leave it as it is; 40
		// at level 3 becomes 100.
		if (SmsPan.dbCimelia[2] == 2) {
			gl = gl * 2;
		} else if (SmsPan.dbCimelia[2] == 3) {
			int add = 250;
			gl = (gl * add) / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			gl = gl * 3;
		} else if (SmsPan.dbCimelia[2] == 5) {
			int add = 350;
			gl = (gl * add) / 100;
		}
		return gl;
	}

	/**** 根据等级获得下级经验值 *** */
	public static int getNextExp(int lv) {
		// Experience needed to pass level lv is 6 * lv * lv + 80 * lv + 50: level 10 needs 600 +
		// 800 + 50 = 1450.
		int nextExp = lv * 6 * lv + lv * 80 + 50;
		return nextExp;
	}

	/**** HP + */
	private void addHP(MySprite sprite, int hp) {
		// HP is raised and then capped at the battle maximum; there is no lower bound here.
		sprite.statusData[3] += hp;
		if (sprite.statusData[3] > sprite.getBattleTotalHPMax())
			sprite.statusData[3] = sprite.getBattleTotalHPMax();
	}

	/**** MP + */
	private void addMP(MySprite role, int mp) {
		// Same as addHP for MP.
		role.statusData[5] += mp;
		if (role.statusData[5] > role.getBattleTotalMPMax()) {
			role.statusData[5] = role.getBattleTotalMPMax();
		}
	}

	/**
	 * 获取技能的效果的几率。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 效果发生的几率
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		// The chance is per level: base [0] plus [1] times the level, so {20, 5} at level 3 gives
		// 35, and the callers' roll of 0..99 <= 35 succeeds 36 times in 100.
		short index = Skill.getEffectIndex(effectNumber);
		short odds;
		if (index >= 0) {
			odds = 100;
			// A row with one entry, a missing row, or a negative result gives 100; an effect
			// number that is not found gives 0.
			if (Skill.skSpRateArr[index] != null&& Skill.skSpRateArr[index].length != 1) { // 1个的是无效的,都是100
				int num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1] * skillLevel;
				if (num < 0)
					num = 100;
				odds = (short) (num);

			}

		} else {
			odds = 0;
		}
		return odds;
	}

	/**
	 * 计算出技能效果的百防伤害。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 百防伤害值
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		// Amount = [0] + [1] * level from the effect's damage row: {10, 5} at level 4 gives 30.
		// Rows shorter than two entries give 0.
		short index = Skill.getEffectIndex(effectNumber);
		short s;
		if (index >= 0 && Skill.skSpDamageArr != null
				&& Skill.skSpDamageArr[index] != null
				&& Skill.skSpDamageArr[index].length >= 2) {
			short a = Skill.skSpDamageArr[index][0];
			short b = Skill.skSpDamageArr[index][1];
			s = (short) (b * skillLevel + a);
		} else
			s = 0;
		return s;
	}

	/**
	 * 计算出技能效果的固防伤害。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 固防伤害值
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		// Same form from entries [2] and [3]; rows shorter than four entries give 0.
		short index = Skill.getEffectIndex(effectNumber);
		short s;
		if (index >= 0 && Skill.skSpDamageArr != null
				&& Skill.skSpDamageArr[index] != null
				&& Skill.skSpDamageArr[index].length >= 4) {
			short a = Skill.skSpDamageArr[index][2];
			short b = Skill.skSpDamageArr[index][3];
			s = (short) (b * skillLevel + a);
		} else
			s = 0;
		return s;
	}

	/**
	 * 根据防御获取百防效果后的伤害
	 *
	 * @param totalAttack
	 * @param totalDEF
	 */
	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Defence reduces damage smoothly and never to 0 for a positive attack: defence 0 lets the
		// full attack through, and defence 1500 halves it, so 1000 against 1500 gives 500.
		return totalAttack * 1500 / (totalDEF + 1500);
	}

	/**
	 * 计算出回合效果的回合数。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 回合数(修正后)
	 */
	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
		// Rounds = level / [3] + [2] with integer division: level 5 with [3] = 2 and [2] = 1 gives
		// 3 rounds.
		short index = Skill.getEffectIndex(effectNumber);
		byte b;
		if (index >= 0 && Skill.skSpDamageArr != null && Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
			short a = Skill.skSpDamageArr[index][2];
			short b1 = Skill.skSpDamageArr[index][3];
			b = (byte) (skillLevel / b1 + a);
		} else
			b = 0;
		return b;
	}

	/**
	 * 获取暴击率(num/10，最大为60)
	 */
	private byte getCritpercent(int num) {
		// Callers roll 0..99 <= the result, so the cap of 60 succeeds 61 times in 100; 245 gives
		// 24. The same cap is used for dodge.
		int percent = num / 10;
		byte maxPercent = 60;
		if (percent > maxPercent) {
			percent = maxPercent;
		}
		return (byte) percent;
	}

	/**** 绘制数字效果 ****/
	private boolean drawNumEffect1(Graphics g) {
		// Paints every visible number and nulls each finished one; when the flag ends true, the
		// whole array is dropped. The flag is set by each non-null entry in turn, so the last one
		// visited decides it; with no array the result is true.
		boolean allNumShowOver = true;// 整体效果显示结束
		byte j;
		for (j = 0; numEffect != null && j < numEffect.length; j++) {
			if (numEffect[j] != null) { // 情形：最初是null，非空，帧显示结束时被置为null
				if (numEffect[j].visible) { // 此帧只判断visible
					numEffect[j].paint(g, 33);
					allNumShowOver = false;
				} else {// 效果显示一半时，此效果帧结束
					// NumberEffects turns visible off on its own when its animation ends.
					numEffect[j] = null;
					allNumShowOver = true;
				}
			}
		}

		// Dropping the array lets paint treat this list as done on later frames.
		if (allNumShowOver)
			numEffect = null;

		return allNumShowOver;
		
	}
	private boolean drawNumEffect2(Graphics g) {
		// Same as drawNumEffect1 for the side-effect numbers in numEffect2.
		boolean allNumShowOver = true;// 整体效果显示结束
		byte j;
		for (j = 0; numEffect2 != null && j < numEffect2.length; j++) {
			if (numEffect2[j] != null) { // 情形：最初是null，非空，帧显示结束时被置为null
				if (numEffect2[j].visible) { // 此帧只判断visible
					numEffect2[j].paint(g, 33);
					allNumShowOver = false;
				} else {// 效果显示一半时，此效果帧结束
					numEffect2[j] = null;
					allNumShowOver = true;
				}
			}
		}

		if (allNumShowOver)
			numEffect2 = null;

		return allNumShowOver;
		
	}

	/*** 画死亡敌人的消失效果 */
	private boolean drawDeadEnemyDisappearAni(Graphics g) {
		// Plays each dead enemy's fade. The result is that of the last non-null entry visited:
		// false while it still plays, true when it just finished or when none was found.
		boolean allDeadEnemydisappearAniShowOver = true;
		if (disappearAni == null) {
			return allDeadEnemydisappearAniShowOver;
		}
		for (byte i = 0; i < disappearAni.length; i++) {
			if (disappearAni[i] == null)
				continue;

			// A finished fade is cleared, so it is not drawn again.
			if (disappearAni[i].getFrame() >= disappearAni[i].getFrameLength() - 1) {
				disappearAni[i] = null;
				allDeadEnemydisappearAniShowOver = true;
			} else {
				// While the fade plays, the enemy's image or animation is dropped and the enemy
				// hidden, so the fade replaces it.
				if (enemySprite[i].type == 0)
					enemySprite[i].roleImg = null;
				else
					enemySprite[i].ani = null;
				enemySprite[i].visible = false;
				disappearAni[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0)
					disappearAni[i].nextFrame(false);
				allDeadEnemydisappearAniShowOver = false;
			}
		}
		return allDeadEnemydisappearAniShowOver;
	}

	/**
	 * 根据参数值自动进行srcValue的增值操作。
	 *
	 * @param srcValue
	 *            待操作的值
	 * @param maxValue
	 *            增加的最大值
	 * @param changeValue
	 *            改变值
	 * @return 改变后srcValue的值
	 */
	private int changeValue(int srcValue, int maxValue, int changeValue) {
		// A value at 0 or below is left unchanged, so a dead unit is neither healed nor hurt.
		// Otherwise the result is kept between 0 and maxValue: 50 with max 100 and change -70
		// gives 0, and 80 with +40 gives 100.
		if (srcValue > 0) { // 只有srcValue大于0时才增加或减少，否则保持不变
			srcValue += changeValue;
			if (srcValue < 0) {
				srcValue = 0;
			}

			if (srcValue > maxValue) {
				srcValue = maxValue;
			}
		}
		return srcValue;
	}

	public static void drawHPMPBar(Graphics g, MySprite role, int barLength, int x, int y,
			Image numImg1, Image numImg2, int numberW, int numberH,
			int type,// 1:HP 2:MP 3:EXP
			int showType,// 2:不显示数字 3:不显示条只显示数字 其他:都显示
			boolean isDrawBgRect) {
		// Draws a tiled bar from xuelan.png and, unless showType says otherwise, current/max
		// numbers above it. The image has four rows of equal height: row 0 HP fill, 1 MP fill, 2
		// EXP fill and 3 the empty background.
		if (hpMpBarImg == null) {
			hpMpBarImg = Pool.getImageFromPool("/battle/xuelan.png", 0);
		}
		// Without the image, the row height falls back to 5 px and no bar is drawn, but the
		// numbers still are.
		short hpMpBarW = 0;
		short hpMpBarH = 5;
		if (hpMpBarImg != null) {
			hpMpBarW = (short) hpMpBarImg.getWidth();
			hpMpBarH = (short) (hpMpBarImg.getHeight() / 4);
		}

		// The fill length is current * barLength / max with integer division: 45 of 300 HP on a 57
		// px bar gives 8 px.
		short curbarLength = 0;
		if (showType != 3) {
			if (type == 1) {
				curbarLength = (short) (role.statusData[3] * barLength / role
						.getShowTotalHPMax());
			} else if (type == 2) {
				curbarLength = (short) (role.statusData[5] * barLength / role
						.getShowTotalMPMax());
			} else if (type == 3) {
				curbarLength = (short) (role.statusData[1] * barLength / role.statusData[2]);
			}
			// A value above 0 that rounds down to 0 px still shows 1 px, so a living unit never
			// shows an empty bar.
			if (curbarLength == 0) {// 防止出现0
				if (type == 1 && role.statusData[3] > 0)
					curbarLength = 1;
				else if (type == 2 && role.statusData[5] > 0)
					curbarLength = 1;
				else if (type == 3 && role.statusData[1] > 0)
					curbarLength = 1;
			}
		}

		int barX = x;
		int barY = y;
		if (hpMpBarImg != null && showType != 3) {
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(barX, barY - hpMpBarH, barLength, hpMpBarH);
			}
			// The optional rounded box is 6 px taller than a bar row and sits behind it.
			if (isDrawBgRect) {
				int bgRectH = hpMpBarH + 6;
				int bgRectY = barY - bgRectH + 4;
				g.setColor(0xfaefeb);
				g.fillRoundRect(barX, bgRectY, barLength, bgRectH, 4, 4);
				g.setColor(0x95484e);
				g.drawRoundRect(barX, bgRectY, barLength, bgRectH - 1, 4, 4);
				g.setColor(0xa59693);
				g.drawRoundRect(barX, bgRectY, barLength, bgRectH - 2, 4, 4);
			}
			/** hpmp条底色区域 */
			g.setClip(barX, 0, barLength, SceneCanvas.self.height);
			// Enough tiles to cover barLength, rounding up; the clip cuts the last tile to the
			// exact length, and the fill rows use the same method with curbarLength.
			int count = barLength / hpMpBarW + (barLength
					% hpMpBarW != 0 ? 1 : 0);
			for (byte i = 0; i < count; i++) {
				MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH * 3, hpMpBarW,
						hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
			}
			/** hpmp实际数值区域 */
			if (type == 1) {
				// Each fill row is drawn over the background with its own clip; the clip is set
				// back to the full screen afterwards.
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色HP
					MyTools.drawRegion(g, hpMpBarImg, 0, 0, hpMpBarW,
							hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
				}
			} else if (type == 2) {
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色MP
					MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH, hpMpBarW,
							hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
				}
			} else if (type == 3) {
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色EXP
					MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH * 2,
							hpMpBarW, hpMpBarH, 0, barX + i * hpMpBarW, barY,
							36);
				}
			}
			// The full-screen clip is restored, so later drawing is not cut to the bar.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		// 画数值
		if (showType != 2) {
			// Numbers centre on the bar: glyph 11 of numImg2 sits at the centre, the current value
			// ends just left of it, and the maximum starts one glyph to the right; with the box
			// the numbers move up 2 px.
			short numx = (short) (barLength / 2 + barX);
			short numy = (short) (barY - hpMpBarH);
			if (isDrawBgRect) {
				numy -= 2;
			}
			if (type == 1) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				Tools.drawNumberImage(g, role.statusData[3], numx - 2, numy,
						numImg2, numberW, numberH, 40); // HP当前值

				Tools.drawNumberImage(g, role.getShowTotalHPMax(), numx
						+ numberW + 2, numy, numImg1, numberW, numberH,
						36); // HP最大值
			} else if (type == 2) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				Tools.drawNumberImage(g, role.statusData[5], numx - 2, numy,
						numImg2, numberW, numberH, 40); // MP当前值

				Tools.drawNumberImage(g, role.getShowTotalMPMax(), numx
						+ numberW + 2, numy, numImg1, numberW, numberH,
						36); // MP最大值
			} else if (type == 3) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				Tools.drawNumberImage(g, role.statusData[1], numx - 2, numy,
						numImg2, numberW, numberH, 40); // EXP当前值

				Tools.drawNumberImage(g, role.statusData[2], numx + numberW + 2,
						numy, numImg1, numberW, numberH, 36); // EXP最大值
			}
		}
	}
}
