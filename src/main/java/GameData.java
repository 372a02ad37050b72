/*
 * Holds the game's shared state in static fields and moves it between three places: text tables
 * under /bin, the live team with its bags, and RecordStore save slots. The text tables are parsed
 * once into parallel arrays. The team is a list of MySprite objects with bags of items, materials
 * and equipment. A new game goes through readNewGameData, which loads the tables and builds the
 * team from FILE_TEAM; a continued game goes through continueGame, which reads a slot with
 * getDataFromBytes and then rebuilds the team from the saved ids. RoleData entries mirror each
 * battle role's stats, skills and equipment so they survive leaving the team and saving. save
 * writes a header plus the getBytesFromData body, whose field order getDataFromBytes must read
 * back exactly.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every member is static, so all callers share this one copy of the game state until clearAllData
 * or clearData resets it.
 */
public final class GameData{
	static final String RIGHT_ARROW="/movie/lvsejiantou.png";
	/**
	 * One byte row per material, parallel to matNum, filled by readMatData from the comma list in
	 * the table's third column.
	 */
	static byte[][] matIcons;
	//物资属性
	static short[] matBuyPrice,matSellPrice,matNum;
	static byte[] matTypes,matQuality;
	/**
	 * Allocated to the table's row count so it stays index-aligned with the other material arrays;
	 * a row is left null when the ninth column is "0".
	 */
	static short[][] matProps;



	/**
	 * Read from the gameSet.txt keys inbattle, win and lose by readSceneData, and null until that
	 * method has run.
	 */
	static String BATTLE_MUSIC,BATTLE_WIN,BATTLE_LOSE;
	static final String BOX_TYPE1="/sys/box01.av",BOX_TYPE2="/sys/box02.av";
	static final String FONT_LIB1_PATH="/sys/wenzi16.png";
	static final String OK_AND_RETURN="/sys/yn.png";
	static final String FILE_TEAM="/bin/team.txt";//初始队伍属性
	static byte fontLib1W=12,fontLib1H=12;
	static Image fontLib1;

	/**
	 * Written as the first byte of the save body and restored by getDataFromBytes; readNewGameData
	 * sets it back to 1.
	 */
	static byte phase=1;
	/**
	 * updateTeamPosition advances a follower's animation frame only on ticks where
	 * SceneCanvas.self.threadStep is a multiple of this, so with 3 every third tick.
	 */
	static byte frameStep=3;
	/**
	 * Distance between followers, turned into a count of trail entries in teamArrSpace by
	 * updateTeamArrSpace.
	 */
	static byte teamSpace=0;
	static byte henchmanSpace=20;
	/**
	 * Number of followCoord entries between consecutive followers: the k-th follower (k from 1,
	 * leader skipped) stands at entry k*teamArrSpace, so with the default 0 every follower reads
	 * entry 0.
	 */
	static byte teamArrSpace=0;


	//最多携带基础数
	static short equipBoxSum=10,itemBoxSum=10,matBoxSum=10;

	static short equipMaxBoxSum=100,itemMaxBoxSum=100,matMaxBoxSum=100;

	/**
	 * One accumulated play time in milliseconds per save slot; sized by updateRmsInfo and filled
	 * by getRmsInfo or save.
	 */
	static long[] gameTime;//记载游戏时间
	/**
	 * Play time of the running game in milliseconds: save adds the time since
	 * Main.self.startGameTime and restarts that clock, and getDataFromBytes overwrites it with the
	 * saved value.
	 */
	static long curGameTime;//本次游戏时间

	/**
	 * Filled from scene.txt column nine only for rows that have it, so it lines up with
	 * sceneNumbers only when every row supplies that column.
	 */
	static byte naturalEffect[];

	static byte[] musicNo;
	/**
	 * Stored as an int in the save; both writing and reading replace a negative value with 99999.
	 */
	static int money;//持有的钱
	/**
	 * Current scene number, saved as a short right after phase.
	 */
	static short sceneNum;//当前场景
	static String[] sceneName;//场景名称
	/**
	 * allowFly, battleBgNo and musicNo grow by one only for rows long enough to have their column,
	 * and the last two also only when allBattleMap or allSceneMusic loaded, so their indexes match
	 * sceneNumbers only if every row supplies them.
	 */
	static byte[] allowFly;//能否飞行
	static int[] sceneBgCor;//场景背景色
	static byte[] battleBgNo;//战斗背景图号
	static String[][] allBattleMap;//战斗地图配置信息
	static String[] allSceneMusic;//所有场景音乐
	static String gameMusic;
	static byte debugEnemyCount;

	static String[] sceneFilepath;//场景路径
	/**
	 * Parallel to roleNumbers from the columns of role.txt; a column a row does not have leaves
	 * that entry null.
	 */
	static String[] roleNames;
	static String[] roleBodys;
	static String[] roleFaces;
	/**
	 * Rows between em: and emEnd in emotion.txt, loaded once by readGlobalData.
	 */
	static String[][] emotions;
	static String[] sceneBuilding;

	static String[] itemLib;
	static String[] itemNote;
	static short[] itemBuyPrice,itemSellPrice;
	static byte[] itemType,itemTarget,battleItem,itemRange,itemRunOut;
	/**
	 * Per item, a short list whose first value picks the effect branch in useItem and
	 * isAllowUseItem and whose later values are that branch's amounts or skill number.
	 */
	static short[][] useType;
	static String[] tips,matNotes,matNames;
	/**
	 * Only filled when Config.pansShowType is above 1, so it can stay null while the other item
	 * arrays are full.
	 */
	static byte[][] itemIcon;


