package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Tests' helper: runs one MIDlet at a time in headless MicroEmulator (large device, 240x320) inside
 * the test JVM, with its record stores as files under user.home/.microemulator.
 */
public final class Phone {
    /** Key codes of the large device. Digits are '0'..'9', '*' and '#'. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            CLEAR = -8;

    /** URLs the MIDlet asked platformRequest to open, in order. */
    public static final List<String> urls = new CopyOnWriteArrayList<String>();
    /** platformRequest's answer; null makes it throw ConnectionNotFoundException (the phone can't open it). */
    public static volatile Boolean urlAnswer = Boolean.FALSE;
    /** Set when the MIDlet called notifyDestroyed. */
    public static volatile boolean quit;
    /** Durations (ms) the MIDlet asked Display.vibrate for, in order. */
    public static final List<Integer> buzzes = new CopyOnWriteArrayList<Integer>();

    private static String midlet;
    /**
     * A new display component on every boot; the context below returns whichever one is current.
     */
    private static DisplayComponent screen;
    /**
     * Holds the screen that hide() replaced, so show() can put it back.
     */
    private static Displayable hidden;
    private static EmulatorContext context;

    private Phone() {
    }

    /** Starts the MIDlet class (from the system class loader) on a phone with no record stores. */
    public static void start(String midletClass) {
        // Only one MIDlet runs at a time, so any running one is destroyed first.
        stop();
        delete(new File(Config.getConfigPath(), "suite-null")); // the record stores of a MIDlet started by class name
        urls.clear();
        buzzes.clear();
        // Resets the answer, so a null left by an earlier test does not make this phone throw.
        urlAnswer = Boolean.FALSE;
        midlet = midletClass;
        boot();
    }

    /** Stops the MIDlet and starts it again, keeping its record stores. */
    public static void restart() {
        stop();
        boot();
    }

    private static void boot() {
        quit = false;
        screen = new NoUiDisplayComponent();
        if (context == null) { // made once: its input method starts two threads
            context = newContext();
        }
        Common common = new Common(context) {
            // Only records the request to quit; the tests read quit to see that the MIDlet asked
            // to end.
            public void notifyDestroyed(MIDletContext c) {
                quit = true;
            }
        };
        // The record stores are kept as files so they survive restart(). The system class loader
        // is used so the tests read the same statics the MIDlet runs on.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "file", "--usesystemclassloader",
                "--logCallLocation", "false", "-d", "org/microemu/device/large/device.xml", midlet)), null,
                Device.class);
        common.initMIDlet(true);
        MIDlet started = MIDletBridge.getCurrentMIDlet();
        // Fails early when the emulator started nothing, or started a different class.
        if (started == null || !midlet.equals(started.getClass().getName())) {
            throw new IllegalStateException("MIDlet " + midlet + " did not start");
        }
    }

    /** The device: MicroEmulator's own, whose vibrate does nothing, with the buzz recorded. */
    public static class Device extends J2SEDevice {
        public boolean vibrate(int duration) {
            buzzes.add(duration);
            return true;
        }
    }

    private static EmulatorContext newContext() {
        return new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the MIDlet's own class, the same way the MIDlet loads them.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                urls.add(url);
                // The volatile field is read once, so the null check and the answer use the same
                // value.
                Boolean answer = urlAnswer;
                if (answer == null) {
                    // ConnectionNotFoundException is checked, and platformRequest here declares
                    // none; sneaky throws it anyway.
                    Phone.<RuntimeException>sneaky(new ConnectionNotFoundException(url));
                }
                return answer.booleanValue();
            }
        };
    }

    /** Destroys the running MIDlet, if any. */
    public static void stop() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Only a MIDlet that got as far as having a display is destroyed.
        if (access != null && access.getDisplayAccess() != null) {
            try {
                access.destroyApp(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Clears the current MIDlet, so boot's check cannot see the one that just stopped.
        MIDletBridge.setCurrentMIDlet(null);
        hidden = null;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key in turn, held as long as a person holds it (the game polls key levels). */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            // The game polls key levels, so a press shorter than a poll could go unseen.
            Thread.sleep(150);
            display().keyReleased(key);
            Thread.sleep(60);
        }
    }

    /** Presses a key and keeps it down. */
    public static void down(int key) {
        display().keyPressed(key);
    }

    /** Lets a key go. */
    public static void up(int key) {
        display().keyReleased(key);
    }

    /** Taps the screen at x, y (canvas coordinates), touching it as long as a person does (the game polls). */
    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(100);
        display().pointerReleased(x, y);
        Thread.sleep(60);
    }

    /** The screen on the display now (the MIDlet's canvas, or a text box in front of it). */
    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits for a text box (a Form whose first item is the TextField), types the text and presses its OK command. */
    public static void type(String text) throws Exception {
        waitFor("text box", 3000, () -> current() instanceof Form);
        Form box = (Form) current();
        ((TextField) box.get(0)).setString(text);
        // getCommands is not public, hence reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(box)) {
            if (((Command) c).getCommandType() == Command.OK) {
                display().commandAction((Command) c, box);
            }
        }
    }

    /** The last frame the phone painted (240x320, the whole screen), or null before the first paint. */
    public static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        if (image == null) {
            return null;
        }
        // A copy, so later paints do not change a picture a test is still comparing. TYPE_INT_RGB
        // gives the same pixel format on both sides of a comparison.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
        return copy;
    }

    /** Another screen takes the display (hideNotify) and the MIDlet is paused (pauseApp). */
    public static void hide() {
        hidden = display().getCurrent();
        // An empty Form taking the display is what triggers the canvas's hideNotify.
        display().setCurrent(new Form(""));
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    /** The MIDlet's screen comes back (showNotify) and the MIDlet is resumed (startApp). */
    public static void show() throws Exception {
        display().setCurrent(hidden);
        // startApp runs only once the canvas is really shown again.
        waitFor("the MIDlet's screen shown", 3000, () -> display().getCurrent() == hidden);
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A condition that returns null counts as not yet true.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // A directory only deletes once it is empty, so children go first.
        f.delete();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
