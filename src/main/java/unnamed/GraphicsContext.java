/*
 * Wraps an LCDUI Graphics so callers draw in logical coordinates that stay the same whether or not
 * the screen is rotated. The shared Config.rotated flag picks the path. When it is false, each
 * call passes straight to g. When it is true, a logical rectangle (x, y, w, h) maps to the
 * physical one (screenWidth - y - h, x, h, w), and the clip getters apply the inverse. The g field
 * must be set before any drawing call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsContext {
    public Graphics g= null;

    public final int getLogicalClipX() {
        if(Config.rotated) {
            return g.getClipY();
        } else
            return g.getClipX();
    }

    public final int getLogicalClipY() {
        if(Config.rotated) {
            // Inverse of the setClip mapping: physical x = screenWidth - y - h, so y = screenWidth
            // - h - x. With screenWidth 240, clip x 200 and clip width 30, this gives a logical y
            // of 10.
            return Config.screenWidth - g.getClipWidth() - g.getClipX();
        } else
            return g.getClipY();
    }

    public final int getLogicalClipWidth() {
        if(Config.rotated) {
            return g.getClipHeight();
        } else
            return g.getClipWidth();
    }

    public final int getLogicalClipHeight() {
        if(Config.rotated) {
            return g.getClipWidth();
        } else
            return g.getClipHeight();
    }

    public final void setClip(final int pX, final int pY, final int pWidth, final int pHeight) {
        if(Config.rotated) {
            g.setClip(Config.screenWidth - pY - pHeight,pX,pHeight,pWidth);
        } else
            g.setClip(pX,pY,pWidth,pHeight);
    }

    public final void setColor(final int pRgb) {
        g.setColor(pRgb);
    }

    public final void fillRect(final int pX, final int pY, final int pWidth, final int pHeight) {
        if(Config.rotated) {
            // Example with screenWidth 240: fillRect(10, 20, 30, 5) becomes the physical
            // fillRect(215, 10, 5, 30).
            g.fillRect(Config.screenWidth - pY - pHeight,pX,pHeight,pWidth);
        } else
            g.fillRect(pX,pY,pWidth,pHeight);
    }

    public final void drawLine(final int pX1, final int pY1, final int pX2, final int pY2) {
        if(Config.rotated) {
            // Single points use screenWidth-1 rather than screenWidth, because a point covers one
            // pixel while a filled rectangle covers its width (an outline covers width+1).
            g.drawLine(Config.screenWidth - 1 - pY1,pX1,Config.screenWidth - 1 - pY2,pX2);
        } else
            g.drawLine(pX1,pY1,pX2,pY2);
    }

    public final void drawRect(final int pX, final int pY, final int pWidth, final int pHeight) {
        if(Config.rotated) {
            g.drawRect(Config.screenWidth - 1 - pY - pHeight,pX,pHeight,pWidth);
        } else
            g.drawRect(pX,pY,pWidth,pHeight);
    }

    public final void drawString(String pString, int pX, int pY, int pFlags) {
        if(Config.rotated) {
            // Text cannot be drawn rotated through this wrapper, so any caller that reaches here
            // in rotated mode gets an exception.
            throw new RuntimeException("drawString n/a");
        } else
            g.drawString(pString,pX,pY,pFlags);
    }
}
