/*
 * Routes key presses while the game is in its playing state. Chat input takes every key first. In
 * walking mode, one key code starts a pending manual event, opens the treasure box the player
 * stands at, or starts scripted dialogue with a nearby sprite. Other keys open the status panel,
 * switch flight through the team leader, or turn on free scrolling. State is read from and written
 * to the shared SceneCanvas.self.game object and the static GameData tables, so the area flags
 * must be set before a key arrives.
 */
import java.util.Vector;

/**
 * Holds only static methods, and every branch reaches game state through the SceneCanvas.self
 * singleton, so that must exist before any key is handled.
 */
public final class GameController {

	/**
	 * Does nothing unless the state is STATE_GAMEING, and only the walking sub-state reacts below.
	 */
	public static void keyPressed(int keyCode) {
		if (SceneCanvas.self.game.state == Game.STATE_GAMEING) {

			// 在聊天中，所有按键交给聊天来处理
			if (SceneCanvas.self.game.inChating && SceneCanvas.self.game.chatBoard != null) {
				SceneCanvas.self.game.chatBoard.keyPressed(keyCode);
				return;
			}

			// 响应按键事件
			if (SceneCanvas.self.game.gameState == Game.GAME_WALK) {
				// This check runs before any key branch, so the status-panel and flight keys are
				// also ignored while an auto-play event runs.
				if (SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay) {
					return;
				}

				if (keyCode == 8) {
					// The order sets priority: a pending manual event wins over a treasure box,
					// which wins over chat, so overlapping areas trigger only the first match.
					if (SceneCanvas.self.game.eventManager.inManualEvent) { // 手动触发型事件
						SceneCanvas.self.game.eventManager
								.startEvent(SceneCanvas.self.game.eventManager.manualEvent);
					} else if (SceneCanvas.self.game.inTreasureBoxArea) {

						// 打开宝箱
						Box currentBox = SceneCanvas.self.game.treasureBox;
						
						boolean isUseLock = false;
						
						boolean isOpenBox = false;
						// 锁
						if (currentBox.smsType == 0) { // 无锁
							isOpenBox = true;
						} else if (currentBox.smsType == 1) { // 需要购买

							boolean isFind = SmsPan.buy_openBox;

							if (isFind) { // 如果学会了开锁技能

								isOpenBox = true;

							} else { // 未学开锁技能
								SceneCanvas.self.game
										.externalSms(
												SmsPan.smsAllType[24][0],
												"神秘高级宝箱，可能暗含高级物品和装备，需学会绝技“天山折梅手”方可开启，是否现在开启该技能？",
												(byte) 0);
								return;
							}
						}

						if (isOpenBox) {

							// 判断包裹格子是不是满了
							if (currentBox.items != null
									&& GameData.getItemSum() >= GameData.itemBoxSum) {
								// The item and material checks only test whether the bag is
								// already full. They run before setState, so a refused box stays
								// closed with its contents intact.
								SceneCanvas.self.showMeg(
										"包裹中道具格子已满，无法开启宝箱，请及时清理",
										isUseLock ? (byte) 1
												: (byte) 0,
										0);
								return;
							}

							if (currentBox.mats != null
									&& GameData.getMatSum() >= GameData.matBoxSum) {
								SceneCanvas.self.showMeg(
										"包裹中材料格子已满，无法开启宝箱，请及时清理",
										isUseLock ? (byte) 1
												: (byte) 0,
										0);
								return;
							}

							if (currentBox.equips != null) {

								// Equipment is counted per piece, with the second column of each
								// row as its quantity. Rows {id,2} and {id,1} add 3, so with 5 of
								// 7 slots used the total is 8, which is above 7, and the message
								// reports 2 left.
								int length = 0;
								for (int i = 0; currentBox.equips != null
										&& i < currentBox.equips.length; i++) {
									length += currentBox.equips[i][1];
								}
								length += GameData.getEquipSum();
								if (length > GameData.equipBoxSum) {
									StringBuffer temp = new StringBuffer();
									temp.append("包裹中装备容量");
									if (GameData.equipBoxSum
											- GameData.getEquipSum() > 0) {
										temp.append("剩")
												.append(GameData.equipBoxSum
														- GameData
																.getEquipSum());
									} else {
										temp.append("已满");
									}

									temp.append("，无法开启宝箱，请及时清理");
									SceneCanvas.self.showMeg(temp.toString(),
											(byte) 0, 0);
									return;
								}
							}

							// From here the box is committed: it is marked opened and each content
							// field is nulled after payout, so pressing again on the same box
							// gives no second reward.
							currentBox.setState(1);

							// 纪录打开的宝箱
							if (!Tools.intArrContain(GameData.openedBox,
									currentBox.id)) {
								// The id is appended only when absent, which keeps openedBox free
								// of duplicates for the remaining-box count below.
								GameData.openedBox = Tools.addToShortArr(
										GameData.openedBox, currentBox.id);
							}

							// vc collects one message line per reward, and the <1>...</> markers
							// wrap the highlighted part for showMeg.
							Vector vc = new Vector();
							if (isUseLock) {
								vc.addElement("使用开锁技能");
							}

							if (currentBox.money > 0) {
								vc.addElement("获得<1>银两"
										+ currentBox.money
										+ "</>");
								GameData.money += currentBox.money;
								currentBox.money = 0;
							}

							if (currentBox.items != null) {
								// Item names load before lookup; an id with no matching index is
								// skipped, neither listed nor added.
								GameData.readItemData();
								for (int i = 0; i < currentBox.items.length; i++) {
									int index = GameData
											.getItemNumberIndex(currentBox.items[i][0]);
									if (index >= 0) {
										vc
												.addElement("获得<1>"
														+ GameData.itemLib[index]
														+ currentBox.items[i][1]
														+ "个</>");
										GameData.addItem(
												currentBox.items[i][0],
												currentBox.items[i][1]);
									}
								}
								currentBox.items = null;
							}
							if (currentBox.mats != null) {
								GameData.readMatData();
								for (int i = 0; i < currentBox.mats.length; i++) {
									int index = GameData
											.getMatNumberIndex(currentBox.mats[i][0]);
									if (index >= 0) {
										vc.addElement("获得<1>"
												+ GameData.matNames[index]
												+ currentBox.mats[i][1]
												+ "个</>");
										GameData.addMat(currentBox.mats[i][0],
												currentBox.mats[i][1]);
									}
								}
								currentBox.mats = null;
							}
							if (currentBox.equips != null) {
								Equip.readEquipData();
								for (int i = 0; i < currentBox.equips.length; i++) {
									int index = Equip
											.getEqNumberIndex(currentBox.equips[i][0]);
									if (index >= 0) {
										int num = currentBox.equips[i][1];
										vc.addElement("获得<1>"
												+ Equip.eqNameArr[index] + num
												+ "件</>");
										// Each piece is added separately, passing the row's third
										// column when present and -1 when the row holds only id
										// and count.
										for (int k = 0; k < num; k++) { // 宝箱里的装备需要识别
																		// 加强加孔属性
											if (currentBox.equips[i].length >= 3) {
												GameData
														.addEquipToBag(
																currentBox.equips[i][0],
																currentBox.equips[i][2]);
											} else {
												GameData
														.addEquipToBag(
																currentBox.equips[i][0],
																-1);
											}
										}
									}
								}
								currentBox.equips = null;
							}
							// Artifacts never enter the bag; each id in the box sets isHave on
							// every matching GameData.artifacts entry. If GameData.artifacts is
							// null, the box keeps its artifact list.
							if (GameData.artifacts != null
									&& currentBox.artifacts != null) { // 神器

								// 宝箱里的已有神器直接处理
								for (int i = 0; i < currentBox.artifacts.length; i++) {
									byte id = currentBox.artifacts[i];
									byte len = (byte) GameData.artifacts.length;
									for (int j = 0; j < len; j++) {
										if (GameData.artifacts[j] != null
												&& GameData.artifacts[j].number == id) {
											GameData.artifacts[j].isHave = true;
											vc.addElement("获得<1>神器 "
													+ GameData.artifacts[j].name
													+ "</>");
										}
									}
								}
								currentBox.artifacts = null;
							}
							// 宝箱内容的最后显示当前场景未被打开的宝箱数
							if (vc.size() <= 0) { 
								vc.addElement("空箱子");
							}
							// The remaining count is allSceneBoxAmount minus openedBox.length; for
							// example, 12 boxes with 5 recorded as opened shows 7.
							vc.addElement("当前还有<1>"
									+ (Box.allSceneBoxAmount - GameData.openedBox.length)
									+ "</>个宝箱未开启（包括隐藏宝箱），请注意搜索！");

							StringBuffer temp = new StringBuffer();
							int align = 0;
							// Lines are joined with | between them and no trailing separator,
							// giving one string for a single message.
							for (int i = 0; i < vc.size(); i++) {
								temp.append((String) vc.elementAt(i));

								if (i != vc.size() - 1) {
									temp.append("|");
								}
							}

							SceneCanvas.self.showMeg(temp.toString(),
									(byte) 0, align);
						} else {
							SceneCanvas.self.showMeg("锁住了",
									(byte) 0, 0);
						}
					} else if (SceneCanvas.self.game.inChatArea) { // 聊天

						// A sprite already in the team, or one whose id is 0 or less, gets no
						// dialogue.
						MySprite role = SceneCanvas.self.game.chatSprite; // 聊天对象
						boolean inTeam = false;
						// 判断当前聊天对象是不是在玩家队伍中
						for (int i = 0; GameData.teamRoles != null
								&& i < GameData.teamRoles.length; i++) {
							if (role == GameData.teamRoles[i]) {
								inTeam = true;
							}
						}

						if (!inTeam && role.id > 0) { // 不在玩家队伍中
							
							if (Config.isClearPool) { 
								Pool.clearAll();
							}
							
							// Dialogue comes from a per-scene text file chosen by sceneNum. Inside
							// it, the role's block lies between roleN: and roleNEnd and holds
							// amount groups, group1 through groupN.
							String totalContent = Tools.readUTFFile("/bin/s"
									+ GameData.sceneNum + "c.txt");
							if (totalContent != null) {

								// 对话脚本
								String[][] script = null;
								// 默认对话
								String[][] defScript = null;

								// 取得当前角色在这个场景中的所有对话
								String roleAllChat = Tools.getSubString(
										totalContent, "role" + role.id + ":",
										"role" + role.id + "End");

								// 取得分组数
								byte amount = Tools.getByteProperty(roleAllChat,
										"amount");

								// 检查默认阶段脚本
								for (byte n = 0; n < amount; n++) {
									String groupContent = Tools.getSubString(
											roleAllChat, "group" + (n + 1)
													+ ":", "group" + (n + 1)
													+ "End");
									byte[] phase = Tools.getByteArrProperty(
											groupContent, "phase");

									// 无条件时，默认脚本（不区分阶段）
									// 或只有0阶段，也做为默认脚本
									if (phase == null
											|| (phase != null
													&& phase.length == 1 && phase[0] == 0)) {
										// The first group with no phase list, or with only phase
										// 0, becomes the fallback script, and later such groups
										// are not looked at.
										defScript = Tools.getStrLineArrEx2(
												groupContent, "script:",
												"scriptEnd", null);
										break;
									}
								}

								// 检查阶段脚本
								boolean canChat = false;
								for (byte n = 0; n < amount; n++) {
									String groupContent = Tools.getSubString(
											roleAllChat, "group" + (n + 1)
													+ ":", "group" + (n + 1)
													+ "End");
									byte[] phase = Tools.getByteArrProperty(
											groupContent, "phase");

									// 检查是否属于当前阶段
									if (Tools.intArrContain(phase, GameData.phase)) {
										// The first group whose phase list contains GameData.phase
										// wins; for example, phase {2,3} matches when the current
										// phase is 3.
										script = Tools.getStrLineArrEx2(
												groupContent, "script:",
												"scriptEnd", null);
										canChat = true;
										break;
									}
								}

								// 如果没有找到当前阶段的对话，并且默认脚本不为空，
								// 则做默认处理
								if (!canChat) {
									if (defScript != null) {
										script = defScript;
										canChat = true;
									}
								}

								// 如果拥有对话脚本，则进行对话
								if (canChat && script != null) {
									// The dialogue runs as a new Event through the same event
									// manager as scripted events, with the chat sprite attached to
									// it.
									Event event = new Event();
									event.script = script;
									event.chatSprite = role;

									SceneCanvas.self.game.eventManager
											.startEvent(event);
								}
							}
						}
					}
				} else if (keyCode == Key.LEFT_SOFT) {
					// The panel opens only when no message box, chat, fade or auto-play event is
					// active.
					if (!SceneCanvas.self.showMeg
							&& !SceneCanvas.self.game.inChating
							&& !SceneCanvas.self.game.fadeeffect.inFading()
							&& (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
						showStatusBoard();
					}
				} else if (keyCode == 57) {
					// Flight needs a bought level or debug mode. When Game.inTaroma is set, this
					// key lands the leader if checkEndFly allows it; otherwise it takes off if
					// checkStartFly allows it, moving the leader at its current position and
					// direction.
					if (SmsPan.buyFlyTimes > 0 || Config.debug) {
						if(Game.inTaroma) {
							if (!SceneCanvas.self.game.checkEndFly()) {
								SceneCanvas.self.showMeg("抱歉，此处不可降落，请换一个位置！",
										(byte) 0, 0);
							} else {
								GameData.teamRoles[GameData.firstRoleIndex].endFly(
										GameData.teamRoles[GameData.firstRoleIndex].xPosition,
										GameData.teamRoles[GameData.firstRoleIndex].yPosition,
										GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							}					
						} else {
							if (!SceneCanvas.self.game.checkStartFly()) {
								StringBuffer bf = new StringBuffer();
								// The vehicle name in the refusal follows buyFlyTimes; with debug
								// on and buyFlyTimes 0, no name is added.
								bf.append("抱歉，该场景不可使用<1>");
								if (SmsPan.buyFlyTimes == 1) {
									bf.append("“机关车”");
								} else if (SmsPan.buyFlyTimes == 2) {
									bf.append("“机关飞行器”");
								}
								bf.append("</>");
								SceneCanvas.self.showMeg(bf.toString(),
										(byte) 0, 0);
							} else {
								GameData.teamRoles[GameData.firstRoleIndex].startFly(
										GameData.teamRoles[GameData.firstRoleIndex].xPosition,
										GameData.teamRoles[GameData.firstRoleIndex].yPosition,
										GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
								// After a takeoff with inTaroma set, the leader's animation
								// restarts at act 8, frame 0, and isChangeBodying is raised.
								if(Game.inTaroma) {
									GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(8);
									GameData.teamRoles[GameData.firstRoleIndex].ani.setFrame(0);
									SceneCanvas.self.game.isChangeBodying = true;
								}
							}							
						}
					} else {
						// Index 0 picks the first row of flyAddAtkDef for the bonus values shown
						// in the purchase prompt.
						int index = 0;
						SceneCanvas.self.game
								.externalSms(
										SmsPan.smsAllType[17][0],
										"武林绝技“机关车”：摆脱敌人于无形（不遇敌），并增加全队人员（包括后面加入队伍的人）"
												+ MySprite.PR_NAME[0]
												+ "最大值"
												+ SmsPan.flyAddAtkDef[index][0]
												+ "，"
												+ MySprite.PR_NAME[1]
												+ "最大值"
												+ SmsPan.flyAddAtkDef[index][1]
												+ "，"
												+ MySprite.PR_NAME[2]
												+ SmsPan.flyAddAtkDef[index][2]
												+ "，"
												+ MySprite.PR_NAME[3]
												+ SmsPan.flyAddAtkDef[index][3]
												+ "，"
												+ MySprite.PR_NAME[5]
												+ SmsPan.flyAddAtkDef[index][4]
												+ "（按9键或点击9标识开启、关闭），是否学习此绝技？",
										0);
					}
				} else if (keyCode == 55) {
					// Free scrolling is only switched on here, and customFocusComplete is cleared
					// at the same moment.
					Config.freeScroll = (1==1);
					SceneCanvas.self.game.customFocusComplete = false; // 重设
				}
			}
		}
	}

	/**
	 * Switches from walking to the status panel and does nothing during a battle. Scene resources
	 * are released first, with an optional pool clear and an optional gc followed by a 200 ms
	 * pause, so the panel is built after memory is freed.
	 */
	private static void showStatusBoard() {
		if (SceneCanvas.self.game.battle == null) { // 不战斗时

			SceneCanvas.self.game.clearRes();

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

			SceneCanvas.self.game.systemPan = new SystemPan();
			SceneCanvas.self.game.gameState = Game.GAME_STATUS;

			// roles is refreshed from the battle team on each opening, and lastUseObjectIndex
			// falls back to 0 when the team is now shorter, keeping the saved selection inside the
			// array.
			SystemPan.roles = GameData.getBattleTeam();
			if (SystemPan.lastUseObjectIndex > SystemPan.roles.length - 1) {
				SystemPan.lastUseObjectIndex = 0;
			}

			// init runs only after gameState and roles are set, and visible is raised last.
			SceneCanvas.self.game.systemPan.init();
			SceneCanvas.self.game.systemPan.visible = true;
		}
	}
}
