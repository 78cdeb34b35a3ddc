/*
 * A bordered list of single-line text items that shows visibleCount rows at a time. Each row has a
 * mark frame before it, a cursor marks the selected row, and a scrollbar appears when not all
 * items fit. moveUp and moveDown change the selection, and select or soft key fires actionId.
 * Touch selects on release, dragging by whole row heights moves the selection, and a quick second
 * tap on the selected row fires actionId. clampScroll runs after each selection change to keep the
 * selected row inside the window. Every row is one getLineOffset(0, 0) high with a one-pixel gap,
 * in the constructor, itemAt, paint and paintCursor alike.
 */
package unnamed;

public final class ScrollableList extends MenuItem2
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	private WrappedText[]	items		= null;
	private int				actionId	= 0;
	/**
	 * -1 means nothing is selected; getSelectedText then returns null and paintCursor draws
	 * nothing.
	 */
	private int				selected	= -1;
	/**
	 * Number of rows shown at once, capped at the item count in the constructor.
	 */
	private int				visibleCount= 0;
	/**
	 * Index of the first shown item, kept by clampScroll between 0 and items.length -
	 * visibleCount.
	 */
	private int 			scrollOffset= 0;
	/**
	 * Set to the width of frame 46. It is used as the gap between mark and text and in hit
	 * testing.
	 */
	private int				textOffset	= 0;
	/**
	 * Time of the last touch press, used to tell a quick tap from a slow release.
	 */
	private long			lastDragTime= 0;
	/**
	 * Touch y where the current drag step began. It shifts by one row height for each step taken,
	 * so leftover movement carries over.
	 */
	private int				dragStartY	= 0;
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	public ScrollableList(final WrappedText[] items, final int visibleCount, final WrappedText label, final int actionId)
	{
		super();
		
		this.label		= label;
		this.items		= items;
		// The cap keeps every loop from scrollOffset over visibleCount rows inside the array when
		// there are fewer items than requested.
		this.visibleCount	= Math.min(items.length, visibleCount);
		this.actionId	= actionId;
		this.textOffset	= Game.sprites[fontIndex].getFrameWidth(46);
		this.focusable	= true;
		
		this.active = true;
		
		// Compute a height of this list.
		
		this.height = Game.sprites[this.fontIndex].getFrameWidth(44) << 1;
		
		// The height is the width of frame 44 at top and bottom, plus one line height per visible
		// row, plus a one-pixel gap between rows. For example, border 3, line height 12 and 4 rows
		// give 6 + 48 + 3 = 57.
		for (int i = 0; i < this.visibleCount; i++)
		{
			this.height += this.items[i].getLineOffset(0, 0);
		}
		
		this.height += this.visibleCount > 1 ? this.visibleCount - 1 : 0;
	}
	
	//============================================================================================================================
	// Private methods.
	//============================================================================================================================
	
	private void clampScroll()
	{
		// A selection above the window becomes the first row. A negative selection leaves the
		// offset unchanged.
		if (this.selected >= 0 && this.selected < this.scrollOffset)
		{
			this.scrollOffset = this.selected;
		}
		
		// A selection below the window becomes the last row, and the offset is capped at
		// items.length - visibleCount. For example, 10 items, 4 visible and selection 6 give
		// offset 3.
		if (this.selected >= this.scrollOffset + this.visibleCount)
		{
			this.scrollOffset = this.selected - this.visibleCount + 1;
			
			if (this.scrollOffset > this.items.length - this.visibleCount)
			{
				this.scrollOffset = this.items.length - this.visibleCount;
			}
		}
	}
	
	//============================================================================================================================
	// Special methods.
	//============================================================================================================================
	
	public final String getSelectedText()
	{
		if (this.selected != -1)
		{
			// The selected item's text is converted back to a String, with carets turned into
			// newlines.
			return items[this.selected].toString();
		}
		
		return null;
	}
	
	//============================================================================================================================
	// Lifecycle methods.
	//============================================================================================================================
	
	final void layout(final int width2)
	{
		this.width = width2;
		
		// Scrollable list items are lines of text.
		
		final int markWidth = Game.sprites[this.fontIndex].getFrameWidth(46);
		
		// The text width is the list width minus the mark frame and textOffset. When a scrollbar
		// is needed, its gap and width are removed too. Every item is rewrapped to this width, not
		// only the visible ones.
		int availWidth = this.width - markWidth - this.textOffset;
		
		// Provide space for scrollbar.
		
		if (this.visibleCount < this.items.length)
		{
			availWidth -= Layout.scrollbarGap[this.fontIndex] + Icons.scrollBarWidth(this.fontIndex);
		}
		
		for (int i = 0; i < this.items.length; i++)
		{
			this.items[i].layout(availWidth);
		}
	}
	
	//============================================================================================================================
	// Interactive methods.
	//============================================================================================================================
	
	final void reset()
	{
		this.selected	= -1;
		this.dirty		= true;
	}
	
	final void moveUp()
	{
		// With no selection, or one out of range, moving up starts from the last item; moving down
		// likewise starts from the first.
		if (this.selected < 0 || this.selected >= this.items.length)
		{
			this.selected = this.items.length - 1;
			
			this.clampScroll();
		}
		else
		{
			if (this.selected >= 0)
			{
				this.selected--;
				
				this.clampScroll();
			}
		}
	}
	
	final void moveDown()
	{
		if (this.selected < 0 || this.selected >= this.items.length)
		{
			this.selected = 0;
			
			this.clampScroll();
		}
		else
		{
			if (this.selected <= this.items.length)
			{
				this.selected++;
				
				this.clampScroll();
			}
		}
	}
	
	final int getStart()
	{
		// Adds the full wrapped heights of the items before the selection to the list's y. The
		// border and scroll offset are not taken into account; getEnd also adds the selected item
		// itself.
		int start = this.y;
		
		for (int i = 0; i < this.selected; i++)
		{
			start += this.items[i].getHeight();
		}
		
		return start;
	}
	
	final int getEnd()
	{
		int end = this.y;
		
		for (int i = 0; i <= this.selected; i++)
		{
			end += this.items[i].getHeight();
		}
		
		return end;
	}
	
	final boolean canMoveUp()
	{
		// False at index 0 and when nothing is selected.
		if (this.selected > 0)
		{
			return true;
		}
		
		return false;
	}
	
	final boolean canMoveDown()
	{
		// Also true when nothing is selected and the list has at least one item, since -1 is below
		// the last index.
		if (this.selected < this.items.length - 1)
		{
			return true;
		}
		
		return false;
	}
	
	final boolean contains(final int px, final int py)
	{
		// Includes the left, right and top edges but not the bottom edge.
		if (px >= this.x && px <= this.x + this.width && py >= this.y && py < this.y + this.height)
		{
			return true;
		}
		
		return false;
	}
	
	//============================================================================================================================
	// Private method.
	//============================================================================================================================
	
	private int itemAt(int px, int py)
	{
		// Walks the visible rows from the top border, each one line high plus a one-pixel gap. It
		// returns the first row whose vertical band and text span contain the point, or -1 when
		// none does.
		final int border	= Game.sprites[this.fontIndex].getFrameWidth(44);
		final int markWidth = Game.sprites[this.fontIndex].getFrameWidth(46);
		
		for (int i = this.scrollOffset,
				 dy = this.y + border;
				 i < this.scrollOffset + this.visibleCount;
				 i++)
		{
			if (py >= dy && py <= dy + this.items[i].getLineOffset(0, 0))
			{
				// The hit span starts at twice textOffset past the border and ends after the mark,
				// the gap and the item's first-line width.
				if (px >= this.x + border + (this.textOffset << 1) && px <= this.x + border + this.textOffset + markWidth + this.items[i].getFirstLineWidth(0))
				{
					return i;
				}
			}
			
			dy += this.items[i].getLineOffset(0, 0) + 1;
		}
		
		return -1;
	}
	
	//============================================================================================================================
	// Event processor methods.
	//============================================================================================================================
	
	final void onPointerPressed(final Widget parent, final int px, final int py)
	{
		// The selection follows the touch only on release. A miss sets selected to -1, which
		// clampScroll leaves unchanged.
		if (KeyState.touchMode == KeyState.TOUCH_RELEASE)
		{
			this.selected = this.itemAt(px, py);
			
			this.clampScroll();
			
			this.dirty = true;
		}
	}
	
	final void onPointerReleased(final Widget parent, final int px, final int py)
	{
		if (KeyState.touchMode == KeyState.TOUCH_PRESS)
		{
			// A press records where and when a drag starts, for the step count and for the
			// quick-tap test on release.
			this.dragStartY = KeyState.touchY;
			this.lastDragTime = Game.currentTime;
		}
		else if (KeyState.touchMode == KeyState.TOUCH_DRAG)
		{
			// Drag steps use the first item's single-line height. Dragging up by a row moves the
			// selection down one item, and dragging down moves it up. For example, with rows 12
			// high, a 30-pixel drag upward gives two moves and leaves 6 pixels pending.
			final int itemHeight = this.items[0].getLineOffset(0, 0);
			
			int dirs = (this.dragStartY - KeyState.touchY) / itemHeight;
			
			for (int i = 0; i < dirs; i++)
			{
				if (this.canMoveDown() == true)
				{
					this.moveDown();
					
					this.dirty = true;
					
					this.dragStartY -= itemHeight;
				}
			}
			
			dirs = (KeyState.touchY - this.dragStartY) / itemHeight;
			
			for (int i = 0; i < dirs; i++)
			{
				if (this.canMoveUp() == true)
				{
					this.moveUp();
					
					this.dirty = true;
					
					this.dragStartY += itemHeight;
				}
			}
		}
		else if (KeyState.touchMode == KeyState.TOUCH_RELEASE && Game.currentTime - this.lastDragTime < 200)
		{
			// Within 200 ms of the press, tapping the row that is already selected fires the
			// action. Otherwise the row under the point is selected, and that handler's own
			// release check passes because the mode is still release.
			if (this.selected == this.itemAt(px, py)) // Second click on the same item
			{
				parent.fire(this, this.actionId);
			}
			else
			{
				this.onPointerPressed(parent, px, py);
			}
		}
	}
	
	final void onKeys(final Widget parent)
	{
		// This handler never moves the selection; it only fires the action.
		if (KeyState.softKeyPressed == true || KeyState.selectPressed == true)
		{
			KeyState.clearKeys();
			
			parent.fire(this, this.actionId);
		}
	}
	
	final void paint(final GraphicsContext g, final int deltaX, final int deltaY)
	{
		final int border	= Game.sprites[this.fontIndex].getFrameWidth(44);
		final int dx		= this.x + deltaX;
		final int dy		= this.y + deltaY;
		
		// Paint borders.
		
		final Sprite s = Game.sprites[this.fontIndex];
		
		// Upper left corner.
		
		s.frameIndex	= 44;
		s.transform		= 0;
		s.posX			= dx;
		s.posY			= dy;
		s.paint(g);
		
		// Lower left corner.
		
		s.frameIndex	= 45;
		s.posY			+= this.height - 1;
		s.paint(g);
		
		// Upper right corner.
		
		s.frameIndex	= 44;
		s.transform		= 2;
		s.posX			= dx + this.width - 1;
		s.posY			= dy;
		s.paint(g);
		
		// Lower right corner.
		
		s.frameIndex	= 45;
		s.posY			+= this.height - 1;
		s.paint(g);
		
		// Fill with color.
		
		g.setColor(StringKeys.fillColors[this.fontIndex]);
		// Three rectangles fill the body. The top and bottom strips are inset by the border so the
		// corner frames stay visible, and the middle strip spans the full width.
		g.fillRect(dx + border,		dy,							this.width - (border << 1),		border);
		g.fillRect(dx,				dy + border,				this.width,						this.height - (border << 1));
		g.fillRect(dx + border,		dy + this.height - border,	this.width - (border << 1),		border);
		
		// Draw borders.
		
		g.setColor(StringKeys.borderColors[this.fontIndex]);
		// Each border line stops a border's width short of the corners, leaving the corner frames
		// in place.
		g.drawLine(dx + border,				dy,						dx + this.width - border,	dy);	// upper
		g.drawLine(dx + this.width - 1,		dy + border,			dx + this.width - 1,		dy + this.height - border);	// right
		g.drawLine(dx + this.width - border,	dy + this.height - 1,dx + border,				dy + this.height - 1);	// lower
		g.drawLine(dx,							dy + this.height - border,	dx,						dy + border);	// left
		
		// Scrollbar.

		int height = 0;
		
		// Total content height sums every item's single-line height and the gaps between them, not
		// only the visible ones.
		for (int i = 0; i < this.items.length; i++)
		{
			height += this.items[i].getLineOffset(0, 0);
		}
		
		height += this.items.length > 1 ? this.items.length - 1 : 0;
		
		if (this.visibleCount < this.items.length)
		{
			// The scroll position is passed as a percentage: offset times 100 divided by the
			// largest possible offset. For example, 10 items, 4 visible and offset 3 give 50.
			Icons.drawScrollBar(g,
								dx + this.width - border - Layout.scrollbarGap[this.fontIndex] - Icons.scrollBarWidth(this.fontIndex),
								dy + border + (border >> 1),
								height,
								this.height - (border * 3),
								(this.scrollOffset * 100) / (this.items.length - this.visibleCount),
								this.fontIndex);
		}
		
		// List items.
		
		final int markWidth = s.getFrameWidth(46);
		final int ibegingPosx = dx + border;
		final int textBeginPosx = ibegingPosx + markWidth + this.textOffset;
		int y = dy + border;
		
		// Draw mark.
		
		s.frameIndex	= 46;
		s.transform		= 0;
		s.posX			= ibegingPosx;
		
		for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleCount; i++)
		{
			s.posY = y + (this.items[i].getLineOffset(0, 0) >> 1);
			s.paint(g);
			
			this.items[i].drawLines(g, textBeginPosx, y, 0, 0, 1 /* LEFT */);
			
			y += this.items[i].getLineOffset(0, 0) + 1;
		}
	}
	
	final void paintCursor(final GraphicsContext g, final int deltaX, final int deltaY)
	{
		final int border	= Game.sprites[this.fontIndex].getFrameWidth(44);
		final int markWidth = Game.sprites[this.fontIndex].getFrameWidth(46);
		final int xpos		= this.x + deltaX + border;
		int y				= this.y + deltaY;
		
		// A cursor is drawn only for a valid index. Its y adds row heights from scrollOffset up to
		// the selection, which clampScroll keeps within the window.
		if (this.selected >= 0 && this.selected <= this.items.length - 1)
		{
			y += border;
			
			for (int i = this.scrollOffset; i < this.selected; i++)
			{
				y += this.items[i].getLineOffset(0, 0) + 1;
			}
			
			// The box starts one knob width left of the row. Its width is two knob widths plus
			// mark, gap and first-line width, with one extra pixel on each side.
			RotaryKnob.drawBox(g,
					xpos - RotaryKnob.widthOf(this.fontIndex) - 1, y - 1,
					(RotaryKnob.widthOf(this.fontIndex) << 1) + markWidth + textOffset + this.items[this.selected].getFirstLineWidth(0) + 2,
					this.items[this.selected].getLineOffset(0, 0) + 2,
					this.fontIndex);
		}
	}
}
