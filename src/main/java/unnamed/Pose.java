package unnamed;

/**
 * Rotation, offset and scale, with scale starting at 0 rather than 1.
 */
public final class Pose {
    public float rotation = 0.0f;
    public Vec2 offset = new Vec2();
    public float scale = 0.0f;
}
