/*
 * Fixed-capacity world of particle bodies and bones whose manifolds supply contacts. step applies
 * forces and damping to velocities with speed caps, warm-starts or resets contact impulses, runs
 * ts.iterations impulse passes, and stores the impulses back on the joints. It then moves the
 * bodies, optionally runs separation passes, reports contact points to the target, and can put the
 * world to sleep. advance skips forces, warm starting, impulse storage and sleep. Both build a
 * fresh ContactSolver from the current bones on every call.
 */
package unnamed;

public final class PhysicsWorld {
    public Motion[] particles;
    public Widget2[] bones;
    public int particleCount;
    public int boneCount;
    private int particleCapacity;
    public int boneCapacity;
    /**
     * Static: the number of separation passes the last step with position correction ran before
     * finishing or hitting the limit.
     */
    public static int iterationCount = 0;
    private Graphics2 world;

    public final void clear() {
        this.particleCount = 0;
        this.boneCount = 0;
    }

    /**
     * Throws RuntimeException once particleCapacity is reached; the array never grows.
     */
    final void addParticle(Motion b) {
        if (this.particleCount >= this.particleCapacity) {
            throw new RuntimeException();
        }
        Motion[] bodyArr = this.particles;
        int i = this.particleCount;
        this.particleCount = i + 1;
        bodyArr[i] = b;
    }

    /**
     * Throws once boneCapacity is reached.
     */
    final void addBone(Widget2 w) {
        if (this.boneCount >= this.boneCapacity) {
            throw new RuntimeException();
        }
        Widget2[] boneArr = this.bones;
        int i = this.boneCount;
        this.boneCount = i + 1;
        boneArr[i] = w;
    }

    public PhysicsWorld(int maxBodies, int maxBones, int velocityIterations, Graphics2 target) {
        this.particleCapacity = maxBodies;
        this.boneCapacity = maxBones;
        this.particleCount = 0;
        this.boneCount = 0;
        this.world = target;
        this.particles = new Motion[maxBodies];
        this.bones = new Widget2[maxBones];
        iterationCount = 0;
    }

