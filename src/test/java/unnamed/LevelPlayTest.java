package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/**
 * The level map and play through the real phone.Midlet in headless MicroEmulator, driven with the
 * keys of a keyboard phone. With the game's key mapping, the arrow keys Up / Down move between the
 * map's rows and aim the catapult, Left / Right step through the map's choices and set the power.
 */
public class LevelPlayTest {
    private static CatapultGameScreen map() throws Exception {
        return (CatapultGameScreen) Jobs.get(Jobs.engine(), "mapScreen");
    }

    /** Starts the game (fresh or restarted with its record stores) as a phone without a touch screen, to the main menu, no sound. */
    private static void boot(boolean fresh) throws Exception {
        if (fresh) {
            Jobs.toMenu(true, false);
        } else {
            Jobs.againToMenu(true, false);
        }
    }

    /** New game (or Continue) from the main menu opens the level map. */
    private static CatapultGameScreen openMap() throws Exception {
        Phone.press(Phone.FIRE);
        // Map state 0 is the map itself, ready for keys.
        Phone.waitFor("the level map", 5000, () -> Jobs.in("MAP") && map().state == 0);
        return map();
    }

    private static void waitForPlay(CatapultGameScreen m, int state) throws Exception {
        // State 1 is play and 2 the result. 20 s allows the shot's flight.
        Phone.waitFor("play state " + state, 20000, () -> m.state == state);
    }

    /** Pixels of the star frame's yellow on the screen. */
    private static int starPixels() {
        BufferedImage s = Phone.screen();
        int n = 0;
        for (int y = 0; y < s.getHeight(); y++) {
            for (int x = 0; x < s.getWidth(); x++) {
                // Counts only this exact colour. Any other shade of yellow is not counted.
                n += (s.getRGB(x, y) & 0xffffff) == 0xFAD228 ? 1 : 0;
            }
        }
        return n;
    }

    @After
    public void off() throws Exception {
        Jobs.stop();
    }

    @Test
    public void aLevelWonWithTheKeysKeepsItsScoreAndStarsAcrossARestart() throws Exception {
        boot(true);
        CatapultGameScreen m = openMap();
        Phone.press(Phone.DOWN, Phone.FIRE); // to the level grid, level 1
        waitForPlay(m, 1);
        // From the catapult's starting aim and power, one Up and two Lefts give 50 degrees and 12.
        // A change to either starting value breaks these asserts.
        Phone.press(Phone.UP, Phone.LEFT, Phone.LEFT); // aim 50 degrees, power 12
        assertEquals(50, m.angle);
        assertEquals(12, m.power);
        Phone.press(Phone.FIRE);
        waitForPlay(m, 2);
        assertEquals(3, m.resultStars);
        // 500 for the hit plus the bonus for the two shots not fired, out of three.
        assertEquals(500 + 2 * CatapultGameScreen.SHOT_BONUS, m.score);
        // Each shown star needs at least 10 x 10 of its yellow.
        Phone.waitFor("three stars shown", 2000, () -> starPixels() >= 3 * 10 * 10);
        Phone.press(Phone.SOFT_RIGHT); // OK
        waitForPlay(m, 0);
        Phone.press(Phone.SOFT_RIGHT); // Back
        Phone.waitFor("the main menu", 5000, () -> Jobs.in("MAIN_MENU"));

        boot(false);
        CatapultGameScreen again = openMap(); // Continue
        assertEquals(3, again.stars[0][0]);
        // 2500 equals the score above only while SHOT_BONUS is 1000.
        assertEquals(2500, again.scores[0][0]);
        assertTrue(again.isOpen(0, 1));
        assertEquals(2500, Jobs.engine().getProgress());
    }

    @Test
    public void spendingTheShotsWithoutHittingLosesTheLevel() throws Exception {
        boot(true);
        CatapultGameScreen m = openMap();
        Phone.press(Phone.DOWN, Phone.FIRE);
        waitForPlay(m, 1);
        // the catapult's first aim flies over the target; fire whenever the world is at rest
        for (int i = 0; i < 100 && m.state == 1; i++) {
            Phone.press(Phone.FIRE);
        }
        waitForPlay(m, 2);
        assertEquals(3, m.shotsFired);
        assertEquals(0, m.resultStars);
        assertEquals(0, m.stars[0][0]);
        assertFalse(m.isOpen(0, 1));
        Phone.waitFor("no star shown", 2000, () -> starPixels() == 0);
    }

    @Test
    public void aLockedWorldOpensForCreditsAndAsksForATopUpWithout() throws Exception {
        boot(true);
        CatapultGameScreen m = openMap();
        Phone.press(Phone.RIGHT, Phone.FIRE); // world 2, locked: buy it?
        Phone.press(Phone.SOFT_LEFT); // OK, with no credits
        // Shop state 0 is the missing-funds prompt.
        Phone.waitFor("the missing-funds prompt", 5000, () -> !Game.smsScreen.finished && Game.smsScreen.state == 0);
        assertEquals(0, Game.smsScreen.balance);
        assertFalse(m.opened[1]);
        Phone.press(Phone.SOFT_RIGHT); // Return
        Phone.waitFor("back on the map", 5000, () -> Game.smsScreen.finished);

        // Credits are set directly, without going through the SMS flow.
        Game.smsScreen.balance = 25; // a top-up
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        Phone.waitFor("world 2 open", 5000, () -> m.opened[1]);
        assertEquals(25 - CatapultGameScreen.WORLD_PRICE, Game.smsScreen.balance);
        assertTrue(m.isOpen(1, 0));
        // Buying opens world 2 only; world 3 stays locked.
        assertFalse(m.isOpen(2, 0));
    }
}
