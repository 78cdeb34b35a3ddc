/*
 * A 2D transform made of a translation in position and a 2x2 matrix, with a static identity
 * instance that is built once.
 */
package unnamed;

public final class Transform2D {
    public float[] position = {0.0f, 0.0f};
    public Matrix2D matrix = new Matrix2D();
    private static Transform2D IDENTITY;

    public final void set(Transform2D other) {
        this.position[0] = other.position[0];
        this.position[1] = other.position[1];
        this.matrix.m00 = other.matrix.m00;
        this.matrix.m10 = other.matrix.m10;
        this.matrix.m01 = other.matrix.m01;
        this.matrix.m11 = other.matrix.m11;
    }

    public static Vec2 transform(Transform2D xf, Vec2 point) {
        // Returns position + matrix·point. Example: m00 0, m01 -1, m10 1 and m11 0, with position
        // (1, 2) and point (3, 0), give (1, 5).
        return new Vec2(xf.position[0] + xf.matrix.m00 * point.x + xf.matrix.m01 * point.y, xf.position[1] + xf.matrix.m10 * point.x + xf.matrix.m11 * point.y);
    }

    /**
     * Builds multi-line text holding the position and the matrix's own string form.
     */
    public final String toString() {
        String string = "XForm:\n";
        string = new StringBuffer().append(string).append("Position: ").append(this.position[0]).append(", ").append(this.position[1]).append("\n").toString();
        string = new StringBuffer().append(string).append("R: \n").append(this.matrix).append("\n").toString();
        return string;
    }

    static {
        Transform2D.IDENTITY = new Transform2D();
        Transform2D.IDENTITY.position[0] = 0.0f;
        Transform2D.IDENTITY.position[1] = 0.0f;
        Transform2D.IDENTITY.matrix.m00 = 1.0f;
        Transform2D.IDENTITY.matrix.m01 = 0.0f;
        Transform2D.IDENTITY.matrix.m10 = 0.0f;
        Transform2D.IDENTITY.matrix.m11 = 1.0f;
    }
}
