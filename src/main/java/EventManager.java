/*
 * Loads scripted map events and scene-exit triggers, detects when the lead role's box overlaps
 * them, and runs their scripts one line at a time. readFile and readSceneChangeFile build the
 * events and sceneChangeEvents arrays for the current scene. checkAutoEvent, checkSceneChangeEvent
 * and checkSpecialAutoEvent call startEvent, which resets the shared cursor (step, prepStep) and
 * the condition state. executeEvent then hands the line at step to doCommonEvent, which dispatches
 * on the first token; each command either advances through nextScript or leaves step unchanged, so
 * the line waits until nextScript is called again. Braces, the condition stack and the choice
 * stack give scripts nested if-blocks, and stopEvent ends the run and releases NPCs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EventManager {
	/**
	 * Static table shared by all instances and filled lazily by readSpecialAutoEvents; entry n-1
	 * belongs to auto-event number n (see checkSpecialAutoEvent and the 执行自动事件 command).
	 */
	static Event[] specialAutoEvents;
	/**
	 * Raised by the 执行自动事件 command just before it changes scene; nothing in this class lowers it
	 * again.
	 */
	static boolean loadAutoEventScene = false;
	/**
	 * Exit triggers built by readSceneChangeFile; null when the scene has no usable connections.
	 */
	private Event[] sceneChangeEvents;
	/**
	 * Script events of the current scene that passed readFile's phase and pre-event filters; null
	 * when none did.
	 */
	private Event[] events;
	/**
	 * Last exit trigger found by checkSceneChangeEvent, or null when the role touches none.
	 */
	Event newSceneChangeEvent;
	private Event newEvent;
	/**
	 * The auto event the role was inside on the previous check; an auto event fires only when the
	 * touched event differs from this one, so standing still inside it does not restart it.
	 */
	private Event lastEvent;
	/**
	 * True from startEvent until stopEvent; startEvent and every trigger check do nothing while it
	 * is set, so only one script runs at a time.
	 */
	boolean inEventAutoPlay;
	/**
	 * Index of the script line to run next.
	 */
	short step;
	/**
	 * Highest line index already run; executeEvent runs a line only when step is above it, which
	 * keeps a waiting line from being re-executed on every call.
	 */
	private short prepStep = -1;
	/**
	 * Event whose script is running; null when idle.
	 */
	Event eventObj;
	/**
	 * Compared by the 战斗结果 command; within this class it is only reset to 0, by startEvent.
	 */
	byte battleResult;
	/**
	 * Gate for executeEvent: startEvent sets it and stopEvent clears it.
	 */
	boolean toExecuteEvent;

	/**
	 * Outcome of the last condition line, copied from conditionTag by nextScript; the next "{"
	 * pushes it onto conditionStack.
	 */
	private boolean lastCondition;
	/**
	 * Set true by 剧情战斗 just before doBattle; this class never resets it.
	 */
	boolean storyBattle;
	/**
	 * Set true by 必败战斗 just before doBattle; this class never resets it.
	 */
	boolean mustLose;
	/**
	 * While set, checkAutoEvent treats the event under the role as already entered, so it does not
	 * fire; it is cleared once the role stands in no auto event.
	 */
	private boolean ingoreEvent;
	/**
	 * Lines still to pass in a 连续执行 run; executeEvent decrements it before each line runs, and
	 * nextScript(1,...) advances only while it is positive.
	 */
	private short continueExecScript;
	/**
	 * Counter shared by type 0 and type 2+ nextScript calls; while it is positive a type 2+ call
	 * only counts it down, and step moves on once it reaches zero.
	 */
	private short coopScriptCount;// 合作脚本

	private short[] conditionStack; // [A1,B1,A2,B2...] A:嵌套层数 B:条件
	private byte conditionTag;// 0:未测试 1:条件生效 2:条件失效
	/**
	 * Flat pairs of [layer as text, choice], at most one pair per nesting layer, filled by
	 * addChooseStack and read by the 选择了 command.
	 */
	private String[] chooseResultStack;

	/**
	 * Current brace depth: "{" raises it, and "}" lowers it but never below 0.
	 */
	private short nestedLayer;

	/**
	 * Frame counter and colour toggle that drive the blinking in paintComeAndGoNote.
	 */
	private int colorTimeCount;
	private int colorIndex;
	private boolean remark;
	/**
	 * Set by the 暂停 command; executeEvent returns early until pauseTime milliseconds have passed
	 * since pauseStartTime.
	 */
	private boolean doPause;
	private short pauseTime;
	private long pauseStartTime;

	/**
	 * Marker animation for type-5 areas, loaded on first need by checkSpecialArea and kept
	 * afterwards.
	 */
	Animate specialAni;
	/**
	 * Type of the first special area the role stands in, or 0 when none; recomputed on every
	 * checkSpecialArea call.
	 */
	byte specialAreaByte;

	/**
	 * Non-auto event of type 2 to 4 that the role last overlapped, found by checkManualEvent;
	 * inGatherArea mirrors whether it is set.
	 */
	Event gatherEvent;
	boolean inGatherArea;

	/**
	 * Non-auto, unfinished event of another type that the role overlaps, left for the player to
	 * trigger; checkManualEvent keeps inManualEvent in step with it.
	 */
	Event manualEvent;
	boolean inManualEvent;

	/**
	 * Drops the condition entry for the current nestedLayer and every entry after it, as a "}"
	 * closes that layer. The loop walks the pairs from the end and keeps the lowest matching
	 * offset, and the array is cut to that length. Example: [1,1,2,0] with nestedLayer 2 matches
	 * offset 2 and becomes [1,1]. When the match is at offset 0 the stack becomes null, and with
	 * no match it is left as is.
	 */
	private void removeLastFromConditionStack(){
		if(conditionStack != null){
			short index = -1;			
			for(int i = conditionStack.length - 1; i > 0; i -= 2){
				if(conditionStack[i - 1] == nestedLayer){
					index = (short)(i - 1);
				}
			}
			if(index > 0){
				// 需要独立开的新数组
				short[] tmp = new short[index];
				System.arraycopy(conditionStack, 0, tmp, 0, tmp.length);
				conditionStack = tmp;
			}else if(index == 0){
				conditionStack = null;
			}
		}
	}
	/**
	 * Records the player's choice for the current nestedLayer. An existing entry for that layer is
	 * overwritten; otherwise a new [layer, result] pair is appended by copying into an array two
	 * longer. The layer is stored as decimal text, so lookups convert it back with Tools.str2int.
	 * A choice made at layer 1 stays visible to every 选择了 line at that layer until a "}" closing
	 * layer 1 removes it.
	 */
	public void addChooseStack(String result){
		if(chooseResultStack != null){
			boolean found = false;
			for(short i = 0; i < chooseResultStack.length; i += 2){
				if(chooseResultStack[i].equals(String.valueOf(nestedLayer))){
					chooseResultStack[i + 1] = result;
					return;
				}	
			}
			// 没有找到，就增加到STACK中
			if(!found){
				String[] tmp = new String[chooseResultStack.length + 2];
				System.arraycopy(chooseResultStack, 0, tmp, 0, chooseResultStack.length);
				chooseResultStack = tmp;
				tmp[tmp.length - 2] = String.valueOf(nestedLayer);
				tmp[tmp.length - 1] = result;
			}
		}else{
			chooseResultStack = new String[2];
			chooseResultStack[0] = String.valueOf(nestedLayer);
			chooseResultStack[1] = result;
		}
	}
	/**
	 * Choice-stack counterpart of removeLastFromConditionStack: on "}" it cuts the array at the
	 * first pair whose layer equals nestedLayer, discarding that choice and any recorded after it.
	 * When that pair is the first one, the stack becomes null.
	 */
	private void removeChooseStack(){
		if(chooseResultStack != null){
			short index = -1;			
			for(int i = chooseResultStack.length - 1; i > 0; i -= 2){
				if(Tools.str2int(chooseResultStack[i - 1]) == nestedLayer){
					index = (short)(i - 1);
				}
			}
			if(index > 0){
				// 需要独立开的新数组
				String[] tmp = new String[index];
				System.arraycopy(chooseResultStack, 0, tmp, 0, tmp.length);
				chooseResultStack = tmp;
			}else if(index == 0){
				chooseResultStack = null;
			}
		}
	}
	/**
	 * Returns the choice recorded for exactly the current nestedLayer, or null when there is none
	 * or the stack is empty; unlike conditions, choices at outer layers are not consulted.
	 */
	private String getChooseResultFromStack(){
		for(short i = 0; chooseResultStack != null && i < chooseResultStack.length - 1; i += 2){
			if(Tools.str2int(chooseResultStack[i]) == nestedLayer){
				return chooseResultStack[i + 1];
			}	
		}
		return null;
	}
	/**
	 * Stores the condition that governs the block just opened, keyed by the new nestedLayer, as 1
	 * for true and 0 for false. An existing entry for the same layer is overwritten rather than
	 * duplicated; otherwise a pair is appended.
	 */
	private void addToConditionStack(boolean result){
		if(conditionStack != null){
			boolean found = false;
			for(short i = 0; i < conditionStack.length; i += 2){
				if(conditionStack[i] == nestedLayer){
					conditionStack[i + 1] = result ? (short)1 : 0;
					return;
				}	
			}
			// 没有找到，就增加到STACK中
			if(!found){
				short[] tmp = new short[conditionStack.length + 2];
				System.arraycopy(conditionStack, 0, tmp, 0, conditionStack.length);
				conditionStack = tmp;
				tmp[tmp.length - 2] = nestedLayer;
				tmp[tmp.length - 1] = result ? (short)1 : 0;
			}
		}else{
			conditionStack = new short[2];
			conditionStack[0] = nestedLayer;
			conditionStack[1] = result ? (short)1 : 0;
		}
		
	}
	/**
	 * A line may run only if no entry at this layer or an outer one is false; entries deeper than
	 * nestedLayer are ignored. Example: stack [1,1,2,0] gives false at nestedLayer 2 because layer
	 * 2 is false, and true at nestedLayer 1. An empty stack means top level, which always runs.
	 */
	private boolean getConditionFromStack(){
		for(short i = 0; conditionStack != null && i < conditionStack.length - 1; i += 2){
			if(conditionStack[i] <= nestedLayer && conditionStack[i + 1] == 0){
				// 如果找到一个嵌套层小于当前层已经失效的，就可以不再向下执行
				return false;
			}
		}
		return true;
	}
	/**
	 * Rebuilds events for scene file `file` at game phase `phase`. Each event is the text between
	 * "eventN:" and "eventNEnd" for N from 1 to eventAmount, and missing blocks are skipped. An
	 * event is kept only if its phase list contains phase (a list of just 0 means any phase),
	 * every id in preEvent (a list of just 0 means none) is in GameData.finishedEvent, and it has
	 * an area. Example: phase [2,3] at phase 3 with preEvent [0] loads if it has an area.
	 */
	public void readFile(String file,int phase){
		// Cleared first, so a missing or empty file leaves no events from the previous scene.
		events = null;
		String eventFile = Tools.readUTFFile(file);
		if(eventFile != null){
			Vector vc = new Vector();
			short allPhaseEventAmount = Tools.getShortProperty(eventFile,"eventAmount");
			Event spEvent;
			for(short i=0;i<allPhaseEventAmount;i++){
				String eventContent = Tools.getSubString(eventFile,"event"+(i+1)+":","event"+(i+1)+"End");
				if(eventContent == null){
					continue;
				}
				//----根据阶段和前置事件判断有无此事件
				short id = Tools.getShortProperty(eventContent,"id");
				byte type = Tools.getByteProperty(eventContent,"type");
				short[] eventPhase = Tools.getShortArrProperty(eventContent,"phase");
				int[] preEvent = Tools.getIntArrProperty(eventContent,"preEvent");
				
				if(eventPhase != null && eventPhase.length == 1 && eventPhase[0] == 0){
					eventPhase = null;
				}
				boolean allowAdd = true;
				if(eventPhase != null && Tools.intArrContain(eventPhase,phase) == false){
					allowAdd = false;		
				}
				if(preEvent != null && preEvent.length == 1 && preEvent[0] == 0){
					preEvent = null;
				}
				// Stops at the first unfinished prerequisite; all of them must be finished for the
				// event to load.
				if(allowAdd && preEvent != null){
					for(int j=0;j<preEvent.length;j++){
						if(Tools.intArrContain(GameData.finishedEvent,preEvent[j]) == false){
							allowAdd = false;
							break;
						}
					}
				}	
				//----读取事件
				if(allowAdd){
					String name = Tools.getStrProperty(eventContent,"name");
					short[] area = Tools.getShortArrProperty(eventContent,"area");
					boolean isAuto = Tools.getBooleanProperty(eventContent,"auto");
					boolean loop = Tools.getBooleanProperty(eventContent,"loop");
					boolean enable = Tools.getBooleanProperty(eventContent,"enable");
					String[][] script;
					if(type >=2 && type <= 4){
						script = Tools.getStrLineArrEx2(eventContent,"script:","scriptEnd",null,"\t");
					}else{
						script = Tools.getStrLineArrEx2(eventContent,"script:","scriptEnd",null);
					}
					//----修正事件数据
					if(type >=2 && type <= 4){
						isAuto = false;
						loop = true;
					}
					// Events without an area are never loaded, since every trigger check reads
					// area[0] to area[3].
					if(area != null){
						if(eventPhase == null || (eventPhase != null && Tools.intArrContain(eventPhase,phase))){
							spEvent = new Event();
							spEvent.id = id;
							spEvent.type = type;
							spEvent.name = name;
							spEvent.area = area;
							spEvent.isAuto = isAuto;
							spEvent.loop = loop;
							spEvent.enable = enable;
							spEvent.script = script;
							vc.addElement(spEvent);
						}
					}
				}
			}
			// copyInto keeps file order, which is also the order getTouchedEvent and
			// checkManualEvent test, so the first listed overlapping event wins.
			if(vc.size() > 0){
				events = new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}
	/**
	 * Builds one auto, looping exit trigger for each pair of change area and connection row of
	 * scene sceneNum. Connection rows whose first value is sceneNum are gathered in table order
	 * and matched to this scene's change areas by position, so the i-th row drives the i-th area.
	 * Each trigger's script is a single 换场景 line with the target scene and entry number, and
	 * tempPosition holds the target scene's position entry for that number.
	 */
	public void readSceneChangeFile(int sceneNum){
		sceneChangeEvents = null;
		GameData.getSceneChangeLib();
		if(GameData.allSceneConnect != null){
			int sceneNumberIndex = GameData.getChangeSceneNumberIndex(sceneNum);
			if(sceneNumberIndex >= 0){
				short[][] curSceneChangeArea = GameData.allSceneChangeArea[sceneNumberIndex];
				// This scene's own allScenefirstRolePosDir row is published to
				// Game.firstRolePosDir before any trigger is built.
				Game.firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumberIndex];
			
				short[][] curSceneAllConnect = null;
				int i;
				for(i=0;i<GameData.allSceneConnect.length;i++){
					if(GameData.allSceneConnect[i][0] == sceneNum){
						curSceneAllConnect = Tools.addToShortArr2(curSceneAllConnect,GameData.allSceneConnect[i]);
					}
				}
				Vector vc = new Vector();
				Event spEvent;
				// Bounded by both arrays, so areas or connection rows past the end of the shorter
				// one get no trigger.
				for(i=0;curSceneChangeArea != null && curSceneAllConnect != null && i<curSceneChangeArea.length 
						&& i<curSceneAllConnect.length;i++){
					if(curSceneAllConnect[i] != null){
						// Column 2 is the target scene number and column 3 its 1-based entry
						// number; column 0 is this scene.
						short nextSceneNum = curSceneAllConnect[i][2];
						short nextScenePosNumber = curSceneAllConnect[i][3];
						
						int nextSceneNumberIndex = GameData.getChangeSceneNumberIndex(nextSceneNum);
						// Connections to scenes missing from the change library are skipped.
						if(nextSceneNumberIndex >= 0){
							short[][] nextScenefirstRolePosDir = GameData.allScenefirstRolePosDir[nextSceneNumberIndex];
							
							int index = GameData.getSceneNumberIndex(nextSceneNum);
							String name = null;
							if(index >= 0){
								name = GameData.sceneName[index];
							}
							spEvent = new Event();
							// id 0 keeps the trigger out of checkFinishEvent's bookkeeping, which
							// records only positive ids.
							spEvent.id = 0;
							if(name != null){
								spEvent.name = name;
							}
							spEvent.area = curSceneChangeArea[i];
							spEvent.isAuto = true;
							spEvent.loop = true;
							spEvent.enable = true;
							// Entry numbers are 1-based: entry 1 reads row 0 of the target scene's
							// position table.
							spEvent.tempPosition = nextScenefirstRolePosDir[nextScenePosNumber - 1];
							spEvent.script = new String[][]{
									{"换场景",String.valueOf(nextSceneNum),String.valueOf(nextScenePosNumber)}
								};
							vc.addElement(spEvent);
						}
					}
				}
				if(vc.size() > 0){
					sceneChangeEvents = new Event[vc.size()];
					vc.copyInto(sceneChangeEvents);
				}
			}
		}
	}
	/**
	 * Fires an auto event once on entry. The first enabled, auto, unfinished event overlapping
	 * roleBlock is compared with lastEvent: a different one starts, the same one is ignored, and
	 * leaving every auto event clears lastEvent. Nothing happens while a script runs, for a null
	 * block, or while the lead role's canCrossEvent is set. Example: entering A starts it; once it
	 * ends, standing on A does nothing; walking onto B starts B; stepping off and back onto A
	 * starts A again if A is still unfinished.
	 */
	public void checkAutoEvent(short[] roleBlock){
		if(inEventAutoPlay == false && roleBlock != null && GameData.teamRoles[GameData.firstRoleIndex] != null 
				&& GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent == false){
			newEvent = getTouchedEvent(roleBlock,events);
			if(newEvent != null){
				// With ingoreEvent set, the touched event becomes lastEvent before the comparison,
				// so it counts as already entered and does not start.
				if(ingoreEvent){
					lastEvent = newEvent;
				}
				if(lastEvent == null){
					lastEvent = newEvent;
					if(lastEvent.isAuto && lastEvent.enable){
						doEvent(lastEvent);
					}
				}else if(lastEvent != newEvent){
					lastEvent = null;
					lastEvent = newEvent;
					if(lastEvent.isAuto && lastEvent.enable){
						doEvent(lastEvent);
					}
				}
			}else{
				// The role stands in no auto event: forget the last one so that re-entering fires
				// again, and end ingoreEvent.
				lastEvent = null;
				if(ingoreEvent){
					ingoreEvent = false;
				}
			}
		}
	}
	/**
	 * Returns the first event in array order whose area box intersects checkBox and that is
	 * enabled, auto and not in the finished list. It returns null while a script runs or when
	 * either input is null. area is read as four values passed to Tools.checkBoxInter in the same
	 * layout as checkBox.
	 */
	private Event getTouchedEvent(short[] checkBox,Event[] events){
		if(inEventAutoPlay == false && checkBox != null && events != null){
			for(int i=0;events != null && i<events.length;i++){
				if(Tools.checkBoxInter(events[i].area[0],events[i].area[1],events[i].area[2],events[i].area[3],
					checkBox[0],checkBox[1],checkBox[2],checkBox[3])
					 && events[i].enable && events[i].isAuto && GameData.isFinishedEvent(events[i].id) == false){

					return events[i];
				}
			}
			return null;
		}else{
			return null;
		}
	}
	/**
	 * Finds what the player could trigger by hand while standing on checkBox: the first non-auto,
	 * enabled event with a script that overlaps it. Types 2 to 4 become the gather target even
	 * when finished; any other type becomes manualEvent only while unfinished, and finished ones
	 * are passed over. The loop stops at the first hit of either kind, so at most one of the two
	 * is set per call, and the other is cleared along with its flag.
	 */
	public void checkManualEvent(short[] checkBox){
		if(inEventAutoPlay == false && checkBox != null && GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent == false){
			boolean eventFound = false,gatherFound = false;
			for(int i=0;events != null && i<events.length;i++){
				if(Tools.checkBoxInter(events[i].area[0],events[i].area[1],events[i].area[2],events[i].area[3],
					checkBox[0],checkBox[1],checkBox[2],checkBox[3])
					&& events[i].enable && events[i].script != null && events[i].isAuto == false){	
					if(events[i].type > 1 && events[i].type < 5){
						inGatherArea = true;
						gatherEvent = events[i];
						gatherFound = true;
						break;
					}else{
						if(GameData.isFinishedEvent(events[i].id) == false){
							inManualEvent = true;
							manualEvent = events[i];
							eventFound = true;
							break;
						}
					}
				}
			}
			if(eventFound == false){
				inManualEvent = false;
				manualEvent = null;
			}
			if(gatherFound == false){
				inGatherArea = false;
				gatherEvent = null;
			}
		}
	}
	/**
	 * Starts only auto events; startEvent repeats the idle check.
	 */
	private void doEvent(Event eventTile){
		if(inEventAutoPlay == false && eventTile.isAuto){
			startEvent(eventTile);
		}
	}
	/**
	 * Shows script[startIndex] as a message with an optional display type from the next field (0
	 * when absent); it does not move step, so the 提示 line waits.
	 */
	private void doMessage(String[] script,int startIndex){
		if(script != null){
			byte type = 0;
			if(startIndex+1 < script.length){
				type = Tools.str2byte(script[startIndex+1]);
			}
			SceneCanvas.self.showMeg(script[startIndex],type,1);
		}
	}
	public void startEvent(Event eventObj){
		if(inEventAutoPlay == false){
			inEventAutoPlay = true;
			this.eventObj = eventObj;
			step = 0;
			prepStep = -1;
			battleResult = 0;
			nestedLayer = 0;
			chooseResultStack = null;
			conditionStack = null;
			if(Game.inTaroma){
				GameData.teamRoles[GameData.firstRoleIndex].endFly(
					GameData.teamRoles[GameData.firstRoleIndex].xPosition, 
					GameData.teamRoles[GameData.firstRoleIndex].yPosition, 
					GameData.teamRoles[GameData.firstRoleIndex].currentDirect
					);
			}else{
				for(byte j=0;j<GameData.teamRoles.length;j++){
					GameData.teamRoles[j].setFrame(0);
				}
			}

			lastCondition = true;
			conditionTag = 0;
			continueExecScript = 0;
			coopScriptCount = 0;
			toExecuteEvent = true;
		}
	}
	/**
	 * Ends the script without recording it as finished; only executeEvent's end-of-script path
	 * calls checkFinishEvent first. Sprites of layerType 1 and spriteType 2 then return to their
	 * own movement: inEvent is cleared, a saved prevDirect (>= 0) is restored and reset to -1, and
	 * auto movement restarts.
	 */
	private void stopEvent(){
		toExecuteEvent = false;
		eventObj = null;
		inEventAutoPlay = false;
		if(SceneCanvas.self.game.spriteLayer != null && SceneCanvas.self.game.spriteLayer.sprites != null){
			MySprite sp;
			for(short i=0;i<SceneCanvas.self.game.spriteLayer.sprites.length;i++){
				if(SceneCanvas.self.game.spriteLayer.sprites[i] != null 
					&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1 
					&& ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 2){
					//NPC受脚本控制
					sp = (MySprite)SceneCanvas.self.game.spriteLayer.sprites[i];
					sp.inEvent = false;
					if(sp.prevDirect >= 0){
						sp.changeDirect(sp.prevDirect);
						sp.prevDirect = -1;
					}
					sp.startAutoMove();
				}
			}
		}
	}

	/**
	 * Advances the running script. In one call the loop reaches the line at index step and runs it
	 * once, after which prepStep equals step. If that line moved step on, the next loop index
	 * matches and runs too, so lines that advance at once chain within a single call and the chain
	 * stops at the first line that waits. When step passes the last line, the event is recorded if
	 * eligible and then stopped; checkFinishEvent must run before stopEvent, which nulls eventObj.
	 */
	public void executeEvent(){
		if(toExecuteEvent){
			// A 暂停 line holds here: each call returns before touching the script until pauseTime
			// ms have elapsed, then the pause ends and the 暂停 line is passed with nextScript.
			if(doPause){
				if((System.currentTimeMillis() - pauseStartTime) > pauseTime){
					doPause = false;
					nextScript(0,27);
				}else{
					return;
				}
			}
			for(int i=0;eventObj != null && eventObj.script != null && i<eventObj.script.length;i++){
				if(i == step && step > prepStep){
					prepStep = step;
					// Counting down before the line runs means a count of N lets N-1 following
					// type-1 lines pass at once and the Nth one waits. With 2, the first line sees
					// 1 and advances; the second sees 0 and holds.
					if(continueExecScript > 0){
						continueExecScript --;
					}
					if(remark == false){
						if(eventObj.script[i][0].startsWith("/*")){
							remark = true;
							step ++;
						}else{
							doCommonEvent(eventObj.script[i],0);
						}
					}else{
						if(eventObj.script[i][0].startsWith("*/")){
							remark = false;
							step ++;
						}else{
							step ++;
						}						
					}
				}
			}
			if(eventObj != null && eventObj.script != null && step > eventObj.script.length -1){
				checkFinishEvent();
				stopEvent();
			}
		}
	}
	/**
	 * Records the id in GameData.finishedEvent only for non-looping events with a positive id, so
	 * exit triggers (id 0) and looping events can fire again later.
	 */
	private void checkFinishEvent(){
		if(eventObj != null && eventObj.loop == false && eventObj.id > 0){
			GameData.addFinishedEvent(eventObj.id);
		}
	}
	/**
	 * Runs one command starting at script[startIndex]; that token selects the action and later
	 * tokens are its arguments. Braces are handled even inside false blocks so nesting stays
	 * balanced, while any other command there is skipped with nextScript. Condition commands set
	 * conditionTag (1 for true unless already set, 2 for false). When a condition is true and more
	 * tokens follow, the rest of the line runs as another command, so "condA condB action" acts
	 * only if both hold. Commands that don't call nextScript leave the line waiting.
	 */
	private void doCommonEvent(String[] script,int startIndex){
		// Closing brace: this layer's condition and choice are dropped before nestedLayer is
		// lowered, because both removals key on the layer being closed.
		if(script[startIndex].equals("}")){
			removeLastFromConditionStack();
			removeChooseStack();
			if(nestedLayer > 0){
				nestedLayer --;
			}
			nextScript(0,28);
		}else if(script[startIndex].equals("{")){
			// Opening brace: the new layer inherits lastCondition, the outcome of the last
			// condition line. Example: a false "有道具 5" at top level, then "{", pushes [1,0], and
			// every line up to the matching "}" is skipped.
			nestedLayer ++;
			addToConditionStack(lastCondition);
			nextScript(0,29);
		}else{
			if(getConditionFromStack() == false){
				nextScript(0,30);
				return;
			}
			if(script[startIndex].equals("对话")){
				// nextScript(1) advances only inside a 连续执行 run; otherwise step stays and the line
				// waits while the chat runs.
				SceneCanvas.self.game.doChat(script,startIndex + 1);
				nextScript(1,31);
			}else if(script[startIndex].equals("战斗")){
				// Battle commands do not advance step here; 剧情战斗 and 必败战斗 differ only in first
				// setting storyBattle or mustLose.
				SceneCanvas.self.game.doBattle(script,startIndex + 1);
			}else if(script[startIndex].equals("剧情战斗")){
				storyBattle = true;
				SceneCanvas.self.game.doBattle(script,startIndex + 1);
			}else if(script[startIndex].equals("清除BOSS") || script[startIndex].equals("清除敌人") || script[startIndex].equals("清除人物")){
				// All three command names make the same call, with the second token as the sprite
				// id.
				SceneCanvas.self.game.bossFlash(Tools.str2short(script[startIndex + 1]), (byte)2);
			}else if(script[startIndex].equals("复活角色") || script[startIndex].equals("复活")){
				SceneCanvas.self.game.reliveRoleId(Tools.str2int(script[startIndex + 1]));
			}else if(script[startIndex].equals("更新阶段")){
				GameData.phase = Tools.str2byte(script[startIndex + 1]);
				nextScript(0,32);
			}else if(script[startIndex].equals("阶段")){
				// Tests GameData.phase, which the 更新阶段 command above changes.
				if(GameData.phase == Tools.str2byte(script[startIndex + 1])){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,52);
					}
				}else{
					conditionTag = 2;
					nextScript(0,53);
				}
			}else if(script[startIndex].equals("去除事件") || script[startIndex].equals("完成事件")){
				GameData.addFinishedEvent(Tools.str2int(script[startIndex + 1]));
				nextScript(0,33);
			}else if(script[startIndex].equals("撤销完成事件")){
				GameData.addNoFinishedEvent(Tools.str2int(script[startIndex + 1]));
				nextScript(0,34);
			}else if(script[startIndex].equals("获取道具")){
				// The quantity is optional and defaults to 1 when the line holds only the id; the
				// material commands follow the same rule.
				if(startIndex + 2 <= script.length-1){
					GameData.addItem(Tools.str2int(script[startIndex + 1]),Tools.str2int(script[startIndex + 2]));
				}else{
					GameData.addItem(Tools.str2int(script[startIndex + 1]),1);
				}
				
				nextScript(0,35);
			}else if(script[startIndex].equals("获取材料")){
				if(startIndex + 2 <= script.length-1){
					GameData.addMat(Tools.str2int(script[startIndex + 1]),Tools.str2int(script[startIndex + 2]));
				}else{
					GameData.addMat(Tools.str2int(script[startIndex + 1]), 1);
				}
				
				nextScript(0,36);
			}else if(script[startIndex].equals("获取装备")){
				// Here the optional second argument defaults to 2 rather than 1.
				if(startIndex + 2 <= script.length-1){
					GameData.addEquipToBag(Tools.str2int(script[startIndex + 1]),Tools.str2int(script[startIndex + 2]));
				}else{
					GameData.addEquipToBag(Tools.str2int(script[startIndex + 1]), 2);
				}
				
				nextScript(0,37);
			}else if(script[startIndex].equals("获取技能")){
				// With two arguments, the first is a team member's id and the second the skill;
				// with one, the skill goes to the lead role. A role id not in the team is ignored,
				// and the line still advances.
				if(startIndex + 2 <= script.length-1){
					short roleId = Tools.str2short(script[startIndex + 1]);
					MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleId);
					if(role != null){
						byte skillID = Tools.str2byte(script[startIndex + 2]);
						GameData.addSkill(role,skillID);
					}					
				}else if(startIndex + 1 <= script.length-1){
					GameData.addSkill(GameData.teamRoles[GameData.firstRoleIndex],Tools.str2int(script[startIndex + 1]));
				}
				
				nextScript(0,38);
			}else if(script[startIndex].equals("扣除技能")){
				if(startIndex + 2 <= script.length-1){
					short roleId = Tools.str2short(script[startIndex + 1]);
					MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleId);
					if(role != null){
						byte skillID = Tools.str2byte(script[startIndex + 2]);
						GameData.removeSkill(role,skillID);
					}					
				}else if(startIndex + 1 <= script.length-1){
					GameData.removeSkill(GameData.teamRoles[GameData.firstRoleIndex],Tools.str2int(script[startIndex + 1]));
				}
				
				nextScript(0,39);
			}else if(script[startIndex].equals("提示信息") || script[startIndex].equals("提示")){
				doMessage(script,startIndex + 1);
			}else if(script[startIndex].equals("换场景")){
				// Tokens after the scene and entry number are parsed as shorts and appended to
				// initFocusData before changeScene; the line does not advance here.
				if(startIndex + 3 < script.length){
					for(int i=startIndex + 3;i<script.length;i++){
						SceneCanvas.self.game.initFocusData = Tools.addToShortArr(
							SceneCanvas.self.game.initFocusData,Tools.str2short(script[i]));
					}
				}
				SceneCanvas.self.game.changeScene(Tools.str2short(script[startIndex + 1]),Tools.str2byte(script[startIndex + 2]));
			}else if(script[startIndex].equals("瞬移")){
				// Arguments are id, x, y, an optional facing (the current one when absent) and an
				// optional appear flag (1 when absent). The sprite is hidden first, and the whole
				// team with it when it is a team member (spriteType 1). With allowAppear the
				// target is saved in loadSpriteData as {id, x, y, facing, 0} and a disappear
				// animation starts at the old spot; otherwise appearSpriteOfTeleport places it at
				// once. This line only ever sets allowAppear true, so a true value left by earlier
				// code carries over. Neither path advances; a missing sprite just passes the line.
				short roleId = Tools.str2short(script[startIndex + 1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				if(role != null){
					short toX = Tools.str2short(script[startIndex + 2]);
					short toY = Tools.str2short(script[startIndex + 3]);
					byte dir = role.currentDirect;
					if(startIndex + 4 < script.length){
						dir = Tools.str2byte(script[startIndex + 4]);
					}
					
					byte appear = 1;
					if(startIndex + 5 < script.length){
						appear = Tools.str2byte(script[startIndex + 5]);
					}
					if(appear == 1){
						SceneCanvas.self.game.allowAppear = true;
					}
					SceneCanvas.self.game.teleport = true;
					
					role.visible = false;
					if(role.spriteType == 1){
						for(byte i=0;GameData.teamRoles != null && i<GameData.teamRoles.length;i++){
							GameData.teamRoles[i].visible = false;
						}
					}
					if(SceneCanvas.self.game.allowAppear){
						SceneCanvas.self.game.loadSpriteData = new short[]{roleId,toX,toY,dir,0};
						String aniPath = "/sys/disappear.av";
						if(aniPath != null){
							SceneCanvas.self.game.disappearAni = new Animate();
							SceneCanvas.self.game.disappearAni.readFile(aniPath, "/sys/pics", 1);
							SceneCanvas.self.game.disappearAni.setPosition(role.xPosition,role.yPosition);
							SceneCanvas.self.game.disappearIng = true;
						}
					}else{
						appearSpriteOfTeleport(roleId,toX,toY,dir);
					}
				}else{
					nextScript(0,40);
				}
			}else if(script[startIndex].equals("转向")){
				short roleId = Tools.str2short(script[startIndex + 1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				if(role != null){
					byte dir = Tools.str2byte(script[startIndex + 2]);
					role.changeDirect(dir);
					role.setFrame(0);
				}
				nextScript(0,41);
			}else if(script[startIndex].equals("走动")){
				// A role whose body file in GameData.roleBodys does not end in ".av" is skipped.
				// For a sprite on the scene, setRoleWalk starts the walk and nextScript(1) waits
				// unless a 连续执行 run is active; with no sprite, nextScript(2) takes the cooperative
				// path. Any exception while parsing or walking just passes the line.
				try{
					short roleId = Tools.str2short(script[startIndex + 1]);
					short roleNumberIndex = GameData.getRoleNumberIndex(roleId);
					
					if(roleNumberIndex >= 0){
						String bodyPath = GameData.roleBodys[roleNumberIndex];
						if(bodyPath.endsWith(".av") == false){
							nextScript(0,42);
							return;
						}
					}
					
					MySprite role = SceneCanvas.self.game.getSprite(roleId);
					if(role != null){
						setRoleWalk(role,script,startIndex + 2);
						nextScript(1,43);
					}else{
						nextScript(2,44);
					}					
				}catch(Exception e){
					nextScript(0,45);
				}
			}else if(script[startIndex].equals("战斗结果")){
				// The first argument is compared with battleResult as an int.
				if(Tools.str2int(script[startIndex + 1]) == battleResult){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,46);
					}
				}else{
					conditionTag = 2;
					nextScript(0,47);
				}
			}else if(script[startIndex].equals("对话中选择") || script[startIndex].equals("选择")){
				// Every remaining token becomes a choice on the chat board, which is created if
				// missing, and chatting sprites are frozen. Step is not advanced here; the
				// selection is read back later by 选择了 through the choice stack for this layer.
				if(SceneCanvas.self.game.chatBoard == null){
					SceneCanvas.self.game.chatBoard = new Chat();
				}
				SceneCanvas.self.game.chatBoard.chooseStr = new String[script.length-(startIndex+1)];
				for(int j=startIndex+1;j<script.length;j++){
					SceneCanvas.self.game.chatBoard.chooseStr[j-(startIndex+1)] = script[j];
				}
				SceneCanvas.self.game.chatBoard.state = Chat.STATE_CHOOSE;
				SceneCanvas.self.game.inChating = true;	
				//-----对话时卡死人物
				SceneCanvas.self.game.stopChatSprite();
				SceneCanvas.self.game.chatBoard.visible = true;
			}else if(script[startIndex].equals("选择了")){
				// Compares the choice recorded for the current layer with the argument as text,
				// and a missing choice counts as false. Example: after choice "2" at top level,
				// "选择了 2" is true and "选择了 1" false, so each can guard its own "{...}" block.
				String result = getChooseResultFromStack();
				if(result != null && result.equals(script[startIndex + 1])){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,48);
					}
				}else{
					conditionTag = 2;
					nextScript(0,49);
				}
			}else if(script[startIndex].equals("加入任务")){
				// Adds each listed task number that Task knows and the player does not hold yet.
				// If at least one was added, a notice is shown and the line waits; if none was, it
				// advances.
				boolean isAdd = false;
				byte count = (byte)(script.length - (startIndex + 1));
				for(int j=0;j<count;j++){
					short num = Tools.str2short(script[j+startIndex+1]);
					short numIndex = Task.getTaskNumberIndex(num);
					if(numIndex >= 0 && (Task.isHaveTask(GameData.tasks,num) < 0)){
						Task.addTask(num);
						isAdd = true;
					}
				}
				if(isAdd){
					SceneCanvas.self.showMeg("加入新任务，请到任务列表中查看！",(byte)0,1);
				}else{
					nextScript(0,50);
				}
			}else if(script[startIndex].equals("完成任务")){
				// 不做处理
			}else if(script[startIndex].equals("移除任务")){
				// Finishes every listed task the player holds. If any of them has an award, the
				// line does not advance here; otherwise it moves on.
				short num,numIndex,taskIndex;
				byte count;
				boolean isHaveAward = false;
				count = (byte)(script.length - (startIndex + 1));
				for(int j=0;j<count;j++){
					num = Tools.str2short(script[j+startIndex+1]);
					numIndex = Task.getTaskNumberIndex(num);
					if(numIndex >= 0){
						//----------获得有效任务
						taskIndex = Task.isHaveTask(GameData.tasks,num);
						//----------完成末尾处理
						if(taskIndex >= 0){
							if(GameData.tasks[taskIndex].isHaveAward()){
								isHaveAward = true;
							}
							Task.finishedTask(num);
						}
					}
				}
				if(isHaveAward == false){
					nextScript(0,51);
				}
			}else if(script[startIndex].equals("有任务")){
				if(Task.isHaveTask(GameData.tasks,Tools.str2short(script[startIndex+1])) >= 0){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,52);
					}
				}else{
					conditionTag = 2;
					nextScript(0,53);
				}
			}else if(script[startIndex].equals("无任务")){
				if(Task.isHaveTask(GameData.tasks,Tools.str2short(script[startIndex+1])) < 0){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,54);
					}
				}else{
					conditionTag = 2;
					nextScript(0,55);
				}
			}else if(script[startIndex].equals("接任务判断")){
				// The third token picks the sense: 1 requires Task.isAllowAccept(num), and any
				// other value requires its negation. The optional chained command starts at the
				// fourth token.
				int num = Tools.str2int(script[startIndex+1]);
				boolean isYes = Tools.str2byte(script[startIndex + 2]) == 1 ? true : false;
				boolean isOk;
				if(isYes){
					isOk = Task.isAllowAccept(num);
				}else{
					if(Task.isAllowAccept(num)){
						isOk = false;
					}else{
						isOk = true;
					}
				}
				if(isOk){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,150);
					}
				}else{
					conditionTag = 2;
					nextScript(0,151);
				}
			}else if(script[startIndex].equals("交任务判断")){
				// Same pattern as 接任务判断, using Task.checkCompleteTask.
				int num = Tools.str2int(script[startIndex+1]);
				boolean isYes = Tools.str2byte(script[startIndex + 2]) == 1 ? true : false;
				boolean isOk;
				if(isYes){
					isOk = Task.checkCompleteTask(num);
				}else{
					if(Task.checkCompleteTask(num)){
						isOk = false;
					}else{
						isOk = true;
					}
				}
				if(isOk){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,56);
					}
				}else{
					conditionTag = 2;
					nextScript(0,57);
				}
			}else if(script[startIndex].equals("已发生事件") || script[startIndex].equals("已发生")){
				if(Tools.intArrContain(GameData.finishedEvent,Tools.str2int(script[startIndex + 1]))){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,58);
					}
				}else{
					conditionTag = 2;
					nextScript(0,59);
				}
			}else if(script[startIndex].equals("未发生事件") || script[startIndex].equals("未发生")){
				// Inverse of 已发生: an id already in the finished list makes it false.
				if(Tools.intArrContain(GameData.finishedEvent,Tools.str2int(script[startIndex + 1]))){
					conditionTag = 2;
					nextScript(0,61);
				}else{
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,60);
					}
				}
			}else if(script[startIndex].equals("有道具")){
				if(GameData.getItemCount(Tools.str2int(script[startIndex + 1])) > 0){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,62);
					}
				}else{
					conditionTag = 2;
					nextScript(0,63);
				}
			}else if(script[startIndex].equals("无道具")){
				if(GameData.getItemCount(Tools.str2int(script[startIndex + 1])) <= 0){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,64);
					}
				}else{
					conditionTag = 2;
					nextScript(0,65);
				}
			}else if(script[startIndex].equals("有技能")){
				// The first argument is a 1-based index into GameData.teamRoles, not a role id:
				// "有技能 1 7" checks teamRoles[0] for skill 7.
				int roleIndex = Tools.str2int(script[startIndex+1]);
				int skillNum = Tools.str2int(script[startIndex+2]);
				boolean result;
				if(GameData.haveSkill(GameData.teamRoles[roleIndex-1].skill, skillNum) >= 0){
					result = true;
				}else{
					result = false;
				}
				if(result){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,66);
					}
				}else{
					conditionTag = 2;
					nextScript(0,67);
				}
			}else if(script[startIndex].equals("无技能")){
				int roleIndex = Tools.str2int(script[startIndex+1]);
				int skillNum = Tools.str2int(script[startIndex+2]);
				if(GameData.haveSkill(GameData.teamRoles[roleIndex-1].skill, skillNum) < 0){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,68);
					}
				}else{
					conditionTag = 2;
					nextScript(0,69);
				}
			}else if(script[startIndex].equals("扣除道具")){
				if(startIndex + 2 <= script.length-1){
					GameData.removeItem(Tools.str2int(script[startIndex + 1]),Tools.str2int(script[startIndex + 2]));
				}else{
					GameData.removeItem(Tools.str2int(script[startIndex + 1]),1);
				}
				nextScript(0,70);
			}else if(script[startIndex].equals("扣除材料")){
				if(startIndex + 2 <= script.length-1){
					GameData.removeMat(Tools.str2int(script[startIndex + 1]),Tools.str2int(script[startIndex + 2]));
				}else{
					GameData.removeMat(Tools.str2int(script[startIndex + 1]),1);
				}
				nextScript(0,71);
			}else if(script[startIndex].equals("结束脚本") || script[startIndex].equals("结束事件")){
				// Ends the script at once via stopEvent, so a non-looping event ended this way is
				// not recorded as finished.
				stopEvent();
			}else if(script[startIndex].equals("场景抖动") || script[startIndex].equals("抖动")){
				SceneCanvas.self.game.cityShock = true;
				nextScript(0, 72);
			}else if(script[startIndex].equals("场景抖动停") || script[startIndex].equals("抖动停")){
				SceneCanvas.self.game.cityShock = false;
				nextScript(0, 73);
			}else if(script[startIndex].equals("加入") || script[startIndex].equals("加入队伍")){
				// Joins a role to the team. A sprite already on the scene gets its look from
				// /bin/team.txt and stops wandering; otherwise one is built from that file and
				// added to the sprite layer. A battle role then loads its "role<id>:" block, gets
				// statusData[3] and statusData[5] set to getShowTotalHPMax and getShowTotalMPMax,
				// and is hidden. The sprite layer's team list is resynced in both cases.
				short roleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				String teamFile = Tools.readUTFFile("/bin/team.txt");
				if(role != null){
					//----------获取形象数据
					GameData.loadSpriteData(role,teamFile);
					//----------加入队伍
					GameData.addTeamRole(role,teamFile);
					role.stopAutoMove();
				}else{
					role = GameData.getSpriteById(roleId,teamFile);
					//----------加入队伍
					GameData.addTeamRole(role,teamFile);
					//----------放入精灵层辅助显示
					SceneCanvas.self.game.spriteLayer.addSprite(role);
				}
				if(role != null){
					if(role.battleRole){
						String roleStr = Tools.getSubString(teamFile,"role"+role.id+":","role"+role.id+"end");
						GameData.getRoleBattleData(role,roleStr);
						role.statusData[3] = role.getShowTotalHPMax();
						role.statusData[5] = role.getShowTotalMPMax();
						//----------加入到队伍中后，才处理可见性
						role.visible = false;
					}
				}
				//----------同步辅助层队伍数据
				SceneCanvas.self.game.spriteLayer.setTeamRoles(GameData.teamRoles);
				
				nextScript(0,74);
			}else if(script[startIndex].equals("离开") || script[startIndex].equals("离开队伍")){
				// The sprite becomes visible, is dropped from the team, and NPC walking restarts.
				// Extra tokens describe a walk handed to setRoleWalk, in which case step is not
				// advanced; otherwise the line passes.
				short roleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				if(role != null){
					role.visible = true;
					GameData.removeTeamRole(roleId);
					SceneCanvas.self.game.startAllNpcAutoWalk();
					//----------同步辅助层队伍数据
					SceneCanvas.self.game.spriteLayer.setTeamRoles(GameData.teamRoles);
					
					if(startIndex + 2 < script.length){	
						setRoleWalk(role,script,startIndex + 2);
					}else{
						nextScript(0,75);
					}
				}else{
					nextScript(0,75);
				}
			}else if(script[startIndex].equals("买道具")){
				// Shop commands open a shop screen and do not advance. 买道具 and 买装备 take a shop id
				// and an optional name, the selling ones only an optional name, and 买装备 also
				// resets shopEquipRank to -1.
				String shopName = "";
				if(startIndex + 2 < script.length){
					shopName = script[startIndex+2];
				}
				SceneCanvas.self.game.enterShop("买道具",Tools.str2int(script[startIndex+1]),shopName);
			}else if(script[startIndex].equals("卖道具")){
				String shopName = "";
				if(startIndex + 1 < script.length){
					shopName = script[startIndex+1];
				}
				SceneCanvas.self.game.enterShop("卖道具",0,shopName);
			}else if(script[startIndex].equals("买装备")){
				String shopName = "";
				if(startIndex + 2 < script.length){
					shopName = script[startIndex+2];
				}
				SceneCanvas.self.game.enterShop("买装备",Tools.str2int(script[startIndex+1]),shopName);
				SceneCanvas.self.game.shopEquipRank = -1;
			}else if(script[startIndex].equals("卖装备")){
				String shopName = "";
				if(startIndex + 1 < script.length){
					shopName = script[startIndex+1];
				}
				SceneCanvas.self.game.enterShop("卖装备",0,shopName);
			}else if(script[startIndex].equals("升级装备")){
				SceneCanvas.self.game.enterUpEQUIP("升级装备",0);
			}else if(script[startIndex].equals("移除人物") || script[startIndex].equals("移除NPC")){
				// The sprite is removed from the layer, the layer is re-sorted and deleted entries
				// purged, and the disappear animation is set up at the sprite's last position
				// through loadAni. The line does not advance here, and a missing sprite just
				// passes.
				short roleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				if(role != null){
					int x = role.xPosition;
					int y = role.yPosition;
					SceneCanvas.self.game.spriteLayer.removeSprite(role);
					SceneCanvas.self.game.spriteLayer.sortSprite();
					SceneCanvas.self.game.spriteLayer.clearDeleted();
					String aniPath = null;
					byte aniType = 1;
					if(aniType == 1){
						aniPath = "/sys/disappear.av";
					}
					if(aniPath != null){
						Animate loadAni = new Animate();
						short animPlayMode = 1;
						loadAni.readFile(aniPath, "/sys/pics", animPlayMode);
						loadAni.setPosition(x,y);
						SceneCanvas.self.game.loadAni = loadAni;
					}	
				}else{
					nextScript(0,77);
				}
			}else if(script[startIndex].equals("改变属性")){
				// Adds the third token to statusData at the index given by the second, for a
				// battle role in the team, then copies the role back with GameData.updateRoleData.
				// An index past the end is ignored, and the line always advances.
				short roleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(role != null && role.battleRole){
					int propIndex = Tools.str2int(script[startIndex+2]);
					if(propIndex < role.statusData.length){
						int changeValue = Tools.str2int(script[startIndex+3]);
						
						role.statusData[propIndex] += changeValue;
						//----------更新到原始数据区
						GameData.updateRoleData(new MySprite[]{role});
					}
				}
				nextScript(0,76);
			}else if(script[startIndex].equals("改复活点")){
				GameData.liveBackScene = Tools.str2short(script[startIndex + 1]);
				GameData.liveBackPos = Tools.str2byte(script[startIndex + 2]);
				nextScript(0,78);
			}else if(script[startIndex].equals("道具数量") || script[startIndex].equals("道具数")){
				// Comparisons accept 大于 or ">" and 小于 or "<". Any other operator passes the line
				// without setting conditionTag, so lastCondition keeps its previous value.
				short itemNum = Tools.str2short(script[startIndex+1]);
				String compare = script[startIndex+2];
				int itemCount = Tools.str2int(script[startIndex+3]);
				if(compare.equals("大于") || compare.equals(">") ){
					if(GameData.getItemCount(itemNum) > itemCount){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 4 < script.length){
							doCommonEvent(script,startIndex+4);
						}else{
							nextScript(0,79);
						}
					}else{
						conditionTag = 2;
						nextScript(0,80);
					}
				}else if(compare.equals("小于") || compare.equals("<") ){
					if(GameData.getItemCount(itemNum) < itemCount){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 4 < script.length){
							doCommonEvent(script,startIndex+4);
						}else{
							nextScript(0,81);
						}
					}else{
						conditionTag = 2;
						nextScript(0,82);
					}
				}else{
					nextScript(0,83);
				}
			}else if(script[startIndex].equals("材料数量") || script[startIndex].equals("材料数")){
				short stuffNum = Tools.str2short(script[startIndex+1]);
				String compare = script[startIndex+2];
				int stuffCount = Tools.str2int(script[startIndex+3]);
				if(compare.equals("大于") || compare.equals(">") ){
					if(GameData.getMatCount(stuffNum) > stuffCount){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 4 < script.length){
							doCommonEvent(script,startIndex+4);
						}else{
							nextScript(0,84);
						}
					}else{
						conditionTag = 2;
						nextScript(0,85);
					}
				}else if(compare.equals("小于") || compare.equals("<") ){
					if(GameData.getMatCount(stuffNum) < stuffCount){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 4 < script.length){
							doCommonEvent(script,startIndex+4);
						}else{
							nextScript(0,86);
						}
					}else{
						conditionTag = 2;
						nextScript(0,87);
					}
				}else{
					nextScript(0,88);
				}
			}else if(script[startIndex].equals("判断属性") || script[startIndex].equals("属性")){
				// The role is looked up in GameData.roleDatas by id. When no entry has that id,
				// conditionTag stays 0 and the line passes with lastCondition unchanged; a failed
				// comparison sets conditionTag to 2.
				int roleId = Tools.str2int(script[startIndex+1]);
				int propIndex = Tools.str2int(script[startIndex+2]);
				String compare = script[startIndex+3];
				int compareTo = Tools.str2int(script[startIndex+4]);
				
				boolean found;
				int j;
				if(compare.equals("大于") || compare.equals(">") ){
					found = false;
					for(j=0;GameData.roleDatas != null && j<GameData.roleDatas.length;j++){
						if(GameData.roleDatas[j].id == roleId){
							if(GameData.roleDatas[j].statusData[propIndex] > compareTo){	
								if(conditionTag == 0){
									conditionTag = 1;
								}
								if(startIndex + 5 < script.length){
									doCommonEvent(script,startIndex+5);
								}else{
									nextScript(0,89);
								}	
								found = true;
								break;
							}else{
								conditionTag = 2;
							}
						}
					}
					if(found == false){
						nextScript(0,90);
					}
				}else if(compare.equals("小于") || compare.equals("<") ){
					found = false;
					for(j=0;GameData.roleDatas != null && j<GameData.roleDatas.length;j++){
						if(GameData.roleDatas[j].id == roleId){
							if(GameData.roleDatas[j].statusData[propIndex] < compareTo){	
								if(conditionTag == 0){
									conditionTag = 1;
								}
								if(startIndex + 5 < script.length){
									doCommonEvent(script,startIndex+5);
								}else{
									nextScript(0,91);
								}	
								found = true;
								break;
							}else{
								conditionTag = 2;
							}
						}
					}
					if(found == false){
						nextScript(0,92);
					}
				}else{
					nextScript(0,93);
				}
			}else if(script[startIndex].equals("播放动作")){
				// Plays action actId on the sprite from frame 0 for playCount times (0 when
				// absent) and sets inActPlaying; step is not advanced here.
				short targetRoleId = Tools.str2short(script[startIndex+1]);
				int actId = Tools.str2int(script[startIndex+2]);
				int playCount = 0;
				if(startIndex + 3 < script.length){
					playCount = Tools.str2int(script[startIndex+3]);
				}
				MySprite role = SceneCanvas.self.game.getSprite(targetRoleId);
				if(role != null){
					role.setFrame(0);
					role.ani.setAct(actId);
					role.actPlayCount = playCount;
					role.inActPlaying = true;
				}
			}else if(script[startIndex].equals("休息")){
				// Battle roles in the team get statusData[3] and statusData[5] refilled to their
				// maxima, and the team is written back. The sleep text and the 1500 ms duration
				// are defaults that the second and third tokens replace; sleeping starts now and
				// the line waits.
				for(byte j=0;j<GameData.teamRoles.length;j++){
					if(GameData.teamRoles[j].battleRole){
						GameData.teamRoles[j].statusData[3] = GameData.teamRoles[j].getShowTotalHPMax();
						GameData.teamRoles[j].statusData[5] = GameData.teamRoles[j].getShowTotalMPMax();
					}
				}
				GameData.updateRoleData(GameData.teamRoles);
				SceneCanvas.self.game.sleepStr = "睡了一夜...";
				if(startIndex + 1 < script.length){
					SceneCanvas.self.game.sleepStr = script[startIndex+1];
				}
				SceneCanvas.self.game.sleepTime = 1500L;
				if(startIndex + 2 < script.length){
					SceneCanvas.self.game.sleepTime = Tools.str2Long(script[startIndex+2]);
				}
				SceneCanvas.self.game.sleepStartTime = System.currentTimeMillis();
				SceneCanvas.self.game.sleeping = true;
			}else if(script[startIndex].equals("载入人物")){
				// Arguments are id, x, y, facing and an optional autoPlay (0 when absent). With
				// aniType 1 the appear animation is set up, and the target is stored in
				// loadSpriteData in the same order as loadSpriteByOrder's parameters; the line
				// does not advance here.
				short targetRoleId = Tools.str2short(script[startIndex+1]);
				int x = Tools.str2int(script[startIndex+2]);
				int y = Tools.str2int(script[startIndex+3]);
				int faceto = Tools.str2int(script[startIndex+4]);
				byte autoPlay = 0;
				if(startIndex + 5 < script.length){
					autoPlay = Tools.str2byte(script[startIndex+5]);
				}
				byte aniType = 1;
				String aniPath = null;
				if(aniType == 1){
					aniPath = "/sys/appear.av";
				}
				if(aniPath != null){
					SceneCanvas.self.game.loadAni = new Animate();
					SceneCanvas.self.game.loadAni.readFile(aniPath, "/sys/pics", 1);
					SceneCanvas.self.game.loadAni.setPosition(x,y);
					SceneCanvas.self.game.loadSpriteData = new short[]{targetRoleId,(short)x,(short)y,(short)faceto,autoPlay};
				}else{
					loadSpriteByOrder(targetRoleId,x,y,faceto,autoPlay);
					nextScript(0,94);
				}
			}else if(script[startIndex].equals("有装备")){
				// The three arguments are passed to GameData.haveEquip as int, int and byte.
				if(GameData.haveEquip(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]),
						Tools.str2byte(script[startIndex+3]))){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 4 < script.length){
						doCommonEvent(script,startIndex+4);
					}else{
						nextScript(0,95);
					}
				}else{
					conditionTag = 2;
					nextScript(0,96);
				}
			}else if(script[startIndex].equals("无装备")){
				if(GameData.haveEquip(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]),
						Tools.str2byte(script[startIndex+3])) == false){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 4 < script.length){
						doCommonEvent(script,startIndex+4);
					}else{
						nextScript(0,97);
					}
				}else{
					conditionTag = 2;
					nextScript(0,98);
				}
			}else if(script[startIndex].equals("必败战斗")){
				mustLose = true;
				SceneCanvas.self.game.doBattle(script,startIndex + 1);
			}else if(script[startIndex].equals("金钱数量") || script[startIndex].equals("金钱")){
				String compare = script[startIndex+1];
				int compareTo = Tools.str2int(script[startIndex+2]);
				if(compare.equals("大于") || compare.equals(">") ){
					if(GameData.money > compareTo){	
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 3 < script.length){
							doCommonEvent(script,startIndex+3);
						}else{
							nextScript(0,99);
						}	
					}else{
						conditionTag = 2;
						nextScript(0,100);
					}
				}else if(compare.equals("小于") || compare.equals("<") ){
					if(GameData.money < compareTo){	
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 3 < script.length){
							doCommonEvent(script,startIndex+3);
						}else{
							nextScript(0,101);
						}	
					}else{
						conditionTag = 2;
						nextScript(0,102);
					}
				}else{
					nextScript(0,103);
				}
			}else if(script[startIndex].equals("平移")){
				// Moves the sprite's position directly, without walking: direction 1 subtracts the
				// distance from y, 0 adds it to y, 2 subtracts it from x and 3 adds it to x. Other
				// directions change nothing, and the line always advances.
				short roleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getSprite(roleId);
				if(role != null){
					byte dir = Tools.str2byte(script[startIndex+2]);
					if(dir == 1){
						role.yPosition -= Tools.str2int(script[startIndex+3]);
					}else if(dir == 0){
						role.yPosition += Tools.str2int(script[startIndex+3]);
					}else if(dir == 2){
						role.xPosition -= Tools.str2int(script[startIndex+3]);
					}else if(dir == 3){
						role.xPosition += Tools.str2int(script[startIndex+3]);
					}
				}
				
				nextScript(0,104);
			}else if(script[startIndex].equals("连续执行")){	
				// The line advances first and only then sets both counters to N, so its own
				// nextScript(0) does not count down the new coopScriptCount.
				nextScript(0,105);
				continueExecScript = Tools.str2short(script[startIndex+1]);
				coopScriptCount = continueExecScript;
			}else if(script[startIndex].equals("改变金钱")){
				// Adds the signed amount and clamps money below 0 to 0.
				int change = Tools.str2int(script[startIndex+1]);
				GameData.money += change;
				if(GameData.money < 0){
					GameData.money = 0;
				}
				nextScript(0,106);
			}else if(script[startIndex].equals("播放背景音乐")){
				// Music lines restart playback only when Config.allowMusic is on, and advance
				// either way.
				if(Config.allowMusic){
					Main.self.stopMusic();
					Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
				}
				nextScript(0,107);
			}else if(script[startIndex].equals("切换音乐")){
				if(Config.allowMusic){
					String musicPath = script[startIndex+1];
					Main.self.stopMusic();
					Main.self.playMusic(musicPath, -1, Config.musicVolumn);
				}
				nextScript(0,108);
			}else if(script[startIndex].equals("人变飞")){
				// Without three arguments the lead role's current position and facing are used.
				// Flight changes only if the lead role canFly, and the line advances regardless.
				short x,y;
				byte dir;
				if(startIndex + 3 < script.length){
					x = Tools.str2short(script[startIndex+1]);
					y = Tools.str2short(script[startIndex+2]);
					dir = Tools.str2byte(script[startIndex+3]);
				}else{
					x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
					dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
				}
				
				if(GameData.teamRoles[GameData.firstRoleIndex].canFly){
					GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
					GameData.teamRoles[GameData.firstRoleIndex].startFly(x, y, dir);
				}
				
				nextScript(0,109);
			}else if(script[startIndex].equals("飞变人")){
				short x,y;
				byte dir;
				if(startIndex + 3 < script.length){
					x = Tools.str2short(script[startIndex+1]);
					y = Tools.str2short(script[startIndex+2]);
					dir = Tools.str2byte(script[startIndex+3]);
				}else{
					x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
					dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
				}
				if(GameData.teamRoles[GameData.firstRoleIndex].canFly){
					GameData.teamRoles[GameData.firstRoleIndex].endFly(x, y, dir);
				}
				
				nextScript(0,110);
			}else if(script[startIndex].equals("切换焦点")){
				// Focus type 0 sets a fixed point from the next two tokens, and type 1 follows the
				// sprite with the given id. Neither advances here, and a missing sprite passes the
				// line.
				byte type = Tools.str2byte(script[startIndex+1]);
				if(type == 0){
					SceneCanvas.self.game.customFocusX = Tools.str2short(script[startIndex+2]);
					SceneCanvas.self.game.customFocusY = Tools.str2short(script[startIndex+3]);
					SceneCanvas.self.game.customFocusType = 0;
					SceneCanvas.self.game.customFocusComplete = false;
					SceneCanvas.self.game.customFocus = true;
				}else if(type == 1){
					short roleId = Tools.str2short(script[startIndex+2]);
					SceneCanvas.self.game.focusSprite = SceneCanvas.self.game.getSprite(roleId);
					if(SceneCanvas.self.game.focusSprite != null){
						SceneCanvas.self.game.customFocusType = 1;
						SceneCanvas.self.game.customFocusComplete = false;
						SceneCanvas.self.game.customFocus = true;
					}else{
						nextScript(0,111);
					}
				}
			}else if(script[startIndex].equals("恢复焦点")){
				SceneCanvas.self.game.customFocusComplete = false;
				SceneCanvas.self.game.customFocus = false;
				SceneCanvas.self.game.focusSprite = null;
			}else if(script[startIndex].equals("表情") || script[startIndex].equals("显示表情")){
				// The emotion number is 1-based into GameData.emotions, whose rows hold a file
				// name under /emotion/ and an action number. Any emotion already owned by the same
				// sprite is flagged deleted so that only the new one stays, and then the new one
				// is appended. nextScript(1) waits unless a 连续执行 run is active.
				if(GameData.emotions != null){
					short targetRoleId = (short)Tools.str2int(script[startIndex + 1]);
					MyLayer role = SceneCanvas.self.game.getSprite(targetRoleId);
					if(role != null){
						if(SceneCanvas.self.game.emotionLayer != null){
							byte emiNo = (byte)Tools.str2int(script[startIndex + 2]);
							String path = "/emotion/"+GameData.emotions[emiNo-1][0];
							short act = (short)Tools.str2int(GameData.emotions[emiNo-1][1]);
							Animate ani = new Animate();
							ani.readFile(path, "/emotion/pics", 0);
							ani.setAct(act);
							Emotion emi = new Emotion(role,ani);
							for(short i=0;((SceneCanvas.self.game.emotionLayer.layers != null) && i<SceneCanvas.self.game.emotionLayer.layers.length);i++){
								if(((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).owner == role){
									((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted = true;
								}
							}
							SceneCanvas.self.game.emotionLayer.append(emi);
						}
					}
				}
				nextScript(1,112);
			}else if(script[startIndex].equals("开启强怪")){	
				// With two arguments, every id from the first to the second inclusive is enabled;
				// with one, just that id. Ids already present are not added twice.
				if(startIndex + 2 < script.length){	
					short startId = Tools.str2short(script[startIndex+1]);
					short endId = Tools.str2short(script[startIndex+2]);
					for(short i=startId;i<=endId;i++){
						if(Tools.intArrContain(GameData.enemyUpId,i) == false){
							GameData.enemyUpId = Tools.addToShortArr(GameData.enemyUpId,i);
						}
					}
				}else{
					if(Tools.intArrContain(GameData.enemyUpId,Tools.str2int(script[startIndex+1])) == false){
						GameData.enemyUpId = Tools.addToShortArr(GameData.enemyUpId,Tools.str2int(script[startIndex+1]));
					}
				}
				nextScript(0,113);
			}else if(script[startIndex].equals("关闭强怪")){	
				// Mirror of 开启强怪: listed ids, or an inclusive range, are removed from
				// GameData.enemyUpId when present.
				if(startIndex + 2 < script.length){	
					short startId = Tools.str2short(script[startIndex+1]);
					short endId = Tools.str2short(script[startIndex+2]);
					for(short i=startId;i<=endId;i++){
						if(Tools.intArrContain(GameData.enemyUpId,i)){
							GameData.enemyUpId = Tools.removeNumberFromShortArr(GameData.enemyUpId,i);
						}
					}
				}else{
					if(Tools.intArrContain(GameData.enemyUpId,Tools.str2int(script[startIndex+1]))){
						GameData.enemyUpId = Tools.removeNumberFromShortArr(GameData.enemyUpId,Tools.str2int(script[startIndex+1]));
					}
				}
				nextScript(0,114);
			}else if(script[startIndex].equals("暂停")){	
				// The pause length is in milliseconds; zero or a negative value passes the line at
				// once, otherwise executeEvent waits.
				pauseTime = Tools.str2short(script[startIndex+1]);
				if(pauseTime > 0){
					pauseStartTime = System.currentTimeMillis();
					doPause = true;
				}else{
					nextScript(0,115);
				}
			}else if(script[startIndex].equals("储存进度")){	
				// Saves to slot 0, shows a notice and advances.
				GameData.save(0);
				String note = "存储完成，已保存到第1个记录，谢谢支持！";
				SceneCanvas.self.showMeg(note, (byte)0, 0);
				nextScript(0,116);
			}else if(script[startIndex].equals("游戏结局") || script[startIndex].equals("游戏结局2")
					 || script[startIndex].equals("结局")){
				// The first argument sets endingNum. Only 游戏结局2 stops the script and records the
				// event id given as the second argument; the other names switch to the ending
				// state with the script still set.
				Main.self.stopMusic();
				SceneCanvas.self.game.endingNum = Tools.str2byte(script[startIndex+1]);
				if(script[startIndex].equals("游戏结局2")){
					SceneCanvas.self.game.endingType = 2;
					stopEvent();
					GameData.addFinishedEvent(Tools.str2int(script[startIndex+2]));
				}else{
					SceneCanvas.self.game.endingType = 1;
				}
				SceneCanvas.self.game.state = Game.STATE_ENDING;
				SceneCanvas.self.game.loadGameWinRes();
			}else if(script[startIndex].equals("包裹大小") || script[startIndex].equals("包裹")){
				// Compares free bag slots, equipBoxSum minus GameData.getEquipSum(), with the
				// count. Example: 30 slots holding 27 items leave 3, so "包裹 > 2" is true and "包裹 >
				// 3" false.
				String compare = script[startIndex+1];
				int count = Tools.str2int(script[startIndex+2]);
				if(compare.equals("大于") || compare.equals(">") ){
					if((GameData.equipBoxSum - GameData.getEquipSum()) > count){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 3 < script.length){
							doCommonEvent(script,startIndex+3);
						}else{
							nextScript(0,117);
						}
					}else{
						conditionTag = 2;
						nextScript(0,118);
					}
				}else if(compare.equals("小于") || compare.equals("<") ){
					if((GameData.equipBoxSum - GameData.getEquipSum()) < count){
						if(conditionTag == 0){
							conditionTag = 1;
						}
						if(startIndex + 3 < script.length){
							doCommonEvent(script,startIndex+3);
						}else{
							nextScript(0,119);
						}
					}else{
						conditionTag = 2;
						nextScript(0,120);
					}
				}else{
					nextScript(0,121);
				}
			}else if(script[startIndex].equals("章节") || script[startIndex].equals("显示章节")){
				int num = Tools.str2int(script[startIndex+1]);
				SceneCanvas.self.game.loadStartChapter((byte)num);
			}else if(script[startIndex].equals("未发送")){
				// True when the event id is absent from SmsPan.payedEvent; 已发送 below tests the
				// opposite.
				int eventId = Tools.str2int(script[startIndex + 1]);
				if(Tools.intArrContain(SmsPan.payedEvent,eventId) == false){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,122);
					}
				}else{
					conditionTag = 2;
					nextScript(0,123);
				}
			}else if(script[startIndex].equals("已发送")){
				int eventId = Tools.str2int(script[startIndex + 1]);
				if(Tools.intArrContain(SmsPan.payedEvent,eventId)){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 2 < script.length){
						doCommonEvent(script,startIndex+2);
					}else{
						nextScript(0,124);
					}
				}else{
					conditionTag = 2;
					nextScript(0,125);
				}
			}else if(script[startIndex].equals("发送")){
				// Starts an external SMS, with the optional third token placed before the fixed
				// message text, and stores the id in smsPan.eventId; the line does not advance
				// here.
				int eventId = Tools.str2int(script[startIndex+1]);
				String note = "";
				if(startIndex + 2 < script.length){
					note = script[startIndex+2];
				}
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[22][0], note+"附送2000银两。");
				SceneCanvas.self.game.smsPan.eventId = new short[]{(short)eventId};
			}else if(script[startIndex].equals("执行自动事件")  || script[startIndex].equals("自动事件")){
				// Switches to special auto event N, counted from 1. The table is loaded on first
				// use, and the event's first focus value is taken as the scene to load.
				// loadAutoEventScene is raised and the current script stopped before changeScene.
				GameData.autoEventNo = Tools.str2byte(script[startIndex+1]);
				if(specialAutoEvents == null){
					EventManager.readSpecialAutoEvents();
				}
				short sceneNum = specialAutoEvents[GameData.autoEventNo - 1].focus[0];
				EventManager.loadAutoEventScene = true;
				stopEvent();
				SceneCanvas.self.game.changeScene(sceneNum,(byte)1);
			}else if(script[startIndex].equals("获取神器")){
				// Marks each artifact whose number is among the arguments as owned; 扣除神器 below
				// clears ownership and roleId instead.
				byte[] artifactsId = new byte[script.length-(startIndex+1)];
				for(byte j=0;j<artifactsId.length;j++){
					artifactsId[j] = Tools.str2byte(script[j+startIndex+1]);
				}
				if(GameData.artifacts != null){
					byte count = (byte)GameData.artifacts.length;
					for(byte i=0;i<count;i++){
						if(GameData.artifacts[i] != null && Tools.intArrContain(artifactsId, GameData.artifacts[i].number)){
							GameData.artifacts[i].isHave = true;
						}
					}
				}
				nextScript(0,127);
			}else if(script[startIndex].equals("扣除神器")){
				byte[] artifactsId = new byte[script.length-(startIndex+1)];
				for(byte j=0;j<artifactsId.length;j++){
					artifactsId[j] = Tools.str2byte(script[j+startIndex+1]);
				}
				if(GameData.artifacts != null){
					byte count = (byte)GameData.artifacts.length;
					for(byte i=0;i<count;i++){
						if(GameData.artifacts[i] != null && Tools.intArrContain(artifactsId, GameData.artifacts[i].number)){
							GameData.artifacts[i].isHave = false;	
							GameData.artifacts[i].roleId = 0;
						}
					}
				}
				nextScript(0,128);
			}else if(script[startIndex].equals("有附神器")){
				short targetRoleId = (short)Tools.str2int(script[startIndex + 1]);
				byte artifactsId = (byte)Tools.str2int(script[startIndex + 2]);
				if(GameData.isFuArtifacts(targetRoleId,artifactsId)){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,129);
					}
				}else{
					conditionTag = 2;
					nextScript(0,130);
				}
			}else if(script[startIndex].equals("无附神器")){
				short targetRoleId = (short)Tools.str2int(script[startIndex + 1]);
				byte artifactsId = (byte)Tools.str2int(script[startIndex + 2]);
				if(GameData.isFuArtifacts(targetRoleId,artifactsId) == false){
					if(conditionTag == 0){
						conditionTag = 1;
					}
					if(startIndex + 3 < script.length){
						doCommonEvent(script,startIndex+3);
					}else{
						nextScript(0,131);
					}
				}else{
					conditionTag = 2;
					nextScript(0,132);
				}
			}else if(script[startIndex].equals("改名")){
				// The role's [id, name] pair in GameData.changeName is updated, or appended when
				// none matches. roleNames is updated for a known role, and id 1 also renames the
				// lead team member.
				short targetRoleId = Tools.str2short(script[startIndex+1]);
				String name = script[startIndex+2];
				boolean isHave = false;
				short equalsIndex = -1;
				if(GameData.changeName != null){
					for(int i=0;i<GameData.changeName.length;i++){
						if(GameData.changeName[i] != null && Tools.str2short(GameData.changeName[i][0]) == targetRoleId){
							isHave = true;
							equalsIndex = (short)i;
							break;
						}
					}
				}
				if(isHave == false){
					GameData.changeName = MyTools.addToStrArr2(GameData.changeName, new String[]{script[startIndex+1],script[startIndex+2]});
				}else{
					if(GameData.changeName != null && GameData.changeName[equalsIndex] != null){
						GameData.changeName[equalsIndex][1] = name;
					}
				}
				short roleNumberIndex = GameData.getRoleNumberIndex(targetRoleId);
				if(roleNumberIndex >= 0){
					GameData.roleNames[roleNumberIndex] = name;
				}				
				if(targetRoleId == 1){
					GameData.teamRoles[GameData.firstRoleIndex].name = name;
				}
				nextScript(0,133);
			}else if(script[startIndex].equals("换地图")){
				// Loads a new map under /map/ and its images, then clears movement points before
				// advancing.
				String mapPath = script[startIndex+1];
				SceneCanvas.self.game.map.readFile("/map/"+mapPath);
				SceneCanvas.self.game.map.loadImages("/map/pics");	
				SceneCanvas.self.game.noDrawPoint = true;
				Game.clearMovePoint();
				nextScript(0,134);
			}else if(script[startIndex].equals("播放动画") || script[startIndex].equals("动画")){
				// A path without '/' is loaded from /skill/ with /skill/pics; otherwise the
				// pictures come from a "pics" folder beside the file, so "/anim/fire.av" uses
				// "/anim/pics". The play count (default 1) and the animation are appended to two
				// parallel arrays so that their indexes stay aligned. nextScript(1) waits unless a
				// 连续执行 run is active.
				String avPath = script[startIndex+1];
				int avX = Tools.str2int(script[startIndex+2]);
				int avY = Tools.str2int(script[startIndex+3]);	
				byte hMirror = 0;
				if(startIndex + 4 < script.length){
					hMirror = Tools.str2byte(script[startIndex + 4]);
				}
				byte playCount = 1;
				if(startIndex + 5 < script.length){
					playCount = Tools.str2byte(script[startIndex + 5]);
				}
				
				Animate mapAni = new Animate();
				if(hMirror == 1){
					mapAni.hMirror = true;
				}
				if(avPath != null && avPath.indexOf("/") < 0){
					mapAni.readFile("/skill/"+avPath,"/skill/pics",1);
				}else{
					String memuPath = avPath.substring(0,avPath.lastIndexOf('/') + 1);
					mapAni.readFile(avPath,memuPath+"pics",1);
				}
				mapAni.setPosition(avX,avY);
				SceneCanvas.self.game.mapAniPlayCountArr = Tools.addToByteArr(
					SceneCanvas.self.game.mapAniPlayCountArr,playCount);
				SceneCanvas.self.game.mapAniArr = MyTools.addToAniArr(SceneCanvas.self.game.mapAniArr,mapAni);
				
				nextScript(1,135);
			}else if(script[startIndex].equals("黑屏")){
				// Sets the text, start time and optional duration, then turns on blankScreen; step
				// is not advanced here.
				SceneCanvas.self.game.blankScreenStr = script[startIndex+1];
				SceneCanvas.self.game.blankScreenStartTime = System.currentTimeMillis();
				if(startIndex+2 < script.length){
					SceneCanvas.self.game.blankScreenTime = Tools.str2int(script[startIndex+2]);
				}
				SceneCanvas.self.game.blankScreen = true;
			}else if(script[startIndex].equals("加经验")){
				//加经验 1 1000
				short targetRoleId = Tools.str2short(script[startIndex+1]);
				// The amount is added to statusData[1], and the level in statusData[0] rises while
				// that reaches statusData[2], carrying the remainder, with Battle.getNextExp
				// giving each new requirement. Example: 80 of 100 plus 150 gives 230, so the level
				// rises by one with 130 left, and keeps rising while 130 meets the next
				// requirement. A message reports the gain and level change; unknown or non-battle
				// roles pass the line.
				short roleNumberIndex = GameData.getRoleNumberIndex(targetRoleId);
				if(roleNumberIndex < 0){
					nextScript(0,136);
				}else{
					MySprite role = SceneCanvas.self.game.getTeamMemberRole(targetRoleId);				
					if(role != null && role.battleRole){
						short exp = Tools.str2short(script[startIndex+2]);
						role.statusData[1] += exp;
						short lvUpBeforeLV = (short)role.statusData[0];
						while(role.statusData[1] >= role.statusData[2]){
							//----计算升级
							role.statusData[0]++;
							role.statusData[1] -= role.statusData[2];
							role.statusData[2] = Battle.getNextExp(role.statusData[0]);
						}
						StringBuffer bf = new StringBuffer();
						bf.append("<1>"+role.name+"</>获得经验<1>"+exp+"</>");
						byte vary = (byte)(role.statusData[0]-lvUpBeforeLV);
						bf.append(Task.roleUpDate3(role, vary, null, 1));
						GameData.updateRoleData(new MySprite[]{role});
						SceneCanvas.self.showMeg(bf.toString(), (byte)0, 1);
					}else{
						nextScript(0,136);
					}
				}
			}else if(script[startIndex].equals("隐藏人物") || script[startIndex].equals("显示人物")){
				// Hides or shows each listed sprite that has a known role id and is present on the
				// scene; always advances.
				byte type = 0;
				if(script[startIndex].equals("显示人物")){
					type = 1;
				}
				byte roleCount = (byte)(script.length-(startIndex+1));
				for(int j=0;j<roleCount;j++){
					short targetRoleId = Tools.str2short(script[j+startIndex+1]);
					if(GameData.getRoleNumberIndex(targetRoleId) >= 0){
						MySprite role = SceneCanvas.self.game.getSprite(targetRoleId);
						if(role != null){
							if(type == 0){
								role.visible = false;
							}else{
								role.visible = true;
							}
						}
					}
				}
				nextScript(0,137);
			}else if(script[startIndex].equals("获得机关兽")){
				// loadHenchman and adding henchmanAni to the sprite layer happen only once,
				// because haveHenchman guards repeats.
				if(GameData.haveHenchman == false){
					GameData.haveHenchman = true;
					SceneCanvas.self.game.loadHenchman();
					SceneCanvas.self.game.spriteLayer.addSprite(SceneCanvas.self.game.henchmanAni);
				}
				nextScript(0,149);
			}else if(script[startIndex].equals("开启界面")){
				// Adds each listed view id that is not already in GameData.openViews.
				byte count = (byte)(script.length-(startIndex+1));
				for(byte j=0;j<count;j++){
					if(Tools.intArrContain(GameData.openViews, Tools.str2byte(script[j+startIndex+1])) == false){
						GameData.openViews = Tools.addToByteArr(GameData.openViews,Tools.str2byte(script[j+startIndex+1]));
					}
				}
				nextScript(0,149);
			}else if(script[startIndex].equals("技能等级")){
				// Compares the level of a skill the team role already has, with ">" or "<" only. A
				// role outside the team, a non-battle role or a missing skill counts as false, and
				// other operators pass without setting conditionTag.
				short targetRoleId = Tools.str2short(script[startIndex+1]);
				MySprite role = SceneCanvas.self.game.getTeamMemberRole(targetRoleId);
				if(role != null && role.battleRole){
					int skillId = Tools.str2int(script[startIndex+2]);
					short index = GameData.haveSkill(role.skill, skillId);
					if(index >= 0){
						String compareOp = script[startIndex+3];
						int compareValue = Tools.str2int(script[startIndex+4]);
						if(compareOp.equals(">")){
							if(role.skill[index].level > compareValue){
								if(conditionTag == 0){
									conditionTag = 1;
								}
								if(startIndex + 5 < script.length){
									doCommonEvent(script,startIndex+5);
								}else{
									nextScript(0,143);
								}
							}else{
								conditionTag = 2;
								nextScript(0,144);
							}
						}else if(compareOp.equals("<")){
							if(role.skill[index].level < compareValue){
								if(conditionTag == 0){
									conditionTag = 1;
								}
								if(startIndex + 5 < script.length){
									doCommonEvent(script,startIndex+5);
								}else{
									nextScript(0,145);
								}
							}else{
								conditionTag = 2;
								nextScript(0,146);
							}
						}else{
							nextScript(0,147);
						}
					}else{
						conditionTag = 2;
						nextScript(0,148);
					}
				}else{
					conditionTag = 2;
					nextScript(0,148);
				}
			}else if(script[startIndex].equals("换动作") ){
				// Changes the action of NPC sprites (layerType 1, spriteType 2, type 1) with the
				// given id, and the scan stops at the first null slot in sprites. An optional
				// third token becomes autoPlayData {0, value}, and GameData.addSpriteAct records
				// the change.
				short id = Tools.str2short(script[startIndex+1]);
				byte actId = Tools.str2byte(script[startIndex+2]);
				if(SceneCanvas.self.game.spriteLayer.sprites != null){
					for(short i=0;SceneCanvas.self.game.spriteLayer.sprites != null && i<SceneCanvas.self.game.spriteLayer.sprites.length
							&& SceneCanvas.self.game.spriteLayer.sprites[i] != null;i++){
						if(SceneCanvas.self.game.spriteLayer.sprites[i] != null 
							&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1 
							&& ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 2 
							&& ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).type == 1 
							&& ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).id == id 
							){
							((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).ani.setAct(actId);
							if(startIndex + 3 < script.length){
								((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).autoPlayData = 
									new byte[]{0,Tools.str2byte(script[startIndex+3])};
							}	
							GameData.addSpriteAct(id, actId);
						}
					}
				}
				nextScript(0,149);
			}else if(script[startIndex].equals("开启采集")){
				Game.openGather = true;
				nextScript(0,149);
			}else{
				// Unknown command words pass the line, so the script moves on instead of stalling.
				nextScript(0,150);
			}
		}
	}
	/**
	 * Moves the script cursor. Type 0 always advances and counts coopScriptCount down; type 1
	 * advances only while continueExecScript is positive; type 2 or more counts coopScriptCount
	 * down and advances only at 0. conditionTag is then folded into lastCondition (1 true, 2
	 * false, 0 no change) and reset, so each condition line affects only the next "{". Example:
	 * with coopScriptCount 2, a first type-2 call leaves 1 and holds, and a second reaches 0 and
	 * advances.
	 */
	public void nextScript(int type, int fromIndex) {
		if(type == 0){
			step ++;
			if(coopScriptCount > 0){
				coopScriptCount --;
			}
		}else if(type == 1){
			if(continueExecScript > 0){
				step ++;
			}
		}else if(type >= 2){
			if(coopScriptCount > 0){
				coopScriptCount --;
			}
			if(coopScriptCount == 0){
				step ++;
			}
		}
		
		if(conditionTag == 1){
			lastCondition = true;
		}else if(conditionTag == 2){
			lastCondition = false;
		}
		conditionTag = 0;
	}
	/**
	 * Draws a blinking marker and the name at the centre of each type-1 event. The colour
	 * alternates between red and blue; the counter runs from 0 to 10, so each colour lasts 11
	 * calls. The name's bottom centre is anchored on the area's centre point, where the 4-by-4
	 * square sits.
	 */
	public void paintComeAndGoNote(Graphics g){
		if(colorIndex == 0){
			g.setColor(0xFF0000);
		}else{
			g.setColor(0x0000FF);
		}
		if(colorTimeCount < 10){
			colorTimeCount ++;
		}else{
			colorTimeCount = 0;
			colorIndex ++;
			if(colorIndex >= 2){
				colorIndex = 0;
			}
		}
		for(int i=0;events != null && i<events.length;i++){
			if(events[i] != null && events[i].type == 1){
				int x = events[i].area[0] + (events[i].area[2] / 2);
				int y = events[i].area[1] + (events[i].area[3] / 2);
				g.fillRect(x -2, y -2, 4, 4);
				g.drawString(events[i].name, x, y, Graphics.BOTTOM|Graphics.HCENTER);
			}
		}
	}
	/**
	 * Outlines every event area with its name, drawing finished ones red and the rest white
	 * whether enabled or not, then draws exit triggers in green.
	 */
	public void paintEventBlock(Graphics g){
		int i;
		for(i=0;events != null && i<events.length;i++){
			if(Tools.intArrContain(GameData.finishedEvent, events[i].id)){
				g.setColor(0xEE0000);
			}else{
				g.setColor(0xFFFFFF);
			}
			g.drawRect(events[i].area[0],events[i].area[1],events[i].area[2],events[i].area[3]);			
			g.drawString(""+events[i].name,events[i].area[0],events[i].area[1],Graphics.TOP|Graphics.LEFT);
		}
		g.setColor(0x00FF00);
		for(i=0;sceneChangeEvents != null && i<sceneChangeEvents.length;i++){
			g.drawRect(sceneChangeEvents[i].area[0],sceneChangeEvents[i].area[1],sceneChangeEvents[i].area[2],sceneChangeEvents[i].area[3]);			
			g.drawString(""+sceneChangeEvents[i].name,sceneChangeEvents[i].area[0],sceneChangeEvents[i].area[1],Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Records the type of the first enabled event with a type above 0 that overlaps roleBlock, or
	 * 0. The value is reset first even when the guard below skips the check. For type 5 the marker
	 * animation is placed at the area centre and shown; when the check runs and finds no type-5
	 * area, an existing marker is hidden.
	 */
	public void checkSpecialArea(short[] roleBlock){
		specialAreaByte = 0;
		if(inEventAutoPlay == false && roleBlock != null && GameData.teamRoles[GameData.firstRoleIndex] != null 
				&& GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent == false){
			boolean eventFound = false;
			for(int i=0;events != null && i<events.length;i++){
				if(events[i] != null && events[i].enable && events[i].type > 0
					&& Tools.checkBoxInter(events[i].area[0],events[i].area[1],events[i].area[2],events[i].area[3],
					roleBlock[0],roleBlock[1],roleBlock[2],roleBlock[3])){					
					specialAreaByte = events[i].type;
					if(events[i].type == 5){
						eventFound = true;
						if(specialAni == null){
							specialAni = new Animate();
							specialAni.readFile("/emotion/em.av", "/emotion/pics",0);
						}
						int x = events[i].area[0] + (events[i].area[2] / 2);
						int y = events[i].area[1] + (events[i].area[3] / 2);
						if(specialAni != null){
							specialAni.setPosition(x, y);
							specialAni.visible = true;
						}
					}
					break;
				}
			}
			if(eventFound == false && specialAni != null){
				specialAni.visible = false;
			}
		}
	}
	/**
	 * Loads the special auto events from /bin/autoEvent.txt into the shared static table, using
	 * readFile's eventN block layout but with no phase or prerequisite filter. Each event is auto,
	 * enabled as the file says, non-looping so that it is recorded once done, has no area, and
	 * keeps its focus list. Scripts are split with a "=" argument here.
	 */
	public static void readSpecialAutoEvents(){
		specialAutoEvents = null;
		String eventFile = Tools.readUTFFile("/bin/autoEvent.txt");
		if(eventFile != null){
			Vector vc = new Vector();
			short eventAmount = Tools.getShortProperty(eventFile,"eventAmount");
			Event spEvent;
			for(int i=0;i<eventAmount;i++){
				String eventContent = Tools.getSubString(eventFile,"event"+(i+1)+":","event"+(i+1)+"End");
				//----------读取事件
				short id = Tools.getShortProperty(eventContent,"id");
				String name = Tools.getStrProperty(eventContent,"name");
				boolean enable = Tools.getBooleanProperty(eventContent,"enable");
				String[][] script = Tools.getStrLineArrEx2(eventContent,"script:","scriptEnd","=");					
				
				short[] focus = Tools.getShortArrProperty(eventContent,"focus");
				
				spEvent = new Event();
				spEvent.id = id;
				spEvent.name = name;
				spEvent.area = null;
				spEvent.isAuto = true;
				spEvent.loop = false;
				spEvent.enable = enable;
				spEvent.script = script;				
				spEvent.focus = focus;
				vc.addElement(spEvent);
			}
			if(vc.size() > 0){
				specialAutoEvents = new Event[vc.size()];
				vc.copyInto(specialAutoEvents);
			}
		}
	}
	/**
	 * Starts special auto event autoEventNo, counted from 1, when idle, when the table is loaded
	 * and has that slot, and when the event is enabled and unfinished. Because these events don't
	 * loop, finishing one records its id and keeps it from starting again.
	 */
	public void checkSpecialAutoEvent(byte autoEventNo){
		if(inEventAutoPlay == false && specialAutoEvents != null && autoEventNo - 1 < specialAutoEvents.length
			&& specialAutoEvents[autoEventNo - 1] != null){
			if(specialAutoEvents[autoEventNo - 1].enable && (Tools.intArrContain(GameData.finishedEvent,specialAutoEvents[autoEventNo - 1].id) == false)){
				startEvent(specialAutoEvents[autoEventNo - 1]);
			}
		}
	}
	/**
	 * Fires an exit trigger when the role's box overlaps one. The target scene's position entry is
	 * copied to GameData.roleScenePosition before the trigger's 换场景 script starts; unlike
	 * checkAutoEvent, there is no lastEvent check.
	 */
	public void checkSceneChangeEvent(short[] roleBlock){
		if(inEventAutoPlay == false && GameData.teamRoles[GameData.firstRoleIndex] != null 
				&& GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent == false){
			newSceneChangeEvent = getTouchedEvent(roleBlock,sceneChangeEvents);
			if(newSceneChangeEvent != null){
				if(newSceneChangeEvent.isAuto){
					GameData.roleScenePosition = newSceneChangeEvent.tempPosition;
					if(newSceneChangeEvent.enable){
						doEvent(newSceneChangeEvent);
					}					
				}
			}
		}
	}
	/**
	 * Parses a property into shorts, expanding each "a-b" token into every value from a to b
	 * inclusive. Example: tokens "3-5" and "8" give [3,4,5,8]. The result is null when no token
	 * yields a value.
	 */
	public static short[] getShortArrPropertyEx(String str,String name){
		short[] shortArr = null;
		String[] strSplitArr = Tools.getStrArrProperty(str,name);
		short[] tempArr;
		for(int i=0;strSplitArr != null && i<strSplitArr.length;i++){
			tempArr = Tools.splitStrToShortArr(strSplitArr[i],"-");
			if(tempArr != null){
				if(tempArr.length > 1){
					for(short j=tempArr[0];j<=tempArr[1];j++){
						shortArr = Tools.addToShortArr(shortArr,j);
					}
				}else{
					shortArr = Tools.addToShortArr(shortArr,tempArr[0]);
				}
			}
		}
		return shortArr;
	}
	/**
	 * Places sprite roleId at (x, y) facing faceto, stops its wandering, and sets autoPlay when
	 * autoPlay is 1. An existing sprite with id 1, 2 or 3 also reloads its look; when no sprite
	 * exists, a new one from GameData.getSpriteById is added to the sprite layer.
	 */
	public void loadSpriteByOrder(short roleId,int x,int y,int faceto,int autoPlay){
		MySprite role = SceneCanvas.self.game.getSprite(roleId);
		if(role != null){
			if(roleId == 1 || roleId == 2 || roleId == 3){
				GameData.loadSpriteData(role,null);
			}
			role.xPosition = (short)x;
			role.yPosition = (short)y;
			role.changeDirect(faceto);
			role.stopAutoMove();
			if(autoPlay == 1){
				role.autoPlay = true;
			}
		}else{
			role = GameData.getSpriteById(roleId,null);
			role.xPosition = (short)x;
			role.yPosition = (short)y;
			role.changeDirect(faceto);
			role.stopAutoMove();
			if(autoPlay == 1){
				role.autoPlay = true;
			}
			//----放入精灵层辅助显示
			SceneCanvas.self.game.spriteLayer.addSprite(role);
		}
	}
	/**
	 * Completes a teleport by showing the sprite at (x, y) with the new facing. For a team member
	 * (spriteType 1), the main role is moved too, its follow coordinates are reset, and the team
	 * is repositioned and shown. Custom focus and the teleport flag are cleared in every case,
	 * even when the sprite is gone.
	 */
	public void appearSpriteOfTeleport(short roleId,int x,int y,int faceto){
		MySprite role = SceneCanvas.self.game.getSprite(roleId);
		if(role != null){
			role.setPosition(x, y);
			role.changeDirect(faceto);
			role.visible = true;
			if(role.spriteType == 1){
				MySprite mainRole = SceneCanvas.self.game.getMainRole();
				if(mainRole != null){
					mainRole.setPosition(x, y);
					mainRole.changeDirect(faceto);
					mainRole.initFollowCoord();
					
					GameData.updateTeamPosition();
					for(byte i=0;GameData.teamRoles != null && i<GameData.teamRoles.length;i++){
						GameData.teamRoles[i].visible = true;
					}
				}
			}
		}
		SceneCanvas.self.game.customFocusComplete = false;
		SceneCanvas.self.game.customFocus = false;
		SceneCanvas.self.game.teleport = false;
	}
	/**
	 * Starts a scripted walk from the tokens at startIndex. A direction below 4 walks that way by
	 * a distance at an optional speed (5 when absent): a positive distance walks forward, a
	 * negative one first turns autoChangeDir off, and zero only turns. Direction 4 or more walks
	 * to a point, with firstX true only for 4. Up to three tokens mean a target distance and speed
	 * toward the lead role, and more mean x, y, distance and speed. Example: "5 16" walks toward
	 * the leader with target distance 16 and firstX false.
	 */
	private void setRoleWalk(MySprite role,String[] script,int startIndex){
		if(role != null){
			byte dir = Tools.str2byte(script[startIndex]);
			byte speed = 5;
			if(dir < 4){
				role.changeDirect(dir);
				int distance = Tools.str2int(script[startIndex + 1]);
				if(startIndex + 2 < script.length){
					speed = Tools.str2byte(script[startIndex + 2]);
				}
				if(distance > 0){
					role.walkToFront(distance, speed);
				}else if(distance < 0){
					role.autoChangeDir = false;
					role.walkToFront(distance, speed);
				}
			}else if(dir >= 4){
				//----目标是绝对坐标
				if(dir == 4){
					role.firstX = true;
				}else{
					role.firstX = false;
				}
				if((script.length - startIndex) <= 3){
					//----简略写法：走向队首角色，参数：目标距离
					if(startIndex + 2 < script.length){
						speed = Tools.str2byte(script[startIndex + 2]);//-方向 目标距离 速度
					}
					role.walkTo(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition,
						Tools.str2int(script[startIndex + 1]), speed);
				}else{						
					if(startIndex + 4 < script.length){
						speed = Tools.str2byte(script[startIndex + 4]);//-方向 目标X 目标Y 目标距离 速度
					}
					role.walkTo(Tools.str2int(script[startIndex + 1]), Tools.str2int(script[startIndex + 2]), 
						Tools.str2int(script[startIndex + 3]), speed);
				}
			}
		}
	}
}
