package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Start, main menu, quit, error screen and pause, run as a user runs them. */
public class StartJobsTest {
    @After
    public void off() throws Exception {
        // Stops the running game so that the next test starts its own.
        Jobs.stop();
    }

    @Test
    public void firstRunAsksLanguageOnceThenSoundPopupSetsSound() throws Exception {
        // This run asks for the language; Jobs.again below does not.
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        int[] chosen = Jobs.at(0xFFF945); // the yellow corners around the chosen flag
        Phone.press(Phone.RIGHT);
        Phone.waitFor("second flag chosen", 3000, () -> {
            int[] now = Jobs.at(0xFFF945);
            // More than 20 px right of the first corners: the highlight moved to the next flag.
            return now != null && now[0] > chosen[0] + 20;
        });
        Phone.press(Phone.FIRE);
        Jobs.waitFor("PROGRESS"); // loading done: "press a key"
        // One RIGHT from the first flag gives index 1.
        assertEquals(1, Config.languageIndex);
        Phone.press('5');
        // The sound popup, answered so that sound and music end up on.
        Jobs.answer(false, true);
        Jobs.waitFor("MAIN_MENU");
        assertTrue(Config.soundEnabled && Config.musicEnabled);

        Jobs.again(); // not asked again: straight on to "press a key"
        Jobs.waitFor("PROGRESS");
        assertNotNull(Jobs.get(Jobs.engine(), "splashImage")); // "press a key" is read over the splash
        assertEquals(1, Config.languageIndex);
        Phone.press('5');
        // Answered the other way this time; both are then off.
        Jobs.answer(false, false);
        Jobs.waitFor("MAIN_MENU");
        assertFalse(Config.soundEnabled || Config.musicEnabled);
    }

    @Test
    public void mainMenuFollowsKeysAndTaps() throws Exception {
        Jobs.toMenu(false, false); // the large device has a touch screen
        assertEquals(0, Jobs.highlighted());
        Jobs.step(Phone.DOWN, 2);
        Phone.waitFor("third row lit", 3000, () -> Jobs.highlighted() == 2);
        Phone.press(Phone.UP);
        Phone.waitFor("second row lit", 3000, () -> Jobs.highlighted() == 1);
        Jobs.tapRow(3); // Options
        Jobs.waitFor("OPTIONS");
        Phone.tap(4, 316); // the back button, bottom left
        Jobs.waitFor("MAIN_MENU");

        Jobs.toMenu(true, false); // a phone without a touch screen
        Jobs.step(Phone.DOWN, 3);
        Phone.waitFor("Options lit", 3000, () -> Jobs.highlighted() == 3);
        Phone.press(Phone.FIRE);
        Jobs.waitFor("OPTIONS");
        Phone.press(Phone.SOFT_RIGHT); // Back
        Jobs.waitFor("MAIN_MENU");
        Phone.press(Phone.SOFT_RIGHT); // Exit
        Phone.waitFor("quit popup", 3000, () -> Jobs.popup());
        Phone.down(Phone.SOFT_LEFT); // OK
        Phone.waitFor("quit", 3000, () -> Phone.quit);
    }

    @Test
    public void backAsksToQuitCancelReturnsOkQuitsAndSaves() throws Exception {
        Jobs.toMenu(false, true);
        Phone.tap(4, 316); // back
        Jobs.tapOn(Jobs.CANCEL);
        // The popup's flag and its OK button both have to be gone.
        Phone.waitFor("popup gone", 3000, () -> !Jobs.popup() && Jobs.at(Jobs.OK) == null);
        assertTrue(Jobs.in("MAIN_MENU"));
        Jobs.tapRow(7); // the main-menu item at the end
        Jobs.tapOn(Jobs.OK);
        Phone.waitFor("quit", 3000, () -> Phone.quit);

        Jobs.again(); // the sound answered on before quitting was saved
        Jobs.waitFor("PROGRESS");
        assertTrue(Config.soundEnabled && Config.musicEnabled);
    }

    @Test
    public void errorWhilePaintingShowsTheMessageAndZeroExits() throws Exception {
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        Phone.press(Phone.FIRE);
        Jobs.waitFor("PROGRESS");
        // Centre pixel before the fault, to tell afterwards that the error panel is drawn over it.
        int before = Phone.screen().getRGB(120, 160) & 0xffffff;
        Jobs.set(Jobs.engine(), "loadingLabel", null); // a fault: "press a key" can't be painted
        // The fault is only met when painting, so a repaint is asked for.
        phone.Midlet.canvas.repaint();
        Jobs.waitFor("ERROR");
        assertTrue(Jobs.text(Jobs.get(Jobs.get(Jobs.engine(), "errorPanel"), "items")).contains("NullPointerException"));
        assertTrue((Phone.screen().getRGB(120, 160) & 0xffffff) != before); // the message panel
        Phone.press('5');
        // '5' must not quit here; 300 ms gives a wrong quit time to show.
        Thread.sleep(300);
        assertFalse(Phone.quit);
        // '0' leaves the error screen and quits.
        Phone.down('0');
        Phone.waitFor("quit", 3000, () -> Phone.quit);
    }

    @Test
    public void pauseAndResumeKeepTheState() throws Exception {
        Jobs.toMenu(false, false);
        Jobs.step(Phone.DOWN, 2);
        Phone.waitFor("third row lit", 3000, () -> Jobs.highlighted() == 2);
        Phone.hide(); // a call comes in
        // Pausing takes effect at once, before hide returns.
        assertTrue(phone.Midlet.paused);
        Phone.press(Phone.DOWN); // not seen while paused
        // Plain sleeps: there is no state change to wait for, since the key must have no effect.
        Thread.sleep(600);
        Phone.show();
        Thread.sleep(600);
        assertFalse(phone.Midlet.paused);
        assertTrue(Jobs.in("MAIN_MENU"));
        // The highlight is still on row 2, so the DOWN pressed while paused was dropped.
        assertEquals(2, Jobs.highlighted());
        Phone.press(Phone.DOWN); // running again
        Phone.waitFor("fourth row lit", 3000, () -> Jobs.highlighted() == 3);
    }
}
