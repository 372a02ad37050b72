/*
 * Loads one chapter interlude block from a text file and then draws it each frame. Each frame
 * shows a background color, an optional tiled and optionally scrolling image, an optional
 * animation and weather overlay, and text that scrolls upward (type 1), only a skip prompt, or
 * nothing (type 2). readFromFile must run first, since paint and keyPressed read only the fields
 * it fills. paint advances the scroll, fade and animation by itself, keyed to
 * SceneCanvas.self.threadStep, while keyPressed decides when the player may leave. Leaving goes
 * through gotoNextState, which reads the nextScene array to change scene, load another chapter or
 * just advance the event script.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chapter {
	private Image titleImg;
	private byte[] titleImgBytes;
	private short titleY;
	private String title;
	private String subTitle;
	private short subtitleY;
	private int color = 0xfcf136;
	private int outerCor = 0x4b300a;
	private Image contentImg;
	private Animate av;
	private short[] avPos;
	private String[] contentArr;
	private short contentY;
	private short[] contentXYWH;
	private boolean fadeIn = true;
	private short alpha = 255;
	private int bgColor;
	private byte contentSpeed = 1;
	private byte addSpeed;
	private byte contentShowType;
	private int titleCor;
	private int subtitleCor;
	private int contentColor;
	private Rain rain;
	private byte move, otherMoveType;
	private int bg2X;
	private long t1, t2;
	private short[] nextState;

	/**
	 * Returns false when the file holds no text between "chapter<index>:" and "chapter<index>End",
	 * leaving every field as it was. Music is stopped on entry either way and restarted only on
	 * success.
	 */
	public boolean readFromFile(String dir, int index) {
		Main.self.stopMusic();
		Game.clearMovePoint();
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		String fileStr = Tools.readUTFFile(dir);
		String chapterStr = Tools.getSubString(fileStr,
				"chapter" + index + ":", "chapter" + index + "End");
		if (chapterStr != null) {
			String music = Tools.getStrProperty(chapterStr, "music");
			String color = Tools.getStrProperty(chapterStr, "bgColor");
			bgColor = Tools.str2int(color);
			title = Tools.getStrProperty(chapterStr, "title");
			if (title != null
					&& (title.endsWith(".png") || title.endsWith(".gf")))
			{
				titleImgBytes = Pool.getFileBytesFromPool(title, 1);
			}
			titleY = Tools.getShortProperty(chapterStr, "titleY");
			subTitle = Tools.getStrProperty(chapterStr, "subtitle");
			subtitleY = Tools.getShortProperty(chapterStr, "subtitleY");
			titleCor = Tools.getIntProperty(chapterStr, "titleCor");
			subtitleCor = Tools.getIntProperty(chapterStr, "subtitleCor");
			String contentImgPath = Tools.getStrProperty(chapterStr,
					"contentImg");
			Tools.getShortArrProperty(chapterStr, "contentImgPos");
			move = Tools.getByteProperty(chapterStr, "move");
			otherMoveType = Tools.getByteProperty(chapterStr, "otherMoveType");
			if (contentImgPath != null && !contentImgPath.equals("")) {
				if (contentImgPath.endsWith(".map")) {
					contentImg = Tools.getImageByMap(contentImgPath);
				} else
					contentImg = Pool.getImageFromPool(contentImgPath);
			}
			String avPath = Tools.getStrProperty(chapterStr, "av");
			avPos = Tools.getShortArrProperty(chapterStr, "avPos");
			// An animation is built only for paths ending in ".av", with frames read from a "pics"
			// folder beside the file: "/a/b.av" uses "/a/pics", and a path with no slash passes
			// null. avPos must then hold at least two values.
			if (avPath != null && !avPath.equals("") && avPath.endsWith(".av")) {
				av = new Animate();
				String imgPath = null;
				if (avPath.indexOf("/") >= 0) {
					String memuPath = avPath.substring(0,
							avPath.lastIndexOf('/') + 1);
					imgPath = memuPath + "pics";
				}
				av.readFile(avPath, imgPath, 0);
				av.setPosition(avPos[0], avPos[1]);
				av.setAct(3);
			}
			String content = Tools.getSubString(chapterStr, "content:",
					"contentEnd");
			short[] contentPos = Tools.getShortArrProperty(chapterStr,
					"contentPos");
			nextState = Tools.getShortArrProperty(chapterStr, "nextScene");
			contentShowType = Tools.getByteProperty(chapterStr,
					"contentShowType");
			contentColor = Tools.str2int(Tools.getStrProperty(chapterStr,
					"contentColor"));
			// Type 2 shows no text, so the text box and wrapped lines stay unset and paint skips
			// them.
			if (contentShowType != 2) {
				if (contentPos != null) {
					if (contentPos.length > 2) {
						contentXYWH = contentPos;
					} else {
						contentXYWH = new short[] {
								contentPos[0],
								contentPos[1],
								(short) (SceneCanvas.self.width - contentPos[0] * 2),
								(short) (SceneCanvas.self.height
										- Tools.FONT_ROW_SPACE - contentPos[1]) };
					}
				} else {
					contentXYWH = new short[] {
							10,
							10,
							(short) (SceneCanvas.self.width - 20),
							(short) (SceneCanvas.self.height
									- Tools.FONT_ROW_SPACE - 10) };
				}
				// Text starts at the box's bottom edge and paint moves it upward from there.
				contentY = (short) (contentXYWH[1] + contentXYWH[3]);
				contentArr = Tools.splitStr(content, "\r\n", contentXYWH[2]);
			}
			if (otherMoveType == 3)
			{
				rain = new Rain();
				// Raindrop count scales with screen width, 50 drops per 240 pixels: a 176-wide
				// screen gets 176*50/240 = 36.
				int rainAmount = SceneCanvas.self.width * 50 / 240;
				rain.createRainGroup(0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height, rainAmount);
			}
			Main.self.playMusic(music, -1, Config.musicVolumn);
			return true;
		} else {
			if (Config.isClearPool)
				Pool.clearAll();
			return false;
		}
	}

	public void paint(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		// bg2X only decreases, by 2 every second frame, so the Java remainder below stays in (-2w,
		// 0] for image width w.
		if (SceneCanvas.self.threadStep % 2 == 0 && move == 1)
			bg2X -= 2;
		if (contentImg != null) {
			// Two copies sit 2w apart, and when moving, a transformed copy fills each gap w to
			// their right, giving a strip that repeats every 2w. With w = 100 and bg2X = -250 the
			// plain copies land at -50 and 150 and the others at 50 and 250.
			for (byte i = 0; i < 2; i++) {
				g.drawImage(contentImg, bg2X % (contentImg.getWidth() * 2)
						+ contentImg.getWidth() * 2 * i, 0, 20);
				if (move == 1) {
					int width = contentImg.getWidth(), height = contentImg
							.getHeight(), regionX = bg2X
							% (contentImg.getWidth() * 2)
							+ contentImg.getWidth();
					MyTools.drawRegion(g, contentImg, 0, 0, width, height, 2,
							regionX + contentImg.getWidth() * 2 * i, 0, 20);
				}
			}
		}
		if (otherMoveType == 3)
			flash(g);
		if (av != null) {
			av.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0)
				av.nextFrame(true);
		}
		// Text and prompts are held back while fadeIn is set and a title image was loaded. With no
		// title image they show at once. fadeIn clears once alpha has counted down to zero.
		if (titleImgBytes != null && fadeIn && --alpha <= 0)
			fadeIn = false;
		if (((titleImgBytes != null && !fadeIn) || titleImgBytes == null)
				&& contentShowType != 2) {
			if (contentShowType == 1)
			{
				if (contentArr != null && contentXYWH != null) {
					input();
					g.setClip(contentXYWH[0] - 5, contentXYWH[1],
							contentXYWH[2] + 10, contentXYWH[3]);
					short contentInfoH = 0;
					g.setColor(contentColor);
					for (int i = 0; contentArr != null && i < contentArr.length; i++) {
						// Only lines within one row pitch of the box are drawn; line i sits at
						// contentY plus i times the pitch FONT_ROW_SPACE + 2, which contentInfoH
						// tracks.
						if (contentY + contentInfoH > contentXYWH[1]
								- (Tools.FONT_ROW_SPACE + 2)
								&& contentY + contentInfoH < contentXYWH[1]
										+ contentXYWH[3]
										+ (Tools.FONT_ROW_SPACE + 2)) {

							if (Config.useEnemyFlash) {
								Tools.drawFontWithShadow(g, contentArr[i],
										contentXYWH[0],
										contentY
												+ (Tools.FONT_ROW_SPACE + 2)
												* i, color, outerCor, 20);
							} else
								g.drawString(contentArr[i], contentXYWH[0],
										contentY + (Tools.FONT_ROW_SPACE + 2)
												* i, 20);
						}
						contentInfoH += Tools.FONT_ROW_SPACE + 2;
					}
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					// Scrolls 1 pixel every second frame, or 6 while input() reports a held key.
					if (SceneCanvas.self.threadStep % 2 == 0)
						contentY -= contentSpeed + addSpeed;
					// Once contentY is above the box top by the full text height, every line has
					// scrolled out and the continue prompt replaces the skip prompt.
					if ((contentY < contentXYWH[1]
							- contentArr.length * (Tools.FONT_ROW_SPACE + 2))) {
						Tools.drawFontWithShadow(g, "按确定键继续",
								SceneCanvas.self.getWidth() / 2,
								SceneCanvas.self.getHeight() - 2, 0xff4d00,
								0xffffff, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						Tools.drawFontWithShadow(g, "跳过",
								SceneCanvas.self.getWidth() - 2,
								SceneCanvas.self.getHeight() - 2, 0xff4d00,
								0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			} else
			{
				Tools.drawFontWithShadow(g, "跳过",
						SceneCanvas.self.getWidth() - 2,
						SceneCanvas.self.getHeight() - 2, 0xff4d00, 0xffffff,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (otherMoveType == 1)
			Game.drawMovePoint(g, -5, -5, SceneCanvas.self.width + 10,
					SceneCanvas.self.height + 10, 40, 1, 2);
		else if (otherMoveType == 2)
			Menu.drawFlower(g, 0, 0, SceneCanvas.self.width,
					SceneCanvas.self.height);
		if (rain != null && otherMoveType == 3)
			rain.paint(g);
	}

	/**
	 * Draws three 100 ms white flashes per 3.5-second cycle, starting 3000, 3200 and 3400 ms after
	 * t1, then restarts by setting t1 to now. Since t1 starts at 0, the first call falls in the
	 * last branch and only starts the clock.
	 */
	private void flash(Graphics g) {
		t2 = System.currentTimeMillis();
		if (t2 - t1 > 3000 && t2 - t1 < 3100) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (t2 - t1 >= 3200 && t2 - t1 < 3300) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (t2 - t1 >= 3400 && t2 - t1 < 3500) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (t2 - t1 >= 3500)
			t1 = t2;
	}

	/**
	 * Only the right soft key leaves in type 2 and in types other than 1. Type 1 also accepts
	 * gameAction 8, but only once contentY is above the box top by the line count times
	 * FONT_ROW_SPACE.
	 */
	public void keyPressed(int gameAction) {
		if (contentShowType == 2)
		{
			if (gameAction != 8 && gameAction == Key.RIGHT_SOFT) {
				gotoNextState();
			}
		} else if (contentShowType == 1) {
			if (contentArr != null && contentXYWH != null) {
				if (gameAction == 8) {
					if (contentY < contentXYWH[1]
							- contentArr.length * Tools.FONT_ROW_SPACE) {
						gotoNextState();
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					gotoNextState();
				}
			}
		} else {
			if (gameAction == Key.RIGHT_SOFT) {
				gotoNextState();
			}
		}
	}

	private void input() {
		// holding down or fire speeds up the scrolling text
		if (Tools.intArrContain(SceneCanvas.self.pressedKey, 8)
				|| Tools.intArrContain(SceneCanvas.self.pressedKey, 6))
			addSpeed = 5;
		else
			addSpeed = 0;
	}

	/**
	 * nextScene[0] picks the exit: 1 changes scene and drops this chapter from the game, 2 loads
	 * the start chapter numbered nextScene[1], any other value does only the cleanup below. With
	 * no nextScene, gotoNextScene still advances the event script.
	 */
	private void gotoNextState() {
		if (nextState != null) {
			if (nextState[0] == 1)
			{
				gotoNextScene();
				SceneCanvas.self.game.chapter = null;
			} else if (nextState[0] == 2)
			{
				SceneCanvas.self.game.loadStartChapter((byte) nextState[1]);
			}
		} else {
			gotoNextScene();
		}
		Game.clearMovePoint();
		Menu.clearFlower();
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	private void gotoNextScene() {
		// A scene change needs three entries: kind, scene id and the byte passed to changeScene.
		if (nextState != null && nextState.length >= 3) {
			SceneCanvas.self.game.isChapterChangeSence = true;
			SceneCanvas.self.game.changeScene(nextState[1],
					(byte) nextState[2]);
		}
		if (SceneCanvas.self.game.eventManager != null) {
			SceneCanvas.self.game.eventManager.nextScript(0, 23);
		}
	}

}
