package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The rules the level play rests on, through CatapultGameScreen's own methods (no emulator). */
public class LevelRulesTest {
    /** Catapult at (30, 260); on the ground of a 240x296 level: targets (type 3) at the given x, a block (type 0) at 120. */
    private static CatapultGameScreen level(int shots, int... targets) {
        // A 240x296 level, catapult at (30, 260), with the same 1500 and 2500 that the stars test
        // passes to starsFor, and one bT entry per shot, numbered from 0.
        StringBuilder t = new StringBuilder("w=240\nh=296\ncX=30\ncY=260\nsS2=1500\nsS3=2500\nbC=" + shots + "\n");
        for (int i = 0; i < shots; i++) {
            t.append("bT").append(i).append("=11\n");
        }
        // The block is always object 0, so target i becomes object i + 1; that is why the tests
        // address targets as bodies[1] and up.
        t.append("oC=").append(targets.length + 1).append("\noX0=120\noY0=288\noT0=0\noM0=0\noA0=0\n");
        for (int i = 0; i < targets.length; i++) {
            t.append("oX").append(i + 1).append('=').append(targets[i]).append("\noY").append(i + 1).append("=289\noT").append(i + 1)
                    .append("=3\noM").append(i + 1).append("=0\noA").append(i + 1).append("=0\n");
        }
        MapLayout m = new MapLayout();
        m.load(t.toString());
        CatapultGameScreen s = new CatapultGameScreen();
        s.build(m);
        return s;
    }

    /** Shoots at angle/power and steps until the level ends or the world is at rest; true when it ended. */
    private static boolean shot(CatapultGameScreen s, int angle, int power) {
        s.angle = angle;
        s.power = power;
        // aim() runs before shoot() so the angle and power set just above are the ones fired.
        s.aim();
        assertTrue("shot fired", s.shoot());
        // A shot in flight blocks the next one until atRest() holds.
        assertFalse("a second shot waits for the world to rest", s.shoot());
        // Caps the flight at 600 steps so a world that never settles fails the test instead of
        // hanging it.
        for (int i = 0; i < 600; i++) {
            boolean over = s.stepLevel();
            // The end of the level is checked first: the last target can break while things are
            // still moving.
            if (over || s.atRest()) {
                return over;
            }
        }
        throw new AssertionError("never came to rest");
    }

    @After
    public void noMedals() throws Exception {
        // RatingScreen keeps its medal flags in a static array, so they outlive each test;
        // clearing them keeps a medal won in one test from changing the next.
        java.lang.reflect.Field bits = RatingScreen.class.getDeclaredField("flagBits");
        bits.setAccessible(true);
        Arrays.fill((int[]) bits.get(null), 0);
    }

    @Test
    public void anObjectBreaksOnlyWhenItsImpactsPassItsLimit() {
        CatapultGameScreen s = level(3, 180);
        // the block (limit 1.2) just under and the target (limit 0.3) just over its limit
        s.bodies[0].pendingImpulse = -1.15f;
        s.bodies[1].pendingImpulse = -0.35f;
        assertTrue("the last target broke: won", s.stepLevel());
        assertFalse(s.broken[0]);
        assertTrue(s.broken[1]);
        // 500 for the target; breaking the block below adds 100, for 600.
        assertEquals(500, s.score);
        // a broken object leaves the world: frozen, without a broad-phase proxy
        assertTrue((s.bodies[1].flags & Motion.FLAG_FROZEN) != 0);
        // A proxy id of -1 means the body has no broad-phase entry.
        assertEquals(-1, s.bodies[1].fixtures.proxyId);
        s.bodies[0].pendingImpulse = -1.25f;
        s.stepLevel();
        assertTrue(s.broken[0]);
        assertEquals(600, s.score);
    }

    @Test
    public void aLevelIsWonWhenEveryTargetIsBrokenAndPaysForTheShotsLeft() {
        CatapultGameScreen s = level(3, 180, 220);
        // a flat shot breaks one target on its way; the other still stands
        assertFalse(shot(s, 0, 15));
        assertEquals(1, s.targetsLeft);
        assertTrue(s.broken[1] != s.broken[2]);
        // Breaks whichever target the shot left standing.
        s.bodies[s.broken[1] ? 2 : 1].pendingImpulse = -1.0f;
        assertTrue(s.stepLevel());
        // One of three shots used leaves two, each worth SHOT_BONUS once endLevel() runs; two
        // targets at 500 each give at least 1000 before the bonus.
        int score = s.score + 2 * CatapultGameScreen.SHOT_BONUS;
        assertTrue(score >= 1000 + 2 * CatapultGameScreen.SHOT_BONUS);
        s.endLevel();
        assertEquals(score, s.score);
        assertEquals(3, s.resultStars);
        assertEquals(3, s.stars[0][0]);
        assertEquals(score, s.scores[0][0]);
        // A win opens the next level of the same world.
        assertTrue(s.isOpen(0, 1));
        // a later, poorer win keeps the best score and stars
        s.build(s.layout);
        // A best score above anything this level can reach, so the assertions show a poorer win
        // never overwrites it.
        s.scores[0][0] = 99999;
        s.bodies[1].pendingImpulse = -1.0f;
        s.bodies[2].pendingImpulse = -1.0f;
        s.stepLevel();
        s.endLevel();
        assertEquals(99999, s.scores[0][0]);
        assertEquals(3, s.stars[0][0]);
    }

