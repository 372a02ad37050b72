/*
 * Runs a MIDP game screen: one thread repaints about every 33 ms into an offscreen 240x320 image,
 * and paint branches on the static state byte to the logo, menu or game object, or draws fixed
 * screens for the sound prompt, the check state and the resume wait. Key presses become game
 * actions and are routed by the same state under the canvas lock, which paint also holds.
 * hideNotify and showNotify save the active state in preState and switch to STATE_EXTERNAL, which
 * waits for FIRE before returning. Alerts queue in parallel arrays drawn over the scene, each
 * dropped after half a second unless flagged to stay. start must be called before anything is
 * drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SceneCanvas extends Canvas implements Runnable {

	/**
	 * Set by the constructor to the newest instance; drawing code reads width and height through
	 * it, so a second instance would replace it for every such read.
	 */
	static SceneCanvas self;
	/**
	 * Shared by all instances and seeded from the clock only on the first construction.
	 */
	static Random ran;

	/**
	 * Game actions currently held, kept free of duplicates; null means no key is held.
	 */
	int[] pressedKey;

	final static byte STATE_NONE = 0;
	final static byte STATE_SOUND = 1;
	final static byte STATE_LOGO = 2;
	final static byte STATE_MENU = 3;

	final static byte STATE_PLAY = 5;
	final static byte STATE_CHECK_PC = 6;
	final static byte STATE_EXTERNAL = 7;

	/**
	 * Both paint and keyPressedEx branch on this; preState keeps the screen to return to after
	 * STATE_EXTERNAL.
	 */
	static byte state;
	static byte preState;

	Logo logo;
	Menu menu;
	Game game;

	private Thread thread = null;
	short gameScreenWidth = 240;
	short gameScreenHeight = 320;
	byte time = 1;
	private short delay;

	private boolean isRun;

	boolean isPause;
	short width;
	short height;
	Image gameScreenImg;
	Graphics g;

	/**
	 * Incremented once per paint and reset at 0x7f, so it stays within 0..126.
	 */
	short threadStep;
	boolean showMeg;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected SceneCanvas() {
		setFullScreenMode(true);
		self = this;
		delay = 33;
		isRun = false;
		isPause = false;
		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}
		// The display size is read and then overwritten, so getWidth and getHeight always report
		// 240x320 whatever the device size.
		width = (short) super.getWidth();
		height = (short) super.getHeight();
		width = gameScreenWidth;
		height = gameScreenHeight;
		// Scenes draw through g into this image; paint passes it, with the real Graphics, to
		// VKey.drawVKpad.
		gameScreenImg = Image.createImage(gameScreenWidth, gameScreenHeight);
		g = gameScreenImg.getGraphics();

	}

	/**
	 * isRun is set before the check, so calling start while an old loop is still finishing keeps
	 * that loop alive instead of starting a second thread.
	 */
	public void start() {
		isRun = true;
		if (thread == null && !threadRunning) {
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	/**
	 * Only clears the flag; the loop ends after its current frame or pause sleep, which can last
	 * up to 2 seconds.
	 */
	public void stop() {
		isRun = false;
	}

	/**
	 * The Main flag makes the save run once per hide, and preState is never set to STATE_EXTERNAL,
	 * so a second hide while waiting still returns to the real screen.
	 */
	protected void hideNotify() {
		if (!Main.pauseAppHideNotify) {
			Main.pauseAppHideNotify = true;
			if(state!=STATE_EXTERNAL){
				preState = state;
			}
			Main.self.stopMusic();//停止音乐播放
		}
		isPause = true;
	}

	/**
	 * Only after a recorded hide: pending alerts are cleared and the resume screen is forced.
	 */
	protected void showNotify() {
		if (Main.pauseAppHideNotify) {
			clearAlert();
			Main.pauseAppHideNotify = false;
			state = STATE_EXTERNAL;
		}
		isPause = false;
		pressedKey = null;
	}

	protected void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyPressedEx(gameAction);
	}

	protected void keyPressedEx(int gameAction) {
		VKey.lastKeyAction = gameAction;

		// On the resume screen a pausing alert is ignored so FIRE always gets through.
		if (state == STATE_EXTERNAL) {
			alertPause = false;
		}
		if (!alertPause) {
			// The array is cleared first, so after a press it holds only this action.
			pressedKey = null;// 清空按键事件

			if (!Tools.intArrContain(pressedKey, gameAction)) {
				pressedKey = Tools.addToIntArr(pressedKey, gameAction);
			}

			if (Config.alowDebug) {
				if (gameAction == KEY_STAR) {
					Config.debug = !Config.debug;
				}
			}

			synchronized (this) {
				// An open message box takes keys before the current screen, except on the resume
				// screen.
				if (showMeg && meg != null && state != STATE_EXTERNAL) {
					meg.keyPressed(gameAction);
				} else if (state == STATE_LOGO) {
					if (logo != null) {
						logo.keyPressed(gameAction);
					}
				} else if (state == STATE_MENU) {
					if (menu != null) {
						menu.keyPressed(gameAction);
					}
				} else if (state == STATE_PLAY) {
					if (game != null) {
						game.keyPressed(gameAction);
					}
				} else if (state == STATE_SOUND) {// 音乐设置
					// Volume becomes half of maxVolume by integer division, e.g. 7 gives 3;
					// clearing musicIcon makes the prompt reload it if shown again.
					if (gameAction == FIRE
							|| gameAction == Key.LEFT_SOFT) {
						Config.musicVolumn = (byte) (VKey.maxVolume / 2);
						Main.self.showMenu();
						musicIcon = null;
					} else if (gameAction == Key.RIGHT_SOFT) {
						Config.musicVolumn = 0;
						Main.self.showMenu();
						musicIcon = null;
					}
				}else if(state == STATE_CHECK_PC){//非法运行环境，退出程序
					try{
						Main.self.destroyApp(true);
					}catch(MIDletStateChangeException e){
						e.printStackTrace();
					}
				} else {
					// Only FIRE resumes: music restarts with the stored path, loop and volume,
					// then the saved state returns.
					if (state == STATE_EXTERNAL) {
						if (gameAction == FIRE) {
							Main.self. playMusic(Main.musicpath,Main.musicloop, Config.musicVolumn);
							state = preState;
							pressedKey = null;
						}
					}
				}
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyReleasedEx(gameAction);
	}

	protected void keyReleasedEx(int gameAction) {
		// Releasing a key other than the last pressed one also drops that last action, unless it
		// is 0.
		if (VKey.lastKeyAction != gameAction && VKey.lastKeyAction != 0) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey,
					VKey.lastKeyAction);
		}

		if (Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, gameAction);
		}
	}

	public void pointerPressed(int x, int y) {
		VKey.pointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		VKey.pointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		VKey.pointerReleased(x, y);
	}

	private boolean threadRunning;

	public void run() {
		while (isRun) {
			if (isPause == false) {
				// Example: a 10 ms repaint sleeps 23 ms, so the frame spans about 33 ms and fps is
				// 1000/33 = 30; a repaint slower than delay gets no sleep, and the t3 > t1 check
				// avoids dividing by zero.
				t1 = System.currentTimeMillis();
				// VKey draws the whole display, wider than the 240x320 that getWidth/getHeight report.
				repaint(0, 0, super.getWidth(), super.getHeight());
				serviceRepaints();
				t2 = System.currentTimeMillis();
				if (t2 - t1 < delay) {
					try {
						Thread.sleep(delay - (t2 - t1));
					} catch (InterruptedException e) {
					}
				}
				t3 = System.currentTimeMillis();
				if (t3 > t1) {
					fps = 1000 / (t3 - t1);
				}
			} else {
				try {
					// While paused the loop only polls isRun and isPause every 2 seconds.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		}
		// Cleared after the loop so a later start can create a new thread.
		thread = null;
		threadRunning = false;
	}

	boolean showAlert;
	/**
	 * alertStr and clipW are parallel queues whose index 0 is the alert on screen; showAlertArr
	 * caches the wrapped lines of that head.
	 */
	private String[] alertStr;
	private short[] clipW;
	private String[] showAlertArr;
	private Animate alertAni;
	private long alertTime;
	private boolean noClearAlertBytime;
	private boolean alertPause;// 是否暂停按键处理

	public void showAlert(String msg) {
		showAlert(msg, false);
	}

	public void showAlert(String msg, boolean pause) {
		showAlert(msg, pause, false, Tools.myFont.stringWidth(msg));
	}

	public void showAlert(String msg, boolean pause, boolean noRemoveAlertBytime) {
		showAlert(msg, pause, noRemoveAlertBytime, Tools.myFont.stringWidth(msg));
	}

	/**
	 * 如果pause==true,暂停按键处理 提示框内容换行符为“#”
	 * */
	public void showAlert(String msg, boolean pause,
			boolean noRemoveAlertBytime, int clipw) {
		showAlert(msg, pause, noRemoveAlertBytime, clipw, false);
	}
	
	/**
	 * With noContinueAdd the message is dropped while an alert shows; otherwise it is appended and
	 * its pause and keep flags replace those of the whole queue.
	 */
	public void showAlert(String msg, boolean pause,
			boolean noRemoveAlertBytime, int clipw, boolean noContinueAdd) {
		if (noContinueAdd && showAlert) {
			return;
		}
		alertPause = pause;
		alertStr = Tools.addToStrArr(alertStr, msg);
		clipW = Tools.addToShortArr(clipW, clipw);
		noClearAlertBytime = noRemoveAlertBytime;
		// The timer starts only when the queue turns visible, so appending does not extend the
		// head's display time.
		if (!showAlert) {
			showAlert = true;
			alertTime = System.currentTimeMillis();
		}
	}

	private void drawAlert(Graphics g) {
		if (showAlert) {
			if (alertAni != null) {
				// 需要执行动画
				alertAni
						.setPosition(SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);
				// An animated alert shows its text only on the last frame of the current action.
				if (alertAni.getFrame() == alertAni
						.getFrameLength(alertAni.getActID()) - 1) {
					// 绘制目标文字提示
					g.setColor(0x142867);
					if (alertStr != null && alertStr[0] != null) {
						g.drawString(alertStr[0], SceneCanvas.self.getWidth() / 2,
								SceneCanvas.self.getHeight() / 2 + Tools.FONT_ROW_SPACE
										/ 2, Graphics.BOTTOM
										| Graphics.HCENTER);
					}
				}
			} else {
				if (alertStr != null && clipW != null && alertStr[0] != null) {
					// Without animation the first frame only wraps the text at "#" and clipW;
					// drawing starts on the next frame.
					if (showAlertArr == null) {
						// 分割字符串
						if (clipW != null) {
							showAlertArr = Tools.splitStr(alertStr[0], "#",
									clipW[0]);
						}
					} else {
						// 进行绘制
						if (clipW != null) {
							int off = 18;
							// Example: clipW 100 gives bgW 118 and bgX (240 - 118) / 2 = 61; two
							// lines give bgH 2 * FONT_ROW_SPACE + 18.
							int bgW = clipW[0] + off;
							int bgH = showAlertArr.length * Tools.FONT_ROW_SPACE + off;
							int bgX = (self.width - bgW) / 2;
							int bgY = (self.height - bgH) / 2;
							SystemPan.drawMessageBg(g, bgX, bgY, bgW, bgH);
							g.setColor(0x373737);
							for (int i = 0; i < showAlertArr.length; i++) {
								g.drawString(showAlertArr[i], SceneCanvas.self.getWidth() / 2,
										off / 2 + bgY + Tools.FONT_ROW_SPACE * i,
										Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
				}
			}
			// 0.5秒后移除
			if (!noClearAlertBytime
					&& System.currentTimeMillis() - alertTime > 500) {
				// If more alerts remain, the timer and animation restart so each gets its own half
				// second; otherwise key pausing ends.
				alertStr = Tools.removeOneFromStrArr(alertStr, 0);
				clipW = Tools.removeOneFromShortArr(clipW, 0);
				showAlertArr = null;
				if (alertStr != null) {
					alertTime = System.currentTimeMillis();
					if (alertAni != null) {
						alertAni.setFrame(0);
					}
				} else {
					alertPause = false;
					showAlert = false;
				}
			}
		}
	}

	/**
	 * Drops the whole queue and animation at once, ignoring the keep flag.
	 */
	public void clearAlert() {
		alertPause = false;
		showAlert = false;
		noClearAlertBytime = false;
		alertStr = null;
		alertAni = null;
		clipW = null;
		showAlertArr = null;
	}

	private long fps;
	byte shock;

	/**
	 * Every state draws into the offscreen g; trueG is used only by VKey.drawVKpad.
	 */
	protected void paint(Graphics trueG) {
		synchronized (this) {
			g.setFont(Tools.myFont);
			if (state == STATE_LOGO) {
				if (logo != null) {
					logo.paint(g);
				}
			} else if (state == STATE_MENU) {
				if (menu != null) {
					menu.run(g);
				}
			} else if (state == STATE_PLAY) {
				if (game != null) {
					// An exception from game.run is printed, so the overlays and VKey drawing
					// still run for that frame.
					try {
						game.run(g);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (state == STATE_NONE) {
				// 等待外部调用改变此值
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
			} else if (state == STATE_SOUND) {
				// 询问是否开启音乐
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				// The first frame in this state only loads the icon; the icon and text appear from
				// the next frame on.
				if (musicIcon == null) {
					musicIcon = Pool.getImageFromPool("/sys/musicIcon.png", 0);
				} else {
					int musicIconY = SceneCanvas.self.getHeight() / 2
							- Tools.FONT_ROW_SPACE * 2 - 8;
					g.drawImage(musicIcon, SceneCanvas.self.getWidth() / 2, musicIconY,
							Graphics.HCENTER | Graphics.VCENTER);
					int noteY = musicIcon.getHeight() / 2 + musicIconY + 3;
					Tools.drawFontWithShadow(g, "是否开启音乐？",
							SceneCanvas.self.getWidth() / 2, noteY, 0xffff00, 0,
							Graphics.HCENTER | Graphics.TOP);
					g.setColor(0xff0000);
					g.drawString("（关闭音乐可以", SceneCanvas.self.getWidth() / 2, noteY
							+ Tools.FONT_ROW_SPACE, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("使游戏更流畅）", SceneCanvas.self.getWidth() / 2, noteY
							+ Tools.FONT_ROW_SPACE * 2,
							Graphics.HCENTER | Graphics.TOP);
				}
				// 绘制key文字提示
				{
					g.setColor(0xffff00);
					g.drawString("否", SceneCanvas.self.getWidth() - 1,
							SceneCanvas.self.getHeight() - 1, Graphics.BOTTOM
									| Graphics.RIGHT);
					g.drawString("是", 1, SceneCanvas.self.getHeight() - 1,
							Graphics.BOTTOM | Graphics.LEFT);
				}
			}else if (state == STATE_CHECK_PC) {
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self
						.getHeight());
				g.setColor(0xff0000);
				g.drawString("支持正版!", SceneCanvas.self.getWidth() / 2,
						SceneCanvas.self.getHeight() / 2 - Tools.FONT_ROW_SPACE,Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("请在手机上", SceneCanvas.self.getWidth() / 2,
						SceneCanvas.self.getHeight() / 2,Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("进行游戏", SceneCanvas.self.getWidth() / 2,
						SceneCanvas.self.getHeight() / 2+ Tools.FONT_ROW_SPACE,Graphics.BOTTOM|Graphics.HCENTER);
			} else if (state == STATE_EXTERNAL) {
				// 等待按键继续
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				g.setColor(0xffffff);
				g.drawString("按5键/确定键继续", SceneCanvas.self.getWidth()>>1, SceneCanvas.self.getHeight()>>1,
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			{
				// 绘制一些状态信息
				if (state != STATE_EXTERNAL) {
					// The message box and alerts cover the scene on every screen except the resume
					// wait.
					paintMeg(g);
					if (alertStr != null && showAlert) {
						drawAlert(g);
					}
				}
			}
			g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
			VKey.drawVKpad(trueG,gameScreenImg);
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawString("内存:"
						+ (Runtime.getRuntime().freeMemory() >> 10) + "/"
						+ (Runtime.getRuntime().totalMemory() >> 10), 2,
						SceneCanvas.self.getHeight() - 2, Graphics.BOTTOM
								| Graphics.LEFT);
				g.drawString("FPS:" + fps, 2, SceneCanvas.self.getHeight()
						- Tools.FONT_ROW_SPACE - 2, Graphics.BOTTOM
						| Graphics.LEFT);
			}

			threadStep++;
			if (threadStep >= 0x7f) {
				threadStep = 0;
			}

			// shock flips between 0 and 3 every fourth paint, including when threadStep wraps to
			// 0.
			if (SceneCanvas.self.threadStep % 4 == 0) {
				if (shock == 0) {
					shock = 3;
				} else {
					shock = 0;
				}
			}

		}
	}

	// //////////////////////////////////////////////////////////////////// 其他
	Message meg;
	private long t1;
	private long t2;
	private long t3;
	private Image musicIcon;

	/**
	 * An empty note is ignored; with width fixed at 240 the box is 210 wide at x 15, four rows
	 * plus 10 high, and centred vertically.
	 */
	public void showMeg(String note, byte showType, int operateType) {// 创建对话框
		if (!"".equals(note)) {
			showMeg = true;
			if (meg == null) {
				meg = new Message();
			}
			int x = 15;
			int w = self.width - x * 2;
			int h = Tools.FONT_ROW_SPACE * 4 + 10;
			int y = (self.height - h) / 2;
			if (self.width <= 128) {
				x = 5;
				w = (self.width - x * 2);
			}
			meg.setPosotion(x, y);
			meg.setSize(w, h);

			meg.showMessage(note, showType);
			meg.operateType = (byte) operateType;
		}
	}

	private void paintMeg(Graphics g) {
		if (showMeg && meg != null) {
			meg.paint(g);
		}
	}

	/**
	 * Result lies in start..end-1, e.g. 3 and 7 give abs(n) % 4 + 3, so 3 to 6; end equal to start
	 * divides by zero.
	 */
	public static int getRandomNumber(int start, int end) {
		int rnd = Math.abs(ran.nextInt()) % (end - start) + start;
		return rnd;
	}

}
