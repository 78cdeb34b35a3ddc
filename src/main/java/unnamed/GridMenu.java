/*
 * A selectable grid of sprite cells shown as one menu item. layout sizes the item from the width
 * of frame 0 of the sizer sprite, and paint draws frames 1 upward in row-major order. selected
 * holds the row-major index of the chosen cell, with -1 meaning nothing is chosen. Keys, pointer
 * events and the list's up/down moves all change selected and set dirty, and the action fires
 * through the widget passed in.
 */
package unnamed;

public final class GridMenu extends MenuItem2 {
    private Sprite sizer = null;
    private int rows = 0;
    private int cols = 0;
    public int selected = -1;
    private int actionId = 0;

    public GridMenu(final Sprite pSizer, final int pCols, final int pRows, final WrappedText pLabel, final int pActionId) {
        sizer = pSizer;
        rows = 4;
        cols = 5;
        label = pLabel;
        actionId = 16;
        focusable = true;
        active = true;
    }

    void layout(final int pWidth) {
        width = pWidth;
        final int s = sizer.getFrameWidth(0);
        // Equal gaps: the width left after cols cells is split into cols+1 spaces. For example,
        // width 240, cell 40 and 5 cols give (240-200)/6 = 6, and with 4 rows the height is 160 +
        // 30 = 190.
        final int space = (width - s * cols)/(cols+1);
        height = s * rows + space * (rows+1);
    }

    void reset() {
        selected = -1;
        dirty = true;
    }
    void moveUp() {
        // From the top row the selection leaves the grid (-1); from outside the grid it enters at
        // the last cell.
        if(selected >= 0 && selected < rows*cols) {
            if(selected >= cols) {
                selected -= cols;
            } else {
                selected = -1;
            }
        } else
            selected = rows*cols-1;
        dirty = true;
    }
    void moveDown() {
        if(selected >= 0 && selected < rows*cols) {
            // From the bottom row the index passes rows*cols, which the range checks here and in
            // moveUp treat as outside the grid.
            selected += cols;
        } else
            selected = 0;
        dirty = true;
    }
    int getStart() {
        final int s = sizer.getFrameWidth(0);
        final int space = (width - s * cols)/(cols+1);
        int pos = y + space;
        // Row band of the selection, including the gap above it. With space 6, cell 40, 5 cols and
        // selected 7, the row is 1 and the band starts at y + 6 + 46. With selected -1, integer
        // division gives row 0.
        final int row = selected / cols;
        for(int r=0; r<row; r++) {
            pos += s + space;
        }
        return pos;
    }
    int getEnd() {
        final int s = sizer.getFrameWidth(0);
        final int space = (width - s * cols)/(cols+1);
        int pos = y + space;
        final int row = selected / cols;
        // Runs one step more than getStart, so the end lies one gap below the bottom of the
        // selected row's cells.
        for(int r=0; r<=row; r++) {
            pos += s + space;
        }
        return pos;
    }
    boolean canMoveUp() {
        if(selected >= cols && selected <= rows*cols-1) return true;
        return false;
    }
    boolean canMoveDown() {
        // True only above the last row, so a move down is offered only where a row below exists.
        if(selected >= 0 && selected <= (rows-1)*cols-1) return true;
        return false;
    }
    boolean contains(final int pX, final int pY) {
        if(indexAt(pX,pY) != -1) return true;
        return false;
    }

    private int indexAt(final int pX, final int pY) {
        final int s = sizer.getFrameWidth(0);
        final int space = (width - s * cols)/(cols+1);

        for(int row=0; row<rows; row++) {
            for(int col=0; col<cols; col++) {
                final int left = x + col * s + (col+1)*space;
                final int top = y + row * s + (row+1)*space;
                // Inclusive bounds, so each cell accepts s+1 pixels in each direction, and points
                // in the gaps give -1.
                if(pX >= left && pX <= left + s && pY >= top && pY <= top + s) {
                    return row * cols + col;
                }
            }
        }
        return -1;
    }

    void onPointerPressed(final Widget pWidget, final int pX, final int pY) {
        if(KeyState.touchMode == KeyState.TOUCH_RELEASE) {
            final int index = indexAt(pX,pY);
            if(index == -1) return;
            selected = index;
            dirty = true;
        }
    }
    void onPointerReleased(final Widget pWidget, final int pX, final int pY) {
        if(KeyState.touchMode == KeyState.TOUCH_RELEASE) {
            {
                int index = -1;
                // A release on the cell that is already selected fires the action; any other
                // release only selects. So the first tap selects a cell and a second tap on the
                // same cell confirms it.
                if((index = indexAt(pX,pY)) != -1 && selected == index) {
                    pWidget.fire(this,actionId);
                    return;
                }
            }

            onPointerPressed(pWidget,pX,pY);
        }
    }
    void onKeys(final Widget pWidget) {
        if(KeyState.upPressed) {
            KeyState.clearKeys();
            // Up and down step one cell in row-major order, so they wrap across row ends.
            // clearKeys consumes every flag, so a later check in the same call sees no key.
            if(selected > 0 && selected < rows * cols) {
                selected -= 1;
                dirty = true;
            }
        }
        if(KeyState.downPressed) {
            KeyState.clearKeys();
            if(selected >= 0 && selected < rows * cols-1) {
                selected += 1;
                dirty = true;
            }
        }
        if(KeyState.softKeyPressed) {
            KeyState.clearKeys();
            pWidget.fire(this, actionId);
        }
    }
    void paint(final GraphicsContext pG, final int pX, final int pY) {
        final int s = sizer.getFrameWidth(0);
        final int space = (width - s * cols)/(cols+1);

        for(int row=0; row<rows; row++) {
            for(int col=0; col<cols; col++) {
                // The frame index is offset by one because frame 0 is the sizer, used only for
                // measuring.
                sizer.frameIndex = row*cols+col+1;
                sizer.posX = x + pX + col * s + (col+1)*space;
                sizer.posY = y + pY + row * s + (row+1)*space;
                sizer.paint(pG);
            }
        }
    }
    void paintCursor(final GraphicsContext pG, final int pX, final int pY) {
        final int px = x + pX; final int py = y + pY;
        final int row = selected / cols;
        final int col = selected - row*cols;
        final int sw = sizer.getFrameWidth(0);
        final int sp = (width - sw * cols)/(cols+1);
        pG.setColor(0x00FFFFFF);
        // Two white outlines, one and two pixels outside the cell, frame the selected cell.
        pG.drawRect(px + col * sw + (col+1)*sp-1,py+row*sw+(row+1)*sp-1,sw+1,sw+1);
        pG.drawRect(px + col * sw + (col+1)*sp-2,py+row*sw+(row+1)*sp-2,sw+3,sw+3);
    }
}
