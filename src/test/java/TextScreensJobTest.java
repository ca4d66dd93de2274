/*
 * Opens the Instructions and About items of the pause menu, items 2 and 3 of the carousel. Each
 * panel must show its own wrapped lines starting with the heading marker. Down must leave a text
 * that fits the panel unmoved, and up and down must scroll a longer text one line at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensJobTest {
    /**
     * Turns the carousel from the current focus to the item, opens it with fire, and waits for the
     * panel, state 5, to reach helpHeight before reading the lines it shows.
     */
    private static int[][] openText(int item) throws Exception {
        Phone.turn(item - MainCanvas.getFocusIndex(Phone.canvas));
        Phone.press(Phone.FIRE);
        Phone.waitForState(5);
        Phone.waitFor("the panel opens", () -> MainCanvas.getSlideOffset(Phone.canvas) == MainCanvas.helpHeight);
        return (int[][]) Phone.field("activeLines");
    }

    @Test
    public void instructionsAndAboutShowTextHeadingsAndScroll() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        Phone.openPauseMenu();
        int visible = (Integer) Phone.field("visibleLines");
        int heading = (Integer) Phone.field("highlightMarker");

        // Instructions fit the panel, so they do not scroll
        int[][] help = openText(2);
        assertSame(Phone.field("helpLines"), help);
        assertTrue(help.length <= visible);
        // The heading marker is the first code, in the low byte, of the first line.
        assertEquals(heading, help[0][0] & 255);
        Phone.press(Phone.DOWN);
        // When every line fits, down leaves the offset at 0.
        assertEquals(0, Phone.field("scrollOffset"));
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);

        // About is longer than its window: down and up scroll it
        int[][] about = openText(3);
        assertSame(Phone.field("aboutLines"), about);
        assertTrue(about.length > visible);
        Phone.press(Phone.DOWN);
        // One press moves the window by a single line.
        Phone.waitFor("the text scrolls down", () -> (Integer) Phone.field("scrollOffset") == 1);
        Phone.press(Phone.UP);
        Phone.waitFor("the text scrolls up", () -> (Integer) Phone.field("scrollOffset") == 0);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        // Closing the text returns to the menu with the focus still on About.
        assertEquals(3, MainCanvas.getFocusIndex(canvas));
    }
}
