/*
 * Keeps one map's tile layers (floor, scene, ceiling) and its ground and flying sprites. It loads
 * the layer data from a binary file into Building objects, decides which tiles are shown, answers
 * obstacle queries and draws everything in depth order. A load runs in two steps:
 * getDataFromDatFile fills the name, block, layer and precondition arrays, then
 * createBuildingByData turns spritePath and block into the buildings array and discards both.
 * Visibility switches are built lazily by updateViewSwitch on the first paint or isVisibleBuilding
 * call after a load, using the finishedEvent and phase values current at that moment. Drawing
 * translates the shared Graphics by the view window and restores it before returning.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景精灵和建筑物图层类
 */
public final class SpriteLayer {
	/**
	 * Holds the most recently constructed instance; the constructor overwrites it, so only one
	 * layer object is reachable this way at a time.
	 */
	static SpriteLayer self;
	public SpriteLayer(){
		self=this;
	}
	// 场景中的建筑物，对应buildings数组的下标，x轴坐标，y轴坐标
	public short[][] spLayer;
	// 飞空图层
	public MyLayer[] flySprites;
	/**
	 * Paths of the last load, kept so reloadBuildings can repeat it; lastAvPath prefixes every
	 * building file name, and lastImgPath is stored with a trailing slash added when missing.
	 */
	private String lastAvPath;
	private String lastFile;
	private String lastImgPath;
	// 地板层图块，对应buildings数组的下标，x轴坐标，y轴坐标
	private short[][] floorLayer;
	// 天空层图块，对应buildings数组的下标，x轴坐标，y轴坐标
	private short[][] ceilLayer;
	// 已完成的事件
	private int[] finishedEvent;
	/**
	 * One flag per entry of spLayer, ceilLayer and floorLayer; null after each load until
	 * updateViewSwitch fills them, where every entry starts visible and is switched off only by an
	 * unmet event or phase precondition.
	 */
	boolean[] spLayerSwitch;
	boolean[] ceilLayerSwitch;
	boolean[] floorLayerSwitch;
	/**
	 * Precondition rows read from the map file. In an event row, element 0 is the index of a tile
	 * in the matching layer and the rest are event ids that must all be finished; in a phase row,
	 * element 0 is the tile index and the rest are phase values. updateViewSwitch consumes them
	 * once and sets them to null.
	 */
	private int[][] scenePreEvent;
	private int[][] floorPreEvent;
	private int[][] ceilPreEvent;
	private short[][] scenePrePhase;
	private short[][] floorPrePhase;
	private short[][] ceilPrePhase;
	// 显示窗口的坐标和长宽
	private short viewX, viewY, viewWidth, viewHeight;
	MyLayer[] teamRoles;
	/**
	 * Ground sprites drawn between scene tiles. Removal leaves null slots in place; sortSprite
	 * moves nulls toward the end and the paint loops stop at the first null.
	 */
	public MyLayer[] sprites;
	/**
	 * Indexed by the first element of each spLayer, floorLayer and ceilLayer triple; slot i is
	 * built from spritePath[i] and stays null for an empty name or an extension other than .gf,
	 * .png or .av.
	 */
	public Building[] buildings;
	/**
	 * Temporary results of getDataFromDatFile, valid only until createBuildingByData runs:
	 * spritePath[i] names the building file and block[i] is the obstacle data handed to its
	 * Building.
	 */
	private String[] spritePath;
	short[][] block;
	/**
	 * Current phase, compared against the phase rows when the switches are built.
	 */
	private int phase;
	// 增加飞行层的精灵
	public void addFlySprite(MyLayer sprite) {
		// Grows the array by exactly one slot per call, copying the old entries; null slots left
		// by removeFlySprite are not reused, so the new sprite always goes at the end.
		if (flySprites == null)
			flySprites = new MyLayer[1];
		else {
			MyLayer[] tmp = new MyLayer[flySprites.length + 1];
			System.arraycopy(flySprites, 0, tmp, 0, flySprites.length);
			flySprites = tmp;
		}
		flySprites[flySprites.length - 1] = sprite;
	}

	// 增加将要绘制的精灵
	public void addSprite(MyLayer sprite) {
		// Same growth scheme as addFlySprite: the array is reallocated one larger and the sprite
		// is placed in the last slot.
		if (sprites == null)
			sprites = new MyLayer[1];
		else {
			MyLayer[] tmp = new MyLayer[sprites.length + 1];
			System.arraycopy(sprites, 0, tmp, 0, sprites.length);
			sprites = tmp;
		}
		sprites[sprites.length - 1] = sprite;
	}

	/**
	 * 判断坐标是否在障碍与坐标内
	 * 
	 * @param checkBox
	 *            扫描坐标,坐标组,规则如w([0]x,[1]y,[2]width,[3]height)
	 * @param excludeSprite
	 *            排除判断的精灵
	 * @param blockType
	 *            障碍物类型
	 * @return boolean false-无障碍,true-有障碍
	 */
	public boolean checkBlock(short[] checkBox, MyLayer excludeSprite,
			int blockType) {
		// Wraps the single sprite in a one-element array; a null argument yields an array holding
		// null, which excludes nothing because null sprite slots are skipped before the exclusion
		// test.
		return checkBlock(checkBox, new MyLayer[] { excludeSprite }, blockType);
	}

