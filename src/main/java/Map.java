/*
 * Loads a binary tile map, keeps its picture names, resource rectangles, tile layers and block
 * rectangles, and draws chosen layers clipped to a view window through J2ME Graphics. readFile
 * fetches the bytes and records the image directory, and getData parses them. Pictures are then
 * loaded in one of two ways: loadImages decodes them directly, or loadImageBytes, optionally
 * changeImageColor, then createImageByBytes. Both ways end in cutImages, which may pre-cut
 * resource images depending on Config.cutMapImg. Painting culls against the window stored by
 * setViewWindow, and frontLayerIndex splits layers into back and front. checkBlock and getBlockArr
 * read the block rectangles for overlap tests.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Map {
  /**
   * Version byte expected after the three header bytes; getData rejects data carrying any other
   * value.
   */
  private byte mapVersion = 1;
  private short mapWidth;
  private short mapHeight;
  /**
   * Tile grid size in pixels: a tile's column and row are multiplied by these to get its pixel
   * position, and paintLayer divides by them to find visible columns and rows.
   */
  private byte tileWidth;// pixel unit
  private byte tileHeight;// pixel unit
  private String imgPath;
  /**
   * Picture names read from the data; index i here matches imageBytes[i] and picImage[i].
   */
  private String[] picPath;// a array include all tiles image filename
  /**
   * Encoded image data per picture, filled by loadImageBytes and dropped by createImageByBytes
   * once decoded.
   */
  public byte[][] imageBytes; // all image bytes
  private Image[] picImage;
  /**
   * Resource i is the rectangle resX, resY, resWidth, resHeight inside picture resPicIndex[i],
   * drawn with transform resTrans[i]; all res arrays are parallel.
   */
  private byte[] resPicIndex; // the array include resource every tile image
  private short[] resX; // the array include resource every tile cut x
  private short[] resY;
  private short[] resWidth;
  private short[] resHeight;
  private byte[] resTrans;
  /**
   * Pre-cut image per resource from cutImages; a null entry makes paintLayer fall back to
   * drawRegion on the source picture.
   */
  private Image[] resImage;
  /**
   * Per layer, the grid column (tileX) and row (tileY) of each tile as signed bytes; tileResIndex
   * gives the resource each tile shows.
   */
  private byte[][] tileX; // the array include resource tile x,y<layer index,
                          // tile index>
  private byte[][] tileY;
  private short[][] tileResIndex;
  /**
   * Layers from this index up are front layers; a negative value means no front layers, so
   * paintBackLayers draws every layer.
   */
  private byte frontLayerIndex;
  /**
   * Block rectangles in map pixels with a type byte each; used by checkBlock, getBlockArr and
   * paintBlock.
   */
  private short[] blockX, blockY, blockWidth, blockHeight; // the array include
                                                           // some block regions
  private byte[] blockType;
  public String filename;
  /**
   * View window in map pixel coordinates, set by setViewWindow and used by paintLayer for
   * translation and culling.
   */
  private short viewX;
  private short viewY;
  private short viewWidth;
  private short viewHeight;

  public Map() {

  }

  /**
   * Edits the encoded bytes, so it only has effect after loadImageBytes and before
   * createImageByBytes; only the first picture with an equal name is changed.
   */
  public void changeImageColor(String picFileName, int[] findColor, int[] toColor) {
    for (int i = 0; picPath != null && i < picPath.length; i++) {
      System.out.println(picFileName + "和地图" + picPath[i] + "比较");
      if (picPath[i].equals(picFileName)) {
        imageBytes[i] = ColorTools.changePalette(imageBytes[i], findColor, toColor);
        break;
      }
    }
  }

  /**
   * Tests against blocks of type 1 only.
   */
  public boolean checkBlock(short[] checkBox) {
    return checkBlock(checkBox, 1);
  }

  /**
   * checkBox holds flat x, y, width, height quadruples, e.g. {0,0,10,10, 50,50,4,4} tests two
   * boxes; a blockType of 0 or less matches blocks of any type. Returns true at the first overlap
   * found.
   */
  public boolean checkBlock(short[] checkBox, int blockType) {
    for (int j = 0; checkBox != null && j < checkBox.length; j += 4) {
      for (int i = 0; blockX != null && i < blockX.length; i++) {
        if (blockType > 0 && blockType != this.blockType[i])
          continue;
        if (Tools.checkBoxInter(checkBox[j], checkBox[j + 1], checkBox[j + 2], checkBox[j + 3],
            blockX[i], blockY[i], blockWidth[i], blockHeight[i]))
          return true;
      }
    }
    return false;
  }

  /**
   * Sets frontLayerIndex to -1, the no-front-layer value; picPath, imgPath, filename and the view
   * window keep their values.
   */
  public void clear() {
    mapWidth = 0;
    mapHeight = 0;
    tileWidth = 0;
    tileHeight = 0;
    picImage = null;
    resPicIndex = null;
    resX = null;
    resY = null;
    resWidth = null;
    resHeight = null;
    resTrans = null;
    resImage = null;
    tileX = null;
    tileY = null;
    tileResIndex = null;
    frontLayerIndex = -1;
    blockX = null;
    blockY = null;
    blockWidth = null;
    blockHeight = null;
    blockType = null;
    imageBytes = null;
  }

  public void clearImages() {
    picImage = null;
    resImage = null;
    imageBytes = null;
  }

  /**
   * Requires imageBytes to hold data for every picPath entry; the bytes are released after
   * decoding, so a second call needs loadImageBytes again.
   */
  public void createImageByBytes() {
    if (picPath == null)
      return;
    picImage = new Image[picPath.length];
    for (int i = 0; i < picImage.length; i++) {
      picImage[i] = Image.createImage(imageBytes[i], 0, imageBytes[i].length);
    }
    imageBytes = null;
    cutImages();
  }

  /**
   * Mode 1 pre-renders only resources with a positive transform and keeps the pictures for
   * drawRegion; mode 2 cuts every resource and drops picImage, so paintLayer then draws only from
   * resImage. Any other mode leaves resImage as it was.
   */
  private void cutImages() {
    if (Config.cutMapImg == 1) {
      // only the transformed resources are cut out
      resImage = new Image[resX.length];
      for (int i = 0; i < resX.length; i++) {
        if (picImage[resPicIndex[i]] == null)
          continue;
        if (resTrans[i] <= 0)
          continue;
        resImage[i] = Image.createImage(picImage[resPicIndex[i]], resX[i], resY[i], resWidth[i],
            resHeight[i], resTrans[i]);
      }
    } else if (Config.cutMapImg == 2) {
      resImage = new Image[resX.length];
      for (int i = 0; i < resX.length; i++) {
        if (picImage[resPicIndex[i]] == null)
          continue;
        resImage[i] = Image.createImage(picImage[resPicIndex[i]], resX[i], resY[i], resWidth[i],
            resHeight[i], resTrans[i]);
      }
      picImage = null;
    }
  }

  /**
   * Builds a flat array of x, y, width, height quadruples, growing by 4 per matching block, e.g.
   * two matches give length 8; returns null when no block matches.
   */
  public short[] getBlockArr(int blockType) {
    short[] blockArr = null;
    for (int i = 0; blockX != null && i < blockX.length; i++) {
      if (blockType > 0 && blockType != this.blockType[i])
        continue;
      if (blockArr == null) {
        blockArr = new short[4];
      } else {
        short[] tmp = new short[blockArr.length + 4];
        System.arraycopy(blockArr, 0, tmp, 0, blockArr.length);
        blockArr = tmp;
      }
      blockArr[blockArr.length - 4] = blockX[i];
      blockArr[blockArr.length - 3] = blockY[i];
      blockArr[blockArr.length - 2] = blockWidth[i];
      blockArr[blockArr.length - 1] = blockHeight[i];
    }
    return blockArr;
  }

  /**
   * Same selection as getBlockArr but one five-element row per block, the fifth element being the
   * block type; null when none match.
   */
  public short[][] getBlockArr2(int blockType) {
    short[][] blockArr = null;
    for (int i = 0; blockX != null && i < blockX.length; i++) {
      if (blockType > 0 && blockType != this.blockType[i])
        continue;
      if (blockArr == null) {
        blockArr = new short[1][];
      } else {
        short[][] tmp = new short[blockArr.length + 1][];
        System.arraycopy(blockArr, 0, tmp, 0, blockArr.length);
        blockArr = tmp;
      }
      blockArr[blockArr.length - 1] = new short[5];
      blockArr[blockArr.length - 1][0] = blockX[i];
      blockArr[blockArr.length - 1][1] = blockY[i];
      blockArr[blockArr.length - 1][2] = blockWidth[i];
      blockArr[blockArr.length - 1][3] = blockHeight[i];

      blockArr[blockArr.length - 1][4] = this.blockType[i];
    }
    return blockArr;
  }

  /**
   * Parses the map layout in stream order; returns false for null data, a version mismatch or an
   * IOException, leaving any fields already read set.
   */
  private boolean getData(byte[] dataBytes) {

    if (dataBytes == null)
      return false;
    ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // The three leading header bytes are read and not checked.
      byte[] head = new byte[3];
      dis.read(head);
      byte ver = dis.readByte(); // version
      if (ver != mapVersion)
        return false;
      mapWidth = dis.readShort();
      mapHeight = dis.readShort();
      tileWidth = dis.readByte();
      tileHeight = dis.readByte();

      // Masking makes the count unsigned, so a stored byte of -1 gives 255 pictures.
      short picCount = (short) (dis.readByte() & 0xff);
      int i;
      if (picCount > 0) {
        picPath = new String[picCount];
        for (i = 0; i < picCount; i++) {
          picPath[i] = dis.readUTF();
        }
      }
      // res infomation
      short resCount = dis.readShort();
      if (resCount > 0) {
        resPicIndex = new byte[resCount];
        resX = new short[resCount];
        resY = new short[resCount];
        resWidth = new short[resCount];
        resHeight = new short[resCount];
        resTrans = new byte[resCount];
        // One flag per coordinate for all resources: 1 means that value is stored as a short,
        // anything else as an unsigned byte. E.g. {1,0,0,1} reads x as short, y and width as
        // bytes, height as short.
        byte[] resRange = new byte[4];
        dis.read(resRange);
        for (i = 0; i < resCount; i++) {
          resPicIndex[i] = dis.readByte();
          if (resRange[0] == 1)
            resX[i] = dis.readShort();
          else
            resX[i] = (short) (dis.readByte() & 0xff);
          if (resRange[1] == 1)
            resY[i] = dis.readShort();
          else
            resY[i] = (short) (dis.readByte() & 0xff);
          if (resRange[2] == 1)
            resWidth[i] = dis.readShort();
          else
            resWidth[i] = (short) (dis.readByte() & 0xff);
          if (resRange[3] == 1)
            resHeight[i] = dis.readShort();
          else
            resHeight[i] = (short) (dis.readByte() & 0xff);
          resTrans[i] = dis.readByte();
        }
      }
      // tile infomation
      byte layerCount = dis.readByte();
      if (layerCount > 0) {
        tileX = new byte[layerCount][];
        tileY = new byte[layerCount][];
        tileResIndex = new short[layerCount][];
        for (i = 0; i < layerCount; i++) {
          short tileCount = dis.readShort();
          if (tileCount > 0) {
            tileX[i] = new byte[tileCount];
            tileY[i] = new byte[tileCount];
            tileResIndex[i] = new short[tileCount];
            for (int j = 0; j < tileCount; j++) {
              tileX[i][j] = dis.readByte();
              tileY[i][j] = dis.readByte();
              // A resource index above 255 cannot fit an unsigned byte, so maps with more than 255
              // resources store two-byte indices; e.g. 300 resources means every tile index is a
              // short.
              if (resCount > 0xff)
                tileResIndex[i][j] = dis.readShort();
              else
                tileResIndex[i][j] = (short) (dis.readByte() & 0xff);
            }
          }
        }
      }
      // front layer index
      frontLayerIndex = dis.readByte();
      // block infomation
      short blockCount = dis.readShort();
      if (blockCount > 0) {
        // Block coordinates use the same one-flag-per-value scheme as resources.
        byte[] range = new byte[4];
        dis.read(range);
        blockX = new short[blockCount];
        blockY = new short[blockCount];
        blockWidth = new short[blockCount];
        blockHeight = new short[blockCount];
        blockType = new byte[blockCount];
        for (i = 0; i < blockCount; i++) {
          // Byte-sized x and y are sign-extended, so byte 0xF6 gives -10, while width and height
          // are masked, so the same byte gives 246.
          if (range[0] == 1)
            blockX[i] = dis.readShort();
          else
            blockX[i] = dis.readByte();
          if (range[1] == 1)
            blockY[i] = dis.readShort();
          else
            blockY[i] = dis.readByte();
          if (range[2] == 1)
            blockWidth[i] = dis.readShort();
          else
            blockWidth[i] = (short) (dis.readByte() & 0xff);
          if (range[3] == 1)
            blockHeight[i] = dis.readShort();
          else
            blockHeight[i] = (short) (dis.readByte() & 0xff);
          blockType[i] = dis.readByte();
        }
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  public short getMapHeight() {
    return mapHeight;
  }

  public short getMapWidth() {
    return mapWidth;
  }

  /**
   * @param replaceFileNames 替换的地图图片名字
   * @param toFileNames 替换为的地图图片名字
   * @param imgPath 地图的图片所在目录
   * @param group
   */
  public void loadImageBytes(String[] replaceFileNames, String[] toFileNames, String imgPath,
      int group) {
    // Fetches each picture's raw bytes from Pool without decoding; a null imgPath falls back to
    // the stored directory, and unlike loadImages no slashes are added.
    System.gc();
    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (imgPath == null)
      imgPath = this.imgPath;
    if (picPath != null) {
      imageBytes = new byte[picPath.length][];
      for (int i = 0; i < picPath.length; i++) {
        String newPath = picPath[i];
        // A picture whose name equals replaceFileNames[j] is fetched as toFileNames[j]; the first
        // match wins, so toFileNames needs an entry for every replaceFileNames index.
        if (replaceFileNames != null && toFileNames != null)
          for (int j = 0; replaceFileNames != null && j < replaceFileNames.length; j++) {
            if (replaceFileNames[j].equals(picPath[i])) {
              newPath = toFileNames[j];
              break;
            }
          }
        imageBytes[i] = Pool.getFileBytesFromPool(imgPath + newPath, group);
      }
    }
  }

  public void loadImages() {
    // No colour change and brightness -1 select the plain pool path in the full loadImages.
    loadImages(null, null, null, null, null, -1, 0);
  }

  public void loadImages(String imgPath) {
    loadImages(imgPath, null, null, null, null, -1, 0);
  }

  public void loadImages(String imgPath, int group) {
    loadImages(imgPath, null, null, null, null, -1, group);
  }

  public void loadImages(String imgPath, String[] path1, String[] path2, int[] findColor,
      int[] toColor, int brightness, int group) {
    // A collection is requested and the thread paused 50 ms before any image is fetched.
    System.gc();
    try {
      Thread.sleep(50);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (picPath == null)
      return;
    picImage = new Image[picPath.length];
    if (imgPath == null)
      imgPath = this.imgPath;
    else {
      // A given directory is normalised and stored for later calls, e.g. "map" becomes "/map/".
      if (!imgPath.startsWith("/"))
        imgPath = "/" + imgPath;
      if (!imgPath.endsWith("/"))
        imgPath += "/";
      this.imgPath = imgPath;
    }
    for (int i = 0; i < picPath.length; i++) {
      String picName = picPath[i];
      // With both arrays, names are swapped by matching path1[j] to path2[j]; with only path2,
      // path2[i] replaces picture i by position, and null entries keep the original name.
      if (path1 != null && path2 != null) {
        for (int j = 0; path1 != null && j < path1.length; j++) {
          if (path1[j].equals(picPath[i])) {
            picName = path2[j];
            break;
          }
        }
      } else if (path2 != null && i < path2.length && path2[i] != null)
        picName = path2[i];
      // Without colour or brightness changes the decoded image comes from the pool; otherwise the
      // bytes are altered and decoded here, bypassing the image pool.
      if (toColor == null && brightness < 0) {
        picImage[i] = Pool.getImageFromPool(imgPath + picName, group);
      } else {

        byte[] imgbytes = Pool.getFileBytesFromPool(imgPath + picName, group);
        if (toColor != null) {
          imgbytes = ColorTools.changePalette(imgbytes, findColor, toColor);
        }

        if (brightness >= 0) {
          imgbytes = ColorTools.changeBright(imgbytes, brightness);
        }

        picImage[i] = Image.createImage(imgbytes, 0, imgbytes.length);
      }
    }
    cutImages();
  }

  /**
   * 绘制全部地图层 painter
   */
  public void paintAllLayers(Graphics g, int x, int y) {
    // Draws layers 0 to layer count minus one in order, so later layers cover earlier ones.
    short[] layerIndex = new short[tileX.length];
    for (int i = 0; i < tileX.length; i++)
      layerIndex[i] = (short) i;
    paintLayer(g, layerIndex, x, y);
  }

  /**
   * 绘制地图的背景层 painter
   */
  public void paintBackLayers(Graphics g, int x, int y) {
    // frontLayerIndex 0 means all layers are front, so nothing is drawn here; e.g. 5 layers with
    // frontLayerIndex 2 draws layers 0 and 1.
    if (frontLayerIndex > 0) {
      short[] layerIndex = new short[frontLayerIndex];
      for (int i = 0; i < frontLayerIndex; i++)
        layerIndex[i] = (short) i;
      paintLayer(g, layerIndex, x, y);
    } else if (frontLayerIndex < 0) {
      short[] layerIndex = new short[tileX.length];
      for (int i = 0; i < tileX.length; i++)
        layerIndex[i] = (short) i;
      paintLayer(g, layerIndex, x, y);
    }
  }

  /**
   * Outlines blocks in red for type 1, blue for type 2, magenta otherwise, in the caller's current
   * coordinates without view translation.
   */
  public void paintBlock(Graphics g) {
    for (int i = 0; blockX != null && i < blockX.length; i++) {
      if (blockType[i] == 1)
        g.setColor(0xFF0000); // 阻挡物
      else if (blockType[i] == 2)
        g.setColor(0x0000FF);
      else
        g.setColor(0xFF00FF);
      g.drawRect(blockX[i], blockY[i], blockWidth[i], blockHeight[i]);
    }
  }

  /**
   * 绘制地图的前景层 painter
   */
  public void paintFrontLayers(Graphics g, int x, int y) {
    if (frontLayerIndex < 0)
      return;
    if (tileX == null)
      return;
    // E.g. 5 layers with frontLayerIndex 2 draws layers 2, 3 and 4.
    short[] layerIndex = new short[tileX.length - frontLayerIndex];
    for (int i = frontLayerIndex; i < tileX.length; i++)
      layerIndex[i - frontLayerIndex] = (short) i;
    paintLayer(g, layerIndex, x, y);
  }

  /**
   * Translates so map pixel viewX, viewY lands at screen x, y, then each listed layer is drawn in
   * order with the translation undone at the end.
   */
  public void paintLayer(Graphics g, short[] layerIndex, int x, int y) {
    if (layerIndex == null)
      return;
    int minX = viewX;
    int maxX = minX + viewWidth;
    int minY = viewY;
    int maxY = minY + viewHeight;
    g.translate(x - viewX, y - viewY);
    // Clip values are read after translation, so they are in map pixels; the visible grid range is
    // where the view and clip overlap. E.g. viewX 100, width 240, tileWidth 16 gives first column
    // 6 and last column 340/16 = 21 plus 1 for the remainder 4, so 22, each bounded by the clip.
    short firstColumn = (short) Math.max(minX / tileWidth, g.getClipX() / tileWidth);
    short firstRow = (short) Math.max(minY / tileHeight, g.getClipY() / tileHeight);
    short lastColumn = (short) Math.min(
        maxX / tileWidth + ((maxX % tileWidth != 0) ? 1 : 0),
        (g.getClipX() + g.getClipWidth()) / tileWidth);
    short lastRow = (short) Math.min(
        maxY / tileHeight + ((maxY % tileHeight != 0) ? 1 : 0),
        (g.getClipY() + g.getClipHeight()) / tileHeight);
    int amount = 0;
    for (int k = 0; k < layerIndex.length; k++) {
      for (int i = 0; tileX[layerIndex[k]] != null && i < tileX[layerIndex[k]].length; i++) {
        int tilePixelX = (tileX[layerIndex[k]][i]) * tileWidth;
        int tilePixelY = (tileY[layerIndex[k]][i]) * tileHeight;
        // A resource larger than one tile can reach the view from a cell outside the column and
        // row range, so it is tested by its pixel box against the view instead of the grid range.
        if (resWidth[tileResIndex[layerIndex[k]][i]] > tileWidth
            || resHeight[tileResIndex[layerIndex[k]][i]] > tileHeight) {
          if (!Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight, tilePixelX, tilePixelY,
              resWidth[tileResIndex[layerIndex[k]][i]], resHeight[tileResIndex[layerIndex[k]][i]]))
            continue;
          if (resImage != null && resImage[tileResIndex[layerIndex[k]][i]] != null) {
            // Anchor 20 is Graphics.TOP | LEFT; a pre-cut image already has its transform applied,
            // so it is drawn as is.
            g.drawImage(resImage[tileResIndex[layerIndex[k]][i]], tilePixelX, tilePixelY, 20);
            amount++;
            continue;
          }
          if (picImage != null && picImage[resPicIndex[tileResIndex[layerIndex[k]][i]]] != null)
            g
                .drawRegion(picImage[resPicIndex[tileResIndex[layerIndex[k]][i]]],
                    resX[tileResIndex[layerIndex[k]][i]], resY[tileResIndex[layerIndex[k]][i]],
                    resWidth[tileResIndex[layerIndex[k]][i]],
                    resHeight[tileResIndex[layerIndex[k]][i]],
                    resTrans[tileResIndex[layerIndex[k]][i]], tilePixelX, tilePixelY, 20);
          amount++;
          continue;
        }

        // Tile-sized resources are culled by the grid range, with both ends inclusive.
        if (tileX[layerIndex[k]][i] < firstColumn || tileX[layerIndex[k]][i] > lastColumn
            || tileY[layerIndex[k]][i] < firstRow || tileY[layerIndex[k]][i] > lastRow)
          continue;
        if (resImage != null && resImage[tileResIndex[layerIndex[k]][i]] != null) {
          g.drawImage(resImage[tileResIndex[layerIndex[k]][i]], tilePixelX, tilePixelY, 20);
          amount++;
          continue;
        }
        if (picImage != null && picImage[resPicIndex[tileResIndex[layerIndex[k]][i]]] != null)
          g.drawRegion(picImage[resPicIndex[tileResIndex[layerIndex[k]][i]]],
              resX[tileResIndex[layerIndex[k]][i]], resY[tileResIndex[layerIndex[k]][i]],
              resWidth[tileResIndex[layerIndex[k]][i]], resHeight[tileResIndex[layerIndex[k]][i]],
              resTrans[tileResIndex[layerIndex[k]][i]], tilePixelX, tilePixelY, 20);
        amount++;
      }
    }
    // Undoes the translation so the caller's coordinate origin is unchanged.
    g.translate(-(x - viewX), -(y - viewY));
  }

  public boolean readFile(String file) {
    byte[] data = null;
    // Config.cacheMap chooses between the shared byte pool and a direct read.
    if (Config.cacheMap) {
      data = Pool.getFileBytesFromPool(file, Config.cacheMapGroup);
    } else {
      data = Tools.getBytesFromFileEx(file);
    }
    // The directory keeps its trailing slash and gains a leading one, e.g. "map/a.map" gives
    // "/map/"; a name without '/' gives "/".
    int index = file.lastIndexOf('/');
    imgPath = file.substring(0, index + 1);
    if (!imgPath.startsWith("/"))
      imgPath = "/" + imgPath;
    if (data != null)
      return getData(data);
    else {
      System.out.println(file + "文件找不到");
      return false;
    }
  }

  /**
   * 换图，只支持分层地图
   * 
   * @param findPic 被搜索的地图图片
   * @param toPic 要替换的地图图片
   */
  public void replacePic(String[] findPic, Image[] toPic) {
    // Only acts when cutMapImg is 0, since the other modes either drop picImage or draw pre-cut
    // resource images that would not show the swap.
    if (Config.cutMapImg != 0)
      return;
    if (picImage != null && picPath != null && findPic != null && toPic != null) {
      for (int i = 0; i < findPic.length; i++)
        for (int j = 0; j < picPath.length; j++) {
          // Names are compared without their extension, so "a.png" matches "a.gif"; every matching
          // picture is replaced, and a later findPic entry overrides an earlier one.
          String pic1Prename = findPic[i].substring(0, findPic[i].lastIndexOf('.'));
          String pic2Prename = picPath[j].substring(0, picPath[j].lastIndexOf('.'));
          if (pic1Prename.equals(pic2Prename)) {
            picImage[j] = toPic[i];
          }
        }
    }
  }

  /**
   * 换图，只支持分层地图
   * 
   * @param findPic 被搜索的地图图片
   * @param toPic 要替换的地图图片
   */
  public void replacePic(String[] findPic, String[] toPic) {
    if (Config.cutMapImg != 0)
      return;
    if (picImage != null && picPath != null && findPic != null && toPic != null) {
      for (int i = 0; i < findPic.length; i++)
        for (int j = 0; j < picPath.length; j++) {
          String pic1Prename = findPic[i].substring(0, findPic[i].lastIndexOf('.'));
          String pic2Prename = picPath[j].substring(0, picPath[j].lastIndexOf('.'));
          if (pic1Prename.equals(pic2Prename)) {
            // A name containing '/' is used as a full path; otherwise it is resolved against the
            // stored image directory.
            if (toPic[i].indexOf('/') >= 0)
              picImage[j] = Pool.getImageFromPool(toPic[i]);
            else
              picImage[j] = Pool.getImageFromPool(imgPath + toPic[i]);
          }
        }
    }
  }

  public void setViewWindow(int windowX, int windowY, int windowW, int windowH) {
    // Values are narrowed to short, so the window must lie within the short range.
    viewX = (short) windowX;
    viewY = (short) windowY;
    viewWidth = (short) windowW;
    viewHeight = (short) windowH;
  }
}
