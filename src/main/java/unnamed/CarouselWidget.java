/*
 * Shows one sprite at a time from a list, with an arrow on each side, and lets touch taps or the
 * up and down keys step through the sprites with wraparound. Each index change fires
 * changeActionId on the parent, while a tap on the sprite or a select or soft key press fires
 * selectActionId. A 250 ms window from lastChangeTime to Game.currentTime throttles moves and also
 * times the sliding flags. paint() uses those flags to pick the arrow frames, and update() clears
 * them once the window has passed. Callers fill labels, marked and count before painting, because
 * paint indexes labels by selectedIndex whenever count is positive.
 */
package unnamed;

public final class CarouselWidget extends MenuItem2
{
	//============================================================================================================================
	// Fields.
	//============================================================================================================================
	
	private int			changeActionId	= 0;
	/**
	 * Action id fired on a centre tap or on select or soft key. The constructor sets it to 6 and
	 * sets changeActionId to 5; the change id fires on every index change.
	 */
	private int			selectActionId	= 0;
	/**
	 * Game.currentTime of the last index change or centre tap. Both input throttling and the end
	 * of the arrow highlight are measured from it.
	 */
	private long		lastChangeTime	= 0;
	/**
	 * Set when the index moved backwards and cleared by update() after 250 ms. While it is set,
	 * paint() draws the left arrow with frame 56 instead of 55; slidingRight does the same for the
	 * right arrow.
	 */
	private boolean		slidingLeft		= false;
	private boolean		slidingRight	= false;
	
	/**
	 * The constructor allocates ten slots. When count is positive, the wraparound keeps
	 * selectedIndex within 0 to count - 1.
	 */
	public Sprite[]		labels			= null;
	/**
	 * Per-index flag. When it is true, paint() draws frame 63 of the font sprite centred over the
	 * shown label.
	 */
	public boolean[]	marked			= null;
	public int			selectedIndex	= 0;
	/**
	 * Number of used label slots. The constructor leaves it at 0, so the caller must set it.
	 */
	public int			count			= 0;
	
	//============================================================================================================================
	// Constructors.
	//============================================================================================================================
	
	/**
	 * Creates a new "Carousel" element.
	 * 
	 * @param width not used.
	 * @param label the label for carousel.
	 * @param notUsed not used.
	 */
	
	public CarouselWidget(final int width, final WrappedText label, final int notUsed)
	{
		// The width and third arguments are ignored, and the width is set later by layout(). The
		// widget starts focusable but inactive.
		this.changeActionId	= 5;
		this.label			= label;
		this.selectActionId	= 6;
		this.labels			= new Sprite[10];
		this.marked			= new boolean[10];
		this.focusable		= true;
		this.active			= false;
	}
	
	//============================================================================================================================
	// Lifecycle methods.
	//============================================================================================================================
	
	final void layout(final int width)
	{
		// Only the width is taken here; the height is not computed in this class.
		this.width = width;
	}
	
	final boolean contains(final int px, final int py)
	{
		// The comparisons are strict, so points exactly on an edge count as outside.
		// ScrollableList.contains includes its left, right and top edges.
		if ((px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height))
		{
			return true;
		}
		
		return false;
	}
	
	//============================================================================================================================
	// Event processor methods.
	//============================================================================================================================
	
	final void onPointerReleased(final Widget parent, final int px, final int py)
	{
		// Acts only on release, and only when more than 250 ms have passed since the last change,
		// so fast repeated taps are dropped.
		if (KeyState.touchMode == KeyState.TOUCH_RELEASE && Game.currentTime - this.lastChangeTime > 250)
		{
			// Half of the shown label's frame width splits the widget into three zones: right of
			// the label, left of it, and on it. For example, x 0, width 100 and a label 40 wide
			// give thresholds at 70 and 30.
			final int width = this.labels[this.selectedIndex].getFrameWidth(this.labels[this.selectedIndex].frameIndex);
			
			if (px > this.x + (this.width >> 1) + (width >> 1))
			{
				this.selectedIndex++;
				this.slidingRight = true;
			}
			else if (px < this.x + (this.width >> 1) - (width >> 1))
			{
				this.selectedIndex--;
				this.slidingLeft = true;
			}
			else
			{
				// A tap on the label selects without moving the index. The change action below
				// still fires and the throttle timer still restarts.
				parent.fire(this, this.selectActionId);
			}
			
			// Wraps in both directions. With count 4, stepping left from 0 lands on 3 and stepping
			// right from 3 lands on 0.
			if (this.selectedIndex < 0)
			{
				this.selectedIndex = this.count - 1;
			}
			
			if (this.selectedIndex >= this.count)
			{
				this.selectedIndex = 0;
			}
			
			parent.fire(this, this.changeActionId);
			
			this.lastChangeTime = Game.currentTime;
			this.dirty = true;
		}
	}
	
