/*
 * Represents one map building, drawn either from a single image anchored at its bottom centre or
 * from an Animate, and describes the areas it covers as groups of four shorts (x start, y start,
 * width, height) that are shifted to a given position. The constructor picks the type, and every
 * other method switches on it, so the frame methods only act on animated buildings. getBlock feeds
 * paint: for an animated building, paint asks for the block-type-2 areas and draws reflected,
 * clipped copies of the visible team roles inside them. paintBlock draws the same rectangles in
 * red.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *each different Building has a different type,each type is achieved by using a diffrent data structure.
 */
public final class Building {
	public static final byte TYPE_IMG = 0;//the buildings which is acheired by using the single images .
	public static final byte TYPE_ANI = 1;//the buildings which is acheired by using the animate
	public Animate ani;//animate of the building
	/**
	 * the type of this Building.
	 */
	public byte type = 0;
	
	/**the return is 4 shorts: x offset, y offset, width, height.
	 * return the imformation of the area the building covers:
	 * 
	 */
	public short[] getSize(){
		return size;
	}
	
	private Image img;//the image of the building.
	private short[] block;//groups of (x start, y start, width, height)
	public short[] size;
	/**the name of the image of this building.*/
	public String filename;
	Image alphaImg;
	short[] aniBlock;
	boolean haveGetAniBlock;
	
	public Building(Image img,short[] block){
		type = TYPE_IMG;
		this.img = img;
		this.block = block;
		if(this.img!=null){
			// The size is relative to the bottom-centre anchor used in paint, so a 40x60 image
			// gives {-20,-60,40,60}.
			size = new short[]{(short)(-this.img.getWidth()/2),(short)(-this.img.getHeight()),(short)this.img.getWidth(),(short)this.img.getHeight()} ;
		}
	}
	public Building(Animate ani,short[] block){
		type = TYPE_ANI;
		this.ani = ani;
		if(this.ani!=null){
			size = this.ani.av.getMaxSize();
		}
		this.block = block;
	}
	/**
	 * paint the bulding
	 * @param g
	 * @param x the reseting position of the building on the x axis
	 * @param y the reseting position of the building on the y axis
	 */
	public void paint(Graphics g,int x,int y){
		switch(type){
		case TYPE_IMG:
			if(this.img!=null){
				g.drawImage(img,x, y,Graphics.BOTTOM|Graphics.HCENTER);
			}
			break;
		case TYPE_ANI:
			if(ani!=null){
				ani.xPosition = (short)x;
				ani.yPosition = (short)y;
				ani.paint(g);
				
				//**********draw mirror*************
				if(SpriteLayer.self.teamRoles==null||Config.cutAvImg!=0||!Config.useGlassMirror||
						SpriteLayer.self.teamRoles[0].inSky){
					return;
				}
				// Because this building is animated, blockType 2 skips the copied block data in
				// getBlock and always comes from the animation's rect boxes for the current act
				// and frame.
				short[] mirrorArea = getBlock(x, y, 2);
				if(mirrorArea!=null){
					//**********sort teamRoles
					MyLayer[] sortSp;
					// The roles are copied into a new array so that sorting them for paint order
					// leaves the shared teamRoles order untouched.
					if(SpriteLayer.self.teamRoles.length>1){
						sortSp = new MyLayer[SpriteLayer.self.teamRoles.length];
						for(int i = 0;i<SpriteLayer.self.teamRoles.length;i++){
							sortSp[i] = SpriteLayer.self.teamRoles[i];
						}
						SpriteLayer.self.sortSprite(sortSp,1);
					}else{
						sortSp = SpriteLayer.self.teamRoles;
					}
					//**********paint in mirrorArea
					for(int i = 0;i<sortSp.length;i++){
						MyLayer sp = sortSp[i];
						if(!sp.visible){
							continue;
						}
						int xInMirror = sp.xPosition;
						// Reflects the role about the building's base line: with y=100, a role at
						// yPosition 90 is drawn at 110.
						int yInMirror = y*2-sp.yPosition;
						int mirrorAct;
						// Acts 0 and 1 are swapped, as are 4 and 5, so a reflection shows the
						// opposite act; any other act is kept.
						if(sp.ani.getActID()==0){
							mirrorAct = 1;
						}else if(sp.ani.getActID()==1){
							mirrorAct = 0;
						}else if(sp.ani.getActID()==4){
							mirrorAct = 5;
						}else if(sp.ani.getActID()==5){
							mirrorAct = 4;
						}else{
							mirrorAct = sp.ani.getActID();
						}
						
						short[] spSize = sp.ani.getMaxSize();
						// Steps through whole groups of four, and any trailing partial group is
						// ignored; a role is drawn once for every mirror rectangle its largest box
						// touches.
						for(int j = 0;j<mirrorArea.length-3;j+=4){
							if(Tools.checkBoxInter(mirrorArea[j], mirrorArea[j+1], mirrorArea[j+2], mirrorArea[j+3],
									xInMirror+spSize[0],yInMirror+spSize[1],spSize[2],spSize[3])){
								// The current clip is saved here and restored after drawing, so
								// the reflection stays inside this one rectangle.
								int clipX = g.getClipX();
								int clipY = g.getClipY();
								int clipWidth = g.getClipWidth();
								int clipHeight = g.getClipHeight();
								g.setClip(mirrorArea[j], mirrorArea[j+1], mirrorArea[j+2], mirrorArea[j+3]);
								
								if(Config.useAlphaMirror){//use alpha
									if(sp.ani.av.imgInMirror==null){
										sp.ani.av.createAlphaPics(80, 2);
									}
									// Image set 2 holds the alpha copies and is created on first
									// use; the setting goes back to 0 after the draw so normal
									// painting is unaffected.
									sp.ani.av.useWhichImg = 2;
								}
								
								int frame = sp.ani.getFrame();
								// The current frame may be past the end of the swapped act, so it
								// is clamped: frame 7 on a 5-frame act becomes 4.
								if(frame>sp.ani.getFrameLength(mirrorAct)-1){
									frame = sp.ani.getFrameLength(mirrorAct)-1;
								}
								sp.ani.av.paint(g,mirrorAct,frame,xInMirror , yInMirror, false);
								sp.ani.av.useWhichImg = 0;
								g.setClip(clipX, clipY, clipWidth, clipHeight);
							}
						}
					}
				}
				
			}
			break;
		}
	}
	
