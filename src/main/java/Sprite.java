/**
 * An object of the arcade level, placed at x, y, of the given type and frame count; the level
 * reads its own values from params.
 */
public final class Sprite {
    /**
     * The level's values, paramCount of them, all 0 at first.
     */
    public int[] params;

    public Sprite(int x, int y, int type, int frames, int paramCount) {
        // Room for the values the level stores, such as the level number in params[0]
        this.params = new int[paramCount];
    }
}
