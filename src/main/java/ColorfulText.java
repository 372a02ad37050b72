/*
 * Lays out and draws mixed rich text inside a rectangular view: plain or outlined coloured
 * strings, whole images, clipped image cells, image strips and animations, each placed on a
 * numbered row. Three parallel stores share one index: newTexts holds the drawable object,
 * newTextInfos holds an int row (row index, width, height and kind-specific extras), and drawTypes
 * holds the DRAW_* kind; every add path appends to all three together so they stay aligned.
 * Content arrives either as tagged markup that is parsed and wrapped to the view width, or as
 * elements staged by the addElementOf methods and committed as one row by addOneRow. Rows are
 * drawn one at a time by drawColorText, driven by automatic scrolling, pixel scrolling with a
 * scroll bar, or paging; setTextPageCount must run before the paging calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorfulText {
	/**
	 * Palette for the numeric colour tags: a tag digit n selects color[n-1], so only digits 1 to 3
	 * index into it.
	 */
	private int[] color=new int[]{0xff0000 , 0x00ff00 , 0x0000ff};
	/**
	 * Visible area size; widthOfView is also the wrap width used by addText and the reference for
	 * anchoring, clipping, scrolling and paging.
	 */
	short widthOfView;
	short heightOfView;
	/**
	 * Top-left corner of the view; the scroll and page drawing methods draw from here.
	 */
	short x;
	short y;
	/**
	 * Offsets for drawScrollText's automatic scroll; they only move from 0 downward and snap back
	 * to 0 after each pass.
	 */
	private short scrollYOffset;
	private short scrollXOffset;
	/**
	 * Drawable object per element: String, Image, Animate, Image[] or null for a space.
	 */
	private Vector newTexts;
	/**
	 * Per-element ints at the same index as newTexts: [0] row, [1] width, [2] height, then extras
	 * by kind, such as text and outline colour, an image cell's clip index, or a strip's clip
	 * width, clip height and clip indices.
	 */
	private int[][] newTextInfos;
	/**
	 * DRAW_* kind per element, parallel to newTexts; drawColorText switches on it.
	 */
	private byte[] drawTypes;
	/**
	 * Index of the last row in use; the row count is this plus one once any element exists.
	 */
	private short maxTextRow;
	/**
	 * Element kinds; DRAW_SPACE has no draw branch and only advances the pen by its stored width.
	 */
	static final byte DRAW_STR=0;
	static final byte DRAW_IMG=1;
	static final byte DRAW_IMG_BLOCK=2;
	static final byte DRAW_OUT_COLOR_STR=3;
	static final byte DRAW_ANI=4;
	static final byte DRAW_SPACE=5;
	static final byte DRAW_IMG_ARR=6;
	static final byte DRAW_IMG_BLOCK_ARR=7;

	/**
	 * Frame counter for the pause at each end of an automatic scroll pass; maxScrollDelay is set
	 * to 15 on every drawScrollText call.
	 */
	private short scrollDelay;
	private short maxScrollDelay;
	
	/**
	 * Staging buffers filled by the addElementOf methods with objects, extras and kinds for one
	 * row not yet committed; addOneRow nulls them, and a null tempVc makes the next addElementOf
	 * call start fresh buffers.
	 */
	Vector tempVc=new Vector();
	int[][] tempNewInfos;
	byte[] tempDrawTypes;
	
    /**
	 * 文字的左边 水平锚点
	 */
	static final byte		LEFT_ANCHOR	= 0;

	/**
	 * 文字的右边 水平锚点
	 */
	static final byte		RIGHT_ANCHOR			= 1;
	
    /**
     * Centres a row: drawColorText shifts it right by half the free width.
     */
    static final byte		HCENTER_ANCHOR			= 2;
	
	/**
	 * Both arguments are cast to short, so values outside the short range wrap.
	 */
	public void setPosotion(int x, int y){
		this.x=(short)x;
		this.y=(short)y;
	}
	
	public void setSize(int w, int h){
		widthOfView=(short)w;
		heightOfView=(short)h;
	}

	/**
	 * Starts empty on row 0; newTextInfos and drawTypes stay null until the first element is
	 * added.
	 */
	public ColorfulText(){
		newTexts=new Vector();
		newTextInfos=null;
		drawTypes=null;
		maxTextRow=0;
	}
	
	/**
	 * Wraps at the view width as it stands at call time.
	 */
	private void slipColorText(String srcColorText,String splitStr,int defaultColor){
		slipColorText(srcColorText, splitStr, widthOfView, defaultColor);
	}
	
	/**
	 * Splits the text into lines at CR-LF and then at splitStr, parses tags in each line and wraps
	 * elements to slipwidth, collecting them in local lists before appending them to the shared
	 * stores. Tags: <n> and <n-m> set a palette colour and outline, an eight-character 0x colour
	 * in <...> sets a colour and <...-...> a colour and outline, each applying to text up to </>;
	 * <img>path</>, <img1>path-w-h-index</> and <av>path</> insert an image, an image cell and an
	 * animation.
	 */
	private void slipColorText(String srcColorText,String splitStr,int slipwidth,int defaultColor){
		//按\r\n拆分 再按指定分隔符拆分
		String[] srcText1=Tools.splitStr(srcColorText, "\r\n");//规整原始文本  按'\r\n'拆分
		if(srcText1!=null){
			String[] srcText2=null;
			// A null, empty or CR-LF divider means lines are split at CR-LF only.
			if(splitStr==null||splitStr.equals("")||splitStr.equals("\r\n")){
				srcText2=srcText1;
			}else{
				Vector vc=new Vector();
				for(int k=0;k<srcText1.length;k++){
					String[] temp=Tools.splitStr(srcText1[k], splitStr);
					for(int p=0;temp!=null&&p<temp.length;p++){
						vc.addElement(temp[p]);
					}
				}
				if(vc.size()>0){
					srcText2=new String[vc.size()];
					vc.copyInto(srcText2);
				}
			}
			// Kinds found in this call, kept in the same order as the local element and info lists
			// and merged into drawTypes only after every line is parsed.
			byte[] drawType=null;
			short elementW;  //元素宽度
			short elementH;  //元素高度
			Vector newTextVc=new Vector();
			Vector newTextInfoVc=new Vector();
			byte nextDrawType=DRAW_STR;   //下次即将绘制元素的类型
			int elementColor=defaultColor;
			// Outline colour for outlined text; it returns to this value each time an outlined
			// element closes.
			int elementOuterColor=0xffffffff;
			int i;
			
			short lineW=0;   //当前行累积宽度
			elementW=0;
			elementH=0;
			for(i=0;srcText2!=null&&i<srcText2.length;i++){ //逐行处理
				// Each source line begins a new row unless nothing has been placed yet, so the
				// first line of the first text stays on row 0.
				if(drawTypes!=null||newTextVc.size()>0){
					maxTextRow++;
				}
				lineW=0;
				elementW=0;
				elementH=0;
				StringBuffer elementStr=new StringBuffer("");
				String text=srcText2[i];

				// Characters collect in elementStr; a '<' either closes the pending element or
				// flushes pending plain text and sets nextDrawType for what follows.
				for(short textIndex=0;textIndex<text.length();textIndex++){ //此for循环处理原文本（文本一行）以特殊字符为界形成不同的索引域
					char curChar=text.charAt(textIndex);
					// Tag tests read characters at fixed offsets after '<' (up to +9 in the hex
					// test), so each '<' in the text is expected to start a complete tag.
					if(curChar=='<'){//当前出现<时 一定终结一 或者多 次累积 此次<与前几次的<或者(<与<)之间的文字 类型由上次的结尾字符串处理用得类型决定
						// "</>" closes the element whose kind the opening tag chose.
						if(text.charAt(textIndex+1)=='/'&&text.charAt(textIndex+2)=='>'){
                            //处理终结字符串 以及设置当前索引域的高宽 颜色和内部颜色
                           
                            if(nextDrawType==DRAW_IMG_BLOCK){ //绘图域
								// Element text is path-w-h-index; w, h and index go through
								// Tools.str2byte and are narrowed to byte.
								String[] imgInfo=Tools.splitStr(elementStr.toString(), "-");
								String imgPath=imgInfo[0];
								// When the image is not found the element is dropped from every
								// local list at once, so the parallel lists stay aligned.
								Image img=Pool.getImageFromPool(imgPath, 0);
								if(img!=null){
									drawType=Tools.addToByteArr(drawType, DRAW_IMG_BLOCK);
									newTextVc.addElement(img);
									byte clipImgBlockW=(byte)Tools.str2byte(imgInfo[1]);
									byte clipImgBlockH=(byte)Tools.str2byte(imgInfo[2]);
									byte clipImgIndex=(byte)Tools.str2byte(imgInfo[3]);
									elementW=clipImgBlockW;  
									elementH=clipImgBlockH;
									lineW+=elementW;
									// An image that pushes the line past slipwidth moves to the
									// next row, and lineW restarts at its width. Example:
									// slipwidth 176, lineW 150 and an image 40 wide give 190, so
									// the row advances and lineW becomes 40.
									if(lineW>slipwidth){ 
										maxTextRow++;
										lineW=0;
										lineW+=elementW;
									}
									int[] info=new int[4];
									info[0]=maxTextRow;
									info[1]=elementW;
									info[2]=elementH;
									info[3]=clipImgIndex;
									newTextInfoVc.addElement(info);
								}
							}else if(nextDrawType==DRAW_IMG){ //绘图域
								String imgPath=elementStr.toString();
								Image img=Pool.getImageFromPool(imgPath, 0);
								if(img!=null){
									drawType=Tools.addToByteArr(drawType, DRAW_IMG);
									newTextVc.addElement(img);
									elementW=(short)img.getWidth();  
									elementH=(short)img.getHeight();
									lineW+=elementW;
									if(lineW>slipwidth){ 
										maxTextRow++;
										lineW=0;
										lineW+=elementW;
									}
									int[] info=new int[3];
									info[0]=maxTextRow;
									info[1]=elementW;
									info[2]=elementH;
									newTextInfoVc.addElement(info);
								}
							}else if(nextDrawType==DRAW_ANI){ //动画贴图域
								String avPath=elementStr.toString();
								Animate ani=new Animate();
								// The animation's picture folder is "pics" under the directory
								// part of the av path, everything up to and including the last
								// '/'.
								String memuPath=avPath.substring(0, avPath.lastIndexOf('/')+1);
								ani.av=Pool.getAvFromPool(avPath, memuPath+"pics", 0);
								drawType=Tools.addToByteArr(drawType, DRAW_ANI);
								newTextVc.addElement(ani);
								short[] maxSize=null;
								// The animation is appended even when no av was found; its box
								// comes from getMaxSize entries 2 and 3.
								if(ani!=null){
									maxSize=ani.getMaxSize();
								}
								if(maxSize!=null){
									elementW=maxSize[2];
									elementH=maxSize[3];
								}
								lineW+=elementW;
								if(lineW>slipwidth){  //如果行宽大于限定宽度换行而且继续累加元素宽度
									maxTextRow++;
									lineW=0;
									lineW+=elementW;
								}
								int[] info=new int[3];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								newTextInfoVc.addElement(info);
							}else{//此时一定终结 无论是颜色 外边框 或者文字 都可以共用
								if(nextDrawType==DRAW_OUT_COLOR_STR){ //计算当前索引域的尺寸 外边框索引域尺寸
									drawType=Tools.addToByteArr(drawType, DRAW_OUT_COLOR_STR);
								}else{
									drawType=Tools.addToByteArr(drawType, DRAW_STR);
								}
								newTextVc.addElement(elementStr.toString());
								// Width is measured by the font on the whole string, while lineW
								// was built from per-character widths.
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[5];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								info[4]=elementOuterColor;
								newTextInfoVc.addElement(info);
								elementColor=defaultColor;
								if(nextDrawType==DRAW_OUT_COLOR_STR){
									elementOuterColor=0xffffffff;
								}
							}
							// Skips "/>"; the loop increment then steps past '>'.
							textIndex+=2;
							nextDrawType=DRAW_STR; //下次构造索引域类型的重置
							elementStr.delete(0, elementStr.length());
							// When "</>" is the last thing on the line, the row advances and lineW
							// resets here.
							if(textIndex>=text.length()-1) //结束标签位于行尾时换行
							{
								  maxTextRow++;
								  lineW=0;
							}
						}else if(text.charAt(textIndex+1)=='0'&&(text.charAt(textIndex+2)=='x'||text.charAt(textIndex+2)=='X')&&text.charAt(textIndex+9)=='-'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// Hex colour with outline: '<', eight colour characters, '-' at
								// +9, eight outline characters, '>' at +18. Plain text gathered
								// before the tag is flushed first in the colour then current, as a
								// four-int element with no outline colour.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							// Colour comes from the eight characters after '<', parsed by
							// Tools.str2int.
							elementColor=Tools.str2int(text.substring(textIndex+1, textIndex+9));
							elementOuterColor=Tools.str2int(text.substring(textIndex+10, textIndex+18));
							nextDrawType=DRAW_OUT_COLOR_STR;
							// Jumps to the '>' at +18; the loop increment steps past it.
							textIndex+=18;
						}else if(text.charAt(textIndex+1)=='0'&&(text.charAt(textIndex+2)=='x'||text.charAt(textIndex+2)=='X')){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// Hex colour alone: '<', eight colour characters, '>' at +9; it is
								// tested after the outline form because both share the same
								// prefix.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							elementColor=Tools.str2int(text.substring(textIndex+1, textIndex+9));
							nextDrawType=DRAW_STR;
							textIndex+=9;
						}else if(text.charAt(textIndex+1)!='/'&&text.charAt(textIndex+2)=='>'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// Single-digit palette tag <n>, tested before <n-m>.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							// Digit n picks color[n-1].
							elementColor=color[Tools.str2int(text.substring(textIndex+1, textIndex+2))-1];
							nextDrawType=DRAW_STR;
							textIndex+=2;
						}else if(text.charAt(textIndex+2)=='-'&&text.charAt(textIndex+4)=='>'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// <n-m>: palette colour n with palette outline m, both counted
								// from 1.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							elementColor=color[Tools.str2int(text.substring(textIndex+1, textIndex+2))-1];
							elementOuterColor=color[Tools.str2int(text.substring(textIndex+3, textIndex+4))-1];
							nextDrawType=DRAW_OUT_COLOR_STR;
							textIndex+=4;
						}else if(text.substring(textIndex+1, textIndex+4).equals("img")&&text.charAt(textIndex+4)=='>'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// <img>: image element whose path runs to </>.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							textIndex+=4;
							nextDrawType=DRAW_IMG;
						}else if(text.substring(textIndex+1, textIndex+5).equals("img1")&&text.charAt(textIndex+5)=='>'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// <img1>: image-cell element whose text runs to </>.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							textIndex+=5;
							nextDrawType=DRAW_IMG_BLOCK;
						}else if(text.substring(textIndex+1, textIndex+3).equals("av")&&text.charAt(textIndex+3)=='>'){
							//处理字符串  以及设置当前行高
							
							if(elementStr.length()>0){
								// <av>: animation element whose path runs to </>.
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
								newTextVc.addElement(elementStr.toString());
								elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
								elementH= Tools.FONT_ROW_SPACE;
								
								int[] info=new int[4];
								info[0]=maxTextRow;
								info[1]=elementW;
								info[2]=elementH;
								info[3]=elementColor;
								newTextInfoVc.addElement(info);
								elementStr.delete(0, elementStr.length());
							}
							textIndex+=3;
							nextDrawType=DRAW_ANI;
						}
					}else{ //普通字符处理 
						byte curCharW=(byte)Tools.myFont.charWidth((char)text.charAt(textIndex));
						// Only text characters add to the line width; path characters inside image
						// and animation tags do not.
						if(nextDrawType==DRAW_STR||nextDrawType==DRAW_OUT_COLOR_STR){
							lineW+=curCharW;
						}
						elementStr.append(text.charAt(textIndex));
						// Wrap: the overflowing character is removed, the text so far is committed
						// on the current row, the row advances, and textIndex-- makes the loop
						// read the same character again on the new row. Example: slipwidth 176,
						// lineW 170 and a character 12 wide give 182, so the element ends before
						// it and it starts the next row with lineW 12.
						if(lineW>slipwidth){  //如果行宽大于限定宽度换行而且继续累加元素宽度
							short s=(short)(lineW-curCharW);
							elementStr.deleteCharAt(elementStr.length()-1);
							if(nextDrawType==DRAW_OUT_COLOR_STR){ //计算当前索引域的尺寸 外边框索引域尺寸
								drawType=Tools.addToByteArr(drawType, DRAW_OUT_COLOR_STR);
							}else{
								drawType=Tools.addToByteArr(drawType, DRAW_STR);
							}
							newTextVc.addElement(elementStr.toString());
							elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
							elementH= Tools.FONT_ROW_SPACE;
							
							int[] info=new int[5];
							info[0]=maxTextRow;
							info[1]=elementW;
							info[2]=elementH;
							info[3]=elementColor;
							info[4]=elementOuterColor;
							newTextInfoVc.addElement(info);
							
							maxTextRow++;
							lineW=0;
							
							elementStr.delete(0, elementStr.length());
							textIndex--;
						}
					}
				}
				// Text still open at the line end is committed in the current colours;
				// nextDrawType and the colours carry over to the next line, and only elementStr
				// starts fresh.
				if(lineW>0&&elementStr.length()>0){  //记住当前行结束时候的元素得添加
					 if(nextDrawType==DRAW_OUT_COLOR_STR){ //计算当前索引域的尺寸 外边框索引域尺寸
						drawType=Tools.addToByteArr(drawType, DRAW_OUT_COLOR_STR);
					}else{
						drawType=Tools.addToByteArr(drawType, DRAW_STR);
					}
					newTextVc.addElement(elementStr.toString());
					elementW=(short)Tools.myFont.stringWidth(elementStr.toString());
					elementH= Tools.FONT_ROW_SPACE;
					
					int[] info=new int[5];
					info[0]=maxTextRow;
					info[1]=elementW;
					info[2]=elementH;
					info[3]=elementColor;
					info[4]=elementOuterColor;
					newTextInfoVc.addElement(info);
				}
			}
			
			// Local results are appended only now, in one pass per store, keeping newTexts,
			// newTextInfos and drawTypes aligned by index.
			if(newTextVc.size()>0){
				if(newTexts==null){
					newTexts=new Vector();
				}
				for(i=0;i<newTextVc.size();i++){
					newTexts.addElement(newTextVc.elementAt(i));
				}
			}
			if(newTextInfoVc.size()>0){
				for(i=0;i<newTextInfoVc.size();i++){
					newTextInfos=Tools.addToIntArr2(newTextInfos, (int[])newTextInfoVc.elementAt(i));
				}
			}
			for(i=0;drawType!=null&&i<drawType.length;i++){
				drawTypes=Tools.addToByteArr(drawTypes, drawType[i]);
			}
		}
	}
	
	/**
	 * Draws each element whose row is currow left to right from x, each centred vertically in the
	 * row's tallest height. RIGHT_ANCHOR and HCENTER_ANCHOR shift the start by the free width or
	 * half of it; with widthOfView 200 and a row 120 wide that is +80 or +40. The x and y
	 * parameters shadow the fields, and every call scans all elements.
	 */
	public void drawColorText(Graphics g, int currow, int x, int y, int anchorType){
		
		 short startx=(short)x;
		 short rowW=getRowW(currow);
		 if(anchorType == RIGHT_ANCHOR){
		      startx+=widthOfView-rowW;
		     }else if(anchorType == HCENTER_ANCHOR){
			    startx+=(widthOfView-rowW)/2;
		     }
		 
		 
		for(int i=0;newTextInfos!=null&&i<newTextInfos.length;i++){
			int row=newTextInfos[i][0];
			if(currow==row){
				short maxRowH=getRowH(row);
				short elementW=(short)newTextInfos[i][1];
				// Text sits (rowH - FONT_ROW_SPACE)/2 below y; outlined text is drawn with both
				// colours through Tools.drawFontWithShadow.
				if(drawTypes[i]==DRAW_STR){
					int elementColor=newTextInfos[i][3];
					g.setColor(elementColor);
					g.drawString((String)newTexts.elementAt(i), startx, y+(maxRowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
				}else if(drawTypes[i]==DRAW_OUT_COLOR_STR){
					int elementColor=newTextInfos[i][3];
					int elementOuterColor=newTextInfos[i][4]; 
					Tools.drawFontWithShadow(g, (String)newTexts.elementAt(i), startx, y+(maxRowH-Tools.FONT_ROW_SPACE)/2, elementColor, elementOuterColor, Graphics.TOP|Graphics.LEFT);
				}else if(drawTypes[i]==DRAW_IMG){
					Image img=(Image)newTexts.elementAt(i);
					if(img!=null){
						g.drawImage(img, startx, y+(maxRowH-img.getHeight())/2, Graphics.TOP|Graphics.LEFT);
					}	
				}else if(drawTypes[i]==DRAW_IMG_BLOCK){
					// Info entries 1 to 3 are clip width, clip height and cell index, each
					// narrowed to byte.
					Image img=(Image)newTexts.elementAt(i);
					byte clipW=(byte)newTextInfos[i][1];
					byte clipH=(byte)newTextInfos[i][2];
					byte index=(byte)newTextInfos[i][3];
					Tools.drawClipImg(g, img, clipW, clipH, index, startx, y+(maxRowH-clipH)/2 , Graphics.TOP | Graphics.LEFT, 0x00);
				}else if(drawTypes[i]==DRAW_ANI){
					Animate ani=(Animate)newTexts.elementAt(i);
					ani.setPosition(startx, y+(maxRowH-newTextInfos[i][2])/2);
					ani.paint(g);
					// Animations advance one frame only on even threadStep values, so they play at
					// half the thread rate.
					if(SceneCanvas.self.threadStep%2==0){
						ani.nextFrame(true);
					}
				}else if(drawTypes[i]==DRAW_IMG_ARR){
					// Images in the array are drawn side by side, and null entries are skipped.
					Image[] imgArr=(Image[])newTexts.elementAt(i);
					short imgArrLen=0;
					for(byte j=0;imgArr!=null&&j<imgArr.length;j++){
						if(imgArr[j]!=null){
							g.drawImage(imgArr[j], startx+imgArrLen, y+(maxRowH-imgArr[j].getHeight())/2, Graphics.TOP | Graphics.LEFT);
							imgArrLen+=imgArr[j].getWidth();
						}
					}
				}else if(drawTypes[i]==DRAW_IMG_BLOCK_ARR){
					// Info layout here is row, total width, height, clip width, clip height, then
					// indices; each index is reduced by one before drawing, so indices count from
					// 1.
					Image img=(Image)newTexts.elementAt(i);
					byte clipW=(byte)newTextInfos[i][3];
					byte clipH=(byte)newTextInfos[i][4];
					short imgArrLen=0;
					for(byte j=5;newTextInfos[i].length>5&&j<newTextInfos[i].length;j++){
						Tools.drawClipImg(g, img, clipW, clipH, (byte)newTextInfos[i][j]-1, startx+imgArrLen, y+(maxRowH-clipH)/2 , Graphics.TOP | Graphics.LEFT, 0x00);
						imgArrLen+=clipW;
					}
				}
				// Every element, including spaces, moves the pen by its stored width.
				startx+=elementW;
				
			}
		}
	}
	
	/**
	 * Auto-scrolls the whole text inside the clipped view by one pixel per call and pauses 15
	 * calls at each end, so it is meant to be called once per frame. scrollType 0 stacks rows and
	 * scrolls up; any other value lays rows end to end and scrolls left. The caller's clip is
	 * saved and restored.
	 */
	public void drawScrollText(Graphics g, int scrollType, int anchorType){
		maxScrollDelay=15;
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipWidth=g.getClipWidth();
		int clipHeight=g.getClipHeight();
		if(Config.debug){
			g.setColor(0xff0000);
        	g.drawRect(x, y, widthOfView, heightOfView);
		}
        g.setClip(x, y, widthOfView, heightOfView);
        
		if(scrollType==0){
			short totalLine=this.getTextTotalRows();
			short curTextH=0;
			//draw text
			for(int i=0;i<totalLine;i++){
				short rowH=getRowH(i);
				// Only rows overlapping the view, with one row height of margin, are drawn.
				if(scrollYOffset+curTextH>-rowH&&scrollYOffset+curTextH<heightOfView+rowH){
					drawColorText(g, i, x, y+scrollYOffset+curTextH, anchorType);
				}
				curTextH+=rowH;
			}
				// Example: text 300 high in a 200 view. After 15 paused calls the offset drops by
				// one per call to -100 and the counter resets; 15 calls later the else branch
				// snaps it back to 0 and the cycle repeats.
				if(scrollYOffset+getTextH()>heightOfView){
					if(scrollDelay<maxScrollDelay){ //先停留maxScrollDelay帧再滚动
						scrollDelay++;	
					}else{
						scrollYOffset--;
						if(scrollYOffset+getTextH()<=heightOfView){
							scrollDelay=0;
						}
					}
				}else{
					if(scrollDelay<maxScrollDelay){
						scrollDelay++;	
					}else if(scrollYOffset<0){
						scrollYOffset=0;
						scrollDelay=0;
					}
				}
		}else{
			short totalLine=this.getTextTotalRows();
			short strW=0;
			//draw text
			for(int i=0;i<totalLine;i++){
				// Each row starts where the previous row's width ends, all at the same y and
				// left-anchored.
				drawColorText(g, i, x+strW+scrollXOffset, y, LEFT_ANCHOR);
				strW+=getRowW(i);
			}
				// Same pause, scroll and reset cycle as the vertical case, using scrollXOffset and
				// the total width.
				if(scrollXOffset+strW>widthOfView){
					if(scrollDelay<maxScrollDelay){ //先停留maxScrollDelay帧再滚动
						scrollDelay++;	
					}else{
						scrollXOffset--;
						if(scrollXOffset+strW<=widthOfView){
							scrollDelay=0;
						}
					}
				}else{
					if(scrollDelay<maxScrollDelay){
						scrollDelay++;	
					}else if(scrollXOffset<0){
						scrollXOffset=0;
						scrollDelay=0;
					}
				}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Sum of element widths on a row; 0 for a row with no elements.
	 */
	public short getRowW(int rowIndex){
		short rowW=0;
		for(short i=0;newTextInfos!=null&&i<newTextInfos.length;i++){
			int row=newTextInfos[i][0];
			if(row==rowIndex){
				rowW+=newTextInfos[i][1];
			}
		}
		return rowW;
	}
	
	/**
	 * Tallest element on the row; 0 when the row has none.
	 */
	public short getRowH(int rowIndex){
		short rowH=0;
		for(short i=0;newTextInfos!=null&&i<newTextInfos.length;i++){
			int row=newTextInfos[i][0];
			short elementH=(short)newTextInfos[i][2];
			if(row==rowIndex&&rowH<elementH){
				rowH=elementH;
			}
		}
		return rowH;
	}
	
	/**
	 * Sum of all row heights; each getRowH call scans every element, so the cost grows with rows
	 * times elements.
	 */
	public short getTextH(){
		short h=0;
		for(short i=0;i<this.getTextTotalRows();i++){
			h+=getRowH(i);
		}
		return h;
	}
	
	/**
	 * Height of the tallest single row.
	 */
	public short getMaxRowH(){
		short h=0;
		for(short i=0;i<this.getTextTotalRows();i++){
			short curRowH=this.getRowH(i);
			if(h<curRowH){
				h=curRowH;
			}
		}
		return h;
	}
	
	/**
	 * 至少有一个元素时才有行
	 */
	public short getTextTotalRows(){
		// Counts rows 0 through maxTextRow, including any row that holds no element.
		if(newTexts!=null&&newTexts.size()>0){
			return (short)(maxTextRow+1);
		}else{
			return 0;
		}
	}
	
	
	/**
	 * 拆分带格式的文本并添加
	 */
	public void addText(String text, String lineDivStr,int color){
		// A null text is ignored; wrapping uses widthOfView as it stands, so the size is expected
		// to be set before adding.
		if(text!=null){
			slipColorText(text, lineDivStr, widthOfView, color);
		}
	}
	
	/**
	 * Strings are parsed in order; once anything has been placed, each one begins a new row.
	 */
	public void addText(String[] text,String lineDivStr,int color){
		for(int k=0;text!=null&&k<text.length;k++){
			addText(text[k],lineDivStr,color);
		}
	}
	
	/**
	 * 单独占一行添加图片
	 */
	public void addImage(Image img){
		if(img!=null){
			// The constructor already creates newTexts, so the else branch advances maxTextRow and
			// the image gets its own row with its real width and height.
			if(newTexts==null){
				newTexts=new Vector();
			}else{
				maxTextRow++;
			}
			newTexts.addElement(img);
			newTextInfos=Tools.addToIntArr2(newTextInfos, new int[]{
					maxTextRow,
					img.getWidth(),
					img.getHeight()});
			drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG);
		}
	}
	
	/**
	 * Adds one clip cell of img as its own row, with info in the slipW, slipH, clipIndex order
	 * that drawColorText reads for DRAW_IMG_BLOCK.
	 */
	public void addImageBlock(Image img,int slipW,int slipH,int clipIndex){
		if(img!=null){
			if(newTexts==null){
				newTexts=new Vector();
			}else{
				maxTextRow++;
			}
			newTexts.addElement(img);
			newTextInfos=Tools.addToIntArr2(newTextInfos, new int[]{
					maxTextRow,
					slipW,
					slipH,
					clipIndex});
			drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG_BLOCK);
		}
	}
	
	/**
	 * Commits staged elements as one new row: each kind is converted into the shared layout,
	 * taking size from the object where it can and from newInfos otherwise, so dTypes and newInfos
	 * must be indexed like vc. After a commit the staging fields are nulled, whatever arrays were
	 * passed.
	 */
	public void addOneRow(Vector vc,int[][] newInfos,byte[] dTypes){  
        //把临时收集的元素合成一行添加
		if(vc!=null&&vc.size()>0&&dTypes!=null){
			if(newTexts==null){
				newTexts=new Vector();
			}else{
				maxTextRow++;
			}
			for(short i=0;i<vc.size();i++){
				if(dTypes[i]==DRAW_IMG){
					Image img=(Image)vc.elementAt(i);
					if(img!=null){
						newTexts.addElement(img);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
								maxTextRow,
								img.getWidth(),
								img.getHeight()});
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG);
					}
				}else if(dTypes[i]==DRAW_IMG_BLOCK){
					Image img=(Image)vc.elementAt(i);
					if(img!=null){
						newTexts.addElement(img);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
								maxTextRow,
								newInfos[i][0],
								newInfos[i][1],
								newInfos[i][2],
								});
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG_BLOCK);
					}
				}else if(dTypes[i]==DRAW_STR){
					String st=(String)vc.elementAt(i);
					// Empty strings are skipped and take no width.
					if(!"".equals(st)){
						newTexts.addElement(st);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
								maxTextRow,
								Tools.myFont.stringWidth(st),
								Tools.FONT_ROW_SPACE,
								newInfos[i][0],
						});
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_STR);
					}
				}else if(dTypes[i]==DRAW_OUT_COLOR_STR){
					String st=(String)vc.elementAt(i);
					if(!"".equals(st)){
						newTexts.addElement(st);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
								maxTextRow,
								Tools.myFont.stringWidth(st),
								Tools.FONT_ROW_SPACE,
								newInfos[i][0],
								newInfos[i][1],
						});
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_OUT_COLOR_STR);
					}
				}else if(dTypes[i]==DRAW_IMG_ARR){
					Image[] imgArr=(Image[])vc.elementAt(i);
					if(imgArr!=null){
						// Width is the sum of the images' widths and height is the tallest image.
						short imgArrLen=0;
						short imgArrMaxH=0;
						for(int j=0;j<imgArr.length ;j++ ){
							imgArrLen+=imgArr[j].getWidth();
							if(imgArrMaxH<imgArr[j].getHeight()){
								imgArrMaxH=(short)imgArr[j].getHeight();
							}
						}
						newTexts.addElement(imgArr);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
								maxTextRow,
								imgArrLen,
								imgArrMaxH});
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG_ARR);
					}
				}else if(dTypes[i]==DRAW_IMG_BLOCK_ARR){
					Image img=(Image)vc.elementAt(i);
					if(img!=null){
						newTexts.addElement(img);
						// Example: newInfos[i] = {10, 12, 1, 2, 3} (clip width, clip height, three
						// indices) gives width 10*3 = 30 and stored info {row, 30, 12, 10, 12, 1,
						// 2, 3}, which drawColorText reads from index 3 on.
						short imgArrLen=(short) (newInfos[i][0]*(newInfos[i].length-2));
						int[] tempArr=new int[newInfos[i].length+3];
						tempArr[0]=maxTextRow;
						tempArr[1]=imgArrLen;
						tempArr[2]=newInfos[i][1];
						System.arraycopy(newInfos[i], 0, tempArr, 3, newInfos[i].length);
						this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, tempArr);
						drawTypes=Tools.addToByteArr(drawTypes, DRAW_IMG_BLOCK_ARR);
					}
				}else if(dTypes[i]==DRAW_SPACE){
					// A space has no object; only its width newInfos[i][0] and a height of 0 are
					// stored.
					newTexts.addElement(null);
					this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
							maxTextRow,
							newInfos[i][0],
							0,
					});
					drawTypes=Tools.addToByteArr(drawTypes, DRAW_SPACE);
				}else if(dTypes[i]==DRAW_ANI){
					Animate ani=(Animate)vc.elementAt(i);
					if(ani!=null){
						short[] maxSize=null;
						if(ani!=null){
							maxSize=ani.getMaxSize();
						}
						// An animation without a size is left out.
						if(maxSize!=null){
							newTexts.addElement(ani);
							this.newTextInfos=Tools.addToIntArr2(this.newTextInfos, new int[]{
									maxTextRow,
									maxSize[2],
									maxSize[3]
							});
							drawTypes=Tools.addToByteArr(drawTypes, DRAW_ANI);
						}
					}
				}
			}
			// The next addElementOf call sees tempVc null and builds new buffers.
			tempVc=null;
			tempNewInfos=null;
			tempDrawTypes=null;
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfImageArr(Image[] imgArr){
		// Stages an image strip with no extras; addOneRow measures it at commit.
		if(imgArr!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(imgArr);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, null);
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_IMG_ARR);
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfImageBlock_Arr(Image img,int clipW,int clipH,short[] clipIndexArr){
		// Extras are clip width, clip height, then the cell indices, which drawing treats as
		// counting from 1.
		if(img!=null&&clipIndexArr!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(img);
			int[] tempArr=new int[clipIndexArr.length+2];
			tempArr[0]=clipW;
			tempArr[1]=clipH;
			for(short i=0;i<clipIndexArr.length;i++){
				tempArr[i+2]=clipIndexArr[i];
			}
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, tempArr);
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_IMG_BLOCK_ARR);
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfImageBlock(Image img,int clipW,int clipH,int clipIndex){
		// A negative clipIndex is ignored.
		if(img!=null&&clipIndex>=0){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(img);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, new int[]{clipW,clipH,clipIndex});
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_IMG_BLOCK);
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfImage(Image img){
		// Width and height are staged too, but addOneRow takes the size from the image itself.
		if(img!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(img);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, new int[]{img.getWidth(),img.getHeight()});
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_IMG);
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfStr(String st,int color){
		// The only extra is the text colour.
		if(st!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(st);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, new int[]{color});
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_STR);
		}
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfOutColorStr(String st,int color,int outColor){
		if(st!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(st);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, new int[]{color,outColor});
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_OUT_COLOR_STR);
		}
	}
	
	/**
	 * 不占空一行，但是占len个x
	 */
	public void addElementOfSpace(int len){
		// Stages a null object with len as its width; nothing is drawn, and the following elements
		// shift right.
		if(this.tempVc==null){
			this.tempVc=new Vector();
			this.tempNewInfos=null;
			tempDrawTypes=null;
		}
		this.tempVc.addElement(null);
		tempNewInfos=Tools.addToIntArr2(tempNewInfos, new int[]{len});
		tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_SPACE);
	}
	
	/**
	 * 不占一行
	 */
	public void addElementOfAni(Animate ani){
		// The size comes from getMaxSize when addOneRow commits it.
		if(ani!=null){
			if(this.tempVc==null){
				this.tempVc=new Vector();
				this.tempNewInfos=null;
				tempDrawTypes=null;
			}
			this.tempVc.addElement(ani);
			tempNewInfos=Tools.addToIntArr2(tempNewInfos, null);
			tempDrawTypes=Tools.addToByteArr(tempDrawTypes, DRAW_ANI);
		}
	}
	
	
	/****************************************************************************************/
	
	private int offInfoY;
	
	/**
	 * Draws the text scrolled by offInfoY, which runs from 0 at the top down to -(text height -
	 * view height). Only when the text is taller than the view does it clip, translate and then
	 * draw a scroll bar; afterward the clip is set to the whole canvas, not the caller's clip.
	 * Example: text 400, view 100, offset -150 give a bar size of 25 and a position of 150*100/300
	 * = 50.
	 */
	public void drawTextByPixel(Graphics g, int anchorType){
		if(this.getTextTotalRows()>0){
			short allTextH=getTextH();
			if(Config.debug){
				g.setColor(0xff0000);
	        	g.drawRect(x, y, widthOfView, heightOfView);
			}
			if(allTextH>heightOfView){
				//剪切
				g.setClip(x, y, widthOfView, heightOfView);
				g.translate(0, offInfoY);
			}
			short curTextH=0;
			for(short i=0;i<this.getTextTotalRows();i++){
				short rowH=getRowH(i);
				// Keeps only rows that overlap the view after the offset.
				if(offInfoY+curTextH>-rowH&&offInfoY+curTextH<heightOfView){
					drawColorText(g, i, x, y+curTextH, anchorType);
				}
				curTextH+=rowH;
			}
			if(allTextH>heightOfView){
				//还原
				g.translate(0, -offInfoY);
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				MyTools.drawScrollBar(g, x+widthOfView, y, heightOfView, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, heightOfView*100/allTextH, Math.abs(offInfoY)*100/(allTextH-heightOfView), 3);
			}
		}
	}
	
	/**
	 * Moves offInfoY by min(16, FONT_ROW_SPACE) per UP or DOWN and clamps it to [-(textH - viewH),
	 * 0]. Example: text 250, view 200, step 16: DOWN gives -16, -32, -48, then -50.
	 */
	public void upDownByPixel(int gameAction) {
		if(this.getTextTotalRows()>0){
			byte off=16;
			if(Tools.FONT_ROW_SPACE<off){
				off=(byte)Tools.FONT_ROW_SPACE;
			}
			short allTextH=this.getTextH();
			if(gameAction==Canvas.UP){
				if(allTextH>heightOfView){
					offInfoY+=off;
					if(offInfoY>0){
						offInfoY=0;
					}
				}
			}else if(gameAction==Canvas.DOWN){
				if(allTextH>heightOfView){
					offInfoY-=off;
					if(offInfoY<-(allTextH-heightOfView)){
						offInfoY=-(allTextH-heightOfView);
					}
				}
			}
		}
	}
	
	/**
	 * True with no rows, and also whenever the text fits, since the bound is then at or above zero
	 * and offInfoY never rises above 0.
	 */
	public boolean isBottomPos() {
		if(this.getTextTotalRows()<=0){
			return true;
		}
		short allTextH=this.getTextH();
		return offInfoY<=-(allTextH-heightOfView);
	}

	/****************************************************************************************/

	private byte curPage;
	/**
	 * Paging state: curPage is the shown page, maxPage the page count and pageStartIndex the first
	 * row of each page.
	 */
	private byte maxPage;
	private short[] pageStartIndex;
	/**
	 * Splits rows into pages: a row that pushes the running height past heightOfView starts the
	 * next page. Example: view 100 and rows 40 high give starts 0, 2, 4. It must run after all
	 * text is added; curPage is not reset, and maxPage is kept as a byte.
	 */
	public void setTextPageCount(){
		pageStartIndex=null;
		if(this.getTextTotalRows()>0){
			pageStartIndex=Tools.addToShortArr(pageStartIndex, (short)0);
			short curTextH=0;
			for(short i=0;i<this.getTextTotalRows();i++){
				curTextH+=getRowH(i);
				if(curTextH>heightOfView){
					pageStartIndex=Tools.addToShortArr(pageStartIndex, i);
					curTextH=getRowH(i);
				}
			}
			maxPage=(byte)pageStartIndex.length;
		}
	}
	
	/**
	 * Draws rows from the current page start up to the next page's start, or to the last row on
	 * the last page. With more than one page it draws a bar of size 100/maxPage at position
	 * curPage*100/(maxPage-1); with 3 pages, page 1 gives 33 and 50.
	 */
	public void drawTextByPage(Graphics g, int anchorType){
		if(pageStartIndex!=null){
			if(Config.debug){
				g.setColor(0xff0000);
	        	g.drawRect(x, y, widthOfView, heightOfView);
			}
			short curTextH=0;
			short curPageEndIndex;
			if(curPage+1<pageStartIndex.length){
				curPageEndIndex=pageStartIndex[curPage+1];
			}else{
				curPageEndIndex=this.getTextTotalRows();
			}
			for(int i=pageStartIndex[curPage];i<curPageEndIndex;i++){
				drawColorText(g, i, x, y+curTextH, anchorType);
				curTextH+=getRowH(i);
			}
		}
		if(maxPage>1){
			MyTools.drawScrollBar(g, x+widthOfView, y, heightOfView, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, 100/maxPage, curPage*100/(maxPage-1), 3);
		}
	}
	
	/**
	 * Moves one page and stays within 0 to maxPage-1; with one page or none it does nothing.
	 */
	public void upDownByPage(int gameAction){
		if(maxPage>1){
			if(gameAction==Canvas.UP){
				if(curPage>0){
					curPage--;
				}
			}else if(gameAction==Canvas.DOWN){
				if(curPage<maxPage-1){
					curPage++;
				}
			}
		}
	}
	
	/**
	 * Also true before setTextPageCount has run, since maxPage is then 0.
	 */
	public boolean isLastPage(){
		return curPage>=maxPage-1;
	}
	
}
