/*
 * Plays a sequence of splash logos, each either an .av animation or a .gf/.png image, loading each
 * one once on its first paint. nextLogo times how long a logo has been on screen and, after the
 * last one, opens the sound settings or the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Logo {

	private boolean[] haveLoad;

	private Image logo;
	private Animate logoSp;

	private byte logoIndex;
	private boolean timerOn;
	private long startTime;

	private String[] LOGOS;

	private short[] logoTime;

	private int[] logoBgColor;

	public Logo() {
		// The SmsConfig set wins whenever its logos are set; names, times and colours are read by
		// the same logoIndex.
		if (SmsConfig.logos != null) {
			LOGOS = SmsConfig.logos;
			logoTime = SmsConfig.logoTime;
			logoBgColor = SmsConfig.logoBgColor;
		} else {
			LOGOS = Config.logos;
			logoTime = Config.logoTime;
			logoBgColor = Config.logoBgColor;
		}
		if (LOGOS != null) {
			haveLoad = new boolean[LOGOS.length];
		}
	}

	protected void keyPressed(int gameAction) {
		// Keys skip the logos only when debug is allowed.
		if (Config.alowDebug) {
			if (Config.allowMusic) {
				Main.self.showSoundSet();
			} else {
				Main.self.showMenu();
			}

		}
	}

	public void paint(Graphics g) {
		if (logoBgColor != null) {
			g.setColor(logoBgColor[logoIndex]);
		} else {
			g.setColor(0xff9000);
		}
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self
				.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self
				.getHeight());
		if (!haveLoad[logoIndex]) {

			if (LOGOS[logoIndex].toLowerCase().endsWith(".av")) {
				logoSp = new Animate();
				logoSp.readFile(LOGOS[logoIndex], 1);
				logoSp.setPosition(SceneCanvas.self.getWidth() / 2,
						SceneCanvas.self.getHeight() / 2);

			} else if (LOGOS[logoIndex].toLowerCase().endsWith(".gf")
					|| LOGOS[logoIndex].toLowerCase().endsWith(".png")) {
				logo = Pool.getImageFromPool(LOGOS[logoIndex], 1);
				startTime = System.currentTimeMillis();
			}
			haveLoad[logoIndex] = true;
		}
		if (LOGOS[logoIndex].toLowerCase().endsWith(".gf")
				|| LOGOS[logoIndex].toLowerCase().endsWith(".png")) {
			if (logo != null) {
				g.drawImage(logo, SceneCanvas.self.getWidth() / 2,
						SceneCanvas.self.getHeight() / 2, Graphics.HCENTER
								| Graphics.VCENTER);
			}
			// Images call nextLogo on every frame, so their display time starts from the first
			// frame.
			nextLogo();
		} else if (LOGOS[logoIndex].toLowerCase().endsWith(".av")) {
			if (logoSp != null) {
				logoSp.paint(g);
				// Animations play sequence 0 to its last frame, advancing every third tick, and
				// only then start the timer, so logoTime is added after the animation ends.
				if (logoSp.getFrame() < logoSp.getFrameLength(0) - 1) {
					if (SceneCanvas.self.threadStep % 3 == 0) {
						logoSp.nextFrame(false);
					}
				} else {
					nextLogo();
				}
			}

		}
	}

	private void nextLogo() {
		if (!timerOn) {
			startTime = System.currentTimeMillis();
			timerOn = true;
		} else {
			// Times are in milliseconds: with logoTime 2000, the logo changes on the first call
			// more than 2000 ms after the timer started.
			if ((System.currentTimeMillis() - startTime) > logoTime[logoIndex]) {
				if (logoIndex < LOGOS.length - 1) {
					logoIndex++;
					// Clearing timerOn makes the next call restart the timer for the new logo.
					timerOn = false;
				} else {
					if (Config.allowMusic) {
						Main.self.showSoundSet();
					} else {
						Main.self.showMenu();
					}
				}
			}
		}
	}

}
