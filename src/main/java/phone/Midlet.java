/*
 * Hosts the game as a MIDlet and runs its frame loop on a separate thread. The constructor builds
 * the GameScreen engine and the canvas and starts that thread, so the loop can run before startApp
 * has set the display. startApp, pauseApp and destroyApp drive the shared static flags running and
 * paused, which the loop polls on every pass. Helpers open packaged files under /res/, either
 * XOR-decoded or raw, and expose platform requests and vibration.
 */
package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.Game;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.KeyState;
import unnamed.XorInputStream;

public class Midlet extends MIDlet implements Runnable {
    /**
     * Read by the run loop on each pass; once false, the loop breaks and the thread calls
     * destroyApp.
     */
    public static boolean running = true;
    /**
     * While true, the loop sleeps 500 ms per pass instead of updating or repainting.
     */
    public static boolean paused = false;
    private static GameScreen engine = null;
    private static Thread gameThread = null;
    public static GameCanvas canvas = null;
    public static Display display = null;
    public static Midlet instance = null;

    public Midlet() {
        instance = this;
        // The engine exists before the thread starts, because run calls initGame on it first.
        engine = new GameScreen(0, 0, 0, 0);
        engine.onLoadingDone();
        canvas = new GameCanvas(engine);
        KeyState.setScreen(canvas);
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        // Set only when not current: the emulator follows a repeated setCurrent's showNotify with a
        // hideNotify, which left the game paused after a resume.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        // More than two alpha levels means the display blends partial transparency, not just
        // on/off, so the RGB buffer path is enabled.
        if (display.numAlphaLevels() > 2 || Config.forceAlpha) {
            GameCanvas.useRgbBuffer = true;
        }
        resumeGame();
    }

    protected void pauseApp() {
        pauseGame();
        notifyPaused();
    }

    /**
     * Acts only when running and paused, so repeated calls are no-ops. Resetting Game.currentTime
     * keeps the paused interval out of the next frame's timing.
     */
    public static void resumeGame() {
        if (running && paused) {
            KeyState.clearKeys();
            paused = false;
            Game.currentTime = System.currentTimeMillis();
            engine.endFrame();
        }
    }

    /**
     * Clears held keys so nothing stays pressed across the pause.
     */
    public static void pauseGame() {
        if (running && !paused) {
            KeyState.clearKeys();
            paused = true;
            GameScreen.stopMusic();
        }
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        GameScreen.cleanup();
        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Paces frames to about 30 ms. A frame taking 12 ms sleeps 18 ms. One taking 45 ms still
     * sleeps 10 ms and yields, so other threads get time.
     */
    public void run() {
        try {
            Config.loadSettings();
            engine.initGame();
            while (true) {
                if (running) {
                    if (paused) {
                        Thread.sleep(500);
                    } else {
                        Game.currentTime = System.currentTimeMillis();
                        engine.update();
                        if (engine.needsRepaint()) {
                            GameCanvas.needsRepaint = true;
                            canvas.repaint();
                            if (Config.manualRepaintWait) {
                                // Busy-waits until the canvas paint clears needsRepaint; if
                                // paint never runs, this loop never ends.
                                while (GameCanvas.needsRepaint) {
                                    Thread.yield();
                                }
                            } else {
                                canvas.serviceRepaints();
                            }
                        }
                        // t covers the update plus any repaint, measured from the timestamp set at
                        // the top of this frame.
                        long t = System.currentTimeMillis() - Game.currentTime;
                        // a frame that took too long is treated like an interruption
                        if (Config.testJvmFreeze && t > 3000) {
                            pauseGame();
                            resumeGame();
                        }
                        if (t >= 30) {
                            Thread.sleep(10);
                            Thread.yield();
                        } else {
                            Thread.sleep(30 - t);
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine.handleError(e);
        }
        destroyApp(false);
    }

    public static void stopEngine() {
        if (engine != null) {
            engine.saveGame();
        }
    }

    /**
     * Saves first, then clears running; the loop exits on its next pass and destroys the app.
     */
    public static void quit() {
        stopEngine();
        running = false;
    }

    /**
     * Builds the path "/res/" + str, so "a.bin" opens "/res/a.bin", and XOR-decodes the stream
     * with Config.resKey.
     */
    public static final InputStream openResource(String str) {
        return new XorInputStream(instance.getClass().getResourceAsStream(new StringBuffer().append("/res/").append(str).toString()), Config.resKey);
    }

    /**
     * Same path as openResource, returned without decoding.
     */
    public static final InputStream openRawResource(String str) {
        return instance.getClass().getResourceAsStream(new StringBuffer().append("/res/").append(str).toString());
    }

    /**
     * platformRequest returns true when the suite must exit before the request is handled. Any
     * thrown exception becomes false.
     */
    public static boolean openUrl(String url) {
        try {
            return instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when vibration is disabled in Config or the call throws; otherwise returns the
     * display's own result.
     */
    public static boolean vibrate(int duration) {
        if (!Config.vibrateEnabled) {
            return false;
        }
        try {
            return display.vibrate(duration);
        } catch (Exception e) {
            return false;
        }
    }
}
