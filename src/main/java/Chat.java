/*
 * Shows a dialogue box along the bottom of the screen that types out the messages in chatArr one
 * after another, or lists choices for the player to pick. init turns chatArr[msgPoint] into
 * wrapped colored rows held in a ColorfulText. paint then reveals them through nextWord, with
 * drawRow the row being typed, showW its revealed width, and currentRow the first row of the
 * visible page. keyPressed reveals, pages, moves on to the next message or closes through the
 * game, and in the choice state passes the picked string to eventManager.addChooseStack. init must
 * run before the box is painted in the chat state, since nextWord reads the text it builds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chat {

	private ColorfulText colortext;
	private Animate pushAni;
	private boolean isMSG;
	short id;
	private String name;
	private Image faceImg;
	private byte drawRow;
	private short showW;
	private byte wordsLineH = 18;
	private short boardW;
	private short boardH;
	private boolean drawUpArrow;
	private boolean drawDownArrow;
	private boolean drawClose;
	private byte currentRow;
	private byte showRows;
	private byte maxRow;
	private short chatW;
	private short chatH;
	private short leftMargin = 8;
	private short topMargin = 8;
	private boolean execNextWord;

	byte msgPoint;
	private byte chooseIndex;
	static Image arrow;
	private byte firstIndex = 0;
	boolean visible;
	String[] chatArr;
	String[] chooseStr;
	byte state;
	static byte STATE_CHAT = 0;
	static byte STATE_CHOOSE = 1;
	MySprite chatSprite;

	public Chat() {
		setBoardRows(3);
		// The arrow image is static, so it is loaded once and shared by every instance.
		if (arrow == null)
			arrow = Pool.getImageFromPool("/sys/arrow11.png", 1);
		if (pushAni == null) {
			pushAni = new Animate();
			pushAni.readFile("/sys/anjian01.av", "/sys/pics", 1);
		}
	}

	/**
	 * Row height is the font row space plus 3, never under 18, and the board adds 8 above and
	 * below: with a 12-pixel row space and 3 rows, 18*3 + 16 = 70.
	 */
	private void setBoardRows(int rows) {
		wordsLineH = (byte) (Tools.FONT_ROW_SPACE + 3);
		if (wordsLineH < 18)
			wordsLineH = 18;
		showRows = (byte) rows;
		boardH = (short) (wordsLineH * rows + leftMargin * 2);
		boardW = SceneCanvas.self.width;
		chatW = (short) (boardW - leftMargin * 2);
		chatH = (short) (wordsLineH * rows);
	}

	public void close() {
		visible = false;
		msgPoint = 0;
		chooseIndex = 0;
		state = 0;
		if (SceneCanvas.self.game.chatani != null) {
			SceneCanvas.self.game.chatani.visible = false;
		}
		// Advances the event script, so close needs the game's eventManager to be set.
		SceneCanvas.self.game.eventManager.nextScript(3, 24);
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	private void scrollUp() {
		currentRow -= showRows;
		if (currentRow < 0)
			currentRow = 0;

	}

	/**
	 * A first press completes the page: if the typed row is short of the page's last row or still
	 * partly hidden, that last row (or the message's last) is shown at full width. Otherwise a
	 * page is turned if rows remain, and since drawRow still sits on the old page's last row,
	 * nextWord resumes typing at the new page's first row.
	 */
	private void scrollDown() {
		if ((drawRow < currentRow + showRows - 1 && drawRow < maxRow - 1)
				|| showW < colortext.getRowW(drawRow)) {
			drawRow = (byte) (currentRow + showRows - 1);
			if (drawRow > maxRow - 1)
				drawRow = (byte) (maxRow - 1);
			showW = colortext.getRowW(drawRow);
		} else {
			if (currentRow + showRows - 1 < maxRow - 1)
				currentRow += showRows;
			if (currentRow > maxRow - 1) {
				currentRow = (byte) (maxRow - 1);
			}
		}
	}

	/**
	 * True only when the page reaches the message's last row and the typed row is fully shown.
	 */
	private boolean isEnd() {
		if (currentRow + showRows - 1 < maxRow - 1) {
			return false;
		} else if (showW >= colortext.getRowW(drawRow)) {
			return true;
		} else {
			return false;
		}
	}

	public void init() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		String msg = null;
		// Entries have the form "id.text": text before the first dot is read as a speaker id, and
		// an entry with no dot is a plain message with no face or name.
		if (msgPoint >= 0 && chatArr != null && msgPoint < chatArr.length) {
			msg = chatArr[msgPoint];
		}

		name = null;
		faceImg = null;
		isMSG = false;
		int idIndex = msg.indexOf(".");
		if (idIndex != -1) {
			id = Tools.str2short(msg.substring(0, idIndex));
			msg = msg.substring(idIndex + 1);

			short roleNumberIndex = GameData.getRoleNumberIndex(id);
			String facePath = null;
			if (roleNumberIndex >= 0) {
				facePath = GameData.roleFaces[roleNumberIndex];
				// Face file names without a slash are looked up in the /face/ folder.
				if (facePath != null && facePath.indexOf("/") < 0)
					facePath = "/face/" + facePath;
			}
			if (facePath != null && !facePath.equals(""))
				faceImg = Pool.getImageFromPool(facePath);
			// Speaker id 1 takes the name of the current first team role instead of a roleNames
			// entry.
			if (id == 1) {
				name = GameData.teamRoles[GameData.firstRoleIndex].name;
			} else if (roleNumberIndex >= 0) {
				name = GameData.roleNames[roleNumberIndex];
			}

			msg = "<0xff0000>" + name + "："
					+ "</>" + msg;
			MySprite currSp = SceneCanvas.self.game.getSprite(id);
			if ((currSp != null) && (SceneCanvas.self.game.chatani != null)) {
				// The speech animation sits 6 pixels right of the sprite's x and 3 below its top
				// edge.
				short x = (short) (currSp.xPosition + 6);
				short y = (short) (currSp.yPosition - currSp.height + 3);
				SceneCanvas.self.game.chatani.setPosition(x, y);
				SceneCanvas.self.game.chatani.visible = true;
			}
		} else {
			isMSG = true;
		}
		if (msg != null) {
			colortext = new ColorfulText();
			colortext.setPosotion(leftMargin, 8);
			colortext.setSize(chatW, chatH);
			colortext.addText(msg, "\r\n", 0x142867);
			maxRow = (byte) colortext.getTextTotalRows();
		}
		// Resets the page and typewriter so the new message types from its first row.
		state = STATE_CHAT;
		currentRow = 0;
		drawRow = currentRow;
		showW = 0;
		execNextWord = true;
	}

	public void paint(Graphics g) {
		if (visible) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				nextWord();
			}
			int topY = SceneCanvas.self.height - boardH;
			SystemPan.drawBG1(g, 0, topY, SceneCanvas.self.width, boardH,
					false);
			SystemPan.drawFrame1(g, 0, topY, SceneCanvas.self.width,
					boardH + 8);
			if (state == STATE_CHAT) {
				if (faceImg != null) {
					// Anchored by its bottom to the board's top, so the face stands above the box.
					g.drawImage(faceImg, 1, topY, Graphics.BOTTOM
							| Graphics.LEFT);
				}
				if (isMSG) {
					g.setColor(0x00ff0000);
				} else {
					g.setColor(0x142867);
				}

				short preTextH2 = 0;
				// Rows before drawRow draw whole, drawRow is clipped to showW so it appears typed,
				// and later rows are not drawn yet.
				for (byte i = currentRow; i < currentRow + showRows; i++) {
					if (colortext != null && i < colortext.getTextTotalRows()) {
						if (i < drawRow) {
							colortext.drawColorText(g, i, leftMargin, (topY
									+ topMargin + preTextH2), 0);

						} else if (i == drawRow) {
							short curRowH = colortext.getRowH(i);
							g.setClip(leftMargin, (topY + topMargin
									+ preTextH2), showW, curRowH);
							colortext.drawColorText(g, i, leftMargin, (topY
									+ topMargin + preTextH2), 0);
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}
						preTextH2 += colortext.getRowH(i);
					}
				}
				if (currentRow > 0)
					drawUpArrow = true;
				if (currentRow + showRows - 1 < maxRow - 1) {
					drawDownArrow = true;
					drawClose = false;
				}
				if (currentRow == 0)
					drawUpArrow = false;
				if (currentRow + showRows - 1 >= maxRow - 1) {
					drawDownArrow = false;
					drawClose = true;
				}
				// The arrow image is drawn as two half-height pieces: index 0 at the board's top
				// when earlier rows exist, index 1 at its bottom when more rows follow.
				if (drawUpArrow && arrow != null) {
					int arrowX = boardW / 2, arrowY = topY;
					Tools.drawClipImg(g, arrow, arrow.getWidth(),
							arrow.getHeight() / 2, 0, arrowX, arrowY,
							Graphics.TOP | Graphics.HCENTER, 0);
				}
				if (drawDownArrow && arrow != null) {
					int arrowX = boardW / 2, arrowY = topY + boardH;
					Tools.drawClipImg(g, arrow, arrow.getWidth(),
							arrow.getHeight() / 2, 1, arrowX, arrowY,
							Graphics.BOTTOM | Graphics.HCENTER,
							0);
				}
				if (pushAni != null) {
					// The key animation shows only once the typed row is complete and is the
					// page's last row or the message's last row.
					if (colortext != null && showW >= colortext.getRowW(drawRow)
							&& (drawRow == currentRow + showRows - 1 || drawRow == maxRow - 1)) {
						pushAni.setPosition(SceneCanvas.self.width - 3 - 6,
								SceneCanvas.self.height - 5);
						pushAni.paint(g);
						if (SceneCanvas.self.threadStep % 3 == 0) {
							pushAni.nextFrame(true);
						}
					}
				}
			} else if (state == STATE_CHOOSE) {
				// Slides the window so chooseIndex stays visible: with 3 rows shown, moving to
				// choice 4 sets firstIndex to 2.
				if (chooseIndex < firstIndex && chooseIndex >= 0)
					firstIndex = chooseIndex;
				if (chooseIndex > firstIndex + showRows - 1)
					firstIndex = (byte) (chooseIndex - showRows + 1);
				for (byte i = firstIndex; chooseStr != null
						&& i < chooseStr.length && i < firstIndex + showRows; i++) {
					if (i == chooseIndex) {
						if (chooseStr[i] != null)
							MyTools.drawScrollText(
									g,
									chooseStr[i],
									leftMargin,
									topY + topMargin
											+ (i - firstIndex) * wordsLineH,
									SceneCanvas.self.width - 20,
									wordsLineH + 2, 8, 1, 1, 15169300, 7606791);
					} else {
						if (chooseStr[i] != null) {
							g.setColor(0x142867);
							g.drawString(chooseStr[i], leftMargin, topY
									+ topMargin + (i - firstIndex)
									* wordsLineH, Graphics.TOP
									| Graphics.LEFT);
						}
					}
				}
				// Thumb size and position are percentages: 5 choices in 3 rows give a 60 percent
				// thumb, and firstIndex 2 gives 2*100/2 = 100. The length check keeps the divisor
				// above zero.
				if (chooseStr.length > showRows) {
					MyTools.drawScrollBar(g, SceneCanvas.self.getWidth()
							- leftMargin, topY + topMargin, chatH,
							ScrollPan.scrollBarBackColor,
							ScrollPan.scrollBarFaceColor, showRows * 100
									/ chooseStr.length, firstIndex * 100
									/ (chooseStr.length - showRows),
							3);
				}
			}
		}
	}

	public void keyPressed(int gameAction) {
		if (state == STATE_CHAT) {
			if (gameAction == 6) {
				scrollDown();
			} else if (gameAction == 1) {
				scrollUp();
			} else if (gameAction == 8) {
				if (isEnd()) {
					if (msgPoint >= chatArr.length - 1)
					{
						SceneCanvas.self.game.closeChat();
					} else {
						nextMsg();
					}
				} else {
					scrollDown();
				}
			}
		} else if (state == STATE_CHOOSE) {
			// Down and up wrap around the ends of the list.
			if (gameAction == 6) {
				if (chooseIndex < chooseStr.length - 1) {
					chooseIndex++;
				} else {
					chooseIndex = 0;
				}
			} else if (gameAction == 1) {
				if (chooseIndex > 0) {
					chooseIndex--;
				} else {
					chooseIndex = (byte) (chooseStr.length - 1);
				}
			} else if (gameAction == 8) {
				if (SceneCanvas.self.game.eventManager != null) {
					SceneCanvas.self.game.eventManager
							.addChooseStack(chooseStr[chooseIndex]);
				}
				SceneCanvas.self.game.closeChat();
			} else if (gameAction == Key.RIGHT_SOFT) {
				if (SceneCanvas.self.game.eventManager != null
						&& SceneCanvas.self.game.eventManager.eventObj != null
						&& SceneCanvas.self.game.eventManager.eventObj.script != null) {
					SceneCanvas.self.game.closeChat();
					SceneCanvas.self.game.eventManager.step = (short) SceneCanvas.self.game.eventManager.eventObj.script.length;
				}
			}
		}
	}

	/**
	 * Each call reveals FONT_W more pixels of the typed row: with a 100-pixel row and FONT_W 12,
	 * nine calls reach 108 and the row is done. It then steps to the next row on the page, and
	 * stops for good once the message's last row is complete.
	 */
	private void nextWord() {
		if (execNextWord) {
			if (showW < colortext.getRowW(drawRow)) {
				showW += Tools.FONT_W;
			} else if (drawRow < currentRow + showRows - 1
					&& drawRow < maxRow - 1) {
				drawRow += 1;
				showW = 0;
			}
			if (drawRow >= maxRow - 1 && showW >= colortext.getRowW(drawRow)) {
				execNextWord = false;
			}
		}
	}

	/**
	 * Same reveal step as scrollDown, but it also halts the typewriter; once the page is complete
	 * it loads the next message, if any, through init.
	 */
	private void nextMsg() {
		if ((drawRow < currentRow + showRows - 1 && drawRow < maxRow - 1)
				|| showW < colortext.getRowW(drawRow)) {
			drawRow = (byte) (currentRow + showRows - 1);
			if (drawRow > maxRow - 1)
				drawRow = (byte) (maxRow - 1);
			showW = colortext.getRowW(drawRow);
			execNextWord = false;
		} else {
			if (msgPoint < chatArr.length - 1) {
				msgPoint += 1;
				if (msgPoint > chatArr.length - 1)
					msgPoint = (byte) (chatArr.length - 1);
				currentRow = 0;
				init();
			}
		}
	}
}
