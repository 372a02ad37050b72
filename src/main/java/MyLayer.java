/*
 * Base type for everything placed on a map: it holds the anchor at the foot, the size, facing,
 * visibility, collision and deletion flags, and an image or animation. Subclasses supply painting
 * and the block shapes used for collision.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图层基类：精灵、动画、宝箱、表情都从它派生
 */
public abstract class MyLayer {
	short xPosition;// 锚点X坐标（脚底中点）

	short yPosition;// 锚点Y坐标

	short width;

	short height;

	short id;

	byte type;// 0-图片 1-动画

	byte layerType;// 1-人物 12-宝箱

	byte currentDirect;// 朝向：0-3行走 下上左右，4-7站立

	boolean visible = true;

	boolean checkCollison = true;// 是否参与碰撞

	boolean deleted;

	boolean inSky;

	Animate ani;

	Image roleImg;

	String name;

	String imgPath;

	public MyLayer() {
	}

	/**
	 * Both values are cast to short, so coordinates outside -32768..32767 wrap.
	 */
	public void setPosition(int x, int y) {
		xPosition = (short) x;
		yPosition = (short) y;
	}

	public abstract short[] getBlock(int what);

	public abstract short[] getMaxSize();

	public abstract void paint(Graphics g);

	public abstract void paintBlock(Graphics g);
}
