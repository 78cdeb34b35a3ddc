package unnamed;

/**
 * Body definition. massData (mass, centre and inertia) is taken as is;
 * Motion.resetMassData recomputes it from the fixtures. bullet sets Motion flag 16, which the
 * island solver (PhysicsWorld) reads as "may sleep".
 */
public final class BodyDef {
    public Pose massData = new Pose();
    public float[] position = { 0.0f, 0.0f };
    public float angle;
    public boolean bullet;
}
