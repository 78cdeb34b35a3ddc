package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Jobs.get;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import phone.Midlet;
import ratings.RatingsServer;

/**
 * The online ratings, run as a user runs them: taps on the touch screen of the large device
 * and text typed into the phone's text box, against the ratings server stand-in on the port that the
 * shipped config.ini names.
 */
public class RatingJobsTest {
    private static RatingsServer server;

    @Before
    public void fresh() throws Exception {
        // Cleared, so a test that starts no server does not stop the previous test's one in off().
        server = null;
    }

    @After
    public void off() throws Exception {
        Jobs.stop();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void registersAndKeepsTheEntryIdAcrossARestart() throws Exception {
        server = startServer();
        toRatings(true);
        register("alice", "secret", "23");
        int id = onlyEntry("alice").id;
        // The phone stores the id the server gave the new entry.
        assertEquals(id, entryId());
        assertEquals(23, onlyEntry("alice").age);

        Jobs.again(); // the user quits and opens the game again
        toRatings(false);
        assertEquals(id, entryId());
        // Once registered, the menu has no Profile row.
        assertEquals(-1, rowOf(ratingsMenu(), 1)); // no Profile item once registered
        assertEquals("alice", text(get(RatingScreen.class, "nameText")));
    }

    @Test
    public void registeredWithoutAStoredAvatarSheetGetsItAgain() throws Exception {
        server = startServer();
        toRatings(true);
        register("alice", "secret", "23");
        waitRatings(2);
        Jobs.again();
        // Dropped after the restart and before the ratings open, as if the sheet had never been
        // stored.
        RecordStore.deleteRecordStore("avatars"); // the sheet was never stored
        toRatings(false);
        Thread.sleep(300); // the menu paints, without an avatar
        assertTrue(Jobs.in("RATINGS"));
        tapRow(ratingsMenu(), 5); // Top players: the answer carries the sheet again
        Phone.waitFor("top players", 5000, () -> shown() == 3 && rows().startsWith("1. alice"));
        Thread.sleep(300);
        assertTrue(Jobs.in("RATINGS"));
    }

    @Test
    public void choosesAnAvatarFromTheDownloadedSheet() throws Exception {
        server = startServer();
        toRatings(true);
        register("alice", "secret", "23");
        waitRatings(2); // the avatar grid from the sheet the answer carried
        ListPanel form = (ListPanel) get(RatingScreen.class, "avatarForm");
        GridMenu grid = (GridMenu) item(form, 0);
        assertEquals(24, ((Sprite) get(grid, "sizer")).getFrameWidth(0)); // the sheet's 24 px cells
        tapCell(form, grid, 7); // selects
        tapCell(form, grid, 7); // chooses: frame 8
        waitRatings(0);
        Phone.waitFor("avatar stored", 5000, () -> onlyEntry("alice").avatar == 8);
        assertEquals(8, ((Integer) get(RatingScreen.class, "avatarFrame")).intValue()); // shown over the menu
    }

    @Test
    public void sendsTheScoreAndTheServerHoldsTheProgress() throws Exception {
        server = startServer();
        toRatings(true);
        register("alice", "secret", "23");
        waitRatings(2);
        back();
        waitRatings(0);
        progress(1234);
        // Medal 2 is sent as bit 2 of the medals, 1 << 2 = 4.
        RatingScreen.awardMedal(2, true);
        tapRow(ratingsMenu(), 3); // Submit score
        MenuItem sent = waitPopup(true, StringKeys.scoreSentMessage);
        assertEquals(1234, onlyEntry("alice").progress);
        assertEquals(4, onlyEntry("alice").medals);
        tapPopup(sent, true);
        Phone.waitFor("message closed", 3000, () -> ratingsMenu().popup == null);
        // Closing the message leaves the ratings menu, state 0.
        assertEquals(0, shown());
    }

    @Test
    public void rankingsAndTopPlayersListTwoPlayersInOrder() throws Exception {
        server = startServer();
        // Each registration starts a fresh phone, so the server ends up with two separate entries.
        registerWithProgress("bob", 50); // one phone
        registerWithProgress("alice", 120); // another phone
        tapRow(ratingsMenu(), 4); // Rankings
        waitRatings(5);
        tapRow((ScrollList) get(RatingScreen.class, "settingsMenu"), 9); // all time
        waitRatings(3);
        assertEquals("1. alice 120 | 2. bob 50", rows());
        back();
        waitRatings(5);
        back();
        waitRatings(0);
        tapRow(ratingsMenu(), 5); // Top players
        Phone.waitFor("top players", 5000, () -> shown() == 3 && rows().startsWith("1. alice"));
        assertEquals("1. alice 120 | 2. bob 50", rows());
        back();
        waitRatings(0);
    }

    @Test
    public void serverDownShowsTheConnectionErrorAndGoesBack() throws Exception {
        toRatings(true); // no server started
        fillProfile("alice", "secret", "23");
        MenuItem error = waitPopup(false, StringKeys.connectionErrorMessage);
        // Id 0 means no entry was registered.
        assertEquals(0, entryId());
        tapPopup(error, true); // OK
        waitRatings(0); // back on the ratings menu
        Thread.sleep(300); // the message was shown once: it does not come back
        assertNull(ratingsMenu().popup);
        assertEquals(0, rowOf(ratingsMenu(), 1)); // Profile still first: not registered
    }

    @Test
    public void emptyNameShowsTheInvalidProfileMessage() throws Exception {
        server = startServer();
        toRatings(true);
        fillProfile("", "secret", "23");
        ListPanel form = profileForm();
        MenuItem invalid = waitPopup(false, StringKeys.invalidProfileMessage);
        tapPopup(invalid, true);
        Phone.waitFor("message closed", 3000, () -> form.getMenu() == null);
        assertEquals(1, shown()); // still on the profile form
        // The server's own threads change entries, so it is read under the server's lock.
        synchronized (server) {
            assertTrue(server.entries.isEmpty());
        }
    }

    // ---- the jobs' steps

    private static RatingsServer startServer() throws Exception {
        Properties ini = new Properties();
        try (InputStream in = RatingJobsTest.class.getResourceAsStream("/res/config.ini")) {
            ini.load(in);
        }
        URL url = new URL(ini.getProperty("ratings_url"));
        assertEquals("localhost", url.getHost());
        return RatingsServer.start(url.getPort());
    }

    /** Starts the game (fresh phone or not), answers the sound question and opens the ratings. */
    private static void toRatings(boolean freshPhone) throws Exception {
        if (freshPhone) {
            Jobs.toMenu(false, false);
        } else {
            Jobs.pastLoading(false, false);
        }
        // The value the main menu sends for the ratings row, read from GameScreen.
        tapRow((ScrollList) get(Jobs.engine(), "mainMenu"), ((Number) get(GameScreen.class, "MENU_RATINGS")).intValue());
        Jobs.waitFor("RATINGS");
        waitRatings(0);
    }

    private static void fillProfile(String name, String password, String age) throws Exception {
        tapRow(ratingsMenu(), 1); // Profile
        waitRatings(1);
        type((TextFieldItem) get(RatingScreen.class, "nameField"), name);
        type((TextFieldItem) get(RatingScreen.class, "passwordField"), password);
        type((TextFieldItem) get(RatingScreen.class, "ageField"), age);
        // Item 4 of the form is the button that sends the profile.
        tapItem(profileForm(), item(profileForm(), 4)); // the Profile button
    }

    private static void register(String name, String password, String age) throws Exception {
        fillProfile(name, password, age);
        MenuItem done = waitPopup(false, StringKeys.registeredMessage);
        tapPopup(done, true);
    }

    private static void registerWithProgress(String name, int progress) throws Exception {
        toRatings(true);
        register(name, "secret", "30");
        waitRatings(2);
        back();
        waitRatings(0);
        progress(progress);
        tapRow(ratingsMenu(), 3); // Submit score
        tapPopup(waitPopup(true, StringKeys.scoreSentMessage), true);
        Phone.waitFor("message closed", 3000, () -> ratingsMenu().popup == null);
    }

    /** The player's progress as GameScreen.getProgress() sums it: the level scores. */
    private static void progress(int total) throws Exception {
        // All other scores are zeroed, so the sum the game sends equals total.
        int[][] scores = (int[][]) get(get(Jobs.engine(), "mapScreen"), "scores");
        for (int[] row : scores) {
            java.util.Arrays.fill(row, 0);
        }
        scores[0][0] = total;
    }

    /** Taps the field, types into the phone's text box and presses its OK command. */
    private static void type(TextFieldItem field, String text) throws Exception {
        tapItem(profileForm(), field);
        Phone.type(text);
        // Done only once the canvas is back and the field holds exactly the typed text.
        Phone.waitFor("typed " + text, 3000, () -> Phone.current() == Midlet.canvas && text.equals(field.value.toString()));
    }

    private static String rows() throws Exception {
        ListPanel list = (ListPanel) get(RatingScreen.class, "rankingsForm");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < ((Integer) get(list, "itemCount")).intValue(); i++) {
            Object row = item(list, i);
            shown.append(i == 0 ? "" : " | ").append(text(get(row, "topIcon")).trim()).append(' ')
                    .append(text(get(row, "middleIcon"))).append(' ').append(text(get(row, "bottomIcon")));
        }
        return shown.toString();
    }

