/*
 * A menu item painted as a single horizontal line in color 0, 90 percent of the available width
 * long, with height fixed at 1.
 */
package unnamed;

public final class ProgressBar extends MenuItem2 {
    private int widthPercent = 0;
    private int color = 0;

    public ProgressBar(int w, int h) {
        this.widthPercent = 90;
        this.color = 0;
        this.height = 1;
    }

    final void layout(int availableWidth) {
        // Integer arithmetic truncates; an available width of 205 gives 184.
        this.width = availableWidth * this.widthPercent / 100;
    }

    final void paint(GraphicsContext gc, int offX, int offY) {
        gc.setColor(this.color);
        gc.drawLine(this.x + offX, this.y + offY, this.x + offX + this.width, this.y + offY);
    }
}
