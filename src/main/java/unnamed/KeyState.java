/*
 * Holds global input state as static flags. The canvas forwards key presses and releases to
 * setKeyState, which maps each code to one or more logical flags. Pointer events go to the pointer
 * methods, which record the touch phase and position. Menu items and game code read the flags and
 * call clearKeys to consume them. setScreen must run before any key that is not matched directly,
 * because those codes are resolved through the canvas's game-action mapping.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    // key code sequences (not used)
    private static final short[][] keyGroups= {{57,49,49}, {49,57,57}, {48,48,49}, {55,57,49,51,55}};
    private static GameCanvas screen = null;
    public static boolean selectPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean softKeyPressed = false;
    public static boolean pausePressed = false;
    public static boolean backPressed = false;
    public static boolean menuPressed = false;
    public static boolean anyKeyChanged = false;
    public static int lastKey = 0;

    public static final byte TOUCH_NONE = (byte)0;
    public static final byte TOUCH_PRESS = (byte)1;
    public static final byte TOUCH_RELEASE = (byte)2;
    public static final byte TOUCH_DRAG = (byte)3;

    public static byte touchMode = TOUCH_NONE;
    public static int touchX = 0;
    public static int touchY = 0;

    static {
        String[] cheatNames = {"fps.", "memory.", "win.", "unlock all levels"};
    }

    public static void setKeyState(final int pCode, final boolean pOn) {
        if(pOn) {
            // Only presses update lastKey, so releaseLastKey can replay the release of the most
            // recent press.
            lastKey = pCode;
            anyKeyChanged = true;
        }
        // Several keys set two flags at once: key 5 acts as both select and back, and its release
        // clears both.
        if(pCode == Canvas.KEY_NUM5) {
            backPressed = pOn;
            selectPressed = pOn;
        } else if(pCode == Config.softKey1Code || pCode == Config.softKey1Alt || pCode == Config.softKey3Code) {
            backPressed = pOn;
            softKeyPressed = pOn;
        } else if(pCode == Config.softKey2Code || pCode == Config.softKey2Alt) {
            menuPressed = pOn;
            pausePressed = pOn;
        } else if(pCode == Config.deleteKeyCode) {
            menuPressed = pOn;
        } else if(pCode == Canvas.KEY_NUM2) {
            // Number keys map to directions by rotation. Unrotated, 2/4/6/8 give
            // left/up/down/right; rotated, they give up/right/left/down.
            if(Config.rotated) {
                upPressed = pOn;
            } else
                leftPressed = pOn;
        } else if(pCode == Canvas.KEY_NUM4) {
            if(Config.rotated) {
                rightPressed = pOn;
            } else
                upPressed = pOn;
        } else if(pCode == Canvas.KEY_NUM6) {
            if(Config.rotated) {
                leftPressed = pOn;
            } else
                downPressed = pOn;
        } else if(pCode == Canvas.KEY_NUM8) {
            if(Config.rotated) {
                downPressed = pOn;
            } else
                rightPressed = pOn;
        } else if(pCode == Canvas.KEY_NUM1) {
            // key not used
        } else if(pCode == Canvas.KEY_NUM3) {
            // key not used
        } else if(pCode == Canvas.KEY_NUM7) {
            // key not used
        } else if(pCode == Canvas.KEY_NUM9) {
            // key not used
        } else if(pCode == Canvas.KEY_STAR) {
            backPressed = pOn;
        } else if(pCode == Canvas.KEY_POUND) {
            menuPressed = pOn;
        } else {
            // Remaining codes go through the canvas's game actions with the same
            // rotation-dependent direction mapping as the number keys; an unmatched action changes
            // nothing.
            switch(screen.getGameAction(pCode)) {
            case Canvas.UP:
                if(Config.rotated) {
                    upPressed = pOn;
                } else
                    leftPressed = pOn;
                break;
            case Canvas.LEFT:
                if(Config.rotated) {
                    rightPressed = pOn;
                } else
                    upPressed = pOn;
                break;
            case Canvas.RIGHT:
                if(Config.rotated) {
                    leftPressed = pOn;
                } else
                downPressed = pOn;
                break;
            case Canvas.DOWN:
                if(Config.rotated) {
                    downPressed = pOn;
                } else
                rightPressed = pOn;
                break;
            case Canvas.FIRE:
                selectPressed = pOn;
                backPressed = pOn;
                break;
            }
        }
    }

    public static void setScreen(final GameCanvas pScreen) {
        screen = pScreen;
    }

    // releases the most recently pressed key
    public static void releaseLastKey() {
        // Clears the change marker first; setKeyState sets it again only on a press, so the
        // replayed release leaves it false.
        anyKeyChanged = false;
        setKeyState(lastKey,false);
    }

    public static void clearKeys() {
        selectPressed = false;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        softKeyPressed = false;
        pausePressed = false;
        backPressed = false;
        menuPressed = false;
        anyKeyChanged = false;
        // Also forgets lastKey, so a following releaseLastKey no longer targets the key that was
        // pressed.
        lastKey = 0;
    }

    public static void pointerPressed(final int pX, final int pY) {
        // touchMode keeps the last phase until another pointer event replaces it; nothing here
        // resets it to TOUCH_NONE.
        touchMode = TOUCH_PRESS;
        touchX = pX;
        touchY = pY;
    }
    public static void pointerDragged(final int pX, final int pY) {
        touchMode = TOUCH_DRAG;
        touchX = pX;
        touchY = pY;
    }
    public static void pointerReleased(final int pX, final int pY) {
        touchMode = TOUCH_RELEASE;
        touchX = pX;
        touchY = pY;
    }
}