	/**
	 * Draws the covered rectangles in red at the given position; an animated building with no
	 * block data lets its Animate draw its own boxes.
	 */
	public void paintBlock(Graphics g,int x,int y){
		g.setColor(0xff0000);
		switch(type){
		case TYPE_IMG:
			for(int i = 0;block!=null&&i<block.length;i+=4){
				g.drawRect(block[i]+x, block[i+1]+y, block[i+2], block[i+3]);
			}
			break;
		case TYPE_ANI:
			if(block!=null){
				for(int i = 0;block!=null&&i<block.length;i+=4){
					g.drawRect(block[i]+x, block[i+1]+y, block[i+2], block[i+3]);
				}
			}else if(ani!=null){
				ani.xPosition = (short)x;
				ani.yPosition = (short)y;
				ani.paintBlock(g);
			}
			break;
		}
	}
	public void nextFrame(boolean repeat){
		switch(type){
		case TYPE_ANI:
			if(ani!=null){
				ani.nextFrame(repeat);
			}
			break;
		}
	}
	public void setFrame(int frame){
		switch(type){
		case TYPE_ANI:
			if(ani!=null){
				ani.setFrame(frame);
			}
			break;
		}
	}
	/**
	 * get the reseted block of the building
	 * @param x the reseting position of the building on the x axis
	 * @param y the reseting position of the building on the y axis
	 * @return groups of (x start, y start, width, height)
	 */
	public short[] getBlock(int x,int y,int blockType){
		// An image building with block data gets a copy shifted by (x,y), for example
		// {-10,-20,20,20} at (50,100) becomes {40,80,20,20}. Widths and heights are never changed,
		// and the stored block is never modified.
		short[] returnBlock = null;
		switch(type){
		case TYPE_IMG:
			if(img!=null){
				if(block!=null){
					returnBlock = new short[block.length];
					System.arraycopy(block, 0, returnBlock, 0, block.length);
					for(int i = 0;i<returnBlock.length;i+=4){
						returnBlock[i]+=x;
						returnBlock[i+1]+=y;
					}
				}
			}			
			break;
		case TYPE_ANI://the block is complex,since it contains the animate.
			
			break;
		default:
			// An unknown type returns null straight away.
			return returnBlock;
		}
		
		// For block types 0 and 1, any building that has block data returns the same shifted copy.
		// Otherwise an animated building asks its Animate for boxes of that type. An image
		// building asked for another type keeps the copy made above.
		if(block!=null&&(blockType==1||blockType==0)){
			//给的碰撞块数据不为空且给出的blockType的数据存在的话
			returnBlock = new short[block.length];
			System.arraycopy(block, 0, returnBlock, 0, block.length);
			for(int i = 0;i<returnBlock.length;i+=4){
				returnBlock[i]+=x;
				returnBlock[i+1]+=y;
			}
		}else if(ani!=null){
			returnBlock = ani.av.getRectBox(ani.getActID(),ani.getFrame(), x, y, blockType);
		}
		
		return returnBlock;
	}
	
	public void playAnimate(){
		switch(type){
		case TYPE_ANI:
			if(ani!=null){
				ani.nextFrame(true);
			}
			break;
		
		}
	}

}
