/*
 * Runs the in-game system menu. A bottom strip of eight icons leads to the status, skill,
 * equipment, goods, artifact, task and setup screens, and this one class draws and edits all of
 * them. Control starts in chooseMenu, which maps selectedMenu to the static opState. It then runs
 * init, which loads images through loadCommonData, builds the ScrollPan lists that state needs,
 * sets viewTag and finally marks the panel ready; each frame, paint dispatches on opState and
 * viewTag to the matching draw method. Much of the state is static and shared with outside
 * callers, notably roles, roleIndex, listPan, operateItemArr, scrollNoteText and the info-scroll
 * offsets. Equipment actions move Equip objects between a role's equip array and
 * GameData.realEquipInBag, then call GameData.updateRoleData and rebuild the affected panes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MENU_* values index the icon strip through selectedMenu, OP_* values are stored in opState to
 * pick the active screen, and view_* values are stored in viewTag to pick a sub-view. The sets
 * overlap numerically (OP_Goods and MENU_Other are both 5), but each set is compared only against
 * its own field.
 */
public final class SystemPan {
	// 菜单一级界面:0-7
	private final static byte MENU_STATUS = 0;
	
	// 菜单一级界面的状态
	final static byte OP_CHOOSEMENU = 1;
	
	// 状态界面
	final static byte OP_STATUS_VIEW = 2;
	
	/**
	 * chooseMenu has no branch for strip index 5, so choosing that icon leaves opState at
	 * OP_CHOOSEMENU and only re-runs init.
	 */
	final static byte MENU_Other = 5; 
	
	/**
	 * paint draws this state with drawOther, while init has no branch for it; its pane comes from
	 * initOtherPan instead.
	 */
	final static byte OP_OTHER = 10; 
	
	// 技能菜单界面
	private final static byte MENU_SKILL = 1;
		
	// 技能操作:选择、技能说明 
	final static byte OP_SKILL_CHOOSESKILL = 3;
	
	// 任务
	private static final byte MENU_TASK = 6;
	/**
	 * Has the same value 7 as MENU_SETUP, but the two are compared against different fields, so
	 * they never clash.
	 */
	final static byte OP_TASK_VIEW = 7;
	
	//equipment
	private final static byte MENU_EQUIP = 2;
	final static  byte OP_EQUIP_CHOOSEEQUIP = 4;
	
	//backpack
	final static byte OP_Goods = 5;
	/**
	 * Strip slot 3 maps to OP_Goods in chooseMenu.
	 */
	private final static byte MENU_ITEM=3;
	private static final byte MENU_Artifacts = 4;
	/**
	 * Entering this state is gated in chooseMenu on GameData.openViews containing 4.
	 */
	final static byte OP_Artifacts = 6;
	
	//system
	private final static byte MENU_SETUP = 7;
	final static byte OP_SETUP_CHOOSE = 8;
	
	private static final byte WEAPONS = 0;
	private static final byte COAT = 1;
	
	// 头盔,冠
	private final static  byte CORONAL = 2;
	
	// 鞋子
	private final static  byte SHOES = 3;
	
	// 项链
	private final static  byte  NECKLACE= 4;
	
	// 戒指
	private final static   byte RING= 5;
	
	// 护腕
	private final static   byte BANGLE= 6;
	
	// 裤子,裙
	private final static   byte TROUSER= 7;
	
	/**
	 * Both icon strips are cut into this many frames: menuImg is split horizontally into equal
	 * columns and menuSelectImg vertically into equal rows.
	 */
	private static final byte totalMenuN = 8;
	
	/**
	 * Number of icons that fit across the screen. drawMenu recomputes it every frame and caps it
	 * at totalMenuN.
	 */
	private byte drawMenuCount;
	/**
	 * One body animation per entry of roles, in the same order, created once in loadCommonData. An
	 * entry stays null when the role id is not in GameData's role table.
	 */
	private Animate[] roleBodyAnis;
	/**
	 * Lazily loaded UI images. Most are fetched from Pool only while their owning opState is
	 * active.
	 */
	private Image lv, jineng, propertyEtc, nameImg, prBg1, prBg2, xj,holdPerson, artifactsLevel, money;
	private Image biankuang04,renwuyingzi,taskimg1,taskimg2,arrow03;
	private Image menuImg, menuSelectImg, menuWords, artifactsImg;
	/**
	 * Cell sizes of sheet images: wenzi03 is split into six equal rows (one per attribute in
	 * drawAbilityChange), and zi.png into two columns by four rows.
	 */
	private int propertyEtcW, propertyEtcH,shuxingW,shuxingH;
	private Image hpframe, hpmpexp,headBgImg, nameBgImg;
	/**
	 * Pixel distance the highlight image has risen above the selected icon. nextChoice and
	 * prevChoice reset it to 0, and drawMenu grows it each frame.
	 */
	private short menuSelectMoving;
	/**
	 * Index into the icon strip, wrapping in the range 0..totalMenuN-1.
	 */
	byte selectedMenu ;
	private Image wenzi06, wenzi08,sysHead;
	
	/**
	 * Category tab animation; its action number is set to goodsTypeChooseIndex when drawn.
	 */
	private Animate goodsMenuAni;// 道具快捷选择动画

	static Image menubg04, menubg05,menubg06;
	
	/**
	 * Height of the scrollable info content measured on the previous frame by Skill.drawSkInfo or
	 * Task.drawTaskInfo.
	 */
	static int maxInfoH;
	/**
	 * Visible height of the info area, set by the skill-note and task-detail views before drawing.
	 */
	static int curInfoViewH;
	/**
	 * Vertical scroll offset of the info area. upDownOfInfoPos keeps it between -(maxInfoH -
	 * curInfoViewH) and 0.
	 */
	static int offInfoY;
	
	/**
	 * Records that the one-time 3 pixel overshoot of the rising highlight has been applied for the
	 * current selection.
	 */
	private boolean isdown = false;
	
	//玩家选择道具类型
	final static byte goods_Type_Item = 0;
	/**
	 * Category numbers match goodsTypeChooseIndex: 0 items, 1 equipment, 2 materials, 3 special.
	 */
	final static byte goods_Type_Equip=1;
	final static byte goods_Type_Stuff=2;
	final static byte goods_Type_special=3;
	
     /**
      * Shared decoration images. Each is fetched on the first call of the method that uses it.
      */
     static Image biankuang,biankuang1,arrow06,bg1,bg2,bg3,longtu;
	
	/**
	 * viewTag values used by the skill screen.
	 */
	static final byte view_skill_choose = 1;
	static final byte view_skillNote = 2;
	
	/**
	 * viewTag values used by the equipment screen; view_equip_replacePan is the state where focus
	 * sits in the bag pane.
	 */
	static final byte view_equip = 3;
	static final byte view_equip_note =4; 
	static final byte view_equip_replacePan = 5; 
	static final byte view_equip_replace_note = 6;
	/**
	 * viewTag values used by the artifact screen; these are numbered after the task and setup
	 * ranges.
	 */
	static final byte view_artifacts_list = 22;
	static final byte view_artifacts_put_on = 23;
	/**
	 * viewTag values used by the goods screen; the two choose_role views are drawn by
	 * drawGoodsChooseRole instead of drawGoods.
	 */
	static final byte view_goods_type_choose = 7;
	static final byte view_goods_equip = 8;
	static final byte view_goods_item = 9;
	static final byte view_goods_stuff = 10;
	static final byte view_goods_special = 11;
	static final byte view_goods_choose_role_equip = 12;
	static final byte view_goods_choose_role_item = 13;
	static final byte view_taskView = 14;
	static final byte view_taskConfirm = 15;
	static final byte view_setup_normal = 16;
	static final byte view_game_set = 17;
	static final byte view_setup_helpItem = 18;
	static final byte view_setup_save = 19;
	static final byte view_setup_load = 20;
	static final byte view_setup_help = 21;
	
	/**
	 * Fill colour of the rounded hint strip along the bottom of most screens.
	 */
	static final int noteColor = 0xDBA331;

	/**
	 * Active screen; static so input handlers outside this class can read and set it.
	 */
	static byte opState;
	/**
	 * Sub-view inside the active screen; init sets it to the entry view of each state.
	 */
	static byte viewTag;
	/**
	 * paint draws nothing unless visible is true and init has finished (ready).
	 */
	boolean visible;
	/**
	 * Cleared at the start of init and set again only when loading completes without an exception.
	 */
	private boolean ready;
	
	/**
	 * Single selection list shared by the setup menu and the help topic list; initSelecteList
	 * refills it.
	 */
	static ScrollPan listPan;
	/**
	 * Bag panes indexed by equipment slot 0..7, allocated on demand by initBagEquipPan.
	 */
	ScrollPan[] bagEquipPans;
	/**
	 * Goods-screen panes, all rebuilt together by init for OP_Goods.
	 */
	ScrollPan itemPans,goodsEquipPans, matPans, artifactsPans;//itemPans-道具, goodsEquipPans-装备, matPans-材料, 
	ScrollPan specialPans;//特殊
	ScrollPan skillPan;
	ScrollPan otherPan;
	ScrollPan taskPan;
	
	/**
	 * Party members shown by every screen; roleIndex, targetRoleIndex and
	 * putOnArtifactsChooseRoleIndex index into it.
	 */
	static MySprite[] roles;
	/**
	 * changeRole moves this index with wraparound.
	 */
	static byte roleIndex;//当前显示的人物索引
	/**
	 * Equipment slot index (0..7) whose bag pane and worn item are being edited; initCurEquipPan
	 * derives it from curEquipPosIndex.
	 */
	byte equipIndex;// 当前装备栏索引
	/**
	 * Highlighted row of operateItemArr. drawAbilityChange reads its label to decide which stat
	 * preview to show.
	 */
	static byte operateChoosedIndex;// 操作列表的当前索引
	/**
	 * Position in targetRoleIndex of the role currently previewed while choosing who receives an
	 * item or equipment.
	 */
	static byte useItemChooseRoleIndex;// 使用道具时选择的人物索引
	/**
	 * Selected cell shared by all goods panes. Each init*Pan clamps it to that pane's size before
	 * using it as selectedIndex.
	 */
	static short goodsIndex;// 当前道具索引
	/**
	 * Zero-based task category; initTaskPan matches it against Task.type as taskTypeIndex + 1.
	 */
	static byte taskTypeIndex;// 当前所选任务类型索引
	/**
	 * Roles chosen as targets of an item or equipment. Element 0 is the equipment target, and
	 * returnGoodsState saves it before clearing the array.
	 */
	byte[] targetRoleIndex;// 选中人物索引列表
	/**
	 * Row of curEquipDrawPos under the selection frame, not the slot number itself.
	 */
	byte curEquipPosIndex;// 当前装备位置
	/**
	 * Role whose artifacts are shown in view_artifacts_put_on.
	 */
	static byte putOnArtifactsChooseRoleIndex;//当前选择人装神器
	
	/**
	 * Goods category index 0..3, used both to pick the pane and as the tab animation action.
	 */
	byte goodsTypeChooseIndex;// 当前选中的类别索引--道具 装备 材料 特殊
	/**
	 * Save-slot index passed to GameData.drawRmsRecord.
	 */
	byte saveIndex;// 存储索引
	/**
	 * Set by returnGoodsState from targetRoleIndex[0] just before that array is cleared.
	 */
	static byte lastUseObjectIndex;// 上次使用道具的对象索引
	/**
	 * Tasks of the current category whose state is 1 or 2, in the order taskPan lists them.
	 */
	Task[] curShowTasks;// 当前显示的任务
	/**
	 * Setup labels built in init; their count is 4 or 5 depending on Config.allowMusic.
	 */
	String[] setupMenu;
	/**
	 * Each row is {equipment slot, x offset, y offset} relative to the top-left of the silhouette
	 * image. The row order is the order the selection frame walks. Slots 0..7 each appear once, so
	 * row 0 shows slot 4 at (-12, 35) and row 7 shows slot 0 at (60, 62).
	 */
	short[][] curEquipDrawPos = { { 4, -12, 35 }, { 5, -12, 78 },
			{ 2, 11, 11 }, { 1, 12, 34 }, { 7, 11, 57 }, { 3, 16, 84 },
			{ 6, 34, 56 }, { 0, 60, 62 }, };
	/**
	 * Category captions in the same order as the goods_Type_* numbers.
	 */
	String[] goodsTopList = { "道具", "装备", "材料", "特殊" };
	
	/**
	 * One-shot flag: replaceEquipOfSms and replaceGoodsEquip clear haveCondition on the chosen bag
	 * item when it is set, then reset it to false.
	 */
	boolean cancelCondition;
	
	/**
	 * Cached hint text for the six-argument drawScrollNote. It is built from the first note passed
	 * in and reused until set to null, which init and changeRole do.
	 */
	static ColorfulText scrollNoteText;
	/**
	 * Lazily built text blocks; each is filled once when null and reused until set back to null.
	 */
	ColorfulText suitEquipNoteText, noteText, artifactNote1,
			helpText;
	/**
	 * Labels of the pop-up operation list; while non-null the equipment and goods screens draw the
	 * pop-up on top.
	 */
	static String[] operateItemArr;// 操作项
	/**
	 * Help topic titles, paired by index with allHelpArr; both are filled once by readHelpData.
	 */
	private String[] helpMenu;//游戏帮助的选择项
	private String[] allHelpArr;//所有的游戏帮助内容
	
	/**
	 * Images of the artifacts worn by putOnArtifactsChooseRoleIndex, aligned with
	 * rolePutOnArtifactsNum. An entry stays null if its number is not found in GameData.artifacts.
	 */
	Image[] rolePutOnArtifactsImg;
	byte[] rolePutOnArtifactsNum;
	
	/**
	 * Index of the leftmost icon drawn. drawMenu shifts it so selectedMenu stays inside the
	 * visible window.
	 */
	private byte firstMenu = 0;
	
	/**
	 * noteH is the hint strip height: two text rows plus 6. paint overwrites it to one row plus 10
	 * on screens narrower than 240 pixels, and the wider branches do not restore it.
	 */
	int baseX=0, noteH=2 * Tools.FONT_ROW_SPACE + 6;
	/**
	 * Top margin chosen by paint from the screen size: 10, or 8 on screens narrower than 240.
	 */
	private int baseY=0;
	
	/**
	 * Starts on the icon strip; ready stays false until init completes.
	 */
	public SystemPan() {
		opState = OP_CHOOSEMENU;
		ready = false;
	}


	/**
	 * Loads the images the current opState needs. Each opState group checks its own fields and the
	 * role body animations are built only once, so calling this again for the same state reuses
	 * them, except that hpframe, nameBgImg, hpmpexp and lv are fetched from Pool again on every
	 * call in that branch. It must run after opState is set and, for equipment and goods, after
	 * roles is filled.
	 */
	private void loadCommonData() {
		//数字CG
		MyTools.loadNumberImg(1 );
		// Number strips 1 to 6 are loaded on every call; all numeric drawing in this class reads
		// them through the MyTools num fields.
		MyTools.loadNumberImg(2 );
		MyTools.loadNumberImg(3);
		MyTools.loadNumberImg(4);
		MyTools.loadNumberImg(5 );
		MyTools.loadNumberImg(6);
		
		//主菜单图片
		if(opState == OP_CHOOSEMENU){
			// The menu icon strips and arrow are fetched only on the first visit to the strip.
			if (menuImg == null) {
				menuImg = Pool .getImageFromPool("/sys/menuicon01.png", 0);
				menuSelectImg = Pool.getImageFromPool( "/sys/menuicon02.png", 0);
				arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
			}
		}
		
		//状态
		//技能
		//装备
		//道具
		//神器
		if(opState==OP_STATUS_VIEW||opState==OP_SKILL_CHOOSESKILL||opState==OP_EQUIP_CHOOSEEQUIP||opState==OP_Goods||opState==OP_Artifacts){
			// zi.png holds the eight status captions as a 2-column by 4-row sheet; the prbg images
			// are the two backgrounds used by the status grid.
			if(opState==OP_STATUS_VIEW&&menuWords==null){
			menuWords=Pool.getImageFromPool("/sys/zi.png", 0);
			// Cell size of the caption sheet: half the width and a quarter of the height.
			shuxingW=menuWords.getWidth()/2;
			shuxingH=menuWords.getHeight()/4;
			
			prBg1 = Pool.getImageFromPool("/sys/prbg1.png", 0);
			prBg2 = Pool.getImageFromPool("/sys/prbg2.png", 0);
			}
			if(opState==OP_SKILL_CHOOSESKILL&&jineng==null)
				jineng=Pool.getImageFromPool( "/sys/jinengdian.png", 0);
			// Head-area images used by drawHeadEtc for the status, skill and artifact put-on
			// screens.
			hpframe = Pool.getImageFromPool( "/sys/hpframe.png", 0);
			nameBgImg = Pool.getImageFromPool("/sys/dabishua.png", 0);
			hpmpexp = Pool.getImageFromPool( "/sys/hpmpexp.png", 0);
			lv = Pool.getImageFromPool("/sys/lv.png", 0);
		}
		
		//提示文字
		if(opState==OP_STATUS_VIEW||opState==OP_SKILL_CHOOSESKILL||opState==OP_EQUIP_CHOOSEEQUIP ||opState==OP_Goods||opState==OP_Artifacts)
		{
			// The six-row attribute label sheet and the switch arrows are loaded once and then
			// kept across states.
			if (propertyEtc == null) {
				xj=Pool.getImageFromPool("/sys/arrow07.png", 0);
				propertyEtc=Pool.getImageFromPool("/sys/wenzi03.png", 0);
				propertyEtcW = propertyEtc.getWidth();
				// Six rows, one per stat in drawAbilityChange; row i is drawn beside stat i.
				propertyEtcH = propertyEtc.getHeight() / 6;
			}
		}
		//神器
		if(opState == OP_Artifacts)
		{
			// Level and holder captions for the owned-artifact info row.
			if(artifactsLevel==null)
			{
				artifactsLevel= Pool.getImageFromPool("/sys/wenzi11.png", 0);
			}
			if(holdPerson==null)
				holdPerson= Pool.getImageFromPool("/sys/wenzi10.png", 0);
		}
		//道具
		if(opState == OP_Goods)
		{
			// Two-row caption sheet used at the bottom of the goods screen: row 0 labels the
			// capacity count and row 1 the money.
			if (money == null) {
				money = Pool.getImageFromPool("/sys/wenzi12.png", 0);
			}
			// Category tab animation, read from the .av file with its picture folder.
			if(goodsMenuAni==null){
				goodsMenuAni=new Animate();
				goodsMenuAni.readFile("/sys/goodsmenu.av", "/sys/pics", 0);
			}
			
		}
		//系统
		if (opState == OP_SETUP_CHOOSE)
		{

			if (wenzi06 == null) {
				wenzi06=Pool.getImageFromPool("/sys/wenzi06.png", 0);
			}
			if (wenzi08 == null) {
				wenzi08=Pool.getImageFromPool("/sys/wenzi08.png", 0);
			}
		}
		//任务
		if (taskimg1 == null && taskimg2 == null&&opState == OP_TASK_VIEW) {
				taskimg1=Pool.getImageFromPool( "/sys/wenzi02.png", 0);
				taskimg2=Pool.getImageFromPool("/sys/icon01.png", 0);
				}
		
		// The silhouette image is loaded on the goods screen too, so the equipment preview views
		// can draw it.
		if (opState == OP_EQUIP_CHOOSEEQUIP ||opState==OP_Goods) 
		{
				if (renwuyingzi == null)
					renwuyingzi=Pool.getImageFromPool("/sys/renwuyingzi.png", 0);
		
				// Built only when roles is already set. Later visits keep the same array even if
				// roles changes length.
				if (roleBodyAnis == null && roles!=null) {
					roleBodyAnis= new Animate[roles.length];
					
					for(byte i=0;i<roles.length;i++){
						// Maps the role id to its row in GameData's role tables; a negative result
						// leaves that animation slot null.
						short roleNumberIndex = GameData.getRoleNumberIndex(roles[i].id);
						if(roleNumberIndex>=0){
							String body = GameData.roleBodys[roleNumberIndex];
							roleBodyAnis[i]=new Animate();
							// A body name without '/' is read from /role/ with /role/pics.
							// Otherwise the path's own folder supplies the pictures, so "npc/a.av"
							// reads pictures from "npc/pics".
							if(body!=null&&body.indexOf("/")<0){
								roleBodyAnis[i].readFile("/role/"+body, "/role/pics");
							}else{
								String memuPath=body.substring(0,body.lastIndexOf('/')+1);
								roleBodyAnis[i].readFile(body,memuPath+"pics");
							}
						}
					}
				}
		}
			
				// 装备
			if (opState == OP_EQUIP_CHOOSEEQUIP){
				// Frame drawn behind each of the eight equipment slots.
				if (biankuang04 == null)
					biankuang04=Pool.getImageFromPool("/sys/biankuang04.png", 0);	
			}
	}

