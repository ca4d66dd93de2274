/*
 * Starts the MIDlet and checks that the logo screen, state 1, is showing and that its prompt
 * blinks, which flips showLogoText.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartJobTest {
    @Test
    public void startShowsLogoWithBlinkingPrompt() throws Exception {
        Phone.start();
        assertEquals(1, MainCanvas.getScreenState());
        boolean shown = MainCanvas.showLogoText;
        Phone.waitFor("the prompt blinks", () -> MainCanvas.showLogoText != shown);
    }
}
