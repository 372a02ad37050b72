/*
 * Runs the title screen as a state machine held in the state byte. start() enters loading, and
 * loading() loads art, story text and music, then moves to the intro movie or the main menu.
 * run(Graphics) is the per-frame tick: it advances the movie or the story scroll, then paints the
 * current state. keyPressed routes input by state among menu, help, about, settings, save-slot and
 * recommendation screens. The menu is left by starting or continuing a game, opening a link, or
 * destroying the app. The static flower and volume-bar helpers keep their state in static arrays
 * shared by every caller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Menu {
	/** 进入点过场 */
	private final static byte STATE_STARTMOV = 2;
	/** 读取资源的临时状态 */
	private final static byte STATE_LOADING = 1;
	/** 主界面 */
	private final static byte STATE_MENU = 3;
	/** 游戏帮助内容 */
	private final static byte STATE_HELP = 4;

	/** 游戏设置 */
	private final static byte STATE_SETUP = 5;
	/** 剧情过场 */
	private final static byte STATE_STORYMOV = 7;
	/**
	 * Reached when the scrolling story passes its target; the next key press of any kind starts
	 * the new game.
	 */
	private final static byte STATE_STORYEND = 8;
	/** 关于我们 */
	private final static byte STATE_ABOUT = 9;
	/** 游戏存档界面 */
	private final static byte STATE_LOADSAVE = 10;
	/**
	 * Recommended-downloads list, reachable only through the entry the constructor adds after the
	 * extra configured entry.
	 */
	private final static byte STATE_GAME_TuiJian = 12;

	/**
	 * Story origin: x stays at 10, and y starts at the screen height and decreases each frame so
	 * the lines scroll upward.
	 */
	private short storyX, storyY;
	/**
	 * Initial story speed; input() replaces it on the first tick with 2 or 10.
	 */
	private static final byte downSpeed = 1;
	private static final byte upSpeed = 4;
	/**
	 * run() multiplies this by 3, so the story moves 6 px per frame normally and 30 px while
	 * action 6 or 8 is held.
	 */
	private byte storySpeed;
	/**
	 * Scrolling ends once storyY reaches this; it is set to minus the line count times the font
	 * height, e.g. 20 lines at height 16 give -320.
	 */
	private short targetY;

	/**
	 * Current screen, one of the STATE_ constants; run, paint and keyPressed all branch on it.
	 */
	private byte state;
	/** 菜单文字图 */
	private Image menuImg;
	/** 背景图 */
	private Image menuBack;
	/** 载入画面 */
	private Loading loading;

	/** 最大横向速度 */
	private static byte xMaxSpeed = 2;
	/** 最大纵向速度 */
	private static byte yMaxSpeed = 3;
	/** 横向速度存储数组 */
	private static byte[] xSpeed;
	/** 纵向速度存储数组 */
	private static byte[] ySpeed;
	/** 火焰特效 */
	private Flame flame;

	/**
	 * Filled from the application properties Tj1Url to Tj5Url when the recommendation screen
	 * opens, index-aligned with gameName.
	 */
	private String[] gameUrl;
	private String[] gameName = { "下载{ 剑侠奇缘-龙霸天下 }", "下载{ 圣斗士星矢 }", "下载{ 傲剑江湖 }", "下载{ 圣斗士紫龙 }",
			"下载{ 宠物之王 }" };

	/**
	 * Intro movie, created only when Config.useStart is set. Its presence after loading decides
	 * whether the movie plays, and it is dropped when the movie ends or a game starts.
	 */
	private Animate aniSprite;
	private String story;
	/**
	 * Story lines already wrapped to the screen width minus 40. When null, a new game starts
	 * without the scrolling story.
	 */
	private String[] storyArr;
	private String helpContent;
	private String aboutus;
	/**
	 * Menu labels in display order; keyPressed dispatches on the label text, not on the index.
	 */
	private String[] usedMenu;
	/** 当前菜单序号 */
	private byte menuIndex;
	/** 存档序号 */
	private byte loadIndex;
	/** 游戏相关信息文本显示类 */
	private ColorfulText colortext;

	/**
	 * Builds the menu list. The first three entries are always added first and in this order,
	 * which drawMenu relies on when it uses menuIndex as the image row. Settings appears only when
	 * music is allowed. The configured extra entry is appended when it is non-empty, followed by
	 * the recommendation entry when that label starts with a specific prefix.
	 */
	public Menu() {
		Vector v = new Vector();
		v.addElement("初涉江湖");
		v.addElement("再续情缘");
		v.addElement("游戏帮助");
		if (Config.allowMusic) {
			v.addElement("游戏设置");
		}
		v.addElement("关于我们");
		v.addElement("归隐山林");
		if (SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("")) {
			v.addElement(SmsConfig.addMenu);
			if (SmsConfig.addMenu.startsWith("QQ游戏中心")) {
				v.addElement("精品推荐");
			}
		}
		usedMenu = new String[v.size()];
		for (int i = 0; i < usedMenu.length; i++) {
			usedMenu[i] = (String) v.elementAt(i);
		}
	}

	/**
	 * Must be called before run(); it creates the loading screen that paint() shows while state is
	 * STATE_LOADING.
	 */
	public void start() {
		loading = new Loading();
		state = STATE_LOADING;
		loading.start();
	}

	/**
	 * Two-frame arrow image, shared with drawMusicSet, which loads it lazily if it is still null.
	 */
	static Image rArrow;

	/**
	 * Falling-flower sprites shared by every drawFlower caller, with per-sprite speeds in xSpeed
	 * and ySpeed; null means the next call rebuilds them.
	 */
	private static Animate[] flowerAv;

	/**
	 * Loads menu resources and steps loading.loadingPercent through 10, 30, 50 and 100 so the
	 * loading screen can show progress. The movie and the menu label image load only when
	 * Config.useStart is set. Music is cleared first, so a story file without startMusic leaves it
	 * null and nothing plays.
	 */
	private void loadRes() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}

		GameData.gameMusic = null;
		SmsPan.loadPayData();
		if (Config.useStart) {
			loading.loadingPercent = 10;
			menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 0);
			if (aniSprite == null) {
				aniSprite = new Animate();
				aniSprite.readFile("/movie/movie.av", "/movie/pics", 0);
				aniSprite.setPosition(SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2);
			}
			menuImg = Pool.getImageFromPool("/movie/menu.png", 0);
		} else {
			loading.loadingPercent = 10;
			menuBack = Pool.getImageFromPool("/movie/menuBack.jpg", 0);
		}
		rArrow = Pool.getImageFromPool("/movie/lvsejiantou.png", 0);// 绿色箭头
		loading.loadingPercent = 30;
		// One file supplies both the music name and the story text between the startStory: and
		// startStoryEnd markers.
		String storyFile = Tools.readUTFFile("/bin/story.txt");
		GameData.gameMusic = Tools.getStrProperty(storyFile, "startMusic");
		story = Tools.getSubString(storyFile, "startStory:", "startStoryEnd");
		storyArr = Tools.splitStr(story, "\r\n", SceneCanvas.self.width - 40);
		// Only the wrapped lines are kept after splitting.
		story = null;
		loading.loadingPercent = 50;

		if (GameData.gameMusic != null && !GameData.gameMusic.equals("")) {
			Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
		}
		flame = new Flame();
		flame.init();
		flame.setPosition(0, SceneCanvas.self.height);
		// Repeat count is the width divided by 80, rounded up, so the flame strip spans the full
		// width: 240 gives 3, and 176 gives 2 + 1 = 3.
		flame.setRepeat(SceneCanvas.self.width / 80
				+ (SceneCanvas.self.width % 80 != 0 ? 1 : 0));
		loading.loadingPercent = 100;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Reads the help and about text once; the file is read again only while either is still null.
	 * About text configured in SmsConfig takes precedence over the file's aboutUs section.
	 */
	private void loadHelpRes() {
		if (helpContent == null || aboutus == null) {
			String aboutFile = Tools.readUTFFile("/bin/about.txt");
			helpContent = Tools.getSubString(aboutFile, "help:", "helpEnd");
			if (SmsConfig.aboutus != null) {
				aboutus = SmsConfig.aboutus;
			} else {
				aboutus = Tools.getSubString(aboutFile, "aboutUs:",
						"aboutUsEnd");
			}
		}
	}

	/**
	 * Polls held keys during the story scroll; holding action 6 or 8 makes scrolling five times
	 * faster. Both run and paint call it, and both set the same value.
	 */
	private void input() {
		if (state == STATE_STORYMOV) {
			if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)
					|| Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
				storySpeed = 10;
			} else {
				storySpeed = 2;
			}
		}
	}

	/**
	 * Handles one key press for the current state. Menu navigation wraps at both ends: stepping
	 * back from index 0 goes to the last entry, and stepping past the last entry returns to 0.
	 */
	protected void keyPressed(int gameAction) {
		if (state == STATE_STARTMOV) {
			if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
				// The intro movie can be skipped only after it has once played to the end, as
				// recorded by saveStartMovHavePlay, unless debug is allowed.
				if (!havePlayedStartMovie() && !Config.alowDebug) {
					return;
				}
				// Jumps to the last frame and the final act before the movie is dropped.
				if (aniSprite != null) {
					aniSprite.setFrame(aniSprite.getFrameLength(aniSprite
							.getActID()) - 1);
				}
				if (aniSprite != null) {
					aniSprite.setAct(1);
				}
				state = STATE_MENU;
				aniSprite = null;
			}
		} else if (state == STATE_MENU) {
			if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
				if (usedMenu[menuIndex].equals("初涉江湖")) {
					Main.self.isnewGame = true;// 判断是不是新游戏
					Main.self.startGameTime = System.currentTimeMillis();
					// If the check fails, control passes to SceneCanvas state 6 instead of the
					// game.
					if (CopyRight.check()) {
						if (storyArr != null) {
							storySpeed = downSpeed;
							storyX = 10;
							storyY = SceneCanvas.self.height;
							targetY = (short) -(storyArr.length * Tools.myFont
									.getHeight());
							state = STATE_STORYMOV;
						} else {
							aniSprite = null;
							menuBack = null;
							if (Main.self.isnewGame) {
								Main.self.newGame();
							}
						}
						// Dropping the flowers makes the next drawFlower call rebuild them.
						clearFlower();
					} else {
						SceneCanvas.state = 6;
					}
				} else if (usedMenu[menuIndex].equals("再续情缘")) {
					if (CopyRight.check()) {
						state = STATE_LOADSAVE;
						// Refreshes the save-slot summaries that paint draws and that the confirm
						// branch below checks for null.
						GameData.updateRmsInfo();
					} else {
						SceneCanvas.state = 6;
					}
				} else if (usedMenu[menuIndex].equals("游戏帮助")) {
					loadHelpRes();
					state = STATE_HELP;
				} else if (usedMenu[menuIndex].equals("游戏设置")) {
					state = STATE_SETUP;
				} else if (usedMenu[menuIndex].equals("关于我们")) {
					loadHelpRes();
					state = STATE_ABOUT;
				} else if (usedMenu[menuIndex].equals("精品推荐")) {// 下载精品游戏
					if (gameName != null) {
						gameUrl = new String[gameName.length];
						// Property keys are numbered from 1, so gameName[0] maps to Tj1Url.
						for (byte i = 0; i < gameName.length; i++) {
							gameUrl[i] = Main.self.getAppProperty("Tj"
									+ (i + 1) + "Url");
						}
						SystemPan.initSelecteList(gameName, false, false);
						state = STATE_GAME_TuiJian;
					}
				} else if (usedMenu[menuIndex].equals(SmsConfig.addMenu)) {
					if (SmsConfig.addMenu.startsWith("QQ游戏中心")) {
						String s = Main.self.getAppProperty("QQGameUrl");
						// openURL ends the application after making the request.
						openURL(s);
					} else {
						openURL(SmsConfig.addMenuLink);
					}
				} else if (usedMenu[menuIndex].equals("归隐山林")) {
					try {
						Main.self.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				}
			} else if (gameAction == 2 || gameAction == 1) {
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					menuIndex = (byte) (usedMenu.length - 1);
				}
			} else if (gameAction == 5 || gameAction == 6) {
				if (menuIndex < usedMenu.length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
			}
		} else if (state == STATE_LOADSAVE) {
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
			} else if (gameAction == 1) {
				if (loadIndex > 0) {
					loadIndex--;
				} else {
					// Save-slot selection wraps over GameData.rmsStoreNames in the same way as the
					// menu.
					loadIndex = (byte) (GameData.rmsStoreNames.length - 1);
				}
			} else if (gameAction == 6) {
				if (loadIndex < GameData.rmsStoreNames.length - 1) {
					loadIndex++;
				} else {
					loadIndex = 0;
				}
			} else if (gameAction == 8
					|| gameAction == Key.LEFT_SOFT) {
				// An empty slot shows an alert and stays on this screen. Otherwise the menu art is
				// dropped and the chosen slot index is handed to Main before the game continues.
				if (GameData.rmsInfo[loadIndex] == null) {
					SceneCanvas.self.showAlert("没有存档数据", true);
				} else {
					Main.self.startGameTime = System.currentTimeMillis();
					aniSprite = null;
					menuBack = null;
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = loadIndex;
					Main.self.continueGame();
					clearFlower();
				}
			}
		} else if (state == STATE_HELP || state == STATE_ABOUT) {
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
				// Dropping the text view makes paint rebuild it for whichever of help or about is
				// opened next.
				colortext = null;
			} else {
				if (colortext != null) {
					colortext.upDownByPage(gameAction);
				}
			}
		} else if (state == STATE_SETUP) {
			if (gameAction == Key.RIGHT_SOFT) {
				state = STATE_MENU;
				// Releases the volume bars so they regrow from zero on the next visit.
				curH = null;
				objH = null;
			} else {
				logicOfSetMusic(gameAction);
			}
		} else if (state == STATE_STORYEND) {
			aniSprite = null;
			menuBack = null;
			if (Main.self.isnewGame) {
				Main.self.newGame();
			}
		} else if (state == STATE_GAME_TuiJian) {
			// Keys are ignored until the list panel exists and has items.
			if (SystemPan.listPan != null && SystemPan.listPan.getSize() > 0) {
				if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
					if (gameUrl != null
							&& SystemPan.listPan.selectedIndex < gameUrl.length
							&& SystemPan.listPan.selectedIndex >= 0) {
						openURL(gameUrl[SystemPan.listPan.selectedIndex]);
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					state = STATE_MENU;
					SystemPan.listPan = null;
				} else if (gameAction == 1) {
					SystemPan.listPan.upItem(true);
				} else if (gameAction == 6) {
					SystemPan.listPan.downItem(true);
				}
			}
		}
	}

	/**
	 * Clears the screen to white, then draws the current state. Several screens share
	 * drawBackGround, drawSubTitle (which titles the page with the selected menu label) and a
	 * soft-key hint at the bottom.
	 */
	private void paint(Graphics g) {
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (state == STATE_LOADING) {
			if (loading != null) {
				loading.drawLoading(g);
			}
		} else if (state == STATE_STARTMOV) {
			if (aniSprite != null) {
				// The movie is laid out for 240 by 320, and any extra width or height is split
				// between two black bars. On a 360-wide screen offX is 120, giving 60 px bars at x
				// 0 and x 300.
				int offX = SceneCanvas.self.width - 240;
				int offY = SceneCanvas.self.height - 320;
				aniSprite.paint(g);
				if (offX > 0) {
					g.setColor(0);
					g.fillRect(0, 0, offX / 2, SceneCanvas.self.height);// 左边
					g.fillRect(offX / 2 + 240, 0, offX / 2,
							SceneCanvas.self.height);// 右边
				}
				if (offY > 0) {
					g.setColor(0);
					g.fillRect(0, 0, SceneCanvas.self.width, offY / 2); // 上面
					g.fillRect(0, offY / 2 + 320, SceneCanvas.self.width,
							offY / 2);// 底部
				}
			}
			flame.paint(g);
		} else if (state == STATE_MENU) {
			if (menuBack != null) {
				g
						.drawImage(menuBack, SceneCanvas.self.width >> 1,
								SceneCanvas.self.height >> 1,
								Graphics.VCENTER | Graphics.HCENTER);
			}
			flame.paint(g);
			drawMenu(g);
		} else if (state == STATE_LOADSAVE) {
			drawBackGround(g);
			byte conX = 15;
			byte conY = 45;
			drawSubTitle(g);
			// Content is inset 15 px on each side and starts 45 px down, below the title.
			GameData.drawRmsRecord(g, loadIndex, conX, conY,
					SceneCanvas.self.width - (conX << 1));
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height
					- 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		} else if (state == STATE_HELP || state == STATE_ABOUT) {
			drawBackGround(g);
			int conX = 15;
			int conY = 45;
			drawSubTitle(g);
			int conW = SceneCanvas.self.width - (conX << 1);
			int conH = SceneCanvas.self.height - conY - Tools.FONT_ROW_SPACE;
			// Built lazily on the first paint of help or about and sized to the area below the
			// title. The text is split on '|' and paged.
			if (colortext == null) {
				colortext = new ColorfulText();
				colortext.setPosotion(conX, conY);
				colortext.setSize(conW, conH);
				if (state == STATE_HELP) {
					colortext.addText(helpContent, "|", 0x373737);
				} else {
					colortext.addText(aboutus, "|", 0x0FF);
				}
				colortext.setTextPageCount();
			}
			colortext.drawTextByPage(g, 0);
			MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height
					- 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		} else if (state == STATE_SETUP) {
			drawBackGround(g);
			drawSubTitle(g);
			drawMusicSet(g, Config.musicVolumn);
			MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height
					- 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		} else if (state == STATE_STORYMOV) {
			// Each story line is anchored at its bottom, at storyY plus FONT_ROW_SPACE times its
			// index.
			input();
			g.setColor(0);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.setColor(0xffffff);
			for (int i = 0; storyArr != null && i < storyArr.length; i++) {
				g.drawString(storyArr[i], storyX, storyY
						+ (Tools.FONT_ROW_SPACE * i), Graphics.LEFT
						| Graphics.BOTTOM);
			}
		} else if (state == STATE_STORYEND) {
			Tools.drawFontWithShadow(g, "按任意键开始", SceneCanvas.self.width / 2,
					SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xffe951,
					0x212121, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (state == STATE_GAME_TuiJian) {
			drawBackGround(g);
			int baseX = 10;
			int baseY = 10;
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height
					- 3, SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
			if (gameName != null) {
				int panW = SceneCanvas.self.width - (baseX << 1);
				int panH = 80;
				// Screens at least 262 px tall get a 150 px list instead of 80; the fee notice
				// scrolls in the space below it.
				if (SceneCanvas.self.height >= 262) {
					panH = 150;
				}
				SystemPan.drawSelecteList(g, baseX, baseY, panW, panH,
						Tools.FONT_ROW_SPACE);

				String note = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
				int scrollX = 23;
				MyTools.drawScrollText(g, note, scrollX, baseY + panH,
						SceneCanvas.self.width - (scrollX << 1),
						SceneCanvas.self.height - (baseY + panH) - 5, 8, 1,
						0x373737);
			}
		}
	}

	private void drawBackGround(Graphics g) {
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,SceneCanvas.self.height, true);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,SceneCanvas.self.height);
	}

	/**
	 * Per-frame tick: advances the animation for the current state, then paints. The intro movie
	 * steps one frame per tick. After its last frame it is recorded as watched and the menu takes
	 * over.
	 */
	public void run(Graphics g) {
		input();
		if (state == STATE_STARTMOV) {
			if (aniSprite != null) {
				if (aniSprite.getFrame() < (aniSprite
						.getFrameLength(aniSprite.getActID()) - 1)) {
					aniSprite.nextFrame(true);
				} else {
					aniSprite.setAct(aniSprite.getActLength() - 1);
					aniSprite.setFrame(0);
					saveStartMovHavePlay();
					state = STATE_MENU;
					aniSprite = null;
				}
			}
		} else if (state == STATE_STORYMOV) {
			// storyY is a short; the scroll ends once it falls to targetY or below.
			storyY -= storySpeed * 3;
			if (storyY <= targetY) {
				aniSprite = null;
				state = STATE_STORYEND;
			}
		}
		paint(g);
	}

	/**
	 * Runs the resource load, then chooses the intro movie only if loadRes created it. Clearing
	 * loading afterward means the loading screen is not drawn again unless start() runs.
	 */
	public void loading() {
		loadRes();
		if (aniSprite != null) {
			state = STATE_STARTMOV;
		} else {
			state = STATE_MENU;
		}
		loading = null;
	}

	/**
	 * Shows only the selected entry, 48 px above the bottom, between two arrows. menuImg holds six
	 * label rows stacked vertically, each a sixth of its height. Rows 0 to 2 are the first three
	 * entries (drawn by menuIndex), 3 is settings, 4 is about and 5 is exit. Any other label is
	 * drawn as yellow shadowed text.
	 */
	private void drawMenu(Graphics g) {
		short menuY = (short) (SceneCanvas.self.height - 48);
		int menuW = Tools.myFont.stringWidth(usedMenu[menuIndex]);
		if (menuImg != null) {
			int menuZiH = menuImg.getHeight() / 6;
			menuW = menuImg.getWidth();
			if (usedMenu[menuIndex].equals("初涉江湖")
					|| usedMenu[menuIndex].equals("再续情缘")
					|| usedMenu[menuIndex].equals("游戏帮助")) {
				Tools.drawClipImg(g, menuImg, menuImg.getWidth(), menuZiH,
						menuIndex, SceneCanvas.self.width / 2, menuY,
						Graphics.HCENTER | Graphics.TOP, 0);
			} else {
				if (usedMenu[menuIndex].equals("游戏设置")) {
					Tools
							.drawClipImg(g, menuImg, menuImg.getWidth(),
									menuZiH, 3, SceneCanvas.self.width / 2,
									menuY, Graphics.HCENTER | Graphics.TOP, 0);
				} else if (usedMenu[menuIndex].equals("关于我们")) {
					Tools
							.drawClipImg(g, menuImg, menuImg.getWidth(),
									menuZiH, 4, SceneCanvas.self.width / 2,
									menuY, Graphics.HCENTER | Graphics.TOP, 0);
				} else if (usedMenu[menuIndex].equals("归隐山林")) {
					Tools
							.drawClipImg(g, menuImg, menuImg.getWidth(),
									menuZiH, 5, SceneCanvas.self.width / 2,
									menuY, Graphics.HCENTER | Graphics.TOP, 0);
				} else {
					menuW = Tools.myFont.stringWidth(usedMenu[menuIndex]);
					Tools.drawFontWithShadow(g, usedMenu[menuIndex],
							SceneCanvas.self.width / 2, menuY, 0xffe951, 0,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		} else {
			Tools.drawFontWithShadow(g, usedMenu[menuIndex],
					SceneCanvas.self.width / 2, menuY, 0xffe951, 0,
					Graphics.HCENTER | Graphics.TOP);
		}
		// The arrows sit 4 px outside the label width and shift outward by SceneCanvas.shock. The
		// image holds a left frame and a right frame side by side.
		Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow.getHeight(),
				0, SceneCanvas.self.width / 2 - (menuW / 2) - 4
						- SceneCanvas.self.shock, menuY
						+ (Tools.FONT_ROW_SPACE / 2),
				Graphics.RIGHT | Graphics.VCENTER, 0);
		Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow.getHeight(),
				1, SceneCanvas.self.width / 2 + (menuW / 2) + 4
						+ SceneCanvas.self.shock, menuY
						+ (Tools.FONT_ROW_SPACE / 2), Graphics.LEFT
						| Graphics.VCENTER, 0);
	}

	private void drawSubTitle(Graphics g) {
		Tools.drawFontWithShadow2(g, usedMenu[menuIndex], SceneCanvas.self
				.getWidth()
				/ 2, 7, 0xffff00, 0, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * The first call, or the first after clearFlower, only creates ten flowers at random spots in
	 * the area with random acts and speeds, and draws nothing. Later calls paint each flower,
	 * advance its frame every third thread step and move it. A flower that leaves the bounds
	 * respawns near the top with new speeds. Horizontal speed ranges over -2 to 2 and vertical
	 * over 1 to 3, so flowers always fall.
	 */
	public static void drawFlower(Graphics g, int startX, int startY,
			int width, int height) {
		byte flowerCount = 10;
		if (flowerAv == null) {
			flowerAv = new Animate[flowerCount];
			xSpeed = new byte[flowerCount];
			ySpeed = new byte[flowerCount];
			for (int i = 0; i < flowerAv.length; i++) {
				flowerAv[i] = new Animate();
				flowerAv[i].readFile("/movie/piaohua.av", 1);
				// Math.abs of the remainder keeps the act index between 0 and the act count minus
				// 1.
				byte actId = (byte) Math.abs(SceneCanvas.ran.nextInt() % flowerAv[i]
						.getActLength());
				flowerAv[i].setAct(actId);
				// Subtracting 0 to width-1 from startX + width places x in the range startX + 1 to
				// startX + width.
				flowerAv[i].xPosition = (short) (startX + width - Math
						.abs(SceneCanvas.ran.nextInt()
								% width));
				flowerAv[i].yPosition = (short) (startY + height - Math
						.abs(SceneCanvas.ran.nextInt()
								% height));
				xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
			}
		} else {
			for (int i = 0; i < flowerAv.length; i++) {
				flowerAv[i].paint(g);
				if (SceneCanvas.self.threadStep % 3 == 0) {
					flowerAv[i].nextFrame(true);
				}
				flowerAv[i].xPosition += xSpeed[i];
				flowerAv[i].yPosition += ySpeed[i];
				if (flowerAv[i].xPosition < startX - 10
						|| flowerAv[i].xPosition > width + 10
						|| flowerAv[i].yPosition > height + 10) {
					flowerAv[i].xPosition = (short) (startX + width - Math
							.abs(SceneCanvas.ran.nextInt()
									% width));
					// Respawned flowers start within 10 px above startY.
					flowerAv[i].yPosition = (short) (Math
							.abs(SceneCanvas.ran.nextInt() % 10)
							+ startY - 10);
					xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
					ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
				}
			}
		}
	}

	public static void clearFlower() {
		flowerAv = null;
		xSpeed = null;
		ySpeed = null;
	}

	/**
	 * Records the movie as watched by creating an empty record store named GameData.movsave; only
	 * its existence matters, and no records are written.
	 */
	private void saveStartMovHavePlay() {
		try {
			RecordStore store = RecordStore.openRecordStore(GameData.movsave,
					true);
			store.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the record store names for that marker. listRecordStores returns null when the suite
	 * has no stores, and the loop condition handles that.
	 */
	private boolean havePlayedStartMovie() {
		boolean ret = false;
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(GameData.movsave)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Static and shared across calls. drawMusicSet grows or shrinks them to the bar count each
	 * frame, and keyPressed clears them when setup closes.
	 */
	static short[] curH;// 各个柱状对象的当前高度
	static short[] objH;// 各个柱状对象的目标高度

	/**
	 * Draws a centred grid of 15 by 20 pieces, each 5 by 2 px, spaced 7 px across and 4 px down,
	 * then one animated bar per 5 percent of volume. On a 240 by 320 screen the grid starts at x
	 * (240 - 140) / 2 = 50 and y (320 - 60) / 2 - 10 = 120. Each bar rises 4 px or falls 1 px per
	 * frame toward a random target below the grid height of 60, then picks a new target.
	 */
	public static void drawMusicSet(Graphics g, int volume) {
		byte rows = 15;
		byte columns = 20;
		g.setColor(0xd4b8af);
		byte pieceW = 5;
		byte pieceH = 2;
		byte columnSpace = 2;
		byte rowSpace = 2;
		short width = SceneCanvas.self.width;
		int stepX = pieceW + columnSpace;
		int startX = (width - (columns) * stepX) / 2;
		short height = SceneCanvas.self.height;
		int stepY = pieceH + rowSpace;
		int startY = (height - rows * stepY) / 2 - 10;

		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// 画格子
				int cellStepX = (pieceW) + (columnSpace);
				int cellStepY = (rowSpace) + (pieceH);
				g.fillRect(startX + column * cellStepX, startY + row * cellStepY, pieceW, pieceH);
			}
		}

		int changeH = rows * (rowSpace + pieceH);
		changeH = (changeH > 0) ? changeH : 1;
		// Percent of the maximum divided by 5: 50 percent gives 10 bars and 100 percent gives 20,
		// one per grid column.
		int barCount = (volume * 100 / VKey.maxVolume) / 5;
		if (curH != null && objH != null) {
			// Fewer bars than before: both arrays are shortened, or dropped entirely when no bars
			// remain.
			if (barCount < curH.length && barCount < objH.length) {
				if (barCount == 0) {
					curH = null;
					objH = null;
				} else {
					short[] tmp = new short[barCount];
					System.arraycopy(curH, 0, tmp, 0, barCount - 1);
					curH = tmp;
					tmp = new short[barCount];
					System.arraycopy(objH, 0, tmp, 0, barCount - 1);
					objH = tmp;
				}
			} else {
				if (objH != null) {
					// More bars than before: only the difference is appended, each new bar
					// starting at height 0.
					barCount -= objH.length;
				}
				for (int i = 0; i < barCount; i++) {
					curH = Tools.addToShortArr(curH, 0);
					objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran
							.nextInt())
							% changeH);
				}
			}
		} else {
			for (int i = 0; i < barCount; i++) {
				curH = Tools.addToShortArr(curH, 0);
				objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran
						.nextInt())
						% changeH);
			}
		}

		for (int i = 0; curH != null && objH != null && i < curH.length
				&& i < objH.length; i++) {
			if (curH[i] < objH[i]) {
				curH[i] += 4;
				if (curH[i] >= objH[i]) {
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()) % changeH);
				}
			} else {
				curH[i]--;
				if (curH[i] <= objH[i]) {
					curH[i] = objH[i];
					objH[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()) % changeH);
				}
			}
			g.setColor(0x476bcf);
			int changeStepY = (pieceH + rowSpace);
			int changeRows = rows * changeStepY;
			// Bars grow upward from the grid bottom, which lies rows times 4 px below startY minus
			// the 2 px row gap.
			int changeY = startY + changeRows - rowSpace - curH[i];
			g.fillRect(startX + (i * (stepX)), changeY, pieceW, curH[i]);
		}
		g.setColor(0);
		String volumeNote = "音量："
				+ (volume * 100 / VKey.maxVolume);
		// The volume label sits 10 px below the grid, with the arrows 10 px beyond its edges.
		int volumeNoteY = startY + rows * stepY + 10;
		g.drawString(volumeNote, SceneCanvas.self.width / 2, volumeNoteY,
				Graphics.HCENTER | Graphics.TOP);

		int volumeNoteW = Tools.myFont.stringWidth(volumeNote);
		if (rArrow != null) {
			Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow
					.getHeight(), 0,
					SceneCanvas.self.width / 2 - (volumeNoteW / 2) - 10
							- SceneCanvas.self.shock,
					volumeNoteY, Graphics.RIGHT
							| Graphics.TOP, 0);
			Tools.drawClipImg(g, rArrow, rArrow.getWidth() / 2, rArrow
					.getHeight(), 1, SceneCanvas.self.width / 2
					+ (volumeNoteW / 2) + 10 + SceneCanvas.self.shock,
					volumeNoteY, Graphics.LEFT
							| Graphics.TOP, 0);
		} else {
			// The arrows are skipped on any frame where the image is not yet loaded.
			rArrow = Pool.getImageFromPool("/movie/lvsejiantou.png", 1);// 绿色箭头
		}
	}

	/**
	 * Action 2 lowers and action 5 raises the volume by 5, clamped to 0..VKey.maxVolume, and the
	 * change is applied at once; other actions are ignored.
	 */
	public static void logicOfSetMusic(int gameAction) {
		if (gameAction == 2) {
			Config.musicVolumn -= 5;// 每次调节5
			if (Config.musicVolumn < 0) {
				Config.musicVolumn = 0;
			}
			Main.self.updateMusicVolume();
		} else if (gameAction == 5) {
			Config.musicVolumn += 5;
			if (Config.musicVolumn > VKey.maxVolume) {
				Config.musicVolumn = VKey.maxVolume;
			}
			Main.self.updateMusicVolume();
		}
	}

	/**
	 * Stops the game thread and drops the game, asks the platform to open the URL when one is
	 * given, then destroys the app whether the request succeeded or the URL was null.
	 */
	private void openURL(String url) {
		Main.self.stopThread();
		Main.self.sceneCanvas.game = null;
		if (url != null) {
			try {
				Main.self.platformRequest(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			Main.self.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}
}
