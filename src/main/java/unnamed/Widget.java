package unnamed;

/**
 * Base of every screen and panel: a box on the screen drawn with one sprite set of Game.sprites,
 * and a dirty flag that asks for a repaint. Children report their commands to the owner through
 * fire.
 */
public abstract class Widget
{
	public int		x			= 0;
	public int		y			= 0;
	public int		width		= 0;
	public int		height		= 0;
	/** index of the sprite set (and of the per-set colours and layout tables) */
	public int		spriteIndex	= 0;
	public boolean	dirty		= false;

	/**
	 * spriteIndex also indexes the two-entry colour arrays in StringKeys, so only 0 and 1 are
	 * valid there.
	 */
	public Widget(int x, int y, int width, int height, int spriteIndex)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.spriteIndex = spriteIndex;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	/**
	 * The font goes with the sprite set, so this returns spriteIndex.
	 */
	public final int getFontIndex()
	{
		return spriteIndex;
	}

	/**
	 * Marks the widget for a repaint.
	 */
	public final void requestRepaint()
	{
		dirty = true;
	}

	/**
	 * True while a repaint is pending.
	 */
	public final boolean needsRepaint()
	{
		return dirty;
	}

	/**
	 * A child (an item, list or popup) reports command id; the default ignores it.
	 */
	public void fire(Object source, int id)
	{
	}

	protected abstract void paint(GraphicsContext g);
}
