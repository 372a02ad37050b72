import javax.microedition.lcdui.Graphics;

/**
 * Draws the battle scene: the command-state text, fingers and panels, and the party's animations
 * for each battleState.
 */
public final class Battle {

	/** 战斗指令状态：0-选择指令 1-选择攻击目标 2-技能列表 3-技能目标 4-道具列表 5-道具目标 6-商店界面 */
	byte commandState;
	/*当前的道具、武将、技能索引*/
	byte itemIndex,roleIndex,skillIndex;
	
	/** 我方武将 */
	MySprite[] roles;
	/** 敌人 */
	MySprite[] enemySprite;
	short[][] canUsedItems;
	/**战斗状态：2-我方行动，3-敌方行动，4-战斗结束*/
	byte battleState;
	boolean autoBattle;
		
	/**武将所使用的动作*/
	private byte[][] actStep;
	private byte attackStep;
	
	private byte enemyNextAct;		//敌人下一步的行动
	private byte enemyChoosedSkillNum;		//怪物选择的攻击招式
	private byte beatRoleIndex;

	private byte[] drawRoleOrder;
	/**特效播放相关数据*/
	private byte[] phaseEffectShow;
	boolean isBattleOver;
	
	ScrollPan skillOrItemPans;
	/**大头像索引*/
	byte drawBigFaceIndex;
	private short stateBgHeight;
	private boolean visible = false;
	/**提示文字颜色*/
	private int fontCor = 0xff0000;
	/**提示文字的Y坐标*/
	int msgBy = 2;

