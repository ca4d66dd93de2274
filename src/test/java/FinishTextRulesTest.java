/*
 * Plays four short games with the score set by hand and checks which finish text each one shows:
 * 128 gives the first, 129 and 145 give the second, and 146 gives the third.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FinishTextRulesTest {
    /**
     * One game: fire on the start spot, wait for the start to reset the score to 0, set the score,
     * end the countdown, and keep the wrapped lines shown at the end.
     */
    private static int[][] finishTextFor(int score) throws Exception {
        MainCanvas canvas = Phone.canvas;
        Phone.hold(Phone.FIRE, 150);
        Phone.waitForState(12);
        Phone.waitFor("the game starts", () -> MainCanvas.getAnimCounter(canvas) == 0);
        MainCanvas.setAnimCounter(canvas, score);
        // With no seconds left the game ends without play, so the score set just before is the one
        // judged.
        canvas.remainingSeconds = 0;
        Phone.waitForState(89);
        int[][] lines = (int[][]) Phone.field("infoLines");
        Phone.waitFor("the prompt blinks", () -> (Integer) Phone.field("pendingAction") == 100);
        Phone.press(Phone.FIRE);
        Phone.waitForState(11);
        // The prompt's blink ends before the next game, whose end starts it anew
        Phone.waitFor("the prompt stops", () -> (Integer) Phone.field("pendingAction") == -1);
        return lines;
    }

    @Test
    public void finishTextFollowsScoreBelow129UpTo145AndAbove() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        Phone.moveTo(140, 174);
        // A score that the start of a game sets back to 0
        MainCanvas.setAnimCounter(canvas, -1);
        // Each round starts from the cursor screen the previous round returned to, with the cursor
        // already on the start spot.
        assertArrayEquals(Phone.finishText(0), finishTextFor(128));
        assertArrayEquals(Phone.finishText(1), finishTextFor(129));
        assertArrayEquals(Phone.finishText(1), finishTextFor(145));
        assertArrayEquals(Phone.finishText(2), finishTextFor(146));
    }
}
