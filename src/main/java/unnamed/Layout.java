package unnamed;

/**
 * Spacing in pixels per sprite set (index 0 and 1, see Game.sprites).
 */
public final class Layout
{
	/** Gap between list items. */
	public static final byte[]	itemGap			= { 4, 4 };
	/** Extra pixels around an item that still count as a tap on it. */
	public static final byte[]	touchSlop		= { 6, 6 };
	/** Margin between the panel edge and its content. */
	public static final byte[]	edgeMargin		= { 6, 6 };
	/** Space between the header and the first item. */
	public static final byte[]	topPad			= { 4, 4 };
	/** Space below the last visible item. */
	public static final byte[]	bottomPad		= { 8, 8 };
	/** Gap between the items and the scroll bar of a ListPanel. */
	public static final byte[]	scrollGap		= { 3, 3 };
	/** Lifts the header text within the header strip. */
	public static final byte[]	textOffsetY		= { 0, 0 };
	/** Gap between the items and the scroll bar of a ScrollableList. */
	public static final byte[]	scrollbarGap	= { 3, 3 };
}
