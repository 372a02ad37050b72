import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	byte battleState;// 战斗状态
	byte roleIndex;// 当前行动角色索引
	private byte attackStep;
	static Image hpMpBarImg;
	MySprite[] roles;

	byte menuIndex;
	byte cmdRoleIndex;// 命令操作角色索引
	byte[] cmdRoleQueue;// 命令操作角色队列(回合制中使用)

	byte commandState;

	Animate menuBackAni;

	MySprite[] enemySprite;

	private byte enemyIndex;

	private byte[][] enemyStep;

	private byte beatRoleIndex;

	private Image finger;// 箭头图像
	private byte shock;
	private Image star;// 敌人星级图标

	private byte[] phaseEffectShow;// 受击效果开始与结束的攻击步骤

	private NumberEffects[] numEffect;
	private NumberEffects[] numEffect2;
	private Animate[] disappearAni;

	private void drawEnemy(Graphics g) {
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i] == null || enemySprite[i].ani == null)
				continue;

			if (battleState == 2) {
				if (enemySprite[i].visible) {
					enemySprite[i].paint(g);// 角色攻击敌人动画中的敌人
					if (roles[roleIndex].playerNextAct == 0) {
						// Enemy targets are stored offset by 10, so a targetIndex of 12 refers to
						// enemySprite[2].
						if (i == roles[roleIndex].targetIndex[0] - 10) { // 0是角色攻击敌人的唯一目标
							// phaseEffectShow[0] is the attack step that starts the hit pose and
							// phaseEffectShow[2] the step that returns it to standing.
							if (attackStep == phaseEffectShow[0])
								enemySprite[i].ani
										.setAct(MySprite.ATTACKED);
							else if (attackStep == phaseEffectShow[2])
								enemySprite[i].ani.setAct(MySprite.STAND);
						}
					} else if (roles[roleIndex].playerNextAct == 1) {
						if (attackStep == phaseEffectShow[0]) {
							Skill sk = roles[roleIndex].battleRealSkill[roles[roleIndex].choosedSkill];
							short skIndex = Skill.getSkNumberIndex(sk.number);
							if (skIndex < 0)
								return;
							byte[] skillType;
							skillType = Skill.getSkillType(sk.number);
							if (skillType[0] == 1) {
								// A range value of 1 hits only the chosen enemy; any other range
								// puts every enemy drawn here into the hit pose.
								if (Skill.skRangeArr[skIndex] == 1) {
									if (i == roles[roleIndex].targetIndex[0] - 10)
										enemySprite[i].ani.setAct(MySprite.ATTACKED);
								} else {
									enemySprite[i].ani.setAct(MySprite.ATTACKED);
								}
							}
						} else if (attackStep == phaseEffectShow[2]) {
							enemySprite[i].ani.setAct(MySprite.STAND);
						}

					}

					// Animations advance only on even thread steps, so they run at half the paint
					// rate.
					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				} else {
					enemySprite[i].paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				}
			} else if (battleState == 3) {
				enemySprite[i].paint(g);
				if (i == enemyIndex && enemySprite[i].enemy.enBaseData[0] > 0) {
					// Each enemyStep row is {attack step, act, frame, x percent, x offset, y
					// percent, y offset}, applied when attackStep reaches that step.
					for (byte j = 0; enemyStep != null && j < enemyStep.length; j++) {
						if (enemyStep[j][0] == attackStep) {
							int act = enemyStep[j][1];
							int frame = enemyStep[j][2];
							int xPos = enemyStep[j][3];
							int xPosOff = enemyStep[j][4];
							int yPos = enemyStep[j][5];
							int yPosOff = enemyStep[j][6];
							int fromX = enemySprite[i].xPosition;
							int fromY = enemySprite[i].yPosition;
							// The enemy moves toward the horizontal centre of the role being
							// struck.
							int toX = roles[beatRoleIndex].bxPosition
									+ roles[beatRoleIndex].battleWidth / 2;
							int toY = roles[beatRoleIndex].byPosition;
							if (enemySprite[i].ani != null) {
								enemySprite[i].ani.setAct(act);
								enemySprite[i].ani.setFrame(frame);
								// The offset is a percentage of the distance plus a fixed shift:
								// from x 200 to x 100 at 50% with offset 4 gives (−100 × 50 / 100)
								// + 4 = −46.
								enemySprite[i].xoff = (short) ((toX - fromX)
										* xPos / 100 + xPosOff);
								enemySprite[i].yoff = (short) ((toY - fromY)
										* yPos / 100 + yPosOff);
							}
						}
					}
					if (enemyStep != null) {
						// Only the last row's step is compared, so rows must be in ascending step
						// order for the reset to come after every move.
						if (attackStep > enemyStep[enemyStep.length - 1][0]) {
							enemySprite[i].xoff = 0;
							enemySprite[i].yoff = 0;
							enemySprite[i].ani.setAct(MySprite.STAND);
						}
					} else {
						enemySprite[i].ani.setAct(MySprite.STAND);
					}
				} else {
					if (SceneCanvas.self.threadStep % 2 == 0)
						enemySprite[i].ani.nextFrame(true);
				}
			} else {
				enemySprite[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0)
					enemySprite[i].ani.nextFrame(true);
			}

			// During an enemy attack (state 3) the acting enemy never shows its stars or bar,
			// while other enemies show them even when not visible.
			if (enemySprite[i].visible && battleState != 3
					|| (battleState == 3 && i != enemyIndex)) {
				// 画敌人星级
				if (star != null) {
					// One star is drawn per point of enType; anchor 36 is BOTTOM | LEFT.
					byte drawCount = enemySprite[i].enemy.enType;
					for (int j = 0; j < drawCount; j++) {
						g.drawImage(
								star,
								enemySprite[i].xPosition + enemySprite[i].xoff
										- 10 + (star.getWidth() + 1) * j,
								enemySprite[i].yPosition + enemySprite[i].yoff
										- enemySprite[i].battleHeight - 8, 36);
					}
				}
				// 画HP MP
				int hp = enemySprite[i].enemy.enBaseData[0];
				int maxHp = enemySprite[i].enemy.enBaseData[1];
				int mp = enemySprite[i].enemy.enBaseData[2];
				int maxMp = enemySprite[i].enemy.enBaseData[3];
				byte barW = 32;
				short x = (short) (enemySprite[i].xPosition
						+ enemySprite[i].xoff - barW / 2);
				short y = (short) (enemySprite[i].yPosition
						+ enemySprite[i].yoff - enemySprite[i].battleHeight - 6);
				drawEnemyHPMPBar(g, hp, maxHp, mp, maxMp, barW, x, y);

			}
			if(Config.debug && enemySprite[i].visible){
				enemySprite[i].paintBlock(g);
			}

		}
	}

	/**** 画手指箭头 **** */
	private void drawFinger(Graphics g, int x, int y) {
		if (finger != null) {
			// shock shifts the arrow upward so it can bob above the target; anchor 20 is TOP |
			// LEFT.
			g.drawImage(finger, x, y - 20 - shock, 20);
		}

	}

	/**
	 * 回合制中角色返回操作后的自动选择下一个命令进行的操作
	 * 角色命令返回，或命令等待时死亡，都导致此方法执行
	 */
	public void chooseSendCommanddByTurns() {
		// Once the last queued role has given a command, the round starts.
		if (cmdRoleIndex >= cmdRoleQueue.length - 1) { // 前面各个角色均返回了命令
			startBattle();
		} else {
			boolean haveLive = false;
			cmdRoleIndex++;
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			// statusData[3] is HP; a role with none is skipped and the next living role in the
			// queue takes the command.
			if (roles[roleIndex].statusData[3] <= 0) { // 没气了
				for (int i = cmdRoleIndex + 1; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) { // 有气的
						haveLive = true;
						cmdRoleIndex = (byte) i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				} // 查找有气的角色
				// If no later role is alive, the round starts with the commands already given.
				if (!haveLive) {
					startBattle();
					return;
				} else {
					commandState = 0;
					menuIndex = 0;
					menuBackAni.setFrame(0);
				}
			} else {
				commandState = 0;
				menuIndex = 0;
				menuBackAni.setFrame(0);
			}
		}
	}

	/**
	 * 获取道具的攻击目标
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = (MySprite[]) null;
		Vector vc = new Vector();
        for(int i =0;roles[roleIndex].targetIndex != null&&i<roles[roleIndex].targetIndex.length;i++){
            // Here targetIndex values index roles directly, without the enemy offset of 10; the
            // result is null when there are no targets.
            vc.addElement(roles[roles[roleIndex].targetIndex[i]]);
        }
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	private int percentToAmend(int gl) {// 根据魔戒增加百分比
		// Level 2 doubles, 3 gives ×2.5, 4 triples, 5 gives ×3.5; other values leave gl unchanged.
		// With gl 40 at level 3 the result is 100, and division truncates.
		if (SmsPan.dbCimelia[2] == 2) {
			gl = gl * 2;
		} else if (SmsPan.dbCimelia[2] == 3) {
			int add = 250;
			gl = (gl * add) / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			gl = gl * 3;
		} else if (SmsPan.dbCimelia[2] == 5) {
			int add = 350;
			gl = (gl * add) / 100;
		}
		return gl;
	}

	/**** 根据等级获得下级经验值 *** */
	public static int getNextExp(int lv) {
		// 6·lv² + 80·lv + 50: level 1 needs 136, level 10 needs 1450.
		int nextExp = lv * 6 * lv + lv * 80 + 50;
		return nextExp;
	}

	/**** HP + */
	private void addHP(MySprite sprite, int hp) {
		// Only the upper limit is clamped here.
		sprite.statusData[3] += hp;
		if (sprite.statusData[3] > sprite.getBattleTotalHPMax())
			sprite.statusData[3] = sprite.getBattleTotalHPMax();
	}

	/**** MP + */
	private void addMP(MySprite role, int mp) {
		role.statusData[5] += mp;
		if (role.statusData[5] > role.getBattleTotalMPMax()) {
			role.statusData[5] = role.getBattleTotalMPMax();
		}
	}

	/**
	 * 获取技能的效果的几率。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 效果发生的几率
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short odds;
		if (index >= 0) {
			odds = 100;
			// A row of length 1 means the effect always fires (100).
			if (Skill.skSpRateArr[index] != null&& Skill.skSpRateArr[index].length != 1) { // 1个的是无效的,都是100
				// Base plus per-level rate: base 20, rate 5, level 3 gives 35; a negative result
				// is treated as 100.
				int num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1] * skillLevel;
				if (num < 0)
					num = 100;
				odds = (short) (num);

			}

		} else {
			odds = 0;
		}
		return odds;
	}

	/**
	 * 计算出技能效果的百防伤害。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 百防伤害值
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short s;
		if (index >= 0 && Skill.skSpDamageArr != null
				&& Skill.skSpDamageArr[index] != null
				&& Skill.skSpDamageArr[index].length >= 2) {
			short a = Skill.skSpDamageArr[index][0];
			short b = Skill.skSpDamageArr[index][1];
			// The short cast wraps if b × level + a exceeds 32767.
			s = (short) (b * skillLevel + a);
		} else
			s = 0;
		return s;
	}

	/**
	 * 计算出技能效果的固防伤害。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 固防伤害值
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short s;
		if (index >= 0 && Skill.skSpDamageArr != null
				&& Skill.skSpDamageArr[index] != null
				&& Skill.skSpDamageArr[index].length >= 4) {
			short a = Skill.skSpDamageArr[index][2];
			short b = Skill.skSpDamageArr[index][3];
			s = (short) (b * skillLevel + a);
		} else
			s = 0;
		return s;
	}

	/**
	 * 根据防御获取百防效果后的伤害
	 *
	 * @param totalAttack
	 * @param totalDEF
	 */
	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Defence 1500 halves the attack: attack 300 against defence 500 gives 300 × 1500 / 2000 =
		// 225.
		return totalAttack * 1500 / (totalDEF + 1500);
	}

	/**
	 * 计算出回合效果的回合数。
	 *
	 * @param effectNumber
	 *            效果编号
	 * @param skillLevel
	 *            技能等级
	 * @return 回合数(修正后)
	 */
	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		byte b;
		if (index >= 0 && Skill.skSpDamageArr != null && Skill.skSpDamageArr[index] != null && Skill.skSpDamageArr[index].length >= 4) {
			short a = Skill.skSpDamageArr[index][2];
			short b1 = Skill.skSpDamageArr[index][3];
			// Uses the same columns as getEffectDamage2 but as base + level / step: a 2, step 3,
			// level 7 gives 4; column 3 must be nonzero.
			b = (byte) (skillLevel / b1 + a);
		} else
			b = 0;
		return b;
	}

	/**
	 * 获取暴击率(num/10，最大为60)
	 */
	private byte getCritpercent(int num) {
		// num 250 gives 25; anything from 600 up gives the cap of 60.
		int percent = num / 10;
		byte maxPercent = 60;
		if (percent > maxPercent) {
			percent = maxPercent;
		}
		return (byte) percent;
	}

	/**** 绘制数字效果 ****/
	private boolean drawNumEffect1(Graphics g) {
		boolean allNumShowOver = true;// 整体效果显示结束
		byte j;
		for (j = 0; numEffect != null && j < numEffect.length; j++) {
			if (numEffect[j] != null) { // 情形：最初是null，非空，帧显示结束时被置为null
				if (numEffect[j].visible) { // 此帧只判断visible
					// Anchor 33 is BOTTOM | HCENTER.
					numEffect[j].paint(g, 33);
					allNumShowOver = false;
				} else {// 效果显示一半时，此效果帧结束
					numEffect[j] = null;
					allNumShowOver = true;
				}
			}
		}

		if (allNumShowOver)
			numEffect = null;

		return allNumShowOver;
		
	}
	private boolean drawNumEffect2(Graphics g) {
		boolean allNumShowOver = true;// 整体效果显示结束
		byte j;
		for (j = 0; numEffect2 != null && j < numEffect2.length; j++) {
			if (numEffect2[j] != null) { // 情形：最初是null，非空，帧显示结束时被置为null
				if (numEffect2[j].visible) { // 此帧只判断visible
					numEffect2[j].paint(g, 33);
					allNumShowOver = false;
				} else {// 效果显示一半时，此效果帧结束
					numEffect2[j] = null;
					allNumShowOver = true;
				}
			}
		}

		if (allNumShowOver)
			numEffect2 = null;

		return allNumShowOver;
		
	}

	/*** 画死亡敌人的消失效果 */
	private boolean drawDeadEnemyDisappearAni(Graphics g) {
		boolean allDeadEnemydisappearAniShowOver = true;
		if (disappearAni == null) {
			return allDeadEnemydisappearAniShowOver;
		}
		for (byte i = 0; i < disappearAni.length; i++) {
			if (disappearAni[i] == null)
				continue;

			// On the last frame the slot is cleared; slot i matches enemySprite[i].
			if (disappearAni[i].getFrame() >= disappearAni[i].getFrameLength() - 1) {
				disappearAni[i] = null;
				allDeadEnemydisappearAniShowOver = true;
			} else {
				// While the effect plays, the enemy's own image (type 0) or animation is released
				// and the enemy is hidden, so it is not painted again.
				if (enemySprite[i].type == 0)
					enemySprite[i].roleImg = null;
				else
					enemySprite[i].ani = null;
				enemySprite[i].visible = false;
				disappearAni[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0)
					disappearAni[i].nextFrame(false);
				allDeadEnemydisappearAniShowOver = false;
			}
		}
		return allDeadEnemydisappearAniShowOver;
	}

	/**
	 * 根据参数值自动进行srcValue的增值操作。
	 *
	 * @param srcValue
	 *            待操作的值
	 * @param maxValue
	 *            增加的最大值
	 * @param changeValue
	 *            改变值
	 * @return 改变后srcValue的值
	 */
	private int changeValue(int srcValue, int maxValue, int changeValue) {
		// A value already at 0 stays 0, so a dead unit is never raised by a change; results are
		// kept within 0..maxValue, e.g. 5 with change −8 gives 0.
		if (srcValue > 0) { // 只有srcValue大于0时才增加或减少，否则保持不变
			srcValue += changeValue;
			if (srcValue < 0) {
				srcValue = 0;
			}

			if (srcValue > maxValue) {
				srcValue = maxValue;
			}
		}
		return srcValue;
	}

	public static void drawHPMPBar(Graphics g, MySprite role, int barLength, int x, int y,
			Image numImg1, Image numImg2, int numberW, int numberH,
			int type,// 1:HP 2:MP 3:EXP
			int showType,// 2:不显示数字 3:不显示条只显示数字 其他:都显示
			boolean isDrawBgRect) {
		if (hpMpBarImg == null) {
			hpMpBarImg = Pool.getImageFromPool("/battle/xuelan.png", 0);
		}
		short hpMpBarW = 0;
		short hpMpBarH = 5;
		if (hpMpBarImg != null) {
			hpMpBarW = (short) hpMpBarImg.getWidth();
			// The strip image holds four rows of equal height: HP, MP, EXP, then the empty
			// background.
			hpMpBarH = (short) (hpMpBarImg.getHeight() / 4);
		}

		short curbarLength = 0;
		if (showType != 3) {
			if (type == 1) {
				// The divisor getShowTotalHPMax (likewise MP max, statusData[2] for EXP) must be
				// nonzero.
				curbarLength = (short) (role.statusData[3] * barLength / role
						.getShowTotalHPMax());
			} else if (type == 2) {
				curbarLength = (short) (role.statusData[5] * barLength / role
						.getShowTotalMPMax());
			} else if (type == 3) {
				curbarLength = (short) (role.statusData[1] * barLength / role.statusData[2]);
			}
			// Any nonzero value shows at least one pixel so it never looks empty.
			if (curbarLength == 0) {// 防止出现0
				if (type == 1 && role.statusData[3] > 0)
					curbarLength = 1;
				else if (type == 2 && role.statusData[5] > 0)
					curbarLength = 1;
				else if (type == 3 && role.statusData[1] > 0)
					curbarLength = 1;
			}
		}

		int barX = x;
		int barY = y;
		if (hpMpBarImg != null && showType != 3) {
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(barX, barY - hpMpBarH, barLength, hpMpBarH);
			}
			if (isDrawBgRect) {
				int bgRectH = hpMpBarH + 6;
				int bgRectY = barY - bgRectH + 4;
				g.setColor(0xfaefeb);
				g.fillRoundRect(barX, bgRectY, barLength, bgRectH, 4, 4);
				g.setColor(0x95484e);
				g.drawRoundRect(barX, bgRectY, barLength, bgRectH - 1, 4, 4);
				g.setColor(0xa59693);
				g.drawRoundRect(barX, bgRectY, barLength, bgRectH - 2, 4, 4);
			}
			/** hpmp条底色区域 */
			g.setClip(barX, 0, barLength, SceneCanvas.self.height);
			// Tiles are repeated with a rounded-up count and the clip trims the last one: length
			// 32 with 10-pixel tiles draws 4 tiles cut to 32.
			int count = barLength / hpMpBarW + (barLength
					% hpMpBarW != 0 ? 1 : 0);
			for (byte i = 0; i < count; i++) {
				MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH * 3, hpMpBarW,
						hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
			}
			/** hpmp实际数值区域 */
			if (type == 1) {
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色HP
					MyTools.drawRegion(g, hpMpBarImg, 0, 0, hpMpBarW,
							hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
				}
			} else if (type == 2) {
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色MP
					MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH, hpMpBarW,
							hpMpBarH, 0, barX + i * hpMpBarW, barY, 36);
				}
			} else if (type == 3) {
				g.setClip(barX, 0, curbarLength, SceneCanvas.self.height);
				int count1 = curbarLength / hpMpBarW + (curbarLength
						% hpMpBarW != 0 ? 1 : 0);
				for (byte i = 0; i < count1; i++) {// 角色EXP
					MyTools.drawRegion(g, hpMpBarImg, 0, hpMpBarH * 2,
							hpMpBarW, hpMpBarH, 0, barX + i * hpMpBarW, barY,
							36);
				}
			}
			// The clip is restored to the full screen so later drawing is not cut to the bar.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		// 画数值
		if (showType != 2) {
			short numx = (short) (barLength / 2 + barX);
			short numy = (short) (barY - hpMpBarH);
			if (isDrawBgRect) {
				numy -= 2;
			}
			if (type == 1) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				// Anchor 40 is BOTTOM | RIGHT, so the current value ends just left of the slash
				// and the maximum starts right of it.
				Tools.drawNumberImage(g, role.statusData[3], numx - 2, numy,
						numImg2, numberW, numberH, 40); // HP当前值

				Tools.drawNumberImage(g, role.getShowTotalHPMax(), numx
						+ numberW + 2, numy, numImg1, numberW, numberH,
						36); // HP最大值
			} else if (type == 2) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				Tools.drawNumberImage(g, role.statusData[5], numx - 2, numy,
						numImg2, numberW, numberH, 40); // MP当前值

				Tools.drawNumberImage(g, role.getShowTotalMPMax(), numx
						+ numberW + 2, numy, numImg1, numberW, numberH,
						36); // MP最大值
			} else if (type == 3) {
				Tools.drawClipImg(g, numImg2, numberW, numberH, 11, numx, numy,
						36, 0); // "/"

				Tools.drawNumberImage(g, role.statusData[1], numx - 2, numy,
						numImg2, numberW, numberH, 40); // EXP当前值

				Tools.drawNumberImage(g, role.statusData[2], numx + numberW + 2,
						numy, numImg1, numberW, numberH, 36); // EXP最大值
			}
		}
	}
}
