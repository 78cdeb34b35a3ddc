/*
 * An empty menu item with a fixed height of 16 that draws nothing.
 */
package unnamed;

public final class SpacerItem extends MenuItem2 {
    public SpacerItem(final int pHeight) {
        height = 16;
    }

    void layout(final int pWidth) {
    }

    void paint(final GraphicsContext pG, final int pX, final int pY) {
    }
}
