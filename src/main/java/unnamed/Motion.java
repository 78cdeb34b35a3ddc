package unnamed;

/**
 * Rigid-body state: pose, sweep, velocity, accumulated force and torque, mass data, and a singly linked
 * fixture list headed by fixtures. The constructor and every method that edits fixtures or mass
 * throw while world.locked is set.
 */
public final class Motion {
    public static final int FLAG_FROZEN = 2;
    public static final int FLAG_SLEEP = 8;
    public static final int FLAG_ALLOW_SLEEP = 16;
    public static final int FLAG_FIXED_ROTATION = 32;
    public static final int FLAG_NO_INERTIA = 64;
    
    public Transform2D transform;
    public Sweep2 sweep;
    public Vec2 linearVelocity;
    public float angularVelocity;
    private MathUtil world;
    public Motion prev;                    
    public Motion next;
    public Body fixtures; 
    private int fixtureCount;
    public TreeNode joints;
    public float mass;
    public float invMass;
    private float inertia;

    /**
     * The inverse moment of inertia of the body.
     */
    public float invInertia;

    public float accumX = 0.0f; 

    public float accumY = 0.0f;    

    public float linearDamping = 0.0f; 

    public float angularDamping = 0.0f;

    public Vec2 force;
    public float torque;
    public float sleepTime;      

    public byte bodyType = -1;

    public byte islandFlags = 0;     

    public boolean bullet = false;        

    public float maxSpeed = 0.0f;

    /** Impact accumulator: PolygonCollider subtracts each new contact's share of the hit. */
    public float pendingImpulse = 0.0f;

    public int flags;

    /** 0 when the body has neither inverse mass nor inverse inertia, 1 otherwise. */
    public int state;

    /**
     * Mass and inertia come straight from bodyDef.massData and are not recomputed from fixtures.
     * For example, mass 4 gives invMass 0.25, and mass 0 leaves invMass at 0.
     */
    public Motion(BodyDef bodyDef, MathUtil world) {
            if (world.locked) {
            	throw new RuntimeException();
            }
            
            this.flags = 0;     
            if (bodyDef.allowSleep) {
                    this.flags |= FLAG_ALLOW_SLEEP;
            }
            
            this.world = world;
            this.transform = new Transform2D();
            this.transform.position[0] = bodyDef.position[0];
            this.transform.position[1] = bodyDef.position[1];
            this.transform.matrix.set(bodyDef.angle);
            
            this.sweep = new Sweep2();
            this.sweep.localCenter.x = bodyDef.massData.center.x;
            this.sweep.localCenter.y = bodyDef.massData.center.y;
            
            
            this.sweep.alpha = 1.0f;       
            // angle0 and angle start equal, so the first sweep has no rotation.
            this.sweep.angle0 = bodyDef.angle;
            this.sweep.angle = bodyDef.angle;
            // The sweep centre is the local centre mapped into world space. c0 copies it so the
            // sweep starts with zero motion.
            this.sweep.c.x = Transform2D.transform(transform, sweep.localCenter).x;
            this.sweep.c.y = Transform2D.transform(transform, sweep.localCenter).y;
            
            this.sweep.c0.x = sweep.c.x;
            this.sweep.c0.y = sweep.c.y;
            
            this.joints = null;
            this.prev = null;
            this.next = null;
            
            this.accumX = 0.0f;
            this.accumY = 0.0f;
            this.force = new Vec2();
            this.torque = 0.0f;
            this.linearVelocity = new Vec2();
            this.angularVelocity = 0.0f;
            this.sleepTime = 0.0f;
            
    
            this.invMass = 0.0f;
            this.inertia = 0.0f;
            this.invInertia = 0.0f;
            
            this.mass = bodyDef.massData.mass;
            if (this.mass > 0.0f) {
                    this.invMass = 1.0f / this.mass;
            }
            // Inertia is read only while FLAG_NO_INERTIA is clear; otherwise invInertia stays 0.
            if ((this.flags & FLAG_NO_INERTIA) == 0) {
                    this.inertia = bodyDef.massData.inertia;
            }
            if (this.inertia > 0.0f) {
                    this.invInertia = 1.0f / this.inertia;
            }       
            // state 0 marks a body that neither force nor torque can move. isStatic() reads this.
            if (this.invMass == 0.0f && this.invInertia == 0.0f) {
                    state = 0; 
            } else {
                    this.state = 1;
            }
            
    
            this.fixtures = null;
            this.fixtureCount = 0;
    }
    