	/**
	 * Rebuilds the panel for the current opState. It loads images, fills the state's ScrollPans,
	 * picks the entry viewTag, then sets ready so paint may draw. Any exception is printed and
	 * leaves ready false, so nothing is drawn until a later init succeeds.
	 */
	public void init() {
		try {
			// Dropping the cached hint makes the next drawScrollNote call rebuild it with the new
			// screen's note.
			scrollNoteText=null;
			ready = false;
			// With Config.isClearPool the image pool is emptied both before loading and after;
			// images already held in fields stay usable.
			if (Config.isClearPool) {
				Pool.clearAll();
			}
			// Optional pause that gives garbage collection time before new images are loaded.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			// Images must be loaded before the panes are built, because initBagEquipPan uses
			// renwuyingzi indirectly through initCurEquipPan and initTaskPan reads taskimg2.
			loadCommonData();
			// 选择菜单
			if (opState == OP_CHOOSEMENU) {
			}
			// 状态
			else if (opState == OP_STATUS_VIEW) {
			
			}
			// 技能
			else if (opState == OP_SKILL_CHOOSESKILL) {
				// Lists the skills of roles[roleIndex]; switching role needs another initSkillPan
				// call.
				initSkillPan();
				viewTag = view_skill_choose;
				
			}// 装备
			else if (opState == OP_EQUIP_CHOOSEEQUIP) {
				// Equipment data is read before any equipment pane is filled.
				Equip.readEquipData();
				// Starts at slot 0; initCurEquipPan replaces it with the slot under
				// curEquipPosIndex when the silhouette image is loaded.
				equipIndex = 0;
				initCurEquipPan();
				initBagEquipPan();
				viewTag = view_equip;
				
			}
			//选择道具
			else if (opState == OP_Goods) {
				// All four category panes are built up front so that switching category in
				// drawGoods only changes which pane is painted. Each starts without a highlight
				// until its category is entered.
				initItemPan();
				itemPans.showSelect = false;

				initGoodsEquipPan();
				goodsEquipPans.showSelect = false;

				initStuffPan();
				matPans.showSelect = false;
				
				initSpecialPan();
				specialPans.showSelect = false;
				
				// The panes were clamped with the old goodsIndex while being built; resetting it
				// here starts the next category at cell 0.
				goodsIndex = 0;
				viewTag = view_goods_type_choose;
			} 
			//任务
			else if (opState == OP_TASK_VIEW) {
				// Tasks always reopen on the first category.
				taskTypeIndex = 0;
				initTaskPan();
				viewTag = view_taskView;
			}
			else if (opState == OP_SETUP_CHOOSE) {// 系统
				// The labels are assembled in order, and "游戏设置" appears only when music is
				// allowed, so the position of every later label depends on Config.allowMusic.
				Vector v = new Vector();
				v.addElement("储存记录");
				v.addElement("读取记录");
				if (Config.allowMusic) {
					v.addElement("游戏设置");
				}
				v.addElement("游戏帮助");
				v.addElement("返回标题");
				setupMenu=new String[v.size()];
				for(byte i=0;i<setupMenu.length;i++)
					setupMenu[i]=v.elementAt(i).toString();
				// The setup menu reuses the shared static listPan.
				SystemPan.initSelecteList(setupMenu, true, true);
				viewTag=view_setup_normal;				
			} else if (opState == OP_Artifacts) {//神器
				// loadCurArtifactImg reads GameData.artifacts at artifactsPans.selectedIndex, so
				// the pane must be built first.
				initArtifactsPan();
				loadCurArtifactImg();
				viewTag = view_artifacts_list;
			}
			// Marks loading complete; paint checks this flag before drawing.
			ready = true;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Draws one frame. A pending money purchase takes over the whole screen; otherwise, when
	 * visible and ready, it sets the layout margins from the screen width and calls the draw
	 * method for opState.
	 */
	public void paint(Graphics g) {
		try {
			// While isbuyMoney is set, the buy screen replaces the menu entirely, even if visible
			// is false.
			if(SceneCanvas.self.game.isbuyMoney){
				if(SceneCanvas.self.game.buymoney!=null)
				SceneCanvas.self.game.buymoney.paint(g);
			}else{
		
			if (visible && ready) {
				// Margins by width: at least 320 gives baseX 40; at least 240 gives 16; narrower
				// keeps 16 but also tightens baseY and the hint strip.
				baseY=10;
				if (SceneCanvas.self.width >= 320) {
					baseX = 40;
				} else if(SceneCanvas.self.width >= 240){
					baseX = 16;
				}else{
					baseX = 16;
					baseY=8;
					 noteH = Tools.FONT_ROW_SPACE+10;
				}
				// 选择菜单
				if (opState == OP_CHOOSEMENU) {
					drawMenu(g);
				}
				// 状态
				else if (opState == OP_STATUS_VIEW) {
					// Status, skill and equipment draw roles[roleIndex], so roleIndex must be
					// valid before paint runs.
					drawProperty(g, roles[roleIndex], baseX, baseY);
				}// 技能
				else if (opState == OP_SKILL_CHOOSESKILL) {
					
					// The soft-key hints are hidden while a message box is showing.
					if(!SceneCanvas.self.showMeg)
						MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
								SceneCanvas.self.width-3, SceneCanvas.self.height-3);
					drawSkill(g, roles[roleIndex], baseX, baseY);
					
				}
				// 装备
				else if (opState == OP_EQUIP_CHOOSEEQUIP) {
					drawEquip(g, roles[roleIndex], baseX, baseY);
					
				} else if (opState == OP_Goods) {
					// The category views use drawGoods; the target-role views use
					// drawGoodsChooseRole; any other viewTag draws nothing.
					if(viewTag==view_goods_type_choose||viewTag==view_goods_equip||viewTag==view_goods_item||viewTag==view_goods_stuff||viewTag==view_goods_special)
						drawGoods(g, baseX, baseY);
					else if(viewTag==view_goods_choose_role_equip||viewTag==view_goods_choose_role_item)
						drawGoodsChooseRole(g);
				}//神器
				else if (opState == OP_Artifacts) {
					drawArtifacts(g, baseX, baseY);
				}
				// 任务
				else if (opState == OP_TASK_VIEW) {
					drawTask(g, baseX, baseY);
				} else if(opState==OP_SETUP_CHOOSE){
					// 系统
					drawSys(g, baseX, baseY);
				} else if (opState == OP_OTHER) {
					drawOther(g);
				}
			}
		} 
		} catch (Exception e) {
			// A drawing exception is only printed; the next frame tries again.
			e.printStackTrace();
		}
	}
	
 /**
  * 用颜色填充区域并平铺背景图
  * @param g
  * @param startX
  * @param startY
  * @param wid
  * @param hei
  * @param col
  * @param image
  */
	public static void drawBG(Graphics g, int startX, int startY, int wid,
			int hei, int col, Image image) {
		// Fills the whole rectangle with col first, so any area the tiles do not cover shows that
		// colour.
		g.setColor(col);
		g.fillRect(startX, startY, wid, hei);
		// With no image, only the colour fill is drawn and the clip is left unchanged.
		if(image!=null){
		g.setClip(startX, startY, wid, hei);
	
			// Tile rows and columns are rounded up. For example, a height of 100 with 32-pixel
			// tiles gives 3 rows plus 1 for the remainder; the clip cuts off the part of the last
			// tile that overflows.
			int bg1Rows = hei / image.getHeight();
			if (hei % image.getHeight() != 0) {
				bg1Rows++;
			}
			int bg1Columns = wid / image.getWidth();
			if (wid % image.getWidth() != 0) {
				bg1Columns++;
			}
			for (int i = 0; i < bg1Rows; i++) {
				for (int j = 0; j < bg1Columns; j++) {
					g.drawImage(image, startX + j * image.getWidth(), startY + i
							* image.getHeight(), 20);
				}
			}
		

		// The clip is reset to the full screen rather than to any earlier clip, so callers that
		// set their own clip must set it again after this call.
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}
	}

	public static void drawBG1(Graphics g, int startX, int startY, int wid, int hei, boolean ff) {
		// Panel background: a tan fill with menubg01 tiled over it, loaded on first use.
		int color = 0xEFD288;
		
		if(bg1==null){
			bg1=Pool.getImageFromPool("/sys/menubg01.png", 0);
		}
			drawBG(g, startX, startY, wid, hei, color,bg1);
	}

	/**
	 * 画窗框样式 
	 * @param g
	 * @param startX
	 * @param startY
	 * @param wid
	 * @param hei
	 */
	public static void drawFrame1(Graphics g, int startX, int startY, int wid, int hei) {
		// Three nested one-pixel outlines, each inset by one more pixel, form the border; the
		// ornament corners follow.
		g.setColor(0x946754);
		g.drawRect(startX, startY, wid - 1, hei - 1);
		g.setColor(0xF5E689);
		g.drawRect(startX + 1, startY + 1, wid - 2 - 1, hei - 2 - 1);
		g.setColor(0x682218);
		g.drawRect(startX + 2, startY + 2, wid - 4 - 1, hei - 4 - 1);
		// The first call only loads the corner sheet, so the corners appear from the next frame
		// on.
		if(biankuang==null){
			biankuang=Pool.getImageFromPool("/sys/sijiao.png", 0);
			}
			else{
				// The corner sheet is a 2-by-2 grid. Cells 0 to 3 are anchored top-left (20),
				// top-right (24), bottom-left (36) and bottom-right (40) at the matching rectangle
				// corner.
				Tools.drawClipImg(g, biankuang, biankuang.getWidth()>>1, biankuang.getHeight()>>1, 0, startX, startY, 20, 0);
				Tools.drawClipImg(g, biankuang, biankuang.getWidth()>>1, biankuang.getHeight()>>1, 1, startX+wid, startY, 24, 0);
				Tools.drawClipImg(g, biankuang, biankuang.getWidth()>>1, biankuang.getHeight()>>1, 2, startX, startY+hei, 36, 0);
				Tools.drawClipImg(g, biankuang, biankuang.getWidth()>>1, biankuang.getHeight()>>1, 3, startX+wid, startY+hei,40, 0);
			}
	}
	/**
	 * 弹框样式
	 * @param g
	 * @param startX
	 * @param startY
	 * @param wid
	 * @param hei
	 */
	public static void drawFrame4(Graphics g, int startX, int startY,
			int wid, int hei) {

		// Pop-up border with four outlines; the inner two share one colour. Corners come from
		// dajiao.png the same way as in drawFrame1.
		g.setColor(0xB18B5A);
		g.drawRect(startX, startY, wid - 1, hei - 1);
		g.setColor(0xEFDE8C);
		g.drawRect(startX + 1, startY + 1, wid - 2 - 1, hei - 2 - 1);
		g.setColor(0xB18D5B);
		g.drawRect(startX + 2, startY + 2, wid - 4 - 1, hei - 4 - 1);
		g.drawRect(startX + 3, startY + 3, wid - 6 - 1, hei - 6 - 1);
		
		// Like drawFrame1, the corners appear only after the image has been loaded on an earlier
		// call.
		if(biankuang1==null){
		biankuang1=Pool.getImageFromPool("/sys/dajiao.png", 0);
		}
		else{
			Tools.drawClipImg(g, biankuang1, biankuang1.getWidth()>>1, biankuang1.getHeight()>>1, 0, startX, startY, 20, 0);
			Tools.drawClipImg(g, biankuang1, biankuang1.getWidth()>>1, biankuang1.getHeight()>>1, 1, startX+wid, startY, 24, 0);
			Tools.drawClipImg(g, biankuang1, biankuang1.getWidth()>>1, biankuang1.getHeight()>>1, 2, startX, startY+hei, 36, 0);
			Tools.drawClipImg(g, biankuang1, biankuang1.getWidth()>>1, biankuang1.getHeight()>>1, 3, startX+wid, startY+hei,40, 0);
		}
	}
	/**
	 * 非聊天的弹框样式
	 * @param g
	 * @param startX
	 * @param startY
	 * @param wid
	 * @param hei
	 */
	public static void drawRectBg(Graphics g, int startX, int startY, int wid, int hei) {

		// Filled box with three one-pixel outlines inset step by step; it has no image corners.
		g.setColor(0xF4E2C1);
		g.fillRect(startX, startY, wid, hei);
		g.setColor(0x6F5B47);
		g.drawRect(startX, startY, wid - 1, hei - 1);
		g.setColor(0xFBEFEB);
		g.drawRect(startX + 1, startY + 1, wid - 2 - 1, hei - 2 - 1);
		g.setColor(0xBD9C91);
		g.drawRect(startX + 2, startY + 2, wid - 4 - 1, hei - 4 - 1);
	}

	/**
	 * Draws the two role-switch arrows from xj: the left half of the image is anchored by its
	 * right edge at x1 and the right half by its left edge at x2.
	 */
	private void drawXingJing(Graphics g, int x1, int x2, int y) {
		// The arrows only appear when there is more than one role to switch to.
		if(roles.length>1&&xj!=null){
		// The shock offset pushes the left arrow left and the right arrow right, so both move
		// outward by the same amount.
		MyTools.drawRegion(g, xj, 0, 0, xj.getWidth()/2, xj.getHeight(), 0, x1-SceneCanvas.self.shock, y, 10);
		MyTools.drawRegion(g, xj, xj.getWidth()/2, 0, xj.getWidth()/2, xj.getHeight(), 0, x2+SceneCanvas.self.shock, y, 6);
		}
	}

	/**
	 * Paints the shared screen frame and the head block: the portrait plus level, name and three
	 * stat bars stacked upward from the bottom of the portrait. It returns that bottom y so the
	 * caller can lay out content below it; the value is 124 when the portrait images are missing.
	 */
	private int drawHeadEtc(Graphics g, MySprite role, int noteH) {
		//sys bg
		drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
		//note frame
		g.setColor(noteColor);
		// Rounded hint strip along the bottom edge, noteH tall with 6-pixel side margins.
		g.fillRoundRect(6, SceneCanvas.self.height -noteH, SceneCanvas.self.width-12,noteH , 6, 6);
		//outer frame
		drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		
				// Fallback return value when the portrait or its background cannot be loaded.
				int expY=124;
				// The portrait is looked up through Pool on every frame, keyed by role id.
				sysHead = Pool.getImageFromPool( "/face/role"+(int)role.id+".png", 0);
				if(headBgImg==null){
					headBgImg = Pool.getImageFromPool( "/face/headBgImg.png", 0);
					}
				// Without the portrait images the bars and name are skipped as well, leaving just
				// the frame.
				if (sysHead != null&&headBgImg!=null) {
					int headX = baseX;
					int headY = baseY;
					
					g.drawImage(headBgImg, headX, headY, 20);
					g.drawImage(sysHead, headX+8, headY+1, 20);
					
					
					// The bar captions start right of the portrait background; expY becomes its
					// bottom edge.
					int hpmpexpX = headX + headBgImg.getWidth();
					
					expY = headY + headBgImg.getHeight();
				// Vertical gap between stacked bars.
				byte yspace = 2;
					if (hpframe != null && hpmpexp != null) {
						// Bars run from after the caption frame to baseX short of the right screen
						// edge.
						int barX=hpmpexpX + hpframe.getWidth();
						int barW= SceneCanvas.self.width-barX-baseX;
						// hpmpexp holds three caption rows: row 2 is drawn on the bottom bar, row
						// 1 on the middle bar and row 0 on the top bar.
						byte hpmpexpH = (byte) (hpmpexp.getHeight() / 3);
						// Anchor 36 places each frame by its bottom-left corner, so every row's y
						// is its baseline.
						g.drawImage(hpframe, hpmpexpX, expY, 36);
						Tools.drawClipImg(g, hpmpexp, hpmpexp.getWidth(), hpmpexpH, 2, hpmpexpX+hpframe.getWidth()/2, expY-hpframe.getHeight()/2, 3, 0);
						// Bottom bar, drawn 6 pixels above expY with the num5 digits.
						Battle.drawHPMPBar(g, role, barW ,barX, expY-6, MyTools.num5, MyTools.num5, MyTools.num5W, MyTools.num5H, 3, 1, true);
						
						
						// Each bar sits one frame height plus yspace above the previous one. For
						// example, with a 14-pixel frame the middle bar's baseline is 16 pixels
						// above expY and the top bar's is 32 above.
						int mpY =expY-(hpframe.getHeight() + yspace) ;
						g.drawImage(hpframe, hpmpexpX, mpY, 36);
						Tools.drawClipImg(g, hpmpexp, hpmpexp.getWidth(), hpmpexpH, 1, hpmpexpX+hpframe.getWidth()/2, mpY-hpframe.getHeight()/2, 3, 0);
						Battle.drawHPMPBar(g, role, barW, barX,mpY-6, MyTools.num3, MyTools.num3, MyTools.num3W, MyTools.num3H, 2, 1, true);
						
						// Top bar, two steps above expY, drawn with the num2 digits.
						int hpY =expY-(hpframe.getHeight() + yspace) * 2 ;
						g.drawImage(hpframe, hpmpexpX, hpY, 36);
						Tools.drawClipImg(g, hpmpexp, hpmpexp.getWidth(), hpmpexpH, 0, hpmpexpX+hpframe.getWidth()/2, hpY-hpframe.getHeight()/2, 3, 0);
						Battle.drawHPMPBar(g, role, barW, barX,hpY-6, MyTools.num2, MyTools.num2, MyTools.num2W, MyTools.num2H, 1, 1, true);
						
						// 绘制姓名,等级
						int nameBgImgY = expY-(hpframe.getHeight() + yspace) * 3 ;
						// The name strip takes the fourth slot, three steps above expY.
						g.drawImage(nameBgImg, hpmpexpX, nameBgImgY, 36);
						int lvX = hpmpexpX + 3;
						// Centres the level icon vertically on the name strip, measured from its
						// bottom edge.
						int lvY = nameBgImgY-(nameBgImg.getHeight() - lv.getHeight()) / 2;
						g.drawImage(lv, lvX, lvY, 36);
						Tools.drawNumberImage(g, role.statusData[0], lv.getWidth() + lvX + 2, lvY, MyTools.num4, MyTools.num4W, MyTools.num4H, 36);
							// The name image is fetched by role id on every frame and drawn where
							// the bars start.
							nameImg = Pool.getImageFromPool( "/sys/name0"+(int)role.id+".png", 0);
							if (nameImg != null) {
								g.drawImage(nameImg, barX, 
										nameBgImgY - (nameBgImg.getHeight() - nameImg.getHeight()) / 2, 36);
							}
					
					// The role-switch arrows sit level with the middle of the portrait background.
					drawXingJing(g, baseX,SceneCanvas.self.width - baseX,baseY + headBgImg.getHeight()/2);
					}
				}
				 
				// Returned y is the portrait bottom, or 124 when it was not drawn.
				return expY;
	}

	/**
	 * Status screen: the head block, then a 4-row by 2-column grid of the eight attributes. Each
	 * cell is a background, a caption from menuWords and a number image.
	 */
	private void drawProperty(Graphics g, MySprite role, int baseX, int baseY) {
	
		// Content starts below the head block returned by drawHeadEtc.
		int preY = drawHeadEtc(g, role, noteH);
		MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height-3,
				SceneCanvas.self.width-3, SceneCanvas.self.height-3);
		byte space = 12;
		// Screens 176 pixels wide or less use a 4-pixel gap instead of 12.
		if(SceneCanvas.self.width<=176)
			space = 4;
		int y = preY + space;
		byte rows = 4;
		byte columns = 2;
		// The area between the head block and the hint strip is split into four equal rows.
		int bg2H = SceneCanvas.self.height- y-noteH ;
		int rowSpace = bg2H / rows;
		// Two equal columns across the width inside the margins.
		int colSpace =( SceneCanvas.self.width-baseX*2) / columns;
		
		// Cell i sits in row i/2 and column i%2; for example, i = 5 is row 2, column 1, which
		// shows dodge.
		for (byte i = 0; i < rows * columns; i++) {
			
			int bgImgX = baseX + space + i % columns * colSpace;
			int bgImgY = y + i / columns * rowSpace;
			
			int shuxingW=this.shuxingW;
			int shuxingH=this.shuxingH;
			
			// The left column uses prBg1 and num1; the right column uses prBg2 and num6.
			Image bgImg=prBg1;
			if (i % columns == 1) {
				bgImg=prBg2;
			}
			g.drawImage(bgImg, bgImgX,bgImgY, 20);
			
			
			
			int bgImgW =bgImg.getWidth();
			int bgImgH = bgImg.getHeight();
			
			// Caption cell i of the 2-by-4 sheet, so the caption order must match the attribute
			// order below.
			Tools.drawClipImg(g, menuWords, this.shuxingW, this.shuxingH, i, bgImgX+3, bgImgY, 20, 0);
			
			Image numImg=MyTools.num1;
			int numImgW=MyTools.num1W;
			int numImgH=MyTools.num1H;
			
			if (i % columns == 1) {
				numImg=MyTools.num6;
				numImgW=MyTools.num6W;
				numImgH=MyTools.num6H;
			}
			
			// Centres the digits vertically on the background.
			int offy=(bgImgH-numImgH)/2;
			// Numbers start space pixels to the right of the background image.
			int numX=bgImgX+bgImgW+space;
			// Left column: pr1 to pr4 by row; right column: attack, defence, dodge and crit.
			int num=0;
			if (i == 0) {
				num=role.getShowTotalPr1();
			}else if (i == 1) {
				num=role.getShowTotalAtk();
			}else if (i == 2) {
				num=role.getShowTotalPr2();
			}else if (i == 3) {
				num=role.getShowTotalDef();
			}else if (i == 4) {
				num=role.getShowTotalPr3();
			}else if (i == 5) {
				num=role.getShowTotalDodge();
			}else if (i == 6) {
				num=role.getShowTotalPr4();
			}else if (i == 7) {
				num=role.getShowTotalCrit();
			}
			
			Tools.drawNumberImage(g,num , numX, bgImgY+offy, numImg, numImgW,
					numImgH, 20);
		}
		
		// With a single role the note stays empty, and the empty string makes drawScrollNote skip
		// drawing.
		StringBuffer bf= new StringBuffer();
		if(roles.length>1)
			bf.append("按“ * # ”键（触摸屏点击“ * # ”图标）切换人物。");
		int noteY = SceneCanvas.self.height - noteH;
		// Uses the uncached four-argument drawScrollNote, so the note text is rebuilt every frame.
		drawScrollNote(g, bf.toString(), noteY, noteH);
	}