    private static RatingsServer.Entry onlyEntry(String name) {
        synchronized (server) {
            for (RatingsServer.Entry e : server.entries.values()) {
                if (e.name.equals(name)) {
                    return e;
                }
            }
        }
        throw new AssertionError("no entry " + name);
    }

    // ---- the ratings screen's state

    private static RatingScreen ratings() throws Exception {
        return (RatingScreen) get(Jobs.engine(), "ratingScreen");
    }

    /** The ratings screen's own state (BaseScreen's; RatingScreen has a static of the same name). */
    private static int shown() throws Exception {
        return ((BaseScreen) ratings()).state;
    }

    private static ScrollList ratingsMenu() throws Exception {
        return (ScrollList) get(RatingScreen.class, "mainMenu");
    }

    private static ListPanel profileForm() throws Exception {
        return (ListPanel) get(RatingScreen.class, "profileForm");
    }

    private static int entryId() throws Exception {
        return ((int[]) get(RatingScreen.class, "entryIds"))[0];
    }

    /** Waits for the ratings screen's own state: 0 menu, 1 profile, 2 avatar, 3 list, 5 rankings menu. */
    private static void waitRatings(int state) throws Exception {
        // The state has settled once it is entered and no action is still pending.
        Phone.waitFor("ratings state " + state, 8000, () -> shown() == state && !ratings().stateEntered
                && get(RatingScreen.class, "pendingAction").equals(0));
        Thread.sleep(100);
    }