    /**
     * Prepends, so fixtures are listed newest first. owner is set before attach so the fixture is
     * linked to this body when it reaches the contact manager. Mass is not updated here;
     * resetMassData recomputes it from all fixtures.
     */
    public final Body addFixture (BaseShape shape) {
            if (this.world.locked) {
            	throw new RuntimeException();
            }
    
            if (world.locked) {
                    return null;
            }
            
            
            Body fixture = Body.create(shape);
            fixture.next = fixtures;
            fixtures = fixture;
            
            fixtureCount++;
            fixture.motion = this;
            
            fixture.attach(world.broadPhase, transform);
            
            fixture.setCenter(this.sweep.localCenter);           
            
            return fixture;
    }

    
    /**
     * Rebuilds mass, centre of mass and inertia from the fixtures. From each fixture's Pose,
     * mass, center (the centroid) and inertia are read.
     */
    public final void resetMassData() {
            if (this.world.locked) {
            	throw new RuntimeException();          
            }
            
            if (this.world.locked) {
                    return;
            }
            
            this.mass = 0.0f;
            this.invMass = 0.0f;
            this.inertia = 0.0f;
            this.invInertia = 0.0f;
            
            Vec2 center = new Vec2();
            
            for (Body fixture = fixtures; fixture != null; fixture = fixture.next) {
                    Pose massData = new Pose();
                    fixture.computeMass(massData);
                    this.mass += massData.mass;
                    center.x += massData.mass * massData.center.x;
                    center.y += massData.mass * massData.center.y;
                    this.inertia += massData.inertia;
            }
            
            // Compute center of mass.
            if (this.mass > 0.0f) {
                    this.invMass = 1.0f / this.mass;
                    center.x *= this.invMass;
                    center.y *= this.invMass;
            }
            if (this.inertia > 0.0f && (this.flags & FLAG_NO_INERTIA) == 0) {
                    
                    // Parallel-axis shift from the body origin to the centre of mass: with mass 4
                    // and centre (3,0), 36 is subtracted. A result that is not positive throws.
                    this.inertia -= this.mass * Vec2.dot(center, center);
                    if (!(this.inertia > 0.0f)) {
                    	throw new RuntimeException();
                    }
                    this.invInertia = 1.0f / this.inertia; 
            } else {
                    this.inertia = 0.0f;
                    this.invInertia = 0.0f;
            }
            
            // After the centre moves, c and c0 are recomputed and set equal, so no motion is
            // swept.
            this.sweep.localCenter.x = center.x;
            this.sweep.localCenter.y = center.y;
            this.sweep.c.x = Transform2D.transform(this.transform, this.sweep.localCenter).x;
            this.sweep.c.y = Transform2D.transform(this.transform, this.sweep.localCenter).y;
            this.sweep.c0.x = this.sweep.c.x;
            this.sweep.c0.y = this.sweep.c.y;
            
            for (Body fixture = fixtures; fixture != null; fixture = fixture.next) {
                    fixture.setCenter(this.sweep.localCenter);
            }
            
            int oldState = this.state;
            if (this.invMass == 0.0f && this.invInertia == 0.0f) {
                    this.state = 0;
            } else {
                    this.state = 1;
            }
            
            // Fixtures are refreshed only when the body switches between moveable and unmoveable.
            if (oldState != this.state) {
                    for (Body fixture = fixtures; fixture != null; fixture = fixture.next) {
                            fixture.refresh(this.world.broadPhase, this.transform);
                    }
            } 
    }

   
    /**
     * Wakes a sleeping body. The angular part is the cross product of the lever arm from the
     * centre of mass with the force.
     */
    public final void applyForce (Vec2 force, Vec2 point) {
            if (isAsleep()) {
                   wakeUp();
            }
            this.force.addAssign(force);
            this.torque += Vec2.cross(point.subtract(this.sweep.c,new Vec2()), force);
    }
    
    public final Vec2 getWorldPoint(Vec2 localPoint) {
            return Transform2D.transform(this.transform, localPoint);
    }
    

