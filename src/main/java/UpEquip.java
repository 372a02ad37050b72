/*
 * Runs a forging screen where the player moves one piece of equipment and three materials out of
 * the bag and then confirms an upgrade. init loads item data, builds two scroll panes from the bag
 * and opens the main view. paint and keyPressed hand over to the money-buy screen on the shared
 * game object while it is active; otherwise they call drawUpdateEquip and logicOfUpEquip, which
 * both branch on viewTag. A picked item leaves the bag and is held in updateEquip or chooseStuff,
 * and the right soft key returns everything held before close drops the game's reference to this
 * screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 升级装备界面类
 */
public final class UpEquip {
	/**滚动面板*/
	private ScrollPan equipPansOfUp, stuffPansOfUp;
	/**更新的装备*/
	Equip updateEquip;
	/**选择的材料*/
	short[] chooseStuff;
	/**可选择的行数*/
	private byte maxChooseCount;
	/**界面功能类型*/
	private final byte view_chooseOFupequip = 1, view_choose_upequip_replace = 2, view_stuff_replace = 3;
	/**抬头图片*/
	private Image wenzi07, wenzi09;
	/**焦点*/
	byte chooseIndex;
	/**进入该锻造界面类型*/
	byte sourceType;
	/**数字图片*/
	private Image numImg;
	private byte numImgW, numImgH;
	/**
	 * Height of the bottom note strip; drawUpdateEquip raises it to two text rows once the screen
	 * is at least 320 pixels tall.
	 */
	private int bg3H = Tools.FONT_ROW_SPACE + 6;
	
	/**
	 * 构造方法
	 */
	public UpEquip() {
		// Material slots: a value of 0 or less means empty, otherwise the slot holds a material
		// number already taken out of the bag.
		chooseStuff = new short[3];
		// With 3 slots this is 5: row 0 is the equipment, rows 1 to 3 are the material slots and
		// row 4 is the confirm row.
		maxChooseCount = (byte)(chooseStuff.length + 2);//1个选择装备行+stuff个消耗材料行+1个装备改变行
	}
	
	public void init() {
		// When Config.isClearPool is set, the pool is emptied both before and after loading.
		if (Config.isClearPool)
			Pool.clearAll();
		
		GameData.readItemData();
		// Rebuilds both panes from the current bag before the first frame is drawn.
		initUpEquips();
		if (wenzi07 == null) {
			wenzi07 = Pool.getImageFromPool("/sys/wenzi07.png", 1);
		}
		if (wenzi09 == null) {
			wenzi09 = Pool.getImageFromPool("/sys/wenzi09.png", 1);
		}
		// The digit images live in MyTools statics and are copied into fields here for the
		// slot-number drawing.
		MyTools.loadNumberImg(1);
		numImg = MyTools.num1;
		numImgW = MyTools.num1W;
		numImgH = MyTools.num1H;
		
		// Keys do nothing until this runs, because with viewTag still 0 no branch of
		// logicOfUpEquip matches.
		viewTag = 1;
		
		if (Config.isClearPool)
			Pool.clearAll();
	}
	
	/**
	 * 1 is the main view, 2 the equipment picker overlay, 3 the material picker overlay.
	 */
	private byte viewTag;
	
