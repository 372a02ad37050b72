/*
 * Represents one map character, drawn from a single image (type 0, with a fixed foot box) or from
 * an Animate (type 1), and handles its painting, stepping, collision probing, scripted walks,
 * timed wandering, enemy chasing, henchman following and the lead role's random-encounter
 * countdown. Each tick the caller drives commandWalk, autoMove, enemyAI or henchmanAI; these turn
 * the sprite and call move(). move() tests a box stretched one step ahead through
 * checkBoxCollision and findRoad, shifts the position and, for the lead team role, pushes the new
 * spot onto the followCoord trail. The same object holds battle data, and the getShowTotal and
 * getBattleTotal pairs add up statusData, skills, artifacts, equipment, suits and SmsPan
 * purchases, with most battle versions also adding temporary offsets. State is shared through
 * GameData, Game statics and SceneCanvas.self.game, and initFollowCoord must run before
 * updateFollowCoord, because updateFollowCoord reads the existing trail.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The type, ani, roleImg, position, currentDirect, visible, inSky and id members used below come
 * from MyLayer; type 0 means roleImg plus block is used, and type 1 means ani (or battleani) is
 * used.
 */
public final class MySprite extends MyLayer {

	/**
	 * Values 0-3 are moving facings and 4-7 the matching standing facings, so a standing facing is
	 * its moving facing plus 4; standTremble relies on this through actID % 4 + 4.
	 */
	static final byte DIR_DOWN = 0;
	static final byte DIR_UP = 1;
	static final byte DIR_LEFT = 2;
	static final byte DIR_RIGHT = 3;
	static final byte DIR_STAND_DOWN = 4;
	static final byte DIR_STAND_UP = 5;
	static final byte DIR_STAND_LEFT = 6;
	static final byte DIR_STAND_RIGHT = 7;
	
	/**
	 * spriteType takes one of these values, and move(), startAutoMove and the animation step
	 * branch on it to decide how a blocked sprite reacts.
	 */
	static final byte SPTYPE_MAINROLE = 1;
	static final byte SPTYPE_NPC = 2;
	static final byte SPTYPE_ENEMYBOSS = 3;
	static final byte SPTYPE_henchman = 4;
	
	static final byte general_SPEED = 5;
	static final byte world_SPEED = 3;
	static final byte general_FLY_SPEED = 6;
	static final byte world_FLY_SPEED = 4;
	
	/**扩展状态数量*/
	static byte statusLen = 31;
	/**升级获得属性数据量*/
	static byte lvUpAddDataLen = 13;
	
	/**
	 * Indices into statusData; 0 through 30 make 31 slots, matching statusLen, and the getBase*
	 * methods read both the raw slot and its ADD counterpart.
	 */
	static final byte STATUS_LV = 0;
	static final byte STATUS_EXP = 1;
	static final byte STATUS_NEXTEXP = 2;
	static final byte STATUS_HP = 3;
	static final byte STATUS_HPMAX = 4;
	static final byte STATUS_MP = 5;
	static final byte STATUS_MPMAX =6;
	static final byte STATUS_ATTACK = 7;
	static final byte STATUS_DEFENCE = 8;
	static final byte STATUS_SPEED = 9;
	static final byte STATUS_DODGE = 10;
	static final byte STATUS_ADDATTACK = 11;
	static final byte STATUS_ADDDEFENCE = 12;
	static final byte STATUS_ADDHPMAX = 13;
	static final byte STATUS_ADDMPMAX = 14;
	static final byte STATUS_ADDSPEED = 15;
	static final byte STATUS_ADDDODGE = 16;
	static final byte STATUS_FRIENDSHIP = 17;
	static final byte STATUS_GOODNESS = 18;
	static final byte STATUS_PR1 = 19;
	static final byte STATUS_PR2 = 20;
	static final byte STATUS_PR3 = 21;
	static final byte STATUS_PR4 = 22;
	static final byte STATUS_ADD_PR1 = 23;
	static final byte STATUS_ADD_PR2 = 24;
	static final byte STATUS_ADD_PR3 = 25;
	static final byte STATUS_ADD_PR4 = 26;
	static final byte STATUS_latent = 27;
	static final byte STATUS_knack = 28;
	static final byte STATUS_Crit = 29;
	static final byte STATUS_ADD_Crit = 30;
	
	/**
	 * 升级时属性加成
	 */
	static final byte lvUpAddHp = 0;		//生命
	/**
	 * Indices into lvUpAddData, 0 through 12, which is 13 entries as in lvUpAddDataLen; PR_NAME
	 * lists 13 names in this same order.
	 */
	static final byte lvUpAddMp = 1;		//法力
	static final byte lvUpAddAtk = 2;	//攻击
	static final byte lvUpAddDef = 3;	//防御
	static final byte lvUpAddSpeed = 4;	//速度
	static final byte lvUpAddDodge = 5;	//闪避
	static final byte lvUpAddCrit = 6;	//暴击
	static final byte lvUpAddPr1 = 7;	//力量
	static final byte lvUpAddPr2 = 8;	//资质
	static final byte lvUpAddPr3 = 9;	//体力
	static final byte lvUpAddPr4 = 10;	//内功
	static final byte lvUpAddLatent = 11;	//潜能点
	static final byte lvUpAddKnack = 12;	//技能点
	
	/**主属性影响副属性的系数*/
	static final byte pr1ToAtk 		= 2;			//一点力量影响的攻击
	/**
	 * pr1ToAtk, pr2ToDef, pr2ToSpeed, pr3ToHp and pr4ToMp are multipliers, but getBaseDodge and
	 * getBaseCrit divide by pr2ToDodge and pr4ToCrit; with a PR2 total of 10 that gives +40
	 * defence, +10 speed and +5 dodge.
	 */
	static final byte pr2ToDef 		= 4;			//一点资质影响的防御
	static final byte pr2ToSpeed 		= 1;		//一点资质影响的速度
	static final byte pr2ToDodge 	= 2;			//一点资质影响的闪避
	static final byte pr3ToHp 		= 8;			//一点体力影响的生命
	static final byte pr4ToMp 		= 10;		//一点内功影响的法力
	static final byte pr4ToCrit 		= 2;			//一点内功影响的暴击
	
	/**属性名称*/
	static final String[] PR_NAME = {"生命","法力","攻击","防御","速度","闪避","暴击",
																"力量","资质","体力","内功","修为","技能点"};
	
	/**索引：属性名称前面引用到key库的索引初值，第二位：前面引用到key库的次数*/
	static final short[][] PR_NAME_FONE_LIB_INDEX = {{26, 27},  	//生命
																									{2, 5}, 			//法力
																									{1, 16},		//攻击
																									{3, 4},  		//防御
																									{28, 29}, 	//速度
																									{13, 14}, 	//闪避
																									{15, 16},		//暴击
																									{5, 6},  		//力量
																									{7, 8},  		//资质
																									{9, 5}, 		//体力
																									{11, 12},  	//内功
																									{1, 2},  	//修为
																									{35, 36 ,37}};//技能点;
	static byte STAND 	= 0;
	static byte HURT 	= 1;
	static byte DEATH 	= 2;
	static byte ACT 		= 3;
	static byte USE_ITEM = 4;
	static byte SKILL 	= 5;
	static byte ATTACKED = 6;
	static byte WIN 		= 7;
	/**act*/
	static byte ACT_WALK = 0;
	/**
	 * actState values used by enemyAI and henchmanAI: WALK wanders, RUN chases, Battle is set once
	 * a fight is triggered, and appear is turned into WALK on the next enemyAI call.
	 */
	static byte ACT_RUN = 1;
	static byte ACT_Battle = 2;
	static byte ACT_DIE = 3;
	static byte ACT_appear = 4;
	
	/** 动画 */
	boolean autoPlay;// 是否是自主播放状态
	byte actState;// 动画状态
	String battleAniPath;
	short battleWidth, battleHeight;
	/**
	 * Compared against the SPTYPE_ constants, not against the 1-3 listed in the trailing comment
	 * alone; value 4 is the henchman type.
	 */
	byte spriteType;// 角色动画类型，1：主角2：NPC 3：敌

	/** 精灵移动 */
	boolean canMove;// 可以移动
	/**
	 * Set by walkTo and cleared by commandWalk on arrival; while it is true, move() skips the map
	 * collision test entirely, so a scripted walk passes through blocks.
	 */
	boolean inCommandWalk;
	boolean autoMoving;// 自由自动移动
	boolean canCrossBlock;// 不受地图阻挡限制
	boolean canFly;// 是否可飞行
	boolean canCrossEvent;// 可穿越事件
	byte prevDirect = -1;
	byte[] autoPlayData = { 1, 0 };// 自动播放参数，交替显示状态
	/**
	 * Target of the current scripted walk; commandWalk treats an axis as reached once it is within
	 * one speed step of it.
	 */
	private short walkToX, walkToY;
	/**
	 * Facing applied on arrival; anything outside 0-3 leaves the last walking facing in place.
	 */
	private byte walkToDir;
	/**
	 * When false, commandWalk does not turn the sprite, and move() still steps along
	 * currentDirect, so the sprite keeps going the way it faces; arrival sets it back to true.
	 */
	boolean autoChangeDir = true;
	/**
	 * Pixels moved per step; walkTo overwrites it, and the new value stays after the walk ends.
	 */
	byte speed = 5;
	boolean inEvent;//精灵是否处于某事件中

