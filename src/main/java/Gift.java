/*
 * Lists reward tiers keyed by a spend amount, read from /bin/gift.txt, and lets the player view a
 * tier's rewards and claim it once SmsPan.payedTotal reaches that amount. init fills the parallel
 * arrays totalpays and allMoneyAward, whose indexes match the rows that updateMenuPan puts into
 * the shared SystemPan list. keyPressed switches between the menu and info states and grants
 * rewards, while paint draws the matching screen and builds the info text lazily. Claimed tiers
 * are remembered by amount in the static totalMoneyArr, which is updated before the pay and game
 * data are saved.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Gift {

	final private static byte STATE_MENU = 0; // 菜单界面
	final private static byte STATE_INFO = 1; // 具体说明
	private byte state; // 礼包状态 0:选项 1:说明
	/**
	 * Indexed as [tier][entry][field]: field 0 is the reward type (1 silver, 2 item, 3 material, 4
	 * equipment, 5 function), field 1 the amount or id, field 2 the count and, for equipment,
	 * field 3 the quality.
	 */
	private int[][][] allMoneyAward; // 每个礼包对应的奖励
	private String[] totalPayItem; // 动态的 累积充值元显示

	/**
	 * Spend threshold of each tier, at the same index as allMoneyAward, totalPayItem and the
	 * list's selectedIndex.
	 */
	private short[] totalpays; // 每种礼包对应的钱数

	/**
	 * Holds claimed amounts, not tier indexes, so two tiers with the same amount share one claimed
	 * state.
	 */
	static short[] totalMoneyArr; // 玩家保存的当前已经领过的奖励

	/**
	 * Function descriptions, looked up by function id minus one.
	 */
	private static String[] functionNote; // 功能描述
	/**
	 * Built on the first info-state paint and set to null wherever the text must be rebuilt.
	 */
	private ColorfulText curInfotext;

	public void init() {
		// 为了减少内存 先清除一遍pool
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		String content = Tools.readUTFFile("/bin/gift.txt");
		// Each row of the section after "totalpay:" is split on tabs: column 0 is the spend amount
		// and column 1 the award spec.
		String[][] data = Tools.getStrLineArrEx2(content, "totalpay:",
				"end", null, "\t");
		functionNote = Tools.getStrLineArrEx(content, "functionNote:", "end",
				"=");
		allMoneyAward = new int[data.length][][];

		for (byte i = 0; data != null && i < data.length; i++) {
			// 累计消费数
			totalpays = Tools.addToShortArr(totalpays, Tools
					.str2short(data[i][0]));

			// 每个礼包对应的奖励
			allMoneyAward[i] = MyTools
					.splitStrToIntArr2(data[i][1], "|", ",");
		}

		// 更新列表中显示
		updateMenuPan();
		// 为了减少内存 再清除一遍pool
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	// 更新选择框
	private void updateMenuPan() {
		if (totalpays != null) {
			totalPayItem = new String[totalpays.length];
			String sign = "";
			int totalPay;
			for (byte i = 0; i < totalpays.length; i++) {
				sign = "";
				totalPay = totalpays[i];
				// A sign appears only once the amount is reached: with payedTotal 60, amount 50
				// already in totalMoneyArr gives "50元奖励（已领取）", while amount 100 gives plain
				// "100元奖励".
				if (SmsPan.payedTotal >= totalPay) {
					if (Tools.intArrContain(totalMoneyArr, totalPay)) {
						sign = "（已领取）";
					} else {
						sign = "（未领取）";
					}
				}
				totalPayItem[i] = totalPay + "元奖励" + sign;
			}
			SystemPan.initSelecteList(totalPayItem, true, true);
		}
	}

	// 按键触发
	protected void keyPressed(int gameAction) {
		if(SystemPan.listPan==null || SystemPan.listPan.getSize()<=0){
			return;
		}
		if (state == Gift.STATE_MENU) {
			if (gameAction == Canvas.DOWN) {
				SystemPan.listPan.downItem(true);
			} else if (gameAction == Canvas.UP) {
				SystemPan.listPan.upItem(true);
			} else if (gameAction == Canvas.FIRE
					|| gameAction == Key.LEFT_SOFT) {
				// The detail text is not built here; paint builds it on the next frame.
				state = Gift.STATE_INFO;
			} else if (gameAction == Key.RIGHT_SOFT) {
				// 返回上一级
				close();
			}
		} else if (state == Gift.STATE_INFO) {
			if (gameAction == Key.RIGHT_SOFT) {
				state = Gift.STATE_MENU;
				// Dropping the text makes the next opened tier rebuild it for its own index.
				curInfotext = null;
			} else if (gameAction == Canvas.FIRE
					|| gameAction == Key.LEFT_SOFT) {
				int money = totalpays[SystemPan.listPan.selectedIndex];
				if (SmsPan.payedTotal >= money) {
					if (Tools.intArrContain(totalMoneyArr, money)) {
						String note = "抱歉！您已经领取了该奖励哦，谢谢支持！";
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
					} else {
						getAward(allMoneyAward[SystemPan.listPan.selectedIndex]);

						// 将该gift进行保存。
						if (!Tools.intArrContain(totalMoneyArr, money)) {
							// The amount is recorded and the labels refreshed before saving, so
							// the saved pay data and the list both show the tier as claimed.
							totalMoneyArr = Tools.addToShortArr(totalMoneyArr,
									money);

							updateMenuPan();

							// 保存到第1个记录
							SmsPan.savePayData();
							// 保存游戏数据
							GameData.save(0);
						}

						String note = "该奖励领取成功，谢谢支持，已保存到第1个记录。";
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
						// Forces paint to rebuild the text, whose status line now shows the tier
						// as claimed.
						curInfotext = null;
					}
				} else {
					String note = "抱歉！您的消费未达到该奖励，谢谢支持！";
					SceneCanvas.self.showMeg(note, (byte) 0, 0);
				}

			} else {
				if (curInfotext != null) {
					curInfotext.upDownByPage(gameAction);
				}
			}
		}
	}

	/**
	 * 绘制礼包主界面
	 *
	 */
	public void paint(Graphics g) {
		if(SystemPan.listPan==null || SystemPan.listPan.getSize()<=0){
			return;
		}
		// 画背景
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height, true);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);

		MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height - 3,
				SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);

		byte offset = 8;
		int frameX = 20;
		// Top and bottom margins are equal: with height 320 and FONT_ROW_SPACE 16, frameY is 32
		// and frameH is 256.
		int frameY = Tools.FONT_ROW_SPACE + offset + offset;
		int frameW = SceneCanvas.self.width - frameX * 2;
		int frameH = SceneCanvas.self.height - frameY * 2;
		if (state == STATE_MENU) {
			int centerX = (SceneCanvas.self.width >> 1);
			int lightColor = 0xfffef0;
			int darkColor = 0xb51707;
			int align = Graphics.TOP | Graphics.HCENTER;
			Tools.drawFontWithShadow(g, "礼包奖励", centerX, offset, darkColor,
					lightColor, align);
			// The list is twelve font widths wide and centred horizontally.
			frameW = Tools.FONT_W * 12;
			frameX = (SceneCanvas.self.width - frameW) >> 1;
			SystemPan.drawSelecteList(g, frameX, frameY, frameW, frameH,
					Tools.FONT_ROW_SPACE + 8);

			MyTools.drawScrollText(g, "当前消费"
					+ SmsPan.payedTotal + "元", 23, SceneCanvas.self.height
					- Tools.FONT_ROW_SPACE - 4, SceneCanvas.self.width - 46,
					Tools.FONT_ROW_SPACE, 8, 3, 0xff0000);
		} else if (state == STATE_INFO) {
			g.setColor(0xff);
			g.drawString(totalPayItem[SystemPan.listPan.selectedIndex],
					SceneCanvas.self.width / 2, offset, Graphics.TOP
							| Graphics.HCENTER);
			// Position and size are set before setNote, and setTextPageCount runs last so the page
			// count covers all added text.
			if (curInfotext == null) {
				curInfotext = new ColorfulText();
				curInfotext.setPosotion(frameX, frameY);
				curInfotext.setSize(frameW, frameH);
				setNote();
				curInfotext.setTextPageCount();
			}
			curInfotext.drawTextByPage(g, 2);
		}
	}

	/**
	 * Turns one tier's entries into display lines, one per entry whose type is known and whose id
	 * resolves; an equipment entry {4, id, 2, 2} becomes "(精致)" plus the name plus "2件". Returns
	 * null for null input or when no line is produced.
	 */
	public static String[] getAwardNote(int[][] allMoneyAward) {
		if (allMoneyAward != null) {
			String[] award = (String[]) null;
			Vector vc = new Vector();
			for (short i = 0; i < allMoneyAward.length; i++) {
				if (allMoneyAward[i] != null) {
					if (allMoneyAward[i][0] == 1) {
						vc.addElement("银两：" + allMoneyAward[i][1]);
					} else if (allMoneyAward[i][0] == 2) {
						short itemNumberIndex = GameData
								.getItemNumberIndex(allMoneyAward[i][1]);
						if (itemNumberIndex >= 0) {
							vc
									.addElement(GameData.itemLib[itemNumberIndex]
											+ allMoneyAward[i][2] + "个");
						}
					} else if (allMoneyAward[i][0] == 3) {
						short matIndex = GameData
								.getMatNumberIndex(allMoneyAward[i][1]);
						if (matIndex >= 0) {
							vc.addElement(GameData.matNames[matIndex]
									+ allMoneyAward[i][2] + "个");
						}
					} else if (allMoneyAward[i][0] == 4) {
						short equipNumberIndex = Equip
								.getEqNumberIndex(allMoneyAward[i][1]);
						if (equipNumberIndex >= 0) {
							// Qualities other than 1 to 3 get no prefix.
							byte pinzhi = (byte) allMoneyAward[i][3];
							String pinzhiStr = "";
							if (pinzhi == 1) {
								pinzhiStr = "(普通)";
							} else if (pinzhi == 2) {
								pinzhiStr = "(精致)";
							} else if (pinzhi == 3) {
								pinzhiStr = "(天赐)";
							}
							vc.addElement(pinzhiStr
									+ Equip.eqNameArr[equipNumberIndex]
									+ allMoneyAward[i][2] + "件");
						}
					} else if (allMoneyAward[i][0] == 5) {
						// 5 为特殊功能
						if (Gift.functionNote != null) {
							vc.addElement("功能："
									+ functionNote[allMoneyAward[i][1] - 1]);
						}
					}
				}
			}

			if (vc.size() > 0) {
				award = new String[vc.size()];
				vc.copyInto(award);
			}
			return award;
		}
		return null;
	}

	/**
	 * 购买礼包时的获得奖励方法
	 */
	public static void getAward(int[][] allMoneyAward) {
		if (allMoneyAward != null) {

			for (short i = 0; i < allMoneyAward.length; i++) {
				if (allMoneyAward[i] != null) {
					if (allMoneyAward[i][0] == 1) {
						GameData.money = GameData.money + allMoneyAward[i][1];
					} else if (allMoneyAward[i][0] == 2) {
						GameData.addItem(allMoneyAward[i][1],
								allMoneyAward[i][2]);
					} else if (allMoneyAward[i][0] == 3) {
						GameData.addMat(allMoneyAward[i][1],
								allMoneyAward[i][2]);
					} else if (allMoneyAward[i][0] == 4) {
						for (int k = 0; k < allMoneyAward[i][2]; k++) {
							GameData.addEquipToBag(allMoneyAward[i][1],
									allMoneyAward[i][3]);
						}
					} else if (allMoneyAward[i][0] == 5) {
						// 5 为特殊功能
						if (allMoneyAward[i][1] == 1) {
							// Function 1 raises add_atk_def to 2 but never lowers a 4, which
							// function 2 sets, so granting both in either order leaves 4.
							if (SmsPan.add_atk_def != 4) {
								SmsPan.add_atk_def = 2;
							}
						} else if (allMoneyAward[i][1] == 2) {
							SmsPan.add_atk_def = 4;
						}
					}
				}
			}
		}
	}

	/**
	 * 返回上级界面
	 * 
	 */
	private void close() {
		// Clears the game's reference to this screen, then puts the main menu back into the shared
		// list and returns to the game state.
		SceneCanvas.self.game.gift = null;// 移除该对象
		// 初始化选择框
		SystemPan.initSelecteList(SceneCanvas.self.game.MainMenu, true, true);
		// 回到主菜单
		SceneCanvas.self.game.gameState = Game.GAME_STATUS;

		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Fills curInfotext with the intro in blue, the award lines in red, then a status line in
	 * colour 0 that stays empty while the spend is below the amount.
	 */
	private void setNote() {
		if(SystemPan.listPan==null || SystemPan.listPan.getSize()<=0){
			return;
		}
		String[] note = getAwardNote(allMoneyAward[SystemPan.listPan.selectedIndex]);
		if (note != null) {
			curInfotext
					.addText(
							"为了感谢您对本游戏的支持，特对您推行大赠送，消费达"
									+ totalpays[SystemPan.listPan.selectedIndex]
									+ "元，奖励：", null, 0xff);

			curInfotext.addText(note, null, 0xff0000);
		}

		String sign = "";
		int money = totalpays[SystemPan.listPan.selectedIndex];
		if (SmsPan.payedTotal >= money) {
			if (!Tools.intArrContain(totalMoneyArr, money)) {
				sign = "请领取！";
			} else {
				sign = "（已领取）";
			}
		}
		curInfotext.addText(sign, null, 0);

	}
}
