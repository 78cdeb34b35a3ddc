/*
 * Full-screen canvas that hands painting to a GameScreen through one reused GraphicsContext. It
 * feeds key and pointer events to KeyState and pauses or resumes the midlet when hidden or shown.
 * When Config.rotated is set, pointer positions are mapped from (x, y) to (y, screenHeight - 1 -
 * x) on input. The static draw helpers move output the other way. paint skips drawing while the
 * game is paused or stopped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class GameCanvas extends Canvas {
	private GameScreen screen = null;
	public static boolean needsRepaint = false;
	public static boolean useRgbBuffer = false;
	private GraphicsContext graphicsWrapper = new GraphicsContext();
	
	/**
	 * Creates a new instance of GameCanvas
	 */
	public GameCanvas(GameScreen screen) {
		this.screen = screen;
		
		this.setFullScreenMode(true);
		
		// Read after setFullScreenMode so the stored sizes are those of the full-screen area.
		Config.setConfigWidth(this.getWidth());
		Config.setConfigHeight(this.getHeight());
	}
	
	final protected void paint(Graphics g) {
		try {
			if (Midlet.paused || !Midlet.running) {
				return;
			} else {
				this.graphicsWrapper.g = g;
				this.screen.paintIfStill(this.graphicsWrapper);
			}
		} catch (Exception ex) {
			// Any exception from painting goes to the screen's handleError; the finally clears
			// needsRepaint even on the early return.
			this.screen.handleError(ex);
		} finally {
			needsRepaint = false;
		}
	}

	protected final void keyPressed(int keyCode) {
		KeyState.setKeyState(keyCode, true);
	}

	protected final void keyReleased(int keyCode) {
		KeyState.setKeyState(keyCode, false);
	}

	protected final void pointerPressed(int x, int y) {
		if (Config.rotated) {
			// With screenHeight 320, a press at (10, 50) is reported as (50, 309).
			KeyState.pointerPressed(y, Config.screenHeight - 1 - x);
		} else {
			KeyState.pointerPressed(x, y);
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (Config.rotated) {
			KeyState.pointerDragged(y, Config.screenHeight - 1 - x);
		} else {
			KeyState.pointerDragged(x, y);
		}
   }

	protected final void pointerReleased(int x, int y) {
		if (Config.rotated) {
			KeyState.pointerReleased(y, Config.screenHeight - 1 - x);
		} else {
			KeyState.pointerReleased(x, y);
		}
	}

	protected final void hideNotify() {
		Midlet.pauseGame();
	}

	protected final void showNotify() {
		Midlet.resumeGame();
	}
	
	/**
	 * Draws a 32x32 pixel block, or a black square when the RGB buffer is not used.
	 */
	public static void drawPixels(GraphicsContext gc, int[] pixels, int offset, int scanlength, int x, int y, int width, int height, boolean alpha) {
		// The block is read from the start of pixels with rows of 32 values.
		if (useRgbBuffer) {
			// The block is cut at the screen edge: the emulator's drawRGB throws past it.
			int w = Math.min(32, Config.screenWidth - x);
			// Example: with screenWidth 240 and x 220, w is 20.
			int h = Math.min(32, Config.screenHeight - y);
			// In rotated mode the clipped width and height are passed swapped.
			if (!Config.rotated) {
				gc.g.drawRGB(pixels, 0, 32, x, y, w, h, true);
			} else {
				// In rotated mode the block is moved to x = screenHeight - y - h, y = x.
				gc.g.drawRGB(pixels, 0, 32, Config.screenHeight - y - h, x, h, w, true);
			}
		} else {
			int gray = 0;
			gc.setColor(gray);
			gc.fillRect(x, y, 32, 32);
		}
	}
	
	/**
	 * The requested anchor is ignored; regions are always drawn with anchor 0.
	 */
	public static void drawRegion(GraphicsContext gc, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int requestedAnchor) {
		int anchor = 0;
		if (anchor != 0) {
			throw new RuntimeException(("Anchor " + anchor + " not supported. Only 0."));
		}
		// Unrotated draws go straight through; a failure prints every argument and stops the VM.
		if (!Config.rotated) {
			try {
				gc.g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("src = " + src.getWidth() + "x" + src.getHeight());
				System.out.println("x_src = " + x_src);
				System.out.println("y_src = " + y_src);
				System.out.println("width = " + width);
				System.out.println("height = " + height);
				System.out.println("transform = " + transform);
				System.out.println("x_dest = " + x_dest);
				System.out.println("y_dest = " + y_dest);
				System.out.println("anchor = " + anchor);
				System.exit(0);
			}
		} else {
			// Rotated draws remap the transform through row 5 of Sprite.transformTable and place
			// the region at x = screenHeight - y_dest - height, y = x_dest. Transforms outside 0
			// to 7 draw nothing.
			if (transform == 0) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			} else if (transform == 1) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			} else if (transform == 2) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			} else if (transform == 3) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			} else if (transform == 4) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			} else if (transform == 5) {
				// Transforms 5 and 6 offset x by width instead of height.
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - width, x_dest, anchor);
			} else if (transform == 6) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - width, x_dest, anchor);
			} else if (transform == 7) {
				gc.g.drawRegion(src, x_src, y_src, width, height, Sprite.transformTable[5][transform], Config.screenHeight - y_dest - height, x_dest, anchor);
			}
		}
	}

	/**
	 * Draws untransformed at anchor 0 straight on the given Graphics, with no rotation mapping.
	 */
	public static void drawRawRegion(Graphics graphics, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {		
		graphics.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, 0);
	}
}
