package unnamed;

/**
 * The soft-key bar of a panel on keyboard phones: a left, a centre and a right command, each a
 * text and an id. The left soft key, the fire key and the right soft key send their id to the
 * owner's fire; id -1 leaves the key to whoever else polls it.
 */
public final class Cursor
{
	private Widget		owner		= null;
	/** id of the left command */
	public int			leftIndex	= -1;
	private int			centreIndex	= -1;
	private int			rightIndex	= -1;
	private WrappedText	left		= null;
	private WrappedText	centre		= null;
	private WrappedText	right		= null;

	public Cursor(Widget owner)
	{
		this.owner = owner;
	}

	/**
	 * Height of the bar at the bottom of the screen: the soft-button frame of the sprite set.
	 */
	public static int getBarHeight(int spriteIndex)
	{
		return Game.sprites[spriteIndex].getFrameHeight(52);
	}

	public final void setLeftSoftKey(WrappedText text, int id)
	{
		left = text;
		leftIndex = id;
		owner.requestRepaint();
	}

	public final void setCenterSoftKey(WrappedText text, int id)
	{
		centre = text;
		centreIndex = id;
		owner.requestRepaint();
	}

	public final void setRightSoftKey(WrappedText text, int id)
	{
		right = text;
		rightIndex = id;
		owner.requestRepaint();
	}

	/**
	 * Polls the keys; a key that sends a command is cleared so the next screen does not see it.
	 */
	public final void update()
	{
		// Only one command is sent per call, checked in the order left, centre, right.
		int id = -1;
		if (KeyState.softKeyPressed && leftIndex != -1)
		{
			id = leftIndex;
		}
		else if (KeyState.selectPressed && centreIndex != -1)
		{
			id = centreIndex;
		}
		else if (KeyState.menuPressed && rightIndex != -1)
		{
			id = rightIndex;
		}
		if (id != -1)
		{
			// All keys are cleared before fire runs, so the handler and the next screen do not see
			// this press again.
			KeyState.clearKeys();
			owner.fire(owner, id);
		}
	}

	public final void paint(GraphicsContext g)
	{
		int h = getBarHeight(owner.spriteIndex);
		g.setColor(StringKeys.colors[owner.spriteIndex]);
		g.fillRect(0, Config.screenHeight - h, Config.screenWidth, h);
		if (left != null)
		{
			drawText(g, left, 2);
		}
		if (centre != null)
		{
			// Subtraction binds tighter than >>, so this is (screenWidth - width) / 2: a screen
			// 240 wide and text 40 wide give x 100.
			drawText(g, centre, Config.screenWidth - centre.getFirstLineWidth(0) >> 1);
		}
		if (right != null)
		{
			drawText(g, right, Config.screenWidth - 2 - right.getFirstLineWidth(0));
		}
	}

	private void drawText(GraphicsContext g, WrappedText text, int x)
	{
		int h = getBarHeight(owner.spriteIndex);
		int lh = text.getLineOffset(0, 0);
		// A bar of h 20 with a line of 12 puts y 16 above the bottom. A line taller than the bar
		// still sits lh above the bottom.
		text.drawLines(g, x, Config.screenHeight - Math.max(h + lh >> 1, lh), 0, 0, 1);
	}
}
