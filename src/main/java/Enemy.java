/**
 * Loads the enemy table from "/bin/enemy.txt" once into parallel static arrays, where row i of
 * every array belongs to the i-th enemy line of the file. Each tab-separated row is read as:
 * number, name, body path, eleven base values, then optional comma lists for strong, items (ids,
 * chances, types), equipment (ids, chances, types), st (ids, chances) and an optional skill
 * column. getEnNumberIndex turns an enemy number into that row index and loads the table first if
 * needed. clearData drops the tables, so the next lookup reads the file again.
 */
public final class Enemy {
//	--------------------------------------Property Enemy---------------------------
	static byte enDataLen = 11;
	static final byte EN_HP = 0;
	static final byte EN_HPMAX = 1;
	static final byte EN_MP = 2;
	static final byte EN_MPMAX = 3;
	static final byte EN_ATK = 4;
	static final byte EN_DEF = 5;
	static final byte EN_SPEED = 6;
	static final byte EN_EXP = 7;
	static final byte EN_MONEY = 8;
	static final byte EN_LV = 9;
	static final byte EN_UP = 10;

	/**
	 * 编号 属性:[0]xHp,[1]xHpMax,[2]xMp,[3]xMpMax,[4]xAtk,[5]xDef,[6]xSpeed,[7]xExp,[8]xMoney,[9]level,[10]up野怪升级限制
	 * 属性偷取：1=atk,2=def,3=speed
	 */
	static short[] enNumArr;
	/**
	 * Filled from the file's "strong" property as a whole, not per enemy row.
	 */
	static short[] strong;
	static String[] enNameArr;
	// 怪物胜利就不掉装,不掉武功
	static short[][] enStRndArr;
	static short[][] enStArr;
	static short[][] enEqRndArr;
	static short[][] enEqArr;
	static byte[][] enEqTypeArr;
	static short[][] enItRndArr;
	static short[][] enItArr;
	static byte[][] enItTypeArr;
	static byte[][] enStrongArr;
	static int[][] enBaseDataArr;
	// 0=xHp,1=xHpMax,2=xMp,3=xMpMax,4=xAtk,5=xDef,6=xSpeed,7=xExp,8=xMoney,9=level,10=up

	static short[][][] enSkArr;
	// 战斗附加属性
	static short[][] addProperty;

	// 战败六个物品,掉落——（几率，失败掉落，成功掉落） 金钱+经验+6道具
	static short[][] outRnd;

	static String enAtkScript;
	/** 每个人物资源路径 **/
	static String[] enBodyPathArr;
	String enBodyPath;
	// ----------------------------------------------------------------------------
	byte enType;// -1:nobattle 0:warrior，1:wiseman,2:upperhand
	int[] enBaseData;
	short[] enStRnd, enSt;
	short[] enEqRnd, enEq;
	// 道具，6个
	short[] enItRnd, enIt;
	byte[] enEqType, enItType;
	short[][] enSk;

	