	/**
	 * The item, material, equipment and skill tables are loaded first because addTeamRole, addMat
	 * and createRealEquipInBag look numbers up in them. Any exception ends the rest of the setup
	 * and is only printed.
	 */
	public static void readNewGameData(){
		try{
			Equip.readEquipData();
			Skill.readSkillData();
			readItemData();
			readMatData();
			Artifacts.initNewArtifacts();
			
			// Falls back to a one-member team of role 1 when readSceneData has not run or
			// gameSet.txt gave no defaultTeamIds.
			if(defaultTeamIds==null){
				defaultTeamIds=new byte[]{1};
			}

			// Set before any addTeamRole call, which reads teamRoles[firstRoleIndex] to build the
			// follow queue.
			firstRoleIndex=0;
			
			String teamFile=Tools.readUTFFile(FILE_TEAM);
			// The same index i is used for defaultTeamIds and teamRoles, which lines up when
			// teamRoles starts out empty and each id adds exactly one new member.
			for(byte i=0;defaultTeamIds!=null && i<defaultTeamIds.length;i++){
				addTeamRole(defaultTeamIds[i],teamFile);
				if(teamRoles!=null && teamRoles[i]!=null && teamRoles[i].battleRole){
					// A new role starts full: current HP (slot 3) and MP (slot 5) are set to the
					// same maxima that updateRoleData later uses as their caps.
					teamRoles[i].statusData[3]=teamRoles[i].getShowTotalHPMax();
					teamRoles[i].statusData[5]=teamRoles[i].getShowTotalMPMax();
					
					// A role's block in team.txt runs from "role<id>:" to "role<id>end", so id 1
					// reads the text between role1: and role1end.
					String roleStr=Tools.getSubString(teamFile, "role"+defaultTeamIds[i]+":", "role"+defaultTeamIds[i]+"end");
					getRoleBattleData(teamRoles[i],roleStr);
				}
			}

			// Only the leader, the member at firstRoleIndex, is given canFly.
			if(teamRoles!=null && teamRoles[firstRoleIndex]!=null){
				teamRoles[firstRoleIndex].canFly=true;
			}
			phase=1;

			//物品携带信息
			teamItems=Tools.getShortLineArrEx2(teamFile, "itemBag:", "end", "=");
			// Item rows are stored in teamItems as read, while material rows go through addMat so
			// repeated numbers merge into one stack; both are used as [number, count].
			short[][] stuffs=Tools.getShortLineArrEx2(teamFile, "stuffBag:", "end", "=");
			if(stuffs!=null){
				for(int i=0;i<stuffs.length;i++){
					addMat(stuffs[i][0],stuffs[i][1]);
				}
			}

			//装备携带信息
			short[][] equipIndexInBag=Tools.getShortLineArrEx2(teamFile, "equipBag:", "end", "=");
			// Without an equipBag section the bag is eight empty rows, the count getDataFromBytes
			// creates and getBytesFromData walks.
			if(equipIndexInBag!=null)
				realEquipInBag=createRealEquipInBag(equipIndexInBag);
			else
				realEquipInBag=new Equip[8][];

			// Read last, so an exception earlier in setup leaves money at its previous value.
			money=Tools.getIntProperty(teamFile, "money");
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Tables are loaded before load so the saved equipment numbers can be checked against Equip's
	 * table. The team is then rebuilt from the restored teamIds; because loadSpriteData prefers an
	 * existing RoleData, each member gets its saved stats rather than team.txt's base values, and
	 * unlike readNewGameData HP and MP are not refilled.
	 */
	public static void continueGame(byte loadIndex){
		try {
			Equip.readEquipData();
			Skill.readSkillData();
			readItemData();
			readMatData();
			firstRoleIndex=0;
			load(loadIndex);

			String teamFile=Tools.readUTFFile(FILE_TEAM);
			// teamIds already holds every saved id; addTeamRole appends an id only when it is
			// missing, so the loop does not grow the array it walks.
			for(byte i=0;teamIds!=null && i<teamIds.length;i++){
				addTeamRole(teamIds[i],teamFile);
				if(teamRoles!=null && teamRoles[i]!=null && teamRoles[i].battleRole){
					String roleStr=Tools.getSubString(teamFile, "role"+teamIds[i]+":", "role"+teamIds[i]+"end");
					getRoleBattleData(teamRoles[i],roleStr);
				}
			}
			if(teamRoles!=null && teamRoles[firstRoleIndex]!=null){
				teamRoles[firstRoleIndex].canFly=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Copies the battle presentation settings from one role block of team.txt onto the sprite; a
	 * null block leaves the sprite unchanged.
	 */
	public static void getRoleBattleData(MySprite spr,String str){
		if(str!=null){
			try{
				spr.smallBodyPath=Tools.getStrProperty(str, "smallBody");
				spr.battleAniPath=Tools.getStrProperty(str, "battleAni");
				//没有attack就找attackDefault
				spr.attackStr=Tools.getSubString(str, "attack:", "attackEnd");
				// A role block without an attack: section falls back to its attackDefault:
				// section, and attackStr stays null when neither exists.
				if(spr.attackStr==null)
					spr.attackStr=Tools.getSubString(str, "attackDefault:", "attackDefaultEnd");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the role, emotion and tip tables, each behind its own null check, so after clearData
	 * each one is parsed again on the next call.
	 */
	public static void readGlobalData(){
		// roleNumbers guards all four role arrays, which are allocated to the row count so an
		// index from getRoleNumberIndex also indexes roleNames, roleBodys and roleFaces.
		if(roleNumbers==null){
			String globalLib=Tools.readUTFFile("/bin/role.txt");
			String[][] roleData=Tools.getStrLineArrEx2(globalLib, "role:", "roleEnd", null, "\t");
			if(roleData!=null){
				roleNumbers=new short[roleData.length];
				roleNames=new String[roleData.length];
				roleBodys=new String[roleData.length];
				roleFaces=new String[roleData.length];
				for(int i=0;i<roleData.length;i++){
					// A null row leaves number 0 at its index, which getRoleNumberIndex never
					// matches because it ignores numbers of 0 or below.
					if(roleData[i]!=null){
						roleNumbers[i]=Tools.str2short(roleData[i][0]);
						if(roleData[i].length>1)
							roleNames[i]=roleData[i][1];
						if(roleData[i].length>2)
							roleBodys[i]=roleData[i][2];
						if(roleData[i].length>3)
							roleFaces[i]=roleData[i][3];
					}
				}
			}
		}

		if(emotions==null){
			String empotionLib=Tools.readUTFFile("/bin/emotion.txt");
			emotions=Tools.getStrLineArrEx2(empotionLib, "em:", "emEnd", null);
		}

		if(tips==null){
			String tipLib=Tools.readUTFFile("/bin/tips.txt");
			tips=Tools.getStrLineArrEx(tipLib,"tip:", "end", "=");
		}
	}

	//换场景文件
	static short[] allChangeSceneNum;//变更场景
	/**
	 * Rows from the Connect: section, parsed on '=' like the other sections of sceneChange.txt.
	 */
	static short[][] allSceneConnect;//所有场景改变连接
	/**
	 * Indexed first by a scene's position in allChangeSceneNum, then by the row of that scene's
	 * own section.
	 */
	static short[][][] allSceneChangeArea,allScenefirstRolePosDir;


	/**
	 * For each scene listed under SceneNum, reads two sections named after its number: scene 12
	 * reads S12A: to S12AEnd into allSceneChangeArea and S12P: to S12PEnd into
	 * allScenefirstRolePosDir. Guarded by allSceneConnect, so it parses the file once until
	 * clearData.
	 */
	public static void getSceneChangeLib(){
		if(allSceneConnect==null){
			String sceneChangeLib=Tools.readUTFFile("/bin/sceneChange.txt");
			allSceneConnect=Tools.getShortLineArrEx2(sceneChangeLib, "Connect:", "ConnectEnd", "=");

			allChangeSceneNum=Tools.getShortArrProperty(sceneChangeLib, "SceneNum");
			if(allChangeSceneNum!=null){
				allSceneChangeArea=new short[allChangeSceneNum.length][][];
				allScenefirstRolePosDir=new short[allChangeSceneNum.length][][];
				for(short i=0;i<allChangeSceneNum.length;i++){
					allSceneChangeArea[i]=Tools.getShortLineArrEx2(sceneChangeLib, "S"+allChangeSceneNum[i]+"A:", "S"+allChangeSceneNum[i]+"AEnd", "=");
					allScenefirstRolePosDir[i]=Tools.getShortLineArrEx2(sceneChangeLib, "S"+allChangeSceneNum[i]+"P:", "S"+allChangeSceneNum[i]+"PEnd", "=");
				}
			}
		}

	}

	/**
	 * Linear search without a break, so a number listed twice resolves to its last position; a
	 * number of 0 or below, or an unloaded table, gives -1.
	 */
	public static short getChangeSceneNumberIndex(int sNum){
		short index=-1;
		for(int i=0;sNum>0 && allChangeSceneNum!=null && i<allChangeSceneNum.length;i++){
			if(allChangeSceneNum[i]==sNum)
				index=(short) i;
		}
		return index;
	}

	/**
	 * Guarded by sceneName, so both gameSet.txt and scene.txt are parsed once; readNewGameData
	 * uses the defaultTeamIds set here and falls back to role 1 if this has not run.
	 */
	public static void readSceneData(){
		if(sceneName==null){
			String gameSetText=Tools.readUTFFile("/bin/gameSet.txt");
			defaultScene=Tools.getShortArrProperty(gameSetText, "default");
			defaultChapter=Tools.getByteProperty(gameSetText, "defaultChapter");
			defaultAutoEvent=Tools.getByteProperty(gameSetText, "defaultAutoEvent");
			defaultTeamIds=Tools.getByteArrProperty(gameSetText, "defaultTeamIds");
			BATTLE_MUSIC=Tools.getStrProperty(gameSetText, "inbattle");
			BATTLE_WIN=Tools.getStrProperty(gameSetText, "win");
			BATTLE_LOSE=Tools.getStrProperty(gameSetText, "lose");
			allSceneMusic=Tools.getStrLineArrEx(gameSetText, "music:", "end", "\t", null);
			allBattleMap=Tools.getStrLineArrEx2(gameSetText, "battleMap:", "end", null, "\t");
			// Scene and position a defeated party returns to; load overwrites both with the saved
			// values.
			liveBackScene=Tools.getShortProperty(gameSetText, "liveBackScene");
			liveBackPos=Tools.getByteProperty(gameSetText, "liveBackPos");
			debugEnemyCount=Tools.getByteProperty(gameSetText, "debugEnemyCount");

			String sceneLib=Tools.readUTFFile("/bin/scene.txt");
			// Each scene row is read by column position: 0 into sceneNumbers, 1 sceneName, 2
			// sceneBgCor, 3 sceneFilepath, 4 sceneBuilding, then the optional columns 5 to 8.
			String[][] arr=Tools.getStrLineArrEx2(sceneLib, "data:", "dataEnd", null, "\t");
			if(arr!=null){
				// Pre-sized to the row count so it stays index-aligned, holding null where column
				// 4 is "-1" or "0".
				sceneBuilding=new String[arr.length];
				for(short i=0;i<arr.length;i++){
					sceneNumbers=Tools.addToShortArr(sceneNumbers,Tools.str2int(arr[i][0]));
					sceneName=Tools.addToStrArr(sceneName,arr[i][1]);
					sceneBgCor=Tools.addToIntArr(sceneBgCor,Tools.str2int(arr[i][2]));
					sceneFilepath=Tools.addToStrArr(sceneFilepath,arr[i][3]);
					if(!arr[i][4].equals("-1") && !arr[i][4].equals("0"))
						sceneBuilding[i]=arr[i][4];
					if(arr[i].length>5)
						allowFly=Tools.addToByteArr(allowFly,Tools.str2byte(arr[i][5]));
					if(arr[i].length>6 && allBattleMap!=null)
						battleBgNo=Tools.addToByteArr(battleBgNo,Tools.str2byte(arr[i][6]));
					if(arr[i].length>7 && allSceneMusic!=null)
						musicNo=Tools.addToByteArr(musicNo,Tools.str2byte(arr[i][7]));
					if(arr[i].length>8)
						naturalEffect=Tools.addToByteArr(naturalEffect,Tools.str2byte(arr[i][8]));
				}
			}
		}
	}

	/**
	 * Returns null when the item may be used, otherwise a message giving the reason. Refusals come
	 * only from single-target items with target type 1 on a battle role: effect 5 needs a living
	 * target that lacks the skill in useType[][1], effect 4 needs a target whose HP is 0 or below,
	 * and any other effect needs a living target. Unknown item numbers and items the team holds
	 * none of also return null.
	 */
	public static String isAllowUseItem(MySprite[] targetRole,int itemNum){
		//null表示可以用，不能用时返回原因
		String isAllowNote=null;

		// Called so the item tables exist; it parses nothing once itemLib is loaded.
		readItemData();
		int itemCount=getItemCount(itemNum);
		short itemIndex=getItemNumberIndex(itemNum);
		if(itemIndex>=0 && itemCount>0){
			if(itemRange[itemIndex]==1){//单体
				if(itemTarget[itemIndex]==1){
					if(targetRole[0].battleRole){
						int useTType=useType[itemIndex][0];
						if(useTType==5){//限制技能书
							if(targetRole[0].statusData[3]<=0){
								isAllowNote="抱歉，死亡者不可用该技能书";
							}else{
								int skill=haveSkill(targetRole[0].skill,useType[itemIndex][1]);
								if(skill>=0)
									isAllowNote="抱歉，此人物已习得该技能";
							}
						}else if(useTType==4){//限制复活品
							if(targetRole[0].statusData[3]>0){
								isAllowNote="抱歉，活人不可用该道具";
							}
						}else{
							if(targetRole[0].statusData[3]<=0){
								isAllowNote="抱歉，死亡者不可用该道具";
							}
						}
					}
				}
			}else if(itemRange[itemIndex]==2 && itemTarget[itemIndex]==1){//群体
				for(int i=0;i<targetRole.length;i++){
					if(targetRole[i].battleRole && targetRole[i].statusData[3]<=0){
					}
				}
			}
		}
		return isAllowNote;
	}
	
	/**
	 * Applies the item's effect, chosen by useType[itemIndex][0], to each battle role in
	 * targetRole. A refused target ends the whole call at once, so later targets get nothing and
	 * the item is not consumed; after a full pass updateRoleData mirrors the new values into
	 * roleDatas and one unit is removed when itemRunOut is 1.
	 */
	public static void useItem(MySprite[] targetRole,int itemNum){
		readItemData();
		short itemCount=getItemCount(itemNum);
		short itemIndex=getItemNumberIndex(itemNum);
		if(itemIndex>=0 && itemCount>0){
			byte usetype=(byte) useType[itemIndex][0];
			for(byte k=0;k<targetRole.length;k++){
				if(targetRole[k].battleRole){
					if(usetype==1 || usetype==10){
						if(targetRole[k].statusData[3]<=0){
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							return;
						}

						// Effects 1 and 10 restore HP: 1 by the flat amount in useType[][1], 10 by
						// that percentage of max HP, so 30 with a max of 500 gives 500*30/100 =
						// 150. addHP then adds the artifact bonus and caps at the maximum.
						int add=usetype==1?useType[itemIndex][1]:
									(targetRole[k].getShowTotalHPMax()*useType[itemIndex][1]/100);
						addHP(targetRole[k], add);
					}else if(usetype==2 || usetype==11){
						if(targetRole[k].statusData[3]<=0){
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							return;
						}

						// Same pair for MP: effect 2 adds the flat amount, effect 11 a percentage
						// of max MP.
						int add=usetype==2?useType[itemIndex][1]:
									(targetRole[k].getShowTotalMPMax()*useType[itemIndex][1]/100);
						addMP(targetRole[k], add);
					}else if(usetype==3 || usetype==12){
						if(targetRole[k].statusData[3]<=0){
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							return;
						}
						// Effects 3 and 12 restore both: effect 3 takes HP from useType[][1] and
						// MP from useType[][2], while effect 12 replaces both with percentages of
						// their maxima computed from useType[][1].
						int addHp=useType[itemIndex][1];
						int addMp=useType[itemIndex][2];
						if(usetype==12){
							addHp=targetRole[k].getShowTotalHPMax()*useType[itemIndex][1]/100;
							addMp=targetRole[k].getShowTotalMPMax()*useType[itemIndex][1]/100;
						}
						addHP(targetRole[k], addHp);
						addMP(targetRole[k], addMp);
					}else if(usetype==4){//限定复活品
						if(targetRole[k].statusData[3]>0){
							SceneCanvas.self.showAlert("道具使用无效，活人不可用该道具", true, false, 110);
							return;
						}else{
							// Revival sets HP rather than adding to it: (artifact bonus +
							// useType[][1]) percent of max HP, capped at the max; a bonus of 10
							// and a value of 40 with max 600 gives 50*600/100 = 300.
							short addPercent=Artifacts.getArToDrinkMedicineAdd(targetRole[k].id);
							int add=(addPercent+useType[itemIndex][1])*targetRole[k].getShowTotalHPMax()/100;
							targetRole[k].statusData[3]=add;
							if(targetRole[k].statusData[3]>targetRole[k].getShowTotalHPMax()){
								targetRole[k].statusData[3]=targetRole[k].getShowTotalHPMax();
							}
							SceneCanvas.self.showAlert("人物复活", true);
						}
					}else if(usetype==5){//限定技能书
						if(targetRole[k].statusData[3]<=0){
							return;
						}
						// A dead target, or one that already knows the skill, ends the call
						// silently without consuming the item; a skill number missing from Skill's
						// table leaves the target unchanged but the item is still consumed later.
						int skill=haveSkill(targetRole[k].skill,useType[itemIndex][1]);
						if(skill>=0){
							return;
						}else{
							short skIndex=Skill.getSkNumberIndex(useType[itemIndex][1]);
							if(skIndex>=0){
								addSkill(targetRole[k], useType[itemIndex][1]);
								SceneCanvas.self.showAlert("习得“"+Skill.skNameArr[skIndex]+"”", true);
							}
						}
					}else if(usetype==6){
						if(targetRole[k].statusData[3]<=0){
							return;
						}
						int add=useType[itemIndex][1];
						// Adds useType[][1] to statusData slot 27 with no cap, and the alert
						// labels it with MySprite.PR_NAME[11].
						targetRole[k].statusData[27]+=add;
						SceneCanvas.self.showAlert("加"+MySprite.PR_NAME[11]+add, true);
					}else if(usetype==7){
						if(targetRole[k].statusData[3]<=0){
							return;
						}
						int add=useType[itemIndex][1];
						targetRole[k].statusData[28]+=add;
						SceneCanvas.self.showAlert("加"+MySprite.PR_NAME[12]+add, true);
					}else if(usetype==8){
						
					}else if(usetype==9){//洗髓
						if(targetRole[k].statusData[3]<=0){
							return;
						}
						// Resets every skill with skReturnToZero and credits the sum of their
						// former levels to statusData slot 28, so skills at levels 3 and 2 give 5;
						// a role with no skill array gets nothing and no alert.
						short sum=0;
						if(targetRole[k].skill!=null){
							for(byte i=0,len=(byte) targetRole[k].skill.length;i<len;i++){
								if(targetRole[k].skill[i]!=null){
									sum+=targetRole[k].skill[i].level;
									targetRole[k].skill[i].skReturnToZero();
								}
							}
							targetRole[k].statusData[28]+=sum;
							SceneCanvas.self.showAlert("洗髓成功，获得"+sum+"个"+MySprite.PR_NAME[12], true, false, 110);
						}
					}
				}
			}
			
			//更新到数据中
			updateRoleData(targetRole);
			
			// Consumption runs once per use, however many targets the item reached.
			if(itemRunOut[itemIndex]==1){
				removeItem(itemNum,1);
			}
		}
	
	}
	
	/**
	 * Sums every row with this number, so duplicate rows from team.txt or a save are counted
	 * together; the total is a short and wraps past 32767.
	 */
	public static short getItemCount(int itemNum){
		short count=0;
		for(short i=0;teamItems!=null && i<teamItems.length;i++){
			if(teamItems[i]!=null && teamItems[i][0]==itemNum){
				count+=teamItems[i][1];
			}
		}
		return count;
	}

	/**
	 * Counts individual Equip objects in every bag row with this number; equipment worn by roles
	 * is not counted.
	 */
	public static int getEquipCount(int eqNum){
		int count=0;
		for(int i=0;realEquipInBag!=null && i<realEquipInBag.length;i++){
			for(int j=0;realEquipInBag[i]!=null && j<realEquipInBag[i].length;j++){
				if(realEquipInBag[i][j]!=null){
					if(realEquipInBag[i][j].number==eqNum)
						count++;
				}
			}
		}
		return count;
	}

	public static short getMatCount(int matNum){
		short count=0;
		for(short i=0;teamMats!=null && i<teamMats.length;i++){
			if(teamMats[i]!=null && teamMats[i][0]==matNum){
				count+=teamMats[i][1];
			}
		}
		return count;
	}

	//队伍前三个中能战斗的角色
	public static MySprite[] getBattleTeam(){
		// Considers only the first three members, in team order, and returns null rather than an
		// empty array when none is a battle role; teamRoles must not be null.
		Vector vc=new Vector();
		MySprite[] battleTeamRoles=null;
		for(byte i=0;i<3 && i<teamRoles.length;i++){
			if(teamRoles[i].battleRole)
				vc.addElement(teamRoles[i]);
		}
		if(vc.size()>0){
			battleTeamRoles=new MySprite[vc.size()];
			vc.copyInto(battleTeamRoles);
		}
		return battleTeamRoles;
	}

	/**
	 * Ids of 0 or below are ignored and an id is stored once; addNoFinishedEvent below is the
	 * inverse.
	 */
	public static void addFinishedEvent(int eventId){
		if(eventId>0 && !Tools.intArrContain(finishedEvent, eventId))
			finishedEvent=Tools.addToIntArr(finishedEvent, eventId);
	}

	public static void addNoFinishedEvent(int eventId){
		if(eventId>0 && Tools.intArrContain(finishedEvent, eventId))
			finishedEvent=Tools.removeNumberFromIntArr(finishedEvent, eventId);
	}

	public static boolean isFinishedEvent(int eventId){
		return Tools.intArrContain(finishedEvent, eventId);
	}

	/**
	 * Adds to the first row with this number or appends a new [number, count] row; counts are
	 * shorts, so a total past 32767 wraps.
	 */
	public static void addItem(int itemNum,int count){
		if(teamItems!=null){
			boolean isFind=false;
			for(int i=0;teamItems!=null && i<teamItems.length;i++){
				if(teamItems[i][0]==itemNum){
					teamItems[i][1]+=count;
					isFind=true;
					break;
				}
			}
			if(!isFind){
				short[][] temp=new short[teamItems.length+1][2];
				System.arraycopy(teamItems, 0, temp, 0, teamItems.length);
				temp[temp.length-1][0]=(short) itemNum;
				temp[temp.length-1][1]=(short) count;
				teamItems=temp;
			}
		}else{
			teamItems=new short[1][2];
			teamItems[0][0]=(short) itemNum;
			teamItems[0][1]=(short) count;
		}
	}

	/**
	 * Same merging as addItem, applied to teamMats.
	 */
	public static void addMat(int matNum,int count){
		if(teamMats!=null){
			boolean isFind=false;
			for(int i=0;teamMats!=null && i<teamMats.length;i++){
				if(teamMats[i][0]==matNum){
					teamMats[i][1]+=count;
					isFind=true;
					break;
				}
			}
			if(!isFind){
				short[][] temp=new short[teamMats.length+1][2];
				System.arraycopy(teamMats, 0, temp, 0, teamMats.length);
				temp[temp.length-1][0]=(short) matNum;
				temp[temp.length-1][1]=(short) count;
				teamMats=temp;
			}
		}else{
			teamMats=new short[1][2];
			teamMats[0][0]=(short) matNum;
			teamMats[0][1]=(short) count;
		}
	}

	/**
	 * Takes count units from rows with this number in order, spilling into later duplicates: rows
	 * holding 3 and 5 with count 4 end at 0 and 4.
	 */
	public static void removeItem(int itemNum,int count){
		if(teamItems!=null){
			for(short i=0;count>0 && i<teamItems.length;i++){
				if(teamItems[i][0]==itemNum){
					if(teamItems[i][1]>=count){
						teamItems[i][1]-=count;
						count=0;
					}else{
						count-=teamItems[i][1];
						teamItems[i][1]=0;
					}
				}
			}
			// Every row at 0 or below is then dropped, scanning from the end so each removal does
			// not shift rows still to be checked; removing more than is held just empties the
			// rows.
			for(int i=teamItems.length-1;i>=0;i--){
				if(teamItems[i][1]<=0)
					teamItems=Tools.removeOneFromShortArr(teamItems, i);
			}
		}
	}

	/**
	 * Deletes the first row with this number whatever its count; teamItems must not be null.
	 */
	public static void removeItem(int itemNum){
		for(short i=0;i<teamItems.length;i++){
			if(teamItems[i][0]==itemNum){
				short[][] temp=Tools.removeOneFromShortArr(teamItems,i);
				teamItems=temp;
				break;
			}
		}
	}

	/**
	 * Same spill-then-prune removal as removeItem(int,int), applied to teamMats.
	 */
	public static void removeMat(int itemNum,int count){
		if(teamMats!=null){
			for(short i=0;count>0 && i<teamMats.length;i++){
				if(teamMats[i][0]==itemNum){
					if(teamMats[i][1]>=count){
						teamMats[i][1]-=count;
						count=0;
					}else{
						count-=teamMats[i][1];
						teamMats[i][1]=0;
					}
				}
			}
			for(int i=teamMats.length-1;i>=0;i--){
				if(teamMats[i][1]<=0)
					teamMats=Tools.removeOneFromShortArr(teamMats, i);
			}
		}
	}

	public static void removeMat(int itemNum){
		for(short i=0;i<teamMats.length;i++){
			if(teamMats[i][0]==itemNum){
				short[][] temp=Tools.removeOneFromShortArr(teamMats,i);
				teamMats=temp;
				break;
			}
		}
	}

	/**
	 * Does nothing if the role already has the skill; otherwise appends a new Skill bound to the
	 * sprite and mirrors the change into roleDatas.
	 */
	public static void addSkill(MySprite spr,int skillNum){
		int index=haveSkill(spr.skill,skillNum);
		if(index<0){
			Skill skill=new Skill(skillNum,spr);
			spr.skill=addToSkillArr(spr.skill,skill);
			updateRoleData(new MySprite[]{spr});
		}
	}

	
	
	public static void removeSkill(MySprite spr,int skillNum){
		int index=haveSkill(spr.skill,skillNum);
		if(index>=0){
			spr.skill=removeOneFromSkillArr(spr.skill,index);
			updateRoleData(new MySprite[]{spr});
		}
	}

	/**
	 * The bag has one row per equipment position: the new item goes into row eqPosArr[index]-1, so
	 * position 1 fills row 0 and positions must lie from 1 to 8 to fit the eight rows. Unknown
	 * numbers are ignored.
	 */
	public static void addEquipToBag(int equipNum,int rank){
		Equip.readEquipData();
		short equipIndex=Equip.getEqNumberIndex(equipNum);
		if(equipIndex>=0){
			if(realEquipInBag==null){
				realEquipInBag=new Equip[8][];
			}
			Equip equip=new Equip(equipNum,rank);
			realEquipInBag[Equip.eqPosArr[equipIndex]-1]=addToEquipArr(realEquipInBag[Equip.eqPosArr[equipIndex]-1],equip);
		}
	}

	/**
	 * Compares by object identity, not by id, so only the exact team instance counts as in the
	 * team.
	 */
	public static boolean roleInTeam(MyLayer layer){
		for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
			if(layer==teamRoles[i])
				return true;
		}
		return false;
	}

	/**
	 * The amount is raised by the artifact bonus percentage for this role, so 100 with a bonus of
	 * 20 adds 100+100*20/100 = 120, then HP is capped at its maximum. The popup is shown only
	 * while a game exists and no battle is running; non-battle roles are ignored.
	 */
	public static void addHP(MySprite spr,int hp){
		if(spr.battleRole){
			short arMed=Artifacts.getArToDrinkMedicineAdd(spr.id);
			int add=hp+hp*arMed/100;
			spr.statusData[3]+=add;
			int totalHP=spr.getShowTotalHPMax();
			if(spr.statusData[3]>totalHP)
				spr.statusData[3]=totalHP;
			
			//显示血的详细数据
			if(SceneCanvas.self.game!=null){
				if(SceneCanvas.self.game.battle==null){
					SceneCanvas.self.showAlert(MySprite.PR_NAME[0]+"+"+add, true);
				}
			}
		}
	}

	/**
	 * Same bonus, cap and popup rules as addHP, applied to MP in statusData slot 5.
	 */
	public static void addMP(MySprite spr,int mp){
		if(spr.battleRole){
			short arMed=Artifacts.getArToDrinkMedicineAdd(spr.id);
			int add=mp+mp*arMed/100;
			spr.statusData[5]+=add;
			int totalMP=spr.getShowTotalMPMax();
			if(spr.statusData[5]>totalMP)
				spr.statusData[5]=totalMP;
			
			//显示蓝的详细数据
			if(SceneCanvas.self.game!=null){
				if(SceneCanvas.self.game.battle==null){
					SceneCanvas.self.showAlert(MySprite.PR_NAME[1]+"+"+add, true);
				}
			}
		}
	}
	
	/**
	 * Rows of [number, count]; null means an empty bag, and the remove methods drop rows that
	 * reach zero.
	 */
	static short[][] teamItems,teamMats;
	static byte[] teamIds;
	/**
	 * Team in marching order; firstRoleIndex selects the leader whose followCoord the others
	 * trail.
	 */
	static MySprite[] teamRoles;
	/**
	 * One row per equipment position, eight rows when built by this class; a row may be null when
	 * that position holds nothing.
	 */
	static Equip[][] realEquipInBag;//实际的装备在包里
	/**
	 * One entry per battle role id, kept after a role leaves the team so it returns with the same
	 * stats. Entries hold the same arrays and Skill and Equip objects as the sprite, so later
	 * changes to the sprite show through here.
	 */
	static RoleData[] roleDatas;


	/**
	 * Lookup keys: the position of a number here is the index into the matching parallel arrays.
	 */
	static short[] itemNumbers,roleNumbers,sceneNumbers;


	/**
	 * Parses item.txt once, guarded by itemLib, and fills the parallel item arrays by column
	 * position; column 4 is a comma list that becomes the row's useType entry.
	 */
	public static void readItemData(){
		if(itemLib==null){
			String lib=Tools.readUTFFile("/bin/item.txt");
			String[][] arr=Tools.getStrLineArrEx2(lib, "item:", "end", null,"\t");

			itemScript=Tools.getSubString(lib, "itemDefaultAni:", "itemDefaultAniEnd");
			for(short i=0;arr!=null && i<arr.length;i++){
				itemNumbers=Tools.addToShortArr(itemNumbers,Tools.str2short(arr[i][0]));
				itemLib=Tools.addToStrArr(itemLib,arr[i][1]);				
				// Icons are parsed only for this display mode, so itemIcon can be shorter than the
				// other item arrays.
				if(Config.pansShowType>1)
					itemIcon=Tools.addToByteArr2(itemIcon,Tools.splitStrToByteArr(arr[i][2], ","));
				itemType=Tools.addToByteArr(itemType,Tools.str2byte(arr[i][3]));
				useType=Tools.addToShortArr2(useType,Tools.splitStrToShortArr(arr[i][4], ","));

				itemTarget=Tools.addToByteArr(itemTarget,Tools.str2byte(arr[i][5]));
				battleItem=Tools.addToByteArr(battleItem,Tools.str2byte(arr[i][6]));
				itemRange=Tools.addToByteArr(itemRange,Tools.str2byte(arr[i][7]));
				itemRunOut=Tools.addToByteArr(itemRunOut,Tools.str2byte(arr[i][8]));
				itemBuyPrice=Tools.addToShortArr(itemBuyPrice,Tools.str2short(arr[i][9]));
				itemSellPrice=Tools.addToShortArr(itemSellPrice,Tools.str2short(arr[i][10]));
				itemNote=Tools.addToStrArr(itemNote,arr[i][11]);

			}
		}
	}
	
	
	/**
	 * Text between itemDefaultAni: and itemDefaultAniEnd in item.txt, read with the item table.
	 */
	static String itemScript;

	/**
	 * Parses mat.txt once, guarded by matNames, into the parallel material arrays by column
	 * position.
	 */
	public static void readMatData(){
		if(matNames==null){
			String lib=Tools.readUTFFile("/bin/mat.txt");
			String[][] arr=Tools.getStrLineArrEx2(lib, "mat:", "end", null,"\t");
			if(arr!=null){
				// Sized up front so that matProps[i] is null, not missing, for rows without
				// properties.
				matProps=new short[arr.length][];
				for(short i=0;i<arr.length;i++){
					matNum=Tools.addToShortArr(matNum,Tools.str2short(arr[i][0]));
					matNames=Tools.addToStrArr(matNames,arr[i][1]);
					matIcons=Tools.addToByteArr2(matIcons,Tools.splitStrToByteArr(arr[i][2], ","));
					matTypes=Tools.addToByteArr(matTypes,Tools.str2byte(arr[i][3]));
					matQuality=Tools.addToByteArr(matQuality,Tools.str2byte(arr[i][4]));
					matBuyPrice=Tools.addToShortArr(matBuyPrice,Tools.str2short(arr[i][5]));
					matSellPrice=Tools.addToShortArr(matSellPrice,Tools.str2short(arr[i][6]));
					matNotes=Tools.addToStrArr(matNotes,arr[i][7]);
					if(!arr[i][8].equals("0"))
						matProps[i]=Tools.splitStrToShortArr(arr[i][8], ",");
				}
			}
		}
	}

	/**
	 * Returns an empty string for an unknown material number, otherwise the note text from the
	 * table.
	 */
	public static String getMatNote(int matNum){
		short index=getMatNumberIndex(matNum);
		String info="";
		if(index>=0){
			StringBuffer sb=new StringBuffer();
			sb.append(matNotes[index]);
			info=sb.toString();
		}
		return info;
	}

	/**
	 * Returns the first match; numbers of 0 or below, and an unloaded table, give -1.
	 */
	public static short getItemNumberIndex(int itemNum){
		short index=-1;
		for(int i=0;itemNum>0 && itemNumbers!=null && i<itemNumbers.length;i++){
			if(itemNumbers[i]==itemNum){
				index=(short) i;
				break;
			}
		}
		return index;
	}

	public static short getMatNumberIndex(int matNumber){
		short index=-1;
		for(short i=0;matNumber>0 && matNum!=null && i<matNum.length;i++){
			if(matNum[i]==matNumber){
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * Loads the role tables itself first, so it works before anything else has called
	 * readGlobalData.
	 */
	public static short getRoleNumberIndex(int roleNum){
		readGlobalData();
		short index=-1;
		for(short i=0;roleNum>0 && roleNumbers!=null && i<roleNumbers.length;i++){
			if(roleNumbers[i]==roleNum){
				index=i;
				break;
			}
		}
		return index;
	}

	public static short getSceneNumberIndex(int sceneNum){
		short index=-1;
		for(short i=0;sceneNum>0 && sceneNumbers!=null && i<sceneNumbers.length;i++){
			if(sceneNumbers[i]==sceneNum){
				index=i;
				break;
			}
		}
		return index;
	}


	/**
	 * A role with a block in team.txt becomes a battle role. If roleDatas already holds its id,
	 * the saved arrays are reused as they are; otherwise stats come from baseInfo:, the optional
	 * lvUPAdd:, and the skill and equip lists. Role id 1 gets spriteType 1 and every other id 2; a
	 * role without a block becomes a non-battle sprite of type 2.
	 */
	public static void loadSpriteData(MySprite spr,String teamText){
		try{
			if(teamText==null)
				teamText=Tools.readUTFFile(GameData.FILE_TEAM);
			String readText=Tools.getSubString(teamText, "role"+spr.id+":", "role"+spr.id+"end");
			if(readText!=null){
				spr.battleRole=true;
				RoleData roleData=getRoleDataById(spr.id);
				if(roleData!=null){
					spr.statusData=roleData.statusData;
					spr.lvUpAddData=roleData.lvUpAddData;
					spr.skill=roleData.skill;
					spr.equip=roleData.equip;
					if(spr.id==1){
						spr.spriteType=1;
					}else{
						spr.spriteType=2;
					}
				}else{
					int[] status=Tools.getIntLineArrEx(readText, "baseInfo:", "end", "=");
					// statusData always has MySprite.statusLen slots; baseInfo may give fewer
					// values, leaving the rest 0, while more values would make arraycopy throw and
					// end the method in the catch.
					spr.statusData=new int[MySprite.statusLen];
					System.arraycopy(status, 0, spr.statusData, 0, status.length);

					//升级加成，没有可以不写
					int[] lvUpData=Tools.getIntLineArrEx(readText, "lvUPAdd:", "end", "=");
					if(lvUpData!=null){
						spr.lvUpAddData=new int[MySprite.lvUpAddDataLen];
						System.arraycopy(lvUpData, 0, spr.lvUpAddData, 0, lvUpData.length);
					}


					//读取技能
					short[] mySkill=Tools.getShortArrProperty(readText, "skill");
					loadSpriteSkills(spr,mySkill);

					//读取装备
					short[] myEquip=Tools.getShortLineArrEx(readText, "equip:", "end", "=");
					byte[] myEquipRank=Tools.getByteLineArrEx(readText, "equipRank:", "end", "=");

					spr.equip=loadSpriteEquips(myEquip,myEquipRank);

					//设置类型
					if(spr.id==1){
						spr.spriteType=1;
					}else{
						spr.spriteType=2;
					}
				}



				// Padded with nulls up to eight slots; an array that already has eight or more is
				// kept as it is.
				if(spr.equip==null){//一个装备都没有则设为空的
					spr.equip=new Equip[8];
				}else if(spr.equip.length<8){//装备数不足8个  给它补上
					Equip[] equip=new Equip[8];
					System.arraycopy(spr.equip, 0, equip, 0, spr.equip.length);
					spr.equip=null;
					spr.equip=equip;
				}
				
				// The face is looked up again by id here, so it comes from role.txt even when
				// roleData supplied the rest.
				short index=getRoleNumberIndex(spr.id);
				if(index>=0){
					spr.face=roleFaces[index];
				}
				
				//读取到了就要更新到属性中去
				updateRoleData(new MySprite[]{spr});
			}else{
				short index=getRoleNumberIndex(spr.id);
				if(index>=0){
					spr.face=roleFaces[index];
				}
				
				spr.battleRole=false;
				spr.spriteType=2;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A body ending in .av is read as an animation with pictures from a pics folder beside it,
	 * anything else as an image from Pool. A bare name is read under /role/: "a.av" reads
	 * /role/a.av with /role/pics, while "/npc/a.av" uses /npc/pics. Returns null for an unknown id
	 * or on any exception.
	 */
	public static MySprite getSpriteById(int roleId,String teamText){
		try{
			MySprite spr=null;
			short roleIndex=getRoleNumberIndex(roleId);
			if(roleIndex>=0){
				String body=roleBodys[roleIndex];
				if(body.toLowerCase().endsWith(".av")){
					Animate ani=new Animate();
					if(body!=null && body.indexOf("/")<0){
						ani.readFile("/role/"+body, "/role/pics");
					}else{
						String memuPath=body.substring(0,body.lastIndexOf('/')+1);
						ani.readFile(body, memuPath+"pics");
					}
					spr=new MySprite(ani);
				}else{
					if(body!=null && body.indexOf("/")<0)
						body="/role/"+body;
					spr=new MySprite(Pool.getImageFromPool(body),body);
				}

				spr.changeDirect(0);
				spr.id=(short) roleId;
				spr.name=roleNames[roleIndex];
				spr.face=roleFaces[roleIndex];
				spr.layerType=1;

				//读取外部给的spr的数据
				loadSpriteData(spr,teamText);
			}
			return spr;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends the sprite unless a member with the same id is already in the team, loads its data
	 * if statusData is null, stops it moving on its own, then rebuilds the leader's follow queue
	 * and places every follower. With firstRoleIndex at 0 the first sprite added becomes the
	 * leader.
	 */
	public static void addTeamRole(MySprite spr,String teamText){
		if(spr!=null){
			boolean isContain=false;
			try {
				//已经添加的队伍成员不再添加
				for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
					if(teamRoles[i].id==spr.id){
						isContain=true;
						break;
					}
				}

				if(!isContain){
					if(teamRoles==null){
						teamRoles=new MySprite[1];
					}else{
						MySprite[] temp=new MySprite[teamRoles.length+1];
						System.arraycopy(teamRoles, 0, temp, 0, teamRoles.length);
						teamRoles=temp;
					}
					teamRoles[teamRoles.length-1]=spr;
				}

				if(spr.statusData==null)
					loadSpriteData(spr,teamText);

				//批量添加某队伍的时候，前面的不会自动走动了
				spr.stopAutoMove();
				spr.canMove=false;

				// The leader's trail is created on first use and refreshed afterwards, and
				// updateTeamPosition reads it right after.
				if(teamRoles[firstRoleIndex].followCoord==null){
					//初始化队列
					teamRoles[firstRoleIndex].initFollowCoord();
				}else{
					//更新队列
					teamRoles[firstRoleIndex].updateFollowCoord();
				}

				updateTeamPosition();
				// teamIds records each id once, in the order members joined.
				if(!Tools.intArrContain(teamIds, spr.id))
					teamIds=Tools.addToByteArr(teamIds,spr.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null sprite, from an unknown id or a failed load, is ignored by addTeamRole.
	 */
	public static void addTeamRole(int roleId,String teamText){
		MySprite spr=getSpriteById(roleId,teamText);
		addTeamRole(spr,teamText);
	}

	/**
	 * Mirrors the member's state into roleDatas first, so adding the same id later restores it
	 * through loadSpriteData.
	 */
	public static void removeTeamRole(short roleId){
		for(byte i=0;i<teamRoles.length;i++){
			if(teamRoles[i].id==roleId){
				//转换成roleData保存 下次重新设置队伍的时候还有
				GameData.updateRoleData(new MySprite[]{teamRoles[i]});
				removeTeamRole(teamRoles[i]);
				break;
			}
		}
	}

	/**
	 * Shifts later members left over the removed one, trims the array by one, refreshes the
	 * leader's trail, and drops the id from teamIds.
	 */
	public static void removeTeamRole(MySprite spr){
		boolean find=false;
		byte i=0;
		for(i=0;teamRoles!=null && i<teamRoles.length;i++){
			if(find){
				if(i<teamRoles.length-1)
					teamRoles[i]=teamRoles[i+1];
				else
					teamRoles[i]=null;
			}else{
				if(teamRoles[i]==spr){
					if(i<teamRoles.length-1){
						teamRoles[i]=teamRoles[i+1];
						find=true;
					}
				}
			}
		}
		MySprite[] teamTempRoles=new MySprite[teamRoles.length-1];
		System.arraycopy(teamRoles, 0, teamTempRoles, 0, teamRoles.length-1);
		teamRoles=teamTempRoles;
		teamRoles[firstRoleIndex].updateFollowCoord();
		for(i=0;i<teamIds.length;i++){
			if(teamIds[i]==spr.id){
				teamIds=Tools.removeOneFromByteArr(teamIds, i);
				break;
			}
		}
	
	}

	/**
	 * Places each non-leader on the leader's recorded trail, taking x, y and direction from
	 * followCoord[k*teamArrSpace] for the k-th follower; with teamArrSpace 4 the second follower
	 * stands at entry 8.
	 */
	public static void updateTeamPosition(){
		int index=0;
		short[][] orderCoord=teamRoles[firstRoleIndex].followCoord;
		for(byte i=0;orderCoord!=null && teamRoles!=null && i<teamRoles.length;i++){	
			if(i!=firstRoleIndex){
				teamRoles[i].xPosition=orderCoord[(index+1)*teamArrSpace][0];
				teamRoles[i].yPosition=orderCoord[(index+1)*teamArrSpace][1];
				teamRoles[i].changeDirect(orderCoord[(index+1)*teamArrSpace][2]);
				if(SceneCanvas.self!=null && SceneCanvas.self.threadStep%frameStep==0)
					teamRoles[i].nextFrame(true);
				index++;
			}
		}
	}

	/**
	 * Subsystem caches are cleared before clearData, which still needs the leader in teamRoles to
	 * reset its flags; the image pool is emptied only when Config.isClearPool is set.
	 */
	public static void clearAllData(){
		Artifacts.clearData();
		Equip.clearData();
		Task.clearData();
		Skill.clearData();
		MyTools.updataOffSet();
		MyTools.clearNumImg();

		MyTools.scrollBar1=null;
		MyTools.imgOkAndReturn=null;
		SceneCanvas.self.game.clearData();
		clearData();
		
		if(Config.isClearPool)
			Pool.clearAll();
		
		Package.clearCache();
	}

	/**
	 * Nulls each lookup table whose null value is its load guard (itemLib, matNames, roleNumbers,
	 * sceneName, allSceneConnect, emotions, tips), so the next read calls parse the files again.
	 * It also clears the leader's inSky, canCrossBlock and canCrossEvent before dropping
	 * teamRoles, so a team must exist when it runs.
	 */
	public static void clearData() {
		defaultScene=null;
		roleScenePosition=null;
		enemyUpId=null;
		openedDoor=null;
		openedSwitch=null;
		removedRock=null;
		openedBox=null;
		killedBossRoleId=null;
		finishedEvent=null;
		teamIds=null;
		teamRoles[firstRoleIndex].inSky=false;
		teamRoles[firstRoleIndex].canCrossBlock=false;
		teamRoles[firstRoleIndex].canCrossEvent=false;
		teamRoles=null;
		teamMats=null;
		teamItems=null;
		money=0;
		roleDatas=null;
		spriteAct=null;
		tasks=null;
		realEquipInBag=null;

		defaultAutoEvent=0;
		defaultChapter=0;
		autoEventNo=0;

		matSellPrice=null;
		matBuyPrice=null;
		itemSellPrice=null;
		itemBuyPrice=null;

		itemNumbers=null;
		roleNumbers=null;
		allChangeSceneNum=null;
		sceneNumbers=null;

		allSceneMusic=null;
		tips=null;
		matNotes=null;
		matNames=null;
		itemNote=null;
		itemLib=null;
		roleFaces=null;
		roleBodys=null;
		roleNames=null;


		sceneBuilding=null;
		sceneFilepath=null;
		sceneName=null;
		sceneBgCor=null;
		itemRunOut=null;
		itemRange=null;
		battleItem=null;
		itemTarget=null;
		itemType=null;
		naturalEffect=null;
		musicNo=null;
		battleBgNo=null;
		allowFly=null;
		useType=null;
		spriteAct=null;

		allSceneConnect=null;
		allScenefirstRolePosDir=null;
		allSceneChangeArea=null;

		allBattleMap=null;
		emotions=null;

		changeName=null;

		matIcons=null;
		itemIcon=null;
		
		itemScript=null;
		artifacts=null;
		fontLib1=null;
		thumbRgb=null;

		// Bag capacities go back to their base of 10; getDataFromBytes restores the saved values.
		matBoxSum=10;
		itemBoxSum=10;
		equipBoxSum=10;
		haveHenchman=false;
		openViews=null;
		
	}

	/**
	 * Progress lists saved and restored in a fixed order; null stands for empty and is written as
	 * a count of 0.
	 */
	static short[] defaultScene,roleScenePosition,enemyUpId,openedDoor,openedSwitch,removedRock,openedBox,killedBossRoleId;
	/**
	 * Event ids of finished events, written as ints in the save unlike the short lists above.
	 */
	static int[] finishedEvent;
	static byte defaultChapter,defaultAutoEvent,autoEventNo;
	static byte[] defaultTeamIds;
	/**
	 * Rounds teamSpace/moveSpeed up: space 20 and speed 6 give 3 with remainder 2, so 4 entries.
	 * moveSpeed must not be 0.
	 */
	public static void updateTeamArrSpace(byte moveSpeed){
		byte s=(byte) (teamSpace/moveSpeed);
		byte s1=(byte) (teamSpace%moveSpeed);
		if(s1>0)
			s+=1;
		teamArrSpace=s;
	}

	/**
	 * The parameter hides the static teamRoles, so only the given sprites are processed. For each
	 * battle role, HP and MP are first capped at their maxima; the entry with the same id then
	 * receives its stats, skills and equipment, and when the search leaves find false a new entry
	 * is appended. A new entry also takes the sprite's position and direction, while an existing
	 * entry keeps its stored position.
	 */
	public static void updateRoleData(MySprite[] teamRoles){
		boolean find=false;
		for(byte j=0;teamRoles!=null && j<teamRoles.length;j++){
			if(teamRoles[j].battleRole){
				for(byte i=0;roleDatas!=null && i<roleDatas.length;i++){
					if(roleDatas[i].id==teamRoles[j].id){
						find=true;
						if(teamRoles[j].statusData[3]>teamRoles[j].getShowTotalHPMax())
							teamRoles[j].statusData[3]=teamRoles[j].getShowTotalHPMax();
						if(teamRoles[j].statusData[5]>teamRoles[j].getShowTotalMPMax())
							teamRoles[j].statusData[5]=teamRoles[j].getShowTotalMPMax();
						roleDatas[i].statusData=teamRoles[j].statusData;
						roleDatas[i].lvUpAddData=teamRoles[j].lvUpAddData;
						roleDatas[i].skill=teamRoles[j].skill;
						roleDatas[i].equip=teamRoles[j].equip;
						break;
					}
				}
				if(!find){
					if(teamRoles[j].id>0){
						if(roleDatas==null){
							roleDatas=new RoleData[1];
						}else{
							RoleData[] temp=new RoleData[roleDatas.length+1];
							System.arraycopy(roleDatas, 0, temp, 0, roleDatas.length);
							roleDatas=temp;
						}
						roleDatas[roleDatas.length-1]=new RoleData();
						roleDatas[roleDatas.length-1].id=teamRoles[j].id;
						if(teamRoles[j].statusData[3]>teamRoles[j].getShowTotalHPMax())
							teamRoles[j].statusData[3]=teamRoles[j].getShowTotalHPMax();
						if(teamRoles[j].statusData[5]>teamRoles[j].getShowTotalMPMax())
							teamRoles[j].statusData[5]=teamRoles[j].getShowTotalMPMax();

						roleDatas[roleDatas.length-1].statusData=teamRoles[j].statusData;
						roleDatas[roleDatas.length-1].lvUpAddData=teamRoles[j].lvUpAddData;
						roleDatas[roleDatas.length-1].skill=teamRoles[j].skill;
						roleDatas[roleDatas.length-1].equip=teamRoles[j].equip;

						roleDatas[roleDatas.length-1].xPosition=teamRoles[j].xPosition;
						roleDatas[roleDatas.length-1].yPosition=teamRoles[j].yPosition;
						roleDatas[roleDatas.length-1].currentDirect=teamRoles[j].currentDirect;
					}
				}
			}
		}
	}

	/**
	 * Reverse of updateRoleData: pushes each RoleData's stats, skills and equipment back onto the
	 * team member with the same id, if that member is a battle role.
	 */
	public static void updateTeamMemberData(RoleData[] roleDatas){
		for(byte j=0;roleDatas!=null && j<roleDatas.length;j++){
			for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
				if(teamRoles[i].id==roleDatas[j].id && teamRoles[i].battleRole){
					teamRoles[i].statusData=roleDatas[j].statusData;
					teamRoles[i].lvUpAddData=roleDatas[j].lvUpAddData;
					teamRoles[i].skill=roleDatas[j].skill;
					teamRoles[i].equip=roleDatas[j].equip;
					break;
				}
			}
		}
	}

	/**
	 * Linear search by role id; null when roleDatas is null or holds no such id.
	 */
	public static RoleData getRoleDataById(int id){
		for(byte i=0;roleDatas!=null && i<roleDatas.length;i++){
			if(roleDatas[i]!=null && roleDatas[i].id==id){
				return roleDatas[i];
			}
		}
		return null;
	}
	
	static Task[] tasks;

	/**
	 * Defaults from gameSet.txt, overwritten by load.
	 */
	static short liveBackScene;
	static byte liveBackPos;

	/**
	 * Rows of [role number as text, new name]; load applies them to roleNames so renamed roles
	 * keep their names.
	 */
	static String[][] changeName;

	static Artifacts[] artifacts;
	
	/**
	 * type 0 searches both the bag and worn equipment, 1 only worn, 2 only the bag. Worn equipment
	 * is checked only on the member whose id is roleId, while the bag is shared by the whole team.
	 */
	public static boolean haveEquip(int roleId,int equipNum,byte type){
		//type 0所有人
		//type 1人物身上 2背包
		//2背包
		if(type==2 ||type==0){
			for(int i=0;realEquipInBag!=null && i<realEquipInBag.length;i++){
				for(int j=0;realEquipInBag[i]!=null && j<realEquipInBag[i].length;j++){
					if(realEquipInBag[i][j]!=null && realEquipInBag[i][j].number==equipNum){
						return true;
					}
				}
			}
		}

		//1身上装备
		if(type==1 ||type==0){
			for(int i=0;teamRoles!=null && i<teamRoles.length;i++){
				if(teamRoles[i]!=null){
					if(teamRoles[i].id==roleId && teamRoles[i].equip!=null && haveEquip(teamRoles[i].equip,equipNum))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of the skill with this number, or -1 when the array is null or lacks it.
	 */
	public static short haveSkill(Skill[] sk,int skNum){
		for(short i=0;sk!=null && i<sk.length;i++){
			if(sk[i]!=null && sk[i].number==skNum)
				return i;
		}
		return -1;
	}

	public static boolean haveEquip(Equip[] eq,int number){
		for(short i=0;eq!=null && i<eq.length;i++){
			if(eq[i]!=null && eq[i].number==number)
				return true;
		}
		return false;
	}

	/**
	 * True when any artifact entry with this number is held and assigned to this role.
	 */
	public static boolean isFuArtifacts(int roleId,byte number){
		boolean isFU=false;
		if(artifacts!=null){
			byte size=(byte) artifacts.length;
			for(byte i=0;i<size;i++){
				if(artifacts[i]!=null && artifacts[i].number==number && artifacts[i].isHave && artifacts[i].roleId==roleId){
					isFU=true;
				}
			}
		}
		return isFU;
	}
	
	/**
	 * Adds up row lengths, so null slots inside a row count too.
	 */
	public static short getEquipSum(){
		short sum=0;
		for(int i=0;realEquipInBag!=null && i<realEquipInBag.length;i++){
			if(realEquipInBag[i]!=null){
				sum+=realEquipInBag[i].length;
			}
		}
		return sum;
	}
	
	/**
	 * Counts bag rows, not units, leaving out rows whose item type is 4 and rows with unknown
	 * numbers.
	 */
	public static short getItemSum(){
		short sum=0;
		for(short i=0;teamItems!=null && i<teamItems.length;i++){
			short itemIndex=getItemNumberIndex(teamItems[i][0]);
			if(itemIndex>=0 && itemType[itemIndex]!=4)
				sum++;
		}
		return sum;
	}
	
	/**
	 * Counts material rows, not units held.
	 */
	public static short getMatSum(){
		short sum=0;
		if(teamMats!=null){
			sum+=teamMats.length;
		}
		return sum;
	}
	
	/**
	 * Matches on the Equip's id, which is not its table number.
	 */
	public static Equip getEquip(int id){
		for(int i=0;realEquipInBag!=null && i<realEquipInBag.length;i++){
			for(int j=0;realEquipInBag[i]!=null && j<realEquipInBag[i].length;j++){
				if(realEquipInBag[i][j]!=null && realEquipInBag[i][j].id==id)
					return realEquipInBag[i][j];
			}
		}
		return null;
	}
	
	/**
	 * A null list leaves the sprite's existing skills unchanged; otherwise they are replaced by
	 * new Skill objects in list order.
	 */
	public static void loadSpriteSkills(MySprite spr,short[] skillnum){
		if(skillnum!=null){
			spr.skill=new Skill[skillnum.length];
			for(byte i=0;i<skillnum.length;i++){
				spr.skill[i]=new Skill(skillnum[i],spr);
			}
		}
	}

	/**
	 * One slot per listed number, with the rank at the same position; a number of 0 or one missing
	 * from Equip's table leaves that slot null. Returns null when no list is given or the two
	 * lists differ in length.
	 */
	public static Equip[] loadSpriteEquips(short[] myEquip,byte[] myEquipRank){
		Equip[] returnEquips;
		if(myEquip==null){
			returnEquips=null;
		}else if(myEquip.length!=myEquipRank.length){
			returnEquips=null;
		}else{
			if(myEquip!=null){
				returnEquips=new Equip[myEquip.length];
				for(int i=0;i<myEquip.length;i++){
					short eqNumIndex=Equip.getEqNumberIndex(myEquip[i]);
					if(myEquip[i]>0 && eqNumIndex>=0)
						returnEquips[i]=new Equip(myEquip[i],myEquipRank[i]);
				}
			}else{
				returnEquips=null;
			}
		}
		return returnEquips;
	}

	/**
	 * Each input row becomes a bag row of the same length holding rank 1 items, with null where a
	 * number is unknown; the row count follows the input.
	 */
	public static Equip[][] createRealEquipInBag(short[][] equipIndexInBag){
		if(equipIndexInBag!=null){
			byte bagLen=(byte) equipIndexInBag.length;
			Equip[][] returnRealEquipInBag=new Equip[bagLen][];
			for(int i=0;i<bagLen;i++){
				if(equipIndexInBag[i]!=null){
					byte equipInBagLen=(byte) equipIndexInBag[i].length;
					returnRealEquipInBag[i]=new Equip[equipInBagLen];
					for(int j=0;j<equipInBagLen;j++){
						short eqNumIndex=Equip.getEqNumberIndex(equipIndexInBag[i][j]);
						if(eqNumIndex>=0)
							returnRealEquipInBag[i][j]=new Equip(equipIndexInBag[i][j],1);
					}
				}
			}
			return returnRealEquipInBag;
		}else
			return null;
	}

	/**
	 * Index of the leader in teamRoles; every method here sets or reads it as 0.
	 */
	static byte firstRoleIndex;
	/**
	 * Set at the end of getDataFromBytes, even when reading stopped on an exception.
	 */
	static boolean afterLoad;
	
	/**
	 * Returns a new array one longer with addEquip at the end; a null input gives a one-element
	 * array.
	 */
	public static Equip[] addToEquipArr(Equip[] EquipArr,Equip addEquip){
		Equip[] tempEquipArr;
		if(EquipArr==null){
			tempEquipArr=new Equip[]{addEquip};
		}else{
			tempEquipArr=new Equip[EquipArr.length+1];
			System.arraycopy(EquipArr,0,tempEquipArr,0,EquipArr.length);
			tempEquipArr[tempEquipArr.length-1]=addEquip;
		}
		return tempEquipArr;
	}

	/**
	 * Returns null for a one-element array whatever the index. Otherwise it shifts the tail left
	 * inside the passed array, changing the caller's copy, and returns a new array one shorter.
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] EquipArr,int index){
		if(EquipArr==null || EquipArr.length==1)
			return null;
		
		for(int i=index;i<EquipArr.length-1;i++){
			EquipArr[i]=EquipArr[i+1];
		}
		Equip[] tmp=new Equip[EquipArr.length-1];
		System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length-1);
		return tmp;
	}
	
	public static Skill[] addToSkillArr(Skill[] skillArr,Skill addSkill){
		Skill[] tempSkill;
		if(skillArr==null){
			tempSkill=new Skill[]{addSkill};
		}else{
			tempSkill=new Skill[skillArr.length+1];
			System.arraycopy(skillArr,0,tempSkill,0,skillArr.length);
			tempSkill[tempSkill.length-1]=addSkill;
		}
		return tempSkill;
	}

	/**
	 * Same shift-and-trim removal as removeOneFromEquipArr, applied to Skill arrays.
	 */
	public static Skill[] removeOneFromSkillArr(Skill[] SkillArr,int index){
		if(SkillArr==null || SkillArr.length==1)
			return null;
		
		for(int i=index;i<SkillArr.length-1;i++){
			SkillArr[i]=SkillArr[i+1];
		}
		Skill[] tmp=new Skill[SkillArr.length-1];
		System.arraycopy(SkillArr, 0, tmp, 0, SkillArr.length-1);
		return tmp;
	}
	

	
	///////////////////////////////////////////////////////////////////////////////
	/////////////////////RMS///////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	static String[] rmsStoreNames;
	static String smssave="P1_Sms";
	static String movsave="P1_Movie";

	/**
	 * Per slot [date, leader name, leader level text] as read by getRmsInfo or written by save; a
	 * null row means no readable record in that slot.
	 */
	static String[][] rmsInfo;

	/**
	 * Thumbnails are thumbW*thumbH ARGB ints, 4096 for 64 by 64, drawn with alpha processing.
	 */
	static short thumbW=64,thumbH=64;
	static int[][] thumbRgb;//缩略图

	/**
	 * Slot stores are named P1_Chit1, P1_Chit2 and so on up to count; a count of 0 or below leaves
	 * the previous names.
	 */
	public static void createRmsNames(int count){
		if(count>0){
			rmsStoreNames=new String[count];
			for(byte i=0;i<rmsStoreNames.length;i++){
				rmsStoreNames[i]="P1_Chit"+(i+1);
			}
		}
	}

	/**
	 * gameTime and thumbRgb are recreated first because getRmsInfo writes into them at each slot's
	 * index.
	 */
	public static void updateRmsInfo(){
		rmsInfo=new String[rmsStoreNames.length][];
		gameTime=new long[rmsStoreNames.length];
		thumbRgb=new int[rmsStoreNames.length][];
		for(byte i=0;i<rmsStoreNames.length;i++){
			rmsInfo[i]=getRmsInfo(i);
		}
	}

	/**
	 * Scroll state for the selected slot's text, kept across frames by drawRmsRecord.
	 */
	private static short rmsXOffset;
	private static short rmsnoteDelay=10;
	/**
	 * Lays the slots out top to bottom. Each row is the taller of the thumbnail and three text
	 * lines, plus 8, and the leftover height is shared out as gaps; with screen height 320, y 40,
	 * FONT_ROW_SPACE 16 and 3 slots, h = 64+8 = 72 and space = (320-40-22-216)/3 = 14.
	 */
	public static void drawRmsRecord(Graphics g,int index,int x,int y,int width){
		short noteH=(short)(Tools.FONT_ROW_SPACE*3);
		int h=noteH+8;
		h=(thumbH>noteH?thumbH:noteH)+8;
		// A negative result, when the rows do not fit, is clamped to 0 on the next line.
		int space=(SceneCanvas.self.height-y-(Tools.FONT_ROW_SPACE+6)-rmsStoreNames.length*h)/
				rmsStoreNames.length;
		space=space<0?0:space;
		short rmsY=(short) y;
		for(byte i=0;i<rmsStoreNames.length;i++){
			if(Config.debug){
				g.setColor(0xff0000);
				g.drawRect(x, rmsY, width, h);
			}


			int clipX=g.getClipX();
			int clipY=g.getClipY();
			int clipW=g.getClipWidth();
			int clipH=g.getClipHeight();

			if(i+1!=rmsStoreNames.length)
				SystemPan.drawSpecialLine(g, x,rmsY+h, SceneCanvas.self.width-x*2);

			int innerX=x;
			int innerY=rmsY;
			int innerW=width;
			int innerH=h;


			if(thumbRgb!=null && thumbRgb[i]!=null){
				//画缩略图
				int offY=(h-thumbH)>>1;

				g.drawRGB(thumbRgb[i], 0, thumbW, innerX, innerY+offY,
						thumbW,thumbH, true);
				g.setColor(16777215);
				g.drawRect(innerX, innerY+offY, thumbW-1, thumbH-1);
			}

			//画记录备注
			int noteX=innerX+thumbW+3;
			int noteY=innerY+(h-noteH)/2;
			int noteW=innerW+x-noteX;
			// The note text is clipped to its own area so scrolled text stays off the thumbnail;
			// the saved clip is restored once the text is drawn.
			g.setClip(noteX,innerY,noteW,innerH);

			String time="时间：";
			if(gameTime!=null){
				time+=MyTools.getHourMinuteSecond(gameTime[i]);
			}

			if(index==i){
				g.setColor(0xff0000);
			}else{
				g.setColor(0x373737);
			}

			String jilv="记录"+(i+1)+"：";
			// Only the selected row is offset by the scroll position.
			int xOffset=index==i?rmsXOffset:0;
			g.drawString(jilv, noteX+xOffset, noteY, Graphics.LEFT|Graphics.TOP);
			if(rmsInfo!=null && rmsInfo[i]!=null){
				g.drawString(rmsInfo[i][1]+" "+rmsInfo[i][2],
						noteX+xOffset+Tools.myFont.stringWidth(jilv), noteY, Graphics.LEFT|Graphics.TOP);
				g.drawString(rmsInfo[i][0],noteX+xOffset, noteY+Tools.FONT_ROW_SPACE, Graphics.LEFT|Graphics.TOP);
				g.drawString(time, noteX+xOffset, noteY+2*Tools.FONT_ROW_SPACE, Graphics.LEFT|Graphics.TOP);
			}
			
			
			g.setClip(clipX, clipY, clipW, clipH);
			if(index==i){
				SystemPan.drawSelectedFrame(g, x, innerY, width, innerH);
				if(rmsInfo!=null && rmsInfo[i]!=null){
					short jilv1W=(short) Tools.myFont.stringWidth(jilv+rmsInfo[i][1]+" "+rmsInfo[i][2]);
					short jilv2W=(short) Tools.myFont.stringWidth(rmsInfo[i][0]);
					jilv1W=jilv1W<=jilv2W?jilv2W:jilv1W;
					short timeW=(short) Tools.myFont.stringWidth(time);
					timeW=timeW<=jilv1W?jilv1W:timeW;
					
					// The widest of the three lines decides scrolling. When it is too wide the
					// text waits until rmsnoteDelay reaches 50 frames, moves left one pixel per
					// frame until its end fits, waits another 50 frames, then snaps back to offset
					// 0 and starts over.
					if(timeW<=noteW){
						rmsXOffset=0;
					}
					//文字过长时滚动显示
					if(rmsXOffset+timeW>noteW){
						if(rmsnoteDelay<50)
							rmsnoteDelay++;
						else{
							rmsXOffset--;
							if(rmsXOffset+timeW<=noteW)
								rmsnoteDelay=0;
						}
						
					}else if(rmsnoteDelay<50){
						rmsnoteDelay++;
					}else{
						if(rmsXOffset<0){
							rmsXOffset=0;
							rmsnoteDelay=0;
						}
					}
				}else{
					rmsXOffset=0;
				}
			}
			rmsY+=h+space;
		}

	}
	
	/**
	 * Reads only the header of the store's first record, in the order save writes it: date, play
	 * time into gameTime[id], thumbnail into thumbRgb[id], leader name and level. A missing store
	 * returns null without printing; gameTime and thumbRgb must already be allocated, as
	 * updateRmsInfo does.
	 */
	public static String[] getRmsInfo(int id){
		String readdate = null;
		String name = null;
		String lv = null;
		
		RecordStore rs = null;
		try {
		
			byte[] gameData = null;
			rs = RecordStore.openRecordStore(rmsStoreNames[id], false);
			RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
			if (enumRec.hasNextElement())
			{
				int rId = enumRec.nextRecordId();
				gameData = rs.getRecord(rId);
			}
			if (gameData != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						gameData);
				DataInputStream dis = new DataInputStream(bis);
				
				readdate=dis.readUTF();
				// Written into the shared array at this slot's index rather than returned.
				gameTime[id]=dis.readLong();
				
				int len=dis.readInt();
				if(len>0){
					thumbRgb[id]=new int[len];
					for(int i=0;i<thumbRgb[id].length;i++){
						thumbRgb[id][i]=dis.readInt();
					}
				}
				
				name=dis.readUTF();
				lv=dis.readUTF();
				return new String[]{readdate,name,lv};
			}
		} catch (RecordStoreFullException rsfe) {
			rsfe.printStackTrace();
		} catch (RecordStoreNotFoundException rsne) {

		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Adds the session's time to the play clock, captures a thumbnail around the leader, and
	 * writes one record: the header fields getRmsInfo reads, followed by the getBytesFromData
	 * body. Any exception is only printed.
	 */
	public static void save(int id) {
		try {
			Main.self.endGameTime=System.currentTimeMillis();
			// The elapsed time is added as a non-negative amount, and the start clock is reset so
			// the next save counts only time after this one.
			curGameTime+=Math.abs(Main.self.endGameTime-Main.self.startGameTime);
			gameTime[id]=curGameTime;
			Main.self.startGameTime=System.currentTimeMillis();
			
			//记录缩略图
			if(thumbRgb==null)thumbRgb=new int[rmsStoreNames.length][];
			thumbRgb[id]=SceneCanvas.self.game.getFirstRoleArea(thumbW,thumbH,SceneCanvas.self.game.sceneBgCor);

			Calendar cal=Calendar.getInstance();
			int nowYear=cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1; the date fields are joined without zero
			// padding.
			int nowMonth=cal.get(Calendar.MONTH)+1;
			int nowDay=cal.get(Calendar.DAY_OF_MONTH);
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			int minute=cal.get(Calendar.MINUTE);
			int second=cal.get(Calendar.SECOND);

			String date=""+nowYear+"-"+nowMonth+"-"+nowDay+" "+hour+":"+minute+":"+second;
			byte[] datastr = getBytesFromData();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeUTF(date);
			dos.writeLong(curGameTime);
			
			//缩略图的记录
			if(thumbRgb[id]!=null){
				dos.writeInt(thumbRgb[id].length);
				for(int i=0;i<thumbRgb[id].length;i++){
					dos.writeInt(thumbRgb[id][i]);
				}
			}else{
				dos.writeInt(0);
			}
			
			String zhu=teamRoles[firstRoleIndex].name;
			dos.writeUTF(zhu);//队伍中第一个人
			String zhuLv="LV "+teamRoles[firstRoleIndex].statusData[0];
			dos.writeUTF(zhuLv);//队伍中第一个人的等级

			// The body follows the header in the same record, so getDataFromBytes skips the header
			// fields before reading it.
			dos.write(datastr);
			byte[] savedata = bos.toByteArray();

			writeDataToRms(rmsStoreNames[id], savedata);
			// The slot list is updated in memory so the menu shows the new save without rereading
			// the store.
			if(rmsInfo==null){
				rmsInfo=new String[rmsStoreNames.length][];
				rmsInfo[id]=new String[]{date,zhu,zhuLv};
			}else{
				rmsInfo[id]=new String[]{date,zhu,zhuLv};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the slot has no record or reading fails. getDataFromBytes catches its own
	 * errors, so a save it could only read in part still returns true.
	 */
	public static boolean load(int id){
		try {
			boolean flag=false;
			byte[] gameData=readDataFromRms(rmsStoreNames[id]);
			
			if (gameData != null) {
				getDataFromBytes(gameData);
				flag=true;
			}
			
			return flag;
		} catch (Exception e) {
			e.printStackTrace();	
		} 
		return false;
	}

	
	/**
	 * Reads the record save writes, field for field: header first, then the getBytesFromData body,
	 * so any change to the order or types on one side must be made on the other. Most lists are
	 * assigned only when their count is positive, so clearData should run first or earlier values
	 * stay in place.
	 */
	public static void getDataFromBytes(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(
					data);
			DataInputStream dis = new DataInputStream(bis);
			
			dis.readUTF();
			curGameTime=dis.readLong();
			
			// The thumbnail is read only to move the stream past it.
			int len=dis.readInt();
			if(len>0){
				int[] img=new int[len];
				for(int i=0;i<img.length;i++){
					img[i]=dis.readInt();				
				}
			}
			
			dis.readUTF();//象征性的读取一下
			dis.readUTF();//象征性的读取一下
			
			phase=dis.readByte();//游戏进度
			sceneNum=dis.readShort();//当前场景
			Config.playMusic=dis.readByte()==1;
			Config.musicVolumn=dis.readByte();
			
			// Each list is a short count followed by its entries; a count of 0 leaves the field as
			// it was.
			len=dis.readShort();
			if(len>0){
				killedBossRoleId=new short[len];
				for(int i=0;i<len;i++){
					killedBossRoleId[i]=dis.readShort();
				}
			}
			
			len=dis.readShort();
			if(len>0){
				enemyUpId=new short[len];
				for(int i=0;i<len;i++){
					enemyUpId[i]=dis.readShort();
				}
			}
			
			len=dis.readShort();
			if(len>0){
				openedBox=new short[len];
				for(int i=0;i<len;i++){
					openedBox[i]=dis.readShort();					
				}
			}
			
			len=dis.readShort();
			if(len>0){
				removedRock=new short[len];
				for(int i=0;i<len;i++){
					removedRock[i]=dis.readShort();					
				}
			}
			
			short sum=dis.readShort();
			if(sum>0){
				finishedEvent=new int[sum];
				for(int i=0;i<finishedEvent.length;i++){
					finishedEvent[i]=dis.readInt();
				}
			}
			sum=dis.readShort();
			if(sum>0){
				openedSwitch=new short[sum];
				for(int i=0;i<sum;i++){
					openedSwitch[i]=dis.readShort();					
				}
			}
			sum=dis.readShort();
			if(sum>0){
				openedDoor=new short[sum];
				for(int i=0;i<sum;i++){
					openedDoor[i]=dis.readShort();					
				}
			}
			// Task, Artifacts and Skill read their own sections here, at the same positions where
			// their save methods write in getBytesFromData.
			Task.load(dis);
			len=dis.readByte();
			if(len>0){
				teamIds=new byte[len];
				for(int i=0;i<teamIds.length;i++){
					teamIds[i]=dis.readByte();
				}
			}
			
			//跟随物品的额外存储处理
			sum=dis.readShort();
			if(sum>0){
				teamItems=new short[sum][2];
				for(int i=0;i<teamItems.length;i++){
					teamItems[i][0]=dis.readShort();
					teamItems[i][1]=dis.readShort();
				}
			}
			
			//跟随物资的额外存储处理
			sum=dis.readShort();
			if(sum>0){
				teamMats=new short[sum][2];
				for(int i=0;i<teamMats.length;i++){
					teamMats[i][0]=dis.readShort();
					teamMats[i][1]=dis.readShort();
				}
			}
			
			// Always eight bag rows. Details are read only for a number that is positive and found
			// in Equip's table.
			realEquipInBag=new Equip[8][];
			for(byte i=0;i<8;i++){
				short number=dis.readShort();
				if(number>0){
					realEquipInBag[i]=new Equip[number];
					for(int n=0;n<number;n++){
						short eqNum=dis.readShort();
						short eqIndex=Equip.getEqNumberIndex(eqNum);
						if(eqNum>0 && eqIndex>=0){
							realEquipInBag[i][n]=new Equip(eqNum);
							realEquipInBag[i][n].eqRank=dis.readByte();
							realEquipInBag[i][n].level=dis.readByte();
							realEquipInBag[i][n].updateNum=dis.readByte();
							realEquipInBag[i][n].base=dis.readShort();
							byte alen=dis.readByte();
							if(alen>0){
								realEquipInBag[i][n].addData=new short[alen];
								for(byte j=0;j<alen;j++){
									realEquipInBag[i][n].addData[j]=dis.readShort();
								}
							}
							realEquipInBag[i][n].specialPr1=dis.readShort();
							realEquipInBag[i][n].specialPr2=dis.readShort();
							realEquipInBag[i][n].specialPr3=dis.readShort();
							realEquipInBag[i][n].specialPr4=dis.readShort();

							realEquipInBag[i][n].specialHP=dis.readShort();
							realEquipInBag[i][n].specialMP=dis.readShort();
							realEquipInBag[i][n].specialSpeed=dis.readShort();
							realEquipInBag[i][n].specialDodge=dis.readShort();
							realEquipInBag[i][n].specialCrit=dis.readShort();

							realEquipInBag[i][n].ex1Pr1=dis.readShort();
							realEquipInBag[i][n].ex1Pr2=dis.readShort();
							realEquipInBag[i][n].ex1Pr3=dis.readShort();
							realEquipInBag[i][n].ex1Pr4=dis.readShort();

							realEquipInBag[i][n].ex2Pr1=dis.readShort();
							realEquipInBag[i][n].ex2Pr2=dis.readShort();
							realEquipInBag[i][n].ex2Pr3=dis.readShort();
							realEquipInBag[i][n].ex2Pr4=dis.readShort();
							
							realEquipInBag[i][n].haveCondition=dis.readBoolean();
						}
					}
				}
			}
			money=dis.readInt();//持有的钱
			// A negative amount read back is replaced with 99999, the same rule the writer
			// applies.
			if(money<0)money=99999;
			len=dis.readByte();
			if(len>0){
				roleDatas=new RoleData[len];
				for(int i=0;roleDatas!=null && i<roleDatas.length;i++){
					roleDatas[i]=new RoleData();
					roleDatas[i].id=dis.readByte();
					// len is reused for the per-role lengths, which is harmless because the outer
					// loop bound is roleDatas.length.
					len=dis.readByte();
					if(len>0){
						roleDatas[i].statusData=new int[len];
						for(int j=0;j<len;j++){
							roleDatas[i].statusData[j]=dis.readInt();
						}
					}
					
					len=dis.readByte();
					if(len>0){
						roleDatas[i].lvUpAddData=new int[len];
						for(int j=0;j<len;j++){
							roleDatas[i].lvUpAddData[j]=dis.readInt();
						}
					}
					
					len=dis.readByte();
					if(len>0){
						roleDatas[i].skill=new Skill[len];
						for(int j=0;j<roleDatas[i].skill.length;j++){
							roleDatas[i].skill[j]=new Skill();
							roleDatas[i].skill[j].load(dis);
						}
					}
					
					short alen=dis.readShort();
					if(alen>0){
						roleDatas[i].equip=new Equip[alen];
						for(int j=0;j<roleDatas[i].equip.length;j++){
							short eqNum=dis.readShort();
							short eqIndex=Equip.getEqNumberIndex(eqNum);
							if(eqNum>0 && eqIndex>=0){
								roleDatas[i].equip[j]=new Equip(eqNum);
								roleDatas[i].equip[j].eqRank=dis.readByte();
								roleDatas[i].equip[j].level=dis.readByte();
								roleDatas[i].equip[j].updateNum=dis.readByte();
								roleDatas[i].equip[j].base=dis.readShort();
								byte numAddata=dis.readByte();
								if(numAddata>0){
									roleDatas[i].equip[j].addData=new short[numAddata];
									for(byte n=0;n<numAddata;n++){
										roleDatas[i].equip[j].addData[n]=dis.readShort();
									}
								}
								roleDatas[i].equip[j].specialPr1=dis.readShort();
								roleDatas[i].equip[j].specialPr2=dis.readShort();
								roleDatas[i].equip[j].specialPr3=dis.readShort();
								roleDatas[i].equip[j].specialPr4=dis.readShort();
								roleDatas[i].equip[j].specialHP=dis.readShort();
								roleDatas[i].equip[j].specialMP=dis.readShort();
								roleDatas[i].equip[j].specialSpeed=dis.readShort();
								roleDatas[i].equip[j].specialDodge=dis.readShort();
								roleDatas[i].equip[j].specialCrit=dis.readShort();
								roleDatas[i].equip[j].ex1Pr1=dis.readShort();
								roleDatas[i].equip[j].ex1Pr2=dis.readShort();
								roleDatas[i].equip[j].ex1Pr3=dis.readShort();
								roleDatas[i].equip[j].ex1Pr4=dis.readShort();
								roleDatas[i].equip[j].ex2Pr1=dis.readShort();
								roleDatas[i].equip[j].ex2Pr2=dis.readShort();
								roleDatas[i].equip[j].ex2Pr3=dis.readShort();
								roleDatas[i].equip[j].ex2Pr4=dis.readShort();
								roleDatas[i].equip[j].haveCondition=dis.readBoolean();
							}
						}
					}
					roleDatas[i].xPosition=dis.readShort();
					roleDatas[i].yPosition=dis.readShort();
					roleDatas[i].currentDirect=dis.readByte();
				}
			}
			liveBackScene=dis.readShort();
			liveBackPos=dis.readByte();
			sum=dis.readShort();
			if(sum>0){
				changeName=new String[sum][];
				for(short i=0;i<sum;i++){
					changeName[i]=new String[2];
					changeName[i][0]=dis.readUTF();//角色编号
					changeName[i][1]=dis.readUTF();//角色名字
					// Renamed roles are applied to roleNames right away; getRoleNumberIndex loads
					// the role table if needed.
					short roleNumber=Tools.str2short(changeName[i][0]);
					short index=getRoleNumberIndex(roleNumber);
					if(index>=0)
						roleNames[index]=changeName[i][1];
				}
			}

			Artifacts.load(dis);
			Game.inTaroma=dis.readBoolean();
			Game.inSky=dis.readBoolean();
			sum=dis.readShort();
			if(sum>0){
				spriteAct=new short[sum][];
				for(short i=0;i<sum;i++){
					spriteAct[i]=new short[2];
					spriteAct[i][0]=dis.readShort();//精灵编号
					spriteAct[i][1]=dis.readShort();//动作
				}
			}
			byte n=dis.readByte();
			if(n>0){
				openViews=new byte[n];
				for(byte i=0;i<n;i++){
					openViews[i]=dis.readByte();
				}
			}
			haveHenchman=dis.readBoolean();
			Game.openGather=dis.readBoolean();
			
			equipBoxSum=dis.readShort();
			itemBoxSum=dis.readShort();
			matBoxSum=dis.readShort();
			
		} catch (Exception e) {
			e.printStackTrace();	
		} 

		afterLoad=true;
	}

	/**
	 * View ids, saved with a byte count, so at most 127 entries read back.
	 */
	static byte[] openViews;
	
	/**
	 * Builds the save body. Lists are written as a short count followed by entries, with null
	 * written as count 0; teamIds and roleDatas use a byte count. teamIds and realEquipInBag must
	 * be non-null, and realEquipInBag needs at least eight rows.
	 */
	public static byte[] getBytesFromData() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		dos.writeByte(phase);//游戏进度
		dos.writeShort(sceneNum);//当前场景
		dos.writeByte(Config.playMusic?1:0);
		// The volume is stored as 0 when music is off, so loading such a save restores volume 0.
		dos.writeByte(Config.playMusic?Config.musicVolumn:0);

		int len=killedBossRoleId==null?0:killedBossRoleId.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<killedBossRoleId.length;i++){
				dos.writeShort(killedBossRoleId[i]);
			}
		}
		len=enemyUpId==null?0:enemyUpId.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<enemyUpId.length;i++){
				dos.writeShort(enemyUpId[i]);
			}
		}
		
		len=openedBox==null?0:openedBox.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeShort(openedBox[i]);
			}
		}
		len=removedRock==null?0:removedRock.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeShort(removedRock[i]);
			}
		}
		len=finishedEvent==null?0:finishedEvent.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeInt(finishedEvent[i]);
			}
		}
		len=openedSwitch==null?0:openedSwitch.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeShort(openedSwitch[i]);
			}
		}
		len=openedDoor==null?0:openedDoor.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeShort(openedDoor[i]);
			}
		}
		
		
		// Task's and Artifacts' sections sit at fixed positions in the stream that
		// getDataFromBytes reads at the same points.
		Task.save(dos);
		
		dos.writeByte(teamIds.length);
		dos.write(teamIds);
		
		//物品的额外存储处理
		len=teamItems==null?0:teamItems.length;
		dos.writeShort(len);
		if(len>0){
			for(short i=0;i<teamItems.length;i++){
				dos.writeShort(teamItems[i][0]);
				dos.writeShort(teamItems[i][1]);
			}
		}
		
		//跟随物资的额外存储处理
		len=teamMats==null?0:teamMats.length;
		dos.writeShort(len);
		if(len>0){
			for(short i=0;i<teamMats.length;i++){
				dos.writeShort(teamMats[i][0]);
				dos.writeShort(teamMats[i][1]);
			}
		}
		
		
		//保存持有装备信息
		for(byte i=0;i<8;i++){
			len=realEquipInBag[i]==null?0:realEquipInBag[i].length;
			dos.writeShort(len);
			if(len>0){
				for(int n=0;n<len;n++){
					// A null slot is written as number 0 with no details, which keeps the row's
					// slot count intact on reload.
					short eqNum=realEquipInBag[i][n]!=null?realEquipInBag[i][n].number:0;
					dos.writeShort(eqNum);
					if(eqNum>0){
						dos.writeByte(realEquipInBag[i][n].eqRank);
						dos.writeByte(realEquipInBag[i][n].level);
						dos.writeByte(realEquipInBag[i][n].updateNum);
						dos.writeShort(realEquipInBag[i][n].base);
						// An equipment object that is written must have a non-null addData.
						int alen=realEquipInBag[i][n].addData.length;
						dos.writeByte(alen);
						for(byte j=0;j<alen;j++){
							dos.writeShort(realEquipInBag[i][n].addData[j]);
						}
						
						dos.writeShort(realEquipInBag[i][n].specialPr1);
						dos.writeShort(realEquipInBag[i][n].specialPr2);
						dos.writeShort(realEquipInBag[i][n].specialPr3);
						dos.writeShort(realEquipInBag[i][n].specialPr4);
						dos.writeShort(realEquipInBag[i][n].specialHP);
						dos.writeShort(realEquipInBag[i][n].specialMP);
						dos.writeShort(realEquipInBag[i][n].specialSpeed);
						dos.writeShort(realEquipInBag[i][n].specialDodge);
						dos.writeShort(realEquipInBag[i][n].specialCrit);

						dos.writeShort(realEquipInBag[i][n].ex1Pr1);
						dos.writeShort(realEquipInBag[i][n].ex1Pr2);
						dos.writeShort(realEquipInBag[i][n].ex1Pr3);
						dos.writeShort(realEquipInBag[i][n].ex1Pr4);

						dos.writeShort(realEquipInBag[i][n].ex2Pr1);
						dos.writeShort(realEquipInBag[i][n].ex2Pr2);
						dos.writeShort(realEquipInBag[i][n].ex2Pr3);
						dos.writeShort(realEquipInBag[i][n].ex2Pr4);
						dos.writeBoolean(realEquipInBag[i][n].haveCondition);
					}
				}
			}
		}
		if(money<0)money=99999;
		dos.writeInt(money);//持有的钱
		
		len=roleDatas!=null?roleDatas.length:0;
		dos.writeByte(len);
		for(int i=0;roleDatas!=null && i<roleDatas.length;i++){
			dos.writeByte(roleDatas[i].id);
			len=roleDatas[i].statusData.length;
			dos.writeByte(len);
			for(int j=0;j<roleDatas[i].statusData.length;j++){
				dos.writeInt(roleDatas[i].statusData[j]);
			}
			
			len=roleDatas[i].lvUpAddData==null?0:roleDatas[i].lvUpAddData.length;
			dos.writeByte(len);
			for(int j=0;j<len;j++){
				dos.writeInt(roleDatas[i].lvUpAddData[j]);
			}
			
			len=roleDatas[i].skill==null?0:roleDatas[i].skill.length;
			dos.writeByte(len);
			if(len>0){
				for(int j=0;j<roleDatas[i].skill.length;j++){
					roleDatas[i].skill[j].save(dos);
				}
			}
			
			len=roleDatas[i].equip==null?0:roleDatas[i].equip.length;
			dos.writeShort(len);
			if(len>0){
				for(int j=0;j<roleDatas[i].equip.length;j++){
					short eqNum=roleDatas[i].equip[j]!=null?roleDatas[i].equip[j].number:0;
					dos.writeShort(eqNum);
					if(eqNum>0){
						dos.writeByte(roleDatas[i].equip[j].eqRank);
						dos.writeByte(roleDatas[i].equip[j].level);
						dos.writeByte(roleDatas[i].equip[j].updateNum);
						
						dos.writeShort(roleDatas[i].equip[j].base);
						int alen=roleDatas[i].equip[j].addData.length;
						dos.writeByte(alen);
						for(byte n=0;n<alen;n++){
							dos.writeShort(roleDatas[i].equip[j].addData[n]);
						}
						dos.writeShort(roleDatas[i].equip[j].specialPr1);
						dos.writeShort(roleDatas[i].equip[j].specialPr2);
						dos.writeShort(roleDatas[i].equip[j].specialPr3);
						dos.writeShort(roleDatas[i].equip[j].specialPr4);
						dos.writeShort(roleDatas[i].equip[j].specialHP);
						dos.writeShort(roleDatas[i].equip[j].specialMP);
						dos.writeShort(roleDatas[i].equip[j].specialSpeed);
						dos.writeShort(roleDatas[i].equip[j].specialDodge);
						dos.writeShort(roleDatas[i].equip[j].specialCrit);
						dos.writeShort(roleDatas[i].equip[j].ex1Pr1);
						dos.writeShort(roleDatas[i].equip[j].ex1Pr2);
						dos.writeShort(roleDatas[i].equip[j].ex1Pr3);
						dos.writeShort(roleDatas[i].equip[j].ex1Pr4);
						dos.writeShort(roleDatas[i].equip[j].ex2Pr1);
						dos.writeShort(roleDatas[i].equip[j].ex2Pr2);
						dos.writeShort(roleDatas[i].equip[j].ex2Pr3);
						dos.writeShort(roleDatas[i].equip[j].ex2Pr4);
						dos.writeBoolean(roleDatas[i].equip[j].haveCondition);
					}
				}
			}
			//加入当前角色坐标
			if(roleDatas[i].id==teamRoles[firstRoleIndex].id){
				roleDatas[i].xPosition=teamRoles[firstRoleIndex].xPosition;
				roleDatas[i].yPosition=teamRoles[firstRoleIndex].yPosition;
				roleDatas[i].currentDirect=teamRoles[firstRoleIndex].currentDirect;
			}
			dos.writeShort(roleDatas[i].xPosition);
			dos.writeShort(roleDatas[i].yPosition);
			dos.writeByte(roleDatas[i].currentDirect);
		}
		dos.writeShort(liveBackScene);
		dos.writeByte(liveBackPos);
		len=changeName==null?0:changeName.length;
		dos.writeShort(len);
		if(len>0){
			for(int i=0;i<len;i++){
				dos.writeUTF(changeName[i][0]);
				dos.writeUTF(changeName[i][1]);
			}
		}
		Artifacts.save(dos);
		dos.writeBoolean(Game.inTaroma);
		dos.writeBoolean(Game.inSky);

		len=spriteAct==null?0:spriteAct.length;
		dos.writeShort(len);
		if(len>0){
			for(short i=0;i<len;i++){
				dos.writeShort(spriteAct[i][0]);
				dos.writeShort(spriteAct[i][1]);
			}
		}
		len=openViews==null?0:openViews.length;
		dos.writeByte(len);
		if(len>0){
			for(byte i=0;i<len;i++){
				dos.writeByte(openViews[i]);
			}
		}
		dos.writeBoolean(haveHenchman);
		dos.writeBoolean(Game.openGather);

		dos.writeShort(equipBoxSum);
		dos.writeShort(itemBoxSum);
		dos.writeShort(matBoxSum);
		
		return bos.toByteArray();
	}
	
	/**
	 * Replaces the store's contents by deleting and recreating it, so after a successful write the
	 * store holds only this record, the one readDataFromRms and getRmsInfo read as the first.
	 */
	public static void writeDataToRms(String keyname,byte[] writedata){
		RecordStore rs = null;
		try {
		// Opening with create set first makes sure the store exists for deleteRecordStore.
		rs = RecordStore.openRecordStore(keyname, true);
		rs.closeRecordStore();	
		RecordStore.deleteRecordStore(keyname);
		rs = RecordStore.openRecordStore(keyname, true);
		} catch (RecordStoreFullException rsfe) {
			rsfe.printStackTrace();
		} catch (RecordStoreNotFoundException rsne) {
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
		
		byte[] data = writedata;
		try {
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();	
			rs = null;
			
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Returns the first record's bytes, or null when the store does not exist or is empty.
	 */
	public static byte[] readDataFromRms(String KeyName){
		RecordStore record = null;
		byte[] gameData = null;
		try {
			record = RecordStore.openRecordStore(KeyName, false);
			if (record != null) {

				RecordEnumeration enumRec = record.enumerateRecords(
				null, null, false);
				if (enumRec.hasNextElement()) {
					int rId = enumRec.nextRecordId();
					gameData = record.getRecord(rId);
				}
				
			}
		} catch (RecordStoreFullException rsfe) {
			rsfe.printStackTrace();
		} catch (RecordStoreNotFoundException rsnf) {
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}  finally{
			if (record != null) {
				try {
					record.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return gameData;
	}
	
	/**
	 * Saved and restored with the game, and reset to false by clearData.
	 */
	static boolean haveHenchman;

	/**
	 * Keeps the latest action per sprite number: an existing entry is overwritten, otherwise a
	 * [number, action] pair is appended. The list is saved and restored with the game.
	 */
	public static void addSpriteAct(short spriteNum,byte act){
		boolean have=false;
		byte index=0;
		for(byte i=0;spriteAct!=null && i<spriteAct.length;i++){
			if(spriteAct[i][0]==spriteNum){
				have=true;
				index=i;
				break;
			}
		}
		if(have){
			spriteAct[index][1]=act;
		}else{
			spriteAct=Tools.addToShortArr2(spriteAct,new short[]{spriteNum,act});
		}
	}

	static short[][] spriteAct;
}
