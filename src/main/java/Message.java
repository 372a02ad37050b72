/*
 * Shows a boxed text message over the game and carries out the action chosen for it when the
 * player confirms. The caller must call setPosotion and setSize first, because showMessage lays
 * out the ColorfulText from x, y, width and height and may shrink height. paint draws the box, the
 * paged text, and either the ok/return button image or a continue prompt. For operate messages,
 * paint also records the button rectangles that checkTouchedCmd tests. keyPressed scrolls, or runs
 * the branch picked by operateType and then closeShowMeg, which resets the shared SceneCanvas.self
 * state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Message {
	/**
	 * Display modes. paint draws only SHOW_INFO and SHOW_OPERATE, so a SHOW_NOTE message shows
	 * nothing.
	 */
	static final byte SHOW_INFO = 0;
	static final byte SHOW_OPERATE = 1;
	static final byte SHOW_NOTE = 2;
	private byte showType;
	private boolean visible;
	private ColorfulText colortext;
	private short x, y, width, height; // 设置信息区的大小
	/**
	 * Touch rectangle as {x, y, width, height}. getButtonArea fills it while an operate message is
	 * painted, and it is null until then.
	 */
	private short[] okArea;
	private short[] returnArea;
	/**
	 * sideX pads both the left and the right side of the text. sideY is counted once, as top
	 * padding, in every height sum.
	 */
	private byte sideX = 12, sideY = 8;
	static final byte CMD_OK = 1;
	static final byte CMD_RETURN = 2;

	public void setPosotion(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public void setSize(int w, int h) {
		this.width = (short) w;
		this.height = (short) h;
	}

	/**
	 * Builds the text view from the current box and fits the box to the text. The height field is
	 * overwritten when the text is short, so a later call starts from the shrunk height unless
	 * setSize is called again.
	 */
	public void showMessage(String note, int messageType) {
		showType = (byte) messageType;
		colortext = new ColorfulText();

		// Reserves the bottom strip for the prompt row. For example, height 120 with a 20-pixel
		// row leaves 120 - 8 - 20 - 3 = 89 pixels for text.
		int hh = height - sideY - Tools.FONT_ROW_SPACE - 3;// 正文区，去掉边框、边距、"确定，返回"

		colortext.setPosotion(x + sideX, y + sideY);
		colortext.setSize(width - sideX * 2, hh);

		// Operate messages reserve the button image height instead of a font row. If the image
		// cannot be loaded, the font-row reserve set above stays.
		if (showType == SHOW_OPERATE) {
			Tools.clearImgHashtable();
			// The image is loaded once and kept in the static MyTools field, so later messages
			// reuse it.
			if (MyTools.imgOkAndReturn == null) {
				MyTools.imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");
			}
			if (MyTools.imgOkAndReturn != null) {
				hh = height - sideY - MyTools.imgOkAndReturn.getHeight() - 3;
				colortext.setSize(width - sideX * 2, hh);
			}

		}

		colortext.addText(note, "|", 0x373737);
		// Short text shrinks the view to its own height, and the box height is rebuilt from the
		// same reserves. The width is left unchanged.
		if (colortext.getTextH() < colortext.heightOfView) {
			colortext.heightOfView = colortext.getTextH();

			height = (short) (colortext.heightOfView + sideY
					+ Tools.FONT_ROW_SPACE + 3);
			if (showType == SHOW_OPERATE) {
				if (MyTools.imgOkAndReturn != null) {
					height = (short) (colortext.heightOfView + sideY
							+ MyTools.imgOkAndReturn.getHeight() + 3);
				}
			}

		}
		// Counted only after the final view height is known, because that height sets the page
		// size.
		colortext.setTextPageCount();

		visible = true;
	}

	public void paint(Graphics g) {
		if (!visible)
			return;

		if (colortext == null)
			return;

		if (showType == SHOW_OPERATE || showType == SHOW_INFO) {
			SystemPan.drawMessageBg(g, x, y, width, height);
			colortext.drawTextByPage(g, 2);

			if (showType == SHOW_OPERATE) {
				// Buttons sit 4 pixels inside the bottom-left and bottom-right corners. okY is the
				// anchor on the bottom edge, and the images rise above it.
				byte off = 4;
				int okX = x + off;
				int okY = y + height - off;
				int returnX = x + width - off;
				MyTools.drawOkReturn(g, (byte) 3, okX, okY, returnX, okY);
				// Recorded on every frame, so touch tests follow the box's current position and
				// size.
				getButtonArea(okX, okY, returnX, okY);
			} else if (showType == SHOW_INFO) {

				// Drawn in the row that showMessage reserved under the text, centered on the box.
				Tools.drawFontWithShadow(g, "确定键继续", x + width / 2, y + height
						- Tools.FONT_ROW_SPACE - 3, 0xffe25c, 0xee7217,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void scrollUp() {
		colortext.upDownByPage(1);
	}

	/**
	 * SHOW_NOTE text never advances.
	 */
	private void scrollDown() {
		if (showType != SHOW_NOTE) {
			colortext.upDownByPage(6);
		}
	}

	/**
	 * Always false for SHOW_NOTE, whatever page is shown.
	 */
	private boolean isEnd() {
		boolean result = false;
		if (showType != SHOW_NOTE) {
			if (colortext.isLastPage()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Each button takes half the image width. With a 80x20 image, okX 14 and okY 116, the ok
	 * rectangle is {14, 96, 40, 20}, and the return rectangle ends at returnX.
	 */
	private void getButtonArea(int okX, int okY, int returnX, int returnY) {
		// 左软键区域
		if (showType == SHOW_OPERATE && MyTools.imgOkAndReturn != null) {
			okArea = new short[] { (short) (okX),
					(short) (okY - MyTools.imgOkAndReturn.getHeight()),
					(short) (MyTools.imgOkAndReturn.getWidth() / 2),
					(short) (MyTools.imgOkAndReturn.getHeight()) };
		}
		// 右软键区域
		if (showType == SHOW_OPERATE && MyTools.imgOkAndReturn != null) {
			returnArea = new short[] {
					(short) (returnX - MyTools.imgOkAndReturn.getWidth() / 2),
					(short) (returnY - MyTools.imgOkAndReturn.getHeight()),
					(short) (MyTools.imgOkAndReturn.getWidth() / 2),
					(short) (MyTools.imgOkAndReturn.getHeight()) };
		}
	}

	/**
	 * Returns CMD_OK, CMD_RETURN or 0. Ok is tested first, so a point inside both rectangles
	 * counts as ok. The point is checked as a zero-size box.
	 */
	public byte checkTouchedCmd(int x, int y) {
		if (okArea != null
				&& Tools.checkBoxInter(okArea[0], okArea[1], okArea[2],
						okArea[3], x, y, 0, 0)) {
			return CMD_OK;
		}
		if (returnArea != null
				&& Tools.checkBoxInter(returnArea[0], returnArea[1],
						returnArea[2], returnArea[3], x, y, 0, 0)) {
			return CMD_RETURN;
		}
		return 0;
	}

	/**
	 * UP and DOWN scroll. FIRE or the left soft key confirms, and the right soft key cancels.
	 */
	public void keyPressed(int gameAction) {
		if (visible) {
			if (gameAction == Canvas.UP) {
				scrollUp();
			} else if (gameAction == Canvas.DOWN) {
				scrollDown();
			} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
				// For SHOW_NOTE only FIRE is handled here, and the left soft key falls through to
				// the close below.
				if (showType == SHOW_NOTE) {
					if (gameAction == Canvas.FIRE) {// 下一页
						if (isEnd()) {
							closeShowMeg();
						} else {
							scrollDown();
						}
					}

				} else if (showType == SHOW_INFO) {
					// The script is notified before the page check, so it hears of every confirm,
					// including one that only scrolls.
					if (operateType == OPERATE_EVENT_NOTE) {
						// The event script receives 20 when an info message closes, on any page,
						// 21 on confirm and 22 on cancel.
						SceneCanvas.self.game.eventManager.nextScript(0, 20);
					}
					if (isEnd()) {
						closeShowMeg();
					} else {
						scrollDown();
					}
				} else if (showType == SHOW_OPERATE) {
					if (operateType == OPERATE_EVENT_NOTE) {// 事件脚本操作判断
						SceneCanvas.self.game.eventManager.nextScript(0, 21);
					} else if (operateType == OPERATE_SHOP_BUY_MONEY) {// 购买银两
						if (SceneCanvas.self.game.buymoney == null) {
							SceneCanvas.self.game.buymoney = new BuyMoney(
									8000, 0);
						}
						SceneCanvas.self.game.buymoney.init();
						SceneCanvas.self.game.isbuyMoney = true;
					} else if (operateType == OPERATE_removeGoods) {// 丢弃物品
						// viewTag picks the panel that supplies the selected entry: 8 for
						// equipment, 9 for items and 10 for materials. If the panel is emptied,
						// the view falls back to 7.
						if (SystemPan.viewTag == 8) {
							if (SceneCanvas.self.game.systemPan != null
									&& SceneCanvas.self.game.systemPan.goodsEquipPans != null) {
								short curEquipId = SceneCanvas.self.game.systemPan.goodsEquipPans
										.getSelectedItemId();
								Equip curEquip = GameData.getEquip(curEquipId);
								byte equipPosIndex = -1;

								if (curEquip != null) {
									// Equipment position is 1-based while the bag rows are
									// 0-based, so an equip with position 3 is removed from row 2.
									// An unknown id gives -1, and then nothing is removed.
									equipPosIndex = (byte) (curEquip.getEqPos() - 1);
								}
								if (equipPosIndex >= 0) {// 移除装备
									int removeIndex = -1;
									// Finds the first bag entry with the selected id. If none
									// matches, removeIndex stays -1 and is passed on as is.
									for (short i = 0; GameData.realEquipInBag != null
											&& GameData.realEquipInBag[equipPosIndex] != null
											&& i < GameData.realEquipInBag[equipPosIndex].length; i++) {
										if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
											removeIndex = i;
											break;
										}
									}
									GameData.realEquipInBag[equipPosIndex] = GameData
											.removeOneFromEquipArr(
													GameData.realEquipInBag[equipPosIndex],
													removeIndex);

									SceneCanvas.self.game.systemPan.initGoodsEquipPan();
									if (SceneCanvas.self.game.systemPan.goodsEquipPans == null
											|| SceneCanvas.self.game.systemPan.goodsEquipPans
													.getSize() <= 0) {
										SystemPan.viewTag = 7;
									}
									SceneCanvas.self.game.systemPan.noteText = null;
								}
							}
						} else if (SystemPan.viewTag == 9) {
							GameData.removeItem(SceneCanvas.self.game.systemPan.itemPans.getSelectedItemId());

							SceneCanvas.self.game.systemPan.initItemPan();
							if (SceneCanvas.self.game.systemPan.itemPans == null
									|| SceneCanvas.self.game.systemPan.itemPans
											.getSize() <= 0) {
								SystemPan.viewTag = 7;
							}
						} else if (SystemPan.viewTag == 10) {
							GameData.removeMat(SceneCanvas.self.game.systemPan.matPans.getSelectedItemId());

							SceneCanvas.self.game.systemPan.initStuffPan();
							if (SceneCanvas.self.game.systemPan.matPans == null
									|| SceneCanvas.self.game.systemPan.matPans
											.getSize() <= 0) {
								SystemPan.viewTag = 7;
							}
						}

					} else if (operateType == OPERATE_force_use_equip_note) {
						// Applies the replacement for the calling view, 12 for the goods panel and
						// 5 for a role's bag. It then uses up one paid charge if any remain and
						// asks whether to save. The return skips closeShowMeg, which would reset
						// SceneCanvas.self.showMeg and meg just after the new showMeg call.
						SceneCanvas.self.game.systemPan.cancelCondition = true;
						if (SystemPan.viewTag == 12) {
							SceneCanvas.self.game.systemPan.replaceGoodsEquip();
							SceneCanvas.self.game.systemPan.returnGoodsState();
						} else if (SystemPan.viewTag == 5) {
							SceneCanvas.self.game.systemPan.replaceEquipOfSms();
						}

						if (SmsPan.force_use_equip > 0) {
							SmsPan.force_use_equip -= 1;
							SmsPan.savePayData();
						}
						String note = "该装备已清除能力限制，是否保存(默认第1个记录档)？";
						SceneCanvas.self.showMeg(note, SHOW_OPERATE,
								OPERATE_equip_replace_save);
						SystemPan.scrollNoteText = null;
						return;
					} else if (operateType == OPERATE_equip_replace_save) {
						GameData.save(0);
						String note = "存储完成，已保存到第1个记录，谢谢支持！";
						SceneCanvas.self.showMeg(note, SHOW_INFO, 0);
						return;
					} else if (operateType == OPERATE_removeEquip) {
						if (SystemPan.viewTag == 3) {
							// View 3 empties the role's slot and rebuilds its panel. It then hands
							// the role to updateRoleData.
							SceneCanvas.self.game.systemPan.roles[SceneCanvas.self.game.systemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] = null;
							SceneCanvas.self.game.systemPan.initCurEquipPan();

							GameData.updateRoleData(new MySprite[] { SceneCanvas.self.game.systemPan.roles[SceneCanvas.self.game.systemPan.roleIndex] });
						} else if (SystemPan.viewTag == 5) {

							// equipIndex is used both as the panel index and as the bag row.
							int id = SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
									.getSelectedItemId();
							int removeIndex = -1;
							for (int i = 0; GameData.realEquipInBag != null
									&& GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] != null
									&& i < GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex].length; i++) {
								if (GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex][i].id == id) {

									removeIndex = i;
									break;
								}
							}

							GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] = GameData
									.removeOneFromEquipArr(
											GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex],
											removeIndex);

							SceneCanvas.self.game.systemPan.initBagEquipPan();
							// The selection highlight stays while entries remain. An emptied bag
							// returns to view 3.
							if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
									.getSize() > 0) {
								SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = true;
							} else {
								SystemPan.viewTag = 3;
								SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].showSelect = false;
								SystemPan.scrollNoteText = null;
							}
						}

					} else if (operateType == OPERATE_okUpSkill) {// 升级技能
						// 先找角色身上是否有此技能，没有直接不执行
						short index = GameData
								.haveSkill(
										SystemPan.roles[SystemPan.roleIndex].skill,
										SceneCanvas.self.game.systemPan.skillPan
												.getSelectedItemId());
						// haveSkill gives a negative index when the role lacks the skill. Nothing
						// changes then, but the box still closes.
						if (index >= 0) {
							SystemPan.roles[SystemPan.roleIndex].skill[index]
									.skUpdate(SystemPan.roles[SystemPan.roleIndex]);
							SystemPan.viewTag = 1;

							SceneCanvas.self.game.systemPan.initSkillPan();
							SceneCanvas.self.showAlert("升级成功", true);
							SystemPan.scrollNoteText = null;
						}

					} else if (operateType == OPERATE_upSkillMaxLv) {
						// 心法类技能上限为24级，其余技能上限为6级
						short index = GameData
								.haveSkill(
										SystemPan.roles[SystemPan.roleIndex].skill,
										SceneCanvas.self.game.systemPan.skillPan
												.getSelectedItemId());
						if (index >= 0) {
							short id = SceneCanvas.self.game.systemPan.skillPan
									.getSelectedItemId();
							byte[] se = Skill.getSkillType(id);
							if (se[0] != 3) {
								SystemPan.roles[SystemPan.roleIndex].skill[index].maxLevel = 6;
							} else {
								SystemPan.roles[SystemPan.roleIndex].skill[index].maxLevel = 24;
							}
							
							
							// 修炼时清空无用信息
							Skill.strArr5 = null;
							
							
							// Consumes one of the items whose id is held in skillUpItemNum.
							GameData.removeItem(SystemPanController.skillUpItemNum, 1);

							SceneCanvas.self.showAlert("技能上限提升成功",true);
							SystemPan.scrollNoteText = null;
						}
					} else if (operateType == OPERATE_buyItemOfSkillMaxLv) {// 购买物品(修练上限)
						short index = GameData
								.getItemNumberIndex(SystemPanController.skillUpItemNum);
						if (index >= 0) {
							// The price comes from itemBuyPrice at the same index as the item.
							GameData.money -= GameData.itemBuyPrice[index];// 扣除银两
							GameData.addItem(
									SystemPanController.skillUpItemNum, 1);
							SceneCanvas.self.showAlert("获得“"+
									GameData.itemLib[index]+"”1个",true);
						}
					} else if (operateType == OPERATE_shopTradeConfirm) {// 交易确认
						// Trade types 1 and 3 buy, and 2 and 4 sell. tradeState returns to 0 after
						// either, unless a capacity check has already returned.
						if (SceneCanvas.self.game.shop.tradeType == 1
								|| SceneCanvas.self.game.shop.tradeType == 3) {
							if (SceneCanvas.self.game.shop.tradeType == 1) {
								// 判断物品格子是否还有位置
								if (GameData.getItemSum() >= GameData.itemBoxSum) {
									String note = "包裹中道具格子已满，无法购买，请及时清理";
									SceneCanvas.self
											.showMeg(note, SHOW_INFO, 0);
									return;
								}
							} else if (SceneCanvas.self.game.shop.tradeType == 3) {
								// Equipment must fit the whole tradeCount. With capacity 30, 28
								// held and 5 wanted, 33 > 30 fails, and the note reports 2 slots
								// left.
								if (GameData.getEquipSum()
										+ SceneCanvas.self.game.shop.tradeCount > GameData.equipBoxSum) {
									StringBuffer notebf = new StringBuffer();
									notebf.append("包裹中装备格子");
									if (GameData.equipBoxSum
											- GameData.getEquipSum() > 0) {
										notebf.append("剩")
												.append(GameData.equipBoxSum
														- GameData
																.getEquipSum())
												.append("格");
									} else {
										notebf.append("已满");
									}
									notebf.append("，无法购买")
											.append(SceneCanvas.self.game.shop.tradeCount)
											.append("件装备，请及时清理");

									SceneCanvas.self
											.showMeg(notebf.toString(),
													SHOW_INFO, 0);
									return;
								}
							}
							SceneCanvas.self.game.shop.buy();
						} else if (SceneCanvas.self.game.shop.tradeType == 2
								|| SceneCanvas.self.game.shop.tradeType == 4) {
							SceneCanvas.self.game.shop.sell();
						}
						SceneCanvas.self.game.shop.tradeState = 0;
					} else if (operateType == OPERATE_artifacts_getNote) {
						if (GameData.artifacts != null
								&& GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex] != null
								&& GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType != null) {
							short mode = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[0];
							// Only mode 2, paid with getType[1] money, is handled here. Other
							// modes just close the box.
							if (mode == 2) {
								short useMoney = GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].getType[1];
								// A shortfall chains into a buy-money prompt instead of buying.
								if (useMoney > GameData.money) {
									String note = "银两不够，是否便捷购买银两？";
									SceneCanvas.self.showMeg(note, SHOW_OPERATE,
											OPERATE_SHOP_BUY_MONEY);
									return;
								}
								GameData.money -= useMoney;
								GameData.artifacts[SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex].isHave = true;

								SceneCanvas.self.game.systemPan.loadCurArtifactImg();
								SceneCanvas.self.game.systemPan.artifactNote1 = null;

								GameData.save(0);
								String note = "购买成功，已保存到第1个记录，谢谢支持！";
								SceneCanvas.self.showMeg(note, SHOW_INFO, 0);
								SystemPan.scrollNoteText = null;
								return;
							}
						}
					} else if (operateType == OPERATE_equipUpdata_cost) {
						// The cost comes from the chosen stuff before update runs. Money is
						// deducted after the update, and the chosen stuff and chooseIndex are then
						// cleared.
						short useMoney = SceneCanvas.self.game.upequip.updateEquip
								.costOfEqUpdate(SceneCanvas.self.game.upequip.chooseStuff);
						if (GameData.money < useMoney) {
							String note = "银两不够，是否便捷购买银两？";
							SceneCanvas.self.showMeg(note, SHOW_OPERATE,
									OPERATE_SHOP_BUY_MONEY);
							return;
						}
						SceneCanvas.self.game.upequip.updateEquip
								.update(SceneCanvas.self.game.upequip.chooseStuff);

						for (byte i = 0; i < SceneCanvas.self.game.upequip.chooseStuff.length; i++) {
							if (SceneCanvas.self.game.upequip.chooseStuff[i] > 0) {
								SceneCanvas.self.game.upequip.chooseStuff[i] = 0;
							}
						}

						SceneCanvas.self.game.upequip.chooseIndex = 0;
						GameData.money -= useMoney;
						return;
					} else if (operateType == OPERATE_first_buy_fly) {// 首次购买绝技
						// Row 0 of flyAddAtkDef fills the text. PR_NAME entries 0, 1, 2, 3 and 5
						// pair with columns 0 to 4.
						int index = 0;
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[17][0],
								"武林绝技“机关车”：摆脱敌人于无形（不遇敌），并增加全队人员（包括后面加入队伍的人）"

								+ MySprite.PR_NAME[0]
								+ "最大值"
								+ (int) SmsPan.flyAddAtkDef[index][0]
								+ "，"

								+ MySprite.PR_NAME[1]
								+ "最大值"
								+ (int) SmsPan.flyAddAtkDef[index][1]
								+ "，"

								+ MySprite.PR_NAME[2]
								+ (int) SmsPan.flyAddAtkDef[index][2]
								+ "，"

								+ MySprite.PR_NAME[3]
								+ (int) SmsPan.flyAddAtkDef[index][3]
								+ "，"

								+ MySprite.PR_NAME[5]
								+ (int) SmsPan.flyAddAtkDef[index][4]
								+ "（按9键或点击9标识开启、关闭），" + "是否学习此绝技？",
								0);
					}
				}
				// Runs for every type once the branches above finish without returning. A confirm
				// therefore closes the box even when the text was only scrolled.
				closeShowMeg();

			} else if (gameAction == Key.RIGHT_SOFT) {
				// Cancel closes every type.
				if (operateType == OPERATE_EVENT_NOTE) {
					SceneCanvas.self.game.eventManager.nextScript(0, 22);
				}
				closeShowMeg();
			}

		}
	}

	/**
	 * Clears the SceneCanvas flag and reference, and resets operateType so the next message starts
	 * with no action.
	 */
	private void closeShowMeg() {
		SceneCanvas.self.showMeg = false;
		this.visible = false;
		colortext = null;
		operateType = 0;
		SceneCanvas.self.meg = null;
	}

	/**
	 * Chooses the confirm branch in keyPressed, and 0 means no action. The value is
	 * package-visible and is reset only by closeShowMeg.
	 */
	byte operateType;
	static final byte OPERATE_EVENT_NOTE = 1;// 事件脚本操作
	static final byte OPERATE_SHOP_BUY_MONEY = 2;// 购买银两
	static final byte OPERATE_removeGoods = 3;// 丢弃物品、装备
	static final byte OPERATE_force_use_equip_note = 4;// 装备强制使用注释
	static final byte OPERATE_equip_replace_save = 5;// 装备更换保存
	static final byte OPERATE_removeEquip = 6;// 移除(其它)侠士装备
	static final byte OPERATE_okUpSkill = 7;// 武功升级
	static final byte OPERATE_shopTradeConfirm = 8;// 交易确认
	static final byte OPERATE_artifacts_getNote = 9;// 获得法宝注释
	static final byte OPERATE_equipUpdata_cost = 10;// 装备更新.消耗费用
	static final byte OPERATE_first_buy_fly = 11;// 初始购买绝技机关车
	static final byte OPERATE_upSkillMaxLv = 14;// 升级武功上限
	static final byte OPERATE_buyItemOfSkillMaxLv = 15;// 购买技能修炼上限物品
}
