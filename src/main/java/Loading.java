/*
 * Shows a loading screen while work runs on a separate thread: start launches run, which calls
 * loading() on the menu, else the battle, else the game, then resets the progress and the tip.
 * drawLoading, called when painting, reads loadingPercent and draws a random tip, a progress bar
 * and an animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Loading implements Runnable {

	private Image loading;
	private Animate loadani;
	private Thread innerThread;

	byte loadingPercent;

	private byte showLoadingPercent;

	public Loading() {

		if (Config.isClearPool) {
			Pool.clearAll();
		}
		loading = Pool.getImageFromPool("/sys/load.png", 0);

		loadani = new Animate();
		loadani.readFile("/sys/jiguanshou.av", "/sys/pics", 0);

		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	public void start() {
		innerThread = new Thread(this);
		innerThread.start();
	}

	public void run() {
		if (SceneCanvas.self.menu != null) {
			SceneCanvas.self.menu.loading();
		} else if (SceneCanvas.self.game != null) {
			if (SceneCanvas.self.game.battle != null) {
				SceneCanvas.self.game.battle.loading();
			} else {
				SceneCanvas.self.game.loading();
			}
		}
		// Resets so the next loading screen starts from zero and picks a new tip.
		loadingPercent = 0;
		showLoadingPercent = 0;
		tipArr = null;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	private String[] tipArr;

	public void drawLoading(Graphics g) {
		if (GameData.tips != null && tipArr == null) {
			int index = (int) Math.abs(SceneCanvas.ran.nextInt())
					% GameData.tips.length;
			String tipStr = (String) GameData.tips[index];
			tipArr = Tools.splitStringByWidth(tipStr,
					(int) (SceneCanvas.self.width - 20));
		}
		g.setColor(0);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		// The shown percent jumps up to loadingPercent when it is behind, and otherwise creeps
		// ahead by 3 every second tick until it reaches 100, so the bar keeps moving between
		// updates.
		if (showLoadingPercent >= loadingPercent) {
			if (SceneCanvas.self.threadStep % 2 == 0
					&& showLoadingPercent < 100) {
				showLoadingPercent = (byte) (showLoadingPercent + 3);
			}
		} else {
			showLoadingPercent = loadingPercent;
		}
		int tipY = 10;
		if (tipArr != null) {
			g.setColor(0xfff000);
			for (int i = 0; i < tipArr.length; i++) {
				g.drawString(tipArr[i], (SceneCanvas.self.width / 2), tipY
						+ (Tools.FONT_ROW_SPACE + 2) * i, Graphics.HCENTER
						| Graphics.TOP);
			}
		}

		if (loading != null) {
			// The image holds two bars stacked in halves: the lower half is drawn whole, then the
			// upper half is clipped to the shown percent, so a width of 200 at 50 percent reveals
			// 100 pixels.
			int clipW = loading.getWidth();
			int clipH = loading.getHeight() >> 1;
			int y = SceneCanvas.self.height - Tools.FONT_ROW_SPACE;
			MyTools.drawRegion(g, loading, 0, clipH, clipW, clipH, 0,
					SceneCanvas.self.width / 2, y, Graphics.HCENTER
							| Graphics.BOTTOM);
			g.setClip((SceneCanvas.self.width / 2) - ((clipW) / 2), y - clipH,
					(showLoadingPercent * clipW) / 100, clipH);
			MyTools.drawRegion(g, loading, 0, 0, clipW, clipH, 0,
					SceneCanvas.self.width / 2, y, Graphics.HCENTER
							| Graphics.BOTTOM);
			// Restores the full-screen clip for later drawing.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if (loadani != null) {
				loadani.setPosition(SceneCanvas.self.width / 2, y - clipH - 20);
				loadani.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					loadani.nextFrame(true);
				}
			}
		}
	}

}
