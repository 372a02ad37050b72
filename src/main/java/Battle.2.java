import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * 战斗类
 */
public final class Battle {
    /**
     * 敌人总数
     */
    byte enemyCount = 0, battleState, roleIndex, cmdRoleIndex;
    boolean inAutoBattle, autoBattle, bossBattle;
    short[] enemyIds;
    // 角色队列
    byte[] cmdRoleQueue;
    /**
     * 角色列表
     */
    MySprite[] roles;
    /**
     * 敌人精灵
     */
    MySprite[] enemySprite;
    private short[][] queue;

    Animate menuBackAni;
    private Animate backAni[];
    private Image backImg, backOtherImg[], finger, star, battlefaceImg[],
            battleNameImg[];

    private byte[] drawRoleOrder;
    Loading loading;

    /**
     * Loads everything one battle needs, in this order: command resources, background, positions,
     * enemy choice, enemy sprites, party sprites, turn order. It raises loading.loadingPercent
     * from 20 to 100 as it goes. It returns true on success and false if any exception escapes,
     * and in that case fields already set keep their values.
     */
    public boolean init() {
        try {
            if (Config.isClearPool) {
                Pool.clearAll();
            }
            // When moreSleep is set, it asks for a collection and pauses briefly before the large
            // image and animation loads start.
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

            if (SceneCanvas.self.game.bBgPath != null
                    && !SceneCanvas.self.game.bBgPath.equals("")) {
                // Backgrounds ending in ".map" are built by Tools.getImageByMap; any other
                // non-empty path is loaded through the image pool.
                if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
                    this.backImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
                } else {
                    this.backImg = Pool.getImageFromPool(
                            SceneCanvas.self.game.bBgPath, 0);
                }
            }

            if (SceneCanvas.self.game.bBgAvImgPath != null) {
                // Only the first path's extension is checked, so all entries are treated either as
                // animations or as images. bBgAvImgPos needs at least one x,y row per path when
                // they are animations.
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

            // These arrays are sized by the party. For 2 or 3 roles they are replaced by the
            // arrays read from the file, so each of those blocks must list one x and y per role.
            // With one role, drawRoleOrder is a single zero entry.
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
                // The screen height caps the group size: 240 or more allows 3 enemies, 204 to 239
                // allows 2, anything lower allows 1.
                if (SceneCanvas.self.height >= 240) {
                    maxCount = 3;
                } else if (SceneCanvas.self.height >= 204) {
                    maxCount = 2;
                }
                short[] sceneEnemyNums = null, enemyRnd = null;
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
                        // enemyRnd runs parallel to sceneEnemyNums. Entry k is a candidate when
                        // ernd <= enemyRnd[k], so a higher enemyRnd value makes that enemy appear
                        // more often. An enemy listed with 100 or more is always a candidate.
                        int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        for (byte k = 0; k < enemyRnd.length; k++) {
                            if (ernd <= enemyRnd[k]) {
                                allowAppearEnemyNums = Tools
                                        .addToShortArr(allowAppearEnemyNums,
                                                sceneEnemyNums[k]);
                            }
                        }
                        if (allowAppearEnemyNums != null) {
                            // This matches the candidate list to enemyCount using entries from the
                            // end of sceneEnemyNums. If there are too few candidates, the last
                            // scene entries are appended. If there are too many, the ids of the
                            // last scene entries are removed. For example, 1 candidate and
                            // enemyCount 3 gives value -2, so sceneEnemyNums[len-1] and [len-2]
                            // are appended.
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

                            // The count is reset to whatever the adjusted list holds, which can
                            // differ from the rolled count.
                            this.enemyCount = (byte) this.enemyIds.length;
                        }
                    }
                    // This is the fallback when no candidate was allowed or no enemyRnd exists. It
                    // draws enemyCount ids uniformly from sceneEnemyNums, and repeats are
                    // possible.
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
                // A preset enemyIds list fixes the group, and the count follows its length.
                this.enemyCount = (byte) this.enemyIds.length;
            }

