package unnamed;

/**
 * Body definition. massData (mass, centre and inertia) is taken as is;
 * Motion.resetMassData recomputes it from the fixtures. allowSleep sets Motion.FLAG_ALLOW_SLEEP, which the
 * island solver (PhysicsWorld) needs before a body may sleep.
 */
public final class BodyDef {
    public Pose massData = new Pose();
    /**
     * Position is x, y in metres; angle is in radians.
     */
    public float[] position = { 0.0f, 0.0f };
    public float angle;
    public boolean allowSleep;
}
