/*
 * Holds one character's skill and the shared skill tables parsed from "/bin/sk.txt", which every
 * lookup loads on first use. Rows of the "skill:" section fill the parallel sk*Arr tables, and
 * rows of the "special:" section fill the skSp* effect tables. A skill number is mapped to a row
 * index, and that index selects the damage, MP and type columns used by the formula methods. Those
 * formulas feed the text summary (getSkInfo), the drawn info panel (drawSkInfo) and the per-skill
 * stat bonus getters. Per-instance state (level, range, cooldown, bonus fields) is written and
 * read by save/load in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {
	/**
	 * Skill numbers from column 0 of each "skill:" row; a number's position here is the row index
	 * every other sk*Arr table is read with.
	 */
	static short[] skNumArr;
	static String[] skNameArr;
	static byte[][] skIconArr;
	static byte[] skFileArr;
	static byte[] skDirArr;
	static byte[] skMaxLvArr;
	/**
	 * Each row is a comma list whose first entry picks the kind (1 attack, 2 assist, 3 passive,
	 * per the getSkInfo comments) and whose second entry picks the stat affected; see
	 * getSkillType.
	 */
	private static byte[][] skTypeArr;
	static byte[] skSeriesArr;
	static byte[] skRangeArr;
	static byte[] battleSkArr;
	/**
	 * Per-row coefficient list. Entries 0 to 3 give a flat value, a per-level value, a percentage
	 * and a per-level percentage; entry 4 divides attack for assists; entries 5 and 6 set assist
	 * duration.
	 */
	private static short[][] skDamageArr;
	static short[][] skMPArr;
	static String[] skNoteArr;
	/**
	 * Built from column 13 split by "|" then ",", giving one short[] per need entry; it stays null
	 * for rows whose column is missing or "0".
	 */
	private static short[][][] skLvNeedArr;
	static byte[] skSpArr;
	private static byte[] skStopTimesArr;
	private static short[] skSpNumArr;
	static String[] skSpNameArr;
	private static String[] skSpNoteArr;
	static String[] skSpAvArr;
	static short[][] skSpRateArr;
	static short[][] skSpDamageArr;
	
	/**
	 * In this class these two are only written and read by save/load, and addSkDamage is also
	 * cleared by skReturnToZero.
	 */
	private short baSkDamage , addSkDamage;
	/**
	 * Base bonuses. They are kept across skReturnToZero, which clears only the addEx* set on the
	 * next line.
	 */
	private short addBaPr1 , addBaPr2 , addBaPr3 , addBaPr4 
		, addBaHP , addBaMP , addBaAtk , addBaDef , addBaDodge , addBaCrit , addBaSpeed;
	private short addExPr1 , addExPr2 , addExPr3 , addExPr4 
		, addExHP , addExMP , addExAtk , addExDef , addExDodge , addExCrit , addExSpeed;
	
	private int id;
	private byte series;
	byte maxLevel;
	byte level;
	byte sRange;
	/**
	 * Cooldown in rounds copied from skStopTimesArr; curStopTime is not touched in this class.
	 */
	byte stopMaxTime;
	byte curStopTime;
	
	String sLib;
	/**
	 * Skill number stored as a byte, so save/load keep only its low 8 bits.
	 */
	byte number;

	 /**
	  * Builds an empty skill with no table lookup; maxLevel defaults to 3 and number stays 0,
	  * which getSkNumberIndex never matches.
	  */
	 public Skill(){
		 level = 0;
		 maxLevel = 3;
		 id = Equip.getMaxId();
	 }
	/**
	 * Loads the tables if needed and copies name, max level, series, range and cooldown from the
	 * row for num; an unknown number leaves those fields at their defaults.
	 */
	public Skill (int num){
		 number = (byte)num;
		 level = 0;
		 id = Equip.getMaxId();
		 readSkillData();
	     short skI = getSkNumberIndex(number);
		 if (skI >= 0){
		 sLib = skNameArr[skI];
		 maxLevel = skMaxLvArr[skI];
		 series = skSeriesArr[skI];
		 sRange = skRangeArr[skI];
		 stopMaxTime = skStopTimesArr[skI];
		 }
	}
		
	/**
	 * The sprite argument is not used; otherwise this matches the single-argument constructor.
	 */
	public Skill (int num ,MySprite pr) {
		 number = (byte)num;
		 level = 0;
		 id = Equip.getMaxId();
		 readSkillData();
	     short skI = getSkNumberIndex(number);
		 if (skI >= 0){
		 sLib = skNameArr[skI];
		 maxLevel = skMaxLvArr[skI];
		 series = skSeriesArr[skI];
		 sRange = skRangeArr[skI];
		 stopMaxTime = skStopTimesArr[skI];
		 }
	}
	
	public boolean isReachLevelMax(){
		return level >= maxLevel;
	}
	
	/**
	 * Only battle roles level up. statusData[28] (shown in drawSkInfo as the points needed to
	 * level) drops by one when positive, yet level rises even when it is already 0, and maxLevel
	 * is not checked. Clearing strArr5 and strArr2 forces drawSkInfo to rebuild its level text.
	 */
	public void skUpdate (MySprite pr){
		if (pr.battleRole){
			if (pr.statusData[28] >= 1){
				pr.statusData[28] --;
			}
			level ++ ;
			GameData.updateRoleData(new MySprite[]{pr});
			strArr5 = null;
			strArr2 = null;
		}
	}
	
	
	/**
	 * Parses only once: the guard tests skNameArr, so clearData must null it before the file is
	 * read again.
	 */
	public static void readSkillData(){
		if (skNameArr==null)
		{
			String fileContent = Tools.readUTFFile("/bin/sk.txt");
			String szGroup[][] = Tools.getStrLineArrEx2(fileContent, "skill:", "end", null, "\t");;
			// Sized to the row count up front and filled by row index i rather than appended, so
			// rows without needs keep a null slot.
			if (szGroup != null) skLvNeedArr = new short[szGroup.length][][];
			for (byte i = 0; szGroup != null && i < szGroup.length; i++)
			{
				skNumArr = Tools.addToShortArr(skNumArr, Tools.str2short(szGroup[i][0]));
				skNameArr = Tools.addToStrArr(skNameArr, szGroup[i][1]);
				// Icons are parsed only when Config.pansShowType > 1; otherwise skIconArr stays
				// null, and drawSkInfo then skips the icon.
				if (Config.pansShowType > 1) skIconArr = Tools.addToByteArr2(skIconArr, Tools.splitStrToByteArr(szGroup[i][2] , ","));
				skFileArr = Tools.addToByteArr(skFileArr, Tools.str2byte(szGroup[i][3]));
				skDirArr = Tools.addToByteArr(skDirArr, Tools.str2byte(szGroup[i][4]));
				skMaxLvArr = Tools.addToByteArr(skMaxLvArr, Tools.str2byte(szGroup[i][5]));
				skTypeArr = Tools.addToByteArr2(skTypeArr, Tools.splitStrToByteArr(szGroup[i][6] , ","));
				skSeriesArr = Tools.addToByteArr(skSeriesArr,Tools.str2byte(szGroup[i][7]));
				skRangeArr = Tools.addToByteArr(skRangeArr,Tools.str2byte(szGroup[i][8]));
				battleSkArr = Tools.addToByteArr(battleSkArr,Tools.str2byte(szGroup[i][9]));
				skDamageArr = Tools.addToShortArr2(skDamageArr,Tools.splitStrToShortArr(szGroup[i][10] , ","));
				skMPArr = Tools.addToShortArr2(skMPArr, Tools.splitStrToShortArr(szGroup[i][11] , ","));
				// Optional trailing columns are appended only when present, so skNoteArr, skSpArr
				// and skStopTimesArr line up with skNumArr by index only if every row carries
				// them.
				if (szGroup[i].length >= 13){
					skNoteArr = Tools.addToStrArr(skNoteArr, szGroup[i][12]);
				}
				if (szGroup[i].length >= 14 && !szGroup[i][13].equals("0")){
					skLvNeedArr[i] = MyTools.splitStrToShortArr2(szGroup[i][13], "|", ",");
				}
				if (szGroup[i].length >= 15){
					skSpArr = Tools.addToByteArr(skSpArr,Tools.str2byte(szGroup[i][14]));
				}
				if (szGroup[i].length >= 16){
					skStopTimesArr = Tools.addToByteArr(skStopTimesArr, Tools.str2byte(szGroup[i][15]));
				}
			}
			//-----------------------------
			String szGroup2[][] = Tools.getStrLineArrEx2(fileContent, "special:", "end", null, "\t");
			for (byte i = 0; szGroup2 != null && i < szGroup2.length; i++)
			{
				skSpNumArr = Tools.addToShortArr(skSpNumArr, Tools.str2short(szGroup2[i][0]));
				skSpNameArr = Tools.addToStrArr(skSpNameArr, szGroup2[i][1]);
				skSpNoteArr = Tools.addToStrArr(skSpNoteArr, szGroup2[i][2]);
				skSpAvArr = Tools.addToStrArr(skSpAvArr, szGroup2[i][3]);
				skSpRateArr = Tools.addToShortArr2(skSpRateArr, Tools.splitStrToShortArr(szGroup2[i][4], ","));
				skSpDamageArr = Tools.addToShortArr2(skSpDamageArr,Tools.splitStrToShortArr(szGroup2[i][5], ","));
			}
		}
	}
	
	/**
	 * Linear search returning the row index or -1. Zero or negative numbers return -1 without
	 * searching.
	 */
	public static short getSkNumberIndex (short num){
		readSkillData();
		short r = -1;
		for (byte i = 0; num > 0 && skNumArr!=null && i < skNumArr.length ;i++) {
			if (skNumArr[i] == num) {
				r = i;
				break;
			}
		}
		return r;
	}
	
	
	/**
	 * Same search over the special-effect numbers from the "special:" section.
	 */
	public static short getEffectIndex (int num){
		readSkillData();
		short r = -1;
		for (byte i = 0; num > 0 && skSpNumArr != null && i < skSpNumArr.length ;i++) {
			if (skSpNumArr[i] == num) {
				r = i;
				break;
			}
		}
		return r;
	}
	
	/**
	 * Builds a comma-joined summary: name and level, range, then the value line for the kind from
	 * getSkillType. With isshownextnote the loop runs a second pass at level+1, prefixed by the
	 * next-level label. Cooldown, effect name and MP cost follow in each pass.
	 */
	public  String getSkInfo(MySprite role , boolean isshownextnote){
		StringBuffer sf = new StringBuffer();
		short skI = getSkNumberIndex(number);
		sf.append(sLib + level + "级");
		
		if (this.isReachLevelMax()){
			sf.append(",已达顶级,");
		}
		if (sRange == 1){
			sf.append(",单体");
		}else if (sRange == 2){
			sf.append(",全体");
		}
		if (skI >= 0){
			byte type1 = getSkillType(number)[0];
			byte shownextcount = 1;
			if (isshownextnote) shownextcount = 2;
			for (byte c = 0; c < shownextcount; c++){
				if (c == 1) sf.append(",下一级 ");
				byte tempLv = (byte)(level + c);
				if (type1 == 1) {//主动攻击技能
					sf.append(", " + MySprite.PR_NAME[2] + getTotalAttack(role, number, tempLv, (byte)1));
				}else if (type1 == 2){//主动辅助技能
					byte type2 = getSkillType(number)[1];
					if (type2 == 1){
						sf.append(",加 "+ MySprite.PR_NAME[0] + getTotalAssistant(role, number , tempLv));
					}else if (type2 == 2){
						sf.append(",加 " + MySprite.PR_NAME[1] + getTotalAssistant(role, number , tempLv));
					} else if (type2 == 3){
						sf.append(",加 " + MySprite.PR_NAME[2] + getTotalAssistant(role, number , tempLv));
						byte skOkTime = getGoAround(role, number , tempLv);
						if (skOkTime > 0) sf.append(",持续" + skOkTime + "回合");
					} else if (type2 == 4){
						sf.append(",加 " + MySprite.PR_NAME[3] + getTotalAssistant(role, number , tempLv));
						byte skOkTime = getGoAround(role, number , tempLv);
						if (skOkTime > 0) sf.append(",持续" + skOkTime + "回合");
					}
				} else if (type1 == 3){//被动技能
					byte type2 = getSkillType(number)[1];
					if (type2 == 1){
						sf.append(",加 " + MySprite.PR_NAME[2] + getPrOfPassiveSk(number , tempLv));
					}else if (type2 == 2){
						sf.append(",加 " + MySprite.PR_NAME[3] + getPrOfPassiveSk(number , tempLv));
					}else if (type2 == 3){
						sf.append(",加" + MySprite.PR_NAME[0] + "上限 " + getPrOfPassiveSk(number , tempLv));
					}  else if (type2 == 4){
						sf.append(",加" + MySprite.PR_NAME[1] + "上限 " + getPrOfPassiveSk(number , tempLv));
					}
				}
				if (stopMaxTime > 0 ){
					sf.append(",冷却" + stopMaxTime + "回合");
				}
				// A zero effect number means the skill has no effect; a nonzero number with no
				// matching special row is skipped too.
				byte efct = skSpArr[skI];//获得效果
				if (efct > 0){
					short spI = getEffectIndex(efct);
					if(spI >= 0)
						sf.append(",特效： " + skSpNameArr[spI]);
				}
				if (type1 == 1 || type1 == 2){
					sf.append(",消耗 " + MySprite.PR_NAME[1] +getMpOfUse(role , number , tempLv , (byte)1));
				}
			}
			return sf.toString();
		}else 
			return sf.toString();
	}
	
	
	//==========================================
	public static int getMpOfUse(MySprite sp , short skNum , byte skLevel , byte arrType){//arrType 1: own stats, 2: enemy base data
		short skI = getSkNumberIndex(skNum);
		int num = 0;
		if (skI >= 0 && skMPArr[skI].length >= 4){
			int temp = 0;
			if (arrType == 1) temp = sp.getBattleTotalMPMax();
			else if (arrType == 2) temp = sp.enemy.enBaseData[3];
			num += skMPArr[skI][0];//加 数值
			num += skMPArr[skI][1] * skLevel;
			num += (skMPArr[skI][2] 
			        + skMPArr[skI][3] * skLevel ) * temp / 100;//percentage of max MP
			if (arrType == 1){
				short decMp = Artifacts.getArDecreaseSkillMp(sp.id);//MP reduction in percent
				num -= num * decMp / 100;
			}
		}
		return num;
	}
	
	
	/**
	 * Same shape as getMpOfUse but scaled by attack. Example: row 20,5,100,10 at level 2 with
	 * attack 50 gives 20+10+120*50/100 = 90.
	 */
	public static int getTotalAttack(MySprite sp , short skNum , byte skLevel , byte arrType){//arrType 1: own stats, 2: enemy base data
		short skI = getSkNumberIndex(skNum);
		int num = 0;
		if (skI >= 0 && skDamageArr[skI].length >= 4){
			int temp = 0;
			if (arrType == 1) temp = sp.getBattleTotalAtk();
			else if (arrType == 2) temp = sp.enemy.enBaseData[4];
			num += skDamageArr[skI][0];//加 数值
			num += skDamageArr[skI][1] * skLevel;
			num += (skDamageArr[skI][2] 
			         + skDamageArr[skI][3] * skLevel ) * temp / 100;//percentage of attack
		}
		return num;
	}

	/**
	 * Scales by getShowTotalPr4 instead of attack, then adds battle attack divided by entry 4, so
	 * that entry must be nonzero. Example: row 10,2,0,0,5 at level 1 with attack 50 gives 12 + 10
	 * = 22.
	 */
	public static int getTotalAssistant(MySprite role , short skNum , byte skLevel){
		short skI = getSkNumberIndex(skNum);
		int num = 0;
		if (skI >= 0 && skDamageArr[skI].length >= 5){
			num += skDamageArr[skI][0] 
			         + skDamageArr[skI][1] * skLevel 
			          + (skDamageArr[skI][2] 
			         + skDamageArr[skI][3] * skLevel ) * role.getShowTotalPr4() / 100;
			num += role.getBattleTotalAtk() / skDamageArr[skI][4];
		}
		return num;
	}
	/**
	 * Number of rounds an assistant skill lasts.
	 * @param role
	 * @param skNum
	 * @param skLevel
	 * @return
	 */
	public static byte getGoAround(MySprite role , short skNum , byte skLevel){
		short skI = getSkNumberIndex(skNum);
		byte num = 0;
		if (skI >= 0 && skDamageArr[skI].length >= 7){
			num += skDamageArr[skI][5];//加 数值
			num += skLevel / skDamageArr[skI][6] ;
		}
		return num;
	}
	
	
	/**
	 * Quadratic in level: [0] + [1]*L + [2]*L*L/10. Example: row 5,2,3 at level 4 gives 5 + 8 +
	 * 48/10 = 17.
	 */
	private static int getPrOfPassiveSk(short skNum , byte skLevel){
		int num = 0;
		short skI = getSkNumberIndex(skNum);
		if (skI >= 0 && skDamageArr[skI].length >= 3){
			num += skDamageArr[skI][0];//加 数值
			num += skDamageArr[skI][1] * skLevel;
			num += skDamageArr[skI][2] * skLevel * skLevel / 10;
		}
		return num;
	}
	
	
	/**
	 * Kind 1 yields {1,0}, dropping any second entry. Kinds 2 and 3 return the table row itself,
	 * so callers must not write into it. Unknown skills or other kinds yield {0,0}.
	 */
	public static byte[] getSkillType(short skillNum){
		short skI = getSkNumberIndex(skillNum);
		byte[] type = new byte[2];
		if (skI >= 0){
			byte temp = skTypeArr[skI][0];
			if (temp == 1){
				type = new byte[2];
				type[0] = temp;
			}else if (temp == 2 || temp == 3)
				type = skTypeArr[skI];
		}
		return type;
	}
	
	/**
	 * Count from the first level-need entry of kind 1, or 0.*/
	public  static short getSkNeedBookNumber (short num){
		// Entries shorter than two values are skipped.
		short r = 0;
		readSkillData();
		if (skLvNeedArr != null){
			short skI = getSkNumberIndex(num);
			if (skI >= 0 && skLvNeedArr[skI] != null){
				for (byte s = 0; s < skLvNeedArr[skI].length; s++){
					if (skLvNeedArr[skI][s] == null || skLvNeedArr[skI][s].length < 2) continue;
					if (skLvNeedArr[skI][s][0] == 1){
							r = skLvNeedArr[skI][s][1];
							break;
					}
				}
			}
		}
		return r;
	}
	
	/**
	 * Returns 0 for an unknown skill number.
	 */
	public static byte getSeriesType(short skillNum){
		short skI = getSkNumberIndex(skillNum);
		return skI >= 0 ? skSeriesArr[skI] : 0;
	}
	
	
	
	/**
	 * Wrapped-text caches for drawSkInfo. They are built once and reused until set back to null;
	 * strArr1 (the note) is never reset in this class, so a different skill reuses the old lines.
	 */
	static String[] strArr1;
	static String[] strArr2;
	static String[] strArr3;
	static String[] strArr4;
	static String[] strArr5;
	
	/**
	 * Stacks rows downward from y: name row, note lines, a divider, current-versus-next value
	 * rows, cooldown/effect lines, then level-up text. Each row advances the running height
	 * whether or not Task.canDraw lets it paint, so the returned height covers the whole panel.
	 */
	public static short drawSkInfo(Graphics g , MySprite role , short skNum , int x , int y , int w){//returns the drawn height
		short total = 0;
		short skI = getSkNumberIndex(skNum);
		
		if (skI < 0) return total;
		
		// The role's own copy supplies level, range and cooldown when it has the skill; otherwise
		// level 0 and the table values are used.
		short skUI = GameData.haveSkill(role.skill, skNum);
		byte skLv = 0;
		if (skUI >= 0){
			skLv = role.skill[skUI].level;
		}
		//-----------------------------------------------------------------
		byte kindIcon = 0;
		if (skIconArr != null) kindIcon = skIconArr[skI][0];
		byte clipH = Equip.getIconClipWH(kindIcon)[1];
		// The row height is the larger of the font row and the icon clip, so the icon is
		// vertically centred on the text.
		byte h = (byte) (Tools.FONT_ROW_SPACE > clipH ? Tools.FONT_ROW_SPACE : clipH);
		//------------------------------------------------------------------ 
		if (Task.canDraw(total, h)){
			byte w1 = 0;
			if (skIconArr != null){
				Image iconImg = Equip.getIconImg(kindIcon);
				w1 = Equip.getIconClipWH(kindIcon)[0];
				// Icon columns are 1-based, so one is subtracted to get the clip frame.
				byte kindClip = (byte) (skIconArr[skI][1] -1);
				Tools.drawClipImg(g, iconImg, w1, clipH, kindClip, x, y + (Tools.FONT_ROW_SPACE - clipH) / 2 , 20 , 0);
			}
			StringBuffer string1 = new StringBuffer();
			string1.append(skNameArr[skI]);
			if (skUI >= 0){
				string1.append(skLv + "级");
				if (getSkillType(skNum)[0] != 3)
					string1.append(role.skill[skUI].sRange == 1 ? "单体" : "全体");
			}else{
				byte[] typeArr = getSkillType(skNum);
				if (typeArr[0] != 3)
					string1.append(skRangeArr[skI] == 1 ? "单体" : "全体");
			}
			Tools.drawFontWithShadow(g, string1.toString(), x + w1, y, 0xffe25c, 0xee7217, 20);
		}
		total += h;
		//------------------------------------------------------------------
		if (strArr1 == null) strArr1 = Tools.splitStringByWidth(skNoteArr[skI], w);
		if (strArr1 != null){
			g.setColor((int)0x373737);
			for (byte i = 0; i < strArr1.length ;i ++){
				if (Task.canDraw(total, Tools.FONT_ROW_SPACE))
				g.drawString(strArr1[i], x, y + total, 20);
				total += Tools.FONT_ROW_SPACE;
			}
		}
		
		// Three pixels of gap, the divider, then eight more before the value rows.
		total += 3;
		if (Task.canDraw(total, 5)){
			SystemPan.drawSpecialLine(g, x + 8, y + total, w - 16);
		}
		total += 8;
		//------------------------------------------------------------------- 
		short spareTotal = total;
		if (GameData.fontLib1 == null) 
			GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", 0);
		MyTools.loadNumberImg(2);
		byte spareH = (byte) Tools.FONT_ROW_SPACE;
		if (GameData.fontLib1 != null) {
			spareH =(byte) (GameData.fontLib1H + 2) ;
		}
		byte type1 = getSkillType(skNum)[0];
		// Column positions for current value, arrow and next value, laid out left to right from x.
		final int curValX = x + 48 + 35;
		final int nextLevelX = curValX + 12 ;
		final int charX = nextLevelX + 12 ;
		int oldVal = 0;
		int newVal = 0;
		if (Task.canDraw(spareTotal, spareH)){
			// Chooses which font-image indices label the value; kinds 1 and 2 draw attack/assist
			// values and kind 3 the passive bonus, each at skLv and skLv+1.
			short[] des = null;
			if (type1 == 1){
				oldVal = getTotalAttack(role, skNum, skLv, (byte)1);
				newVal = getTotalAttack(role, skNum, (byte)(skLv+1), (byte)1);
				des = MySprite.PR_NAME_FONE_LIB_INDEX[2];
				final String s = MySprite.PR_NAME[2];
			}else if (type1 == 2){
				byte type2 = getSkillType(skNum)[1];
				oldVal = getTotalAssistant(role, skNum , skLv);
				newVal = getTotalAssistant(role, skNum , (byte)(skLv+1));
				if (type2 == 1){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[0];
					final String s = MySprite.PR_NAME[0];
				}else if (type2 == 2){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[1];
					final String s = MySprite.PR_NAME[1];
				} else if (type2 == 3){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[2];
					final String s = MySprite.PR_NAME[2];
				}  else if (type2 == 4){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[3];
					final String s = MySprite.PR_NAME[3];
				}
			}else if (type1 == 3){
				byte type2 = getSkillType(skNum)[1];
				oldVal = getPrOfPassiveSk(skNum , skLv);
				newVal = getPrOfPassiveSk(skNum , (byte)(skLv+1));
				if (type2 == 1){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[2];
					final String s = MySprite.PR_NAME[2];
				}else if (type2 == 2){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[3];
					final String s = MySprite.PR_NAME[3];
				}else if (type2 == 3){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[0];
					final String s = MySprite.PR_NAME[0];
				} else if (type2 == 4){
					des = MySprite.PR_NAME_FONE_LIB_INDEX[1];
					final String s = MySprite.PR_NAME[1];
				}
			}
			if (GameData.fontLib1 != null){
				Task.drawNextLvChange1(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, des, MyTools.num2, MyTools.num2W, MyTools.num2H, oldVal, newVal, x, curValX, nextLevelX, charX, y + spareTotal);
			}
		}//atk
		
		spareTotal += spareH;
		if (type1 == 1 || type1 == 2){
			if (Task.canDraw(spareTotal, spareH)){
				oldVal = getMpOfUse(role, skNum, skLv, (byte)1);
				newVal = getMpOfUse(role, skNum, (byte)(skLv+1), (byte)1);
				if (GameData.fontLib1 != null){
					// Fixed font-image indices label the MP cost row.
					Task.drawNextLvChange1(g, GameData.fontLib1, GameData.fontLib1W, GameData.fontLib1H, new short[]{17, 18, 2, 5}, MyTools.num2, MyTools.num2W, MyTools.num2H, oldVal, newVal, x, curValX, nextLevelX, charX, y + spareTotal);
				}
			}
			spareTotal += spareH;
		}
		
		final StringBuffer bf = new StringBuffer();
		if (type1 == 2){
			byte type2 = getSkillType(skNum)[1];
			if (type2 == 3 || type2 == 4){
				byte skOkTime = getGoAround(role, skNum , skLv);
				if (skOkTime > 0) bf.append("持续" + skOkTime + "回合");
			}
		}
		// Cooldown comes from the table when the role lacks the skill, else from the role's copy,
		// which skReturnToZero resets from the table.
		if (skUI < 0){
			if (skStopTimesArr[skI] > 0){
				bf.append("|冷却" + skStopTimesArr[skI] + "回合");
			}
		}else {
			if (role.skill[skUI].stopMaxTime > 0){
				bf.append("|冷却" + role.skill[skUI].stopMaxTime + "回合");
			}
		}
		
		byte efct = skSpArr[skI];//获得效果
		if (efct > 0){
			short spI = getEffectIndex(efct);
			if(spI >= 0) bf.append("|特效：" + skSpNameArr[spI]);
		}
		if (bf.length() > 0){
			// Segments joined with "|" are split there and wrapped to width w.
			if (strArr2 == null) strArr2 = Tools.splitStr(bf.toString(), "|", w );
			if (strArr2 != null){
				g.setColor((int)0x373737);
				for (byte i = 0; i < strArr2.length ;i ++){
					if (Task.canDraw(spareTotal, Tools.FONT_ROW_SPACE))
					g.drawString(strArr2[i], x, y + spareTotal, 20);
					spareTotal += Tools.FONT_ROW_SPACE;
				}
			}
		}		
		//------------------------------------
		total = spareTotal;
		if (skUI >= 0){
			if (strArr5 == null){
				if (!role.skill[skUI].isReachLevelMax()){
					// Built from the role's level and statusData[28] at first draw, so it goes
					// stale until skUpdate clears it.
					strArr5 = Tools.splitStringByWidth("升到" + (role.skill[skUI].level + 1) + "级需1个" + MySprite.PR_NAME[12] 
					        + "（当前"  + MySprite.PR_NAME[12] + role.statusData[28] + ("点）"), w);
				}else{
					strArr5 = Tools.splitStringByWidth( "达到最高等级", w);
				}
			}
			if (strArr5 != null){
				g.setColor((int)0x373737);
				for (byte i = 0; i < strArr5.length ;i ++){
					if (Task.canDraw(total, Tools.FONT_ROW_SPACE))
					g.drawString(strArr5[i], x, y + total, 20);
					total += Tools.FONT_ROW_SPACE;
				}
			}
		}
		
		
		return total;
	}
	
	public short getSkAddPr1(){
		// Total of base and extra amounts; the casts keep the sums in short range by truncation.
		return (short) (addBaPr1 + addExPr1);
	}
	public short getSkAddPr2(){
		return (short) (addBaPr2 + addExPr2);
	}
	public short getSkAddPr3(){
		return (short) (addBaPr3 + addExPr3);
	}
	public short getSkAddPr4(){
		return (short) (addBaPr4 + addExPr4);
	}
	
	/**
	 * HP bonus = flat HP + third attribute bonus * 8, plus the passive value when the type is
	 * {3,3}. Example: HP 10, attribute 3, passive 17 gives 10 + 24 + 17 = 51.
	 */
	public short getSkAddHP(){
		short t = 0;
		t += addBaHP + addExHP;
		t += getSkAddPr3() * 8;
		if (getSkillType(number)[0] == 3 && getSkillType(number)[1] == 3){
			t += getPrOfPassiveSk(number , level);
		}
		return t;
	}
	
	/**
	 * Same pattern: fourth attribute bonus * 10, plus the passive value for type {3,4}.
	 */
	public short getSkAddMP(){
		short t = 0;
		t += addBaMP + addExMP;
		t += getSkAddPr4() * 10;
		if (getSkillType(number)[0] == 3 && getSkillType(number)[1] == 4){
			t += getPrOfPassiveSk(number , level);
		}
		return t;
	}
	
	/**
	 * First attribute bonus * 2, plus the passive value for type {3,1}.
	 */
	public short getSkAddAtk(){
		short t = 0;
		t += addBaAtk + addExAtk;
		t += getSkAddPr1() * 2;
		if (getSkillType(number)[0] == 3 && getSkillType(number)[1] == 1){
			t += getPrOfPassiveSk(number , level);
		}
		return t;
	}
	
	/**
	 * Second attribute bonus * 4, plus the passive value for type {3,2}.
	 */
	public short getSkAddDef(){
		short t = 0;
		t += addBaDef + addExDef;
		t += getSkAddPr2() * 4;
		if (getSkillType(number)[0] == 3 && getSkillType(number)[1] == 2){
			t += getPrOfPassiveSk(number , level);
		}
		return t;
	}
	
	/**
	 * Half of the second attribute bonus, with integer division, so 5 adds 2.
	 */
	public short getSkAddDodge(){
		short t = 0;
		t += addBaDodge + addExDodge;
		t += getSkAddPr2() / 2;;
		return t;
	}
	
	public short getSkAddCrit(){
		short t = 0;
		t += addBaCrit + addExCrit;
		t += getSkAddPr4() / 2;
		return t;
		
	}
	
	public short getSkAddSpeed(){
		short t = 0;
		t += addBaSpeed + addExSpeed;
		t += getSkAddPr2() * 1;
		return t;
	}
	
	/**
	 * Writes six bytes, then the twelve base shorts, then the twelve extra shorts; load must read
	 * in exactly this order.
	 */
	public void save(DataOutputStream dos){
		try{
			dos.writeByte(number);
			dos.writeByte(level);
			dos.writeByte(maxLevel);
			dos.writeByte(series);
			dos.writeByte(sRange);
			dos.writeByte(stopMaxTime);
			
			
			dos.writeShort(baSkDamage);
			dos.writeShort(addBaPr1);
			dos.writeShort(addBaPr2);
			dos.writeShort(addBaPr3);
			dos.writeShort(addBaPr4);
			dos.writeShort(addBaHP);
			dos.writeShort(addBaMP);
			dos.writeShort(addBaAtk);
			dos.writeShort(addBaDef);
			dos.writeShort(addBaDodge);
			dos.writeShort(addBaCrit);
			dos.writeShort(addBaSpeed);
			
			dos.writeShort(addSkDamage);
			dos.writeShort(addExPr1);
			dos.writeShort(addExPr2);
			dos.writeShort(addExPr3);
			dos.writeShort(addExPr4);
			dos.writeShort(addExHP);
			dos.writeShort(addExMP);
			dos.writeShort(addExAtk);
			dos.writeShort(addExDef);
			dos.writeShort(addExDodge);
			dos.writeShort(addExCrit);
			dos.writeShort(addExSpeed);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void load(DataInputStream dis){
		try{
			// The number is read first so the name can be looked up from the table before the
			// stored fields overwrite the rest.
			number  = dis.readByte();
			readSkillData();
			short skI = getSkNumberIndex(number);
			if (skI >= 0)
			sLib = skNameArr[skI];
			level  = dis.readByte();
			maxLevel  = dis.readByte();
			series  = dis.readByte();
			sRange  = dis.readByte();
			stopMaxTime  = dis.readByte();
			
			
			baSkDamage  = dis.readShort();
			addBaPr1  = dis.readShort();
			addBaPr2  = dis.readShort();
			addBaPr3  = dis.readShort();
			addBaPr4  = dis.readShort();
			addBaHP  = dis.readShort();
			addBaMP  = dis.readShort();
			addBaAtk  = dis.readShort();
			addBaDef  = dis.readShort();
			addBaDodge  = dis.readShort();
			addBaCrit  = dis.readShort();
			addBaSpeed  = dis.readShort();
			
			addSkDamage  = dis.readShort();
			addExPr1  = dis.readShort();
			addExPr2  = dis.readShort();
			addExPr3  = dis.readShort();
			addExPr4  = dis.readShort();
			addExHP  = dis.readShort();
			addExMP  = dis.readShort();
			addExAtk  = dis.readShort();
			addExDef  = dis.readShort();
			addExDodge  = dis.readShort();
			addExCrit  = dis.readShort();
			addExSpeed  = dis.readShort();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets level, the extra bonuses and the table-derived range and cooldown, keeping base
	 * bonuses and maxLevel.
	 */
	public void skReturnToZero(){
		try{
			level = 0;
			short skI = getSkNumberIndex(number);
			sRange = skRangeArr[skI];
			stopMaxTime = skStopTimesArr[skI];
			
			addSkDamage  	= 0;
			addExPr1  = 0;
			addExPr2  = 0;
			addExPr3  = 0;
			addExPr4  = 0;
			addExHP  	= 0;
			addExMP  	= 0;
			addExAtk  	= 0;
			addExDef  	= 0;
			addExDodge  = 0;
			addExCrit  	= 0;
			addExSpeed  = 0;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases every parsed table, so the next lookup reparses the file through readSkillData.
	 */
	public static void clearData(){
		skSpNumArr = null;
		{
			skNumArr = null;
			skSpAvArr = null;
			skSpNoteArr = null;
			skSpNameArr = null;
			skNoteArr = null;
			skNameArr = null;
		}
		{skSeriesArr = null;
			skSpArr = null;
			skStopTimesArr = null;
			battleSkArr = null;
			skRangeArr = null;
			skMaxLvArr = null;
			skDirArr = null;
			skFileArr = null;
			skIconArr = null;
			skTypeArr = null;
			skSpDamageArr = null;
			skSpRateArr = null;
		}
		{skMPArr = null;
			skDamageArr = null;}
		skLvNeedArr = null;
	}
}