	short[] srcPos;
	/**
	 * When true, commandWalk closes the horizontal gap before the vertical one; when false, the
	 * vertical one first.
	 */
	boolean firstX = true;// 优先考虑横向
	/**
	 * Laid out as x, y, width, height; updateSize copies the last two into width and height.
	 */
	private short[] maxSize;// 当前最大显示区域边界
	
	/**
	 * -1 means not armed; the first eligible step sets it to 45..89, later steps count it down,
	 * and at zero or below it returns to -1 and an encounter area check runs.
	 */
	private int enemyCounter = -1;						//遇敌计数

	/**
	 * Zero means autoMove's walk phase has not started; autoMove walks for walkTime ms (3000),
	 * stands for stopTime ms (500), then picks a new direction and starts the next walk phase.
	 */
	private long startTime;		//开始移动控制时间 
	/**多久后移动一次*/
	private long walkTime = 3000;		//走动时间
	/**之间间隔*/
	private long stopTime = 500;			//停止移动时间
	/**
	 * Start of autoMove's standing pause; reset to 0 when the pause ends so the next pause
	 * restamps it.
	 */
	private long stopStartTimeTime;		//停止控制间隔
	private long noVisibleTime;
	/**
	 * Directions still allowed for the next random pick; move() removes a blocked facing from it,
	 * and autoMove and enemyAI refill it with all four after each pick.
	 */
	private byte[] autoMoveDirArr = new byte[]{0, 1, 2, 3};	//自动移动随机方向数组 
	/**
	 * Foot box of an image sprite relative to its position, in groups of x, y, width, height;
	 * getBlock adds the position to the first two.
	 */
	private short[] block;
		/**副属性加成*/
	byte goAround_hpOff;				//环绕宝珠生命偏移值
	byte goAround_mpOff;				//环绕法力偏移值
	byte goAround_attOff;				//环绕攻击偏移值
	byte goAround_defOff;				//环绕防御偏移值
	byte goAround_dodgeOff;				//环绕闪避偏移值
	byte goAround_stop_act;				//环绕停止战斗内功效果需要次数	
	String face;
	Image faceImg;

	/**特殊用途*/
	byte[] targetIndex;				//新手副本敌人和npc目标数组 
	/**
	 * When false, every getBase* method returns 0, so totals come only from artifacts, equipment,
	 * suits and purchases.
	 */
	boolean battleRole;				//当前是否战斗角色
	/**
	 * Added to the base value only by the getBattleTotal* methods, never by the getShowTotal*
	 * ones.
	 */
	short hpOff_temporary;			//临时生命偏移值
	short mpOff_temporary;			//临时法力偏移值
	short attOff_temporary;			//临时攻击偏移值
	short defOff_temporary;			//临时防御偏移值
	short dodgeOff_temporary;			//临时闪避偏移值
	boolean dodgeSuccess;			//闪避成功
	byte playerNextAct;
	/**基础战斗属性*/
	int[] statusData;				//线性属性
	/**蓝印属性增加点数*/
	int[] lvUpAddData;			//用过蓝印获得属性加成
	String attackStr;				//攻击描述
	/**
	 * Box x, y, width, height; checkBoxCollision rejects any step leaving it, enemyAI uses it as
	 * the chase zone and clamp, and henchmanAI resets it around the lead role.
	 */
	short[] range;					//敌人移动范围
	/**
	 * Last known lead-role position while chasing; cleared when the chase stops.
	 */
	private short[] objPos;			//追击目标坐标
	int hpLast;
	int mpLast;
	Equip[] equip;					//装备
	/**
	 * Overwritten as a side effect by each total getter through Equip.getSuit(equip).
	 */
	short[][][] suitEquip;			//套装
	Skill[] skill;					//技能
	Skill[] battleRealSkill;		//战斗用Skill
	short choosedSkill;				//当前选择的技能
	short choosedItem;				//当前选中物品的索引值
	Enemy enemy;
	/**
	 * Number of times actPlay runs the current act before it reports completion.
	 */
	int actPlayCount;				//动画自播放次数
	/**
	 * Added only when painting, so the offsets shift the drawing but not getBlock's collision box.
	 */
	short xoff;						//绘制偏移
	short yoff;
	/**
	 * When set, paint, paintBlock and getBlock use this animation at bxPosition/byPosition instead
	 * of ani.
	 */
	Animate battleani;
	short[] enemyNums;
	short[] enemyRnd;

	/**
	 * Cleared by actPlay when the last loop of the act finishes.
	 */
	boolean inActPlaying;

	String smallBodyPath;
	short bxPosition, byPosition;
	
	/**跟随坐标数组**/
	short[][] followCoord;
	/**如果当前精灵为角色，在显示角色的时候，显示任务图标*/
	Animate taskSignAni;
	
	/** 水中倒影用的半透明图片 **/
	private Image alphaRoleImg;

	/** 构造 */
	public MySprite(Animate ani) {
		// Animation sprite: width and height come from the animation's maximum frame size through
		// updateSize.
		type = 1;		//动画
		this.ani = ani;
		updateSize();
	}

	/**
	 * Image sprite whose collision box is an 8-pixel strip as wide as the image, centred on x and
	 * ending at y; a 32-wide image at (100, 200) collides over (84, 192, 32, 8). block must be
	 * built before updateSize, and roleImg must be non-null here.
	 */
	public MySprite(Image img, String path) {
		imgPath = path;
		type = 0;		//图片
		roleImg = img;
		block = new short[] { (short) (-roleImg.getWidth() / 2), -8,
				(short) roleImg.getWidth(), 8 };
		updateSize();
	}

	/** 处理自身尺寸等 */
	public void updateSize() {
		// An image sprite's box starts at 0,0 with the image size; an animation sprite with a null
		// ani keeps its previous maxSize, and width and height stay unchanged while maxSize is
		// null.
		if (type == 0) {
			maxSize = new short[] { 0, 0, (short) roleImg.getWidth(),
					(short) roleImg.getHeight() };
		} else if (type == 1 && ani != null) {
			maxSize = ani.getMaxSize();
		}
		if (maxSize != null) {
			width = maxSize[2];
			height = maxSize[3];
		}
	}

