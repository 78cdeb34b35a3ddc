package unnamed;

/**
 * Contact manifold: up to two points and the normal pointing from the first shape to the second.
 */
public final class Joint {
    public Transform[] points = new Transform[2];
    public float normalX;
    public float normalY;
    public int pointCount;

    public Joint() {
        for (int i = 0; i < 2; i++) {
            this.points[i] = new Transform();
        }
    }

    /**
     * The points are copied into new Transform objects, so the two manifolds never share point
     * objects.
     */
    public Joint(Joint other) {
        for (int i = 0; i < 2; i++) {
            this.points[i] = new Transform(other.points[i]);
        }
        this.normalX = other.normalX;
        this.normalY = other.normalY;
        this.pointCount = other.pointCount;
    }
}
