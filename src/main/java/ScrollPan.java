/*
 * Lays out items in a grid inside a rectangle, keeps one selected index that the direction methods
 * move, and paints only the rows that fit, plus a scroll bar when there are more rows than fit.
 * setRowH_ColumnW has to run before setPanArea, because setPanArea divides the area by that cell
 * size to get the column and row counts, then widens the columns and row gaps to fill the area.
 * paint first moves firstRow so the selected row is on screen, then passes each visible item and
 * its cell position to drawItem. The item array is rebuilt one slot larger or smaller on each add
 * or delete.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 滚动面板(能够装多个ScrollPanItem)
 * 内容可以多于显示的列数,行数,可以用方向键滚动
 */
public final class ScrollPan
{
    static final byte TYPE_SINGLE = 0;			//单列显示
    static final byte TYPE_MULTIE = 1;			//多列显示
    private static final byte imgAndNameShow = 3;
        
    /**
     * Both scroll bar colours are static, so the setters on any panel change them for every panel.
     */
    static int scrollBarFaceColor = 0xFFEB6C;
    static int scrollBarBackColor = 0x360E0E;
    byte showtype = imgAndNameShow;//3
    byte type;//0 or 1
    boolean isVCENTER;
    boolean isHCENTER;
    /**
     * -1 means no selection; the getters then return null or 0, and nextItem moves it to 0.
     */
    short selectedIndex = -1;//当前选中的位置
    /**
     * Grid row shown at the top; paint changes it to follow the selection.
     */
    private short firstRow;
    private short columnW;
    private short rowH;
    private byte columns=1;//显示的列数
    private byte rows=1;//显示的行数
    boolean showSelect = true;//是否显示选中框
    private short x,y;
    private short width,height;
    private short scrollBarW = 6;//滚动条宽度
    private short row_Space = 6;//默认的行间距
    private short column_Space = 8;//默认的列间距
    private ScrollPanItem[] panItems;
    boolean isDrawItemBgColor;//是否填充每个选项的背景颜色
    private short distanceToLeftFrame=6;//与左边面板边框的距离，实际上是左边信息的起点
    private short distanceToTopFrame = 6;//与上面板边框的距离，实际上是顶部信息的起点
    boolean special;//是否特殊处理（名称与数量分开显示）
    
    /**
     * 设置滚动条填充色
     */
    public void setScrollBarFaceColor(int cor)
    {
        scrollBarFaceColor = cor;
    }
    
    /**
     * 设置滚动条背景色
     */
    public void setScrollBarBackColor(int cor)
    {
        scrollBarBackColor = cor;
    }

    /**
     * 设置面板的行高与列宽
     */
    public void setRowH_ColumnW(int columnw,int rowh)
    {
        columnW = (short)columnw;
        rowH = (short)rowh;
    }
    
    /**设置面板区域*/
    public void setPanArea(int x,int y,int w,int h)
    {
        this.x = (short)x;
        this.y = (short)y;
        width = (short)w;
        height = (short)h;
        // With width 120, left gap 6, bar 6, columnW 40 and column gap 8 this gives 108/48 = 2
        // columns. setColumns and setRows overwrite columnW and row_Space, so a later call divides
        // by the stretched values, not the ones first set.
        setColumns((width - distanceToLeftFrame - scrollBarW) / (columnW + column_Space));//设置显示的列数和平均列宽
        // With height 100, top gap 6, rowH 20 and row gap 6 this gives 94/26 = 3 rows.
        setRows((height - distanceToTopFrame) / (rowH + row_Space));//设置显示的行数和平均行间距
    }

    private void setColumns(int col)
    {
        // An area narrower than one cell still gets one column, whose width then shrinks to what
        // is left.
        if(col >= 1)
            columns = (byte)col;
        else
            columns = 1;
        // Continuing the example, columnW becomes (108 - 2*8)/2 = 46.
        columnW = (short)((width - distanceToLeftFrame - scrollBarW - columns*column_Space)/columns);//计算实际列宽
    }
    
    private void setRows(int row)
    {
        if(row >= 1)
            rows = (byte)row;
        else
            rows = 1;
        // Row height stays fixed and the spare height goes into the gaps: (94 - 3*20)/3 = 11.
        row_Space = (short)((height - distanceToTopFrame - rows*rowH)/rows);//计算实际行间距
    }
    
    public String getSelectedItemName()
    {
        // The range check makes a missing or stale selection return null rather than throw.
        return (selectedIndex>=0 && panItems!=null && selectedIndex < panItems.length ? 
                    panItems[selectedIndex].name : null);
    }
    