	private void drawBattleInfo(Graphics g){
		StringBuffer bf = new StringBuffer();
		if (commandState==0) {			
			drawRoleInfo(g);
			drawBigFaceIndex=roleIndex;
			drawFinger(g,roles[roleIndex].bxPosition,roles[roleIndex].byPosition-roles[roleIndex].battleHeight);
			drawMenu(g);
			fontCor = 0xff0000;
			bf.append(roles[roleIndex].name);
			// A positive goAround_stop_act overrides the alive or dead label. statusData[3] > 0 is
			// treated as alive throughout.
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
				boolean haveLive = true;
				// targetIndex values of 10 and above address enemySprite[value-10]; values below
				// 10 address roles directly. This encoding holds for every targetIndex read in
				// this class.
				if(roles[roleIndex].targetIndex!=null && roles[roleIndex].targetIndex[0] >= 10){
					
					// If the chosen enemy is dead, the first living enemy becomes the target. If
					// none is alive, haveLive stays false and no name or finger is drawn.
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
			
			short topAndBottomSpace = 20;
			short leftSpace = 30;
			short rH, typeH = 4;
			short t_h = (short)(topAndBottomSpace+30);
			short t_w = (short)(SceneCanvas.self.width-leftSpace*2);
			short t_x = (short)((SceneCanvas.self.width-t_w) >> 1);
			short t_y = t_h;
			// Example with screen 240x320 and stateBgHeight 60: t_x 30, t_w 180, t_y 50, t_h
			// 320-50-60-20 = 190.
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
			// On the first draw the font image is only loaded, so titles appear from the next
			// frame. Until then titleH stays FONT_ROW_SPACE.
			if(GameData.fontLib1==null){
				rH=1;
				GameData.fontLib1 = Pool.getImageFromPool("/sys/wenzi16.png", rH);
			}else{
				short [] tIndex,tIndex1=new short[]{38,39},tIndex2=new short[]{40,10};
				// The default title words are for the item list (state 4). The skill list (state
				// 2) swaps in its own pair.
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
					// topAndBottomSpace is reused here as the item's list index. A negative result
					// means no note is shown.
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
	    		byte skillNum = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill].number;
	    		// A negative index means the skill number was not found, and nothing is described.
	    		short choosedSkilNum = Skill.getSkNumberIndex(skillNum);//技能数组存的是技能编号，需换算成列表索引
	    		if(choosedSkilNum>=0){
		    		if(Skill.getSkillType(skillNum)[0] == 1){//针对敌人施放的技能
		    			drawBigFaceIndex=roleIndex;
			    		if(roles[roleIndex].statusData[3] > 0){
			    			if (roles[roleIndex].targetIndex.length==1) {
			    				// Same retargeting as state 1, but with no flag: if every enemy is
			    				// dead, the dead target is kept and still described.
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
		    			// With several targets the acting role's face is shown. With one, the
		    			// target role's face is shown.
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
			if(SceneCanvas.self.game.shop!=null){
				SceneCanvas.self.game.shop.paint(g);
			}
		}
		String msg = bf.toString();
		if (msg!=null && !msg.equals("")) {
			// Text wider than the screen minus a 12-pixel margin on each side scrolls in fontCor.
			// Shorter text is always centred in 0xff0000.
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
		if(visible){
			if(battleState == 4){//战斗结束，播放胜利或死亡动作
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
						// Animations advance only on even thread steps, so they run at half the
						// tick rate.
						if(SceneCanvas.self.threadStep % 2 ==0){
							roles[drawRoleOrder[i]].battleani.nextFrame(false);
						}
						if(Config.debug){
							roles[drawRoleOrder[i]].paintBlock(g);
						}
						// The battle-end animation counts as finished only when every drawn role
						// with an animation sits on its last frame. Roles without battleani are
						// ignored.
						if(roles[drawRoleOrder[i]].battleani.getFrame() < roles[drawRoleOrder[i]].battleani.getFrameLength()-1){
							isPlayOver = false;
						}
					}
				}
				// isBattleOver makes this block run once, even though the loop above keeps
				// painting each frame.
				if(isPlayOver && !isBattleOver){//假若动作播放完时
					isBattleOver = true;
					StringBuffer bf = new StringBuffer();
					boolean isOutLVLimit = false;
					// Story battles skip the level cap check. Otherwise any role at or above
					// lvLimit, without the cap purchase, is listed by name.
					if(!SceneCanvas.self.game.eventManager.storyBattle){
						for(i = 0; i < roles.length; i++) {
							if(roles[i].statusData[0] >= SmsPan.lvLimit 
									&& !SmsPan.isBuyLvLimit ){
								bf.append(roles[i].name).append(" ");
								isOutLVLimit = true;
							}
						}
					}
					// When a role is capped, win() is not called here. Auto battle is switched off
					// and the command menu is restored while the offer is shown.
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
				for (byte i = 0; drawRoleOrder!=null && i < drawRoleOrder.length; i++) {
					roles[drawRoleOrder[i]].paint(g);
					// While we act, only the role at roleIndex plays attack steps. Others are
					// still painted by paint() above.
					if((battleState == 2) && (drawRoleOrder[i] == roleIndex)){//当前攻击的角色才进行攻击动作
						// Each actStep row is {step, act, frame, x percent, x offset, y percent, y
						// offset}. Rows whose step equals attackStep are applied this frame. Acts
						// 0 to 2 just stand.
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
										// The offset moves the role a percentage of the way toward
										// the target plus a fixed nudge, truncated by integer
										// division. Example: fromX 40, toX 200, xPos 50, xPosOff
										// -10 gives 160*50/100-10 = 70.
										roles[drawRoleOrder[i]].xoff = (short)((toX - fromX)*xPos/100 + xPosOff);
										roles[drawRoleOrder[i]].yoff = (short)((toY - fromY)*yPos/100 + yPosOff);
									}
								}
							}
						}
						
						if(actStep!=null){
							// The last row must carry the highest step. Once attackStep passes it,
							// offsets are reset to 0 and the role returns to standing.
							if(attackStep > actStep[actStep.length-1][0]){
								roles[drawRoleOrder[i]].xoff = roles[drawRoleOrder[i]].yoff = 0;
								drawPlayerStand(g,drawRoleOrder[i]);
							}
						}else{
							drawPlayerStand(g,drawRoleOrder[i]);
						}
					}else if(battleState == 3){//敌人行动状态
						if(enemyNextAct == 0 && i == beatRoleIndex){
							// phaseEffectShow[0] is the step at which the hit pose is set, and
							// phaseEffectShow[2] is the step from which the role stands again.
							if(attackStep == phaseEffectShow[0]){//挨打
								roles[i].battleani.setAct(MySprite.ATTACKED);
							}else if(attackStep >= phaseEffectShow[2]){
								drawPlayerStand(g,i);
							}
						}
						if(enemyNextAct == 1){
							if(attackStep == phaseEffectShow[0]){//挨打
								if(enemyChoosedSkillNum>0){
									short skillNumberIndex;
									skillNumberIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
									if(skillNumberIndex>=0){
										// A range of 1 means one target, so only beatRoleIndex
										// flinches. Any other range makes every role flinch.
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
	}//function
	
	/**绘制站立状态待命*/
	private void drawPlayerStand(Graphics g,int roleNum){
		short[] bl; 
		if(roles[roleNum]!=null && roles[roleNum].battleani!=null){
			if(roles[roleNum].statusData[3] > 0){
				// At or below half of max HP the role shows the HURT pose. Example: max 301 gives
				// a threshold of 150, so 150 HP is HURT and 151 is STAND.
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
				// A living role with playerNextAct -1, as set on death below, gets 3 again.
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
				
				// A dead role is given no action and no targets, so later code reading targetIndex
				// for it sees null.
				roles[roleNum].playerNextAct = -1;
				roles[roleNum].targetIndex = null;

				if(SceneCanvas.self.threadStep % 2 ==0){
					roles[roleNum].battleani.nextFrame(false);
				}
			}
		}
	}
	
}//public class
