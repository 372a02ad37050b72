/*
 * Plays an animation just above and right of its owner layer, advancing one frame every third
 * thread step. After the last frame it marks itself deleted in the game's emotion layer and calls
 * nextScript(2, 18) on the event manager.
 */
import javax.microedition.lcdui.Graphics;

// 显示在角色头顶的表情动画
public final class Emotion extends  MyLayer{

	private short playCount;
	MyLayer    owner;

	public Emotion(MyLayer owner, Animate ani) {
		this.owner = owner;
		this.ani = ani;
	}
	
	@Override
	public short[] getBlock(int type) {
		return null;
		}
	@Override
	public void paint(Graphics g) {
		short x = (short) (owner.xPosition + 6);
		short y = (short) (owner.yPosition - owner.height + 3);

		ani.setPosition(x,y);
		ani.paint(g);
		
		if (SceneCanvas.self.threadStep % 3 == 0) {
			if (ani.getFrame() < ani.getFrameLength() - 1) {
				ani.nextFrame(false);
			} else {
				// A negative playCount replays from frame 0 and counts up toward 0; at 0 or above,
				// the emotion ends.
				if (playCount < 0) {
					playCount++;
					ani.setFrame(0);
				} else {
					for (short i = 0;
							 SceneCanvas.self.game.emotionLayer != null &&
							 SceneCanvas.self.game.emotionLayer.layers != null &&
							 i < SceneCanvas.self.game.emotionLayer.layers.length;i++) {
						if ((Emotion)SceneCanvas.self.game.emotionLayer.layers[i] == this ) {
							((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted = true;
							SceneCanvas.self.game.eventManager.nextScript(2 , 18);
						}
					}
				}

			}
		}
	}

	@Override
	public void paintBlock(Graphics g) {
	}
	@Override
	public short[] getMaxSize() {
		return null;
	}

}
