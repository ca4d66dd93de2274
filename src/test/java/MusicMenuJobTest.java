/*
 * Walks the music menu that follows the logo. Right and left move the focus between the music-on
 * and music-off labels and wrap round. Fire on music off opens the cursor screen with music off
 * and the menu buffer as the background.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MusicMenuJobTest {
    /**
     * The focus index can run past either end, so mod brings it into the labels' range before the
     * label is picked.
     */
    private static int[] focused() {
        int[][] labels = MainCanvas.getMenuLabels(Phone.canvas);
        return labels[MainCanvas.mod(MainCanvas.getFocusIndex(Phone.canvas), labels.length)];
    }

    @Test
    public void musicMenuMovesAndChoosesMusicOffThenOpensWelcomeScreen() throws Exception {
        MainCanvas canvas = Phone.start();
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        // No settings are stored yet, so music is on and has the focus
        int[] musicOn = focused();
        Phone.press(Phone.RIGHT);
        // Labels are compared as objects; the checks that follow need each position to give the
        // same array each time.
        Phone.waitFor("the focus moves", () -> focused() != musicOn);
        int[] musicOff = focused();
        Phone.press(Phone.LEFT);
        Phone.waitFor("the focus moves back", () -> focused() == musicOn);
        Phone.press(Phone.LEFT);
        Phone.waitFor("the focus wraps round", () -> focused() == musicOff);

        Phone.press(Phone.FIRE);
        Phone.waitForState(11);
        assertFalse(MainCanvas.musicOn);
        // Player.STARTED is 400, so the player is not playing.
        assertNotEquals(400, MainCanvas.musicPlayer.getState());
        assertSame(Phone.field("menuBuffer"), Phone.field("currentBackground"));
        assertEquals(88, MainCanvas.getCursorX(canvas));
    }
}
