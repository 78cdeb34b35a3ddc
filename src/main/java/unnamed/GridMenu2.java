package unnamed;

/**
 * Grid of rows × columns cells drawn from font frames. selected is row-major: r * columns + c.
 * Every cell uses the frame width of cellIds[0], so cellIds must not be empty.
 */
public final class GridMenu2 extends MenuItem2 {

        private Sprite font = null;

        private int[] cellIds = null;

        private int rows = 0;

        private int columns = 0;

        public int selected = 0;

        private int selectKey = 0;

        private int fireKey = 0;

        private boolean atEnd = false;

        public GridMenu2 (
                        Sprite font, 
                        int[] cellIds, 
                        int rows, 
                        int columns, 
                        WrappedText label, 
                        int w, 
                        int h) {
                this.font = font;
                this.cellIds = cellIds;
                this.rows = rows;
                this.columns = columns;
                this.label = label;
                this.selectKey = 7;
                this.fireKey = -1;
                focusable = true;
                active = true;
        }

        /**
         * Width 200, cell 40 and 4 columns give margin (200 − 160) / 5 = 8. With 3 rows, height is
         * 120 + 2·8 = 136.
         */
        final void layout (int width) {
                this.width = width;
      
                int cellSize = font.getFrameWidth(cellIds[0]); 
                int margin = (this.width - cellSize * columns) / (columns + 1);

                height = rows * cellSize;
                if (rows > 1) {
                        height += (rows - 1) * margin;
                }
        }

        final void reset () {
                atEnd = false;
        }

        /**
         * An out-of-range selection jumps to the last cell. In the first row only atEnd is
         * cleared, and the selection stays put.
         */
        final void moveUp () {
                if ((selected >= 0) && (selected < rows * columns)) {
                        if (selected >= columns) {
                                selected -= columns;
                                if (selected <= 0) {
                                        selected = 0;
                                }
                        } else {
                                atEnd = false;
                        }
                } else {
                        selected = rows * columns - 1;
                        atEnd = true;
                }

                dirty = true;
        }

        /**
         * The first press only sets atEnd. Later presses move down a row, clamped to the last cell
         * id.
         */
        final void moveDown () {
                if (!atEnd) {
                        atEnd = true;
                } else if ((selected >= 0) && (selected < rows * columns)) {
                        if (selected < rows * columns - 1) {
                                selected += columns;
                                if (selected >= cellIds.length - 1) {
                                        selected = cellIds.length - 1;
                                }
                        } else {
                                atEnd = false;
                        }
                } else {
                        selected = rows * columns - 1;
                        atEnd = true;
                }

                dirty = true;
        }

        /**
         * Top of the selected row: y + margin + row·(cellSize + margin). Row 2 with cell 40 and
         * margin 8 gives y + 104; getEnd adds one more row, giving y + 152.
         */
        final int getStart () {
                int cellSize = font.getFrameWidth(cellIds[0]);
                int margin = (width - cellSize * columns) / (columns + 1); 
                int result = y + margin;
                int row = selected / columns;
                for (int r = 0; r < row; r++) {
                        result += cellSize + margin;
                }
                return result;
        }

        final int getEnd () {
                int cellSize = font.getFrameWidth(cellIds[0]);
                int margin = (width - cellSize * columns) / (columns + 1); 
                int result = y + margin;
                int row = selected / columns;
                for (int r = 0; r <= row; r++) {
                        result += cellSize + margin;
                }
                return result;
        }

        final boolean canMoveUp () {
                return selected > 0;
        }

        final boolean canMoveDown () {
                return (selected >= 0) && (selected <= (rows - 1) * columns - 1);
        }

        final boolean contains (int px, int py) {
                return indexAt(px, py) != -1;
        }

