/*
 * Static drawing and utility helpers for a MIDP game canvas, built on Tools. Scroll bars,
 * auto-scrolling text and the OK/Return icons load their images lazily on the first call and draw
 * from then on, so that first frame draws nothing. drawScrollText keeps per-caller scroll state in
 * static short arrays indexed by offsetId - 1, and updataOffSet discards it. getNumImgArr and
 * getImageOfClip slice strip images into frames and cache them in one shared Hashtable keyed by
 * the source Image, while getNumberClipArr produces the 1-based indices that getImageOfClip
 * expects.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MyTools extends Tools
	{
		/**
		 * Starts equal to MIDP20; the constants below give the values it may take.
		 */
		public static byte regionType = 1;

		// MIDP 1.0
		public static final byte MIDP10 = 0;

		// MIDP 2.0
		public static final byte MIDP20 = 1;

		// NOKIA 手机提供API接口
		public static final byte NOKIA = 2;

		/**
		 * Horizontal pixel offset of each single-line scrolling text, slot offsetId - 1; it grows
		 * on demand in drawScrollText.
		 */
		private static short[] scrollXOffset;

		/**
		 * Vertical pixel offset of each multi-line scrolling text, indexed like scrollXOffset.
		 */
		private static short[] scrollYOffset;

		/**
		 * Frames waited so far at the current pause point, per offsetId slot; the horizontal and
		 * vertical paths both grow and use it.
		 */
		private static short[] scrollDelay;

		/**
		 * Pause length in frames per slot; drawScrollText fills new slots with 15.
		 */
		private static short[] maxScrollDelay;

		/**
		 * Four-frame strip for the image scroll bar, loaded on the first type 3 call.
		 */
		static Image scrollBar1;

		/**
		 * 画剪切区
		 * 
		 * @param g
		 *            环境
		 * @param src
		 *            图片资源
		 * @param x_src
		 *            剪切点X
		 * @param y_src
		 *            剪切点Y
		 * @param w_src
		 *            剪切宽
		 * @param h_src
		 *            剪切高
		 * @param transform
		 *            转换类型
		 * @param x_dest
		 *            目的点X
		 * @param y_dest
		 *            目的点Y
		 * @param anchor
		 *            锚点
		 */
		public static void drawRegion(Graphics g, Image src, int x_src,
				int y_src, int w_src, int h_src, int transform, int x_dest,
				int y_dest, int anchor)
			{
				// Treats src as a grid of w_src by h_src cells and turns the source point into a
				// row-major cell index. Example: 64 px wide with 16 px cells gives 4 columns;
				// x_src 32, y_src 16 gives row 1, column 2, index 6. Points inside a cell round
				// down to that cell.
				try
					{
						int w = src.getWidth();
						int h = src.getHeight();
						int width = w / w_src;
						int height = h / h_src;
						int hang = y_src / h_src;
						int lie = x_src / w_src;
						int index = hang * width + lie;

						Tools.drawClipImg(g, src, w_src, h_src, index, x_dest,
								y_dest, anchor, transform);	
					}
				catch (Exception e)
					{

						e.printStackTrace();
					}
			}

		/**
		 * 画滚动条
		 * 
		 * @param g
		 * @param x
		 * @param y
		 * @param height
		 * @param scrollBarBackColor
		 *            滚动条背景色
		 * @param scrollBarFaceColor
		 *            滚动条前景色
		 * @param percent
		 *            长度 比例 0-100
		 * @param pos
		 *            位置, 0-100
		 * @param type
		 *            当为1时绘制普通线形滚动条; 当为3时绘制使用图片的滚动条；其他值不绘制
		 */
		public static void drawScrollBar(Graphics g, int x, int y, int height,
				int scrollBarBackColor, int scrollBarFaceColor, int percent,
				int pos, int type)
			{
				// Passes -1 as the width; the full overload never reads that argument.
				drawScrollBar(g, x, y, -1, height, scrollBarBackColor,
						scrollBarFaceColor, percent, pos, type);
			}

		/**
		 * 画滚动条
		 * 
		 * @param g
		 * @param x
		 * @param y
		 * @param height
		 * @param scrollBarBackColor
		 *            滚动条背景色
		 * @param scrollBarFaceColor
		 *            滚动条前景色
		 * @param percent
		 *            长度 比例 0-100
		 * @param pos
		 *            位置, 0-100
		 * @param type
		 *            当为1时绘制普通线形滚动条; 当为3时绘制使用图片的滚动条；其他值不绘制
		 */
		public static void drawScrollBar(Graphics g, int x, int y, int wide,
				int height, int scrollBarBackColor, int scrollBarFaceColor,
				int percent, int pos, int type)
			{

				// A length percent outside 1..100 draws nothing for any type.
				if (percent <= 0 || percent > 100)
					{
						return;
					}
				else if (type == 1)
					{ // 普通线形滚动条

						int backColor = scrollBarBackColor;
						int frontColor = scrollBarFaceColor;
						g.setColor(backColor);
						// Type 1 has a fixed 5 px track; the two small marks near each end are
						// arrow tips.
						int width = 5;

						g.fillRect(x, y, width, height);
						g.setColor(frontColor);
						g.drawLine(x + 1, y + 2, x + 3, y + 2);
						g.drawLine(x + 2, y + 1, x + 2, y + 1);

						g.drawLine(x + 1, y + height - 3, x + 3, y + height - 3);
						g.drawLine(x + 2, y + height - 2, x + 2, y + height - 2);

						// The thumb travels the track minus 4 px at each end. Example: height 48,
						// percent 25, pos 50 gives room 40, thumb 10, free space 30, offset 15, so
						// the thumb is drawn from y + 19 for 10 px.
						short barmaxlen = (short) (height - 8);
						short barlen = (short) (barmaxlen * percent / 100);
						// Keeps a very small percent visible as at least a 1 px thumb.
						if (barlen == 0)
							{
								barlen = 1;
							}
						short barmaxlen1 = (short) (barmaxlen - barlen);
						short yAdd = (short) (barmaxlen1 * pos / 100);

						g.fillRect(x + 1, y + 4 + yAdd, 3, barlen);
					}
				else if (type == 3)
					{ // 使用图片的滚动条

						// The call that loads the image draws nothing; drawing starts on the next
						// call.
						if (scrollBar1 == null)
							{
								scrollBar1 = Pool.getImageFromPool(
										"/sys/xialatiao.png", -1);

							}
						else
							{

								// The strip holds four equal frames side by side: track top cap,
								// thumb top cap, track bottom cap, thumb bottom cap.
								byte bgImgW = (byte) (scrollBar1.getWidth() / 4);
								byte bgImgH = (byte) scrollBar1.getHeight();
								g.setColor(0xbd9c91);
								g.drawRoundRect(x, y, bgImgW - 1, height - 1, 6,
										6);
								g.setColor(0xebd4cd);
								g.drawRoundRect(x + 1, y + 1, bgImgW - 2 - 1,
										height - 2 - 1, 6, 6);
								g.setColor(0x6f5b47);

								g.fillRect(x + 2, y + 2, bgImgW - 4,
										height - 4);

								// Frame 0 caps the top of the track and frame 2, anchored by its
								// bottom edge, caps the bottom.
								drawRegion(g, scrollBar1, 0, 0, bgImgW,
										bgImgH, 0, x, y, Graphics.TOP | Graphics.LEFT);
								drawRegion(g, scrollBar1, bgImgW * 2, 0,
										bgImgW, bgImgH, 0, x, y + height,
										Graphics.BOTTOM | Graphics.LEFT);

								// Unlike type 1, the thumb may use the whole height and is never
								// shorter than 24 px, so both caps fit. Example: height 100,
								// percent 10 gives 10, raised to 24; pos 50 then moves it down
								// (100 - 24) * 50 / 100 = 38 px.
								short barmaxlen = (short) height;
								short barlen = (short) (barmaxlen * percent / 100);
								if (barlen < 24)
									{
										barlen = 24;
									}
								short barmaxlen1 = (short) (barmaxlen - barlen);
								short yAdd = (short) (barmaxlen1 * pos / 100);
								int curY = y + yAdd;
								g.setColor(0xfbefeb);
								// The thumb body starts 2 px above the end of its top cap so they
								// overlap, and runs to where the bottom cap begins.
								g.fillRect(x, curY + bgImgH - 2, bgImgW, barlen
										- bgImgH + 2);
								g.setColor(0x6f5b47);
								g.drawRect(x, curY + bgImgH - 2, bgImgW - 1,
										barlen - bgImgH + 2 - 1);
								drawRegion(g, scrollBar1, bgImgW, 0, bgImgW,
										bgImgH, 0, x, curY, Graphics.TOP | Graphics.LEFT);
								drawRegion(g, scrollBar1, bgImgW * 3, 0, bgImgW,
										bgImgH, 0, x, curY + barlen,
										Graphics.BOTTOM | Graphics.LEFT);

							}

					}

			}

		/**
		 * Two-frame strip for drawOkReturn: OK on the left half, Return on the right; loaded on
		 * first use.
		 */
		static Image imgOkAndReturn;

		public static void drawScrollText(Graphics g, String text, int x,
				int y, int width, int height, int wait, int offsetId,
				int defaultColor)
			{

				// Draws with no border, so textOuterColor is not used and passed as 0.
				drawScrollText(g, text, x, y, width, height, wait, offsetId, 0,
						defaultColor, 0);
			}

		/**
		 * Call once per frame with a fixed offsetId of 1 or more; each call moves the text by at
		 * most one pixel. If more than one line fits in the box the text is wrapped and scrolls
		 * upward, otherwise it stays on one line and scrolls left. At each end it waits
		 * maxScrollDelay frames, and once the end is reached it waits again and jumps back to
		 * offset 0.
		 */
		public static void drawScrollText(Graphics g, String text, int x,
				int y, int width, int height, int wait, int offsetId,
				int border, int defaultColor, int textOuterColor)
			{
				int maxscrollDelay = 15;
				int line, j;
				byte fontH = (byte) FONT_ROW_SPACE;
				// The caller's clip is saved here and restored at the end, because the text is
				// clipped to the box.
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				if (Config.debug)
					{
						g.setColor(0xff0000);
						g.drawRect(x, y, width, height);
					}
				g.setClip(x, y, width, height);
				line = height / fontH;
				// Picks vertical scrolling when at least two rows fit; a box of one row or less
				// uses the horizontal path.
				if ((short) line > 1)
					{
						if ((scrollYOffset == null)
								|| (offsetId >= scrollYOffset.length))
							{

								// Grows the arrays until their length equals offsetId, so slot
								// offsetId - 1 exists. New slots start at offset 0, delay 0, pause
								// 15.
								int addCount = offsetId;
								if (scrollYOffset != null)
									{
										addCount -= scrollYOffset.length;
									}
								for (int i = 0; i < addCount; i++)
									{

										scrollYOffset = (short[]) Tools
												.addToShortArr(scrollYOffset,
														(short) 0);
										scrollDelay = (short[]) Tools
												.addToShortArr(scrollDelay,
														(short) 0);
										maxScrollDelay = (short[]) Tools
												.addToShortArr(maxScrollDelay,
														(short) maxscrollDelay);

									}
							}
						// Border mode 1 insets the text 2 px on each side, so the wrap width
						// shrinks by 4 before splitting.
						if (border == 1)
							{
								x += 2;
								width -= 4;
							}
						String[] est = Tools.splitStringByWidth(text, width);
						short contentInfoH = 0;
						for (j = 0; j < est.length; j++)
							{
								// Only rows at least partly inside the box (within one row height
								// beyond either edge) are drawn; contentInfoH is the running top
								// of row j.
								if ((scrollYOffset[offsetId - 1] + contentInfoH) > -fontH
										&& (scrollYOffset[offsetId - 1]
												+ contentInfoH < height + fontH))
									{
										if (border == 0)
											{
												g.setColor(defaultColor);
												g.drawString(est[j], x,
														scrollYOffset[offsetId
																- 1] + y
																+ j * fontH,
														Graphics.TOP | Graphics.LEFT);
											}
										else if (border == 1)
											{
												Tools.drawFontWithShadow(g,
														est[j],
														x,
														scrollYOffset[offsetId
																- 1] + y
																+ j * fontH,
														defaultColor,
														textOuterColor,
														Graphics.TOP | Graphics.LEFT);
											}
									}
								contentInfoH += fontH;
							}
						// While the bottom of the text is still below the box, it waits out the
						// pause, then rises 1 px per call; when the last row comes into view the
						// delay resets to begin the end pause.
						if (scrollYOffset[offsetId - 1] + est.length * fontH > height)
							{
								if (scrollDelay[offsetId - 1] < maxScrollDelay[offsetId - 1])
									{
										scrollDelay[offsetId - 1]++;
									}
								else
									{
										scrollYOffset[offsetId - 1]--;
										if (scrollYOffset[offsetId - 1]
												+ est.length * fontH <= height)
											{
												scrollDelay[offsetId - 1] = 0;
											}
									}
							}
						else if (scrollDelay[offsetId - 1] < maxScrollDelay[offsetId - 1])
							{
								scrollDelay[offsetId - 1]++;
							}
						else
							{
								if (scrollYOffset[offsetId - 1] < 0)
									{
										scrollYOffset[offsetId - 1] = 0;
										scrollDelay[offsetId - 1] = 0;
									}
							}
					}
				else
					{
						if ((scrollXOffset == null)
								|| (offsetId >= scrollXOffset.length))
							{
								// Same growth as the vertical path but for scrollXOffset;
								// scrollDelay and maxScrollDelay grow here as well.
								int addCount = offsetId;
								if (scrollXOffset != null)
									{
										addCount -= scrollXOffset.length;
									}
								for (int i = 0; i < addCount; i++)
									{
										scrollXOffset = (short[]) Tools
												.addToShortArr(scrollXOffset,
														(short) 0);
										scrollDelay = (short[]) Tools
												.addToShortArr(scrollDelay,
														(short) 0);
										maxScrollDelay = (short[]) Tools
												.addToShortArr(maxScrollDelay,
														(short) maxscrollDelay);

									}

							}
						if (border == 1)
							{

								x += 2;
								width -= 4;
							}
						if (border == 0)
							{
								g.setColor(defaultColor);
								g.drawString(text, x + scrollXOffset[offsetId
										- 1], y, Graphics.TOP | Graphics.LEFT);
							}
						else
							{

								Tools.drawFontWithShadow(g, text, x
										+ scrollXOffset[offsetId - 1], y,
										defaultColor, textOuterColor,
										Graphics.TOP | Graphics.LEFT);
							}

						// The text scrolls left while its right end is past the box width; the
						// same pause, 1 px step and reset rules as the vertical path apply.
						if (scrollXOffset[offsetId - 1] + myFont.stringWidth(text) > width)
							{

								if (scrollDelay[offsetId - 1] < maxScrollDelay[offsetId - 1])
									{
										scrollDelay[offsetId - 1]++;
									}
								else
									{
										scrollXOffset[offsetId - 1]--;

										if (scrollXOffset[offsetId - 1]
												+ myFont.stringWidth(text) <= width)
											{
												scrollDelay[offsetId - 1] = 0;
											}
									}
							}
						else
							{
								if (scrollDelay[offsetId - 1] < maxScrollDelay[offsetId - 1])
									{
										scrollDelay[offsetId - 1]++;
									}
								else
									{
										if (scrollXOffset[offsetId - 1] < 0)
											{
												scrollXOffset[offsetId - 1] = 0;
												scrollDelay[offsetId - 1] = 0;
											}
									}
							}
					}
				g.setClip(cx, cy, cw, ch);
			}

		public static void updataOffSet()
			{
				// Drops all scrolling state; the next drawScrollText call rebuilds the arrays from
				// zero, so every text restarts from its start position.
				scrollXOffset = null;
				scrollYOffset = null;
				scrollDelay = null;
				maxScrollDelay = null;
			}

		/**
		 * Values for drawOkReturn's type; OK_and_RETURN draws both icons.
		 */
		static final byte NONE = 0;

		static final byte OK = 1;

		static final byte RETURN = 2;

		static final byte OK_and_RETURN = 3;

		/**
		 * OK is drawn with its bottom-left corner at (okX, okY); Return is shifted left by a half
		 * width so its bottom-right corner lands at (returnX, returnY). The call that loads the
		 * image draws nothing.
		 */
		public static void drawOkReturn(Graphics g, byte type, int okX, int okY,
				int returnX, int returnY)
			{
				if (type == OK || type == OK_and_RETURN)
					{
						if (imgOkAndReturn != null)
							{
								drawRegion(g, imgOkAndReturn, 0, 0,
										imgOkAndReturn.getWidth() / 2,
										imgOkAndReturn.getHeight(), 0, okX, okY,
										Graphics.BOTTOM | Graphics.LEFT);
							}
						else
							{
								imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");															
							}
					}
				if (type == RETURN || type == OK_and_RETURN)
					{
						if (imgOkAndReturn != null)
							{
								drawRegion(g, imgOkAndReturn,
										imgOkAndReturn.getWidth() / 2, 0,
										imgOkAndReturn.getWidth() / 2,
										imgOkAndReturn.getHeight(), 0, returnX
												- imgOkAndReturn.getWidth() / 2,
										returnY,
										Graphics.BOTTOM | Graphics.LEFT);
							}
						else
							{
								imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png");
							}

					}

			}

		

		/**
		 * 获得一个指定范围的随机数
		 * 
		 * @param startInt
		 *            随机数范围的起始值
		 * @param endInt
		 *            随机数范围的结束值
		 * @return
		 */
		public static int getRandInt(int startInt, int endInt)
			{
				// Maps a random int into startInt..endInt inclusive through a modulo of the range
				// size. Example: 3 and 5 give 3 + (n % 3), so 3, 4 or 5.
				int tmp = 0;
				tmp = (int) (startInt + Math.abs(SceneCanvas.ran.nextInt())
						% (endInt - startInt + 1));
				return tmp;
			}

		/**
		 * Cached number strips and the size of one glyph each, filled by loadNumberImg.
		 */
		static Image num1;

		static byte num1W;

		static byte num1H;

		static Image num2;

		static byte num2W;

		static byte num2H;

		static Image num3;

		static byte num3W;

		static byte num3H;

		static Image num4;

		static byte num4W;

		static byte num4H;

		static Image num5;

		static byte num5W;

		static byte num5H;

		static Image num6;

		static byte num6W;

		static byte num6H;

		/**
		 * 载入指定下标的数字图片，并计算单个数字的宽和高
		 * 
		 * @param index
		 *            数字图片下标(1-6)
		 */
		public static void loadNumberImg(int index)
			{
				// Each index loads its strip only once. Strips 1 and 6 are split into 10 glyphs,
				// strips 2 to 5 into 13. Width and height are set only when the pool returns an
				// image.
				if (index == 1)
					{
						if (num1 == null)
							{
								num1 = Pool.getImageFromPool("/sys/num01.png", 0);
								if (num1 != null)
									{
										num1W = (byte) (num1.getWidth() / 10);
										num1H = (byte) num1.getHeight();
									}
							}
					}
				if (index == 2)
					{
						if (num2 == null)
							{
								num2 = Pool.getImageFromPool("/sys/num02.png", 0);
								if (num2 != null)
									{
										num2W = (byte) (num2.getWidth() / 13);
										num2H = (byte) num2.getHeight();
									}
							}

					}
				if (index == 3)
					{
						if (num3 == null)
							{
								num3 = Pool.getImageFromPool("/sys/num03.png", 0);
								if (num3 != null)
									{
										num3W = (byte) (num3.getWidth() / 13);
										num3H = (byte) num3.getHeight();
									}
							}

					}
				if (index == 4)
					{
						if (num4 == null)
							{
								num4 = Pool.getImageFromPool("/sys/num04.png", 0);
								if (num4 != null)
									{
										num4W = (byte) (num4.getWidth() / 13);
										num4H = (byte) num4.getHeight();

									}
							}
					}
				if (index == 5)
					{
						if (num5 == null)
							{
								num5 = Pool.getImageFromPool("/sys/num05.png", 0);
								if (num5 != null)
									{
										num5W = (byte) (num5.getWidth() / 13);
										num5H = (byte) num5.getHeight();
									}
							}

					}

				if (index == 6)
					{
						if (num6 == null)
							{
								num6 = Pool.getImageFromPool("/sys/num06.png", 0);
								if (num6 != null)
									{
										num6W = (byte) (num6.getWidth() / 10);
										num6H = (byte) num6.getHeight();
									}
							}
					}
			}

		/**
		 * 清除所有数字图片
		 */
		public static void clearNumImg()
			{

				// Only the images are cleared; the stored glyph sizes stay until the next load
				// sets them again.
				num6 = null;
				num5 = null;
				num4 = null;
				num3 = null;
				num2 = null;
				num1 = null;
			}

		/**
		 * 获得特殊格式时间(例:0:0:0)
		 * 
		 * @param time
		 *            时间(毫秒)
		 * @return
		 */
		public static String getHourMinuteSecond(long time)
			{
				String tempHour = "";
				// Whole seconds are split with no zero padding. Example: 3725000 ms is 3725 s,
				// giving hour 1, minute 2, second 5, so "1:2:5". The hour wraps if it goes past
				// the short range.
				long tempSecond = time / 1000;
				short hour = (short) (tempSecond / (60 * 60));

				tempHour += hour + ":";
				byte minute = (byte) ((tempSecond % (60 * 60)) / 60);
				tempHour += minute + ":";
				byte second = (byte) ((tempSecond % (60 * 60)) % 60);
				tempHour += second;

				return tempHour;
			}

		/**
		 * 在Animate[]中添加一个Animate元素
		 * 
		 * @param aniArr
		 *            源数组
		 * @param ani
		 *            要添加的Animate元素
		 * @return
		 */
		public static Animate[] addToAniArr(Animate[] aniArr, Animate ani)
			{
				// Returns a new array one element longer with ani last; a null array yields a
				// one-element array.
				Animate[] tmp = null;
				if (aniArr == null)
					{
						tmp = new Animate[]
							{ ani };
						return tmp;
					}
				tmp = new Animate[aniArr.length + 1];
				System.arraycopy(aniArr, 0, tmp, 0, aniArr.length);
				tmp[tmp.length - 1] = ani;
				return tmp;
			}

		/**
		 * 将Animate[]中指定位置的元素删除
		 * 
		 * @param aniArr
		 *            源数组
		 * @param index
		 *            要删除元素的位置
		 * @return
		 */
		public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index)
			{
				// A null or one-element array gives null whatever the index is.
				if (aniArr == null || aniArr.length == 1)
					{
						return null;
					}
				// Shifts the later elements down inside the caller's own array, then copies all
				// but the last slot into a new, shorter array.
				for (int i = index; i < aniArr.length - 1; i++)
					{
						aniArr[i] = aniArr[i + 1];
					}

				Animate[] tmp = new Animate[aniArr.length - 1];
				System.arraycopy(aniArr, 0, tmp, 0, aniArr.length - 1);
				return tmp;
			}

		/**
		 * 根据给定的半径和角度得到其在坐标系中的位置
		 * 
		 * @param r
		 *            半径
		 * @param angle
		 *            角度
		 * @return short[]
		 */
		public static short[] getRoundLoca(int r, int angle)
			{
				// Only one full turn is subtracted: 370 becomes 10, but 730 stays 370.
				if (angle > 360)
					{
						angle -= 360;
					}
				short[] loca = new short[2];
				// Works in MyMath fixed point: x = r * cos(angle) and y = r * sin(angle), then
				// both are turned back into ints and returned as {x, y}.
				int x = MyMath.mul(MyMath.toFP(r),
						MyMath.cos(MyMath.toRadians(MyMath.toFP(angle))));
				int y = MyMath.mul(MyMath.toFP(r),
						MyMath.sin(MyMath.toRadians(MyMath.toFP(angle))));
				loca[0] = (short) MyMath.toInt(x);
				loca[1] = (short) MyMath.toInt(y);
				return loca;
			}

		/**
		 * 根据现在值与最大值的比例求出对应的长度，通常用于渲染生命值
		 * 
		 * @param nonceHp
		 *            现在值
		 * @param MaxHp
		 *            最大值
		 * @param frameLength
		 *            生命值帧图片的宽或高
		 * @return int
		 */
		public static int getPercent(int nonceHp, int MaxHp, int frameLength)
			{
				// Scales the current value to the bar length, capped at full length. Example: 30
				// of 120 with a 48 px frame gives 30 * 48 / 120 = 12.
				return nonceHp >= MaxHp ? frameLength : nonceHp * frameLength
						/ MaxHp;
			}

		/**
		 * 字符串组类型的扩展
		 * 
		 * @param intArr
		 *            原始字符串组
		 * @param addInt
		 *            增加的元素
		 * @return
		 */
		public static String[][] addToStringArr2(String[][] intArr,
				String[] addInt)
			{
				// Same append pattern as addToAniArr: a new array one longer, or a one-element
				// array when the source is null.
				String[][] tmp = null;
				if (intArr == null)
					{
						tmp = new String[][]
							{ addInt };
						return tmp;
					}
				tmp = new String[intArr.length + 1][];
				System.arraycopy(intArr, 0, tmp, 0, intArr.length);
				tmp[tmp.length - 1] = addInt;
				return tmp;
			}

		/**
		 * 短整型二维数组数组类型的扩展
		 * 
		 * @param shortArr
		 *            原始短整型二维数组数组
		 * @param addShortArray
		 *            增加的元素
		 * @return
		 */
		public static final short[][][] addToShortArr3(short[][][] shortArr,
				short[][] addShortArray)
			{
				// Appends addShortArray as the new last element of a copy one longer; a null
				// source gives a one-element array.
				short[][][] tmp = null;
				if (shortArr == null)
					{
						tmp = new short[][][]
							{ addShortArray };
						return tmp;
					}
				tmp = new short[shortArr.length + 1][][];
				System.arraycopy(shortArr, 0, tmp, 0, shortArr.length);
				tmp[tmp.length - 1] = addShortArray;
				return tmp;
			}

		/**
		 * 使用Hashtable缓存切分后的图片数组
		 */
		static Hashtable hashtable = new Hashtable();

		/**
		 * 返回一个数字的图片
		 * 
		 * @param number
		 *            数字(可能包括'-')
		 * @param numImg
		 *            数字图片
		 * @param pic_w
		 *            数字图片的宽度
		 * @param pic_h
		 *            数字图片的高度
		 * @return
		 */
		public static Image[] getNumImgArr(int number, Image numImg, int pic_w,
				int pic_h)
			{
				// The first call for an image slices it into pic_w-wide frames along one row;
				// later calls return that cached slicing even if pic_w or pic_h differ.
				Image[] tempImgArr = null;
				// 判断hashtable中是否被初始化过
				if (!hashtable.containsKey(numImg))
					{
						tempImgArr = new Image[numImg.getWidth() / pic_w];
						for (int i = 0; i < tempImgArr.length; i++)
							{
								tempImgArr[i] = Image.createImage(numImg, i
										* pic_w, 0, pic_w, pic_h,
										Sprite.TRANS_NONE);
							}
						hashtable.put(numImg, tempImgArr);
					}
				else
					{
						tempImgArr = (Image[]) hashtable.get(numImg);
					}
				String numStr = String.valueOf(number);
				byte pos = 0;
				Image[] imgArr = new Image[numStr.length()];
				for (int i = 0; i < numStr.length(); i++)
					{

						// Maps each character of the number: digits 0 to 9 pick frames 0 to 9, and
						// '-' (its code is 3 below '0') picks frame 10. Example: -12 gives frames
						// 10, 1, 2.
						pos = (byte) (numStr.charAt(i) - '0');
						if (pos >= 0 && pos <= 9)
							{
								imgArr[i] = tempImgArr[pos];
							}
						else if (pos == -3)
							{
								pos = 10;
								imgArr[i] = tempImgArr[pos];
							}
					}
				return imgArr;
			}

		/**
		 * 按图片顺序返回数字对应的剪切区域下标
		 * 
		 * @param number
		 *            数值
		 * @return
		 */
		public static short[] getNumberClipArr(int number)
			{
				// Produces 1-based frame indices for getImageOfClip: digit d becomes d + 1 and '-'
				// becomes 11. Example: -12 gives {11, 2, 3}.
				String numStr = String.valueOf(number);
				byte pos = 0;
				short[] temp = new short[numStr.length()];
				for (int i = 0; i < numStr.length(); i++)
					{
						pos = (byte) (numStr.charAt(i) - '0');
						if (pos >= 0 && pos <= 9)
							{
								temp[i] = (short) (pos + 1);//偏移值加上1等于剪切区域的index 
							}
						else if (pos == -3)
							{
								temp[i] = 11;
							}
					}

				return temp;
			}

		/**
		 * 根据给定的图片和一组index值返回一组Image
		 * 
		 * @param img
		 *            图片
		 * @param indexArr
		 *            索引值
		 * @return
		 */
		public static Image[] getImageOfClip(Image img, int pic_w, int pic_h,
				short[] indexArr)
			{
				if (img == null)
					{
						return null;
					}
				// 判断hashtable中是否被初始化过
				Image[] tempImgArr = null;
				Image[] imgArr = null;
				if (!hashtable.containsKey(img))
					{
						// Slices a grid of pic_w by pic_h cells in row-major order. The count is
						// worked out left to right as width / pic_w * height / pic_h. Example:
						// 40x20 with 10x10 cells gives 4 * 20 / 10 = 8 frames.
						tempImgArr = new Image[img.getWidth() / pic_w
								* img.getHeight() / pic_h];
						for (int i = 0; i < tempImgArr.length; i++)
							{

								int imgWidth = img.getWidth();
								int mm_w = imgWidth / pic_w;
								int m = i / mm_w;
								int n = i % mm_w;

								// If any slice fails, the method returns null and nothing is
								// cached for that image.
								try
									{
										tempImgArr[i] = Image.createImage(img,
												(n * pic_w), m * pic_h, pic_w,
												pic_h, Sprite.TRANS_NONE);
									}
								catch (Exception e)
									{
										e
												.printStackTrace();
										return null;
									}
							}
						hashtable.put(img, tempImgArr);
					}
				else
					{
						tempImgArr = (Image[]) hashtable.get(img);
					}
				if (tempImgArr != null)
					{
						imgArr = new Image[indexArr.length];
						for (int i = 0; i < indexArr.length; i++)
							{
								// Indices are 1-based, so index 1 is the first cell.
								imgArr[i] = tempImgArr[indexArr[i] - 1];
							}
					}

				return imgArr;
			}

		/**
		 * 根据当前状态和动作在状态表中查找下一个状态
		 * 
		 * @param stateTable
		 *            状态表
		 * @param currentState
		 *            初识状态
		 * @param act
		 *            发消息
		 * @return
		 */
		public static byte getNextStateByAct(byte[][] stateTable,
				int currentState, int act)
			{
				// Each row is {state, action, next state}; the first row that matches both wins.
				// No match or a null table gives 0.
				for (byte i = 0; stateTable != null && i < stateTable.length; i++)
					{
						if (stateTable[i][0] == currentState
								&& stateTable[i][1] == act)
							{
								return stateTable[i][2];
							}
					}
				return 0;
			}
	}
