/*
 * Base for items in a list menu. Subclasses set their size in layout and draw themselves in paint
 * at an offset added to x and y, while the other hooks default to doing nothing. dirty marks an
 * item for repaint. getStart and getEnd give the item's vertical extent, and canMoveUp and
 * canMoveDown report whether it can move its own selection.
 */
package unnamed;

public abstract class MenuItem2 {
    /** How ListPanel places the item: 0x01 left, 0x02 right, 0x04 centred, 0x08 gap above, 0x10 gap below. */
    public int layoutFlags = 4;

    boolean dirty = false;
    int x = 0; int y = 0;
    int width = 0; public int height = 0;

    boolean focusable = false;
    boolean active = false;

    int fontIndex = 0;
    boolean visible = false;
    WrappedText label = null;

    abstract void layout(final int pWidth);
    void reset() {}
    void moveUp() {}
    void moveDown() {}
    int getStart() {
        return y;
    }
    int getEnd() {
        return y + height;
    }
    boolean canMoveUp() {
        return false;
    }
    boolean canMoveDown() {
        return false;
    }
    boolean contains(final int pX, final int pY) {
        return false;
    }
    void onPointerPressed(final Widget pWidget, final int pX, final int pY) {}
    void onPointerReleased(final Widget pWidget, final int pX, final int pY) {}
    void onKeys(final Widget pWidget) {}
    void update() {}
    abstract void paint(final GraphicsContext pG, final int pX, final int pY);
    void paintCursor(final GraphicsContext pG, final int pX, final int pY) {}
}
