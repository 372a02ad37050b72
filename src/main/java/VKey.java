/*
 * Draws a virtual phone keypad around the game screen and turns touches on it into key presses and
 * music-volume changes. The static initializer runs once, on first use of the class. It picks a
 * normal or wide layout from the display's width-to-height ratio, loads the panel images, and
 * fills the per-key touch and draw rectangles. drawVKpad composites the game image, both panels,
 * the volume icon and slider, and highlights for every key listed in SceneCanvas.self.pressedKey
 * into one offscreen image, then blits that image. The pointer methods hit-test the same touch
 * rectangles, forward key codes to SceneCanvas.self.keyPressedEx, and write Config.musicVolumn.
 * Releasing the pointer clears all pressed-key state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.core.JavaApplicationManager;

/*虚拟键盘的逻辑和绘制*/
public class VKey {
	//判断手机屏幕，屏幕横纵比大于1.5的为宽屏，否则为普通屏
	private static final byte screenRatioType_normal = 0;
	private static final byte screenRatioType_wide = 1;
	/**
	 * Set once in the static block and never changed afterwards, so the layout cannot follow a
	 * later rotation.
	 */
	private static byte screenRatioType;

	//仿真宽度、高度
	private static short fullScreenWidth, fullScreenHeight;
	/**
	 * Each panel comes as a normal image and an "_on" image; the "_on" images are the source for
	 * pressed-key highlights.
	 */
	private static Image keyleft, keyleft_on, keyright, keyright_on;
	
	/**
	 * Touch areas are {x, y, width, height} in offscreen-image coordinates, matched against a
	 * zero-size box at the pointer through Tools.checkBoxInter.
	 */
	private static short[] key_SoftLeft_TouchArea, key_SoftRight_TouchArea, key_up_TouchArea, key_down_TouchArea, key_left_TouchArea, key_right_TouchArea, key_ok_TouchArea;
	private static short[] key_0_TouchArea, key_1_TouchArea, key_2_TouchArea, key_3_TouchArea, key_4_TouchArea, key_5_TouchArea, key_6_TouchArea, key_7_TouchArea, key_8_TouchArea, key_9_TouchArea, key_star_TouchArea, key_pound_TouchArea;
	/**
	 * Draw areas are source rectangles inside keyleft_on or keyright_on. Left-panel rectangles are
	 * drawn back at the same position; right-panel ones are shifted by xoff in drawVKpad.
	 */
	private static short[] key_SoftLeft_DrawArea, key_SoftRight_DrawArea, key_up_DrawArea, key_down_DrawArea, key_left_DrawArea, key_right_DrawArea, key_ok_DrawArea;
	private static short[] key_0_DrawArea, key_1_DrawArea, key_2_DrawArea, key_3_DrawArea, key_4_DrawArea, key_5_DrawArea, key_6_DrawArea, key_7_DrawArea, key_8_DrawArea, key_9_DrawArea, key_star_DrawArea, key_pound_DrawArea;
	//总音量 区域，小标尺下限，上限
	private static short[] soundTotalTouchArea;
	/**
	 * The slider's x runs from soundMinX to soundMaxX, which map linearly to volumes 0 to
	 * maxVolume.
	 */
	private static short soundMinX, soundMaxX, soundY;
	/**
	 * It is the divisor in both volume mappings, so it must stay non-zero; as a byte it cannot
	 * exceed 127.
	 */
	public static byte maxVolume = 100;
	/** 记录上一次按键动作. */
	public static int lastKeyAction;
	
	/**
	 * bar_on is drawn while a volume drag is in progress. sound_on is drawn when the volume is
	 * above zero, sound when it is zero.
	 */
	private static Image bar, bar_on, sound, sound_on;
	/**
	 * Set by any touch or drag inside the volume area and cleared only by pointerReleased.
	 */
	private static boolean startAdjustSound;
	/**
	 * Offscreen buffer at the emulated size. Every frame draws over it without clearing, so the
	 * game image and the panels must cover whatever should not persist.
	 */
	private static Image fullScreenImg;
	private static Graphics fullScreenG;
	
