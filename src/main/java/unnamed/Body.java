package unnamed;

/**
 * A shape fixed to a body (Motion): material, collision filter and broad-phase proxy. A body's
 * shapes are linked through next.
 */
public abstract class Body {
    public Motion motion;
    public Body next;
    public int shapeType;
    public Object userData;
    public float friction;
    public float restitution;
    public float density;
    public boolean isSensor;
    public float sweepRadius;
    /**
     * -1 means the shape has no broad-phase proxy.
     */
    public int proxyId = -1;
    private Bounds filter;

    protected Body(BaseShape def) {
        this.shapeType = def.bodyType;
        this.userData = def.userData;
        this.friction = def.friction;
        this.restitution = def.restitution;
        this.density = def.density;
        this.isSensor = def.isSensor;
        this.filter = def.filter;
    }

    /**
     * Only polygons (type 2, BoxShape) exist.
     */
    public static Body create(BaseShape shape) {
        // Only type 2 is built; any other type throws.
        if (shape.bodyType == 2) {
            return new ArcShape((BoxShape) shape);
        }
        throw new RuntimeException();
    }

    public final Bounds getBounds() {
        return this.filter;
    }

    /** Writes the mass, the centroid and the inertia about the origin. */
    public abstract void computeMass(Pose massData);

    /** Updates sweepRadius, the largest distance of the shape from the body's centre. */
    public abstract void setCenter(Vec2 center);

    public abstract void computeBox(Segment box, Transform2D xf);

    /**
     * Creates the proxy when the box lies inside the world; otherwise the shape has none.
     */
    final void attach(PhysicsWorld2 broadPhase, Transform2D xf) {
        Segment box = new Segment();
        computeBox(box, xf);
        // A box outside the world gives no proxy, and refresh then skips the shape, so it stays
        // without one.
        this.proxyId = broadPhase.inRange(box) ? broadPhase.insert(box, this) : -1;
    }

    final void resetProxies(PhysicsWorld2 broadPhase) {
        if (this.proxyId != -1) {
            // The id is cleared at once so a second call cannot remove it twice.
            broadPhase.remove(this.proxyId);
            this.proxyId = -1;
        }
    }

    /**
     * Creates the proxy anew, so its pairs get new contacts (after the body became movable).
     */
    final void refresh(PhysicsWorld2 broadPhase, Transform2D xf) {
        if (this.proxyId == -1) {
            return;
        }
        resetProxies(broadPhase);
        attach(broadPhase, xf);
    }

    /**
     * Moves the proxy to the box that covers the shape at both poses; false when that box leaves
     * the world or there is no proxy.
     */
    final boolean tryMove(PhysicsWorld2 broadPhase, Transform2D xf1, Transform2D xf2) {
        if (this.proxyId == -1) {
            return false;
        }
        Segment box = new Segment();
        Segment box2 = new Segment();
        computeBox(box, xf1);
        computeBox(box2, xf2);
        // The union covers both poses; e.g. boxes x 0..1 and 3..4 move the proxy to x 0..4.
        Vec2.min(box.start, box2.start, box.start);
        Vec2.max(box.end, box2.end, box.end);
        // On false the proxy stays at its old box.
        if (!broadPhase.inRange(box)) {
            return false;
        }
        broadPhase.move(this.proxyId, box);
        return true;
    }
}