    /** Waits for the message over the ratings menu (or over the profile form) and returns its box. */
    private static MenuItem waitPopup(boolean overMenu, int message) throws Exception {
        String expected = new WrappedText(message).toString();
        // A one-slot array lets the lambda hand the box back.
        MenuItem[] popup = new MenuItem[1];
        Phone.waitFor("message " + expected, 8000, () -> {
            popup[0] = overMenu ? ratingsMenu().popup : profileForm().getMenu();
            return popup[0] != null && expected.equals(popup[0].decoration.toString());
        });
        Thread.sleep(100);
        return popup[0];
    }

    // ---- taps where the code hit-tests them

    /** The back button, bottom left. */
    private static void back() throws Exception {
        Jobs.tap(4, 316);
    }

    private static int rowOf(ScrollList list, int value) throws Exception {
        int[] values = (int[]) get(list, "itemValues");
        for (int i = 0; i < ((Integer) get(list, "itemCount")).intValue(); i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of a list that sends the value (ScrollList.update's touch layout). */
    private static void tapRow(ScrollList list, int value) throws Exception {
        // The row index counts from the first row that is visible.
        int row = rowOf(list, value) - ((Integer) get(list, "firstVisible")).intValue();
        int visible = ((Integer) get(list, "visibleRows")).intValue();
        int rowHeight = Game.sprites[list.spriteIndex].getFrameHeight(16);
        int arrowHeight = Game.sprites[list.spriteIndex].getFrameHeight(11);
        // The shift halves the whole difference, since minus binds tighter than >>. With height
        // 200, arrows 10, 5 visible rows of 20: (200 - 40 - 140) / 2 = 10, so top is y + 40.
        int top = list.y + arrowHeight * 3 + ((list.height - (arrowHeight << 2)) - (visible + 2) * rowHeight >> 1);
        // The first row sits one row height below top; the tap lands on the row's middle.
        Jobs.tap(list.x + list.width / 2, top + rowHeight * (row + 1) + rowHeight / 2);
    }

    /** Taps a popup's left (or only) button or its right one (MenuItem.handleTouch's layout). */
    private static void tapPopup(MenuItem popup, boolean left) throws Exception {
        Sprite s = Game.sprites[popup.spriteIndex];
        int w = s.getFrameWidth(53), h = s.getFrameHeight(53);
        // The buttons sit at the box's bottom, above a margin as wide as frame 22.
        int y = popup.y + popup.height - s.getFrameWidth(22) - h;
        boolean two = ((Integer) get(popup, "leftIndex")).intValue() != -1 && ((Integer) get(popup, "rightIndex")).intValue() != -1;
        // Two buttons share three equal gaps. Width 200 with 50-wide buttons gives gaps of 33:
        // left at x + 33, right at x + 116.
        int spaceX = (popup.width - (w << 1)) / 3;
        int x = !two ? popup.x + (popup.width >> 1) - (w >> 1) : left ? popup.x + spaceX : popup.x + spaceX * 2 + w;
        Jobs.tap(x + w / 2, y + h / 2);
    }

    private static MenuItem2 item(ListPanel list, int index) throws Exception {
        return ((MenuItem2[]) get(list, "items"))[index];
    }

    /** Taps an item of a panel, in its right half (where a field with a label is hit). */
    private static void tapItem(ListPanel list, MenuItem2 item) throws Exception {
        int top = ((Integer) get(list, "contentTop")).intValue() - ((Integer) get(list, "scrollOffset")).intValue();
        // Tapping three quarters across lands on a labelled field's box, not its label.
        Jobs.tap(list.x + item.x + item.width * 3 / 4, top + item.y + item.height / 2);
    }

    /** Taps a cell of the avatar grid (GridMenu's layout). */
    private static void tapCell(ListPanel list, GridMenu grid, int index) throws Exception {
        int s = ((Sprite) get(grid, "sizer")).getFrameWidth(0);
        int cols = ((Integer) get(grid, "cols")).intValue();
        // cols + 1 equal gaps around the cells. A width of 200, cells of 24 and 6 columns gives
        // (200 - 144) / 7 = 8.
        int space = (grid.width - s * cols) / (cols + 1);
        // With 6 columns, index 7 is column 1 of row 1.
        int col = index % cols, row = index / cols;
        int top = ((Integer) get(list, "contentTop")).intValue() - ((Integer) get(list, "scrollOffset")).intValue();
        Jobs.tap(list.x + grid.x + col * s + (col + 1) * space + s / 2, top + grid.y + row * s + (row + 1) * space + s / 2);
    }

    private static String text(Object wrapped) {
        return wrapped.toString();
    }
}
