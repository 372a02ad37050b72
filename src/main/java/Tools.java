/*
 * Static helpers for a J2ME game. They grow and shrink primitive and string arrays one element at
 * a time, and they parse plain-text tables: key=value lines, and blocks between start and end
 * markers split on CRLF and commas. They also load resource bytes, falling back to a /pub/
 * directory and Package, decode .gf image files and encrypted text files, draw sprite-sheet cells,
 * digit strips and outlined text, and wrap text by pixel width. Three pieces of static state are
 * shared. imgHashtable caches pre-cut image slices when Config.cutImg is non-zero, the two Vectors
 * remember resource lookups made by fileExist, and clearImgHashtable empties all three.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.core.DeviceManager;

public class Tools {
    /**
     * Paths that fileExist found through getResourceAsStream. The Vector is created lazily inside
     * fileExist, and hits from Package.fileNameExist are never recorded here.
     */
    static Vector existFileNameVC;
    /**
     * Paths that fileExist confirmed as missing. Each one keeps answering false, without touching
     * the device again, until clearImgHashtable empties this list.
     */
    static Vector notExistFileNameVC;
    /**
     * Shared font that splitStringByWidth measures lines with, so wrapping matches text drawn in
     * this small plain system face.
     */
    public static final Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width in pixels of one sample glyph in myFont, narrowed to short.
     */
    public static final short FONT_W = (short) myFont.stringWidth("\u5b32");
    /**
     * Line height of myFont. Unlike the width it is not final, so other code may reassign it.
     */
    public static short FONT_ROW_SPACE = (short) myFont.getHeight();
    // 资源解密密钥
    public static final byte[] binkey = {0};
    /**
     * Maps a source Image object to the Image[] of slices cut from it. drawClipImg and
     * drawNumberImage fill it only when Config.cutImg is non-zero, and entries stay until
     * clearImgHashtable.
     */
    private static Hashtable imgHashtable = new Hashtable();
    // 解密
    private static final byte[] gfkey = {0};
    /**
     * Sixteen fixed bytes that getEncryptImageBytes writes in front of every decoded .gf payload,
     * so the payload always starts at offset 16 of the buffer handed to Image.createImage.
     */
    private static final byte[] PNGHEAD = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0,
            0, 0, 0x0D, 0x49, 0x48, 0x44, 0x52,};

    /**
     * Drops every cached slice array and empties both lookup lists. The Vectors are emptied rather
     * than set to null, so fileExist keeps using the same objects afterwards.
     */
    public static final void clearImgHashtable() {
        imgHashtable.clear();
        if (Tools.existFileNameVC != null) {
            Tools.existFileNameVC.removeAllElements();
        }
        if (Tools.notExistFileNameVC != null) {
            Tools.notExistFileNameVC.removeAllElements();
        }
    }

    /**
     * Returns a new array one element longer, with addByte narrowed to byte at the end; for
     * example 300 is stored as 44. A null input yields a one-element array. The input itself is
     * never changed, so callers must keep the returned array.
     */
    public static final byte[] addToByteArr(byte[] intArr, int addByte) {
        byte[] tmp;
        if (intArr == null) {
            tmp = new byte[]{(byte) addByte};
        } else {
            tmp = new byte[intArr.length + 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = (byte) addByte;
        }

        return tmp;
    }

    /**
     * Same append-by-copy pattern as addToByteArr, for booleans; a null input gives a one-element
     * array.
     */
    public static final boolean[] addToBooleanArr(boolean[] boolArr,
                                                  boolean addBool) {
        boolean[] tmp;
        if (boolArr == null) {
            tmp = new boolean[]{addBool};
        } else {
            tmp = new boolean[boolArr.length + 1];
            System.arraycopy(boolArr, 0, tmp, 0, boolArr.length);
            tmp[tmp.length - 1] = addBool;
        }
        return tmp;
    }

    /**
     * Appends the reference to addByteArray rather than a copy, so later writes to that inner
     * array show through the result. The outer array is copied.
     */
    public static final byte[][] addToByteArr2(byte[][] byteArr,
                                               byte[] addByteArray) {
        byte[][] tmp;
        if (byteArr == null) {
            tmp = new byte[][]{addByteArray};
        } else {
            tmp = new byte[byteArr.length + 1][];
            System.arraycopy(byteArr, 0, tmp, 0, byteArr.length);
            tmp[tmp.length - 1] = addByteArray;
        }

        return tmp;
    }

    /**
     * Append-by-copy for int arrays; null input gives {addInt}, and the original array is left
     * untouched.
     */
    public static final int[] addToIntArr(int[] intArr, int addInt) {
        int[] tmp;
        if (intArr == null) {
            tmp = new int[]{addInt};
        } else {
            tmp = new int[intArr.length + 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = addInt;
        }
        return tmp;
    }

    /**
     * Appends an inner int[] by reference to a copied outer array; this is what splitStrToIntArr2
     * uses to build rows.
     */
    public static final int[][] addToIntArr2(int[][] intArr,
                                             int[] addIntArray) {
        int[][] tmp;
        if (intArr == null) {
            tmp = new int[][]{addIntArray};
        } else {
            tmp = new int[intArr.length + 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = addIntArray;
        }
        return tmp;
    }

    /**
     * Append-by-copy for short arrays. The int argument is narrowed, so 40000 is stored as -25536.
     */
    public static final short[] addToShortArr(short[] intArr, int addShort) {
        short[] tmp;
        if (intArr == null) {
            tmp = new short[]{(short) addShort};
        } else {
            tmp = new short[intArr.length + 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length);
            tmp[tmp.length - 1] = (short) addShort;
        }
        return tmp;
    }

    /**
     * Appends an inner short[] by reference. splitStrToShortArr2 builds its rows with this, one
     * call per row, so each row costs a full outer copy.
     */
    public static final short[][] addToShortArr2(short[][] shortArr,
                                                 short[] addShortArray) {
        short[][] tmp;
        if (shortArr == null) {
            tmp = new short[][]{addShortArray};
        } else {
            tmp = new short[shortArr.length + 1][];
            System.arraycopy(shortArr, 0, tmp, 0, shortArr.length);
            tmp[tmp.length - 1] = addShortArray;
        }
        return tmp;
    }

    /**
     * Append-by-copy for String arrays; a null element may be appended like any other.
     */
    public static final String[] addToStrArr(String[] strArr, String addStr) {
        String[] tmp;
        if (strArr == null) {
            tmp = new String[]{addStr};
        } else {
            tmp = new String[strArr.length + 1];
            System.arraycopy(strArr, 0, tmp, 0, strArr.length);
            tmp[tmp.length - 1] = addStr;
        }
        return tmp;
    }

    /**
     * Appends a String[] row by reference to a copied outer array; null input gives a one-row
     * array.
     */
    public static final String[][] addToStrArr2(String[][] strArr,
                                                String[] addArray) {
        String[][] tmp;
        if (strArr == null) {
            tmp = new String[][]{addArray};
        } else {
            tmp = new String[strArr.length + 1][];
            System.arraycopy(strArr, 0, tmp, 0, strArr.length);
            tmp[tmp.length - 1] = addArray;
        }
        return tmp;
    }

    /**
     * Axis-aligned rectangle overlap test with strict comparisons, so boxes that only share an
     * edge do not count. For (0,0,10,10) against (10,0,5,5), 10 < 0+10 is false, so the result is
     * false.
     */
    public static final boolean checkBoxInter(int x1, int y1, int w1, int h1,
                                              int x2, int y2, int w2, int h2) {
        return (x2 < x1 + w1 && y2 < y1 + h1 && x2 + w2 > x1 && y2 + h2 > y1);
    }

    /**
     * Same overlap test on arrays laid out as {x, y, width, height}; both arrays need at least
     * four elements.
     */
    public static final boolean checkBoxInter(short[] box1, short[] box2) {
        return (box2[0] < box1[0] + box1[2] && box2[1] < box1[1] + box1[3]
                && box2[0] + box2[2] > box1[0] && box2[1] + box2[3] > box1[1]);
    }

    /**
     * Repeats strValue count times, for example copy("0",3) gives "000". A count of zero or below
     * gives "". addPrefix and the digit padding in drawNumberImage rely on this.
     */
    public static final String copy(String strValue, int count) {
        StringBuffer sbf = new StringBuffer("");
        if (count >= 0) {
            for (int i = 1; i <= count; i++) {
                sbf.append(strValue);
            }
        }
        return sbf.toString();
    }

    /**
     * Takes a centre point and two radii instead of a bounding box. For centre (50,40) with radii
     * 10 and 5, the box passed on is x 40, y 35, width 20, height 10.
     */
    public static final void drawArc(Graphics g, int color, int x, int y,
                                     int xr, int yr, int startAngle, int arcAngle) {
        g.setColor(color);
        g.drawArc(x - xr, y - yr, xr * 2, yr * 2, startAngle, arcAngle);
    }

    /**
     * Draws cell number index from a sheet of clipW by clipH cells numbered row by row.
     * Config.cutImg chooses between drawing a region of the sheet and drawing a cached pre-cut
     * slice. Every exception, such as a zero cell size, is caught and ignored, so a failed call
     * simply draws nothing.
     */
    public static final void drawClipImg(Graphics g, Image img, int clipW,
                                         int clipH, int index, int x, int y, int anchor, int trans) {
        try {
            if (Config.cutImg == 0) {
                int imgWidth = img.getWidth();
                int imgHeight = img.getHeight();
                // Whole cells only: a 64x32 sheet with 16x16 cells has 4 columns and 2 rows. Index
                // 5 then maps to row 1, column 1, and the region starts at (16,16).
                int columns = imgWidth / clipW;
                int rows = imgHeight / clipH;
                int row = index / columns;
                int column = index % columns;
                // An index past the last cell, such as 8 on the 4x2 sheet, gives row 2 and returns
                // without drawing.
                if (row >= rows || column >= columns) {
                    return;
                }
                g.drawRegion(img, column * clipW, row * clipH, clipW, clipH,
                        trans, x, y, anchor);
            } else {
                // Slices are cut once per Image object, with trans already applied. Later calls
                // with the same image reuse them whatever clipW, clipH or trans they pass.
                Image[] imgArr;
                if (!imgHashtable.containsKey(img)) {
                    // Evaluated left to right as ((width/clipW)*height)/clipH. For a 64x32 sheet
                    // with 16x16 cells that is 4*32 = 128, and 128/16 gives 8 slices.
                    imgArr = new Image[img.getWidth() / clipW
                            * img.getHeight() / clipH];
                    int imgWidth = img.getWidth();
                    for (int i = 0; i < imgArr.length; i++) {
                        int columns = imgWidth / clipW;
                        int row = i / columns;
                        int column = i % columns;
                        imgArr[i] = Image.createImage(img, column * clipW, row
                                * clipH, clipW, clipH, trans);
                    }
                    imgHashtable.put(img, imgArr);
                } else {
                    imgArr = (Image[]) imgHashtable.get(img);
                }
                // The cached slices are drawn with the caller's anchor, since the transform is
                // already baked in.
                drawClipImg(g, imgArr, index, x, y, anchor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws one pre-cut slice. An index outside the array is caught and ignored, so nothing
     * appears.
     */
    private static final void drawClipImg(Graphics g, Image[] img, int index,
                                          int x, int y, int anchor) {
        try {
            g.drawImage(img[index], x, y, anchor);

        } catch (Exception e) {
        }
    }

    /**
     * Produces a one-pixel outline by drawing the text four times in boardColor, shifted up, down,
     * left and right, then once on top in fontColor. The Graphics colour is left as fontColor
     * afterwards.
     */
    public static final void drawFontWithShadow(Graphics g, String text, int x,
                                                int y, int fontColor, int boardColor, int anchor) {
        g.setColor(boardColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Same outline technique as drawFontWithShadow, but it also draws the four diagonal offsets,
     * for a fuller border at the cost of eight extra draws.
     */
    public static final void drawFontWithShadow2(Graphics g, String text,
                                                 int x, int y, int fontColor, int boardColor, int anchor) {
        g.setColor(boardColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Convenience form with no spacing and no zero padding.
     */
    public static final void drawNumberImage(Graphics g, int number, int x,
                                             int y, Image numImg, int w, int h, int anchor) {
        drawNumberImage(g, number, x, y, numImg, w, h, 0, 0, anchor);
    }

    /**
     * Draws a number from a strip image whose glyphs are w pixels wide, with digit d at x = d*w
     * and an extra glyph at x = 10*w used for the minus sign. space adds a gap between glyphs, and
     * numAmount left-pads with zeros to that many characters.
     */
    public static final void drawNumberImage(Graphics g, int number, int x,
                                             int y, Image numImg, int w, int h, int space, int numAmount,
                                             int anchor) {
        String numStr = String.valueOf(number);
        // Padding applies only when numAmount is above 1 and the text is shorter, so 7 with
        // numAmount 3 becomes "007".
        if (numAmount > 1 && numStr.length() < numAmount) {
            String addPre = Tools.copy("0", numAmount - numStr.length());
            addPre = String.valueOf(addPre);
            numStr = addPre + numStr;
        }
        // Region mode. For centring, x is first moved left by half the total width, counted from
        // the unpadded number. For 123 with w 10 and space 2, x moves left by 3*12/2 = 18.
        if (Config.cutImg == 0) {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                x = x - getNumberLength(number) * (w + space) / 2;
            }
            for (int i = 0; i < numStr.length(); i++) {
                // Character minus '0' narrowed to byte: the digits give 0 to 9 and '-' gives -3,
                // and any other character is skipped.
                byte pos = (byte) ((byte) numStr.charAt(i) - (byte) '0');
                if (pos >= 0 && pos <= 9) {
                    if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                        g.drawRegion(numImg, pos * w, 0, w, h, 0, x + (w + space)
                                * i, y, anchor);
                    } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                        // RIGHT keeps the caller's anchor, so the last glyph's right edge sits at
                        // x and earlier ones step left by w+space each. With 3 digits, w 10 and
                        // space 2, the first glyph is placed at x-24.
                        g.drawRegion(numImg, pos * w, 0, w, h, 0, x
                                - (numStr.length() - i - 1) * (w + space), y, anchor);
                    } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                        // Only the vertical anchor bits are kept and LEFT is added. x was already
                        // shifted for centring above, so anchoring each glyph at its centre would
                        // offset the number by half a glyph.
                        int vanchor = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
                        g.drawRegion(numImg, pos * w, 0, w, h, 0, x + (w + space)
                                * i, y, vanchor | Graphics.LEFT);

                    }
                } else if (pos == -3) {
                    // The minus glyph is placed with the same rules as a digit, taken from the
                    // eleventh cell of the strip.
                    if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                        g.drawRegion(numImg, w * 10, 0, w, h, 0, x + (w + space)
                                * i, y, anchor);
                    } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                        g.drawRegion(numImg, w * 10, 0, w, h, 0, x
                                - (numStr.length() - i - 1) * (w + space), y, anchor);
                    } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                        int vanchor = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
                        g.drawRegion(numImg, w * 10, 0, w, h, 0, x + (w + space)
                                * i, y, vanchor | Graphics.LEFT);

                    }
                }
            }
        } else {
            // Cut mode cuts the strip once into width/w images of w by h, taken from the top row,
            // and caches them under numImg. The minus slot exists only if the strip is at least
            // 11*w wide.
            Image[] imgArr;
            if (!imgHashtable.containsKey(numImg)) {
                imgArr = new Image[numImg.getWidth() / w];
                for (int i = 0; i < imgArr.length; i++) {
                    imgArr[i] = Image.createImage(numImg, i * w, 0, w, h,
                            0);
                }
                imgHashtable.put(numImg, imgArr);
            } else {
                imgArr = (Image[]) imgHashtable.get(numImg);
            }
            // The private overload redoes the zero padding from the raw number, so the padding
            // above is not carried over.
            drawNumberImage(g, number, x, y, imgArr, w, h, space, numAmount, anchor);
        }
    }

    /**
     * Works on pre-cut glyph images and computes every left edge itself. Each glyph is drawn
     * LEFT-anchored with the caller's vertical anchor bits.
     */
    private static final void drawNumberImage(Graphics g, int number, int x,
                                              int y, Image[] numImg, int w, int h, int space, int numAmount,
                                              int anchor) {
        String numStr = String.valueOf(number);
        if (numAmount > 1 && numStr.length() < numAmount) {
            String addPre = Tools.copy("0", numAmount - numStr.length());
            numStr = addPre + numStr;
        }
        int vAnchor = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
        for (int i = 0; i < numStr.length(); i++) {
            byte pos = (byte) ((byte) numStr.charAt(i) - (byte) '0');
            if (pos >= 0 && pos <= 9) {
                if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                    g.drawImage(numImg[pos], (w + space) * i + x, y, vAnchor
                            | Graphics.LEFT);
                } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                    // Here glyph i starts at x-(len-i)*(w+space), so the last glyph's left edge is
                    // at x-(w+space). With w 10 and space 2 that is x-12.
                    g.drawImage(numImg[pos], x - (numStr.length() - i)
                            * (w + space), y, vAnchor | Graphics.LEFT);
                } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    // The centre offset uses the padded length. For 3 glyphs with w 10 and space
                    // 2, the first glyph starts at x-18 and the others follow every 12 pixels.
                    g.drawImage(numImg[pos], (w + space)
                            * i + x - numStr.length() * (w + space) / 2, y,
                            vAnchor | Graphics.LEFT);
                }
            } else if (pos == -3) {
                // The minus sign uses slice 10, which exists only if the strip held at least
                // eleven glyphs.
                if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                    g.drawImage(numImg[10], (w + space) * i + x, y, vAnchor
                            | Graphics.LEFT);
                } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                    g.drawImage(numImg[10], x - (numStr.length() - i)
                            * (w + space), y, vAnchor | Graphics.LEFT);
                } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    g.drawImage(numImg[10], (w + space)
                            * i + x - numStr.length() * (w + space) / 2, y,
                            vAnchor | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws a row of glyphs from a font sheet. The word entries are 1-based cell numbers, hence
     * word[i]-1, and each cell is fontW by fontH with fontSpace pixels between glyphs. A null word
     * draws nothing.
     */
    public static final void drawWord(Graphics g, Image img, int fontW,
                                      int fontH, short[] word, int x, int y, int fontSpace, int anchor) {
        for (int i = 0; word != null && i < word.length; i++) {
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                // LEFT places glyph i at x+(fontW+fontSpace)*i with the caller's anchor.
                drawClipImg(g, img, fontW, fontH, word[i] - 1, x
                        + (fontW + fontSpace) * i, y, anchor,
                        0);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                // RIGHT puts the last glyph at x and steps earlier glyphs left by fontW+fontSpace
                // each.
                drawClipImg(g, img, fontW, fontH, word[i] - 1, x
                        - (word.length - 1 - i) * (fontW + fontSpace), y, anchor,
                        0);
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                // Centre mode keeps the HCENTER anchor, so each glyph is centred on its slot. For
                // 3 glyphs with fontW 12 and space 2, the total width is 40 and the centres fall
                // at x-14, x and x+14.
                drawClipImg(g, img, fontW, fontH, word[i] - 1, x
                                - (word.length * fontW + (word.length - 1) * fontSpace) / 2
                                + fontW / 2
                                + (fontW + fontSpace) * i,
                        y, anchor, 0);
            }
        }
    }

    /**
     * Existence check that also tries the alternate image extension. In debug mode either the .png
     * or the .gf twin is accepted. Otherwise a .png request is checked only under its .gf name.
     */
    public static final boolean fileExistEx(String filePath) {
        if (Config.alowDebug) {
            String filePath2 = null;
            // filePath2 stays null for names with neither extension, and fileExist returns false
            // for null.
            if (filePath.endsWith(".png")) {
                filePath2 = filePath.substring(0, filePath.length() - 4) + ".gf";
            }
            if (filePath.endsWith(".gf")) {
                filePath2 = filePath.substring(0, filePath.length() - 3) + ".png";
            }
            if (fileExist(filePath) || fileExist(filePath2)) {
                return true;
            } else {
                if (Package.fileNameExist(filePath)
                        || Package.fileNameExist(filePath2)) {
                    return true;
                }
            }
        } else {
            // Release mode: only .png is rewritten. A .gf or any other name is checked exactly as
            // given.
            if (filePath.endsWith(".png")) {
                filePath = filePath.substring(0, filePath.length() - 4) + ".gf";
            }
            if (fileExist(filePath)) {
                return true;
            } else if (Package.fileNameExist(filePath)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lookup order: a null path gives false, Package.fileNameExist comes first and is not
     * remembered, then the two cached lists, and only then a real resource stream. The stream is
     * opened just to test presence.
     */
    public static final boolean fileExist(String filePath) {
        if (filePath == null) {
            return false;
        } else if (Package.fileNameExist(filePath)) {
            return true;
        }
        // Lists are created on first use, so clearImgHashtable may find them null and skips them.
        if (Tools.existFileNameVC == null) {
            Tools.existFileNameVC = new Vector();
        }
        if (Tools.notExistFileNameVC == null) {
            Tools.notExistFileNameVC = new Vector();
        }
        // A cached answer avoids reopening the resource. A path marked missing stays missing until
        // the lists are cleared.
        if (Tools.existFileNameVC.contains(filePath)) {
            return true;
        } else if (Tools.notExistFileNameVC.contains(filePath)) {
            return false;
        }
        // If getResourceAsStream throws, nothing is recorded and false is returned, so the same
        // path is probed again on the next call.
        InputStream is = null;
        try {
            is = DeviceManager.device.getResourceAsStream(filePath);
            if (is != null) {
                Tools.existFileNameVC.addElement(filePath);
                return true;// 文件存在
            } else {
                Tools.notExistFileNameVC.addElement(filePath);
                return false;// 文件不存在
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally because the stream is only a presence probe, whichever branch
            // returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Each parsed line becomes true only if its value is above zero, so 0, negative values and
     * unparsable lines become false.
     */
    public static final boolean[] getBooleanLineArrEx(String text,
                                                      String startStr, String endStr, String lineStartTag) {
        boolean[] returnArr = null;
        int[] tmp = getIntLineArrEx(text, startStr, endStr, lineStartTag);
        if (tmp != null) {
            returnArr = new boolean[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                returnArr[i] = tmp[i] > 0 ? true : false;
            }
            return returnArr;
        }
        return returnArr;
    }

    /**
     * Goes through str2byte, so "1" or "-1" give true, while "0", a missing key, or a value
     * outside the byte range such as "200" give false.
     */
    public static final boolean getBooleanProperty(String text, String name) {
        byte c = str2byte(getStrProperty(text, name));
        return c == 0 ? false : true;
    }

    /**
     * Comma list to bytes with narrowing; "ids=1,2,300" gives {1,2,44}. A missing key gives null.
     */
    public static final byte[] getByteArrProperty(String text,
                                                  String name) {
        return Tools.splitStrToByteArr(Tools.getStrProperty(text, name),
                ",");
    }

    /**
     * Same as getByteLineArrEx without a line tag.
     */
    public static final byte[] getByteLineArr(String text, String startStr,
                                              String endStr) {
        return getByteLineArrEx(text, startStr, endStr, null);
    }

    /**
     * Narrows each int from getIntLineArrEx to byte, so 300 becomes 44. Returns null when the
     * markers are not found.
     */
    public static final byte[] getByteLineArrEx(String text, String startStr,
                                                String endStr, String lineStartTag) {
        byte[] returnArr = null;
        int[] tmp = getIntLineArrEx(text, startStr, endStr, lineStartTag);
        if (tmp != null) {
            returnArr = new byte[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                returnArr[i] = (byte) tmp[i];
            }
            return returnArr;
        }
        return returnArr;
    }

    /**
     * Parses byte rows straight from the UTF-8 bytes instead of splitting strings. It finds
     * startStr, then endStr, counts CR bytes in between to size the result, and turns each
     * CR-terminated row of comma-separated decimals into a byte[]. Only the first character of
     * lineStartTag is used as the row marker.
     */
    public static final byte[][] getByteLineArrEx2(String text,
                                                   String startStr, String endStr, String lineStartTag) {
        try {
            int cellValue = 0;
            int returnIntArrLen = 0;
            byte cLineStargTag = 0;
            // A zero tag byte means "no tag", and the row-start branch below relies on this.
            if (lineStartTag != null) {
                cLineStargTag = (byte) lineStartTag.charAt(0);
            }
            byte cSplitSymbol = (byte) ',';// 字符值44
            byte cr = 0x0D;// 字符值13
            // Offsets below are byte positions in this UTF-8 encoding, not character indexes of
            // text.
            byte[] bStr = text.getBytes("UTF-8");// 文本数据
            int bStrLen = bStr.length;// 文本长度
            byte[] bStartStr = startStr.getBytes("UTF-8");
            int bStartStrLen = bStartStr.length;// startStr长度
            byte[] bEndStr = endStr.getBytes("UTF-8");
            int bEndStrLen = bEndStr.length;// endStr长度
            int needStartPos = -1;// 第一个满足startStr时的位置
            int needEndPos = -1;// 第一个满足endStr时的位置
            int needStartTmp = 0;// 用于比较startStr的临时变量
            int needEndTmp = 0;// 用于比较endStr的临时变量
            // Byte offset where the current row's first value begins; it is set when a row starts.
            int tmpStartPos = -1;
            // 确定满足条件的开始及结束位置
            for (int i = 0; i < bStrLen; i++) {
                // Single pass: first match startStr byte by byte, then endStr. A mismatch resets
                // the match count to zero.
                if (needStartPos == -1) {
                    if (bStr[i] == bStartStr[needStartTmp]) {
                        needStartTmp += 1;// 比较下一个字符
                        if (needStartTmp == bStartStrLen) {
                            // Points one past the last byte of startStr, where row data begins.
                            needStartPos = i + 1;// 满足该条件
                        }
                    } else {
                        needStartTmp = 0;
                    }
                } else if (needStartPos != -1 && needEndPos == -1) {// 满足startStr则满足endStr
                    if (bStr[i] == bEndStr[needEndTmp]) {// 比较endStr
                        needEndTmp += 1;// 比较下一个字符
                        if (needEndTmp == bEndStrLen) {
                            // Index of endStr's final byte; the row loop below stops before it.
                            needEndPos = i;// 满足该条件
                        }
                    } else {
                        needEndTmp = 0;
                    }
                    // CRs are counted only after startStr and until endStr completes. For
                    // "#1,2\r\n#3,4\r\n" after the marker's own line break, three CRs are counted.
                    if (bStr[i] == cr) {
                        returnIntArrLen += 1;
                    }
                }
            }

            // One is taken off because the first CR ends the line holding startStr itself. The
            // three CRs above therefore give two rows.
            if (returnIntArrLen > 0) {
                returnIntArrLen--;
            }
            // Both markers must be found, otherwise null is returned.
            if (needStartPos != -1 && needEndPos != -1) { // 数据存在
                byte[][] returnIntArr = new byte[returnIntArrLen][];
                int rowNum = 0;
                int colNum = -1;
                for (int i = needStartPos; i < needEndPos; i++) {
                    // With no tag, a row starts at the first byte that is not a line feed once the
                    // previous row is finished, which colNum -1 marks.
                    if (cLineStargTag == 0 && colNum == -1 && bStr[i] != 0x0a) {
                        colNum = 0;
                        tmpStartPos = i;
                    } else if (bStr[i] == cLineStargTag && cLineStargTag > 0) {
                        // With a tag, the row's values start just after the tag byte, and the
                        // bytes before the tag are ignored.
                        colNum = 0;
                        tmpStartPos = i + 1;
                    } else if (bStr[i] == cSplitSymbol) {
                        // Each comma adds a column, so a row with n commas gets n+1 cells.
                        colNum++;
                    } else if (bStr[i] == cr) { // 列数量获取完毕
                        // A CR before any row has started, such as the one after startStr, is
                        // ignored.
                        if (colNum != -1) {
                            byte[] tmpIntArr = new byte[colNum + 1];
                            colNum = 0;
                            cellValue = 0;
                            boolean nag = false;// 是否负数,is negatival
                            // Re-reads the row from its start through the CR. For "#1,2" this
                            // stores 1 at the comma and 2 at the CR.
                            for (int t = tmpStartPos; t <= i; t++) {
                                if (bStr[t] != '-') {
                                    if (bStr[t] == cSplitSymbol
                                            || bStr[t] == cr
                                            ) {
                                        // A '-' anywhere in the cell marks it negative, so "-5" is
                                        // stored as -5.
                                        if (nag) {
                                            cellValue = (byte) -cellValue;
                                            tmpIntArr[colNum] = (byte) cellValue;
                                        } else {
                                            tmpIntArr[colNum] = (byte) cellValue;
                                        }
                                        cellValue = 0;
                                        colNum++;
                                        nag = false;
                                        continue;
                                    }
                                    // 将其转为数字
                                    int tmp = (bStr[t] - '0') & 0xFF;
                                    // Decimal accumulation. The cell is narrowed to byte when
                                    // stored, so 200 becomes -56.
                                    cellValue *= 10;
                                    cellValue += tmp;
                                } else {
                                    nag = true;
                                }
                            }

                            // Rows fill returnIntArr in order of appearance; colNum -1 then waits
                            // for the next row start.
                            returnIntArr[rowNum] = tmpIntArr;
                            rowNum++;
                            colNum = -1;
                        }
                    }
                }
                return returnIntArr;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception, for example a row whose cells exceed the counted columns, prints its
            // trace and returns null; the loop returns on its first pass.
            for (; ; ) {
                e.printStackTrace();
                try {
                    return null;
                } catch (Exception e2) {
                    e = e2;
                }
            }
        }

    }

    /**
     * Missing keys and values that do not parse as a byte give 0.
     */
    public static final byte getByteProperty(String text, String name) {
        return str2byte(getStrProperty(text, name));
    }

    /**
     * Reads a resource fully. It tries filePath first, then /pub/ plus the bare file name. When
     * usePackage is set, it then tries Package with the same two paths. Returns null for a null or
     * empty path, or when every source misses.
     */
    public static final byte[] getBytesFromFile(String filePath, boolean usePackage) {
        byte[] returnBytes = null;
        if (filePath != null && !filePath.equals("")) {
            String filename = null;
            String pubFilepath = null;
            // Holds the '/' character as an int for lastIndexOf(int).
            int slashIndx = '/';
            int slashIndx1 = filePath.lastIndexOf(slashIndx);
            if (slashIndx1 != -1) {
                filename = filePath.substring(slashIndx1 + 1);
            }
            // Paths already under /pub/ get no second try, because pubFilepath stays null.
            if (!filePath.startsWith("/pub/")) {
                pubFilepath = "/pub/" + filename;
            }
            returnBytes = null;
            InputStream is = null;
            try {
                is = DeviceManager.device.getResourceAsStream(filePath);
                if (is == null) {
                    if (pubFilepath != null) {
                        is = DeviceManager.device.getResourceAsStream(pubFilepath);
                    }
                    if (is != null) {
                        System.out.println("读取pub下的" + pubFilepath);
                    }
                }
                if (is == null) {
                    if (usePackage) {
                        returnBytes = Package.getFileByteFromPackage(filePath);
                        if (returnBytes == null && pubFilepath != null) {
                            returnBytes = Package.getFileByteFromPackage(pubFilepath);
                        }
                    } else {
                        returnBytes = null;
                    }
                } else {
                    // If available() reports a size, the bytes are read in one call. Zero or less
                    // means the size is unknown, so the stream is copied in 4096-byte chunks until
                    // it ends.
                    int fileLen = is.available();
                    if (fileLen <= 0) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] readBytes = new byte[4096];
                        int len = 0;
                        while ((len = is.read(readBytes)) != -1) {
                            bos.write(readBytes, 0, len);
                        }
                        returnBytes = bos.toByteArray();
                    } else {
                        returnBytes = new byte[fileLen];
                        is.read(returnBytes);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            returnBytes = null;
        }
        return returnBytes;
    }

    public static final byte[] getBytesFromFileEx(String filePath) {
        return getBytesFromFile(filePath, true);
    }

    /**
     * Loads a .gf image and rebuilds the bytes Image.createImage receives. Every tenth byte
     * (offsets 0, 10, 20 and so on) has the next gfkey byte added, cycling through the key. Then
     * the 16 PNGHEAD bytes are put in front.
     */
    private static final byte[] getEncryptImageBytes(final String file) {
        byte[] fileBytes = getBytesFromFileEx(file);
        byte[] newFileBytes = null;
        if (fileBytes == null) {
            newFileBytes = null;
        } else {
            // 解码
            if (file.toLowerCase().endsWith(".gf")) {
                // point walks the key cyclically. With a three-byte key, offsets 0, 10, 20 and 30
                // get key bytes 0, 1, 2 and then 0 again.
                byte point = 0;
                for (int i = 0; i < fileBytes.length; i += 10) {
                    fileBytes[i] += gfkey[point];
                    if (point < gfkey.length - 1) {
                        point++;
                    } else {
                        point = 0;
                    }
                }
            }
            // Sixteen extra bytes, matching PNGHEAD's length, so the payload is copied to offset
            // 16.
            newFileBytes = new byte[fileBytes.length + 16];
            System.arraycopy(PNGHEAD, 0, newFileBytes, 0, PNGHEAD.length);
            System.arraycopy(fileBytes, 0, newFileBytes, 16, fileBytes.length);
        }

        return newFileBytes;
    }

    /**
     * Decodes a whole byte array into an Image; null bytes give null.
     */
    public static final Image getImageByBytes(byte[] imgBytes) {
        return imgBytes == null ? null : Image.createImage(imgBytes, 0,
                imgBytes.length);
    }

    /**
     * Loads a map file into a new Map and renders all its layers into an offscreen image as large
     * as the whole map. The view window is set to the full map so everything lands at (0,0).
     */
    public static final Image getImageByMap(String mapFile) {
        Image returnImg;
        if (mapFile != null && !mapFile.equals("")) {
            Map map = new Map();
            map.readFile(mapFile);
            returnImg = Image.createImage(map.getMapWidth(), map
                    .getMapHeight());
            Graphics g = returnImg.getGraphics();
            map.setViewWindow(0, 0, map.getMapWidth(), map.getMapHeight());
            map.paintAllLayers(g, 0, 0);
        } else {
            returnImg = null;
        }
        return returnImg;
    }

    /**
     * Adds a leading slash if missing and decodes whatever getImgBytesFromFile returns. A missing
     * file gives null.
     */
    public static final Image getImageByPath(String path) {
        Image image;
        if (path != null && !path.equals("")) {
            byte[] imgBytes = getImgBytesFromFile(!path.startsWith("/") ? "/"
                    + path : path);
            image = imgBytes == null ? null : Image.createImage(imgBytes, 0, imgBytes.length);
        } else {
            image = null;
        }
        return image;
    }

    /**
     * Resolves an image path to raw image bytes. It normalises a leading slash, may swap .png and
     * .gf, then reads .png and .jpg as they are and decodes .gf through getEncryptImageBytes.
     * Other extensions give null.
     */
    public static final byte[] getImgBytesFromFile(String path) {
        String fullpath;
        String pubpath;
        byte[] returnImg;
        if (path != null && !path.equals("")) {
            if (!path.startsWith("/")) {
                fullpath = "/" + path;
            } else {
                fullpath = path;
            }
            // pubpath is null for paths already under /pub/, and fileExist(null) is false.
            pubpath = null;
            String filename = fullpath.substring(fullpath.lastIndexOf('/') + 1);
            if (!fullpath.startsWith("/pub/")) {
                pubpath = "/pub/" + filename;
            }
            // Debug mode swaps the extension only when neither the path nor its /pub/ twin exists.
            // For example, a missing "/ui/a.png" becomes "/ui/a.gf".
            if (Config.alowDebug) {
                if (fullpath.endsWith(".png")
                        && !fileExist(fullpath) && !fileExist(pubpath)) {
                    fullpath = fullpath.substring(0, fullpath.length() - 4) + ".gf";
                } else if (fullpath.endsWith(".gf")
                        && !fileExist(fullpath) && !fileExist(pubpath)) {
                    fullpath = fullpath.substring(0, fullpath.length() - 3) + ".png";
                }
            } else {
                // Release mode always asks for the .gf form of a .png name, so "ui/a.png" is
                // loaded as "/ui/a.gf".
                if (fullpath.endsWith(".png")) {
                    fullpath = fullpath.substring(0, fullpath.length() - 4) + ".gf";
                }
            }
            returnImg = null;
            try {
                // Extension tests are lower-cased here, although the swaps above match only the
                // lower-case ".png" and ".gf".
                if (fullpath.toLowerCase().endsWith(".png") || fullpath.toLowerCase().endsWith(".jpg")) {
                    returnImg = getBytesFromFileEx(fullpath);
                } else if (fullpath.toLowerCase().endsWith(".gf")) {
                    returnImg = getEncryptImageBytes(fullpath);
                } else {
                    returnImg = null;
                }
            } catch (Exception localException) {
            }
        } else {
            returnImg = null;
        }
        return returnImg;
    }

    /**
     * Comma list through str2int, so "pos=10,0x1F" gives {10,31}. A missing key gives null.
     */
    public static final int[] getIntArrProperty(String text, String name) {
        return Tools.splitStrToIntArr(Tools.getStrProperty(text, name),
                ",");
    }

    /**
     * Same as getIntLineArrEx without a line tag.
     */
    public static final int[] getIntLineArr(String text, String startStr,
                                            String endStr) {
        return getIntLineArrEx(text, startStr, endStr, null);
    }

    /**
     * @param text        可以从文件中获取数据保存到text中
     * @param startStr    开始标记，表格头
     * @param endStr      结束标记读取到该标记前面为止
     * @param lineStartTag 默认写入null;可以为每一行数字前面加一个识别标，如id:
     */
    public static final int[] getIntLineArrEx(String text, String startStr,
                                              String endStr, String lineStartTag) {
        // Yields one int per non-empty CRLF line between the markers. For
        // "[hp]\r\nid:5\r\nid:7\r\n[/hp]" with tag "id:", the result is {5,7}; the empty piece
        // after the marker is dropped by splitStr.
        int[] returnIntArr = null;
        String needStr = getSubString(text, startStr, endStr);
        if (needStr != null) {
            String[] tmpArr = splitStr(needStr, "\r\n");
            if (tmpArr != null) {
                returnIntArr = new int[tmpArr.length];
                for (int i = 0; tmpArr != null && i < tmpArr.length; i++) {
                    int index = -1;
                    // With a tag, parsing starts just after its first occurrence in the line.
                    // Lines without the tag are parsed whole.
                    if (lineStartTag != null) {
                        index = tmpArr[i].indexOf(lineStartTag);
                    }
                    // Unparsable text ends up as 0, since str2int itself returns 0 after printing
                    // a trace.
                    if (index != -1) {
                        String tmp = tmpArr[i].substring(lineStartTag.length() + index);
                        try {
                            returnIntArr[i] = str2int(tmp);
                        } catch (Exception e) {
                            returnIntArr[i] = 0;
                        }
                    } else {
                        try {
                            returnIntArr[i] = str2int(tmpArr[i]);
                        } catch (Exception e) {
                            returnIntArr[i] = 0;
                        }
                    }
                }
            }
        }
        return returnIntArr;
    }

    /**
     * @param text        数据
     * @param startStr    该标记后面开始取值
     * @param endStr      该标记前面为止
     * @param lineStartTag 默认为null
     */
    public static final int[][] getIntLineArrEx2(String text, String startStr,
                                                 String endStr, String lineStartTag) {
        // One int[] per non-empty line, split on commas. For "[m]\r\n1,2\r\n3\r\n[/m]" the result
        // is {{1,2},{3}}.
        int[][] returnIntArr = null;
        String needStr = getSubString(text, startStr, endStr);
        if (needStr != null) {
            String[] tmpArr = splitStr(needStr, "\r\n");
            if (tmpArr != null) {
                returnIntArr = new int[tmpArr.length][];
                for (int i = 0; tmpArr != null && i < tmpArr.length; i++) {
                    // Text before the tag is cut off when the tag occurs. Otherwise the whole line
                    // is split, as if no tag had been given.
                    if (lineStartTag != null) {
                        int index = tmpArr[i].indexOf(lineStartTag);
                        if (index != -1) {
                            tmpArr[i] = tmpArr[i]
                                    .substring(lineStartTag.length() + index);
                            returnIntArr[i] = splitStrToIntArr(tmpArr[i],
                                    ",");
                        } else {
                            returnIntArr[i] = splitStrToIntArr(tmpArr[i],
                                    ",");
                        }
                    } else {
                        returnIntArr[i] = splitStrToIntArr(tmpArr[i],
                                ",");
                    }
                }
            }
        }
        return returnIntArr;
    }

    /**
     * Missing or unparsable values give 0, with a printed trace when parsing fails.
     */
    public static final int getIntProperty(String text, String name) {
        return str2int(getStrProperty(text, name));
    }

    /**
     * Counts the characters of the decimal form, including a minus sign, so -42 gives 3.
     */
    public static final int getNumberLength(int intNum) {
        String numStr = String.valueOf(intNum);
        return numStr.length();
    }

    /**
     * Comma list narrowed to shorts; a missing key gives null.
     */
    public static final short[] getShortArrProperty(String text,
                                                    String name) {
        return splitStrToShortArr(getStrProperty(text, name),
                ",");
    }

    /**
     * Narrows each line's int to short, so 70000 becomes 4464.
     */
    public static final short[] getShortLineArrEx(String text,
                                                  String startStr, String endStr, String lineStartTag) {
        short[] returnArr = null;
        int[] tmp = getIntLineArrEx(text, startStr, endStr, lineStartTag);
        if (tmp != null) {
            returnArr = new short[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                returnArr[i] = (short) tmp[i];
            }
            return returnArr;
        }
        return returnArr;
    }

    /**
     * Short counterpart of getIntLineArrEx2. Each line becomes a short[] split on commas, after an
     * optional tag prefix is removed.
     */
    public static final short[][] getShortLineArrEx2(String text,
                                                     String startStr, String endStr, String lineStartTag) {
        short[][] returnIntArr = null;
        String needStr = getSubString(text, startStr, endStr);
        if (needStr != null) {
            String[] tmpArr = splitStr(needStr, "\r\n");
            if (tmpArr != null) {
                returnIntArr = new short[tmpArr.length][];
                for (int i = 0; tmpArr != null && i < tmpArr.length; i++) {
                    if (lineStartTag != null) {
                        int index = tmpArr[i].indexOf(lineStartTag);
                        if (index != -1) {
                            tmpArr[i] = tmpArr[i]
                                    .substring(lineStartTag.length() + index);
                            returnIntArr[i] = splitStrToShortArr(tmpArr[i],
                                    ",");
                        } else {
                            returnIntArr[i] = splitStrToShortArr(tmpArr[i],
                                    ",");
                        }
                    } else {
                        returnIntArr[i] = splitStrToShortArr(tmpArr[i],
                                ",");
                    }
                }
            }
        }
        return returnIntArr;
    }

    /**
     * Parses through str2short, so out-of-range or malformed values quietly give 0.
     */
    public static final short getShortProperty(String text, String name) {
        return str2short(getStrProperty(text, name));
    }

    /**
     * Splits the value on commas and drops empty pieces, so "a,,b" gives {"a","b"}. A missing key
     * gives null.
     */
    public static final String[] getStrArrProperty(String text,
                                                   String name) {
        return Tools.splitStr(Tools.getStrProperty(text, name),
                ",");
    }

    /**
     * Lines between the markers, with empty lines removed. Returns null if a marker is missing or
     * nothing remains.
     */
    public static final String[] getStrLineArr(String text, String startStr,
                                               String endStr) {
        String[] returnArr = null;
        String roleNameStr = getSubString(text, startStr, endStr);
        if (roleNameStr != null) {
            returnArr = splitStr(roleNameStr, "\r\n");
        }
        return returnArr;
    }

    /**
     * @param text       可以从文件中获取数据保存到text中
     * @param startStr   开始标记，读取到该标记后面开始取值写入
     * @param endStr     结束标记读取到该标记前面为止
     * @param splitStart 每行取值的开始标记，可为null
     */
    public static final String[] getStrLineArrEx(String text,
                                                 String startStr, String endStr, String splitStart) {
        // No per-line end marker, so each line keeps everything after splitStart.
        return getStrLineArrEx(text, startStr, endStr, splitStart, null);
    }

    /**
     * @param text       可以从文件中获取数据保存到text中
     * @param startStr   开始标记，读取到该标记后面开始取值写入
     * @param endStr     结束标记读取到该标记前面为止
     * @param splitStart 每行取值的开始标记，可为null
     * @param splitEnd   每行取值的结束标记，可为null
     * @return 每行中splitStart之后、splitEnd之前的内容
     */
    public static final String[] getStrLineArrEx(String text,
                                                 String startStr, String endStr, String splitStart, String splitEnd) {
        // Cuts each non-empty line down to the text after splitStart and before the first splitEnd
        // found from splitStart's position; "name:Bob;" with ":" and ";" gives "Bob". Lines that
        // lack splitStart are kept unchanged.
        String[] returnArr = null;
        String roleNameStr = getSubString(text, startStr, endStr);
        if (roleNameStr != null) {
            returnArr = splitStr(roleNameStr, "\r\n");
            for (int i = 0; returnArr != null && i < returnArr.length; i++) {
                int index;
                // A null splitStart means index 0 and no prefix to skip, so only splitEnd trims
                // the line.
                if (splitStart != null) {
                    index = returnArr[i].indexOf(splitStart);// 查找splitStart所在位置
                } else {
                    index = 0;
                }
                if (index != -1) {
                    if (splitEnd != null) {
                        // If splitEnd is not found, the line keeps everything after splitStart.
                        int indexEnd = returnArr[i].indexOf(splitEnd, index);
                        if (indexEnd != -1) {
                            returnArr[i] = returnArr[i].substring(
                                    index + (splitStart != null ? splitStart.length() : 0), indexEnd);
                        } else {
                            returnArr[i] = returnArr[i]
                                    .substring(index + (splitStart != null ? splitStart.length() : 0));
                        }
                    } else {
                        returnArr[i] = returnArr[i].substring(index
                                + (splitStart != null ? splitStart.length() : 0));
                    }
                }
            }
        }
        return returnArr;
    }

    public static final String[][] getStrLineArrEx2(String text,
                                                    String startStr, String endStr, String lineStartTag) {
        // Comma-separated form of the general version below.
        return getStrLineArrEx2(text, startStr, endStr, lineStartTag, ",");
    }

    /**
     * @param text        可以从文件中获取数据保存到text中
     * @param startStr    开始标记，读取到该标记后面开始取值写入
     * @param endStr      结束标记读取到该标记前面为止
     * @param lineStartTag 开始符号默认写入null
     * @param split       切割符号使用什么符号分割
     */
    public static final String[][] getStrLineArrEx2(String text,
                                                    String startStr, String endStr, String lineStartTag,
                                                    String split) {
        // One String[] per non-empty line, split on split with empty pieces dropped, after an
        // optional tag prefix is removed.
        String[][] returnIntArr = null;
        String needStr = getSubString(text, startStr, endStr);
        if (needStr != null) {
            String[] tmpArr = splitStr(needStr, "\r\n");
            if (tmpArr != null) {
                returnIntArr = new String[tmpArr.length][];
                for (int i = 0; tmpArr != null && i < tmpArr.length; i++) {
                    if (lineStartTag != null) {
                        int index = tmpArr[i].indexOf(lineStartTag);
                        if (index != -1) {
                            tmpArr[i] = tmpArr[i]
                                    .substring(lineStartTag.length() + index);
                            returnIntArr[i] = splitStr(tmpArr[i], split);
                        } else {
                            returnIntArr[i] = splitStr(tmpArr[i], split);
                        }
                    } else {
                        returnIntArr[i] = splitStr(tmpArr[i], split);
                    }
                }
            }
        }
        return returnIntArr;
    }

    /**
     * @param text 一般如= infoID=27
     *             = taskID=34
     * @param name 从 =开始抽取=后面的值直到行尾 infoID taskID
     * @return 一般返回取得name项对应的值如27，34
     */
    public static final String getStrProperty(String text, String name) {
        // Empty or null inputs give null rather than "".
        if (text == null || name == null || text.equals("") || name.equals("")) {
            return null;
        }
        // Lines are split only on CRLF, so a file with bare LF line ends is treated as one line.
        String[] propArr = Tools.splitStr(text, "\r\n");
        for (int i = 0; propArr != null && i < propArr.length; i++) {
            if (propArr[i] != null && !propArr[i].equals("")) {
                // The first matching line wins. Matching is on "name=", so "id" does not match
                // "idx=3". The value is not trimmed, and "id=" yields "".
                if (propArr[i].startsWith(name + "=")) {
                    return propArr[i].substring((name + "=").length());
                }
            }
        }
        return null;
    }

    /**
     * @param source   可以从文件中获取数据保存到text中
     * @param startStr 开始标记
     * @param endStr   结束标记
     */
    public static final String getSubString(String source, String startStr,
                                            String endStr) {
        // Returns the text between the first startStr and the first endStr found from startStr's
        // position. "a[x]b[/x]" with "[x]" and "[/x]" gives "b". A null startStr means the start
        // of source, and a null endStr means its end. An empty source or a marker that is not
        // found gives null.
        String needStr = null;
        if (source != null && !source.equals("")) {
            int start = 0;
            if (startStr != null) {
                start = source.indexOf(startStr);
            }
            // start stays 0 when startStr is null, so the whole prefix is kept.
            if (start > -1) {
                if (endStr == null) {
                    if (startStr != null) {
                        needStr = source.substring(startStr.length() + start);
                    } else {
                        needStr = source;
                    }
                } else {
                    // The search starts at startStr's position rather than after it.
                    int end = source.indexOf(endStr, start);
                    if (end > -1) {
                        if (startStr != null) {
                            needStr = source.substring(startStr.length() + start, end);
                        } else {
                            needStr = source.substring(0, end);
                        }
                    }
                }
            }
        }
        return needStr;
    }

    /**
     * Collects every startStr...endStr section in order. "[x]1[/x][x]2[/x]" gives {"1","2"}.
     * Returns null when nothing matches or the source is empty.
     */
    public static final String[] getSubStringArr(String source, String startStr,
                                                 String endStr) {
        if (source != null && !source.equals("")) {
            int start = 0;
            Vector vc = new Vector();
            if (startStr != null) {
                start = source.indexOf(startStr);
            }
            // A null endStr takes the rest of the source once and stops.
            while (start > -1) {
                String needStr = null;
                if (endStr == null) {
                    if (startStr != null) {
                        needStr = source.substring(startStr.length() + start);
                    } else {
                        needStr = source;
                    }
                    vc.addElement(needStr);
                    // 已取到末尾
                    break;
                }
                // If an opened section has no end marker, collection stops and the earlier
                // sections are kept.
                int end = source.indexOf(endStr, start);
                if (end > -1) {
                    if (startStr != null) {
                        needStr = source.substring(startStr.length() + start, end);
                    } else {
                        needStr = source.substring(0, end);
                    }
                    vc.addElement(needStr);
                } else {
                    break;
                }
                // The next section is searched for from the end marker. Without a startStr only
                // one section is taken.
                start = startStr != null ? source.indexOf(startStr, end) : -1;
            }
            if (vc.size() > 0) {
                String[] tmp = new String[vc.size()];
                vc.copyInto(tmp);
                return tmp;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Turns the vector from (x1,y1) to (x2,y2) into a {vx, vy} pair, each component speed*delta/c,
     * where c comes from MyMath.sqrt over the summed MyMath.mul squares. Equal points give {0,0}
     * instead of dividing by zero.
     */
    public static final short[] getVectorSpeed(int x1, int y1, int x2,
                                               int y2, int speed) {
        int deltaX = MyMath.toFP(x2 - x1);
        int deltaY = MyMath.toFP(y2 - y1);
        int c = MyMath.sqrt(MyMath.mul(deltaX, deltaX)
                + MyMath.mul(deltaY, deltaY));
        // Results are narrowed to short.
        if (c != 0) {
            return new short[]{(short) (speed * deltaX / c),
                    (short) (speed * deltaY / c)};
        } else {
            return new short[2];
        }
    }

    /**
     * Appends size zeros, for example {1,2} with size 2 gives {1,2,0,0}. A null array with
     * positive size gives size zeros. A size of zero or below returns the same reference
     * unchanged.
     */
    public static final short[] increaseArray(short[] array, int size) {
        short[] returnValue;
        if (size > 0) {
            if (array != null) {
                returnValue = new short[array.length + size];
                System.arraycopy(array, 0, returnValue, 0, array.length);
            } else {
                returnValue = new short[size];
            }
        } else {
            returnValue = array;
        }
        return returnValue;
    }

    /**
     * Joins the values with commas, no spaces, as in "1,-2,3". Null or empty input gives "".
     */
    public static final String intArr2Str(byte[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Comma join for ints, as splitStrToIntArr reads them back; null gives "".
     */
    public static final String intArr2Str(int[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Comma join for shorts; null gives "".
     */
    public static final String intArr2Str(short[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Compares after widening, so a stored byte -1 matches findInt -1 but not 255. Null gives
     * false.
     */
    public static final boolean intArrContain(byte[] sourceArr, int findInt) {
        for (int i = 0; sourceArr != null && i < sourceArr.length; i++) {
            if (sourceArr[i] == findInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search; null or empty arrays give false.
     */
    public static final boolean intArrContain(int[] sourceArr, int findInt) {
        for (int i = 0; sourceArr != null && i < sourceArr.length; i++) {
            if (sourceArr[i] == findInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search over shorts with widening; a null array gives false.
     */
    public static final boolean intArrContain(short[] sourceArr, int findInt) {
        for (int i = 0; sourceArr != null && i < sourceArr.length; i++) {
            if (sourceArr[i] == findInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside debug mode, .txt names are rewritten to .bin before loading.
     */
    public static final String readUTFFile(String path) {
        return readUTFFile(path, !Config.alowDebug);
    }

    /**
     * Loads a text resource as a UTF-8 string. Either it goes through Pool's cache, or it reads
     * the bytes, tries the other of .txt and .bin on a miss, and decrypts anything that does not
     * end in .txt. Returns null when nothing is found.
     */
    public static final String readUTFFile(String path, boolean replaceExt) {
        String returnStr;
        if (path != null && !path.equals("")) {
            returnStr = null;
            // With caching on, Pool handles the extension rule and this method does no reading of
            // its own.
            if (Config.cacheTxt) {
                returnStr = Pool.getTxtFileFromPool(path, replaceExt, Config.cacheTxtGroup);
            } else {
                if (replaceExt) {
                    if (path.endsWith(".txt")) {
                        path = path.substring(0, path.length() - 4) + ".bin";
                    }
                }
                // For example, in release mode "data/a.txt" is read as "data/a.bin". If that
                // misses, "data/a.txt" is tried next.
                byte[] fileBytes = getBytesFromFileEx(path);
                if (fileBytes == null) {
                    // In debug mode a missing "data/a.txt" falls back to "data/a.bin". The dot
                    // must be past index 0 for the extension to be replaced.
                    if (!path.toLowerCase().endsWith(".bin")) {
                        int index = path.lastIndexOf('.');
                        if (index > 0) {
                            path = path.substring(0, index) + ".bin";
                        }
                        fileBytes = getBytesFromFileEx(path);
                    } else if (path.toLowerCase().endsWith(".bin")) {
                        int index = path.lastIndexOf('.');
                        if (index > 0) {
                            path = path.substring(0, index) + ".txt";
                        }
                        fileBytes = getBytesFromFileEx(path);
                    } else {
                        path = null;
                        return path;
                    }
                }
                // Null when both the original and the alternate name are missing.
                if (fileBytes == null) {
                    path = null;
                    return path;
                }
                // The choice rests on the final path, so a .bin reached by the fallback is
                // decrypted, while a .txt fallback is used as plain text.
                if (!path.toLowerCase().endsWith(".txt")) {
                    // 解密
                    if (binkey != null) {
                        // Subtracts key bytes cyclically from every byte. With a two-byte key,
                        // bytes 0, 1, 2 and 3 lose key[0], key[1], key[0] and key[1].
                        int i = 0;
                        for (int i1 = 0; i1 < fileBytes.length; i1++) {
                            fileBytes[i1] -= binkey[i];
                            if (i < binkey.length - 1) {
                                i++;
                                i = (short) i;
                            } else {
                                i = 0;
                            }
                        }
                    } else {
                        for (int i = 0; i < fileBytes.length; i++) {
                            fileBytes[i] += 10;
                        }
                    }
                }
                // The result stays null if decoding fails.
                try {
                    returnStr = new String(fileBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // path is reused to carry the result back.
            path = returnStr;
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Removes only the first element equal to number, through removeOneFromByteArr, so the passed
     * array is shifted in place. No match returns the same array, and a one-element match returns
     * null.
     */
    public static final byte[] removeNumberFromByteArr(byte[] intArr, int number) {
        if (intArr != null) {
            for (int i = 0; i < intArr.length; i++) {
                if (intArr[i] == number) {
                    return removeOneFromByteArr(intArr, i);
                }
            }
            return intArr;
        } else {
            return null;
        }
    }

    /**
     * Removes the first match only and returns the input reference when nothing matches. A match
     * also shifts the caller's array in place.
     */
    public static final int[] removeNumberFromIntArr(int[] intArr, int number) {
        int[] returnArr = intArr;
        for (int i = 0; intArr != null && i < intArr.length; i++) {
            if (intArr[i] == number) {
                returnArr = removeOneFromIntArr(intArr, i);
                break;
            }
        }
        return returnArr;
    }

    /**
     * Short version: first match removed, and the input is shifted in place when a match exists.
     */
    public static final short[] removeNumberFromShortArr(short[] intArr, int number) {
        short[] returnArr = intArr;
        for (int i = 0; intArr != null && i < intArr.length; i++) {
            if (intArr[i] == number) {
                returnArr = removeOneFromShortArr(intArr, i);
                break;
            }
        }
        return returnArr;
    }

    /**
     * Shifts the caller's array left in place, then copies all but its last slot. {4,5,6} with
     * index 0 leaves the input as {5,6,6} and returns {5,6}. Null or one-element arrays return
     * null for any index. An index past the end drops the last element, and a negative index
     * throws.
     */
    public static final byte[] removeOneFromByteArr(byte[] intArr, int index) {
        byte[] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            // The shift writes into intArr itself, so callers should stop using the old array.
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new byte[intArr.length - 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }
    }

    /**
     * Same in-place shift and copy for rows; inner arrays are moved by reference.
     */
    public static final byte[][] removeOneFromByteArr2(byte[][] intArr,
                                                       int index) {
        byte[][] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new byte[intArr.length - 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }
    }

    /**
     * Same scheme for ints: the input is shifted in place and a one-element array returns null.
     */
    public static final int[] removeOneFromIntArr(int[] intArr, int index) {
        int[] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new int[intArr.length - 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }

    }

    /**
     * Removes one int row; the caller's outer array is shifted and the rows themselves are not
     * copied.
     */
    public static final int[][] removeOneFromIntArr(int[][] intArr,
                                                    int index) {
        int[][] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new int[intArr.length - 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }

    }
    /**
     * Short version of the in-place shift and copy; a one-element input gives null.
     */
    public static final short[] removeOneFromShortArr(short[] intArr, int index) {
        short[] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new short[intArr.length - 1];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }

    }

    /**
     * Removes a short row by shifting the outer array in place and copying references.
     */
    public static final short[][] removeOneFromShortArr(short[][] intArr,
                                                        int index) {
        short[][] tmp;
        if (intArr == null || intArr.length == 1) {
            return null;
        } else {
            for (int i = index; i < intArr.length - 1; i++) {
                intArr[i] = intArr[i + 1];
            }
            tmp = new short[intArr.length - 1][];
            System.arraycopy(intArr, 0, tmp, 0, intArr.length - 1);
            return tmp;
        }

    }

    /**
     * Unlike the numeric versions, this leaves the input untouched and copies around the removed
     * slot. {"a","b","c"} with index 1 gives {"a","c"}. Null or one-element arrays give null.
     */
    public static final String[] removeOneFromStrArr(String[] strArr,
                                                     int index) {
        String[] tmp;
        if (strArr != null && strArr.length != 1) {
            tmp = new String[strArr.length - 1];
            // First and last positions need only one copy; a middle index copies the two runs on
            // either side.
            if (index == 0) {
                System.arraycopy(strArr, 1, tmp, 0, strArr.length - 1);
            } else if (index == strArr.length - 1) {
                System.arraycopy(strArr, 0, tmp, 0, strArr.length - 1);
            } else {
                System.arraycopy(strArr, 0, tmp, 0, index);
                System.arraycopy(strArr, index + 1, tmp, index, strArr.length
                        - index - 1);
            }
        } else {
            tmp = null;
        }

        return tmp;
    }

    /**
     * Last nRight characters, or the whole string when it is shorter; right("00042",3) gives
     * "042". Null gives null.
     */
    public static final String right(String strValue, int nRight) {
        String s;
        if (strValue == null) {
            s = null;
        } else {
            int nLen = strValue.length();
            int i;
            if (nLen > nRight) {
                i = nLen - nRight;
            } else {
                i = 0;
            }
            s = strValue.substring(i);
        }
        return s;
    }

    /**
     * Comma join of shorts; null gives "".
     */
    public static final String shortArr2Str(short[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Output is identical to shortArr2Str for the same short[] input.
     */
    public static final String byteArr2Str(short[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Splits each string into shorts. Null input gives null.
     */
    public static final short[][] shortArrTo2(String[] strings, String splitStr) {
        short[][] returnIntArr = null;
        if (strings != null) {
            returnIntArr = new short[strings.length][];
            for (int i = 0; strings != null && i < strings.length; i++) {
                if (splitStr != null) {
                    returnIntArr[i] = splitStrToShortArr(strings[i], splitStr);
                } else {
                    // Once splitStr is found null it becomes "," for this and every later row.
                    splitStr = ",";
                    returnIntArr[i] = splitStrToShortArr(strings[i], splitStr);
                }
            }
        }
        return returnIntArr;
    }

    /**
     * Splits a byte buffer wherever the splitArr sequence occurs and decodes each piece with the
     * charset named by code. With ASCII bytes "a,b,c" split on ',' the result is {"a","b"}: bytes
     * after the last separator are not returned. If no separator occurs, the result is null.
     */
    public static final String[] splitByteArr(byte[] source, byte[] splitArr,
                                              String code) {
        int startIndex = 0;
        String[] returnStr = null;
        for (int i = 0; source != null && i < source.length; i++) {
            // 判断其后字符是否与splitArr相同
            boolean equal = true;
            // A separator counts only if every byte matches, compared as unsigned values; running
            // past the end counts as a mismatch.
            for (int j = 0; splitArr != null && j < splitArr.length; j++) {
                if (i + j > source.length - 1) {
                    equal = false;
                } else if ((source[i + j] & 0xFF) != (splitArr[j] & 0xFF)) {
                    equal = false;
                }
            }
            if (equal) {
                if (returnStr == null) {
                    returnStr = new String[equal ? 1 : 0];
                } else {
                    String[] tmp = new String[returnStr.length + 1];
                    System.arraycopy(returnStr, 0, tmp, 0, returnStr.length);
                    returnStr = tmp;
                }
                try {
                    // For "utf-16", each piece after the first gets two fixed bytes put in front
                    // before decoding. The first piece, which starts at 0, does not.
                    if (startIndex == 0) {
                        returnStr[returnStr.length - 1] = new String(source,
                                startIndex, i - startIndex, code);
                    } else if (code.toLowerCase().equals("utf-16")) {
                        byte[] tmp = new byte[i - startIndex + 2];
                        tmp[0] = (byte) 0xFF;
                        tmp[1] = (byte) 0xFE;
                        for (int k = 2; k < tmp.length; k++) {
                            tmp[k] = source[startIndex + k - 2];
                        }
                        returnStr[returnStr.length - 1] = new String(tmp, 0,
                                tmp.length, code);
                    } else {
                        returnStr[returnStr.length - 1] = new String(source,
                                startIndex, i - startIndex, code);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Moves past the separator; i is set one lower so the loop increment lands on the
                // first byte of the next piece.
                startIndex = i + splitArr.length;
                i = startIndex - 1;
            }
        }
        return returnStr;
    }

    /**
     * Splits on a literal separator and drops empty pieces, so "a\r\n\r\nb" gives {"a","b"}. If
     * nothing non-empty remains, the result is null, not an empty array. Almost every parser in
     * this class depends on this.
     */
    public static String[] splitStr(String source, String splitStr) {
        if (source != null && splitStr != null) {
            int startIndex = 0;
            String[] returnStrArr = null;
            int splitIndex;
            Vector vc = new Vector();
            while (startIndex < source.length()) {
                splitIndex = source.indexOf(splitStr, startIndex);
                if (splitIndex != -1) {
                    // Empty pieces, from leading, doubled or trailing separators, are skipped.
                    if (!source.substring(startIndex, splitIndex).equals("")) {
                        vc.addElement(source.substring(startIndex, splitIndex));
                    }
                    startIndex = splitIndex + splitStr.length();
                } else {
                    if (!source.substring(startIndex).equals("")) {
                        vc.addElement(source.substring(startIndex));
                    }
                    break;
                }
            }
            // Callers test for null rather than zero length.
            if (vc.size() > 0) {
                returnStrArr = new String[vc.size()];
                vc.copyInto(returnStrArr);
            }
            return returnStrArr;
        } else {
            return null;
        }
    }

    /**
     * Splits into lines on lineDivStr, drops empty lines, then wraps each line to lineWidth
     * pixels. Returns null when nothing is left.
     */
    public static final String[] splitStr(String source, String lineDivStr,
                                          int lineWidth) {
        String[] returnArr = null;
        String[] tmp = splitStr(source, lineDivStr);
        Vector vc = new Vector();
        for (int i = 0; tmp != null && i < tmp.length; i++) {
            String[] tmp2 = splitStringByWidth(tmp[i], lineWidth);
            for (int j = 0; tmp2 != null && j < tmp2.length; j++) {
                vc.addElement(tmp2[j]);
            }
        }
        if (vc.size() > 0) {
            returnArr = new String[vc.size()];
            vc.copyInto(returnArr);
        }
        return returnArr;
    }

    /**
     * Greedy wrap by measured pixel width in myFont. If each character measures 6 pixels and width
     * is 20, "abcdefg" wraps to "abc", "def", "g". A width of zero or below gives null. A null or
     * empty msg gives {""}.
     */
    public static final String[] splitStringByWidth(String msg, int width) {
        String[] fontVC;
        if (width <= 0) {
            fontVC = null;
        } else {
            if (msg != null && !msg.equals("")) {
                fontVC = null;
                StringBuffer sb = new StringBuffer("");
                int beginIndex = 0;
                for (; beginIndex < msg.length(); beginIndex++) {
                    // Characters are added one at a time and the whole buffer is measured again
                    // each time.
                    sb.append(msg.charAt(beginIndex));
                    if (Tools.myFont.stringWidth(sb.toString()) > width) {
                        sb.deleteCharAt(sb.length() - 1);
                        if (fontVC == null) {
                            fontVC = new String[1];
                        } else {
                            String[] tmp = new String[fontVC.length + 1];
                            System.arraycopy(fontVC, 0, tmp, 0, fontVC.length);
                            fontVC = tmp;
                        }
                        fontVC[fontVC.length - 1] = sb.toString();
                        sb.delete(0, sb.length());
                        // The character that overflowed is removed and processed again as the
                        // first character of the next line.
                        beginIndex--;
                    }
                }
                // Whatever is left after the last break becomes the final line.
                if (sb.length() > 0) {
                    if (fontVC == null) {
                        fontVC = new String[1];
                    } else {
                        String[] tmp = new String[fontVC.length + 1];
                        System.arraycopy(fontVC, 0, tmp, 0, fontVC.length);
                        fontVC = tmp;
                    }
                    fontVC[fontVC.length - 1] = sb.toString();
                }
            } else {
                fontVC = new String[]{""};
            }
        }
        return fontVC;
    }

    /**
     * Ints narrowed to byte, as in 300 to 44; null or empty source gives null.
     */
    public static final byte[] splitStrToByteArr(String source,
                                                 String splitStr) {
        byte[] returnArr = null;
        int[] tmp = splitStrToIntArr(source, splitStr);
        if (tmp != null) {
            returnArr = new byte[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                returnArr[i] = (byte) tmp[i];
            }
            return returnArr;
        }
        return returnArr;
    }

    /**
     * Two-level split: "1,2;3" with ";" then "," gives {{1,2},{3}}. Empty rows are dropped by
     * splitStr.
     */
    public static final byte[][] splitStrToByteArr2(String source,
                                                    String splitStr1, String splitStr2) {
        byte[][] returnArr;

        if (source == null) {
            returnArr = null;
        } else {
            String[] tempArr = splitStr(source, splitStr1);
            returnArr = null;
            if (tempArr != null) {// 传送过来的是否有得到的数据
                for (int i = 0; i < tempArr.length; i++) {
                    byte[] tempArr2 = splitStrToByteArr(tempArr[i], splitStr2);
                    returnArr = addToByteArr2(returnArr, tempArr2);
                }
            }
        }
        return returnArr;
    }

    /**
     * Each non-empty piece goes through str2int, so "5,x,7" gives {5,0,7} with a printed trace.
     * Null or empty source gives null.
     */
    public static final int[] splitStrToIntArr(String source, String splitStr) {
        int[] returnIntArr;
        if (source == null || source.equals("")) {
            returnIntArr = null;
        } else {
            String[] tmpArr = splitStr(source, splitStr);
            returnIntArr = null;
            if (tmpArr != null) {
                returnIntArr = new int[tmpArr.length];
                for (int i = 0; i < tmpArr.length; i++) {
                    returnIntArr[i] = str2int(tmpArr[i]);
                }
            }
        }
        return returnIntArr;
    }

    /**
     * Rows split first on splitStr1, then values on splitStr2, so "1,2;3" gives {{1,2},{3}}.
     */
    public static final int[][] splitStrToIntArr2(String source,
                                                  String splitStr1, String splitStr2) {
        int[][] returnArr;
        if (source == null) {
            returnArr = null;
        } else {
            String[] tempArr = splitStr(source, splitStr1);
            returnArr = null;
            if (tempArr != null) {
                for (int i = 0; i < tempArr.length; i++) {
                    int[] tempArr2 = splitStrToIntArr(tempArr[i], splitStr2);
                    returnArr = addToIntArr2(returnArr, tempArr2);
                }
            }
        }
        return returnArr;
    }
    /**
     * Ints narrowed to short.
     */
    public static final short[] splitStrToShortArr(String source, String splitStr) {
        short[] returnArr = null;
        int[] tmp = splitStrToIntArr(source, splitStr);
        if (tmp != null) {
            returnArr = new short[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                returnArr[i] = (short) tmp[i];
            }
            return returnArr;
        }
        return returnArr;
    }

    /**
     * Short counterpart of splitStrToIntArr2, growing the outer array one row at a time.
     */
    public static final short[][] splitStrToShortArr2(String source,
                                                      String splitStr1, String splitStr2) {
        short[][] returnArr;
        if (source == null) {
            returnArr = null;
        } else {
            String[] tempArr = splitStr(source, splitStr1);
            returnArr = null;
            if (tempArr != null) {
                for (int i = 0; i < tempArr.length; i++) {
                    short[] tempArr2 = splitStrToShortArr(tempArr[i], splitStr2);
                    returnArr = addToShortArr2(returnArr, tempArr2);
                }
            }
        }
        return returnArr;
    }

    /**
     * Accepts decimal or a 0x/0X hexadecimal prefix, and returns 0 silently for null, empty,
     * malformed or out-of-range text. Hex is still signed here, so "0x7F" gives 127 but "0xFF"
     * gives 0.
     */
    public static final byte str2byte(String text) {
        byte returnValue;
        if (text == null || text.equals("")) {
            returnValue = 0;
        } else {
            returnValue = 0;
            try {
                if (text.startsWith("0x") || text.startsWith("0X")) {
                    returnValue = Byte.parseByte(text.substring(2), 16);
                } else {
                    returnValue = Byte.parseByte(text);
                }
            } catch (Exception e) {
            }
        }
        return returnValue;
    }

    /**
     * Decimal or 0x-prefixed hexadecimal; "0xFF" gives 255. Failures print a trace and give 0, so
     * "12 " with a trailing space becomes 0.
     */
    public static final int str2int(String text) {
        int returnValue;
        if (text == null || text.equals("")) {
            returnValue = 0;
        } else {
            returnValue = 0;
            try {
                if (text.startsWith("0x") || text.startsWith("0X")) {
                    returnValue = Integer.parseInt(text.substring(2), 16);
                } else {
                    returnValue = Integer.parseInt(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Long version with the same 0x rule; failures print a trace and return 0.
     */
    public static final long str2Long(String text) {
        long returnValue;
        if (text == null || text.equals("")) {
            returnValue = 0;
        } else {
            returnValue = 0;
            try {
                if (text.startsWith("0x") || text.startsWith("0X")) {
                    returnValue = Long.parseLong(text.substring(2), 16);
                } else {
                    returnValue = Long.parseLong(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Short version: "0x7FFF" gives 32767. Failures, including values above 32767, quietly give 0.
     */
    public static final short str2short(String text) {
        short returnValue;
        if (text == null || text.equals("")) {
            returnValue = 0;
        } else {
            returnValue = 0;
            try {
                if (text.startsWith("0x") || text.startsWith("0X")) {
                    returnValue = Short.parseShort(text.substring(2), 16);
                } else {
                    returnValue = Short.parseShort(text);
                }
            } catch (Exception e) {
            }

        }
        return returnValue;
    }

    /**
     * Comma join; a null element appears as the text "null".
     */
    public static final String strArr2Str(String[] arr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * Left-pads to exactly len characters and keeps the rightmost len. addPrefix("42","0",5) gives
     * "00042", and "123456" with len 3 gives "456".
     */
    public static final String addPrefix(String strValue, String pre, int len) {
        String tmpPre = Tools.copy(pre, len);
        String tmpStr = tmpPre + strValue;
        return Tools.right(tmpStr, len);
    }

    /**
     * Concatenates two arrays into a new one. A null addition returns shortArr itself, same
     * reference. A null shortArr returns a copy of the addition.
     */
    public static short[] addToShortArr(short[] shortArr, short[] addShortArray) {
        short[] tmp;
        if (addShortArray == null) {
            tmp = shortArr;
        } else {
            if (shortArr == null) {
                tmp = new short[addShortArray.length];
                System.arraycopy(addShortArray, 0, tmp, 0, addShortArray.length);
            } else {
                tmp = new short[shortArr.length + addShortArray.length];
                System.arraycopy(shortArr, 0, tmp, 0, shortArr.length);
                System.arraycopy(addShortArray, 0, tmp, shortArr.length,
                        addShortArray.length);
            }
        }
        return tmp;
    }

    /**
     * Nearest-neighbour scaling of a width by height region. Destination pixel (i,j) takes source
     * pixel (i*width/toWidth, j*height/toHeight), so 4 columns widened to 8 read columns
     * 0,0,1,1,2,2,3,3. The region must lie inside the image for getRGB.
     */
    public static int[] getImgResizeData(Image img, int x, int y, int width, int height, int toWidth, int toHeight) {
        int[] rgbData = new int[width * height];
        img.getRGB(rgbData, 0, width, x, y, width, height);
        int[] resizeRgbData = new int[toWidth * toHeight];
        int tradX;
        int tradY;
        for (int i = 0; i < toWidth; i++) {
            for (int j = 0; j < toHeight; j++) {
                tradX = i * width / toWidth;
                tradY = j * height / toHeight;
                // Converts the source row to an offset in the packed buffer, whose row stride is
                // width.
                tradY = tradY * width;

                tradX = tradX + tradY;
                resizeRgbData[j * toWidth + i] = rgbData[tradX];
            }
        }
        return resizeRgbData;
    }

    /**
     * Scales a region into a new RGB image. If image creation throws, the target size is printed
     * and null is returned. Errors from reading the pixels are not caught here.
     */
    public static Image getResizedImg(Image img, int x, int y, int width, int height, int toWidth, int toHeight, boolean processAlpha) {
        int[] rgb = getImgResizeData(img, x, y, width, height, toWidth, toHeight);
        Image rgbImg;
        try {
            rgbImg = Image.createRGBImage(rgb, toWidth, toHeight, processAlpha);
        } catch (Exception e) {
            System.out.println(toWidth + "," + toHeight);
            rgbImg = null;
        }
        return rgbImg;
    }

    /**
     * Compares names with .png and .gf treated as the same, by turning both into .gf stems.
     * "a.png" equals "a.gf", "a.jpg" never equals "a.png", and a null name gives false.
     */
    public static boolean compareFilename(String filename1, String filename2) {
        if (filename1 == null || filename2 == null) {
            return false;
        }
        return (filename1.endsWith(".png") || filename1.endsWith(".gf") ? filename1
                .substring(0, filename1.lastIndexOf('.')) + ".gf"
                : filename1).equals(filename2.endsWith(".png")
                || filename2.endsWith(".gf") ? filename2.substring(0, filename2
                .lastIndexOf('.'))
                + ".gf" : filename2);
    }
}
