/*
 * Starts with music on and follows the player's state as another screen hides the game and the
 * game is shown again. The music is then turned off and on with the pause menu's music item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicJobTest {
    private static void waitForPlayer(boolean playing) throws Exception {
        // Polls until the player being in the STARTED state matches playing.
        Phone.waitFor(playing ? "the music plays" : "the music stops",
                () -> (MainCanvas.musicPlayer.getState() == Player.STARTED) == playing);
    }

    @Test
    public void musicPlaysPausesWhileHiddenAndMenuTurnsItOffAndOn() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(true);
        waitForPlayer(true);

        // Another screen hides the game and pauses the music; showing the game resumes it
        Display display = Display.getDisplay(Main.currentMidlet);
        // A Form made current hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        waitForPlayer(false);
        display.setCurrent(canvas);
        waitForPlayer(true);

        Phone.openPauseMenu();
        // One step right of Continue is the music item; each fire toggles it, and the focus stays
        // on it, so the second fire turns the music back on.
        Phone.turn(1);
        Phone.press(Phone.FIRE);
        waitForPlayer(false);
        assertFalse(MainCanvas.musicOn);
        Phone.press(Phone.FIRE);
        waitForPlayer(true);
        assertTrue(MainCanvas.musicOn);
        // The item's label and icon follow the music
        assertEquals(7, MainCanvas.getCurrentMenuIndices(canvas)[1]);
    }
}