    /**
     * Only non-static bodies integrate, and their forces and torque are zeroed after use, so a
     * force lasts exactly one step.
     */
    public final void step(MarkedVector ts, float[] gravity, boolean positionCorrection, boolean allowSleep) {
        boolean allowSleeping;
        float underActive = Float.MAX_VALUE;
        for (int i = 0; i < this.particleCount; i++) {
            Motion b = this.particles[i];
            if (!b.isStatic()) {
                Vec2 accel = b.linearVelocity;
                // v += dt·(g + invMass·F). For example, dt 0.02, gravity y 10 and no force raise
                // vy by 0.2.
                accel.x += ts.dt * (gravity[0] + (b.invMass * b.force.x));
                accel = b.linearVelocity;
                accel.y += ts.dt * (gravity[1] + (b.invMass * b.force.y));
                b.angularVelocity += ts.dt * b.invInertia * b.torque;
                b.force.x = 0.0f;
                b.force.y = 0.0f;
                b.torque = 0.0f;
                // Damping factor 1 - dt·damping is clamped to [0,1]: dt 0.02 and damping 0.5 give
                // 0.99, while dt·damping above 1 gives 0 and stops the body.
                b.linearVelocity.scale(MathUtil.clamp(1.0f - (ts.dt * b.linearDamping), 0.0f, 1.0f));
                b.angularVelocity *= MathUtil.clamp(1.0f - (ts.dt * b.angularDamping), 0.0f, 1.0f);
                // 4,000,000 is 2000 squared, so any speed above 2000 is rescaled to exactly 2000.
                if (Vec2.dot(b.linearVelocity, b.linearVelocity) > 4000000.0f) {
                    b.linearVelocity.normalize();
                    b.linearVelocity.scale(2000.0f);
                }
                // 62,500 is 250 squared, so the spin rate is capped at ±250, keeping its sign.
                if (b.angularVelocity * b.angularVelocity > 62500.0f) {
                    if (b.angularVelocity < 0.0f) {
                        b.angularVelocity = -250.0f;
                    } else {
                        b.angularVelocity = 250.0f;
                    }
                }
            }
        }
        ContactSolver contactSolver = new ContactSolver(ts, this.bones, this.boneCount);
        boolean booleanValue = ts.warmStarting;
        ContactSolver solver = contactSolver;
        float dtRatio = ts.dtRatio;
        boolean warmStarting = booleanValue;
        for (int i = 0; i < solver.count; i++) {
            Contact contact = solver.contacts[i];
            Motion motionA = contact.bodyA;
            Motion motionB = contact.bodyB;
            float invMassA = motionA.invMass;
            float invIA = motionA.invInertia;
            float invMassB = motionB.invMass;
            float invIB = motionB.invInertia;
            float nx = contact.normalX;
            float ny = contact.normalY;
            // Tangent is the normal rotated a quarter turn: (ny, -nx).
            float tx = 1.0f * ny;
            float ty = -1.0f * nx;
            // With warm starting, each point's stored impulses are scaled by dtRatio and applied
            // at once: subtracted from body A and added to body B, linearly and through r ×
            // impulse for spin.
            if (warmStarting) {
                int j = 0;
                while (true) {
                    if (j >= contact.pointCount) {
                        break;
                    }
                    ContactPoint cp = contact.points[j];
                    ContactPoint cp2 = cp;
                    cp.normalImpulse *= dtRatio;
                    cp2.tangentImpulse *= dtRatio;
                    float impulseX = (cp2.normalImpulse * nx) + (cp2.tangentImpulse * ny);
                    float impulseY = (cp2.normalImpulse * tx) + (cp2.tangentImpulse * ty);
                    motionA.angularVelocity -= invIA * ((cp2.rAx * impulseY) - (cp2.rAy * impulseX));
                    motionA.linearVelocity.x -= impulseX * invMassA;
                    motionA.linearVelocity.y -= impulseY * invMassA;
                    motionB.angularVelocity += invIB * ((cp2.rBx * impulseY) - (cp2.rBy * impulseX));
                    motionB.linearVelocity.x += impulseX * invMassB;
                    motionB.linearVelocity.y += impulseY * invMassB;
                    j++;
                }
            } else {
                // Without warm starting, impulses start from zero.
                for (int j = 0; j < contact.pointCount; j++) {
                    ContactPoint cp = contact.points[j];
                    cp.normalImpulse = 0.0f;
                    cp.tangentImpulse = 0.0f;
                }
            }
        }
        for (int i = 0; i < ts.iterations; i++) {
            contactSolver.applyImpulses();
        }
        solver = contactSolver;
        // Copies the solved impulses back to the persistent joint points so the next step can
        // warm-start from them.
        for (int i = 0; i < solver.count; i++) {
            Contact contact = solver.contacts[i];
            Joint joint = contact.joint;
            for (int j = 0; j < contact.pointCount; j++) {
                joint.points[j].normalImpulse = contact.points[j].normalImpulse;
                joint.points[j].tangentImpulse = contact.points[j].tangentImpulse;
            }
        }
        for (int i = 0; i < this.particleCount; i++) {
            Motion b = this.particles[i];
            if (!b.isStatic()) {
                // The previous centre and angle are saved in c0 and angle0 before the position
                // advances.
                b.sweep.c0.x = b.sweep.c.x;
                b.sweep.c0.y = b.sweep.c.y;
                b.sweep.angle0 = b.sweep.angle;
                Vec2 motionState = b.sweep.c;
                motionState.x += ts.dt * b.linearVelocity.x;
                motionState = b.sweep.c;
                motionState.y += ts.dt * b.linearVelocity.y;
                b.sweep.angle += ts.dt * b.angularVelocity;
                b.syncTransform();
            }
        }
        if (positionCorrection) {
            iterationCount = 0;
            // Separation runs at most ts.iterations passes and stops early once the solver reports it
            // is done.
            while (iterationCount < ts.iterations) {
                allowSleeping = contactSolver.solveSeparation(0.2f);
                if (allowSleeping) {
                    break;
                }
                iterationCount++;
            }
        }
        applyBones(contactSolver.contacts);
        // Only bodies with nonzero invMass are checked. underActive ends as the smallest sleepTime
        // among them, or 0 if any still moves or disallows sleep.
        if (allowSleep) {
            for (int i = 0; i < this.particleCount; i++) {
                Motion b = this.particles[i];
                if (b.invMass != 0.0f) {
                    if ((b.flags & Motion.FLAG_ALLOW_SLEEP) == 0) {
                        b.sleepTime = 0.0f;
                        underActive = 0.0f;
                    }
                    // Any body without FLAG_ALLOW_SLEEP, or still turning or moving above the thresholds,
                    // resets the island timer to zero.
                    if ((b.flags & Motion.FLAG_ALLOW_SLEEP) == 0 || (b.angularVelocity * b.angularVelocity) > 0.00012345679f || Vec2.dot(b.linearVelocity, b.linearVelocity) > 1.0E-4f) {
                        b.sleepTime = 0.0f;
                        underActive = 0.0f;
                    } else {
                        b.sleepTime += ts.dt;
                        underActive = Math.min(underActive, b.sleepTime);
                    }
                }
            }
            // With dt 0.02, every dynamic body must stay quiet for 25 consecutive steps. If there
            // are no dynamic bodies, underActive stays at MAX_VALUE and the world sleeps at once.
            // All particles are flagged, static ones included.
            if (underActive >= 0.5f) {
                for (int i = 0; i < this.particleCount; i++) {
                    Motion b = this.particles[i];
                    Motion body = b;
                    b.flags |= Motion.FLAG_SLEEP;
                    body.linearVelocity.x = 0.0f;
                    body.linearVelocity.y = 0.0f;
                    body.angularVelocity = 0.0f;
                }
            }
        }
    }