    @Test
    public void aLevelIsLostWhenTheShotsAreSpentAndTheWorldIsAtRest() {
        CatapultGameScreen s = level(2, 180);
        // straight up: the shots come down by the catapult
        assertFalse(shot(s, 85, 10));
        assertTrue("the last shot ends the level once it rests", shot(s, 85, 10));
        // No shots are left after the last one.
        assertFalse(s.shoot());
        assertEquals(1, s.targetsLeft);
        s.endLevel();
        assertEquals(0, s.resultStars);
        assertEquals(0, s.stars[0][0]);
        assertEquals(0, s.scores[0][0]);
        // A loss opens nothing.
        assertFalse(s.isOpen(0, 1));
    }

    @Test
    public void starsFollowTheLevelsThresholds() {
        // A loss gets 0 stars whatever the score. A win gets 1 star below 1500, 2 stars from 1500
        // to 2499, and 3 stars from 2500.
        assertEquals(0, CatapultGameScreen.starsFor(false, 5000, 1500, 2500));
        assertEquals(1, CatapultGameScreen.starsFor(true, 1499, 1500, 2500));
        assertEquals(2, CatapultGameScreen.starsFor(true, 1500, 1500, 2500));
        assertEquals(2, CatapultGameScreen.starsFor(true, 2499, 1500, 2500));
        assertEquals(3, CatapultGameScreen.starsFor(true, 2500, 1500, 2500));
    }

    @Test
    public void threeStarsOnEveryLevelOfAWorldAwardItsMedalOnce() {
        CatapultGameScreen s = level(3, 180);
        // Levels 1 to 7 of world 0 get three stars; level 0 is the one won here.
        for (int l = 1; l < 8; l++) {
            s.stars[0][l] = 3;
        }
        // Level 7 at 2 stars keeps the world one star short, so no medal yet.
        s.stars[0][7] = 2;
        s.bodies[1].pendingImpulse = -1.0f;
        s.stepLevel();
        s.endLevel();
        assertFalse(s.medalAwarded);
        assertFalse(RatingScreen.hasMedal(0));
        // Every level now has three stars; the next win completes the world.
        s.stars[0][7] = 3;
        s.build(s.layout);
        s.bodies[1].pendingImpulse = -1.0f;
        s.stepLevel();
        s.endLevel();
        assertTrue(s.medalAwarded);
        assertTrue(RatingScreen.hasMedal(0));
        s.build(s.layout);
        s.bodies[1].pendingImpulse = -1.0f;
        s.stepLevel();
        s.endLevel();
        // The medal is already held, so a third win reports nothing new.
        assertFalse("awarded once", s.medalAwarded);
    }

    @Test
    public void progressSurvivesASaveAndAShortRecordLeavesTheDefaults() throws Exception {
        CatapultGameScreen s = new CatapultGameScreen();
        s.stars[1][2] = 2;
        s.scores[1][2] = 3210;
        s.opened[1] = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        s.save(new DataOutputStream(bytes));
        byte[] record = bytes.toByteArray();

        CatapultGameScreen back = new CatapultGameScreen();
        back.load(new DataInputStream(new ByteArrayInputStream(record)));
        assertEquals(2, back.stars[1][2]);
        assertEquals(3210, back.scores[1][2]);
        assertTrue(back.opened[1]);

        CatapultGameScreen shortRead = new CatapultGameScreen();
        try {
            // Cutting one byte off makes load() run past the end and throw EOFException.
            shortRead.load(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(record, record.length - 1))));
            throw new AssertionError("a short record reads past its end");
        } catch (EOFException expected) {
        }
        // Nothing from the short record is applied: all defaults remain, with only world 0 open.
        assertEquals(0, shortRead.stars[1][2]);
        assertEquals(0, shortRead.scores[1][2]);
        assertArrayEquals(new boolean[] { true, false, false, false, false }, shortRead.opened);
    }
}