	static{
		// The float cast forces floating-point division; integer division would give 1 for an
		// 800x480 display and pick the normal layout. 800x480 gives 1.67, which is wide. 480x320
		// gives exactly 1.5, which is not greater than 1.5 and stays normal. Portrait displays
		// fall below 1 and are always normal.
		float hwRatio = (float)JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity().getWindowManager().getDefaultDisplay().getWidth() 
				/ JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity().getWindowManager().getDefaultDisplay().getHeight();
		//横竖屏状态下 计算手机分辨率的宽高比
		if(hwRatio>1.5)
			screenRatioType = screenRatioType_wide;
		else
			screenRatioType = screenRatioType_normal;

		// Normal layout: the offscreen image is 480x320 (160*3 wide).
		if(screenRatioType==screenRatioType_normal){
			fullScreenWidth = 160*3;
			fullScreenHeight = 320;
			keyleft = Tools.getImageByPath("/virtualkey/lpanel.png");
			keyleft_on = Tools.getImageByPath("/virtualkey/lpanelon.png");
			keyright = Tools.getImageByPath("/virtualkey/rpanel.png");
			keyright_on = Tools.getImageByPath("/virtualkey/rpanelon.png");
			
			// Each touch rectangle is tested on its own, so it can differ from its drawn key; for
			// example, the normal up key accepts touches over 49x51 while its highlight is 38x38.
			key_SoftLeft_TouchArea = new short[] {50, 271, 70, 39};
			key_SoftRight_TouchArea = new short[] {360, 271, 70, 39};
			key_up_TouchArea = new short[] {35, 92, 49, 51};
			key_down_TouchArea = new short[] {36, 176, 45, 51};
			key_left_TouchArea = new short[] {1, 137, 44, 46};
			key_right_TouchArea = new short[] {73, 137, 52, 45};
			key_ok_TouchArea = new short[] {371, 196, 101, 62};
			key_0_TouchArea = new short[] {405, 156, 32, 32};
			key_1_TouchArea = new short[] {371, 54, 32, 32};
			key_2_TouchArea = new short[] {405, 54, 32, 32};
			key_3_TouchArea = new short[] {439, 54, 32, 32};
			key_4_TouchArea = new short[] {371, 88, 32, 32};
			key_5_TouchArea = new short[] {405, 88, 32, 32};
			key_6_TouchArea = new short[] {439, 88, 32, 32};
			key_7_TouchArea = new short[] {371, 122, 32, 32};
			key_8_TouchArea = new short[] {405, 122, 32, 32};
			key_9_TouchArea = new short[] {439, 122, 32, 32};
			key_star_TouchArea = new short[] {371, 156, 32, 32};
			key_pound_TouchArea = new short[] {439, 156, 32, 32};
			
			// For the normal layout these x values are small because they are measured inside the
			// right panel image, not on the full screen.
			key_SoftLeft_DrawArea = new short[] {49, 272, 71, 38};
			key_SoftRight_DrawArea = new short[] {0, 272, 70, 38};
			key_up_DrawArea = new short[] {41, 105, 38, 38};
			key_down_DrawArea = new short[] {41, 178, 38, 38};
			key_left_DrawArea = new short[] {6, 141, 38, 38};
			key_right_DrawArea = new short[] {75, 141, 38, 38};
			key_ok_DrawArea = new short[] {10, 196, 102, 62};
			key_0_DrawArea = new short[] {46, 157, 30, 30};
			key_1_DrawArea = new short[] {12, 55, 30, 30};
			key_2_DrawArea = new short[] {46, 55, 30, 30};
			key_3_DrawArea = new short[] {80, 55, 30, 30};
			key_4_DrawArea = new short[] {12, 89, 30, 30};
			key_5_DrawArea = new short[] {46, 89, 30, 30};
			key_6_DrawArea = new short[] {80, 89, 30, 30};
			key_7_DrawArea = new short[] {12, 124, 30, 30};
			key_8_DrawArea = new short[] {46, 124, 30, 30};
			key_9_DrawArea = new short[] {80, 124, 30, 30};
			key_star_DrawArea = new short[] {12, 157, 30, 30};
			key_pound_DrawArea = new short[] {80, 157, 30, 30};
			
			// The volume hit box spans the top-left strip; soundY is the slider's y coordinate.
			soundTotalTouchArea = new short[] {0, 33, 119, 35};
			soundMinX = 10;
			soundMaxX = 80;
			soundY = 38;
		}else if(screenRatioType==screenRatioType_wide){	
			// Wide layout: 570x320, with wider panel images and larger key rectangles.
			fullScreenWidth = 570;
			fullScreenHeight = 320;
			keyleft = Tools.getImageByPath("/virtualkey/lpanelwide.png");
			keyleft_on = Tools.getImageByPath("/virtualkey/lpanelonwide.png");
			keyright = Tools.getImageByPath("/virtualkey/rpanelwide.png");
			keyright_on = Tools.getImageByPath("/virtualkey/rpanelonwide.png");
			
			key_SoftLeft_TouchArea = new short[] {96, 272, 68, 39};
			key_SoftRight_TouchArea = new short[] {405, 272, 71, 37};
			key_up_TouchArea = new short[] {56, 83, 53, 57};
			key_down_TouchArea = new short[] {57, 177, 51, 61};
			key_left_TouchArea = new short[] {3, 133, 63, 53};
			key_right_TouchArea = new short[] {99, 134, 62, 50};
			key_ok_TouchArea = new short[] {428, 196, 119, 61};
			key_0_TouchArea = new short[] {473, 157, 30, 30};
			key_1_TouchArea = new short[] {428, 55, 30, 30};
			key_2_TouchArea = new short[] {473, 55, 30, 30};
			key_3_TouchArea = new short[] {517, 55, 30, 30};
			key_4_TouchArea = new short[] {428, 89, 30, 30};
			key_5_TouchArea = new short[] {473, 89, 30, 30};
			key_6_TouchArea = new short[] {517, 89, 30, 30};
			key_7_TouchArea = new short[] {429, 123, 30, 30};
			key_8_TouchArea = new short[] {473, 123, 30, 30};
			key_9_TouchArea = new short[] {517, 123, 30, 30};
			key_star_TouchArea = new short[] {429, 157, 30, 30};
			key_pound_TouchArea = new short[] {517, 157, 30, 30};
			
			key_SoftLeft_DrawArea = new short[] {95, 271, 70, 39};
			key_SoftRight_DrawArea = new short[] {0, 271, 71, 40};
			key_up_DrawArea = new short[] {61, 98, 44, 44};
			key_down_DrawArea = new short[] {61, 178, 44, 44};
			key_left_DrawArea = new short[] {22, 137, 44, 44};
			key_right_DrawArea = new short[] {99, 138, 44, 44};
			key_ok_DrawArea = new short[] {23, 196, 120, 62};
			key_0_DrawArea = new short[] {67, 156, 31, 31};
			key_1_DrawArea = new short[] {23, 54, 32, 32};
			key_2_DrawArea = new short[] {66, 54, 33, 32};
			key_3_DrawArea = new short[] {111, 54, 31, 32};
			key_4_DrawArea = new short[] {23, 88, 32, 31};
			key_5_DrawArea = new short[] {67, 88, 31, 31};
			key_6_DrawArea = new short[] {111, 88, 31, 31};
			key_7_DrawArea = new short[] {23, 122, 31, 31};
			key_8_DrawArea = new short[] {67, 123, 31, 30};
			key_9_DrawArea = new short[] {111, 122, 31, 31};
			key_star_DrawArea = new short[] {23, 156, 32, 32};
			key_pound_DrawArea = new short[] {111, 156, 32, 32};
			
			soundTotalTouchArea = new short[] {0, 32, 163, 35};
			soundMinX = 10;
			soundMaxX = 120;
			soundY = 38;
		}
		// The slider and speaker images are the same in both layouts.
		bar = Tools.getImageByPath("/virtualkey/bar.png");
		bar_on = Tools.getImageByPath("/virtualkey/baron.png");
		sound = Tools.getImageByPath("/virtualkey/soundoff.png");
		sound_on = Tools.getImageByPath("/virtualkey/soundon.png");

		// Created after the layout branch, because its size depends on it.
		fullScreenImg = Image.createImage(fullScreenWidth, fullScreenHeight);
		fullScreenG = fullScreenImg.getGraphics();
	}
	
