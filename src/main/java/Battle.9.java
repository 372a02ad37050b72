import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	byte battleState;
	private boolean visible = false;

	/** 攻击次数计数 */
	private byte attackStep;
	private boolean isCrit;
	private byte critAdd = 100;
	byte cmdRoleIndex;
	byte roleIndex;
	private byte enemyIndex;

	byte[] cmdRoleQueue;

	MySprite[] roles;

	Animate menuBackAni;

	byte commandState;
	byte menuIndex;

	/** 技能 */
	byte skillIndex;
	byte itemIndex;

	ScrollPan skillOrItemPans;

	short[][] canUsedItems;

	ColorfulText battleOverInfo;
	MySprite[] enemySprite;
	boolean bossBattle;

	Loading loading;
	/** 攻击目标 */
	private byte beatRoleIndex;
	/** 攻击计数 */
	private byte battleIndex;
	byte state;
	boolean autoBattle;
	boolean inAutoBattle;

	/**
	 * Enemy targets are encoded as 10 plus the slot in enemySprite, which keeps them apart from
	 * role indices; roleUseSkill subtracts 10 to get the slot back. Only enemies with HP above
	 * zero are listed, and the result is empty when all are dead.
	 */
	public byte[] getLivedEnemysIndex() {
		int liveCount = 0;
		int i;
		for (i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				liveCount++;
			}
		}
		byte[] enemyIndexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.enBaseData[0] > 0) {
				enemyIndexs[index] = (byte) (10 + i);
				index++;
			}
		}
		return enemyIndexs;
	}

	private void enemyUseSkill(short skillNum) {
		short skIndex = Skill.getSkNumberIndex(skillNum);
		if (skIndex >= 0) {
			// Skill level is a tenth of enBaseData[9], capped at 6. For example, 45 gives level 4
			// and 80 gives level 6.
			byte skLv = (byte) (enemySprite[enemyIndex].enemy.enBaseData[9] / 10);
			if (skLv > 6) {
				skLv = 6;
			}
			int consumeMP = Skill.getMpOfUse(enemySprite[enemyIndex],
					skillNum, skLv, (byte) 2);
			enemySprite[enemyIndex].enemy.enBaseData[2] -= consumeMP;
			if (Skill.getSkillType(skillNum)[0] == 1) {
				int totalAttack = Skill.getTotalAttack(enemySprite[enemyIndex],
						(byte) skillNum, skLv, (byte) 2);
				if (Skill.skRangeArr[skIndex] == 1) {
					int dodge = roles[beatRoleIndex].getBattleTotalDodge();
					byte percent = getCritpercent(dodge);
					// dodgeSuccess is rewritten only when the percent is above zero, so with a
					// zero percent the flag keeps whatever value it already had.
					if (percent > 0) {
						int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
						roles[beatRoleIndex].dodgeSuccess = false;
						if (random <= percent) {
							roles[beatRoleIndex].dodgeSuccess = true;
						}
					}
					if (!roles[beatRoleIndex].dodgeSuccess) {
						if (roles[beatRoleIndex].statusData[3] > 0) {
							int roleDEF = roles[beatRoleIndex]
									.getBattleTotalDef()
									* SmsPan.add_atk_def;
							int totalDamage = getTotalDamage(totalAttack,
									roleDEF);
							// A non-positive result is raised to a third of enBaseData[9] plus
							// one, so a hit always deals at least 1. For example, 30 gives 11.
							if (totalDamage <= 0) {
								totalDamage = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
							}
							roles[beatRoleIndex].statusData[3] -= totalDamage;
							// HP is clamped at zero, and a side effect is rolled only when the
							// target survives the hit.
							if (roles[beatRoleIndex].statusData[3] < 0) {
								roles[beatRoleIndex].statusData[3] = 0;
							} else {
								byte odds = (byte) (Math.abs(SceneCanvas.ran
										.nextInt()) % 100);
								if (odds <= getEffectOdds(
										Skill.skSpArr[skIndex], skLv)) {
									createSkillEffectData(
											Skill.skSpArr[skIndex], skLv,
											totalAttack, totalDamage, roleDEF,
											(byte) 2, beatRoleIndex);
								}
							}
						} else {
							// A role already at zero HP takes no damage and is flagged as dodging.
							roles[beatRoleIndex].dodgeSuccess = true;
						}
					}
				} else {
					// Area skills hit every role in turn, each with its own dodge roll.
					for (byte i = 0; roles != null && i < roles.length; i++) {
						int dodge = roles[i].getBattleTotalDodge();
						byte percent = getCritpercent(dodge);
						if (percent > 0) {
							int random = Math.abs(SceneCanvas.ran.nextInt())
									% 100;
							roles[i].dodgeSuccess = false;
							if (random <= percent) {
								roles[i].dodgeSuccess = true;
							}
						}
						if (!roles[i].dodgeSuccess) {
							if (roles[i].statusData[3] > 0) {
								int roleDEF = roles[i].getBattleTotalDef()
										* SmsPan.add_atk_def;
								int totalDamage = getTotalDamage(totalAttack,
										roleDEF);
								if (totalDamage <= 0) {
									totalDamage = enemySprite[enemyIndex].enemy.enBaseData[9] / 3 + 1;
								}
								roles[i].statusData[3] -= totalDamage;
								if (roles[i].statusData[3] < 0) {
									roles[i].statusData[3] = 0;
								} else {
									byte odds = (byte) (Math.abs(SceneCanvas.ran
											.nextInt()) % 100);
									if (odds <= getEffectOdds(
											Skill.skSpArr[skIndex], skLv)) {
										createSkillEffectData(
												Skill.skSpArr[skIndex], skLv,
												totalAttack, totalDamage,
												roleDEF, (byte) 2, i);
									}
								}
							} else {
								roles[i].dodgeSuccess = true;
							}
						}
					}
				}
			}
		}
	}

	private void roleUseSkill(Skill sk) {
		short skIndex = Skill.getSkNumberIndex(sk.number);
		if (skIndex >= 0) {
			int consumeMP = Skill.getMpOfUse(roles[roleIndex], sk.number,
					sk.level, (byte) 1);
			roles[roleIndex].statusData[5] -= consumeMP;
			// The cooldown is set one above stopMaxTime. initSkillPan greys the skill out while
			// curStopTime is above zero.
			if (sk.stopMaxTime > 0) {
				sk.curStopTime = (byte) (sk.stopMaxTime + 1);
			}
			if (Skill.getSkillType(sk.number)[0] == 1) {
				int totalAttack = Skill.getTotalAttack(roles[roleIndex],
						sk.number, sk.level, (byte) 1)
						* SmsPan.add_atk_def;
				// Range 1 is a single target; any other range applies to every enemy or role.
				if (Skill.skRangeArr[skIndex] == 1) {
					// targetIndex[0] holds the enemy slot plus 10 here. For assist skills further
					// down, it is used directly as a role index.
					int enemyDEF = enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[5]
							+ enemySprite[roles[roleIndex].targetIndex[0] - 10].defOff_temporary;
					int damage = getTotalDamage(totalAttack, enemyDEF);
					if (damage <= 0) {
						// The minimum damage is half of statusData[0] plus one. For example, 9
						// gives 5.
						damage = roles[roleIndex].statusData[0] / 2 + 1;
					}
					if (isCrit) {
						// critAdd is a percentage bonus. With 100, a 40-point hit becomes 40 +
						// 100*40/100 = 80.
						damage += critAdd * damage / 100;
					}
					enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] -= damage;
					if (enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						enemySprite[roles[roleIndex].targetIndex[0] - 10].enemy.enBaseData[0] = 0;
					} else {
						if (Skill.skSpArr[skIndex] > 0) {
							byte odds = (byte) (Math.abs(SceneCanvas.ran
									.nextInt()) % 100);
							if (odds <= getEffectOdds(Skill.skSpArr[skIndex],
									sk.level)) {
								createSkillEffectData(Skill.skSpArr[skIndex],
										sk.level, totalAttack, damage,
										enemyDEF, (byte) 1,
										(byte) (roles[roleIndex].targetIndex[0] - 10));
							}
						}
					}
				} else {
					for (byte i = 0; enemySprite != null
							&& i < enemySprite.length; i++) {
						int enemyDEF = enemySprite[i].enemy.enBaseData[5]
								+ enemySprite[i].defOff_temporary;
						int damage = getTotalDamage(totalAttack, enemyDEF);
						if (damage <= 0) {
							damage = roles[roleIndex].statusData[0] / 2 + 1;
						}
						if (isCrit) {
							damage += critAdd * damage / 100;
						}
						enemySprite[i].enemy.enBaseData[0] -= damage;
						if (enemySprite[i].enemy.enBaseData[0] <= 0) {
							enemySprite[i].enemy.enBaseData[0] = 0;
						} else {
							byte odds = (byte) (Math.abs(SceneCanvas.ran
									.nextInt()) % 100);
							if (odds <= getEffectOdds(Skill.skSpArr[skIndex],
									sk.level)) {
								createSkillEffectData(Skill.skSpArr[skIndex],
										sk.level, totalAttack, damage,
										enemyDEF, (byte) 1, i);
							}
						}
					}
				}
			} else if (Skill.getSkillType(sk.number)[0] == 2) {
				// The crit bonus also scales assist values such as heals and buffs.
				int totalDamage = Skill.getTotalAssistant(roles[roleIndex],
						sk.number, sk.level)
						* SmsPan.add_atk_def;
				if (isCrit) {
					totalDamage += critAdd * totalDamage / 100;
				}
				byte cycle = Skill
						.getGoAround(roles[roleIndex], sk.number, sk.level);
				if (Skill.skRangeArr[skIndex] == 1) {
					if (Skill.getSkillType(sk.number)[1] == 1) {
						int roleHP = roles[roles[roleIndex].targetIndex[0]].statusData[3];
						// Only a living role is healed; a role at zero HP keeps zero. The sum is
						// capped at the battle HP maximum.
						if (roleHP > 0) {
							roleHP += totalDamage;
						}
						int HPMax = roles[roles[roleIndex].targetIndex[0]]
								.getBattleTotalHPMax();
						if (roleHP > HPMax) {
							roleHP = HPMax;
						}
						roles[roles[roleIndex].targetIndex[0]].statusData[3] = roleHP;
					} else if (Skill.getSkillType(sk.number)[1] == 2) {
						int roleMP = roles[roles[roleIndex].targetIndex[0]].statusData[5];
						// MP is added only when the role already has MP above zero, then capped at
						// the battle MP maximum.
						if (roleMP > 0) {
							roleMP += totalDamage;
						}
						int MaxMP = roles[roles[roleIndex].targetIndex[0]]
								.getBattleTotalMPMax();
						if (roleMP > MaxMP) {
							roleMP = MaxMP;
						}
						roles[roles[roleIndex].targetIndex[0]].statusData[5] = roleMP;
					} else if (Skill.getSkillType(sk.number)[1] == 3) {
						// The buff value replaces any earlier one. goAround_attOff is set to the
						// duration from getGoAround. Dead roles are skipped.
						if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > 0) {
							roles[roles[roleIndex].targetIndex[0]].attOff_temporary = (short) totalDamage;
							roles[roles[roleIndex].targetIndex[0]].goAround_attOff = cycle;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 4) {
						if (roles[roles[roleIndex].targetIndex[0]].statusData[3] > 0) {
							roles[roles[roleIndex].targetIndex[0]].defOff_temporary = (short) totalDamage;
							roles[roles[roleIndex].targetIndex[0]].goAround_defOff = cycle;
						}
					}
				} else {
					if (Skill.getSkillType(sk.number)[1] == 1) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							int roleHP = roles[i].statusData[3];
							if (roleHP > 0) {
								roleHP += totalDamage;
							}
							int HPMax = roles[i].getBattleTotalHPMax();
							if (roleHP > HPMax) {
								roleHP = HPMax;
							}
							roles[i].statusData[3] = roleHP;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 2) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							int roleMP = roles[i].statusData[5];
							if (roleMP > 0) {
								roleMP += totalDamage;
							}
							int MaxMP = roles[i].getBattleTotalMPMax();
							if (roleMP > MaxMP) {
								roleMP = MaxMP;
							}
							roles[i].statusData[5] = roleMP;
						}
					} else if (Skill.getSkillType(sk.number)[1] == 3) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							if (roles[i].statusData[3] > 0) {
								roles[i].attOff_temporary = (short) totalDamage;
								roles[i].goAround_attOff = cycle;
							}
						}
					} else if (Skill.getSkillType(sk.number)[1] == 4) {
						for (byte i = 0; roles != null && i < roles.length; i++) {
							if (roles[i].statusData[3] > 0) {
								roles[i].defOff_temporary = (short) totalDamage;
								roles[i].goAround_defOff = cycle;
							}
						}
					}
				}
			}
		}
	}

	/** 读取战斗 */
	public void loading() {
		// The battle is set up before it is shown. The loader is dropped once loading is done.
		init();
		state = 1;
		visible = true;
		loading = null;
	}

	public void newTurn() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		updateCanUsedItems();
		changeTurnEffect();
		if (autoBattle) {// 自动作战
			inAutoBattle = true;
		} else {
			inAutoBattle = false;
		}
		// Auto battle skips command input and starts resolving the turn straight away.
		if (inAutoBattle) {
			battleIndex = 0;
			attackStep = 0;
			startBattle();
		} else {
			battleState = 1;
			commandState = 0;
			battleIndex = 0;
			attackStep = 0;
			cmdRoleIndex = 0;
			// In manual battle, the command queue starts at the first living role. If every role
			// is dead, the first queued role stays selected.
			roleIndex = cmdRoleQueue[cmdRoleIndex];
			if (roles[roleIndex].statusData[3] <= 0) {
				for (byte i = 0; i < cmdRoleQueue.length; i++) {
					if (roles[cmdRoleQueue[i]].statusData[3] > 0) {// 找到队列中第一个还活着可以行动的角色
						cmdRoleIndex = i;
						roleIndex = cmdRoleQueue[cmdRoleIndex];
						break;
					}
				}
			}

			menuIndex = 0;// 菜单归位
			menuBackAni.setFrame(0);
		}
	}

	/** 战斗失败 */
	public void lose() {
		battleRecover();
		Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
			battleOverInfo = new ColorfulText();
			battleOverInfo.setPosotion(8, 8);
			battleOverInfo.setSize(SceneCanvas.self.width - battleOverInfo.x
					* 2, SceneCanvas.self.height / 2 - battleOverInfo.y * 2);

			// A boss fight flagged mustLose shows a different closing message from an ordinary
			// defeat.
			if (bossBattle) {
				if (SceneCanvas.self.game.eventManager.mustLose) {
					battleOverInfo.addText(
							"\u6218\u6597\u7ed3\u675f", null,
							Artifacts.color1[0]);
				}else {
					battleOverInfo.addText(
							"\u6218\u6597\u5931\u8d25", null,
							Artifacts.color1[0]);
				}
			} else {
				battleOverInfo.addText("\u6218\u6597\u5931\u8d25", null,
						Artifacts.color1[0]);
			}
			setBattleOverInfo();
			battleState = 5;
	}

	private void drawEnemyHPMPBar(Graphics g, int hp, int maxHp, int mp,
			int maxMp, int barW, int x, int y) {
		// The bar is 6 px tall: a 1 px frame, HP on rows y+1 and y+2, and MP on rows y+3 and y+4.
		// Fill lengths are scaled against the inner width w-2. They are stored in bytes, so widths
		// beyond 129 wrap.
		byte barH = 6;
		int w = barW;
		int h = barH;
		byte hpBarW = (byte) (w - 2);
		byte hpPercent = (byte) MyTools.getPercent(hp, maxHp, hpBarW);
		byte mpPercent = (byte) MyTools.getPercent(mp, maxMp, hpBarW);
		g.setColor(0xF8EDE9);// 血条外框
		g.fillRect(x, y, w, h);
		g.setColor(0x323234);// 血条底色
		g.fillRect(x + 1, y + 1, hpBarW, h - 2);
		if (hpPercent > 0) {// hp
			g.setColor(0xD5512E);// 血条上面一点的颜色
			g.drawLine(x + 1, y + 1, x + hpPercent, y + 1);
			g.setColor(0xBD3624);// 血条下面一点的颜色
			g.drawLine(x + 1, y + 2, x + hpPercent, y + 2);
		}
		if (mpPercent > 0) {// mp
			g.setColor(0x597CC1);// 气条上面一点的颜色
			g.drawLine(x + 1, y + 3, x + mpPercent, y + 3);
			g.setColor(0x3D4C89);// 气条下面一点的颜色
			g.drawLine(x + 1, y + 4, x + mpPercent, y + 4);
		}
	}


	public void initSkillPan() {
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 1;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (byte i = 0; roles[roleIndex].battleRealSkill != null
				&& i < roles[roleIndex].battleRealSkill.length; i++) {
			// MP不足或技能冷却中时用灰色表示
			short skillNumberIndex = Skill
					.getSkNumberIndex(roles[roleIndex].battleRealSkill[i].number);
			if (skillNumberIndex >= 0) {
				// Without icon tables, icon and clip values carry over from the previous entry, or
				// stay null and zero for the first one.
				if (Skill.skIconArr != null) {
					byte iconNum = Skill.skIconArr[skillNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				}
				// This is the normal text color. The one below marks skills that cannot be used
				// now because MP is short or the skill is cooling down. Such skills are still
				// listed.
				int color = 3618615;

				int totalLostMP = Skill.getMpOfUse(roles[roleIndex],
						roles[roleIndex].battleRealSkill[i].number,
						roles[roleIndex].battleRealSkill[i].level, (byte) 1);
				if (roles[roleIndex].statusData[5] < totalLostMP
						|| roles[roleIndex].battleRealSkill[i].curStopTime > 0) {
					color = 11184810;
				}
				skillOrItemPans.addItem(Skill.skNameArr[skillNumberIndex],
						icon, clipw, cliph, clipIndex,
						roles[roleIndex].battleRealSkill[i].number, totalLostMP,
						color);
			}
		}
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// A remembered choice past the end of the list is clamped to the last entry. The line
			// after the branch then always selects the remembered or clamped choice.
			if (roles[roleIndex].choosedSkill >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedSkill = (short) (skillOrItemPans
						.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			}
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedSkill;
			skillIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	public void initItemPan() {
		if (skillOrItemPans == null) {
			skillOrItemPans = new ScrollPan();
			skillOrItemPans.showtype = Config.pansShowType;
		} else {
			skillOrItemPans.clearItem();
		}
		skillOrItemPans.type = 1;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		byte clipIndex = 0;
		for (short i = 0; canUsedItems != null && i < canUsedItems.length; i++) {
			short itemNumberIndex = GameData
					.getItemNumberIndex(canUsedItems[i][0]);
			if (itemNumberIndex >= 0) {
				if (GameData.itemIcon != null) {
					byte iconNum = GameData.itemIcon[itemNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
				}
				skillOrItemPans.addItem(GameData.itemLib[itemNumberIndex],
						icon, clipw, cliph, clipIndex, canUsedItems[i][0],
						canUsedItems[i][1], 3618615);
			}
		}
		if (skillOrItemPans.getSize() > 0) {
			skillOrItemPans.selectedIndex = 0;
			// This uses the same clamping as the skill list, so the cursor reopens on the role's
			// last item.
			if (roles[roleIndex].choosedItem >= skillOrItemPans.getSize()) {
				roles[roleIndex].choosedItem = (short) (skillOrItemPans
						.getSize() - 1);
			} else {
				skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			}
			skillOrItemPans.selectedIndex = roles[roleIndex].choosedItem;
			itemIndex = (byte) skillOrItemPans.selectedIndex;
		}
	}

	public void enterShop(int shopNum) {
		SceneCanvas.self.game.shop = new Shop();
		SceneCanvas.self.game.shop.shopNum = (byte) shopNum;
		SceneCanvas.self.game.shop.tradeType = 1;
		// The shop is created fresh each time, as a buy shop. Command state 6 marks that the shop
		// is open during battle.
		SceneCanvas.self.game.shop.title = "买药品";
		SceneCanvas.self.game.shop.init();
		commandState = 6;
	}
}
