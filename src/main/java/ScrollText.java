/*
 * Shows messages one at a time as text revealed a character at a time inside a clipped box.
 * setContent resets the state, and nextMsg moves to the next message and splits it into lines
 * fitting width w, so setSize must come first. paint reveals one more character every second frame
 * and shifts the lines up once the revealed row passes the bottom. isEnd tells when the last
 * message is fully shown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 滚动文本
 *
 */
public final class ScrollText
{
    private String[] contentArr;//消息列表
    private String[] msgArr;
    /**
     * -1 until nextMsg runs; paint draws nothing before that.
     */
    private byte msgPoint = -1;
    private byte currentRow;//当前的行
    private byte drawRow;//显示的行
    private byte drawIndex;//显示的字符索引
    private boolean execNextWord;
    private int color = 0xffffff;
    private int outerCor = 0x0E1844;
    private short x,y,w,h;
    private short yOffset;
    private byte maxRow;
    
    boolean visible = true;
    
    public boolean isEnd()
    {
    	// Any exception, such as contentArr still being null, counts as finished.
    	try{
	        return ( msgPoint == contentArr.length -1 
	                && drawRow == maxRow 
	                && drawIndex == msgArr[maxRow].length() - 1);
    	}catch(Exception e){
    		e.printStackTrace();
    		return true;
    	}
    }
    
    public boolean nextMsg()
    {
       if(msgPoint < contentArr.length - 1){
       	   msgPoint++;
           updateMsgArr();
           return true;
       }else{
    	   return false;
       }
    }
    
    public void setFontColor(int cor)
    {
    	color = cor;
    }
    
    public void setPosition(int x,int y)
    {
    	this.x = (short)x;
    	this.y = (short)y;
    }
    
    public void setSize(int w,int h)
    {
    	this.w = (short)w;
    	this.h = (short)h;
    }
    
    public short getWidth()
    {
    	return w;
    }
    
    public short getHeight()
    {
    	return h;
    }
    
    public void setContent(String[] content)
    {
    	contentArr = content;
    	msgPoint = -1;
    	msgArr = null;
    	currentRow = 0;
    	drawRow = 0;
    	drawIndex = 0;
    }
    
    public void setContent(String content)
    {
    	setContent(new String[]{content});
    }
    
    private void updateMsgArr()
    {
        if(msgPoint >= 0){
            // Splits on CR LF line breaks and on width w; maxRow is the index of the last line.
            msgArr = Tools.splitStr(contentArr[msgPoint], "\r\n", w);
            maxRow = (byte)(msgArr.length - 1);
            drawRow = 0;
            drawIndex = 0;
            execNextWord = true;
            isLineEnd = false;
        }        
    }
    
    private void nextWord()
    {
        if (execNextWord) {
            // Reveals one more character; at the end of a line, moves to the start of the next.
            if (drawIndex < msgArr[drawRow].length() - 1) {
                drawIndex++;
            } else if (drawRow < maxRow) {
                drawRow++;
                drawIndex = 0;
            }
            
            // Once the last character of the last line is shown, reveal stops until updateMsgArr
            // runs again.
            if(drawRow >= maxRow &&
                    drawIndex >= msgArr[msgArr.length - 1].length() - 1){
                execNextWord = false;
                isLineEnd = true;
            }
        }
    }
    
    private boolean isLineEnd;
    public void paint(Graphics g)
    {
        if(!visible) return;
        if(msgPoint < 0 || contentArr == null || msgPoint >= contentArr.length) return;
        g.setColor(color);
        g.setClip(x, y, w, h);
        
        // Pace follows the shared frame counter: one character every second frame.
        if(SceneCanvas.self.threadStep%2 == 0) nextWord();
        // Shifts up by whole text rows, rounded up, so the revealed row's bottom stays inside the
        // box: row height 16, h 40 and drawRow 3 give 64 - 40 = 24, which rounds up to 2 rows, so
        // yOffset is -32.
        if((drawRow + 1)*Tools.FONT_ROW_SPACE > h){
        	yOffset = (short)(-( Tools.FONT_ROW_SPACE*
        			(((drawRow + 1)*Tools.FONT_ROW_SPACE - h)/Tools.FONT_ROW_SPACE +
        					(((drawRow + 1)*Tools.FONT_ROW_SPACE - h)%Tools.FONT_ROW_SPACE==0?0:1))));
        }else{
        	yOffset = 0;
        }
        // Drawing coordinates stay unshifted and the translate moves them; the visibility checks
        // add yOffset themselves. The translate is undone after the loop.
        g.translate(0, yOffset);
        for(int i = 0;i <= maxRow;i++){
            if(msgArr == null || i >= msgArr.length) continue;
            // Rows above drawRow are drawn whole, drawRow only up to drawIndex, and later rows not
            // at all; rows outside the box are skipped.
            if(i < drawRow){
            	if((y + Tools.FONT_ROW_SPACE*i + yOffset < y + h) &&
            	   (y + Tools.FONT_ROW_SPACE*i + Tools.FONT_ROW_SPACE + yOffset > y)){
                	g.drawString(msgArr[i], x, y + Tools.FONT_ROW_SPACE*i, 20);
            	}
            }else if(i == drawRow)	{//该行的指定字符
            	
            	if((y + Tools.FONT_ROW_SPACE*i + yOffset < y + h) &&
                   (y + Tools.FONT_ROW_SPACE*i + Tools.FONT_ROW_SPACE + yOffset > y)){
	            	g.drawString(msgArr[i].substring(0,drawIndex + 1), x, y + Tools.FONT_ROW_SPACE*i,20);
                }
            }
        }
        g.translate(0, -yOffset);
        g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
    }
}
