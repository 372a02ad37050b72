/*
 * Runs the game's scene mode: loading a scene, advancing it once per frame and painting it with
 * its overlays. start and loading build the scene through loadRes, getSceneData and loadScene,
 * which fill the map, the event manager and the sprite layer with team roles, NPCs, enemies, the
 * henchman and boxes. run(Graphics) checks events, animates and moves sprites, reads input,
 * scrolls the view, steps the battle transition and boss flash, then calls paint. The field state
 * picks the loading, play, ending or chapter screen, and gameState picks walking or a sub-screen
 * whose drawing and keys are handed to its own object. Much state is shared through static
 * GameData, SceneCanvas.self and EventManager, and timed effects resume the script by calling
 * eventManager.nextScript when they finish.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one scene session; loadScene replaces the map, event manager and sprite layer on each full
 * reload, while the static fields keep entry-point and flight flags across reloads and Game
 * instances.
 */
public final class Game {
	/**
	 * Top-level screen states stored in state; paint and keyPressed switch on them, and run
	 * advances the scene only while state is STATE_GAMEING.
	 */
	final static byte STATE_NONE = 0;
	final static byte STATE_LOADING = 1;
	final static byte STATE_GAMEING = 2;
	final static byte STATE_ENDING = 3;
	final static byte STATE_CHAPTER = 4;
	byte state;

	/**
	 * Created by start and dropped at the end of loading(); loadRes and loadScene write
	 * loadingPercent into it while they work, so they expect it to be set.
	 */
	Loading loading;

	String[] MainMenu;

	/**
	 * Map size in pixels, copied from the map in loadScene and used to clamp the view window and
	 * to size the visible area.
	 */
	short groundWidth;
	short groundHeight;
	/**
	 * Screen offset that centres a map smaller than the screen; zero on an axis where the map is
	 * at least as large as the screen.
	 */
	short offSenceX;
	short offSenceY;
	/**
	 * Top-left corner of the view in map coordinates, kept between 0 and groundWidth minus screen
	 * width (and the same for height) by initViewWindow and locateWindow.
	 */
	short windowX;
	short windowY;
	/**
	 * Caption for the full black "sleep" screen drawn by paint; once sleepTime ms have passed
	 * since sleepStartTime, paint clears these fields, sets sleepTime to 0 and resumes the script
	 * with nextScript(0, 6), so a caller must set all four again for another sleep.
	 */
	String sleepStr;
	long sleepStartTime;
	long sleepTime = 1500;
	boolean sleeping;

	/**
	 * Same pattern as the sleep screen, shown only while blankScreenStr is non-null; when
	 * blankScreenTime ms pass, paint clears the fields and resumes the script with nextScript(0,
	 * 7).
	 */
	String blankScreenStr;
	long blankScreenStartTime;
	long blankScreenTime = 1500;
	boolean blankScreen;

	/**
	 * Follower sprite built by loadHenchman from henchman1.av and driven by henchmanAI in npcWalk
	 * as sprite type 4.
	 */
	MySprite henchmanAni;
	/**
	 * Teleport sequence flags read by drawTeleport and locateWindow: a disappear animation, a
	 * camera move to the target, then an appear animation before appearSpriteOfTeleport places the
	 * sprite.
	 */
	boolean teleport;
	boolean allowAppear;
	private Animate appearAni;
	private boolean appearIng;
	Animate disappearAni;
	boolean disappearIng;
	/**
	 * One-shot animation played by paint; when it ends, a five-value loadSpriteData is passed to
	 * loadSpriteByOrder and the script resumes with nextScript(0, 4).
	 */
	Animate loadAni;
	/**
	 * Parameters for the sprite that a load or teleport animation brings in; the load path needs
	 * five values, the teleport path uses the first four, and indices 1 and 2 are the target point
	 * used as camera focus.
	 */
	short[] loadSpriteData;
	MySprite sceneEnemySp;

	/**
	 * Created in loadScene when GameData.emotions is non-null; its layers are read as Emotion
	 * objects by spriteShowEmotion, and it is painted in screen-relative coordinates with its own
	 * view window.
	 */
	MyLayerManager emotionLayer;

	/**
	 * Speech animation painted during chat unless the chat partner already shows an emotion icon;
	 * loaded once from /emotion/em.av.
	 */
	Animate chatani;

	boolean isChapterChangeSence;
	boolean isChangeBodying;
	/**
	 * When set, run drops the map and sprites 4 pixels on every fourth thread step, giving a
	 * shaking effect through mapYOffset.
	 */
	boolean cityShock;
	byte mapYOffset;

	/**
	 * Boss sprite that run blinks every second thread step while showBossFlash is set, counting
	 * bossFlashCounter down, then removes it and resumes the script with nextScript(0, 2).
	 */
	private MySprite flashBoss;
	private boolean showBossFlash;
	private byte bossFlashCounter;

	/**
	 * Blink timer for the free-scroll caption shadow in drawComeAndGoNote: the colour switches
	 * every eleventh call.
	 */
	private int colorTimeCount;
	private int colorIndex;

	/**
	 * Map file of the last fully loaded scene; the debug reload and clearData reset it to null.
	 */
	String lastSceneFilepath;

	boolean noDrawPoint;

	SystemPan systemPan;
	SmsPan smsPan;
	BuyMoney buymoney;

	/**
	 * Battle transition state: gotoBattle sets battleCounter to 5 and doExecBattle, then
	 * enterBattle counts down, flashing the screen white through fullwhite, and starts the battle
	 * when the counter reaches zero.
	 */
	byte battleCounter;
	short[] battleEnemys;
	boolean doExecBattle;
	private boolean fullwhite;
	/**
	 * True from gotoBattle until the battle starts; input and keyPressed ignore keys meanwhile.
	 */
	boolean inBattleLoading;

	/**
	 * Effect that replaces a defeated boss sprite; paint moves it until it becomes invisible, then
	 * drops it and resumes the script with nextScript(0, 5).
	 */
	private EcEffect eceBoss;

	/**
	 * Three gather prompt animations loaded once in loadRes; paint picks one by gatherEvent.type
	 * minus 2, so gather event types 2, 3 and 4 have an icon.
	 */
	private Animate[] gatherIcons;