    /**
     * Moves bodies by their current velocities after impulse passes, then runs separation with
     * 0.75 instead of 0.2. It neither writes impulses back nor updates sleep.
     */
    public final void advance(MarkedVector ts) {
        boolean allowSleeping = true;
        ContactSolver contactSolver = new ContactSolver(ts, this.bones, this.boneCount);
        for (int i = 0; i < ts.iterations; i++) {
            contactSolver.applyImpulses();
        }
        for (int i2 = 0; i2 < this.particleCount; i2++) {
            Motion b = this.particles[i2];
            if (!b.isStatic()) {
                b.sweep.c0.x = b.sweep.c.x;
                b.sweep.c0.y = b.sweep.c.y;
                b.sweep.angle0 = b.sweep.angle;
                b.sweep.c.x += ts.dt * b.linearVelocity.x;
                b.sweep.c.y += ts.dt * b.linearVelocity.y;
                b.sweep.angle += ts.dt * b.angularVelocity;
                b.syncTransform();
            }
        }
        for (int i2 = 0; i2 < ts.iterations; i2++) {
            allowSleeping = contactSolver.solveSeparation(0.75f);
            if (allowSleeping) {
                break;
            }
        }
        applyBones(contactSolver.contacts);
    }

    /**
     * Does nothing without a target. Otherwise, for each bone manifold point, it transforms the
     * point by the first body's transform and increments the target's resultCount once.
     */
    private void applyBones(Contact[] contacts) {
        if (this.world != null) {
            for (int i = 0; i < this.boneCount; i++) {
                Widget2 widget2 = this.bones[i];
                BoxPair snapshot = new BoxPair();
                snapshot.first = widget2.first;
                Motion motion = snapshot.first.motion;
                int n = widget2.manifoldCount;
                FixedArray arr = widget2.getManifolds();
                for (int j = 0; j < n; j++) {
                    Joint b = (Joint) arr.values()[j];
                    snapshot.offset.x = b.normalX;
                    snapshot.offset.y = b.normalY;
                    for (int k = 0; k < b.pointCount; k++) {
                        Transform t = b.points[k];
                        Transform2D.transform(motion.transform, t.from);
                        new Collision(t.bounds);
                        Graphics2 graphics2 = this.world;
                        graphics2.resultCount++;
                    }
                }
            }
        }
    }
}
