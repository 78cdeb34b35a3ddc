package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Boxes in the world (MathUtil), stepped at 60 Hz with 10 solver passes and gravity -10. */
public class PhysicsWorldTest {
    private static MathUtil world(float gravity) {
        Segment bounds = new Segment();
        bounds.start.x = -100.0f;
        bounds.start.y = -100.0f;
        bounds.end.x = 100.0f;
        bounds.end.y = 100.0f;
        // The world spans -100 to 100 on both axes, with gravity along y only.
        return new MathUtil(bounds, new float[] { 0.0f, gravity }, true);
    }

    /** A box of half-size h at (x, y); density 0 makes it static. */
    private static Motion box(MathUtil world, float x, float y, float angle, float hx, float hy, float density, int category) {
        BodyDef def = new BodyDef();
        def.position[0] = x;
        def.position[1] = y;
        def.angle = angle;
        // Sleep must be allowed, or stepUntilAsleep can only run out.
        def.allowSleep = true;
        Motion body = world.createBody(def);
        BoxShape shape = new BoxShape();
        shape.addBox(hx, hy);
        shape.density = density;
        shape.filter.categoryBits = category;
        body.addFixture(shape);
        // Mass is worked out after the fixture is added, so its density counts.
        body.resetMassData();
        return body;
    }

    /** Steps until the body sleeps; returns the step (1-based) or -1 after max steps. */
    private static int stepUntilAsleep(MathUtil world, Motion body, int max) {
        for (int i = 1; i <= max; i++) {
            world.step(1.0f / 60.0f, 10);
            if (body.isAsleep()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void droppedBoxComesToRestOnTheGroundAndSleeps() {
        MathUtil world = world(-10.0f);
        // A static ground 20 wide and 2 high at the origin: its top is at y 1.
        box(world, 0.0f, 0.0f, 0.0f, 10.0f, 1.0f, 0.0f, 1);
        Motion box = box(world, 0.0f, 5.0f, 0.0f, 0.5f, 0.5f, 1.0f, 1);
        int slept = stepUntilAsleep(world, box, 600);
        System.out.println("dropped box: asleep at step " + slept + ", rest position (" + box.transform.position[0]
                + ", " + box.transform.position[1] + "), angle " + box.sweep.angle);
        assertTrue("never slept", slept > 0);
        // Ground top at y = 1, box half-height 0.5: it rests within the solver's slop.
        assertEquals(1.5f, box.transform.position[1], 0.01f);
        assertEquals(0.0f, box.transform.position[0], 0.001f);
        assertEquals(0.0f, box.linearVelocity.lengthSquared(), 0.0f);
        // The only contact is between the box and the ground.
        assertEquals(1, world.contactCount);
    }

    @Test
    public void boxHittingAnotherAddsToItsPendingImpulse() {
        MathUtil world = world(0.0f);
        // The listener counts new contacts; newCount is checked below.
        world.listener = new Graphics2();
        Motion a = box(world, 0.0f, 0.0f, 0.0f, 0.5f, 0.5f, 1.0f, 1);
        Motion b = box(world, 3.0f, 0.0f, 0.0f, 0.5f, 0.5f, 1.0f, 1);
        // Static and far below, with no gravity: nothing reaches it, so its impulse stays exactly
        // 0.
        Motion ground = box(world, 0.0f, -5.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1);
        // The faces are 2 apart, so at 10 per second they meet after 0.2 s, about 12 of the 60
        // steps.
        a.linearVelocity.x = 10.0f;
        for (int i = 0; i < 60; i++) {
            world.step(1.0f / 60.0f, 10);
        }
        assertTrue(world.listener.newCount > 0);
        assertTrue("a: " + a.pendingImpulse, a.pendingImpulse < 0.0f);
        assertTrue("b: " + b.pendingImpulse, b.pendingImpulse < 0.0f);
        assertEquals(0.0f, ground.pendingImpulse, 0.0f);
        // Without restitution the hit shares the momentum: both move on at half the speed.
        assertEquals(5.0f, a.linearVelocity.x, 0.01f);
        assertEquals(5.0f, b.linearVelocity.x, 0.01f);
    }

    @Test
    public void shapesThatTheFilterKeepsApartPassThroughEachOther() {
        MathUtil world = world(-10.0f);
        Motion ground = box(world, 0.0f, 0.0f, 0.0f, 10.0f, 1.0f, 0.0f, 2);
        // The box is category 4. Clearing bit 4 from the ground's mask alone keeps the two apart.
        ground.fixtures.getBounds().maskBits = 0xFFFF & ~4;
        Motion box = box(world, 0.0f, 5.0f, 0.0f, 0.5f, 0.5f, 1.0f, 4);
        for (int i = 0; i < 120; i++) {
            world.step(1.0f / 60.0f, 10);
        }
        // Falling freely for 2 s covers 0.5 * 10 * 4 = 20, so the box ends near -15, well below
        // -5.
        assertTrue("box at " + box.sweep.c.y, box.sweep.c.y < -5.0f);
        // Still falling, so it cannot sleep.
        assertFalse(box.isAsleep());
    }

    @Test
    public void rotatedBoxLandsOnAFaceAndSettles() {
        MathUtil world = world(-10.0f);
        box(world, 0.0f, 0.0f, 0.0f, 10.0f, 1.0f, 0.0f, 1);
        // A box 2 wide and 1 high, tilted 0.6 rad, so it lands on a corner first.
        Motion box = box(world, 0.0f, 4.0f, 0.6f, 1.0f, 0.5f, 1.0f, 1);
        int slept = stepUntilAsleep(world, box, 900);
        System.out.println("rotated box: asleep at step " + slept + ", rest position (" + box.transform.position[0]
                + ", " + box.transform.position[1] + "), angle " + box.sweep.angle);
        assertTrue("never slept", slept > 0);
        // Flat on its long side: angle a multiple of pi, centre 0.5 above the ground's top.
        float turns = box.sweep.angle / (float) Math.PI;
        assertEquals(Math.round(turns), turns, 0.01f);
        assertEquals(1.5f, box.transform.position[1], 0.01f);
    }
}