    public final boolean isFixedRotation() {
            return ((this.flags & FLAG_FIXED_ROTATION) == FLAG_FIXED_ROTATION);
    }
   
    public final boolean isStatic() {
            return this.state == 0;
    }


    public final boolean isAsleep() {
            return (this.flags & FLAG_SLEEP) == FLAG_SLEEP;
    }
    
    public final void wakeUp() {                     
            this.flags &= ~FLAG_SLEEP;
            this.sleepTime = 0.0f;
            
    }
    
    /**
     * Builds the pose at the sweep start (angle0, c0) and tries to move each fixture from it. The
     * first failure stops the loop, freezes the body, clears its velocity, and resets every
     * fixture's proxies.
     */
    public final boolean synchronizeFixtures() {
            Transform2D xf = new Transform2D();
            xf.matrix.set(sweep.angle0);
            // Origin = c0 − R·localCenter, so the local centre lands on c0.
            Vec2 temp2 = sweep.c0.subtract(xf.matrix.transform(sweep.localCenter, new Vec2()), new Vec2());
            xf.position[0] = temp2.x;
            xf.position[1] = temp2.y;
            boolean moved = true;
            
            for (Body f = fixtures; f != null; f = f.next) {
                    moved = f.tryMove(world.broadPhase, xf, transform);
                    if (moved == false) {
                            break;
                    }
            }
            
            if (!moved) {
                    this.flags |= FLAG_FROZEN;
                    linearVelocity.x = 0.0f;
                    linearVelocity.y = 0.0f;
                    angularVelocity = 0.0f;
                    for (Body f = fixtures; f != null; f = f.next) {
                            f.resetProxies(world.broadPhase);
                    }
                    return false;
            }
            
            return true;
    }
    
    /**
     * Same relation for the current sweep: origin = c − R·localCenter. With an identity rotation,
     * localCenter (1,0) and c (5,2) give position (4,2).
     */
    public final void syncTransform() {
            transform.matrix.set(this.sweep.angle);
            this.transform.position[0] = this.sweep.c.x - this.transform.matrix.m00 * this.sweep.localCenter.x 
            		- this.transform.matrix.m01 * this.sweep.localCenter.y;
            this.transform.position[1] = this.sweep.c.y - this.transform.matrix.m10 * this.sweep.localCenter.x 
            		- this.transform.matrix.m11 * this.sweep.localCenter.y;
    }
    
    /**
     * After the sweep steps by sl, the current centre and angle are reset to its start values, so
     * the body rests at the new start pose.
     */
    public final void advance (final float sl) {
            this.sweep.step(sl);
            this.sweep.c.x = this.sweep.c0.x;
            this.sweep.c.y = this.sweep.c0.y;
            this.sweep.angle = this.sweep.angle0;
            syncTransform();
    }
    
    
    /**
     * Get the world velocity of a local point.
     * @param localPoint a point on the body measured relative the the body's origin.
     * @return the world velocity of a point.
     */
    public final Vec2 getWorldVelocity(final Vec2 localPoint) {
            // result = linearVelocity + angularVelocity ×
            // (point − c).
            Vec2 r = getWorldPoint(localPoint);
            Vec2 wsub = new Vec2();
            r.subtract(this.sweep.c, wsub);
            crossScalar(this.angularVelocity, wsub);
            this.linearVelocity.add(wsub, wsub);
            return wsub;
    }
    
    
    // Replaces a with the cross product of the scalar b and a.
    private static void crossScalar(float b, Vec2 a) {
    	// Temporaries are needed because a.x is overwritten before a.y is computed. With b = 2 and
    	// a = (1,0), a becomes (0,2).
    	float k_x = -b * a.y;
    	float k_y = b * a.x;
        a.x = k_x;
        a.y = k_y;
    }
    

    
    /**
     * Clears velocity and force accumulators because wakeUp() does not, so nothing stale applies
     * after waking.
     */
    public final void putToSleep() {
            this.flags |= FLAG_SLEEP;
            this.sleepTime = 0.0f;
            
            
            this.linearVelocity.x = 0.0f;
            this.linearVelocity.y = 0.0f;
            this.angularVelocity = 0.0f;
            
            
            this.force.x = 0.0f;
            this.force.y = 0.0f;
            this.torque = 0.0f;
            
    }
}
