/*
 * Animates a short string of digits on screen, drawn from an image strip or with a shadowed font.
 * In wave mode each character bounces up and back in a staggered wave; in eddy mode the characters
 * spiral inward from a circle. A constructor fixes the text and mode, one init overload supplies
 * either the image strip or the colours, and paint is then called once per frame, advancing the
 * animation as it draws. When the animation finishes the text stays for a further count of frames,
 * then visible turns false and paint draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberEffects {

	static final byte TYPE_WAVE = 0;// 跳动类型
	static final byte TYPE_EDDY = 1;// 旋转类型
	private byte showType = TYPE_WAVE;// 显示类型
	
	private String wordStr;// 显示的数字串
	private short x;// 显示位置
	private short y;
	/**
	 * Index of the last character allowed to move in wave mode; it grows by one per paint, so
	 * character i starts bouncing on frame i.
	 */
	private byte offYIndex;

	private short[] offx;// 显示偏移
	private short[] offy;
	private boolean[] isup;// 向上还是向下
	
	/** 旋转角度 */
	private short[] angles;
	/** 旋转半径 */
	private byte radius = 30;
	/** 旋转偏移角度 */
	private short moveAngle;
	
	private Image wordImg;// 数字图片
	private short wordImgW;
	private short wordImgH;
	private short wordImgSpace;// 字间距
	
	private int fontColor;// 字体颜色
	private int boardColor;// 描边色
	
	/** 本效果完成后又显示次数 */
	private byte lastStopTimes = 10;
	/** 是否可见状态 */
	boolean visible = true;
	
	/**
	 * Always wave mode; only offy and isup are allocated.
	 */
	public NumberEffects (String word, int x, int y) {
		this.wordStr = word;
		this.x = (short)x;
		this.y = (short)y;
		offYIndex = 0;
		offy = new short[wordStr.length()];
		isup = new boolean[wordStr.length()];
		for(byte i = 0; i < isup.length; i++) {
			isup[i] = true;
		}
	}

	public NumberEffects (String word, int x, int y, int showType) {
		this.wordStr = word;
		this.x = (short)x;
		this.y = (short)y;
		offYIndex = 0;
		offy = new short[wordStr.length()];
		this.showType = (byte)showType;
		if (this.showType == TYPE_EDDY) {
			offx = new short[wordStr.length()];
			angles = new short[wordStr.length()];
		} else {
			isup = new boolean[wordStr.length()];
			for(byte i = 0; i < isup.length; i++) {
				isup[i] = true;
			}
		}
	}
	
	/**
	 * 设置数字映射图片
	 * @param img 图片资源
	 * @param w 图片中每张小图片的宽
	 * @param h 图片中每张小图片的高
	 * @param space 显示是图片集字之间的间隔距离
	 */
	public void init(Image img, int w, int h, int space) {
		wordImg = img;
		wordImgW = (short)w;
		wordImgH = (short)h;
		wordImgSpace = (short)space;
		
		if (showType == TYPE_EDDY) {
			// Spreads the characters evenly round the circle, e.g. 4 characters give 90-degree
			// steps at 90, 180, 270 and 360. An empty string divides by zero here.
			short angle = (short)(360 / wordStr.length());
			short startAngle = 0;
			for(byte i = 0; i < wordStr.length(); i++) {
				short[] loca = MyTools.getRoundLoca(radius, startAngle + angle);
				offx[i] = loca[0];
				offy[i] = loca[1];
				angles[i] = (short)(startAngle + angle);
				
				startAngle += angle;
				if (startAngle > 360) {// 超出一圈
					startAngle -= 360;
				}
			}
		}
	}
	
	/** 不使用图片映射时初始化颜色 */
	public void init(int fontCol, int boardColor) {
		this.fontColor = fontCol;
		this.boardColor = boardColor;
	}

	public void paint(Graphics g, int anchor) {
		if(!visible) {
			return;
		}
		boolean showDone = false;// 显示完毕
		short posX = x;
		short anchorPos;
		// Total text width used for anchoring, e.g. 3 image digits 10 wide with spacing 2 give 34.
		// RIGHT shifts left by all of it and HCENTER by half.
		if (wordImg != null) {
			anchorPos = (short) (wordStr.length() * wordImgW +
					(wordStr.length() - 1) * wordImgSpace);	
		} else {
			anchorPos = (short)Tools.myFont.stringWidth(wordStr);
		}
		// In font mode wordImgW and wordImgSpace are unset, so numW is 0 and the per-character
		// spacing comes from drawMoveNum instead.
		byte numW = (byte)(wordImgW + wordImgSpace);
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			posX = (short) (posX - anchorPos);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			posX = (short) (posX - (anchorPos >> 1));
		}
		if (showType == TYPE_WAVE) {
			final byte maxOffY = 12;// 最大上下偏移
			final byte speed = 4;// 数字跳动速度
			for(byte i = 0; i < wordStr.length(); i++) {
				// Each character rises 4 pixels a frame up to 12, then falls back to 0 and stays
				// there, since isup is never set back to true.
				if (i <= offYIndex) {
					if (isup[i]) {
						offy[i] += speed;
						
						if (offy[i] >= maxOffY) {
							offy[i] = maxOffY;
							isup[i] = false;
						}
					} else {
						offy[i] -= speed;
						if (offy[i] <= 0) {
							offy[i] = 0;
						}
					}
				}
				drawMoveNum(g, i, posX + i * numW, y - offy[i], anchor);
				
				// showDone is overwritten for every character, so after the loop it reflects only
				// the last one, which starts moving last.
				if (!isup[i] && offy[i] == 0) {
					showDone = true;
				} else {
					showDone = false;
				}
			}
			offYIndex++;
		} else if (showType == TYPE_EDDY) {
			final byte speed = 3;// 转动速度
			for(byte i = 0; i < wordStr.length(); i++) {
				short[] loca = MyTools.getRoundLoca(radius, angles[i] + moveAngle);
				offx[i] = loca[0];
				offy[i] = loca[1];
				drawMoveNum(g, i, offx[i] + posX + i * numW, y + offy[i], anchor);
			}
			// Radius starts at 30 and drops by 3 per frame, so the spiral ends after about 10
			// frames. Meanwhile moveAngle grows 9 degrees per frame until it reaches at least 90.
			if (radius <= 0) {
				showDone = true;
			} else {
				short maxMoveAngle = (short)(360 / wordStr.length());// 最大移动角度
				
				if(maxMoveAngle < 90) {
					maxMoveAngle = 90;
				}
				radius -= speed;

				if (moveAngle < maxMoveAngle) {
					moveAngle += speed * 3;
				}
			}
		}

		if (showDone) {// 全部显示完成
			// lastStopTimes counts down once every second threadStep, so the finished text lingers
			// roughly 20 steps before hiding.
			if (lastStopTimes <= 0) {
				visible = false;
			} else {
				final byte interTime = 2; // 显示间隔时间
				if(SceneCanvas.self.threadStep % interTime == 0) {
					lastStopTimes--;
				}
			}
		}
	}
	
	private void drawMoveNum(Graphics g, int index, int x, int y, int anchor) {
		char c = wordStr.charAt(index);
		// Subtracting '0' maps digits to 0-9, while '-' gives -3 and '+' gives -5, which select
		// frames 10 and 11 of the strip.
		byte num = (byte)(c - '0');
		if (wordImg != null) {
			if (num >= 0 && num <= 9) {
				Tools.drawClipImg(g, wordImg, wordImgW, wordImgH, num, x, y, anchor, 0);
			} else {
				if (num == -3) {// -符号
					Tools.drawClipImg(g, wordImg, wordImgW, wordImgH, 10, x, y, anchor, 0);
				} else if (num == -5) {// +符号
					Tools.drawClipImg(g, wordImg, wordImgW, wordImgH, 11, x, y, anchor, 0);
				} else {
					// Any other character uses its position in the string as the frame number.
					Tools.drawClipImg(g, wordImg, wordImgW, wordImgH, index, x, y, anchor, 0);
				}
			}
		} else {
			// Offsets the character by the font width of the text before it. On the X800 model a
			// fixed advance per character is used instead.
			byte wordOffx = (byte)Tools.myFont.stringWidth(wordStr.substring(0, index));
			if (Config.model.equals("X800")) {// X800位置偏移问题
				if ((num >= 0 && num <= 9) || num == -3 || num == -5) {// 数字或+/-号字符
					wordOffx = (byte)(index * 7);
				} else {// 其他字符
					wordOffx = (byte)(MyTools.FONT_W * index);
				}
			}
			Tools.drawFontWithShadow2(g, String.valueOf(c), x + wordOffx, y, fontColor, boardColor, anchor);
		}
	}
	
}