	public void paint(Graphics g) {
		// While the buy-money flag is set, that screen takes painting, and keyPressed gives it the
		// keys as well.
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null)
				SceneCanvas.self.game.buymoney.paint(g);
		} else {
			drawUpdateEquip(g);
		}
	}
	
	public void keyPressed(int key) {
		try {
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null)
					SceneCanvas.self.game.buymoney.keyPressed(key);
			} else  
				logicOfUpEquip(key);
		} catch (Exception e) {
			// Any exception from key handling is printed here, so it does not reach the caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化角色背包内可锻造的装备及材料列表
	 */
	private void initUpEquips() {
		if (equipPansOfUp == null) {
			equipPansOfUp = new ScrollPan();
			equipPansOfUp.showtype = Config.pansShowType;
			equipPansOfUp.type = 0;
		} else {
			// Existing panes are emptied and refilled, so their showtype and type settings are
			// kept.
			equipPansOfUp.clearItem();
		}
		
		Image icon = null;
		byte clipw = 0, cliph = 0;
		short clipIndex = 0;
		short equipNumberIndex;
		// realEquipInBag is indexed by position (getEqPos() - 1, as upEquipChoose uses it);
		// equipment whose number is not found in the table is skipped.
		for (short i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i++) {
			for (short j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
				equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[i][j].number);			
				if (equipNumberIndex >= 0) {
					if (Equip.eqIconArr != null) {
						byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (short)(Equip.eqIconArr[equipNumberIndex][1] - 1);
					}
					
					// The label is the name plus "+level" (level 3 gives "name+3"), the row id is
					// the equipment id and the colour comes from rank, so eqRank 1 uses
					// wordsColor[0].
					equipPansOfUp.addItem(Equip.eqNameArr[equipNumberIndex] + "+"  + GameData.realEquipInBag[i][j].level, 
							icon, clipw, cliph, clipIndex, GameData.realEquipInBag[i][j].id, 1, Equip.wordsColor[GameData.realEquipInBag[i][j].eqRank - 1]);
				}
			}
		}
		
		// Each rebuild resets the highlight to the first row.
		if (equipPansOfUp.getSize() > 0)
			equipPansOfUp.selectedIndex = 0;

		if (stuffPansOfUp == null) {
			stuffPansOfUp = new ScrollPan();
			stuffPansOfUp.showtype = Config.pansShowType;
			stuffPansOfUp.type = 1;
		} else {
			stuffPansOfUp.clearItem();
		}
		
		short matIndex;
		// Each teamMats row is [material number, count]; the row id is the material number, so
		// getSelectedItemId can be stored straight into chooseStuff.
		for (short i = 0; GameData.teamMats != null && i < GameData.teamMats.length; i++) {
			matIndex = GameData.getMatNumberIndex(GameData.teamMats[i][0]);
			if (matIndex >= 0 && GameData.matProps != null && GameData.matProps[matIndex] != null) {
				byte iconNum = GameData.matIcons[matIndex][0];
				icon = Equip.getIconImg(iconNum);
				clipw = Equip.getIconClipWH(iconNum)[0];
				cliph = Equip.getIconClipWH(iconNum)[1];
				clipIndex = (byte)(GameData.matIcons[matIndex][1] - 1);
				stuffPansOfUp.addItem(GameData.matNames[matIndex], icon, clipw, cliph,
						clipIndex, GameData.teamMats[i][0], GameData.teamMats[i][1], 0x373737);
			}
		}
		
		if (stuffPansOfUp.getSize() > 0)
			stuffPansOfUp.selectedIndex = 0;
	}
	
	/**
	 * 锻造绘制方法
	 */
	private void drawUpdateEquip(Graphics g) {
		byte space = 4;
		
		// On tall screens the note strip holds two rows and spacing goes from 4 to 8.
		if (SceneCanvas.self.height >= 320) {
			bg3H = (Tools.FONT_ROW_SPACE + 2) * 2 + 6;
			space = 8;
		}
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height, true);
		
		g.setColor(0xDBA331);
		g.fillRoundRect(6, SceneCanvas.self.height - bg3H, SceneCanvas.self.width - 12, bg3H, 6, 6);
		
		SystemPan.drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (!SceneCanvas.self.showMeg)
			MyTools.drawOkReturn(g, (byte)3, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		
		int color1 = 0xffe25c, color2 = 0xee7217;
		
		int baseX = 8, baseY = 5, baseW = SceneCanvas.self.width - baseX * 2, itemH, equipY = baseY, matY, matTitleY, upTilteY;
		if (wenzi07 != null) {
			// Anchor 17 is HCENTER|TOP in MIDP Graphics; 4|16 used below is LEFT|TOP.
			g.drawImage(wenzi07, SceneCanvas.self.width >> 1, baseY, 17);
			equipY += wenzi07.getHeight() + space;
		}
		
		itemH = Tools.FONT_ROW_SPACE + space;
		
		Tools.drawFontWithShadow(g, "选择装备", SceneCanvas.self.width >> 1, equipY, color1, color2, 17);
		int itemX = baseX + space;
		equipY += Tools.FONT_ROW_SPACE + space;
		
		if (updateEquip != null) {
			short equipNumberIndex = Equip.getEqNumberIndex(updateEquip.number);
			if (equipNumberIndex >= 0) {
				byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
				Image icon = Equip.getIconImg(iconNum);
				byte clipw = 0, cliph;
				
				if (icon != null) {
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					short clipIndex = (short)(Equip.eqIconArr[equipNumberIndex][1] - 1);
					Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, itemX, equipY + (itemH - cliph) / 2, 4|16, 0);
				}
				
				g.setColor(Equip.wordsColor[updateEquip.eqRank - 1]);
				String s = Equip.eqNameArr[equipNumberIndex] + "+"  + updateEquip.level;
				g.drawString(s, itemX + 2 + clipw, equipY + (itemH - Tools.FONT_ROW_SPACE) / 2, 4|16);				
			}
		}
		
		SystemPan.drawSpecialLine(g, baseX, equipY + itemH, baseW);
		if (chooseIndex == 0)
			SystemPan.drawSelectedFrame(g, baseX, equipY, baseW, itemH);
		
		matY = equipY + itemH + space;
		matTitleY = matY;
		Tools.drawFontWithShadow2(g, "选择材料", SceneCanvas.self.width >> 1, matTitleY, color1, color2, 17);
		
		matY = matTitleY + Tools.FONT_ROW_SPACE + space;
		// i runs from 1 to 3 to match the chooseIndex row numbers, and index = i - 1 is the slot;
		// with space 4, slot 2 starts at matY + 2 * (itemH + 4).
		for (byte i = 1;chooseStuff != null && i <= chooseStuff.length; i++) {
			byte index = (byte)(i - 1);
			Tools.drawNumberImage(g, i,  itemX, matY + (itemH + space) * index + (itemH - numImgH) / 2, numImg, numImgW, numImgH, 4|16);
			SystemPan.drawSpecialLine(g, baseX, matY + (itemH + space) * index + itemH, baseW);
			if (chooseStuff[index] > 0) {
				short matIndex = GameData.getMatNumberIndex(chooseStuff[index]);
				if (matIndex >= 0) {
					byte iconNum = GameData.matIcons[matIndex][0];
					Image icon = Equip.getIconImg(iconNum);
					byte clipw = 0, cliph;
					if (icon != null) {
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						short clipIndex = (short)(GameData.matIcons[matIndex][1] - 1);
						Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, itemX + 2 + numImgW, matY + (itemH + space) * index + (itemH - cliph) / 2, 4|16, 0);
					}
					
					g.setColor(0x373737);
					g.drawString(GameData.matNames[matIndex], itemX + 2 + numImgW + clipw + 2, matY + (itemH + space) * index + (itemH - Tools.FONT_ROW_SPACE) / 2, 4|16);
				}
			}
			
			if (chooseIndex == i)
				SystemPan.drawSelectedFrame(g, baseX, matY + (itemH + space) * index, baseW, itemH);
		}
		
		// The confirm title sits directly under the last material row.
		upTilteY = matY + chooseStuff.length * (itemH + space);
		if (wenzi09 != null) {
			// wenzi09 holds two frames stacked vertically: frame 0 is used when the confirm row
			// (chooseIndex 4) has focus, frame 1 otherwise.
			byte index = (byte)(chooseIndex == maxChooseCount - 1 ? 0 : 1);
			Tools.drawClipImg(g, wenzi09, wenzi09.getWidth(), wenzi09.getHeight() >> 1, index, SceneCanvas.self.width >> 1, upTilteY, 17, 0);
		}

		// The picker overlay is two thirds of the screen and centred; a 240-pixel width gives
		// FrameW 160 and FrameX 40.
		short FrameW = (short) (SceneCanvas.self.width / 3 * 2);
		short FrameH = (short) (SceneCanvas.self.height / 3 * 2);
		short FrameX = (short) ((SceneCanvas.self.width - FrameW) / 2);
		short FrameY = (short) ((SceneCanvas.self.height - FrameH) / 2);
		
		ScrollPan drawPan = null;
		if (viewTag == view_choose_upequip_replace) {
			drawPan = equipPansOfUp;
		} else if (viewTag == view_stuff_replace) {
			drawPan = stuffPansOfUp;
		}
		
		if (drawPan != null) {
			SystemPan.drawBG1(g, FrameX, FrameY, FrameW, FrameH, false);
			SystemPan.drawFrame1(g, FrameX, FrameY, FrameW, FrameH);
			drawPan.setRowH_ColumnW(FrameW, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(FrameX, FrameY, FrameW, FrameH);
			drawPan.paint(g);
		}

		StringBuffer note = new StringBuffer();

		int color = 0x373737;
		// The note text depends on the active view and, in the main view, on the focused row.
		if (viewTag == view_chooseOFupequip) {
			if (chooseIndex == 0) {
				if (updateEquip != null) {
					note.append(updateEquip.getEqInfo(null, 1));
					color = Equip.wordsColor[updateEquip.eqRank - 1];
				}
				else
					note.append("请按中间键选一件锻造的装备");
			} else if (chooseIndex >= 1 && chooseIndex <= maxChooseCount - 2) {
				// chooseIndex - 1 turns material rows 1 to 3 into slots 0 to 2.
				if (chooseStuff == null || chooseStuff[chooseIndex - 1] <= 0) {
					note.append("请按中间键选一个锻造的材料");
				} else {
					note.append(GameData.getMatNote(chooseStuff[chooseIndex - 1])); 
				}
			} else if (chooseIndex == maxChooseCount - 1) {
				note.append("请按中间键锻造装备");
			}
		} else if (viewTag == view_choose_upequip_replace) {
			if (GameData.realEquipInBag != null) {
				// In the picker, the note shows the highlighted candidate before it is taken.
				short curEquipId = equipPansOfUp.getSelectedItemId();
				Equip curEquip = GameData.getEquip(curEquipId);
				if (curEquip != null) {
					note.append(curEquip.getEqInfo(null, 1));
					color = Equip.wordsColor[curEquip.eqRank - 1];
				}
			}
		} else if (viewTag == view_stuff_replace) {
			note.append(GameData.getMatNote(stuffPansOfUp.getSelectedItemId()));
		}

		g.setColor(color);// 注解颜色
		SystemPan.drawScrollNote(g, note.toString(), SceneCanvas.self.height - bg3H, bg3H);// 注解
	}
	
	/**
	 * 锻造悬浮窗功能实现方法
	 * @param key 按键事件
	 */
	private void logicOfUpEquip(int key) {
		MyTools.updataOffSet();
		if (viewTag == view_chooseOFupequip) {
			// 普通按键处理
			if ((key == Key.LEFT_SOFT || key == 8)) {// 左软/中间
				if (chooseIndex == 0) {
					// The picker also opens when the bag is empty but an equipment is already
					// held, so the held piece can be replaced.
					if (updateEquip != null || GameData.getEquipSum() > 0) {
						initUpEquips();
						viewTag = view_choose_upequip_replace;
					} else {
						SceneCanvas.self.showAlert("包中无装备", true);
					}
				} else if (chooseIndex >= 1 && chooseIndex <= maxChooseCount - 2) {
					// This test looks at the pane as it was last built, before initUpEquips
					// refreshes it.
					if (stuffPansOfUp != null && stuffPansOfUp.getSize() > 0) {
						initUpEquips();
						viewTag = view_stuff_replace;
					} else {
						SceneCanvas.self.showAlert("包中无材料", true);
					}
				} else if (chooseIndex == maxChooseCount - 1) {
					if (updateEquip == null) {
						SceneCanvas.self.showAlert("请选一件装备", true);// 提示文字
					} else if (Tools.intArrContain(chooseStuff, 0) == true) {
						SceneCanvas.self.showAlert("材料不足", true);// 提示文字
					} else if (updateEquip.level >= Equip.MaxupdateNum) {
						/* 当达到上限时，提示不可再锻造 */
						String note = "抱歉，每件装备只能锻造到+10";
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
					} else { /* 未达到上限时，提示花费 */
						// This only works out the cost from the held materials and asks through
						// showMeg with mode 1 and code 10; nothing is deducted in this method.
						int cost = updateEquip.costOfEqUpdate(chooseStuff);
						SceneCanvas.self.showMeg(
								"锻造该装备需花费银两" + cost
								+ "，是否锻造？", (byte) 1,
								10);
					}
				}
			} else if (key == Key.RIGHT_SOFT) {// 右软键
				// exit btn 关闭对话框
				// 使用材料归还
				for (byte i = 0; i < chooseStuff.length; i++) {
					if (chooseStuff[i] > 0) {
						GameData.addMat(chooseStuff[i], 1);
						chooseStuff[i] = 0;
					}
				}

				//按照位置放回装备给角色
				if (updateEquip != null) {
					// The held equipment returns to the bag array for its own position, getEqPos()
					// - 1.
					byte equipPosIndex = -1;
					if (updateEquip != null)
						equipPosIndex = (byte)(updateEquip.getEqPos() - 1);
					if (equipPosIndex >= 0)
						GameData.realEquipInBag[equipPosIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipPosIndex], updateEquip);
					updateEquip = null;
				}
				
				// close always returns true, so script step nextScript(0, 15) runs on every exit
				// through this key.
				if (close()) {
					SceneCanvas.self.game.eventManager.nextScript(0, 15);
				}
				return;
			} else if (key == 1) {// 上键
				// Focus wraps around: up from 0 goes to 4 and down from 4 goes to 0.
				chooseIndex--;// 焦点向上
				if (chooseIndex < 0) {
					chooseIndex = (byte) (maxChooseCount - 1);
				}
			} else if (key == 6) {
				chooseIndex++;// 焦点向下
				if (chooseIndex > (maxChooseCount - 1)) {
					chooseIndex = 0;
				}
			}
		} else if (viewTag == view_choose_upequip_replace) {
			if ((key == Key.LEFT_SOFT || key == 8)) {
				// Whether or not a swap happens, the key returns to the main view.
				upEquipChoose();
				viewTag = view_chooseOFupequip;
			} else if (key == Key.RIGHT_SOFT) {// 右软键 返回
				viewTag = view_chooseOFupequip;
			} else if (key == 1) {
				equipPansOfUp.upItem(true); // 上键
			} else if (key == 6) { // 下键
				equipPansOfUp.downItem(true); // 下键
			}
		} else if (viewTag == view_stuff_replace) {
			if ((key == Key.LEFT_SOFT || key == 8)) {// 左软/中间键
				// chooseIndex still holds the material row (1 to 3) that was focused when the
				// picker opened.
				if (chooseStuff[chooseIndex - 1] <= 0) {
					chooseStuff[chooseIndex - 1] = stuffPansOfUp.getSelectedItemId();
					GameData.removeMat(chooseStuff[chooseIndex - 1], 1);
				} else {
					// For a filled slot, the new material is taken and the old one returned, so
					// choosing the same material again leaves the bag count unchanged.
					short temp = chooseStuff[chooseIndex - 1];
					chooseStuff[chooseIndex - 1] = stuffPansOfUp.getSelectedItemId();
					GameData.removeMat(chooseStuff[chooseIndex - 1], 1);
					GameData.addMat(temp, 1);
				}
				viewTag = view_chooseOFupequip;
			} else if (key == Key.RIGHT_SOFT) {// 右软键 返回
				viewTag = view_chooseOFupequip;
			} else if (key == 1) {
				stuffPansOfUp.upItem(true); // 上键
			} else if (key == 6) { // 下键
				stuffPansOfUp.downItem(true); // 下键
			}
		}
	}
	
	/**
	 * 选择锻造的装备的逻辑处理
	 */
	private void upEquipChoose() {
		if (equipPansOfUp != null) {
			short curEquipId = equipPansOfUp.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			
			byte equipPosIndex = -1;
			if (curEquip != null)
				equipPosIndex = (byte)(curEquip.getEqPos() - 1);
			if (equipPosIndex >= 0) {
				int removeIndex = -1;
				// Linear search for the id in that position's array; removeIndex stays -1 when it
				// is not found.
				for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipPosIndex] != null && i < GameData.realEquipInBag[equipPosIndex].length; i++) {
					if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
						removeIndex = i;
						break;
					}
				}

				// The old piece's number being above 0 is used as the sign that an equipment was
				// already held.
				int tmp = 0;
				Equip tempEquip = null;
				if (updateEquip != null) {
					tmp = updateEquip.number;
					tempEquip = updateEquip;
				}
				//从包中取出选择的装备
				updateEquip = new Equip();
				// The array element itself becomes updateEquip and is then removed from the array.
				updateEquip = GameData.realEquipInBag[equipPosIndex][removeIndex];
				GameData.realEquipInBag[equipPosIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], removeIndex);
				//如果之前已选过装备，则将之前的装备放回包中
				if (tmp > 0) {
					// The earlier piece goes back into the array for its own position, which may
					// differ from the new piece's position.
					GameData.realEquipInBag[tempEquip.getEqPos() - 1] = GameData.addToEquipArr(GameData.realEquipInBag[tempEquip.getEqPos() - 1], tempEquip);
				}
			}
		}
	}
	
	/**
	 * 锻造界面关闭方法
	 */
	private boolean close() {
		// Clears the game's reference to this screen before the state change.
		SceneCanvas.self.game.upequip = null;
		
		// sourceType 1 goes straight back to GAME_STATUS; any other value restarts NPC auto-walk
		// and returns to the scene.
		if (sourceType == 1) {
			SceneCanvas.self.game.gameState = Game.GAME_STATUS;
		} else {
			SceneCanvas.self.game.startAllNpcAutoWalk();
			SceneCanvas.self.game.returnScene();
		}
		if (Config.isClearPool)
			Pool.clearAll();
		
		return true;
	}
}
