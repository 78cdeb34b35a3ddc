package unnamed;

/**
 * Solver data of one contact point: lever arms from both centres, accumulated impulses and the
 * effective masses along the normal and the tangent.
 */
public final class ContactPoint {
    public Vec2 localAnchorA = new Vec2();
    public Vec2 localAnchorB = new Vec2();
    public float rAx;
    public float rAy;
    public float rBx;
    public float rBy;
    public float normalImpulse;
    public float tangentImpulse;
    public float positionImpulse;
    public float normalMass;
    public float tangentMass;
    public float equalizedMass;
    public float separation;
    public float velocityBias;
}
