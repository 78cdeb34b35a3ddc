/*
 * A menu item that draws a rows-by-columns grid of sprite frames, tracks one selected cell index,
 * and reports changes and activation through the menu's fire method. The same cell-size and gap
 * arithmetic is recomputed in layout, painting, hit-testing and the start/end queries, so they
 * agree only while width, rows, columns and icons stay unchanged. Keys step the index one cell at
 * a time, pointer hits jump straight to a cell, and moveUp/moveDown walk whole rows while toggling
 * selectionActive.
 */
package unnamed;

public final class GridSelector extends MenuItem2
{
	private Sprite cellSprite = null;
	/**
	 * Holds one frame index per cell, read as cellIcons[r*columns+c] in paint, so it needs at
	 * least rows*columns entries.
	 */
	private int[] cellIcons = null;
	private int rows = 0;
	private int columns = 0;
	/**
	 * This is a row-major cell index: its row is selected/columns and its column is the remainder.
	 */
	public int selected = 0;
	private int actionEvent = 0;
	private int changeEvent = 0;
	private boolean selectionActive = false;
	
	public GridSelector(Sprite cellSprite, int[] cellIcons, int rows, int columns, WrappedText label, int actionEvent, int changeEvent)
	{
		this.cellSprite = cellSprite;
		this.cellIcons = cellIcons;
		this.rows = rows;
		this.columns = columns;
		this.label = label;
		this.actionEvent = actionEvent;
		this.changeEvent = changeEvent;
		// The item takes focus only if it has a label or at least one event; an event value of -1
		// means that event is absent.
		this.focusable = label != null || actionEvent != -1 || changeEvent != -1;
		this.active = true;
	}
	
	/**
	 * Returns the widest icon frame, which is used as the side of every square cell; it is 0 when
	 * cellIcons is empty.
	 */
	private int maxCellSize()
	{
		int maxSize = 0;
		for (int i = 0; i < this.cellIcons.length; i++)
		{
			int showFrameWidth = this.cellSprite.getFrameWidth(this.cellIcons[i]);
			int showFrameWidth2 = this.cellSprite.getFrameWidth(this.cellIcons[i]);
			if (maxSize < showFrameWidth)
				maxSize = showFrameWidth;
			if (maxSize < showFrameWidth2)
				maxSize = showFrameWidth2;
		}
		return maxSize;
	}
	
	final void layout(int availableWidth)
	{
		this.width = availableWidth;
		int cellSize = maxCellSize();
		// The leftover width is split into columns+1 equal gaps, one at each side and one between
		// each pair of cells. Example: width 200, cellSize 40 and columns 3 give (200-120)/4 = 20.
		// The gap goes negative if the cells are wider than width.
		int gap = (this.width - cellSize * this.columns) / (this.columns + 1);
		this.height = this.rows * cellSize;
		// Gaps count only between rows, not above or below them; rows 2, cellSize 40 and gap 20
		// give height 100.
		if (this.rows > 1) this.height += gap * (this.rows - 1);
	}
	
	final void reset()
	{
		this.selectionActive = false;
	}
	
	/**
	 * While selected is inside the grid, this steps up one row, or on the top row clears
	 * selectionActive and leaves the index unchanged; from outside the grid it jumps to the last
	 * cell and activates.
	 */
	final void moveUp()
	{
		if ((this.selected >= 0) && (this.selected < this.rows * this.columns))
		{
			if (this.selected >= this.columns) this.selected -= this.columns;
			else
			{
				this.selectionActive = false;
			}
		}
		else
		{
			// Example: rows 2 and columns 3 put the index on cell 5.
			this.selected = (this.rows * this.columns - 1);
			this.selectionActive = true;
		}
		this.dirty = true;
	}
	
	/**
	 * The first press only activates. Later presses move one row while selected is at most
	 * (rows-1)*columns-1, otherwise they deactivate.
	 */
	final void moveDown()
	{
		if (this.selectionActive)
		{
			// With rows 2 and columns 3 the limit is 2, so cells 0 to 2 move to 3 to 5, and a
			// press from cells 3 to 5 ends the selection.
			if (this.selected <= (this.rows - 1) * this.columns - 1) this.selected += this.columns;
			else
			{
				this.selectionActive = false;
			}
		}
		else this.selectionActive = true;
		this.dirty = true;
	}
	
	/**
	 * Returns the y where the selected row begins: y plus one leading gap plus cellSize+gap for
	 * each row above it. Example: y 0, gap 20, cellSize 40, columns 3 and selected 4 give row 1
	 * and 20+60 = 80.
	 */
	final int getStart()
	{
		int cellSize = maxCellSize();
		int gap = (this.width - cellSize * this.columns) / (this.columns + 1);
		int offsetY = this.y + gap;
		int row = this.selected / this.columns;
		for (int i = 0; i < row; i++)
		{
			offsetY += cellSize + gap;
		}
		return offsetY;
	}
	
