/*
 * Serves resource files bundled inside numbered pack files, using an index that lists each file's
 * name, size, starting pack and offset. init must run first to fill the static tables.
 * getFileByteFromPackage then looks up a name and joins its bytes, continuing into the following
 * pack files when a file runs past the end of one. Whole pack files can be kept in a shared
 * Hashtable cache, which setUseCache and clearCache drop.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.meteoroid.core.DeviceManager;

public final class Package {
	private static final String HEAD = "jzy";
	private static final byte pakVersion = 1;
	private static String pakPath;// 包文件所在路径
	private static String pakPreName;// 包文件前缀
	private static short[] pakIndex;// 文件在PACK几号包里面
	private static int[] fileStartIndex;// 文件在包文件中的起始位置
	private static int[] fileSize;// 文件大小
	private static String[] fileNames;// 每个包中的文件列表
	private static int fileAmount;// 包文件列表中文件的总数

	private static boolean useCache;// 是否使用资源缓存
	private static Hashtable hashtable;// 资源缓存

	
	/** 设置是否使用缓存功能 */
	public static void setUseCache(boolean useCache) {
		Package.useCache = useCache;
		if (!useCache) {
			hashtable = null;
		}
	}

	/** 清空缓存 */
	public static void clearCache() {
		// Only the cached pack bytes are dropped; the index tables from init stay.
		hashtable = null;
	}

	/** 初始化包文件 */
	public static boolean init(String pakListPath) {
		InputStream is;
		try {
			is = DeviceManager.device.getResourceAsStream(pakListPath);
			if (is != null) {
				DataInputStream dis = new DataInputStream(is);
				byte[] head = new byte[3];// 头部标识

				try {
					dis.read(head);
					// On a header or version mismatch the tables keep their previous contents, yet
					// init still returns true because the stream opened.
					if (HEAD.equals(new String(head))) {	
						if (pakVersion == dis.readByte()) { // 版本号
							pakPreName = dis.readUTF();// 包名前缀
							fileAmount = dis.readInt();// 文件数量
							
							fileNames = new String[fileAmount];
							fileSize = new int[fileAmount];
							pakIndex = new short[fileAmount];
							fileStartIndex = new int[fileAmount];
							for(int i = 0; i < fileAmount; i++) {
								fileNames[i] = dis.readUTF();
								fileSize[i] = dis.readInt();
								pakIndex[i] = (short)(dis.readByte() & 0xff);
								fileStartIndex[i] = dis.readInt();
								
							}
							// 包文件与列表文件在同一目录
							pakPath = pakListPath.substring(0, pakListPath.lastIndexOf('/'));
						}
					}
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** 从包中读取一个文件(getResourceAsStream)的数据 */
	public static synchronized byte[] getFileByteFromPackage(String file) {
		// Names are stored without a leading slash, so both forms match.
		if (file.startsWith("/")) {
			file = file.substring(1);
		}
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				if (!file.equals(fileNames[i])) {
					continue;
				}

				// Lookup is a linear scan, and the first matching name wins.
				int firstPakIndex = pakIndex[i];// 首个包文件序号
				int needReadLen = fileSize[i];// 文件长度
				int step = 0;
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while(needReadLen > 0) {
					// Pack names are the prefix plus a decimal number, e.g. prefix pak and
					// starting index 3 give pakPath/pak3, then pak4 on the next step.
					String pakFilePath = pakPath + "/" + pakPreName + (firstPakIndex + step);
					byte[] pakBytes = null;// 包文件数据
					
					/* 从缓存读取包文件 */
					if (useCache && hashtable != null) {
						pakBytes = (byte[])hashtable.get(pakFilePath);
					}
					if (pakBytes == null) {// 没有缓存，则读文件
						pakBytes = Tools.getBytesFromFile(pakFilePath, false);
						// A missing pack aborts the whole read, even if earlier parts were already
						// copied.
						if (pakBytes == null) {
							System.out.println("读取包文件" + pakFilePath + "失败");
							return null;
						}
						if (useCache) {// 保存包文件缓存
							if(hashtable == null) {
								hashtable = new Hashtable();
							}
							hashtable.put(pakFilePath, pakBytes);
						}
					}

					// Only the first pack is read from the recorded offset; later packs are read
					// from byte 0. E.g. offset 900, size 300, pack length 1000: 100 bytes come
					// from the first pack and 200 from the next.
					if (step == 0) {
						int readLen;
						if (needReadLen <= (pakBytes.length - fileStartIndex[i])) {
							readLen = needReadLen;
						} else {
							readLen = pakBytes.length - fileStartIndex[i];
						}
						baos.write(pakBytes, fileStartIndex[i], readLen);
						needReadLen -= readLen;
					} else {
						int copyLen;
						if (needReadLen <= pakBytes.length) {
							copyLen = needReadLen;
						} else {
							copyLen = pakBytes.length;
						}
						baos.write(pakBytes, 0, copyLen);
						needReadLen -= copyLen;
					}
					step++;
				}
				return baos.toByteArray();
			}
		}
		// Also returned when init has not loaded a list or the name is absent.
		return null;
	}
	
	/** 判断一个文件是否包文件中的名字 */
	public static boolean fileNameExist(String fileName) {
		if (fileName == null) {
			return false;
		}
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		if (fileNames != null) {
			for(int i = 0; i < fileNames.length; i++) {
				if (fileName.equals(fileNames[i])) {
					return true;
				}
			}
		}
		return false;
	}
}

/**
 * <pre>
 * 将多个小文件打包在一个文件中，并在读取文件是，采用如下方法：<br>
 * 
 * 1、在APP的资源目录下建立包文件列表
 * 2、用Package.setUseCache(true)设置是否使用文件缓存（读文件快，但耗内存）
 * 3、用Package.init(包列表文件路径)初始化包列表文件结构
 * 4、用Package.getFileByteFromPackage(file)读取某文件的数据
 * 备注：Package.fileNameExist(file)非包文件中的文件用getResourceAsStream读取
 * </pre>
 * */
