/*
 * Draws a treasure box on a layer either from a two-frame image strip or from an animation, with
 * its state choosing the closed or open frame. The constructors fix its size and collision block,
 * and paint, getBlock and paintBlock each choose their path by type. Static arrays loaded once by
 * readBoxData describe every box in the box table (scene, position, contents, visibility and
 * more), and clearData releases them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Box extends MyLayer {
    /**
     * Number of rows in the box table, set by readBoxData.
     */
    static short allSceneBoxAmount;// 所有宝箱数量
    public static final byte STATE_CLOSE = 0;
    public static final byte STATE_OPEN = 1;
    public short money;// 金钱
    public short[][] items;// 物品
    public short[][] equips;// 装备
    public byte[]artifacts; //器灵   0-127   
    public short[][] mats;//材料
    public byte state = 0;// 状态
    /**
     * Bounding box {x, y, width, height}; for an animated box it comes from the animation.
     */
    private short[] maxSize;
    /**
     * Collision rectangle {x, y, width, height} relative to the box position, used only for the
     * image and sized-box cases.
     */
    public short[] block;
    public byte smsType;

    static short[][][] boxEquips;
    static short[][][] boxItems;
    static short[][][] boxMats;
    static short[] boxSceneNo;// 宝箱所在场景编号
    static short[] boxId;// 宝箱编号
    static byte[] boxSmsType;
    static short[][] boxPos;
    static byte[] boxVisible;// 默认是否可见
    static byte[][] boxPhases; //根据阶段是否可见
    static byte[] boxDir;// 默认方向
    static short[] boxMoney;// 默认金钱
    static byte[][] boxArtifacts; //器灵   0-127
    static int[][] boxPreEvent;

    public Box(int width, int height) {
        super();
        this.width = (short) width;
        this.height = (short) height;
        // Example: 40 by 30 gives block {-20, -15, 40, 15}, the lower half of a sprite anchored at
        // its bottom centre.
        maxSize = new short[]{0, 0, this.width, this.height};
        block = new short[]{(short) (-this.width / 2), (short) (-this.height / 2),
            this.width, (short) (this.height / 2)};
    }

    // 图片横向含关闭和打开两帧
    public Box(Image img) {
        // Frame width is half the image width because the strip holds the closed and open frames
        // side by side; type 0 selects image drawing.
        super();
        roleImg = img;
        type = 0;
        width = (short) (roleImg.getWidth() / 2);
        height = (short) roleImg.getHeight();
        maxSize = new short[]{0, 0, width, height};
        block = new short[]{(short) (-width / 2), (short) (-height / 2),
            width, (short) (height / 2)};
    }

    public Box(Animate ani) {
        super();
        this.ani = ani;
        // Type 1 draws through the animation. maxSize, width and height stay unset if the
        // animation is null or reports no size, and block is never set on this path.
        type = 1;
        if (this.ani != null) {
            maxSize = this.ani.getMaxSize();
        }
        if (maxSize != null) {
            width = maxSize[2];
            height = maxSize[3];
        }
    }

    public void setState(int index) {
        // STATE_CLOSE and STATE_OPEN pick the image frame or the animation action in paint.
        state = (byte) index;
    }

    public void setDirection(byte index) {
        currentDirect = index;
    }

    @Override
    public void paint(Graphics g) {
        if (visible) {
            if (type == 0) {
                if (roleImg != null) {
                    // Draws frame number state from the strip, anchored at the horizontal centre
                    // and bottom of the position.
                    Tools.drawClipImg(g, roleImg, width, height, state,
                            xPosition, yPosition, Graphics.HCENTER | Graphics.BOTTOM, 0);
                }
            } else if (type == 1 && ani != null) {
                ani.setAct(state);
                ani.setPosition(xPosition, yPosition);
                ani.paint(g);
                // Advances the animation only on even thread steps, so it runs at half the canvas
                // rate.
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    ani.nextFrame(true);
                }
            }
        }
    }

    @Override
    public short[] getBlock(int layerType) {
        // Returns the block in scene coordinates for type 0, or the animation's frame-0 block for
        // layerType; null when neither case applies.
        short[] blocks = null;
        if (type == 0 && block != null) {
            blocks = new short[]{(short) (xPosition + block[0]),
                        (short) (yPosition + block[1]), block[2], block[3]};
        } else if (type == 1 && ani != null) {
            blocks = this.ani.getBlockByFrame(0, layerType);
        }
        return blocks;
    }

    @Override
    public void paintBlock(Graphics g) {
        if (type == 0 && block != null) {
            g.drawRect(xPosition + block[0], yPosition + block[1], block[2],
                    block[3]);
        } else if (type == 1 && ani != null) {
            this.ani.paintBlock(g);
        }
    }

    /**
     * Loads the box table once, guarded by boxSceneNo, from tab-separated rows between "box:" and
     * "end". Columns are 0 scene, 1 id, 2 sms type, 3 position, 4 visibility, 5 direction, 6
     * money, 7 items, 8 equips, 10 artifacts, 11 mats, 12 phases and 13 pre-events; column 9 is
     * not read here.
     */
    public static void readBoxData() {
        if (boxSceneNo == null) {
            String[][] str = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/treasureBox.txt"), "box:", "end", null,
                    "\t");
            if (str != null) {
                // Sized up front so that a "0" cell leaves null, or money 0, at that row's index
                // while the always-present columns are appended.
                boxMoney = new short[str.length];
                boxItems = new short[str.length][][];
                boxEquips = new short[str.length][][];
                boxArtifacts = new byte[str.length][];
                boxMats = new short[str.length][][];
                boxPhases =new byte[str.length][];
                boxPreEvent = new int[str.length][];
                allSceneBoxAmount = (short)str.length;
                for (short i = 0; i < str.length; i++) {
                    boxSceneNo = Tools.addToShortArr(boxSceneNo, Tools
                            .str2short(str[i][0]));// 场景编号
                    boxId = Tools.addToShortArr(boxId,
                            Tools.str2short(str[i][1]));// 编号
                    boxSmsType = Tools.addToByteArr(boxSmsType,
                            Tools.str2byte(str[i][2]));
                    boxPos = Tools.addToShortArr2(boxPos, Tools
                            .splitStrToShortArr(str[i][3], ","));// 默认位置
                    boxVisible = Tools.addToByteArr(boxVisible,
                            Tools.str2byte(str[i][4]));// 默认可见性
                    boxDir = Tools.addToByteArr(boxDir, Tools
                            .str2byte(str[i][5]));// 默认方向
                    if (!str[i][6].equals("0")) {
                        boxMoney[i] = Tools.str2short(str[i][6]);
                    }
                    if (!str[i][7].equals("0")) {
                        boxItems[i] = MyTools.splitStrToShortArr2(str[i][7],
                                "|", ",");
                    }
                    if (!str[i][8].equals("0")) {
                        boxEquips[i] = MyTools.splitStrToShortArr2(str[i][8],
                                "|", ",");
                    }
                    // Columns 10 onward are optional; a row too short for one leaves that entry
                    // null.
                    if(str[i].length > 10 ){
                        if (!str[i][10].equals("0")) {
                        boxArtifacts[i] = Tools.splitStrToByteArr(str[i][10],",");
                        }
                    }
                    if(str[i].length > 11 ){
                        if (!str[i][11].equals("0")) {
                        boxMats[i] = MyTools.splitStrToShortArr2(str[i][11],
                                "|", ",");
                        }
                    }
                    if(str[i].length > 12 ){
                        if (!str[i][12].equals("0")) {
                        boxPhases[i] = Tools.splitStrToByteArr(str[i][12],",");
                        }
                    }
                    if(str[i].length > 13 ){
                        if (!str[i][13].equals("0")) {
                        boxPreEvent[i] = Tools.splitStrToIntArr(str[i][13],",");
                        }
                    }
                }
            }
        }
    }

    @Override
    public short[] getMaxSize() {
        return maxSize;
    }

    /**
     * Drops every static table; readBoxData reloads them while boxSceneNo is null.
     */
    public static void clearData() {
        boxMoney = null;
        boxId = null;
        boxSceneNo = null;
        boxDir = null;
        boxVisible = null;
        boxSmsType = null;
        boxPos = null;
        boxMats = null;
        boxEquips = null;
        boxItems = null;
        boxArtifacts = null;
        boxPhases = null;
        boxPreEvent = null;
    }
}