	/**
	 * Draws the hint as a cached scrolling ColorfulText in red. The cache is filled only when
	 * scrollNoteText is null, so later calls ignore note, x, y, w and h until something sets it to
	 * null again.
	 */
	public static void drawScrollNote(Graphics g, String note, int x, int y, int w, int h) {
		// An empty note draws nothing and leaves any cached text untouched.
		if(!"".equals(note)){
			int color=0xff0000;
			// Inner box: inset 2 pixels on the left and top, 4 narrower and 6 shorter.
			if (SystemPan.scrollNoteText == null) {
				scrollNoteText = new ColorfulText();
				scrollNoteText.setPosotion(x + 2, y + 2);
				scrollNoteText.setSize(w - 4, h-6);
				scrollNoteText.addText(note, null,  color);
			}
			// Scrolls the cached text, regardless of what note holds now.
			scrollNoteText.drawScrollText(g, 0,0);
		}
	}

	/**
	 * Draws the hint with no cache, 23 pixels in from each side and 2 pixels below y, as red
	 * scrolling text.
	 */
	public static void drawScrollNote(Graphics g, String note, int y, int h) {
		if(!"".equals(note)){
			int x0, y0, w0, h0;
			int color=0xff0000;
			// Fixed left inset; the width is reduced by the same amount on the right.
			x0 = 23;
			y0 = y + 2;
			w0 =SceneCanvas.self.width - 2 * x0;
			h0 = h - 4;
			MyTools.drawScrollText(g, note, x0, y0, w0, h0, 8, 1, color);
		}
	}
	
	/**
	 * 画选中框的四个角
	 * @param g
	 * @param basex
	 * @param basey
	 * @param basew
	 * @param baseh
	 */
  public static void drawSelectedFrame(Graphics g,int basex,int basey,int basew,int baseh){
	    // Default: corners pulse and sit 4 pixels outside the given box.
	    drawSelectedFrame(g,basex,basey,basew,baseh,true,true);
	  
  }

  /**
   * Draws the four corner brackets from xiaoxuanqu.png around a box. The first call only loads the
   * image, so brackets appear from the next frame.
   */
  public static void drawSelectedFrame(Graphics g,int basex,int basey,int basew,int baseh,boolean isMoveing,boolean isEnlarge){
			if(SystemPan.arrow06 == null){
				SystemPan.arrow06 = Pool.getImageFromPool("/sys/xiaoxuanqu.png", 0);
				}
				else{
					byte off=0;
					// When moving, every seventh thread step pushes each corner one pixel outward,
					// so the frame pulses.
					if(isMoveing){
							if(SceneCanvas.self.threadStep%7==0)
					off=1;
					}
					// The bracket image is a 2-by-2 grid; each quarter is one corner.
					int w = SystemPan.arrow06.getWidth()/2;
					int h = SystemPan.arrow06.getHeight()/2;
					// Enlarging grows the box 4 pixels on every side; for example, (10, 10, 20,
					// 20) becomes (6, 6, 28, 28).
					if(isEnlarge){
						byte addBig=4;
						basex -= addBig;
						basey -= addBig;
						basew+=addBig*2;
						baseh+=addBig*2;
					}
					 //left-top
					 MyTools.drawRegion(g, arrow06,0, 0, w, h,0,basex-off,basey-off, 20);
					 //right-top
					 MyTools.drawRegion(g, arrow06,w, 0, w, h,0,basex+basew-w+off,basey-off, 20);
					 //left-bottom 左边下方
					 MyTools.drawRegion(g, arrow06,0, h, w, h,0,basex-off, basey+baseh-h+off, 20);
					 //right-bottom
					 MyTools.drawRegion(g, arrow06,w,h,w,h,0,basex+basew-w+off,off+(basey+baseh-h), 20);
				
			}
	}
/**
 * Draws a two-pixel border in the suit's colour: the second rectangle lies one pixel outside the
 * first.
 */
public void drawCB(Graphics g,int startx,int starty,int width,int height,int color){
		// 画套装框
		g.setColor(color);
		g.drawRect(startx, starty, width, height);
		g.drawRect(startx -1, starty - 1, width + 2, height + 2);
}

	/**
	 * Paints the equipment-style screen top for role: background, hint strip and frame, the body
	 * animation box with level and name, the switch arrows, the ability preview and the suit note
	 * box. roleIndex selects the body animation, which matters when the role comes from
	 * targetRoleIndex. It returns the y just below the suit box plus space.
	 */
	private short drawEquip1(Graphics g, MySprite role, int baseX, int baseY, byte space,byte roleIndex) {
		drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
		g.setColor(noteColor);
		g.fillRoundRect(6, SceneCanvas.self.height-noteH, SceneCanvas.self.width-12,noteH , 6, 6);
		drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		

		// Fixed body box size; abilityY below relies on the same 50 pixel height.
		byte roleBodyBgW = 42;
		byte roleBodyBgH = 50;
		
		int area1H = roleBodyBgH;
		
		// Centres the body box and the name strip together as one unit across the screen.
		int roleBodyBgX = (SceneCanvas.self.width - roleBodyBgW - nameBgImg.getWidth()) / 2;
		
		drawRect(g, roleBodyBgX, baseY, roleBodyBgW, roleBodyBgH, 0x94592D, 0xB47D3D, 0xEDB560);

		// The animation is skipped when roleBodyAnis was not built or this role's body is unknown.
		if(roleBodyAnis!=null&&roleBodyAnis[roleIndex]!=null){
			// Action 4 is the pose shown here; its frame advances every second thread step.
			roleBodyAnis[roleIndex].setAct(4);
			roleBodyAnis[roleIndex].setPosition(roleBodyBgW / 2 + roleBodyBgX, baseY + roleBodyBgH - 5);
			roleBodyAnis[roleIndex].paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0)
				roleBodyAnis[roleIndex].nextFrame(true);
		}
		// The name strip starts right after the body box and is centred on it vertically.
		int nameBgX = roleBodyBgX + roleBodyBgW;
		int nameBgY = baseY + (roleBodyBgH - nameBgImg.getHeight()) / 2;
		g.drawImage(nameBgImg, nameBgX, nameBgY, 20);
		
		// The level icon and number sit 3 pixels inside the strip's left end.
		int lvX = nameBgX + 3;
		int lvY = nameBgY + (nameBgImg.getHeight() - lv.getHeight()) / 2;
		g.drawImage(lv, lvX, lvY, 20);
		Tools.drawNumberImage(g, role.statusData[0], lv.getWidth() + lvX + 2, lvY, MyTools.num4, MyTools.num4W, MyTools.num4H, 20);
			// Name image anchored by its top-right corner (24), 10 pixels inside the strip's right
			// end.
			nameImg = Pool.getImageFromPool( "/sys/name0"+(int)role.id+".png", 0);
			if (nameImg != null) {
				g.drawImage(nameImg,  nameBgImg.getWidth() +nameBgX-10, nameBgY - (nameBgImg.getHeight() - nameImg.getHeight()) / 2,24);
			}
			
			
		// Arrows are level with the middle of the body box.
		drawXingJing(g,baseX,SceneCanvas.self.width-baseX,(area1H)/2 + baseY);

			int abilityX = baseX;
			int abilityY = baseY+50 + space;
			
			// drawAbilityChange returns the height it used, or 0 when the label sheet is missing.
			short abilityH=drawAbilityChange(g, role, abilityX, abilityY, space);
			
			int suitEquipNoteX = baseX;
			int suitEquipNoteW = SceneCanvas.self.width - suitEquipNoteX * 2;
			
			int suitEquipNoteY = abilityY + abilityH;
			// Room for two text rows plus the box border.
			int suitEquipNoteH = 2 * Tools.FONT_ROW_SPACE + 4;
			drawRect(g, suitEquipNoteX, suitEquipNoteY, suitEquipNoteW, suitEquipNoteH, 0x94592D, 0xB47D3D, 0xEDB560);

				
			// The suit note is built once and reused; initCurEquipPan and returnGoodsState set it
			// to null so it is rebuilt.
			if (suitEquipNoteText == null) {
				suitEquipNoteText = new ColorfulText();
				suitEquipNoteText.setPosotion(suitEquipNoteX + 3, suitEquipNoteY + 3);
				
				suitEquipNoteText.setSize(suitEquipNoteW - 6, suitEquipNoteH - 6);
				// Equip.suitAdd with type -1 and a text target fills the note from role.suitEquip.
				Equip.suitAdd(role.suitEquip, (byte) -1, suitEquipNoteText);
			}
			
			suitEquipNoteText.drawScrollText(g, 0,0);
			
