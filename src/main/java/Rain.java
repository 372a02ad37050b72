/*
 * Simulates rain inside one rectangle: createRainGroup seeds the drops, and each paint call both
 * moves and draws them. Nothing is drawn until a group has been created.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 下雨效果
 */
public final class Rain {
	private short[][] drops;// x,y,长度,速度

	private int rainX, rainY, rainW, rainH;

	/**
	 * 在区域内生成雨滴
	 */
	public void createRainGroup(int x, int y, int w, int h, int amount) {
		rainX = x;
		rainY = y;
		rainW = w;
		rainH = h;
		// Each drop holds x, y, length and speed; length and speed are drawn from 4..10 and 6..12
		// through getRandInt.
		drops = new short[amount][4];
		for (int i = 0; i < amount; i++) {
			drops[i][0] = (short) MyTools.getRandInt(x, x + w - 1);
			drops[i][1] = (short) MyTools.getRandInt(y, y + h - 1);
			drops[i][2] = (short) MyTools.getRandInt(4, 10);
			drops[i][3] = (short) MyTools.getRandInt(6, 12);
		}
	}

	/**
	 * 每帧移动并绘制雨滴，落出区域的雨滴从顶部重新落下
	 */
	public void paint(Graphics g) {
		if (drops == null) {
			return;
		}
		g.setColor(0xc0d0ff);
		for (int i = 0; i < drops.length; i++) {
			// Moving happens in paint, so each drop moves once per paint call. A drop that falls
			// below the area or drifts past its left edge restarts at a random x, its full length
			// above the top.
			drops[i][0] -= 1;
			drops[i][1] += drops[i][3];
			if (drops[i][1] > rainY + rainH || drops[i][0] < rainX) {
				drops[i][0] = (short) MyTools.getRandInt(rainX, rainX + rainW - 1);
				drops[i][1] = (short) (rainY - drops[i][2]);
			}
			// The streak runs from the drop's head up and to the right, leaning by a quarter of
			// its length.
			g.drawLine(drops[i][0], drops[i][1], drops[i][0] + drops[i][2] / 4,
					drops[i][1] - drops[i][2]);
		}
	}
}
