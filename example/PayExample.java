/*
 * Starts one SMS purchase at launch and shows the service's panel on a full-screen canvas that a
 * thread of its own repaints. Keys and taps go straight to the service. When the service calls
 * chargeResult, the result name and info are painted below the panel. startApp creates the service
 * before the canvas is shown, because paint and the input handlers use it without a null check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example caller of SMSService, which nothing in the game constructs: one SMS purchase with the
 * net update on. As the game's screens do with their panels, the canvas hands the panel every key
 * and paints it each frame. Run it on the stand-ins as README shows.
 */
public class PayExample extends MIDlet implements SmsListener, Runnable {
	static SMSService service;
	static String heard, heardInfo;// 监听器收到的结果和说明

	private final Canvas canvas = new Canvas() {
		protected synchronized void paint(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(Tools.myFont);
			// Centres a 240-pixel-wide area: on a 320-pixel screen the offset is 40, and
			// pointerPressed subtracts the same offset so taps reach the service in panel
			// coordinates.
			g.translate((getWidth() - 240) / 2, 0);
			service.paint(g);
			if (heard != null) {
				g.setColor(0xffffff);
				g.drawString(heard, 4, 100, 0);
				g.drawString(heardInfo, 4, 100 + Tools.FONT_ROW_SPACE, 0);
			}
		}

		protected synchronized void keyPressed(int keyCode) {
			service.keyPressed(Key.getGameKey(keyCode));
		}

		protected synchronized void pointerPressed(int x, int y) {
			service.pointerPressed(x - (getWidth() - 240) / 2, y);
		}
	};

	protected void startApp() {
		service = new SMSService();
		service.smsPay(2, "YX", "10660000", "信息费2元，发送1条短信。", "0001", "01", "0", "01", "01", null,
				"示例购买：开启全部功能。", this);
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(this).start();
	}

	public void run() {
		while (true) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// About 30 frames a second; an interrupt only cuts one sleep short.
				Thread.sleep(33);
			} catch (InterruptedException e) {
			}
		}
	}

	public void chargeResult(int code, String info) {
		// code picks one of the three names, so it must be 0, 1 or 2 or this throws.
		heard = new String[] {"CHARGE_RESULT_SUCCESS", "CHARGE_RESULT_FAILURE", "CHARGE_RESULT_ACCESSDENY"}[code];
		heardInfo = info;
		System.out.println("chargeResult: " + heard + " " + info);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
