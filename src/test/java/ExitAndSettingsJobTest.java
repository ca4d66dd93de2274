/*
 * Chooses Exit in the pause menu and checks that the MIDlet ends with the slide offset at 1, and
 * that the settings store keeps music off for the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitAndSettingsJobTest {
    @Test
    public void exitClosesPanelSavesMusicChoiceAndDestroysMidlet() throws Exception {
        MainCanvas canvas = Phone.toCursorScreen(false);
        Phone.openPauseMenu();
        // Exit is the last item, one step left of Continue
        Phone.turn(-1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet is destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
        assertEquals(1, MainCanvas.getSlideOffset(canvas));

        // Record 1 of the Settings store holds the music flag as a boolean and then the music
        // volume as an int; music was chosen off on the way to the cursor screen.
        RecordStore store = RecordStore.openRecordStore("Settings", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertFalse(in.readBoolean());
        assertEquals(MainCanvas.musicVolume, in.readInt());
        store.closeRecordStore();

        // The next start reads the choice back
        MainCanvas.musicOn = true;
        // Setting musicOn to true first shows that the false comes from loadSettings and not from
        // a value left over.
        MainCanvas.loadSettings();
        assertFalse(MainCanvas.musicOn);
        assertTrue(MainCanvas.musicVolume > 0);
    }
}
