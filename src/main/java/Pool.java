/*
 * Keeps static caches of Av objects, images, raw file bytes and decoded text, each held as
 * parallel arrays where index i in the value, path and group arrays describes one entry. Loaders
 * look an entry up by path, load through Tools on a miss, and append the result only when its
 * group is zero or more. Removal nulls slots, then compacts all arrays of that kind together so
 * their indexes stay aligned; clear(group) drops one group across every kind and clearAll drops
 * everything. pixelAmount tracks the width-times-height total of cached images and is adjusted
 * wherever an image enters or leaves.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class Pool {
	/**
	 * Group tags passed to the loaders; an entry is stored only when its group is zero or more, so
	 * NOCACHE loads without keeping the result, while clear can later drop a whole stored group.
	 */
	public static final byte LONGCACHE = 1;

	public static final byte SHORTCACHE = 0;

	public static final byte NOCACHE = -1;

	/**
	 * Av cache: avlibs, avlibPath, hMirrors, vMirrors and avLibGroup are parallel, so every append
	 * and compaction must touch all five in the same order.
	 */
	private static String[] avlibPath;

	private static Av[] avlibs;

	private static String[] imgPath;

	/**
	 * Image cache kept parallel with imgPath and imgGroup; a null slot marks a removed entry until
	 * clearNullImg compacts the arrays.
	 */
	private static Image[] images;

	private static byte[] imgGroup;

	private static String[] fileBytesPath;

	/**
	 * Raw file contents, parallel with fileBytesPath and fileBytesGroup.
	 */
	private static byte[][] fileBytes;

	private static byte[] fileBytesGroup;

	/**
	 * Decoded text, parallel with txtfilePath (the path as the caller gave it, before any
	 * extension swap) and txtfileGroup.
	 */
	private static String[] txtfiles;

	private static String[] txtfilePath;

	private static byte[] txtfileGroup;

	/**
	 * Mirror flags each Av was loaded with; lookups compare them only when Config.cutAvImg is
	 * above zero.
	 */
	private static boolean[] hMirrors;

	private static boolean[] vMirrors;

	/**
	 * Sum of width times height of every cached image, e.g. a 100 by 50 image adds 5000; raised on
	 * insert and lowered on each removal.
	 */
	private static int pixelAmount;

	private static byte[] avLibGroup;

	/**
	 * Debug dump of each cached image path with its group, one per line.
	 */
	public static void printAllImgPath() {
		System.out.println("已缓存图路径清单：");
		for (int i = 0; (imgPath != null) && i < imgPath.length; i++) {
			System.out.println(imgPath[i] + "," + imgGroup[i]);
		}
		System.out.println("--------------------");
	}

	public static void printAllAvPath() {
		System.out.println("已缓存av路径清单：");
		for (int i = 0; (avlibPath != null) && i < avlibPath.length; i++) {
			System.out.println(avlibPath[i] + "," + avLibGroup[i]);
		}
		System.out.println("--------------------");
	}

	/**
	 * Removes every entry tagged with group from all four caches. Each pass nulls matching slots
	 * while counting survivors, then rebuilds shorter arrays; e.g. image groups [0,1,0] cleared
	 * with group 0 leave len 1 and one-element arrays. A count of zero resets the arrays to null,
	 * which the loaders treat as empty. The image hashtable in Tools is cleared at the end.
	 */
	public static void clear(int group) {
		int i;
		int len = 0;
		// 清除精灵
		for (i = 0; (avlibs != null) && i < avlibs.length; i++) {
			if (avLibGroup[i] == group) {
				avlibs[i] = null;
				avlibPath[i] = null;
				hMirrors[i] = false;
				vMirrors[i] = false;
			}
			// Checked after the nulling above, so len ends as the number of survivors.
			if (avlibs[i] != null) {
				len++;
			}
		}
		// Rebuild only when something was removed; len equal to the length means no slot changed.
		if ((avlibs != null) && (len < avlibs.length)) {
			if (len == 0) {
				avlibs = null;
				avlibPath = null;
				hMirrors = null;
				vMirrors = null;
				avLibGroup = null;
			} else {
				Av avtmp[] = new Av[len];
				String pathtmp[] = new String[len];
				byte grouptmp[] = new byte[len];
				boolean hMirrorBooltmp[] = new boolean[len];
				boolean vMirrorBooltmp[] = new boolean[len];
				int index = 0;
				for (i = 0; (avlibs != null) && i < avlibs.length; i++) {
					if (avlibs[i] != null) {
						avtmp[index] = avlibs[i];
						pathtmp[index] = avlibPath[i];
						grouptmp[index] = avLibGroup[i];
						hMirrorBooltmp[index] = hMirrors[i];
						vMirrorBooltmp[index] = vMirrors[i];
						index++;
					}
				}
				avlibs = avtmp;
				avlibPath = pathtmp;
				avLibGroup = grouptmp;
				hMirrors = hMirrorBooltmp;
				vMirrors = vMirrorBooltmp;
			}
		}
		// 清除图片
		len = 0;
		for (i = 0; (images != null) && i < images.length; i++) {
			if (imgGroup[i] == group) {
				if (images[i] != null) {
					// Subtract the pixels before dropping the reference so pixelAmount stays in
					// step with the cache.
					pixelAmount -= images[i].getWidth() * images[i].getHeight();
					images[i] = null;
				}
				imgPath[i] = null;
			}
			if (images[i] != null) {
				len++;
			}
		}
		// Rebuilds images, imgPath and imgGroup from the survivor count.
		clearNullImg(len);
		// 清除文件字节数组
		len = 0;
		for (i = 0; (fileBytes != null) && i < fileBytes.length; i++) {
			if (fileBytesGroup[i] == group) {
				fileBytes[i] = null;
				fileBytesPath[i] = null;
			}
			if (fileBytes[i] != null) {
				len++;
			}
		}
		// Same compaction as for Av entries, applied to the three byte-cache arrays.
		if ((fileBytes != null) && (len < fileBytes.length)) {
			if (len == 0) {
				fileBytes = null;
				fileBytesPath = null;
				fileBytesGroup = null;
			} else {
				byte bytetmp[][] = new byte[len][];
				String pathtmp[] = new String[len];
				byte grouptmp[] = new byte[len];
				int index = 0;
				for (i = 0; (fileBytes != null) && i < fileBytes.length; i++) {
					if (fileBytes[i] != null) {
						bytetmp[index] = fileBytes[i];
						pathtmp[index] = fileBytesPath[i];
						grouptmp[index] = fileBytesGroup[i];
						index++;
					}
				}
				fileBytes = bytetmp;
				fileBytesPath = pathtmp;
				fileBytesGroup = grouptmp;
			}
		}
		// 清除txtfiles
		len = 0;
		for (i = 0; (txtfiles != null) && i < txtfiles.length; i++) {
			if (txtfileGroup[i] == group) {
				txtfiles[i] = null;
				txtfilePath[i] = null;
			}
			if (txtfiles[i] != null) {
				len++;
			}
		}
		// Compacts the text arrays using the survivor count.
		clearNullTxt(len);
		Tools.clearImgHashtable();
	}

	/**
	 * Drops every cached entry of every group at once and resets pixelAmount to zero.
	 */
	public static void clearAll() {
		avlibs = null;
		hMirrors = null;
		vMirrors = null;
		avLibGroup = null;
		avlibPath = null;
		images = null;
		imgPath = null;
		imgGroup = null;
		pixelAmount = 0;
		fileBytes = null;
		fileBytesPath = null;
		fileBytesGroup = null;
		txtfiles = null;
		txtfilePath = null;
		txtfileGroup = null;
		Tools.clearImgHashtable();
	}

	/**
	 * Removes every slot holding this exact Image object, compared by reference, and compacts only
	 * if one was found.
	 */
	public static void delImg(Image img) {
		if (img == null) {
			return;
		}
		boolean isDel = false;
		int len = 0;
		for (int i = 0; (images != null) && i < images.length; i++) {
			if (images[i] != null) {
				if (images[i] == img) {
					images[i] = null;
					imgPath[i] = null;
					pixelAmount -= img.getWidth() * img.getHeight();
					isDel = true;
				}
			}
			if (images[i] != null) {
				len++;
			}
		}
		if (isDel) {
			clearNullImg(len);
		}
	}

	/**
	 * Removes entries whose stored path equals path exactly, using plain equals rather than the
	 * Tools.compareFilename match used on lookup. Any exception is printed and swallowed, leaving
	 * the arrays as they are at that point.
	 */
	public static void delImg(String path) {
		if (path == null) {
			return;
		}
		boolean isDel = false;
		int len = 0;
		int i = 0;
		try {
			for (; (imgPath != null) && i < imgPath.length; i++) {
				if (imgPath[i] != null) {
					if (imgPath[i].equals(path)) {
						if (images[i] != null) {
							pixelAmount -= images[i].getWidth()
									* images[i].getHeight();
						}
						images[i] = null;
						imgPath[i] = null;
						isDel = true;
					}
				}
				if (images[i] != null) {
					len++;
				}
			}
			if (isDel) {
				clearNullImg(len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes text entries by the path they were cached under, which is the caller's original
	 * path, then compacts the text arrays.
	 */
	public static void delTxt(String path) {
		if (path == null) {
			return;
		}
		boolean isDel = false;
		int len = 0;
		int i = 0;
		try {
			for (; (txtfilePath != null) && i < txtfilePath.length; i++) {
				if (txtfilePath[i] != null) {
					if (txtfilePath[i].equals(path)) {
						txtfiles[i] = null;
						txtfilePath[i] = null;
						isDel = true;
					}
				}
				if (txtfiles[i] != null) {
					len++;
				}
			}
			if (isDel) {
				clearNullTxt(len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Works on the static Av cache even though declared per instance. Matching slots are nulled in
	 * avlibs and avlibPath only; the group and mirror arrays keep their values and no compaction
	 * runs here, so the slot stays until clear rebuilds the arrays. With Config.cutAvImg at 0
	 * mirror flags are ignored and every slot holding spLib goes.
	 */
	public void delAv(Av spLib, boolean hMirror, boolean vMirror) {
		for (int i = 0; (avlibs != null) && i < avlibs.length; i++) {
			if (Config.cutAvImg == 0) {
				if (avlibs[i] == spLib) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else {
				if (avlibs[i] == spLib) {
					if ((hMirrors[i] == hMirror) && (vMirrors[i] == vMirror)) {
						avlibs[i] = null;
						avlibPath[i] = null;
					}
				}
			}
		}
	}

	/**
	 * Missing mirror flags default to false.
	 */
	public void delAv(Av spLib, boolean hMirror) {
		delAv(spLib, hMirror, false);
	}

	public void delAv(Av spLib) {
		delAv(spLib, false);
	}

	public void delAv(String path, boolean hMirror) {
		delAv(path, hMirror, false);
	}

	/**
	 * Same as the Av-object form but matches by the cached path string, skipping slots already
	 * nulled.
	 */
	public void delAv(String path, boolean hMirror, boolean vMirror) {
		for (int i = 0; (avlibs != null) && i < avlibs.length; i++) {
			// 已删除的条目路径为null
			if (avlibPath[i] == null) {
				continue;
			}
			if (Config.cutAvImg == 0) {
				if (avlibPath[i].equals(path)) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else {
				if (avlibPath[i].equals(path)) {
					if ((hMirrors[i] == hMirror) && (vMirrors[i] == vMirror)) {
						avlibs[i] = null;
						avlibPath[i] = null;
					}
				}
			}
		}
	}

	public void delAv(String path) {
		delAv(path, false);
	}

	/**
	 * These overloads fill the full form with no image path, no colour tables, brightness -1, no
	 * mirroring and group 0 unless given.
	 */
	public static Av getAvFromPool(final String filepath) {
		return getAvFromPool(filepath, null, null, null, null, null, -1, false,
				false, 0);
	}

	public static Av getAvFromPool(final String filepath, boolean hMirror) {
		return getAvFromPool(filepath, null, null, null, null, null, -1,
				hMirror, false, 0);
	}

	public static Av getAvFromPool(final String filepath, int group) {
		return getAvFromPool(filepath, null, null, null, null, null, -1, false,
				false, group);
	}

	public static Av getAvFromPool(final String filepath, String imgPath) {
		return getAvFromPool(filepath, imgPath, null, null, null, null, -1,
				false, false, 0);
	}

	public static Av getAvFromPool(final String filepath, boolean hMirror,
			int group) {
		return getAvFromPool(filepath, null, null, null, null, null, -1,
				hMirror, false, group);
	}

	public static Av getAvFromPool(final String filepath, String imgPath,
			boolean hMirror) {
		return getAvFromPool(filepath, imgPath, null, null, null, null, -1,
				hMirror, false, 0);
	}

	public static Av getAvFromPool(final String filepath, String imgPath,
			boolean hMirror, int group) {
		return getAvFromPool(filepath, imgPath, null, null, null, null, -1,
				hMirror, false, group);
	}

	public static Av getAvFromPool(final String filepath, String imgPath,
			int group) {
		return getAvFromPool(filepath, imgPath, null, null, null, null, -1,
				false, false, group);
	}

	/**
	 * Returns a cached Av for filepath or loads a new one. A cached Av matches on filepath, plus
	 * both mirror flags when Config.cutAvImg is above zero. On a miss the new Av is cached only
	 * when readFile succeeds, group is zero or more, and the colour-table model case does not
	 * apply.
	 */
	public static Av getAvFromPool(final String filepath, String imgPath,
			String path1[], String path2[], int findColor[], int toColor[],
			int brightness, boolean hMirror, boolean vMirror, int group) {
		Av returnSpLib = null;
		boolean found = false;
		// 7610不缓存更改颜色的av
		if (Config.useImgColorTable && Config.model.equals("N7610")) {

		} else {
			for (int i = 0; (avlibs != null) && i < avlibs.length; i++) {
				if (avlibs[i] != null) {
					if (avlibs[i].filepath.equals(filepath)) {
						if (((Config.cutAvImg > 0) && (hMirror == hMirrors[i])
								&& (vMirror == vMirrors[i]))
								|| (Config.cutAvImg == 0)) {
							returnSpLib = avlibs[i];
							// A cached Av loaded under a different cut setting has its images
							// reloaded in place with these arguments instead of being replaced.
							if (returnSpLib.cutImgState != Config.cutAvImg) {
								returnSpLib
										.loadImages(imgPath, path1, path2,
												findColor, toColor, brightness,
												hMirror, vMirror, group);
							}
							found = true;
							break;
						}
					}
				}
			}
		}
		if (!found) {
			returnSpLib = new Av();
			// Images are loaded, and the entry cached, only after readFile returns true.
			if (returnSpLib.readFile(filepath)) {
				returnSpLib.loadImages(imgPath, path1, path2, findColor,
						toColor, brightness, hMirror, vMirror, group);
				if ((group >= 0) && !((Config.useImgColorTable && Config.model.equals("N7610")))) {
					if (avlibs == null) {
						avlibs = new Av[1];
					} else {
						// Grow by one and append, so the new Av's index matches the path, mirror
						// and group entries added next.
						Av tmp[] = new Av[avlibs.length + 1];
						System.arraycopy(avlibs, 0, tmp, 0, avlibs.length);
						avlibs = tmp;
					}
					avlibs[avlibs.length - 1] = returnSpLib;
					avlibPath = Tools.addToStrArr(avlibPath, filepath);
					hMirrors = Tools.addToBooleanArr(hMirrors, hMirror);
					vMirrors = Tools.addToBooleanArr(vMirrors, vMirror);
					avLibGroup = Tools.addToByteArr(avLibGroup, group);
				}
			}
		}
		return returnSpLib;
	}

	/**
	 * Uses group 0, so the loaded image is cached.
	 */
	public static Image getImageFromPool(final String filepath) {
		return getImageFromPool(filepath, 0);
	}

	/**
	 * Looks up or loads an image. If filepath does not exist per Tools.fileExistEx, the bare file
	 * name is tried under /pub instead, e.g. /img/hero.png becomes /pub/hero.png, and that
	 * resolved path is what is matched and cached. A negative group loads without caching or
	 * counting pixels.
	 */
	public static Image getImageFromPool(String filepath, int group) {
		Image returnImg = null;
		boolean found = false;
		String filename = filepath
				.substring(filepath.lastIndexOf('/') + 1);
		String pubpath = "/pub/" + filename;
		if (!Tools.fileExistEx(filepath)) {
			filepath = pubpath;
		}
		for (int i = 0; (imgPath != null) && i < imgPath.length; i++) {
			if (imgPath[i] != null) {
				if (Tools.compareFilename(imgPath[i], filepath)) {
					returnImg = images[i];
					found = true;
					break;
				}
			}
		}
		if (!found) {
			returnImg = Tools.getImageByPath(filepath);
			if (returnImg == null) {
				returnImg = null;
			} else {
				if (Config.debug) {
					System.out.println("载入新的图片:" + filepath);
				}
				if (group >= 0) {
					if (images == null) {
						images = new Image[1];
					} else {
						Image tmp[] = new Image[images.length + 1];
						System.arraycopy(images, 0, tmp, 0, images.length);
						images = tmp;
					}
					images[images.length - 1] = returnImg;
					imgPath = Tools.addToStrArr(imgPath, filepath);
					imgGroup = Tools.addToByteArr(imgGroup, group);
					pixelAmount += returnImg.getWidth() * returnImg.getHeight();
				}
			}
		}
		return returnImg;
	}

	public static Image getImageByBytesFromPool(final String filepath) {
		return getImageByBytesFromPool(filepath, 0);
	}

	/**
	 * Builds the image from bytes fetched through the byte cache, so the raw bytes, not the Image,
	 * are what is kept.
	 */
	public static Image getImageByBytesFromPool(String filepath, int group) {
		byte getBytes[] = getFileBytesFromPool(filepath, group);
		Image returnImg = null;
		returnImg = Tools.getImageByBytes(getBytes);
		return returnImg;
	}

	/**
	 * Returns cached bytes for filepath, or reads them and caches them when group is zero or more.
	 * A hit returns a fresh copy, so a caller changing it leaves the cached array intact. Paths
	 * ending .gf, .png or .jpg in any letter case are read through getImgBytesFromFile, all others
	 * through getBytesFromFileEx.
	 */
	public static byte[] getFileBytesFromPool(final String filepath, int group) {
		byte[] returnBytes = null;
		boolean found = false;
		for (int i = 0; (fileBytesPath != null) && i < fileBytesPath.length; i++) {
			if (fileBytesPath[i] != null) {
				if (Tools.compareFilename(fileBytesPath[i], filepath)) {
					byte[] tmp = new byte[fileBytes[i].length];
					System.arraycopy(fileBytes[i], 0, tmp, 0,
							fileBytes[i].length);
					returnBytes = tmp;
					found = true;
					break;
				}
			}
		}
		if (!found) {
			if (filepath.toLowerCase().endsWith(".gf")
					|| filepath.toLowerCase().endsWith(".png")
					|| filepath.toLowerCase().endsWith(".jpg")) {
				returnBytes = Tools.getImgBytesFromFile(filepath);
			} else {
				returnBytes = Tools.getBytesFromFileEx(filepath);
			}
			if (returnBytes == null) {
				return null;
			} else {
				if (group >= 0) {
					if (fileBytes == null) {
						fileBytes = new byte[1][];
					} else {
						byte[][] tmp = new byte[fileBytes.length + 1][];
						System.arraycopy(fileBytes, 0, tmp, 0, fileBytes.length);
						fileBytes = tmp;
					}
					fileBytes[fileBytes.length - 1] = returnBytes;
					fileBytesPath = Tools.addToStrArr(fileBytesPath, filepath);
					fileBytesGroup = Tools.addToByteArr(fileBytesGroup, group);
				}
			}
		}
		return returnBytes;
	}

	/**
	 * Returns a file's text, cached under the caller's original path. On a miss, replaceExt first
	 * turns a .txt name into .bin, e.g. data/a.txt into data/a.bin. If that read fails, a non-.bin
	 * name is retried with its extension swapped to .bin (a.dat to a.bin) and a .bin name is
	 * retried as .txt; a swap needs a dot after the first character. Bytes from any file not
	 * ending .txt are decoded before being read as UTF-8.
	 */
	public static String getTxtFileFromPool(final String filepath,
			boolean replaceExt, int group) {
		String returnValue = null;
		byte fileBytes[] = null;
		String orgFilepath = filepath;
		boolean found = false;

		for (int i = 0; (txtfilePath != null) && i < txtfilePath.length; i++) {
			if (txtfilePath[i] != null) {
				if (txtfilePath[i].equals(filepath)) {
					returnValue = txtfiles[i];
					found = true;
					break;
				}
			}
		}
		if (!found) {
			// Checked only after the cache scan, where equals never matches a null path.
			if (filepath == null || filepath.equals("")) {
				return null;
			}

			String newFilepath = filepath;
			if (replaceExt && newFilepath.endsWith(".txt")) {
				newFilepath = newFilepath.substring(0, newFilepath.length() - 4)
						+ ".bin";
			}
			fileBytes = Tools.getBytesFromFileEx(newFilepath);
			if (fileBytes == null) {
				if (!newFilepath.toLowerCase().endsWith(".bin")) {
					int index = newFilepath.lastIndexOf('.');
					if (index > 0) {
						newFilepath = newFilepath.substring(0, index) + ".bin";
					}
					fileBytes = Tools.getBytesFromFileEx(newFilepath);
				} else {
					if (!newFilepath.toLowerCase().endsWith(".bin")) {
						return null;
					}

					int index = newFilepath.lastIndexOf('.');
					if (index > 0) {
						newFilepath = newFilepath.substring(0, index) + ".txt";
					}
					fileBytes = Tools.getBytesFromFileEx(newFilepath);
				}
			}
			if (fileBytes == null) {
				return null;
			}
			// 非txt文件需要解密
			if (!newFilepath.toLowerCase().endsWith(".txt")) {
				// With a key, each byte has one key byte subtracted, j cycling back to 0 after the
				// last key byte; e.g. a 3-byte key is applied at indexes 0,1,2,0,1. Without a key
				// each byte gets 10 added. Byte arithmetic wraps.
				if (Tools.binkey != null) {
					for (int i = 0, j = 0; i < fileBytes.length; i++) {
						fileBytes[i] -= Tools.binkey[j];
						if (j < Tools.binkey.length - 1) {
							j++;
						} else {
							j = 0;
						}
					}
				} else {
					for (int i = 0; i < fileBytes.length; i++) {
						fileBytes[i] += (byte) 10;
					}
				}
			}

			try {
				returnValue = new String(fileBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Cached under orgFilepath rather than the swapped name, so a later call with the same
			// argument hits.
			if (group >= 0) {
				if (txtfiles == null) {
					txtfiles = new String[1];
				} else {
					String[] tmp = new String[txtfiles.length + 1];
					System.arraycopy(txtfiles, 0, tmp, 0, txtfiles.length);
					txtfiles = tmp;
				}
				txtfiles[txtfiles.length - 1] = returnValue;
				txtfilePath = Tools.addToStrArr(txtfilePath, orgFilepath);
				txtfileGroup = Tools.addToByteArr(txtfileGroup, group);
			}
		}
		return returnValue;
	}

	/**
	 * Compacts the three image arrays given len, the number of non-null images; len equal to the
	 * current length means nothing to do, and zero resets them to null.
	 */
	private static void clearNullImg(int len) {
		if ((images != null) && (len < images.length)) {
			if (len == 0) {
				images = null;
				imgPath = null;
				imgGroup = null;
			} else {
				Image imgtmp[] = new Image[len];
				String pathtmp[] = new String[len];
				byte grouptmp[] = new byte[len];
				int index = 0;
				for (int i = 0; (images != null) && i < images.length; i++) {
					if (images[i] != null) {
						imgtmp[index] = images[i];
						pathtmp[index] = imgPath[i];
						grouptmp[index] = imgGroup[i];
						index++;
					}
				}
				images = imgtmp;
				imgPath = pathtmp;
				imgGroup = grouptmp;
			}
		}
	}

	/**
	 * Same compaction for the text arrays; len must be the count of non-null entries in txtfiles.
	 */
	public static void clearNullTxt(int len) {
		if ((txtfiles != null) && (len < txtfiles.length)) {
			if (len == 0) {
				txtfiles = null;
				txtfilePath = null;
				txtfileGroup = null;
			} else {
				String tmp[] = new String[len];
				String pathtmp[] = new String[len];
				byte grouptmp[] = new byte[len];
				int index = 0;
				for (int i = 0; (txtfiles != null) && i < txtfiles.length; i++) {
					if (txtfiles[i] != null) {
						tmp[index] = txtfiles[i];
						pathtmp[index] = txtfilePath[i];
						grouptmp[index] = txtfileGroup[i];
						index++;
					}
				}
				txtfiles = tmp;
				txtfilePath = pathtmp;
				txtfileGroup = grouptmp;
			}
		}
	}
}
