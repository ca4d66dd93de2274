/*
 * Removes FINISH_COUNT from the text table before loadResources runs, and checks that the error
 * screen, state 99, names the missing key and that any key, here left, ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ErrorJobTest {
    @Test
    public void missingTextTableKeyShowsErrorAndAnyKeyQuits() throws Exception {
        MainCanvas canvas = Phone.start();
        Hashtable table = canvas.loadTextTable();
        table.remove("FINISH_COUNT");
        canvas.textTable = table;
        canvas.loadResources();
        assertEquals(99, MainCanvas.getScreenState());
        assertEquals("Can't read FINISH_COUNT", Phone.field("errorMessage"));

        Phone.press(Phone.LEFT);
        Phone.waitFor("the MIDlet is destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }
}
