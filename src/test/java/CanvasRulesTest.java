/*
 * Checks rules of MainCanvas that need no play: the settings' defaults before any store exists,
 * the range of mod, the key codes that getGameAction maps, and how loadTextTable merges its three
 * text files. The MIDlet is started once for the class, so the static settings and Phone.canvas
 * exist before any check runs. The merge check defines its own copy of MainCanvas in a separate
 * class loader, so that copy has its own statics and reads the files given here instead of the
 * game's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class CanvasRulesTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Phone.start sets Phone.canvas, which the getGameAction check reads.
        Phone.start();
    }

    @Test
    public void settingsHaveDefaultsWhenNoStoreExists() {
        // These values are static, so they hold only while no settings have been stored or changed
        // earlier in this JVM.
        assertTrue(MainCanvas.musicOn);
        assertEquals(40, MainCanvas.musicVolume);
        assertEquals(20, MainCanvas.soundVolume);
    }

    @Test
    public void modWrapsNegativeValuesIntoRange() {
        // mod keeps the result in 0..n-1 even for a negative value: -1 gives 4 and -7 gives 3,
        // where Java's % would give -1 and -2.
        assertEquals(4, MainCanvas.mod(-1, 5));
        assertEquals(0, MainCanvas.mod(-5, 5));
        assertEquals(3, MainCanvas.mod(-7, 5));
        assertEquals(2, MainCanvas.mod(7, 5));
    }

    @Test
    public void getGameActionMapsCode21AndFirstSoftKeyToFire() {
        MainCanvas canvas = Phone.canvas;
        // Codes 21 and -21 and the soft key -6 all count as fire, 22 maps to -7 instead of a game
        // action, and a code with no mapping gives 0.
        assertEquals(Canvas.FIRE, canvas.getGameAction(21));
        assertEquals(Canvas.FIRE, canvas.getGameAction(-21));
        assertEquals(Canvas.FIRE, canvas.getGameAction(-6));
        assertEquals(-7, canvas.getGameAction(22));
        assertEquals(Canvas.UP, canvas.getGameAction(Phone.UP));
        assertEquals(0, canvas.getGameAction(12345));
    }

    /**
     * Writes each line with writeUTF, the form the game's text files are stored in, so the loader
     * reads these bytes as it would read a real file.
     */
    private static byte[] table(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines) {
            out.writeUTF(line);
        }
        return bytes.toByteArray();
    }

    @Test
    public void loadTextTableLetsLaterFilesOverrideAndSkipsLinesWithoutEquals() throws Exception {
        Hashtable<String, byte[]> files = new Hashtable<>();
        // lang sets A and B, which the later files then replace.
        files.put("lang.txt.JUTF", table("A=lang", "B=lang"));
        // conf replaces B, has a line with no equals sign, and has a line with two equals signs.
        files.put("conf.txt.JUTF", table("no equals sign", "B=conf", "C=x=y"));
        // about starts with an empty line and then replaces A.
        files.put("about.txt.JUTF", table("", "A=about"));
        // A second MainCanvas class that reads these files in place of the game's
        ClassLoader loader = new ClassLoader(MainCanvas.class.getClassLoader()) {
            // Only MainCanvas is defined anew, from the same class bytes; every other class comes
            // from the parent, so the copy shares the real helper classes.
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("MainCanvas")) {
                    return super.loadClass(name, resolve);
                }
                // A loader may define a name only once, so a second request returns the class it
                // has already made.
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                // The parent supplies the compiled bytes of the real MainCanvas.
                try (InputStream in = getParent().getResourceAsStream("MainCanvas.class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            // The three files are keyed without a leading slash, because a class's resource lookup
            // drops that slash before it asks its loader; any other name goes to the parent.
            public InputStream getResourceAsStream(String name) {
                return files.containsKey(name) ? new ByteArrayInputStream(files.get(name)) : super.getResourceAsStream(name);
            }
        };
        // The copy's type is not the MainCanvas this class sees, so the copy is built and
        // loadTextTable is called through reflection.
        Object canvas = loader.loadClass("MainCanvas").getConstructor().newInstance();
        Hashtable<?, ?> table = (Hashtable<?, ?>) canvas.getClass().getMethod("loadTextTable").invoke(canvas);

        // A from lang gives way to about, and B from lang gives way to conf; C keeps everything
        // after the first equals sign.
        assertEquals("about", table.get("A"));
        assertEquals("conf", table.get("B"));
        assertEquals("x=y", table.get("C"));
        // Three keys only: the line without an equals sign and the empty line add nothing.
        assertEquals(3, table.size());
        assertFalse(table.containsKey("no equals sign"));
    }
}
