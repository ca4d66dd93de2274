import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A font of pixel glyphs in charset order, drawn in the current colour. Texts are the packed
 * character codes that AnimationFrame.encode makes: four codes to an int, first in the low byte,
 * the unused bytes of the last int holding FILLER.
 *
 * The font file, read with DataInputStream: the height and the glyph count as bytes, then for
 * each glyph its width as a byte and one int a pixel row, bit x set for a pixel in column x.
 */
public final class BitmapFont {
    // The byte that fills the last int of a text; no character has this code
    private static final int FILLER = 255;

    // Codes of the space and of the separator that ends a line, set once the charset is read
    public static int spaceCode;
    public static int separatorCode;

    public int height;
    private int[] widths;
    private int[][] rows;

    public BitmapFont(String path) throws IOException {
        InputStream stream = this.getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException(path);
        }

        DataInputStream in = new DataInputStream(stream);
        this.height = in.readUnsignedByte();
        int count = in.readUnsignedByte();
        this.widths = new int[count];
        // One int per pixel row, bit x for column x, so a glyph has at most 32 columns.
        this.rows = new int[count][this.height];
        for (int glyph = 0; glyph < count; ++glyph) {
            this.widths[glyph] = in.readUnsignedByte();
            for (int row = 0; row < this.height; ++row) {
                this.rows[glyph][row] = in.readInt();
            }
        }

        in.close();
    }

    /**
     * Splits a text into lines no wider than width pixels: a line always ends at the separator,
     * otherwise at the last space that keeps it within width, and the character it ends at is
     * not drawn. A word wider than the line stays whole. Gives one line at least.
     */
    public static int[][] wrapText(int[] text, int width, BitmapFont font) {
        // Works on unpacked codes, so every index counts characters, not packed ints.
        int[] codes = unpack(text);
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int lineWidth = 0;
        for (int i = 0; i < codes.length; ++i) {
            if (codes[i] == separatorCode) {
                // The line stops before the separator, which belongs to no line.
                lines.addElement(pack(codes, start, i));
                start = i + 1;
                lastSpace = -1;
                lineWidth = 0;
                continue;
            }

            if (codes[i] == spaceCode) {
                lastSpace = i;
            }

            // A space's width counts too, so the line's end is measured with its spaces.
            lineWidth += font.widths[codes[i]];
            // Past the width, the line ends at its last space and the rest starts the next one
            if (lineWidth > width && lastSpace >= 0) {
                lines.addElement(pack(codes, start, lastSpace));
                start = lastSpace + 1;
                lastSpace = -1;
                // The new line holds the codes after the space up to the current one, so its width
                // is measured again.
                lineWidth = font.textWidth(codes, start, i + 1);
            }
        }

        // The last line is always added, so an empty text, or one ending in the separator, ends
        // with an empty line.
        lines.addElement(pack(codes, start, codes.length));
        int[][] result = new int[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * start counts characters, not ints: start 5 of "abcdefg" gives "fg", repacked from the low
     * byte.
     */
    public static int[] substring(int[] text, int start) {
        int[] codes = unpack(text);
        return pack(codes, start, codes.length);
    }

    /**
     * Draws a text with its top or bottom edge at y, by the anchor, and its left edge or centre at x.
     */
    public final void drawText(Graphics g, int[] text, int x, int y, int anchor) {
        int[] codes = unpack(text);
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer division, so an odd width puts the extra pixel right of x.
            x -= this.textWidth(codes, 0, codes.length) / 2;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        }

        for (int i = 0; i < codes.length; ++i) {
            for (int row = 0; row < this.height; ++row) {
                int bits = this.rows[codes[i]][row];
                // Each run of set pixels in the row is drawn as one line
                for (int column = 0; bits >>> column != 0; ++column) {
                    if ((bits >>> column & 1) != 0) {
                        int end = column;
                        while ((bits >>> end & 1) != 0) {
                            ++end;
                        }

                        g.fillRect(x + column, y + row, end - column, 1);
                        // The bit at end is clear, so the ++column that follows skips nothing that
                        // needs drawing.
                        column = end;
                    }
                }
            }

            x += this.widths[codes[i]];
        }
    }

    private int textWidth(int[] codes, int start, int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += this.widths[codes[i]];
        }

        return width;
    }

    // The codes of a packed text, one to an int
    private static int[] unpack(int[] text) {
        int length = text.length * 4;
        // Drops the FILLER bytes at the end of the last int; "abcde" in two ints trims 8 places to
        // 5.
        while (length > 0 && (text[(length - 1) / 4] >> (length - 1) % 4 * 8 & 255) == FILLER) {
            --length;
        }

        int[] codes = new int[length];
        for (int i = 0; i < length; ++i) {
            // The & 255 keeps one byte even where >> carries the sign bit of the top byte down.
            codes[i] = text[i / 4] >> i % 4 * 8 & 255;
        }

        return codes;
    }

    // Packs codes[start..end) four to an int, first in the low byte
    static int[] pack(int[] codes, int start, int end) {
        // Rounds up to whole ints: 5 codes take 2 ints, 0 codes an empty array.
        int[] text = new int[(end - start + 3) / 4];
        for (int i = 0; i < text.length * 4; ++i) {
            int code = start + i < end ? codes[start + i] : FILLER;
            // FILLER in the top byte sets the sign bit, so a last int with one code reads code |
            // 0xFFFFFF00.
            text[i / 4] |= code << i % 4 * 8;
        }

        return text;
    }
}
