/*
 * Drives the cursor screen with held keys and checks the cursor's speed, the diagonal key, how the
 * cursor is held inside the screen, and that fire away from the start spot neither starts a game
 * nor requests a pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CursorJobTest {
    @Test
    public void heldKeysMoveCursorFasterWithinScreenAndFireAwayFromStartDoesNothing() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        assertEquals(102, MainCanvas.getCursorY(canvas));

        // Held down, the arrow steps 2 pixels a tick at first and 6 after a while
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.DOWN);
        int first = 0;
        int fastest = 0;
        int y = 102;
        // first keeps the first non-zero step, since it stays 0 until the cursor moves, and
        // fastest keeps the largest step seen before y passes 160.
        while (y < 160) {
            Thread.sleep(5);
            int step = MainCanvas.getCursorY(canvas) - y;
            y += step;
            if (first == 0) {
                first = step;
            }
            fastest = Math.max(fastest, step);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.DOWN);
        assertEquals(2, first);
        assertEquals(6, fastest);

        // 9 moves down and right at once; the arrow stays inside the screen
        int x = MainCanvas.getCursorX(canvas);
        y = MainCanvas.getCursorY(canvas);
        Phone.hold(57, 200);
        // Equal moves on both axes show that key 9 steps x and y together.
        assertEquals(MainCanvas.getCursorX(canvas) - x, MainCanvas.getCursorY(canvas) - y);
        Phone.hold(57, 1500);
        // After 1.5 s held, x stops at 176 less the arrow's width and y stops at 204 less half its
        // height, so the whole arrow stays in view.
        assertEquals(204 - MainCanvas.getCursorImage(canvas).getHeight() / 2, MainCanvas.getCursorY(canvas));
        assertEquals(176 - MainCanvas.getCursorImage(canvas).getWidth(), MainCanvas.getCursorX(canvas));

        // Fire at that corner, away from the start spot and the back corner, leaves the screen
        // state at 11 and requests no pause.
        Phone.hold(Phone.FIRE, 300);
        Thread.sleep(300);
        assertEquals(11, MainCanvas.getScreenState());
        assertFalse(canvas.pauseRequested);
    }
}
