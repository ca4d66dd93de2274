import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet Main in MicroEmulator's headless mode, in this JVM, and plays it
 * with keys delivered through the host's event queue, as a phone does.
 */
final class Phone {
    /**
     * Arrow and fire codes as the canvas maps them in getGameAction.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    static MainCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet, once a JVM, and waits for the blinking prompt on the loaded logo. */
    static MainCanvas start() throws Exception {
        // The system class loader makes the MIDlet's classes the test's own, so its statics and
        // the MainCanvas casts here see the running MIDlet.
        Headless.main(new String[] { "--usesystemclassloader", "Main" });
        waitFor("the canvas is shown", () -> Main.currentMidlet != null
                && Display.getDisplay(Main.currentMidlet).getCurrent() instanceof MainCanvas);
        canvas = (MainCanvas) Display.getDisplay(Main.currentMidlet).getCurrent();
        // Keys are sent only once loading is complete and the prompt blinks.
        waitFor("the prompt blinks", () -> (Boolean) field("loadComplete") && (Integer) field("pendingAction") == 100);
        return canvas;
    }

    /** Chooses music on or off in the music menu and waits for the cursor screen. */
    static MainCanvas toCursorScreen(boolean music) throws Exception {
        start();
        press(FIRE);
        waitForState(3);
        // Index 7 in the icon strip is music on
        if ((MainCanvas.getCurrentMenuIndices(canvas)[MainCanvas.getFocusIndex(canvas)] == 7) != music) {
            press(RIGHT);
        }
        press(FIRE);
        waitForState(11);
        return canvas;
    }

    /** Fire on the start spot: waits for the game. */
    static void startGame() throws Exception {
        moveTo(140, 174);
        hold(FIRE, 150);
        waitForState(12);
    }

    /** Finish text i, wrapped as the game's end wraps it. */
    static int[][] finishText(int i) {
        // 176 * 85 / 100 is 149, less half the scroll arrow's width.
        return BitmapFont.wrapText(MainCanvas.getFinishLines()[i], 176 * 85 / 100 - MainCanvas.getScrollArrow(canvas).getWidth() / 2, MainCanvas.getBoldFont(canvas));
    }

    /** Fire on the back corner, bottom left: waits for the pause menu, focus on Continue. */
    static void openPauseMenu() throws Exception {
        moveTo(8, 194);
        hold(FIRE, 150);
        waitForState(3);
        // Waits until the panel has slid fully open.
        waitFor("the panel opens", () -> MainCanvas.getSlideOffset(canvas) == MainCanvas.getFieldHeight());
    }

    /** Moves the carousel by the given items and waits for it to stand still. */
    static void turn(int items) throws Exception {
        // target may fall outside 0..length-1; it is compared after mod.
        int target = MainCanvas.getFocusIndex(canvas) + items;
        // signum steps i towards items; 0 presses nothing.
        for (int i = 0; i != items; i += Integer.signum(items)) {
            press(items > 0 ? RIGHT : LEFT);
        }
        int length = MainCanvas.getMenuLabels(canvas).length;
        waitFor("the carousel stops", () -> MainCanvas.getFocusIndex(canvas) == MainCanvas.mod(target, length)
                && MainCanvas.getTargetIndex(canvas) == MainCanvas.getFocusIndex(canvas) && MainCanvas.getScrollX(canvas) == 0);
    }

    /** Holds the arrow keys until the cursor stands within 3 pixels of x, y. */
    static void moveTo(int x, int y) throws Exception {
        moveAxis(true, x);
        moveAxis(false, y);
    }

    private static void moveAxis(boolean horizontal, int target) throws Exception {
        for (int tries = 0; tries < 10; ++tries) {
            int distance = target - position(horizontal);
            if (Math.abs(distance) <= 3) {
                return;
            }
            int key = horizontal ? (distance > 0 ? RIGHT : LEFT) : (distance > 0 ? DOWN : UP);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // Holds until at most 3 pixels are left in the first direction, or the cursor has
            // passed the target: distance 50, 2 pixels left gives 100 <= 150.
            waitFor("the cursor reaches " + target, () -> (target - position(horizontal)) * distance <= 3 * Math.abs(distance));
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            // A pause after release before the next measurement.
            Thread.sleep(120);
        }
        throw new AssertionError("the cursor does not reach " + target);
    }

    static int position(boolean horizontal) {
        return horizontal ? MainCanvas.getCursorX(canvas) : MainCanvas.getCursorY(canvas);
    }

    /** A private field of the canvas, for what the player sees and no accessor gives. */
    static Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared in MainCanvas itself.
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, condition, 15000);
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        // millis is the timeout; the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    static void waitForState(int state) throws Exception {
        // Also waits for busy to clear, not just for the state number.
        waitFor("screen state " + state, () -> MainCanvas.getScreenState() == state && !MainCanvas.busy);
    }

    /** A short press: down, a paint, up. */
    static void press(int key) throws Exception {
        hold(key, 60);
    }

    static void hold(int key, long millis) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // 60 ms after the release before the next key.
        Thread.sleep(60);
    }
}
