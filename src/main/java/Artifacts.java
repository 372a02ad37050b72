/*
 * Defines spirit items whose bonuses are read from a table in /bin/artifacts.txt and scaled by
 * level. readInitData fills static arrays that share one row index; createArtifacts copies one row
 * into an instance and computes each bonus as base + level * step, and update repeats that
 * computation after a level-up. The static getters scan GameData.artifacts and add up the bonuses
 * of held spirits, mostly per role. save and load move number, level, points, ownership and role
 * through a data stream. Both load and initNewArtifacts call clearData only after every instance
 * has been built from the table.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

//根据器灵不同物品生成不同属性，依赖器灵等级生成不同属性
public final class Artifacts {
	/**
	 * Assigned from Equip.getMaxId() in both constructors; save does not write it, and load finds
	 * the table row by number instead.
	 */
	short id;		//器灵id
	/**
	 * Table key read from column 0; getArNumberIndex treats 0 or below as no match, so such a
	 * spirit gets no name, functions or bonuses.
	 */
	short number;					//器灵编号，判断用
	String name;
	String note;
	String imgPath;			//物品图标路径
	/**
	 * Rows of [function type, base value], referring to the same array as the table row; null when
	 * the row's function column is -1 or 0, and then getInfo shows no level or bonus lines.
	 */
	short[][] curFunctions;		//当前器灵功能编号
	short[] getType;				//获取方式
	public short addAtk;			//增加攻击
	public short addHp;				//增加气血
	public short addMp;				//增加内力
	public short revertHP;			//每合回复气血
	public short revertMP;			//每回合回复内力
	public short addDef;			//增加防御
	public short addDodge;		//增加闪避
	public short relive;
	public short addMoneyExp;
	public short addCimeliaEquip;
	public boolean lookEnemyLvHp;
	public short addSpeed;
	public short addCrit;
	public short addPr1;					//附加属性1
	public short addPr2;					//附加属性2
	public short addPr3;					//附加属性3
	public short addPr4;					//附加属性4
	public short toDrinkMedicineAdd;		//回血、回内力药品效果增加X%
	public short decreaseSkillMp;				//技能所需NL减少X%
	/**
	 * Points toward the next level; update subtracts the cost of each level gained, so leftover
	 * points carry over.
	 */
	short curExp;				//当前灵力点
	/**
	 * Ranges from 0 to maxLevel; the bonus fields hold base + level * step, so setting level
	 * without re-running that loop leaves them stale.
	 */
	byte level;					//当前等级
	/**
	 * Together with isHave, decides which role's totals include this spirit in the per-role
	 * getters.
	 */
	byte roleId;
	boolean isHave;		//是否已拥有

	public static byte artifactsCountOfRole = 1;		//每人器灵上限

	/**
	 * Per-level steps for the bonus formula: 5 for defence and speed, 10 for hp and mp, 2 for
	 * attack, revive, money/exp, drops and potions, and 1 for the rest.
	 */
	final byte changeValue1 = 5;
	final byte changeValue2 = 10;
	final byte changeValue3 = 2;
	final byte changeValue4 = 1;
	/**
	 * The static tables below are filled by readInitData and indexed by the same row; clearData
	 * nulls them, while instances keep their own references to the row data.
	 */
	private static short[][][] arFunctionArr;			//功能表
	private static short[] arNumArr;			//编号表
	private static short[][] arGetTypeArr;		//获取方式
	private static String[] arNameArr;		//名称表
	private static String[] arImgPathArr;	//图片表
	private static String[] arNoteArr;		//说明表
	/**
	 * update stops raising the level here, and getInfo switches to the top-level line.
	 */
	static byte maxLevel = 10;			//最大等级

	public static final byte			//器灵功能编号
	Ty_addAtk = 1,   //加攻击力
	Ty_addHp = 2,	//加气
	Ty_addMp = 3,	//加内力
	Ty_revertMP = 4,	//每合回复内力
	Ty_addDef = 5,    //加防御
	Ty_addDodge = 6,  //加闪避
	Ty_relive = 7,//复活
	Ty_addMoneyExp = 8,
	Ty_addSpeed = 9,
	Ty_addCrit = 10,
	Ty_revertHP = 11,	//每合回复气血
	Ty_addCimeliaEquip = 12,
	Ty_toDrinkMedicineAdd = 13,    //加喝药效果
	Ty_decreaseSkillMp = 14,      //减少使用技能消耗的内力
	Ty_lookEnemyLvHp = 15,    //能看怪物的等级和气血
	Ty_addPr1 = 16,
	Ty_addPr2 = 17,
	Ty_addPr3 = 18,
	Ty_addPr4 = 19;

	/**
	 * Text colours that getInfo picks by index 0 to 3.
	 */
	static int[] color1 = {0xf5301c, 0x1010f4, 0x0d7626, 0x20286a};

	/**
	 * Used by load, which sets number and level itself before calling createArtifacts;
	 * readInitData here makes sure the table is present for that lookup.
	 */
	public Artifacts() {
		readInitData();
		level = 0;
		id = Equip.getMaxId();
	}

	/**
	 * Builds a fresh level-0 spirit for table number num, with its bonuses already computed.
	 */
	public Artifacts(int num) {
		readInitData();
		level = 0;
		this.number = (short) num;
		id = Equip.getMaxId();
		createArtifacts();
	}

	/**
	 * Copies the table row for number into this instance, then sets each bonus from its [type,
	 * base] pair as base + level * step.
	 */
	private void createArtifacts() {
		if (arFunctionArr != null) {
			short index = getArNumberIndex(number);
			if (index >= 0) {
				name = arNameArr[index];
				note = arNoteArr[index];
				imgPath = arImgPathArr[index];
				curFunctions = arFunctionArr[index];
				getType = arGetTypeArr[index];
			}
		}
		// If the table was cleared or the number has no row, curFunctions keeps its earlier value
		// (null on a new instance) and the loop is skipped. Types 16 to 19 have no branch and stay
		// 0, and a repeated type overwrites the earlier one.
		for (int i = 0; curFunctions != null && i < curFunctions.length; i++) {
			byte type = (byte) curFunctions[i][0];
			if (type == Ty_addAtk)                                    //加攻击力
			{
				// Example: the pair {1, 5} at level 3 gives addAtk = 5 + 3 * 2 = 11.
				addAtk = (short) (curFunctions[i][1] + level * changeValue3);
			} else if (type == Ty_addHp)                            //加气
			{
				addHp = (short) (curFunctions[i][1] + level * changeValue2);
			} else if (type == Ty_addMp)                            //加内力
			{
				addMp = (short) (curFunctions[i][1] + level * changeValue2);
			} else if (type == Ty_revertMP)                    //每合回复内力
			{
				revertMP = (short) (curFunctions[i][1] + level * changeValue4);
			} else if (type == Ty_addDef)                                    //加防御
			{
				addDef = (short) (curFunctions[i][1] + level * changeValue1);
			} else if (type == Ty_addDodge) {
				addDodge = (short) (curFunctions[i][1] + level * changeValue4);
			} else if (type == Ty_relive)     //复活
			{
				relive = (short) (curFunctions[i][1] + level * changeValue3);
			} else if (type == Ty_addMoneyExp)//掉钱和经验增加
			{
				addMoneyExp = (short) (curFunctions[i][1] + level * changeValue3);
			} else if (type == Ty_addSpeed)//战斗出手增加数值
			{
				addSpeed = (short) (curFunctions[i][1] + level * changeValue1);
			} else if (type == Ty_addCrit)//暴击力增加
			{
				addCrit = (short) (curFunctions[i][1] + level * changeValue4);
			} else if (type == Ty_revertHP)    //每合回复气血
			{
				revertHP = (short) (curFunctions[i][1] + level * changeValue4);
			} else if (type == Ty_addCimeliaEquip) {
				addCimeliaEquip = (short) (curFunctions[i][1] + level * changeValue3);
			} else if (type == Ty_toDrinkMedicineAdd)    //加喝药效果
			{
				toDrinkMedicineAdd = (short) (curFunctions[i][1] + level * changeValue3);
			} else if (type == Ty_decreaseSkillMp)    //减少使用技能消耗的内力
			{
				decreaseSkillMp = (short) (curFunctions[i][1] + level * changeValue4);
			} else if (type == Ty_lookEnemyLvHp)    //能看怪物的等级和气血
			{
				lookEnemyLvHp = true;
			}
		}
	}

	/**
	 * Raises the level by at most one per call, when curExp covers the cost, and returns whether
	 * it did. Example: at level 2 with 35 points the cost is 30, leaving level 3 and 5 points.
	 */
	public boolean update() {
		boolean isup = false;
		if (level < maxLevel) {
			short levelUpExp = getLevelUpExp();
			if (curExp >= levelUpExp) {
				isup = true;
				level++;
				curExp -= levelUpExp;
				// Uses the same formulas as createArtifacts, so both must change together;
				// lookEnemyLvHp has no level part and keeps the value createArtifacts gave it.
				for (byte i = 0; curFunctions != null && i < curFunctions.length; i++) {
					byte type = (byte) curFunctions[i][0];
					if (type == Ty_addAtk)                                    //加攻击力
					{
						addAtk = (short) (curFunctions[i][1] + level * changeValue3);
					} else if (type == Ty_addHp)                            //加气
					{
						addHp = (short) (curFunctions[i][1] + level * changeValue2);
					} else if (type == Ty_addMp)                            //加内力
					{
						addMp = (short) (curFunctions[i][1] + level * changeValue2);
					} else if (type == Ty_revertMP)                    //每合回复内力
					{
						revertMP = (short) (curFunctions[i][1] + level * changeValue4);
					} else if (type == Ty_addDef)                                    //加防御
					{
						addDef = (short) (curFunctions[i][1] + level * changeValue1);
					} else if (type == Ty_addDodge) {
						addDodge = (short) (curFunctions[i][1] + level * changeValue4);
					} else if (type == Ty_relive)     //复活
					{
						relive = (short) (curFunctions[i][1] + level * changeValue3);
					} else if (type == Ty_addMoneyExp)//掉钱和经验增加
					{
						addMoneyExp = (short) (curFunctions[i][1] + level * changeValue3);
					} else if (type == Ty_addSpeed)//战斗出手增加数值
					{
						addSpeed = (short) (curFunctions[i][1] + level * changeValue1);
					} else if (type == Ty_addCrit)//暴击力增加
					{
						addCrit = (short) (curFunctions[i][1] + level * changeValue4);
					} else if (type == Ty_revertHP)    //每合回复气血
					{
						revertHP = (short) (curFunctions[i][1] + level * changeValue4);
					} else if (type == Ty_addCimeliaEquip) {
						addCimeliaEquip = (short) (curFunctions[i][1] + level * changeValue3);
					} else if (type == Ty_toDrinkMedicineAdd)    //加喝药效果
					{
						toDrinkMedicineAdd = (short) (curFunctions[i][1] + level * changeValue3);
					} else if (type == Ty_decreaseSkillMp)    //减少使用技能消耗的内力
					{
						decreaseSkillMp = (short) (curFunctions[i][1] + level * changeValue4);
					}

				}
			}
		}
		return isup;
	}

	public short getLevelUpExp() {
		// Level 0 needs 10 points and level 9 needs 100.
		return (short) ((level + 1) * 10);
	}

	/**
	 * Loads the table once, guarded by arNameArr, from tab-separated rows between "artifacts:" and
	 * "end". Columns are 0 number, 1 name, 2 image path, 3 note, 4 functions split on "|" and ",",
	 * and 5 get types split on ",". Any exception is printed and swallowed, which can leave the
	 * tables partly filled.
	 */
	private static void readInitData() {
		try {
			if (arNameArr == null) {
				String[][] arStr = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/artifacts.txt"), "artifacts:", "end", null, "\t");
				if (arStr != null) {
					// Sized up front so that a row whose function column is -1 or 0 leaves a null
					// slot at its own index, keeping it aligned with the appended number and name
					// arrays.
					arFunctionArr = new short[arStr.length][][];
					for (byte i = 0; i < arStr.length; i++) {
						Artifacts.arNumArr = Tools.addToShortArr(arNumArr, Tools.str2short(arStr[i][0]));//编号
						Artifacts.arNameArr = Tools.addToStrArr(arNameArr, arStr[i][1]);               //名称
						Artifacts.arImgPathArr = Tools.addToStrArr(arImgPathArr, arStr[i][2]);        //图片
						Artifacts.arNoteArr = Tools.addToStrArr(arNoteArr, arStr[i][3]);                //说明
						if (!arStr[i][4].equals("-1") && !arStr[i][4].equals("0")) {
							Artifacts.arFunctionArr[i] = Tools.splitStrToShortArr2(arStr[i][4], "|", ",");            //功能
						}
						Artifacts.arGetTypeArr = Tools.addToShortArr2(arGetTypeArr, Tools.splitStrToShortArr(arStr[i][5], ","));  //获取方式
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the name, then level and points (or one top-level line once maxLevel is reached),
	 * one line per function using the current bonus values, and last the note. The level lines
	 * appear only when the spirit has functions.
	 */
	public void getInfo(ColorfulText cT) {
		cT.addText(name, null, color1[0]);
		if (curFunctions != null) {
			if (level >= maxLevel) {
				cT.addText("已达顶级：" + level + "级", null, color1[3]);
			} else {
				cT.addText("等级：" + level, null, color1[3]);
				cT.addText("当前灵力点：" + curExp, null, color1[2]);
				cT.addText("升级需灵力点：" + getLevelUpExp(), null, color1[2]);
			}
			for (byte i = 0; i < curFunctions.length; i++) {
				byte type = (byte) curFunctions[i][0];
				if (type == Ty_addAtk)//攻击力
				{
					cT.addText("+ " + addAtk + "% 基础" + MySprite.PR_NAME[2], null, color1[0]);
				} else if (type == Ty_addHp)                        //最大气血
				{
					cT.addText("+ " + MySprite.PR_NAME[0] + addHp, null, color1[0]);
				} else if (type == Ty_addMp)                        //最大内力
				{
					cT.addText("+ " + MySprite.PR_NAME[1] + addMp, null, color1[1]);
				} else if (type == Ty_revertMP)              //每合回复内力
				{
					cT.addText("每回合回复" + MySprite.PR_NAME[1] + revertMP + " %", null, color1[1]);
				} else if (type == Ty_addDef)//防御力
				{
					cT.addText("+ " + MySprite.PR_NAME[3] + addDef, null, color1[3]);
				} else if (type == Ty_addDodge)//闪避力
				{
					cT.addText("+ " + MySprite.PR_NAME[5] + addDodge, null, color1[1]);
				} else if (type == Ty_relive)//复活概率
				{
					cT.addText("+ " + relive + "% 复活率", null, color1[0]);
				} else if (type == Ty_addMoneyExp)//掉钱和经验增加
				{
					cT.addText("+ 掉钱和经验 " + addMoneyExp + "%", null, color1[2]);
				} else if (type == Ty_addSpeed)//战斗出手增加数值
				{
					cT.addText("+ 战斗出手" + addSpeed + MySprite.PR_NAME[4], null, color1[1]);
				} else if (type == Ty_addCrit)//暴击力增加
				{
					cT.addText("+ " + addCrit + MySprite.PR_NAME[6], null, color1[0]);
				} else if (type == Ty_revertHP)              //每合回复气血
				{
					cT.addText("每回合回复" + MySprite.PR_NAME[0] + revertHP + " %", null, color1[0]);
				} else if (type == Ty_addCimeliaEquip) {
					cT.addText("+ " + addCimeliaEquip + "% 掉装备、道具、材料的几率", null, color1[2]);
				} else if (type == Ty_toDrinkMedicineAdd)    //加喝药效果
				{
					cT.addText("使用恢复或复活药效果 + " + toDrinkMedicineAdd + " %", null, color1[0]);
				} else if (type == Ty_decreaseSkillMp)    //减少使用技能消耗的内力
				{
					cT.addText("减少使用技能消耗的" + MySprite.PR_NAME[1] + (int) decreaseSkillMp + " %", null, color1[1]);
				} else if (type == Ty_lookEnemyLvHp)    //能看怪物的等级和气血
				{
					cT.addText("可识破怪物的等级和" + MySprite.PR_NAME[0], null, color1[3]);
				}
			}
		}
		cT.addText(note, null, 0);
	}

	/**
	 * Writes the count of non-null entries, then per entry a short number, byte level, short
	 * curExp, boolean isHave and byte roleId, 7 bytes each. load reads the same order, so the two
	 * must change together.
	 */
	public static void save(DataOutputStream dos) {
		try {
			byte count = (GameData.artifacts != null) ? (byte) GameData.artifacts.length : 0;
			byte written = 0;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null) written++;
			}
			dos.writeByte(written);
			if (count > 0) {
				for (byte i = 0; i < count; i++) {
					if (GameData.artifacts[i] != null) {
						dos.writeShort(GameData.artifacts[i].number);
						dos.writeByte(GameData.artifacts[i].level);
						dos.writeShort(GameData.artifacts[i].curExp);
						dos.writeBoolean(GameData.artifacts[i].isHave);
						dos.writeByte(GameData.artifacts[i].roleId);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the layout written by save and rebuilds each spirit's name, functions and bonuses at
	 * its saved level. A count of 0 or below leaves GameData.artifacts as it was, and failures are
	 * printed and swallowed.
	 */
	public static void load(DataInputStream dis) {
		try {
			byte count = dis.readByte();
			if (count > 0) {
				GameData.artifacts = new Artifacts[count];
				for (byte i = 0; i < count; i++) {
					GameData.artifacts[i] = new Artifacts();
					GameData.artifacts[i].number = dis.readShort();
					GameData.artifacts[i].level = dis.readByte();
					GameData.artifacts[i].curExp = dis.readShort();
					GameData.artifacts[i].isHave = dis.readBoolean();
					GameData.artifacts[i].roleId = dis.readByte();
					// Must come after the level is read so that the bonuses use the saved level.
					GameData.artifacts[i].createArtifacts();
				}
				// Runs only after every entry is rebuilt, because createArtifacts needs the table.
				clearData();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the numbers of spirits held and assigned to roleId. Returns null when none match.
	 */
	public static byte[] getRolePutOnArNums(int roleId) {
		byte[] rolePutOnArtifactsNum = null;
		byte count = (GameData.artifacts != null) ? (byte) GameData.artifacts.length : 0;
		for (byte i = 0; i < count; i++) {
			if (GameData.artifacts[i] != null//有
					&& GameData.artifacts[i].isHave//装备
					&& GameData.artifacts[i].roleId == roleId)//有归属
			{
				rolePutOnArtifactsNum = Tools.addToByteArr(rolePutOnArtifactsNum, GameData.artifacts[i].number);
			}

		}
		return rolePutOnArtifactsNum;
	}

	//获取复活率
	public static short getArRelive(int roleId) {
		// Sums relive over spirits that are held and assigned to roleId; 0 when none match.
		short percent = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					percent += GameData.artifacts[i].relive;
				}
			}
		}
		return percent;
	}

	/**
	 * Uses the same filter as getArRelive and sums revertHP.
	 */
	public static short getArRevertHP(int roleId) {
		short percent = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					percent += GameData.artifacts[i].revertHP;
				}
			}
		}
		return percent;
	}

	/**
	 * Uses the same filter as getArRelive and sums revertMP.
	 */
	public static short getArRevertMP(int roleId) {
		short percent = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					percent += GameData.artifacts[i].revertMP;
				}
			}
		}
		return percent;
	}

	/**
	 * Uses the same filter as getArRelive and sums decreaseSkillMp.
	 */
	public static short getArDecreaseSkillMp(int roleId) {
		short percent = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					percent += GameData.artifacts[i].decreaseSkillMp;
				}
			}
		}
		return percent;
	}

	/**
	 * Uses the same filter as getArRelive and sums addCrit.
	 */
	public static short getArAddCrit(int roleId) {
		short num = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					num = (short) (GameData.artifacts[i].addCrit + num);
				}
			}
		}
		return num;
	}

	/**
	 * Unlike the per-role getters, this counts every held spirit whatever its roleId.
	 */
	public static short getArAddMoneyExp() {
		short num = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
				)
				{
					num = (short) (GameData.artifacts[i].addMoneyExp + num);
				}
			}
		}
		return num;
	}

	/**
	 * Like getArAddMoneyExp, this ignores roleId and sums addCimeliaEquip over all held spirits.
	 */
	public static short getArAddCimelia() {
		short num = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
				)
				{
					num = (short) (GameData.artifacts[i].addCimeliaEquip + num);
				}
			}
		}
		return num;
	}

	/**
	 * Uses the same per-role filter and sums toDrinkMedicineAdd.
	 */
	public static short getArToDrinkMedicineAdd(int roleId) {
		short num = 0;
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].roleId == roleId)//有归属
				{
					num = (short) (GameData.artifacts[i].toDrinkMedicineAdd + num);
				}
			}
		}
		return num;
	}

	/**
	 * Returns true at the first held spirit of any role that has lookEnemyLvHp.
	 */
	public static boolean isArLookEnemyLvHp() {
		if (GameData.artifacts != null) {
			byte count = (byte) GameData.artifacts.length;
			for (byte i = 0; i < count; i++) {
				if (GameData.artifacts[i] != null//有
						&& GameData.artifacts[i].isHave//使用
						&& GameData.artifacts[i].lookEnemyLvHp)
					return true;
			}
		}
		return false;
	}

	/**
	 * Searches the number table in order, loading it if absent. Returns the row index, or -1 when
	 * arNumber is 0 or below, the table did not load, or no row matches.
	 */
	public short getArNumberIndex(int arNumber) {
		if (arNumArr == null) readInitData();
		short index = -1;
		for (byte i = 0; arNumber > 0 && arNumArr != null && i < arNumArr.length; i++) {
			if (arNumArr[i] == arNumber) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Releases the static tables; the next readInitData call reloads them.
	 */
	public static void clearData() {
		arNumArr = null;
		arNoteArr = null;
		arImgPathArr = null;
		arNameArr = null;
		arFunctionArr = null;
		arGetTypeArr = null;
	}

	/**
	 * Replaces GameData.artifacts with one level-0 spirit per table row, in table order, then
	 * drops the table. If the table did not load, GameData.artifacts is left unchanged.
	 */
	public static void initNewArtifacts() {
		readInitData();
		if (arNumArr != null) {
			GameData.artifacts = new Artifacts[arNumArr.length];
			for (byte i = 0; i < GameData.artifacts.length; i++) {
				GameData.artifacts[i] = new Artifacts(arNumArr[i]);
			}
			clearData();
		}
	}
}
