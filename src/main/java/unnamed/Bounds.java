package unnamed;

/**
 * Collision filter data: category bits, mask bits and group; all start at zero.
 */
public final class Bounds {

    public int categoryBits;
    public int maskBits;
    public int groupIndex;

    public Bounds() {
    }
}
