/*
 * Translates device key codes into MIDP game actions or key constants, keeping one code array per
 * action so a handset with extra codes can be supported by adding entries; the soft keys map to
 * the custom values LEFT_SOFT and RIGHT_SOFT.
 */
import javax.microedition.lcdui.Canvas;

public final class Key {
	/*
	 * 按键
	 */
	public static short[] KEY_UP = new short[]{-1};
	public static short[] KEY_DOWN = new short[]{-2};
	public static short[] KEY_LEFT = new short[]{-3};
	public static short[] KEY_RIGHT = new short[]{-4};
	public static short[] KEY_FIRE = new short[]{-5};
	/**
	 * ***********选择键****************
	 */
	public static short[] KEY_LEFT_SOFT = new short[]{-6};
	public static short[] KEY_RIGHT_SOFT = new short[]{-7};

	/**
	 * Row i holds the codes for digit i; 48 to 57 are the character codes of '0' to '9'.
	 */
	public static short[][] KEY_NUMS = new short[][]{{48},{49},{50},{51},{52},{53},{54},{55},{56},{57}};

	/*
	 * 扩展按键
	 */
	public static short[] KEY_STAR = new short[]{42};
	public static short[] KEY_POUND = new short[]{35};
	
	
	/**
	 * 998 and 999 lie outside the Canvas game-action and key-code values, so soft keys cannot be
	 * mistaken for them.
	 */
	public static short LEFT_SOFT = 998;
	public static short RIGHT_SOFT = 999;
	
	

	/**
	 * Arrays are searched in the order shown and the first match wins, so a code listed under two
	 * actions returns the earlier one; -5, for example, returns Canvas.FIRE. Unmatched codes
	 * return 0.
	 */
	public static int getGameKey(int keyCode) {
		for (int i = 0; i < KEY_FIRE.length; i++) {
			if (keyCode == KEY_FIRE[i]) {
				return Canvas.FIRE;
			}
		}
		for (int i = 0; i < KEY_UP.length; i++) {
			if (keyCode == KEY_UP[i]) {
				return Canvas.UP;
			}
		}
		for (int i = 0; i < KEY_DOWN.length; i++) {
			if (keyCode == KEY_DOWN[i]) {
				return Canvas.DOWN;
			}
		}
		for (int i = 0; i < KEY_LEFT.length; i++) {
			if (keyCode == KEY_LEFT[i]) {
				return Canvas.LEFT;
			}
		}
		for (int i = 0; i < KEY_RIGHT.length; i++) {
			if (keyCode == KEY_RIGHT[i]) {
				return Canvas.RIGHT;
			}
		}
		for (int i = 0; i < KEY_LEFT_SOFT.length; i++) {
			if (keyCode == KEY_LEFT_SOFT[i]) {
				return LEFT_SOFT;
			}
		}
		for (int i = 0; i < KEY_RIGHT_SOFT.length; i++) {
			if (keyCode == KEY_RIGHT_SOFT[i]) {
				return RIGHT_SOFT;
			}
		}

		for (int i = 0; i < KEY_STAR.length; i++) {
			if (keyCode == KEY_STAR[i]) {
				return Canvas.KEY_STAR;
			}
		}

		for (int i = 0; i < KEY_POUND.length; i++) {
			if (keyCode == KEY_POUND[i]) {
				return Canvas.KEY_POUND;
			}
		}

		for (int i = 0; i < KEY_NUMS.length; i++) {
			for (int j = 0; j < KEY_NUMS[i].length; j++) {
				if (KEY_NUMS[i][j] == keyCode){
					if(i == 0){
						return Canvas.KEY_NUM0;
					}else if(i == 1){
						return Canvas.KEY_NUM1;
					}else if(i == 2){
						return Canvas.KEY_NUM2;
					}else if(i == 3){
						return Canvas.KEY_NUM3;
					}else if(i == 4){
						return Canvas.KEY_NUM4;
					}else if(i == 5){
						return Canvas.KEY_NUM5;
					}else if(i == 6){
						return Canvas.KEY_NUM6;
					}else if(i == 7){
						return Canvas.KEY_NUM7;
					}else if(i == 8){
						return Canvas.KEY_NUM8;
					}else if (i == 9){
						return Canvas.KEY_NUM9;
					}
				}

			}
		}
		return 0;
	}




}
