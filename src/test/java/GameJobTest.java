/*
 * Plays one whole game. The hand starts at x 88, moving it changes the animation frame and raises
 * the score, and the countdown runs. The end shows the first finish text for the low score, and
 * fire goes back to the cursor screen on the start spot, ready for another game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameJobTest {
    @Test
    public void gameCountsDownScoresMovesShowsFinishTextAndReturnsToCursorScreen() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        Phone.startGame();
        assertEquals(88, MainCanvas.getCursorX(canvas));
        int frame = (Integer) Phone.field("animFrame");

        // Moving the hand over the body animates it and scores
        Phone.hold(Phone.LEFT, 300);
        Phone.hold(Phone.UP, 300);
        assertNotEquals(frame, Phone.field("animFrame"));
        int score = MainCanvas.getAnimCounter(canvas);
        assertTrue(score > 0);
        // Below 19 shows that the countdown has moved; the last check sees it above 18 at the
        // start.
        Phone.waitFor("the countdown runs", () -> canvas.remainingSeconds < 19);

        // A whole game lasts longer than the usual 15 s wait, so this wait allows 30 s.
        Phone.waitFor("the game ends", () -> MainCanvas.getScreenState() == 89, 30000);
        // A low score gets the first finish text
        assertArrayEquals(Phone.finishText(0), (int[][]) Phone.field("infoLines"));
        // The score shown at the end is the one from play; nothing after the moves changed it.
        assertEquals(score, MainCanvas.getAnimCounter(canvas));

        Phone.waitFor("the prompt blinks", () -> (Integer) Phone.field("pendingAction") == 100);
        Phone.press(Phone.FIRE);
        Phone.waitForState(11);
        // The cursor comes back at 140, 174, the spot that startGame aims for.
        assertEquals(140, MainCanvas.getCursorX(canvas));
        assertEquals(174, MainCanvas.getCursorY(canvas));

        // Ready for another game
        Phone.hold(Phone.FIRE, 150);
        Phone.waitForState(12);
        // A new game resets the score to 0 and starts the countdown from above 18 again.
        Phone.waitFor("a new game starts", () -> MainCanvas.getAnimCounter(canvas) == 0 && canvas.remainingSeconds > 18);
    }
}
