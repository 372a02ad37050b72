/*
 * Holds one ScrollPan entry: name, optional image frame, amount, id and text colour; its height
 * grows to the image frame's height when that is taller than a text row.
 */
import javax.microedition.lcdui.Image;

public final class ScrollPanItem
{ 
    int itemH = Tools.FONT_ROW_SPACE;//高度
    int clipIndex;//图片索引
    Image img;//图片
    String name;//选项名称
    int color = 0x373737;
    int amount;//道具数量
    short id;
    int clipW,clipH;
    public ScrollPanItem(String name,Image im,int cW, int cH,int index,int id,int amount, int color)
    {
        this.name = name;
        this.id = (short)id;
        this.amount = amount;
        img = im;
        clipIndex = index;
        clipW = cW;
        clipH = cH;
        if(clipH > itemH)itemH = clipH;
        this.color = color;
    }
}
