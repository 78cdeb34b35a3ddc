package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Options, panels, links and saving, run as a user runs them. */
public class MenuJobsTest {
    @After
    public void off() throws Exception {
        // Destroys the MIDlet after each test so the next one starts from its own phone.
        Jobs.stop();
    }

    /** Taps the right arrow of options row i (steps the value forward). */
    private static void next(int row) throws Exception {
        // The arrows of options rows sit at x 170, with rows 18 px apart starting at y 140; row 2,
        // for example, is at y 176.
        Phone.tap(170, 140 + 18 * row);
        Thread.sleep(250); // one change per 250 ms
    }

    private static int[] pixels(BufferedImage s) {
        return s.getRGB(0, 0, s.getWidth(), s.getHeight(), null, 0, s.getWidth());
    }

    @Test
    public void optionsSpinnersChangeSettingsBackSavesRestartShowsThem() throws Exception {
        Jobs.toMenu(false, true); // sound and music on
        Jobs.tapRow(3);
        Jobs.waitFor("OPTIONS");
        next(0);
        assertFalse(Config.soundEnabled);
        next(1);
        assertFalse(Config.musicEnabled);
        next(2);
        assertFalse(Config.vibrateEnabled);
        // Turning vibration off does not buzz.
        assertTrue(Phone.buzzes.isEmpty());
        next(2);
        assertTrue(Config.vibrateEnabled);
        assertEquals(Arrays.asList(500), Phone.buzzes); // the buzz that tells vibration is on
        next(3);
        assertFalse(Config.medalsEnabled);
        next(4);
        assertFalse(Config.extrasEnabled);
        // Gives the screen time to repaint with the last change before it is captured.
        Thread.sleep(300);
        BufferedImage shown = Phone.screen();
        Phone.tap(4, 316); // Back
        Jobs.waitFor("MAIN_MENU");

        // Restarts with the record stores kept, so the settings come back from the saved record.
        Jobs.again();
        Jobs.waitFor("PROGRESS");
        assertFalse(Config.soundEnabled || Config.musicEnabled || Config.medalsEnabled || Config.extrasEnabled);
        assertTrue(Config.vibrateEnabled);
        Phone.press('5');
        Jobs.answer(false, false);
        Jobs.waitFor("MAIN_MENU");
        Jobs.tapRow(3);
        Jobs.waitFor("OPTIONS");
        Thread.sleep(300);
        // The options screen drawn after the restart matches the one captured before Back, pixel
        // for pixel, so every saved value was restored.
        assertArrayEquals(pixels(shown), pixels(Phone.screen()));
    }

