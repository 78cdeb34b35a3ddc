package unnamed;

/**
 * Sequential-impulse contact solver: one constraint per manifold of the given contacts, a velocity
 * pass (applyImpulses) and a position pass (solveSeparation). Also holds the polygon clipping
 * helpers that PolygonCollider uses.
 */
public final class ContactSolver {
    /** Penetration allowed before the position pass pushes. */
    private static final float LINEAR_SLOP = 0.005f;
    private static final float MAX_LINEAR_CORRECTION = 0.2f;
    /** Closing speeds below this do not bounce. */
    private static final float VELOCITY_THRESHOLD = 1.0f;

    public Contact[] contacts;
    public int count;

    /**
     * Sizes the array from the summed manifold counts first, so each manifold of each contact gets
     * exactly one Contact, in contact order.
     */
    public ContactSolver(MarkedVector ts, Widget2[] widgets, int widgetCount) {
        this.count = 0;
        for (int i = 0; i < widgetCount; i++) {
            this.count += widgets[i].manifoldCount;
        }
        this.contacts = new Contact[this.count];
        int n = 0;
        for (int i = 0; i < widgetCount; i++) {
            Widget2 w = widgets[i];
            Motion b1 = w.first.motion;
            Motion b2 = w.second.motion;
            FixedArray manifolds = w.getManifolds();
            for (int j = 0; j < w.manifoldCount; j++) {
                Joint m = (Joint) manifolds.values()[j];
                Contact c = new Contact();
                this.contacts[n++] = c;
                c.bodyA = b1;
                c.bodyB = b2;
                c.joint = m;
                c.normalX = m.normalX;
                c.normalY = m.normalY;
                c.pointCount = m.pointCount;
                c.friction = w.friction;
                c.restitution = w.restitution;
                // The tangent is the normal turned a quarter turn clockwise: normal (0, 1) gives
                // tangent (1, 0).
                float tx = c.normalY;
                float ty = -c.normalX;
                for (int k = 0; k < c.pointCount; k++) {
                    Transform mp = m.points[k];
                    ContactPoint cp = c.points[k];
                    // The accumulated impulses start from the manifold point's values; the
                    // position impulse always starts at zero.
                    cp.normalImpulse = mp.normalImpulse;
                    cp.tangentImpulse = mp.tangentImpulse;
                    cp.separation = mp.separation;
                    cp.positionImpulse = 0.0f;
                    cp.localAnchorA.x = mp.from.x;
                    cp.localAnchorA.y = mp.from.y;
                    cp.localAnchorB.x = mp.to.x;
                    cp.localAnchorB.y = mp.to.y;
                    // rA and rB are the anchors' offsets from each centre of mass, rotated into
                    // world space.
                    Vec2 rA = b1.transform.matrix.transform(mp.from.subtract(b1.sweep.localCenter, new Vec2()), new Vec2());
                    Vec2 rB = b2.transform.matrix.transform(mp.to.subtract(b2.sweep.localCenter, new Vec2()), new Vec2());
                    cp.rAx = rA.x;
                    cp.rAy = rA.y;
                    cp.rBx = rB.x;
                    cp.rBy = rB.y;
                    float rnA = rA.x * c.normalX + rA.y * c.normalY;
                    float rnB = rB.x * c.normalX + rB.y * c.normalY;
                    float rtA = rA.x * tx + rA.y * ty;
                    float rtB = rB.x * tx + rB.y * ty;
                    float rrA = rA.lengthSquared();
                    float rrB = rB.lengthSquared();
                    // In 2D, rr - rn*rn is the squared cross product of r and n, so each
                    // rotational term is invInertia * (r x n)^2.
                    cp.normalMass = 1.0f / (b1.invMass + b2.invMass + b1.invInertia * (rrA - rnA * rnA) + b2.invInertia * (rrB - rnB * rnB));
                    // Each term is scaled by the body's mass, the same factors solveSeparation
                    // applies when it moves the bodies.
                    cp.equalizedMass = 1.0f / (b1.mass * b1.invMass + b2.mass * b2.invMass
                            + b1.mass * b1.invInertia * (rrA - rnA * rnA) + b2.mass * b2.invInertia * (rrB - rnB * rnB));
                    cp.tangentMass = 1.0f / (b1.invMass + b2.invMass + b1.invInertia * (rrA - rtA * rtA) + b2.invInertia * (rrB - rtB * rtB));
                    // Restitution: bounce back a share of the closing speed.
                    float vRel = relativeVelocity(c, cp, c.normalX, c.normalY);
                    // Only closing speeds faster than the threshold bounce: vRel -3 with
                    // restitution 0.5 gives a bias of 1.5, while vRel -0.5 gives 0.
                    cp.velocityBias = vRel < -VELOCITY_THRESHOLD ? -c.restitution * vRel : 0.0f;
                }
            }
        }
    }

