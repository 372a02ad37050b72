/*
 * Parses one animation file into parallel arrays: source picture names, clip regions ("resources")
 * of those pictures with a transform each, frames made of tiles that place a resource at an
 * offset, per-frame collision blocks, and actions that list frame indices in play order. readFile
 * fills these arrays. loadImages supplies the pictures, or loadImageBytes does so with optional
 * recolouring followed by createImageByBytes; both paths end in cutImage, which pre-cuts regions
 * according to Config.cutAvImg. paint and getRectBox map an action and step to a frame index
 * through films, then draw that frame's tiles or return its boxes around an anchor point.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Av {

	/**
	 * Transform codes in the MIDP Sprite numbering. In this class, XOR with 1 toggles a vertical
	 * flip and XOR with 2 toggles a horizontal flip of a region's stored transform.
	 */
	private static final byte TRANS_MIRROR_ROT180 = 1;
	private static final byte TRANS_MIRROR = 2;
	/**
	 * Indexed by picture number; resPicIndex values point into this array and into picImage.
	 */
	private String[] picFileName; // 角色拥有的所有图片

	/**
	 * Encoded file bytes per picture. loadImageBytes fills them, the colour methods edit them, and
	 * createImageByBytes sets the field to null.
	 */
	private byte[][] imageBytes; // 图片字节数组
	private Image[] picImage; // 图片数组

	/**
	 * The res* arrays are parallel and have one entry per resource; entry i is one clip rectangle
	 * of picture resPicIndex[i] plus its transform code.
	 */
	private short[] resPicIndex;// 资源所用到的图片索引
	private short[] resX;// 资源切割范围
	private short[] resY;// 资源切割范围
	private short[] resWidth;// 资源切割范围
	private short[] resHeight;// 资源切割范围
	private byte[] resTrans;// 资源旋转反转类型

	/**
	 * Indexed [frame][tile]; a tile draws resource frameTileResIndex at offset (frameTileX,
	 * frameTileY) from the anchor. A frame with no tiles keeps a null row.
	 */
	private short[][] frameTileX; // 帧小块x坐标
	private short[][] frameTileY; // 帧小块y坐标
	private short[][] frameTileResIndex; // 帧小块对应的资源索引

	/**
	 * Indexed [frame][block], using the same frame numbering as the tile arrays, so one films
	 * entry indexes both.
	 */
	short[][] blockX; // 帧碰撞块x坐标
	short[][] blockY; // 帧碰撞块y坐标
	short[][] blockWidth; // 帧碰撞块宽度
	short[][] blockHeight;// 帧碰撞块高度
	byte[][] blockType;// 帧碰撞块类型
	public String imgPath; // 图片所在资源路径

	/**
	 * Indexed [action][step]; each value is a frame index into the frame and block arrays.
	 */
	private short[][] films; // 动作帧

	/**
	 * Cache for getMaxSize, filled on its first call.
	 */
	private short[] size; // 由于多个AV文件叠加组成的角色，可能会有不对称的情况,特提供这个方法获取最大边界

	/**
	 * Set by loadImages and baked into cut regions by cutImage.
	 */
	private boolean useHMirror; // 是否使用资源图片水平镜像资源
	private boolean useVMirror; // 是否使用资源垂直镜像资源
	/**
	 * Reset to 0 by loadImages; set to Config.cutAvImg whenever cutImage or replaceImages cuts
	 * regions.
	 */
	byte cutImgState; // 缓存图片状态,0表示原始全图片,1表示全部切割图片，2表示最低使用切割图片
	/**
	 * Indexed by resource. In mode 1 only entries with a nonzero combined transform are filled; in
	 * mode 2 every resource whose picture loaded gets an entry.
	 */
	private Image[] resImage; // 切割的资源图片

	/**
	 * In mode 0, paint draws from picImage for 0, imgInWater for 1 and imgInMirror for 2, and
	 * draws nothing for any other value.
	 */
	public byte useWhichImg; // 来确定使用哪个图片实现
	/**
	 * Alpha-scaled copies of picImage, built by createAlphaPics.
	 */
	public Image[] imgInWater;
	/**
	 * Name of the picture of the tile being painted, kept so paint's error log can report it.
	 */
	String picName;
	public Image[] imgInMirror;

	/**
	 * getData rejects any file whose version byte differs from this value.
	 */
	private byte avVersion = 1; // Av文件版本

	/**
	 * Set by readFile; paint prints it in its error log.
	 */
	public String filepath;
	private boolean showDataRange;

	/**
	 * Replaces every picture's bytes with a gray version. It must run after loadImageBytes and
	 * before createImageByBytes, which clears imageBytes.
	 */
	public void changeAllImageToGrayColor() {
		for (int i = 0; i < picFileName.length; i++) {
			imageBytes[i] = ColorTools.toGray(imageBytes[i], null);
		}
	}


	/**
	 * Recolours, by palette substitution on its encoded bytes, the first picture whose name equals
	 * fileName. The same ordering rule as the gray conversion applies, and a name with no match
	 * changes nothing.
	 */
	public void changeImageColor(String fileName, int[] findColor, int[] toColor) {
		for (int i = 0; i < picFileName.length; i++) {
			if (picFileName[i].equals(fileName)) {
				imageBytes[i] = ColorTools.changePalette(imageBytes[i], findColor, toColor);
				break;
			}
		}
	}

	/**
	 * Drops both the full pictures and the cut regions, so paint draws nothing until images are
	 * loaded again.
	 */
	public void clearImages() {
		picImage = null;
		resImage = null;
	}

	/**
	 * Builds alpha-scaled copies of every full picture for paint's useWhichImg modes. It acts only
	 * when pictures are kept uncut (mode 0) and already loaded. whichImg 1 fills imgInWater, 2
	 * fills imgInMirror, and any other value does nothing.
	 */
	public void createAlphaPics(int percent, int whichImg) {
		if (Config.cutAvImg == 0 && picImage != null) {
			if (whichImg == 1) {
				imgInWater = new Image[picImage.length];
				for (int i = 0; i < picImage.length; i++) {
					int[] rgbData = new int[picImage[i].getWidth() * picImage[i].getHeight()];
					picImage[i].getRGB(rgbData, 0, picImage[i].getWidth(), 0, 0, picImage[i].getWidth(), picImage[i].getHeight());
					for (int j = 0; j < rgbData.length; j++) {
						// Unpacks alpha as 0 to 255 and scales it by percent, then packs it back
						// with the unchanged RGB; for example, alpha 200 at percent 50 becomes
						// 100.
						int a = ((rgbData[j] & 0xff000000) >> 24) & 0xff;
						int color = rgbData[j] & 0x00ffffff;
						a = a * percent / 100;
						rgbData[j] = (a << 24) + color;
					}
					imgInWater[i] = Image.createRGBImage(rgbData, picImage[i].getWidth(), picImage[i].getHeight(), true);
				}
				return;
			} else if (whichImg == 2) {
				imgInMirror = new Image[picImage.length];
				for (int i = 0; i < picImage.length; i++) {
					int[] rgbData = new int[picImage[i].getWidth() * picImage[i].getHeight()];
					picImage[i].getRGB(rgbData, 0, picImage[i].getWidth(), 0, 0, picImage[i].getWidth(), picImage[i].getHeight());
					for (int j = 0; j < rgbData.length; j++) {
						int a = ((rgbData[j] & 0xff000000) >> 24) & 0xff;
						int color = rgbData[j] & 0x00ffffff;
						a = a * percent / 100;
						rgbData[j] = (a << 24) + color;
					}
					imgInMirror[i] = Image.createRGBImage(rgbData, picImage[i].getWidth(), picImage[i].getHeight(), true);
				}
				return;
			}
		}
	}

	/**
	 * Decodes the bytes gathered by loadImageBytes into pictures, leaving null for any picture
	 * whose bytes were missing. It then frees the bytes and cuts regions as the config asks.
	 */
	public void createImageByBytes() {
		picImage = new Image[picFileName.length];
		for (int i = 0; i < picImage.length; i++) {
			if (imageBytes[i] != null) {
				picImage[i] = Image.createImage(imageBytes[i], 0, imageBytes[i].length);
			}
		}
		imageBytes = null;
		cutImage();
	}

	/**
	 * Mode 0 keeps only full pictures, mode 1 pre-cuts only the regions that need a transform, and
	 * mode 2 pre-cuts every region and then drops the full pictures. Resources whose picture
	 * failed to load are skipped and stay null.
	 */
	private void cutImage() {
		if (Config.cutAvImg > 0) {
			cutImgState = Config.cutAvImg;
			resImage = new Image[resX.length];
			for (int i = 0; i < resX.length; i++) {
				if (picImage[resPicIndex[i]] == null) {
					continue;
				}
				// Expresses load-time mirroring as a transform code: horizontal adds 2 and
				// vertical adds 1, so both together give 3.
				int trans = 0;
				if (useHMirror) {
					trans += 2;
				}
				if (useVMirror) {
					trans++;
				}
				// In mode 1 a region is cut only if its stored transform XOR the mirroring is
				// nonzero. For example, stored 2 with horizontal mirroring gives 0, so the region
				// is not cut and paint draws it straight from the full picture.
				if (Config.cutAvImg == 1) {
					// 只切割需要旋转的资源，计算旋转角度
					if ((resTrans[i] ^ trans) > 0) {
						resImage[i] = Image.createImage(picImage[resPicIndex[i]], resX[i], resY[i], resWidth[i], resHeight[i],
								resTrans[i] ^ trans);
					}
				} else if (Config.cutAvImg == 2) {
					resImage[i] = Image.createImage(picImage[resPicIndex[i]], resX[i], resY[i], resWidth[i], resHeight[i], resTrans[i]
							^ trans);
				}
			}
			// In mode 2, paint reads only resImage, so the full pictures can be released.
			if (Config.cutAvImg == 2) {
				picImage = null;
			}
		}
	}

	/**
	 * Number of actions; 0 before a successful parse.
	 */
	public int getActLength() {
		return films != null ? films.length : 0;
	}

	/**
	 * Parses the binary format from memory and returns true only if the version matches and no
	 * read fails. Each section starts with a short count, and its layout-flag bytes follow only
	 * when the count is positive. A flag of 1 means the field is stored as a short; any other
	 * value means a single byte.
	 */
	private boolean getData(byte[] dataBytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// The first two bytes are read and ignored.
			byte[] head = new byte[2];
			dis.read(head);
			// 版本信息
			byte ver = dis.readByte();
			// A wrong version returns before any field is assigned, so data from an earlier parse
			// stays in place.
			if (ver != avVersion) {
				return false;
			}
			short picCount;
			// 图片解析
			picCount = dis.readShort();
			// With a count of 0, picFileName keeps its previous value.
			if (picCount > 0) {
				picFileName = new String[picCount];
				for (int i = 0; i < picCount; i++) {
					picFileName[i] = dis.readUTF();
				}
			}
			// 图片切割信息
			short resCount = dis.readShort();
			if (resCount > 0) {
				resPicIndex = new short[resCount];
				resX = new short[resCount];
				resY = new short[resCount];
				resWidth = new short[resCount];
				resHeight = new short[resCount];
				resTrans = new byte[resCount];
				// x,y,width,height几个类型的资源 0=byte|1=short
				byte[] resRange = new byte[4];
				// One flag each for x, y, width and height.
				dis.read(resRange);

				for (int i = 0; i < resCount; i++) {
					// Picture indices take one unsigned byte when there are at most 255 pictures
					// and a short otherwise; with 300 pictures, for example, every index is two
					// bytes.
					if (picCount > 0xff) {
						resPicIndex[i] = dis.readShort();
					} else {
						resPicIndex[i] = (short) (dis.readByte() & 0xff);
					}

					if (resRange[0] == 1) {
						resX[i] = dis.readShort();
					} else {
						// Single-byte region values are masked to be unsigned, giving 0 to 255.
						resX[i] = (short) (dis.readByte() & 0xff);
					}

					if (resRange[1] == 1) {
						resY[i] = dis.readShort();
					} else {
						resY[i] = (short) (dis.readByte() & 0xff);
					}

					if (resRange[2] == 1) {
						resWidth[i] = dis.readShort();
					} else {
						resWidth[i] = (short) (dis.readByte() & 0xff);
					}

					if (resRange[3] == 1) {
						resHeight[i] = dis.readShort();
					} else {
						resHeight[i] = (short) (dis.readByte() & 0xff);
					}

					resTrans[i] = dis.readByte();
				}
			}
			// AV里帧解析
			short frameCount = dis.readShort();
			if (frameCount > 0) {
				// x,y,resIndex,一个类型的资源 0=byte|1=short
				byte[] range = new byte[3];
				// Flags for tile x, tile y and resource index.
				dis.read(range);

				frameTileX = new short[frameCount][];
				frameTileY = new short[frameCount][];
				frameTileResIndex = new short[frameCount][];
				for (int i = 0; i < frameCount; i++) {
					// 小块数目
					short tileCount = dis.readShort();
					if (tileCount > 0) {
						frameTileX[i] = new short[tileCount];
						frameTileY[i] = new short[tileCount];
						frameTileResIndex[i] = new short[tileCount];
						for (int j = 0; j < tileCount; j++) {
							if (range[0] == 1) {
								frameTileX[i][j] = dis.readShort();
							} else {
								// Tile offsets read as single bytes are signed (-128 to 127), so
								// tiles can sit left of or above the anchor; the resource-index
								// byte is unsigned.
								frameTileX[i][j] = dis.readByte();
							}

							if (range[1] == 1) {
								frameTileY[i][j] = dis.readShort();
							} else {
								frameTileY[i][j] = dis.readByte();
							}

							if (range[2] == 1) {
								frameTileResIndex[i][j] = dis.readShort();
							} else {
								frameTileResIndex[i][j] = (short) (dis.readByte() & 0xff);
							}
						}
					}
				}
			}

			// AV里动作帧碰撞块解析
			short blockCount = dis.readShort();
			// One block list per frame, in frame order.
			if (blockCount > 0) {
				blockX = new short[blockCount][];
				blockY = new short[blockCount][];
				blockWidth = new short[blockCount][];
				blockHeight = new short[blockCount][];
				blockType = new byte[blockCount][];
				// x,y,width,height几个类型的数据 0=byte|1=short
				byte[] range = new byte[4];
				dis.read(range);

				for (int i = 0; i < blockX.length; i++) {
					short count = dis.readShort();
					if (count > 0) {
						blockX[i] = new short[count];
						blockY[i] = new short[count];
						blockWidth[i] = new short[count];
						blockHeight[i] = new short[count];
						blockType[i] = new byte[count];
						for (int j = 0; j < count; j++) {
							if (range[0] == 1) {
								blockX[i][j] = dis.readShort();
							} else {
								// Block x and y bytes are signed like tile offsets, while width
								// and height bytes are unsigned.
								blockX[i][j] = dis.readByte();
							}
							if (range[1] == 1) {
								blockY[i][j] = dis.readShort();
							} else {
								blockY[i][j] = dis.readByte();
							}
							if (range[2] == 1) {
								blockWidth[i][j] = dis.readShort();
							} else {
								blockWidth[i][j] = (short) (dis.readByte() & 0xff);
							}
							if (range[3] == 1) {
								blockHeight[i][j] = dis.readShort();
							} else {
								blockHeight[i][j] = (short) (dis.readByte() & 0xff);
							}
							blockType[i][j] = dis.readByte();
						}
					}
				}
			}

			// AV里动作项目解析
			short filmCount = dis.readShort();
			// A single flag byte covers every frame index in every action.
			if (filmCount > 0) {
				films = new short[filmCount][];
				byte range1 = dis.readByte();
				for (int i = 0; i < filmCount; i++) {
					short count = dis.readShort();
					if (count > 0) {
						films[i] = new short[count];
						for (int j = 0; j < count; j++) {
							if (range1 == 1) {
								films[i][j] = dis.readShort();
							} else {
								films[i][j] = (short) (dis.readByte() & 0xff);
							}
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Step count of an action; 0 when the action index is too large or the action has no steps.
	 */
	public int getFrameLength(int actId) {
		return films != null && actId < films.length ? films[actId] != null ? films[actId].length : 0 : 0;
	}

	// 由于多个AV文件叠加组成的角色，可能会有不对称的情况,特提供这个方法获取最大边界
	public short[] getMaxSize() {
		// All bounds start at 0, so the box always contains the anchor. Example: tiles at x -10
		// (width 30) and x 5 (width 40) give minX -10 and maxX 45, so the stored width is 55. The
		// result is {minX, minY, width, height}. The res* arrays must exist whenever any tile
		// exists.
		if (size == null) {
			short minX = 0;
			short minY = 0;
			short maxX = 0;
			short maxY = 0;
			for (int i = 0; frameTileX != null && i < frameTileX.length; i++) {
				for (int j = 0; frameTileX[i] != null && j < frameTileX[i].length; j++) {
					if (minX > frameTileX[i][j]) {
						minX = frameTileX[i][j];
					}
					if (maxX < frameTileX[i][j] + resWidth[frameTileResIndex[i][j]]) {
						maxX = (short) (frameTileX[i][j] + resWidth[frameTileResIndex[i][j]]);
					}
				}
				for (int j = 0; frameTileY[i] != null && j < frameTileY[i].length; j++) {
					if (minY > frameTileY[i][j]) {
						minY = frameTileY[i][j];
					}
					if (maxY < frameTileY[i][j] + resHeight[frameTileResIndex[i][j]]) {
						maxY = (short) (frameTileY[i][j] + resHeight[frameTileResIndex[i][j]]);
					}
				}
			}
			size = new short[] { minX, minY, (short) (maxX - minX), (short) (maxY - minY) };
		}
		return size;
	}

	/**
	 * Returns the internal array itself.
	 */
	public String[] getPicFileNameArr() {
		return picFileName;
	}

	// 获取帧碰撞块(可能有多个碰撞块)(坐标都是相对于控件)
	public short[] getRectBox(int frameIndex, int x, int y, int type, boolean hMirror) {
		// Takes a frame index directly and skips the films lookup. Returns a flat array of four
		// shorts (x, y, width, height) per block whose type matches, or null when the frame has no
		// blocks or none match; type 0 matches every block.
		short[] returnRect = null;
		if (blockX != null && frameIndex < blockX.length && blockX[frameIndex] != null) {
			for (int i = 0; i < blockX[frameIndex].length; i++) {
				boolean addBlock = false; // 添加到帧中的判断
				// type==0表明直接拿出要求帧的碰撞块，不做区分碰撞块类型
				if (type == 0) {
					addBlock = true;
				} else if (type == blockType[frameIndex][i]) {
					addBlock = true;
				}
				if (addBlock) {
					if (returnRect == null) {
						returnRect = new short[4];
					} else {
						// Grows the array by one rectangle per match, copying the earlier
						// rectangles across.
						short[] tmp = new short[returnRect.length + 4];
						System.arraycopy(returnRect, 0, tmp, 0, returnRect.length);
						returnRect = tmp;
					}
					if (hMirror) {
						// Mirroring reflects the block about the anchor. With x 100, block x 5 and
						// width 10, the box covers 105 to 115 normally and 85 to 95 when mirrored.
						returnRect[returnRect.length - 4] = (short) (-(blockX[frameIndex][i] + blockWidth[frameIndex][i]) + x);

					} else {
						returnRect[returnRect.length - 4] = (short) (blockX[frameIndex][i] + x);
					}

					// Only x is mirrored; y is always the anchor plus the block's y.
					returnRect[returnRect.length - 3] = (short) (blockY[frameIndex][i] + y);
					returnRect[returnRect.length - 2] = blockWidth[frameIndex][i];
					short h = blockHeight[frameIndex][i];
					returnRect[returnRect.length - 1] = h;

				}

			}
		}
		return returnRect;
	}

	/**
	 * Non-mirrored form of the action-based lookup.
	 */
	public short[] getRectBox(int actID, int frame, int x, int y, int type) {
		return getRectBox(actID, frame, x, y, type, false);
	}

	// 获取帧碰撞块(可能有多个碰撞块)(坐标都是相对于控件)
	// actID表示动作id,frame表示动作帧id,x,y表示锚点
	// type表示要求的帧碰撞块类型,hMirror表示是否水平旋转
	public short[] getRectBox(int actID, int frame, int x, int y, int type, boolean hMirror) {
		// Resolves the action and step to a frame index through films, bounds-checking both. It
		// then gathers matching blocks using the same layout, type rule and mirroring as the
		// frame-index overload; any failed check returns null.
		short[] returnRect = null;
		// 不是动画帧
		if (films == null) {
			return returnRect;
			// 数组越界
		} else if (actID >= films.length || actID < 0) {
			return returnRect;
		} else if (films[actID] == null || frame >= films[actID].length || frame < 0) {
			return returnRect;
		}

		short frameIndex = films[actID][frame];

		// 没有碰撞块数据则也返回
		if (blockX == null) {
			return returnRect;
		} else if (frameIndex >= blockX.length) {
			return returnRect;
		} else if (blockX[frameIndex] == null) {
			return returnRect;
		}

		for (int i = 0; i < blockX[frameIndex].length; i++) {
			boolean addBlock = false; // 添加到帧中的判断
			// type==0表明直接拿出要求帧的碰撞块，不做区分碰撞块类型
			if (type == 0) {
				addBlock = true;
			} else if (type == blockType[frameIndex][i]) {
				addBlock = true;
			}
			if (addBlock) {
				if (returnRect == null) {
					returnRect = new short[4];
				} else {
					short[] tmp = new short[returnRect.length + 4];
					System.arraycopy(returnRect, 0, tmp, 0, returnRect.length);
					returnRect = tmp;
				}
				if (hMirror) {
					returnRect[returnRect.length - 4] = (short) (-(blockX[frameIndex][i] + blockWidth[frameIndex][i]) + x);

				} else {
					returnRect[returnRect.length - 4] = (short) (blockX[frameIndex][i] + x);
				}

				returnRect[returnRect.length - 3] = (short) (blockY[frameIndex][i] + y);
				returnRect[returnRect.length - 2] = blockWidth[frameIndex][i];
				short h = blockHeight[frameIndex][i];
				returnRect[returnRect.length - 1] = h;

			}

		}
		return returnRect;
	}

	/**
	 * Fetches each picture's encoded bytes from the pool under the given cache group. When a
	 * picture's name appears in replaceFileNames, the toFileNames entry at the same position is
	 * fetched instead. A missing file leaves a null entry and a log line, and createImageByBytes
	 * later skips it.
	 */
	public void loadImageBytes(String[] replaceFileNames, String[] toFileNames, int group) {
		imageBytes = new byte[picFileName.length][];
		String newPath;
		for (int i = 0; i < picFileName.length; i++) {
			newPath = picFileName[i];
			if (replaceFileNames != null && toFileNames != null) {
				for (int j = 0; replaceFileNames != null && j < replaceFileNames.length; j++) {
					if (replaceFileNames[j].equals(picFileName[i])) {
						newPath = toFileNames[j];
						break;
					}
				}
			}
			imageBytes[i] = Pool.getFileBytesFromPool(imgPath + newPath, group);
			if (imageBytes[i] == null) {
				System.out.println(imgPath + newPath + "找不到");
			}
		}
	}

	/**
	 * Loads with no recolouring, no brightness change, no mirroring and cache group 0.
	 */
	public void loadImages() {
		loadImages(null, null, null, null, null, -1, false, false, 0);
	}

	// 图片缓存组别
	public void loadImages(boolean hMirror, int group) {
		loadImages(null, null, null, null, null, -1, hMirror, false, group);
	}

	// 图片缓存组别
	public void loadImages(int group) {
		loadImages(null, null, null, null, null, -1, false, false, group);
	}

	// 图片缓存组别
	public void loadImages(int brightness, boolean hMirror, int group) {
		loadImages(null, null, null, null, null, brightness, hMirror, false, group);
	}

	// 图片缓存组别
	// 更改图片颜色

	public void loadImages(String imgPath, String[] path1, String[] path2, int[] findColor, int[] toColor, boolean HMirror, int group) {
		// Passes -1 as brightness, meaning no brightness change, and no vertical mirroring.
		loadImages(imgPath, path1, path2, findColor, toColor, -1, HMirror, false, group);
	}

	// 图片缓存组别
	// 变更图片亮度brightness(如果小于0无变化)--仅当有找色、亮度时才会动态创建
	// 更改图片颜色
	// 只会从池里调图片
	public void loadImages(String imgPath, String[] path1, String[] path2, int[] findColor, int[] toColor, int brightness,
			boolean hMirror, boolean vMirror, int group) {
		// Clears previous cuts first so regions from an earlier load are not drawn over the new
		// pictures.
		resImage = null;
		cutImgState = 0;
		if (picFileName == null) { // 没有图片要载入，就滚蛋吧
			return;
		}
		if (imgPath == null) {
			imgPath = this.imgPath;
		} else {
			// A supplied path is normalized to start and end with "/" (for example, "img" becomes
			// "/img/") and is stored for later replaceImages calls.
			if (!imgPath.startsWith("/")) {
				imgPath = "/" + imgPath;
			}
			if (!imgPath.endsWith("/")) {
				imgPath = imgPath + "/";
			}
			this.imgPath = imgPath;
		}

		useHMirror = hMirror;
		useVMirror = vMirror;

		picImage = new Image[picFileName.length];

		for (int i = 0; i < picFileName.length; i++) {
			String picName = picFileName[i];
			// There are two substitution modes. With path1, a picture named in path1 takes the
			// path2 entry at the same position. Without path1, path2 is read by picture index, and
			// its non-null entries replace names in place.
			if (path1 != null) { // 有提供可以替换的路径
				for (int j = 0; path1 != null && j < path1.length; j++) {

					if (path1[j].equals(picFileName[i])) {
						picName = path2[j];
						break;
					}
				}
			} else if (path2 != null) {
				if (i < path2.length && path2[i] != null) {
					picName = path2[i];
				}
			}

			// Unchanged pictures come straight from the image pool. Recolouring or a brightness
			// change needs the encoded bytes, so a new image is decoded on each load.
			if (toColor == null && brightness < 0) {
				picImage[i] = Pool.getImageFromPool(imgPath + picName, group);
			} else { // 需要换色、亮度，则从池里获取图片的byte字节，然后处理之
				byte[] imgbytes = Pool.getFileBytesFromPool(imgPath + picName, group);
				if (imgbytes != null) { // 处理图片
					if (toColor != null) {
						imgbytes = ColorTools.changePalette(imgbytes, findColor, toColor);
					}
					if (brightness >= 0) {
						imgbytes = ColorTools.changeBright(imgbytes, brightness);
					}
					picImage[i] = Tools.getImageByBytes(imgbytes);
				}
			}
			if (picImage[i] == null) {
				System.out.println("Av loadImages未找到图片：" + imgPath + picName);
			}
		}
		// Cutting uses the mirroring flags stored above.
		cutImage();
	}

	// 图片缓存组别
	public void loadImages(String[] path1, String[] path2, boolean hMirror, int group) {
		loadImages(null, path1, path2, null, null, -1, hMirror, false, group);
	}

	/**
	 * Draws without vertical mirroring.
	 */
	public void paint(Graphics g, int actId, int frame, int x, int y, boolean hMirror) {
		paint(g, actId, frame, x, y, hMirror, false);
	}

	/**
	 * Draws frame films[actId][frame], placing its tiles relative to the anchor (x, y). When a
	 * mirror flag is set, each tile's offset is negated and the anchor edge switches to RIGHT or
	 * BOTTOM, so the tile extends back toward the anchor. For example, a tile at x 10 with width
	 * 20 and anchor 100 spans 110 to 130 normally and 70 to 90 mirrored.
	 */
	public void paint(Graphics g, int actId, int frame, int x, int y, boolean hMirror, boolean vMirror) {
		if (films == null || frameTileX == null || actId >= films.length || films[actId] == null || frame >= films[actId].length) {
			return;
		}
		short frameIndex = films[actId][frame];
		short tileResIndex = 0;
		int i = 0;
		while (true) {
			try {
			if (frameTileX[frameIndex] == null) {
				return;
			}
			if (i >= frameTileX[frameIndex].length) {
				return;
			}
			short tileX;
			if (hMirror) {
				tileX = (short) (-frameTileX[frameIndex][i] + x);
			} else {
				tileX = (short) (frameTileX[frameIndex][i] + x);
			}
			short tileY;
			if (vMirror) {
				tileY = (short) (-frameTileY[frameIndex][i] + y);
			} else {
				tileY = (short) (frameTileY[frameIndex][i] + y);
			}

			tileResIndex = frameTileResIndex[frameIndex][i];
			// Paint-time mirroring as a transform code; in mode 0 it is XORed with the region's
			// stored transform.
			int trans = 0;
			int hAnchor;
			if (hMirror) {
				hAnchor = Graphics.RIGHT;
				trans += TRANS_MIRROR;
			} else {
				hAnchor = Graphics.LEFT;
			}
			int vAnchor;
			if (vMirror) {
				vAnchor = Graphics.BOTTOM;
				trans += TRANS_MIRROR_ROT180;
			} else {
				vAnchor = Graphics.TOP;
			}

			picName = picFileName[resPicIndex[tileResIndex]]; // 出错日志

			// Mode 0 draws regions straight from the full picture set chosen by useWhichImg.
			if (Config.cutAvImg == 0) {
				if (picImage != null) {
					if (useWhichImg == 0) {
						if (picImage[resPicIndex[tileResIndex]] != null) {
							g.drawRegion(picImage[resPicIndex[tileResIndex]], resX[tileResIndex], resY[tileResIndex],
									resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex] ^ trans, tileX, tileY,
									hAnchor | vAnchor);
						}
					} else if (useWhichImg == 1) {
						if (imgInWater != null) {
							g.drawRegion(imgInWater[resPicIndex[tileResIndex]], resX[tileResIndex], resY[tileResIndex],
									resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex] ^ trans, tileX, tileY,
									hAnchor | vAnchor);
						}
					} else if (useWhichImg == 2) {
						if (imgInMirror != null) {
							g.drawRegion(imgInMirror[resPicIndex[tileResIndex]], resX[tileResIndex], resY[tileResIndex],
									resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex] ^ trans, tileX, tileY,
									hAnchor | vAnchor);
						}
					}
				}
			} else if (Config.cutAvImg == 1) { // 全部图片都切割
				// Cut images already include the mirroring chosen at load time, so here hMirror
				// and vMirror only change the anchor. Uncut tiles are drawn with that same load-time
				// mirroring.
				if (resImage != null && resImage[tileResIndex] != null) {
					g.drawImage(resImage[tileResIndex], tileX, tileY, hAnchor | vAnchor);
				} else {
					if (picImage[resPicIndex[tileResIndex]] != null) {
						g.drawRegion(picImage[resPicIndex[tileResIndex]], resX[tileResIndex], resY[tileResIndex],
								resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex]
										^ (useHMirror ? TRANS_MIRROR : 0) ^ (useVMirror ? TRANS_MIRROR_ROT180 : 0), tileX, tileY,
								hAnchor | vAnchor);
					}
				}
			} else if (Config.cutAvImg == 2) {
				// Mode 2 has only cut regions, so a resource without one is not drawn.
				if (resImage != null && resImage[tileResIndex] != null) {
					g.drawImage(resImage[tileResIndex], tileX, tileY, hAnchor | vAnchor);
				}
			}
			} catch(Exception ex){
				// A failure in any tile stops the rest of this frame; the log lines are printed
				// only when Config.alowDebug is set.
				if (Config.alowDebug) {
				ex.printStackTrace();
				System.out.println(filepath + "的" + frame + "帧错误");
				System.out.println(filepath + "的" + frame + "帧切割错误图片名=" + picName);
				System.out.println(filepath + "的" + frame + "帧错误切割范围" + "x=" + resX[tileResIndex] + ",y=" + resY[tileResIndex] +",w=" + resWidth[tileResIndex] + ",h=" + resHeight[tileResIndex]);
			}
				break;
			}
			i++;
		}
		return;
	}

	/**
	 * Derives the picture directory from the file path, keeping the trailing slash and adding a
	 * leading one. "av/hero.av" gives "/av/", and a name without a slash gives "/".
	 */
	public boolean readFile(String file) {
		imgPath = file.substring(0, file.lastIndexOf('/') + 1);
		if (!imgPath.startsWith("/")) {
			imgPath = "/" + imgPath;
		}
		return readFile(file, imgPath);
	}

	/**
	 * Reads the file through the pool's cache group when Config.cacheAv is set, and directly
	 * otherwise. A null result logs and returns false without touching any fields. Otherwise it
	 * stores imgPath and filepath before parsing, so both are set even if parsing fails.
	 */
	public boolean readFile(String file, String imgPath) {
		byte[] data;
		if (Config.cacheAv) {
			data = Pool.getFileBytesFromPool(file, Config.cacheAvGroup) ;
		} else{
			data = Tools.getBytesFromFileEx(file);
		}

		if (data == null) {
			System.out.println(file + "不存在");
			return false;
		} else {
			this.imgPath = imgPath;

			filepath = file;
			if (data != null) {

				return getData(data);
			} else {
				System.out.println(file + "文件找不到");
				return false;
			}
		}
	}

	// 用提供的图片替换指定图片
	public void replaceImages(String[] fromImgNames, Image[] toImgs) {
		// Swaps loaded pictures by name, pairing toImgs with fromImgNames by position, and redoes
		// the cuts of every resource on the swapped picture according to the mode. Mode 1 also
		// replaces the full picture and cuts only regions whose transform, XORed with the
		// horizontal flag when useHMirror is set, is nonzero. Mode 2 cuts every region of that
		// picture. loadImages must have run first.
		if (fromImgNames == null || toImgs == null) {
			return;
		}
		for (int i = 0; i < fromImgNames.length; i++) {
			int picIndex = -1;
			for (int j = 0; j < picFileName.length; j++) {
				if (picFileName[j].equals(fromImgNames[i])) {
					picIndex = j;
					break;
				}
			}
			if (picIndex >= 0) {
				if (Config.cutAvImg == 1) {
					Image picImg = toImgs[i];
					cutImgState = Config.cutAvImg;
					picImage[picIndex] = picImg;
					for (int j = 0; j < resPicIndex.length; j++) {
						if (resPicIndex[j] == picIndex) {
							if (useHMirror) {
								if ((resTrans[j] ^ 2) > 0) {

									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]
											^ 2);
								}
							} else {
								if (resTrans[j] > 0) {
									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]);
								}
							}
						}
					}
				} else if (Config.cutAvImg == 2) {
					Image picImg = toImgs[i];
					cutImgState = Config.cutAvImg;
					for (int j = 0; j < resPicIndex.length; j++) {
						if (resPicIndex[j] == picIndex) {
							if (useHMirror) {
								resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j] ^ 2);
							} else {
								resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]);
							}
						}
					}
				} else if (Config.cutAvImg == 0) {
					picImage[picIndex] = toImgs[i];
				}
			} else {
				// Names that are not found are logged and skipped.
				System.out.println("没找到要替换的" + fromImgNames[i]);
			}
		}
	}

	/**
	 * Works like the Image overload, but each replacement is loaded from imgPath plus the
	 * toImgNames entry at the same position.
	 */
	public void replaceImages(String[] fromImgNames, String[] toImgNames) {
		if (fromImgNames == null || toImgNames == null) {
			return;
		}
		for (int i = 0; i < fromImgNames.length; i++) {
			int picIndex = -1;
			for (int j = 0; j < picFileName.length; j++) {
				if (picFileName[j].equals(fromImgNames[i])) {
					picIndex = j;
					break;
				}
			}
			if (picIndex >= 0) {
				if (Config.cutAvImg == 1) {
					Image picImg = Tools.getImageByPath(imgPath + toImgNames[i]);
					cutImgState = Config.cutAvImg;
					picImage[picIndex] = picImg;
					for (int j = 0; j < resPicIndex.length; j++) {
						if (resPicIndex[j] == picIndex) {
							if (useHMirror) {
								if ((resTrans[j] ^ 2) > 0) {

									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]
											^ 2);
								}
							} else {
								if (resTrans[j] > 0) {
									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]);
								}
							}
						}
					}
				} else if (Config.cutAvImg == 2) {
					Image picImg = Tools.getImageByPath(imgPath + toImgNames[i]);
					cutImgState = Config.cutAvImg;
					for (int j = 0; j < resPicIndex.length; j++) {
						if (resPicIndex[j] == picIndex) {
							if (useHMirror) {
								resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j] ^ 2);
							} else {
								resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]);
							}
						}
					}
				} else if (Config.cutAvImg == 0) {
					picImage[picIndex] = Tools.getImageByPath(imgPath + toImgNames[i]);
				}
			} else {
				System.out.println("没找到要替换的" + fromImgNames[i]);
			}
		}
	}
}
