package unnamed;

/**
 * Mass data: mass, centre of mass and rotational inertia, all starting at 0.
 */
public final class Pose {
    public float mass = 0.0f;
    public Vec2 center = new Vec2();
    public float inertia = 0.0f;
}
