package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import phone.Midlet;

/**
 * Tests' helper for the game's jobs: runs phone.Midlet on Phone from the game's first statics, reads
 * and sets the game's fields, finds on the painted screen what a user would tap and taps so that the
 * game takes it.
 */
final class Jobs {
    /** Colours of the placeholder art (ingame_gui): popup OK and Cancel buttons, highlighted menu row. */
    static final int OK = 0x3caa3c, CANCEL = 0xbe3232, HIGHLIGHT = 0xaa5a1e;

    private Jobs() {
    }

    /** A phone with no record stores: the first run. */
    static void first() throws Exception {
        // Stops the running game before its statics are reset under it.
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

    /**
     * Ends the game's loop (it destroys the app itself when it sees running cleared) and waits for it,
     * then destroys what is left: two threads destroying at once break the emulator's context list.
     */
    static void stop() throws Exception {
        // The loop destroys the app itself once it sees running cleared. After 5 s of joining,
        // Phone.stop runs anyway.
        Midlet.running = false;
        Thread loop = (Thread) get(Midlet.class, "gameThread");
        if (loop != null) {
            loop.join(5000);
        }
        Phone.stop();
    }

    /** The statics a new VM would start with, for those the jobs read. */
    private static void reset() throws Exception {
        // Must be true again, or the new game's loop would end at once.
        Midlet.running = true;
        Midlet.paused = false;
        Config.languageIndex = -1;
        Config.soundEnabled = Config.musicEnabled = false;
        Config.volume = 0;
        Config.vibrateEnabled = Config.medalsEnabled = Config.extrasEnabled = true;
        Sound.soundReady = false;
        GameScreen.soundOn = false;
        Game.smsScreen = null;
        GameState.purchaseApproved = false;
        KeyState.clearKeys();
        KeyState.touchMode = KeyState.TOUCH_NONE;
        // RatingScreen's own fields are reset by reflection.
        for (String name : new String[] {"pendingAction", "resultCode", "state"}) {
            set(RatingScreen.class, name, 0);
        }
        set(RatingScreen.class, "busy", false);
        set(RatingScreen.class, "submitting", false);
    }

    static GameScreen engine() throws Exception {
        return (GameScreen) get(Midlet.class, "engine");
    }

    /** The game's state number named STATE_<name> in GameScreen. */
    static int id(String name) throws Exception {
        return ((Number) get(GameScreen.class, "STATE_" + name)).intValue();
    }

    static boolean in(String name) throws Exception {
        GameScreen e = engine();
        // stateEntered false means the state's entry work is done.
        return e != null && e.state == id(name) && !e.stateEntered;
    }

    /** Waits until the game is in the state and has painted it once. */
    static void waitFor(final String name) throws Exception {
        // No pending repaint means the state has been painted. The 100 ms sleep lets the screen
        // image catch up.
        Phone.waitFor(name, 8000, () -> in(name) && !engine().needsRepaint());
        Thread.sleep(100);
    }

    /** A field of one of the game's objects, or a static field when the owner is a class. */
    static Object get(Object owner, String name) throws Exception {
        // Passing a null target reads a static field.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    /** The field as the owner's class or the nearest of its superclasses declares it. */
    private static Field field(Object owner, String name) throws Exception {
        // getDeclaredField only sees the class's own fields, hence the walk up through the
        // superclasses.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts of a panel's items (their WrappedText), joined. */
    static String text(Object items) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object item : (Object[]) items) {
            // Null slots are skipped. Only fields declared by the item's own class are read, not
            // inherited ones.
            for (Field f : item == null ? new Field[0] : item.getClass().getDeclaredFields()) {
                if (f.getType() == WrappedText.class) {
                    f.setAccessible(true);
                    b.append(f.get(item)).append('\n');
                }
            }
        }
        return b.toString();
    }

    /** First run to the main menu: the first language, any key, the sound popup answered. */
    static void toMenu(boolean keyboard, boolean soundOk) throws Exception {
        first();
        waitFor("LANGUAGE");
        if (keyboard) {
            // Set after the language screen is shown, before any key is handled.
            Config.touchMode = false; // a phone without a touch screen (config.ini force_keyboard=1)
        }
        Phone.press(Phone.FIRE);
        pastLoading(keyboard, soundOk);
    }

    /** The game opened again (record stores kept) to the main menu: any key, the sound popup answered. */
    static void againToMenu(boolean keyboard, boolean soundOk) throws Exception {
        again();
        if (keyboard) { // the settings are read and the menus not built yet
            // smsScreen appears once loading has run. touchMode must change before the menus are
            // built, or they are built for touch.
            Phone.waitFor("the game loaded", 10000, () -> Game.smsScreen != null);
            Config.touchMode = false;
        }
        pastLoading(keyboard, soundOk);
    }

    /** From "press a key" to the main menu: any key, the sound popup answered. */
    static void pastLoading(boolean keyboard, boolean soundOk) throws Exception {
        waitFor("PROGRESS");
        Phone.press(Phone.FIRE);
        answer(keyboard, soundOk);
        waitFor("MAIN_MENU");
    }

    /** Answers the popup on screen: OK or Cancel, by soft key or by a tap on its button. */
    static void answer(boolean keyboard, boolean ok) throws Exception {
        // In touch mode it also waits until the OK button is painted, so there is something to
        // tap.
        Phone.waitFor("popup", 5000, () -> popup() && (keyboard || at(OK) != null));
        if (keyboard) {
            Phone.press(ok ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
        } else {
            tapOn(ok ? OK : CANCEL);
        }
        // Gone both in the game's state and from the painted screen.
        Phone.waitFor("popup gone", 5000, () -> !popup() && at(OK) == null);
    }

    /** Whether the main menu shows a popup (in keyboard mode its buttons are the soft keys). */
    static boolean popup() throws Exception {
        ScrollList menu = engine() == null ? null : (ScrollList) get(engine(), "mainMenu");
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
        // Starting at 999 assumes a screen smaller than 999 px.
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
        // This is the centre of the bounding box. Two separate areas of the colour give a point
        // between them.
        return x1 < 0 ? null : new int[] {(x0 + x1) / 2, (y0 + y1) / 2};
    }

    static void tapOn(int rgb) throws Exception {
        // A one-slot array, because the lambda can only assign into an effectively final variable.
        final int[][] p = new int[1][];
        Phone.waitFor("colour " + Integer.toHexString(rgb), 3000, () -> (p[0] = at(rgb)) != null);
        Phone.tap(p[0][0], p[0][1]);
    }

    /** The main menu's highlighted row, counted from the top row of the list box, or -1. */
    static int highlighted() {
        int[] p = at(HIGHLIGHT);
        // Rows are 22 px from y 80: y 113 gives (113 - 80) / 22 = 1. A point just above 80 still
        // gives row 0, because division truncates toward zero.
        return p == null ? -1 : (p[1] - 80) / 22;
    }

    /** Taps row i of the main menu (8 rows). */
    static void tapRow(int i) throws Exception {
        tapRow(i, 8);
    }

    /** Taps row i of a touch menu list of n rows: rows of 22 px, the box centred below the banner. */
    static void tapRow(int i, int n) throws Exception {
        // For 8 rows: (288 - 176) / 2 + 24 = 80 is the box top, and row 0's centre is at y 91.
        Phone.tap(120, 24 + (288 - 22 * n) / 2 + 22 * i + 11);
    }

    /** Touches the screen at x, y and lifts the finger, each seen by the game's loop (it polls). */
    static void tap(int x, int y) throws Exception {
        // Reset so the wait sees the game take this touch; press and release share the same x.
        KeyState.touchX = -1;
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        Phone.waitFor("touch", 3000, () -> KeyState.touchX == x);
        // Two frames, so the loop sees the press before the release arrives.
        frames(2);
        KeyState.touchX = -1;
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        Phone.waitFor("release", 3000, () -> KeyState.touchX == x);
        frames(2);
    }

    /** Waits until the game's loop has run n more frames. */
    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            long now = Game.currentTime;
            // Paused counts as progress, because currentTime does not advance while a text box is
            // up.
            Phone.waitFor("a frame", 3000, () -> Game.currentTime != now || Midlet.paused); // paused: a text box is up
        }
    }

    /** The "game" record as the game wrote it, or null when there is none. */
    static byte[] record() throws Exception {
        // Creates an empty store when there is none. The first RMS record id is 1.
        RecordStore rs = RecordStore.openRecordStore("game", true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
