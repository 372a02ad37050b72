import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
private byte  attackStep;


	private byte enemyIndex ;


	private byte enemyChoosedSkillNum ;

	MySprite enemySprite [] ;
	MySprite roles [] ;

	private boolean isCrit;

	private boolean visible = false;

	private byte effectStep[][] ;

	private Animate battleEffectAni ;
    private Image hitHpNum;
    private Image bigHpNum;
    private Image mpNum;
    private byte hitHpNumW; 
    private byte hitHpNumH; 
    private byte bigHpNumW; 
    private byte bigHpNumH; 
    private byte mpNumW;
    private byte mpNumH;	
    private NumberEffects numEffect[] ;
    private Image dodgeImg ;
	private byte enemyNextAct;
	private byte phaseEffectShow[] ;
	
	private byte beatRoleIndex;

	private  boolean haveDoAct ;
	private void drawEffect(Graphics g, int startX , int startY, int endX , int endY ) {
	
		if (battleEffectAni != null) {
			
			for (short i = 0; effectStep != null && i < effectStep.length; i ++) {
				// Each effectStep row is step, frame, x percent, x offset, y percent, y offset.
				// Only rows whose step equals attackStep are painted, so several rows can draw in
				// one step. With start 20, end 120, x percent 50 and offset 4, the frame lands at
				// 100*50/100+20+4 = 74.
				if (effectStep[i][0] == attackStep) {
					byte frame = effectStep[i][1] ;
					byte xPos = effectStep[i][2] ;
					byte xPosOff = effectStep[i][3] ;
					byte yPos = effectStep[i][4] ;
					byte yPosOff = effectStep[i][5] ;
				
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
	
		 // For enemies, type 1 shows HP and MP only when they dropped, with large digits on a
		 // critical hit. For roles it shows HP gains (large on a critical) and losses, and MP
		 // gains only.
		 if( type==1 ){
			 
			 for (byte j = 0 ; j < enemySprite.length ; j ++){
				 hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast ;
				
				 if( hpChangeNum < 0 ) {//是否有变化
					 
					 if (isCrit ) {
						 
						 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight - 10  , bigHpNum , bigHpNumW , bigHpNumH , 0 );
					 }else{
						 
						 numEffect = addHeadNum(numEffect, String.valueOf( hpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight - 10  , hitHpNum , hitHpNumW , hitHpNumH , 0 );
						 
					 }
				 }
			 
				 mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast ;
				 
				 
				 if(   mpChangeNum < 0 ) {
					 // Whenever HP changed, the MP number sits 15 pixels above the HP number so
					 // the two do not overlap.
					 numEffect = addHeadNum(numEffect, String.valueOf( mpChangeNum ) ,  enemySprite[j].xPosition ,enemySprite[j].yPosition - enemySprite[j].battleHeight-10-(hpChangeNum!=0?15:0)  , mpNum , mpNumW , mpNumH , 0 );
				 }
			 }
			 
			 
			 
			 
		for (byte j = 0 ; j < roles.length ; j ++){
				 
				 
				 hpChangeNum = roles[j].statusData[3] - roles[j].hpLast ;
				
				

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
		// For enemies, type 2 shows gains only. For a role that dodged, the dodge image replaces
		// the numbers, but only while that role still has HP.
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
				
				 if ( roles[j].dodgeSuccess && roles[j].statusData[3] > 0 ) {//闪避成功 
					 if( dodgeImg == null)   
						 dodgeImg = Pool.getImageFromPool("/battle/miss.png",1);
					 
					
					 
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
		
		return addHeadNum(  numEffect,   word,   x,   y,
	            img,   imgW ,  imgH ,   imgSpace , 0,0);
		
	}
	
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y,int foningColor , int backGroundColor ) {
		return addHeadNum(  numEffect,   word,   x,   y,
	            null,   0 ,  0 ,   0 , foningColor,backGroundColor);
		
	}
	/**
	 * Always returns a new array, so callers must store the result. Null entries are dropped and
	 * the new effect goes last, so a, null, b plus c gives a, b, c. A null or all-null input gives
	 * a one-element array.
	 */
	private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y,
            Image img, int imgW , int imgH , int imgSpace , int foningColor , int backGroundColor ) {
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
		
		// Nothing is drawn or resolved while hidden, or once the attacking enemy has no HP left.
		if( visible && enemySprite[enemyIndex].enemy.enBaseData[0] > 0) {
			int hitStartStep = 5;
			int bloodStep = 10 ;
			
			// When present, phaseEffectShow replaces the default hit start step 5 and blood step
			// 10.
			if( phaseEffectShow != null){
				hitStartStep = phaseEffectShow[0] ;
				bloodStep = phaseEffectShow[1] ;
				
				byte effectStep = phaseEffectShow[2] ; //飙血效果
			}
			
			if( enemyNextAct == 0) {
			
				// Damage is resolved only once per attack, on the step where attackStep reaches
				// bloodStep; haveDoAct blocks a second pass until it is cleared.
				if( attackStep ==  bloodStep  && !haveDoAct ){
					int dodge = roles[beatRoleIndex].getBattleTotalDodge() ;
					byte percent = getCritpercent(dodge);
					if  (percent >0) {
						// random is 0 to 99 and the hit counts as dodged when it is at or below
						// percent, so percent 30 dodges on 31 of 100 values.
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						roles[beatRoleIndex].dodgeSuccess = false ;
						if (  random <= percent){
							roles[beatRoleIndex].dodgeSuccess = true  ;
							
						}
					}
					if( !roles[beatRoleIndex].dodgeSuccess) {
	 
						int offset = Math.abs(SceneCanvas.ran.nextInt()) % 5;
						// Attack includes the enemy's temporary bonus, and defence is scaled by
						// SmsPan.add_atk_def; a random 0 to 4 is then added to the result.
						int enemyAtk = (enemySprite[enemyIndex].enemy.enBaseData[4] + enemySprite[enemyIndex].attOff_temporary) ;
						int roleDef = (roles[beatRoleIndex].getBattleTotalDef()) * SmsPan.add_atk_def ;
						int reduceHP = getTotalDamage(enemyAtk ,  roleDef ) + offset;
						
						// When defence outweighs attack, damage falls back to a third of
						// enBaseData[9] plus one, so a landed hit always takes at least 1 HP.
						if (reduceHP <= 0) {
							reduceHP = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
						}
						roles[beatRoleIndex].statusData[3] -= reduceHP;
						if (roles[beatRoleIndex].statusData[3] < 0) {
							roles[beatRoleIndex].statusData[3] = 0;
						}
					}
					// Head numbers compare against hpLast and mpLast, so they must be built after
					// HP has changed.
					createHeadNum(g, 2);
					
					haveDoAct = true  ;
				} 
				// The shake and effect are drawn on every step of the attack, not just at
				// bloodStep, but only while the target has not dodged.
				if( ! roles[beatRoleIndex].dodgeSuccess) {
					if (   attackStep >=  hitStartStep    &&   attackStep <= bloodStep  ) {
						byte xoff;

						// On every other step from hitStartStep to bloodStep the target is pushed
						// 7 pixels. With the defaults 5 and 10, steps 5, 7 and 9 shift it and
						// steps 6, 8 and 10 do not.
						if ((attackStep - hitStartStep) % 2 == 0) {
							xoff = 7;
						} else {
							xoff = 0;
						}
						roles[beatRoleIndex].xoff = xoff;
					}
					drawEffect(g, enemySprite[enemyIndex].xPosition  , enemySprite[enemyIndex].yPosition , roles[beatRoleIndex].bxPosition, roles[beatRoleIndex].byPosition);
				}
			}else if( enemyNextAct == 1) {//技能攻击
		
				if( attackStep ==  bloodStep  && !haveDoAct ) {
					enemyUseSkill(enemyChoosedSkillNum);
			
					haveDoAct = true  ;
					createHeadNum(g, 2);
					
				}
				
				// A skill number of 0 or less, or one with no index, draws no effect, but the
				// skill is still applied at bloodStep.
				if( enemyChoosedSkillNum > 0 ) {
					short skillNumberIndex = Skill.getSkNumberIndex(enemyChoosedSkillNum);
						
						if (skillNumberIndex >= 0) {
						
							short enemyX = enemySprite[enemyIndex].xPosition  ;
							short enemyY = enemySprite[enemyIndex].yPosition ;
							short roleX = roles[beatRoleIndex].bxPosition ;
							short roleY = roles[beatRoleIndex].byPosition;
							
							// Range 1 shakes only the chosen role. Any other range shakes every
							// role that did not dodge and aims the effect at the screen centre.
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
	
	/**
	 * Clears per-battle state on every role: skill stop timers, the stop counter, and the
	 * temporary and per-round attack, defence and dodge offsets.
	 */
	public void battleRecover() {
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
}
