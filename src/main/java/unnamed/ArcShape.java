package unnamed;

/**
 * Convex polygon shape, built from a BoxShape's vertices (counter-clockwise), with the outward
 * unit normal of each edge (edge i runs from vertex i to vertex i + 1).
 */
public final class ArcShape extends Body implements Curve {
    public Vec2[] vertices;
    public Vec2[] normals;
    public int vertexCount;

    /**
     * Copies each vertex, so later changes to def.vertices do not reach this shape.
     */
    ArcShape(BoxShape def) {
        super(def);
        this.vertexCount = def.vertices.size;
        this.vertices = new Vec2[this.vertexCount];
        this.normals = new Vec2[this.vertexCount];
        for (int i = 0; i < this.vertexCount; i++) {
            Vec2 v = (Vec2) def.vertices.values()[i];
            this.vertices[i] = new Vec2(v.x, v.y);
        }
        for (int i = 0; i < this.vertexCount; i++) {
            // The last edge wraps from the final vertex back to vertex 0.
            Vec2 v2 = this.vertices[i + 1 < this.vertexCount ? i + 1 : 0];
            // Two equal neighbouring vertices give a zero-length edge, whose normal has no
            // direction.
            this.normals[i] = Vec2.perpendicular(v2.subtract(this.vertices[i], new Vec2()), 1.0f, new Vec2());
            this.normals[i].normalize();
        }
    }

    /**
     * Sums the triangles fanned from the origin: area, centroid and second moment.
     */
    public final void computeMass(Pose massData) {
        float area = 0.0f;
        float cx = 0.0f;
        float cy = 0.0f;
        float inertia = 0.0f;
        for (int i = 0; i < this.vertexCount; i++) {
            Vec2 e1 = this.vertices[i];
            Vec2 e2 = this.vertices[i + 1 < this.vertexCount ? i + 1 : 0];
            // d is twice the signed area of the triangle (origin, e1, e2), positive for
            // counter-clockwise order; e.g. e1 (1, 0), e2 (0, 1) give d = 1, area 0.5 and a
            // centroid term of 0.5 * (1/3, 1/3).
            float d = Vec2.cross(e1, e2);
            float triangleArea = 0.5f * d;
            area += triangleArea;
            cx += triangleArea * (e1.x + e2.x) / 3.0f;
            cy += triangleArea * (e1.y + e2.y) / 3.0f;
            float intx2 = (e1.x * e1.x + e2.x * e1.x + e2.x * e2.x) / 12.0f;
            float inty2 = (e1.y * e1.y + e2.y * e1.y + e2.y * e2.y) / 12.0f;
            // The second moment is taken about the origin, not about the centroid.
            inertia += d * (intx2 + inty2);
        }
        massData.mass = this.density * area;
        // The area must be non-zero; collinear or fewer than three vertices make the centre NaN or
        // infinite.
        massData.center.x = cx / area;
        massData.center.y = cy / area;
        massData.inertia = this.density * inertia;
    }

    public final void setCenter(Vec2 center) {
        this.sweepRadius = 0.0f;
        // For a convex shape the farthest point from centre is always a vertex, so checking
        // vertices is enough.
        for (int i = 0; i < this.vertexCount; i++) {
            float r = this.vertices[i].subtract(center, new Vec2()).length();
            if (r > this.sweepRadius) {
                this.sweepRadius = r;
            }
        }
    }

    public final void computeBox(Segment box, Transform2D xf) {
        // Needs at least one vertex; the box starts as that vertex and grows.
        Vec2 v = Transform2D.transform(xf, this.vertices[0]);
        box.start.x = box.end.x = v.x;
        box.start.y = box.end.y = v.y;
        for (int i = 1; i < this.vertexCount; i++) {
            v = Transform2D.transform(xf, this.vertices[i]);
            Vec2.min(box.start, v, box.start);
            Vec2.max(box.end, v, box.end);
        }
    }

    public final Vec2 pointAt(Transform2D xf) {
        return Transform2D.transform(xf, this.vertices[0]);
    }

    public final Vec2 support(Transform2D xf, Vec2 d) {
        // The transpose undoes the rotation, bringing d into shape coordinates.
        Vec2 local = xf.matrix.transposeTransform(d);
        int best = 0;
        float bestValue = Vec2.dot(this.vertices[0], local);
        for (int i = 1; i < this.vertexCount; i++) {
            float value = Vec2.dot(this.vertices[i], local);
            // Strict comparison: on a tie the lowest vertex index wins.
            if (value > bestValue) {
                best = i;
                bestValue = value;
            }
        }
        return Transform2D.transform(xf, this.vertices[best]);
    }
}
