import javax.microedition.lcdui.Image;

public final class Battle {
    /**
     * ST_ values go in state. The STATE_ set below reuses the same numbers (STATE_COMMAND and
     * ST_GAMEING are both 1), so one field cannot hold both sets.
     */
    static final byte ST_LOADING = 0;
    static final byte ST_GAMEING = 1;
    static final byte STATE_COMMAND = 1;
    static final byte STATE_PLAYERACT = 2;
    static final byte STATE_ENEMYACT = 3;
    static final byte STATE_WIN = 4;
    static final byte STATE_LOSE = 5;
    static final byte CMD_ATK_CHOOSING = 1;
    static final byte CMD_MENU_CHOOSING = 0;
    static final byte CMD_SKILL_CHOOSESKILL = 2;
    static final byte CMD_SKILL_CHOOSESKILL_CHOOSETARGET = 3;
    static final byte CMD_ITEM_CHOOSEITEM = 4;
    static final byte CMD_ITEM_CHOOSEITEM_CHOOSETARGET = 5;
    static final byte CMD_ENTER_SHOP = 6;
    static final byte CMD_Speed_Kill = 7;
    /**
     * The menu entries use each value 0 to 6 exactly once, which is why totalMenuCount is 7. A new
     * entry needs the next free value and a higher count.
     */
    static final byte ATTACK = 0;
    static final byte SKILL = 1;
    static final byte ITEM = 6;
    static final byte AUTO_ATK = 5;
    static final byte BATTLE_SHOP = 4;
    static final byte RUN_AWAY = 3;
    static final byte TO_DIE = 2;
    static final byte ACT_ATTACK = 0;
    static final byte ACT_USESKILL = 1;
    static final byte ACT_USEITEM = 2;
    static final byte ACT_DEFENCE = 3;
    /**
     * STATE_ContinueEffect extends the STATE_ set right after STATE_LOSE.
     */
    static final byte STATE_ContinueEffect = 6;
    static final byte totalMenuCount = 7;
    byte state;
    private static byte PLAYERTURN = 1;
    private static byte ENEMYTURN = 2;
    MySprite[] roles;
    MySprite[] enemySprite;
    byte cmdRoleIndex;
    short[][] canUsedItems;
    ScrollPan skillOrItemPans;
    byte commandState;
    byte roleIndex;
    byte skillIndex;
    byte itemIndex;
    private byte enemyIndex;
    private byte attackStep;
    short[] enemyIds;
    boolean isBattleOver;
    boolean bossBattle;
    private byte enemyChoosedSkillNum;
    byte[] cmdRoleQueue;
    byte battleState;
    private short[][] queue;
    private boolean turnTimerOn;
    private byte enemyNextAct;
    private byte whoTurn;
    private boolean isBigSkill;
    private boolean haveDoHide;
    private boolean haveDoAct;
    Animate menuBackAni;
    private Animate[] skillEffectAni;
    private Animate[] disappearAni;
    Animate menuZhuanAni;
    byte drawBigFaceIndex;
    private Image backImg;
    private Image[] backOtherImg;
    private Image finger;
    byte menuIndex;
    byte playToFrame = 0;
    byte playDir = 1;
    boolean isInterimOver = true;
    private boolean visible = false;
    private Animate[] backAni;
    private short barLength = 35;
    byte enemyCount = 0;
    private Image[] battlefaceImg;
    private Image nameBgImg;
    private Image[] battleNameImg;
    private byte battleIndex;
    private byte beatRoleIndex;
    private Image star;
    private boolean critSplash;
    private byte continueEffectType;
    private byte continueEffectShowTime;
    private Image hitHpNum;
    private byte hitHpNumW;
    private byte hitHpNumH;
    private boolean isCrit;
    private Image dodgeImg;
    private Image mpNum;
    private byte mpNumW;
    private byte mpNumH;
    private Image bigHpNum;
    private byte bigHpNumW;
    private byte bigHpNumH;
    /**
     * These statics, like hpMpBarImg, are shared by every Battle instance.
     */
    static int colorIndex;
    static int colorTimeCount;
    /**
     * In hex, 16711680 is 0xFF0000 and 16777215 is 0xFFFFFF.
     */
    private int fontCor = 16711680;
    private int fontOverCor = 16777215;
    private int hpfontColor = 15815936;
    private int hpboardColor = 7476489;
    private int mpfontColor = 1343965;
    private int mpboardColor = 1319251;
    private byte maxStep = 20;
    private short stateBgHeight;
    /**
     * As a byte this cannot go above 127; a literal of 128 or more will not compile here.
     */
    private byte critAdd = 100;
    private byte[] drawRoleOrder;
    private int[][] effectDamage;
    private byte[] damageFlash;
    private NumberEffects[] numEffect;
    private NumberEffects[] numEffect2;
    private byte[][] effectStep;
    private byte[] phaseEffectShow;
    private boolean phaseDone;
    private byte[][] enemyStep;
    private byte[][] actStep;
    ColorfulText battleOverInfo;
    private Animate battleEffectAni;
    private byte shock;
    private boolean haveEffectDamage;
    static Image hpMpBarImg;
    String enmeyStepFile;
    boolean autoBattle;
    int msgBy = 2;
    int offH = 3;
    boolean inAutoBattle;
    Loading loading;
    /**
     * Each call drops any earlier Loading. state is set to ST_LOADING before loading.start() runs,
     * so code that reads state meanwhile sees the loading state.
     */
    public void start(){
    	loading = new Loading();
    	state = ST_LOADING;
    	loading.start();
    }
}
