/*
 * Drives the game for the tests. startGame writes a temporary JAD with the three MIDlet lines plus
 * any extras, launches MicroEmulator headless on the system class loader, and waits for the canvas
 * thread. The tests reach the game's statics, such as SceneCanvas.self, directly. Keys go straight
 * to the canvas, waits poll a condition every 10 ms until a deadline, and helpers read the
 * emulated display and private fields. Everything is static, so each test class drives a single
 * game in its JVM.
 */
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real MIDlet headless in MicroEmulator, as README's start command does, and drives it
 * with the keys a player presses. One game per JVM (surefire forks a JVM per test class).
 */
abstract class GameHarness {
    /**
     * Key codes handed unchanged to keyPressed and keyReleased; the tests also send 35 and 42 for
     * # and *.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /** Starts Main with the given extra JAD lines and waits for its canvas to run. */
    static void startGame(String... jadLines) throws Exception {
        Path jad = Files.createTempFile("game", ".jad");
        StringBuilder text = new StringBuilder("MIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n");
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        Files.write(jad, text.toString().getBytes("UTF-8"));
        // billing.SmsStandIn is the SMS implementation, so paid offers go through a class the
        // tests switch with setPaid.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "device/phone.xml",
                "--impl", "billing.SmsStandIn", "Main", "--propertiesjad", jad.toString()});
        // threadStep above 2 is taken as the canvas thread running, and the ten-second deadline
        // covers the emulator's start.
        waitUntil(() -> SceneCanvas.self != null && SceneCanvas.self.threadStep > 2, 10000);
    }

    /** From the start: waits out the logos, answers the music question with yes, waits for the menu. */
    static void startToMenu(String... jadLines) throws Exception {
        startGame(jadLines);
        waitUntil(() -> SceneCanvas.state == 1, 15000);
        press(FIRE);
        waitForMenu();
    }

    static void waitForMenu() throws Exception {
        waitUntil(() -> SceneCanvas.state == 3 && SceneCanvas.self.menu != null
                && (Byte) get(SceneCanvas.self.menu, "state") == 3, 20000);
    }

    /** Moves the main-menu cursor to the entry with that label and selects it. */
    static void chooseMenu(String label) throws Exception {
        String[] entries = (String[]) get(SceneCanvas.self.menu, "usedMenu");
        // Steps DOWN until the label is under the cursor; the label must be one of usedMenu's
        // entries, or the loop keeps pressing.
        while (!entries[(Byte) get(SceneCanvas.self.menu, "menuIndex")].equals(label)) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A key pressed and released, then two frames for the game to act on it. */
    static void press(int keyCode) throws InterruptedException {
        // The release follows at once, so the game sees a tap, and the 70 ms sleep is what lets
        // the caller's next line read the game's reaction.
        SceneCanvas.self.keyPressed(keyCode);
        SceneCanvas.self.keyReleased(keyCode);
        Thread.sleep(70);
    }

    static void waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before the deadline, so one that is already true returns at
        // once even with ms 0; a timeout throws AssertionError, which fails the test like an
        // assertion.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The emulated display as the player sees it (480x320). */
    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice()
                .getDeviceDisplay()).getDisplayImage()).getImage();
    }

    /** Colour (0xRRGGBB) of a game-screen pixel; the 240x320 game frame sits at x+120 on the display. */
    static int gamePixel(int x, int y) {
        // Masks off alpha so results compare with 0xRRGGBB literals; adding 120 to x centres the
        // 240-wide frame on the 480-wide display.
        return screen().getRGB(x + 120, y) & 0xffffff;
    }

    /** Number of distinct colours in the game frame's rows from top to bottom (exclusive). */
    static long colours(int top, int bottom) {
        // Walks the rows as one flat index p, with x = p % 240 and y = p / 240, so colours(0, 320)
        // reads all 76,800 pixels of the frame.
        return java.util.stream.IntStream.range(top * 240, bottom * 240).map(p -> gamePixel(p % 240, p / 240))
                .distinct().count();
    }

    /** Reads a field the game keeps private. */
    static Object get(Object owner, String name) {
        try {
            // A Class reads a static field, through f.get(null); an instance searches its own
            // class and then each superclass in turn, failing with the field name when none
            // declares it.
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner instanceof Class ? null : owner);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null) {
                        throw new AssertionError(name);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