	/**
	 * Expects the static layout to be loaded and SceneCanvas.self to be set. Drawing order
	 * matters: game image first, panels over its edges, then the sound widgets, then key
	 * highlights on top of the panels.
	 */
	public static void drawVKpad(Graphics g, Image gameScreenImg){
		// The game image is centred horizontally at the top; any part wider than the gap between
		// the panels is hidden by them.
		fullScreenG.drawImage(gameScreenImg, fullScreenWidth/2, 0, Graphics.HCENTER|Graphics.TOP);
		
		// The right panel is anchored by its right edge to the right border of the offscreen
		// image.
		fullScreenG.drawImage(keyleft, 0, 0, Graphics.LEFT|Graphics.TOP);
		fullScreenG.drawImage(keyright, fullScreenWidth, 0, Graphics.RIGHT|Graphics.TOP);
		
		// The icon reflects only whether the volume is zero or not.
		if (Config.musicVolumn > 0) {
			fullScreenG.drawImage(sound_on, 12, 10, Graphics.LEFT|Graphics.TOP);
		} else {
			fullScreenG.drawImage(sound, 12, 10, Graphics.LEFT|Graphics.TOP);
		}
		//音量小标尺位置
		short barX = (short) (soundMinX + (float) Config.musicVolumn * (soundMaxX - soundMinX) / maxVolume);
		// The slider x just computed inverts the touch mapping. With the normal layout and volume
		// 42, it is 10 + 42*70/100 = 39.4, truncated to 39.
		if (startAdjustSound) {
			fullScreenG.drawImage(bar_on, barX, soundY, Graphics.LEFT|Graphics.TOP);
		} else {
			fullScreenG.drawImage(bar, barX, soundY, Graphics.LEFT|Graphics.TOP);
		}
		
		//上
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 1)){
			// Codes 1, 6, 2 and 5 are the MIDP Canvas game-action values for up, down, left and
			// right. Each highlight copies the matching rectangle from keyleft_on to the same
			// place, so only that key appears lit.
			fullScreenG.drawRegion(keyleft_on, key_up_DrawArea[0], key_up_DrawArea[1], key_up_DrawArea[2], key_up_DrawArea[3],
					0, key_up_DrawArea[0], key_up_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		//下
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 6)){
			fullScreenG.drawRegion(keyleft_on, key_down_DrawArea[0], key_down_DrawArea[1], key_down_DrawArea[2], key_down_DrawArea[3],
					0, key_down_DrawArea[0], key_down_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		//左
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 2)){
			fullScreenG.drawRegion(keyleft_on, key_left_DrawArea[0], key_left_DrawArea[1], key_left_DrawArea[2], key_left_DrawArea[3],
					0, key_left_DrawArea[0], key_left_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		//右
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 5)){
			fullScreenG.drawRegion(keyleft_on, key_right_DrawArea[0], key_right_DrawArea[1], key_right_DrawArea[2], key_right_DrawArea[3],
					0, key_right_DrawArea[0], key_right_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		// Several keys can be highlighted in one frame, because each code in pressedKey is checked
		// separately.
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, Key.LEFT_SOFT)){
			fullScreenG.drawRegion(keyleft_on, key_SoftLeft_DrawArea[0], key_SoftLeft_DrawArea[1], key_SoftLeft_DrawArea[2], key_SoftLeft_DrawArea[3],
					0, key_SoftLeft_DrawArea[0], key_SoftLeft_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		// xoff is the x where the right panel starts on screen; right-panel highlight rectangles
		// are shifted by it to land over the drawn panel.
		int xoff = fullScreenWidth-keyleft_on.getWidth();
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, Key.RIGHT_SOFT)){
			fullScreenG.drawRegion(keyright_on, key_SoftRight_DrawArea[0], key_SoftRight_DrawArea[1], key_SoftRight_DrawArea[2], key_SoftRight_DrawArea[3],
					0, key_SoftRight_DrawArea[0] + xoff, key_SoftRight_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		//确定
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 8)){
			// Code 8 is the MIDP FIRE game action, used for the OK key.
			fullScreenG.drawRegion(keyright_on, key_ok_DrawArea[0], key_ok_DrawArea[1], key_ok_DrawArea[2], key_ok_DrawArea[3],
					0, key_ok_DrawArea[0] + xoff, key_ok_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		//数字键 '0'~'9'
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 48)){
			// The digit and symbol keys use their character codes, from '0' (48) through '9' (57),
			// plus '*' (42) and '#' (35).
			fullScreenG.drawRegion(keyright_on, key_0_DrawArea[0], key_0_DrawArea[1], key_0_DrawArea[2], key_0_DrawArea[3],
					0, key_0_DrawArea[0] + xoff, key_0_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 49)){
			fullScreenG.drawRegion(keyright_on, key_1_DrawArea[0], key_1_DrawArea[1], key_1_DrawArea[2], key_1_DrawArea[3],
					0, key_1_DrawArea[0] + xoff, key_1_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 50)){
			fullScreenG.drawRegion(keyright_on, key_2_DrawArea[0], key_2_DrawArea[1], key_2_DrawArea[2], key_2_DrawArea[3],
					0, key_2_DrawArea[0] + xoff, key_2_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 51)){
			fullScreenG.drawRegion(keyright_on, key_3_DrawArea[0], key_3_DrawArea[1], key_3_DrawArea[2], key_3_DrawArea[3],
					0, key_3_DrawArea[0] + xoff, key_3_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 52)){
			fullScreenG.drawRegion(keyright_on, key_4_DrawArea[0], key_4_DrawArea[1], key_4_DrawArea[2], key_4_DrawArea[3],
					0, key_4_DrawArea[0] + xoff, key_4_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 53)){
			fullScreenG.drawRegion(keyright_on, key_5_DrawArea[0], key_5_DrawArea[1], key_5_DrawArea[2], key_5_DrawArea[3],
					0, key_5_DrawArea[0] + xoff, key_5_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 54)){
			fullScreenG.drawRegion(keyright_on, key_6_DrawArea[0], key_6_DrawArea[1], key_6_DrawArea[2], key_6_DrawArea[3],
					0, key_6_DrawArea[0] + xoff, key_6_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 55)){
			fullScreenG.drawRegion(keyright_on, key_7_DrawArea[0], key_7_DrawArea[1], key_7_DrawArea[2], key_7_DrawArea[3],
					0, key_7_DrawArea[0] + xoff, key_7_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 56)){
			fullScreenG.drawRegion(keyright_on, key_8_DrawArea[0], key_8_DrawArea[1], key_8_DrawArea[2], key_8_DrawArea[3],
					0, key_8_DrawArea[0] + xoff, key_8_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 57)){
			fullScreenG.drawRegion(keyright_on, key_9_DrawArea[0], key_9_DrawArea[1], key_9_DrawArea[2], key_9_DrawArea[3],
					0, key_9_DrawArea[0] + xoff, key_9_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		//'*'
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 42)){
			fullScreenG.drawRegion(keyright_on, key_star_DrawArea[0], key_star_DrawArea[1], key_star_DrawArea[2], key_star_DrawArea[3],
					0, key_star_DrawArea[0] + xoff, key_star_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		//'#'
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 35)){
			fullScreenG.drawRegion(keyright_on, key_pound_DrawArea[0], key_pound_DrawArea[1], key_pound_DrawArea[2], key_pound_DrawArea[3],
					0, key_pound_DrawArea[0] + xoff, key_pound_DrawArea[1], Graphics.LEFT|Graphics.TOP);
		}
		
		// Anchor 0 is treated by MIDP as TOP|LEFT, so the buffer is drawn at the target's origin
		// at 1:1 scale.
		g.drawImage(fullScreenImg, 0, 0, 0);
	}

	/**
	 * Runs every test independently, with no early return. A touch inside the volume strip still
	 * goes on to the key tests, and a point inside overlapping areas fires every key it hits.
	 */
	public static void pointerPressed(int x, int y) {
		// A zero-size box lets the rectangle-overlap helper serve as a point-in-rectangle test.
		short[] pointerTouchArea = new short[] { (short) x, (short) y, 0, 0 };
		//拖动音量按钮
		if (Tools.checkBoxInter(soundTotalTouchArea, pointerTouchArea)) {
			// Marks the drag as active so drawVKpad uses bar_on until release.
			startAdjustSound = true;
			// The touch x is shifted left by 18 and then clamped to the slider range, so touches
			// near either end give exactly 0 or maxVolume.
			short targetX = (short) (x - 18);
			if (targetX < soundMinX) {
				targetX = soundMinX;
			}
			
			if (targetX > soundMaxX) {
				targetX = soundMaxX;
			}
			// Linear map from slider position to volume. Normal layout, x = 58: targetX = 40, so
			// the volume is (40-10)*100/70 = 42.86, truncated to 42.
			Config.musicVolumn = (byte) ((float) (targetX - soundMinX) * maxVolume / (soundMaxX - soundMinX));
			// Applies the new Config.musicVolumn straight away, on every touch or drag step inside
			// the volume area.
			Main.self.updateMusicVolume();
		}
		
		// The soft keys send the Key constants, the same codes drawVKpad looks for in pressedKey.
		if(Tools.checkBoxInter(key_SoftLeft_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(Key.LEFT_SOFT);
		}
		
		if(Tools.checkBoxInter(key_SoftRight_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(Key.RIGHT_SOFT);
		}
		
		if(Tools.checkBoxInter(key_up_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(1);
		}
		
		if(Tools.checkBoxInter(key_down_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(6);
		}
		
		if(Tools.checkBoxInter(key_left_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(2);
		}
		
		if(Tools.checkBoxInter(key_right_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(5);
		}
		
		if(Tools.checkBoxInter(key_ok_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(8);
		}

		// The codes sent match those that drawVKpad tests for highlighting.
		if(Tools.checkBoxInter(key_0_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(48);
		}
		if(Tools.checkBoxInter(key_1_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(49);
		}
		if(Tools.checkBoxInter(key_2_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(50);
		}
		if(Tools.checkBoxInter(key_3_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(51);
		}
		if(Tools.checkBoxInter(key_4_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(52);
		}
		if(Tools.checkBoxInter(key_5_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(53);
		}
		if(Tools.checkBoxInter(key_6_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(54);
		}
		if(Tools.checkBoxInter(key_7_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(55);
		}
		if(Tools.checkBoxInter(key_8_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(56);
		}
		if(Tools.checkBoxInter(key_9_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(57);
		}
		if(Tools.checkBoxInter(key_star_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(42);
		}
		if(Tools.checkBoxInter(key_pound_TouchArea, pointerTouchArea)){
			SceneCanvas.self.keyPressedEx(35);
		}
	}

	/**
	 * Only the four direction keys and the volume slider react to dragging; the soft keys, OK,
	 * digits and symbols need a fresh touch.
	 */
	public static void pointerDragged(int x, int y) {
		short[] pointerTouchArea = new short[] { (short) x, (short) y, 0, 0 };
		// A direction is re-sent only when it differs from lastKeyAction. This class only resets
		// lastKeyAction to 0, so the repeat check depends on what keyPressedEx records there.
		if(Tools.checkBoxInter(key_up_TouchArea, pointerTouchArea)){
			if (lastKeyAction != 1)
				SceneCanvas.self.keyPressedEx(1);
		}
		
		if(Tools.checkBoxInter(key_down_TouchArea, pointerTouchArea)){
			if (lastKeyAction != 6)
				SceneCanvas.self.keyPressedEx(6);
		}
		
		if(Tools.checkBoxInter(key_left_TouchArea, pointerTouchArea)){
			if (lastKeyAction != 2)
				SceneCanvas.self.keyPressedEx(2);
		}
		
		if(Tools.checkBoxInter(key_right_TouchArea, pointerTouchArea)){
			if (lastKeyAction != 5)
				SceneCanvas.self.keyPressedEx(5);
		}
		
		// Same clamp and mapping as in pointerPressed, so the volume follows the finger while it
		// stays inside the volume strip.
		if(Tools.checkBoxInter(soundTotalTouchArea, pointerTouchArea)){
			startAdjustSound = true;
			short targetX = (short) (x - 18);
			if (targetX < soundMinX) {
				targetX = soundMinX;
			}
			if (targetX > soundMaxX) {
				targetX = soundMaxX;
			}
			Config.musicVolumn = (byte) ((float) (targetX - soundMinX) * maxVolume / (soundMaxX - soundMinX));
			Main.self.updateMusicVolume();
		}
	}

	/**
	 * The release position is ignored; any release ends every press at once.
	 */
	public static void pointerReleased(int x, int y) {
		short[] pointerTouchArea = new short[] { (short) x, (short) y, 0, 0 };
		// Turns the slider highlight off on the next draw.
		startAdjustSound = false;
		// Clearing the list removes every key highlight together, not only the key under the
		// pointer.
		SceneCanvas.self.pressedKey = null;
		// Resetting to 0 lets the next drag into the same direction fire again.
		lastKeyAction = 0;
	}
}
