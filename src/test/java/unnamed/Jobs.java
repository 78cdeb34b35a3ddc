package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * Tests' helper for the menu jobs: runs phone.Midlet on Phone from the game's first statics, reads
 * the game's state and finds on the painted screen what a user would tap.
 */
final class Jobs {
    /** Colours of the placeholder art (ingame_gui): popup OK and Cancel buttons, highlighted menu row. */
    static final int OK = 0x3caa3c, CANCEL = 0xbe3232, HIGHLIGHT = 0xaa5a1e;

    private Jobs() {
    }

    /** A phone with no record stores: the first run. */
    static void first() throws Exception {
        stop();
        reset();
        Phone.start("phone.Midlet");
    }

    /** The user quits (if the game runs) and opens the game again; the record stores stay. */
    static void again() throws Exception {
        stop();
        reset();
        Phone.restart();
    }

    /** Destroys the game and waits for its loop thread to end, so no old loop runs the next game. */
    static void stop() throws Exception {
        Phone.stop();
        Thread loop = (Thread) declared(Midlet.class, "gameThread").get(null);
        if (loop != null) {
            loop.join(3000);
        }
    }

    /** The statics a new VM would start with, for those the jobs read. */
    private static void reset() {
        Midlet.running = true;
        Midlet.paused = false;
        Config.languageIndex = -1;
        Config.soundEnabled = Config.musicEnabled = false;
        Config.volume = 0;
        Config.vibrateEnabled = Config.medalsEnabled = Config.extrasEnabled = true;
        Sound.soundReady = false;
        GameScreen.soundOn = false;
        Game.smsScreen = null;
        KeyState.clearKeys();
        KeyState.touchMode = KeyState.TOUCH_NONE;
    }

    static GameScreen engine() throws Exception {
        return (GameScreen) declared(Midlet.class, "engine").get(null);
    }

    /** The game's state number named STATE_<name> in GameScreen. */
    static int id(String name) throws Exception {
        return ((Number) declared(GameScreen.class, "STATE_" + name).get(null)).intValue();
    }

    static boolean in(String name) throws Exception {
        GameScreen e = engine();
        return e != null && e.state == id(name) && !e.hasError;
    }

    /** Waits until the game is in the state and has painted it once. */
    static void waitFor(final String name) throws Exception {
        Phone.waitFor(name, 8000, () -> in(name) && !engine().isDone());
        Thread.sleep(100);
    }

    /** A field of one of the game's objects. */
    static Object field(Object owner, String name) throws Exception {
        return declared(owner.getClass(), name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        declared(owner.getClass(), name).set(owner, value);
    }

    /** The texts of a panel's items (their WrappedText), joined. */
    static String text(Object items) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object item : (Object[]) items) {
            for (Field f : item == null ? new Field[0] : item.getClass().getDeclaredFields()) {
                if (f.getType() == WrappedText.class) {
                    f.setAccessible(true);
                    b.append(f.get(item)).append('\n');
                }
            }
        }
        return b.toString();
    }

    private static Field declared(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** First run to the main menu: the first language, any key, the sound popup answered. */
    static void toMenu(boolean keyboard, boolean soundOk) throws Exception {
        first();
        waitFor("LANGUAGE");
        if (keyboard) {
            Config.touchMode = false; // a phone without a touch screen (config.ini force_keyboard=1)
        }
        Phone.press(Phone.FIRE);
        waitFor("PROGRESS");
        Phone.press(Phone.FIRE);
        answer(keyboard, soundOk);
        waitFor("MAIN_MENU");
    }

    /** Answers the popup on screen: OK or Cancel, by soft key or by a tap on its button. */
    static void answer(boolean keyboard, boolean ok) throws Exception {
        Phone.waitFor("popup", 5000, () -> popup() && (keyboard || at(OK) != null));
        if (keyboard) {
            Phone.press(ok ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
        } else {
            tapOn(ok ? OK : CANCEL);
        }
        Phone.waitFor("popup gone", 5000, () -> !popup() && at(OK) == null);
    }

    /** Whether the main menu shows a popup (in keyboard mode its buttons are the soft keys). */
    static boolean popup() throws Exception {
        ScrollList menu = engine() == null ? null : (ScrollList) field(engine(), "mainMenu");
        return menu != null && menu.popup != null;
    }

    /** Presses the key n times, slower than the menus' 250 ms repeat limit. */
    static void step(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.press(key);
            Thread.sleep(150);
        }
    }

    /** Centre of the pixels of the colour on the screen, or null when none is painted. */
    static int[] at(int rgb) {
        BufferedImage s = Phone.screen();
        int x0 = 999, y0 = 999, x1 = -1, y1 = -1;
        for (int y = 0; s != null && y < s.getHeight(); y++) {
            for (int x = 0; x < s.getWidth(); x++) {
                if ((s.getRGB(x, y) & 0xffffff) == rgb) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        return x1 < 0 ? null : new int[] {(x0 + x1) / 2, (y0 + y1) / 2};
    }

    static void tapOn(int rgb) throws Exception {
        final int[][] p = new int[1][];
        Phone.waitFor("colour " + Integer.toHexString(rgb), 3000, () -> (p[0] = at(rgb)) != null);
        Phone.tap(p[0][0], p[0][1]);
    }

    /** The main menu's highlighted row, counted from the top row of the list box, or -1. */
    static int highlighted() {
        int[] p = at(HIGHLIGHT);
        return p == null ? -1 : (p[1] - 80) / 22;
    }

    /** Taps row i of the main menu (8 rows). */
    static void tapRow(int i) throws Exception {
        tapRow(i, 8);
    }

    /** Taps row i of a touch menu list of n rows: rows of 22 px, the box centred below the banner. */
    static void tapRow(int i, int n) throws Exception {
        Phone.tap(120, 24 + (288 - 22 * n) / 2 + 22 * i + 11);
    }

    /** The "game" record as the game wrote it, or null when there is none. */
    static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("game", true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