    public short getSelectedItemId()
    {
        // 0 is returned both with no selection and for an item whose id is 0.
        return (short)(selectedIndex>=0 && panItems!=null && selectedIndex < panItems.length ? 
                        panItems[selectedIndex].id : 0);
    }
    
    public int getSize()
    {
        return (panItems == null ? 0 : panItems.length);
    }
    
    /**添加一个选项*/
    public void addItem(String name,Image img,int cW,int cH,int index,
            int id,int amout,int color)
    {
        if(panItems == null){
            panItems = new ScrollPanItem[1];
        }else{
            // Each add copies the array into one a slot longer, so the new item always ends up
            // last and its index is the number of items before it.
            ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
            System.arraycopy(panItems, 0, tmp, 0, panItems.length);
            panItems = tmp;
        }
        panItems[panItems.length-1] = new ScrollPanItem(name, img, cW, cH, index, id, amout, color);
    }
    
    /**删除指定位置的选项*/
    public void delItem(int index)
    {
        if(panItems != null){
            // Items after index shift left one place, then the array is cut one slot shorter;
            // removing the last remaining item sets panItems to null so getSize returns 0.
            for(int i = index;i < panItems.length - 1;i++)
                panItems[i] = panItems[i+1];
            if(panItems.length > 1){
                ScrollPanItem[] tmp = new ScrollPanItem[panItems.length - 1];
                System.arraycopy(panItems, 0, tmp, 0, tmp.length);
                panItems = tmp;
            }else{
                panItems = null;
            }
        }
    }
    
    /**清空所有选项*/
    public void clearItem()
    {
        panItems = null;
        // Columns and rows drop back to 1, so setPanArea has to be called again before a grid
        // layout is used.
        columns = 1;
        rows = 1;
        firstRow = 0;
    }
    
    /**下一个选项*/
    public void nextItem(boolean loop)
    {
        if(panItems != null){
            // At the last item the index stays put unless loop is set.
            if(selectedIndex < panItems.length - 1){
                selectedIndex++;
            }else if(loop){
                selectedIndex = 0;
            }
        }
    }
    
    /**上一个选项*/
    public void prevItem(boolean loop)
    {
        if(panItems != null){
            // From 0, or from -1 with no selection, loop jumps to the last item.
            if(selectedIndex > 0){
                selectedIndex--;
            }else if(loop){
                selectedIndex = (short)(panItems.length-1);
            }
        }
    }
    
    public void leftItem(boolean loop)
    {
        prevItem(loop);
    }
    
    public void rightItem(boolean loop)
    {
        nextItem(loop);
    }
    
    /**上一行的选项
     * loop 是否循环切换
     */
    public void upItem(boolean loop)
    {
        if(panItems != null){
            // With 3 columns, index 4 moves to 1; in the first row the index steps back one
            // instead (2 to 1), and only index 0 wraps to the last item, and only with loop.
            if (selectedIndex >= columns){
                selectedIndex -= columns;
            } else if (selectedIndex> 0){
                --selectedIndex;
            }else if (loop){
                selectedIndex = (short)(panItems.length - 1);
            }
        }
    }
    
    /**下一行的选项
     * loop 是否循环切换
     */
    public void downItem(boolean loop)
    {
        if(panItems != null){
            // With 7 items and 3 columns, 3 moves to 6; 5 cannot go down a row (5 < 4 fails) so it
            // steps to 6; 6 wraps to 0 only with loop.
            if (selectedIndex < panItems.length - columns){
                selectedIndex += columns;
            }else if (selectedIndex + 1 <= panItems.length - 1){
                ++ selectedIndex;
            }else if(loop){
                selectedIndex = 0;
            }
        }
    }

