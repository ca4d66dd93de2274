import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The charset of the game's texts: a character's code is its place in the charset, and encode
 * packs the codes of a string four to an int, first character in the low byte, for BitmapFont.
 */
public final class AnimationFrame {
    private String charset;
    private int unknownCode;

    /**
     * Reads the charset from a resource; utf says that it is stored as one writeUTF string, the
     * form of all the game's text files.
     */
    public AnimationFrame(String path, boolean utf) throws IOException {
        InputStream stream = this.getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException(path);
        }

        DataInputStream in = new DataInputStream(stream);
        this.charset = in.readUTF();
        in.close();
        // A character the charset lacks, such as one in an exception's text, is drawn as '?'
        this.unknownCode = this.charset.indexOf('?');
    }

    /**
     * Each character becomes its place in the charset, or the code of '?' when the charset lacks
     * it; "abcde" packs to two ints, the second holding 'e' and three FILLER bytes.
     */
    public final int[] encode(String text) {
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; ++i) {
            codes[i] = this.charset.indexOf(text.charAt(i));
            if (codes[i] < 0) {
                codes[i] = this.unknownCode;
            }
        }

        return BitmapFont.pack(codes, 0, codes.length);
    }
}
