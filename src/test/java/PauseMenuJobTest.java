import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuJobTest {
    @Test
    public void pauseMenuInGameStopsCountdownAndContinueResumesGame() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        Phone.startGame();

        Phone.openPauseMenu();
        // The pause menu opens with Continue focused, at index 0.
        assertEquals(0, MainCanvas.getFocusIndex(canvas));
        int seconds = canvas.remainingSeconds;
        // The carousel steps one whole item each way
        Phone.turn(1);
        Phone.turn(-1);
        // Longer than a second, so a running countdown would have dropped.
        Thread.sleep(1500);
        assertEquals(seconds, canvas.remainingSeconds);

        // Continue, the focused item, returns to the game and its countdown
        Phone.press(Phone.FIRE);
        Phone.waitForState(12);
        Phone.waitFor("the countdown runs on", () -> canvas.remainingSeconds < seconds);
        // Still above 0, so the game has not ended.
        assertTrue(canvas.remainingSeconds > 0);
    }
}
