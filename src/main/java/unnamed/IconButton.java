/*
 * A non-focusable menu item that draws a fixed number with the number sprite from
 * CatapultGameScreen.
 */
package unnamed;

public final class IconButton
extends MenuItem2 {

    private int number;

    public IconButton(int number) {
        this.number = number;
        // The width is the value drawNumber returns when it is called with a null context, and the
        // height is one number frame.
        this.width = CatapultGameScreen.drawNumber(null, number, 0, 0, CatapultGameScreen.getNumbersSprite());
        this.height = CatapultGameScreen.getNumbersSprite().getFrameHeight(0);
        this.focusable = false;
        this.active = false;
    }

    final void layout(int width) {
    }

    @Override
    final void paint(GraphicsContext g2, int transX, int transY) {
        CatapultGameScreen.drawNumber(g2, this.number, this.x + transX, this.y + transY, CatapultGameScreen.getNumbersSprite());
    }
}
