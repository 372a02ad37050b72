/*
 * Draws full-screen black transition animations over SceneCanvas, one step per paint call. setType
 * picks one of four styles, then setFadeIn or setFadeOut arms a direction and sets the starting
 * fadeX, so setType must come first. Each paint draws with the current fadeX, advances it, and
 * clears the flag when the style's end value is passed. Only the end of a fade-out calls
 * SceneCanvas.self.game.start(); inFading tells the caller whether frames remain.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect {
	/**
	 * Style codes compared against type in paint; COUNT is the number of styles.
	 */
	private static byte TYPE_PILLAR = 0;
	private static byte TYPE_blind1 = 1;
	private static byte TYPE_blind2 = 2;
	private static byte TYPE_WaveDown = 3;
	static byte COUNT = 4;
	private byte type;
	private short toSceneNum, toScenePos;
	private boolean showFadeOut, showFadeIn;
	/**
	 * Per-frame progress whose meaning depends on the style: left edge of the bands for the pillar
	 * style, square side for blind1, strip width or band height for blind2 and the wave.
	 */
	private int fadeX;

	/** 花格子条本身的宽&&高 **/
	private int blindW = 30;

	public void setType(int type) {
		this.type = (byte) type;
	}

	public void setFadeIn() {
		showFadeIn = true;
		showFadeOut = false;
		// blind2 and the wave style keep fadeX unchanged here; their fade-out end sets it to 0,
		// which is where their fade-in counts up from.
		if (type == TYPE_PILLAR) {
			fadeX = 0;
		} else if (type == TYPE_blind1) {
			fadeX = blindW;
		}
	}

	public void setFadeOut() {
		showFadeIn = false;
		showFadeOut = true;
		if (type == TYPE_PILLAR) {
			// Starting one screen width to the left lets the black block slide in until fadeX
			// reaches 0.
			fadeX = -SceneCanvas.self.getWidth();
		} else if (type == TYPE_blind1) {
			fadeX = 0;
		} else {
			fadeX = 0;
		}
	}

	public boolean inFading() {
		return showFadeIn || showFadeOut;
	}

	/**
	 * 在淡出结束之后，所跳转位置(动画结束之前就要加上)
	 */
	private void setSceneAfterFadeOut(int num, int pos) {
		toSceneNum = (short) num;
		toScenePos = (short) pos;
	}

	public void paint(Graphics g) {
		g.setColor(0x000000);
		// Fade-in draws bars 4, 8, 12 and 16 px wide at 20 px steps, then solid black from
		// fadeX+80 rightwards, moving 20 px per frame; on a 240 px screen fadeX first exceeds 240
		// at 260, after 13 frames.
		if (type == TYPE_PILLAR) {
			if (showFadeIn) {
				int colSpace = 20;
				g.fillRect(fadeX, 0, colSpace / 5, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, colSpace / 5 * 2, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace * 2, 0, colSpace / 5 * 3, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace * 3, 0, colSpace / 5 * 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace * 4, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				fadeX += colSpace;
				if (fadeX > SceneCanvas.self.getWidth()) {
					showFadeIn = false;
				}
			} else if (showFadeOut) {
				// The check runs before drawing, so the frame where fadeX has reached 0 still
				// paints full black and game.start runs once.
				if (fadeX >= 0) {
					showFadeOut = false;
					SceneCanvas.self.game.start();
				}
				int colSpace = 20;
				g.fillRect(fadeX, 0, colSpace / 5, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, colSpace / 5 * 2, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace * 2, 0, colSpace / 5 * 3, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace * 3, 0, colSpace / 5 * 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());

				// The four bars beyond the solid block's right edge are 16, 12, 8 and 4 px wide,
				// each ending on a multiple of 20 past it.
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace - colSpace / 5 * 4, 0, colSpace / 5 * 4,
						SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace * 2 - colSpace / 5 * 3, 0, colSpace / 5 * 3,
						SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace * 3 - colSpace / 5 * 2, 0, colSpace / 5 * 2,
						SceneCanvas.self.getHeight());
				g.fillRect(fadeX + SceneCanvas.self.getWidth() + colSpace * 4 - colSpace / 5 * 1, 0, colSpace / 5 * 1,
						SceneCanvas.self.getHeight());
				// Snapping to 0 instead of stepping past it makes the last frame cover the screen
				// exactly; with width 250, -10 would become 10, so it is set to 0.
				if (fadeX + colSpace <= 0) {
					fadeX += colSpace;
				} else {
					fadeX = 0;
				}
			}
		} else if (type == TYPE_blind1) {
			// The +1 adds a cell for any leftover width or height; each cell's square grows from
			// its top-left corner by 3 px per frame. Fade-in shrinks it from 30 until fadeX drops
			// below 0 (11 frames); fade-out grows it until fadeX exceeds 30.
			byte cntX = (byte) (SceneCanvas.self.width / blindW + 1);
			byte cntY = (byte) (SceneCanvas.self.height / blindW + 1);
			if (showFadeIn) {
				for (int i = 0; i < cntX; i++) {
					for (int j = 0; j < cntY; j++) {
						g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
					}
				}
				fadeX -= 3;
				if (fadeX < 0) {
					showFadeIn = false;
				}
				return;
			} else if (showFadeOut) {
				for (int i = 0; i < cntX; i++) {
					for (int j = 0; j < cntY; j++) {
						g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
					}
				}
				fadeX += 3;
				if (fadeX > blindW) {
					showFadeOut = false;
					fadeX = 0;
					SceneCanvas.self.game.start();
				}
				return;
			}
		} else if (type == TYPE_blind2) {
			int count = SceneCanvas.self.width / blindW;
			if (SceneCanvas.self.width % blindW != 0)
				count++;
			if (showFadeIn) {
				for (int i = 0; i < count; i++) {
					// Fade-in strips narrow as fadeX grows; once the width is zero or less MIDP
					// fillRect draws nothing, and the 36 threshold adds two blank frames.
					g.fillRect(blindW * i, 0, blindW - fadeX, SceneCanvas.self.height);
				}
				fadeX += 3;
				if (fadeX >= (blindW + 6)) {
					showFadeIn = false;
				}
				return;
			} else if (showFadeOut) {
				for (int i = 0; i < count; i++) {
					g.fillRect(blindW * i, 0, fadeX, SceneCanvas.self.height);
				}
				fadeX += 3;
				if (fadeX >= (blindW + 6)) {
					showFadeOut = false;
					fadeX = 0;
					SceneCanvas.self.game.start();
				}
				return;
			}

		} else if (type == TYPE_WaveDown) {
			if (showFadeIn) {
				int num = SceneCanvas.self.height / 8;
				for (int i = 0; i < num; i++) {
					// Band i sits 8*i px up from the bottom and is 1 px shorter per step, so the
					// bottom band opens last.
					g.setClip(0, (num - 1 - i) * 8, SceneCanvas.self.width, blindW - fadeX - i);
					g.fillRect(0, (num - 1 - i) * 8, SceneCanvas.self.width, blindW - fadeX - i);
				}
				fadeX += 3;
				if (fadeX >= (blindW + 6)) {
					showFadeIn = false;
				}
				return;
			} else if (showFadeOut) {
				int num = SceneCanvas.self.height / 8;
				for (int i = 0; i < num; i++) {
					// Each lower band lags one pixel; the end value grows with the band count so
					// the last band still covers its 8 px, e.g. height 320 gives 40 bands, end at
					// 50, last frame fadeX 48 with band height 9.
					g.setClip(0, i * 8, SceneCanvas.self.width, fadeX - i);
					g.fillRect(0, i * 8, SceneCanvas.self.width, fadeX - i);
				}
				fadeX += 3;
				if (fadeX >= Math.max(blindW + 6, num + 10)) {
					showFadeOut = false;
					fadeX = 0;
					SceneCanvas.self.game.start();
				}
				return;
			}
		}

	}
}
