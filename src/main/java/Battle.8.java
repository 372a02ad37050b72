public final class Battle {

	byte battleState;

	private NumberEffects[] numEffect;
	/** 战斗结束显示信息 */
	ColorfulText battleOverInfo;

	private Animate[] skillEffectAni;
	MySprite[] roles;
	MySprite[] enemySprite;
	byte enemyCount = 0;
	private byte enemyIndex;
	byte roleIndex;

	/** 战斗一开始准备的指令集 */
	private short[][] queue;
	/** 当前时戳的效果值，用二维数组 */
	private int[][] effectDamage;
	private boolean haveEffectDamage;
	private byte battleIndex;


	public void win() {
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
			short addMoneyExpPercent = Artifacts.getArAddMoneyExp();
			for (i = 0; i < roles.length; i++)
			{
				// A role is rewarded if it is below lvLimit, or if the cap has been bought and it
				// is at or above the limit. Any other role only gets the level-cap message.
				if((SmsPan.isBuyLvLimit&&roles[i].statusData[0]>=SmsPan.lvLimit)||roles[i].statusData[0]<SmsPan.lvLimit)
				{
					// Only roles with a positive statusData[3] earn exp, unless SmsPan.dbTraining
					// is set.
					if (roles[i].statusData[3] > 0||SmsPan.dbTraining) {
						int exp = 0;
						if(!SmsPan.isNoAmerce)
						{
							for (byte j = 0; enemySprite != null
									&& j < enemySprite.length; j++) {
								// The level difference is role level minus enemy level. Below -3
								// the enemy is stronger and pays 120%. Integer division truncates,
								// so an enemy worth 7 gives 840/100 = 8.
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
						if (exp > 0) {
							if(SmsPan.dbExp[2]>1)
							{
								// The multiplier is applied before the artifact bonus. Example:
								// 100 exp with dbExp[2] of 2 and a 10% bonus gives 200 + 20 = 220.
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
							// The loop can raise several levels from one battle. The surplus exp
							// carries over, and each new level gets its own threshold.
							while (roles[i].statusData[1] >= roles[i].statusData[2]) {
								roles[i].statusData[0]++;
								roles[i].statusData[1] -= roles[i].statusData[2];
								roles[i].statusData[2] = Battle
										.getNextExp(roles[i].statusData[0]);
							}
							// vary is the number of levels gained in this battle, and it is 0 when
							// no level was gained.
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
			// Money was summed over every eligible role, so this turns it into a per-role average.
			// Example: two roles, each earning 50 from the same enemy, give 100, which becomes 50.
			money/=roles.length;
			boolean pointOutEquipOverStep = false;
			boolean pointOutMatOverStep = false;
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

			GameData.readItemData();
			// levelRan is summed once per role-enemy pair, so dividing by both counts gives the
			// average percent. Example: two pairs at 120 and 80 sum to 200, which averages to 100,
			// leaving drop chances unscaled.
			levelRan/=(enemySprite.length*roles.length);
			for (i = 0; enemySprite != null
						&& i < enemySprite.length; i++) {
				byte j=0;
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
							if(enemySprite[i].enemy.enType>=equipType)//根据怪物等级与装备进化等级决定装备的掉率
							{
								int gl=enemySprite[i].enemy.enEqRnd[j];//每个装备的基本掉率(千分率)
								// 根据神器增加一定的百分率
								short add=Artifacts.getArAddCimelia();
								gl+=gl*add/100;
								gl=percentToAmend(gl);
								// 根据敌人等级与人物等级的差计算增幅
								int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
								gl=(gl*levelRan/100);
								// Because the test is <=, a chance of gl succeeds on gl+1 of the
								// 1000 possible rnd values. Even gl of 0 hits when rnd is 0.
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
								// rand runs from 1 to 1000, and each bought time adds 200. eqPro
								// values are percents, so they are multiplied by 10 to reach this
								// scale.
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
						// A full equipment box stops equipment drops for this enemy. The flag
						// makes the warning appear only once across all enemies.
						break;
					}
					
				}
				 j = 0;
				 while(enemySprite[i].enemy.enIt!=null&&j < enemySprite[i].enemy.enIt.length)//获得物品
				 {
					 short itemNumberIndex=GameData.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
					 if(itemNumberIndex>=0)
					 {
						 boolean isAllow=false;
						 // A task item (type 4) is allowed only while an active task (state 1)
						 // needs it and the bag holds fewer than the required count.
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
								 // Task items are added even when the item box is full.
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
				 while(enemySprite[i].enemy.enSt!=null&&j < enemySprite[i].enemy.enSt.length)//掉材料
				 {
					 if(GameData.getMatSum()<GameData.matBoxSum)
					 {
						 // Unlike equipment and items, a material with no matching enStRnd entry
						 // defaults to dropping every time.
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
			
			
			
			 if(GameData.artifacts!=null)
			    {
			    	byte count=(byte)GameData.artifacts.length;
			    	for(byte k=0;k<count;k++)
			    	{
			    		// Only owned artifacts below maxLevel whose roleId matches a role in this
			    		// battle gain 2 points.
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
			 
			// The fallback line ensures the result panel never opens empty.
			if (battleOverInfo.getTextTotalRows() > 0) {
			}
			else{
				battleOverInfo.addText("战斗结束",null,Artifacts.color1[0]);
			}
			setBattleOverInfo();
			battleState=4;
		} else {
			// Story battles give no exp, money or drops, only the victory line.
			battleOverInfo.addText("战斗胜利",null,Artifacts.color1[0]);
			setBattleOverInfo();
			battleState=4;
		}
	}

	private void setBattleOverInfo() {
		if (battleOverInfo != null) {
			// The view is shrunk to the text height, so short results do not leave blank space.
			if (battleOverInfo.getTextH() < battleOverInfo.heightOfView) {
				battleOverInfo.heightOfView = battleOverInfo.getTextH();
			}
			battleOverInfo.setTextPageCount();
		}
	}

	/** 战斗准备指令集排序（希尔排序，按compIndex列降序） */
	private void sort(short[][] intArr, byte compIndex) {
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
		
		short effIndex = Skill.getEffectIndex(effNum);
		if (effIndex >= 0) {
			haveEffectDamage = false;
			numEffect = null;
			// Both arrays are sized only on first allocation, by the opposing side. A queue actor
			// below 10 is our side, so it targets enemies; otherwise it targets roles. SpIndex
			// must be within that size.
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

			// The string "0" means no special overlay. Any other name is loaded as a .gf image
			// together with wenzi17.gf.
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
				// Column 0 holds the effect kind, column 1 the main value, and column 2 a second
				// value for freeze and drain.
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
					
				int damage1=getTotalDamage(totalAttack, def);
					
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
				effectDamage[SpIndex][1] = HP;
				effectDamage[SpIndex][2] = dgeHp;
			} else if (effNum == 11) {
				effectDamage[SpIndex][0] = 1;
				if (type == 1) {// 敌方
					effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
					* enemySprite[SpIndex].enemy.enBaseData[0]/100;
				} else {// 我方
					effectDamage[SpIndex][1] = getEffectDamage(effNum, skLevel)
					   * roles[SpIndex].statusData[3]/100;
				}
				/** 封魔   只能对敌方用*/				
			} else if (effNum == 12 && type == 1) {
				effectDamage[SpIndex][0] = 8;
				byte cycle = getEffectCycle(effNum, skLevel);
				effectDamage[SpIndex][1] = cycle;
			}else if (effNum == 13) {
				effectDamage[SpIndex][0] = 7;
			}
		

		}

	}
}