    public void paint(Graphics g)
    {
        if(Config.debug){
            g.setColor(0);
            g.drawRect(x,y,width,height);
        }
        short offY = 0;
        // The test compares the item count, not the row count, with rows and halves the unused
        // height: height 100, top gap 6, 2 items, rowH 20 and row gap 11 give (94 - 62)/2 = 16.
        if(isVCENTER && getSize() < rows){//选项数量没有装满面板时
            offY = (short)((height - distanceToTopFrame - 
                    getSize()*(rowH + row_Space))/2);
        }
        // With no selection (selectedIndex -1), firstRow does not move.
        if(selectedIndex >= 0 && selectedIndex/columns < firstRow){//当前选中向上越界时
            // Scrolling up puts the selected row at the top.
            firstRow = (short)(selectedIndex/columns);
        }
        if(selectedIndex/columns > firstRow + rows - 1){//当前选中向下越界时
            // Scrolling down puts the selected row at the bottom: with 2 columns and 3 rows, index
            // 7 is on row 3, so firstRow becomes 3 - 3 + 1 = 1.
            firstRow = (short)(selectedIndex/columns - rows + 1);
        }
        //开始绘制部分
        //第一个选项 要算上左边预留的间隙和偏移量
        // 0 1 2 3... 数字代表各选项默认排列的顺序
        for(int i = firstRow*columns;panItems != null && i < panItems.length && 
            i < firstRow*columns +  rows*columns;i++){//第一选项的偏移量 i%columns*(columnW + column_Space)
            // The column comes from i % columns and the on-screen row from the distance to the
            // first visible item: with 2 columns and firstRow 1, item 5 sits at column 1, row (5 -
            // 2)/2 = 1.
            int startX = x + distanceToLeftFrame;
            int startY = y + distanceToTopFrame + offY;
            // Only the selected item can get the frame, and only while showSelect is set;
            // otherwise it is drawn like the rest.
            if(selectedIndex == i){
                if(showSelect){//绘制该选项及选中框架
                    drawItem(g, panItems[i],
                            startX + (columnW + column_Space)*(i%columns),
                            startY + (i-firstRow*columns)/columns*(rowH + row_Space),
                            true);
                }else{
                    drawItem(g, panItems[i],
                            startX + (columnW + column_Space)*(i%columns),
                            startY + (i-firstRow*columns)/columns*(rowH + row_Space),
                            false);
                }
            }else if(selectedIndex != i){
                drawItem(g, panItems[i],
                        startX + (columnW + column_Space)*(i%columns),
                        startY + (i-firstRow*columns)/columns*(rowH + row_Space),
                        false);
            }
        }
        if(panItems != null){
            // totalRow is the item count divided by columns, rounded up: 7 items in 3 columns make
            // 3 rows.
            int totalRow = panItems.length/columns;
            if(panItems.length%columns != 0){
                totalRow++;
            }
            // The bar is drawn only when rows overflow, which also keeps totalRow - rows above 0
            // for the division. Thumb size and position are percentages: 5 rows with 3 visible and
            // firstRow 2 give 60 and 100.
            if(totalRow > rows){
                MyTools.drawScrollBar(
                        g, x + width - scrollBarW, y, height, scrollBarBackColor,
                        scrollBarFaceColor, rows*100/totalRow, firstRow*100/(totalRow-rows),3);
            }
        }
    }
    
