/*
 * Runs a shop screen in one of four modes: buying items, selling items and materials, buying
 * equipment, or selling equipment. init fills shopStore, either from the stock lists in shop.txt
 * (buy modes) or from the player's bag (sell modes). initTradePan then adds those rows to a
 * ScrollPan in shopStore order, and the pan's selected index is used directly as the shopStore row
 * (tradeIndex). keyPressed drives two states: choosing a row, then choosing a count and raising a
 * confirmation message. buy and sell carry out the trade against GameData.money and the bag, then
 * rebuild the list. While game.isbuyMoney is set, paint and keyPressed go to the money-purchase
 * screen instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 商店
 */
public final class Shop {

	/**
	 * One of the TRADE_* values, and it must be set before init. Values above 2 are the equipment
	 * modes, which also pick the wenzi13 title image; item modes use wenzi14.
	 */
	byte tradeType;
	/**
	 * Quantity used in the count state. Left never takes it below 1, and it goes back to 1 after
	 * every completed trade and when leaving the count state.
	 */
	short tradeCount = 1;
	/**
	 * Row of shopStore being shown. It is copied from tradePans.selectedIndex after every cursor
	 * move, so the two must stay in step.
	 */
	private short tradeIndex = 0;
	String title;
	/**
	 * Matched against the first header value of each shop.txt record; only the buy modes use it.
	 */
	byte shopNum;// 此商店的编号
	/**
	 * Loaded only while null, so an instance keeps the title picked by its first init even if
	 * tradeType changes later.
	 */
	private Image wenzi13;
	private ScrollPan tradePans;
	/**
	 * TRADESTATE_CHOOSING moves the cursor over rows; TRADESTATE_NUM adjusts tradeCount and
	 * confirms.
	 */
	byte tradeState;
	static final byte TRADESTATE_CHOOSING = 0;
	static final byte TRADESTATE_NUM = 1;

	/**
	 * Types 1 and 2 work on items, 3 and 4 on equipment; init and the title choice rely on that
	 * split at 2.
	 */
	static final byte TRADE_BUYITEM = 1;
	static final byte TRADE_SELLITEM = 2;
	static final byte TRADE_BUYEQUIP = 3;
	static final byte TRADE_SELLEQUIP = 4;

	/*
	 * shopStore {goodsNum,goodsPrice,goodsCount,goodsType 或 装备id}
	 */
	private int[][] shopStore;