			// Caller places its content from this y downward.
			return (short) (suitEquipNoteY + suitEquipNoteH + space);

	}

	/**
	 * Equipment screen. In view_equip and view_equip_replacePan the left half shows the silhouette
	 * with eight slots and the right half shows the bag pane for equipIndex, and a hint describes
	 * the keys. The note views show the full details of the worn or bag item instead. A pop-up
	 * operation list is drawn on top whenever operateItemArr is set.
	 */
	private void drawEquip(Graphics g, MySprite role, int baseX, int baseY) {
		try{
			byte space = 3;
			
			// Everything below the suit note belongs to this method.
			short preY=drawEquip1(g, role, baseX, baseY, space,roleIndex);
			
			StringBuffer bf= new StringBuffer();
			int equipBoxY = preY + space;
			// The slot and bag boxes fill the space down to the hint strip.
			short equipBoxH = (short) ((SceneCanvas.self.height) - equipBoxY - noteH);
			// In view_equip the selection frame is on a slot; in view_equip_replacePan focus is in
			// the bag pane, so no slot frame is drawn.
			if (viewTag == view_equip || viewTag == view_equip_replacePan) {
				if(!SceneCanvas.self.showMeg)
					MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
							SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				
				// Each side gets half the screen minus the margin.
				short equipBoxW = (short) ((SceneCanvas.self.width >> 1) - baseX);
				if(renwuyingzi!=null){
					// The silhouette ends at the centre line, minus baseX, and is centred
					// vertically in the box.
					int yingziX=SceneCanvas.self.width/2-baseX-renwuyingzi.getWidth();
					int yingziY=equipBoxY+(equipBoxH-renwuyingzi.getHeight())/2;
				g.drawImage(renwuyingzi,yingziX, yingziY, 20);
				// Slot frames use anchor 3 (centred), so the offsets in curEquipDrawPos are frame
				// centres.
				if (curEquipDrawPos != null && biankuang04 != null) {
					for(byte i=0; i<curEquipDrawPos.length; i++){
						int bgImgX=yingziX+ curEquipDrawPos[i][1];
						int bgImgY=yingziY+ curEquipDrawPos[i][2];
						g.drawImage(biankuang04, bgImgX, bgImgY, 3);
						// Column 0 of the row is the equipment slot looked up in the role's equip
						// array.
						short index=curEquipDrawPos[i][0];
						if (roles[roleIndex] != null) {
							Equip eq=roles[roleIndex].equip[index];
							if(eq!=null){
								// Icon data: eqIconArr[n][0] chooses the icon sheet and [n][1] is
								// a one-based cell on it.
								short equipNumberIndex = Equip.getEqNumberIndex(eq.number);
								if(equipNumberIndex >= 0){
									byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
									Image icon = Equip.getIconImg(iconNum);
									byte clipw = Equip.getIconClipWH(iconNum)[0];
									byte cliph = Equip.getIconClipWH(iconNum)[1];
									// The table stores cells from 1, so subtract 1 for
									// drawClipImg.
									byte clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
									Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, bgImgX, bgImgY, 3, 0);
								}
								//套装
								short suitNum = Equip.getSuitEquipNumber(roles[roleIndex].suitEquip, eq.number);
								if(suitNum > 0){
									short suitIndex = Equip.getSuitNumberIndex(suitNum);
									if (suitIndex >= 0) {
										drawCB(g, bgImgX-biankuang04.getWidth()/2, bgImgY-biankuang04.getHeight()/2,biankuang04.getWidth(), biankuang04.getHeight(), Equip.suitColor[suitIndex]);
										}
								}
							}
						}
						}
					// The selection frame is placed at the row under curEquipPosIndex, converted
					// from the frame centre to its top-left.
					if (viewTag == view_equip ) { 
						drawSelectedFrame(g, curEquipDrawPos[curEquipPosIndex][1]+yingziX-biankuang04.getWidth()/2, curEquipDrawPos[curEquipPosIndex][2]+yingziY-biankuang04.getHeight()/2, biankuang04.getWidth(), biankuang04.getHeight());
					}
				}
				}
				// The bag pane occupies the right half of the screen.
				short bagX = (short)(SceneCanvas.self.width/2);// 左右宽1:1
				drawBagPan(g, bagEquipPans[equipIndex], bagX,equipBoxY, equipBoxW, equipBoxH);
				// The key hint is built only while no message or pop-up is showing; otherwise the
				// note is empty and nothing is drawn.
				if(!SceneCanvas.self.showMeg&&operateItemArr==null){
					if(roles.length>1)
						bf.append("“ * # ”键（触摸屏点击“ * # ”图标）切换人物，");
					bf.append("上下键或2、8键选择装备，");
					if(viewTag==view_equip){
						// The switch-to-bag hint is offered only when this slot's bag list exists.
						if(GameData.realEquipInBag!=null&&GameData.realEquipInBag[equipIndex]!=null)
							bf.append("左右键或4、6键切到装备包裹，");
					}else{
						bf.append("左右键或4、6键切到当前装备，");
					}
					bf.append("<img>/sys/wenzi29.png</><3>或5键</>操作");
					// The name of the current slot type ends the hint.
					bf.append("<3>"+Equip.equipTypeNames[equipIndex]+"</>");
				}
			} else if (viewTag == view_equip_note || viewTag==view_equip_replace_note) {
				// Note views show the details page by page instead of the slot and bag boxes.
				MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				// The details text is built once and reused until noteText is set to null.
				if (noteText == null) {
					noteText = new ColorfulText();
					noteText.setPosotion(baseX, equipBoxY);
					noteText.setSize(SceneCanvas.self.width - 2 * baseX, equipBoxH);
					// view_equip_note shows the worn item; view_equip_replace_note finds the bag
					// item whose id matches the selected bag row.
					if (viewTag == view_equip_note&& role.equip[equipIndex] != null) {
						role.equip[equipIndex].getEqInfo(noteText, 0);
					} else if (viewTag == view_equip_replace_note&&bagEquipPans[equipIndex].getSize() > 0) {
						short id = bagEquipPans[equipIndex].getSelectedItemId();
						short removeIndex = -1;
						for (short i = 0; GameData.realEquipInBag != null
								&& GameData.realEquipInBag[equipIndex] != null
								&& i < GameData.realEquipInBag[equipIndex].length; i++) {
							if (GameData.realEquipInBag[equipIndex][i].id == id) {
								removeIndex = i;
								break;
							}
						}

						GameData.realEquipInBag[equipIndex][removeIndex].getEqInfo(noteText, 0);
					}
					// Pages must be counted before drawTextByPage can page through them.
					noteText.setTextPageCount();
				}
				noteText.drawTextByPage(g, 2);
			}

			
			// Same 23-pixel inset as the uncached drawScrollNote, but through the cached
			// ColorfulText.
			byte scrollX = 23;
			int noteY = SceneCanvas.self.height-noteH;
			drawScrollNote(g,bf.toString(), scrollX,
						noteY, SceneCanvas.self.width - 2 * scrollX, noteH);
			
			if (operateItemArr != null) {
				// Pop-up width is four characters plus 4; its height is one row per label plus 10,
				// centred on the equipment box.
				int rectW = MyTools.FONT_W * 4 + 4;
				int rectH = Tools.FONT_ROW_SPACE * operateItemArr.length + 10;
				int rectX = (SceneCanvas.self.width - rectW) / 2;
				int rectY = equipBoxY + (equipBoxH - rectH) / 2;
				drawOperateList(g, rectX, rectY, rectW, rectH);// 操作列表
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes a bag pane to one column as wide as the box, with rows one pixel row taller than the
	 * font plus 2, then paints it.
	 */
	private void drawBagPan(Graphics g, ScrollPan pan, int x, int y, int w, int h) {
		pan.setRowH_ColumnW(w, Tools.FONT_ROW_SPACE + 2);
		pan.setPanArea(x, y, w, h);
		pan.paint(g);
	}

	/**
	 * Three filled rounded rectangles, each shifted one pixel down and right while keeping the
	 * same right and bottom edge, so outcolor0 and outcolor1 show only as a bevel along the top
	 * and left.
	 */
	public static void drawRect(Graphics g, int x, int y, int w, int h, int outcolor0, int outcolor1, int outcolor2) {
		g.setColor(outcolor0);
		g.fillRoundRect(x, y, w, h, 4, 4);
		g.setColor(outcolor1);
		g.fillRoundRect(x + 1, y + 1, w - 1, h - 1, 4, 4);
		g.setColor(outcolor2);
		g.fillRoundRect(x + 2, y + 2, w - 2, h - 2, 4, 4);
	}

	/**
	 * Skill screen: the head block, a skill-point bar, then either the skill list or the
	 * scrollable description of the selected skill, and a hint about its target range and whether
	 * it can be upgraded.
	 */
	private void drawSkill(Graphics g, MySprite role, int baseX, int baseY) {
		try {
			int preY = drawHeadEtc(g, role, noteH);
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			int space = 3;
			int skillPointY = preY + space;
			// 技能点
			if (jineng != null) {
				// The bar spans the content width; the caption sits one third across and the
				// number two thirds across.
				int rectW = SceneCanvas.self.width - 2 * baseX;
				int rectH = jineng.getHeight() + 2;
				drawRect(g, baseX, skillPointY, rectW, rectH, 0x94592D, 0xB47D3D, 0xEDB560);
				int tempSpace = rectW / 3;
				g.drawImage(jineng, baseX + tempSpace, (rectH - jineng.getHeight()) / 2 + skillPointY, 20);
				// statusData[28] holds the points shown here and checked before an upgrade.
				Tools.drawNumberImage(g, roles[roleIndex].statusData[28], baseX + tempSpace * 2,
						skillPointY + (rectH - MyTools.num1H) / 2, MyTools.num1, MyTools.num1W, MyTools.num1H, 20);
				skillPointY += rectH;
			}
			int panX = baseX;
			int panY = skillPointY + space;
			int panW = SceneCanvas.self.width - 2 * baseX;
			// The pane fills the space down to the hint strip, minus a gap.
			int panH = SceneCanvas.self.height - panY - noteH - space;
			if (viewTag == view_skill_choose) {
				if (skillPan != null) {
					// Column width is six characters, so the pane may lay out several skills per
					// row.
					short columnW = (short) (MyTools.FONT_W * 6);
					skillPan.setRowH_ColumnW(columnW, Tools.FONT_ROW_SPACE + 2);
					skillPan.setPanArea(panX, panY, panW, panH);
					skillPan.paint(g);
				}
			} else if (viewTag == view_skillNote) {
				// The description view clips to the pane area and scrolls by offInfoY.
				curInfoViewH = panH;
				g.setClip(0, panY, SceneCanvas.self.width, curInfoViewH);
				// maxInfoH still holds the height measured on the previous frame, so the first
				// frame after opening draws without the offset.
				if (maxInfoH > curInfoViewH) {
					g.translate(0, offInfoY);
				}
				// 技能说明
				maxInfoH = Skill.drawSkInfo(g, roles[roleIndex], skillPan.getSelectedItemId(), baseX, panY, panW);
				// Scroll bar: the thumb is curInfoViewH*100/maxInfoH percent long and sits at
				// |offInfoY|*100/(maxInfoH-curInfoViewH) percent. With a view of 100, content of
				// 250 and offset -75, that gives a 40% thumb at 50%.
				if (maxInfoH > curInfoViewH) {
					g.translate(0, -offInfoY);
					MyTools.drawScrollBar(g, SceneCanvas.self.width - baseX, panY, curInfoViewH,
							ScrollPan.scrollBarBackColor,
							ScrollPan.scrollBarFaceColor, curInfoViewH * 100
									/ maxInfoH, Math.abs(offInfoY) * 100
									/ (maxInfoH - curInfoViewH), 3);
				}
				// Clears the pane clip so the hint strip and later drawing are not cut off.
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}
			StringBuffer bf= new StringBuffer();
			if (roles[roleIndex].skill != null) {
				// Pane rows are added in role.skill order, which lets skillPan.selectedIndex index
				// role.skill here.
				bf.append(roles[roleIndex].skill[skillPan.selectedIndex].sLib);
				// Type 3 skills get no single or all-target label.
				if (Skill.getSkillType(skillPan.getSelectedItemId())[0] != 3) {
					bf.append(role.skill[skillPan.selectedIndex].sRange == 1 ? "，<3>单体</>"
							: "，<3>全体</>");
				}
				if (!roles[roleIndex].skill[skillPan.selectedIndex].isReachLevelMax()) {
					// Upgrading needs at least one point in statusData[28]; the hint otherwise
					// names that attribute through MySprite.PR_NAME[12].
					if (roles[roleIndex].statusData[28] >= 1) {
						bf.append("<img>/sys/wenzi29.png</><3>或5键</>升级！");
					} else {
						bf.append("，" + MySprite.PR_NAME[12] + "不够，无法升级！");
					}
				} else {
					bf.append("，已达到<3>最高等级</>！");
				}
			}
			byte scrollX = 23;
			int noteY = SceneCanvas.self.height-noteH;
			drawScrollNote(g, bf.toString(), scrollX,
					noteY, SceneCanvas.self.width - 2 * scrollX, noteH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the info scroll one step per key press. The step is 16 pixels, or the font row height
	 * if that is smaller, and it only moves when the content is taller than the view.
	 */
	public static void upDownOfInfoPos(int gameAction) {
		byte off=16;
		// For example, a 14-pixel font row makes the step 14.
		if(Tools.FONT_ROW_SPACE<off)
			off=(byte) Tools.FONT_ROW_SPACE;
		if (gameAction == Canvas.UP) {
			if (maxInfoH> curInfoViewH) {
				// UP moves toward the top; the offset is capped at 0.
				offInfoY += off;
				if (offInfoY > 0)
					offInfoY = 0;
			}
		} else if (gameAction == Canvas.DOWN) {
			if (maxInfoH > curInfoViewH) {
				offInfoY -= off;
				// DOWN stops when the bottom of the content is visible. With content 250, view 100
				// and a 16 step, an offset of -144 becomes -160 and is clamped to -150.
				if (offInfoY < -(maxInfoH - curInfoViewH))
					offInfoY = -(maxInfoH - curInfoViewH);
			}
		}
	}
	
	/**
	 * Cycles roleIndex through roles: star goes back and pound goes forward, each wrapping at the
	 * ends. The caller passes key codes, compared against Canvas.KEY_STAR and KEY_POUND.
	 */
	public void changeRole(int gameAction){
		if (gameAction == Canvas.KEY_STAR) {
			if(roleIndex>0){
				roleIndex--;
			}else{
				roleIndex=(byte) (roles.length-1);
			}
		} else if (gameAction == Canvas.KEY_POUND) {
			if(roleIndex<roles.length-1){
				roleIndex++;
			}else{
				roleIndex=0;
			}
		}
		// The hint cache is dropped so the next cached drawScrollNote call builds a fresh note for
		// the new role.
		scrollNoteText=null;
	}
	
	/**
	 * Draws the icon strip near the bottom of the screen. It fits as many icons as the width
	 * allows, scrolls the visible window to keep the selection in view, raises the selected icon
	 * with a rising highlight, and adds left and right arrows beside the strip.
	 */
	private void drawMenu(Graphics g) {
		if(menuSelectImg!=null&&menuImg!=null){
			// The soft-key hint is drawn at the very screen corners here, with no 3-pixel inset.
			MyTools.drawOkReturn(g, (byte) 3, 0, SceneCanvas.self.height,SceneCanvas.self.width, SceneCanvas.self.height);
					byte leftX = 10,boxH = 30;
					// The strip box is 30 pixels tall and ends 14 pixels above the bottom.
					int topY = SceneCanvas.self.height - 14 -boxH;
					// Spacing is one icon cell plus 2 pixels. With a 320-pixel sheet each icon
					// gets 42 pixels.
					int space = menuImg.getWidth() / totalMenuN + 2;
					
					// For example, a 176-wide screen gives (176 - 20) / 42 = 3 icons; leftX then
					// becomes (176 - 126) / 2 = 25 to centre them.
					drawMenuCount = (byte) ((SceneCanvas.self.width - 2 * leftX) / space);
					if(drawMenuCount > totalMenuN){
						drawMenuCount = totalMenuN;
					}
					// 菜单居中
					leftX = (byte) ((SceneCanvas.self.width - drawMenuCount * space) / 2);
					drawMessageBg(g, leftX-10, topY, SceneCanvas.self.width -2*(leftX-10), boxH);
					
					// Scrolls the window so selectedMenu is between firstMenu and firstMenu +
					// drawMenuCount - 1.
					if(selectedMenu<firstMenu){
						firstMenu=selectedMenu;
					}
					if(selectedMenu>firstMenu+drawMenuCount-1){
						firstMenu=(byte) (selectedMenu-drawMenuCount+1);
					}
					// Draws only the icons inside the visible window, placed relative to
					// firstMenu.
					for (byte i = firstMenu; i < totalMenuN&&i<firstMenu+drawMenuCount; i++) {
						int offy;
						// 绘制选中的菜单
						if (selectedMenu == i) { 
							// The selected icon sits 5 pixels higher than the others.
							offy = 5;
							// The highlight rises 7 pixels per frame up to the icon height. The
							// first time it passes that height it is set 3 pixels past it for one
							// frame, and the next frame clamps it back, giving a small bounce.
							menuSelectMoving+=7;
							if(menuSelectMoving>menuImg.getHeight()){
								menuSelectMoving=(short) menuImg.getHeight();
								if(!isdown){
									menuSelectMoving+=3;
									isdown=true;
								}
							}
							// Highlight frames are stacked vertically in menuSelectImg, one row
							// per menu slot.
							Tools.drawClipImg(g, menuSelectImg, menuSelectImg.getWidth(), menuSelectImg.getHeight() / totalMenuN, i, leftX + (i-firstMenu) * space, topY +boxH - 5-offy-menuSelectMoving, 36,0);
						} else {
							offy = 0;
						}
						// Icons are anchored bottom-left (36) on a common baseline 5 pixels above
						// the box bottom.
						Tools.drawClipImg(g, menuImg, menuImg.getWidth() / totalMenuN, menuImg.getHeight(), i, leftX + (i-firstMenu) * space, topY +boxH - 5-offy, 36,0);
					}
					 	// The arrows sit 16 pixels outside the centred strip and move outward by
					 	// the shock offset.
					 	int arrowX = leftX - 10-6;
					 	//左右切换菜单显示图片
						MyTools.drawRegion(g,arrow03, 0, 0, arrow03.getWidth(),arrow03.getHeight(), 2, arrowX-SceneCanvas.self.shock,topY+boxH/2, 6);

						g.drawImage(arrow03, SceneCanvas.self.width-arrowX+SceneCanvas.self.shock, boxH/2+topY, 10);
		}
	}
	/**
	 * Enters the screen chosen in the strip and calls init. The artifact slot first checks that
	 * view 4 is open and returns early with an alert when it is not. init also runs when opState
	 * was not OP_CHOOSEMENU, which rebuilds the current screen.
	 */
	public void chooseMenu(){
		if(opState==OP_CHOOSEMENU){
				if(selectedMenu==MENU_STATUS){
					opState=OP_STATUS_VIEW;
					}
				else if(selectedMenu==MENU_SKILL){//技能
					opState=OP_SKILL_CHOOSESKILL;
					}
				else if(selectedMenu==MENU_EQUIP){//装备
					opState=OP_EQUIP_CHOOSEEQUIP;
					}
				else if(selectedMenu==MENU_ITEM){//道具
					opState=OP_Goods;
					}
				else if(selectedMenu==MENU_TASK){
					opState=OP_TASK_VIEW;
					}
				else if(selectedMenu==MENU_SETUP){
					opState=OP_SETUP_CHOOSE;
					}
				else if(selectedMenu==MENU_Artifacts){
					// Artifacts open only when GameData.openViews contains 4; otherwise init is
					// skipped.
					if (!Tools.intArrContain(GameData.openViews, 4)) {
						SceneCanvas.self.showAlert("尚未开启");
						return;
					}
					opState= OP_Artifacts;
					// Clears the movement marker before the artifact screen draws its own with
					// Game.drawMovePoint.
					Game.clearMovePoint();
					}
		}
		init();
	}
	
	public void returnChooseMenu(){
		// Only switches state; init is not called, so the strip uses the images already loaded.
		opState=OP_CHOOSEMENU;
	}
	
	public void nextChoice(){
		if(opState==OP_CHOOSEMENU){
			if(selectedMenu<totalMenuN-1)
				selectedMenu++;
			else
				selectedMenu=0;
			// Resetting the highlight makes it rise again from the new icon's base.
			menuSelectMoving=0;
			isdown=false;
		}
	}
	
	/**
	 * Moves the strip selection left, wrapping from 0 to the last slot, and restarts the
	 * highlight.
	 */
	public void prevChoice(){
		if(opState==OP_CHOOSEMENU){
			if(selectedMenu>0)
				selectedMenu--;
			else
				selectedMenu=totalMenuN-1;
			menuSelectMoving=0;
			isdown=false;
		}
	}
	
	// 卸载装备
	public void unloadEquip() {
		// Only a worn item with a positive number is moved into the bag list for the same slot;
		// the slot is then emptied, and both panes and the role's derived data are rebuilt.
		if (roles[roleIndex].equip[equipIndex] != null
				&& roles[roleIndex].equip[equipIndex].number > 0) {
			GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
					GameData.realEquipInBag[equipIndex],
					roles[roleIndex].equip[equipIndex]);
			roles[roleIndex].equip[equipIndex] = null;
			initCurEquipPan();
			initBagEquipPan();
			// Recomputes the role's stats now that the item is gone.
			GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
		}
	}
	
	/**
	 * Reports whether the selected bag item can be worn by roles[roleIndex]: items without a
	 * condition always qualify, others must pass checkEqUse.
	 */
	public boolean canUseOfEquip() {
		int id = bagEquipPans[equipIndex].getSelectedItemId();
		int removeIndex = -1;
		// Finds the selected bag row's item by id within the current slot's bag list.
		for (int i = 0; GameData.realEquipInBag != null
				&& GameData.realEquipInBag[equipIndex] != null
				&& i < GameData.realEquipInBag[equipIndex].length; i++) {
			if (GameData.realEquipInBag[equipIndex][i].id == id) {
				removeIndex = i;
				break;
			}
		}
	
		boolean canUse = false;
		
		if (GameData.realEquipInBag[equipIndex][removeIndex].haveCondition) {
			if (GameData.realEquipInBag[equipIndex][removeIndex].checkEqUse(roles[roleIndex])) {
				canUse = true;
			}
		} else {
				canUse = true;
		}
		return canUse;
	}

	/**
	 * Puts the selected bag item on roles[roleIndex] without the usability check in replaceEquip,
	 * optionally dropping its wear condition first. It then returns the screen to view_equip.
	 */
	public void replaceEquipOfSms() {
		int id = bagEquipPans[equipIndex].getSelectedItemId();
		int removeIndex = -1;
		for (int i = 0; GameData.realEquipInBag != null
				&& GameData.realEquipInBag[equipIndex] != null
				&& i < GameData.realEquipInBag[equipIndex].length; i++) {
			if (GameData.realEquipInBag[equipIndex][i].id == id) {
				removeIndex = i;
				break;
			}
		}
		// The one-shot flag removes the item's wear condition and is then reset.
		if (cancelCondition) {
			GameData.realEquipInBag[equipIndex][removeIndex].haveCondition = false;
			cancelCondition = false;
		}
		// A previous item is only returned to the bag when its number is positive.
		int tmp = 0;
		Equip tempEquip = null;
		if (roles[roleIndex].equip[equipIndex] != null) {
			tmp = roles[roleIndex].equip[equipIndex].number;
			tempEquip = roles[roleIndex].equip[equipIndex];
		}
		roles[roleIndex].equip[equipIndex] = new Equip();
		// The bag item becomes the worn item; its bag entry is removed next, and the old worn
		// item, if any, is appended.
		roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
		GameData.realEquipInBag[equipIndex] = GameData.removeOneFromEquipArr(
				GameData.realEquipInBag[equipIndex], removeIndex);
		if (tmp > 0) {
			GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
					GameData.realEquipInBag[equipIndex], tempEquip);
		}

		// Role stats are recomputed before the panes are rebuilt, so the bag colours reflect the
		// new stats.
		GameData.updateRoleData(new MySprite[] { roles[roleIndex] });

		initCurEquipPan();
		initBagEquipPan();
		viewTag = view_equip;
	}
	// 替换装备
	public void replaceEquip() {
		// Swaps the selected bag item onto the role when it is usable; otherwise it shows an
		// alert. An id of 0 takes the else branch, which moves the worn item back into the bag.
		// Role data and both panes are refreshed in every case.
		int id = bagEquipPans[equipIndex].getSelectedItemId();
		if (id != 0) {
			int removeIndex = -1;
			for (int i = 0; GameData.realEquipInBag != null
					&& GameData.realEquipInBag[equipIndex] != null
					&& i < GameData.realEquipInBag[equipIndex].length; i++) {
				if (GameData.realEquipInBag[equipIndex][i].id == id) {
					removeIndex = i;
					break;
				}
			}
			// 穿到身上的
			boolean canUse = false;
		
			// No condition, or a condition that checkEqUse passes, allows wearing.
			if (!GameData.realEquipInBag[equipIndex][removeIndex].haveCondition
					|| GameData.realEquipInBag[equipIndex][removeIndex].checkEqUse(roles[roleIndex])) {
				canUse = true;
			}
			if (canUse) {
				int tmp = 0;
				Equip tempEquip = null;
				if (roles[roleIndex].equip[equipIndex] != null) {
					tmp = roles[roleIndex].equip[equipIndex].number;
					tempEquip = roles[roleIndex].equip[equipIndex];
				}
				roles[roleIndex].equip[equipIndex] = new Equip();
				roles[roleIndex].equip[equipIndex] = GameData.realEquipInBag[equipIndex][removeIndex];
				GameData.realEquipInBag[equipIndex] = GameData
						.removeOneFromEquipArr(
								GameData.realEquipInBag[equipIndex], removeIndex);
				if (tmp > 0) {
					GameData.realEquipInBag[equipIndex] = GameData
							.addToEquipArr(
									GameData.realEquipInBag[equipIndex],
									tempEquip);
				}
			} else {
				// Nothing changes on failure apart from the alert and the refresh below.
				SceneCanvas.self.showAlert("能力不够",true);// 不满足装备穿着条件
			}
		} else {
			// 把身上的装备放回装备包裹
			if (roles[roleIndex].equip[equipIndex].number > 0) {
				// Only a worn item with a positive number is returned to the bag.
				GameData.realEquipInBag[equipIndex] = GameData.addToEquipArr(
						GameData.realEquipInBag[equipIndex],
						roles[roleIndex].equip[equipIndex]);
				roles[roleIndex].equip[equipIndex] = null;
			}
		}
		// Runs on every path, including the failed check.
		GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
		initCurEquipPan();
		initBagEquipPan();
	}
	
	public void initCurEquipPan() {
		// The suit note depends on the worn set, so it is rebuilt on the next drawEquip1.
		suitEquipNoteText=null;
		// Maps the selection-frame row to its slot, for example row 0 to slot 4 and row 2 to slot
		// 2. It is skipped until the silhouette image has been loaded.
		if(renwuyingzi!=null)
			equipIndex = (byte) curEquipDrawPos[curEquipPosIndex][0];
	}
	//初始化当前装备栏的包裹
	public void initBagEquipPan() {
		// Fills the bag pane for equipIndex with that slot's bag items. Each row is named
		// "name+level", coloured by rank, and greyed when the current role cannot use it. The
		// selection is then kept inside the new list size.
		if(bagEquipPans==null){
			bagEquipPans=new ScrollPan[8];
		}
		// Panes are reused per slot, so the selection position carries over between rebuilds.
		if (bagEquipPans[equipIndex] == null) {
			bagEquipPans[equipIndex] = new ScrollPan();
			// Type 0 is the layout shared by the equipment and task panes.
			bagEquipPans[equipIndex].showtype = Config.pansShowType;
			bagEquipPans[equipIndex].type = 0;
		} else {
			bagEquipPans[equipIndex].clearItem();
		}
		Image icon = null;
		byte clipw = 0, cliph = 0, clipIndex = 0;
		// No highlight until focus moves into the bag.
		bagEquipPans[equipIndex].showSelect = false;
		for (short i = 0; GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null && i < GameData.realEquipInBag[equipIndex].length; i++) {
			short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[equipIndex][i].number);
			
			// Items whose number is not in the equipment table are skipped.
			if(equipNumberIndex>=0){
			if (Equip.eqIconArr != null) {
					byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipw = Equip.getIconClipWH(iconNum)[0];
					cliph = Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
				}
			// eqRank starts at 1, while the colour table starts at 0.
			int color=Equip.wordsColor[GameData.realEquipInBag[equipIndex][i].eqRank-1];
			// Items the role cannot use are shown grey (0xaaaaaa).
			if(!GameData.realEquipInBag[equipIndex][i].isCanUse(roles[roleIndex]))
				color=0xaaaaaa;
			// The item id becomes the row id, which replaceEquip and canUseOfEquip search for; the
			// count column is 1.
			bagEquipPans[equipIndex].addItem(Equip.eqNameArr[equipNumberIndex]+"+"+GameData.realEquipInBag[equipIndex][i].level, icon, clipw, cliph, clipIndex, GameData.realEquipInBag[equipIndex][i].id, 1,color);
			}
		}
		// For example, a selection of 5 on a list shrunk to 3 rows becomes 2; an empty list resets
		// it to 0.
		if (bagEquipPans[equipIndex].getSize() > 0) {
			if(bagEquipPans[equipIndex].selectedIndex < 0){
				bagEquipPans[equipIndex].selectedIndex = 0;
			}else if(bagEquipPans[equipIndex].selectedIndex >= bagEquipPans[equipIndex].getSize()){
				bagEquipPans[equipIndex].selectedIndex = (byte) (bagEquipPans[equipIndex].getSize() - 1);
			}
		} else {
			bagEquipPans[equipIndex].selectedIndex = 0;
		}
	}

	/**
	 * Builds the item grid: every non-special item the team holds, then empty cells (id 0) up to
	 * GameData.itemBoxSum, then locked cells (id -1) up to itemMaxBoxSum. drawGoods offers to
	 * unlock locked cells.
	 */
	public void initItemPan() {
		// Item data is read before listing.
		GameData.readItemData();
		if (itemPans == null) {
			itemPans = new ScrollPan();
			itemPans.showtype = Config.pansShowType;
			itemPans.type = 1;
		} else {
			itemPans.clearItem();
		}
		// The icon variables keep their last values, so an item drawn while itemIcon is null
		// reuses the previous item's icon.
		short i;
		Image icon = null;
		byte clipw = 0, cliph = 0, clipIndex = 0;

		// Rows carry the item number as id and the held count from teamItems[i][1].
		for (i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			if(itemNumberIndex>=0){
				// 特殊道具不在此列出
				if(GameData.itemType[itemNumberIndex]!=4){
					// Icon cells are stored from 1 and shifted down by one.
					if (GameData.itemIcon != null) {//图标信息
						byte iconNum = GameData.itemIcon[itemNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
							}
					itemPans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw,
						cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1],0x373737);
				}
			}
		}
		// For example, 12 items with 20 open cells and 40 in total add 8 empty cells and then 20
		// locked cells.
		int remainBoxGrid = GameData.itemBoxSum - itemPans.getSize();
		if (remainBoxGrid > 0) {
			// 空位
			for (i = 0; i < remainBoxGrid; i++) {
				itemPans.addItem("", null, 0, 0, 0, 0, 0, 0);
			}
		}
		int noOpenBoxGrid = GameData.itemMaxBoxSum - GameData.itemBoxSum;
		// If items exceed the open cells, say 25 of 20, the locked count becomes 40 - 25 = 15, so
		// the total still reaches itemMaxBoxSum.
		if(remainBoxGrid<0){
			noOpenBoxGrid=GameData.itemMaxBoxSum-itemPans.getSize();
		}
		if (noOpenBoxGrid > 0) {
			// 未开启的格子
			for (i = 0; i < noOpenBoxGrid; i++) {
					itemPans.addItem("", null, 0, 0, 0, -1, 0, 0);
			}
		}
		// goodsIndex is clamped to the last cell and then becomes the pane's selection.
		if (itemPans.getSize() > 0) {
			itemPans.isDrawItemBgColor = true;
			itemPans.selectedIndex = 0;
			if (goodsIndex >= itemPans.getSize()) {
				goodsIndex = (short) (itemPans.getSize() - 1);
			} else {
				itemPans.selectedIndex = goodsIndex;
			}
			itemPans.selectedIndex = goodsIndex;
		}
	}

	// 特殊道具
	public void initSpecialPan() {
		// Builds the special-item list from team items of type 4 only; unlike the other goods
		// panes it adds no empty or locked cells.
		GameData.readItemData();//道具
		if (specialPans == null) {
			specialPans = new ScrollPan();
			specialPans.showtype = Config.pansShowType;
			specialPans.type = 1;
		} else {
			specialPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0, cliph = 0, clipIndex = 0;

		// Same row layout as initItemPan, filtered the opposite way.
		for (short i = 0; GameData.teamItems != null && i < GameData.teamItems.length; i++) {
			short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[i][0]);
			if(itemNumberIndex>=0){
				if(GameData.itemType[itemNumberIndex]==4){
					if (GameData.itemIcon != null) {//图标信息
						byte iconNum = GameData.itemIcon[itemNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
					}
					specialPans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw,
							cliph, clipIndex, GameData.teamItems[i][0], GameData.teamItems[i][1],0x373737);
				}
			}
		}
		
		// Shares goodsIndex with the other goods panes, clamped to this pane's size.
		if (specialPans.getSize() > 0) {
			specialPans.isDrawItemBgColor = true;
			specialPans.selectedIndex = 0;
			if (goodsIndex >= specialPans.getSize()) {
				goodsIndex = (short) (specialPans.getSize() - 1);
			} else {
				specialPans.selectedIndex = goodsIndex;
			}
			specialPans.selectedIndex = goodsIndex;
		}
	}
	
	// 初始化技能Pan
	public void initSkillPan() {
		// Lists the known skills of roles[roleIndex] with their icons; the row id is the skill
		// number and the count column is its level.
		if (skillPan == null) {
			skillPan = new ScrollPan();
			skillPan.showtype = Config.pansShowType;
			skillPan.type = 1;
		} else {
			skillPan.clearItem();
		}
		Image icon = null;
		byte clipw = 0, cliph = 0, clipIndex = 0;

		for (short i = 0; roles[roleIndex].skill != null && i < roles[roleIndex].skill.length; i++) {
			// A skill whose number is not in the skill table is left out of the pane.
			short skillNumberIndex = Skill.getSkNumberIndex(roles[roleIndex].skill[i].number);

			if(skillNumberIndex>=0){
				byte iconNum = Skill.skIconArr[skillNumberIndex][0];
				icon = Equip.getIconImg(iconNum);
				clipw = Equip.getIconClipWH(iconNum)[0];
				cliph = Equip.getIconClipWH(iconNum)[1];
				clipIndex = (byte) (Skill.skIconArr[skillNumberIndex][1] - 1);
				skillPan.addItem(Skill.skNameArr[skillNumberIndex], icon, clipw, cliph, clipIndex, roles[roleIndex].skill[i].number, roles[roleIndex].skill[i].level,0x373737);
			}
		}
		// Selection restarts at the first skill on every rebuild.
		if (skillPan.getSize() > 0) {
			skillPan.selectedIndex = 0;
		}
	}
	
	/**
	 * Setup screen. It draws nothing unless listPan holds entries, and each viewTag picks its own
	 * title and body: the menu list, a save or load slot view, the help list, one help page, or
	 * the sound settings.
	 */
	private void drawSys(Graphics g, int baseX, int baseY) {
		if(listPan!=null&&listPan.getSize()>0){
			drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
			drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			byte spaceY = 8;
			// The list starts one text row plus a gap below the top margin, and is 10 characters
			// wide, centred.
			int listY = Tools.FONT_ROW_SPACE + baseY + spaceY;
			int listW = Tools.FONT_W * 10;
			int listX = (SceneCanvas.self.width - listW) >> 1;
			if (viewTag == view_setup_normal) {// 主菜单
				if(wenzi06!=null){
					g.drawImage(wenzi06, SceneCanvas.self.width>>1, baseY, 17);
				}
					MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
							SceneCanvas.self.width-3, SceneCanvas.self.height-3);
					drawSelecteList(g, listX, listY, listW, SceneCanvas.self.height - 2 * listY,
							Tools.FONT_ROW_SPACE + 8);

			} else if (viewTag == view_setup_save) {// 储存记录
				MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				if(wenzi08!=null){
					// wenzi08 holds two title rows: row 0 for saving and row 1 for loading. This
					// branch always yields 0, and the load branch below yields 1.
					byte ImgIndex = (byte) ((viewTag == view_setup_load) ? 1 : 0);
					Tools.drawClipImg(g, wenzi08, wenzi08.getWidth(), wenzi08.getHeight()>>1, ImgIndex, 
							SceneCanvas.self.width>>1, baseY, 17, 0);
				}
				// The slot list comes from GameData.drawRmsRecord, highlighting saveIndex.
				GameData.drawRmsRecord(g, saveIndex, baseX, listY, SceneCanvas.self.width - 2 * baseX);
				
			
			}  else if (viewTag == view_setup_load) {// 读取记录
				
				MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				if(wenzi08!=null){
					byte ImgIndex = (byte) ((viewTag == view_setup_load) ? 1 : 0);
					Tools.drawClipImg(g, wenzi08, wenzi08.getWidth(), wenzi08.getHeight()>>1, ImgIndex, 
							SceneCanvas.self.width>>1, baseY, 17, 0);
				}
				GameData.drawRmsRecord(g, saveIndex, baseX, listY, SceneCanvas.self.width - 2 * baseX);
				
			
			} else if (viewTag == view_setup_helpItem) {// 游戏帮助
				MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				Tools.drawFontWithShadow(g, "游戏帮助",
						SceneCanvas.self.width >> 1, baseY, 0xB51707,0xFFFEF0, 17);
				drawSelecteList(g, listX, listY, listW, SceneCanvas.self.height - 2 * listY,
						Tools.FONT_ROW_SPACE + 8);
				
			}else if (viewTag == view_setup_help) {// 游戏说明
				MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				// The page title comes from the help topic selected in listPan, so the help list
				// must still be loaded there.
				Tools.drawFontWithShadow(g, helpMenu[listPan.selectedIndex],
						SceneCanvas.self.width >> 1, baseY, 0xB51707,0xFFFEF0, 17);
				int helpTextX = baseX;
				int helpTextY = listY;
				int helpTextW = SceneCanvas.self.width - 2 * helpTextX;
				int helpTextH = SceneCanvas.self.height - 2 * listY;
				// The page text is built once per topic; helpText must be set to null before a
				// different topic can show.
				if (helpText == null) {
					helpText = new ColorfulText();
					helpText.setPosotion(helpTextX, helpTextY);
					helpText.setSize(helpTextW, helpTextH);
					// Eight leading spaces indent the first line; "|" is passed to addText
					// together with the text.
					helpText.addText("        " + allHelpArr[listPan.selectedIndex], "|", 0x373737 );
					helpText.setTextPageCount();
				}
				helpText.drawTextByPage(g, 0);
			} else if (viewTag == view_game_set) {// 游戏设置
				MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
				Tools.drawFontWithShadow(g, "游戏设置", SceneCanvas.self.width >> 1, baseY,
						0xB51707, 0xFFFEF0,17);
				// Sound settings are drawn by Menu.drawMusicSet at the current volume.
				Menu.drawMusicSet(g, Config.musicVolumn);
			}
		}
	}

	// 读取游戏帮助数据
	public void readHelpData() {
		// Parses /bin/help.txt once, taking records between "help:" and "end" split by tabs.
		// Column 0 of each record is the topic title and column 1 the body. The help list is
		// reloaded into listPan on every call.
		if (helpMenu == null || allHelpArr == null) {
			String[][] helpData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/help.txt"), "help:", "end", null, "\t");
			for (int i = 0; helpData != null && i < helpData.length; i++) {
				helpMenu = Tools.addToStrArr(helpMenu, helpData[i][0]);
				allHelpArr = Tools.addToStrArr(allHelpArr, helpData[i][1]);
			}
		}
		initSelecteList(helpMenu, true, true);
	}
	
	/********************* For Artifacts ****************************/
	// 选择神器
	private void initArtifactsPan() {
		// One centred row per artifact, using the artifact number as the row id.
		if (artifactsPans == null) {
			artifactsPans = new ScrollPan();
			artifactsPans.type = 0;
			artifactsPans.isHCENTER = true;
		} else {
			artifactsPans.clearItem();
		}
		for (byte i = 0; GameData.artifacts != null && i < GameData.artifacts.length; i++) {
			artifactsPans.addItem(GameData.artifacts[i].name, null, 0, 0, 0,
					GameData.artifacts[i].number, 0, 0x373737 );
		}

		// Selection restarts at the first artifact, so loadCurArtifactImg must run after each
		// rebuild.
		if (artifactsPans.getSize() > 0) {
			artifactsPans.selectedIndex = 0;
		}
	}

	/**
	 * Artifact screen. The list view shows the artifact image, a one-line row (how to get it, or
	 * its level and holder) and a scrolling description. The put-on view shows the head block of
	 * the chosen role with the artifacts that role already wears.
	 */
	private void drawArtifacts(Graphics g, int baseX, int baseY) {
		
		StringBuffer bf= new StringBuffer();
		
		if (viewTag == view_artifacts_list) {
			drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
			g.setColor(noteColor);
			g.fillRoundRect(6, SceneCanvas.self.height-noteH, SceneCanvas.self.width-12,noteH , 6, 6);

			drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

			// The list body is drawn only once the artifact image has been loaded by
			// loadCurArtifactImg.
			if (GameData.artifacts != null && artifactsImg != null) {
				// The list takes the right two-thirds of the width and is two rows tall; the image
				// is centred in the left third.
				short panX = (short) (SceneCanvas.self.width / 3);
				short panY = (short) baseY;
				short panW = (short) (SceneCanvas.self.width - panX - 10);
				short panH = (short) (2 * Tools.FONT_ROW_SPACE + 18);
				if (artifactsPans != null) {
					artifactsPans.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE);
					artifactsPans.setPanArea(panX, panY, panW, panH);
					artifactsPans.paint(g);
				}
				g.drawImage(artifactsImg, panX / 2, panH / 2 + panY, 3);
				// Owned artifacts get the movement marker around their image.
				if (GameData.artifacts[artifactsPans.selectedIndex].isHave) {
					Game.drawMovePoint(g,panX / 2 - artifactsImg.getWidth() / 2 + 2, panH / 2 + panY-
								artifactsImg.getHeight() / 2 + 2, artifactsImg.getWidth()  - 4, artifactsImg
									.getHeight() - 4, 10, 0, 0);
					}
				
				byte space = 4;
				short y2 = (short) (panY + panH + space);
				int artifactNote1H = Tools.FONT_ROW_SPACE;
				// The info row is at least as tall as the holder caption image.
				if (holdPerson.getHeight() > artifactNote1H) {
					artifactNote1H = holdPerson.getHeight();
				}
				String getNote="";
				// For artifacts not yet owned, getType[0] chooses the note: 3 means chest, 4 with
				// a positive role id names that role as owner, 4 without one means story, and any
				// other value means purchase.
				if (!GameData.artifacts[artifactsPans.selectedIndex].isHave) {
					
					if(GameData.artifacts[artifactsPans.selectedIndex].getType!=null){
						short mode=GameData.artifacts[artifactsPans.selectedIndex].getType[0];
						if (mode == 3){
							getNote="宝箱获取";
						}
						else if(mode == 4){
							short roleId=0;
							if(GameData.artifacts[artifactsPans.selectedIndex].getType.length>=2)
								roleId=GameData.artifacts[artifactsPans.selectedIndex].getType[1];
							if(roleId>0){
								short roleNumberIndex = GameData.getRoleNumberIndex(roleId);
								if(roleNumberIndex>=0){
									getNote=GameData.roleNames[roleNumberIndex]+" 拥有";
								}
							}else
								getNote="剧情获取";
						}
						else
							getNote="直接购买";
					}
					// Built once; the same text stays until artifactNote1 is set to null.
					if (artifactNote1 == null) {
						artifactNote1 = new ColorfulText();
						artifactNote1.setPosotion(baseX, y2);
						artifactNote1.setSize(SceneCanvas.self.width
								- 2 * artifactNote1.x, artifactNote1H);
						// The row is assembled element by element and closed with addOneRow using
						// the text's temporary buffers.
						artifactNote1.addElementOfStr(getNote, 0xff0000);
						artifactNote1.addOneRow(artifactNote1.tempVc,
								artifactNote1.tempNewInfos,
								artifactNote1.tempDrawTypes);
					}
					
					bf.append("按左软键获取该神器，右软键返回");
				} else {
					// For owned artifacts the row shows the level digits and the holder name, or
					// "无" when no known role holds it.
					byte level = GameData.artifacts[artifactsPans.selectedIndex].level;
					short roleNumberIndex = GameData.getRoleNumberIndex(GameData.artifacts[artifactsPans.selectedIndex].roleId);
					String putOnRoleName = null;
					if(roleNumberIndex>=0){
						putOnRoleName = GameData.roleNames[roleNumberIndex];
					}
					
					if (putOnRoleName != null) {
						getNote=putOnRoleName;
						bf.append("按左软键卸下该神器，右软键返回");
					} else {
						getNote="无";
						bf.append("按左软键给人物附上该神器，右软键返回");
					}
					if (artifactNote1 == null) {
						artifactNote1 = new ColorfulText();
						artifactNote1.setPosotion(baseX, y2);
						artifactNote1.setSize(SceneCanvas.self.width
								- 2 * artifactNote1.x, artifactNote1H);
						// 等级
						artifactNote1.addElementOfImage(artifactsLevel);
						artifactNote1.addElementOfSpace(2);
						
						
						// Level digits come either as separate images or as clip cells of num1,
						// depending on Config.cutImg.
						if (Config.cutImg>0) {
							Image[] tempImgArr = MyTools.getNumImgArr(level, MyTools.num1, MyTools.num1W, MyTools.num1H);
							artifactNote1.addElementOfImageArr(tempImgArr);
						} else {
							short[] temp=MyTools.getNumberClipArr(level);
							artifactNote1.addElementOfImageBlock_Arr(MyTools.num1, MyTools.num1W, MyTools.num1H,temp);
						}
						
						// 所属
						artifactNote1.addElementOfSpace(4);
						artifactNote1.addElementOfImage(holdPerson);
						artifactNote1.addElementOfSpace(2);
						artifactNote1.addElementOfStr(getNote, 0xff0000);
						artifactNote1.addOneRow(artifactNote1.tempVc,artifactNote1.tempNewInfos,
								artifactNote1.tempDrawTypes);
					}
				}
				if (artifactNote1 != null) {
					short x2 = (short) baseX;
					short w2 = (short) (SceneCanvas.self.width - 2 * x2);
					drawRect(g, x2, y2, w2, artifactNote1H, 0x94592D,
							0xB47D3D, 0xEDB560);
					artifactNote1.drawScrollText(g, 0, 2);
				}
				short y3 = (short) (y2 + artifactNote1H + space);
				// The description is built once from the selected artifact and reused until
				// noteText is set to null.
				if(noteText==null){
				noteText = new ColorfulText();
				noteText.setPosotion(baseX, y3);
				short h3 = (short) (SceneCanvas.self.height  - y3-noteH);
				noteText.setSize(SceneCanvas.self.width - 2 * noteText.x, h3);
				GameData.artifacts[artifactsPans.selectedIndex].getInfo(noteText);
				}
				noteText.drawScrollText(g, 0, 2);
				MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
						SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			}
		} else if (viewTag == view_artifacts_put_on) {
			// The head block shows the role selected for putting the artifact on.
			int preY = drawHeadEtc(g, roles[putOnArtifactsChooseRoleIndex], noteH);
					if(!SceneCanvas.self.showMeg)
						MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
								SceneCanvas.self.width-3, SceneCanvas.self.height-3);
					
			if (rolePutOnArtifactsImg != null) {
				for (byte i = 0; i < rolePutOnArtifactsImg.length; i++) {
					if (rolePutOnArtifactsImg[i] != null) {
						 // Worn artifact images are placed in two columns each half the content
						 // width.
						 int space=(SceneCanvas.self.width-baseX*2)/2;
						g.drawImage(rolePutOnArtifactsImg[i], i*space + baseX, preY+10, 20);
					}
				}
			} else {
				// With no artifacts worn, a red line of text is shown instead.
				g.setColor(0xff0000);
				g.drawString("该人物未附任何神器", baseX, preY+10, 20);
			}
			
			bf.append("按左软键给当前人物附上该神器，右软键返回");
			if(roles.length>1)
				bf.append("，按 * 或 # 键切换人物");
		}
		
		// The hint uses the uncached drawScrollNote, so it follows the current selection each
		// frame.
		drawScrollNote(g, bf.toString(), SceneCanvas.self.height - noteH, noteH);
	}

	// 未拥有的神器显示为灰色
	public void loadCurArtifactImg() {
		
		// Owned artifacts show their normal image. Others are turned grey by converting the raw
		// file bytes with ColorTools.toGray and decoding the result with Image.createImage.
		if (!GameData.artifacts[artifactsPans.selectedIndex].isHave) {
			byte[] imgArr = ColorTools.toGray(Pool.getFileBytesFromPool(GameData.artifacts[artifactsPans.selectedIndex].imgPath, 0), null);
			artifactsImg = Image.createImage(imgArr, 0, imgArr.length);
		} else {
			artifactsImg = Pool.getImageFromPool(GameData.artifacts[artifactsPans.selectedIndex].imgPath,0);
			
		}
	}

	public void loadRolePutOnArtifactImg() {
		// Rebuilds the worn list from the artifact numbers Artifacts reports for the chosen role.
		rolePutOnArtifactsNum = null;
		rolePutOnArtifactsNum = Artifacts.getRolePutOnArNums(roles[putOnArtifactsChooseRoleIndex].id);
		rolePutOnArtifactsImg = null;
		// When the role wears nothing, both arrays stay null and drawArtifacts prints the empty
		// message.
		if (rolePutOnArtifactsNum != null) {
			rolePutOnArtifactsImg = new Image[rolePutOnArtifactsNum.length];
			for (int i = 0; i < rolePutOnArtifactsNum.length; i++) {
				for (byte j = 0; GameData.artifacts != null
						&& j < GameData.artifacts.length; j++) {
					// Each worn number is matched against every entry in GameData.artifacts.
					if (rolePutOnArtifactsNum[i] == GameData.artifacts[j].number) {
						rolePutOnArtifactsImg[i] = Pool.getImageFromPool(
								GameData.artifacts[j].imgPath, 1);
					}
				}
			}
		}
	}
