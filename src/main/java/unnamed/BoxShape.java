/*
 * Polygon shape whose vertices live in a FixedArray, with bodyType set to 2 on construction.
 * addVertex appends a single point, and addBox replaces all points with the four corners of a box
 * centred on the origin.
 */
package unnamed;

public final class BoxShape extends BaseShape {
    public FixedArray vertices;

    public BoxShape() {
        super.bodyType = 2;
        this.vertices = new FixedArray((byte) 3, (byte) 5, 4);
    }

    /**
     * Appends at the current size; size is bumped before set writes the slot.
     */
    public final void addVertex(Vec2 v) {
        FixedArray vertices = this.vertices;
        int i = vertices.size;
        vertices.size = i + 1;
        vertices.set(i, v);
    }

    /**
     * f and f2 are half-extents. For example f=2, f2=1 gives (-2,-1), (2,-1), (2,1), (-2,1), in
     * that order.
     */
    public final void addBox(float f, float f2) {
        this.vertices.clear();
        FixedArray vertices = this.vertices;
        int i = vertices.size;
        vertices.size = i + 1;
        vertices.set(i, new Vec2(-f, -f2));
        FixedArray vertices2 = this.vertices;
        int i2 = vertices2.size;
        vertices2.size = i2 + 1;
        vertices2.set(i2, new Vec2(f, -f2));
        FixedArray vertices3 = this.vertices;
        int i3 = vertices3.size;
        vertices3.size = i3 + 1;
        vertices3.set(i3, new Vec2(f, f2));
        FixedArray vertices4 = this.vertices;
        int i4 = vertices4.size;
        vertices4.size = i4 + 1;
        vertices4.set(i4, new Vec2(-f, f2));
    }
}
