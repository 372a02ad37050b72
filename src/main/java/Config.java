public final class Config {
	// 是否允许播放音乐
	public static boolean allowMusic;
	public static boolean alowDebug; // 测试用的
	public static boolean debug;
	// 游戏配置
	public static boolean playMusic;
	public static byte musicVolumn = 80;
	public static short[] screenSize;
	// 是否注销音乐按键
	public static boolean notUseMusicClose;
	
	public static String model;
	public static String modelNo;
	// 配置
	public static String[] rmsName;
	public static byte rmsCount;
	public static String[] crack; // 检测破解
	// 缓存配置
	public static boolean cacheTxt; // 是否缓存文本文件
	public static byte cacheTxtGroup;// 缓存文本文件的字符串列表中字符串数量
	public static boolean cacheMap;// 是否缓存地图
	public static byte cacheMapGroup; // 缓存地图所用字符串组中元素数量
	public static boolean cacheAv; // 是否缓存动画
	public static byte cacheAvGroup;// 缓存动画的字符串列表中字符串数量
	public static boolean cacheMusic; // 是否缓存音乐
	public static byte cacheMusicGroup;// 缓存音乐的字符串列表中字符串数量

	public static boolean needCopyRight; // 是否进行版权检测
	public static boolean useImgColorTable;
	
	public static boolean useStart;//是否使用开场动画
	public static boolean useEnemyFlash;//是否使用敌人闪烁指示
	public static boolean unloadBeforeBattle;//进入战斗前是否清图
	public static boolean moreSleep;
	/**
	 * Starts at 3, but readPhoneConfig overwrites it with whatever getByteProperty returns for
	 * pansShowType.
	 */
	public static byte pansShowType = 3;
	public static String[] logos;//贴图logo 名
	public static short[] logoTime;//贴图logo 时间
	public static int[] logoBgColor;//logo帧的背景色
	public static boolean freeScroll = false;
	public static byte freeScrollSpeed = 8;
	/**
	 * Starts true and is only cleared, by readPhoneConfig, when any of the four cache flags is
	 * set; nothing shown sets it back.
	 */
	public static boolean isClearPool = true;
	public static boolean allowUseFrameSkip = false;
	
	public static boolean useGlassMirror = true;
	public static boolean useWaterMirror = true;
	public static boolean useAlphaMirror = true;
	public static boolean useNetUpdateSms = true;
	public static boolean useMoonicNetPay = false;
	public static byte cutMapImg;
	public static byte cutAvImg;
	public static byte cutImg;

	/**
	 * Each assigned field takes whatever the Tools getter returns for its key. A key that is
	 * absent therefore overwrites an initializer, except where a fallback follows below.
	 */
	public static void readPhoneConfig() {
		String configText = Tools.readUTFFile("/bin/config.txt", false);
		
		cutMapImg = Tools.getByteProperty(configText,"cutMapImg");
		cutAvImg  = Tools.getByteProperty(configText,"cutAvImg");
		cutImg    = Tools.getByteProperty(configText,"cutImg"); 
		allowMusic = Tools.getBooleanProperty(configText, "allowMusic");
		playMusic   = Tools.getBooleanProperty(configText,"playMusic");
		notUseMusicClose = Tools.getBooleanProperty(configText,"notUseMusicClose");
		alowDebug = Tools.getBooleanProperty(configText, "alowDebug");
		debug =  Tools.getBooleanProperty(configText, "debug");
		
		model = Tools.getStrProperty(configText, "model");
		allowUseFrameSkip = Tools.getBooleanProperty(configText, "allowUseFrameSkip");
		useGlassMirror = Tools.getBooleanProperty(configText, "useGlassMirror");
		useWaterMirror = Tools.getBooleanProperty(configText, "useWaterMirror");
		useAlphaMirror = Tools.getBooleanProperty(configText, "useAlphaMirror");
		
		// A missing model becomes a single space, so later readers always get a non-null string.
		if (model == null) {
			model = " ";
		}
		
		modelNo = Tools.getStrProperty(configText, "modelNo");
		screenSize = Tools.getShortArrProperty(configText, "screenSize");
		rmsCount = Tools.getByteProperty(configText, "rmsCount");
		rmsName   = Tools.getStrArrProperty(configText, "rmsName");
		
		// A zero rmsCount, whether missing or written as 0, falls back to 3.
		if (rmsCount == 0) {
			rmsCount = 3;
		}
		
		crack = Tools.getStrArrProperty(configText, "crack");
		
		// 不允许音乐则不播放音乐
		if (allowMusic) {
			// This overwrites the playMusic value read above, so playMusic always ends equal to
			// allowMusic.
			playMusic = true;
		} else {
			playMusic = false;
		}
		
		// 缓存配置
		cacheTxt = Tools.getBooleanProperty(configText, "cacheTxt");// 是否缓存文本文件
		cacheTxtGroup = Tools.getByteProperty(configText, "cacheTxtGroup");// 缓存文本文件的字符串列表中字符串数量
		cacheMap = Tools.getBooleanProperty(configText, "cacheMap");// 是否缓存地图
		cacheMapGroup = Tools.getByteProperty(configText, "cacheMapGroup");// 缓存地图所用字符串组中元素数量
		cacheAv = Tools.getBooleanProperty(configText, "cacheAv");// 是否缓存动画
		cacheAvGroup = Tools.getByteProperty(configText, "cacheAvGroup");// 缓存动画的字符串列表中字符串数量
		cacheMusic = Tools.getBooleanProperty(configText, "cacheMusic");// 是否缓存音乐
		cacheMusicGroup = Tools.getByteProperty(configText, "cacheMusicGroup");// 缓存音乐的字符串列表中字符串数量
		needCopyRight = Tools.getBooleanProperty(configText, "needCopyRight");// 是否进行版权检测
		useImgColorTable = Tools.getBooleanProperty(configText,
				"useImgColorTable");
		
		if (cacheTxt || cacheMap || cacheAv || cacheMusic) {
			isClearPool = false;
		}
		
		useStart = Tools.getBooleanProperty(configText, "useStart");//是否使用开场动画
		useEnemyFlash = Tools.getBooleanProperty(configText, "useEnemyFlash"); //是否使用敌人闪烁指示
		unloadBeforeBattle = Tools.getBooleanProperty(configText, "unloadBeforeBattle");//进入战斗前是否清图
		moreSleep = Tools.getBooleanProperty(configText, "moreSleep");
		pansShowType = Tools.getByteProperty(configText, "pansShowType");
		
		logos = Tools.getStrArrProperty(configText, "logo");//贴图logo 名
		logoTime = Tools.getShortArrProperty(configText, "logoTime");//贴图logo 时间
		logoBgColor = Tools.getIntArrProperty(configText, "logoBgColor");//logo帧的背景色
		
		//自定义按键
		String keysetFile = Tools.readUTFFile("/bin/key.bin");
		short [] keycode;
		
		keycode = Tools.getShortArrProperty(keysetFile, "u");
				
		if(keycode != null){
			Key.KEY_UP = keycode;
		}
		
		keycode = Tools.getShortArrProperty(keysetFile, "d");
		
		if(keycode != null){
			Key.KEY_DOWN = keycode;
		}
		
		keycode = Tools.getShortArrProperty(keysetFile, "l");
		
		if(keycode != null){
			Key.KEY_LEFT = keycode;
		}
		
		keycode = Tools.getShortArrProperty(keysetFile, "r");
		
		if(keycode != null){
			Key.KEY_RIGHT = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "ok");
		
		if(keycode != null){
			Key.KEY_FIRE = keycode;
		}
		
		keycode = Tools.getShortArrProperty(keysetFile, "sl");
		
		if(keycode != null){
			Key.KEY_LEFT_SOFT = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "sr");
		
		if(keycode != null){
			Key.KEY_RIGHT_SOFT = keycode;
		}
		
		// Rows between the number: and end markers map by position, so row i sets slot i of
		// Key.KEY_NUMS. A null row leaves its slot unchanged.
		short [][] keyNum = Tools.getShortLineArrEx2(keysetFile,"number:","end","=");
		for(int i=0;keyNum != null && i < keyNum.length;i++){
			if(keyNum[i] != null){
				Key.KEY_NUMS[i] = keyNum[i];
			}
		}
		keycode = Tools.getShortArrProperty(keysetFile, "star");
		
		if(keycode != null){
			Key.KEY_STAR = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "pound");
		
		if(keycode != null){
			Key.KEY_POUND = keycode;
		}
		
	}

}