	/**
	 * initShopData must run before initTradePan, because the pan is built from shopStore. When
	 * Config.isClearPool is set, the image pool is cleared both before loading and after building.
	 */
	public void init() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}

		initShopData();
		if (Task.arrow05 == null) {
			Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
		}
		if (wenzi13 == null) {
			byte index = (byte) (tradeType > 2 ? 13 : 14);
			wenzi13 = Pool.getImageFromPool("/sys/wenzi" + index + ".png", 0);
		}
		if (moneyImg == null) {
			moneyImg = Pool.getImageFromPool("/sys/wenzi12.png", 0);
		}
		// Caches the number glyph strip and its cell size, used for every price, count and money
		// figure drawn.
		MyTools.loadNumberImg(1);
		numImg = MyTools.num1;
		numImgW = MyTools.num1W;
		numImgH = MyTools.num1H;

		// Resets the selection so an index from an earlier stock list cannot point past the new
		// one.
		tradeIndex = 0;
		initTradePan();
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * 能得到此skillnum的index
	 * 
	 * @param shopNum
	 * @return
	 */
	private short getSkillNumberIndex(int shopNum) {
		// Linear search that returns the index of the first record whose header starts with
		// shopNum. It returns -1 when shopNum is 0 or less, the table is not loaded, tradeType is
		// not 1 or 3, or nothing matches. For example, headers 2, 5, 7 with shopNum 5 give 1.
		short index = -1;
		if (tradeType == 1) {
			for (int i = 0; shopNum > 0 && allItemShopData != null
					&& i < allItemShopData.length; i++) {
				if (allItemShopData[i][0][0] == shopNum) {
					index = (short) i;
					break;
				}
			}
		} else if (tradeType == 3) {
			for (int i = 0; shopNum > 0 && allEquipShopData != null
					&& i < allEquipShopData.length; i++) {
				if (allEquipShopData[i][0][0] == shopNum) {
					index = (short) i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Parsed shop.txt tables shared by all instances. Element [i][0] is a record header whose
	 * first value is the shop number, and [i][1] is the list of goods numbers. Leaving the shop
	 * with the right soft key sets both to null so the next shop reads the file again.
	 */
	private static short[][][] allItemShopData;
	private static short[][][] allEquipShopData;

	/**
	 * Builds shopStore rows of {goods number, unit price, count, kind or equipment id}. Buy modes
	 * take them from the shop's stock list; sell modes take them from what the team holds.
	 */
	private void initShopData() {
		if (tradeType == TRADE_BUYITEM) {
			GameData.readItemData();
			readShopData();
			// With no matching record, shopStore is left as it was, which may be null or an
			// earlier list.
			short shopNumIndex = getSkillNumberIndex(shopNum);
			if (shopNumIndex >= 0) {
				short[] tmp = allItemShopData[shopNumIndex][1];

				if (tmp != null) {
					// Rows whose goods number has no item entry stay all zero. They are still
					// allocated but are never added to the pan.
					shopStore = new int[tmp.length][4];

					for (short i = 0; i < tmp.length; i++) {
						short itemNumberIndex = GameData
								.getItemNumberIndex(tmp[i]);
						if (itemNumberIndex >= 0) {
							shopStore[i][0] = tmp[i];
							shopStore[i][1] = GameData.itemBuyPrice[itemNumberIndex];
							if (SceneCanvas.self.game.battle != null) {
								// 20% surcharge while a battle object exists, in integer
								// arithmetic: 50 becomes 50 + 1000/100 = 60, and 7 becomes 7 +
								// 140/100 = 8.
								shopStore[i][1] += shopStore[i][1] * 20 / 100;
							}
							// Buy rows have count 1 and a kind of 0; only sell rows set column 3.
							shopStore[i][2] = 1;
						}
					}
					tmp = null;
				}
			}
		} else if (tradeType == TRADE_BUYEQUIP) {
			Equip.readEquipData();
			readShopData();
			short shopNumIndex = getSkillNumberIndex(shopNum);
			if (shopNumIndex >= 0) {
				short[] tmp = allEquipShopData[shopNumIndex][1];

				if (tmp != null) {
					shopStore = new int[tmp.length][4];

					for (short i = 0; i < tmp.length; i++) {
						short equipNumberIndex = Equip.getEqNumberIndex(tmp[i]);
						if (equipNumberIndex >= 0) {
							shopStore[i][0] = tmp[i];
							shopStore[i][1] = Equip.eqBuyPriceArr[equipNumberIndex];
							// Equipment is bought at list price, with no battle surcharge.
							shopStore[i][2] = 1;
						}
					}
					tmp = null;
				}
			}
		} else if (tradeType == TRADE_SELLITEM) {
			GameData.readItemData();
			// Sell lists are rebuilt from scratch. shopStore stays null when nothing can be sold,
			// and that keeps logicOfTrade from entering the count state.
			shopStore = null;
			Vector vc = new Vector();

			short i;
			// Items are listed first, then materials. Column 3 marks each row as kind 1 (item) or
			// kind 2 (material), and initTradePan, drawGoods and sell branch on it.
			if (GameData.teamItems != null) {// 先保存teamitems
				for (i = 0; i < GameData.teamItems.length; i++) {
					short num = GameData.teamItems[i][0];
					short itemNumberIndex = GameData.getItemNumberIndex(num);
					if (itemNumberIndex >= 0) {
						short price = GameData.itemSellPrice[itemNumberIndex];
						// Goods whose sell price is 0 or less are left off the list.
						if (price > 0) {
							if (SmsPan.addSellPrice) {
								// Adds half again, truncated: 30 becomes 45, and 7 becomes 7 + 3 =
								// 10.
								price += price / 2;
							}
							// The held quantity is the upper limit for tradeCount when selling.
							short count = GameData.teamItems[i][1];
							vc.addElement(new int[] { num, price, count, 1 });
						}
					}
				}
			}
			if (GameData.teamMats != null) {// 保存mat
				for (i = 0; i < GameData.teamMats.length; i++) {
					short num = GameData.teamMats[i][0];
					short itemNumberIndex = GameData.getMatNumberIndex(num);
					if (itemNumberIndex >= 0) {
						short price = GameData.matSellPrice[itemNumberIndex];
						if (price > 0) {
							if (SmsPan.addSellPrice) {
								price += price / 2;
							}
							short count = GameData.teamMats[i][1];
							vc.addElement(new int[] { num, price, count, 2 });
						}
					}
				}
			}
			if (vc.size() > 0) {
				shopStore = new int[vc.size()][4];
				vc.copyInto(shopStore);
			}
		} else if (tradeType == TRADE_SELLEQUIP) {

			Equip.readEquipData();
			shopStore = null;
			Vector vc = new Vector();
			// Each piece of equipment in each bag group gets its own row, and null groups are
			// skipped.
			for (int i = 0; GameData.realEquipInBag != null
					&& i < GameData.realEquipInBag.length; i++) {
				for (int j = 0; GameData.realEquipInBag[i] != null
						&& j < GameData.realEquipInBag[i].length; j++) {
					short equipNumberIndex = Equip
							.getEqNumberIndex(GameData.realEquipInBag[i][j].number);
					if (equipNumberIndex >= 0) {
						short price = Equip.eqSellPriceArr[equipNumberIndex];
						byte pinzhi = GameData.realEquipInBag[i][j].eqRank;
						// Rank 1 halves the price and rank 3 adds half; addSellPrice then adds
						// half again. For example, base 40 at rank 3 gives 60, then 90.
						if (pinzhi == 1) {
							price /= 2;
						} else if (pinzhi == 3) {
							price += price / 2;
						}
						if (SmsPan.addSellPrice) {
							price += price / 2;
						}
						// Count is always 1. Column 3 holds the instance id, which sell uses to
						// find the piece in its bag group and drawGoods uses through
						// GameData.getEquip.
						vc.addElement(new int[] { 
								GameData.realEquipInBag[i][j].number, price, 1, GameData.realEquipInBag[i][j].id });// 出售的装备id要单独处理
					}
				}
			}
			if (vc.size() > 0) {
				shopStore = new int[vc.size()][4];
				vc.copyInto(shopStore);
			}
		}
	}

	/**
	 * Returns early only when both tables are loaded; otherwise both are parsed again from the
	 * file. For each row returned for the item: and equip: sections, columns 0 and 1 are split on
	 * commas into short arrays.
	 */
	private void readShopData() {
		if (allItemShopData != null && allEquipShopData != null) {
			return;
		}
		String content = Tools.readUTFFile("/bin/shop.txt");
		String[][] itemData = Tools.getStrLineArrEx2(content, "item:", "end",
				null, "\t");
		if (itemData != null) {
			allItemShopData = new short[itemData.length][2][];
			for (int i = 0; i < itemData.length; i++) {
				allItemShopData[i] = new short[2][];
				allItemShopData[i][0] = Tools.splitStrToShortArr(itemData[i][0],
						",");
				allItemShopData[i][1] = Tools
						.splitStrToShortArr(itemData[i][1], ",");
			}
		}
		String[][] equipData = Tools.getStrLineArrEx2(content, "equip:", "end",
				null, "\t");
		if (equipData != null) {
			allEquipShopData = new short[equipData.length][2][];
			for (int i = 0; i < equipData.length; i++) {
				allEquipShopData[i] = new short[2][];
				allEquipShopData[i][0] = Tools.splitStrToShortArr(
						equipData[i][0], ",");
				allEquipShopData[i][1] = Tools.splitStrToShortArr(
						equipData[i][1], ",");
			}
		}
	}

	/**
	 * Reuses one pan across rebuilds by clearing its items. The icon and clip variables are
	 * declared outside the loop, so when an icon table is null the row is added with the values
	 * left by the previous row.
	 */
	private void initTradePan() {
		try {
			if (tradePans == null) {
				tradePans = new ScrollPan();
				tradePans.showtype = Config.pansShowType;
			} else {
				tradePans.clearItem();
			}
			if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP
					|| tradeType == TRADE_SELLEQUIP) {
				tradePans.type = 0;
			} else if (tradeType == TRADE_SELLITEM) {
				tradePans.type = 1;
			}

			Image icon = null;
			byte clipw = 0, cliph = 0, clipIndex = 0;
			for (short i = 0; shopStore != null && i < shopStore.length; i++) {
				if (tradeType == TRADE_BUYITEM) {
					short itemNumberIndex = GameData
							.getItemNumberIndex(shopStore[i][0]);
					if (itemNumberIndex >= 0) {
						if (GameData.itemIcon != null) {
							byte iconNum = GameData.itemIcon[itemNumberIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							// The icon table stores a 1-based frame number, so a stored 3 selects
							// clip frame 2.
							clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
						}
						int color = 0x373737;
						tradePans.addItem(GameData.itemLib[itemNumberIndex],
								icon, clipw, cliph, clipIndex, shopStore[i][0],
								shopStore[i][2], color);
					}
				} else if (tradeType == TRADE_SELLITEM) {
					if (shopStore[i][3] == 1) {
						short itemNumberIndex = GameData
								.getItemNumberIndex(shopStore[i][0]);
						if (itemNumberIndex >= 0) {
							if (GameData.itemIcon != null) {
								byte iconNum = GameData.itemIcon[itemNumberIndex][0];
								icon = Equip.getIconImg(iconNum);
								clipw = Equip.getIconClipWH(iconNum)[0];
								cliph = Equip.getIconClipWH(iconNum)[1];
								clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
							}
							int color = 0x373737;
							tradePans.addItem(
									GameData.itemLib[itemNumberIndex], icon,
									clipw, cliph, clipIndex, shopStore[i][0],
									shopStore[i][2], color);
						}
					} else if (shopStore[i][3] == 2) {
						short matIndex = GameData
								.getMatNumberIndex(shopStore[i][0]);
						if (matIndex >= 0) {
							byte iconNum = GameData.matIcons[matIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (byte) (GameData.matIcons[matIndex][1] - 1);
							tradePans.addItem(GameData.matNames[matIndex], icon,
									clipw, cliph, clipIndex, shopStore[i][0],
									shopStore[i][2], 0x373737);
						}
					}
				} else if (tradeType == TRADE_BUYEQUIP
						|| tradeType == TRADE_SELLEQUIP) {
					short equipNumberIndex = Equip
							.getEqNumberIndex(shopStore[i][0]);
					if (equipNumberIndex >= 0) {
						if (Equip.eqIconArr != null) {
							byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
						}
						int color = 0x373737;
						if (tradeType == TRADE_SELLEQUIP) {
							// A sold piece is coloured by its own rank, found through the id in
							// column 3; rank 1 uses wordsColor[0].
							Equip eq = GameData.getEquip(shopStore[i][3]);
							color = Equip.wordsColor[eq.eqRank - 1];
						}
						tradePans.addItem(Equip.eqNameArr[equipNumberIndex],
								icon, clipw, cliph, clipIndex, shopStore[i][0],
								shopStore[i][2], color);
					}
				}
			}
			// Selects the first row whenever the rebuilt list is not empty.
			if (tradePans.getSize() > 0) {
				tradePans.selectedIndex = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * While the money-purchase flow is active, it replaces the shop drawing entirely.
	 */
	public void paint(Graphics g) {
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.paint(g);
			}
		} else {
			drawGoods(g);
		}
	}

	/**
	 * 画物品界面
	 * 
	 * @param g
	 */
	private void drawGoods(Graphics g) {
		/**********画界面***********************/
		try {
			// The screen has three bands: a title band of height bg1H, a list band bg2H taking the
			// rest, and a note band bg3H at the bottom. For example, a 20px title, a 16px row
			// space and a 320px height give bg1H 29, bg3H 42 and bg2H 249.
			byte titleY = 6;
			byte space = 3;
			int bg1H = Tools.FONT_ROW_SPACE + titleY + space;
			if (wenzi13 != null) {
				bg1H = wenzi13.getHeight() + titleY + space;
			}

			byte bg3H = (byte) (Tools.FONT_ROW_SPACE * 2 + 10);
			short bg2H = (short) (SceneCanvas.self.height - bg3H - bg1H);
			SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
					SceneCanvas.self.height, true);

			// 第三栏的背景
			g.setColor(0xDBA331);
			g.fillRoundRect(6, bg1H + bg2H, SceneCanvas.self.width - 12, bg3H,
					6, 6);

			SystemPan.drawFrame4(g, 0, 0, SceneCanvas.self.width,
					SceneCanvas.self.height);
			if (wenzi13 != null) {
				g.drawImage(wenzi13, SceneCanvas.self.width >> 1, titleY,
						Graphics.TOP | Graphics.HCENTER);
			}
			/**********************************/

			int panX = 10, panY = bg1H + space;
			short s = MyTools.FONT_W;
			// The list leaves room for two text rows plus 10px under it, for the name/price line
			// and the count/money line. With bg2H 249 and a 16px row space that is 207.
			short panW = (short) (SceneCanvas.self.width - panX * 2), panH = (short) (bg2H
					- Tools.FONT_ROW_SPACE * 2 - 10);

			/****************面板**************/
			if (tradePans != null) {
				tradePans.setRowH_ColumnW(MyTools.FONT_W * 6,
						Tools.FONT_ROW_SPACE + 2);
				tradePans.setPanArea(panX, panY, panW, panH);
				tradePans.paint(g);
			}

			int lineY = panY + panH;
			SystemPan.drawSpecialLine(g, panX, lineY, SceneCanvas.self.width - panX
					* 2);
			int nameY = lineY + 3;
			/**************************************/

			/***************画物品名************************/
			if (shopStore != null && tradeIndex < shopStore.length) {
				Image icon = null;
				byte clipw = 0, cliph = 0;
				short clipIndex = 0;
				String name = "";
				short goodsNumIndex;
				if (tradeType == TRADE_BUYITEM || tradeType == TRADE_SELLITEM) {
					if (tradeType == TRADE_SELLITEM
							&& shopStore[tradeIndex][3] == 2) {// 卖出材料
						goodsNumIndex = GameData
								.getMatNumberIndex(shopStore[tradeIndex][0]);
						if (goodsNumIndex >= 0) {
							byte iconNum = GameData.matIcons[goodsNumIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (short) (GameData.matIcons[goodsNumIndex][1] - 1);
							name = GameData.matNames[goodsNumIndex];
						}
					} else {
						goodsNumIndex = GameData
								.getItemNumberIndex(shopStore[tradeIndex][0]);
						if (goodsNumIndex >= 0) {
							byte iconNum = GameData.itemIcon[goodsNumIndex][0];
							icon = Equip.getIconImg(iconNum);
							clipw = Equip.getIconClipWH(iconNum)[0];
							cliph = Equip.getIconClipWH(iconNum)[1];
							clipIndex = (short) (GameData.itemIcon[goodsNumIndex][1] - 1);
							name = GameData.itemLib[goodsNumIndex];
						}
					}
				} else if (tradeType == TRADE_BUYEQUIP
						|| tradeType == TRADE_SELLEQUIP) {
					goodsNumIndex = Equip
							.getEqNumberIndex(shopStore[tradeIndex][0]);
					if (goodsNumIndex >= 0) {
						byte iconNum = Equip.eqIconArr[goodsNumIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (short) (Equip.eqIconArr[goodsNumIndex][1] - 1);
						name = Equip.eqNameArr[goodsNumIndex];
					}
				}

				// The name is drawn only when an icon was found; lookups that fail leave icon
				// null.
				if (icon != null) {
					Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, panX,
							nameY + (Tools.FONT_ROW_SPACE - cliph) / 2,
							Graphics.LEFT | Graphics.TOP, 0);
					g.setColor(0x000000);
					g.drawString(name, panX + clipw + 3, nameY, Graphics.LEFT
							| Graphics.TOP);
				}
			}
			/*****************************/

			/************画单价*****************/

			if (shopStore != null && tradeIndex < shopStore.length
					&& numImg != null) {
				short count;
				// The price shown is the unit price times the count in the count state, so 60 at a
				// count of 3 shows 180.
				if (tradeState == TRADESTATE_NUM) {
					count = tradeCount;
				} else {
					count = 1;
				}
				Tools.drawNumberImage(g, shopStore[tradeIndex][1] * count,
						SceneCanvas.self.width - panX, nameY
								+ (Tools.FONT_ROW_SPACE - numImgH) / 2,
						numImg, numImgW, numImgH, Graphics.RIGHT
								| Graphics.TOP);
			}
			/******************************/

			/************画钱和买的数量***********************/
			int countY = SceneCanvas.self.height - bg3H - space;
			if (numImg != null) {
				// Width of the count's digits, used to place the right arrow just after the
				// number.
				short numW = (short) (MyTools.getNumberLength(tradeCount) * numImgW);// 计算数量数字所占像素值
				// arrow05 holds two frames side by side: frame 0 is drawn left of the count and
				// frame 1 right of it. SceneCanvas.self.shock pushes them apart in opposite
				// directions.
				byte rArrowW = (byte) (Task.arrow05.getWidth() >> 1), rArrowH = (byte) Task.arrow05
						.getHeight();
				if (tradeState == TRADESTATE_NUM) {
					Tools.drawClipImg(g, Task.arrow05, rArrowW, rArrowH, 0,
							panX - SceneCanvas.self.shock, countY,
							Graphics.BOTTOM | Graphics.LEFT, 0);
					Tools.drawNumberImage(g, tradeCount, panX + rArrowW + 2,
							countY - (Task.arrow05.getHeight() - numImgH) / 2,
							numImg, numImgW, numImgH, Graphics.BOTTOM
									| Graphics.LEFT);
					Tools.drawClipImg(g, Task.arrow05, rArrowW, rArrowH, 1,
							panX + rArrowW + 2 + numW + 2 + SceneCanvas.self.shock,
							countY, Graphics.BOTTOM | Graphics.LEFT, 0);
				}
			}

			// The money label (frame 1 of the half-height wenzi12 strip) sits just left of the
			// money digits, which are right-aligned to the list edge.
			short moneyW = (short) (MyTools.getNumberLength(GameData.money) * numImgW);// 计算钱数量数字所占像素值
			if (moneyImg != null) {
				Tools.drawClipImg(g, moneyImg, moneyImg.getWidth(),
						moneyImg.getHeight() >> 1, 1, SceneCanvas.self.width - panX
								- moneyW, countY, Graphics.BOTTOM
								| Graphics.RIGHT, 0);// 画"钱"
				Tools.drawNumberImage(g, GameData.money,
						SceneCanvas.self.width - panX, countY
								- (moneyImg.getHeight() / 2 - numImgH) / 2,
						numImg, numImgW, numImgH, Graphics.BOTTOM
								| Graphics.RIGHT);
			}
			/********************************/

			/******************画物品说明***********************************/
			StringBuffer noteStrBuf = new StringBuffer();
			// The note depends on mode. "(非卖品)" is added when the unit price is 0 or less, and buy
			// modes also show how many the bag already holds.
			if (shopStore != null && tradeIndex < shopStore.length) {
				if (tradeState == TRADESTATE_CHOOSING
						|| tradeState == TRADESTATE_NUM) {
					if (tradeType == TRADE_BUYITEM) {
						short itemNumberIndex = GameData
								.getItemNumberIndex(shopStore[tradeIndex][0]);
						if (itemNumberIndex >= 0) {
							if (shopStore[tradeIndex][1] > 0) {
								noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
							} else {
								noteStrBuf.append(GameData.itemNote[itemNumberIndex]
										+ "(非卖品)");
							}

							short count = GameData
									.getItemCount(shopStore[tradeIndex][0]);
							noteStrBuf.append("（当前包裹中有 " + count + " 个）");
						}
					} else if (tradeType == TRADE_SELLITEM) {

						if (shopStore[tradeIndex][3] == 1) {
							short itemNumberIndex = GameData
									.getItemNumberIndex(shopStore[tradeIndex][0]);
							if (itemNumberIndex >= 0) {
								if (shopStore[tradeIndex][1] > 0) {
									noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
								} else {
									noteStrBuf.append(GameData.itemNote[itemNumberIndex]
											+ "(非卖品)");
								}

							}
						} else if (shopStore[tradeIndex][3] == 2) {
							noteStrBuf.append(GameData.getMatNote( shopStore[tradeIndex][0]));
						}

					} else if (tradeType == TRADE_BUYEQUIP) {
						short equipNumberIndex = Equip
								.getEqNumberIndex(shopStore[tradeIndex][0]);
						if (equipNumberIndex >= 0) {
							noteStrBuf.append(Equip.eqNoteArr[equipNumberIndex]);

							short count = (short) GameData
									.getEquipCount(shopStore[tradeIndex][0]);
							noteStrBuf.append("（当前包裹中有 " + count + " 个）");

						}
					} else if (tradeType == TRADE_SELLEQUIP) {
						Equip eq = GameData.getEquip(shopStore[tradeIndex][3]);
						noteStrBuf.append(eq.getEqInfo(null, 1));
					}
				}
			}
			SystemPan.drawScrollNote(g, noteStrBuf.toString(), SceneCanvas.self.height
					- bg3H, bg3H);
			// The OK/return hints are hidden while a message box is showing.
			if (!SceneCanvas.self.showMeg) {
				MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height - 3,
						SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Image moneyImg;
	private Image numImg;
	private byte numImgW;
	private byte numImgH;

	/**
	 * Any exception from the shop logic is printed and the key is ignored.
	 */
	public void keyPressed(int gameAction) {
		try {
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
			} else {
				logicOfTrade(gameAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商店操作逻辑
	 * 
	 * @param gameAction
	 */
	private void logicOfTrade(int gameAction) {
		MyTools.updataOffSet();
		if (tradeState == TRADESTATE_CHOOSING) {
			// Key.LEFT_SOFT and action 8 both confirm. Entering the count state needs only a
			// non-null shopStore.
			if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
				if (shopStore != null) {// 选择物品
					tradeState = TRADESTATE_NUM;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Dropping the static tables makes the next shop read shop.txt again.
				allItemShopData = null;
				allEquipShopData = null;
				// Inside a battle, control goes back to the battle command menu after usable items
				// are refreshed. Otherwise the shop closes and the event script continues.
				if (SceneCanvas.self.game.gameState == Game.GAME_BATTLE) {
					if (SceneCanvas.self.game.battle != null) {
						SceneCanvas.self.game.battle.updateCanUsedItems();
						SceneCanvas.self.game.battle.commandState = 0;
					}
				} else {
					if (close()) {
						SceneCanvas.self.game.eventManager.nextScript(0, 19);
					}
				}
			} else if (gameAction == 1) {
				// Each cursor move resyncs tradeIndex from the pan, whose selection is
				// authoritative.
				tradePans.upItem(true);
				tradeIndex = tradePans.selectedIndex;
			} else if (gameAction == 6) {
				tradePans.downItem(true);
				tradeIndex = tradePans.selectedIndex;
			} else if (gameAction == 2) {
				tradePans.leftItem(true);
				tradeIndex = tradePans.selectedIndex;
			} else if (gameAction == 5) {
				tradePans.rightItem(true);
				tradeIndex = tradePans.selectedIndex;
			}
		} else if (tradeState == TRADESTATE_NUM) {
			if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
				if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) {
					// Only shows a confirmation message here; money and the bag change in buy and
					// sell.
					if ((tradeCount * shopStore[tradeIndex][1]) <= GameData.money) {
						StringBuffer bf = new StringBuffer();
						bf.append("一共").append(
								shopStore[tradeIndex][1] * tradeCount).append(
								"银两");
						bf.append("，是否购买？");
						SceneCanvas.self.showMeg(bf.toString(), (byte) 1, 8);
					} else {
						String note = "银两不够";
						byte showType = 0;
						byte opType = 0;
						// Outside a battle, the shortage message also offers to buy money.
						if (SceneCanvas.self.game.battle == null) {
							note += "，是否便捷购买银两？";
							showType = 1;
							opType = 2;
						}
						SceneCanvas.self.showMeg(note, showType, opType);
					}
				} else if (tradeType == TRADE_SELLITEM
						|| tradeType == TRADE_SELLEQUIP) {
					StringBuffer bf = new StringBuffer();
					bf.append("一共").append(
							shopStore[tradeIndex][1] * tradeCount).append(
							"银两");
					bf.append("，是否卖出？");
					SceneCanvas.self.showMeg(bf.toString(), (byte) 1, 8);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				tradeState = TRADESTATE_CHOOSING;
				tradeCount = 1;
			} else if (gameAction == 2) {
				// The count never drops below 1.
				if (tradeCount > 1)
					tradeCount--;
			} else if (gameAction == 5) {
				if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) {
					// The count rises only if the larger total is affordable. At a price of 60
					// with 200 money, a count of 3 cannot become 4, since 240 is more than 200.
					if ((tradeCount + 1) * shopStore[tradeIndex][1] <= GameData.money) {// 银两够
						tradeCount++;
					} else {
						String note = "银两不够";
						byte showType = 0;
						byte opType = 0;
						if (SceneCanvas.self.game.battle == null) {
							note += "，是否便捷购买银两？";
							showType = 1;
							opType = 2;
						}
						SceneCanvas.self.showMeg(note, showType, opType);
					}
				} else if (tradeType == TRADE_SELLITEM
						|| tradeType == TRADE_SELLEQUIP) {
					// Selling is capped at the quantity held; equipment rows hold 1, so their
					// count stays 1.
					if (tradeCount < shopStore[tradeIndex][2])
						tradeCount++;
				}

			}
		}
	}

	/**
	 * Checks the total against money again before paying. Items are added in one call; equipment
	 * is added one piece at a time at game.shopEquipRank. The stock list is not reduced.
	 */
	public void buy() {
		if (shopStore != null) {
			if (tradeType == TRADE_BUYITEM) {
				int useMoney = shopStore[tradeIndex][1] * tradeCount;
				if (GameData.money >= useMoney) {
					int itemNum = shopStore[tradeIndex][0];
					GameData.addItem(itemNum, tradeCount);// 把买的东西加入到包裹
					GameData.money -= useMoney;
					tradeCount = 1;
					SceneCanvas.self.showAlert("购买成功", true);
				}
			} else if (tradeType == TRADE_BUYEQUIP) {
				int useMoney = shopStore[tradeIndex][1] * tradeCount;

				if (GameData.money >= useMoney) {// 钱够
					int equipNum = shopStore[tradeIndex][0];
					for (int i = 0; i < tradeCount; i++) {
						GameData.addEquipToBag(equipNum,
								SceneCanvas.self.game.shopEquipRank);
					}
					GameData.money -= useMoney;
					tradeCount = 1;
					SceneCanvas.self.showAlert("购买成功", true);
					return;
				}
			}
		}
	}

	/**
	 * Removes the goods, adds the money, resets the count and rebuilds shopStore, then rebuilds
	 * the pan. Money for equipment is added only when its number is known.
	 */
	public void sell() {
		if (shopStore != null) {
			if (tradeType == TRADE_SELLITEM) {// 出售物品
				int sellMoney = shopStore[tradeIndex][1] * tradeCount;
				if (shopStore[tradeIndex][3] == 1) {
					int itemNum = shopStore[tradeIndex][0];
					GameData.removeItem(itemNum, tradeCount);
				} else if (shopStore[tradeIndex][3] == 2) {// 出售材料
					int itemNum = shopStore[tradeIndex][0];
					GameData.removeMat(itemNum, tradeCount);
				}

				GameData.money += sellMoney;// 增加银两
				tradeCount = 1;

				initShopData();
				SceneCanvas.self.showAlert("物品已卖出", true);
			} else if (tradeType == TRADE_SELLEQUIP) {// 出售装备
				int sellMoney = shopStore[tradeIndex][1] * tradeCount;
				int equipNum = shopStore[tradeIndex][0];
				int removeIndex = -1;
				short equipNumberIndex = Equip.getEqNumberIndex(equipNum);
				if (equipNumberIndex >= 0) {
					// The bag group is chosen by the equipment's position value minus 1, and the
					// piece is found by matching its instance id against column 3.
					for (int i = 0; GameData.realEquipInBag != null
							&& GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] != null
							&& i < GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1].length; i++) {
						if (GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1][i].id == shopStore[tradeIndex][3]) {
							removeIndex = i;
							break;
						}
					}
					GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = GameData
							.removeOneFromEquipArr(
									GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1],
									removeIndex);

					GameData.money += sellMoney;// 增加银两
					SceneCanvas.self.showAlert("装备已卖出", true);
				}
				tradeCount = 1;
				initShopData();
			}
		}
		// Rebuilds the pan for both buy and sell. The selection is then kept on the same row, or
		// moved to the last row if that row is gone: selling the last of 5 rows moves index 4 to
		// 3.
		initTradePan();
		if (tradePans.getSize() > 0) {
			tradePans.selectedIndex = 0;
			if (tradeIndex >= tradePans.getSize()) {
				tradeIndex = (short) (tradePans.getSize() - 1);
			} else {
				tradePans.selectedIndex = tradeIndex;
			}

			tradePans.selectedIndex = tradeIndex;
		}
	}

	/**
	 * Drops the game's reference to this shop, restarts NPC auto-walking and returns to the scene.
	 * It always returns true.
	 */
	private boolean close() {
		SceneCanvas.self.game.shop = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();

		if (Config.isClearPool) {
			Pool.clearAll();
		}
		return true;
	}
}