	final void onKeys(final Widget parent)
	{
		// Key moves share the 250 ms throttle with touch, so repeated presses advance at most once
		// per window.
		if (Game.currentTime - this.lastChangeTime > 250)
		{
			// Down steps forward and lights the right arrow; up steps backward and lights the left
			// arrow. Each wraps the same way as touch.
			if (KeyState.downPressed == true)
			{
				// Clearing the key state consumes the press before the index moves.
				KeyState.clearKeys();
				
				this.selectedIndex++;
				
				if (this.selectedIndex >= this.count)
				{
					this.selectedIndex = 0;
				}
				
				parent.fire(this, this.changeActionId);
				
				this.lastChangeTime = Game.currentTime;
				this.slidingRight = true;
				this.dirty = true;
			}
			else if (KeyState.upPressed == true)
			{
				KeyState.clearKeys();
				
				this.selectedIndex--;
				
				if (this.selectedIndex < 0)
				{
					this.selectedIndex = this.count - 1;
				}
				
				parent.fire(this, this.changeActionId);
				
				this.lastChangeTime = Game.currentTime;
				this.slidingLeft = true;
				this.dirty = true;
			}
		}
		
		// Select is checked outside the throttle, so it fires even right after a move.
		if (KeyState.softKeyPressed == true || KeyState.selectPressed == true)
		{
			KeyState.clearKeys();
			
			parent.fire(this, this.selectActionId);
		}
	}
	
	final void update()
	{
		if (this.slidingLeft || this.slidingRight)
		{
			// Once the 250 ms window has passed, both flags clear and dirty is set, so the arrows
			// are drawn again in their resting frame.
			if (Game.currentTime - this.lastChangeTime > 250)
			{
				this.slidingLeft	= false;
				this.slidingRight	= false;
				
				this.dirty = true;
			}
		}
	}
	
	final void paint(final GraphicsContext g, final int deltaX, final int deltaY)
	{
		final int xpos = this.x + deltaX;
		final int ypos = this.y + deltaY;	
		final Sprite s = Game.sprites[this.fontIndex];
		
		// Frame 55's height is centred in the widget to place the arrows vertically, and half of
		// the drawn frame's height is added on top.
		final int frameSize = s.getFrameHeight(55);
		
		// Draw arrows.
		
		if (this.count > 0)
		{
			if (this.slidingLeft == true)
			{
				s.frameIndex = 56;
			}
			else
			{
				s.frameIndex = 55;
			}
			
			s.transform	= 0;
			s.posY		= ypos + ((this.height - frameSize) >> 1) + (s.getFrameHeight(s.frameIndex) >> 1);
			s.posX		= xpos + 3;
			s.paint(g);
			
			if (this.slidingRight == true)
			{
				s.frameIndex = 56;
			}
			else
			{
				s.frameIndex = 55;
			}
			
			// Transform 2 is applied to the right arrow, the same value ScrollableList uses for
			// its right-hand corners. The arrow sits 3 pixels in from the right edge, matching the
			// left arrow's 3-pixel inset.
			s.transform	= 2;
			s.posX		= xpos + this.width - 3;
			s.paint(g);
			
			// Paint sprite.
			
			this.labels[this.selectedIndex].posX = xpos + (this.width >> 1);
			// The label is placed at the widget's centre point.
			this.labels[this.selectedIndex].posY = ypos + (this.height >> 1);
			this.labels[this.selectedIndex].paint(g);
			
			// Paint marker over sprite.
			
			if (this.marked[this.selectedIndex] == true)
			{
				// The marker reuses the shared font sprite object, so its frame, transform and
				// position here overwrite the values left by the arrows.
				Game.sprites[this.fontIndex].frameIndex = 63;
				Game.sprites[this.fontIndex].transform	= 0;
				Game.sprites[this.fontIndex].posX		= xpos + (this.width >> 1);
				Game.sprites[this.fontIndex].posY		= ypos + (this.height >> 1);
				Game.sprites[this.fontIndex].paint(g);
			}
		}
	}
	
	final void paintCursor(final GraphicsContext g, final int deltaX, final int deltaY)
	{
		// The cursor box is one pixel larger than the widget on every side.
		RotaryKnob.drawBox(g, this.x + deltaX - 1, this.y + deltaY - 1, this.width + 2, this.height + 2, this.fontIndex);
	}
}