    /**
     * Paints one cell at (x, y): optional background, the selection frame, a debug outline, then
     * the image, name and amount clipped to the cell; the layout depends on special, type and
     * isHCENTER.
     */
    private void drawItem(Graphics g,ScrollPanItem it,int x,int y,boolean isSelected)
    {   
        if(isDrawItemBgColor){
            // Three shades for SystemPan.drawRect; a selected item and an item with id -1 each use
            // their own set, with selection taking priority.
            int bgcor1 = 0x94592D;
            int bgcor2 = 0xB47D3D;
            int bgcor3 = 0xEDB560;
            if(isSelected){
                bgcor1 = 0x2D978B;
                bgcor2 = 0x3DB4B2;
                bgcor3 = 0x5FDFEC;
            }else if(it.id == -1){
                bgcor1 = 0x626262;
                bgcor2 = 0x787878;
                bgcor3 = 0xA5A5A5;
            }
            SystemPan.drawRect(g, x, y, columnW, rowH, bgcor1, bgcor2, bgcor3);//绘制背景
        }
        if(isSelected){//绘制选中的框架
            SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
        }
        
        if(Config.debug){
            g.setColor(0xff0000);
            g.drawRect(x, y, columnW, rowH);
        }
        
        // An item with a null or empty name gets only its background and frame.
        if (it.name != null && !"".equals(it.name)) {
            // The clip keeps long names and images inside the cell, two pixels taller than the
            // row; it is reset to the whole canvas at the end.
            g.setClip(x, y, columnW, rowH + 2);

            String itemStr;
            int distance = 2;//与左右框的间隙
            int newX = x + distance;//图片实际起始坐标
            // Centres the item in its row: rowH 30 and itemH 20 start it 5 pixels down.
            int newY = y + (rowH - it.itemH)/2;//选项实际起始纵坐标（居中显示）
            int sumWidth = columnW - distance*2;
            // With special set only type 1 draws anything: the image, the name, and the amount
            // right-aligned at the cell's right edge.
            if (special) {
                if (type == 1) {//多列显示

                    // 画图片
                    if (it.img != null) {
                        Tools.drawClipImg(g, it.img, it.clipW, it.clipH,
                                        it.clipIndex, newX, newY
                                                        + (it.itemH - it.clipH)
                                                        / 2,
                                        20, 0);
                    }

                    itemStr = it.name;//名称
                    // The name's room loses the image, a gap, and the amount's width plus 4, so a
                    // long name scrolls instead of running into the amount.
                    sumWidth -= it.clipW + distance;
                    // The amount is measured in image digits when MyTools.num3 is loaded,
                    // otherwise in font width.
                    if (MyTools.num3 != null) {
                            //图片数字宽度+间隙
                            sumWidth -= MyTools.num3W * Tools.getNumberLength(it.amount) + 4;
                    } else {
                            sumWidth -= Tools.myFont.stringWidth(it.amount + "")	+ 4;
                    }
                    int strX = newX + it.clipW + distance;//名称起点
                    int strY = newY + (it.itemH - Tools.FONT_ROW_SPACE)/ 2;//名称实际起点

                    // 画名称
                    if (isSelected) {
                            // A selected name too wide for its room scrolls; a name that fits, or
                            // an unselected one, is drawn in place.
                            if (Tools.myFont.stringWidth(itemStr) > sumWidth) {
                                    MyTools.drawScrollText(g, itemStr, strX, strY, sumWidth,Tools.FONT_ROW_SPACE, 8, 2, 1, 0xFFE25C, 0xEE7217);
                            } else {
                                    Tools.drawFontWithShadow(g, itemStr,strX, strY, 0xFFE25C,0xEE7217,20);
                            }
                    } else {
                            g.setColor(it.color);
                            g.drawString(itemStr, strX, strY, 20);
                    }

                    // 画数量

                    if (MyTools.num3 == null) {

                            g.setColor(it.color);
                            // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the amount ends at
                            // the right margin; the 20 used elsewhere is TOP | LEFT.
                            g.drawString(it.amount + "", x + columnW - distance*2,y, 24);
                    } else {
                            Tools.drawNumberImage(g, it.amount, x + columnW
                                            - distance*2, y + (rowH - MyTools.num3H) / 2, MyTools.num3, MyTools.num3W, MyTools.num3H, 24);
                    }
                }
            }else{
                //普通面板的显示
                
                if(type == TYPE_MULTIE){
                    // Multi-column panels show the amount after the name in one string, such as
                    // name x 3.
                    itemStr = it.name + " x " + it.amount;
                }else{//单行显示
                    itemStr = it.name;
                }
                if(isHCENTER){//居中显示
                    // Centres the image, a 2-pixel gap and the text together: columnW 100, clipW
                    // 16 and text width 40 start at x + 21. This branch draws the name at newY and
                    // never scrolls it.
                    int strX = x + (columnW-(it.clipW+distance + 
                            Tools.myFont.stringWidth(itemStr)))/2;//居中起点
                    //绘制图片
                    if (it.img != null) {
                        Tools.drawClipImg(g, it.img, it.clipW, it.clipH,
                                it.clipIndex, strX, newY + (it.itemH - it.clipH) / 2,
                                        20, 0);
                    }
                    strX += it.clipW + distance;//名称起点
                    if(isSelected){//绘制选中颜色
                        Tools.drawFontWithShadow(g,itemStr, strX, newY, 0xFFE25C,0xEE7217,20);
                    }else{//绘制未选中颜色
                        g.setColor(it.color);
                        g.drawString(itemStr, strX, newY, 20);
                    }
                }else{

                    // 画图片
                    if (it.img != null) {
                        Tools.drawClipImg(g, it.img, it.clipW, it.clipH,
                                        it.clipIndex, newX, newY
                                                        + (it.itemH - it.clipH)
                                                        / 2, 20, 0);
                    }

                    // The name's room is the cell less both margins, the image and a gap.
                    sumWidth -= it.clipW + distance;
                    int strX = newX + it.clipW + distance;//名称起点
                    int strY = newY + (it.itemH - Tools.FONT_ROW_SPACE)/ 2;//名称实际起点

                    // 画名称
                    if (isSelected) {
                            if (Tools.myFont.stringWidth(itemStr) > sumWidth) {
                                    MyTools.drawScrollText(g, itemStr, strX, strY, sumWidth,Tools.FONT_ROW_SPACE, 8, 2, 1, 0xFFE25C, 0xEE7217);
                            } else {
                                    Tools.drawFontWithShadow(g, itemStr,strX, strY, 0xFFE25C,0xEE7217,20);
                            }
                    } else {
                            g.setColor(it.color);
                            g.drawString(itemStr, strX, strY, 20);
                    }
                }
            }
            // The clip goes back to the full canvas so later drawing is not cut to this cell.
            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }
    }
}
