/*
 * Checks MyTools.getRoundLoca and Tools.getVectorSpeed against hand-worked values. It also checks
 * that MyLayerManager paints each layer translated by its view window and drops layers marked
 * deleted. All tests share one started game, made once in @BeforeAll.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** MyMath through its callers, and MyLayerManager's view translation and clean-up. */
class FixedPointTest extends GameHarness {

    @BeforeAll
    static void start() throws Exception {
        startGame(); // Tools needs the emulated device's fonts
    }

    @Test
    void pointsOnACircleComeOutRounded() {
        // getRoundLoca(r, angle) gives {x, y} in screen axes, so 90 degrees points along +y; 45
        // degrees gives 100 × 0.7071 ≈ 70.7, expected as 71, so the result is rounded rather than
        // cut to 70.
        assertArrayEquals(new short[] {100, 0}, MyTools.getRoundLoca(100, 0));
        assertArrayEquals(new short[] {0, 100}, MyTools.getRoundLoca(100, 90));
        assertArrayEquals(new short[] {-50, 0}, MyTools.getRoundLoca(50, 180));
        assertArrayEquals(new short[] {0, -30}, MyTools.getRoundLoca(30, 270));
        assertArrayEquals(new short[] {71, 71}, MyTools.getRoundLoca(100, 45));
        // 400 degrees gives the same point as 40, so angles wrap by 360.
        assertArrayEquals(MyTools.getRoundLoca(100, 40), MyTools.getRoundLoca(100, 400));
    }

    @Test
    void vectorSpeedKeepsTheDirectionAtTheGivenSpeed() {
        // The direction (3, 4) has length 5, so scaling to speed 10 gives (6, 8); 400 to 100 on x
        // alone is (-300, 0), scaled to (-30, 0); equal points give (0, 0).
        assertArrayEquals(new short[] {6, 8}, Tools.getVectorSpeed(0, 0, 3, 4, 10));
        assertArrayEquals(new short[] {-30, 0}, Tools.getVectorSpeed(400, 10, 100, 10, 30));
        assertArrayEquals(new short[] {0, 0}, Tools.getVectorSpeed(5, 5, 5, 5, 10));
    }

    /**
     * Records the translation the manager has set on the Graphics while painting; MyLayer's other
     * abstract methods return null or do nothing here.
     */
    static final class Probe extends MyLayer {
        int seenX, seenY;

        public void paint(Graphics g) {
            seenX = g.getTranslateX();
            seenY = g.getTranslateY();
        }

        public short[] getBlock(int what) {
            return null;
        }

        public short[] getMaxSize() {
            return null;
        }

        public void paintBlock(Graphics g) {
        }
    }

    @Test
    void layersPaintRelativeToTheViewAndDeletedOnesGo() {
        MyLayerManager manager = new MyLayerManager();
        Probe a = new Probe(), b = new Probe();
        manager.append(a);
        manager.append(b);
        manager.setViewWindow(100, 50, 240, 320);
        Graphics g = new Graphics();
        // View origin (100, 50) with paint offset x 10 gives a translation of 10 - 100 = -90 in x
        // and 0 - 50 = -50 in y, and the Graphics translation is back at 0 afterwards.
        manager.paint(g, 10, 0);
        assertEquals(-90, a.seenX);
        assertEquals(-50, b.seenY);
        assertEquals(0, g.getTranslateX());
        a.deleted = true;
        // Removing one of two layers leaves an array holding only b; removing the last leaves
        // layers null rather than an empty array.
        manager.clearDeleted();
        assertArrayEquals(new MyLayer[] {b}, manager.layers);
        b.deleted = true;
        manager.clearDeleted();
        assertNull(manager.layers);
    }
}