        /**
         * Hit test with inclusive edges. The first matching cell wins; -1 means outside every
         * cell.
         */
        private int indexAt (int px, int py) {
                int cellSize = font.getFrameWidth(cellIds[0]);
                int margin = (width - cellSize * columns) / (columns + 1);
                
                for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < columns; c++) {
                                int xx = x + c * cellSize + margin + c * margin;
                                int yy = y + r * cellSize + r * margin;
                                if ((px >= xx) && (px <= xx + cellSize) &&
                                                (py >= yy) && (py <= yy + cellSize)) {
                                        return r * columns + c;
                                }
                        }
                }
                return -1;
        }

        final void onPointerPressed (Widget listener, int px, int py) {
                // Pointer input is handled only when KeyState.touchMode is 2. Every hit reports
                // selectKey.
                if (KeyState.touchMode == KeyState.TOUCH_RELEASE) {
                        int i = indexAt(px, py);
                        if (i != -1) {
                                selected = i;
                                if (selected != i) {
                                        listener.fire(this, fireKey);
                                }
                                listener.fire(this, selectKey);
                                dirty = true;
                        }
                }
        }

        /**
         * Release uses the same handling as press.
         */
        final void onPointerReleased (Widget listener, int px, int py) {
                onPointerPressed (listener, px, py);
        }

        /**
         * Up and down step one cell in linear order, not one row. clearKeys makes each press count
         * once, and fireKey -1 disables the change notification.
         */
        final void onKeys (Widget listener) {
                if (KeyState.upPressed) {
                        KeyState.clearKeys();
                        if (selected > 0) {
                                selected--;
                                if (fireKey != -1) {
                                        listener.fire(this, fireKey);
                                }
                                dirty = true;
                        }
                }
                if (KeyState.downPressed) {
                        KeyState.clearKeys();
                        if (selected < cellIds.length - 1) {
                                selected++;
                                if (fireKey != -1) {
                                        listener.fire(this, fireKey);
                                }
                                dirty = true;
                        }
                }
                if (KeyState.softKeyPressed || KeyState.selectPressed) {
                        KeyState.clearKeys();
                        listener.fire(this, selectKey);
                }
        }

        final void paint(GraphicsContext ctx, int ox, int oy) {
                Sprite digitFont = CatapultGameScreen.getNumbersSprite();  
                int xx = x + ox;
                int yy = y + oy;
                int cellSize = font.getFrameWidth(cellIds[0]);
                int margin = (width - cellSize * columns) / (columns + 1);
                
                for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < columns; c++) {                        
                                // Grid slots beyond cellIds.length are left blank.
                                if (r * columns + c < cellIds.length) {
                                        font.frameIndex = cellIds[r * columns + c];
                                        font.transform = 0;
                                        font.posX = xx + c * cellSize + margin + c * margin;
                                        font.posY = yy + r * cellSize + r * margin;
                                        font.paint(ctx);
                                        
                                        // Digit frame is the cell index + 1, so cell 0 shows frame
                                        // 1.
                                        digitFont.frameIndex = r * columns + c + 1;
                                        int digitWidth = digitFont.getFrameWidth(digitFont.frameIndex);
                                        int digitHeight = digitFont.getFrameHeight(digitFont.frameIndex);
                                        digitFont.transform = 0;
                                        // Cell 40 and digit width 10 give offset (30 >> 1) + 1 =
                                        // 16.
                                        digitFont.posX = xx + c * cellSize 
                                                        + margin + c * margin 
                                                        + ((cellSize - digitWidth) >> 1) + 1;
                                        // Centred in the upper half, then lowered by a fifth of
                                        // the digit height. Cell 40 and digit height 10 give 5 + 2
                                        // = 7.
                                        digitFont.posY = yy + r * cellSize + r * margin 
                                                        + (((cellSize >> 1) - digitHeight) >> 1)
                                                        + (digitHeight / 5);
                                        digitFont.paint(ctx);
                                }
                        }
                }

                // Selection frame, only drawn without a pointer device.
                if (!Config.touchMode) {
                        font.frameIndex = 68;
                        font.transform = 0;
                        // Row and column of the selection, for placing the frame over that cell.
                        int row = selected / columns;
                        int col = selected - row * columns;
                        font.posX = xx + col * cellSize + margin + col * margin;
                        font.posY = yy + row * cellSize + row * margin;
                        font.paint(ctx);
                }
        }
}
