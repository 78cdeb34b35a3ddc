/*
 * Groups a rotation matrix with local and world centre vectors, all created at construction.
 */
package unnamed;

public final class Sweep {
    public Matrix2D transform = new Matrix2D();
    public Vec2 localCenter;
    public Vec2 worldCenter;

    public Sweep() {
        this.localCenter = new Vec2();
        this.worldCenter = new Vec2();
    }
}