	/**
	 * Static switch for gathering; clearData turns it off, and paint and input check it together
	 * with eventManager.inGatherArea.
	 */
	static boolean openGather;
	boolean inGather;
	/**
	 * Gather progress from 0 to 100 while the confirm key is held; each held frame adds
	 * gatherSpeed[gatherIndex], so the running totals are 1, 3, 6, ... 91 and the fourteenth frame
	 * reaches 105, clamped to 100.
	 */
	byte gatherPercent;
	private byte gatherIndex;
	/**
	 * Per-frame increments for gathering; the two trailing zeros keep the bar at 100 for two more
	 * held frames, and on the seventeenth held frame the index runs past the end and progress
	 * restarts at 0, so the key must be released after frame 14, 15 or 16 to collect.
	 */
	private byte[] gatherSpeed = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 0, 0 };
	/**
	 * Sub-states of play held in gameState; GAME_WALK shows the scene, the others route paint and
	 * keys to the matching panel object.
	 */
	static final byte GAME_WALK = 0;
	static final byte GAME_STATUS = 1;
	static final byte GAME_BATTLE = 2;
	static final byte GAME_SHOP = 3;
	static final byte GAME_UP_EQUIP = 4;
	static final byte GAME_CHOOSE = 5;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;
	byte gameState;
	/**
	 * Focus request taken from the new-game default scene data: element 0 is a type (0 for a
	 * point, 1 for a role), followed by x and y or by a role id; initFocus consumes and clears it.
	 */
	short[] initFocusData;
	private short initFocusRoleId;
	short customFocusX;
	short customFocusY;
	/**
	 * Position in GameData.sceneNumbers used by the debug next-scene key, wrapping to 0 after the
	 * last scene.
	 */
	private short debugSceneIndex;
	/**
	 * Set by clearRes when Config.unloadBeforeBattle is on; the next loadScene then reloads only
	 * map images and buildings, keeping sprites and positions, and resets this flag at its end.
	 */
	boolean notLoadPlayPosition;
	/**
	 * Invisible encounter areas of the current scene built by loadSceneRoles from enemyarea rows
	 * with show type 0; sceneEnemyArea[i] is x, y, width, height, sceneEnemys[i] and
	 * sceneEnemyRnd[i] are that area's enemy numbers and rates, and loadScene clears all three
	 * before each full load.
	 */
	short sceneEnemyArea[][];
	byte sceneEnemyAreaIndex;
	short sceneEnemys[][];
	short sceneEnemyRnd[][];

	byte shopEquipRank = 1;

	/**
	 * Enters the loading screen; paint draws this Loading object while state is STATE_LOADING.
	 */
	public void start() {
		this.loading = new Loading();
		this.state = Game.STATE_LOADING;
		loading.start();
	}

	/**
	 * Loads the game for the current start mode: a new game with a default chapter opens that
	 * chapter screen, anything else loads the scene and switches to walking.
	 */
	public void loading() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		// Drops keys held during the previous screen so they do not act on the new scene.
		SceneCanvas.self.pressedKey = null;
		// The fade object is created once and reused; setFadeEffect does nothing without it and
		// changeScene falls back to start() in that case.
		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}
		GameData.readSceneData();
		// defaultChapter is zeroed after use so the next loading goes through loadRes and builds
		// the scene.
		if (Main.self.isnewGame && GameData.defaultChapter > 0) {
			loading.loadingPercent = 20;
			loadStartChapter(GameData.defaultChapter);
			loading.loadingPercent = 60;
			GameData.defaultChapter = 0;
			loading.loadingPercent = 100;
		} else {
			loadRes();
			state = Game.STATE_GAMEING;
			gameState = GAME_WALK;
		}
		// From here paint's loading branch has nothing to draw until start creates a new Loading.
		this.loading = null;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Prepares game data and scene tables, then calls loadScene; any exception is printed and
	 * loading stops where it failed.
	 */
	private void loadRes() {
		try {
			// GameData.gameMusic still names the previous scene's track here, because getSceneData
			// below replaces it; music is stopped when the playing URL does not end with that
			// name.
			if (Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& GameData.gameMusic != null
					&& !Main.musicMaster.musicURL
							.endsWith(GameData.gameMusic)) {
				Main.self.stopMusic();
			}
			loading.loadingPercent = 8;
			if (Main.self.isnewGame) {
				GameData.readNewGameData();
				// A chapter change keeps the scene number already chosen; otherwise a new game
				// starts in defaultScene[0].
				if (!isChapterChangeSence) {
					GameData.sceneNum = GameData.defaultScene[0];
				}
				// Starting inside a special auto event: the scene comes from that event's
				// focus[0], loadAutoEventScene tells loadTeamRoles to skip placing the team, and
				// autoEventNo is later run by the frame loop.
				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				} else {
					// defaultScene holds the scene number, then a 1-based entry point, then
					// optional focus data; for {5, 2, 0, 300, 200} the game starts in scene 5 at
					// entry 2 with the camera on point (300, 200).
					if (GameData.defaultScene != null
							&& GameData.defaultScene.length >= 3) {
						for (byte i = 2; i < GameData.defaultScene.length; i++) {
							initFocusData = Tools.addToShortArr(initFocusData,
									GameData.defaultScene[i]);
						}
					}
				}
				// Cleared so later scene loads in this session do not read new-game data again.
				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			// Must run before loadScene, which reads the background colour and the music name that
			// getSceneData sets.
			getSceneData(GameData.sceneNum);
			// Gather icons are loaded once per Game object and reused across scenes.
			if (this.gatherIcons == null) {
				this.gatherIcons = new Animate[3];
				this.gatherIcons[0] = new Animate();
				this.gatherIcons[0].av = Pool.getAvFromPool("/av/futou.av",
						"/av/pics/", -1);
				this.gatherIcons[1] = new Animate();
				this.gatherIcons[1].av = Pool.getAvFromPool("/av/chutou.av",
						"/av/pics/", -1);
				this.gatherIcons[2] = new Animate();
				this.gatherIcons[2].av = Pool.getAvFromPool("/av/shou.av",
						"/av/pics/", -1);
			}
			loading.loadingPercent = 20;
			loadScene();
			isChapterChangeSence = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds or refreshes the current scene. A full load clears the old scene, reads the map,
	 * events, buildings, roles, henchman and boxes; with notLoadPlayPosition set it only reloads
	 * map images and buildings. Both paths then restart NPC walking, set up task signs, music and
	 * the fade-in.
	 */
	private void loadScene() {
		try {
			// A full load resets the camera to the origin; initFocus and initViewWindow compute
			// the real position after the sprites exist.
			if (!notLoadPlayPosition) {
				clearResource();
				customFocus = false;
				focusSprite = null;
				windowX = 0;
				windowY = 0;
			}
			if (GameData.emotions != null && chatani == null) {
				chatani = new Animate();
				chatani.readFile("/emotion/em.av", "/emotion/pics", 0);
				chatani.visible = false;
			}
			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			// A scene number missing from the scene table skips all loading, leaving
			// loadingPercent where loadRes set it.
			if (sceneNumberIndex >= 0) {
				if (!notLoadPlayPosition) {
					String mapPath = "/map/"
							+ GameData.sceneFilepath[sceneNumberIndex];
					if (map == null) {
						map = new Map();
					} else {
						// An existing map is cleared and refilled instead of replaced.
						map.clear();
						if (Config.moreSleep) {
							try {
								System.gc();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					map.readFile(mapPath);
					map.loadImages("/map/pics");
					lastSceneFilepath = GameData.sceneFilepath[sceneNumberIndex];
					loading.loadingPercent = 40;
					groundWidth = map.getMapWidth();
					groundHeight = map.getMapHeight();
					offSenceX = 0;
					// The shift binds weaker than the subtraction, so the result is half the gap:
					// a 240-pixel screen and a 176-pixel map give offSenceX = 32.
					if (groundWidth < SceneCanvas.self.width) {
						offSenceX = (short) (SceneCanvas.self.width - groundWidth >> 1);
					}
					offSenceY = 0;
					if (groundHeight < SceneCanvas.self.height) {
						offSenceY = (short) (SceneCanvas.self.height - groundHeight >> 1);
					}
					// A new event manager per full load reads the scene's event file, e.g. scene
					// 12 reads /bin/s12e.txt, filtered by the current phase.
					eventManager = new EventManager();
					eventManager.readFile("/bin/s" + GameData.sceneNum + "e.txt",
							GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);

					// loadSceneRoles appends to these arrays, so they are emptied first to avoid
					// mixing in areas from the previous scene.
					sceneEnemyArea = null;
					sceneEnemys = null;
					sceneEnemyRnd = null;
					sceneEnemyAreaIndex = -1;

					loading.loadingPercent = 60;
					spriteLayer = new SpriteLayer();
					// Buildings load only when the scene names a building file; finished events
					// and phase are handed over before the file is read.
					if (!"".equals(GameData.sceneBuilding[sceneNumberIndex])) {
						spriteLayer.setFinishedEvent(GameData.finishedEvent);
						spriteLayer.setCurrentPhase(GameData.phase);
						spriteLayer.getBuildingFromDatFile("/building/"
								+ GameData.sceneBuilding[sceneNumberIndex]
								+ ".dat", "/sprite/", "/sprite/pics");
					}
					loading.loadingPercent = 70;
					// Sprites are added in order: team roles, scene NPCs and visible enemies, then
					// the henchman, then boxes.
					MySprite roles[] = loadSceneRoles();
					short i = 0;
					for (i = 0; roles != null && i < roles.length; i++) {
						spriteLayer.addSprite(roles[i]);
					}
					spriteLayer.setTeamRoles(GameData.teamRoles);

					loadHenchman();
					if (henchmanAni != null) {
						spriteLayer.addSprite(henchmanAni);
					}
					Box boxs[] = loadSceneBox();
					for (i = 0; boxs != null && i < boxs.length; i++) {
						spriteLayer.addSprite(boxs[i]);
					}
				} else {
					// Partial reload after a sub-screen: images and buildings that clearRes
					// dropped are restored, and positions stay as they were.
					map.loadImages();
					spriteLayer.reloadBuildings();
					Pool.clear(0);
				}
				loading.loadingPercent = 90;
				// Restarts NPC, enemy and henchman movement, which clearResource stopped before
				// the reload.
				startAllNpcAutoWalk();
				if (!notLoadPlayPosition) {
					initFocus();
					initViewWindow();
				}
				if (GameData.emotions != null) {
					emotionLayer = new MyLayerManager();

				}
				// The entry point has been used; later loads fall back to
				// GameData.roleScenePosition unless a scene change sets one again.
				nextRolePos = -1;
				Task.readInitData();

				// task sign images: the original and two recoloured variants
				if (Task.taskImg == null) {
					Task.taskImg = new Image[3];
					byte bs[] = Pool.getFileBytesFromPool(
							"/av/pics/renwu01.png", 0);
					Task.taskImg[0] = Image.createImage(bs, 0, bs.length);
					byte bs1[] = ColorTools.changePalette(bs, new int[] { 0xfff220 },
							0xffc820);
					Task.taskImg[1] = Image.createImage(bs1, 0, bs1.length);
					byte bs2[] = ColorTools.changePalette(bs, new int[] { 0xfff220 },
							0xff7e20);
					Task.taskImg[2] = Image.createImage(bs2, 0, bs2.length);
				}

				// Refreshes the sign above every NPC that gives a bonus task and above the NPC of
				// each task the player holds.
				updataBonusTask();
				for (short i2 = 0; GameData.tasks != null
						&& i2 < GameData.tasks.length; i2++) {
					updataTaskSign(GameData.tasks[i2].number);
				}
				// && binds tighter than ||, so music starts when there is no music player at all,
				// or when all four tests hold and the playing track differs from the scene's
				// track.
				if (Main.musicMaster != null
						&& Main.musicMaster.musicURL != null
						&& GameData.gameMusic != null
						&& !Main.musicMaster.musicURL
								.endsWith(GameData.gameMusic)
						|| Main.musicMaster == null) {
					Main.self.playMusic(GameData.gameMusic, -1,
							Config.musicVolumn);
				}
				// Type 0 starts a fade-in with a random fade style.
				setFadeEffect((byte) 0);
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				notLoadPlayPosition = false;
				loading.loadingPercent = 100;

				if (Config.isClearPool) {
					Pool.clearAll();
				}
				// The caches are emptied after loading so memory used while reading files is
				// released.
				Package.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the henchman sprite on first use, then places it next to the leading role, matching
	 * its direction and a speed one below the leader's; nothing happens when GameData.haveHenchman
	 * is false.
	 */
	public void loadHenchman() {
		if (GameData.haveHenchman) {
			if (henchmanAni == null) {
				Animate ani;
				ani = new Animate();
				ani.readFile("/av/henchman1.av", "/av/pics", 0);
				henchmanAni = new MySprite(ani);
				henchmanAni.layerType = 1;
				henchmanAni.spriteType = 4;
				henchmanAni.canMove = true;
				henchmanAni.autoMoving = true;
				henchmanAni.checkCollison = false;
			}
			// With a leader speed of 1 the henchman gets speed 0.
			henchmanAni.speed = (byte) (GameData.teamRoles[GameData.firstRoleIndex].speed - 1);
			short xPos = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
			short yPos = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
			byte dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
			// place the henchman behind the leading role
			if (dir == 1 || dir == 5) {
				yPos += GameData.henchmanSpace;
			} else if (dir == 0 || dir == 4) {
				yPos -= GameData.henchmanSpace;
			} else if (dir == 2 || dir == 6) {
				xPos += GameData.henchmanSpace;
			} else if (dir == 3 || dir == 7) {
				xPos -= GameData.henchmanSpace;
			}
			henchmanAni.setPosition(xPos, yPos);
			// The wander area is set only when the sprite is first created: a 100 by 100 box
			// centred on the leader's position at that time.
			if (henchmanAni.range == null) {
				henchmanAni.range = new short[] {
						(short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - 50),
						(short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - 50),
						100, 100 };
			}
			henchmanAni.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			// Hidden while inTaroma, since changeBody then gives the leader a henchman body.
			if (!inTaroma) {
				henchmanAni.visible = true;
			} else {
				henchmanAni.visible = false;
			}
		}
	}

	/**
	 * Collects the team, the scene's NPCs and its visible enemies into one array, or null when
	 * there are none. NPCs come from /bin/s<scene>r.txt: a "roles" id list and a role<id>: ...
	 * role<id>End block per id with numbered groups; the first group whose phase and preEvent
	 * conditions pass gives position and walking. Enemies come from this scene's block in
	 * /bin/enemyarea.txt.
	 */
	private MySprite[] loadSceneRoles() {
		MySprite returnRoles[] = null;
		Vector vc = new Vector();
		vc = loadTeamRoles(vc);
		String sceneRoleFile = Tools.readUTFFile("/bin/s" + GameData.sceneNum
				+ "r.txt");
		short roles[] = Tools.getShortArrProperty(sceneRoleFile, "roles");
		byte i;
		for (i = 0; roles != null && i < roles.length; i++) {
			String roleContent = Tools.getSubString(sceneRoleFile, "role"
					+ roles[i] + ":", "role" + roles[i] + "End");
			if (roleContent != null) {
				short id = roles[i];
				boolean loadRole = false;
				short rolePos[] = null;
				// Default when a group gives no walk entry: not movable, and speed stays 2.
				byte walk[] = { -1 };
				byte autoPlay = 0;
				short range[] = null;
				byte groupAmount = Tools.getByteProperty(roleContent, "amount");
				for (byte j = 0; j < groupAmount; j++) {
					String groupContent = Tools.getSubString(roleContent,
							"group" + (j + 1) + ":", "group" + (j + 1) + "End");
					if (groupContent != null) {
						short usePhase[] = EventManager
								.getShortArrPropertyEx(groupContent, "phase");
						int preEvent[] = Tools.getIntArrProperty(groupContent,
								"preEvent");
						// A phase list holding a single 0 means the group applies in every phase.
						if (usePhase != null && usePhase.length == 1
								&& usePhase[0] == 0) {
							usePhase = null;
						}
						boolean allowAdd = true;
						if (usePhase != null) {
							if (!Tools.intArrContain(usePhase,
									GameData.phase)) {
								allowAdd = false;
							}
						}
						// A preEvent list holding a single 0 means no event is required; otherwise
						// every listed event must be in GameData.finishedEvent.
						if (preEvent != null && preEvent.length == 1
								&& preEvent[0] == 0) {
							preEvent = null;
						}
						if (allowAdd && preEvent != null) {
							for (int k = 0; k < preEvent.length; k++) {
								if (!Tools.intArrContain(
										GameData.finishedEvent, preEvent[k])) {
									allowAdd = false;
									break;
								}
							}
						}
						if (allowAdd) {
							loadRole = true;
							rolePos = Tools.getShortArrProperty(groupContent,
									"pos");
							byte walk1[] = Tools.getByteArrProperty(
									groupContent, "walk");
							if (walk1 != null) {
								walk = walk1;
							}
							// autoPlay and range come from the role block, not from the matching
							// group.
							autoPlay = Tools.getByteProperty(roleContent,
									"autoPlay");
							range = Tools.getShortArrProperty(roleContent,
									"range");
							// The first group that passes wins; later groups are not checked.
							break;
						}
					}

				}
				if (!loadRole) {
					continue;
				}
				// Team members are skipped because loadTeamRoles has already added them; defeated
				// bosses and ids missing from the role table are skipped too.
				if (Tools.intArrContain(GameData.teamIds, id)) {
					continue;
				}
				if (Tools.intArrContain(GameData.killedBossRoleId, id)) {
					continue;
				}
				short roleNumberIndex = GameData.getRoleNumberIndex(id);
				if (roleNumberIndex < 0) {
					continue;
				}
				String body = GameData.roleBodys[roleNumberIndex];
				// A body ending in ".av" (any case) becomes an animation, anything else a still
				// image. A bare name like "guard.av" loads /role/guard.av with images from
				// /role/pics; a path like "npc/guard.av" takes its images from "npc/pics".
				if (body != null) {
					MySprite role;
					if (body.toLowerCase().endsWith(".av")) {

						Animate ani;
						ani = new Animate();
						if (body != null && body.indexOf("/") < 0) {
							ani.readFile("/role/" + body, "/role/pics", 1);
						} else {
							String memuPath = body.substring(0,
									body.lastIndexOf('/') + 1);
							ani.readFile(body, memuPath + "pics", 1);
						}
						role = new MySprite(ani);
					} else {
						if (body != null && body.indexOf("/") < 0) {
							body = "/role/" + body;
						}
						role = new MySprite(
								Pool.getImageFromPool(body),
								body);
					}

					role.id = id;
					role.layerType = 1;
					role.spriteType = 2;
					role.name = GameData.roleNames[roleNumberIndex];
					// pos is x, y, direction; a group that passes must supply it.
					role.setPosition(rolePos[0], rolePos[1]);
					role.changeDirect(rolePos[2]);
					// walk[0] equal to 1 lets the NPC move inside range; walk[1], if present,
					// overrides the default speed of 2.
					if (walk[0] == 1) {
						role.canMove = true;
						role.range = range;
					} else {
						role.canMove = false;
					}
					role.autoPlay = autoPlay == 1;
					// spriteAct rows are pairs of role id and act; the first row for this id sets
					// the starting act.
					for (int j = 0; GameData.spriteAct != null
							&& j < GameData.spriteAct.length; j++) {
						if (GameData.spriteAct[j] != null
								&& GameData.spriteAct[j][0] == id) {
							role.ani.setAct(GameData.spriteAct[j][1]);
							break;
						}
					}
					role.speed = 2;
					if (walk.length > 1) {
						role.speed = walk[1];
					}
					role.canCrossBlock = false;
					vc.addElement(role);
				}
			}
		}

		// Each row between scene<N>: and scene<N>End is tab-separated: show type, animation type,
		// enemy numbers, enemy rates, range x,y,w,h, walk flag, phase list and preEvent list. Show
		// type 0 only records an encounter area; other show types create a visible enemy sprite.
		String sceneEnemyFile = Tools.readUTFFile("/bin/enemyarea.txt");
		String allEnemyData[][] = Tools.getStrLineArrEx2(sceneEnemyFile,
				"scene" + GameData.sceneNum + ":", "scene" + GameData.sceneNum
						+ "End", null, "\t");
		for (i = 0; allEnemyData != null && i < allEnemyData.length; i++) {
			byte showType = Tools.str2byte(allEnemyData[i][0]);
			byte avType = Tools.str2byte(allEnemyData[i][1]);
			short enemyNums[] = Tools.splitStrToShortArr(allEnemyData[i][2],
					",");
			short enemyRnd[] = Tools.splitStrToShortArr(allEnemyData[i][3], ",");
			// A rate list holding a single 0 is stored as null.
			if (enemyRnd != null && enemyRnd.length == 1 && enemyRnd[0] == 0) {
				enemyRnd = null;
			}
			short range[] = Tools.splitStrToShortArr(allEnemyData[i][4], ",");

			if (showType == 0) {
				sceneEnemys = Tools.addToShortArr2(sceneEnemys, enemyNums);
				sceneEnemyRnd = Tools.addToShortArr2(sceneEnemyRnd, enemyRnd);
				sceneEnemyArea = Tools.addToShortArr2(sceneEnemyArea, range);
			} else {
				String aniPath = null;
				// Only animation type 1 has a sprite file; rows with other types are skipped.
				if (avType == 1) {
					aniPath = "/sys/mingguai.av";
				}

				if (aniPath == null) {
					continue;
				}
				byte walk = Tools.str2byte(allEnemyData[i][5]);
				short usePhase[] = Tools.splitStrToShortArr(allEnemyData[i][6],
						",");
				if (usePhase != null && usePhase.length == 1
						&& usePhase[0] == 0) {
					usePhase = null;
				}
				boolean allowAdd = true;
				if (usePhase != null) {
					if (!Tools
							.intArrContain(usePhase, GameData.phase)) {
						allowAdd = false;
					}
				}
				int preEvent[] = Tools.splitStrToIntArr(allEnemyData[i][7], ",");

				if (preEvent != null && preEvent.length == 1 && preEvent[0] == 0) {
					preEvent = null;
				}
				if (allowAdd && preEvent != null) {
					for (int k = 0; k < preEvent.length; k++) {
						if (!Tools.intArrContain(GameData.finishedEvent,
								preEvent[k])) {
							allowAdd = false;
							break;
						}
					}
				}

				if (allowAdd) {
					// The id is the row's 1-based position in this scene's block, counting skipped
					// rows, so the third row gets id 3.
					short id = (short) (i + 1);
					short pos[] = new short[2];
					// Spawn point is the centre of the range: {100, 40, 60, 30} gives (130, 55);
					// srcPos keeps it for later use by the enemy.
					pos[0] = (short) (range[0] + range[2] / 2);
					pos[1] = (short) (range[1] + range[3] / 2);

					Animate ani;
					ani = new Animate();
					ani.readFile(aniPath, "/sys/pics", 1);
					MySprite enemy = new MySprite(ani);
					enemy.id = id;
					enemy.layerType = 1;
					enemy.spriteType = 3;
					enemy.setPosition(pos[0], pos[1]);
					enemy.srcPos = new short[] { pos[0], pos[1] };
					// Starts facing a random direction from 0 to 3.
					byte dir = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 4);
					enemy.changeDirect(dir);
					enemy.speed = 1;
					enemy.canCrossBlock = false;
					enemy.range = range;
					enemy.canMove = walk == 1;
					enemy.enemyNums = enemyNums;
					enemy.enemyRnd = enemyRnd;
					vc.addElement(enemy);
				}
			}
		}

		if (vc.size() > 0) {
			returnRoles = new MySprite[vc.size()];
			vc.copyInto(returnRoles);
		}
		return returnRoles;
	}

	/**
	 * Places the leading role and adds all team roles to vc. The position comes from, in order: a
	 * just-loaded save (afterLoad), a 1-based entry point in nextRolePos,
	 * GameData.roleScenePosition, or the default scene's entry. When a special auto event is
	 * loading the scene, only the flag is consumed and the team is not added.
	 */
	private Vector loadTeamRoles(Vector vc) {
		if (EventManager.loadAutoEventScene) {
			EventManager.loadAutoEventScene = false;
		} else {
			if (!notLoadPlayPosition) {
				RoleData roleData = GameData
						.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
				// afterLoad is consumed here so the saved position is applied once after loading a
				// game.
				if (roleData != null && GameData.afterLoad) {
					GameData.teamRoles[GameData.firstRoleIndex].setPosition(
							roleData.xPosition, roleData.yPosition);
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(roleData.currentDirect);
					GameData.afterLoad = false;
				} else {

					// Entry points are x, y, direction triples from the scene connection table;
					// nextRolePos 2 picks firstRolePosDir[1], and the table is also kept for the
					// debug crosshairs.
					if (nextRolePos > 0) {
						GameData.getSceneChangeLib();
						if (GameData.allSceneConnect != null) {
							int sceneNumberIndex = GameData.getChangeSceneNumberIndex(GameData.sceneNum);
							if (sceneNumberIndex >= 0) {
								firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
								GameData.roleScenePosition = firstRolePosDir[nextRolePos - 1];
							}
						}

					}
					if (GameData.roleScenePosition != null) {
						GameData.teamRoles[GameData.firstRoleIndex].setPosition(
								GameData.roleScenePosition[0],
								GameData.roleScenePosition[1]);
						GameData.teamRoles[GameData.firstRoleIndex]
								.changeDirect(GameData.roleScenePosition[2]);
					} else {
						// Last resort: the entry given by defaultScene[1] (1-based) in the default
						// scene, or its first entry when no index is given.
						int sceneNumberIndex = GameData.getChangeSceneNumberIndex(GameData.defaultScene[0]);
						if (sceneNumberIndex >= 0) {
							short[][] scenefirstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
							short[] defaultPosDir = scenefirstRolePosDir[0];
							if (GameData.defaultScene != null
									&& GameData.defaultScene.length >= 2) {
								defaultPosDir = scenefirstRolePosDir[GameData.defaultScene[1] - 1];
							}
							GameData.teamRoles[GameData.firstRoleIndex]
									.setPosition(defaultPosDir[0],
											defaultPosDir[1]);
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(defaultPosDir[2]);
						}
					}
				}
			}
			// Normal scenes reload the walking bodies; in taroma or sky mode the leader starts
			// flying at the same spot instead.
			if (!inTaroma && !inSky) {
				changeBody(GameData.teamRoles[GameData.firstRoleIndex].xPosition,
								GameData.teamRoles[GameData.firstRoleIndex].yPosition,
								GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			} else {
				if (inSky) {
					GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
				}
				GameData.teamRoles[GameData.firstRoleIndex]
						.startFly(
								GameData.teamRoles[GameData.firstRoleIndex].xPosition,
								GameData.teamRoles[GameData.firstRoleIndex].yPosition,
								GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			}
			// Only the main character (spriteType 1) stays visible; other team members follow but
			// are hidden in the scene.
			for (byte j = 0; j < GameData.teamRoles.length; j++) {
				vc.addElement(GameData.teamRoles[j]);
				if (GameData.teamRoles[j].spriteType != 1) {
					GameData.teamRoles[j].visible = false;
				}
			}
		}
		return vc;
	}




	/**
	 * Builds the boxes of the current scene from the static tables filled by Box.readBoxData, with
	 * the same phase and preEvent filtering as roles. Visible boxes get an animation chosen by
	 * smsType; hidden ones become 16 by 16 boxes. Boxes already in GameData.openedBox get state 1
	 * and no contents. The tables are cleared afterwards, and the result is null when nothing
	 * matches.
	 */
	private Box[] loadSceneBox() {
		Box returnBoxs[] = null;
		Box.readBoxData();
		if (Box.boxSceneNo != null) {
			Vector vc = new Vector();
			for (short i = 0; i < Box.boxSceneNo.length; i++) {
				if (Box.boxSceneNo[i] == GameData.sceneNum) {
					byte usePhase[] = null;
					if (Box.boxPhases != null) {
						usePhase = Box.boxPhases[i];
					}
					if (usePhase != null && usePhase.length == 1
							&& usePhase[0] == 0) {
						usePhase = null;
					}
					boolean allowAdd = true;
					if (usePhase != null) {
						if (!Tools
								.intArrContain(usePhase, GameData.phase)) {
							allowAdd = false;
						}
					}
					int preEvent[] = null;
					if (Box.boxPreEvent != null) {
						preEvent = Box.boxPreEvent[i];
					}
					if (preEvent != null && preEvent.length == 1
							&& preEvent[0] == 0) {
						preEvent = null;
					}
					if (allowAdd && preEvent != null) {
						for (int j = 0; j < preEvent.length; j++) {
							if (!Tools.intArrContain(
									GameData.finishedEvent, preEvent[j])) {
								allowAdd = false;
								break;
							}
						}
					}
					if (allowAdd) {
						short id = Box.boxId[i];
						byte smsType = Box.boxSmsType[i];
						short position[] = Box.boxPos[i];
						boolean visible = false;
						if (Box.boxVisible[i] == 1) {
							visible = true;
						}
						byte dir = Box.boxDir[i];
						short money = Box.boxMoney[i];
						short items[][] = Box.boxItems[i];
						short mats[][] = Box.boxMats[i];
						short equips[][] = Box.boxEquips[i];
						byte artifacts[] = null;
						if (Box.boxArtifacts != null) {
							artifacts = Box.boxArtifacts[i];
						}

						Box box;
						if (visible) {
							String boxPath = null;
							if (smsType == 0) {
								boxPath = "/sys/box01.av";
							} else {
								if (smsType == 1) {
									boxPath = "/sys/box02.av";
								}
							}

							if (boxPath.endsWith("av")) {

								Animate ani;
								ani = new Animate();
								ani.readFile(boxPath, "/sys/pics", 0);
								box = new Box(ani);
							} else {
								box = new Box(Pool.getImageFromPool(boxPath, 0));
							}
						} else {
							box = new Box(16, 16);
						}

						box.smsType = smsType;
						box.visible = visible;

						box.id = id;
						box.setDirection(dir);
						if (Tools.intArrContain(GameData.openedBox, id)) {
							box.setState(1);
						} else {
							box.setState(0);
							box.money = money;
							box.items = items;
							box.equips = equips;
							box.artifacts = artifacts;
							box.mats = mats;
						}

						box.setPosition(position[0], position[1]);
						// Layer type 12 is what getTouchedTreasureBox looks for.
						box.layerType = 12;
						vc.addElement(box);
					}

				}

			}

			if (vc.size() > 0) {
				returnBoxs = new Box[vc.size()];
				vc.copyInto(returnBoxs);
			}

			Box.clearData();
			return returnBoxs;
		}

		return null;
	}

	/**
	 * Scene background colour and battle backdrop, filled by getSceneData; bBgAvImgPath[k] and
	 * bBgAvImgPos[k] describe one extra backdrop image and its x, y.
	 */
	int sceneBgCor;
	String bBgPath;
	String bBgAvImgPath[];
	short bBgAvImgPos[][];

	/**
	 * Resets and then reads the scene's background colour, battle backdrop and music from the
	 * GameData tables for GameData.sceneNum. battleBgNo and musicNo are 1-based indices. Backdrop
	 * column 2 is "-1" or "0" for none, or entries like "a.png,10,20|b.png,30,40", giving paths
	 * a.png and b.png at (10, 20) and (30, 40). Exceptions are printed and leave the reset values.
	 */
	private void getSceneData(int sceneNum) {
		try {
			sceneBgCor = 0;
			bBgPath = null;
			bBgAvImgPath = null;
			bBgAvImgPos = null;
			GameData.gameMusic = null;
			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex >= 0) {
				sceneBgCor = GameData.sceneBgCor[sceneNumberIndex];
				if (GameData.allBattleMap != null
						&& GameData.battleBgNo != null
						&& GameData.battleBgNo[sceneNumberIndex] > 0) {
					int i = GameData.battleBgNo[sceneNumberIndex]-1;
					bBgPath = Tools
							.splitStr(GameData.allBattleMap[i][1], ",")[0];
					
					if (!GameData.allBattleMap[i][2].equals("-1")&&!GameData.allBattleMap[i][2].equals("0")) {
						String bBgAvStr[] = Tools.splitStr(GameData.allBattleMap[i][2], "|");
						if (bBgAvStr != null) {
							bBgAvImgPath = new String[bBgAvStr.length];
							bBgAvImgPos = new short[bBgAvStr.length][];
							for (int k = 0; k < bBgAvStr.length; k++) {
								String bBgAvArr[] = Tools.splitStr(bBgAvStr[k],
										",");
								bBgAvImgPath[k] = bBgAvArr[0];
								bBgAvImgPos[k] = new short[]{
										Tools.str2short(bBgAvArr[1]),
										Tools.str2short(bBgAvArr[2])
										};
							}
						}
					}
				}
				if (GameData.allSceneMusic != null && GameData.musicNo !=null) {
					GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sceneNumberIndex]-1];

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so the entry point, sky flag and entry table survive a Game reload; clearData resets
	 * them.
	 */
	static byte nextRolePos;
	static boolean inSky;
	static short firstRolePosDir[][];

	/**
	 * Releases the current scene before a full load: NPC walking is stopped before the sprite
	 * layer is dropped, the leader's scripted walk is cancelled, and map, battle, chat and system
	 * panel references are cleared.
	 */
	private void clearResource() {
		stopAllNpcAutoWalk();
		if (GameData.teamRoles != null
				&& GameData.teamRoles[GameData.firstRoleIndex] != null) {
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk = false;
		}
		cloudAni = null;
		if (spriteLayer != null) {
			spriteLayer.sprites = null;
			spriteLayer.clearBuildings();
			spriteLayer = null;
			SpriteLayer.self = null;
		}

		battle = null;
		chatBoard = null;
		systemPan = null;
		if (map != null) {
			map.clear();
			map = null;
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns from a battle or sub-screen to walking. With Config.unloadBeforeBattle the scene is
	 * reloaded through start; otherwise only the scene's music is restarted if needed. The final
	 * 400 ms pause runs in both cases.
	 */
	public void returnScene() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (Config.unloadBeforeBattle) {
			start();
		} else {
			if (Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& GameData.gameMusic != null
					&& !Main.musicMaster.musicURL
							.endsWith(GameData.gameMusic)
					|| Main.musicMaster == null) {
				Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
			}
			gameState = GAME_WALK;
		}
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One frame of the game. In walk state and not fading it checks chats, boxes and events unless
	 * an event or battle is running, animates sprites, moves them, runs events every fourth step
	 * and reads input; the camera is updated even while fading. It then steps the battle
	 * transition, screen shake and boss flash, and paints.
	 */
	public final void run(Graphics g) {
		try {
			if (state == STATE_GAMEING) {
				if (gameState == GAME_WALK) {
					if (fadeeffect == null || !fadeeffect.inFading()) {
						if (eventManager != null
								&& !eventManager.toExecuteEvent && !doExecBattle) {
							checkNpcChat();
							checkTreasureBox();
							// autoEventNo is set to 0 after its event is started, so a special
							// auto event starts once.
							if (GameData.autoEventNo > 0) {
								eventManager
										.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							eventManager.checkAutoEvent(GameData.teamRoles[0]
									.getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[0]
									.getBlock(1));
							eventManager.checkSceneChangeEvent(GameData.teamRoles[GameData.firstRoleIndex]
									.getBlock(1));
							eventManager.checkSpecialArea(GameData.teamRoles[0]
									.getBlock(1));

							if (GameData.tasks != null) {
								boolean isHaveComplete = false;

								// Each accepted task (state 1) that reports complete is completed,
								// and one message covers all of them.
								for (short i = 0; i < GameData.tasks.length; i++) {
									if (GameData.tasks[i].state == 1
											&& GameData.tasks[i].isComplete()) {
										Task.completeTask(GameData.tasks[i].number);
										isHaveComplete = true;
									}
								}
								if (isHaveComplete) {
									SceneCanvas.self.showMeg("有任务完成！",
											(byte) 0, 0);
								}
							}
							updataBonusTask();
						}
						// Frame skip forces time to 2, so animation and painting run on every
						// other thread step.
						if (Config.allowUseFrameSkip) {
							SceneCanvas.self.time = 2;
						}
						if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0
								&& spriteLayer != null) {
							spriteLayer.playAnimate();
							for (short i = 0; spriteLayer.sprites != null
									&& i < spriteLayer.sprites.length; i++) {
								// Sprites of type 1 with autoPlay: autoPlayData[0] equal to 1
								// loops; otherwise the act plays to its last frame and restarts
								// while autoPlayData[1] is above 1, decreasing it, so a value of 3
								// gives three plays ending on the last frame.
								if (spriteLayer.sprites[i] != null
										&& spriteLayer.sprites[i].layerType == 1
										&& ((MySprite) spriteLayer.sprites[i]).type == 1
										&& ((MySprite) spriteLayer.sprites[i]).autoPlay) {
									if (SceneCanvas.self.threadStep
											% GameData.frameStep == 0) {
										if (((MySprite) spriteLayer.sprites[i]).autoPlayData[0] == 1) {
											((MySprite) spriteLayer.sprites[i])
													.nextFrame(true);
										} else {
											if (((MySprite) spriteLayer.sprites[i]).ani
													.getFrame() < ((MySprite) spriteLayer.sprites[i]).ani
													.getFrameLength(((MySprite) spriteLayer.sprites[i]).ani
															.getActID()) - 1) {
												((MySprite) spriteLayer.sprites[i]).ani
														.nextFrame(false);
											} else {
												if (((MySprite) spriteLayer.sprites[i]).autoPlayData[1] > 1) {
													((MySprite) spriteLayer.sprites[i]).autoPlayData[1]--;
													((MySprite) spriteLayer.sprites[i]).ani
															.setFrame(0);
												}
											}
										}
									}
								}
							}
						}
						commandWalk();
						commandActPlay();
						npcWalk();
						if (eventManager != null
								&& SceneCanvas.self.threadStep % 4 == 0) {
							eventManager.executeEvent();
						}
						input();
					}
					locateWindow();
				}
				// Called every second thread step, so the five-count battle transition lasts ten
				// steps.
				if (SceneCanvas.self.threadStep % 2 == 0) {
					enterBattle();
				}
				if (cityShock) {
					if (SceneCanvas.self.threadStep % 4 == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}
				// The counter drops every second step; the sprite blinks while it stays positive
				// and is removed when it reaches zero, so a counter of 6 blinks five times over
				// twelve steps.
				if (showBossFlash) {
					if (SceneCanvas.self.threadStep % 2 == 0) {
						bossFlashCounter--;

						if (bossFlashCounter > 0) {
							flashBoss.visible = !flashBoss.visible;
						} else {
							flashBoss.visible = false;
							if (spriteLayer != null) {
								spriteLayer.removeSprite(flashBoss);
								spriteLayer.sortSprite();
								spriteLayer.clearDeleted();
							}
							flashBoss = null;
							showBossFlash = false;
							eventManager.nextScript(0, 2);
						}
					}
				}
			}
			// Paint runs every frame regardless of state, so the loading, ending and chapter
			// screens are drawn from here too.
			paint(g);
			if (emotionLayer != null) {
				emotionLayer.clearDeleted();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Horizontal spread for new clouds, set by loadOther (160, or 80 in scene 1).
	 */
	private short appearPosOff;

	/**
	 * Draws the current screen. In play it draws only every time-th thread step. The scene is
	 * drawn with the origin moved by offSenceX/Y; overlays tied to map positions are drawn after
	 * also subtracting windowX/Y; the fly layer and HUD follow after those shifts are undone;
	 * panels and full-screen overlays come last, so sleep and blank screens cover everything.
	 */
	private void paint(Graphics g) {
		try {
			if (state == STATE_LOADING) {
				if (loading != null) {
					loading.drawLoading(g);
				}
			} else if (state == STATE_GAMEING) {
				if (Config.allowUseFrameSkip) {
					SceneCanvas.self.time = 2;
				}
				if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
					g.setColor(sceneBgCor);
					g.fillRect(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);

					// The scene is also drawn behind the status panel when it is in op state 1 and
					// scene resources are kept.
					if (gameState == GAME_WALK
							|| (gameState == GAME_STATUS
									&& systemPan != null
									&& SystemPan.opState == 1 && !Config.unloadBeforeBattle)) {
						boolean isClipArea = false;
						if (map != null) {
							short clipW = SceneCanvas.self.width;
							short clipH = SceneCanvas.self.height;

							// A map smaller than the screen is clipped so the background colour
							// fills the border around it.
							if (map.getMapWidth() < SceneCanvas.self.width) {
								clipW = map.getMapWidth();
								isClipArea = true;
							}

							if (map.getMapHeight() < SceneCanvas.self.height) {
								clipH = map.getMapHeight();
								isClipArea = true;
							}

							if (isClipArea) {
								g.setClip(offSenceX, offSenceY, clipW, clipH);
							}
						}

						// The map and sprite layers take the view window from locateWindow, so
						// only the centring offset is applied here.
						g.translate(offSenceX, offSenceY);
						if (map != null) {
							map.paintBackLayers(g, 0, mapYOffset);
						}

						if (spriteLayer != null) {
							spriteLayer.paint(g, 0, mapYOffset);
						}

						if (map != null) {
							map.paintFrontLayers(g, 0, mapYOffset);
						}
						if (spriteLayer != null) {
							spriteLayer.paintFrontLayer(g, 0, mapYOffset);
						}

						// From here the origin is at map coordinates minus the view window, so
						// effects can be drawn at their map positions.
						g.translate(-windowX, -windowY);

						// The chat animation is hidden while the chat partner shows an emotion
						// icon.
						if (chatani != null && chatBoard != null
								&& !spriteShowEmotion(chatBoard.id)) {
							chatani.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								chatani.nextFrame(true);
							}
						}
						// paint eventManager.specialAni
						if (eventManager != null
								&& eventManager.specialAni != null) {
							eventManager.specialAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								eventManager.specialAni.nextFrame(true);
							}
						}

						if (eventManager != null
								&& !eventManager.inEventAutoPlay) {

							// Gather prompt above the leader's head, plus a 70 by 4 progress bar
							// while gathering: white base, a flashing 9-pixel tip on even steps,
							// and a red fill of gatherPercent * 70 / 100 pixels, e.g. 35 pixels at
							// 50 percent.
							if (eventManager.inGatherArea && openGather) {
								short xPos = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
								short yPos = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
								short roleH = GameData.teamRoles[GameData.firstRoleIndex].height;

								if (eventManager.gatherEvent != null
										&& eventManager.gatherEvent.type - 2 >= 0
										&& eventManager.gatherEvent.type - 2 < SceneCanvas.self.game.gatherIcons.length) {
									SceneCanvas.self.game.gatherIcons[eventManager.gatherEvent.type - 2]
											.paint(g, xPos, yPos - roleH - 1);
									if (SceneCanvas.self.threadStep % 4 == 0) {
										SceneCanvas.self.game.gatherIcons[eventManager.gatherEvent.type - 2]
												.nextFrame(true);
									}
								}

								if (inGather) {
									short ruleWidth = 70;
									short ruleHeight = 4;
									byte yOff = 5;
									g.setColor(0xffffff);
									g.fillRect(xPos - ruleWidth / 2, yPos
											- roleH - ruleHeight + yOff,
											ruleWidth, ruleHeight);
									if (SceneCanvas.self.threadStep % 2 == 0) {
										g.setColor(0xffb909);
										g.fillRect(
												xPos + ruleWidth / 2 - 9,
												yPos - roleH - ruleHeight
														+ yOff, 9, ruleHeight);
									}
									g.setColor(0xff0000);
									g.fillRect(xPos - ruleWidth / 2, yPos
											- roleH - ruleHeight + yOff,
											gatherPercent * ruleWidth / 100,
											ruleHeight);
									// draw border
									g.setColor(0x000000);
									g.drawRect(xPos - ruleWidth / 2, yPos
											- roleH - ruleHeight + yOff,
											ruleWidth, ruleHeight);
								}
							}
						}
						// The emotion layer positions itself with its own view window, so the
						// window shift is undone while it paints and applied again afterwards.
						g.translate(windowX, windowY);
						// draw emotion
						if (emotionLayer != null) {
							emotionLayer.paint(g, 0, 0);
						}
						g.translate(-windowX, -windowY);
						drawMapEffect(g);
						// load animation
						if (loadAni != null) {
							loadAni.paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								if (loadAni.getFrame() < loadAni
										.getFrameLength() - 1) {
									loadAni.nextFrame(false);
								} else {
									loadAni = null;
									// Five values are required before the sprite is loaded; the
									// script resumes either way.
									if (loadSpriteData != null
											&& loadSpriteData.length == 5) {
										eventManager
												.loadSpriteByOrder(
														loadSpriteData[0],
														loadSpriteData[1],
														loadSpriteData[2],
														loadSpriteData[3],
														loadSpriteData[4]);
										loadSpriteData = null;
									}
									eventManager.nextScript(0, 4);
								}
							}
						}
						// eceBoss update and paint
						if (eceBoss != null) {
							eceBoss.paint(g);
							eceBoss.move();
							if (!eceBoss.visible) {
								eceBoss = null;
								eventManager.nextScript(0, 5);
							}
						}
						drawTeleport(g);
						drawOther(g);

						// Undo the window shift for the fly layer, then the centring offset,
						// leaving the origin at the screen corner for the HUD.
						g.translate(windowX, windowY);
						if (spriteLayer != null) {
							spriteLayer.paintFlyLayer(g, 0, 0);
						}
						g.translate(-offSenceX, -offSenceY);
						if (isClipArea) {
							g.setClip(0, 0, SceneCanvas.self.width,
									SceneCanvas.self.height);
						}

						drawComeAndGoNote(g);
						debugPaint(g);
						drawSceneNameEtc(g);

						// The OK/back hint appears only when no message, chat, fade, scripted
						// sequence or status panel is active.
						if (!SceneCanvas.self.showMeg && !inChating
								&& (fadeeffect == null || !fadeeffect.inFading())
								&& (eventManager == null || !eventManager.inEventAutoPlay)
								&& gameState != GAME_STATUS) {
							MyTools.drawOkReturn(g, (byte) 1, 3,
									SceneCanvas.self.height - 3,
									SceneCanvas.self.width - 3,
									SceneCanvas.self.height - 3);
						}
					} else {
						if (gameState == GAME_BATTLE) {
							if (battle != null) {
								battle.paint(g);
							}
						} else if (gameState == GAME_CHOOSE) {
							drawGameChoose(g);
						} else if (gameState == GAME_SMSBOARD) {
							if (smsPan != null) {
								smsPan.paint(g);
							}
						} else if (gameState == GAME_GIFT) {
							if (gift != null) {
								gift.paint(g);
							}
						} else if (gameState == GAME_SHOP) {
							if (shop != null) {
								shop.paint(g);
							}
						} else if (gameState == GAME_UP_EQUIP) {
							if (upequip != null) {
								upequip.paint(g);
							}
						}
					}

					if (gameState == GAME_STATUS && systemPan != null) {
						systemPan.paint(g);
					}
					if (inChating && chatBoard != null && chatBoard.visible) {
						chatBoard.paint(g);
					}
					if (fadeeffect != null && fadeeffect.inFading()) {
						fadeeffect.paint(g);
					}
					// paint sleep
					if (sleeping) {
						g.setColor(0x000000);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
						g.setColor(0xffffff);
						String str[] = Tools.splitStringByWidth(sleepStr,
								SceneCanvas.self.width - 40);
						if (str != null) {
							// Text is centred vertically: with height 320, 3 lines and a row space
							// of 20, lines are drawn at y = 130, 150 and 170, anchored at
							// horizontal centre and top (17).
							int y = SceneCanvas.self.height / 2 - str.length
									* Tools.FONT_ROW_SPACE / 2;
							for (byte i = 0; i < str.length; i++) {
								g.drawString(str[i], SceneCanvas.self.width
										/ 2, y + i * Tools.FONT_ROW_SPACE, 17);
							}
						}
						if (System.currentTimeMillis() - sleepStartTime >= sleepTime) {
							sleeping = false;
							eventManager.nextScript(0, 6);
							sleepStartTime = 0;
							sleepTime = 0;
							sleepStr = null;
						}
					}

					// fullwhite is toggled by enterBattle, so the screen flashes white during the
					// battle transition.
					if (doExecBattle && fullwhite) {
						g.setColor(0xffffff);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
					}

					if (blankScreen && blankScreenStr != null) {
						g.setColor(0x000000);
						g.fillRect(0, 0, SceneCanvas.self.width,
								SceneCanvas.self.height);
						g.setColor(0xffffff);
						String str[] = Tools.splitStringByWidth(
								blankScreenStr, SceneCanvas.self.width - 40);
						if (str != null) {
							int y = SceneCanvas.self.height / 2 - str.length
									* Tools.FONT_ROW_SPACE / 2;
							for (byte i = 0; i < str.length; i++) {
								g.drawString(str[i], SceneCanvas.self.width
										/ 2, y + i * Tools.FONT_ROW_SPACE, 17);
							}
						}
						if (System.currentTimeMillis() - blankScreenStartTime >= blankScreenTime) {
							blankScreen = false;
							blankScreenStartTime = 0;
							blankScreenTime = 0;
							blankScreenStr = null;
							eventManager.nextScript(0, 7);
						}
					}
					g.setClip(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
				}
			} else if (state == STATE_ENDING) {
				
					g.fillRect(0, 0, SceneCanvas.self.width,
							SceneCanvas.self.height);
				
				drawGameEnd(g);
			} else if (state == STATE_CHAPTER) {
				if (chapter != null) {
					chapter.paint(g);
				}
				if (fadeeffect != null) {
					fadeeffect.paint(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when any emotion layer belongs to the sprite with this id.
	 */
	private boolean spriteShowEmotion(int index) {
		if (emotionLayer != null) {
			for (int i = 0; emotionLayer.layers != null
					&& i < emotionLayer.layers.length; i++) {
				if (((Emotion) emotionLayer.layers[i]).owner.id == index) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Debug overlay when Config.debug is on: blocking areas, entry points as numbered crosshairs
	 * (1-based like nextRolePos), encounter areas, the touch-drag rectangle in map coordinates
	 * with its x, y, width, height, and the scene number and phase. It is called with the origin
	 * at the screen corner and restores it.
	 */
	private void debugPaint(Graphics g) {
		try {
			if (Config.debug) {
				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				if (map != null) {
					map.paintBlock(g);
				}

				if (spriteLayer != null) {
					spriteLayer.paintBlock(g);
				}
				if (eventManager != null) {
					eventManager.paintEventBlock(g);
				}
				if (firstRolePosDir != null) {

					g.setColor(0x00ff00);
					for (byte i = 0; i < firstRolePosDir.length; i++) {
						if (firstRolePosDir[i] != null) {
							g.drawLine(firstRolePosDir[i][0] - 10,
									firstRolePosDir[i][1],
									firstRolePosDir[i][0] + 10,
									firstRolePosDir[i][1]);
							g.drawLine(firstRolePosDir[i][0],
									firstRolePosDir[i][1] - 10,
									firstRolePosDir[i][0],
									firstRolePosDir[i][1] + 10);
							g.drawString(String.valueOf(i + 1),
									firstRolePosDir[i][0] + 1,
									firstRolePosDir[i][1] - 1, 36);
						}
					}
				}
				if (sceneEnemyArea != null) {
					g.setColor(0x0000ff);
					for (int i = 0; i < sceneEnemyArea.length; i++) {
						if (sceneEnemyArea[i] != null) {
							short area[] = sceneEnemyArea[i];
							g.drawRect(area[0], area[1], area[2], area[3]);
						}
					}
				}
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);

				g.setColor(0xffffff);
				int startX, startY, endX, endY;
				if (mouseStartX < mouseEndX) {
					startX = mouseStartX;
				} else {
					startX = mouseEndX;
				}

				if (mouseStartY < mouseEndY) {
					startY = mouseStartY;
				} else {
					startY = mouseEndY;
				}

				if (mouseEndX > mouseStartX) {
					endX = mouseEndX;
				} else {
					endX = mouseStartX;
				}

				if (mouseEndY > mouseStartY) {
					endY = mouseEndY;
				} else {
					endY = mouseStartY;
				}

				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				g.drawRect(startX, startY, endX - startX, endY - startY);
				g.setColor(0);
				// The coordinate text is drawn in black one pixel down-right, then in white, to
				// give it a shadow.
				g.drawString("(" + startX + "," + startY + ","
						+ (endX - startX) + "," + (endY - startY) + ")",
						startX + 1, endY + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("(" + startX + "," + startY + "," + (endX - startX)
						+ "," + (endY - startY) + ")", startX, endY,
						Graphics.TOP | Graphics.LEFT);
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);

				g.setColor(0x0000ff);
				g.drawString("场景" + GameData.sceneNum, SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2, Graphics.HCENTER
								| Graphics.BOTTOM);
				
				g.setColor(0xff0000);
				g.drawString("阶段：" + GameData.phase, 5,
						SceneCanvas.self.height / 2, Graphics.LEFT
								| Graphics.TOP);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the camera focus for a fresh scene from initFocusData, consumed here, or else from the
	 * pending special auto event, where focus[1] is the type and focus[2], focus[3] a point or
	 * focus[2] a role id; e.g. {5, 0, 120, 80} focuses on (120, 80). Without either, the camera
	 * follows the leader.
	 */
	private void initFocus() {
		if (initFocusData != null) {
			byte type = (byte) initFocusData[0];
			if (type == 0) {
				customFocusX = initFocusData[1];
				customFocusY = initFocusData[2];
				customFocusType = 0;
			} else if (type == 1) {
				initFocusRoleId = initFocusData[1];
				customFocusType = 1;
			}
			customFocus = true;
			initFocusData = null;
		} else if (GameData.autoEventNo > 0) {
			if (EventManager.specialAutoEvents == null) {
				EventManager.readSpecialAutoEvents();
			}
			short type = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[1];
			if (type == 0) {
				customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[3];
				customFocusType = 0;
			} else if (type == 1) {
				initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusType = 1;
			}
			customFocus = true;
		}
	}

	/**
	 * Puts the view straight on its target with no scrolling, then clamps it to the map. Example:
	 * map 800 wide, screen 240, leader at x 780 gives 660, clamped to 800 - 240 = 560; a map
	 * narrower than the screen clamps to 0.
	 */
	private void initViewWindow() {
		if (customFocus) {
			if (customFocusType == 0) {
				windowX = (short) (customFocusX - SceneCanvas.self.width / 2);
				windowY = (short) (customFocusY - SceneCanvas.self.height / 2);
			} else if (customFocusType == 1) {
				focusSprite = getSprite(initFocusRoleId);
				if (focusSprite != null) {
					windowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					windowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			}
		} else {
			if (GameData.teamRoles[GameData.firstRoleIndex] != null) {
				windowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				windowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}
		}
		if (windowX < 0) {
			windowX = 0;
		} else if (windowX > groundWidth - SceneCanvas.self.width) {
			windowX = (short) (groundWidth - SceneCanvas.self.width);
			if (windowX < 0) {
				windowX = 0;
			}
		}
		if (windowY < 0) {
			windowY = 0;
		} else if (windowY > groundHeight - SceneCanvas.self.height) {
			windowY = (short) (groundHeight - SceneCanvas.self.height);
			if (windowY < 0) {
				windowY = 0;
			}
		}
	}

	/**
	 * Scrolls the view towards its target unless free scrolling is on, moving at the leader's
	 * speed per call and stopping exactly on the target: from 100 towards 110 at speed 4 it goes
	 * 104, 108, 110. When both axes arrive while customFocusComplete is false, a teleport
	 * continues its appear step; otherwise the script resumes with nextScript(0, 8). The window
	 * and visible size then go to the map, sprite and emotion layers.
	 */
	private void locateWindow() {

		if (!Config.freeScroll) {
			short toWindowX = 0;
			short toWindowY = 0;
			// The scroll speed follows the leader's speed, so the camera keeps pace with walking.
			Config.freeScrollSpeed = GameData.teamRoles[GameData.firstRoleIndex].speed;
			if (customFocus) {
				if (customFocusType == 0) {
					toWindowX = (short) (customFocusX - SceneCanvas.self.width / 2);
					toWindowY = (short) (customFocusY - SceneCanvas.self.height / 2);
				} else if (customFocusType == 1) {
					// Role focus reads focusSprite, which initViewWindow or the script must have
					// set before this point.
					toWindowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					toWindowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			} else {
				toWindowX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				toWindowY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}
			if (toWindowX < 0) {
				toWindowX = 0;
			} else if (toWindowX > groundWidth - SceneCanvas.self.width) {
				toWindowX = (short) (groundWidth - SceneCanvas.self.width);
				if (toWindowX < 0) {
					toWindowX = 0;
				}
			}
			if (toWindowY < 0) {
				toWindowY = 0;
			} else if (toWindowY > groundHeight - SceneCanvas.self.height) {
				toWindowY = (short) (groundHeight - SceneCanvas.self.height);
				if (toWindowY < 0) {
					toWindowY = 0;
				}
			}
			boolean xScrollComplete = false;
			boolean yScrollComplete = false;
			// The second test stops the view at the map's right edge even if the target lies
			// beyond it.
			if (windowX < toWindowX && windowX < groundWidth - SceneCanvas.self.width) {
				windowX += Config.freeScrollSpeed;
				if (windowX > toWindowX) {
					windowX = toWindowX;
				}
			} else if (windowX > toWindowX && windowX > 0) {
				windowX -= Config.freeScrollSpeed;
				if (windowX < toWindowX) {
					windowX = toWindowX;
				}
			} else {
				xScrollComplete = true;
			}

			if (windowY < toWindowY
					&& windowY < groundHeight - SceneCanvas.self.height) {
				windowY += Config.freeScrollSpeed;
				if (windowY > toWindowY) {
					windowY = toWindowY;
				}
			} else if (windowY > toWindowY && windowY > 0) {
				windowY -= Config.freeScrollSpeed;
				if (windowY < toWindowY) {
					windowY = toWindowY;
				}
			} else {
				yScrollComplete = true;
			}

			if (xScrollComplete && yScrollComplete && !customFocusComplete) {
				customFocusComplete = true;
				if (teleport) {
					if (allowAppear) {
						if (appearAni != null) {
							appearIng = true;
						} else if (loadSpriteData != null) {
							eventManager.appearSpriteOfTeleport(
									loadSpriteData[0], loadSpriteData[1],
									loadSpriteData[2], loadSpriteData[3]);
							loadSpriteData = null;
						}
					}
				} else {
					eventManager.nextScript(0, 8);
				}
			}
		}

		// The visible area is the smaller of screen and map on each axis.
		int windowW;
		if (SceneCanvas.self.width <= groundWidth) {
			windowW = SceneCanvas.self.width;
		} else {
			windowW = groundWidth;
		}

		short height;
		if (SceneCanvas.self.height <= groundHeight) {
			height = SceneCanvas.self.height;
		} else {
			height = groundHeight;
		}

		if (map != null) {
			map.setViewWindow(windowX, windowY, windowW, height);
		}

		if (spriteLayer != null) {
			spriteLayer.setViewWindow(windowX, windowY, windowW, height);
		}
		if (emotionLayer != null) {
			emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.width,
					SceneCanvas.self.height);
		}
	}

	/**
	 * Turns held keys into movement. Nothing happens while a battle is pending, a scripted
	 * sequence, chat, message or fade is active. In free scroll mode codes 2, 5, 1 and 6 pan the
	 * view inside the map. Otherwise, when the camera follows the leader, the first held code
	 * among 2, 5, 1, 6 moves the leader in direction 2, 3, 1 or 0; with none held, code 8 in a
	 * gather area starts gathering; an active gather fills while 8 is held and pays out on
	 * release.
	 */
	private void input() {
		if (!doExecBattle
				&& (eventManager == null || !eventManager.inEventAutoPlay)
				&& !inBattleLoading
				&& !inChating
				&& !SceneCanvas.self.showMeg
				&& (fadeeffect == null || !fadeeffect.inFading())) {
			if (Config.freeScroll) {
				if (map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX > 0) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
							windowX -= Config.freeScrollSpeed;
						}
					} else {
						windowX = 0;
					}
				}
				if (map.getMapWidth() >= SceneCanvas.self.width) {
					if (windowX < map.getMapWidth() - SceneCanvas.self.width) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
							windowX += Config.freeScrollSpeed;
						}
					} else {
						windowX = (short) (map.getMapWidth() - SceneCanvas.self.width);
					}
				}
				if (map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY > 0) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
							windowY -= Config.freeScrollSpeed;
						}
					} else {
						windowY = 0;
					}
				}
				if (map.getMapHeight() >= SceneCanvas.self.height) {
					if (windowY < map.getMapHeight() - SceneCanvas.self.height) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
							windowY += Config.freeScrollSpeed;
						}
					} else {
						windowY = (short) (map.getMapHeight() - SceneCanvas.self.height);
					}
				}

				teamStand();
			} else {
				if (state == Game.STATE_GAMEING && !customFocus
						&& customFocusComplete && gameState == GAME_WALK) {
					if (!inGather) {
						if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(2);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(3);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(1);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
							GameData.teamRoles[GameData.firstRoleIndex]
									.changeDirect(0);
							GameData.teamRoles[GameData.firstRoleIndex].move();
						} else {
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, 8)
									&& eventManager.inGatherArea && openGather) {
								// Gathering does not start when the material slots are full; the
								// alert is shown and the team is not set to stand this frame.
								if (GameData.getMatSum() >= GameData.matBoxSum) {
									String note = "包裹中材料格子已满，无法获取采集的物品，请及时清理";
									SceneCanvas.self.showAlert(note, true, false,
											110, true);
									return;
								}
								if (!inGather) {
									gatherPercent = 0;
									gatherIndex = 0;
									inGather = true;
								}
							}
							teamStand();
						}
					} else {
						if (!SceneCanvas.self.showAlert) {
							if (Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
								if (gatherIndex < gatherSpeed.length) {
									gatherPercent += gatherSpeed[gatherIndex];
								}

								if (gatherPercent > 100) {
									gatherPercent = 100;
								}

								if (gatherIndex >= gatherSpeed.length) {
									gatherIndex = 0;
									gatherPercent = 0;
								} else {
									gatherIndex++;
								}
							} else {
								inGather = false;
								// A reward is drawn only when the bar reached 100; releasing
								// earlier just resets progress.
								if (gatherPercent == 100) {
									short matNums[] = Tools
											.splitStrToShortArr(
													eventManager.gatherEvent.script[0][0],
													",");
									byte matRates[] = Tools
											.splitStrToByteArr(
													eventManager.gatherEvent.script[0][1],
													",");
									// Materials and their rates come from the gather event's
									// script as parallel comma lists, giving consecutive ranges:
									// rates 30,50 for materials 7,9 give material 7 for draws
									// 0-29, material 9 for 30-79, and nothing above.
									int ran = SceneCanvas.getRandomNumber(0, 101);
									byte ranStartValue = 0;
									short getMatNum = 0;
									for (int i = 0; i < matNums.length; i++) {
										if (i > 0) {
											ranStartValue += matRates[i - 1];
										}
										byte ranEndValue = (byte) (ranStartValue + matRates[i]);
										if (ran >= ranStartValue
												&& ran < ranEndValue) {
											getMatNum = matNums[i];
											break;
										}
									}
									if (getMatNum > 0) {
										SceneCanvas.self
												.showAlert(
														"获得"
																+ GameData.matNames[GameData.getMatNumberIndex(getMatNum)],
														true);
										GameData.addMat(getMatNum, 1);
									} else {
										SceneCanvas.self.showAlert("没获得东西",
												true);
									}
								}
								gatherPercent = 0;
							}
						}
						teamStand();
					}
				}
			}
		}
	}

	/**
	 * Handles one key press. Keys are ignored while a battle loads, a fade runs or gathering is
	 * active. Free scroll mode exits on code 55 and shows a hint for other non-direction keys. In
	 * play, debug keys act when allowed, and other keys go to the handler of the current
	 * gameState. The ending screen returns to the menu or to play after the story ends, and
	 * otherwise speeds up the scroll; the chapter screen forwards keys.
	 */
	protected void keyPressed(int gameAction) {
		if (!inBattleLoading && (fadeeffect == null || !fadeeffect.inFading())
				&& !inGather) {
			if (Config.freeScroll) {
				if (gameAction == 55) {
					Config.freeScroll = false;
				} else {
					if (gameAction != 2 && gameAction != 5
							&& gameAction != 1 && gameAction != 6) {
						String note = "按<1>7键</>取消查看地图状态";
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
					}
				}
			} else if (state == Game.STATE_GAMEING) {
				if (Config.alowDebug) {
					// Debug: code 49 reloads the current scene, 51 is swallowed while walking, and
					// 48 jumps to the next scene in GameData.sceneNumbers using entry point 1.
					if (gameAction == 49) {
						if (gameState == GAME_WALK) {
							nextRolePos = -1;
							lastSceneFilepath = null;
							inChating = false;
							Pool.clearAll();
							start();
							return;
						}
					} else if (gameAction == 51) {
						if (gameState == GAME_WALK) {
							return;
						}
					} else if (gameAction == 48) {
						if (gameState == GAME_WALK) {
							nextRolePos = -1;
							if (debugSceneIndex < GameData.sceneNumbers.length - 1) {
								debugSceneIndex++;
							} else {
								debugSceneIndex = 0;
							}
							GameData.sceneNum = GameData.sceneNumbers[debugSceneIndex];
							changeScene(GameData.sceneNum, (byte) 1);
							inChating = false;
							return;
						}
					}
				}

				if (gameState == GAME_STATUS) {
					SystemPanController.keyPressed(gameAction);
				} else if (gameState == GAME_BATTLE) {
					BattleController.keyPressed(gameAction);
				} else if (gameState == Game.GAME_SHOP) {
					if (shop != null) {
						shop.keyPressed(gameAction);
					}
				} else if (gameState == Game.GAME_UP_EQUIP) {
					if (upequip != null) {
						upequip.keyPressed(gameAction);
					}
				} else if (gameState == Game.GAME_CHOOSE) {
					if (SystemPan.listPan != null
							&& SystemPan.listPan.getSize() > 0) {
						// Confirm codes on the choose list free scene resources and open the
						// screen named by the selected item: an SMS board with buyType 1 or 2 and
						// its menu file, or the gift screen.
						if (gameAction == 8
								|| gameAction == Key.LEFT_SOFT) {
							clearRes();
							if (Config.isClearPool) {
								Pool.clearAll();
							}
							if (SystemPan.listPan.getSelectedItemName().equals(
									"超值服务")) {
								smsPan = new SmsPan();
								smsPan.buyType = 1;
								smsPan.readData("/bin/smsmenu.txt");
								gameState = GAME_SMSBOARD;
							}

							else if (SystemPan.listPan.getSelectedItemName()
									.equals("随身商店")) {
								smsPan = new SmsPan();
								smsPan.buyType = 2;
								smsPan.readData("/bin/buybymoney.txt");
								gameState = GAME_SMSBOARD;
							}

							else if (SystemPan.listPan.getSelectedItemName()
									.equals("礼包奖励")) {
								gift = new Gift();
								gift.init();
								gameState = GAME_GIFT;
							}
						} else {
							if (gameAction == 1) {
								SystemPan.listPan.upItem(true);
							} else if (gameAction == 6) {
								SystemPan.listPan.downItem(true);
							} else if (gameAction == Key.RIGHT_SOFT) {
								startAllNpcAutoWalk();
								returnScene();
								SystemPan.listPan = null;
							}
						}
					}
				} else if (gameState == GAME_SMSBOARD) {
					if (smsPan != null) {
						smsPan.keyPressed(gameAction);
					}
				} else if (gameState == GAME_GIFT) {
					if (gift != null) {
						gift.keyPressed(gameAction);
					}
				} else {
					GameController.keyPressed(gameAction);
				}
			} else if (state == Game.STATE_ENDING) {
				
				
				if (storyEnd) {
					// Ending type 1 clears all game data and goes back to the main menu; type 2
					// resumes walking in the current scene.
					if(endingType==1){
						SceneCanvas.state=SceneCanvas.STATE_NONE;
						endingBack = null;
						this.state = STATE_NONE;
						GameData.clearAllData();
						Main.self.showMenu();
					}else if(endingType==2){
						SceneCanvas.state=SceneCanvas.STATE_PLAY;
						this.state = STATE_GAMEING;
						gameState=GAME_WALK;
						endingBack = null;
					}
				} else {
					// A key before the story finishes doubles the scroll speed.
					storySpeed = 2;
				}
			} else if (state == Game.STATE_CHAPTER)
			{
				if (chapter != null) {
					chapter.keyPressed(gameAction);
				}
			}
		}
	}

	private int mouseStartX;
	private int mouseStartY;
	private int mouseEndX;
	private int mouseEndY;

	/**
	 * Records where a touch started. Status and battle screens get screen coordinates and forward
	 * the touch; otherwise the point is turned into map coordinates, e.g. window (200, 0), offset
	 * (32, 0) and touch (50, 10) give (218, 10). The end point starts equal to it, so a tap gives
	 * an empty rectangle.
	 */
	public void pointerPressed(int x, int y) {
		if (gameState == GAME_STATUS) {
			mouseStartX = x;
			mouseStartY = y;
			SystemPanController.pointerPressed(x, y);
		} else if (gameState == Game.GAME_BATTLE) {
			mouseStartX = x;
			mouseStartY = y;
			BattleController.pointerPressed(x, y);
		} else {
			mouseStartX = windowX + x - offSenceX;
			mouseStartY = windowY + y - offSenceY;
		}
		mouseEndX = mouseStartX;
		mouseEndY = mouseStartY;
		System.out.println("按下(" + mouseStartX + "," + mouseStartY + ")");
	}

	/**
	 * Stores the release point in map coordinates and prints the dragged rectangle with its
	 * corners sorted, so a drag in any direction gives a positive width and height.
	 */
	public void pointerReleased(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
		int startX, startY, endX, endY;
		if (mouseStartX < mouseEndX) {
			startX = mouseStartX;
		} else {
			startX = mouseEndX;
		}

		if (mouseStartY < mouseEndY) {
			startY = mouseStartY;
		} else {
			startY = mouseEndY;
		}

		if (mouseEndX > mouseStartX) {
			endX = mouseEndX;
		} else {
			endX = mouseStartX;
		}
		if (mouseEndY > mouseStartY) {
			endY = mouseEndY;
		} else {
			endY = mouseStartY;
		}

		System.out.println("(" + startX + "," + startY + "," + (endX - startX)
				+ "," + (endY - startY) + ")");
	}

	public void pointerDragged(int x, int y) {
		mouseEndX = windowX + x - offSenceX;
		mouseEndY = windowY + y - offSenceY;
	}

	/**
	 * Updates treasureBox and inTreasureBoxArea for the leader; skipped during scripted sequences,
	 * outside walk state, or while the leader can pass through events.
	 */
	private void checkTreasureBox() {
		if ((eventManager == null || !eventManager.inEventAutoPlay)
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			treasureBox = getTouchedTreasureBox(GameData.teamRoles[GameData.firstRoleIndex]);
			if (treasureBox != null) {
				inTreasureBoxArea = true;
			} else {
				inTreasureBoxArea = false;
			}
		}
	}

	Box treasureBox;
	boolean inTreasureBoxArea;
	boolean inChatArea;

	/**
	 * Returns the first unopened box (state 0) whose block, grown by the leader's speed on every
	 * side, overlaps the leader's chat area: block {100, 100, 16, 16} with speed 4 becomes {96,
	 * 96, 24, 24}. Opened boxes are passed over; null when none touch.
	 */
	private Box getTouchedTreasureBox(MySprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (int i = 0; mainRoleBox != null && spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& mainRole != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 12) {
					short tem[] = spriteLayer.sprites[i].getBlock(1);
					if (tem != null) {
						tem[0] -= mainRole.speed;
						tem[1] -= mainRole.speed;
						tem[2] += mainRole.speed * 2;
						tem[3] += mainRole.speed * 2;
						if (Tools
								.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
										mainRoleBox[2], mainRoleBox[3], tem[0],
										tem[1], tem[2], tem[3])) {
							if (((Box) spriteLayer.sprites[i]).state == 0) {
								return (Box) spriteLayer.sprites[i];
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	MySprite chatSprite;

	/**
	 * Updates chatSprite and inChatArea with the NPC next to the leader; team members found this
	 * way are discarded so the player cannot chat with them.
	 */
	private void checkNpcChat() {
		if ((eventManager == null || !eventManager.inEventAutoPlay)
				&& gameState == GAME_WALK
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			chatSprite = null;
			chatSprite = getCanChatRole(GameData.teamRoles[GameData.firstRoleIndex]);
			boolean inTeam = false;
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (chatSprite == GameData.teamRoles[i]) {
					inTeam = true;
				}
			}
			if (inTeam) {
				chatSprite = null;
			}
			if (chatSprite != null) {
				inChatArea = true;
			} else {
				inChatArea = false;
			}
		}
	}

	/**
	 * Returns the first NPC (layer 1, sprite type 2) other than the leader whose block, grown by
	 * the leader's speed on each side as in getTouchedTreasureBox, overlaps the leader's chat
	 * area; null when none does.
	 */
	private MySprite getCanChatRole(MySprite mainRole) {
		try {
			short mainRoleBox[] = mainRole.getChatArea();
			for (short i = 0; mainRoleBox != null
					&& spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& mainRole != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 1
						&& ((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					short tem[] = spriteLayer.sprites[i].getBlock(1);
					if (tem != null) {
						tem[0] -= mainRole.speed;
						tem[1] -= mainRole.speed;
						tem[2] += mainRole.speed * 2;
						tem[3] += mainRole.speed * 2;
						if (Tools
								.checkBoxInter(mainRoleBox[0], mainRoleBox[1],
										mainRoleBox[2], mainRoleBox[3], tem[0],
										tem[1], tem[2], tem[3])) {
							return (MySprite) spriteLayer.sprites[i];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Advances scripted walks on both the ground and fly sprite lists.
	 */
	private void commandWalk() {
		short i = 0;
		for (i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& ((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
				((MySprite) spriteLayer.sprites[i]).commandWalk();
			}
		}

		for (i = 0; spriteLayer != null && spriteLayer.flySprites != null
				&& i < spriteLayer.flySprites.length; i++) {
			if (spriteLayer.flySprites[i] != null
					&& spriteLayer.flySprites[i].layerType == 1
					&& ((MySprite) spriteLayer.flySprites[i]).inCommandWalk) {
				((MySprite) spriteLayer.flySprites[i]).commandWalk();
			}
		}

	}

	private void commandActPlay() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& ((MySprite) spriteLayer.sprites[i]).inActPlaying) {
				((MySprite) spriteLayer.sprites[i]).actPlay();
			}
		}

	}

	/**
	 * Runs per-frame behaviour by sprite type: NPCs outside the team wander, enemies run their AI
	 * and are removed once dead, and the henchman follows. Enemies and henchman pause during
	 * scripted sequences.
	 */
	private void npcWalk() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[i]).spriteType;
				if (spriteType == 2) {
					if (!GameData.roleInTeam(spriteLayer.sprites[i])) {
						((MySprite) spriteLayer.sprites[i]).autoMove();
					}
				} else if (spriteType == 3) {
					if (eventManager != null && !eventManager.inEventAutoPlay) {
						if (((MySprite) spriteLayer.sprites[i]).actState == MySprite.ACT_DIE) {
							// A dead enemy is removed by nulling its slot; the other loops here
							// skip null slots.
							spriteLayer.sprites[i] = null;
						} else {
							((MySprite) spriteLayer.sprites[i]).enemyAI();
						}
					}
				} else if (spriteType == 4) {
					if (eventManager != null && !eventManager.inEventAutoPlay) {
						((MySprite) spriteLayer.sprites[i]).henchmanAI();
					}
				}
			}
		}
	}

	EventManager eventManager;
	Chat chatBoard;
	SpriteLayer spriteLayer;
	Map map;
	boolean customFocus;
	byte customFocusType;
	MyLayer focusSprite;
	/**
	 * Starts true so locateWindow does not report a finished camera move until a script asks for
	 * one by clearing it.
	 */
	boolean customFocusComplete = true;

	/**
	 * Opens a chat with the lines of script from startIndex onward; with nothing left, chatArr is
	 * null. The partner is stopped and turned before the board is initialised, and inChating
	 * blocks walking input until closeChat.
	 */
	public void doChat(String[] script, int startIndex) {
		if (chatBoard == null) {
			chatBoard = new Chat();
		}
		Vector vc = new Vector();
		String chatContent[] = null;
		for (int j = startIndex; j < script.length; j++) {
			vc.addElement(script[j]);
		}
		if (vc.size() > 0) {
			chatContent = new String[vc.size()];
			vc.copyInto(chatContent);
		}
		chatBoard.chatSprite = eventManager.eventObj.chatSprite;
		chatBoard.chatArr = chatContent;
		chatBoard.msgPoint = 0;
		stopChatSprite();
		chatBoard.init();
		chatBoard.visible = true;
		inChating = true;
	}

	/**
	 * Ends the chat and clears the chat partner, so checkNpcChat finds it again on the next frame.
	 */
	public void closeChat() {
		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}
		chatSprite = null;
		inChatArea = false;
		inChating = false;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	boolean inChating;

	/**
	 * Stops the event's chat partner and, for type 1 and 2 sprites, turns it to face the leader
	 * along the larger offset: leader at (100, 200) and partner at (100, 150) give a y offset of
	 * 50, so direction 0. The turn is made only if the animation has frames for that act, and the
	 * first turn saves the old direction in prevDirect.
	 */
	public void stopChatSprite() {
		if (eventManager.eventObj != null
				&& eventManager.eventObj.chatSprite != null) {
			eventManager.eventObj.chatSprite.stopAutoMove();
			eventManager.eventObj.chatSprite.inEvent = true;
			if (eventManager.eventObj.chatSprite.spriteType <= 2) {
				byte changeDir;
				boolean isChangeDir = false;
				int yOffset = GameData.teamRoles[GameData.firstRoleIndex].yPosition
						- eventManager.eventObj.chatSprite.yPosition;
				int xOffset = GameData.teamRoles[GameData.firstRoleIndex].xPosition
						- eventManager.eventObj.chatSprite.xPosition;
				// turn the chat partner towards the leading role
				if (Math.abs(yOffset) > Math.abs(xOffset)) {
					if (yOffset < 0) {
						changeDir = 1;
					} else {
						changeDir = 0;
					}
				} else {
					if (xOffset < 0) {
						changeDir = 2;
					} else {
						changeDir = 3;
					}
				}
				if (eventManager.eventObj.chatSprite.ani != null
						&& eventManager.eventObj.chatSprite.ani
								.getFrameLength(changeDir) != 0) {
					isChangeDir = true;
				}
				if (isChangeDir) {
					if (eventManager.eventObj.chatSprite.prevDirect < 0) {
						eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;
					}
					eventManager.eventObj.chatSprite.changeDirect(changeDir);
				}
			}
		}
	}

	/**
	 * One step of the battle transition, called every second thread step while doExecBattle is
	 * set. Keys are dropped and the white flash toggles each call; when the counter reaches zero,
	 * scene resources are released, music stops and a new Battle starts with battleEnemys.
	 * Starting from 5, white shows after calls 1 and 3 and the battle opens on call 5.
	 */
	private void enterBattle() {
		if (doExecBattle) {
			boolean gotoBattle = false;
			SceneCanvas.self.pressedKey = null;
			fullwhite = !fullwhite;
			battleCounter--;
			if (battleCounter <= 0) {
				gotoBattle = true;
			}
			if (gotoBattle) {
				doExecBattle = false;
				fullwhite = false;
				battle = null;
				clearRes();
				if (Config.isClearPool) {
					Pool.clearAll();
				}
				Main.self.stopMusic();
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				battle = new Battle();
				battle.enemyIds = battleEnemys;
				battle.roles = GameData.getBattleTeam();
				// Enemy ids come from a script battle; these are marked as boss battles.
				if (battleEnemys != null) {
					battle.bossBattle = true;
				}
				battle.menuIndex = 0;
				gameState = GAME_BATTLE;
				battle.start();
				inBattleLoading = false;
			}
		}
	}

	Battle battle;

	/**
	 * Reads the enemy ids that follow startIndex in the script and starts the battle transition
	 * with them.
	 */
	public void doBattle(String[] script, int startIndex) {
		short enemyIds[] = new short[script.length - startIndex];
		for (byte j = 0; j < enemyIds.length; j++) {
			enemyIds[j] = Tools.str2short(script[j + startIndex]);
		}
		gotoBattle(enemyIds);
	}

	public void gotoBattle() {
		gotoBattle(null);
	}

	/**
	 * Arms the transition that enterBattle carries out over the next five calls; a null list means
	 * no fixed enemies.
	 */
	private void gotoBattle(short[] enemys) {
		inBattleLoading = true;
		battleEnemys = enemys;
		battleCounter = 5;
		doExecBattle = true;
	}

	/**
	 * Cleans up after a battle. A battle result of -1 resets flight and taroma flags. Story
	 * battles and forced losses refill HP and MP slots (statusData 3 and 5) of battle roles from
	 * their shown maximums. Any battle role left at 0 HP or less gets 20. Non-main members are
	 * hidden again before returning to the scene.
	 */
	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		if (eventManager.battleResult == -1) {

			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			inTaroma = false;
			inSky = false;
		}
		if (eventManager.storyBattle || eventManager.mustLose) {
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[3] = GameData.teamRoles[i]
							.getShowTotalHPMax();
					GameData.teamRoles[i].statusData[5] = GameData.teamRoles[i]
							.getShowTotalMPMax();
				}
			}
			eventManager.storyBattle = false;
			eventManager.mustLose = false;
		}
		for (byte i = 0; i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].battleRole
					&& GameData.teamRoles[i].statusData[3] <= 0) {
				GameData.teamRoles[i].statusData[3] = 20;
			}
			if (GameData.teamRoles[i].spriteType != 1) {
				GameData.teamRoles[i].visible = false;
			}
		}
		Main.self.stopMusic();
		battle.close();
		battle = null;
		returnScene();
	}

	/**
	 * Replaces every occurrence of strIn with strRep; the search resumes after the inserted text,
	 * so replace("aXbX", "X", "XX") gives "aXXbXX" instead of looping on its own output.
	 */
	public static String replace(String str, String strIn, String strRep) {
		int index;
		int startIndex;
		int strInLength;
		String tempStr;

		startIndex = 0;
		while (true) {
			index = str.indexOf(strIn, startIndex);
			if (index == -1) {
				return str;
			}
			strInLength = strIn.length();

			tempStr = str.substring(0, index) + strRep
					+ str.substring(index + strInLength, str.length());

			// continue searching after the inserted replacement
			startIndex = index + strRep.length();
			str = tempStr;
		}
	}

	/**
	 * Marks the boss id as killed once and swaps its sprite for the disappearing effect that paint
	 * runs until done; if the sprite is not in the scene, the script resumes at once with
	 * nextScript(0, 9).
	 */
	public void bossFlash(short bossRoleId, int flashType) {
		if (!Tools.intArrContain(GameData.killedBossRoleId, bossRoleId)) {
			GameData.killedBossRoleId = Tools.addToShortArr(
					GameData.killedBossRoleId, bossRoleId);
		}
		MySprite boss = getSprite(bossRoleId);
		if (boss != null) {
			eceBoss = new EcEffect(boss, true);
			spriteLayer.removeSprite(boss);
			spriteLayer.sortSprite();
			spriteLayer.clearDeleted();
		} else {
			eventManager.nextScript(0, 9);
		}
	}

	/**
	 * Removes the id from the killed list so loadSceneRoles places the role again, then resumes
	 * the script.
	 */
	public void reliveRoleId(int RoleId) {
		GameData.killedBossRoleId = Tools.removeNumberFromShortArr(
				GameData.killedBossRoleId, RoleId);
		eventManager.nextScript(0, 10);
	}

	/**
	 * Starts wandering for NPCs not in the team, for enemies and for the henchman.
	 */
	public void startAllNpcAutoWalk() {
		for (short j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				byte spriteType = ((MySprite) spriteLayer.sprites[j]).spriteType;
				if (spriteType == 2) {
					if (!Tools.intArrContain(GameData.teamIds,
							((MySprite) spriteLayer.sprites[j]).id)) {
						((MySprite) spriteLayer.sprites[j]).startAutoMove();
					}
				} else if (spriteType == 3
						|| spriteType == 4) {
					((MySprite) spriteLayer.sprites[j]).startAutoMove();
				}
			}
		}
	}

	/**
	 * Stops wandering for NPCs and enemies; the henchman is left as it is.
	 */
	private void stopAllNpcAutoWalk() {
		for (short j = 0; spriteLayer != null && spriteLayer.sprites != null
				&& j < spriteLayer.sprites.length; j++) {
			if (spriteLayer.sprites[j] != null
					&& spriteLayer.sprites[j].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[j]).spriteType == 2) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				} else if (((MySprite) spriteLayer.sprites[j]).spriteType == 3) {
					((MySprite) spriteLayer.sprites[j]).stopAutoMove();
				}
			}
		}
	}

	/**
	 * Opens the equipment upgrade screen, first releasing scene resources when unloading is
	 * configured; shopNum becomes the screen's source type.
	 */
	public void enterUpEQUIP(String act, int shopNum) {
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		upequip = new UpEquip();
		upequip.sourceType = (byte) shopNum;
		act.equals("升级装备");
		upequip.init();
		gameState = GAME_UP_EQUIP;
	}

	UpEquip upequip;

	/**
	 * Opens a shop; the four act strings map to trade types 1 to 4 and also serve as the title,
	 * and a non-empty shopName replaces that title.
	 */
	public void enterShop(String act, int shopNum, String shopName) {
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		shop = new Shop();
		shop.shopNum = (byte) shopNum;

		if (act.equals("买道具")) {
			shop.tradeType = 1;
			shop.title = "买道具";
		} else if (act.equals("卖道具")) {
			shop.tradeType = 2;
			shop.title = "卖道具";
		} else if (act.equals("买装备")) {
			shop.tradeType = 3;
			shop.title = "买装备";
		} else if (act.equals("卖装备")) {
			shop.tradeType = 4;
			shop.title = "卖装备";
		}
		if ((shopName != null) && (!shopName.equals(""))) {
			shop.title = shopName;
		}
		shop.init();
		gameState = GAME_SHOP;
	}

	Shop shop;
	Gift gift;

	/**
	 * State of the ending screen: the story lines, their scroll position, the optional background
	 * and the ending type that keyPressed uses after the story ends.
	 */
	private String endingContent;
	private Image endingBack;
	byte endingNum;
	byte endingType;
	private int endingStrX, endingStrY;
	private byte storySpeed = 1;
	private boolean storyEnd;
	private String[] endingContentArr;

	/**
	 * Loads ending number endingNum from /bin/story.txt: the text between end<N>Story: and
	 * end<N>StoryEnd, split into lines that fit the width minus two 15-pixel margins, and an
	 * optional background image. The text starts just below the screen.
	 */
	public void loadGameWinRes() {
		String storyFile = Tools.readUTFFile("/bin/story.txt");
		endingContent = Tools.getSubString(storyFile, "end" + endingNum
				+ "Story:", "end" + endingNum + "StoryEnd");
		String backpath = Tools.getStrProperty(storyFile, "end" + endingNum
				+ "Back");
		if (backpath != null) {
			if (!backpath.equals("")) {
				endingBack = Pool.getImageFromPool(backpath);
			}
		}
		endingStrX = 15;
		endingContentArr = Tools.splitStr(endingContent, "\r\n",
				SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		endingStrY = SceneCanvas.self.height + 5;
		storyEnd = false;
		storySpeed = 1;
	}

	/**
	 * Draws the background at the top and the story in the area below it, scrolling the lines up
	 * by storySpeed every second step. With no background and 10 lines of row space 20, scrolling
	 * stops once endingStrY + 200 is no longer above -10, then a "press any key" prompt appears.
	 */
	private void drawGameEnd(Graphics g) {
		int wordY = 0;
		int wordH = SceneCanvas.self.height;
		if (endingBack != null) {
			g.drawImage(endingBack, SceneCanvas.self.width / 2, 0,
					Graphics.TOP | Graphics.HCENTER);
			wordY = endingBack.getHeight();
			wordH = SceneCanvas.self.height - endingBack.getHeight();
		}
		g.setClip(0, wordY + 10, SceneCanvas.self.width, wordH);
		for (int i = 0; endingContentArr != null && i < endingContentArr.length; i++) {
			String contentStr = endingContentArr[i];
			int strX = endingStrX;
			int strY = endingStrY + i * Tools.FONT_ROW_SPACE;
			Tools.drawFontWithShadow(g, contentStr, strX, strY,
					0x000000, 0xffffff,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (!storyEnd) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				if (endingStrY + endingContentArr.length * Tools.FONT_ROW_SPACE > wordY - 10) {
					endingStrY -= storySpeed;
				} else {
					// end
					storyEnd = true;
					endingContentArr = null;
				}
			}
		} else {

			Tools.drawFontWithShadow(g, "按任意键返回",
					SceneCanvas.self.width / 2, SceneCanvas.self.height - Tools.FONT_ROW_SPACE,
					0xffe951, 0x212121,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Shows chapter num from /bin/chapter.txt with a fade-in; if the chapter cannot be read, no
	 * chapter screen is set.
	 */
	public void loadStartChapter(byte num) {
		chapter = new Chapter();
		if (chapter.readFromFile("/bin/chapter.txt", num)) {
			setFadeEffect((byte) 0);
			state = STATE_CHAPTER;
		} else {
			chapter = null;
		}
	}

	Chapter chapter;

	private short cloudOffXY;
	private short cloudMaxH;
	private short cloudMaxW;
	private Animate cloudAni[];
	boolean isbuyMoney;
	/**
	 * Creates a random group of clouds for the drifting weather effect: up to maxCount - 1 clouds
	 * (possibly none), the first placed up to appearPosOff to the right of the map at a random
	 * height, the rest within cloudOffXY either way of the first. Scene 1 uses other images and
	 * spreads.
	 */
	private void loadOther() {
		byte maxCount = 6;
		cloudOffXY = 100;
		cloudMaxW = 160;
		cloudMaxH = 50;
		appearPosOff = 160;
		if (GameData.sceneNum == 1) {
			maxCount = 8;
			cloudOffXY = 60;
			cloudMaxW = 80;
			cloudMaxH = 90;
			appearPosOff = 80;
		}
		int count = Math.abs(SceneCanvas.ran.nextInt()) % maxCount;
		cloudAni = new Animate[count];
		for (byte i = 0; i < count; i++) {
			cloudAni[i] = new Animate();
			if (GameData.sceneNum == 1) {
				int type = Math.abs(SceneCanvas.ran.nextInt()) % 2;
				if (type == 0) {
					cloudAni[i].readFile("/sys/bm17.av", "/sys/pics", 1);
				} else {
					cloudAni[i].readFile("/sys/bm18.av", "/sys/pics", 1);
				}
			} else {
				cloudAni[i].readFile("/sys/yun01.av", "/sys/pics", 1);
			}
			int xpos, ypos;
			if (i == 0) {
				xpos = groundWidth + Math.abs(SceneCanvas.ran.nextInt())
						% appearPosOff;
				ypos = Math.abs(SceneCanvas.ran.nextInt()) % groundHeight;
			} else {
				xpos = cloudAni[0].xPosition
						+ SceneCanvas.ran.nextInt() % cloudOffXY;
				ypos = cloudAni[0].yPosition
						+ SceneCanvas.ran.nextInt() % cloudOffXY;
			}
			cloudAni[i].setPosition(xpos, ypos);
		}
	}

	/**
	 * Draws drifting clouds when the scene's natural effect is 1: each moves left 3 pixels per
	 * paint, and once all are past -appearPosOff / 2 a new group is created; an empty group is
	 * replaced on the next paint.
	 */
	private void drawOther(Graphics g) {
		if (GameData.naturalEffect != null) {
			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex >= 0) {
				byte type = GameData.naturalEffect[sceneNumberIndex];
				if (type == 1) {
					boolean allCloudOutside = true;
					if (cloudAni != null) {
						for (byte i = 0; i < cloudAni.length; i++) {
							cloudAni[i].paint(g);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								cloudAni[i].nextFrame(true);
							}
							cloudAni[i].xPosition -= 3;
							if (cloudAni[i].xPosition > -appearPosOff / 2) {
								allCloudOutside = false;
							}
						}
						if (allCloudOutside) {
							cloudAni = null;
							loadOther();
						}
					} else {
						loadOther();
					}
				}
			}
		}
	}

	FadeEffect fadeeffect;

	static boolean inTaroma;

	/**
	 * Starts a fade with a random style out of FadeEffect.COUNT: type 0 fades in, type 1 fades
	 * out.
	 */
	private void setFadeEffect(byte type) {
		if (fadeeffect != null) {
			int rnd = Math.abs(SceneCanvas.ran.nextInt()) % FadeEffect.COUNT;
			if (type == 0) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeIn();
			} else if (type == 1) {
				fadeeffect.setType(rnd);
				fadeeffect.setFadeOut();
			}
		}
	}

	/**
	 * While free scrolling, draws the scene's come-and-go markers in map coordinates and a caption
	 * at the top whose shadow switches colour every eleventh call.
	 */
	private void drawComeAndGoNote(Graphics g) {
		if (Config.freeScroll) {
			if (eventManager != null) {
				g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
			}
			int outColor;
			if (colorIndex == 0) {
				outColor = 0xf9963e;
			} else {
				outColor = 0x000000;
			}
			if (colorTimeCount < 10) {
				colorTimeCount++;
			} else {
				colorTimeCount = 0;
				colorIndex++;
				if (colorIndex >= 2) {
					colorIndex = 0;
				}
			}
			Tools.drawFontWithShadow(g, "查看地图中",
					SceneCanvas.self.width / 2, 10, 0xb51707,
					outColor, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private Animate smsav;

	/**
	 * The first call only loads and positions the animation 13 pixels from the bottom-right
	 * corner; drawing starts on the next call.
	 */
	private void drawSmsAni(Graphics g) {
		if (smsav == null) {
			smsav = new Animate();
			smsav.readFile("/sys/smsav.av", "/sys/pics", 1);
			smsav.setPosition(SceneCanvas.self.width - 13, SceneCanvas.self.height
					- 13);
		} else {
			smsav.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				smsav.nextFrame(true);
			}
		}
	}

	/**
	 * Draws the choose screen: background, frame, title, and the shared selection list ten
	 * characters wide, centred, starting below the title.
	 */
	private void drawGameChoose(Graphics g) {
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height, true);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		Tools.drawFontWithShadow(g, "超级体验", SceneCanvas.self.width >> 1,
				8, 0xb51707, 0xfffef0,
				Graphics.HCENTER | Graphics.TOP);

		int listY = Tools.FONT_ROW_SPACE + 8 + 8;
		int listW = Tools.FONT_W * 10;
		int listX = SceneCanvas.self.width - listW >> 1;
		SystemPan.drawSelecteList(g, listX, listY, listW, SceneCanvas.self.height
				- listY * 2, Tools.FONT_ROW_SPACE + 8);

		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, (byte) 3, 3,
					SceneCanvas.self.height - 3,
					SceneCanvas.self.width - 3,
					SceneCanvas.self.height - 3);
		}
	}

	/**
	 * Finds a player or NPC sprite (type 1 or 2) by id in the ground sprites, taking the last
	 * match, then in the fly sprites; null when absent.
	 */
	public MySprite getSprite(short id) {
		MySprite role = null;
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& (((MySprite) spriteLayer.sprites[i]).spriteType == 1 || ((MySprite) spriteLayer.sprites[i]).spriteType == 2)
					&& ((MySprite) spriteLayer.sprites[i]).id == id) {
				role = (MySprite) spriteLayer.sprites[i];
			}
		}
		if (role == null) {
			for (short i = 0; spriteLayer != null
					&& spriteLayer.flySprites != null
					&& i < spriteLayer.flySprites.length; i++) {
				if (spriteLayer.flySprites[i] != null
						&& spriteLayer.flySprites[i].layerType == 1
						&& (((MySprite) spriteLayer.flySprites[i]).spriteType == 1 || ((MySprite) spriteLayer.flySprites[i]).spriteType == 2)
						&& ((MySprite) spriteLayer.flySprites[i]).id == id) {
					role = (MySprite) spriteLayer.flySprites[i];
				}
			}
		}
		return role;
	}

	/**
	 * Returns the first team role with sprite type 1, or null.
	 */
	public MySprite getMainRole() {
		for (byte i = 0; GameData.teamRoles != null
				&& i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].spriteType == 1) {
				return GameData.teamRoles[i];
			}
		}
		return null;
	}

	public MySprite getTeamMemberRole(short id) {
		for (byte i = 0; GameData.teamRoles != null
				&& i < GameData.teamRoles.length; i++) {
			if (GameData.teamRoles[i].id == id) {
				return GameData.teamRoles[i];
			}
		}
		return null;
	}

	/**
	 * Renders the scene into a w by h image centred on the leader and returns its pixels row by
	 * row. Leader at x 300, windowX 200 and w 40 give curClipX 80, so shifting by -80 puts the
	 * leader at image x 20. In the sky the image starts at the leader's mid-height instead of
	 * being centred vertically.
	 */
	public int[] getFirstRoleArea(int w, int h, int bgColor) {
		int[] rgb = new int[w * h];
		Image snapImage = Image.createImage(w, h);
		Graphics g = snapImage.getGraphics();

		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);

		// area centred on the leading role
		short curClipX = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition
				- windowX - w / 2);
		short curClipY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition
				- windowY - h / 2);
		if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
			curClipY = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition
					- GameData.teamRoles[GameData.firstRoleIndex].height / 2 - windowY);
		}
		g.translate(-curClipX, -curClipY);
		if (map != null) {
			map.paintBackLayers(g, 0, 0);
		}
		if (spriteLayer != null) {
			spriteLayer.paint(g, 0, 0);
		}
		if (map != null) {
			map.paintFrontLayers(g, 0, 0);
		}
		if (spriteLayer != null) {
			spriteLayer.paintFlyLayer(g, 0, 0);
		}
		g.translate(curClipX, curClipY);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				snapImage.getRGB(rgb, i * w + j, w, j, i, 1, 1);
			}
		}

		return rgb;
	}

	/**
	 * Particle state shared by every drawMovePoint call; sized by the count given on the first
	 * call and kept until clearMovePoint.
	 */
	private static Image point[];
	private static byte xSpeed[];
	private static byte ySpeed[];
	private static short xPos[];
	private static short yPos[];
	private static byte xMaxSpeed = 2;
	private static byte yMaxSpeed = 1;

	/**
	 * Draws rising (type 0) or falling (type 1) light particles inside a rectangle. The first call
	 * only creates them; later calls draw and move them, y every call and x every second step.
	 * x_speedType picks sideways speed: 0 none, 1 either way, 2 leftward, 3 rightward. A particle
	 * that leaves the rectangle is respawned at the entry edge, or half the time at the side it
	 * drifts from for types 2 and 3.
	 */
	public static void drawMovePoint(Graphics g, int startX, int startY,
			int width, int height, int count, int type, int x_speedType) {
		if (point == null) {
			point = new Image[count];
			xSpeed = new byte[count];
			ySpeed = new byte[count];
			xPos = new short[count];
			yPos = new short[count];
			for (short i = 0; i < point.length; i++) {
				byte imgIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt() % 2) + 1);
				point[i] = Pool.getImageFromPool("/sys/guangqiu"
						+ imgIndex + ".png", 0);
				// Starting x lies between startX + 1 and startX + width: with startX 0 and width
				// 100 it is 100 minus a remainder from 0 to 99.
				xPos[i] = (short) (startX + width - Math.abs(SceneCanvas.ran
						.nextInt()
						% width));
				yPos[i] = (short) (startY + height - Math.abs(SceneCanvas.ran
						.nextInt()
						% height));
				if (x_speedType == 0) {
					xSpeed[i] = 0;
				} else if (x_speedType == 1) {
					xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				} else if (x_speedType == 2) {
					xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed, -1);
				} else if (x_speedType == 3) {
					xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);
				}
				ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
			}
		} else {
			for (short i = 0; i < point.length; i++) {
				g.drawImage(point[i], xPos[i], yPos[i],
						Graphics.TOP | Graphics.LEFT);
				if (type == 0) {
					yPos[i] -= ySpeed[i];
				} else if (type == 1) {
					yPos[i] += ySpeed[i];
				}
				if (SceneCanvas.self.threadStep % 2 == 0) {
					xPos[i] += xSpeed[i];
				}
				if (type == 0) {
					if (xPos[i] < startX || xPos[i] > startX + width
							|| yPos[i] < startY) {
						if (x_speedType == 0) {
							xSpeed[i] = 0;
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
									% width) + startX);
							yPos[i] = (short) (startY + height);
						} else if (x_speedType == 1) {
							xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed,
									xMaxSpeed);
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
									% width) + startX);
							yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran
									.nextInt()
									% 20));
						} else if (x_speedType == 2) {
							xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed,
									-1);
							if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
								xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% width) + startX);
								yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran
										.nextInt()
										% 20));
							} else {
								xPos[i] = (short) (startX + width);
								yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% height) + startY);
							}
						} else if (x_speedType == 3) {
							xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);
							if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
								xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% width) + startX);
								yPos[i] = (short) (startY + height + Math.abs(SceneCanvas.ran
										.nextInt()
										% 20));
							} else {
								xPos[i] = (short) (startX);
								yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% height) + startY);
							}
						}
						ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
					}
				} else if (type == 1) {
					if (xPos[i] < startX || xPos[i] > startX + width
							|| yPos[i] > startY + height) {
						if (x_speedType == 0) {
							xSpeed[i] = 0;
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
									% width) + startX);
							yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran
									.nextInt()
									% 20));
						} else if (x_speedType == 1) {
							xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed,
									xMaxSpeed);
							xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
									% width) + startX);
							yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran
									.nextInt()
									% 20));
						} else if (x_speedType == 2) {
							xSpeed[i] = (byte) MyTools.getRandInt(-xMaxSpeed,
									-1);
							if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
								xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% width) + startX);
								yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran
										.nextInt()
										% 20));
							} else {
								xPos[i] = (short) (startX + width);
								yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% height) + startY);
							}
						} else if (x_speedType == 3) {
							xSpeed[i] = (byte) MyTools.getRandInt(1, xMaxSpeed);
							if (Math.abs(SceneCanvas.ran.nextInt() % 100) < 50) {
								xPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% width) + startX);
								yPos[i] = (short) (startY - Math.abs(SceneCanvas.ran
										.nextInt()
										% 20));
							} else {
								xPos[i] = (short) (startX);
								yPos[i] = (short) (Math.abs(SceneCanvas.ran.nextInt()
										% height) + startY);
							}
						}
						ySpeed[i] = (byte) MyTools.getRandInt(1, yMaxSpeed);
					}
				}
			}
		}
	}

	/**
	 * Drops the particle arrays so the next drawMovePoint call creates new ones with its own
	 * count.
	 */
	public static void clearMovePoint() {
		point = null;
		xSpeed = null;
		ySpeed = null;
		xPos = null;
		yPos = null;
	}

	/**
	 * Flight is allowed everywhere without a flight table, and in scenes missing from the scene
	 * table it is refused.
	 */
	public boolean checkStartFly() {
		if (GameData.allowFly == null) {
			return true;
		} else {
			short sceneNumberIndex = GameData
					.getSceneNumberIndex(GameData.sceneNum);
			if (sceneNumberIndex < 0) {
				return false;
			} else {
				return GameData.allowFly[sceneNumberIndex] == 1;
			}
		}
	}

	/**
	 * Landing is allowed when the leader's block does not overlap a blocking area.
	 */
	public boolean checkEndFly() {
		return !GameData.teamRoles[GameData.firstRoleIndex]
				.checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex]
						.getBlock(1));
	}

	public void externalSms(int smstype, String smsInfo) {
		externalSms(smstype, smsInfo, 0);
	}

	/**
	 * Opens the SMS board in its external mode (state 6); a positive money amount makes it a
	 * purchase with in-game money and adds the cost to the message text, otherwise it is an SMS
	 * purchase.
	 */
	public void externalSms(int smstype, String smsInfo, int money) {
		if (smsPan == null) {
			smsPan = new SmsPan();
		}
		smsPan.type = (byte) smstype;
		smsPan.state = 6;
		if (money > 0) {
			smsPan.buyType = 2;
			smsPan.needMoney = (short) money;
		} else {
			smsPan.buyType = 1;
		}
		StringBuffer bf = new StringBuffer();
		bf.append(smsInfo);
		if (smsPan.buyType == 2) {
			bf.append("#（需花费银两：" + money + "）");
		}
		smsPan.external = bf.toString();
		gameState = GAME_SMSBOARD;
	}

	/**
	 * Puts the team in its idle pose. During a body change the leader's change animation plays
	 * every second step and, at its last frame, the leader faces direction 0 and followers are
	 * repositioned. Otherwise roles with up to 4 acts hold frame 0, and roles with more switch
	 * walking act 0-3 to standing act 4-7 and animate every frameStep steps.
	 */
	private void teamStand() {
		if (isChangeBodying) {
			if (GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame() < GameData.teamRoles[GameData.firstRoleIndex].ani
					.getFrameLength() - 1) {
				if (SceneCanvas.self.threadStep % 2 == 0) {
					GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
				}
			} else {
				GameData.teamRoles[GameData.firstRoleIndex]
						.changeDirect(0);
				GameData.teamRoles[GameData.firstRoleIndex].ani.setFrame(0);
				GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
				GameData.updateTeamPosition();
				isChangeBodying = false;
			}
		} else {
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].ani.getActLength() <= 4) {
					GameData.teamRoles[i].setFrame(0);
				} else {
					// switch each walking direction to its standing act
					if (GameData.teamRoles[i].currentDirect == 0) {
						GameData.teamRoles[i].changeDirect(4);
					} else if (GameData.teamRoles[i].currentDirect == 1) {
						GameData.teamRoles[i].changeDirect(5);
					} else if (GameData.teamRoles[i].currentDirect == 2) {
						GameData.teamRoles[i].changeDirect(6);
					} else if (GameData.teamRoles[i].currentDirect == 3) {
						GameData.teamRoles[i].changeDirect(7);
					}
					if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
						GameData.teamRoles[i].nextFrame(true);
					}
				}
			}
		}
	}

	/**
	 * Shows the task sign above the task's NPC (the second entry of the task's type row) when that
	 * NPC is in the scene; the sign's act is the player's state for that task, or 0 when not
	 * taken.
	 */
	public void updataTaskSign(int taskNum) {
		Task.readInitData();
		short numIndex = Task.getTaskNumberIndex(taskNum);
		if (numIndex >= 0 && Task.types != null
				&& Task.types[numIndex] != null
				&& Task.types[numIndex].length >= 2) {
			short taskNpcID = Task.types[numIndex][1];
			if (taskNpcID > 0) {
				MySprite role = getSprite(taskNpcID);
				if (role != null) {
					byte taskState = 0;
					short taskIndex = Task.isHaveTask(GameData.tasks, taskNum);
					if (taskIndex >= 0) {
						taskState = GameData.tasks[taskIndex].state;
					}
					if (role.taskSignAni == null) {
						role.taskSignAni = new Animate();
						role.taskSignAni.readFile("/av/renwu01.av",
								"/av/pics", 1);

					}

					if (role.taskSignAni != null) {
						role.taskSignAni.setAct(taskState);
					}
				}
			}
		}
	}

	/**
	 * Runs the teleport sequence while teleport and allowAppear are set: the disappear animation,
	 * then the camera focus moves to the target point with the appear animation ready; once
	 * locateWindow finishes the move it sets appearIng, and the appear animation ends with
	 * appearSpriteOfTeleport. With no animation running, the focus is pointed at the target.
	 */
	private void drawTeleport(Graphics g) {
		if (teleport && allowAppear) {
			if (disappearIng && disappearAni != null) {
				disappearAni.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (disappearAni.getFrame() < disappearAni.getFrameLength() - 1) {
						disappearAni.nextFrame(false);
					} else {
						disappearIng = false;
						disappearAni = null;
						if (loadSpriteData != null) {
							customFocusX = loadSpriteData[1];
							customFocusY = loadSpriteData[2];
							customFocusType = 0;
							customFocusComplete = false;
							customFocus = true;
							appearAni = new Animate();
							appearAni.readFile("/sys/appear.av",
									"/sys/pics", 1);
							appearAni.setPosition(loadSpriteData[1],
									loadSpriteData[2]);
						}
					}
				}
			} else if (appearIng && appearAni != null) {
				appearAni.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (appearAni.getFrame() < appearAni.getFrameLength() - 1) {
						appearAni.nextFrame(false);
					} else {
						appearIng = false;
						appearAni = null;
						if (loadSpriteData != null) {
							eventManager.appearSpriteOfTeleport(
									loadSpriteData[0], loadSpriteData[1],
									loadSpriteData[2], loadSpriteData[3]);
							loadSpriteData = null;
						}
					}
				}
			} else {
				customFocusX = loadSpriteData[1];
				customFocusY = loadSpriteData[2];
				customFocusType = 0;
				customFocusComplete = false;
				customFocus = true;
			}
		}
	}

	/**
	 * Plays each map effect animation mapAniPlayCountArr[i] times, then removes it and resumes the
	 * script with nextScript(2, 3); the arrays are dropped once every slot is empty.
	 */
	private void drawMapEffect(Graphics g) {
		boolean mapAniNotNull = false;
		for (byte i = 0; mapAniArr != null && i < mapAniArr.length; i++) {
			if (mapAniArr[i] != null) {
				mapAniArr[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (mapAniArr[i].getFrame() < mapAniArr[i].getFrameLength() - 1) {
						mapAniArr[i].nextFrame(false);
					} else {
						if (mapAniPlayCountArr[i] <= 1) {
							mapAniArr[i].visible = false;
							mapAniArr[i] = null;
							eventManager.nextScript(2, 3);
						} else {
							mapAniPlayCountArr[i]--;
							mapAniArr[i].setFrame(0);
						}
					}
				}
				mapAniNotNull = true;
			}
		}
		if (mapAniArr != null && !mapAniNotNull) {
			mapAniPlayCountArr = null;
			mapAniArr = null;
		}
	}

	Animate mapAniArr[];
	byte mapAniPlayCountArr[];

	private short areaOf7And9[];

	/**
	 * The first call loads the digit images and lays out two boxes at the bottom centre; with
	 * width 240 and digit width 10 the boxes are 18 wide at x 92 and x 130. Later calls draw the
	 * digits 7 and 9 in them.
	 */
	private void drawTouch7And9(Graphics g) {
		if (MyTools.num1 == null) {
			MyTools.loadNumberImg(1);
			byte ww = (byte) (MyTools.num1W + 8);
			byte hh = (byte) (MyTools.num1H + 8);
			int yy = SceneCanvas.self.height - hh;
			int xx1 = SceneCanvas.self.width / 2 - 10 - ww;
			int xx2 = SceneCanvas.self.width / 2 + 10;
			areaOf7And9 = new short[] { (short) xx1, (short) yy, ww, hh,
					(short) xx2, (short) yy, ww, hh };
		} else {
			if (areaOf7And9 != null) {
				SystemPan.drawRectBg(g, areaOf7And9[0], areaOf7And9[1],
						areaOf7And9[2], areaOf7And9[3]);
				Tools.drawNumberImage(g, 7, areaOf7And9[0]
						+ 4, areaOf7And9[1]
						+ 4, MyTools.num1,
						MyTools.num1W, MyTools.num1H, Graphics.LEFT
								| Graphics.TOP);
				SystemPan.drawRectBg(g, areaOf7And9[4], areaOf7And9[5],
						areaOf7And9[6], areaOf7And9[7]);
				Tools.drawNumberImage(g, 9, areaOf7And9[4]
						+ 4, areaOf7And9[5]
						+ 4, MyTools.num1,
						MyTools.num1W, MyTools.num1H, Graphics.LEFT
								| Graphics.TOP);
			}
		}
	}

	/**
	 * Draws the scene name at the top left and, while next to an NPC, that NPC's name at the top
	 * right, each 10 pixels from the edges; empty names are not drawn.
	 */
	private void drawSceneNameEtc(Graphics g) {
		byte off = 10;
		short sceneNumberIndex = GameData
				.getSceneNumberIndex(GameData.sceneNum);
		if (sceneNumberIndex >= 0) {
			String str = GameData.sceneName[sceneNumberIndex];
			if (!"".equals(str)) {
				Tools.drawFontWithShadow(g, str, off, off,
						0xffeb8b, 0xdb5a0c, Graphics.LEFT
								| Graphics.TOP);
			}
		}
		if (inChatArea && chatSprite != null) {
			short roleNumberIndex = GameData.getRoleNumberIndex(chatSprite.id);
			if (roleNumberIndex >= 0) {
				String str = GameData.roleNames[roleNumberIndex];
				if (!"".equals(str)) {
					Tools.drawFontWithShadow(g, str,
							SceneCanvas.self.width - off, off, 0x245e83,
							0xe5f6ff, Graphics.RIGHT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * Gives the team its bodies for the current mode and places the leader at x, y facing dir. In
	 * normal mode each role reloads its body animation when the path changed (or always when
	 * unloading is configured) and gets speed 5; an unknown role id ends the method before
	 * placement. In taroma mode the leader gets a henchman body, speed 6 (4 in scene 1), and the
	 * others are hidden.
	 */
	public void changeBody(int x, int y, int dir) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}

		byte speed = GameData.teamRoles[GameData.firstRoleIndex].speed;

		String newAvPath;
		if (!inTaroma) {
			for (byte i = 0; GameData.teamRoles != null && i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i] != null) {
					String oldAvPath = null;
					if (GameData.teamRoles[i].ani != null
							&& GameData.teamRoles[i].ani.av != null) {
						oldAvPath = GameData.teamRoles[i].ani.av.filepath;
					}

					short roleNumberIndex = GameData.getRoleNumberIndex(GameData.teamRoles[i].id);
					if (roleNumberIndex < 0) {
						return;
					}

					String imgPath = "/role/pics";
					String body = GameData.roleBodys[roleNumberIndex];
					newAvPath = body;
					if (body != null && body.indexOf("/") < 0) {
						newAvPath = "/role/" + body;
					} else {
						// A body path containing '/' takes its images from the "pics" folder
						// beside it.
						String memuPath = body.substring(0, body.lastIndexOf('/') + 1);
						imgPath = memuPath + "pics";
					}
					GameData.teamRoles[i].speed = 5;
					if (!newAvPath.equals(oldAvPath) || Config.unloadBeforeBattle) {
						GameData.teamRoles[i].ani.readFile(newAvPath, imgPath, 0);
						GameData.teamRoles[i].updateSize();
					}
					GameData.teamRoles[i].setFrame(0);
				}

			}
		} else {
			if (GameData.teamRoles[GameData.firstRoleIndex].inSky) {
				newAvPath = "/av/henchman3.av";
			} else {
				newAvPath = "/av/henchman2.av";
			}

			String oldAvPath = null;
			if (GameData.teamRoles[GameData.firstRoleIndex].ani != null
					&& GameData.teamRoles[GameData.firstRoleIndex].ani.av != null) {
				oldAvPath = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			}
			GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(newAvPath,
					"/av/pics", 0);
			GameData.teamRoles[GameData.firstRoleIndex].speed = 6;
			if (GameData.sceneNum == 1) {
				GameData.teamRoles[GameData.firstRoleIndex].speed = 4;
			}
			GameData.teamRoles[GameData.firstRoleIndex]
					.changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect
							% 4);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if (!GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath.equals(oldAvPath)) {
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			for (byte i = 0; i < GameData.teamRoles.length; i++) {
				if (i != GameData.firstRoleIndex) {
					GameData.teamRoles[i].visible = false;
				}
			}
		}
		// Followers and the henchman are placed from the leader, so the leader is positioned
		// first.
		GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
		GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir);
		GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
		GameData.updateTeamPosition();
		loadHenchman();
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * With Config.unloadBeforeBattle, drops map images and buildings to free memory for the next
	 * screen and makes the following loadScene a partial reload.
	 */
	public void clearRes() {
		if (Config.unloadBeforeBattle) {
			gameState = GAME_WALK;
			map.clearImages();
			spriteLayer.clearBuildings();
			notLoadPlayPosition = true;
		}
	}

	/**
	 * Switches to another scene. Leader flight flags are cleared. Without a pending new
	 * scene-change event, a positive pos picks that 1-based entry from the connection table into
	 * GameData.roleScenePosition. The fade-out starts when a fade object exists, otherwise start()
	 * reloads at once; battle and flight flags are then cleared.
	 */
	public void changeScene(short sceneNum, byte pos) {
		GameData.sceneNum = sceneNum;
		if (GameData.teamRoles != null) {
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		}
		if (eventManager == null || eventManager.newSceneChangeEvent == null) {
			if (pos > 0) {
				
				GameData.getSceneChangeLib();
				if (GameData.allSceneConnect != null) {
					int sceneNumberIndex = GameData
							.getChangeSceneNumberIndex(sceneNum);
					if (sceneNumberIndex >= 0) {
						firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
						if (firstRolePosDir != null) {
							GameData.roleScenePosition = firstRolePosDir[pos - 1];
						}
					}
				}
			}
		}

		if (Config.isClearPool) {
			Pool.clearAll();
		}

		if (fadeeffect != null) {
			setFadeEffect((byte) 1);
		} else {
			start();
		}

		doExecBattle = false;
		inBattleLoading = false;
		inTaroma = false;
		inSky = false;
	}

	/**
	 * Updates the signs of bonus tasks (type 2) that are repeatable (third value non-zero) or not
	 * yet finished, and that can currently be accepted.
	 */
	private void updataBonusTask() {
		Task.readInitData();
		for (short k = 0; Task.numbers != null && k < Task.numbers.length; k++) {
			if (Task.types != null && Task.types[k] != null
					&& Task.types[k][0] == 2) {
				// repeatable bonus tasks, or ones not yet finished
				if ((Task.types[k].length >= 3 && Task.types[k][2] != 0
						|| !Tools.intArrContain(Task.finishedTaskNums,
								Task.numbers[k]))
						&& Task.isAllowAccept(Task.numbers[k])) {
					updataTaskSign(Task.numbers[k]);
				}
			}
		}
	}


	/**
	 * Resets the static scene flags and shared panel images and drops all screen objects,
	 * including the static sprite layer's team list, so a new game starts from empty state.
	 */
	public void clearData() {
		nextRolePos = -1;
		inSky = false;

		inTaroma = false;
		openGather = false;
		notLoadPlayPosition = false;
		firstRolePosDir = null;
		lastSceneFilepath = null;
		
		SystemPan.listPan = null;
		SystemPan.roles = null;
		SystemPan.bg3 = null;
		SystemPan.bg2 = null;
		SystemPan.bg1 = null;
		SystemPan.menubg06 = null;
		SystemPan.menubg05 = null;
		SystemPan.menubg04 = null;
		SystemPan.biankuang = null;
		SystemPan.arrow06 = null;
		
		systemPan = null;
		battle = null;
		smsPan = null;
		gift = null;
		shop = null;
		upequip = null;
		buymoney = null;
		map = null;
		
		if (SpriteLayer.self != null) {
			SpriteLayer.self.teamRoles = null;
		}
		SpriteLayer.self = null;
		spriteLayer = null;
	
	}
}