    /** Speed of B's point relative to A's along (dx, dy). */
    private static float relativeVelocity(Contact c, ContactPoint cp, float dx, float dy) {
        Motion a = c.bodyA;
        Motion b = c.bodyB;
        // A point's velocity is v + w x r, which in 2D is (vx - w*ry, vy + w*rx).
        float vx = b.linearVelocity.x - b.angularVelocity * cp.rBy - a.linearVelocity.x + a.angularVelocity * cp.rAy;
        float vy = b.linearVelocity.y + b.angularVelocity * cp.rBx - a.linearVelocity.y - a.angularVelocity * cp.rAx;
        return vx * dx + vy * dy;
    }

    private static void apply(Contact c, ContactPoint cp, float px, float py) {
        Motion a = c.bodyA;
        Motion b = c.bodyB;
        a.linearVelocity.x -= a.invMass * px;
        a.linearVelocity.y -= a.invMass * py;
        // Torque from the impulse is r x p = rx*py - ry*px; A takes the negative impulse, B the
        // positive.
        a.angularVelocity -= a.invInertia * (cp.rAx * py - cp.rAy * px);
        b.linearVelocity.x += b.invMass * px;
        b.linearVelocity.y += b.invMass * py;
        b.angularVelocity += b.invInertia * (cp.rBx * py - cp.rBy * px);
    }

    /**
     * One velocity pass: non-negative normal impulses, then friction impulses bounded by friction
     * times the normal impulse.
     */
    public final void applyImpulses() {
        for (int i = 0; i < this.count; i++) {
            Contact c = this.contacts[i];
            float nx = c.normalX;
            float ny = c.normalY;
            float tx = ny;
            float ty = -nx;
            for (int j = 0; j < c.pointCount; j++) {
                ContactPoint cp = c.points[j];
                float vn = relativeVelocity(c, cp, nx, ny);
                // Only the accumulated total is clamped at zero. A single step's lambda may be
                // negative and take back part of an earlier push.
                float impulse = Math.max(cp.normalImpulse - cp.normalMass * (vn - cp.velocityBias), 0.0f);
                float lambda = impulse - cp.normalImpulse;
                cp.normalImpulse = impulse;
                apply(c, cp, lambda * nx, lambda * ny);
            }
            // Friction runs after the normal pass, so its bound uses this pass's normal impulses.
            for (int j = 0; j < c.pointCount; j++) {
                ContactPoint cp = c.points[j];
                float vt = relativeVelocity(c, cp, tx, ty);
                float maxFriction = c.friction * cp.normalImpulse;
                // The total friction impulse stays within friction times the normal impulse:
                // friction 0.5 and normal impulse 4 keep it in [-2, 2].
                float impulse = MathUtil.clamp(cp.tangentImpulse - cp.tangentMass * vt, -maxFriction, maxFriction);
                float lambda = impulse - cp.tangentImpulse;
                cp.tangentImpulse = impulse;
                apply(c, cp, lambda * tx, lambda * ty);
            }
        }
    }