/**************************************************************************/
	public void initGoodsEquipPan() {
		// Builds the equipment grid by walking every slot's bag list in slot order, then adds
		// empty (id 0) and locked (id -1) cells up to equipBoxSum and equipMaxBoxSum in the same
		// way as initItemPan.
		Equip.readEquipData();//读取装备
		if (goodsEquipPans == null) {
			goodsEquipPans = new ScrollPan();
			goodsEquipPans.showtype = Config.pansShowType;
			goodsEquipPans.type = 0;
		} else {
			goodsEquipPans.clearItem();
		}
		Image icon = null;
		byte clipw = 0, cliph = 0, clipIndex = 0;
		short i;
		
		// The outer index is the equipment slot and the inner index is the item within that slot's
		// bag.
		for (i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length; i++) {//装备位置
			for (short j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
				short equipNumberIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[i][j].number);
				if(equipNumberIndex>=0){
				if (Equip.eqIconArr != null) {
						byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipw = Equip.getIconClipWH(iconNum)[0];
						cliph = Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
					}
				goodsEquipPans.addItem(Equip.eqNameArr[equipNumberIndex]+"+"+GameData.realEquipInBag[i][j].level, icon, clipw, cliph, 
						clipIndex, GameData.realEquipInBag[i][j].id, 1,Equip.wordsColor[GameData.realEquipInBag[i][j].eqRank-1]);
				}
			}
		}
		// Free open cells are equipBoxSum minus the items listed.
		int remainBoxGrid = GameData.equipBoxSum - goodsEquipPans.getSize();
		if (remainBoxGrid > 0) {//空位
			for (i = 0; i < remainBoxGrid; i++) {
				goodsEquipPans.addItem("", null, 0, 0, 0, 0, 0, 0);
			}
		}
		// If the listed items exceed the open cells, the locked count is taken from the total
		// instead.
		int noOpenBoxGrid = GameData.equipMaxBoxSum - GameData.equipBoxSum;
		if(remainBoxGrid<0){
			noOpenBoxGrid=GameData.equipMaxBoxSum-goodsEquipPans.getSize();
		}
		if (noOpenBoxGrid > 0) {//未开启的格子
			for (i = 0; i < noOpenBoxGrid; i++) {
				goodsEquipPans.addItem("", null, 0, 0, 0, -1, 0, 0);
			}
		}
		// Uses the shared goodsIndex, clamped to this pane's size.
		if (goodsEquipPans.getSize() > 0) {
			goodsEquipPans.isDrawItemBgColor=true;
			goodsEquipPans.selectedIndex = 0;
			if(goodsIndex >= goodsEquipPans.getSize()){
				goodsIndex = (short) (goodsEquipPans.getSize() - 1);
			}else{
				goodsEquipPans.selectedIndex = goodsIndex;
			}
			goodsEquipPans.selectedIndex = goodsIndex;
		}
	}

	/**
	 * Builds the material grid from teamMats (number and count), then the same empty and locked
	 * padding using matBoxSum and matMaxBoxSum.
	 */
	public void initStuffPan() {
		// Material data is read before listing.
		GameData.readMatData();
		if (matPans == null) {
			matPans = new ScrollPan();
			matPans.showtype = Config.pansShowType;
			matPans.type = 1;
		} else {
			matPans.clearItem();
		}
		short i;
		for (i = 0; GameData.teamMats != null && i < GameData.teamMats.length; i++) {
			short itemNumberIndex = GameData.getMatNumberIndex(GameData.teamMats[i][0]);
			// Materials missing from the table are skipped; every listed material has its own
			// icon.
			if(itemNumberIndex>=0){//图标信息				
				byte iconNum = GameData.matIcons[itemNumberIndex][0];
					Image icon = Equip.getIconImg(iconNum);
					byte clipw = Equip.getIconClipWH(iconNum)[0];
					byte cliph = Equip.getIconClipWH(iconNum)[1];
					byte clipIndex = (byte) (GameData.matIcons[itemNumberIndex][1] - 1);
				matPans.addItem(GameData.matNames[itemNumberIndex], icon, clipw,cliph, clipIndex, GameData.teamMats[i][0], GameData.teamMats[i][1],0x373737);
			}
		}
		// Same padding rule as the item and equipment grids.
		int remainBoxGrid = GameData.matBoxSum - matPans.getSize();
		if (remainBoxGrid > 0) {
			// 空位
			for (i = 0; i < remainBoxGrid; i++) {
				matPans.addItem("", null, 0, 0, 0, 0, 0, 0);
			}
		}
		int noOpenBoxGrid = GameData.matMaxBoxSum - GameData.matBoxSum;
		if(remainBoxGrid<0){
			noOpenBoxGrid=GameData.matMaxBoxSum-matPans.getSize();
		}
		if (noOpenBoxGrid > 0) {
			// 未开启的格子
			for (i = 0; i < noOpenBoxGrid; i++) {
					matPans.addItem("", null, 0, 0, 0, -1, 0, 0);
			}
		}
		// Uses the shared goodsIndex, clamped to this pane's size.
		if (matPans.getSize() > 0) {
			matPans.isDrawItemBgColor = true;
			matPans.selectedIndex = 0;
			if (goodsIndex >= matPans.getSize()) {
				goodsIndex = (short) (matPans.getSize() - 1);
			} else {
				matPans.selectedIndex = goodsIndex;
			}
			matPans.selectedIndex = goodsIndex;
		}
	}
	

	/**
	 * Goods screen. It shows the category tabs, the pane for the active category, the capacity and
	 * money at the bottom, a note for the selected cell, and the pop-up operation list when one is
	 * open.
	 */
	private void drawGoods(Graphics g, int baseX, int baseY) {
		drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
		g.setColor(noteColor);
		g.fillRoundRect(6, SceneCanvas.self.height-noteH, SceneCanvas.self.width-12,noteH , 6, 6);
		
		drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		// 道具分类图标
		byte space = 3;
		
		int goodsTypeY = baseY;
		// The tab animation is anchored using its first frame block and shows the action equal to
		// the chosen category.
		if(goodsMenuAni!=null){
			short[] block=goodsMenuAni.getFirstFrameBlock();
			if(block!=null){
				goodsMenuAni.setPosition(SceneCanvas.self.width/2, block[3]+goodsTypeY);
				goodsMenuAni.setAct(goodsTypeChooseIndex);
				goodsMenuAni.paint(g);
					// The tab animation advances every second thread step.
					if(SceneCanvas.self.threadStep%2==0)
						goodsMenuAni.nextFrame(true);
			}
		}
		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height -3,
					SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
		}
		// 道具列表栏
		short panX = (short) baseX;
		// This first layout is replaced below, once the tab animation's y position is known.
		short panY = (short) (Tools.FONT_ROW_SPACE +goodsTypeY + space);
		short panW = (short) (SceneCanvas.self.width - 2 * panX);
		short panH = (short) ((SceneCanvas.self.height - panY - noteH - Tools.FONT_ROW_SPACE - space * 2));
		//重新定界面
		panY=(short) (space+goodsMenuAni.yPosition);
		if(money!=null)
			panH=(short) ((SceneCanvas.self.height - panY - noteH -money.getHeight()/2- space * 2));
		short columnW = (short) (MyTools.FONT_W * 6);
		
		// In the category-choice view the chosen index picks the pane; inside a category the
		// viewTag picks it.
		ScrollPan drawPan = null;
		if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == 0
				|| viewTag == view_goods_item) {// 道具
			drawPan = itemPans;

		} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == 1
				|| viewTag == view_goods_equip) {// 装备
			drawPan = goodsEquipPans;

		} else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == 2
				|| viewTag == view_goods_stuff) {// 材料
			drawPan = matPans;

		}
		else if (viewTag == view_goods_type_choose && goodsTypeChooseIndex == 3
				|| viewTag == view_goods_special) {// 特殊
			drawPan = specialPans;

		}
		
		if (drawPan != null) {
			drawPan.setRowH_ColumnW(columnW, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(panX, panY, panW, panH);
			drawPan.paint(g);
		}
		

		// The money sheet has two rows: row 0 labels capacity and row 1 labels money. Both share
		// one caption height.
		if (money != null) {
			byte imgClipW =(byte) (money .getWidth());
			byte imgClipH = (byte) (money.getHeight() >> 1);
			int capacityX = baseX;
			short capacityY = (short) (SceneCanvas.self.height - noteH -imgClipH - space);
			short numX = (short) (capacityX + imgClipW+2);
			short numY = (short) ((imgClipH - MyTools.num4H) / 2 + capacityY);
			// Capacity "used / total" appears only inside the item, equipment and material views;
			// cell 11 of the num4 strip is drawn between the two numbers.
			if (viewTag == view_goods_item || viewTag == view_goods_equip || viewTag == view_goods_stuff) {
				Tools.drawClipImg(g, money, imgClipW, imgClipH, 0,capacityX, capacityY, 20, 0);
				short size = GameData.getItemSum();
				short totalSize = GameData.itemBoxSum;
				if (viewTag == view_goods_equip) {
					size = GameData.getEquipSum();
					totalSize = GameData.equipBoxSum;
				} else if (viewTag == view_goods_stuff) {
					size = GameData.getMatSum();
					totalSize = GameData.matBoxSum;
				}

				Tools.drawNumberImage(g, size, numX, numY, MyTools.num4, MyTools.num4W, MyTools.num4H, 20);
				// The second number starts after the first number's digits plus one cell.
				short gangX = (short) (numX + MyTools.getNumberLength(size) * MyTools.num4W + 2);
				Tools.drawClipImg(g, MyTools.num4, MyTools.num4W, MyTools.num4H,11, gangX, numY, 20, 0);
				Tools.drawNumberImage(g, totalSize, MyTools.num4W + gangX + 2,numY, MyTools.num4, MyTools.num4W, MyTools.num4H, 20);
			}

			// Money is always shown, starting at the screen centre.
			Tools.drawClipImg(g, money, imgClipW, imgClipH, 1, SceneCanvas.self.width >> 1, capacityY, 20, 0);
			Tools.drawNumberImage(g, GameData.money, SceneCanvas.self.width / 2 + imgClipW+2, numY, MyTools.num4, MyTools.num4W, MyTools.num4H, 20);

		}
		StringBuffer notestr =new StringBuffer();
		
		// Set when the selected cell is locked and the box can still grow; it adds the unlock
		// hint.
		boolean isAddBuyBagNote = false;
		

		if (viewTag == view_goods_type_choose) {
			notestr.append("左右或4、6键选物品类别");
			notestr.append("，按左软键确认，右软键返回");
		} else if (viewTag == view_goods_item) {// 道具
			// A positive id is a real item; id 0 is an empty cell and gets no note.
			if (itemPans != null && itemPans.getSize() > 0) {
				short panItemId = itemPans.getSelectedItemId();
				if(panItemId>0){
					short numberIndex = GameData.getItemNumberIndex(panItemId);
					if(numberIndex>=0){
						notestr.append(GameData.itemNote[numberIndex]);
					}
				}else if(panItemId<0){
					// A locked cell only offers unlocking while fewer than the maximum cells are
					// open.
					if(GameData.itemBoxSum < GameData.itemMaxBoxSum){
						isAddBuyBagNote = true;
					}
				}
			}
		} else if (viewTag == view_goods_special) {// 特殊
			if (specialPans != null && specialPans.getSize() > 0) {
				short panItemId = specialPans.getSelectedItemId();
				if(panItemId>0){
					short numberIndex = GameData.getItemNumberIndex(panItemId);
					if(numberIndex>=0){
						notestr.append(GameData.itemNote[numberIndex]);
					}
				}
			}
		} else if (viewTag == view_goods_equip) {// 装备
			if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
				short panItemId = goodsEquipPans.getSelectedItemId();
				if(panItemId>0){
					Equip curEquip = GameData.getEquip(panItemId);
					if (curEquip != null) {
						// Equipment details are drawn straight into the hint strip area with a
						// cached noteText, which returnGoodsState clears.
						if (noteText == null) {
							noteText = new ColorfulText();
							noteText.setPosotion( 23, SceneCanvas.self.height -noteH+3);
							noteText.setSize(SceneCanvas.self.width - 46, noteH-6);
							curEquip.getEqInfo(noteText, 0);
						}
						noteText.drawScrollText(g, 0, 2);

					}

				}else if(panItemId<0){
					if(GameData.equipBoxSum<GameData.equipMaxBoxSum){
						isAddBuyBagNote = true;
					}
				}
			}
		} else if (viewTag == view_goods_stuff) {// 材料
			if (matPans != null && matPans.getSize() > 0) {
				short panItemId = matPans.getSelectedItemId();
				if(panItemId>0){
					notestr.append(GameData.getMatNote(panItemId));
				}else if(panItemId<0){
					if(GameData.matBoxSum < GameData.matMaxBoxSum){
						isAddBuyBagNote = true;
					}
				}
			}
		}

		// The unlock hint is appended after any item note.
		if (isAddBuyBagNote) {
			notestr.append("此格子尚未开启，");
			notestr.append("按左软键开启");
		}
		

			// Uncached note, rebuilt each frame from the current selection.
			drawScrollNote(g, notestr.toString(), SceneCanvas.self.height - noteH, noteH);
			
			
			if (operateItemArr != null) {
				short rectW = (short) (MyTools.FONT_W * 4 + 4);
				short rectH = (short) (Tools.FONT_ROW_SPACE * operateItemArr.length + 10);
				// Subtraction binds tighter than >>, so this is (width - rectW) / 2. rectY is
				// derived from the screen width the same way.
				short rectX = (short) (SceneCanvas.self.width - rectW >> 1);
				short rectY = (short) (SceneCanvas.self.width - rectH >> 1);
				drawOperateList(g, rectX, rectY, rectW, rectH);
			}
	}

	/**
	 * Target-role view for goods. For items it shows the candidate's head block and whether the
	 * item affects one role or all; for equipment it shows the equipment preview for that role
	 * with stat changes. The candidate is roles[targetRoleIndex[useItemChooseRoleIndex]].
	 */
	private void drawGoodsChooseRole(Graphics g) {
		if (viewTag == view_goods_choose_role_item) {// 道具
			int preY = drawHeadEtc(g, roles[targetRoleIndex[useItemChooseRoleIndex]], noteH);
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			// goodsIndex is used here as the index into GameData.teamItems.
			short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[goodsIndex][0]);
			if (itemNumberIndex >= 0) {
				// itemRange 1 means a single target; any other value is shown as all targets.
				if (GameData.itemRange[itemNumberIndex] == 1) {// 对单体
					g.setColor(0xff0000);
					g.drawString("对单体使用", baseX, preY + 10, 20);
				} else {// 对全体
					g.setColor(0xff0000);
					g.drawString("对全体使用", baseX, preY + 10, 20);
				}
			}
		} else if (viewTag == view_goods_choose_role_equip) {// 装备
			byte space = 3;
			// The role index is passed so the right body animation is shown for the candidate.
			drawEquip1(g, roles[targetRoleIndex[useItemChooseRoleIndex]], baseX, baseY, space,targetRoleIndex[useItemChooseRoleIndex]);
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
		} 

		StringBuffer bf= new StringBuffer();
		
		// The switch hint is added only when there is more than one role.
		if (roles.length > 1) {
			bf.append("按“ * ”或“ # ”键切换人物，");
		}
		
		bf.append("按左软键确认，右软键返回");
		
		drawScrollNote(g, bf.toString(), SceneCanvas.self.height -noteH, noteH);

	}

	/**
	 * True only when the selected equipment is found and targetRoleIndex[0] can use it; a missing
	 * pane or item gives false.
	 */
	public boolean isCanUseOfGoodsEquip() {
		if (goodsEquipPans != null) {
			short curEquipId = goodsEquipPans.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			if (curEquip != null) {
				return curEquip.isCanUse(roles[targetRoleIndex[0]]);
			}
		}
		return false;
	}

	/**
	 * Equips the selected goods item on targetRoleIndex[0] in the slot given by getEqPos() - 1. A
	 * previously worn item with a positive number takes the new item's place in the bag; otherwise
	 * the bag entry is removed. Afterwards the role data and equipment pane are refreshed.
	 */
	public void replaceGoodsEquip() {
		if (goodsEquipPans != null) {
			short curEquipId = goodsEquipPans.getSelectedItemId();
			Equip curEquip = GameData.getEquip(curEquipId);
			byte equipPosIndex = -1;
			if (curEquip != null) {
				// getEqPos is one-based; a result below 0 means no valid slot, and nothing
				// happens.
				equipPosIndex = (byte) (curEquip.getEqPos() - 1);
			}
			if (equipPosIndex >= 0) {
				int removeIndex = -1;
				// Finds the selected item within its slot's bag list by id.
				for (int i = 0; GameData.realEquipInBag != null
						&& GameData.realEquipInBag[equipPosIndex] != null
						&& i < GameData.realEquipInBag[equipPosIndex].length; i++) {
					if (GameData.realEquipInBag[equipPosIndex][i].id == curEquipId) {
						removeIndex = i;
						break;
					}
				}
				// 取消装备的佩戴条件
				if (cancelCondition) {
					// The one-shot flag removes the wear condition before the swap and is then
					// reset.
					GameData.realEquipInBag[equipPosIndex][removeIndex].haveCondition = false;
					cancelCondition = false;
				}
				int tempEquipNum = 0;
				Equip tempEquip = null;
				if (roles[targetRoleIndex[0]].equip[equipPosIndex] != null) {
					tempEquipNum = roles[targetRoleIndex[0]].equip[equipPosIndex].number;
					tempEquip = roles[targetRoleIndex[0]].equip[equipPosIndex];
				}
				// The bag item becomes the worn item.
				roles[targetRoleIndex[0]].equip[equipPosIndex] = GameData.realEquipInBag[equipPosIndex][removeIndex];
				if (tempEquipNum > 0) {
					// Swapping in place keeps the bag size, so no cell shifts.
					GameData.realEquipInBag[equipPosIndex][removeIndex] = tempEquip;
				} else {// 把装备从装备包裹中移除掉
					GameData.realEquipInBag[equipPosIndex] = GameData
							.removeOneFromEquipArr(
									GameData.realEquipInBag[equipPosIndex],
									removeIndex);
				}
				GameData.updateRoleData(new MySprite[] { roles[targetRoleIndex[0]] });
				// Only the goods equipment pane is rebuilt; the other categories stay as they
				// were.
				initGoodsEquipPan();
			}
		}
	}

	/**
	 * Leaves a target-role view. It returns to the matching category when its pane has entries, or
	 * to the category choice when it is empty. It remembers the first target, clears the target
	 * list and resets the candidate index; targetRoleIndex must be set on entry.
	 */
	public void returnGoodsState() {
		if (viewTag == view_goods_choose_role_item) {
			if (itemPans != null && itemPans.getSize() > 0) {
				viewTag = view_goods_item;
			} else {
				viewTag = view_goods_type_choose;
			}
		} else if (viewTag == view_goods_choose_role_equip) {
			if (goodsEquipPans != null && goodsEquipPans.getSize() > 0) {
				viewTag = view_goods_equip;
			} else {
				viewTag = view_goods_type_choose;
			}
			// Equipment previews cached details and the suit note, so both are dropped.
			noteText=null;
			suitEquipNoteText=null;
		} 
		// Recorded before the array is cleared.
		lastUseObjectIndex = targetRoleIndex[0];
		targetRoleIndex = null;
		useItemChooseRoleIndex = 0;
	}

	/**
	 * Draws six stats (max HP, max MP, attack, defence, dodge, crit) in a 3-row by 2-column grid,
	 * each with its label, the role's total and a signed change. The change is new contribution
	 * minus current contribution for the action being previewed. It returns the grid height, or 0
	 * when the label sheet is not loaded.
	 */
	private short drawAbilityChange(Graphics g, MySprite role, int baseX, int baseY, byte space) {
		short hh=0;
		if (propertyEtc != null) {
			// Six cells; offValueArr is indexed in the same order as the label rows.
			byte rows = 3;
			byte columns = 2;
			
			// 当前值
			short currentHPMax = 0;
			// Current and new stay 0 when no preview applies, so every change is 0 and none is
			// drawn.
			short currentMPMax = 0;
			short currentAtk = 0;
			short currentDef = 0;
			short currentDodge = 0;
			short currentCrit = 0;
			// 新值
			short newHPMax = 0;
			short newMPMax = 0;
			short newAtk = 0;
			short newDef = 0;
			short newDodge = 0;
			short newCrit = 0;
			short[] offValueArr = new short[rows*columns];
			
			// Removal preview: the current value is the worn item's bonus plus the present suit
			// bonus, and the new value is the suit bonus once the item is gone. For example, an
			// item with attack 10 and a suit attack of 5 that drops to 0 shows -15.
			if(viewTag == view_equip){//移除装备
				// Applies only when the highlighted pop-up label is the take-off or discard
				// action.
				if (operateItemArr != null && (operateItemArr[operateChoosedIndex].equals("脱下") || operateItemArr[operateChoosedIndex].equals("丢弃"))) {
					if (role.equip[equipIndex] != null) {
						// Equip.suitAdd is queried with types 0, 1, 2, 3, 5 and 6 for the six
						// stats.
						currentHPMax = (short) (role.equip[equipIndex].getEqAddHp() + Equip.suitAdd(role.suitEquip, (byte)0, null));
						currentMPMax = (short) (role.equip[equipIndex].getEqAddMp() + Equip.suitAdd(role.suitEquip, (byte)1, null));
						currentAtk = (short) (role.equip[equipIndex].getEqAddAtk() + Equip.suitAdd(role.suitEquip, (byte)2, null));
						currentDef = (short) (role.equip[equipIndex].getEqAddDef() + Equip.suitAdd(role.suitEquip, (byte)3, null));
						currentDodge = (short) (role.equip[equipIndex].getEqAddDodge() + Equip.suitAdd(role.suitEquip, (byte)5, null));
						currentCrit = (short) (role.equip[equipIndex].getEqAddCrit() + Equip.suitAdd(role.suitEquip, (byte)6, null));
					}
					// Copies the worn items into an 8-slot array with this slot cleared, so the
					// suit can be recomputed without changing the role.
					Equip[] unloadTemp=new Equip[8];
					if (role.equip != null) {
						System.arraycopy(role.equip, 0, unloadTemp, 0, role.equip.length);
						unloadTemp[equipIndex] = null;
					}
					
					// Suit bonuses are recomputed from the trial array.
					short[][][] suitEquip = Equip.getSuit(unloadTemp);
					
					newHPMax  = (short) Equip.suitAdd(suitEquip, (byte) 0, null);
					newMPMax  = (short) Equip.suitAdd(suitEquip, (byte) 1, null);
					newAtk    = (short) Equip.suitAdd(suitEquip, (byte) 2, null);
					newDef    = (short) Equip.suitAdd(suitEquip, (byte) 3, null);
					newDodge  = (short) Equip.suitAdd(suitEquip, (byte) 5, null);
					newCrit   = (short) Equip.suitAdd(suitEquip, (byte) 6, null);
				}
			}else if(viewTag == view_equip_replacePan){//穿装备
				// Wear preview while browsing the bag, or when the highlighted pop-up label is the
				// put-on action.
				if(operateItemArr == null  || (operateItemArr != null && operateItemArr[operateChoosedIndex].equals("穿上"))){
					short id = bagEquipPans[equipIndex].getSelectedItemId();
					
					short removeIndex = -1;
					if(GameData.realEquipInBag != null && GameData.realEquipInBag[equipIndex] != null){
						for(short i = 0; i < GameData.realEquipInBag[equipIndex].length; i++){
							if(GameData.realEquipInBag[equipIndex][i].id == id){
								removeIndex = i;
								break;
							}
						}
						if(GameData.realEquipInBag[equipIndex][removeIndex] != null){
							// Current value is the present suit bonus plus the bonus of the item
							// now in the slot, if any.
							currentHPMax = (short) Equip.suitAdd(role.suitEquip, (byte)0, null);
							currentMPMax = (short) Equip.suitAdd(role.suitEquip, (byte)1, null);
							currentAtk = (short) Equip.suitAdd(role.suitEquip, (byte)2, null);
							currentDef = (short) Equip.suitAdd(role.suitEquip, (byte)3, null);
							currentDodge = (short) Equip.suitAdd(role.suitEquip, (byte)5, null);
							currentCrit = (short) Equip.suitAdd(role.suitEquip, (byte)6, null);
							
							if(role.equip[equipIndex] != null){
								currentHPMax  += role.equip[equipIndex].getEqAddHp();
								currentMPMax  += role.equip[equipIndex].getEqAddMp();
								currentAtk    += role.equip[equipIndex].getEqAddAtk();
								currentDef    += role.equip[equipIndex].getEqAddDef();
								currentDodge  += role.equip[equipIndex].getEqAddDodge();
								currentCrit   += role.equip[equipIndex].getEqAddCrit();
							}
							
							Equip equip = GameData.realEquipInBag[equipIndex][removeIndex];
							
							// The trial set removes the slot's item, then adds the bag item
							// through GameData.addToEquipArr before the suit is recomputed.
							Equip[] unloadTemp=new Equip[8];
							if (role.equip != null) {
								System.arraycopy(role.equip, 0, unloadTemp, 0, role.equip.length);
								unloadTemp[equipIndex] = null;
							}
							
							Equip[] putonTemp = GameData.addToEquipArr(unloadTemp, equip);
							
							short[][][] suitEquip = Equip.getSuit(putonTemp);
							
							// New value is the bag item's bonus plus the suit bonus of the trial
							// set.
							newHPMax  = (short) (equip.getEqAddHp() + Equip.suitAdd(suitEquip, (byte) 0, null));
							newMPMax  = (short) (equip.getEqAddMp() + Equip.suitAdd(suitEquip, (byte) 1, null));
							newAtk    = (short) (equip.getEqAddAtk() + Equip.suitAdd(suitEquip, (byte) 2, null));
							newDef    = (short) (equip.getEqAddDef() + Equip.suitAdd(suitEquip, (byte) 3, null));
							newDodge  = (short) (equip.getEqAddDodge() + Equip.suitAdd(suitEquip, (byte) 5, null));
							newCrit   = (short) (equip.getEqAddCrit() + Equip.suitAdd(suitEquip, (byte) 6, null));
						}
					}
				}
			}
			else if (viewTag == view_goods_choose_role_equip && goodsEquipPans != null) {
				// Goods-screen preview for the target role, using the selected item's own slot
				// from getEqPos() - 1.
				short curEquipId = goodsEquipPans.getSelectedItemId();
				Equip curEquip = GameData.getEquip(curEquipId);
				if (curEquip != null) {
					byte equipPosIndex = (byte) (curEquip.getEqPos() - 1);
					if (equipPosIndex >= 0) {
						// Current suit bonus plus the bonus of whatever the role wears in that
						// slot.
						currentHPMax = (short) Equip.suitAdd(role.suitEquip, (byte)0, null);
						currentMPMax = (short) Equip.suitAdd(role.suitEquip, (byte)1, null);
						currentAtk = (short) Equip.suitAdd(role.suitEquip, (byte)2, null);
						currentDef = (short) Equip.suitAdd(role.suitEquip, (byte)3, null);
						currentDodge = (short) Equip.suitAdd(role.suitEquip, (byte)5, null);
						currentCrit = (short) Equip.suitAdd(role.suitEquip, (byte)6, null);
						
						if(role.equip[equipPosIndex] != null){
							currentHPMax  += role.equip[equipPosIndex].getEqAddHp();
							currentMPMax  += role.equip[equipPosIndex].getEqAddMp();
							currentAtk    += role.equip[equipPosIndex].getEqAddAtk();
							currentDef    += role.equip[equipPosIndex].getEqAddDef();
							currentDodge  += role.equip[equipPosIndex].getEqAddDodge();
							currentCrit   += role.equip[equipPosIndex].getEqAddCrit();
						}
					}
					// The trial set clears that slot and adds the candidate, the same way as the
					// bag preview.
					Equip[] unloadTemp=new Equip[8];
					if (role.equip != null) {
						System.arraycopy(role.equip, 0, unloadTemp, 0, role.equip.length);
						unloadTemp[equipPosIndex] = null;
					}
					
					Equip[] putonTemp = GameData.addToEquipArr(unloadTemp, curEquip);
					  
					short[][][] suitEquip = Equip.getSuit(putonTemp);
					
					// New value is the candidate's bonus plus the trial suit bonus.
					newHPMax  = (short) (curEquip.getEqAddHp() + Equip.suitAdd(suitEquip, (byte) 0, null));
					newMPMax  = (short) (curEquip.getEqAddMp() + Equip.suitAdd(suitEquip, (byte) 1, null));
					newAtk    = (short) (curEquip.getEqAddAtk() + Equip.suitAdd(suitEquip, (byte) 2, null));
					newDef    = (short) (curEquip.getEqAddDef() + Equip.suitAdd(suitEquip, (byte) 3, null));
					newDodge  = (short) (curEquip.getEqAddDodge() + Equip.suitAdd(suitEquip, (byte) 5, null));
					newCrit   = (short) (curEquip.getEqAddCrit() + Equip.suitAdd(suitEquip, (byte) 6, null));
				}
			} 
			
			//HPMAX 0  MPMAX 1   ATK 2  DEF  3  DODGE 4  CRIT 5
			offValueArr[0] = (short) (newHPMax-currentHPMax);
			// Changes are stored in label order: 0 HP, 1 MP, 2 attack, 3 defence, 4 dodge, 5 crit.
			offValueArr[1] = (short) (newMPMax-currentMPMax);
			offValueArr[2] = (short) (newAtk-currentAtk);
			offValueArr[3] = (short) (newDef-currentDef);
			offValueArr[4] = (short) (newDodge-currentDodge);
			offValueArr[5] = (short) (newCrit-currentCrit);
			
			// Each row is one label height plus space; the returned height covers three rows.
			int rowSpace = propertyEtcH + space;
			hh= (short) (rowSpace*rows);
			// Two equal columns inside the margins; cell i is at row i/2, column i%2.
			int colSpace = (SceneCanvas.self.width - baseX * 2) / columns;
			for (byte i = 0; i < rows * columns; i++) {
				int bgImgX = baseX + i % columns * colSpace;
				int bgImgY = baseY + i / columns * rowSpace;
				
				// Label row i of the six-row sheet.
				MyTools.drawRegion(g, propertyEtc, 0, propertyEtcH*i, propertyEtcW, propertyEtcH, 0, bgImgX, bgImgY, 20);

				Image numImg=null;
				int numImgW=0;
				int numImgH=0;

				int num=0;
				
				// Each stat has its own digit strip; the number shown is the role's current
				// display total.
				if (i == 0) {
					numImg = MyTools.num2;
					numImgW = MyTools.num2W;
					numImgH = MyTools.num2H;
					num=role.getShowTotalHPMax();
				}else if (i == 1) {
					numImg = MyTools.num3;
					numImgW = MyTools.num3W;
					numImgH = MyTools.num3H;
					num=role.getShowTotalMPMax();
				}else if (i == 2) {
					numImg = MyTools.num2;
					numImgW = MyTools.num2W;
					numImgH = MyTools.num2H;
					num=role.getShowTotalAtk();
				}else if (i == 3) {
					numImg = MyTools.num5;
					numImgW = MyTools.num5W;
					numImgH = MyTools.num5H;
					num=role.getShowTotalDef();
				}else if (i == 4) {
					numImg = MyTools.num4;
					numImgW = MyTools.num4W;
					numImgH = MyTools.num4H;
					num=role.getShowTotalDodge();
				}else if (i == 5) {
					numImg = MyTools.num4;
					numImgW = MyTools.num4W;
					numImgH = MyTools.num4H;
					num=role.getShowTotalCrit();
				}

				// Digits are centred vertically on the label row.
				int offy=(propertyEtcH-numImgH)/2;
		
				int numX1=propertyEtcW+bgImgX+2;
				Tools.drawNumberImage(g,num , numX1, bgImgY+offy, numImg, numImgW,
						numImgH, 20);
				
				// The change is drawn right after the total's digits plus 2 pixels.
				int numX2=MyTools.getNumberLength(num)* numImgW+numX1+2;
				// A change of 0 draws nothing.
				if (offValueArr[i] != 0) {
					// 正值前画加号
					if(offValueArr[i] > 0 ){
						// Positive changes get cell 13 of the digit strip before the number;
						// negative ones get no extra cell here.
						Tools.drawClipImg(g, numImg, numImgW, numImgH, 13, numX2, bgImgY+offy, 20, 0);
						numX2+=numImgW;
					}
					
					Tools.drawNumberImage(g, offValueArr[i], numX2, bgImgY+offy, numImg, numImgW, numImgH, 20);
				}
				
			}
		}
		return hh;
	}

	/**
	 * Collects the tasks whose state is 1 or 2 and whose type equals taskTypeIndex + 1. It then
	 * builds taskPan from them, with completed tasks in red using icon row 0 and the rest using
	 * row 1. When no task matches, taskPan stays null, and drawTask shows the empty message.
	 */
	public void initTaskPan() {
		taskPan = null;
		curShowTasks = null;
		// Rebuilt from scratch on every call, so changing category needs another initTaskPan.
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			if((GameData.tasks[i].state == 1 || GameData.tasks[i].state == 2) && 
					GameData.tasks[i].type == taskTypeIndex + 1){
				curShowTasks = Task.addToTaskArr(curShowTasks, GameData.tasks[i]);
			}
		}
		if (curShowTasks != null) {
			if (taskPan == null) {
				taskPan = new ScrollPan();
				taskPan.showtype = Config.pansShowType;
				taskPan.type = 0;
			} else {
				taskPan.clearItem();
			}
			Image icon = null;
			byte clipw = 0, cliph = 0, clipIndex = 0;
			for (short i = 0; i < curShowTasks.length; i++) {
				// Default dark text for unfinished tasks.
				int color = 0x373737;
				// Without the icon sheet the rows have no icon and every row keeps the default
				// colour.
				if (taskimg2 != null) {
					icon = taskimg2;
					clipw =(byte) taskimg2.getWidth();
						cliph = (byte) (taskimg2.getHeight() / 2);
						clipIndex = 1;
						if (curShowTasks[i].isComplete()) {
							clipIndex = 0;
							color = 0xff0000;
						}
				}
				// The task number is the row id; rows follow the order of curShowTasks, which
				// view_taskConfirm indexes with taskPan.selectedIndex.
				taskPan.addItem(curShowTasks[i].name, icon, clipw, cliph, clipIndex, curShowTasks[i].number, 0, color);
			}

			if (taskPan.getSize() > 0) {
				taskPan.selectedIndex = 0;
			}
		}
	}

	/**
	 * Task screen. The list view shows the category titles above the task pane. The confirm view
	 * shows the selected task's name with its completion icon, a divider, and the task details in
	 * a clipped area that scrolls by offInfoY.
	 */
	private void drawTask(Graphics g, int baseX, int baseY) {
		drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
		g.setColor(noteColor);
		g.fillRoundRect(6, SceneCanvas.self.height-noteH, SceneCanvas.self.width-12,noteH , 6, 6);
		
		drawFrame4(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (viewTag == view_taskView) {
			MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			// Titles are spread across the centre with 12 pixels between them.
			int titleSpace = 12;
			short panX = (short) baseX;
			int panW = SceneCanvas.self.width -  2 * panX;
			short panY = (short) baseY;
			//标题
			if (taskimg1 != null) {
				// Title row x: (width - typeNum * image width - (typeNum - 1) * 12) / 2.
				int titleX = (SceneCanvas.self.width - Task.typeNum
						* taskimg1.getWidth() - (Task.typeNum - 1) * titleSpace) / 2;
				for (byte i = 0; i < Task.typeNum; i++) {
					// taskimg1 has four rows: type i uses row 2i when selected and row 2i+1
					// otherwise. With category 0 selected, type 0 uses row 0 and type 1 uses row
					// 3.
					if (taskTypeIndex == i) {
						MyTools.drawRegion(g, taskimg1, 0, taskimg1.getHeight()
								/ 4 * (i) * 2, taskimg1.getWidth(), taskimg1
								.getHeight()
								/ 4, 0, titleX + (taskimg1.getWidth() + titleSpace)* i, baseY, 20);
					} else {
						MyTools
								.drawRegion(g, taskimg1, 0, (i * 2 + 1)
										* (taskimg1.getHeight() / 4),
										taskimg1.getWidth(), taskimg1
												.getHeight() / 4, 0, titleX
												+ (taskimg1.getWidth() + titleSpace)
												* i, baseY, 20);
					}
				}
				// The pane starts one title row plus 3 pixels lower.
				panY += taskimg1.getHeight() / 4 + 3;
			}

			if (taskPan != null) {
				// The pane runs down to the hint strip.
				int panH = (SceneCanvas.self.height-noteH) -panY ;
				taskPan.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE + 2);
				taskPan.setPanArea(panX, panY, panW, panH);
				taskPan.paint(g);

			
					String note = "按左软键查看“任务详细信息”，右软键返回";
				drawScrollNote(g, note, SceneCanvas.self.height-noteH, noteH);
			} else {
				// With no tasks in this category, a blue message is centred on the screen instead
				// of the pane.
				g.setColor(0xff);
				g.drawString("当前无任务", SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE / 2,
						17);
			}
		} else if (viewTag == view_taskConfirm) {
			// Detail area bottom, at the hint strip.
			int bg1H = (SceneCanvas.self.height-noteH) ;
			MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height-3,
					SceneCanvas.self.width-3, SceneCanvas.self.height-3);
			int nameX = baseX, nameY = 8, areaX = baseX, lineY = 0;
			byte taskimg2w=0, taskimg2h=0;
			if (taskimg2 != null) {
				 taskimg2w = (byte) taskimg2.getWidth();
				 taskimg2h = (byte) (taskimg2.getHeight() / 2);
				// Icon row 0 marks a complete task and row 1 an unfinished one.
				if (curShowTasks[taskPan.selectedIndex].isComplete()) {
					MyTools.drawRegion(g, taskimg2, 0, 0, taskimg2w, taskimg2h, 0, nameX, nameY, 20);
				} else {
					MyTools.drawRegion(g, taskimg2, 0, taskimg2h, taskimg2w, taskimg2h, 0, nameX, nameY, 20);
				}
			}

			String name = curShowTasks[taskPan.selectedIndex].name;
			// A name wider than the space left of the margin scrolls; otherwise it is drawn
			// plainly.
			if (Tools.myFont.stringWidth(name) > SceneCanvas.self.width - (nameX + taskimg2w + baseX) ) {
				MyTools.drawScrollText(g, name, nameX + taskimg2w, nameY, SceneCanvas.self.width -  (nameX +taskimg2w + baseX),
						Tools.FONT_ROW_SPACE, 8, 1, 0x373737 );
			} else {
				g.setColor(0x373737 );
				g.drawString(name, nameX + taskimg2w, nameY, 20);
			}

			 // The name row is at least one font row tall; the divider goes 5 pixels below it.
			 taskimg2h = (byte) ((taskimg2h > Tools.FONT_ROW_SPACE) ? taskimg2h : Tools.FONT_ROW_SPACE);
			lineY = nameY + taskimg2h + 5;
			// The divider is inset 25 pixels on each side.
			drawSpecialLine(g, 25, lineY, SceneCanvas.self.width - 50);
			 lineY = lineY + 7;
			

			int noteY1 =  lineY;
			
			// The details fill the space from below the divider to the hint strip.
			curInfoViewH = bg1H -noteY1;
			
			// Debug builds outline the detail area in red.
			if(Config.debug){
				g.setColor(0xff0000);
				g.drawRect(areaX, noteY1, SceneCanvas.self.width - areaX * 2, curInfoViewH);
			}
			g.setClip(0, noteY1, SceneCanvas.self.width, curInfoViewH);
			
			// Same one-frame-late scrolling as the skill description: the height stored last frame
			// decides the offset.
			if (maxInfoH > curInfoViewH) {
				g.translate(0, offInfoY);
			}
			//展示任务的详细信息
			maxInfoH = curShowTasks[taskPan.selectedIndex].drawTaskInfo(g, areaX, noteY1, SceneCanvas.self.width - 2
					* areaX);
			if (maxInfoH > curInfoViewH) {
				g.translate(0, -offInfoY);
				MyTools.drawScrollBar(g, SceneCanvas.self.width - areaX, noteY1, curInfoViewH,
						ScrollPan.scrollBarBackColor,
						ScrollPan.scrollBarFaceColor, curInfoViewH * 100
								/ maxInfoH, Math.abs(offInfoY) * 100
								/ (maxInfoH - curInfoViewH), 3);
			}
			
			// Restores a full-screen clip after the detail area.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}
	
	/**
	 * Draws a two-pixel-tall divider whose ends fade through 4, 8 and 16-pixel segments on each
	 * side around a plain middle. The top row uses darker colours and the bottom row lighter ones.
	 */
	public static void drawSpecialLine(Graphics g,int x,int y,int w){
		// The outer segments total 28 pixels, which equals w3 + 12, so the middle segment runs
		// from x + 28 to x + w - 28 on both rows.
		int w1=4,w2=8,w3=16;
		g.setColor(0xC7945E);
		g.drawLine(x, y, x+w1, y);
		g.drawLine(x+w-w1, y, x+w, y);
		
		g.setColor(0xB38654);
		g.drawLine(x+w1, y, x+w1+w2, y);
		g.drawLine(x+w-w1-w2, y, x+w-w1, y);
		
		g.setColor(0x9D7146);
		g.drawLine(x+w1+w2, y, x+w1+w2+w3, y);
		g.drawLine(x+w-w1-w2-w3, y, x+w-w1-w2, y);
		
		g.setColor(0x705C34);
		g.drawLine(x+w1+w2+w3, y, x+w-(w3+12), y);
			
		// Second row, one pixel lower, same segment layout with the lighter colours.
		y+=1;
		g.setColor(0xE4B37D);
		g.drawLine(x, y, x+w1, y);
		g.drawLine(x+w-w1, y, x+w, y);
		
		g.setColor(0xECC9A3);
		g.drawLine(x+w1, y, x+w1+w2, y);
		g.drawLine(x+w-w1-w2, y, x+w-w1, y);
		
		g.setColor(0xF0D4B5);
		g.drawLine(x+w1+w2, y, x+w1+w2+w3, y);
		g.drawLine(x+w-w1-w2-w3, y, x+w-w1-w2, y);
		
		g.setColor(0xF0DAB2);
		g.drawLine(x+w1+w2+w3, y, x+w-(w3+12), y);
	}
	
	/**
	 * Lays out and paints the shared listPan: vp_w is passed as the column width and colW as the
	 * row height.
	 */
	public static void drawSelecteList(Graphics g, int vp_x, int vp_y,
			int vp_w, int vp_h, int colW) {
		if (listPan != null) {
			listPan.setRowH_ColumnW(vp_w, colW);
			listPan.setPanArea(vp_x, vp_y, vp_w, vp_h);
			listPan.paint(g);
		}
	}

	/**
	 * Fills the shared listPan with the given labels, using ids 0..n-1 by position, and selects
	 * the first one. The centring flags take effect only when the pane is first created; later
	 * calls keep the original flags. A null array leaves the pane untouched.
	 */
	public static void initSelecteList(String[] listStrArr, boolean isH_Center, boolean isV_Center) {
		if (listStrArr != null) {
			 if (listPan == null) {
				 listPan = new ScrollPan();
				 listPan.type = 0;
				 listPan.isHCENTER = isH_Center;
				 listPan.isVCENTER = isV_Center;
			 } else {
				 listPan.clearItem();
			 }
			for (byte i = 0; i < listStrArr.length; i++) {
				listPan.addItem(listStrArr[i], null, 0, 0, 0, i, 0, 0x373737 );
				}
			// Selection resets to the first entry on every refill.
			if (listPan.getSize() > 0) {
				listPan.selectedIndex = 0;
			}
		}
	}
	
	/**
	 * Message box: the tiled panel background inside the three-line frame with image corners.
	 */
	public static void drawMessageBg(Graphics g, int startX, int startY, int width, int height) {
		drawBG1(g,startX, startY, width, height , false);
		drawFrame1(g, startX, startY, width, height );
	}

	/**
	 * Draws the pop-up operation labels one font row apart, starting 5 pixels inside the box. The
	 * label at operateChoosedIndex is drawn in shadowed highlight colours and the others in plain
	 * dark text, all centred on the box.
	 */
	private void drawOperateList(Graphics g, int x, int y, int w, int h) {
		if (operateItemArr != null) {
			drawBG1(g,  x, y, w, h, false);
			drawFrame1(g, x, y, w, h);
			int itemY=y+5;
			for (byte i = 0; i < operateItemArr.length; i++) {
				if (i == operateChoosedIndex) {
					Tools.drawFontWithShadow(g, operateItemArr[i], x + w
							/ 2, itemY+Tools.FONT_ROW_SPACE * i, 0xFFE25C,
							0xEE7217, 17);
				} else {
					g.setColor(0x373737 );
					g.drawString(operateItemArr[i], w / 2 + x, itemY+Tools.FONT_ROW_SPACE * i, 17);
				}
			}
		}
	}

	/**
	 * Closes the pop-up list and resets its highlight for the next opening.
	 */
	public static void recoverOperateListData() {
		operateChoosedIndex = 0;
		operateItemArr = null;
	}

	/**
	 * Extra-services screen: background, soft-key hint and otherPan centred, with margins of a
	 * fifth of the width and a sixth of the height.
	 */
	private void drawOther(Graphics g) {
		drawBG1(g, 0,0,SceneCanvas.self.width, SceneCanvas.self.height, true);
		MyTools.drawOkReturn(g, (byte) 3, 3, SceneCanvas.self.height-3,
				SceneCanvas.self.width-3, SceneCanvas.self.height-3);
		short panX = (short) (SceneCanvas.self.width / 5);
		short panY = (short) (SceneCanvas.self.height / 6);
		short panW = (short) (SceneCanvas.self.width - 2 * panX);
		short panH = (short) ((SceneCanvas.self.height - 2 * panY));
		if (otherPan != null) {
			otherPan.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE + 10);
			otherPan.setPanArea(panX, panY, panW, panH);
			otherPan.paint(g);
		}
	}

	/**
	 * Builds the four fixed extra-service entries, centred both ways, with ids 0 to 3 in listed
	 * order.
	 */
	public void initOtherPan() {
		if (otherPan == null) {
			otherPan = new ScrollPan();
			otherPan.type = 0;
			otherPan.isHCENTER = true;
			otherPan.isVCENTER = true;
		} else {
			otherPan.clearItem();
		}
		String[] strArr = { "超值服务", "随身商店", "装备升级", "礼包奖励" };

		for (byte i = 0; i < strArr.length; i++) {
			otherPan.addItem(strArr[i], null, 0, 0, 0, i, 0, 0x373737 );
		}

		// Selection starts on the first entry.
		if (otherPan.getSize() > 0) {
			otherPan.selectedIndex = 0;
		}
	}


	/**
	 * Turns targetRoleIndex into the matching MySprite objects, in the same order. It returns
	 * null, not an empty array, when there are no targets.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] tr = (MySprite[]) null;
		Vector vc = new Vector();
		for (int i = 0; targetRoleIndex != null && i < targetRoleIndex.length; i++) {
			vc.addElement(roles[targetRoleIndex[i]]);
		}
		if (vc.size() > 0) {
			tr = new MySprite[vc.size()];
			vc.copyInto(tr);
		}
		return tr;
	}
}