            short[] enemyX = null, enemyY = null;
            // Enemy positions exist only for 1 to 3 enemies. For any other count enemyX and enemyY
            // stay null.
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
            for (byte i = 0; i < this.enemyIds.length; i++) {
                this.enemySprite[i] = null;
                short enemyNumberIndex = Enemy
                        .getEnNumberIndex(this.enemyIds[i]);
                // An id that is not found in the loaded tables leaves its slot null. That enemy
                // gets no sprite or stats, but its turn-queue entry still reads its speed below.
                if (enemyNumberIndex >= 0) {
                    String path = "/enemy/"
                            + Enemy.enBodyPathArr[enemyNumberIndex];
                    if (path.endsWith(".av")) { // 处理av身体
                        Animate body = new Animate();
                        // An animation's frames are read from a "pics/" folder next to the .av
                        // file.
                        String memuPath = path.substring(0,
                                path.lastIndexOf('/') + 1);
                        body.readFile(path,
                                memuPath + "pics/", 0);
                        this.enemySprite[i] = new MySprite(body);
                        // A random start frame keeps several copies of the same enemy from
                        // animating in step.
                        int startFrame = Math.abs(SceneCanvas.ran.nextInt())
                                % this.enemySprite[i].ani.getFrameLength();
                        this.enemySprite[i].setFrame(startFrame);
                        this.enemySprite[i].id = this.enemyIds[i];
                        // An animated enemy's battle size comes from block 1 of frame 0 when that
                        // block exists; otherwise the size fields are left unchanged.
                        short[] box = this.enemySprite[i].ani
                                .getBlockByFrame(0, 1);
                        if (box != null) {
                            this.enemySprite[i].battleWidth = box[2];
                            this.enemySprite[i].battleHeight = box[3];
                        }
                    } else { // 处理png身体
                        this.enemySprite[i] = new MySprite(Pool.getImageFromPool(path, 0), path);
                        this.enemySprite[i].battleWidth = (short) this.enemySprite[i].roleImg.getWidth();
                        this.enemySprite[i].battleHeight = (short) this.enemySprite[i].roleImg.getHeight();
                    }

                    this.enemySprite[i].name = Enemy.enNameArr[enemyNumberIndex];
                    this.enemySprite[i].enemy = new Enemy();
                    this.enemySprite[i].enemy.enBodyPath = path;
                    // 敌人基础数据（血、能量等）
                    this.enemySprite[i].enemy.enBaseData = new int[Enemy.enDataLen];
                    for (byte r = 0; r < Enemy.enDataLen; r++) {
                        this.enemySprite[i].enemy.enBaseData[r] = Enemy.enBaseDataArr[enemyNumberIndex][r];

                    }
                    // hpLast and mpLast are taken from slots 0 and 2 before any strengthening, so
                    // later increases to slot 0 are not reflected in hpLast.
                    this.enemySprite[i].hpLast = this.enemySprite[i].enemy.enBaseData[0];
                    this.enemySprite[i].mpLast = this.enemySprite[i].enemy.enBaseData[2];
                    // 敌人掉落物品
                    if (Enemy.enItArr[enemyNumberIndex] != null) {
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
                    // Listing an id in GameData.enemyUpId marks it as strong through slot 10, in
                    // addition to any table value already set there.
                    if (Tools.intArrContain(GameData.enemyUpId,
                            this.enemyIds[i])) {
                        this.enemySprite[i].enemy.enBaseData[10] = 1;
                    }
                    // 基于强怪增加其他随机属性(不对boss强化)
                    if (this.enemySprite[i].enemy.enBaseData[10] == 1
                            && !this.bossBattle) {
                        byte[] jianghuadu = Enemy.enStrongArr[enemyNumberIndex];
                        if (jianghuadu != null) {
                            // The star image is loaded only when at least one strong enemy with
                            // strengthening data appears.
                            this.star = Pool.getImageFromPool("/battle/star.png", 1);
                            // This is a roll against the cumulative outRnd row chosen by
                            // jianghuadu[2]. upIndex is the first k whose running total reaches
                            // the roll. For example, with a row starting {500, 300} and a roll of
                            // 650, k=0 totals 500 and k=1 totals 800, giving upIndex 1. If no
                            // total reaches the roll, upIndex stays 0 and nothing is strengthened.
                            short whoEliteEnemy = (short) Math.abs(SceneCanvas.ran.nextInt() % 1000);
                            short rndtotal = 0;
                            byte outindex = (byte) (jianghuadu[2] - 1); // 基于段位
                            byte upIndex = 0;
                            for (byte k = 0; outindex < Enemy.outRnd.length && k < Enemy.outRnd[outindex].length; k++) {
                                rndtotal = (short) (Enemy.outRnd[outindex][k] + rndtotal);
                                if (whoEliteEnemy <= rndtotal) {
                                    upIndex = k;
                                    break;
                                }
                            }
                            // upIndex 1–3 gives tier 1 (+5 to slot 9), 4–6 gives tier 2 (+10), and
                            // 7 or more gives tier 3 (+20). enType picks the addProperty column.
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
                                // The addProperty row comes from jianghuadu[1], and the column
                                // comes from the tier. The same percent raises slots 0, 4, 5, 7
                                // and 8 and every item and equipment drop chance. Integer division
                                // truncates: slot 0 = 205 with 25% gives 205 + 51 = 256. Slot 1 is
                                // then set equal to the new slot 0.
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
                                // The strong percent is added on top of the tier boost, to the
                                // stats chosen by upIndex. The name gets a prefix so the boost
                                // shows in battle.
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

                    // Positions are indexed by the enemy's slot, so the chosen position block must
                    // have an entry for every enemy.
                    this.enemySprite[i].xPosition = enemyX[i];
                    this.enemySprite[i].yPosition = enemyY[i];
                    this.enemySprite[i].visible = true;
                }
            }
            loading.loadingPercent = 70;

            this.battlefaceImg = new Image[this.roles.length];
            this.battleNameImg = new Image[this.roles.length];
            // 队员（face,name,av,sk)
            for (byte i = 0; i < this.roles.length; i++) {
                // Face and name images are found by role id, so every party role needs
                // "/face/<id>b.png" and "/sys/name0<id>.png".
                this.battlefaceImg[i] = Pool.getImageFromPool("/face/"
                                + this.roles[i].id + "b.png",
                        0);
                this.battleNameImg[i] = Pool.getImageFromPool("/sys/name0"
                        + this.roles[i].id + ".png", 0);
                // A pause is taken after each role's images before its battle animation is read.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.roles[i].type = 1;
                this.roles[i].battleani = new Animate();

                String avPath = this.roles[i].battleAniPath;
                // Party animation frames come from a "pics" folder next to the .av file. Note that
                // this path has no trailing slash, unlike the enemy path above.
                String memuPath = avPath.substring(0, avPath.lastIndexOf('/') + 1);
                this.roles[i].battleani.readFile(avPath,
                        memuPath + "pics", 0);

                this.roles[i].battleani.setAct(0);

                this.roles[i].bxPosition = roleX[i];
                this.roles[i].byPosition = roleY[i];
                this.roles[i].yoff = this.roles[i].xoff = 0;
                this.roles[i].visible = true;
                Vector vc = new Vector();
                this.roles[i].battleRealSkill = null;
                // Only skills flagged 1 in Skill.battleSkArr can be used in battle. A role with
                // none keeps battleRealSkill as null, not an empty array.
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
            for (byte i = 0; i < this.roles.length; i++) {
                this.queue[i][0] = i;
                this.queue[i][1] = (short) this.roles[i].getBattleTotalSpeed();
            }

            int enemyStartIndex = this.roles.length;
            // 敌人数据初始化
            for (byte i = 0; i < this.enemyCount; i++) {
                this.queue[enemyStartIndex + i][0] = (short) (10 + i);
                // An enemy's speed is slot 6 of its stats, read after strengthening, although none
                // of the boosts above touch slot 6.
                this.queue[enemyStartIndex + i][1] = (short) this.enemySprite[i].enemy.enBaseData[6];
            }

            // 排序
            sort(this.queue, (byte) 1);
            // 队员排序
            this.cmdRoleQueue = new byte[this.roles.length];
            int index = 0;
            for (int i = 0; i < this.queue.length; i++) {
                if (this.queue[i][0] < 10) { // id<10的角色是队员
                    this.cmdRoleQueue[index] = (byte) this.queue[i][0];
                    index++;
                }
            }

            this.cmdRoleIndex = 0;
            this.roleIndex = this.cmdRoleQueue[this.cmdRoleIndex];
            // A role whose statusData[3] is 0 or less is skipped, and command entry starts at the
            // first listed role above 0. If none qualifies, the first role in the queue stays
            // selected.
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

            this.autoBattle = false;
            this.inAutoBattle = false;

            // Shared enemy tables are released here, after every enemy has its own copies.
            Enemy.clearData();
            // battleState becomes 1 only after everything above has loaded, and auto battle always
            // starts off.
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

            Package.clearCache();
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

}
