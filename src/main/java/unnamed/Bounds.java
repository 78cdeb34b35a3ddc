package unnamed;

/**
 * Collision filter data: tileX category bits, tileY mask bits, tileZ group; all start at zero.
 */
public final class Bounds {

    public int tileX;
    public int tileY;
    public int tileZ;

    public Bounds() {
    }
}
