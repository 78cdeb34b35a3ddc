package unnamed;

/**
 * Plain holder of three tile coordinates, all starting at zero.
 */
public final class Bounds {

    public int tileX;
    public int tileY;
    public int tileZ;

    public Bounds() {
    }
}
