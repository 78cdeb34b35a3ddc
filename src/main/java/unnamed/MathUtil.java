package unnamed;

/**
 * The physics world: owns the bodies (Motion) and their shapes, the broad phase,
 * the contact filter and listener and the contact list (widgets). step collides the contacts,
 * solves each island of touching awake bodies through PhysicsWorld (which puts resting islands to
 * sleep), then moves the proxies of the bodies that moved.
 */
public final class MathUtil {
    /** Island mark on a contact (Widget2.flags); 0x01 marks a sensor pair, which is not solved. */
    private static final int ISLAND = 0x04;

    public boolean locked;
    public PhysicsWorld2 broadPhase;
    public Matcher collisionFilter = Matcher.DEFAULT_MATCHER;
    public Graphics2 listener;
    public Widget2 widgets;
    public int contactCount;
    public Motion bodies;
    public int bodyCount;
    public float[] gravity;
    public boolean allowSleep;
    public boolean warmStarting = true;
    public boolean positionCorrection = true;
    private float invDt0;

    public MathUtil(Segment worldBounds, float[] gravity, boolean allowSleep) {
        ContactManager2 contactFactory = new ContactManager2();
        contactFactory.scene = this;
        this.broadPhase = new PhysicsWorld2(worldBounds, contactFactory);
        this.gravity = gravity;
        this.allowSleep = allowSleep;
    }

    public final Motion createBody(BodyDef def) {
        Motion b = new Motion(def, this);
        // New bodies go at the head of the list.
        b.next = this.bodies;
        if (this.bodies != null) {
            this.bodies.prev = b;
        }
        this.bodies = b;
        this.bodyCount++;
        return b;
    }

    /**
     * Advances the world by dt with the given number of solver passes.
     */
    public final void step(float dt, int iterations) {
        this.locked = true;
        MarkedVector ts = new MarkedVector();
        ts.dt = dt;
        // When dt is 0, invDt is 0 and nothing is solved, but contacts are still updated.
        ts.invDt = dt > 0.0f ? 1.0f / dt : 0.0f;
        // This is the previous step's invDt times dt: 60 then 1/30 gives 2. It is 0 on the first
        // step.
        ts.dtRatio = this.invDt0 * dt;
        ts.warmStarting = this.warmStarting;
        ts.iterations = iterations;
        for (Widget2 c = this.widgets; c != null; c = c.sibling) {
            // Contacts between two sleeping bodies are not updated.
            if (c.first.motion.isAsleep() && c.second.motion.isAsleep()) {
                continue;
            }
            c.update(this.listener);
        }
        if (dt > 0.0f) {
            solve(ts);
        }
        // This is stored even when dt is 0, so the next step's ratio is then 0.
        this.invDt0 = ts.invDt;
        this.locked = false;
    }

    private void solve(MarkedVector ts) {
        PhysicsWorld island = new PhysicsWorld(this.bodyCount, this.contactCount, 0, this.listener);
        for (Motion b = this.bodies; b != null; b = b.next) {
            b.islandFlags = 0;
        }
        for (Widget2 c = this.widgets; c != null; c = c.sibling) {
            c.flags &= ~ISLAND;
        }
        // The stack never overflows: a body is marked when pushed, so each body is pushed at most
        // once per island.
        Motion[] stack = new Motion[this.bodyCount];
        for (Motion seed = this.bodies; seed != null; seed = seed.next) {
            // Only awake, unfrozen, non-static bodies start an island.
            if (seed.islandFlags != 0 || (seed.flags & (Motion.FLAG_SLEEP | Motion.FLAG_FROZEN)) != 0 || seed.isStatic()) {
                continue;
            }
            // Depth-first search over the touching contacts; static bodies end a branch.
            island.clear();
            int n = 0;
            stack[n++] = seed;
            seed.islandFlags = 1;
            while (n > 0) {
                Motion b = stack[--n];
                island.addParticle(b);
                // Every body reached is woken, so an island sleeps or wakes as a whole.
                b.flags &= ~Motion.FLAG_SLEEP;
                if (b.isStatic()) {
                    continue;
                }
                for (TreeNode e = b.joints; e != null; e = e.next) {
                    Widget2 c = e.owner;
                    // Skips contacts already in an island, sensor pairs (0x01) and contacts with
                    // no manifold, so each contact is added once.
                    if ((c.flags & (ISLAND | 0x01)) != 0 || c.manifoldCount == 0) {
                        continue;
                    }
                    island.addBone(c);
                    c.flags |= ISLAND;
                    // A contact reaching a body that is already marked is added, but the body is
                    // not pushed again.
                    if (e.other.islandFlags != 0) {
                        continue;
                    }
                    stack[n++] = e.other;
                    e.other.islandFlags = 1;
                }
            }
            island.step(ts, this.gravity, this.positionCorrection, this.allowSleep);
            // A static body may join other islands.
            for (int i = 0; i < island.particleCount; i++) {
                if (island.particles[i].isStatic()) {
                    island.particles[i].islandFlags = 0;
                }
            }
        }
        for (Motion b = this.bodies; b != null; b = b.next) {
            if ((b.flags & (Motion.FLAG_SLEEP | Motion.FLAG_FROZEN)) != 0 || b.isStatic()) {
                continue;
            }
            // Only bodies that can have moved sync their proxies.
            b.synchronizeFixtures();
        }
        // Pairs are updated once, after every proxy has moved.
        this.broadPhase.listener.updatePairs();
    }

    public static float clamp(float a, float low, float high) {
        // If low exceeds high, low wins. clamp(5, 0, 3) gives 3.
        return Math.max(low, Math.min(a, high));
    }

    public static Vec2 clampPoint(Vec2 a, Vec2 low, Vec2 high) {
        return Vec2.max(low, Vec2.min(a, high, new Vec2()), new Vec2());
    }
}
