package unnamed;

/**
 * Paints the scroll bars of the lists and text boxes: a track in the border colour of the sprite
 * set with a thumb in its cursor colour.
 */
public final class Icons
{
	/**
	 * Width of a scroll bar: the width of the bar frame of the sprite set.
	 */
	public static int scrollBarWidth(int spriteIndex)
	{
		return Game.sprites[spriteIndex].getFrameWidth(34);
	}

	/**
	 * Draws a bar viewHeight high at x, y for a view of viewHeight over contentHeight, scrolled
	 * percent (0 to 100) of the way down. The thumb is as much of the track as the view is of the
	 * content.
	 */
	public static void drawScrollBar(GraphicsContext g, int x, int y, int contentHeight, int viewHeight, int percent, int spriteIndex)
	{
		int w = scrollBarWidth(spriteIndex);
		// The thumb is view squared over content: a view of 100 over content of 400 gives 25.
		// Content that fits fills the whole track.
		int thumb = contentHeight > viewHeight ? viewHeight * viewHeight / contentHeight : viewHeight;
		if (thumb < w)
		{
			// The thumb is never shorter than the bar is wide.
			thumb = w;
		}
		g.setColor(StringKeys.borderColors[spriteIndex]);
		g.fillRect(x, y, w, viewHeight);
		g.setColor(StringKeys.cursorColors[spriteIndex]);
		// The thumb's top moves from y at 0 percent to y + viewHeight - thumb at 100 percent.
		g.fillRect(x, y + (viewHeight - thumb) * percent / 100, w, thumb);
	}
}
