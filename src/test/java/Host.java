import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator in-process, stops the canvas's own frame loop, and then
 * drives the canvas frame by frame from the test, with keys as the phone sends them.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    static BugsCanvas canvas;
    static Image screen;
    static Graphics g;

    /** Starts the MIDlet once per test JVM (surefire forks one per test class). */
    static BugsCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Bugs_Bomber_NK_128x128"});
            for (int i = 0; i < 1000 && !(current() instanceof BugsCanvas); i++) {
                Thread.sleep(5);
            }
            canvas = (BugsCanvas) current();
            canvas.runner = null;
            Thread.sleep(300);
            screen = Image.createImage(128, 128);
            g = screen.getGraphics();
        }
        return canvas;
    }

    static Object current() {
        return Bugs_Bomber_NK_128x128.display == null ? null : Bugs_Bomber_NK_128x128.display.getCurrent();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            g.setClip(0, 0, 128, 128);
            canvas.paint(g);
        }
    }

    /** Paints frames until the condition holds; fails after max frames. */
    static void until(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + max + " frames");
        }
    }

    /** Paints a frame every 20 ms until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            frames(1);
            Thread.sleep(20);
        }
        frames(1);
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + millis + " ms");
        }
    }

    /** Holds a key down for the time given, a frame every 20 ms, then lets it go. */
    static void hold(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frames(1);
            Thread.sleep(20);
        }
        canvas.keyReleased(key);
        frames(1);
    }

    /** From the main menu: START, the selected level's intro, and its load, into play. */
    static PlayScreen play() {
        press(FIRE, FIRE, FIRE);
        until(() -> PlayScreen.screenState == 4, 20);
        return canvas.play;
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            frames(1);
        }
    }

    /** Runs the loading scene and the intro, then FIRE opens the main menu. */
    static void toMainMenu() throws InterruptedException {
        start();
        until(() -> GameScreen.sceneIndex == 1, 60);
        press(FIRE);
    }

    /** Moves the main menu's carousel down to the entry. */
    static void select(int entry) {
        while (GameScreen.menuIndex != entry) {
            press(DOWN);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
