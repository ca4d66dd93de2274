/*
 * Checks AnimationFrame.encode and BitmapFont's text rules against the game's charset and font:
 * packing with the filler byte, replacement of unknown characters, wrapping at spaces and
 * separators, and substring across packed ints. The space and separator codes are static, so they
 * are set once from the charset before any check runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRulesTest {
    private static AnimationFrame charset;
    private static BitmapFont font;

    @BeforeClass
    public static void loadFont() throws Exception {
        charset = new AnimationFrame("/charset.txt.JUTF", true);
        font = new BitmapFont("/my_12.font");
        BitmapFont.spaceCode = code(' ');
        // The backslash is the character that ends a line.
        BitmapFont.separatorCode = code('\\');
    }

    private static int code(char c) {
        // A single character encodes to one int whose low byte is its code.
        return charset.encode(String.valueOf(c))[0] & 255;
    }

    private static int[][] wrap(String text, int width) {
        return BitmapFont.wrapText(charset.encode(text), width, font);
    }

    /**
     * Adds up the glyph widths from the font's private table, so a wrap width can match a text
     * exactly.
     */
    private static int width(String text) throws Exception {
        Field widths = BitmapFont.class.getDeclaredField("widths");
        widths.setAccessible(true);
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            width += ((int[]) widths.get(font))[code(text.charAt(i))];
        }
        return width;
    }

    @Test
    public void encodePacksFourCodesToAnIntWithFillerAndReplacesUnknownCharacters() {
        int[] text = charset.encode("abcde");
        // a to d fill the first int, low byte first; e sits alone in the second int, and its three
        // upper bytes hold the filler 255, hence 0xFFFFFF00.
        assertArrayEquals(new int[] { code('a') | code('b') << 8 | code('c') << 16 | code('d') << 24, code('e') | 0xFFFFFF00 }, text);
        assertEquals(0, charset.encode("").length);
        // A character the charset lacks encodes as '?' does.
        assertArrayEquals(charset.encode("a?b"), charset.encode("a\u00e9b"));
    }

    @Test
    public void wrapTextBreaksAtLastSpaceWithinWidthAndAtSeparator() throws Exception {
        // The width fits "one two three" exactly; adding " four" passes it, so the break falls at
        // the space before four.
        int width = width("one two three");
        int[][] lines = wrap("one two three four five", width);
        assertArrayEquals(new int[][] { charset.encode("one two three"), charset.encode("four five") }, lines);
        assertTrue(width("one two three four") > width);

        // The separator always ends a line; one at the end leaves an empty line
        assertArrayEquals(new int[][] { charset.encode("ab"), charset.encode("cd"), {} }, wrap("ab\\cd\\", 1000));
    }

    @Test
    public void wrapTextKeepsWideWordWholeAndGivesOneEmptyLineForEmptyText() {
        // "extraordinarily" is wider than 10 pixels but has no space to break at, so it stays
        // whole; the space after it becomes the break, and "long" likewise stays whole.
        assertArrayEquals(new int[][] { charset.encode("extraordinarily"), charset.encode("long") }, wrap("extraordinarily long", 10));
        // Empty text still gives one empty line, from the final pack after the loop.
        assertArrayEquals(new int[][] { {} }, wrap("", 100));
    }

    @Test
    public void substringDropsLeadingCharactersAcrossPackedInts() {
        // Dropping 1 of 8 codes moves each code down one byte across both ints; dropping 5 of 7
        // leaves two codes in one int with two filler bytes.
        assertArrayEquals(charset.encode("Heading"), BitmapFont.substring(charset.encode("*Heading"), 1));
        assertArrayEquals(charset.encode("fg"), BitmapFont.substring(charset.encode("abcdefg"), 5));
    }
}