	/**
	 * Works like getStart but also counts the selected row itself, so the result is always
	 * getStart()+cellSize+gap; with the same numbers, 140.
	 */
	final int getEnd()
	{
		int cellSize = maxCellSize();
		int gap = (this.width - cellSize * this.columns) / (this.columns + 1);
		int offsetY = this.y + gap;
		int row = this.selected / this.columns;
		for (int i = 0; i <= row; i++)
		{
			offsetY += cellSize + gap;
		}
		return offsetY;
	}
	
	final boolean canMoveUp()
	{
		// Any index above 0 counts, not only indexes below the first row.
		if (this.selected > 0) return true;
		return false;
	}
	
	final boolean canMoveDown()
	{
		// True while selected lies in any row except the last.
		if ((this.selected >= 0) && (this.selected <= (this.rows - 1) * this.columns - 1)) return true;
		return false;
	}
	
	final boolean contains(int px, int py)
	{
		if (cellIndexAt(px, py) != -1) return true;
		return false;
	}
	
	/**
	 * Returns the row-major index of the first cell whose square, edges included, contains the
	 * point, or -1 if none does. Cells start one gap in from x and rows start directly at y, with
	 * no paint offset applied.
	 */
	private int cellIndexAt(int localX, int localY)
	{
		int cellSize = maxCellSize();
		int gap = (this.width - cellSize * this.columns) / (this.columns + 1);
		for (int r = 0; r < this.rows; r++)
		{
			for (int c = 0; c < this.columns; c++)
			{
				int cellStartX = this.x + c * cellSize + (c + 1) * gap;
				int cellStartY = this.y + r * cellSize + r * gap;
				if ((localX >= cellStartX) && (localX <= cellStartX + cellSize) && (localY >= cellStartY) && (localY <= cellStartY + cellSize)) return r * this.columns + c;
			}
		}
		return -1;
	}
	
	final void onPointerPressed(Widget menu, int localX, int localY)
	{
		// Pointer selection works only when touchMode equals TOUCH_RELEASE; otherwise the press is
		// ignored.
		if (KeyState.touchMode != KeyState.TOUCH_RELEASE) return;
		int hitIndex = cellIndexAt(localX, localY);
		// Tapping the cell that is already selected fires nothing and does not repaint.
		if ((hitIndex != -1) && (hitIndex != this.selected))
		{
			this.selected = hitIndex;
			menu.fire(this, this.changeEvent);
			this.dirty = true;
		}
	}
	
	final void onPointerReleased(Widget menu, int localX, int localY)
	{
		// A release runs the same hit test as a press, so either event can change the selection.
		onPointerPressed(menu, localX, localY);
	}
	
	final void onKeys(Widget menu)
	{
		// Up and down move the index by one cell in row-major order and stop at 0 and
		// rows*columns-1 instead of wrapping; each branch clears all keys first, so one press is
		// used only once.
		if (KeyState.upPressed)
		{
			KeyState.clearKeys();
			if (this.selected > 0)
			{
				this.selected -= 1;
				if (this.changeEvent != -1) menu.fire(this, this.changeEvent);
				this.dirty = true;
			}
		}
		if (KeyState.downPressed)
		{
			KeyState.clearKeys();
			if (this.selected < this.rows * this.columns - 1)
			{
				this.selected += 1;
				if (this.changeEvent != -1) menu.fire(this, this.changeEvent);
				this.dirty = true;
			}
		}
		if (KeyState.softKeyPressed)
		{
			KeyState.clearKeys();
			if (this.actionEvent != -1) menu.fire(this, this.actionEvent);
		}
	}
	
	final void paint(GraphicsContext gc, int ofx, int ofy)
	{
		int pX = this.x + ofx;
		int pY = this.y + ofy;
		int cellSize = maxCellSize();
		int gap = (this.width - cellSize * this.columns) / (this.columns + 1);
		for (int r = 0; r < this.rows; r++)
		{
			for (int c = 0; c < this.columns; c++)
			{
				// Each cell reuses the single shared sprite, moving it and changing its frame
				// before painting.
				this.cellSprite.frameIndex = this.cellIcons[(r * this.columns + c)];
				this.cellSprite.posX = (pX + c * cellSize + (c + 1) * gap);
				this.cellSprite.posY = (pY + r * cellSize + r * gap);
				this.cellSprite.paint(gc);
			}
		}
		if (this.focusable)
		{
			gc.setColor(16777215);
			int row = this.selected / this.columns;
			int col = this.selected - row * this.columns;
			// The highlight starts 5 pixels left of and above the selected cell and is drawn
			// cellSize+9 wide and high.
			gc.drawRect(pX + col * cellSize + (col + 1) * gap - 5, pY + row * cellSize + row * gap - 5, cellSize + 9, cellSize + 9);
		}
	}
}