	/**
	 * 判断坐标是否在障碍与坐标内
	 * 
	 * @param checkBox
	 *            扫描坐标,坐标组,规则如w([0]x,[1]y,[2]width,[3]height)
	 * @param excludeSprite
	 *            排除判断的精灵组
	 * @param blockType
	 *            障碍物类型
	 * @return boolean false-无障碍,true-有障碍
	 */
	public boolean checkBlock(short[] checkBox, MyLayer[] excludeSprite,
			int blockType) {
		// 感应碰撞的区域内的所有坐标
		if (checkBox == null)
			return false;
		// Scene tiles are tested first, then ground sprites; flying sprites are never tested. The
		// first overlap between any rectangle of checkBox and any obstacle rectangle returns true.
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			// 障碍物的坐标
			if (spLayer[i] == null || !isVisibleBuilding(i)
					|| buildings[spLayer[i][0]] == null)
				// 不存在此图块，判断下一个
				continue;
			// A building that reports no size counts as having no obstacles here.
			short[] size = buildings[spLayer[i][0]].getSize();
			if (size == null)
				continue;
			// getBlock is given the tile position and blockType and returns rectangles read in
			// groups of four as x, y, width, height, the same layout as checkBox.
			short[] blocks = buildings[spLayer[i][0]].getBlock(spLayer[i][1],
					spLayer[i][2], blockType);
			if (blocks == null)
				continue;
			// Both arrays must hold whole groups of four, since each step reads four entries.
			for (int j = 0; j < checkBox.length; j += 4)
				for (int k = 0; k < blocks.length; k += 4)
					// 有障碍
					if (Tools.checkBoxInter(checkBox[j], checkBox[j + 1],
							checkBox[j + 2], checkBox[j + 3], blocks[k],
							blocks[k + 1], blocks[k + 2], blocks[k + 3]))
						return true;
		}
		// 精灵的坐标
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			// Only visible sprites with checkCollison set can block.
			if (sprites[i] == null || !sprites[i].visible
					|| !sprites[i].checkCollison)
				continue;
			// Exclusion compares references, not ids.
			boolean toCheck = true;
			for (int j = 0; excludeSprite != null && j < excludeSprite.length; j++) {
				if (excludeSprite[j] == sprites[i]) {
					toCheck = false;
					break;
				}
			}
			if (!toCheck)
				continue;
			short[] size = sprites[i].getMaxSize();
			if (size == null)
				continue;
			short[] blocks = sprites[i].getBlock(blockType);
			if (blocks == null)
				continue;
			for (int j = 0; j < checkBox.length; j += 4)
				for (int k = 0; k < blocks.length; k += 4)
					// 有障碍
					if (Tools.checkBoxInter(checkBox[j], checkBox[j + 1],
							checkBox[j + 2], checkBox[j + 3], blocks[k],
							blocks[k + 1], blocks[k + 2], blocks[k + 3]))
						return true;
		}
		return false;
	}

	// 清空建筑物
	public void clearBuildings() {
		// Drops the layer tables and buildings but leaves sprites, switches and lastFile, so
		// reloadBuildings can still rebuild from the same file.
		spLayer = null;
		floorLayer = null;
		ceilLayer = null;
		buildings = null;
	}

	/**
	 * 清空所有精灵的图片
	 */
	public void clearSpritesImg() {
		// Releases image memory: type 1 sprites clear the images of their Av, type 0 sprites drop
		// roleImg, and other types are untouched. reloadSpritesImg is the counterpart that loads
		// them again.
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].type == 1) {
				if (sprites[i].ani != null && sprites[i].ani.av != null)
					sprites[i].ani.av.clearImages();
			} else if (sprites[i].type == 0)
				sprites[i].roleImg = null;
		}
		// Flying sprites get the same treatment.
		for (int i = 0; flySprites != null && i < flySprites.length; i++) {
			if (flySprites[i] == null)
				continue;
			if (flySprites[i].type == 1) {
				if (flySprites[i].ani != null && flySprites[i].ani.av != null)
					flySprites[i].ani.av.clearImages();
			} else if (flySprites[i].type == 0)
				flySprites[i].roleImg = null;
		}
	}

	/**
	 * 清除空的精灵空格
	 */
	public void clearDeleted() {
		// Trims only the trailing run of null slots: scanning backwards, the first non-null entry
		// at index i fixes the new length at i + 1. For example [a, null, b, null, null] becomes
		// [a, null, b]; interior nulls stay. If every slot is null the loop ends without trimming
		// and the array keeps its length.
		if (sprites != null)
			for (int i = sprites.length - 1; i >= 0; i--) {
				if (sprites[i] == null)
					continue;
				if (i < sprites.length - 1) {
					MyLayer[] tmp = new MyLayer[i + 1];
					System.arraycopy(sprites, 0, tmp, 0, tmp.length);
					sprites = tmp;
				}
				break;
			}
		// Same trimming for the flying sprites.
		if (flySprites != null)
			for (int i = flySprites.length - 1; i >= 0; i--) {
				if (flySprites[i] == null)
					continue;
				if (i < flySprites.length - 1) {
					MyLayer[] tmp = new MyLayer[i + 1];
					System.arraycopy(flySprites, 0, tmp, 0, tmp.length);
					flySprites = tmp;
				}
				break;
			}
	}

	/**
	 * Builds buildings from spritePath and block, applying one palette change to every image. Must
	 * follow a successful getDataFromDatFile, since it reads spritePath, block and lastAvPath and
	 * then clears the first two.
	 */
	private void createBuildingByData(String[] path1, String[] path2,
			int[] findColor, int[] toColor, int brightness, int group) {
		if (spritePath != null && spritePath.length > 0) {
			buildings = new Building[spritePath.length];
			for (int i = 0; spritePath != null && i < spritePath.length; i++) {
				// Null or empty names leave that buildings slot null, as do names with any other
				// extension.
				if (spritePath[i] == null || spritePath[i].equals(""))
					continue;
				String picName = spritePath[i];
				// The extension test is case-insensitive, so upper-case extensions are accepted
				// too.
				if (spritePath[i].toLowerCase().endsWith(".gf")
						|| spritePath[i].toLowerCase().endsWith(".png")) {
					Image img = null;
					// Name substitution: when path1 is given, the first path1 entry equal to the
					// original name selects the path2 entry at the same position; without path1,
					// path2 is read by building index, so path2[i] replaces spritePath[i]
					// directly.
					if (path1 != null) {
						// 在转换图片名表中找
						for (int j = 0; path1 != null && j < path1.length; j++)
							if (path1[j].equals(spritePath[i])) {
								picName = path2[j];
								break;
							}
					} else if (path2 != null && i < path2.length
							&& path2[i] != null)
						picName = path2[i];
					// With no target palette and a negative brightness, the image comes ready-made
					// from the pool. Otherwise the raw bytes are fetched, the palette is swapped
					// and then the brightness applied, in that order, and a fresh Image is decoded
					// from the altered bytes.
					if (toColor == null && brightness < 0)
						img = Pool.getImageFromPool(lastAvPath + picName,
								group);
					else {
						byte[] imgbytes = Pool.getFileBytesFromPool(lastAvPath
								+ picName, group);
						if (imgbytes != null) {
							if (toColor != null)
								imgbytes = ColorTools.changePalette(imgbytes,
										findColor, toColor);
							if (brightness >= 0)
								imgbytes = ColorTools.changeBright(imgbytes,
										brightness);
							img = Tools.getImageByBytes(imgbytes);
						}
					}
					// A failed byte lookup leaves img null, and the Building is still created with
					// it.
					buildings[i] = new Building(img, block[i]);
				} else if (spritePath[i].toLowerCase().endsWith(".av")) {
					Animate ani = new Animate();
					ani.readFile(lastAvPath + spritePath[i], lastImgPath,
							path1, path2, findColor, toColor, group);
					buildings[i] = new Building(ani, block[i]);
				}
			}
		}
		// Cleared in every case, so a second call without a new read builds nothing and leaves
		// buildings as it was.
		spritePath = null;
		block = null;
	}

	/**
	 * Variant with a separate palette change per picture: findPicNames[j] pairs with findColor[j]
	 * and toColor[j].
	 */
	private void createBuildingByData(String[] path1, String[] path2,
			String[] findPicNames, int[][] findColor, int[][] toColor,
			int brightness, int group) {
		if (spritePath != null && spritePath.length > 0) {
			buildings = new Building[spritePath.length];
			for (int i = 0; spritePath != null && i < spritePath.length; i++) {
				if (spritePath[i] == null || spritePath[i].equals(""))
					continue;
				String picName = spritePath[i];
				if (spritePath[i].toLowerCase().endsWith(".gf")
						|| spritePath[i].toLowerCase().endsWith(".png")) {
					Image img = null;
					if (path1 != null) {
						// 在转换图片名表中找
						for (int j = 0; path1 != null && j < path1.length; j++)
							if (path1[j].equals(spritePath[i])) {
								picName = path2[j];
								break;
							}
					} else if (path2 != null && i < path2.length
							&& path2[i] != null)
						picName = path2[i];
					// Recolouring applies only when picName, after substitution, equals an entry
					// of findPicNames and both colour tables have an entry at that position. The
					// bytes are then fetched, recoloured, brightened when brightness is not
					// negative, and decoded. If several entries carry the same name, each one
					// rebuilds the image and the last match wins. With no match, the unchanged
					// image comes from the pool.
					if (findPicNames != null
							&& (toColor != null || brightness >= 0)) {
						boolean found = false;
						for (int j = 0; findPicNames != null
								&& j < findPicNames.length; j++) {
							if (picName.equals(findPicNames[j])) {
								if (findColor != null && toColor != null
										&& j < findColor.length
										&& j < toColor.length) {
									found = true;
									byte[] imgbytes = Pool
											.getFileBytesFromPool(lastAvPath
													+ picName, group);
									if (imgbytes != null) {
										if (toColor != null)
											imgbytes = ColorTools
													.changePalette(imgbytes,
															findColor[j],
															toColor[j]);
										if (brightness >= 0)
											imgbytes = ColorTools.changeBright(
													imgbytes, brightness);
										img = Tools.getImageByBytes(imgbytes);
									}
								}
							}
						}
						if (!found)
							img = Pool.getImageFromPool(lastAvPath
									+ picName, group);
					} else
						img = Pool.getImageFromPool(lastAvPath + picName,
								group);
					buildings[i] = new Building(img, block[i]);
				} else if (spritePath[i].toLowerCase().endsWith(".av")) {
					Animate ani = new Animate();
					// For animations the Av is assembled step by step: readFile, set imgPath,
					// loadImageBytes with the substitutions, changeImageColor for each listed
					// picture, then createImageByBytes. The colour changes therefore act on the
					// raw bytes before they become images.
					if (findPicNames != null
							&& (toColor != null || brightness >= 0)) {
						Av av = new Av();
						av.readFile(lastAvPath + spritePath[i]);
						av.imgPath = lastImgPath;
						av.loadImageBytes(path1, path2, group);
						for (int j = 0; j < findPicNames.length; j++) {
							if (findColor != null && toColor != null
									&& j < findColor.length && j < toColor.length)
								av.changeImageColor(findPicNames[j],
										findColor[j], toColor[j]);
						}
						av.createImageByBytes();
						ani.av = av;
					} else {
						ani.readFile(lastAvPath + spritePath[i],
								lastImgPath, path1, path2, group);
					}
					buildings[i] = new Building(ani, block[i]);
				}
			}
		}
		// Temporary data is discarded as in the other variant.
		spritePath = null;
		block = null;
	}

	/**
	 * 获取区域内所有障碍物的坐标
	 * 
	 * @param area
	 *            要扫描的区域，规则如(x,y,width,height...)
	 * @return short[] 障碍坐标组，坐标的规则同area
	 */
	public short[] getAreaBlock(short[] area) {
		// Collects every type-0 obstacle rectangle of the visible scene tiles that overlaps any
		// rectangle of area; sprites are not considered. A block touching two area rectangles is
		// appended once per rectangle, so the result can hold repeats. Returns null when nothing
		// overlaps.
		short[] returnValue = null;
		for (int j = 0; area != null && j < area.length; j += 4) {
			for (int i = 0; spLayer != null && i < spLayer.length; i++) {
				if (spLayer[i] != null && isVisibleBuilding(i)
						&& buildings[spLayer[i][0]] != null) {
					short[] size = buildings[spLayer[i][0]].getSize();
					if (size == null)
						continue;
					short[] blocks = buildings[spLayer[i][0]].getBlock(
							spLayer[i][1], spLayer[i][2], 0);
					if (blocks == null)
						continue;
					for (int k = 0; k < blocks.length; k += 4)
						// 有障碍物
						if (Tools.checkBoxInter(area[j], area[j + 1], area[j + 2],
								area[j + 3], blocks[k], blocks[k + 1],
								blocks[k + 2], blocks[k + 3])) {
							// The result grows by four entries per hit, copying the whole array
							// each time.
							if (returnValue == null)
								returnValue = new short[4];
							else {
								short[] tmp = new short[returnValue.length + 4];
								System.arraycopy(returnValue, 0, tmp, 0,
										returnValue.length);
								returnValue = tmp;
							}
							returnValue[returnValue.length - 4] = blocks[k];
							returnValue[returnValue.length - 3] = blocks[k + 1];
							returnValue[returnValue.length - 2] = blocks[k + 2];
							returnValue[returnValue.length - 1] = blocks[k + 3];
						}
				}
			}
		}
		return returnValue;
	}

	/**
	 * 从文件中读取建筑物数据并创建
	 * 
	 * @param file
	 *            获取地图数据的文件路径
	 * @param avPath
	 *            Av所在的文件夹路径
	 * @param imgPath
	 *            图块所在的文件夹路径
	 */
	public void getBuildingFromDatFile(String file, String avPath, String imgPath) {
		// Loads with no name substitution, no colour change, brightness -1 meaning unchanged, and
		// pool group 0.
		getBuildingFromDatFile(file, avPath, imgPath, null, null, null, null,
				-1, 0);
	}

	/**
	 * 从文件中读取建筑物数据并创建
	 * 
	 * @param file
	 *            获取地图数据的文件路径
	 * @param avPath
	 *            Av所在的文件夹路径
	 * @param imgPath
	 *            图块所在的文件夹路径
	 * @param path1
	 *            要替换的图块名
	 * @param path2
	 *            替换后的图块名
	 * @param findColor
	 *            要转换的颜色序列号
	 * @param toColor
	 *            转换后的颜色值
	 * @param brightness
	 *            亮度设置
	 */
	public void getBuildingFromDatFile(String file, String avPath,
			String imgPath, String[] path1, String[] path2, int[] findColor,
			int[] toColor, int brightness, int group) {
		// Buildings are built only when the file was read without error. On failure the layers are
		// already cleared, but buildings keeps its previous content.
		if (getDataFromDatFile(file, avPath, imgPath))
			createBuildingByData(path1, path2, findColor, toColor, brightness,
					group);
	}

	/**
	 * 从文件中读取建筑物数据并创建
	 * 
	 * @param file
	 *            获取地图数据的文件路径
	 * @param avPath
	 *            Av所在的文件夹路径
	 * @param imgPath
	 *            图块所在的文件夹路径
	 * @param path1
	 *            要替换的图块名
	 * @param path2
	 *            替换后的图块名
	 * @param findPicNames
	 *            要转换的图片名序列
	 * @param findColor
	 *            要转换的颜色序列号
	 * @param toColor
	 *            转换后的颜色值
	 * @param brightness
	 *            亮度设置
	 */
	public void getBuildingFromDatFile(String file, String avPath,
			String imgPath, String[] path1, String[] path2,
			String[] findPicNames, int[][] findColor, int[][] toColor,
			int brightness, int group) {
		// Same rule as the other overload: buildings are created only after a successful read.
		if (getDataFromDatFile(file, avPath, imgPath))
			createBuildingByData(path1, path2, findPicNames, findColor,
					toColor, brightness, group);
	}

	/**
	 * Reads the binary map description, big-endian as DataInputStream reads it: a short count of
	 * building names as UTF strings; a short count of block entries, each a byte length and that
	 * many shorts; three short-counted lists of (building index, x, y) triples for scene, floor
	 * and ceiling; three short-counted lists of event rows, each a short length plus ints; and
	 * three short-counted lists of phase rows, each a short length plus shorts.
	 */
	private boolean getDataFromDatFile(String file, String avPath, String imgPath) {
		// Layer data and switches are reset before reading, so a failed read leaves no layers from
		// the previous map and the switches are rebuilt from the new data.
		lastFile = file;
		lastAvPath = avPath;
		// Appends a slash only when it is missing; a null imgPath stays null.
		lastImgPath = imgPath != null && !imgPath.endsWith("/") ? imgPath + "/"
				: imgPath;
		spritePath = null;
		block = null;
		spLayer = null;
		floorLayer = null;
		ceilLayer = null;
		spLayerSwitch = null;
		floorLayerSwitch = null;
		ceilLayerSwitch = null;
		byte[] fileBytes;
		// With Config.cacheMap set, the bytes come from the pool under Config.cacheMapGroup;
		// otherwise they are read through Tools.getBytesFromFileEx.
		if (Config.cacheMap) {
			fileBytes = Pool.getFileBytesFromPool(file, Config.cacheMapGroup);
		} else
			fileBytes = Tools.getBytesFromFileEx(file);
		if (fileBytes == null)
			return false;
		ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// 读取建筑物路径组
			short spriteAmount = dis.readShort();
			spritePath = new String[spriteAmount];
			for (int i = 0; i < spriteAmount; i++) {
				spritePath[i] = dis.readUTF();
			}
			// 读取建筑物坐标数据组
			short blockAmount = dis.readShort();
			block = new short[blockAmount][];
			for (int i = 0; i < blockAmount; i++) {
				// The length is a signed byte, so an entry holds at most 127 shorts; a zero or
				// negative length leaves block[i] null.
				byte arrLen = dis.readByte();
				if (arrLen > 0) {
					block[i] = new short[arrLen];
					for (int j = 0; j < arrLen; j++)
						block[i][j] = dis.readShort();
				}
			}
			// 读取场景建筑物坐标数据2维组
			short sceneAmount = dis.readShort();
			// A count of zero leaves the layer null, which the other methods treat as an empty
			// layer.
			if (sceneAmount > 0) {
				spLayer = new short[sceneAmount][];
				for (int i = 0; i < sceneAmount; i++) {
					spLayer[i] = new short[3];
					for (int j = 0; j < 3; j++)
						spLayer[i][j] = dis.readShort();
				}
			}
			// 读取地板图层建筑物坐标数据2维组
			short floorAmount = dis.readShort();
			if (floorAmount > 0) {
				floorLayer = new short[floorAmount][];
				for (int i = 0; i < floorAmount; i++) {
					floorLayer[i] = new short[3];
					for (int j = 0; j < 3; j++)
						floorLayer[i][j] = dis.readShort();
				}
			}
			// 读取天空图层建筑物坐标数据2维组
			short ceilAmount = dis.readShort();
			if (ceilAmount > 0) {
				ceilLayer = new short[ceilAmount][];
				for (int i = 0; i < ceilAmount; i++) {
					ceilLayer[i] = new short[3];
					for (int j = 0; j < 3; j++)
						ceilLayer[i][j] = dis.readShort();
				}
			}
			// 读取场景界面精灵前置事件数据2维组
			short scenePreEventLineAmount = dis.readShort();
			// Each row is grown one int at a time with Tools.addToIntArr, starting from a null
			// row.
			if (scenePreEventLineAmount > 0) {
				scenePreEvent = new int[scenePreEventLineAmount][];
				for (int i = 0; i < scenePreEventLineAmount; i++) {
					short eventAmount = dis.readShort();
					for (int j = 0; j < eventAmount; j++)
						scenePreEvent[i] = Tools.addToIntArr(scenePreEvent[i],
								dis.readInt());
				}
			}
			// 读取地板图层精灵前置事件数据2维组
			short floorPreEventLineAmount = dis.readShort();
			if (floorPreEventLineAmount > 0) {
				floorPreEvent = new int[floorPreEventLineAmount][];
				for (int i = 0; i < floorPreEventLineAmount; i++) {
					short eventAmount = dis.readShort();
					for (int j = 0; j < eventAmount; j++)
						floorPreEvent[i] = Tools.addToIntArr(floorPreEvent[i],
								dis.readInt());
				}
			}
			// 读取天空图层精灵前置事件数据2维组
			short ceilPreEventLineAmount = dis.readShort();
			if (ceilPreEventLineAmount > 0) {
				ceilPreEvent = new int[ceilPreEventLineAmount][];
				for (int i = 0; i < ceilPreEventLineAmount; i++) {
					short eventAmount = dis.readShort();
					for (int j = 0; j < eventAmount; j++)
						ceilPreEvent[i] = Tools.addToIntArr(ceilPreEvent[i],
								dis.readInt());
				}
			}
			// 读取场景界面精灵前置阶段阶段数据2维组
			short scenePrePhaseLineAmount = dis.readShort();
			// Phase rows are built the same way, with shorts.
			if (scenePrePhaseLineAmount > 0) {
				scenePrePhase = new short[scenePrePhaseLineAmount][];
				for (int i = 0; i < scenePrePhaseLineAmount; i++) {
					short scenePrePhaseColAmount = dis.readShort();
					for (int j = 0; j < scenePrePhaseColAmount; j++)
						scenePrePhase[i] = Tools.addToShortArr(
								scenePrePhase[i], dis.readShort());
				}
			}
			// 读取地板图层精灵前置阶段阶段数据2维组
			short floorPrePhaseLineAmount = dis.readShort();
			if (floorPrePhaseLineAmount > 0) {
				floorPrePhase = new short[floorPrePhaseLineAmount][];
				for (int i = 0; i < floorPrePhaseLineAmount; i++) {
					short floorPrePhaseColAmount = dis.readShort();
					for (int j = 0; j < floorPrePhaseColAmount; j++)
						floorPrePhase[i] = Tools.addToShortArr(
								floorPrePhase[i], dis.readShort());
				}
			}
			// 读取天空图层精灵前置阶段数据2维组
			short ceilPrePhaseLineAmount = dis.readShort();
			if (ceilPrePhaseLineAmount > 0) {
				ceilPrePhase = new short[ceilPrePhaseLineAmount][];
				for (int i = 0; i < ceilPrePhaseLineAmount; i++) {
					short ceilPrePhaseColAmount = dis.readShort();
					for (int j = 0; j < ceilPrePhaseColAmount; j++)
						ceilPrePhase[i] = Tools.addToShortArr(ceilPrePhase[i],
								dis.readShort());
				}
			}
			return true;
		} catch (Exception ex) {
			// Any exception, such as EOFException from a truncated file or
			// NegativeArraySizeException from a negative count, is printed and reported as false;
			// arrays already filled stay assigned.
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断一个场景层是否可见
	 * 
	 * @param index
	 * @return
	 */
	public boolean isVisibleBuilding(int index) {
		// Builds the switches on first use after a load. With no scene layer loaded, every index
		// counts as visible; otherwise index must lie within spLayer.
		updateViewSwitch();
		return spLayerSwitch != null ? spLayerSwitch[index] : true;
	}

	/**
	 * 获取屏幕内的障碍物
	 * 
	 * @param sceneWidth
	 *            场景宽
	 * @param sceneHeight
	 *            场景高
	 * @param expand
	 *            要扫描的区域扩展范围(即距离屏幕边缘多大的区域内障碍会被返回)
	 * @return short[x:0,y:1,width:2,height:3]组
	 */
	public short[] getScreenBlock(int sceneWidth, int sceneHeight, int expand) {
		// Scan box: the view window widened by expand on each side. The left and top edges stop at
		// 0; on the right and bottom, if the widened edge would pass the scene size, the expansion
		// on that side is dropped rather than clamped. Example: viewX 100, viewWidth 240, expand
		// 32 and sceneWidth 360 give left 68 and right 340 (372 exceeds 360), so w is 272.
		short[] returnValue = null;
		short left = (short) (viewX - expand > 0 ? viewX - expand : 0), top = (short) (viewY
				- expand > 0 ? viewY - expand : 0), right = (short) (viewX
				+ viewWidth + expand > sceneWidth ? viewX + viewWidth : viewX
				+ viewWidth + expand), bottom = (short) (viewY + viewHeight
				+ expand > sceneHeight ? viewY + viewHeight : viewY
				+ viewHeight + expand), w = (short) (right - left), h = (short) (bottom - top);
		// Only visible scene tiles are scanned, with block type 0; each overlapping rectangle is
		// appended once, and null is returned when none overlap.
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			if (spLayer[i] == null || !isVisibleBuilding(i)
					|| buildings[spLayer[i][0]] == null)
				continue;
			short[] size = buildings[spLayer[i][0]].getSize();
			if (size == null)
				continue;
			short[] blocks = buildings[spLayer[i][0]].getBlock(spLayer[i][1],
					spLayer[i][2], 0);
			if (blocks == null)
				continue;
			for (int k = 0; k < blocks.length; k += 4) {
				if (Tools.checkBoxInter(left, top, w, h, blocks[k],
						blocks[k + 1], blocks[k + 2], blocks[k + 3])) {
					if (returnValue == null)
						returnValue = new short[4];
					else {
						short[] tmp = new short[returnValue.length + 4];
						System.arraycopy(returnValue, 0, tmp, 0,
								returnValue.length);
						returnValue = tmp;
					}
					returnValue[returnValue.length - 4] = blocks[k];
					returnValue[returnValue.length - 3] = blocks[k + 1];
					returnValue[returnValue.length - 2] = blocks[k + 2];
					returnValue[returnValue.length - 1] = blocks[k + 3];
				}
			}
		}
		return returnValue;
	}

	/**
	 * The loop has no break, so with duplicate ids the match at the highest index wins; indices
	 * shift whenever sortSprite reorders the array.
	 */
	public MyLayer getSprite(int id) {
		MyLayer returnValue = null;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].id == id)
				returnValue = sprites[i];
		}
		return returnValue;
	}

	/**
	 * Same rule, matching layerType and id together.
	 */
	public MyLayer getSprite(int layerType, int id) {
		MyLayer returnValue = null;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].layerType == layerType && sprites[i].id == id)
				returnValue = sprites[i];
		}
		return returnValue;
	}

	/**
	 * removeSprite leaves a null slot behind in sprites; the sprite is then appended to
	 * flySprites.
	 */
	public void moveToFlyLayer(MyLayer sprite) {
		removeSprite(sprite);
		addFlySprite(sprite);
	}

	/**
	 * The reverse move: the flying slot becomes null and the sprite is appended to the ground
	 * sprites.
	 */
	public void moveToGroundLayer(MyLayer sprite) {
		removeFlySprite(sprite);
		addSprite(sprite);
	}

	/**
	 * Draws with no draw area and with forceDraw set.
	 */
	public void paint(Graphics g, int x, int y) {
		paint(g, x, y, null, true);
	}

	/**
	 * 绘制精灵和建筑物图层
	 * 
	 * 
	 * @param x
	 *            画面要显示到的位置
	 * 
	 * 
	 * @param y
	 */
	public void paint(Graphics g, int x, int y, short[] drawArea,
			boolean forceDraw) {
		// 更新图块开关数组
		updateViewSwitch();
		// 按Y轴坐标从小到大为精灵排序
		sortSprite(sprites);
		// 绘制有效区域内的地板图块组
		g.translate(-viewX + x, -viewY + y);
		// Floor tiles go first, so everything after is drawn over them; floorLayerSwitch is built
		// by the updateViewSwitch call above. A tile's box is its position plus the offsets
		// size[0] and size[1], spanning size[2] by size[3], and only boxes meeting the view are
		// painted.
		boolean allowDraw;
		for (int i = 0; floorLayer != null && i < floorLayer.length; i++) {
			allowDraw = floorLayerSwitch[i];
			if (allowDraw && buildings[floorLayer[i][0]] != null) {
				short[] size = buildings[floorLayer[i][0]].getSize();
				if (size != null && Tools.checkBoxInter(viewX, viewY, viewWidth,
						viewHeight, floorLayer[i][1] + size[0],
						floorLayer[i][2] + size[1], size[2], size[3]))
					// 绘制可视图块
					buildings[floorLayer[i][0]].paint(g, floorLayer[i][1],
							floorLayer[i][2]);
			}
		}
		// drawSpIndex marks the first sorted sprite not yet handled. Sprites are interleaved with
		// scene tiles by y, which assumes spLayer is ordered by ascending y. Example: tile ys 50
		// and 120 with sprite ys 30, 80 and 200 draw as 30, tile 0, 80, tile 1, 200.
		int drawSpIndex = 0;
		// With no scene layer, every visible sprite in view is drawn in sorted order; the loops
		// stop at the first null, which sorting has pushed behind the sprites.
		if (spLayer == null)
			for (int i = 0; sprites != null && i < sprites.length
					&& sprites[i] != null; i++) {
				if (sprites[i].visible) {
					short[] size = sprites[i].getMaxSize();
					if (size != null
							&& Tools.checkBoxInter(viewX, viewY, viewWidth,
									viewHeight, sprites[i].xPosition + size[0],
									sprites[i].yPosition + size[1], size[2],
									size[3])) {
						// 绘制可视精灵
						sprites[i].paint(g);
						drawSpIndex = sprites.length;
					}
				}
			}
		else {
			// Sprites whose y does not exceed the first tile's y are drawn before any tile; the
			// first deeper sprite ends this pass.
			int firstY = spLayer[0][2];
			for (int i = 0; sprites != null && i < sprites.length
					&& sprites[i] != null; i++) {
				if (sprites[i].visible) {
					short[] size = sprites[i].getMaxSize();
					if (size != null) {
						if (sprites[i].yPosition > firstY) {
							break;
						}
						if (Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight, sprites[i].xPosition + size[0],
								sprites[i].yPosition + size[1], size[2],
								size[3])) {
							// 绘制可视精灵
							sprites[i].paint(g);
						}
						// Invisible sprites also advance the index, so later passes skip them.
						drawSpIndex = i + 1;
					}
				} else
					drawSpIndex = i + 1;
			}
		}
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			// For each tile after the first, the pending sprites whose y lies beyond the previous
			// tile's y and not beyond this tile's y are drawn before the tile.
			if (i > 0 && i < spLayer.length) {
				for (int j = drawSpIndex; sprites != null && j < sprites.length
						&& sprites[j] != null; j++) {
					if (sprites[j].visible) {
						short[] size = sprites[j].getMaxSize();
						if (size != null
								&& sprites[j].yPosition > spLayer[i - 1][2]) {
							if (sprites[j].yPosition > spLayer[i][2]) {
								break;
							}
							if (Tools.checkBoxInter(viewX, viewY, viewWidth,
									viewHeight, sprites[j].xPosition + size[0],
									sprites[j].yPosition + size[1], size[2],
									size[3])) {
								// 绘制可视精灵
								sprites[j].paint(g);
							}
							drawSpIndex = j + 1;
						}
					} else
						drawSpIndex = j + 1;
				}
			}
			// 有效区的图块才绘制
			if (isVisibleBuilding(i) && buildings[spLayer[i][0]] != null) {
				short[] size = buildings[spLayer[i][0]].getSize();
				if (size != null
						&& Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight, spLayer[i][1] + size[0],
								spLayer[i][2] + size[1], size[2], size[3]))
					// 绘制可视图块
					buildings[spLayer[i][0]].paint(g, spLayer[i][1],
							spLayer[i][2]);
			}
		}
		if (spLayer != null) {
			// Remaining sprites lower than the last tile are drawn after all tiles.
			int lastY = spLayer[spLayer.length - 1][2];
			for (int i = drawSpIndex; sprites != null && i < sprites.length
					&& sprites[i] != null; i++) {
				if (sprites[i].visible) {
					short[] size = sprites[i].getMaxSize();
					if (size != null && sprites[i].yPosition > lastY) {
						if (Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight, sprites[i].xPosition + size[0],
								sprites[i].yPosition + size[1], size[2],
								size[3])) {
							// 绘制可视精灵
							sprites[i].paint(g);
						}
					}
				}
			}
		}
		// Undoes the earlier translation, since Graphics.translate accumulates and the caller's
		// origin must be restored.
		g.translate(viewX - x, viewY - y);
	}

	/**
	 * 绘制障碍图层，用于测试
	 * 
	 * @param g
	 */
	public void paintBlock(Graphics g) {
		// Obstacle shapes are drawn in whatever translation the caller has set: scene tiles within
		// the view, then every visible ground and flying sprite without a view check.
		for (int i = 0; spLayer != null && i < spLayer.length; i++)
			// 有效区的图块才绘制
			if (spLayer[i] != null && isVisibleBuilding(i)
					&& buildings[spLayer[i][0]] != null) {
				short[] size = buildings[spLayer[i][0]].getSize();
				if (size != null
						&& Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight, spLayer[i][1] + size[0],
								spLayer[i][2] + size[1], size[2], size[3]))
					buildings[spLayer[i][0]].paintBlock(g, spLayer[i][1],
							spLayer[i][2]);
			}

		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null || !sprites[i].visible)
				continue;
			sprites[i].paintBlock(g);
		}

		for (int i = 0; flySprites != null && i < flySprites.length; i++) {
			if (flySprites[i] == null || !flySprites[i].visible)
				continue;
			flySprites[i].paintBlock(g);
		}
	}

	/**
	 * 绘制飞行层
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public void paintFlyLayer(Graphics g, int x, int y) {
		// 按y轴排序
		sortSprite(flySprites);
		// 绘制飞行层的精灵
		g.translate(-viewX + x, -viewY + y);
		// Flying sprites are sorted by y, then drawn if they are visible and inside the view; the
		// loop stops at the first null slot.
		for (int i = 0; flySprites != null && i < flySprites.length
				&& flySprites[i] != null; i++) {
			if (flySprites[i].visible) {
				short[] size = flySprites[i].getMaxSize();
				if (size != null
						&& Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight,
								flySprites[i].xPosition + size[0],
								flySprites[i].yPosition + size[1], size[2],
								size[3])) {
					// 绘制可视精灵
					flySprites[i].paint(g);
				}
			}
		}
		g.translate(viewX - x, viewY - y);
	}

	/**
	 * 画天空层
	 */
	public void paintFrontLayer(Graphics g, int x, int y) {
		// Draws the ceiling tiles. ceilLayerSwitch must already exist, which an earlier paint or
		// isVisibleBuilding call after the load ensures when a ceiling layer is present.
		g.translate(-viewX + x, -viewY + y);
		boolean allowDraw;
		for (int i = 0; ceilLayer != null && i < ceilLayer.length; i++) {
			allowDraw = ceilLayerSwitch[i];
			if (allowDraw && buildings[ceilLayer[i][0]] != null) {
				short[] size = buildings[ceilLayer[i][0]].getSize();
				if (size != null
						&& Tools.checkBoxInter(viewX, viewY, viewWidth,
								viewHeight, ceilLayer[i][1] + size[0],
								ceilLayer[i][2] + size[1], size[2], size[3]))
					// 绘制可视图块
					buildings[ceilLayer[i][0]].paint(g, ceilLayer[i][1],
							ceilLayer[i][2]);
			}
		}

		g.translate(viewX - x, viewY - y);
	}

	/**
	 * Steps the animation of every built building, whether or not it is on screen or switched off.
	 */
	public void playAnimate() {
		// 循环播放动画
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			if (buildings[i] == null)
				continue;
			buildings[i].playAnimate();
		}
	}

	/**
	 * Repeats the last load without the substitution or colour arguments of the original call, so
	 * those are not reapplied; the switches are rebuilt from the current events and phase.
	 */
	public void reloadBuildings() {
		if (lastFile != null)
			getBuildingFromDatFile(lastFile, lastAvPath, lastImgPath);
	}

	/**
	 * Counterpart of clearSpritesImg: type 1 sprites reload their Av images; type 0 ground sprites
	 * fetch roleImg with Pool.getImageFromPool, while type 0 flying sprites use
	 * Pool.getImageByBytesFromPool.
	 */
	public void reloadSpritesImg() {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].type == 1) {
				if (sprites[i].ani != null && sprites[i].ani.av != null)
					sprites[i].ani.av.loadImages();
			} else if (sprites[i].type == 0 && sprites[i].imgPath != null)
				sprites[i].roleImg = Pool.getImageFromPool(sprites[i].imgPath);
		}
		for (int i = 0; flySprites != null && i < flySprites.length; i++) {
			if (flySprites[i] == null)
				continue;
			if (flySprites[i].type == 1) {
				if (flySprites[i].ani != null && flySprites[i].ani.av != null)
					flySprites[i].ani.av.loadImages();
			} else if (flySprites[i].type == 0)
				flySprites[i].roleImg = Pool
						.getImageByBytesFromPool(flySprites[i].imgPath);
		}
	}

	/**
	 * 移除飞行层的精灵
	 * 
	 * @param sprite
	 */
	public void removeFlySprite(MyLayer sprite) {
		// Clears only the first slot holding this reference; the array keeps its length until
		// clearDeleted trims trailing nulls.
		int index = -1;
		for (int i = 0; flySprites != null && i < flySprites.length; i++) {
			if (flySprites[i] == sprite) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			flySprites[index] = null;
		}
	}

	/**
	 * Clears every sprite with this id, unlike the other overloads, which stop at the first match.
	 */
	public void removeSprite(int id) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites == null || sprites[i] == null)
				continue;
			if (sprites[i].id == id) {
				int index = i;
				sprites[index] = null;
			}
		}
	}

	/**
	 * Clears only the first sprite matching both layerType and id.
	 */
	public void removeSprite(int layerType, int id) {
		int index = -1;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].layerType == layerType && sprites[i].id == id) {
				index = i;
				break;
			}
		}
		if (index >= 0)
			sprites[index] = null;
	}

	/**
	 * Matches by reference and clears the first slot only, leaving a null hole.
	 */
	public void removeSprite(MyLayer sprite) {
		int index = -1;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == sprite) {
				index = i;
				break;
			}
		}
		if (index >= 0)
			sprites[index] = null;
	}

	/**
	 * Takes effect only when the switches are next built, that is after the next load; switches
	 * already built are not recomputed.
	 */
	public void setCurrentPhase(int phase) {
		this.phase = phase;
	}

	// 设置已完成的事件
	public void setFinishedEvent(int[] finishedEvents) {
		// The array is kept as passed and read when the switches are built, with the same timing
		// as setCurrentPhase.
		finishedEvent = finishedEvents;
	}

	// 设置组队角色
	public void setTeamRoles(MyLayer[] teamRoles) {
		this.teamRoles = teamRoles;
	}

	/**
	 * 设置显示窗口的坐标和长宽
	 * 
	 * @param windowX
	 * @param windowY
	 * @param windowW
	 * @param windowH
	 */
	public void setViewWindow(int windowX, int windowY, int windowW, int windowH) {
		// Values are narrowed to short, so anything outside -32768 to 32767 wraps.
		viewX = (short) windowX;
		viewY = (short) windowY;
		viewWidth = (short) windowW;
		viewHeight = (short) windowH;
	}

	// 按Y轴坐标从小到大为精灵排序
	public void sortSprite() {
		// Sorts both sprite arrays in ascending y.
		sortSprite(sprites);
		sortSprite(flySprites);
	}

	// 按Y轴坐标从小到大为精灵排序
	public void sortSprite(MyLayer[] theSprites) {
		// Ascending order, the one the paint methods rely on.
		sortSprite(theSprites, 0);
	}

	/**
	 * 按Y轴坐标从小到大为精灵排序
	 * 
	 * @param theSprites
	 *            要排序的精灵组
	 * @param orderType
	 *            排序方式 0-正序 1-倒序
	 */
	public void sortSprite(MyLayer[] theSprites, int orderType) {
		// Shell sort with gaps n/2, n/4 and so on down to 1, each pass a gapped insertion sort;
		// for 5 sprites the gaps are 2 then 1. A null slot sorts as y 32767, so ascending order
		// moves nulls behind the sprites and descending order moves them to the front. Sprites
		// with equal y may swap, since shell sort is not stable.
		if (theSprites != null) {
			int i, n = theSprites.length, dataLength = n / 2, y1, y2;
			while (dataLength != 0) {
				for (i = dataLength; i < n; i++) {
					MyLayer temp = null;
					// temp stays null for a null slot, and that null is what gets written back at
					// the insertion point.
					if (theSprites[i]==null){
						y1=32767;
					}
					else{
					temp = theSprites[i];
					y1 = temp.yPosition;
					}
					int pointer = i - dataLength;
					if (theSprites[pointer]==null){
						y2=32767;
					}else{
						y2 = theSprites[pointer].yPosition;
					}
					// orderType 0 shifts larger y values right for ascending order; any other
					// value shifts smaller ones right for descending order.
					if (orderType == 0)
						while (y1 < y2 && pointer >= 0 && pointer < n) {
							theSprites[pointer + dataLength] = theSprites[pointer];
							pointer -= dataLength;
							// Stops once the pointer leaves the array, so the element lands at the
							// front of its gap chain.
							if (pointer < 0 || pointer >= n)
								break;
							if (theSprites[pointer]==null){
								y2=32767;
							}else{
								y2 = theSprites[pointer].yPosition;
							}
						}
					else
						while (y1 > y2 && pointer >= 0 && pointer < n) {
							theSprites[pointer + dataLength] = theSprites[pointer];
							pointer -= dataLength;
							if (pointer < 0 || pointer >= n)
								break;
							if (theSprites[pointer]==null)
								y2 = 32767;
							else
								y2 = theSprites[pointer].yPosition;
						}
					// Places the held element in the gap left by the shifts.
					theSprites[pointer + dataLength] = temp;
				}
				dataLength = dataLength / 2; // 整除
			}
		}
	}

	/**
	 * 判断指定的精灵是否在屏幕内出现
	 * 
	 * @param layerType
	 *            精灵的layerType
	 * @param spriteId
	 *            精灵的ID
	 * @return false=不在屏幕内,true=在屏幕内
	 */
	public boolean SpriteInScreen(int layerType, int spriteId) {
		// Checks ground sprites only; returns true if any sprite matching layerType and id has its
		// size box, offset by its position, overlapping the view window.
		boolean returnValue = false;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == null)
				continue;
			if (sprites[i].layerType == layerType && sprites[i].id == spriteId) {
				if (sprites[i].getMaxSize() != null
						&& Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
						sprites[i].getMaxSize()[0] + sprites[i].xPosition,
						sprites[i].getMaxSize()[1] + sprites[i].yPosition,
						sprites[i].getMaxSize()[2], sprites[i].getMaxSize()[3]))
					returnValue = true;
			}
		}
		return returnValue;
	}

	// 更新图块开关数组
	private void updateViewSwitch() {
		// Each layer's switches are built once per load: all tiles start on, then a tile goes off
		// if its event row names any event missing from finishedEvent, or if its phase rows
		// exclude the current phase. The source rows are then discarded, so later setFinishedEvent
		// or setCurrentPhase calls change nothing until the next load.
		if (spLayerSwitch == null && spLayer != null) {
			spLayerSwitch = new boolean[spLayer.length];
			for (int i = 0; i < spLayerSwitch.length; i++)
				spLayerSwitch[i] = true;
			for (int i = 0; scenePreEvent != null && i < scenePreEvent.length; i++) {
				// 判断前置事件是否完成
				for (int j = 1; j < scenePreEvent[i].length; j++)
					// 有1个事件不满足则不显示此图块
					if (!Tools.intArrContain(finishedEvent, scenePreEvent[i][j])) {
						spLayerSwitch[scenePreEvent[i][0]] = false;
						break;
					}
			}
			// A scene phase row keeps the tile when any listed phase equals the current one.
			// Example: row {4, 2, 5} leaves tile 4 visible with phase 5 and hides it with phase 3;
			// a row holding only the index hides the tile.
			for (int i = 0; scenePrePhase != null && i < scenePrePhase.length; i++) {
				// 判断是否满足阶段需求
				boolean found = false;
				for (int j = 1; j < scenePrePhase[i].length; j++) {
					if (scenePrePhase[i][j] == phase) {
						found = true;
						break;
					}
				}
				if (!found)
					spLayerSwitch[scenePrePhase[i][0]] = false;
			}
			// 清除使用过的数据
			scenePreEvent = null;
			scenePrePhase = null;
		}
		if (floorLayerSwitch == null && floorLayer != null) {
			floorLayerSwitch = new boolean[floorLayer.length];
			for (int i = 0; i < floorLayerSwitch.length; i++)
				floorLayerSwitch[i] = true;
			// Floor events use the same all-must-be-finished rule as the scene layer.
			for (int i = 0; floorPreEvent != null && i < floorPreEvent.length; i++) {
				// 判断前置事件是否完成
				for (int j = 1; j < floorPreEvent[i].length; j++)
					// 有1个事件不满足则不显示此图块
					if (!Tools.intArrContain(finishedEvent, floorPreEvent[i][j])) {
						floorLayerSwitch[floorPreEvent[i][0]] = false;
						break;
					}
			}
			// Floor phase rows compare only element 1, so row {4, 2, 5} with phase 5 hides floor
			// tile 4.
			for (int i = 0; floorPrePhase != null && i < floorPrePhase.length; i++) {
				// 判断是否满足阶段需求
				if (floorPrePhase[i][1] != phase) {
					floorLayerSwitch[floorPrePhase[i][0]] = false;
				}
			}
			// 清除使用过的数据
			floorPreEvent = null;
			floorPrePhase = null;
		}
		if (ceilLayerSwitch == null && ceilLayer != null) {
			ceilLayerSwitch = new boolean[ceilLayer.length];
			for (int i = 0; i < ceilLayerSwitch.length; i++)
				ceilLayerSwitch[i] = true;
			for (int i = 0; ceilPreEvent != null && i < ceilPreEvent.length; i++) {
				// 判断前置事件是否完成
				for (int j = 1; j < ceilPreEvent[i].length; j++)
					// 有1个事件不满足则不显示此图块
					if (!Tools.intArrContain(finishedEvent, ceilPreEvent[i][j])) {
						ceilLayerSwitch[ceilPreEvent[i][0]] = false;
						break;
					}
			}
			// Ceiling phase rows follow the floor rule, comparing only element 1.
			for (int i = 0; ceilPrePhase != null && i < ceilPrePhase.length; i++) {
				// 判断是否满足阶段需求
				if (ceilPrePhase[i][1] != phase) {
					ceilLayerSwitch[ceilPrePhase[i][0]] = false;
				}
			}
			// 清除使用过的数据
			ceilPreEvent = null;
			ceilPrePhase = null;
		}
	}
}