	public static void readEnemyData() {
		// enNameArr doubles as the loaded flag; the number, name and body-path arrays grow by one
		// element per row, so a second pass without clearData would append duplicate entries.
		if (enNameArr == null) {
			String enemyStr = Tools.readUTFFile("/bin/enemy.txt");
			// 先读出攻击脚本
			if (enAtkScript == null) {
				enAtkScript = Tools.getSubString(enemyStr, "attack:", "attackEnd");
			}
			String[][] enemyArr = Tools.getStrLineArrEx2(enemyStr, "enemy:", "end", null, "	");
			strong = Tools.getShortArrProperty(enemyStr, "strong");
			addProperty = Tools.getShortLineArrEx2(enemyStr, "add:", "end", "	");
			outRnd = Tools.getShortLineArrEx2(enemyStr, "out:", "end", "	");
			if (enemyArr != null) {
				// These arrays are sized by row count up front; any slot whose column holds "-1"
				// or "0" stays null, so readers must null-check per enemy.
				enBaseDataArr = new int[enemyArr.length][];
				enStrongArr = new byte[enemyArr.length][];
				enItArr = new short[enemyArr.length][];
				enItRndArr = new short[enemyArr.length][];
				enItTypeArr = new byte[enemyArr.length][];
				enEqArr = new short[enemyArr.length][];
				enEqRndArr = new short[enemyArr.length][];
				enEqTypeArr = new byte[enemyArr.length][];
				enStArr = new short[enemyArr.length][];
				enStRndArr = new short[enemyArr.length][];
				enSkArr = new short[enemyArr.length][][];
				for (short i = 0; i < enemyArr.length; i++) {
					enNumArr = Tools.addToShortArr(enNumArr, Tools.str2short(enemyArr[i][0]));
					enNameArr = Tools.addToStrArr(enNameArr, enemyArr[i][1]);
					enBodyPathArr = Tools.addToStrArr(enBodyPathArr, enemyArr[i][2]);
					enBaseDataArr[i] = new int[enDataLen];
					for (int r = 0; r < enDataLen; r++) {
						enBaseDataArr[i][r] = Tools.str2int(enemyArr[i][r + 3]);
					}
					if (!(enemyArr[i][14].equals("-1") || enemyArr[i][14].equals("0"))) {
						enStrongArr[i] = Tools.splitStrToByteArr(enemyArr[i][14], ",");
					}
					// Only column 15 is tested; when it has ids, columns 16 and 17 are parsed as
					// matching lists, e.g. "3,7" with "50,20" and "1,1" gives item 3 at chance 50
					// and item 7 at chance 20.
					if (!(enemyArr[i][15].equals("-1") || enemyArr[i][15].equals("0"))) {
						enItArr[i] = Tools.splitStrToShortArr(enemyArr[i][15], ",");
						enItRndArr[i] = Tools.splitStrToShortArr(enemyArr[i][16], ",");
						enItTypeArr[i] = Tools.splitStrToByteArr(enemyArr[i][17], ",");
					}
					if (!(enemyArr[i][18].equals("-1") || enemyArr[i][18].equals("0"))) {
						enEqArr[i] = Tools.splitStrToShortArr(enemyArr[i][18], ",");
						enEqRndArr[i] = Tools.splitStrToShortArr(enemyArr[i][19], ",");
						enEqTypeArr[i] = Tools.splitStrToByteArr(enemyArr[i][20], ",");
					}
					if (!(enemyArr[i][21].equals("-1") || enemyArr[i][21].equals("0"))) {
						enStArr[i] = Tools.splitStrToShortArr(enemyArr[i][21], ",");
						enStRndArr[i] = Tools.splitStrToShortArr(enemyArr[i][22], ",");
					}
					// The skill column is optional, so rows with only 23 columns keep a null skill
					// entry; groups are split on "|" and values on ",", giving one short array per
					// group.
					if (enemyArr[i].length >= 24) {
						if (!(enemyArr[i][23].equals("-1") || enemyArr[i][23].equals("0"))) {
							enSkArr[i] = MyTools.splitStrToShortArr2(enemyArr[i][23], "|", ",");
						}
					}
				}
			}
		}
	}

	/**
	 * 获得怪物序列号
	 */
	public static short getEnNumberIndex(int enemyNumber) {
		readEnemyData();
		short enIndex = -1;
		// A number of 0 or less skips the scan and returns -1, as does an unknown number;
		// duplicate numbers resolve to the first row, e.g. enNumArr {101,102,105} with 105 gives
		// 2.
		for (short i = 0; enemyNumber > 0 && enNumArr != null && i < enNumArr.length; i++) {
			if (enNumArr[i] == enemyNumber) {
				enIndex = i;
				break;
			}
		}
		return enIndex;
	}

	/**
	 * After this, enNameArr is null again, so the next readEnemyData or getEnNumberIndex call
	 * re-reads and re-parses the file.
	 */
	public static void clearData() {
		enNumArr = null;
		strong = null;
		enStRndArr = null;
		enStArr = null;
		enEqRndArr = null;
		enEqArr = null;
		enItRndArr = null;
		enItArr = null;
		outRnd = null;
		addProperty = null;
		enBodyPathArr = null;
		enNameArr = null;
		enBaseDataArr = null;
		enEqTypeArr = null;
		enItTypeArr = null;
		enStrongArr = null;
		enSkArr = null;
	}
}
