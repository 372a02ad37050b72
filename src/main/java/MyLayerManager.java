/*
 * Keeps the map's layers in one array and paints them in append order, shifted so that the view
 * window's corner lands on a given screen point.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 图层管理器：按加入顺序绘制图层，坐标相对于视窗
 */
public final class MyLayerManager {
	MyLayer[] layers;// 无图层时为null

	private int viewX, viewY, viewWidth, viewHeight;

	public void append(MyLayer layer) {
		// The array grows by exactly one on each call, so append order is paint order.
		int n = layers == null ? 0 : layers.length;
		MyLayer[] tmp = new MyLayer[n + 1];
		if (layers != null) {
			System.arraycopy(layers, 0, tmp, 0, n);
		}
		tmp[n] = layer;
		layers = tmp;
	}

	/**
	 * 去掉已标记删除的图层
	 */
	public void clearDeleted() {
		if (layers == null) {
			return;
		}
		// Compacts in place, keeping order, then trims the array; if every layer was deleted,
		// layers becomes null again.
		int count = 0;
		for (int i = 0; i < layers.length; i++) {
			if (!layers[i].deleted) {
				layers[count++] = layers[i];
			}
		}
		if (count == 0) {
			layers = null;
		} else if (count < layers.length) {
			MyLayer[] tmp = new MyLayer[count];
			System.arraycopy(layers, 0, tmp, 0, count);
			layers = tmp;
		}
	}

	public void setViewWindow(int x, int y, int width, int height) {
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * 在屏幕(x,y)处绘制视窗内的图层
	 */
	public void paint(Graphics g, int x, int y) {
		// Shifts the origin so the view's corner (viewX, viewY) lands at (x, y): with the view at
		// 100,50 drawn at 0,0, a layer at 120,60 appears at 20,10. The width and height are not
		// used here.
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i].visible) {
				layers[i].paint(g);
			}
		}
		// Undoes the shift so the caller's Graphics origin is restored.
		g.translate(viewX - x, viewY - y);
	}
}
