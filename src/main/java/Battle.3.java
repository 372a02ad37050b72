import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

    // --- 播放方向
	byte playDir = 1;
	
	private boolean visible = false;

    // --- 菜单动画要播放到的帧号
	byte playToFrame = 0;
	
	boolean isInterimOver = true;
	
	
	private int hpfontColor = 0xF15500;
	private int hpboardColor = 0x721509;
	
	int msgBy = 2;
	int offH = 3;
	
    // --- 战斗状态：1战斗开始 2角色攻击 3怪物攻击 4战斗胜利 5战斗失败 6攻击结束(继续血值变化) .
	byte battleState;
	
	private byte enemyNextAct;

	
	short[][] canUsedItems;
	
	MySprite[] roles;//人物中是我方的
	private Image battleNameImg[];
	private Image battlefaceImg[];
	MySprite[] enemySprite;
	private byte[] damageFlash;
	private boolean critSplash;
	
	ColorfulText battleOverInfo;
	
	Loading loading;

	private byte maxStep = 20;
	
	String enmeyStepFile;
	
	private NumberEffects[] numEffect;
	
	private Animate battleEffectAni;
	Animate menuBackAni;
	Animate menuZhuanAni;
	
	byte menuIndex;
	private byte[][] effectStep;
	private byte[][] enemyStep;
	private byte[][] actStep;

	byte itemIndex;
	
	private byte attackStep;

	private byte continueEffectShowTime; //血值或法术效果（如：开始和结束动画）显示的时间计数器
	
	byte roleIndex;
	private byte enemyIndex;
	private byte enemyChoosedSkillNum;
	
	private byte beatRoleIndex;
	
	private byte[] phaseEffectShow; //动画中血值变化的参数
	private boolean phaseDone;
	
	byte state;
	byte drawBigFaceIndex;
	
	private Image hitHpNum;
	private byte hitHpNumW;
	private byte hitHpNumH;
	
	private Image bigHpNum;
	private byte bigHpNumW;
	private byte bigHpNumH;
	
	private Image mpNum;
	private byte mpNumW;
	private byte mpNumH;
	
	private short stateBgHeight;// 状态条图片的高度
	private Image nameBgImg;
	private byte continueEffectType; //显示哪种持续效果
	private boolean isCrit;
	
	private byte shock;
	// 在0和3之间切换抖动偏移
	private void fingerShock(){
		// Each call moves the shake offset between 0 and 3 px.
		if(shock==0){
			shock = 3;
		}else{
			shock = 0;
		}
	}
	
	public void updateCanUsedItems() {
		GameData.readItemData();
		Vector vc = new Vector();
		for (int i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short number = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			// A negative index means the item number is not in the item table. Only items flagged
			// 1 in battleItem are offered in battle.
			if(number>=0){	
				if (GameData.battleItem[number] == 1) {
					vc.addElement(GameData.teamItems[i]);
				}
			}
		}
		if (vc.size() > 0) {
			// copyInto stores the same row arrays held in teamItems, not copies of them.
			canUsedItems = new short[vc.size()][];
			vc.copyInto(canUsedItems);
		} else {
			canUsedItems = null;
		}
		if (canUsedItems != null) {
			// The selection is clamped to the last usable item. When nothing is usable, it resets
			// to 0.
			if (itemIndex > canUsedItems.length - 1) {
				itemIndex = (byte) (canUsedItems.length - 1);
			}
		} else {
			itemIndex = 0;
		}
	}
	
	public void close() {
		visible = false;
		
		// Each role's per-battle choices and offsets are reset before the array is dropped, so
		// every entry must be non-null.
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
	
	public void paint(Graphics g){
		try {

		
			if (state == 0) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else {
				if (visible) {
					final byte interTime = 2;
					// Timers, the shake toggle and the continue counter advance on every second
					// thread step only.
					if (SceneCanvas.self.threadStep % interTime == 0) {
						turnTimer();
						this.fingerShock();
					}
					// 给整个战斗场景背景
					if (isCrit) {
						// The screen flashes red only on animation steps listed in damageFlash.
						// The red fill replaces the background on those steps.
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
					if ((battleState == 1) ) {
						// The bar starts at y -9, so its top border sits above the screen. Its
						// visible height is one font row plus msgBy and offH.
						SystemPan.drawBG1(g, 0, -9, SceneCanvas.self.width, Tools.FONT_ROW_SPACE + msgBy + offH+9, false);
						SystemPan.drawFrame1(g,0, -9, SceneCanvas.self.width,Tools.FONT_ROW_SPACE + msgBy + offH+9);
					}
					// During an enemy attack, enemies are drawn on top of the player sprites. In
					// every other state the players are drawn last.
					if(battleState == 3){
						this.drawPlayerBody(g);
						this.drawEnemy(g);
					}else{
						this.drawEnemy(g);
						this.drawPlayerBody(g);
					}
					
					boolean isPhaseDone1 = true;
					boolean isPhaseDone2 = true;
					boolean isPhaseDone3 = true;
					if (this.phaseEffectShow != null) {
						// Once the animation passes step phaseEffectShow[2], the skill's damage is
						// applied. Numbers are drawn on every frame, and the second number phase
						// is drawn before the first.
						if (attackStep > this.phaseEffectShow[2]) {
							this.skillEffeDamage();
						}
						drawSkillEffect(g);
						isPhaseDone2 = this.drawNumEffect2(g);
						isPhaseDone1 = this.drawNumEffect1(g);
					}
					// A killed enemy only starts to fade once both damage-number phases report
					// done. phaseDone becomes true only when all three phases are finished.
					if (isPhaseDone1 && isPhaseDone2) {
						isPhaseDone3 = this.drawDeadEnemyDisappearAni(g); // 杀死的怪物，必须等伤害数字和效果都显示完之后消失
					}
					if (isPhaseDone1 && isPhaseDone2 && isPhaseDone3) {
						this.phaseDone = true;
					} else {
						this.phaseDone = false;
					}
					
					if (battleState == 6) {	//攻击结束，继续显示血值变化
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;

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
							if (SceneCanvas.self.threadStep % interTime == 0) {
								continueEffectShowTime++;
							}
							// 15 counts at one per two thread steps holds the screen for about 30
							// thread steps before the next turn starts.
							if (continueEffectShowTime >= 15) {
								this.numEffect = null;
								this.continueEffectShowTime = 0;
								this.continueEffectType = 0;
								this.newTurn();
							}
						}
					} else if ((battleState == 1)) {//画战斗信息
						this.drawBattleInfo(g);
					} else if ((battleState == 4)) {
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;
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
						this.drawBigFaceIndex = roleIndex;
						drawPlayerAttack(g);
					} else if (battleState == 3) {	//敌人攻击中
						drawInfoBack(g);
						drawRoleInfo(g);
						this.drawBigFaceIndex = 0;
						drawEnemyAttack(g);
					}
					if (critSplash) {// 闪红时画“暴击”两个字
						Tools.drawFontWithShadow(g, "暴 击", SceneCanvas.self.width/2, SceneCanvas.self.height/2 - Tools.FONT_ROW_SPACE, hpfontColor, hpboardColor, Graphics.HCENTER | Graphics.TOP);
					}

					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void drawMenu(Graphics g){
		int menuX = SceneCanvas.self.width/2;
		int menuY = SceneCanvas.self.height - this.stateBgHeight + 12;
		this.menuBackAni.setPosition(menuX, menuY);
		// Each menu entry has 4 frames in bmenu2.av, so menuIndex 2 plays the animation towards
		// frame 8.
		this.playToFrame = (byte)(this.menuIndex * 4);
		this.menuBackAni.paint(g);
		this.menuBackAni.playTo(playToFrame, playDir);
		// The rotating highlight is drawn only once the menu animation has reached its target
		// frame.
		if(this.menuBackAni.getFrame() == this.playToFrame && this.isInterimOver == false){
			this.isInterimOver = true;
		}
		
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
		// playerNextAct selects the script source: 0 is a normal attack, 1 is the chosen skill and
		// 2 is an item. The item case indexes canUsedItems, so that array must be non-null.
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
		String actEffect = Tools.getStrProperty(bodyScript, "actEffect");
		if (actEffect != null && actEffect.toLowerCase().endsWith(".av")) {
			this.battleEffectAni = new Animate();
			if (this.roles[this.roleIndex].playerNextAct == 1) {
				short skillNumberIndex = Skill.getSkNumberIndex(this.roles[this.roleIndex].battleRealSkill[this.roles[this.roleIndex].choosedSkill].number);
				if (skillNumberIndex >= 0) {
					// For a player skill, direction 1 plays the effect unmirrored and any other
					// value mirrors it. For enemy skills the rule is reversed: only direction 2
					// mirrors.
					if (Skill.skDirArr[skillNumberIndex] == 1) {
						this.battleEffectAni.hMirror = false;
					} else {
						this.battleEffectAni.hMirror = true;
					}
				}
			}
			// A bare file name is loaded from /skill/ with its images in /skill/pics. A path keeps
			// its folder, so "/fx/a.av" takes its images from "/fx/pics".
			if (actEffect != null && actEffect.indexOf("/") < 0) {
				this.battleEffectAni.readFile("/skill/" + actEffect, "/skill/pics", 0);
			} else {
				String memuPath = actEffect.substring(0, actEffect.lastIndexOf('/') + 1);
				this.battleEffectAni.readFile(actEffect, memuPath + "pics", 0);
			}
		}
		
		//效果时间信息
		if(bodyScript!=null){
			actStep = Tools.getByteLineArrEx2(bodyScript, "actStep:", "actStepEnd", "=");
			effectStep = Tools.getByteLineArrEx2(bodyScript, "effectStep:", "effectStepEnd", "=");
			this.damageFlash = Tools.getByteArrProperty(bodyScript, "damageFlash");
			
			this.phaseEffectShow = Tools.getByteArrProperty(bodyScript, "moveBloodDisappear");
			if(this.phaseEffectShow != null){//说明有数值动画
				// phaseEffectShow needs at least four entries. The step limit is its fourth entry
				// plus 6 (20 gives 26), stored as a byte, so that entry must stay at or below 121.
				this.maxStep = (byte)(this.phaseEffectShow[3] + 6);
			}
		}
	}

	
	/**
	 * 加载敌方攻击的脚本和动画
	 */
	private void loadEnemyResource() {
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
		// The enemy action file is read once and then reused for later enemy turns.
		if(this.enmeyStepFile == null){
			this.enmeyStepFile = Tools.readUTFFile("/bin/enemyAct.txt");
		}
		byte stepIndex =-1;
		if (this.enemyNextAct == 0) {
			bodyScript1 = Enemy.enAtkScript;
			if(this.enmeyStepFile != null){
				short[][] enemyAtkList = Tools.getShortLineArrEx2(this.enmeyStepFile, "atkList:", "atkListEnd", "=");				
				for (byte i = 0; enemyAtkList != null && i < enemyAtkList.length; i++) {
					// Row i of atkList names the enemy ids that use attack block i+1, so a match
					// in row 0 reads atkStep1 and attack1. An enemy with no match uses atkStep1
					// and keeps Enemy.enAtkScript as its body.
					if(Tools.intArrContain(enemyAtkList[i], this.enemySprite[this.enemyIndex].id)){
						stepIndex =i;
						break;
					}
				}		
				if(stepIndex>=0){
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile,"atkStep"+(stepIndex + 1) + ":","atkStep"+(stepIndex + 1)+"End" , "=");
					bodyScript1 = Tools.getSubString(this.enmeyStepFile,"attack"+(stepIndex + 1) +":", "attack"+(stepIndex + 1) + "End");
				}else{
					this.enemyStep = Tools.getByteLineArrEx2(this.enmeyStepFile, "atkStep1:","atkStep1End", "=");
				}
			}
		} else if (this.enemyNextAct == 1) {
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
				// Skill step tables follow the same row-to-block rule, with skStep1 as the
				// fallback. The skill body itself always comes from the skill's own file.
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
			if (this.enemyNextAct == 0) {
				// Normal enemy attacks are never mirrored.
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
			// The enemy effect is centred on the role being hit, 8 px above its battle position.
			this.battleEffectAni.xPosition = this.roles[this.beatRoleIndex].bxPosition;
			this.battleEffectAni.yPosition = (short)(this.roles[this.beatRoleIndex].byPosition - 8);
		}
		//效果时间信息
		this.effectStep = Tools.getByteLineArrEx2(bodyScript1, "effectStep:", "effectStepEnd", "=");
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
			this.hitHpNum = Pool.getImageFromPool("/battle/hpNum1.png", 0);
			// Each digit strip holds 12 equal cells, so a 120 px wide image gives 10 px per glyph.
			// The result is kept in a byte, so a cell must be 127 px or narrower.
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
		MyTools.loadNumberImg(2);
		MyTools.loadNumberImg(3);
		MyTools.loadNumberImg(4);
	}
	
	private boolean revive() {
		boolean isLive = false;
		short relivePercent = 0;
		for (byte i = 0; i < this.roles.length; i++) {
			// A negative HP value is clamped to 0 before the revive roll.
			if (this.roles[i].statusData[3] <= 0) {
				this.roles[i].statusData[3] = 0;
				relivePercent = Artifacts.getArRelive(this.roles[i].id);

				if (relivePercent > 0) {
					// The roll falls between 0 and 99. With a relive percent of 30, rolls 0
					// through 30 bring the role back with full HP and MP.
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
}
