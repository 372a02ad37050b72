/*
 * Draws the owner layer cut into horizontal strips that slide apart left or right and drop out at
 * random, clipping to one strip at a time. The constructor sizes the owner and picks a direction
 * for each strip. paint draws the visible strips at offset offx. move raises offx by one and
 * clears visible once it reaches half the owner's width. Static helpers grow and shrink EcEffect
 * arrays.
 */
import javax.microedition.lcdui.Graphics;

/*分行向两侧散开并逐渐消失的特效*/
public final class EcEffect {
	/**
	 * Strip height in pixels. With 1, splitNum equals owner.height and each strip is one row.
	 */
	private byte splitH = 1;
	private byte[] splitDir; 			//每一行移动的方向
	private boolean[] splitVisible;		//每一行是否可见
	private byte moveSpeed = 2;			//移动速度
	private short splitNum;				//分几行显示
	private short offx   = 0;			//移动了多少的距离
	private MyLayer owner;				//由这个层产生特效
	boolean visible;

	public EcEffect() {
	}

	/**
	 * With a null owner nothing is allocated and visible stays false, so paint and move do
	 * nothing.
	 */
	public EcEffect(MyLayer ownerLayer, boolean inScene) {

		owner = ownerLayer;
		
		short[] maxSize = (short[]) null;
		
		if (owner != null) {
			if (owner.ani != null) {
				maxSize = owner.ani.getMaxSize();
			}
			else if (owner.roleImg != null) {
				maxSize = new short[]{0,0,(short) owner.roleImg.getWidth(),(short) owner.roleImg.getHeight()};
			}
			
			if (maxSize != null) {
				owner.width  = maxSize[2];
				owner.height = maxSize[3];
			}
			
			splitNum = (short)(owner.height / splitH);
			splitDir = new byte[splitNum];
			splitVisible = new boolean[splitNum];
			
			for (short i = 0; i < splitNum; i++) {
				splitDir[i] = (byte)MyTools.getRandInt(0, 1);
				splitVisible[i] = true;
			}
			
			visible = true;
		}

	}

	public void paint(Graphics g) {
		if (visible) {
			int clipx = g.getClipX();
			int clipy = g.getClipY();
			int clipw = g.getClipWidth();
			int cliph = g.getClipHeight();

			if (Config.debug && owner != null) {
				g.setColor(0x000000ff);
				g.drawRect(owner.xPosition - owner.width / 2, owner.yPosition
						- owner.height, owner.width, owner.height); // 绘制动画区域
			}

			for (short i = 0; owner != null && splitVisible != null
					&& i < splitNum; i++) {
				if (splitVisible[i]) {
					// Strip i starts i*splitH below the owner's top edge, yPosition - height.
					// Direction 0 draws it shifted left by offx, and direction 1 shifts it right.
					int clipY = owner.yPosition - owner.height + i * splitH;

					if (Config.debug) {
						g.setColor(0x00ff0000);
						g.drawRect(owner.xPosition - owner.width / 2, clipY,
								owner.width, splitH); // 绘制分行区域
					}

					g.setClip(owner.xPosition - owner.width / 2, clipY,
							owner.width, splitH);

					if (owner.ani != null) {
						if (splitDir[i] == 0) {
							owner.ani.setPosition(owner.xPosition - offx,
									owner.yPosition);
							owner.ani.paint(g);
						} else if (splitDir[i] == 1) {
							owner.ani.setPosition(owner.xPosition + offx,
									owner.yPosition);
							owner.ani.paint(g);
						}
					} else {
						if (splitDir[i] == 0) {
							g
									.drawImage(owner.roleImg, owner.xPosition
											- offx, owner.yPosition,
											Graphics.HCENTER | Graphics.BOTTOM);
						} else if (splitDir[i] == 1) {
							g
									.drawImage(owner.roleImg, owner.xPosition
											+ offx, owner.yPosition,
											Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
				}

				// A visible strip may be hidden at random on each paint, and once hidden it is
				// never shown again.
				if (splitVisible[i] && MyTools.getRandInt(0, 100) < 16) {
					splitVisible[i] = false;
				}
			}

			g.setClip(clipx, clipy, clipw, cliph);
		}
	}

	public void move() {
		if (owner != null) {
			offx++;

			short clearx = (short) (owner.width / 2);

			if (offx >= clearx) {
				visible = false;
			}
		}
	}

	public static EcEffect[] addToEcEffectArr(EcEffect[] ecEffectArr,
			EcEffect ecEffect) {
		EcEffect[] tmp;

		if (ecEffectArr == null) {
			tmp = new EcEffect[] { ecEffect };
		} else {
			tmp = new EcEffect[ecEffectArr.length + 1];

			System.arraycopy(ecEffectArr, 0, tmp, 0, ecEffectArr.length);

			tmp[tmp.length - 1] = ecEffect;
		}

		return tmp;
	}

	/**
	 * Shifts later entries left inside the passed array itself, then returns a copy one shorter.
	 * Null or one-element input returns null whatever index is.
	 */
	public static EcEffect[] removeOneFromEcEffectArr(EcEffect[] ecEffectArr,
			int index) {
		if (ecEffectArr == null || ecEffectArr.length == 1) {
			return null;
		}

		for (int i = index; i < ecEffectArr.length - 1; i++) {
			ecEffectArr[i] = ecEffectArr[i + 1];
		}

		EcEffect[] tmp;

		tmp = new EcEffect[ecEffectArr.length - 1];

		System.arraycopy(ecEffectArr, 0, tmp, 0, ecEffectArr.length - 1);

		return tmp;
	}
}