	/**
	 * Draws nothing unless visible; image and animation sprites may first draw a water reflection,
	 * and a task sign drawn afterwards sits above the sprite.
	 */
	@Override
	public void paint(Graphics g) {
		if (visible) {
			if (type == 0) {
				if (roleImg != null) {		
					/** 水中镜像 **/
					if(Config.cutAvImg == 0){
						// Reflections are skipped while the lead role is in the sky; the map's
						// block array 2 is read as water areas in flat x, y, width, height groups.
						if(Config.useWaterMirror && !GameData.teamRoles[GameData.firstRoleIndex].inSky) {
							short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
							if(mapWaterArea != null) {
								// The sprite box is flipped down across its baseline: y becomes
								// -(y + h), so maxSize {-16, -40, 32, 40} gives a mirror box from
								// 0 to 40 below the feet.
								short[] vMirrorSize = new short[4];
								vMirrorSize[0] = maxSize[0];
								vMirrorSize[1] = (short)-(maxSize[1] + maxSize[3]);
								vMirrorSize[2] = maxSize[2];
								vMirrorSize[3] = maxSize[3];
								// Stopping at length - 3 skips a trailing partial group; every
								// overlapping water area draws its own reflection, clipped to that
								// area.
								for (int i = 0; i < mapWaterArea.length - 3; i+=4) {
									if(Tools.checkBoxInter(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3],
											xPosition + xoff + vMirrorSize[0], yPosition + yoff + vMirrorSize[1], vMirrorSize[2], vMirrorSize[3])) {
										// The caller's clip is saved here and restored after the
										// reflection, so later drawing is not confined to the
										// water area.
										int clipX = g.getClipX();
										int clipY = g.getClipY();
										int clipWidth = g.getClipWidth();
										int clipHeight = g.getClipHeight();
										g.setClip(mapWaterArea[i], mapWaterArea[i + 1],
													mapWaterArea[i + 2], mapWaterArea[i + 3]);
										if(Config.useAlphaMirror) {
											// The half-transparent copy is built once and cached
											// in alphaRoleImg, so later changes to roleImg are not
											// reflected in it.
											if(alphaRoleImg == null) {
												int[] rgbData = new int[roleImg.getWidth() * roleImg.getHeight()];
												roleImg.getRGB(rgbData, 0, roleImg.getWidth(), 0, 0,
																	roleImg.getWidth(), roleImg.getHeight());
												for (int j = 0; j < rgbData.length; j++) {
													int alpha = (rgbData[j] & 0xff000000) >> 24 & 0xff;
													int color = rgbData[j] & 0xffffff;
													// Alpha is halved while the colour bits are kept,
													// e.g. 255 becomes 255 * 50 / 100 = 127.
													rgbData[j] = (alpha * 50/100 << 24) + color;
												}
												alphaRoleImg = Image.createRGBImage(rgbData, roleImg.getWidth(), roleImg.getHeight(), true);
											}
											// TRANS_MIRROR_ROT180 flips the image vertically, and
											// the TOP|HCENTER anchor at the sprite position hangs
											// the flipped copy below the feet.
											g.drawRegion(alphaRoleImg, 0, 0, alphaRoleImg.getWidth(), alphaRoleImg.getHeight(), 
													Sprite.TRANS_MIRROR_ROT180, xPosition + xoff, yPosition + yoff, Graphics.TOP|Graphics.HCENTER);
										}
										else {
											g.drawRegion(roleImg, 0, 0, roleImg.getWidth(), roleImg.getHeight(), 
													Sprite.TRANS_MIRROR_ROT180, xPosition + xoff, yPosition + yoff, Graphics.TOP|Graphics.HCENTER);
										}
										g.setClip(clipX, clipY, clipWidth, clipHeight);
									}
								}
							}
						}
					}
					// Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, so xPosition/yPosition mark
					// the bottom centre of the image.
					g.drawImage(roleImg, xPosition + xoff, yPosition + yoff, 33);
				}
			} else if (type == 1) {
				// The battle animation has no reflection and uses bxPosition/byPosition rather
				// than the map position.
				if (battleani != null) {
					battleani.xPosition = (short) (bxPosition + xoff);
					battleani.yPosition = (short) (byPosition + yoff);
					battleani.paint(g);
				} else if (ani != null) {
					// The position is set first because the water overlap test below reads
					// ani.xPosition and ani.yPosition.
					ani.setPosition(xPosition + xoff, yPosition + yoff);
					/** 水中镜像 **/
					if(Config.cutAvImg == 0){
						if(Config.useWaterMirror && !GameData.teamRoles[GameData.firstRoleIndex].inSky) {
							short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
							if(mapWaterArea != null) {
								short[] vMirrorSize = new short[4];
								vMirrorSize[0] = maxSize[0];
								vMirrorSize[1] = (short)-(maxSize[1] + maxSize[3]);
								vMirrorSize[2] = maxSize[2];
								vMirrorSize[3] = maxSize[3];
								for (int i = 0; i < mapWaterArea.length - 3; i+=4) {
									if(Tools.checkBoxInter(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3],
											ani.xPosition + vMirrorSize[0], ani.yPosition + vMirrorSize[1], vMirrorSize[2], vMirrorSize[3])){
										int clipX = g.getClipX();
										int clipY = g.getClipY();
										int clipWidth = g.getClipWidth();
										int clipHeight = g.getClipHeight();
										g.setClip(mapWaterArea[i], mapWaterArea[i + 1],
													mapWaterArea[i + 2], mapWaterArea[i + 3]);
										if(Config.useAlphaMirror) {
											// The water image set is created once; useWhichImg 1
											// selects it for the reflection and is reset to 0 so
											// the normal paint below uses the regular images.
											if(ani.av.imgInWater == null) {
												ani.av.createAlphaPics(60, 1);
											}
											ani.av.useWhichImg = 1;
										}
										ani.paint(g, false, true);
										ani.av.useWhichImg = 0;
										g.setClip(clipX, clipY, clipWidth, clipHeight);
									}
								}
							}
						}
					}
					ani.paint(g);
				}
			}
			// Placed at height above the sprite's position; every frameStep ticks it advances a
			// frame and swaps in Task.taskImg[frame % length], so the sign cycles through those
			// images.
			if(taskSignAni != null) {
				taskSignAni.setPosition(xPosition, yPosition - height);
				taskSignAni.paint(g);
				if(SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					taskSignAni.nextFrame(true);
					taskSignAni.av.replaceImages(
						            new String[]{"renwu01.gf"},
						            new Image[]
						            {
										Task.taskImg[taskSignAni.getFrame() % Task.taskImg.length]
						            });
				}
			}
		}
	}

	/**
	 * Debug outline: collision boxes in red and, for animation sprites without a battle animation,
	 * the movement range in blue.
	 */
	@Override
	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		if (type == 1) {
			if (battleani != null) {
				battleani.paintBlock(g);
			} else if (ani != null) {
				ani.paintBlock(g);
				if (range != null) {
					g.setColor(0x0000ff);
					g.drawRect(range[0], range[1], range[2], range[3]);
				}
			}
		} else if (type == 0) {
			// Image boxes are relative, so the position is added before drawing each group of
			// four.
			for (int i = 0; block != null && i < block.length; i += 4) {
				g.drawRect(xPosition + block[i], yPosition + block[i + 1],
						block[i + 2], block[i + 3]);
			}
		}
	}

	/** 动画移动到下一帧 */
	public void nextFrame(boolean isCircle) {
		// Image sprites have no frames, so this does nothing for them.
		if (type == 1 && ani != null) {
			ani.nextFrame(isCircle);
		}
	}

	/** 动画移动到指定帧数 */
	public void setFrame(int idx) {
		// Does nothing for image sprites or when ani is null.
		if (type == 1 && ani != null) {
			ani.setFrame(idx);
		}
	}

	/** 取碰撞区域 */
	@Override
	public short[] getBlock(int mode) {
		// Returns an absolute box; for animations it first writes the sprite position into the
		// animation and reads frame 0's box for the given mode, so the animation's own position is
		// changed as a side effect. Any exception, a missing image or a missing animation gives
		// null.
		try {
		if (type == 0) {
			if (roleImg != null) {

				return new short[] { (short) (xPosition + block[0]),
						(short) (yPosition + block[1]), block[2], block[3] };
			}
		} else if (type == 1) {
			if (battleani != null) {

				battleani.xPosition = bxPosition;
				battleani.yPosition = byPosition;

				short[] blockByFrame = battleani.getBlockByFrame(0, mode);
				return blockByFrame;
			} else if (ani != null) {
				ani.xPosition = xPosition;
				ani.yPosition = yPosition;
				return ani.getBlockByFrame(0, mode);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 动作切换 */
	public void changeDirect(int dir) {
		// For animation sprites the direction value doubles as the act index passed to ani.setAct;
		// image sprites ignore the call and keep their facing.
		if (type == 1) {
			currentDirect = (byte) dir;
			if (ani != null) {
				ani.setAct(dir);
			}
		}
	}

	/** 执行移动 */
	public void commandWalk() {
		// Called each tick while a scripted walk is pending; an axis counts as reached within
		// speed pixels, e.g. speed 5 from x = 100 towards 90 steps once to 95 and then stops, 5
		// short.
		if (inCommandWalk) {
			if (firstX) {
				if (xPosition - speed > walkToX) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_LEFT);
					}
					move();
				} else if (xPosition + speed < walkToX) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_RIGHT);
					}
					move();
				} else if (yPosition - speed > walkToY) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_UP);
					}
					move();
				} else if (yPosition + speed < walkToY) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_DOWN);
					}
					move();
				} else {
					// Arrival resets the animation to frame 0 and applies the requested facing
					// before the event script continues.
					setFrame(0);
					inCommandWalk = false;
					if (walkToDir >= 0 && walkToDir <= 3) {
						changeDirect(walkToDir);
					}
					autoChangeDir = true;
					// The two axis-order branches report arrival with different second arguments,
					// 11 here and 12 below.
					SceneCanvas.self.game.eventManager.nextScript(2, 11);
				}
			} else {
				if (yPosition - speed > walkToY) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_UP);
					}
					move();
				} else if (yPosition + speed < walkToY) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_DOWN);
					}
					move();
				} else if (xPosition - speed > walkToX) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_LEFT);
					}
					move();
				} else if (xPosition + speed < walkToX) {
					if (autoChangeDir) {
						changeDirect(MySprite.DIR_RIGHT);
					}
					move();
				} else {
					setFrame(0);
					inCommandWalk = false;
					if (walkToDir >= 0 && walkToDir <= 3) {
						changeDirect(walkToDir);
					}
					autoChangeDir = true;
					SceneCanvas.self.game.eventManager.nextScript(2, 12);
				}
			}
		}
	}

	/** 精灵移动 */
	public void move() {
		// Only animation sprites move; image sprites return before any state changes.
		if (type != 1 || ani == null)
			return;
		
		// Syncs the animation to the sprite so getBlockByFrame returns the box at the current
		// position.
		ani.xPosition = xPosition;
		ani.yPosition = yPosition;
		
		
		boolean isMove = true;
		boolean drt = true;

		/**取地图碰撞区域**/
		short[] block = ani.getBlockByFrame(0, 0);
		if (!canCrossBlock) {

			// drt ends up true when the probed step is blocked; a scripted walk sets it false and
			// so always steps.
			if (!inCommandWalk) {
				// If the box already overlaps something, only a speed-thick strip just ahead is
				// tested, letting a stuck sprite walk out; e.g. box (10, 20, 16, 8) moving right
				// at speed 5 probes (26, 20, 5, 8).
				if (checkBoxCollision(block)) {
					if(block != null) {
						for (int i = 0; i < block.length; i+=4) {
							if (currentDirect == MySprite.DIR_UP) {
								block[1 + i] -= speed;
								block[3 + i] = speed;
							} else if (currentDirect == MySprite.DIR_DOWN) {
								block[1 + i] += block[3 + i];
								block[3 + i] = speed;
							} else if (currentDirect == MySprite.DIR_LEFT) {
								block[0 + i] -= speed;
								block[2 + i] = speed;
							} else if (currentDirect == MySprite.DIR_RIGHT) {
								block[0 + i] += block[2 + i];
								block[2 + i] = speed;
							}
						}
					}
					if (checkBoxCollision(block)) {
						drt = true;
					} else {
						drt = false;
					}
				} else {
					// Otherwise the box is stretched forward by one step, e.g. (10, 20, 16, 8)
					// moving right at speed 5 becomes (10, 20, 21, 8), so anything in the swept
					// area blocks.
					if(block != null) {
						for (int i = 0; i < block.length; i+=4) {
							if (currentDirect == MySprite.DIR_UP) {
								block[1 + i] -= speed;
								block[3 + i] += speed;
							} else if (currentDirect == MySprite.DIR_DOWN) {
								block[3 + i] += speed;
							} else if (currentDirect == MySprite.DIR_LEFT) {
								block[0 + i] -= speed;
								block[2 + i] += speed;
							} else if (currentDirect == MySprite.DIR_RIGHT) {
								block[2 + i] += speed;
							}
						}
					}
		
					if (checkBoxCollision(block)) {
						drt = true;
					} else {
						drt = false;
					}
				}
			} else {
				drt = false;
			}

			if (drt) {
				// A blocked main role tries to slide one step sideways as chosen by findRoad, but
				// only if the new position stays inside the ground bounds or an event is
				// auto-playing.
				if (spriteType == SPTYPE_MAINROLE) {
					short[] point = findRoad(block);
					if (point != null) {
						if(yPosition + speed * point[1] > 0 + block[3] && 
								yPosition + speed * point[1] < SceneCanvas.self.game.groundHeight && 
								xPosition + speed * point[0] > 0 + width / 2 && 
								xPosition + speed * point[0] < SceneCanvas.self.game.groundWidth - width / 2 || 
								SceneCanvas.self.game.eventManager.inEventAutoPlay) {
							if((speed * point[0] != 0 || speed * point[1] != 0)
									&& this == GameData.teamRoles[GameData.firstRoleIndex]) {
								// The trail is updated before the position changes, so it records
								// the spot the slide starts from.
								renewFollowCoord();
							}
							xPosition += speed * point[0];
							yPosition += speed * point[1];
							if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
								nextFrame(true);
							}
							// Returning here skips the normal step, the animation block and the
							// encounter countdown for this slide.
							return;
						}
					} else {
						isMove = false;
						standTremble();
						if(inCommandWalk) {
							inCommandWalk = false;
							SceneCanvas.self.game.eventManager.nextScript(6, 13);
							standTremble();
							return;
						}
					}
				} else if (spriteType == SPTYPE_NPC || spriteType == SPTYPE_henchman) {
					// A blocked NPC or henchman stands, and its facing is removed from
					// autoMoveDirArr so autoMove's next pick avoids it.
					isMove = false;
					standTremble();
					if (autoMoveDirArr != null) {
						autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
					}
				} else if (spriteType == SPTYPE_ENEMYBOSS) {
					// A blocked boss turns at once to a random other direction, then the direction
					// list is refilled with all four.
					isMove = false;
					if (autoMoveDirArr != null) {
						autoMoveDirArr = Tools.removeNumberFromByteArr(autoMoveDirArr, currentDirect);
						int r = Math.abs(SceneCanvas.ran.nextInt())
								% autoMoveDirArr.length;
						changeDirect(autoMoveDirArr[r]);
					}
					autoMoveDirArr = new byte[]{DIR_DOWN, DIR_UP, DIR_LEFT, DIR_RIGHT};
				}
			} else {
				isMove = true;
			}
		}
		/**不检测地图阻挡**/
		else { 
			// With canCrossBlock only the ground edges are checked, using a strip one step ahead;
			// a scripted walk ignores even those.
			if (block != null) {
				for (int i = 0; i < block.length; i+=4) {
					if (currentDirect == MySprite.DIR_UP) {
						block[1 + i] -= speed;
						block[3 + i] = speed;
					} else if (currentDirect == MySprite.DIR_DOWN) {
						block[1 + i] += block[3 + i];
						block[3 + i] = speed;
					} else if (currentDirect == MySprite.DIR_LEFT) {
						block[0 + i] -= speed;
						block[2 + i] = speed;
					} else if (currentDirect == MySprite.DIR_RIGHT) {
						block[0 + i] += block[2 + i];
						block[2 + i] = speed;
					}
				}
			}

			if (checkSide(block) && !inCommandWalk) {
				isMove = false;
			} else {
				isMove = true;
			}
		}
		// Standing facings (4-7) match no branch, so the position does not change for them.
		if (isMove) {
			if (currentDirect == MySprite.DIR_UP) {
				yPosition -= speed;
			} else if (currentDirect == MySprite.DIR_DOWN) {
				yPosition += speed;
			} else if (currentDirect == MySprite.DIR_LEFT) {
				xPosition -= speed;
			} else if (currentDirect == MySprite.DIR_RIGHT) {
				xPosition += speed;
			}
			/**记录移动轨迹**/
			if (this == GameData.teamRoles[GameData.firstRoleIndex]) {
				renewFollowCoord();
			}
		}

		/** 动画处理 */
		if (spriteType == SPTYPE_MAINROLE || spriteType == SPTYPE_NPC || spriteType == SPTYPE_henchman) {
			// Walking sprites animate only when they moved, every frameStep ticks; bosses below
			// animate even when blocked.
			if(isMove && SceneCanvas.self.threadStep % GameData.frameStep == 0) {
				nextFrame(true);
			}
		}else if (spriteType == SPTYPE_ENEMYBOSS) {
			if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
				nextFrame(true);
			}
		}

		/** 遇敌判断 */
		if(this == GameData.teamRoles[GameData.firstRoleIndex] &&
				!Config.debug && SceneCanvas.self.game.customFocusComplete &&
				!Config.freeScroll && !Game.inTaroma && !SceneCanvas.self.game.eventManager.inEventAutoPlay
				&& !SceneCanvas.self.showMeg){
			// Arming picks 45 plus a random 0..44, so an encounter check comes after 45 to 89
			// counted steps.
			if(enemyCounter == -1) {
				int rndEnemyCount = (Math.abs(SceneCanvas.ran.nextInt()) % 45);
				enemyCounter = rndEnemyCount + 45;
			}
			else {
				if(enemyCounter > 0) {
					// On the listed device models the counter drops by 3 per step, so encounters
					// come in about a third of the steps.
					if (Config.model.equals("N7610") ||
							Config.model.equals("X800") ||
							Config.model.equals("D608") || 
							Config.model.equals("E398") ||
							Config.model.equals("L6") ||
							Config.model.equals("L7") ||
							Config.model.equals("K1") || 
							Config.model.equals("N6230i") || 
							Config.model.equals("N5500")){		//这些机型每步减3
						enemyCounter -= 3;
					}
					else {
						enemyCounter --;
					}
				}
				else {
					// The counter goes back to -1 so the next step re-arms it whether or not a
					// battle starts.
					enemyCounter = -1;
					//有敌人区域才能遇敌
					if(SceneCanvas.self.game.state == Game.STATE_GAMEING && !SceneCanvas.self.game.eventManager.inEventAutoPlay &&
							!inCommandWalk) {
						boolean isBattle = false;
						// Tests teamRoles[0]'s box against each enemy area; the first overlapping
						// area's index is stored for gotoBattle to use.
						for (byte i = 0; SceneCanvas.self.game.sceneEnemyArea != null && 
								i < SceneCanvas.self.game.sceneEnemyArea.length; i++) {
							if(SceneCanvas.self.game.sceneEnemyArea[i] != null) {
								if(Tools.checkBoxInter(SceneCanvas.self.game.sceneEnemyArea[i],
										GameData.teamRoles[0].getBlock(1))) {
									SceneCanvas.self.game.sceneEnemyAreaIndex = i;
									isBattle = true;
									break;
								}
							}
						}
						if(isBattle) {
							SceneCanvas.self.game.gotoBattle();
						}
					}
				}
			}
		}
	}

	/** 依次移动 */
	public void walkTo(int x, int y, int dir, byte speed) {
		// Only records the target and speed; commandWalk performs the motion on later ticks.
		walkToX = (short) x;
		walkToY = (short) y;
		walkToDir = (byte) dir;
		inCommandWalk = true;
		this.speed = speed;
	}

	/** 前向行走 */
	public void walkToFront(int s, byte speed) {
		// Walks s pixels ahead along the current facing and keeps that facing on arrival; a
		// standing facing starts no walk.
		if (currentDirect == MySprite.DIR_UP) {
			walkTo(xPosition, yPosition - s, currentDirect, speed);
		} else if (currentDirect == MySprite.DIR_DOWN) {
			walkTo(xPosition, yPosition + s, currentDirect, speed);
		} else if (currentDirect == MySprite.DIR_LEFT) {
			walkTo(xPosition - s, yPosition, currentDirect, speed);
		} else if (currentDirect == MySprite.DIR_RIGHT) {
			walkTo(xPosition + s, yPosition, currentDirect, speed);
		}
	}
	
	/**力量基础值(原始 + 异宝 + 技能)**/
	private int getBasePr1() {
		// Sums PR1 and ADD_PR1 from statusData plus each non-null skill's bonus, e.g. 10 + 2 + 3 =
		// 15; zero when the sprite is not a battle role.
		int basePr1 = 0;
		if(!battleRole) {
			basePr1 = 0;
		}
		else {
			basePr1 = 0;
			
			basePr1 += this.statusData[STATUS_PR1];
			basePr1 += this.statusData[STATUS_ADD_PR1];
			if(skill != null) {
				for (int i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						basePr1 += skill[i].getSkAddPr1();
					}
				}
			}
		}
		return basePr1;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalPr1() {
		// Adds artifacts held for this role id (isHave and matching roleId) and equipment bonuses;
		// the primary attributes get no suit or purchase bonus.
		int basePr1 = 0;
		int upAddPr1 = 0;
		
		basePr1 += getBasePr1();
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr1 += GameData.artifacts[i].addPr1;
			}
		}
		for (int i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr1 += equip[i].getEqAddPr1();
			}
		}
		
		return basePr1 + upAddPr1;
	}
	
	/**资质基础值(原始 + 异宝 + 技能)**/
	private int getBasePr2() {
		// Same shape as getBasePr1, using the PR2 slots and skill bonuses.
		int basePr2 = 0;
		if(!battleRole) {
			basePr2 = 0;
		}
		else {
			basePr2 = 0;
			basePr2 += this.statusData[STATUS_PR2];
			basePr2 += this.statusData[STATUS_ADD_PR2];
			if(skill != null) {
				for (int i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						basePr2 += skill[i].getSkAddPr2();
					}
				}
			}
		}
		return basePr2;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalPr2() {
		// Same as getShowTotalPr1 but with the PR2 artifact and equipment bonuses.
		int basePr2 = 0;
		int upAddPr2 = 0;
		basePr2 += getBasePr2();
		
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr2 += GameData.artifacts[i].addPr2;
			}
		}
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr2 += equip[i].getEqAddPr2();
			}
		}
		return basePr2 + upAddPr2;
	}
	
	/**体力基础值(原始 + 异宝 + 技能)**/
	private int getBasePr3() {
		// Same shape as getBasePr1, using the PR3 slots and skill bonuses.
		int basePr3 = 0;
		if(!battleRole) {
			basePr3 = 0;
		}
		else {
			basePr3 = 0;
			basePr3 += this.statusData[STATUS_PR3];
			basePr3 += this.statusData[STATUS_ADD_PR3];
			if(skill != null) {
				for (int i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						basePr3 += skill[i].getSkAddPr3();
					}
				}
			}
		}
		return basePr3;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalPr3() {
		// Same as getShowTotalPr1 but with the PR3 artifact and equipment bonuses.
		int basePr3 = 0;
		int upAddPr3 = 0;
		basePr3 += getBasePr3();
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr3 += GameData.artifacts[i].addPr3;
			}
		}
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr3 += equip[i].getEqAddPr3();
			}
		}
		return basePr3 + upAddPr3;
	}
	
	/**内功基础值(原始 + 异宝 + 技能)**/
	private int getBasePr4() {
		// Same shape as getBasePr1, using the PR4 slots and skill bonuses.
		int basePr4 = 0;
		if(!battleRole) {
			basePr4 = 0;
		}
		else {
			basePr4 = 0;
			basePr4 += this.statusData[STATUS_PR4];
			basePr4 += this.statusData[STATUS_ADD_PR4];
			if(skill != null) {
				for (int i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						basePr4 += skill[i].getSkAddPr4();
					}
				}
			}
		}
		return basePr4;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalPr4() {
		// Same as getShowTotalPr1 but with the PR4 artifact and equipment bonuses.
		int basePr4 = 0;
		int upAddPr4 = 0;
		basePr4 += getBasePr4();
		for (int i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr4 += GameData.artifacts[i].addPr4;
			}
		}
		
		for (int i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr4 += equip[i].getEqAddPr4();
			}
		}
		return basePr4 + upAddPr4;
	}
	
	/**攻击基础值(原始 + 异宝 + 技能)**/
	private int getBaseAtk() {
		// Attack = (PR1 + ADD_PR1) * pr1ToAtk + ATTACK + ADDATTACK + skill bonuses; e.g. PR1 10
		// and ADD_PR1 2 give 24, plus 30 and 5 gives 59.
		int baseAtk = 0;
		if(!battleRole) {
			baseAtk = 0;
		}
		else {
			baseAtk = 0;
			/**力量和资质系数不一样**/
			baseAtk += (this.statusData[STATUS_PR1] + this.statusData[STATUS_ADD_PR1]) * pr1ToAtk;	//力量影响
			baseAtk += this.statusData[STATUS_ATTACK];													//原来攻击
			baseAtk += this.statusData[STATUS_ADDATTACK];												//异宝增加属性
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseAtk += skill[i].getSkAddAtk();
					}
				}
			}
		}
		return baseAtk;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalAtk() {
		// Artifact addAtk values are summed as a percentage of the base only, with integer
		// division: base 59 at 20% adds 11. Equipment, suit stat 2 and each purchase row i with
		// buyFlyTimes >= i + 1 (column 2) add flat amounts.
		int baseAtk = 0;
		/**宝珠加成是在基础值上加成的**/
		int upArAtk = 0;
		int upEqAtk = 0;
		int upAtkPercent = 0;
		
		baseAtk += getBaseAtk();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAtkPercent += GameData.artifacts[i].addAtk;
			}
		}
		upArAtk += baseAtk * upAtkPercent / 100;
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upEqAtk += equip[i].getEqAddAtk();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		upEqAtk += Equip.suitAdd(suitEquip, (byte) 2, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					upArAtk += SmsPan.flyAddAtkDef[i][2];
				}
			}
		}
		return baseAtk + upArAtk + upEqAtk ;
	}
	
	/**战斗内攻击属性**/
	public int getBattleTotalAtk() {
		// Same as getShowTotalAtk, except attOff_temporary joins the base before the percentage,
		// so the artifact percentage also scales it; base 59 plus 10 at 20% adds 13.
		int baseAtk = 0;
		/**宝珠加成是在基础值上加成的**/
		int upArAtk = 0;
		int upEqAtk = 0;
		int upAtkPercent = 0;
		
		baseAtk += getBaseAtk();
		//临时&&百分比加成
		baseAtk += attOff_temporary;
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAtkPercent += GameData.artifacts[i].addAtk;
				
			}
		}
		upArAtk += baseAtk * upAtkPercent / 100;
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upEqAtk += equip[i].getEqAddAtk();
			}
		}
		
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		upEqAtk += Equip.suitAdd(suitEquip, (byte) 2, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					upArAtk += SmsPan.flyAddAtkDef[i][2];
				}
			}
		}
		return baseAtk + upArAtk + upEqAtk ;
	}
	
	/**防御基础值(原始 + 异宝 + 技能)**/
	private int getBaseDef() {
		// Defence = (PR2 + ADD_PR2) * pr2ToDef + DEFENCE + ADDDEFENCE + skill bonuses.
		int defAtk = 0;
		if(!battleRole) {
			defAtk = 0;
		}
		else {
			/**力量和资质系数不一样**/
			defAtk = 0;
			defAtk += (this.statusData[STATUS_PR2] + this.statusData[STATUS_ADD_PR2]) * pr2ToDef;	//资质影响
			defAtk += this.statusData[STATUS_DEFENCE];													//原来防御
			defAtk += this.statusData[STATUS_ADDDEFENCE];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						defAtk += skill[i].getSkAddDef();
					}
				}
			}
		}
		return defAtk;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalDef() {
		// Unlike attack, artifact addDef is a flat amount; suit stat 3 and purchase column 3 are
		// added the same way as for attack.
		int basePr2 = 0;
		int upAddPr2 = 0;
		basePr2 += getBaseDef();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr2 += GameData.artifacts[i].addDef;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr2 += equip[i].getEqAddDef();
			}
		}
		
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		upAddPr2 +=Equip.suitAdd(suitEquip, (byte) 3, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					upAddPr2 += SmsPan.flyAddAtkDef[i][3];
				}
			}
		}
		return basePr2 + upAddPr2;
	}
	
	/**防御属性**/
	public int getBattleTotalDef() {
		// Same as getShowTotalDef plus defOff_temporary; nothing here is a percentage, so the
		// offset adds one for one.
		int basePr2 = 0;
		int upAddPr2 = 0;
		basePr2 += getBaseDef();
		//临时&&百分比加成
		basePr2 += defOff_temporary;
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				upAddPr2 += GameData.artifacts[i].addDef;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				upAddPr2 += equip[i].getEqAddDef();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		upAddPr2 +=Equip.suitAdd(suitEquip, (byte) 3, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					upAddPr2 += SmsPan.flyAddAtkDef[i][3];
				}
			}
		}
		return basePr2 + upAddPr2;
	}
	
	/**HP上限基础值(原始 + 异宝 + 技能)**/
	private int getBaseHPMax() {
		// HP maximum = (PR3 + ADD_PR3) * pr3ToHp + HPMAX + ADDHPMAX + skill bonuses; PR3 5 gives
		// 40 from stamina alone.
		int baseHPMax = 0;
		if(!battleRole) {
			baseHPMax = 0;
		}
		else {
			baseHPMax = 0;
			baseHPMax += (this.statusData[STATUS_PR3] + this.statusData[STATUS_ADD_PR3]) * pr3ToHp;		//体力影响
			baseHPMax += this.statusData[STATUS_HPMAX];
			baseHPMax += this.statusData[STATUS_ADDHPMAX];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseHPMax += skill[i].getSkAddHP();
					}
				}
			}
		}
		return baseHPMax;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalHPMax() {
		// Adds artifact and equipment HP, suit stat 0 and purchase column 0.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseHPMax();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addHp;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddHp();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 0, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][0];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**HP上限属性**/
	public int getBattleTotalHPMax() {
		// Same as getShowTotalHPMax plus hpOff_temporary.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseHPMax();
		//临时&&百分比加成
		basePr += hpOff_temporary;
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addHp;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddHp();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 0, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][0];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**MP上限基础值(原始 + 异宝 + 技能)**/
	private int getBaseMPMax() {
		// MP maximum = (PR4 + ADD_PR4) * pr4ToMp + MPMAX + ADDMPMAX + skill bonuses.
		int baseMPMax = 0;
		if(!battleRole) {
			baseMPMax = 0;
		}
		else {
			baseMPMax = 0;
			baseMPMax += (this.statusData[STATUS_PR4] + this.statusData[STATUS_ADD_PR4]) * pr4ToMp;	//内功影响
			baseMPMax += this.statusData[STATUS_MPMAX];
			baseMPMax += this.statusData[STATUS_ADDMPMAX];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseMPMax += skill[i].getSkAddMP();
					}
				}
			}
		}
		return baseMPMax;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalMPMax() {
		// Adds artifact and equipment MP, suit stat 1 and purchase column 1.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseMPMax();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addMp;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddMp();
			}
		}
		
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 1, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][1];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**MP上限属性**/
	public int getBattleTotalMPMax() {
		// Same as getShowTotalMPMax plus mpOff_temporary.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseMPMax();
		//临时&&百分比加成
		basePr += mpOff_temporary;
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addMp;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddMp();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 1, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][1];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**速度基础值(原始 + 异宝 + 技能)**/
	private int getBaseSpeed() {
		// Speed = (PR2 + ADD_PR2) * pr2ToSpeed + SPEED + ADDSPEED + skill bonuses.
		int baseSpeed = 0;
		if(!battleRole) {
			baseSpeed = 0;
		}
		else {
			baseSpeed = 0;
			baseSpeed += (this.statusData[STATUS_PR2] + this.statusData[STATUS_ADD_PR2]) * pr2ToSpeed;
			baseSpeed += this.statusData[STATUS_SPEED];
			baseSpeed += this.statusData[STATUS_ADDSPEED];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseSpeed += skill[i].getSkAddSpeed();
					}
				}
			}
		}
		return baseSpeed;
	}
	
	/**返回显示给用户的属性值**/
	public int getShowTotalSpeed() {
		// Adds only artifact and equipment speed; no suit or purchase bonus is included here.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseSpeed();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addSpeed;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddSpeed();
			}
		}
		return basePr + addPr;
	}
	
	/**速度属性**/
	public int getBattleTotalSpeed() {
		// Unlike the shown value this adds suit stat 4, so battle speed can exceed the displayed
		// one; no temporary offset or purchase bonus applies.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseSpeed();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addSpeed;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddSpeed();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 4, null);
		
		return basePr + addPr;
	}
	
	/**闪避基础值(原始 + 异宝 + 技能)**/
	private int getBaseDodge() {
		// PR2 is divided here, with integer division, so a PR2 total of 7 adds 3 dodge.
		int baseDodge = 0;
		if(!battleRole) {
			baseDodge = 0;
		}
		else {
			baseDodge = 0;
			baseDodge += (this.statusData[STATUS_PR2] + this.statusData[STATUS_ADD_PR2]) / pr2ToDodge;
			baseDodge += this.statusData[STATUS_DODGE];
			baseDodge += this.statusData[STATUS_ADDDODGE];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseDodge += skill[i].getSkAddDodge();
					}
				}
			}
		}
		return baseDodge;
	}
	
	//返回显示给用户的属性值
	public int getShowTotalDodge() {
		// Adds artifact and equipment dodge, suit stat 5 and purchase column 4.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseDodge();
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addDodge;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddDodge();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 5, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][4];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**闪避属性**/
	public int getBattleTotalDodge() {
		// Same as getShowTotalDodge plus dodgeOff_temporary.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseDodge();
		//临时&&百分比加成
		basePr += dodgeOff_temporary;
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			if(GameData.artifacts[i] != null && GameData.artifacts[i].isHave && 
					GameData.artifacts[i].roleId == id) {
				addPr += GameData.artifacts[i].addDodge;
			}
		}
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddDodge();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 5, null);
		
		if(SmsPan.buyFlyTimes > 0) {
			for (byte i = 0; i < SmsPan.flyAddAtkDef.length; i++) {
				if(SmsPan.buyFlyTimes >= i + 1) {
					addPr += SmsPan.flyAddAtkDef[i][4];
				}
			}
		}
		return basePr + addPr;
	}
	
	/**暴击基础值(原始 + 异宝 + 技能)**/
	private int getBaseCrit() {
		// PR4 is divided by pr4ToCrit with integer division, so a PR4 total of 9 adds 4 crit.
		int baseCrit = 0;
		if(!battleRole) {
			baseCrit = 0;
		}
		else {
			baseCrit = 0;
			baseCrit += (this.statusData[STATUS_PR4] + this.statusData[STATUS_ADD_PR4]) / pr4ToCrit;
			baseCrit += this.statusData[STATUS_Crit];
			baseCrit += this.statusData[STATUS_ADD_Crit];
			if(skill != null) {
				for (byte i = 0; i < skill.length; i++) {
					if(skill[i] != null) {
						baseCrit += skill[i].getSkAddCrit();
					}
				}
			}
		}
		return baseCrit;
	}
	
	//返回显示给用户的属性值
	public int getShowTotalCrit() {
		// The artifact crit comes from Artifacts.getArAddCrit and is added to the base; suit stat
		// 6 is added, and there is no purchase bonus.
		int basePr = 0;
		int addPr = 0;
		basePr += getBaseCrit();
		basePr += Artifacts.getArAddCrit(id);
		
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddCrit();
			}
		}
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 6, null);
		
		return basePr + addPr;
	}
	
	/**暴击属性**/
	public int getBattleTotalCrit() {
		// Computes the same value as getShowTotalCrit; no temporary crit offset exists.
		int basePr = 0;
		int addPr = 0;
		
		basePr += getBaseCrit();
		basePr += Artifacts.getArAddCrit(id);
		for (byte i = 0; equip != null && i < equip.length; i++) {
			if(equip[i] != null) {
				addPr += equip[i].getEqAddCrit();
			}
		}
		
		/**套装对战斗数值的影响**/
		suitEquip = Equip.getSuit(equip);
		addPr +=Equip.suitAdd(suitEquip, (byte) 6, null);
		
		return basePr + addPr;
	}
	
	/** 整形数组碰撞 */
	public boolean checkBoxCollision(short[] box) {
		// Returns true as soon as any box group leaves the ground or the range; otherwise the
		// whole box is checked against map blocks and then other sprites. A null box counts as
		// free.
		if (box != null) {
			// 检查屏幕边界碰撞，0-0-width-height
			for (int k = 0; k < box.length; k += 4) {
				if (box[0 + k] < 0
						|| box[0 + k] + box[2 + k] > SceneCanvas.self.game.groundWidth
						|| box[1 + k] < 0
						|| box[1 + k] + box[3 + k] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
				if (range != null) {
					// 检测敌人移动范围碰撞
					if (box[0 + k] < range[0]
							|| box[0 + k] + box[2 + k] > range[0] + range[2]
							|| box[1 + k] < range[1]
							|| box[1 + k] + box[3 + k] > range[1] + range[3]) {
						return true;
					}
				}
			}

			// 检查地图块碰撞
			if (SceneCanvas.self.game.map.checkBlock(box)) {
				return true;
			}
			
			// 检查精灵碰撞
			if (SceneCanvas.self.game.spriteLayer != null) {
				// A wandering sprite passes itself to the sprite-layer check, while others pass
				// the team array instead.
				if (autoMoving) {
					if (SceneCanvas.self.game.spriteLayer.checkBlock(box, this, 1)) {
						return true;
					}
				} else {
					if (SceneCanvas.self.game.spriteLayer.checkBlock(box,
							GameData.teamRoles, 1)) {
						return true;
					}
				}
			}
			
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Checks only the ground edges, without the range, map blocks or other sprites; used when the
	 * sprite may cross blocks.
	 */
	private boolean checkSide(short[] box) {
		if (box != null) {
			// 检查屏幕边界碰撞，0-0-width-height
			for (int k = 0; k < box.length; k += 4) {
				if (box[0 + k] < 0
						|| box[0 + k] + box[2 + k] > SceneCanvas.self.game.groundWidth
						|| box[1 + k] < 0
						|| box[1 + k] + box[3 + k] > SceneCanvas.self.game.groundHeight) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/** 开始飞翔 */
	public void startFly(int x, int y, int dir) {
			// Flight always sets Game.inTaroma, which stops encounter counting, but the sprite
			// rises into the sky and ignores blocks only when buyFlyTimes is above 1.
			Game.inTaroma = true;
			if(SmsPan.buyFlyTimes > 1) {
				inSky = true;
				Game.inSky = true;
				canCrossBlock = true;
			}
			else {
				canCrossBlock = false;
			}
			canCrossEvent = false;
			SceneCanvas.self.game.changeBody(x, y, dir);
			
			// In the sky the sprite moves to the fly layer, and bosses on layer type 1 stop
			// checking collision so they cannot catch it.
			if(inSky) {
				if(SceneCanvas.self.game.spriteLayer != null) {
					SceneCanvas.self.game.spriteLayer.moveToFlyLayer(this);
				}
				for (short i = 0; SceneCanvas.self.game.spriteLayer != null && 
				SceneCanvas.self.game.spriteLayer.sprites != null &&
				i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
					
					if(SceneCanvas.self.game.spriteLayer.sprites[i] != null &&
							SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1 && 
							((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 
								SPTYPE_ENEMYBOSS) {
						SceneCanvas.self.game.spriteLayer.sprites[i].checkCollison = false;
					}
				}
			}
	}

	/** 结束飞翔 */
	public void endFly(int x, int y, int dir) {
			// Does nothing unless this sprite's id is in the team; landing re-enables block checks
			// and, if it was in the sky, returns it to the ground layer.
			short i = GameData.getRoleNumberIndex(id);
			if (i >= 0) {
				Game.inTaroma = false;
				canCrossBlock = false;
				canCrossEvent = false;
				SceneCanvas.self.game.changeBody(x, y, dir);
				
				if (inSky) {
					inSky = false;
					Game.inSky = false;
					if(SceneCanvas.self.game.spriteLayer != null) {
						SceneCanvas.self.game.spriteLayer.moveToGroundLayer(this);
					}
					for (short j = 0; SceneCanvas.self.game.spriteLayer != null && 
					SceneCanvas.self.game.spriteLayer.sprites != null &&
					j < SceneCanvas.self.game.spriteLayer.sprites.length; j++) {
						// Undoes startFly's change so bosses on layer type 1 collide again.
						if (SceneCanvas.self.game.spriteLayer.sprites[j] != null &&
								SceneCanvas.self.game.spriteLayer.sprites[j].layerType == 1
								&& ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[j])
										.spriteType == SPTYPE_ENEMYBOSS) {
							SceneCanvas.self.game.spriteLayer.sprites[j].checkCollison = true;
						}
					}
				}
			}
	}

	/** 队伍位置初始化 */
	public void initFollowCoord() {
		// The trail holds (roles - 1) * teamArrSpace + 1 entries of x, y, facing, seeded as a
		// straight line behind the leader; 3 roles, spacing 4 and speed 5 facing down from y = 100
		// give 9 entries from 100 down to 60.
		followCoord = null;
		GameData.updateTeamArrSpace(speed);
		followCoord = new short[(GameData.teamRoles.length - 1) * GameData.teamArrSpace + 1][3];
		followCoord[0][0] = xPosition;
		followCoord[0][1] = yPosition;
		followCoord[0][2] = currentDirect;
		for (byte i = 1; i < followCoord.length; i++) {
			followCoord[i][0] = followCoord[i - 1][0];
			followCoord[i][1] = followCoord[i - 1][1];
			followCoord[i][2] = followCoord[i - 1][2];
			if (currentDirect == DIR_UP || currentDirect == DIR_STAND_UP) {
				followCoord[i][1] = (short) (followCoord[i - 1][1] + speed);
			} else if (currentDirect == DIR_DOWN
					|| currentDirect == DIR_STAND_DOWN) {
				followCoord[i][1] = (short) (followCoord[i - 1][1] - speed);
			} else if (currentDirect == DIR_LEFT
					|| currentDirect == DIR_STAND_LEFT) {
				followCoord[i][0] = (short) (followCoord[i - 1][0] + speed);
			} else if (currentDirect == DIR_RIGHT
					|| currentDirect == DIR_STAND_RIGHT) {
				followCoord[i][0] = (short) (followCoord[i - 1][0] - speed);
			}
		}
	}

	
	/** 更新队伍位置 */
	public void updateFollowCoord() {
		// Rebuilds the trail at a length recomputed from the current speed and team size, keeping
		// only entry 0 of the old trail; followCoord must already exist.
		GameData.updateTeamArrSpace(speed);
		short[][] tmpFollowCoord = new short[(GameData.teamRoles.length - 1) * GameData.teamArrSpace + 1][3];
		
		tmpFollowCoord[0][0] = followCoord[0][0];
		tmpFollowCoord[0][1] = followCoord[0][1];
		tmpFollowCoord[0][2] = followCoord[0][2];
		for (byte i = 1; i < tmpFollowCoord.length; i++) {
			// Each entry starts from the current position and facing, then its facing-axis
			// coordinate is offset one step from the previous entry.
			tmpFollowCoord[i][0] = xPosition;
			tmpFollowCoord[i][1] = yPosition;
			tmpFollowCoord[i][2] = currentDirect;
			if (currentDirect == DIR_UP || currentDirect == DIR_STAND_UP) {
				tmpFollowCoord[i][1] = (short) (tmpFollowCoord[i - 1][1] + speed);
			} else if (currentDirect == DIR_DOWN
					|| currentDirect == DIR_STAND_DOWN) {
				tmpFollowCoord[i][1] = (short) (tmpFollowCoord[i - 1][1] - speed);
			} else if (currentDirect == DIR_LEFT
					|| currentDirect == DIR_STAND_LEFT) {
				tmpFollowCoord[i][0] = (short) (tmpFollowCoord[i - 1][0] + speed);
			} else if (currentDirect == DIR_RIGHT
					|| currentDirect == DIR_STAND_RIGHT) {
				tmpFollowCoord[i][0] = (short) (tmpFollowCoord[i - 1][0] - speed);
			}
		}
		
		followCoord = null;
		followCoord = tmpFollowCoord;
	}
	
	/** 更新队伍位置 */
	private void renewFollowCoord() {
		// Shifts every entry back by one, dropping the oldest, and puts the current position at
		// the head; nothing happens until initFollowCoord has built the trail.
		if (followCoord != null) {
			for (int i = (int) (followCoord.length - 1); i > 0; i--) {
				followCoord[i][0] = followCoord[i - 1][0];
				followCoord[i][1] = followCoord[i - 1][1];
				followCoord[i][2] = followCoord[i - 1][2];
			}
			followCoord[0][0] = xPosition;
			followCoord[0][1] = yPosition;
			followCoord[0][2] = currentDirect;

			GameData.updateTeamPosition();
		}
	}

	/** 取对话检测区域（面朝方向前方一个身位） */
	public short[] getChatArea() {
		// Returns a copy of the collision box moved one box-length ahead of the facing, e.g. (84,
		// 192, 32, 8) facing right gives (116, 192, 32, 8); null if there is no box.
		short[] chatBox = null;
		short[] baseBox = getBlock(1);
		if (baseBox != null) {
			if (currentDirect == DIR_UP || currentDirect == DIR_STAND_UP) {
				chatBox = new short[] { baseBox[0], (short) (baseBox[1] - baseBox[3]), baseBox[2], baseBox[3] };
			} else if (currentDirect == DIR_DOWN
					|| currentDirect == DIR_STAND_DOWN) {
				chatBox = new short[] { baseBox[0], (short) (baseBox[1] + baseBox[3]), baseBox[2], baseBox[3] };
			} else if (currentDirect == DIR_LEFT
					|| currentDirect == DIR_STAND_LEFT) {
				chatBox = new short[] { (short) (baseBox[0] - baseBox[2]), baseBox[1], baseBox[2], baseBox[3] };
			} else if (currentDirect == DIR_RIGHT
					|| currentDirect == DIR_STAND_RIGHT) {
				chatBox = new short[] { (short) (baseBox[0] + baseBox[2]), baseBox[1], baseBox[2], baseBox[3] };
			}
		}
		return chatBox;
	}

	/** 播放动画 */
	public void actPlay() {
		// Advances without looping; at the last frame it either restarts (while actPlayCount > 1,
		// decrementing it) or ends, so a count of 3 plays the act three times and 0 or 1 plays it
		// once.
		if (type == 1) {
			int size = ani.getFrameLength(ani.getActID());
			if (ani.getFrame() < size - 1) {
				ani.nextFrame(false);
			} else {
				if (actPlayCount <= 1) {
					inActPlaying = false;
					SceneCanvas.self.game.eventManager.nextScript(2, 14);
				} else {
					actPlayCount--;
					ani.setFrame(0);
				}
			}
		}
	}

	/** 开始自由自动移动 */
	public void startAutoMove() {
		// Ignored unless canMove, and ignored if already wandering; the random first facing
		// changes the act for NPCs and henchmen, but for bosses only currentDirect changes.
		if (!canMove) {
			return;
		}
		if (!autoMoving) {
			autoMoving = true;
			byte direction = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 4);
			if (spriteType == SPTYPE_NPC || spriteType == SPTYPE_henchman) {
				changeDirect(direction);
			} else if (spriteType == SPTYPE_ENEMYBOSS) {
				currentDirect = direction;
			}
		}
	}

	/** 结束自由自动移动 */
	public void stopAutoMove() {
		// Stands the sprite once; the next autoMove call then keeps it standing.
		autoMoving = false;
		standTremble();
	}

	/** 自由自动移动 */
	public void autoMove() {
		// After walkTime ms of stepping the sprite stands; once stopTime ms of standing have
		// passed it turns to a random allowed direction and walks again. Sprites not wandering, or
		// in an event, just stand unless scripted or auto-playing.
		if (canMove && autoMoving && !inEvent) {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - startTime > walkTime) {
				standTremble();
				if (stopStartTimeTime == 0) {
					stopStartTimeTime = System.currentTimeMillis();
				}
				if (System.currentTimeMillis() - stopStartTimeTime > stopTime) {
					stopStartTimeTime = 0;
					startTime = System.currentTimeMillis();
					if (autoMoveDirArr != null) {
						int r = Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length;
						changeDirect(autoMoveDirArr[r]);
					}
					this.autoMoveDirArr = new byte[]{DIR_DOWN, DIR_UP, DIR_LEFT, DIR_RIGHT};
				}
			} else {
				move();
			}
		} else {
			if (!inCommandWalk && !autoPlay) {
				standTremble();
			}
		}
	}

	/**
	 * With one or two acts the current act loops every call; with eight acts the sprite switches
	 * to the standing act, e.g. walking left (2) becomes 6, and advances every frameStep ticks.
	 * Other act counts are left untouched.
	 */
	private void standTremble() {
		if (type == 1 && ani != null) {
			if(ani.getActLength() == 1 || ani.getActLength() == 2) {
				if (ani.getFrameLength(ani.getActID()) > 1) {
					ani.nextFrame(true);
				}
				return;
			}
			else if(ani.getActLength() == 8) {
				ani.setAct((ani.getActID()) % 4 + 4);
				if(SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					ani.nextFrame(true);
				}
			}
		}
	}

	/**
	 * Probes the blocked box 3 pixels to each side across the facing, trying down before up for
	 * horizontal moves and right before left for vertical ones; it returns a unit step such as {0,
	 * 1}, or null if both sides are blocked or the facing is standing.
	 */
	private short[] findRoad(short[] box) {
		if (box == null) {
			return null;
		}
		int len = 3;
		if (currentDirect == DIR_LEFT || currentDirect == DIR_RIGHT) {
			// 横向被挡时检测上下，先检测下方
			short[] boxDown = { box[0], (short) (box[1] + len), box[2], box[3] };
			short[] boxUp = { box[0], (short) (box[1] - len), box[2], box[3] };

			if (!checkBoxCollision(boxDown)) {
				return new short[] { 0, 1 };
			}
			if (!checkBoxCollision(boxUp)) {
				return new short[] { 0, -1 };
			}
		} else if (currentDirect == DIR_UP || currentDirect == DIR_DOWN) {
			// 纵向被挡时检测左右，先检测右方
			short[] boxRight = { (short) (box[0] + len), box[1], box[2], box[3] };
			short[] boxLeft = { (short) (box[0] - len), box[1], box[2], box[3] };

			if (!checkBoxCollision(boxRight)) {
				return new short[] { 1, 0 };
			}
			if (!checkBoxCollision(boxLeft)) {
				return new short[] { -1, 0 };
			}
		}
		return null;
	}

	/** 获取动画最大尺寸 */
	@Override
	 public short[] getMaxSize()
	 {
	 // Returns the field itself, not a copy.
	 return maxSize;
	 }
	 
	 /**
	  * Runs only in WALK or RUN, except that appear becomes WALK. A battle starts when the lead
	  * role's box overlaps this box or is within half the box plus 10 pixels on both axes (20 and
	  * 18 for a 20x16 box), and only if no scene enemy is already set.
	  */
	 public void enemyAI() {
		 if (actState == ACT_WALK || actState == ACT_RUN) {
			 	/**优化用的变量**/
				short[] objBox = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
				short[] enemyBox = getBlock(1);
			 	
				/**开始战斗检测**/
				if(SceneCanvas.self.game.customFocusComplete &&
					!Config.freeScroll && !Game.inTaroma && !SceneCanvas.self.game.eventManager.inEventAutoPlay
					&& !SceneCanvas.self.showMeg){
					if(Tools.checkBoxInter(objBox, enemyBox) ||
							(Math.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition -
							xPosition) <= (enemyBox[2] / 2 + 10) &&
							Math.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition -
							yPosition) <= (enemyBox[3] / 2 + 10))) {
						if(SceneCanvas.self.game.sceneEnemySp == null) {
							actState = ACT_Battle;
							SceneCanvas.self.game.sceneEnemySp = this;
							SceneCanvas.self.game.gotoBattle();
						}
						return;
					}
					else if (range != null) {
						if (Tools.checkBoxInter(range[0], range[1], range[2],
								range[3], objBox[0], objBox[1], objBox[2],
								objBox[3])) {
							// Entering the chase faces the enemy along the larger gap to the lead
							// role; a tie of gaps chooses left or right.
							if (actState == ACT_WALK) {
								actState = ACT_RUN;
								objPos = new short[] {
										GameData.teamRoles[GameData.firstRoleIndex].xPosition,
										GameData.teamRoles[GameData.firstRoleIndex].yPosition
								};
								int dvalueY = objPos[1] - yPosition;
								int dvalueX = objPos[0] - xPosition;
								if (Math.abs(dvalueY) > Math.abs(dvalueX)) {
									if (dvalueY < 0) {
										currentDirect = DIR_UP;
									} else {
										currentDirect = DIR_DOWN;
									}
								} else {
									if (dvalueX < 0) {
										currentDirect = DIR_LEFT;
									} else {
										currentDirect = DIR_RIGHT;
									}
								}
							} else if (actState == ACT_RUN) {
								objPos = new short[] {
										GameData.teamRoles[GameData.firstRoleIndex].xPosition,
										GameData.teamRoles[GameData.firstRoleIndex].yPosition
								};
							}
						} else {
							actState = ACT_WALK;
							objPos = null;
						}
					}
				}
				else {
					actState = ACT_WALK;
					objPos = null;
				}

				// The walk phase has no standing pause: every walkTime ms it sets currentDirect
				// directly, without changing the act, and then steps through move().
				if (actState == ACT_WALK) {
					if (!canMove)
						return;

					if (canMove && autoMoving) {
						if (startTime == 0) {
							startTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - startTime > walkTime) {
							startTime = System.currentTimeMillis();
							if (autoMoveDirArr != null) {
								int r = Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length;
								currentDirect = autoMoveDirArr[r];
							}
							this.autoMoveDirArr = new byte[]{DIR_DOWN, DIR_UP, DIR_LEFT, DIR_RIGHT};
						}
						move();
					}
				} else if (actState == ACT_RUN) {
					if (objPos == null || range == null) {
					} else {
						// Chasing moves 2 pixels on both axes at once, with no block checks; near
						// the range edge the step shrinks to land the box exactly on it, e.g.
						// range x 100 and box x 103 move 3 left. An equal x or y counts as moving
						// right or down.
						byte speed = 2;
						if (objPos[0] < xPosition) {
							if(enemyBox[0] - 5 >= range[0]) {
								xPosition -= speed;
							}
							else {
								xPosition -= enemyBox[0] - range[0];
							}
						}
						else {
							if(enemyBox[0] + enemyBox[2] + 5 <= range[0] + range[2]){
								xPosition += speed;
							}
							else {
								xPosition += range[0] + range[2] - (enemyBox[0] + enemyBox[2]);
							}
						}
						if (objPos[1] < yPosition) {
							if(enemyBox[1] - 5 >= range[1]) {
								yPosition -= speed;
							}
							else {
								yPosition -= enemyBox[1] - range[1];
							}
						}
						else {
							if(enemyBox[1] + enemyBox[3] + 5 <= range[1] + range[3]){
								yPosition += speed;
							}
							else {
								yPosition += range[1] + range[3] - (enemyBox[1] + enemyBox[3]);
							}
						}
					}
					
					if(SceneCanvas.self.threadStep % GameData.frameStep == 0) {
						nextFrame(true);
					}
				}
			} else if (actState != ACT_DIE && actState == ACT_appear) {
				actState = ACT_WALK;
			}
	 }
	 
	 /**
	  * Within 50 pixels of the lead role on both axes a henchman wanders inside a 100x100 range
	  * centred on it; farther away it switches to RUN.
	  */
	 public void henchmanAI() {
			if (actState == ACT_WALK) {
				/** 自动移动 */
				if (canMove && autoMoving) {
					if (Math.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition - xPosition) <= 50 &&
							Math.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition - yPosition) <= 50) {
						range = new short[]{(short)(GameData.teamRoles[GameData.firstRoleIndex].xPosition - 50),
								(short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition - 50),
								100, 100};
						if (startTime == 0) {
							startTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - startTime > walkTime) {
							startTime = System.currentTimeMillis();
							if (autoMoveDirArr != null) {
								int r = Math.abs(SceneCanvas.ran.nextInt()) % autoMoveDirArr.length;
								changeDirect(autoMoveDirArr[r]);
							}
							this.autoMoveDirArr = new byte[]{DIR_DOWN, DIR_UP, DIR_LEFT, DIR_RIGHT};
						}
						move();
					} else {
						actState = ACT_RUN;
					}
				}
			} else if (actState == ACT_RUN) {
				objPos = new short[] {
						GameData.teamRoles[GameData.firstRoleIndex].xPosition,
						GameData.teamRoles[GameData.firstRoleIndex].yPosition
				};
				
				if (objPos == null) {
					return;
				} else {
					// Chasing clears the range and copies the lead role's speed; once within
					// henchmanSpace while the lead stands (facing 4-7), it returns to WALK.
					range = null;
					speed = GameData.teamRoles[GameData.firstRoleIndex].speed;

					if (Math.abs(objPos[0] - xPosition) <= GameData.henchmanSpace
							&& Math.abs(objPos[1] - yPosition) <= GameData.henchmanSpace) {
						if (Tools.intArrContain(new byte[] { 4, 5, 6, 7 },
								GameData.teamRoles[GameData.firstRoleIndex].currentDirect)) {
							actState = ACT_WALK;
							this.speed = (byte) (GameData.teamRoles[GameData.firstRoleIndex].speed - 1); 	//走动时速度比队首角色慢1
							return;
						}
					} else {
						// dvalueX holds the vertical gap and dvalueY the horizontal one; the
						// henchman turns along the larger gap.
						int dvalueX = GameData.teamRoles[GameData.firstRoleIndex].yPosition
								- yPosition;
						int dvalueY = GameData.teamRoles[GameData.firstRoleIndex].xPosition
								- xPosition;
						if (Math.abs(dvalueX) > Math.abs(dvalueY)) {
							if (dvalueX < 0) {
								changeDirect(MySprite.DIR_UP);
							} else {
								changeDirect(MySprite.DIR_DOWN);
							}
						} else {
							if (dvalueY < 0) {
								changeDirect(MySprite.DIR_LEFT);
							} else {
								changeDirect(MySprite.DIR_RIGHT);
							}
						}

					}

					// Steps along the facing without collision checks; inside henchmanSpace while
					// the lead still moves, it keeps its old facing and steps anyway.
					if (currentDirect == MySprite.DIR_UP) {
						yPosition -= speed;
					} else if (currentDirect == MySprite.DIR_DOWN) {
						yPosition += speed;
					} else if (currentDirect == MySprite.DIR_LEFT) {
						xPosition -= speed;
					} else if (currentDirect == MySprite.DIR_RIGHT) {
						xPosition += speed;
					}

				}
				
				if(SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					nextFrame(true);
				}
			}
		 }
}
