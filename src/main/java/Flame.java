/*
 * Renders animated fire: a flameWidth by flameHeight heat matrix is reseeded with random values on
 * its bottom row each frame, spread upward with a decay, mapped through a 256-entry ARGB palette
 * into a pixel buffer and drawn with drawRGB, optionally tiled side by side. Spark particles rise
 * above the flame and respawn once they fly too high. Setters configure the instance, then init
 * allocates the matrix, buffer, sparks and palette and must run before paint. Sparks take their x
 * range from flameX when created, so setPosition should come before init. All instances share one
 * static Random.
 */
import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Flame {

	/** 火的模特矩阵 */
	private int[][] flameMatrix;
	/** 存放火焰ARGB数据的数组 */
	private int[] flameRGB;
	/** 火的宽度 */
	private byte flameWidth = 80;
	/** 火的高度 */
	private byte flameHeight = 75;
	/** 火的左坐标 */
	private short flameX;
	/** 火的上坐标 */
	private short flameY;
	/** 火的颜色值 */
	private int[] gradientColor;
	/**
	 * 这个数值越小，那么火焰燃烧得越烈，越大则越不容易烧得很旺。0表示完全没有火焰<br>
	 * 这个数值必须要比4还大喔！因为下面的程序总是要除以4的
	 */
	private byte flameFactor = 5;
	/**
	 * 当数字大于0时，就会产生火花，数字越大火花越旺。<br>
	 * 火花常用于火焰底部，因为常常有飞舞出来的火星，因此越写越多，产生后就会不断往上飞，直到飞出火焰区外
	 */
	private short sparkAmount = 15;
	/** 火花移动坐标数组 */
	private short[][] sparkPosArray;
	/** 火的重复次数(重复会费效率) */
	private byte repeatAmount = 1;
	/** 火第一层里第一个点与场域上端延伸到底部的相对距离 */
	private byte sparkYOffset = -20;
	/**
	 * 所有火花能够飞的高度。<br>
	 * 设定合理的高度，不然很煞风景耶～
	 */
	private byte sparkHeight = 60;
	/**
	 * Created by the first constructor; the static random helpers rely on at least one Flame
	 * having been built.
	 */
	private static Random ran;

	public Flame() {
		if (ran == null) {
			ran = new Random();
		}
	}

	public void setSparkYOffset(int yOffset) {
		this.sparkYOffset = (byte) yOffset;
	}

	/**
	 * 指定火花能飞的高度，定义火焰尾巴的延伸范围
	 * 
	 * @param height
	 *            火花的高度
	 */
	public void setSparkHeight(int height) {
		this.sparkHeight = (byte) height;
	}

	/**
	 * 设定火焰的位置，y为火焰底部
	 */
	public void setPosition(int x, int y) {
		flameX = (short) x;
		// flameY is the top edge, computed with the current flameHeight, so call setPosition after
		// any height change.
		flameY = (short) (y - flameHeight);
	}

	/**
	 * 设定火焰的宽度
	 * 
	 * @param width
	 *            火焰宽度
	 */
	public void setFlameWidth(int width) {
		flameWidth = (byte) width;
	}

	/**
	 * 设定火花的产生数量
	 * 
	 * @param amount
	 *            数量
	 */
	public void setSparkAmount(int amount) {
		sparkAmount = (byte) amount;
	}

	/**
	 * 设定火焰的重复次数
	 * 
	 * @param repeatAmount
	 *            重复次数
	 */
	public void setRepeat(int repeatAmount) {
		this.repeatAmount = (byte) repeatAmount;
	}

	public void init() {
		int[] dims = new int[2];
		dims[0] = flameWidth;
		dims[1] = flameHeight;
		// 初始化火焰数据
		flameMatrix = (int[][]) (Array.newInstance(int.class, dims));
		flameRGB = new int[flameWidth * flameHeight];
		// Sparks and palette are built only on the first init; later calls keep the existing spark
		// array even if sparkAmount changed.
		if (sparkPosArray == null) {
			dims = new int[2];
			dims[0] = sparkAmount;
			dims[1] = 5;
			sparkPosArray = (short[][]) (Array.newInstance(short.class, dims));
			for (int i = 0; i < sparkPosArray.length; i++) {
				updateSpark(i);
			}
		}

		if (gradientColor == null) {
			// 初始化火的颜色
			gradientColor = new int[256];

			int i;
			/*
			 * 由于调色盘是经由“红-橙-黄-白”这样的颜色变化来达到一个表现火的调色盘的。 既然是颜色变化，当然就需要做渐层效果，这里用最简单的公式来计算不同阶层的颜色啦。
			 */

			for (i = 10; i < 45; i++) {
				gradientColor[i] = argb2int((i - 10) * 5, (i - 10) * 7, 0x00, 0x00);
			}
			for (i = 45; i < 74; i++) {
				gradientColor[i] = argb2int(0xaa + i, 0xff, (i - 43) * 8, 0x00);
			}
			for (i = 74; i < 106; i++) {
				gradientColor[i] = argb2int(0xf5, 0xff, 0xff, (i - 74) * 8);
			}
			for (i = 106; i < 256; i++) {
				gradientColor[i] = argb2int(0xff, 0xff, 0xff, 0xff);
			}

		}
	}

	private static int argb2int(int alpha, int r, int g, int b) {
		return (alpha << 24) + (r << 16) + (g << 8) + b;
	}

	/** 用来取的随机值 */
	private static int getRandomValue(int max) {
		// Returns a value from 0 to max inclusive.
		return Math.abs(ran.nextInt()) % (max + 1);
	}

	/** 用来取的范围随机值 */
	private static int getRangeRandomValue(int min, int max) {
		int can, r;
		if (max < min) {
			can = max;
			max = min;
			min = can;
		}
		// Bounds are swapped if reversed, and both ends are inclusive, so (-1, 1) yields -1, 0 or
		// 1.
		r = Math.abs(ran.nextInt()) % ((max - min) + 1);
		return (r + min);
	}

	/**
	 * 更新指定索引序号的火花
	 * 
	 * @param index
	 *            火花索引号
	 */
	private void updateSpark(int index) {
		// A spark row holds x across all repeated tiles, y within 20 px of the flame bottom,
		// colour stage 0 to 3, an x step of -1 to 1, and a y step of -1 (two in three chance) or
		// -2.
		sparkPosArray[index][0] = (short) getRangeRandomValue(flameX, flameX + (flameWidth * repeatAmount));
		sparkPosArray[index][1] = (short) (flameHeight - getRandomValue(20));// 与火焰的设定是反向的
		sparkPosArray[index][2] = 0;// 颜色
		sparkPosArray[index][3] = (short) (getRangeRandomValue(-1, 1));// 将移动的X坐标
		sparkPosArray[index][4] = (short) (getRandomValue(2) != 0 ? -1 : -2);// 将移动的Y坐标，让火花往前上方移动
	}

	private void drawSpark(Graphics g, int index) {
		// Stage follows height: with flameHeight 75 and sparkHeight 60, y below 15 respawns, below
		// 30 gives stage 3, below 45 stage 1 or 2, below 60 stage 0 or 1, and lower sparks keep
		// their stage.
		if (sparkPosArray[index][1] < flameHeight - sparkHeight) {// 飞太高了
			updateSpark(index);
		} else if (sparkPosArray[index][1] < flameHeight - (sparkHeight * 3 / 4)) {
			sparkPosArray[index][2] = 3;
		} else if (sparkPosArray[index][1] < flameHeight - (sparkHeight * 2 / 4)) {
			if (getRandomValue(2) == 0) {
				sparkPosArray[index][2] = 1;
			} else {
				sparkPosArray[index][2] = 2;
			}
		} else if (sparkPosArray[index][1] < flameHeight - (sparkHeight / 4)) {
			if (getRandomValue(2) == 0) {
				sparkPosArray[index][2] = 0;
			} else {
				sparkPosArray[index][2] = 1;
			}
		}
		// 对火花移动的X轴随机产生左右摇摆不定的状态
		if (getRandomValue(7) == 0) {
			// One frame in eight the x step is multiplied by 0 or 1; this can stop sideways drift
			// but never restart it.
			sparkPosArray[index][3] *= getRangeRandomValue(0, 1);
		}
		// 移动XY
		sparkPosArray[index][0] += sparkPosArray[index][3];
		sparkPosArray[index][1] += sparkPosArray[index][4];
		if (sparkPosArray[index][2] == 0) {
			g.setColor(0xff9800);
			// Screen y is flameY plus sparkYOffset plus the spark's y; stage 0 draws a five-pixel
			// plus with a lighter centre, each drawLine with equal ends setting one pixel.
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
					sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1],
					sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1]);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 2,
					sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 2);
			g.drawLine(sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1,
					sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1);
			g.drawLine(sparkPosArray[index][0] + 2, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
					sparkPosArray[index][0] + 2, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		} else if (sparkPosArray[index][2] == 1) {
			g.setColor(0xff8000);
			g.fillRect(sparkPosArray[index][0], flameY + sparkYOffset + sparkPosArray[index][1] + 1, 2, 2);
		} else if (sparkPosArray[index][2] == 2) {
			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
					sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		} else if (sparkPosArray[index][2] == 3) {
			g.setColor(0x600000);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1,
					sparkPosArray[index][0] + 1, flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		}
	}

	public void paint(Graphics g) {
		for (int x = 0; x < flameWidth; x++) {
			// 我在最下方随机产生种子，让种子随机泡泡泡冒出来
			flameMatrix[x][flameHeight - 1] = getRandomValue(gradientColor.length - 1);
		}
		for (int y = 0; y < flameHeight; y++) {
			for (int x = 0; x < flameWidth; x++) {
				// 得到的某一点的颜色值就是取得周遭四个点的颜色值综合运算，这里先把重复用到的下标算好
				int xy_plus_one = (y + 1) % flameHeight;
				int xy_plus_two = (y + 2) % flameHeight;
				int xy_plus_three = (y + 3) % flameHeight;
				int flameMatrix_xy_minus_one = (x - 1 + flameWidth) % flameWidth;
				int flameMatrix_xy = x % flameWidth;
				int flameMatrix_xy_plus_one = (x + 1) % flameWidth;
				// Example: neighbours 100, 120, 80 and 100 sum to 400, minus flameFactor 5 gives
				// 395, and >>2 gives 98; the maximum 1015 >> 2 = 253 stays inside the palette.
				int flameFactor_tmp = flameMatrix[flameMatrix_xy_minus_one][xy_plus_one]
						+ flameMatrix[flameMatrix_xy][xy_plus_two] + flameMatrix[flameMatrix_xy_plus_one][xy_plus_one]
						+ flameMatrix[flameMatrix_xy][xy_plus_three];
				if (flameFactor_tmp > flameFactor) {
					flameFactor_tmp -= flameFactor; // 这里就是用来控制越上面的点会越暗的地方了！
				}
				flameMatrix[x][y] = flameFactor_tmp >> 2;

				// The bottom six raw rows are not copied; the buffer is drawn 6 px lower, so the
				// flame's bottom still lands on the y given to setPosition.
				if (y < flameHeight - 6) {
					// 把颜色写入RGB缓冲
					flameRGB[flameWidth * y + x] = gradientColor[flameMatrix[x][y]];
				}
			}
		}
		for (int n = 0; n < repeatAmount; n++) {
			// 进行画图的动作
			g.drawRGB(flameRGB, 0, flameWidth, flameX + (flameWidth * n), flameY + 6, flameWidth, flameHeight - 6, true);
		}
		for (int i = 0; i < sparkPosArray.length; i++) {
			// 这里进行火花飞舞的动作
			drawSpark(g, i);
		}
	}

}