    @Test
    public void volumeLevelsByKeys() throws Exception {
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        // Set while the language screen waits, before the key press that leaves it.
        Config.touchMode = false; // a keyboard phone
        Config.hasVolumeLevels = true; // config.ini volume_control=1
        Phone.press(Phone.FIRE);
        Jobs.waitFor("PROGRESS");
        Phone.press('5');
        Jobs.answer(true, true);
        Jobs.waitFor("MAIN_MENU");
        // The volume starts at 2 after this answer.
        assertEquals(2, Config.volume);
        Jobs.step(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Jobs.waitFor("OPTIONS");
        Jobs.step(Phone.RIGHT, 1);
        assertEquals(3, Config.volume);
        assertTrue(Config.soundEnabled);
        // Three steps left go from 3 to 0, and volume 0 turns sound off.
        Jobs.step(Phone.LEFT, 3);
        assertEquals(0, Config.volume);
        assertFalse(Config.soundEnabled);
        Phone.press(Phone.SOFT_RIGHT); // Back
        Jobs.waitFor("MAIN_MENU");
    }

    @Test
    public void medalsAndCreditsPanelsOpenAndGoBack() throws Exception {
        Jobs.toMenu(false, false);
        Jobs.tapRow(4);
        Jobs.waitFor("MEDALS");
        Phone.waitFor("the gold medal", 3000, () -> Jobs.at(0xe6be28) != null); // the text shows the gold medal (medals.bin frame 0) inline
        Object label = ((Object[]) Jobs.get(Jobs.get(Jobs.engine(), "medalsPanel"), "items"))[0];
        WrappedText text = (WrappedText) Jobs.get(label, "text");
        short[] chars = (short[]) Jobs.get(text, "chars");
        // line[0] and line[1] are inclusive character indices, and line[2] is the measured width.
        // The loop skips each "&" together with the character after it.
        for (short[] line : text.lines) { // a medal ("&" and its frame digit) is not measured as two glyphs
            StringBuilder plain = new StringBuilder();
            for (int i = line[0]; i <= line[1]; i++) {
                if (chars[i] == '&') i++; else plain.append((char) chars[i]);
            }
            assertEquals(text.getMetrics().measureWidth(text.getMetrics().toChars(plain.toString()), 0, plain.length() - 1), line[2]);
        }
        WrappedText narrow = new WrappedText(StringKeys.TEXT_MEDALS_INFO); // not the one on screen
        narrow.layout(1); // narrower than a glyph or a medal: one each a line, the medal with its digit
        assertEquals(1, narrow.lines[0][1]);
        Phone.tap(4, 316);
        Jobs.waitFor("MAIN_MENU");
        Jobs.tapRow(6);
        Jobs.waitFor("CREDITS");
        Jobs.tapRow(0, 3);
        Jobs.waitFor("STATS");
        Phone.tap(4, 316);
        Jobs.waitFor("CREDITS");
        Jobs.tapRow(2, 3);
        Jobs.waitFor("EXTRAS");
        Object items = Jobs.get(Jobs.get(Jobs.engine(), "extrasPanel"), "items");
        // The extras panel shows the engine's version string.
        assertTrue(Jobs.text(items).contains(Jobs.engine().getVersion()));
        Phone.tap(4, 316);
        Jobs.waitFor("CREDITS");
        Jobs.tapRow(1, 3);
        Jobs.waitFor("HELP"); // the send-to-friend screen
        Phone.tap(4, 316);
        Jobs.waitFor("CREDITS");
        Phone.tap(4, 316);
        Jobs.waitFor("MAIN_MENU");
    }

    @Test
    public void websiteAndSurveyLinksOpenTheConfiguredAddress() throws Exception {
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        int[][] stars = (int[][]) Jobs.get(Jobs.get(Jobs.engine(), "mapScreen"), "stars");
        Arrays.fill(stars[0], 3); // 24 stars: the Achievements item, and its prompt on the menu
        Phone.press(Phone.FIRE);
        Jobs.waitFor("PROGRESS");
        Phone.press('5');
        Jobs.answer(false, true); // the survey prompt: OK, the phone answers it can't open links
        String survey = (String) Jobs.get(Jobs.engine(), "surveyUrl");
        // So far the survey address is the only one requested.
        assertEquals(Arrays.asList(survey), Phone.urls);
        assertTrue(Jobs.in("MAIN_MENU"));

        Jobs.tapRow(6, 9); // More games: the WAP-Games address of sms.ini
        Phone.waitFor("website", 3000, () -> Phone.urls.size() == 2);
        assertEquals("http://localhost/games/", Phone.urls.get(1));
        Phone.urlAnswer = null; // the phone throws: no browser
        Jobs.tapRow(6, 9);
        Phone.waitFor("website", 3000, () -> Phone.urls.size() == 3);
        Thread.sleep(300);
        // A request that throws leaves the game on the menu and still running.
        assertTrue(Jobs.in("MAIN_MENU"));
        assertFalse(Phone.quit);

        Phone.urlAnswer = Boolean.TRUE; // opened: the game quits for the browser
        Jobs.tapRow(2, 9); // Achievements
        Jobs.tapOn(Jobs.OK);
        Phone.waitFor("quit", 3000, () -> Phone.quit);
        // The requests were, in order: survey, games, games, survey.
        assertEquals(survey, Phone.urls.get(3));
    }

    @Test
    public void noWebsiteTagLeavesTheWebsiteItemOut() throws Exception {
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        Jobs.set(Jobs.engine(), "websiteUrl", null); // neither sms.ini nor the application names one
        Phone.press(Phone.FIRE);
        Jobs.pastLoading(false, false);
        // The main menu has 7 items once the website item is dropped.
        assertEquals(7, ((Integer) Jobs.get(Jobs.get(Jobs.engine(), "mainMenu"), "itemCount")).intValue());
    }

    @Test
    public void shortRecordStartsWithDefaults() throws Exception {
        Jobs.first();
        Jobs.waitFor("LANGUAGE");
        Phone.press(Phone.RIGHT, Phone.FIRE); // the second language, saved
        Jobs.waitFor("PROGRESS");
        byte[] full = Jobs.record();
        RecordStore rs = RecordStore.openRecordStore("game", false);
        // Keeps only the first 3 bytes of record 1, so the next start reads a short record.
        rs.setRecord(1, full, 0, 3);
        rs.closeRecordStore();

        Jobs.again();
        Jobs.waitFor("LANGUAGE"); // asked again: defaults
        assertEquals(-1, Config.languageIndex);
        // The defaults are then saved as a full record again.
        assertEquals(full.length, Jobs.record().length); // written again in full
    }
}