    /**
     * One position pass: pushes overlapping points apart by the factor baumgarte of their
     * penetration beyond the slop. True once no point overlaps by more than 1.5 slops.
     */
    public final boolean solveSeparation(float baumgarte) {
        float minSeparation = 0.0f;
        for (int i = 0; i < this.count; i++) {
            Contact c = this.contacts[i];
            Motion a = c.bodyA;
            Motion b = c.bodyB;
            // These are the same mass-scaled factors that build equalizedMass in the constructor.
            float invMassA = a.mass * a.invMass;
            float invIA = a.mass * a.invInertia;
            float invMassB = b.mass * b.invMass;
            float invIB = b.mass * b.invInertia;
            for (int j = 0; j < c.pointCount; j++) {
                ContactPoint cp = c.points[j];
                // The anchors are rebuilt for every point, because earlier points in this pass
                // have already moved and re-synced the bodies.
                Vec2 rA = a.transform.matrix.transform(cp.localAnchorA.subtract(a.sweep.localCenter, new Vec2()), new Vec2());
                Vec2 rB = b.transform.matrix.transform(cp.localAnchorB.subtract(b.sweep.localCenter, new Vec2()), new Vec2());
                float dx = b.sweep.c.x + rB.x - a.sweep.c.x - rA.x;
                float dy = b.sweep.c.y + rB.y - a.sweep.c.y - rA.y;
                // The anchor gap along the normal plus the separation stored in the manifold
                // point; negative means overlap.
                float separation = dx * c.normalX + dy * c.normalY + cp.separation;
                // This starts at 0, so a pass with no overlapping point reports 0 and returns
                // true.
                minSeparation = Math.min(minSeparation, separation);
                // Separation -0.05 gives -0.045 after the slop, stays inside [-0.2, 0], and with
                // baumgarte 0.2 becomes -0.009. Any separation of -0.005 or more gives 0.
                float error = baumgarte * MathUtil.clamp(separation + LINEAR_SLOP, -MAX_LINEAR_CORRECTION, 0.0f);
                float impulse0 = cp.positionImpulse;
                // The accumulated position impulse never goes below zero, so this pass only pushes
                // the bodies apart.
                cp.positionImpulse = Math.max(impulse0 - cp.equalizedMass * error, 0.0f);
                float px = (cp.positionImpulse - impulse0) * c.normalX;
                float py = (cp.positionImpulse - impulse0) * c.normalY;
                a.sweep.c.x -= invMassA * px;
                a.sweep.c.y -= invMassA * py;
                a.sweep.angle -= invIA * (rA.x * py - rA.y * px);
                a.syncTransform();
                b.sweep.c.x += invMassB * px;
                b.sweep.c.y += invMassB * py;
                b.sweep.angle += invIB * (rB.x * py - rB.y * px);
                b.syncTransform();
            }
        }
        // The tolerance is 1.5 * 0.005 = 0.0075 of overlap.
        return minSeparation >= -1.5f * LINEAR_SLOP;
    }

    /**
     * The edge of poly1 along whose normal poly2 lies farthest out, and that distance (negative
     * while they overlap).
     */
    public static EdgeSeparation computeSeparation(ArcShape poly1, Transform2D xf1, ArcShape poly2, Transform2D xf2) {
        EdgeSeparation result = new EdgeSeparation();
        // Starting at -MAX_VALUE means the first edge is always taken. With no vertices, index
        // keeps its default of 0.
        result.separation = -Float.MAX_VALUE;
        for (int i = 0; i < poly1.vertexCount; i++) {
            Vec2 n = xf1.matrix.transform(poly1.normals[i], new Vec2());
            Vec2 v1 = Transform2D.transform(xf1, poly1.vertices[i]);
            float min = Float.MAX_VALUE;
            for (int j = 0; j < poly2.vertexCount; j++) {
                Vec2 v2 = Transform2D.transform(xf2, poly2.vertices[j]);
                // The difference is written into v2, which is rebuilt for each vertex.
                min = Math.min(min, Vec2.dot(n, v2.subtract(v1, v2)));
            }
            if (min > result.separation) {
                result.separation = min;
                result.index = i;
            }
        }
        return result;
    }

    /**
     * Keeps the points of the segment vIn on the inner side of the line (normal . p <= offset),
     * adding the crossing point when the segment crosses it. Returns the number written to vOut.
     */
    public static int clipSegmentToLine(ClipVertex[] vOut, ClipVertex[] vIn, Vec2 normal, float offset) {
        int n = 0;
        float distance0 = Vec2.dot(normal, vIn[0].point) - offset;
        float distance1 = Vec2.dot(normal, vIn[1].point) - offset;
        // A point exactly on the line (distance 0) counts as inside.
        if (distance0 <= 0.0f) {
            vOut[n++] = vIn[0];
        }
        if (distance1 <= 0.0f) {
            vOut[n++] = vIn[1];
        }
        // The product is negative only when the endpoints lie strictly on opposite sides. Both
        // outside writes nothing, and at most two entries are ever written.
        if (distance0 * distance1 < 0.0f) {
            // distance0 -1 and distance1 3 give t = 0.25 along the segment.
            float t = distance0 / (distance0 - distance1);
            ClipVertex v = new ClipVertex();
            v.point.x = vIn[0].point.x + t * (vIn[1].point.x - vIn[0].point.x);
            v.point.y = vIn[0].point.y + t * (vIn[1].point.y - vIn[0].point.y);
            // The crossing point takes the collision data of the endpoint that lies outside.
            v.collision = new Collision(distance0 > 0.0f ? vIn[0].collision : vIn[1].collision);
            vOut[n++] = v;
        }
        return n;
    }
}
